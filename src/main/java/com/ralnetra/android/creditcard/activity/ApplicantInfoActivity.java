/*
 * Shows the applicant info screen inside the drawer layout and, when a progress dialog reports a
 * hard stop, shows a generic network alert. Pressing back evicts the cached
 * ApplicantInfoPostOperation request and response from the application's RestManager before the
 * default back handling, so an earlier submission is not carried into a later visit.
 */
package com.ralnetra.android.creditcard.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ralnetra.android.R;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.creditcard.rest.ApplicantInfoPostOperation;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.manager.rest.RestManager;

public class ApplicantInfoActivity extends DrawerActivity implements NfcuProgressDialogFragment.HardStopListener {

    private ResponseAlertDialogFactory dialogFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creditcard_applicant_info_container);
        getSupportActionBar().setTitle(getString(R.string.applicant_info));
        dialogFactory = new ResponseAlertDialogFactory(this);
    }

    @Override
    public void hardStopReached() {
        // runOnUiThread lets hardStopReached be called from any thread while the dialog is still
        // shown on the UI thread.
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
        // Discard any saved submissions
        RestManager rm = ((NFCUApplication) getApplicationContext()).getRestManager();
        // Both evictions run before super.onBackPressed, while the application context is still
        // reachable from this activity.
        rm.evictRequest(ApplicantInfoPostOperation.Request.class);
        rm.evictResponse(ApplicantInfoPostOperation.Response.class);

        super.onBackPressed();
    }

}
