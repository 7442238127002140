/*
 * Shows the secondary account details layout, inheriting hard-stop dialog handling from the base
 * details activity.
 */
package com.ralnetra.android.banking.activity;

import android.os.Bundle;

import com.ralnetra.android.R;

public class AccountDetailsSecondaryActivity extends BaseDetailsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_details_secondary_container);
	}

}
