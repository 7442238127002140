/*
 * Shows the update biller screen; it only sets its layout inside the drawer frame.
 */
package com.ralnetra.android.billpay.activity;

import android.os.Bundle;

import com.ralnetra.android.R;
import com.ralnetra.android.home.activity.DrawerActivity;

public class UpdateBillerActivity extends DrawerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.update_biller_activity);
	}


}
