/*
 * Hosts the credit card account summary screen in the drawer layout and shows a generic network
 * alert on the UI thread when a progress dialog reports a hard stop.
 */
package com.ralnetra.android.creditcard.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ralnetra.android.R;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.home.activity.DrawerActivity;

public class CreditCardConfirmActivity extends DrawerActivity implements NfcuProgressDialogFragment.HardStopListener {

	/**
	 * Stays null until onCreate creates it, so hardStopReached relies on onCreate having run.
	 */
	ResponseAlertDialogFactory dialogFactory = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creditcard_confirm_container);
		getSupportActionBar().setTitle(getString(R.string.creditcard_account_summary));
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

}
