/*
 * Shows the add co-applicant screen inside the drawer layout and shows a generic network alert
 * when a progress dialog reports a hard stop. Back navigation returns RESULT_OK to the caller
 * instead of the default canceled result.
 */
package com.ralnetra.android.creditcard.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ralnetra.android.R;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.home.activity.DrawerActivity;

public class CoApplicantActivity extends DrawerActivity implements NfcuProgressDialogFragment.HardStopListener {

    private ResponseAlertDialogFactory dialogFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creditcard_add_coapplicant_container);
        getSupportActionBar().setTitle(getString(R.string.add_coapplicant));
        dialogFactory = new ResponseAlertDialogFactory(this);
    }

    @Override
    public void hardStopReached() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogFragment dialog = dialogFactory.createGenericNetworkDialog();
                dialog.show(getSupportFragmentManager(), "alert");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Because the default back handling is replaced, the caller gets RESULT_OK even when the
        // user leaves with the back button.
        setResult(RESULT_OK);
        finish();
    }

}
