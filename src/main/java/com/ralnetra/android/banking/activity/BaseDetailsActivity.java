/*
 * Shared parent for the details activities: when the progress dialog reports a hard stop, it shows
 * a generic network alert built by a factory created in onCreate.
 */
package com.ralnetra.android.banking.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.home.activity.DrawerActivity;

/**
 * Base class for all details activities to share code for common UI components
 * like hardStop handling.
 */
public class BaseDetailsActivity extends DrawerActivity implements NfcuProgressDialogFragment.HardStopListener {

	private ResponseAlertDialogFactory dialogFactory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialogFactory = new ResponseAlertDialogFactory(this);
	}

	@Override
	public void hardStopReached() {
		// The dialog is shown through runOnUiThread so this callback can be invoked from any
		// thread.
		runOnUiThread(new Runnable() {

			public void run() {
				final DialogFragment dialog = dialogFactory.createGenericNetworkDialog();
				dialog.show(getSupportFragmentManager(), "alert");
			}
		});
	}
}
