/*
 * Collects the four parts of a bill payment (source account, biller, amount and payment date) and
 * hands them to PaymentConfirmActivity. onCreate fills the fields from saved state or intent
 * extras, falling back to cached REST responses for accounts and pending payments, and computes a
 * default date from the biller's fields. Tapping a field opens a selection screen for a result,
 * and onActivityResult writes the choice back and calls enableFields to gate the continue button.
 * If accounts or billers are not yet loaded, a service request starts behind a progress dialog,
 * and broadcast receivers registered between onResume and onPause finish the flow. For an e-bill
 * the amount comes from a PaymentSelectionView instead of the free-entry currency field.
 */
package com.ralnetra.android.billpay.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.view.PaymentSelectionView;
import com.ralnetra.android.billpay.rest.BankAccount;
import com.ralnetra.android.billpay.rest.BillPayAccountsOperation;
import com.ralnetra.android.billpay.rest.BillerDetail;
import com.ralnetra.android.billpay.rest.BillersOperation;
import com.ralnetra.android.billpay.rest.BillsAndPaymentsOperation;
import com.ralnetra.android.billpay.rest.Ebill;
import com.ralnetra.android.billpay.rest.Payment;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.activity.FutureCalendarActivity;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.util.CalendarUtil;
import com.ralnetra.android.common.view.AtmCurrencyEditText;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.dialog.fragment.PositiveNegativeDialogFragment;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.home.activity.HomeDrawerActivity;
import com.ralnetra.android.manager.rest.CacheKey;
import com.ralnetra.android.manager.rest.RestManager;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Implements the progress dialog's HardStopListener; hardStopReached answers by showing a generic
 * network-error dialog.
 */
public class PaymentDetailsActivity extends DrawerActivity implements NfcuProgressDialogFragment.HardStopListener {
	/**
	 * Request codes that onActivityResult switches on; the three values must stay distinct or
	 * results would be routed to the wrong branch.
	 */
	private static final int ACTIVITY_ACCOUNT_SELECTION_CODE = 1;
	private static final int ACTIVITY_BILLER_SELECTION_CODE = 2;
	private static final int ACTIVITY_CALENDAR_SELECTION_CODE = 3;
	/**
	 * Bundle key under which alreadyLoadedBillers is saved and restored, so a recreated activity
	 * does not fetch billers again.
	 */
	private static final String ALREADY_LOADED_BILLERS = "com.navyfedral.android.ALREADY_LOADED_BILLERS";

	private static final String TAG = AndroidUtils.createTag(PaymentDetailsActivity.class);

	private TextView accountTextView;
	private TextView accountBalanceTextView;
	private TextView billerTextView;
	private Button dateDropDown;

	private Button continueButton;

	private BankAccount account;
	private BillerDetail biller;
	/**
	 * The initializer is overwritten in onCreate by bundle.getBoolean with a default of false, so
	 * a launch without this extra starts false and the first biller tap triggers a
	 * BillersOperation request.
	 */
	private boolean alreadyLoadedBillers = true;
	private IntentFilter billPayAccountsFilter;
	private BroadcastReceiver billPayAccountsReceiver;
	private IntentFilter billersFilter;
	private BroadcastReceiver billersReceiver;
	private ResponseAlertDialogFactory dialogFactory;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Device-locale short date format, used only for displaying dates on the date button and
	 * due-date label.
	 */
	private DateFormat dateFormatter;
	private Ebill ebill;
	private String eBillId;

	/**
	 * Existing pending payments, handed to the calendar screen; never left null after onCreate,
	 * since it falls back to an empty array.
	 */
	private Payment[] pendingPayments;
	/**
	 * Non-null only when an existing payment is being edited; this switches the title, the
	 * confirmation dialog text and the extras sent to the confirm screen.
	 */
	private Payment pendingPayment;
	/**
	 * Current payment amount, kept in sync by AmountWatcher or by the PaymentSelectionView
	 * listeners, and checked by validateAmount.
	 */
	private Double amount;

	private AtmCurrencyEditText amountTextView;
	private TableRow amountTypeLayout;
	private TableRow amountInputLayout;
	/**
	 * Date computed from the biller's cutoff, earliest and next payment fields; passed to the
	 * calendar as the disable date and reused as the default selection.
	 */
	private Date calculatedPaymentDate;

	/**
	 * The date actually submitted; set from the pending payment, the saved state, the calendar
	 * result or calculatedPaymentDate.
	 */
	private Date selectedDate;
	/**
	 * Formats amounts for display; for example 1234.5 becomes "$1,234.50" and 0.01 becomes
	 * "$0.01".
	 */
	private DecimalFormat currencyFormatter = new DecimalFormat("$#,##0.00");
	private PaymentType paymentType;
	/**
	 * Next-payment-date override passed in after the biller was edited; fed first into
	 * CalendarUtil.calculatePaymentDate and cleared when the same biller is reselected.
	 */
	private String newNextPaymentDate;
	private PaymentSelectionView paymentSelectionView;
	/**
	 * True while the "other" amount option is chosen, which makes enableFields also require text
	 * in the other-amount field.
	 */
	private boolean otherSelected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.billpay_payment_details_view);

		getSupportActionBar().setTitle(R.string.billpay_make_payments_text);
		AnalyticsTracker.trackPageView(this, "m:and:bp:makepay");

		// Get our date format
		dateFormatter = android.text.format.DateFormat.getDateFormat(this);

		// Restore from saved instance or retrieve the intent's extras
		Bundle bundle = savedInstanceState;
		// Saved state wins over the launch intent; on a first launch savedInstanceState is null
		// and the intent extras are read. The code below assumes one of the two is non-null.
		if (bundle == null) {
			bundle = getIntent().getExtras();
		}

		// Get the ebill if it exists
		ebill = bundle.getParcelable("com.navyfedral.android.EXTRA_EBILL");
		// An e-bill brings its own biller detail and id, taking precedence over the separate
		// biller and id extras; onSaveInstanceState writes back in the same either/or form.
		if (ebill != null) {
			biller = ebill.billerDetail;
			eBillId = ebill.eBillId;
		} else {
			biller = bundle.getParcelable("com.navyfedral.android.EXTRA_BILLER");
			eBillId = bundle.getString("com.navyfedral.android.EXTRA_EBILL_ID");
		}

		// Get the pending payemnt information so we can populate the values
		pendingPayment = bundle.getParcelable("com.navyfedral.android.EXTRA_BILLPAY_PAYMENT");

		paymentType = bundle.getParcelable("com.navyfedral.android.EXTRA_PAYMENT_TYPE");

		// If we edited the biller details, this is to check for new next payment
		// date
		newNextPaymentDate = bundle.getString("com.navyfedral.android.EXTRA_HAS_NEW_NEXT_PAYMENT_DATE");

		// Edit mode: amount, account and date are taken from the pending payment rather than from
		// this activity's own extras.
		if (pendingPayment != null) { // Pre-fill the view with the pending
										// payment details
			amount = pendingPayment.amount;

			// Find the correct account based on the account id of the pending
			// payment
			BillPayAccountsOperation.Response response = OperationIntentFactory.getRestResponse(
					(NFCUApplication) getApplicationContext(), BillPayAccountsOperation.Response.class);
			// Walks the cached accounts response for an account id equal to the pending payment's;
			// if several match the last wins, and if none is cached account stays null and the
			// preferred-account fallback below applies.
			if (response != null) {
				for (BankAccount localAccount : response.billPayAccounts.data.bankAccounts) {
					if (localAccount.accountId.equals(pendingPayment.bankAccount.accountId)) {
						account = localAccount;
					}
				}
			}

			// Parse the payment date if it exists
			try {
				// On a parse failure selectedDate stays null, so the biller-based default date is
				// computed later in onCreate.
				selectedDate = dateParser.parse(pendingPayment.paymentDate);
			} catch (ParseException e) {
				Log.e(TAG, "Error parsing date: " + pendingPayment.paymentDate);
			}

			getSupportActionBar().setTitle(getString(R.string.billpay_payment_details_edit_subheader_text));
		} else {
			// Retrieve information created by this activity
			account = bundle.getParcelable("com.navyfedral.android.EXTRA_ACCOUNT");
			// getDouble yields 0.0 when the key is absent, so a fresh launch starts at zero, which
			// validateAmount rejects because 0 < 0.01.
			amount = bundle.getDouble("com.navyfedral.android.EXTRA_AMOUNT");
			long milliSeconds = bundle.getLong("com.navyfedral.android.EXTRA_CALENDAR_SELECTED_DATE");
			// Zero marks "no date saved", matching onSaveInstanceState, which writes this key only
			// when selectedDate is non-null.
			if (milliSeconds != 0) {
				selectedDate = new Date(milliSeconds);
			}
		}

		// Falls back to the account flagged preferredAccount in the cached response; with several
		// flagged, the last one in the list is chosen.
		if (account == null) {
			BillPayAccountsOperation.Response response = OperationIntentFactory.getRestResponse(
					(NFCUApplication) getApplication(), BillPayAccountsOperation.Response.class);

			if (response != null) {
				for (BankAccount ba : response.billPayAccounts.data.bankAccounts) {
					if (ba.preferredAccount) {
						account = ba;
					}
				}
			}
		}

		// getParcelableArray returns a Parcelable[] whose runtime type is not Payment[], so
		// elements are cast and copied one at a time instead of casting the array.
		Parcelable[] p = bundle.getParcelableArray("com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS");
		if (p != null) {
			pendingPayments = new Payment[p.length];
			for (int i = 0; i < p.length; i++) {
				pendingPayments[i] = (Payment) p[i];
			}
		} else {
			BillsAndPaymentsOperation.Response response = OperationIntentFactory.getRestResponse(
					(NFCUApplication) getApplication(), BillsAndPaymentsOperation.Response.class);

			if (response != null && response.billsAndPayments.data.pendingPayments != null) {
				pendingPayments = response.billsAndPayments.data.pendingPayments;
			} else { // Fall back to an empty pending payment array so later
						// code stays safe.
				pendingPayments = new Payment[] {};
			}
		}

		// Defaults to false, so without a saved flag the first biller tap loads billers from the
		// service.
		alreadyLoadedBillers = bundle.getBoolean(ALREADY_LOADED_BILLERS, false);

		// For an e-bill the due section shows the minimum amount due and the due date reformatted
		// for the device locale.
		if (ebill != null) {
			// Show the payment due layout
			View paymentDueLayout = findViewById(R.id.payment_due_layout);
			paymentDueLayout.setVisibility(View.VISIBLE);

			// Set the minimum amount due
			TextView minAmountDue = (TextView) findViewById(R.id.minimum_due_text);
			minAmountDue.setText(currencyFormatter.format(ebill.minAmountDue));

			// Set the amount due date
			TextView paymenDueDate = (TextView) findViewById(R.id.date_due_text);

			// An empty due date is skipped, and an unparseable one only logs a warning, leaving
			// the label's text unchanged.
			if (!TextUtils.isEmpty(ebill.dueDate)) {
				// Parse the payment date and adjust the format
				try {
					Date date = dateParser.parse(ebill.dueDate);
					paymenDueDate.setText(dateFormatter.format(date));
				} catch (ParseException e) {
					Log.w(TAG, "Problems parsing dueDate field '" + ebill.dueDate + "'");
				}
			}
		}

		View accountLayout = findViewById(R.id.fromAccountLayout);
		accountLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With accounts cached, the selection screen opens directly; otherwise a progress
				// dialog tagged "progress" is shown and BillPayAccountsBroadcastReceiver resumes
				// the flow once the service replies.
				BillPayAccountsOperation.Response response = OperationIntentFactory.getRestResponse(
						(NFCUApplication) getApplication(), BillPayAccountsOperation.Response.class);

				if (response != null) {
					Intent forward = new Intent(PaymentDetailsActivity.this, PaymentAccountSelectionActivity.class);

					startActivityForResult(forward, ACTIVITY_ACCOUNT_SELECTION_CODE);
				} else {
					Bundle args = new Bundle();
					args.putString("dialog_fragment_message",
							getString(R.string.dialog_progress_retrieving_payment_accounts_text));
					DialogFragment dialog = (DialogFragment) Fragment.instantiate(PaymentDetailsActivity.this,
							NfcuProgressDialogFragment.class.getName(), args);
					dialog.show(getSupportFragmentManager(), "progress");

					Intent intent = OperationIntentFactory.createIntent(getApplicationContext(),
							new BillPayAccountsOperation.Request());

					startService(intent);
				}
			}
		});

		View billerLayout = findViewById(R.id.toBillerLayout);

		// For EBILL, PENDING and REGULARBILLER payment types the biller is fixed, so the row loses
		// its listener and the arrow is hidden; any other or null type lets the user pick a
		// biller.
		if (paymentType != null
				&& (paymentType == PaymentType.EBILL || paymentType == PaymentType.PENDING || paymentType == PaymentType.REGULARBILLER)) {
			billerLayout.setOnClickListener(null);
			billerLayout.setClickable(false);
			View billerSelection = findViewById(R.id.toArrowImage);
			billerSelection.setVisibility(View.INVISIBLE);
		} else {
			billerLayout.setClickable(true);
			billerLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Billers come either from an earlier successful load or from a
					// BillersOperation request; BillersBroadcastReceiver caches the result, sets
					// this flag and opens the same selection screen.
					if (alreadyLoadedBillers) {
						Intent forward = new Intent(PaymentDetailsActivity.this, BillerSelectionActivity.class);
						forward.putExtra("com.navyfedral.android.EXTRA_BILLER", biller);

						startActivityForResult(forward, ACTIVITY_BILLER_SELECTION_CODE);
					} else {
						Bundle args = new Bundle();
						args.putString("dialog_fragment_message",
								getString(R.string.dialog_progress_loading_billers_text));
						DialogFragment dialog = (DialogFragment) Fragment.instantiate(PaymentDetailsActivity.this,
								NfcuProgressDialogFragment.class.getName(), args);
						dialog.show(getSupportFragmentManager(), "progress");

						Intent intent = OperationIntentFactory.createIntent(getApplicationContext(),
								new BillersOperation.Request());

						startService(intent);
					}
				}
			});
		}

		Button cancelButton = (Button) findViewById(R.id.negativeButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel returns to the home drawer with FLAG_ACTIVITY_CLEAR_TOP, which clears
				// activities above an existing home instance, and a navigation-selection extra;
				// finish drops this screen.
				Intent forward = new Intent(PaymentDetailsActivity.this, HomeDrawerActivity.class);
				forward.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				forward.putExtra("com.ralnetra.android.EXTRA_NAVIGATION_SELECTION", 4);
				startActivity(forward);
				finish();
			}
		});

		continueButton = (Button) findViewById(R.id.positiveButton);
		continueButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// After validation a warning text is chosen: editing an auto-recurring payment for
				// an automatic or recurring biller gives message3; a new e-bill payment gives
				// message2 when the biller is automatic and an e-biller, else message1 when it is
				// automatic or recurring; any other new payment gives message1 when automatic or
				// recurring.
				if (validateAmount()) {
					String dialogMessage = null;
					String dialogTitle;

					if (pendingPayment != null) {
						dialogTitle = getString(R.string.dialog_edit_payment_title);

						if ((biller.isAutomatic || biller.isRecurring) && pendingPayment.isAutoRecurring) {
							dialogMessage = getString(R.string.dialog_edit_payment_message3_text);
						}
					} else {
						dialogTitle = getString(R.string.dialog_make_payment_title);
						if (paymentType != null && paymentType == PaymentType.EBILL) {
							if (biller.isAutomatic) {
								if (biller.isEBiller) {
									dialogMessage = getString(R.string.dialog_make_payment_message2_text);
								} else {
									dialogMessage = getString(R.string.dialog_make_payment_message1_text);
								}
							} else if (biller.isRecurring) {
								dialogMessage = getString(R.string.dialog_make_payment_message1_text);
							}
						} else if (biller.isAutomatic || biller.isRecurring) {
							dialogMessage = getString(R.string.dialog_make_payment_message1_text);
						}
					}

					// With a warning, PaymentCheckFragment asks yes or no and its positive button
					// calls startConfirmPaymentActivity; without one the confirm screen opens at
					// once.
					if (dialogMessage != null) {
						// Summon the dialog
						Bundle args = new Bundle();
						args.putString("dialog_fragment_title", dialogTitle);
						args.putString("dialog_fragment_message", dialogMessage);
						args.putString("dialog_fragment_positive_button_text", getString(R.string.yes_text));
						args.putString("dialog_fragment_negative_button_text", getString(R.string.no_text));

						DialogFragment dialog = (DialogFragment) Fragment.instantiate(PaymentDetailsActivity.this,
								PaymentCheckFragment.class.getName(), args);
						dialog.show(getSupportFragmentManager(), "alert");
					} else {
						startConfirmPaymentActivity();
					}
				}
			}
		});

		accountTextView = (TextView) findViewById(R.id.fromAccountNameTextView);
		accountBalanceTextView = (TextView) findViewById(R.id.fromBalanceTextView);
		// The text views must be looked up before populateFrom and populateTo run, since both
		// write into them.
		populateFrom();

		billerTextView = (TextView) findViewById(R.id.toBillerNameTextView);
		populateTo();

		// Setup our date button
		dateDropDown = (Button) findViewById(R.id.dateButton);
		dateDropDown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent forward = new Intent(PaymentDetailsActivity.this, FutureCalendarActivity.class);

				forward.putExtra("com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS", pendingPayments);
				// The calendar receives the pending payments plus both dates as epoch
				// milliseconds; it returns its pick as a date string handled in onActivityResult.
				forward.putExtra("com.navyfedral.android.EXTRA_BILLPAY_DISABLE_CALENDAR_DATE", calculatedPaymentDate.getTime());
				forward.putExtra("com.navyfedral.android.EXTRA_CALENDAR_SELECTED_DATE", selectedDate.getTime());

				startActivityForResult(forward, ACTIVITY_CALENDAR_SELECTION_CODE);
			}
		});
		// Only calculate the date with the info we have
		if (biller != null && selectedDate == null) {
			// The default is computed only when nothing restored a date, so a saved or edited date
			// is not replaced here.
			calculatedPaymentDate = CalendarUtil.calculatePaymentDate(newNextPaymentDate, biller.cutoffTime,
					biller.earliestPaymentDate, biller.nextPaymentDate);

			selectedDate = calculatedPaymentDate;
		}

		// Writes the date only when both selectedDate and biller are set; otherwise the button
		// keeps its layout text.
		populateDate();

		amountInputLayout = (TableRow) findViewById(R.id.amountInputLayout);
		amountTypeLayout = (TableRow) findViewById(R.id.amountTypeLayout);
		amountTextView = (AtmCurrencyEditText) findViewById(R.id.amountEditText);

		// An e-bill replaces the free-entry amount row with the selection view of minimum,
		// statement and current balance plus an "other" amount.
		if (ebill != null) {
			amountInputLayout.setVisibility(View.GONE);
			amountTypeLayout.setVisibility(View.VISIBLE);
			setUpPaymentSelectionView();

		} else {

			// Add a text change listener so we can determine when the user has
			// entered a value
			// This uses our own special subclass AtmCurrencyEditText to help make
			// currency input easier
			amountTextView.addTextChangedListener(new AmountWatcher());

			// Only populate with what we know
			populateAmount();
		}

		// Get a reference to the response alert dialog factory for later
		dialogFactory = new ResponseAlertDialogFactory(this);

		// Set up our broadcast hooks
		billersReceiver = new BillersBroadcastReceiver();
		// Filters are built once here; the receivers are registered only while the activity is
		// resumed.
		billersFilter = OperationIntentFactory.createIntentFilter(BillersOperation.Response.class);

		billPayAccountsReceiver = new BillPayAccountsBroadcastReceiver();
		billPayAccountsFilter = OperationIntentFactory.createIntentFilter(BillPayAccountsOperation.Response.class);

		// Sets the initial enabled state of the continue and date buttons from whatever onCreate
		// restored.
		enableFields();
	}

	/**
	 * Labels the selection view and feeds it the e-bill's minimum due, amount due and balance,
	 * then takes its default selection as the starting amount. Both listeners re-read
	 * getSelectedAmount and call enableFields, so amount and the continue button follow every
	 * radio change and every edit of the other-amount text.
	 */
	private void setUpPaymentSelectionView() {
		paymentSelectionView = (PaymentSelectionView) findViewById(R.id.paymentSelectionView);
		paymentSelectionView.setStatementVisibility(View.VISIBLE);
		paymentSelectionView.setStatementBalanceLabel(getString(R.string.billpay_payment_due_text));
		paymentSelectionView.setCurrentBalanceLabelNoColor(getString(R.string.balance_description_text));
		paymentSelectionView.setMinimumPaymentAmount(ebill.minAmountDue, false);
		paymentSelectionView.setStatementBalanceAmount(ebill.amountDue, false);
		paymentSelectionView.setCurrentBalanceAmount(ebill.balance, false);

		// Set default selection
		amount = paymentSelectionView.getSelectedAmount();

		// Set listener
		paymentSelectionView.setOnCheckChangedListener(new PaymentSelectionView.OnCheckChangedListener() {
			@Override
			public void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
				// Choosing "other" opens the keyboard on its text field and sets otherSelected,
				// which makes enableFields demand a non-empty entry there.
				if (paymentSelectionView.isOtherSelected()) {
					// Open keyboard if other option is selected
					AndroidUtils.showKeyboard(PaymentDetailsActivity.this, paymentSelectionView.getOtherEditText());
					otherSelected = true;
				} else {
					otherSelected = false;
				}

				amount = paymentSelectionView.getSelectedAmount();

				enableFields();
			}
		});

		// Set listener for TextWatcher
		paymentSelectionView.addTextWatcher(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps amount in step with typing in the other-amount field.
				amount = paymentSelectionView.getSelectedAmount();
				enableFields();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Recalculate the payment date
		if (biller != null) {
			// Recomputed on every resume so the calendar's disable date reflects the current time
			// and biller; selectedDate is not changed here, so a user's pick survives.
			calculatedPaymentDate = CalendarUtil.calculatePaymentDate(newNextPaymentDate, biller.cutoffTime,
					biller.earliestPaymentDate, biller.nextPaymentDate);

			populateDate();
		}

		// Registered with a broadcast permission, so only senders holding it are received;
		// broadcasts arriving while paused are not delivered to these receivers.
		registerReceiver(billersReceiver, billersFilter, "com.ralnetra.android.perm.USES_REST", null);
		registerReceiver(billPayAccountsReceiver, billPayAccountsFilter, "com.ralnetra.android.perm.USES_REST", null);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Clean up our broadcast hooks
		unregisterReceiver(billersReceiver);
		unregisterReceiver(billPayAccountsReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handle results based on request code
		switch (requestCode) {
		// A new source account refreshes the name and balance labels and the continue button's
		// state.
		case ACTIVITY_ACCOUNT_SELECTION_CODE:
			if (resultCode == RESULT_OK) {
				AnalyticsTracker.trackPageView(this, "m:and:bp:makepay:selectfrom");

				account = (BankAccount) data.getParcelableExtra("com.navyfedral.android.EXTRA_ACCOUNT");

				populateFrom();
				enableFields();
			}
			break;
		case ACTIVITY_BILLER_SELECTION_CODE:
			if (resultCode == RESULT_OK) {
				AnalyticsTracker.trackPageView(this, "m:and:bp:makepay:selectto");

				// The previous biller id is kept so that reselecting the same biller drops the
				// newNextPaymentDate override; a different biller leaves it as it is.
				String s = biller != null ? biller.billerId : null;
				biller = (BillerDetail) data.getParcelableExtra("com.navyfedral.android.EXTRA_BILLER");

				if (biller != null && biller.billerId != null && biller.billerId.equals(s)) {
					// If same biller has been selected, ensure the
					// newNextPaymentDate is ignored.
					newNextPaymentDate = null;
				}

				populateTo();

				// Any biller selection resets selectedDate to the freshly computed date,
				// discarding an earlier calendar pick.
				if (biller != null) {
					calculatedPaymentDate = CalendarUtil.calculatePaymentDate(newNextPaymentDate, biller.cutoffTime,
							biller.earliestPaymentDate, biller.nextPaymentDate);
					selectedDate = calculatedPaymentDate;
					populateDate();
				}

				enableFields();
			}
			break;
		case ACTIVITY_CALENDAR_SELECTION_CODE:
			if (resultCode == RESULT_OK) {
				try {
					// The calendar returns its choice as a hyphenated date string read by
					// dateParser; on failure the previous selectedDate is kept and only logged.
					selectedDate = dateParser.parse(data
							.getStringExtra("com.navyfedral.android.EXTRA_CALENDAR_SELECTED_DATE"));
				} catch (ParseException e) {
					Log.e(TAG, "Error parsing date: "
							+ data.getStringExtra("com.navyfedral.android.EXTRA_CALENDAR_SELECTED_DATE"), e);
				}

				populateDate();
				enableFields();
			}
			break;
		default:
			// Request codes not owned by this activity are passed to the superclass.
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The keys written here are the ones onCreate reads back; in edit mode onCreate takes the
		// account, amount and date from the pending payment instead.
		outState.putParcelable("com.navyfedral.android.EXTRA_ACCOUNT", account);
		outState.putBoolean(ALREADY_LOADED_BILLERS, alreadyLoadedBillers);
		outState.putParcelableArray("com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS", pendingPayments);

		// Preserve selected date if available
		if (selectedDate != null) {
			// Written only when present, so onCreate's zero check can tell a missing date from a
			// real one.
			outState.putLong("com.navyfedral.android.EXTRA_CALENDAR_SELECTED_DATE", selectedDate.getTime());
		}

		// Preserve pending payment if available
		outState.putParcelable("com.navyfedral.android.EXTRA_BILLPAY_PAYMENT", pendingPayment);

		// Preserve payment type if available
		outState.putParcelable("com.navyfedral.android.EXTRA_PAYMENT_TYPE", paymentType);

		// Preserve new next biller payment date if edited
		outState.putString("com.navyfedral.android.EXTRA_HAS_NEW_NEXT_PAYMENT_DATE", newNextPaymentDate);

		// Saves either the e-bill, from which onCreate derives biller and id, or the biller and id
		// separately, mirroring the read in onCreate.
		if (ebill != null) {
			outState.putParcelable("com.navyfedral.android.EXTRA_EBILL", ebill);

		} else {
			outState.putParcelable("com.navyfedral.android.EXTRA_BILLER", biller);
			outState.putString("com.navyfedral.android.EXTRA_EBILL_ID", eBillId);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Only the next-payment-date override is taken from the new intent; the date is then
		// recomputed and replaces the current selection.
		newNextPaymentDate = intent.getStringExtra("com.navyfedral.android.EXTRA_HAS_NEW_NEXT_PAYMENT_DATE");

		if (biller != null) {
			calculatedPaymentDate = CalendarUtil.calculatePaymentDate(newNextPaymentDate, biller.cutoffTime,
					biller.earliestPaymentDate, biller.nextPaymentDate);
			selectedDate = calculatedPaymentDate;
			populateDate();
		}
	}

	@Override
	public void hardStopReached() {
		// The dialog is posted to the UI thread so it is shown from the main thread regardless of
		// which thread invokes the callback.
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
		        DialogFragment dialog = dialogFactory.createGenericNetworkDialog();
		        dialog.show(getSupportFragmentManager(), "alert");
            }
        });
	}

	private void populateFrom() {
		if (account != null) {
			// Balance is formatted as US currency whatever the device locale; with no account the
			// labels are left unchanged.
			accountTextView.setText(account.getDisplayNameWithAccountNumber());
			accountBalanceTextView.setText(NumberFormat.getCurrencyInstance(Locale.US).format(account.accountBalance));
		}
	}

	private void populateTo() {
		if (biller != null) {
			billerTextView.setText(biller.getDisplayNameWithAccountNumber());
		}
	}

	private void populateAmount() {
		if (amount != null) {
			amountTextView.setValue(amount);
		}
	}

	private void populateDate() {
		// Requires a biller as well as a date; enableFields later reads this button's text to
		// decide whether a date is present.
		if (selectedDate != null && biller != null) {
			dateDropDown.setText(dateFormatter.format(selectedDate));
		}
	}

	private boolean validateAmount() {
		boolean result = true;

		// Accepted amounts run from 0.01 to 99999.0 inclusive: 0.005 fails the minimum and
		// 99999.01 the maximum, each showing an OkDialogFragment with the limit formatted as
		// "$0.01" or "$99,999.00".
		if (amount < 0.01) {
			// Summon the dialog
			Bundle args = new Bundle();
			args.putString("dialog_fragment_title",
					getString(R.string.dialog_billpay_invalid_payment_amount_title));
			args.putString("dialog_fragment_message",
					String.format(getString(R.string.dialog_billpay_invalid_minimum_payment_amount_text),
							currencyFormatter.format(0.01)));

			DialogFragment dialog = (DialogFragment) Fragment.instantiate(this, OkDialogFragment.class.getName(), args);

			dialog.show(getSupportFragmentManager(), "alert");

			result = false;
		} else if (amount > 99999.0) {
			// Summon the dialog
			Bundle args = new Bundle();
			args.putString("dialog_fragment_title",
					getString(R.string.dialog_billpay_invalid_payment_amount_title));
			args.putString("dialog_fragment_message",
					String.format(getString(R.string.dialog_billpay_invalid_maximum_payment_amount_text),
							currencyFormatter.format(99999.0)));

			DialogFragment dialog = (DialogFragment) Fragment.instantiate(this, OkDialogFragment.class.getName(), args);

			dialog.show(getSupportFragmentManager(), "alert");

			result = false;
		}

		return result;
	}

	private void enableFields() {
		// E-bill case: continue needs an account and date text, plus non-empty other-amount text
		// when "other" is chosen. Otherwise it needs account, biller, amount text and date text.
		if (ebill != null) {
			if (otherSelected) {
				if (account != null && !TextUtils.isEmpty(dateDropDown.getText())
						&& paymentSelectionView.getOtherEditText().getText() != null
						&& paymentSelectionView.getOtherEditText().getText().length() > 0) {

					continueButton.setEnabled(true);

				} else {
					continueButton.setEnabled(false);
				}

			} else if (account != null && !TextUtils.isEmpty(dateDropDown.getText())) {

				continueButton.setEnabled(true);

			} else {
				continueButton.setEnabled(false);
			}

		} else if (account != null && biller != null && !TextUtils.isEmpty(amountTextView.getText())
				&& !TextUtils.isEmpty(dateDropDown.getText())) {

			continueButton.setEnabled(true);

		} else {
			continueButton.setEnabled(false);
		}

		// The date button works only with a biller, because the default and disable dates are
		// computed from the biller's fields.
		if (biller != null) {
			dateDropDown.setEnabled(true);
		} else {
			dateDropDown.setEnabled(false);
		}
	}

	/**
	 * Reads the parsed numeric value from the currency field on every text change and re-evaluates
	 * the buttons.
	 */
	class AmountWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			amount = amountTextView.getValue();
			enableFields();
		}
	}

	/**
	 * Dismisses the progress dialog; on success caches the billers under CacheKey.BILLERS, sets
	 * alreadyLoadedBillers and opens biller selection with the current biller, otherwise shows the
	 * factory's error dialog for the response.
	 */
	class BillersBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Dismiss the progress dialog
			AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");

			BillersOperation.Response response = OperationIntentFactory.getRestResponse(
					(NFCUApplication) context.getApplicationContext(), BillersOperation.Response.class);
			if (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
				RestManager restManager = ((NFCUApplication) getApplicationContext()).getRestManager();

				restManager.put(CacheKey.BILLERS, response.billers.data.billers);
				alreadyLoadedBillers = true;

				// Start up the billers activity
				Intent forward = new Intent(context, BillerSelectionActivity.class);
				forward.putExtra("com.navyfedral.android.EXTRA_BILLER", biller);

				startActivityForResult(forward, ACTIVITY_BILLER_SELECTION_CODE);
			} else {
				DialogFragment dialog = dialogFactory.createDialog(response);
				dialog.show(getSupportFragmentManager(), "alert");
			}
		}
	}

	/**
	 * Handles the accounts reply that the account row requested: dismisses the progress dialog,
	 * then opens account selection on success or shows the error dialog built from the response.
	 */
	class BillPayAccountsBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			BillPayAccountsOperation.Response response = OperationIntentFactory.getRestResponse(
					(NFCUApplication) context.getApplicationContext(), BillPayAccountsOperation.Response.class);

			// Dismiss the progress dialog
			AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");

			if (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
				Intent forward = new Intent(PaymentDetailsActivity.this, PaymentAccountSelectionActivity.class);

				startActivityForResult(forward, ACTIVITY_ACCOUNT_SELECTION_CODE);
			} else {
				DialogFragment dialog = dialogFactory.createDialog(response);
				dialog.show(getSupportFragmentManager(), "alert");
			}
		}
	}

	/**
	 * Positive/negative dialog that asks the user to confirm before moving on
	 * to the payment confirmation screen.
	 */
	public static class PaymentCheckFragment extends PositiveNegativeDialogFragment implements NfcuProgressDialogFragment.HardStopListener {
		/**
		 * The positive button casts the host activity to PaymentDetailsActivity, so this fragment
		 * works only when shown from this screen.
		 */
		@Override
		public DialogInterface.OnClickListener getPositiveCallback() {
			return new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int button) {
					((PaymentDetailsActivity) getActivity()).startConfirmPaymentActivity();
				}
			};
		}

		@Override
		public DialogInterface.OnClickListener getNegativeCallback() {
			// No callback for the negative button
			return null;
		}

		@Override
		public void hardStopReached() {
			// Builds its own ResponseAlertDialogFactory from the host activity and shows the
			// generic network dialog through the fragment's manager.
			ResponseAlertDialogFactory dialogFactory = new ResponseAlertDialogFactory(getActivity());
			DialogFragment dialog = dialogFactory.createGenericNetworkDialog();
			dialog.show(getFragmentManager(), "alert");
		}
	}

	/**
	 * Public because PaymentCheckFragment calls it after the user confirms. Relies on selectedDate
	 * being set, as its time is read without a null check.
	 */
	public void startConfirmPaymentActivity() {
		// Capture the selections and get the confirmation
		Intent forward = new Intent(this, PaymentConfirmActivity.class);

		// Pack up the payment object
		forward.putExtra("com.navyfedral.android.EXTRA_ACCOUNT", account);
		forward.putExtra("com.navyfedral.android.EXTRA_BILLER", biller);

		// For an e-bill the amount comes from the payment selection view (which
		// has the "other" amount option).
		if (ebill != null) {
			// Both branches send the value straight from the input view, not the cached amount
			// field.
			forward.putExtra("com.navyfedral.android.EXTRA_AMOUNT", paymentSelectionView.getSelectedAmount());
		} else {
			forward.putExtra("com.navyfedral.android.EXTRA_AMOUNT", amountTextView.getValue());
		}

		// The date travels as epoch milliseconds.
		forward.putExtra("com.navyfedral.android.EXTRA_CALENDAR_SELECTED_DATE", selectedDate.getTime());

		// If editing, then include the edit indicator
		if (pendingPayment != null) {
			// Editing sends the pending payment's transaction id as the edit indicator and its own
			// e-bill id, rather than the id this activity was opened with.
			forward.putExtra("com.navyfedral.android.EXTRA_BILLPAY_EDIT_PAYMENT_INDICATOR", pendingPayment.transId);
			forward.putExtra("com.navyfedral.android.EXTRA_EBILL_ID", pendingPayment.eBillId);
			forward.putExtra("com.navyfedral.android.EXTRA_PAYMENT_EDIT_DIALOG", true);
		} else {
			forward.putExtra("com.navyfedral.android.EXTRA_EBILL_ID", eBillId);
		}

		startActivity(forward);
	}
}
