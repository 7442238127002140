/*
 * Drives the ACH transfer form: it marks the shared transfer details as an ACH transfer and fills
 * the form from the cached ACH account-list response, which supplies the eligible accounts, the
 * cutoff time and the ACH dates. A flag saying the chosen date was too early arrives in intent
 * extras or saved state. When set, the next transfer date comes straight from nextAchDate instead
 * of being computed from the cutoff time. The form hooks pick frequency options, date limits and
 * amount limits from the destination account's type and product group. Continue checks the input
 * against profile limits and the Reg D count before opening the confirmation screen with the
 * details and cutoff time.
 */
package com.ralnetra.android.transfers.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.rest.TransAmountType;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.util.CalendarUtil;
import com.ralnetra.android.manager.rest.CacheKey;
import com.ralnetra.android.manager.rest.RestManager;
import com.ralnetra.android.model.Account;
import com.ralnetra.android.model.AccountType;
import com.ralnetra.android.model.ProductGroup;
import com.ralnetra.android.transfers.fragment.RegDMaxDialogFragment;
import com.ralnetra.android.transfers.rest.ACHAccountListOperation;
import com.ralnetra.android.transfers.rest.TransferFrequency;
import com.ralnetra.android.transfers.rest.TransferOperation;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TransferDetailsACHActivity extends TransferDetailsBaseActivity implements View.OnClickListener {
	private final static String TAG = AndroidUtils.createTag(TransferDetailsACHActivity.class);

	/**
	 * One key serves the launching intent, new intents and saved instance state, so the flag is
	 * read the same way from all three.
	 */
	private static final String EXTRA_PAYMENT_DATE_TOO_EARLY = "com.navyfedral.android.EXTRA_PAYMENT_DATE_TOO_EARLY";

	/**
	 * Holds the full list of ACH frequency labels; setUpFrequencyField filters copies of it, so
	 * this array itself is never changed.
	 */
	private String[] frequenciesArray = null;
	/**
	 * Read by getNextTransferDate to choose between nextAchDate and a date calculated from the
	 * cutoff time; it is set only in extractState.
	 */
	private boolean achTransferDateTooEarly = false;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsTracker.trackPageView(this, "m:and:trnsfr:achform");
		
		transferDetails.transferType = TransferType.ACHTRANSFER;
		// The frequency labels must be loaded here, before the form setup below can read them.
		frequenciesArray = getResources().getStringArray(R.array.transfer_frequency_ach);
		
		continueButton.setOnClickListener(this);

		// A fresh launch reads the flag from the intent, while recreation reads the value written
		// by onSaveInstanceState, so a rotation keeps it.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			extractState(extras);
		} else {
			extractState(savedInstanceState);
		}
		
		setUpAllFields();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Bundle extras = intent.getExtras();
		extractState(extras);
		// Only a set flag reparses nextAchDate into nextTransferDate; if parsing fails, the
		// earlier nextTransferDate stays and the error is logged only at debug level.
		if (achTransferDateTooEarly) {
			NFCUApplication app = (NFCUApplication) getApplication();
			ACHAccountListOperation.Response achAcctListResponse = OperationIntentFactory.getRestResponse(app, ACHAccountListOperation.Response.class);
			
			try {
				nextTransferDate = dateFormatter.parse(achAcctListResponse.achAccount.data.nextAchDate);
			} catch (ParseException e) {
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "Error parsing nextAchDate", e);
				}
			}
		}

		// The fields are rebuilt so the new flag and date show on the form already on screen.
		setUpAllFields();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putBoolean(EXTRA_PAYMENT_DATE_TOO_EARLY, achTransferDateTooEarly);		
	}
	
	/**
	 * A null bundle leaves the flag as it was, while a bundle without the key resets it to false.
	 */
	private void extractState(Bundle bundle) {
		if (bundle != null) {
			achTransferDateTooEarly = bundle.getBoolean(EXTRA_PAYMENT_DATE_TOO_EARLY, false);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Only the positive button is handled here and every other id goes to the base class; when
		// validation fails, isInputValid has already shown the reason in a dialog.
		case R.id.positiveButton:
			if (isInputValid()) {
				NFCUApplication app = (NFCUApplication) getApplication();
				ACHAccountListOperation.Response achAcctListResponse = OperationIntentFactory.getRestResponse(app, ACHAccountListOperation.Response.class);
				
				Intent intent = new Intent(TransferDetailsACHActivity.this, TransferConfirmActivity.class);
				intent.putExtra("com.navyfedral.android.EXTRA_TRANSFER_DETAILS", transferDetails);
				// The cutoff time from the cached ACH response goes along with the details so the
				// confirmation screen can show it.
				intent.putExtra("com.ralnetra.android.EXTRA_TRANSFER_CUTOFFTIME", achAcctListResponse.achAccount.data.cutOffTime);
				
				startActivity(intent);
			}
			break;
		default:
			super.onClick(view);
		}
	}

	@Override
	protected Account[] getEligibleTransferAccounts() {
		Account[] transferEligibleAccounts = null;
		
		NFCUApplication app = (NFCUApplication) getApplication();
		ACHAccountListOperation.Response achAcctListResponse = OperationIntentFactory.getRestResponse(app, ACHAccountListOperation.Response.class);
		RestManager restMgr = ((NFCUApplication) getApplicationContext()).getRestManager();
		// Accounts cached under ACHACCOUNTS take precedence; only when that cache holds nothing
		// are the accounts from the ACH list response returned.
		transferEligibleAccounts = (Account[]) restMgr.getData(CacheKey.ACHACCOUNTS);

		if (transferEligibleAccounts == null) {
			transferEligibleAccounts = achAcctListResponse.achAccount.data.accounts;
		}
		
		return transferEligibleAccounts;
	}
	
	@Override
	protected Date getNextTransferDate() {
		Date nextDate;
		
		NFCUApplication app = (NFCUApplication) getApplication();
		ACHAccountListOperation.Response achAcctListResponse = OperationIntentFactory.getRestResponse(app, ACHAccountListOperation.Response.class);
		
		// With the flag set, nextAchDate is used as is and falls back to todayDate if it cannot be
		// parsed; otherwise CalendarUtil works out the date from the cutoff time, earliest ACH
		// date and next ACH date.
		if (achTransferDateTooEarly) {
			try {
				nextDate = dateFormatter.parse(achAcctListResponse.achAccount.data.nextAchDate);
			} catch (ParseException e) {
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "Error parsing date nextAchDate", e);
				}
				nextDate = todayDate;
			}
		} else {
			nextDate = CalendarUtil.calculatePaymentDate(null, achAcctListResponse.achAccount.data.cutOffTime, achAcctListResponse.achAccount.data.earliestAchDate, achAcctListResponse.achAccount.data.nextAchDate);
		}
		
		return nextDate;
	}
	
	@Override
	protected void startAccountSelector(TransferType selectionType) {
		Account[] accountsToPass = null;
		List<Account> accountList = null;
		List<Account> toAccountList = null;
		// FROM and TO pass the base class's filtered lists; any other selection type passes a copy
		// of the whole eligible-account array.
		switch (selectionType) {
		case FROM:
			accountList = getEligibleFromAccounts();
			accountsToPass = accountList.toArray(new Account[0]);
			break;
		case TO:
			accountList = getEligibleToAccounts();
			accountsToPass = accountList.toArray(new Account[0]);
			break;
		default:
			toAccountList = new ArrayList<Account>(Arrays.asList(transferEligibleAccts));
			accountsToPass = toAccountList.toArray(new Account[0]);
			break;
		}

		Intent intent = new Intent(TransferDetailsACHActivity.this, TransferAccountSelectionActivity.class);
		intent.putExtra("com.navyfedral.android.EXTRA_TRANSFER_TYPE", (Parcelable) selectionType);
		intent.putExtra("com.navyfedral.android.EXTRA_ACCOUNTS", (Parcelable[]) accountsToPass);
		intent.putExtra("com.navyfedral.android.EXTRA_TRANSFER_REQUEST", new TransferOperation.Request());
		// The ACH selection flag and the current from-account go to the selector along with the
		// accounts.
		intent.putExtra("com.navyfedral.android.EXTRA_ACH_SELECTION", true);
		intent.putExtra("com.navyfedral.android.EXTRA_TRANSFER_FROM_ACCOUNT", transferDetails.fromAccount);
		
		Object selectedFreq = frequencySpinner.getSelectedItem();
		// A frequency is passed only when the spinner has a selection.
		if (selectedFreq != null) {
			TransferFrequency frequencyToPass = TransferFrequency.getFrequency(this, selectedFreq.toString());
			intent.putExtra("com.navyfedral.android.EXTRA_TRANSFER_FREQUENCY", (Parcelable) frequencyToPass);
		}
		
		startActivityForResult(intent, SELECT_ACCOUNT_REQUEST_CODE);
	}
	
	@Override
	protected void setUpFromField() {
		Account fromAccount = transferDetails.fromAccount;
		if (fromAccount == null) {
			fromAcctTextView.setText(null);
			fromBalanceTextView.setText(null);
		} else {
			fromAcctTextView.setText(fromAccount.getDisplayNameWithAccountNumber());
			// An external ACH account has no balance to show, so its owner name fills the balance
			// slot; other accounts show their transfer-from balance in US currency.
			if (fromAccount.accountType == AccountType.ACH) {
				fromBalanceTextView.setText(fromAccount.accountOwner);
			} else {
				fromBalanceTextView.setText(NumberFormat.getCurrencyInstance(Locale.US).format(fromAccount.getTransferFromDisplayBalance()));
				fromBalanceTextView.setVisibility(View.VISIBLE);
			}
		
		}
		
	}
	
	@Override
	protected void setUpToField() {
		Account toAccount = transferDetails.toAccount;
		if (toAccount == null) {
			toAcctTextView.setText(null);
			toBalanceTextView.setText(null);
			toBalanceTextView.setTextColor(getResources().getColor(R.color.nfcu_dark_grey));
			toBalanceCRTextView.setVisibility(View.GONE);
		} else {
			toAcctTextView.setText(toAccount.getDisplayNameWithAccountNumber());
			if (toAccount.accountType == AccountType.ACH) {
				toBalanceTextView.setText(toAccount.accountOwner);
				toBalanceCRTextView.setVisibility(View.GONE);
			} else if (toAccount.isCreditCard() && toAccount.getDisplayBalance() < 0.0d){
				toBalanceTextView.setText(NumberFormat.getCurrencyInstance(Locale.US).format(toAccount.getDisplayBalance() * -1));
				toBalanceTextView.setTextColor(getResources().getColor(R.color.nfcu_green));
				toBalanceTextView.setVisibility(View.VISIBLE);
				toBalanceCRTextView.setVisibility(View.VISIBLE);
			} else {
				toBalanceTextView.setText(NumberFormat.getCurrencyInstance(Locale.US).format(toAccount.getDisplayBalance()));
				toBalanceTextView.setTextColor(getResources().getColor(R.color.nfcu_dark_grey));
				toBalanceTextView.setVisibility(View.VISIBLE);
				toBalanceCRTextView.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void setUpAmountField() {
		// The amount type is fixed to F, and the hint shows the same minimum and maximum that
		// isInputValid enforces.
		transferDetails.transAmountType = TransAmountType.F;
		String minTransAmt = currencyFormatter.format(getMinTransAmount());
		String maxTransAmt = currencyFormatter.format(getMaxTransAmount());
		
		String amountDescription = String.format(getString(R.string.transfer_amount_inline), minTransAmt, maxTransAmt);
		amountDescriptionTextView.setText(amountDescription);
		amountDescriptionTextView.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void setUpFrequencyField() {
		Account toAccount = transferDetails.toAccount;
	    // An NV account with a balance of zero or less loses the earliest-available option; HE and
	    // MT accounts get only earliest available and later; any other account, or none, gets the
	    // full list. The current frequency is passed so a selection can be kept.
	    if( toAccount != null && toAccount.productGroup == ProductGroup.NV && toAccount.currentBalance <= 0){
	        List<String> frequenciesList = new ArrayList<String>(Arrays.asList(frequenciesArray));
	        frequenciesList.remove(getString(R.string.transfer_frequency_earliest_available));
	        setFrequencySelectable(frequenciesList, transferDetails.transferFrequency);
	    }else if( toAccount != null && (toAccount.productGroup == ProductGroup.HE || toAccount.productGroup == ProductGroup.MT)){
	        List<String> frequenciesList = new ArrayList<String>(2);
	        frequenciesList.add(getString(R.string.transfer_frequency_earliest_available));
	        frequenciesList.add(getString(R.string.transfer_frequency_later));
	        setFrequencySelectable(frequenciesList, transferDetails.transferFrequency);
	    }else{
	        List<String> frequenciesList = new ArrayList<String>(Arrays.asList(frequenciesArray));
	        setFrequencySelectable(frequenciesList, transferDetails.transferFrequency);
	    }
	}
	
	@Override
	protected void setUpDateField() {
		TransferFrequency frequency = transferDetails.transferFrequency;
		// Earliest available fixes the date at nextTransferDate; otherwise the user's date is kept
		// only if it is on or after nextTransferDate. For example, with the next date on the 10th,
		// a chosen 8th resets to the 10th and a chosen 12th stays.
		if (frequency == TransferFrequency.EarliestAvailable) {
			setDateStatic(nextTransferDate);
		} else {
			Date selectedDate = transferDetails.date;
			if (selectedDate != null && !nextTransferDate.after(selectedDate)) {
				setDateSelectable(selectedDate);
			} else {
				setDateSelectable(nextTransferDate);
			}
		}
	}

	//Decide whether Continue button should be enabled at start or not.
	@Override
	protected void setUpContinueButton() {
		// Only the presence of both accounts and some amount text is checked here; the amount
		// range is left to isInputValid.
		if (transferDetails.fromAccount != null && transferDetails.toAccount != null && ! TextUtils.isEmpty(amountEditText.getText())) {
			continueButton.setEnabled(true);
		} else {
			continueButton.setEnabled(false);
		}
	}

	private double getMinTransAmount() {
		return profileManager.getMinAchTransAmt();
	}

	/**
	 * An ACH destination means money going out and uses the outgoing limit, an MT destination uses
	 * its own incoming limit, and anything else, including no destination yet, uses the general
	 * incoming limit.
	 */
	private double getMaxTransAmount() {
		return (transferDetails.toAccount != null && transferDetails.toAccount.accountType == AccountType.ACH) ? profileManager.getMaxOutAchAmt() :
			(transferDetails.toAccount != null && transferDetails.toAccount.productGroup == ProductGroup.MT) ? profileManager.getMaxInMtAchAmt() : 
				profileManager.getMaxInAchAmt();
	}
	
	/**
	 * The checks run in order and the first failure shows its dialog and returns false, so only
	 * one message appears per tap.
	 */
	private boolean isInputValid() {
		boolean isValid = false;
		if (transferDetails.fromAccount == null) {
			showOKDialog(getString(R.string.no_from_account_dialog_title), getString(R.string.no_from_account_dialog_text));
		} else if (transferDetails.toAccount == null) {
			showOKDialog(getString(R.string.no_to_account_dialog_title), getString(R.string.no_to_account_dialog_text));
		} else if (TextUtils.isEmpty(amountEditText.getText())) {
			showOKDialog(getString(R.string.no_transfer_amount_dialog_title), getString(R.string.no_transfer_amount_dialog_text));
		} else {
			double minTransAmt = profileManager.getMinAchTransAmt();
			// This is the same limit choice as getMaxTransAmount, but toAccount is known to be
			// non-null at this point.
			double maxTransAmt = (transferDetails.toAccount.accountType == AccountType.ACH) ? profileManager.getMaxOutAchAmt() :
				(transferDetails.toAccount.productGroup == ProductGroup.MT) ? profileManager.getMaxInMtAchAmt() : 
					profileManager.getMaxInAchAmt();
			double transferAmount = transferDetails.amount;
			
			// Limits appear with two decimals in the warning; a limit of 5 prints as 5.00.
			DecimalFormat decim = new DecimalFormat("0.00");
			// Both bounds are inclusive, so an amount equal to the minimum or the maximum passes.
			if (transferAmount < minTransAmt || transferAmount > maxTransAmt) {
				showOKDialog(getString(R.string.dialog_transfer_amount_warning_dialog_title),
						String.format(getString(R.string.dialog_transfer_amount_warning_dialog_text), 
								decim.format(minTransAmt), decim.format(maxTransAmt)));
			} else if (todayDate.equals(transferDetails.date) && 
					transferDetails.fromAccount.regDTransferCount > 0 && 
					transferDetails.toAccount.regDIncrement) {
				
				// The Reg D check applies only to a transfer dated today, from an account with
				// earlier counted transfers, into an account that increments the count. With a
				// maximum of 6, a count of 6 opens the dialog and a count of 5 passes.
				if (maxRegDCount <= transferDetails.fromAccount.regDTransferCount) {
					Bundle extras = new Bundle();
					extras.putInt("EXTRA_ACCOUNT_REGD_COUNT", transferDetails.fromAccount.regDTransferCount);
					extras.putInt("com.navyfedral.android.EXTRA_TRANSFER_MAX_REGD_COUNT", maxRegDCount);
					// The dialog is given the current count and the maximum for its message, and
					// isValid stays false.
					DialogFragment dialog = (DialogFragment)Fragment.instantiate(TransferDetailsACHActivity.this, RegDMaxDialogFragment.class.getName(), extras);
					dialog.show(getSupportFragmentManager(), "alert");
				} else {
					isValid = true;
				}
			} else {
				isValid = true;
			}
		}
		return isValid;
	}
}
