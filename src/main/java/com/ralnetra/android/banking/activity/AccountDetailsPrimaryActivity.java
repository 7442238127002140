/*
 * Shows the primary account details layout and hands new intents and back presses to the fragment
 * that layout holds.
 */
package com.ralnetra.android.banking.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.fragment.AccountDetailsPrimaryFragment;

public class AccountDetailsPrimaryActivity extends BaseDetailsActivity {

	AccountDetailsPrimaryFragment primaryDetailsFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_details_primary_container);
		// Must come after setContentView, since the fragment is created by that layout.
		primaryDetailsFragment = (AccountDetailsPrimaryFragment) getSupportFragmentManager().findFragmentById(
				R.id.account_details_primary_fragment_container);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		primaryDetailsFragment.handleNewIntent(intent);
	}

	@Override
	public void onBackPressed() {
		// A true result means the fragment consumed the back press, so the default handling is
		// skipped.
		if (!primaryDetailsFragment.handleBackPressed()) {
			super.onBackPressed();
		}
	}
}
