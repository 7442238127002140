/*
 * Builds a non-cancelable upgrade notice from string resources and sends the user to a store
 * listing chosen by the device maker.
 */
package com.ralnetra.android.dialog.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ralnetra.android.R;

/**
 * Dialog telling the user the application must be upgraded; its button opens
 * the app store page and closes the current activity.
 */
public class RequiredUpgradeDialogFragment extends PositiveDialogFragment {
  public static RequiredUpgradeDialogFragment newInstance(Context context) {
    RequiredUpgradeDialogFragment dialogFragment = new RequiredUpgradeDialogFragment();

    // Only the title, message and positive button text go into the arguments, with no negative
    // button text, and they are resolved with the given context at creation time.
    Bundle args = new Bundle();
    args.putString("dialog_fragment_title", context.getString(R.string.required_upgrade_title));
    args.putString("dialog_fragment_message", context.getString(R.string.required_upgrade_message));
    args.putString("dialog_fragment_positive_button_text", context.getString(R.string.upgrade_btn_text));
    dialogFragment.setArguments(args);

    return dialogFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setCancelable(false);
  }

  @Override
  public OnClickListener getPositiveCallback() {
    return new OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        Intent update;
        // Devices that report the manufacturer "amazon", in any letter case, get the Amazon store
        // URL, and every other device gets the Google store URL.
        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("amazon")) {
          update = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.amazon_market_app_url)));
        } else {
          update = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.google_market_app_url)));
        }

        startActivity(update);
        // The hosting activity is closed right after the store is launched, so going back does not
        // land on it.
        getActivity().finish();
      }
    };
  }
}
