/*
 * Shows the completed balance transfer as a read-only receipt, built from the extras that
 * BalanceTransferConfirmActivity forwards, and leads back to the home drawer. setupWidgets must
 * run before displayInformation, which fills those views. Here the account extra is already a
 * display string, not an Account. The Done button and the back key both start HomeDrawerActivity
 * with CLEAR_TOP and the transfers drawer position, then finish this screen. If HomeDrawerActivity
 * is already in the task, the screens above it, including the review screen, are cleared.
 */
package com.ralnetra.android.transfers.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.home.activity.HomeDrawerActivity;
import com.ralnetra.android.home.adapter.DrawerAdapter;

import java.text.NumberFormat;
import java.util.Locale;

public class BalanceTransferConfirmationActivity extends DrawerActivity {

	private Button doneButton;
	private TextView toCCAccountNameValue;
	private TextView issuingBankValue;
	private TextView cardBalanceValue;
	private TextView accountNumberValue;
	private TextView address1Value;
	private TextView address2Value;
	private TextView cityValue;
	private TextView stateValue;
	private TextView zipValue;
	private View address2Divider;
	private View address2Layout;
	private String stateDisplay;
	private String toAccount;
	private String issuingCardBank;
	private double externalCardBalance;
	private String externalCardBalanceDisplay;
	private String accountNumber;
	private String address1;
	private String address2;
	private String city;
	private String zipCode;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set view
		setContentView(R.layout.transfer_balance_confirmation_view);
		
		// Set screen header text
		getSupportActionBar().setTitle(getString(R.string.deposits_confirmation_subheader_text));
		
		setupWidgets();
		displayInformation();
		
		// Tracked once here, whereas the review screen tracks its page view on every resume.
		AnalyticsTracker.trackPageView(this, "m:and:trnsfr:baltransfer:confirm");	

	}
	
	
	private void setupWidgets() {
		
		toCCAccountNameValue = (TextView) findViewById(R.id.toCCAccountNameValue);
		issuingBankValue = (TextView) findViewById(R.id.issuingBankValue);
		cardBalanceValue = (TextView) findViewById(R.id.cardBalanceValue);
		accountNumberValue = (TextView) findViewById(R.id.accountNumberValue);

    	address1Value = (TextView) findViewById(R.id.address1Value);
    	address2Value = (TextView) findViewById(R.id.address2Value);
    	cityValue = (TextView) findViewById(R.id.cityValue);
    	stateValue = (TextView) findViewById(R.id.stateValue);
    	zipValue = (TextView) findViewById(R.id.zipValue);
    	address2Divider = (View) findViewById(R.id.address2Divider);
    	address2Layout = (View) findViewById(R.id.address2Layout);
    	
    	doneButton = (Button) findViewById(R.id.button);
		doneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
		        Intent intent = new Intent(BalanceTransferConfirmationActivity.this, HomeDrawerActivity.class);
				// The drawer position is found from the transfers title string, so the home screen
				// opens on that entry.
				intent.putExtra("com.ralnetra.android.EXTRA_NAVIGATION_SELECTION", DrawerAdapter.getTitlePosition(R.string.nav_transfers));	
				// CLEAR_TOP drops the activities above an existing HomeDrawerActivity; finish also
				// removes this screen if none exists.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity(intent);
				finish();
			}
		});    	
		
	}


	private void displayInformation() {

		Bundle intentExtras = getIntent().getExtras();
		
		// Read as a string because the review screen put the account's display name under this
		// key.
		toAccount = intentExtras.getString("com.navyfedral.android.EXTRA_ACCOUNT");
		issuingCardBank = intentExtras.getString("com.ralnetra.android.EXTRA_ISSUING_CARD_BANK");
		externalCardBalance = intentExtras.getDouble("com.navyfedral.android.EXTRA_AMOUNT");

		// Display dollar amount with leading dollar sign and trailing two decimal places
		NumberFormat currency = NumberFormat.getCurrencyInstance(Locale.US); 	
		// US currency formatting, for example 50.0 shows as "$50.00".
		externalCardBalanceDisplay = currency.format(externalCardBalance);
		
		accountNumber = intentExtras.getString("com.ralnetra.android.EXTRA_ACCT_NUM");
		
		address1 = intentExtras.getString("com.ralnetra.android.EXTRA_ADDRESS1");
		address2 = intentExtras.getString("com.ralnetra.android.EXTRA_ADDRESS2");
		city = intentExtras.getString("com.ralnetra.android.EXTRA_CITY");
		stateDisplay = intentExtras.getString("com.ralnetra.android.EXTRA_FULL_STATE");
		zipCode = intentExtras.getString("com.ralnetra.android.EXTRA_ZIP");

		toCCAccountNameValue.setText(toAccount);
		issuingBankValue.setText(issuingCardBank);
		cardBalanceValue.setText(externalCardBalanceDisplay);
		accountNumberValue.setText(accountNumber);

    	address1Value.setText(address1);
    	// TextUtils.isEmpty covers null, which is what arrives when the review screen turned an
    	// empty second address line into null.
    	if (!TextUtils.isEmpty(address2)) {
        	address2Value.setText(address2);
    	}
    	else {
    		// Both the divider and the row are hidden so no blank line is left in the receipt.
    		address2Divider.setVisibility(View.GONE);
    		address2Layout.setVisibility(View.GONE);
    	}
    	cityValue.setText(city);
    	stateValue.setText(stateDisplay);
    	zipValue.setText(zipCode);	
		
	}
	
	
	@Override
	public void onBackPressed() {
        // Back is routed the same way as Done, so it never returns to the review screen, where
        // Make Transfer could be pressed again.
        Intent forward = new Intent(BalanceTransferConfirmationActivity.this, HomeDrawerActivity.class);
        forward.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		forward.putExtra("com.ralnetra.android.EXTRA_NAVIGATION_SELECTION", DrawerAdapter.getTitlePosition(R.string.nav_transfers));	
		startActivity(forward);
		finish();
	}

}
