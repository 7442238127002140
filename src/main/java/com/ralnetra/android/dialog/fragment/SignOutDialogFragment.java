/*
 * Asks the user to confirm signing out. Confirming starts the logout activity, while cancelling
 * only closes the dialog through the base class's default listener.
 */
package com.ralnetra.android.dialog.fragment;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.activity.LogoutActivity;

public class SignOutDialogFragment extends PositiveNegativeDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All four strings are placed in the arguments before super.onCreate reads them, so the
        // caller must have set an argument bundle; on recreation the saved state holds the same
        // keys and is read instead.
        getArguments().putString("dialog_fragment_title", getString(R.string.signout_confirmation_dialog_title));
        getArguments().putString("dialog_fragment_message", getString(R.string.signout_confirmation_dialog_text));
        getArguments().putString("dialog_fragment_positive_button_text", getString(R.string.signout_confirmation_dialog_ok_text));
        getArguments().putString("dialog_fragment_negative_button_text", getString(R.string.signout_confirmation_dialog_cancel_text));

        super.onCreate(savedInstanceState);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        transaction.add(this, tag);
        // Committing with state loss allowed lets the dialog be shown even after the activity has
        // saved its state, where a plain commit would throw.
        return transaction.commitAllowingStateLoss();
    }

    @Override
    public OnClickListener getPositiveCallback() {
        return new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent goToSignOut = new Intent(getActivity(), LogoutActivity.class);
                goToSignOut.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(goToSignOut);
            }
        };
    }

    @Override
    public OnClickListener getNegativeCallback() {
        return null;
    }
  
  
}
