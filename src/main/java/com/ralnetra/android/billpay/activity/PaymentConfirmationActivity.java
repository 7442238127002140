/*
 * Shows the receipt for a payment the server accepted, using the account, biller, amount, date and
 * confirmation number that PaymentConfirmActivity puts in the intent on success. The done button
 * and the back key both open HomeDrawerActivity with navigation selection 4 and CLEAR_TOP, then
 * finish this screen. Only the done button also forwards the pending payments array.
 */
package com.ralnetra.android.billpay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.rest.BankAccount;
import com.ralnetra.android.billpay.rest.BillerDetail;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.home.activity.HomeDrawerActivity;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

public class PaymentConfirmationActivity extends DrawerActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.billpay_payment_confirmation_view);
        getSupportActionBar().setTitle(getString(R.string.billpay_payment_success_confirmation_subtitle));

		AnalyticsTracker.trackPageView(this,
				"m:and:bp:makepay:confirm");
        
        BankAccount account = (BankAccount) getIntent()
				.getParcelableExtra("com.navyfedral.android.EXTRA_ACCOUNT");
		BillerDetail billerDetail = (BillerDetail) getIntent()
				.getParcelableExtra("com.navyfedral.android.EXTRA_BILLER");
		// Defaults to 0 if the extra is missing, which shows as "$0.00".
		double amount = getIntent().getDoubleExtra("com.navyfedral.android.EXTRA_AMOUNT",
				0);
		// Epoch milliseconds; a missing extra gives the epoch.
		Date paymentDate = new Date(getIntent().getLongExtra(
				"com.navyfedral.android.EXTRA_CALENDAR_SELECTED_DATE", 0));
		String confirmationNumber = getIntent().getStringExtra(
				"com.navyfedral.android.EXTRA_BILLPAY_CONFIRMATION_NUM");

		TextView fromAccountNameTextView = (TextView) findViewById(R.id.fromAccountNameTextView);
		fromAccountNameTextView.setText(account
				.getDisplayNameWithAccountNumber());

		TextView toAccountNameTextView = (TextView) findViewById(R.id.toAccountNameTextView);
		toAccountNameTextView.setText(billerDetail
				.getDisplayNameWithAccountNumber());

		DecimalFormat currencyFormatter = new DecimalFormat("$#,##0.00");
		TextView amountTextView = (TextView) findViewById(R.id.amountTextView);
		amountTextView.setText(currencyFormatter.format(amount));

		DateFormat dateFormatter = android.text.format.DateFormat
				.getDateFormat(PaymentConfirmationActivity.this);
		TextView dateTextView = (TextView) findViewById(R.id.dateTextView);
		dateTextView.setText(dateFormatter
				.format(paymentDate));

		TextView confirmationNumberTextView = (TextView) findViewById(R.id.confirmationNumberTextView);
		// Set as received; a missing extra leaves the view with null text.
		confirmationNumberTextView.setText(confirmationNumber);

		Button doneButton = (Button) findViewById(R.id.button);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PaymentConfirmationActivity.this,
						HomeDrawerActivity.class);
				intent.putExtra("com.ralnetra.android.EXTRA_NAVIGATION_SELECTION",
						4);
				// Passes on the pending payments that PaymentConfirmActivity took from the server
				// response, so the home screen receives the updated list.
				intent.putExtra("com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS", getIntent().getParcelableArrayExtra("com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS"));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
    }

	/**
	 * Back goes home rather than to the review screen, with the same flags and selection as the
	 * done button but without the pending payments.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(PaymentConfirmationActivity.this,
                HomeDrawerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.ralnetra.android.EXTRA_NAVIGATION_SELECTION",
                4);
        startActivity(intent);
        finish();
	}  
}
