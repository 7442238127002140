/*
 * Shows the future-payments calendar and returns the date the user picked to the caller, or closes
 * with no result when the empty area is tapped.
 */
package com.ralnetra.android.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.rest.Payment;
import com.ralnetra.android.common.fragment.FutureCalendarFragment;

import java.util.ArrayList;

public class FutureCalendarActivity extends FragmentActivity implements FutureCalendarFragment.OnClickedCalendarItemListener {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.future_calendar_view);
		View view = findViewById(R.id.emptyView);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult gives the caller RESULT_CANCELED.
				finish();
			}
		});
	}

	@Override
	public void onClickedCalendarItem(ArrayList<Payment> pendingPayments,
			String dateSelected) {
		Intent intent = new Intent();
		// The caller must read the date back with exactly this extra key.
		intent.putExtra("com.navyfedral.android.EXTRA_CALENDAR_SELECTED_DATE", dateSelected);
		setResult(RESULT_OK, intent);
		finish();	
	}
	
}
