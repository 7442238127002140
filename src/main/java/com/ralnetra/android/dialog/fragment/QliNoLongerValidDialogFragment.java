/*
 * Shows an authentication failure notice whose single button deletes the stored credential and
 * user name, then returns to the home activity.
 */
package com.ralnetra.android.dialog.fragment;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;

import com.ralnetra.android.R;
import com.ralnetra.android.common.util.SharedPreferencesUtil;
import com.ralnetra.android.home.activity.HomeDrawerActivity;

public class QliNoLongerValidDialogFragment extends PositiveDialogFragment {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Title and button text are written into the arguments before super.onCreate reads them, so
    // the caller must already have set an argument bundle, and any values it gave under these keys
    // are replaced.
    getArguments().putString("dialog_fragment_title", getString(R.string.unable_to_authenticate_title));
    getArguments().putString("dialog_fragment_positive_button_text", getString(R.string.ok_text));
    
    super.onCreate(savedInstanceState);
  }

  @Override
  public OnClickListener getPositiveCallback() {
    return new OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {        

        SharedPreferencesUtil.deleteCredential(QliNoLongerValidDialogFragment.this.getActivity().getApplicationContext());
        SharedPreferencesUtil.deleteUserName(QliNoLongerValidDialogFragment.this.getActivity().getApplicationContext());
        
        Intent goToSignIn = new Intent(QliNoLongerValidDialogFragment.this.getActivity(), HomeDrawerActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing home activity in the
        // task.
        goToSignIn.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                
        startActivity(goToSignIn);
      }
    };
  }

}
