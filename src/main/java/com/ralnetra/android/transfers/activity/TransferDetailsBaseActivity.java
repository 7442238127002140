/*
 * Base screen for entering a transfer's details: from and to accounts, amount, frequency, date and
 * the twice-monthly payment days, all kept in one shared TransferDetails object. onCreate binds
 * the views and restores that object, the eligible accounts and the next transfer date from the
 * saved bundle or the launching intent's extras. Clicks start an account selector, the calendar
 * activity or the payment-day picker. Their results write into TransferDetails and then call
 * setUpAllFields, which runs the abstract setUp methods so subclasses can redraw. Subclasses
 * choose each field's mode through the setAmount, setFrequency and setDate helpers and filter
 * account choices with the two eligibility methods.
 */
package com.ralnetra.android.transfers.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.rest.TransAmountType;
import com.ralnetra.android.banking.view.PaymentSelectionView;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.activity.FutureCalendarActivity;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.util.UpdateFragmentListener;
import com.ralnetra.android.common.view.AtmCurrencyEditText;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.manager.profile.ProfileManager;
import com.ralnetra.android.model.Account;
import com.ralnetra.android.transfers.fragment.NumberPickerDialogFragment;
import com.ralnetra.android.transfers.rest.TransferEligibleAccountsOperation;
import com.ralnetra.android.transfers.rest.TransferFrequency;
import com.ralnetra.android.transfers.util.TransferDetails;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract base class for Transfer Details views
 */
public abstract class TransferDetailsBaseActivity extends DrawerActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener, UpdateFragmentListener, TextWatcher,
		NfcuProgressDialogFragment.HardStopListener {

	private static final String TAG = AndroidUtils.createTag(TransferDetailsBaseActivity.class);

	/**
	 * Request codes that onActivityResult uses to tell calendar results from account-selector
	 * results; any other code is passed to the superclass.
	 */
	protected static final int SELECT_ACCOUNT_REQUEST_CODE = 100;
	protected static final int SELECT_DATE_REQUEST_CODE = 200;

	/**
	 * Default amount bounds of 0.01 and 99999.99, available to subclasses through protected
	 * access.
	 */
	protected static final double DEFAULT_MIN_AMOUNT = 0.01;
	protected static final double DEFAULT_MAX_AMOUNT = 99999.99;

	protected TextView amountDescriptionTextView;
	protected AtmCurrencyEditText amountEditText;
	protected TextView amountTextView;
	protected TextView dateDueTextView;
	protected TextView dateLabelTextView;
	protected TextView dateTextView;
	protected TextView frequencyTextView;
	protected TextView fromAcctTextView;
	protected TextView fromBalanceTextView;
	protected TextView minimumDueTextView;
	protected TextView toAcctTextView;
	protected TextView toBalanceCRTextView;
	protected TextView toBalanceTextView;

	protected ViewGroup amountLayout;
	protected ViewGroup amountInputLayout;
	protected ViewGroup amountTypeLayout;
	protected ViewGroup frequencyLayout;
	protected ViewGroup fromAccountLayout;
	protected ViewGroup paymentDaysLayout;
	protected ViewGroup paymentDueLayout;
	protected ViewGroup toAccountLayout;

	protected Button cancelButton;
	protected Button continueButton;
	protected Button dateButton;
	protected Button paymentDay1Button;
	protected Button paymentDay2Button;

	protected Spinner frequencySpinner;
	protected ArrayAdapter<String> frequencyAdapter;

	protected PaymentSelectionView paymentSelectionView;

	protected ImageView fromArrowImage;
	protected ImageView paymentDaysDivider;
	protected ImageView toArrowImage;

	/**
	 * Read once from the profile manager in onCreate.
	 */
	protected int maxRegDCount;

	/**
	 * The one mutable model of the transfer being built; every handler and setter writes into it,
	 * and onSaveInstanceState stores it.
	 */
	protected TransferDetails transferDetails = new TransferDetails();
	/**
	 * Stays null until it is filled from a bundle or by getEligibleTransferAccounts; both
	 * eligibility methods copy from it.
	 */
	protected Account[]	transferEligibleAccts = null;

	protected DateFormat dateDisplayFormatter = null;
	/**
	 * Parses the yyyy-MM-dd string the calendar activity returns; dates shown on screen use
	 * dateDisplayFormatter instead.
	 */
	protected SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");

	protected ProfileManager profileManager;
	/**
	 * Set once to today with the time part removed.
	 */
	protected final Date todayDate = AndroidUtils.getTodaysDateWithoutTime();
	protected Date nextTransferDate = null;

	/**
	 * Formats amounts with a dollar sign, thousands separators and two decimals, so 1234.5 becomes
	 * $1,234.50.
	 */
	protected NumberFormat currencyFormatter = new DecimalFormat("$#,##0.00");

	protected ResponseAlertDialogFactory dialogFactory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Every view is looked up right after the layout is set, so all later methods may use
		// these fields without null checks.
		super.onCreate(savedInstanceState);

		// Set the view
		setContentView(R.layout.transfer_details_view);
		// Set the title
		getSupportActionBar().setTitle(getString(R.string.transfer_subtitle));

		// Initialize Views
		amountEditText = (AtmCurrencyEditText) findViewById(R.id.amountEditText);
		cancelButton = (Button) findViewById(R.id.negativeButton);
		continueButton = (Button) findViewById(R.id.positiveButton);
		dateButton = (Button) findViewById(R.id.dateButton);
		paymentDay1Button = (Button) findViewById(R.id.paymentDaysButton1);
		paymentDay2Button = (Button) findViewById(R.id.paymentDaysButton2);
		fromArrowImage = (ImageView) findViewById(R.id.fromArrowImage);
		paymentDaysDivider = (ImageView) findViewById(R.id.divider5);
		toArrowImage = (ImageView) findViewById(R.id.toArrowImage);
		paymentSelectionView = (PaymentSelectionView) findViewById(R.id.paymentSelectionView);
		frequencySpinner = (Spinner) findViewById(R.id.frequencySpinner);
		amountDescriptionTextView = (TextView) findViewById(R.id.amountDescriptionTextView);
		amountTextView = (TextView) findViewById(R.id.amountTextView);
		dateDueTextView = (TextView) findViewById(R.id.date_due_text);
		dateLabelTextView = (TextView) findViewById(R.id.dateLabelTextView);
		dateTextView = (TextView) findViewById(R.id.dateTextView);
		frequencyTextView = (TextView) findViewById(R.id.frequencyTextView);
		fromAcctTextView = (TextView) findViewById(R.id.fromAccountNameTextView);
		fromBalanceTextView = (TextView) findViewById(R.id.fromBalanceTextView);
		minimumDueTextView = (TextView) findViewById(R.id.minimum_due_text);
		toAcctTextView = (TextView) findViewById(R.id.toAccountNameTextView);
		toBalanceCRTextView = (TextView) findViewById(R.id.toBalanceCRTextView);
		toBalanceTextView = (TextView) findViewById(R.id.toBalanceTextView);
		amountLayout = (ViewGroup) findViewById(R.id.amountLayout);
		amountInputLayout = (ViewGroup) findViewById(R.id.amountInputLayout);
		amountTypeLayout = (ViewGroup) findViewById(R.id.amountTypeLayout);
		frequencyLayout = (ViewGroup) findViewById(R.id.frequencyLayout);
		fromAccountLayout = (ViewGroup) findViewById(R.id.fromAccountLayout);
		paymentDaysLayout = (ViewGroup) findViewById(R.id.paymentDaysLayout);
		paymentDueLayout = (ViewGroup) findViewById(R.id.payment_due_layout);
		toAccountLayout = (ViewGroup) findViewById(R.id.toAccountLayout);

		// The application context is cast to NFCUApplication to reach the shared profile manager.
		profileManager = ((NFCUApplication)getApplicationContext()).getProfileManager();
		maxRegDCount = profileManager.getMaxRegulationDCount();

		dialogFactory = new ResponseAlertDialogFactory(this);

		// Get the date formatter
		dateDisplayFormatter = android.text.format.DateFormat.getDateFormat(this);

		// The adapter starts empty; setFrequencySelectable fills it.
		frequencyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		frequencyAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
		frequencySpinner.setAdapter(frequencyAdapter);

		// The activity itself handles clicks, spinner selection and text changes, so onClick
		// switches on the view id.
		fromAccountLayout.setOnClickListener(this);
		toAccountLayout.setOnClickListener(this);
		dateButton.setOnClickListener(this);
		frequencySpinner.setOnItemSelectedListener(this);
		paymentDay1Button.setOnClickListener(this);
		paymentDay2Button.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		amountEditText.addTextChangedListener(this);

		// Extract the state from the saved instance or activity creation bundle
		if (savedInstanceState == null) {
			// On a fresh start state comes from the intent extras. Accounts are loaded by the
			// subclass only when the extras carried none, and the next transfer date is always
			// asked of the subclass.
			extractState(getIntent().getExtras());

			// Load the accounts unless they were passed in the extras
			if (transferEligibleAccts == null) {
				transferEligibleAccts = getEligibleTransferAccounts();
			}

			nextTransferDate = getNextTransferDate();
		}
		else {
			// On recreation only the saved bundle is read, so neither abstract loader runs again.
			extractState(savedInstanceState);
		}
	}

	/**
	 * Extract the activities state from a bundle
	 * @param bundle
	 */
	private void extractState(Bundle bundle) {

		// A null bundle, such as an intent with no extras, leaves every field at its default.
		if (bundle != null) {

			if (bundle.containsKey("com.navyfedral.android.EXTRA_TRANSFER_DETAILS")) {
				transferDetails = bundle.getParcelable("com.navyfedral.android.EXTRA_TRANSFER_DETAILS");
			}

			// Copies element by element because a parcelable array comes back typed as
			// Parcelable[] and cannot be cast to Account[] as a whole.
			Parcelable[] parcels = bundle.getParcelableArray("com.navyfedral.android.EXTRA_ACCOUNTS");
			if (parcels != null) {
				transferEligibleAccts = new Account[parcels.length];
				for (int i = 0; i < parcels.length; i++) {
					transferEligibleAccts[i] = (Account) parcels[i];
				}
			}

			if (bundle.containsKey("com.ralnetra.android.EXTRA_NEXT_TRANSFER_DATE")) {
				// The long is the getTime value, in milliseconds, written by onSaveInstanceState,
				// so new Date rebuilds the same instant.
				long nextTransferDateSecs = bundle.getLong("com.ralnetra.android.EXTRA_NEXT_TRANSFER_DATE");
				nextTransferDate = new Date(nextTransferDateSecs);
			}
		}
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelable("com.navyfedral.android.EXTRA_TRANSFER_DETAILS", transferDetails);
		outState.putParcelableArray("com.navyfedral.android.EXTRA_ACCOUNTS", transferEligibleAccts);
		outState.putLong("com.ralnetra.android.EXTRA_NEXT_TRANSFER_DATE", nextTransferDate.getTime());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The stored REST response is fetched for every request code but used only for the error
		// dialog of the account selector.
		TransferEligibleAccountsOperation.Response response =
				OperationIntentFactory.getRestResponse((NFCUApplication) getApplication(),
						TransferEligibleAccountsOperation.Response.class);

		switch (requestCode)
		{
			case SELECT_DATE_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					try {
						// The calendar returns the chosen date as a yyyy-MM-dd string. If parsing
						// fails the old date is kept and the failure is logged only when debug
						// logging is on for this tag.
						transferDetails.date = dateFormatter.parse(
								data.getStringExtra("com.navyfedral.android.EXTRA_CALENDAR_SELECTED_DATE"));
						setUpDateField();
					}
					catch (ParseException e) {
						if (Log.isLoggable(TAG, Log.DEBUG)) {
							Log.d(TAG, "Error parsing date: " +
									data.getStringExtra("com.navyfedral.android.EXTRA_CALENDAR_SELECTED_DATE"), e);
						}
					}
				}
				break;

			case SELECT_ACCOUNT_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					Account account = data.getParcelableExtra("com.navyfedral.android.EXTRA_ACCOUNT");
					// The extra tells which side the selector was opened for, so the chosen
					// account goes to that side.
					if (TransferType.FROM.equals(
							data.getParcelableExtra("com.navyfedral.android.EXTRA_TRANSFER_TYPE"))) {
						transferDetails.fromAccount = account;
						// Choosing a from account clears the to account when the new account's
						// allowable list lacks its id. For example, if the list holds A and B and
						// the to account is C, the to account becomes null.
						if ((transferDetails.toAccount != null) &&
								(!Arrays.asList(account.allowableTransferToAccts)
										.contains(transferDetails.toAccount.accountId))) {
							transferDetails.toAccount = null;
						}
						setUpAllFields();
					}
					else if (TransferType.TO.equals(
							data.getParcelableExtra("com.navyfedral.android.EXTRA_TRANSFER_TYPE"))) {
						transferDetails.toAccount = account;
						// Choosing a to account clears the current from account when the from
						// account's allowable list lacks the new account's id.
						if ((transferDetails.fromAccount != null) &&
								(!Arrays.asList(transferDetails.fromAccount.allowableTransferToAccts)
										.contains(account.accountId))) {
							transferDetails.fromAccount = null;
						}
						setUpAllFields();
					}
				}

				// Any other result besides cancel: show error dialog
				else if (resultCode != RESULT_CANCELED) {
					// Builds the alert from the response fetched above, so the message reflects
					// the selector's failed request.
					DialogFragment dialog = dialogFactory.createDialog(response);
					dialog.show(getSupportFragmentManager(), "alert");
				}
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.fromAccountLayout:
				startAccountSelector(TransferType.FROM);
				break;

			case R.id.toAccountLayout:
				startAccountSelector(TransferType.TO);
				break;

		case R.id.dateButton:
			Intent forward = new Intent(this, FutureCalendarActivity.class);
			// Sends the next transfer date as milliseconds under the disable-date key, and sends
			// the current selection only when a date is already set.
			forward.putExtra("com.navyfedral.android.EXTRA_BILLPAY_DISABLE_CALENDAR_DATE",
					nextTransferDate.getTime());
			Date selectedDate = transferDetails.date;
			if (selectedDate != null) {
				forward.putExtra("com.navyfedral.android.EXTRA_CALENDAR_SELECTED_DATE",
						selectedDate.getTime());
			}
			startActivityForResult(forward, SELECT_DATE_REQUEST_CODE);
			break;

		case R.id.paymentDaysButton1:
		// Both day buttons open the same picker seeded with the two current days; the picker
		// returns its values through updateFragment.
		case R.id.paymentDaysButton2:

			Bundle args = new Bundle();

			args.putInt("com.ralnetra.android.EXTRA_PICKER_1_NUMBER_FLAG",
					transferDetails.paymentDay1);
			args.putInt("com.ralnetra.android.EXTRA_PICKER_2_NUMBER_FLAG",
					transferDetails.paymentDay2);

			NumberPickerDialogFragment numPickerDialog = (NumberPickerDialogFragment)
					Fragment.instantiate(getApplicationContext(),
										 NumberPickerDialogFragment.class.getName(),
										 args);

			// Show the number picker dialog
			numPickerDialog.show(getSupportFragmentManager(), "NumberPickersDialogTag");

			break;

		case R.id.negativeButton:
			// Cancelling only finishes this activity without setting a result.
			finish();
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id
	) {
		// The spinner holds display labels, so the label is mapped back to a TransferFrequency.
		String selection = frequencyAdapter.getItem(position);
		TransferFrequency frequency = TransferFrequency.getFrequency(this, selection);

		// Twice monthly is the only frequency that shows the payment days. Defaults are written
		// only when day 1 is unset, so days chosen earlier survive reselection, and setPaymentDays
		// then needs valid days.
		if (frequency == TransferFrequency.TwiceMonthly) {
			paymentDaysLayout.setVisibility(View.VISIBLE);
			paymentDaysDivider.setVisibility(View.VISIBLE);

			// Set default payment days for twice monthly
			if (transferDetails.paymentDay1 == TransferDetails.PAYMENT_DAY_NO_VALUE) {
				transferDetails.paymentDay1 = TransferDetails.PAYMENT_DAY_1_DEFAULT_VALUE;
				transferDetails.paymentDay2 = TransferDetails.PAYMENT_DAY_2_DEFAULT_VALUE;
			}
			setPaymentDays();
		}
		else {
			// Hide the payment days field
			paymentDaysLayout.setVisibility(View.GONE);
			paymentDaysDivider.setVisibility(View.GONE);

			// Any other frequency hides the days and resets both to the no-value marker, so stale
			// days are not kept with the transfer.
			transferDetails.paymentDay1 = TransferDetails.PAYMENT_DAY_NO_VALUE;
			transferDetails.paymentDay2 = TransferDetails.PAYMENT_DAY_NO_VALUE;
		}

		// Refreshes only on a real change. If a subclass's setUpFrequencyField reselects the
		// spinner, the repeated callback finds the same frequency and does not refresh again.
		if (frequency != transferDetails.transferFrequency) {
			transferDetails.transferFrequency = frequency;
			setUpAllFields();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing
	}

	/**
	 * Update the payment days
	 */
	@Override
	public void updateFragment(Bundle selection) {

		// Bundle.getInt returns 0 for a missing key. The picker is expected to return both days in
		// the one-based range setPaymentDays indexes with.
		int paymentDay1 = selection.getInt("com.ralnetra.android.EXTRA_PICKER_1_NUMBER_FLAG");
		int paymentDay2 = selection.getInt("com.ralnetra.android.EXTRA_PICKER_2_NUMBER_FLAG");

		// Set the payment days
		transferDetails.paymentDay1 = paymentDay1;
		transferDetails.paymentDay2 = paymentDay2;
		setPaymentDays();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Do nothing
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Do nothing
	}

	@Override
	public void afterTextChanged(Editable s) {

		// A null text counts as zero; otherwise AtmCurrencyEditText parses the text. The continue
		// button is then re-evaluated on every edit.
		if (s == null) {
			transferDetails.amount = 0.0;
		}
		else {
			transferDetails.amount = AtmCurrencyEditText.getDoubleValue(s.toString());
		}
		setUpContinueButton();
	}

	/**
	 * Gets the list of accounts that are eligible as a from account for the current transfer details
	 */
	protected List<Account> getEligibleFromAccounts() {

		// Clone the eligible transfer accounts
		List<Account> accounts = new ArrayList<Account>(Arrays.asList(transferEligibleAccts));

		// Remove any that match the transfer to
		if (transferDetails.toAccount != null) {
			// Removal uses Account.equals, so the chosen to account cannot also be offered as the
			// source.
			accounts.remove(transferDetails.toAccount);
		}

		// Remove those that don't support transfers from or limit the account to transfers to a specific list of accounts.
		Iterator<Account> i = accounts.iterator();
		while (i.hasNext()) {
			Account account = i.next();

			List<String> allowableTransferTos = null;
			// The allowable list is checked only while no from account is chosen, since picking a
			// to account clears an incompatible from account.
			if (transferDetails.fromAccount == null) {
				allowableTransferTos = Arrays.asList(account.allowableTransferToAccts);
			}

			// Drops accounts that disallow outgoing transfers and, when a to account is set and no
			// from account is, those whose allowable list lacks the to account's id.
			if (!account.allowTransferFrom ||
					((transferDetails.fromAccount == null) &&
					(allowableTransferTos != null) && (transferDetails.toAccount != null) &&
					(!allowableTransferTos.contains(transferDetails.toAccount.accountId)))
					) {
				i.remove();
			}
		}

		return accounts;
	}

	/**
	 * Gets the list of accounts that are eligible as a to account for the current transfer details
	 */
	protected List<Account> getEligibleToAccounts() {

		// Clone the eligible transfer accounts
		List<Account> accounts = new ArrayList<Account>(Arrays.asList(transferEligibleAccts));
		// Stays null unless a from account is chosen and no to account is yet, so in every other
		// case only the allowTransferTo flag filters the list.
		List<String> allowableTransferTos = null;

		// Remove any that match the transfer from
		if (transferDetails.fromAccount != null) {
			// The chosen from account is never offered as its own destination.
			accounts.remove(transferDetails.fromAccount);

			if (transferDetails.toAccount == null) {
				allowableTransferTos = Arrays.asList(transferDetails.fromAccount.allowableTransferToAccts);
			}
		}

		// Remove those that don't support transfers to's or limit the account to transfers from a specific list of accounts.
		Iterator<Account> i = accounts.iterator();
		while (i.hasNext()) {
			Account account = i.next();

			// An account stays only if it accepts incoming transfers and, when the from account's
			// list applies, its id is on that list.
			if (!account.allowTransferTo ||
					((allowableTransferTos != null) &&
					(!allowableTransferTos.contains(account.accountId)))) {
				i.remove();
			}
		}

		return accounts;
	}

	@Override
	public void hardStopReached() {
		// The callback's thread is not fixed, so the network error dialog is posted to the UI
		// thread before the fragment manager is touched.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DialogFragment dialog = dialogFactory.createGenericNetworkDialog();
		        dialog.show(getSupportFragmentManager(), "alert");
			}
		});
	}

	protected void showProgressDialog(String message) {

		// Passes the message as a fragment argument and shows the dialog under the progress tag.
		Bundle arguments = new Bundle();
    	arguments.putString("dialog_fragment_message", message);

		DialogFragment dialog = (DialogFragment)Fragment.instantiate(this,
				NfcuProgressDialogFragment.class.getName(), arguments);

		// Show the dialog
		dialog.show(getSupportFragmentManager(), "progress");
	}

	protected void showOKDialog(String title, String message) {
		Bundle arguments = new Bundle();
		// This dialog shares the alert tag with the error dialogs from onActivityResult and
		// hardStopReached.
		arguments.putString("dialog_fragment_title", title);
		arguments.putString("dialog_fragment_message", message);

		DialogFragment dialog = (DialogFragment)Fragment.instantiate(this,
				OkDialogFragment.class.getName(), arguments);

		// Show the dialog
		dialog.show(getSupportFragmentManager(), "alert");
	}

	/**
	 * Sets the from/to amount to selectable
	 */
	protected void setAmountSelectable(TransAmountType transAmountType, Double amount) {

		// Only the amount-type chooser is shown; the static text and the input field are hidden.
		amountLayout.setVisibility(View.GONE);
		amountTypeLayout.setVisibility(View.VISIBLE);
		amountInputLayout.setVisibility(View.GONE);

		// Detaching the watcher means typing in the hidden field can no longer change
		// transferDetails.amount.
		amountEditText.removeTextChangedListener(this);

		paymentSelectionView.setSelection(transAmountType);
		// An explicit other amount is pushed into the chooser only for type F with a non-null
		// amount.
		if ((transAmountType == TransAmountType.F) && (amount != null)) {
			paymentSelectionView.setOtherAmount(amount);
		}
	}

	/**
	 * Sets the from/to amount to editable
	 */
	protected void setAmountEditable(Double amount) {

		amountLayout.setVisibility(View.GONE);
		amountTypeLayout.setVisibility(View.GONE);
		amountInputLayout.setVisibility(View.VISIBLE);

		// Removing before adding keeps the watcher from being registered twice when this method
		// runs on every refresh.
		amountEditText.removeTextChangedListener(this);
		amountEditText.addTextChangedListener(this);

		// The watcher is already attached, so setText fires afterTextChanged, which parses the
		// formatted text back into transferDetails.amount.
		if (amount != null) {
			amountEditText.setText(currencyFormatter.format(amount));
		}
	}

	/**
	 * Sets the from/to amount to static
	 */
	protected void setAmountStatic(TransAmountType transAmountType, Double amount) {

		// Show static layout
		amountLayout.setVisibility(View.VISIBLE);
		amountTypeLayout.setVisibility(View.GONE);
		amountInputLayout.setVisibility(View.GONE);

		amountEditText.removeTextChangedListener(this);

		// Set the amount
		transferDetails.transAmountType = transAmountType;
		if (amount != null) {
			amountTextView.setText(currencyFormatter.format(amount));
		}
	}

	/**
	 * Sets the transfer frequency to selectable
	 */
	protected void setFrequencySelectable(List<String> frequencies,
			TransferFrequency defaultFrequency
	) {
		frequencyTextView.setVisibility(View.GONE);
		frequencySpinner.setVisibility(View.VISIBLE);
		frequencyLayout.setVisibility(View.VISIBLE);

		// Looks up the label of the frequency already in the model so the spinner can show it
		// after being refilled.
		String selection = TransferFrequency.getFrequency(this, transferDetails.transferFrequency);

		// Clear and add the spinner entries
		frequencyAdapter.clear();
		for (String freq : frequencies) {
			frequencyAdapter.add(freq);
		}

		// Find and select the selection index
		int selectionPosition = frequencyAdapter.getPosition(selection);
		// A negative position means that label is not among the new entries, so the first entry is
		// selected and its frequency stored in the model.
		if (selectionPosition < 0) {
			// Fall back to the first entry if the current frequency isn't listed
			selectionPosition = 0;
			String newSelection = frequencyAdapter.getItem(selectionPosition);
			TransferFrequency newFrequency = TransferFrequency.getFrequency(this, newSelection);
			if (newFrequency != transferDetails.transferFrequency) {
				transferDetails.transferFrequency = newFrequency;
			}
		}

		// Selecting the position fires the spinner's listener, so onItemSelected applies the
		// payment-day rules for the selected frequency.
		frequencySpinner.setSelection(selectionPosition);
	}

	/**
	 * Sets the transfer frequency to hidden
	 */
	protected void setFrequencyHidden(TransferFrequency defaultFrequency) {
		frequencyLayout.setVisibility(View.GONE);
		// The field disappears and the model silently takes the given frequency, without a
		// refresh.
		transferDetails.transferFrequency = defaultFrequency;
	}

	/**
	 * Sets the transfer frequency to static
	 */
	protected void setFrequencyStatic(TransferFrequency defaultFrequency) {

		frequencySpinner.setVisibility(View.GONE);
		frequencyTextView.setVisibility(View.VISIBLE);
		frequencyLayout.setVisibility(View.VISIBLE);

		// The text shows the label of the frequency held before the default is applied.
		String selection = TransferFrequency.getFrequency(this, transferDetails.transferFrequency);
		frequencyTextView.setText(selection);
		// A differing default is stored and the whole form refreshed; on that pass the two match,
		// so this method triggers no further refresh.
		if (defaultFrequency != transferDetails.transferFrequency) {
			transferDetails.transferFrequency = defaultFrequency;
			setUpAllFields();
		}
	}

	/**
	 * Sets the transfer date to selectable
	 */
	protected void setDateSelectable(Date date) {
		// Both date setters store the date in the model as well as displaying it, so the date
		// parameter must not be null.
		transferDetails.date = date;
		dateTextView.setVisibility(View.GONE);
		dateButton.setVisibility(View.VISIBLE);
		dateButton.setText(dateDisplayFormatter.format(date));
	}

	/**
	 * Sets the transfer date to static
	 */
	protected void setDateStatic(Date date) {
		transferDetails.date = date;
		dateButton.setVisibility(View.GONE);
		dateTextView.setVisibility(View.VISIBLE);
		dateTextView.setText(dateDisplayFormatter.format(date));
	}

	/**
	 * Sets the transfer payment days
	 */
	protected void setPaymentDays() {

		// Days are one-based, so day 1 maps to index 0 of the resource array, and each day must
		// lie between 1 and the array's length.
		String[] paymentDaysArray = getResources().getStringArray(R.array.transfer_payment_days);
		String paymentDay1 = paymentDaysArray[transferDetails.paymentDay1 - 1]; // array is zero based
		String paymentDay2 = paymentDaysArray[transferDetails.paymentDay2 - 1]; // array is zero based
		paymentDay1Button.setText(paymentDay1);
		paymentDay2Button.setText(paymentDay2);
	}


	/**
	 * Sets or updates all the transfer fields
	 */
	protected void setUpAllFields() {

		// Subclasses redraw in this order: accounts, amount, frequency, date, then the continue
		// button last so it reflects every field set before it.
		setUpFromField();
		setUpToField();
		setUpAmountField();
		setUpFrequencyField();
		setUpDateField();
		setUpContinueButton();
	}

	/**
	 * Called only on a fresh start when the extras carried no accounts.
	 */
	protected abstract Account[] getEligibleTransferAccounts();

	/**
	 * Called on every fresh start; its result goes to the calendar as the disable date and is
	 * saved with the instance state.
	 */
	protected abstract Date getNextTransferDate();

	protected abstract void setUpFromField();

	protected abstract void setUpToField();

	protected abstract void setUpAmountField();

	protected abstract void setUpFrequencyField();

	protected abstract void setUpDateField();

	protected abstract void setUpContinueButton();

	protected abstract void startAccountSelector(TransferType transferType);
}
