/*
 * Shows the balance transfer details from the launching intent for review, then submits them.
 * onCreate looks up the views, fills them from the extras and prepares a receiver for
 * CCBalanceTransferOperation responses, which is registered only between onResume and onPause.
 * Make Transfer builds a request from the stored fields, shows a progress dialog tagged "progress"
 * and starts the operation service. The receiver dismisses that dialog, then either forwards the
 * details to BalanceTransferConfirmationActivity or shows an alert built from the response. Cancel
 * opens a confirmation dialog, and the edit menu item finishes this screen.
 */
package com.ralnetra.android.transfers.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.CancelConfirmationDialogFragment;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.model.Account;
import com.ralnetra.android.transfers.rest.CCBalanceTransferOperation;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Shows the Credit Card Balance Transfer details for review and submits the request.
 */

public class BalanceTransferConfirmActivity extends DrawerActivity {

	/**
	 * Matches the broadcast sent for CCBalanceTransferOperation.Response, so only that operation's
	 * results reach the receiver.
	 */
	private IntentFilter balanceTransferFilter;
	private BroadcastReceiver balanceTransferReceiver;
	private Button continueButton;
	private Button cancelButton;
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
	/**
	 * Full state name shown on screen and forwarded, while state holds the EXTRA_STATE value sent
	 * in the request.
	 */
	private String stateDisplay;
	private Account selectedAccount;
	private String issuingCardBank;
	/**
	 * Raw amount sent in the request and forwarded; externalCardBalanceDisplay is only its
	 * formatted text.
	 */
	private double externalCardBalance;
	private String externalCardBalanceDisplay;
	private String accountNumber;
	private String address1;
	/**
	 * Becomes null when the extra is empty, so the request and the forwarded extras carry null
	 * rather than "".
	 */
	private String address2;
	private String city;
	private String state;
	private String zipCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set view
		setContentView(R.layout.transfer_balance_confirm_view);
		
		// Set screen header text
		getSupportActionBar().setTitle(getString(R.string.confirm_transfer_text));				

		// Order matters: displayInformation writes into the views that setupWidgets looks up.
		setupWidgets();
		displayInformation();
		
		balanceTransferReceiver = new BalanceTransferBroadcastReceiver();
		balanceTransferFilter = OperationIntentFactory
				.createIntentFilter(CCBalanceTransferOperation.Response.class);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.trackPageView(this, "m:and:trnsfr:baltransfer:review");	
		// While paused the receiver is unregistered, so a response broadcast sent during that time
		// does not reach this screen.
		registerReceiver(balanceTransferReceiver, balanceTransferFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(balanceTransferReceiver);
	}


	// Add menu items
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.edit_menu, menu);
		return true;
	}


	// Handle action bar item selections
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
		// Editing means going back to the previous screen, so finishing this activity is all that
		// is needed.
		case R.id.edit_item:
			finish();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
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

    	continueButton = (Button) findViewById(R.id.positiveButton);
    	continueButton.setText(R.string.make_transfer_text);
    	continueButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					callBalanceTransfer();
			}
		});    	

    	cancelButton = (Button) findViewById(R.id.negativeButton);
    	cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});
    	
	}


	private void displayInformation() {
		
		Bundle intentExtras = getIntent().getExtras();
		
		// The extra keys mix "navyfedral" and "ralnetra". Each must match the sending activity
		// exactly.
		selectedAccount = (Account) intentExtras.getParcelable("com.navyfedral.android.EXTRA_ACCOUNT");
		issuingCardBank = intentExtras.getString("com.ralnetra.android.EXTRA_ISSUING_CARD_BANK");
		// Bundle.getDouble yields 0.0 when the key is absent.
		externalCardBalance = intentExtras.getDouble("com.navyfedral.android.EXTRA_AMOUNT");
		
		// Display dollar amount with leading dollar sign and trailing two decimal places
		NumberFormat currency = NumberFormat.getCurrencyInstance(Locale.US); 	
		// For example 1234.5 becomes "$1,234.50" with the US locale.
		externalCardBalanceDisplay = currency.format(externalCardBalance);
		
		accountNumber = intentExtras.getString("com.ralnetra.android.EXTRA_ACCT_NUM");
		
		address1 = intentExtras.getString("com.ralnetra.android.EXTRA_ADDRESS1");
		address2 = intentExtras.getString("com.ralnetra.android.EXTRA_ADDRESS2");
		city = intentExtras.getString("com.ralnetra.android.EXTRA_CITY");
		stateDisplay = intentExtras.getString("com.ralnetra.android.EXTRA_FULL_STATE");
		state = intentExtras.getString("com.ralnetra.android.EXTRA_STATE");
		zipCode = intentExtras.getString("com.ralnetra.android.EXTRA_ZIP");

		toCCAccountNameValue.setText(selectedAccount.getDisplayNameWithAccountNumber());
		issuingBankValue.setText(issuingCardBank);
		cardBalanceValue.setText(externalCardBalanceDisplay);
		accountNumberValue.setText(accountNumber);

    	address1Value.setText(address1);
    	// address2 must be present as a string, possibly empty; a missing extra makes isEmpty
    	// throw NullPointerException. An empty value hides the second address row and is nulled
    	// for the request.
    	if (!address2.isEmpty()) {
        	address2Value.setText(address2);
    	}
    	else {
    		address2 = null;
    		address2Divider.setVisibility(View.GONE);
    		address2Layout.setVisibility(View.GONE);
    	}
    	cityValue.setText(city);
    	stateValue.setText(stateDisplay);
    	zipValue.setText(zipCode);	

	}


	private void cancel() {
		
        Bundle args = new Bundle();        
        args.putString("dialog_fragment_title", getString(R.string.dialog_cancel_bp_make_payment_title));
        args.putString("dialog_fragment_message", getString(R.string.dialog_cancel_bp_make_payment_text));
		args.putInt("com.ralnetra.android.EXTRA_NAVIGATION_SELECTION", 2);
		// Created through Fragment.instantiate so the arguments are attached before show.
		DialogFragment dialog = (DialogFragment) Fragment.instantiate(this, CancelConfirmationDialogFragment.class.getName(), args);
        dialog.show(getSupportFragmentManager(), "alert");
        
	}
	

	private void callBalanceTransfer() {
		
		// Call account service to process Balance Transfer
		
		CCBalanceTransferOperation.Request request = new CCBalanceTransferOperation.Request();
		// Every field here was filled by displayInformation, so callBalanceTransfer relies on
		// onCreate having run it.
		request.accountId = selectedAccount.accountId;		
		request.transferAmt = externalCardBalance;
		request.accountNumber = accountNumber;
		request.institutionName = issuingCardBank;
		request.streetAddress1 = address1;
		request.streetAddress2 = address2;
		request.city = city;
		request.state = state;
		// Only the request gets the cleaned zip; the screen and the forwarded extras keep the
		// value as received.
		request.zipCode = AndroidUtils.getCleanString(zipCode);
		
		Bundle args = new Bundle();  
		args.putString("dialog_fragment_message", getString(R.string.balance_transfer_progress_dialog_text));	
		DialogFragment dialog = (DialogFragment) Fragment.instantiate(this, NfcuProgressDialogFragment.class.getName(),
				args);
		// The "progress" tag is what the receiver uses to dismiss this dialog.
		dialog.show(getSupportFragmentManager(), "progress");  
		
		// The result comes back as a broadcast caught by BalanceTransferBroadcastReceiver, not as
		// a return value.
		startService(OperationIntentFactory.createIntent(this, request));		
		
	}


	/**
	 * Deal with the response from the rest service
	 */
	private class BalanceTransferBroadcastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {

			// Dismissed before the outcome is checked, so the spinner closes on success and
			// failure alike.
			AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");

			// The response is fetched from the application object by response class; the broadcast
			// intent itself is not read.
			Operation.OperationResponse response = OperationIntentFactory
					.getRestResponse((NFCUApplication) context.getApplicationContext(),
							CCBalanceTransferOperation.Response.class);

			// Only a non-null response with status SUCCESS moves on; a null response or any other
			// status falls to the alert branch.
			if (response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
				Intent forward = new Intent(BalanceTransferConfirmActivity.this, BalanceTransferConfirmationActivity.class);
				
				// The account key now carries the display string, not the Account parcel, and the
				// next screen reads it with getString.
				forward.putExtra("com.navyfedral.android.EXTRA_ACCOUNT", selectedAccount.getDisplayNameWithAccountNumber());
				// Taken from the text view, which displayInformation set to issuingCardBank.
				forward.putExtra("com.ralnetra.android.EXTRA_ISSUING_CARD_BANK", issuingBankValue.getText().toString());
				forward.putExtra("com.navyfedral.android.EXTRA_AMOUNT", externalCardBalance);
				forward.putExtra("com.ralnetra.android.EXTRA_ACCT_NUM", accountNumber);
				forward.putExtra("com.ralnetra.android.EXTRA_ADDRESS1", address1);
				forward.putExtra("com.ralnetra.android.EXTRA_ADDRESS2", address2);
				forward.putExtra("com.ralnetra.android.EXTRA_CITY", city);
				forward.putExtra("com.ralnetra.android.EXTRA_FULL_STATE", stateDisplay);
				forward.putExtra("com.ralnetra.android.EXTRA_ZIP", zipCode);

				// This review screen stays on the stack; the confirmation screen returns home with
				// CLEAR_TOP.
				startActivity(forward);
			} else {
				ResponseAlertDialogFactory df = new ResponseAlertDialogFactory(
						BalanceTransferConfirmActivity.this);
				DialogFragment dialog = df.createDialog(response);
				dialog.show(getSupportFragmentManager(), "alert");
			}

		}
	}
	
}
