/*
 * Hosts the credit card confirmation screen in the drawer layout and shows a generic network alert
 * when a progress dialog reports a hard stop. Back navigation is sent to the credit card products
 * screen rather than the previous screen.
 */
package com.ralnetra.android.creditcard.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ralnetra.android.R;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.creditcard.util.CreditCardUtil;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.home.activity.DrawerActivity;

public class CreditCardConfirmationActivity extends DrawerActivity implements NfcuProgressDialogFragment.HardStopListener {

    ResponseAlertDialogFactory dialogFactory = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creditcard_confirmation_container);
        getSupportActionBar().setTitle(getString(R.string.confirmation_text));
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
        // super.onBackPressed is not called, so the default finish on back does not happen here;
        // CreditCardUtil.returnToCCProducts decides where the user goes.
        CreditCardUtil.returnToCCProducts(this);
    }

}
