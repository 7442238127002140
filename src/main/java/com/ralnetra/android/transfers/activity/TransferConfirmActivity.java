/*
 * Shows a read-only review of a transfer or payment described by a TransferDetails intent extra,
 * and on confirmation starts a REST service with either a new-transfer request or a
 * future-transfer update request. Results come back as broadcasts to TransferBroadcastReceiver,
 * which is registered in onResume and unregistered in onPause. Success forwards to
 * TransferConfirmationActivity; failure shows either a retryable error dialog or a non-cancelable
 * dialog that ends the flow. The fatalError flag links those failure paths, and hardStopReached,
 * to dismissed(), which then calls cancel() to leave the screen; the flag survives recreation
 * through onSaveInstanceState. edit() returns to the form for the transfer type and is also
 * reached from CutoffTimeDialogFragment when an ACH date fails the cutoff check.
 */
package com.ralnetra.android.transfers.activity;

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
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.activity.AccountDetailsPrimaryActivity;
import com.ralnetra.android.banking.activity.HomeLoansDetailsActivity;
import com.ralnetra.android.banking.rest.TransAmountType;
import com.ralnetra.android.billpay.activity.PaymentAccountSelectionActivity;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.util.CalendarUtil;
import com.ralnetra.android.dialog.fragment.CancelConfirmationDialogFragment;
import com.ralnetra.android.dialog.fragment.DialogFragmentDismissedListener;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.dialog.fragment.PositiveDialogFragment;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.home.activity.HomeDrawerActivity;
import com.ralnetra.android.home.adapter.DrawerAdapter;
import com.ralnetra.android.manager.profile.ProfileManager;
import com.ralnetra.android.model.Account;
import com.ralnetra.android.model.ProductGroup;
import com.ralnetra.android.transfers.rest.FutureTransfersUpdateOperation;
import com.ralnetra.android.transfers.rest.TransferFrequency;
import com.ralnetra.android.transfers.rest.TransferOperation;
import com.ralnetra.android.transfers.util.TransferDetails;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TransferConfirmActivity extends DrawerActivity implements
		NfcuProgressDialogFragment.HardStopListener, DialogFragmentDismissedListener {

	/**
	 * Created in onCreate, registered in onResume with transferFilter, and unregistered in onPause
	 * or hardStopReached.
	 */
	private BroadcastReceiver transferReceiver;
	/**
	 * Device-locale short date format, used only for the date row on screen; the request date uses
	 * a fixed pattern instead.
	 */
	private DateFormat dateFormat;
	private Button okButton;
	/**
	 * Passed with the transfer date to CalendarUtil.validCutoffTime before any ACH submission.
	 */
	private String cutOffTime;
	private IntentFilter transferFilter;
	/**
	 * Gates the cutoff check. For edits it comes from futureTransferType, because the transfer
	 * type itself is then TRANSFER_EDIT.
	 */
	private boolean isACHTransfer;
	/**
	 * Chooses FutureTransfersUpdateOperation over TransferOperation when the OK button is pressed.
	 */
	private boolean isTransferUpdate;
	/**
	 * When true, dismissing a dialog calls cancel() and leaves the flow. Saved under FATAL_FLAG so
	 * a recreated activity still exits.
	 */
	private boolean fatalError;
	/**
	 * Set once the ACH cutoff check fails and passed to the ACH form by edit(); nothing in this
	 * class resets it.
	 */
	private boolean achTransferDateTooEarly;

	public static final int TRANSFER_PROGRESS_DIALOG = 1;
	public static final int TRANSFER_SERVICE_ERROR_DIALOG = 2;

	/**
	 * Its date field is overwritten at submit time for Now or null frequency, and the updated
	 * object is forwarded to the result screen.
	 */
	private TransferDetails transferDetails;
	private ResponseAlertDialogFactory dialogFactory;
	private FutureTransfersUpdateOperation.Request.TransferType futureTransferType;
	/**
	 * Used both as the progress bar maximum and as the text of its max label.
	 */
	private int maxRegulationDCount;

	private static final String FATAL_FLAG = "fatal_flag";

	public TransferConfirmActivity() {
		super();
		isACHTransfer = false;
		isTransferUpdate = false;
		fatalError = false;
		achTransferDateTooEarly = false;
	}

	/**
	 * Reads the intent extras, derives the ACH and update flags, fills every row of the review
	 * layout, wires the buttons, and prepares the receiver and its filter. Nothing is sent until
	 * the OK button is pressed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.transfer_confirm_view);
		getSupportActionBar().setTitle(getString(R.string.confirm_transfer_text));

		// grab form elements
		TextView fromAccountName = (TextView) findViewById(R.id.fromAccountNameTextView);
		TextView toAccountName = (TextView) findViewById(R.id.toAccountNameTextView);
		TextView amountTextView = (TextView) findViewById(R.id.amountTextView);
		TextView dateTextView = (TextView) findViewById(R.id.dateTextView);
		TextView instructions = (TextView) findViewById(R.id.transferInstructionsTextView);
		TextView transferDisclosure = (TextView) findViewById(R.id.transferDisclosureTextView);
		TextView cashAdvanceDisclosure = (TextView) findViewById(R.id.cashAdvanceDisclosureTextView);
		View regDProgressLayout = findViewById(R.id.regDProgressLayout);

		// get the details that will be shown on the confirmation page
		transferDetails = (TransferDetails) getIntent().getParcelableExtra(
				"com.navyfedral.android.EXTRA_TRANSFER_DETAILS");
		// Only read for edits and for the success forward; it may be absent for new transfers.
		futureTransferType = (FutureTransfersUpdateOperation.Request.TransferType) getIntent().getParcelableExtra(
				"com.ralnetra.android.EXTRA_TRANSFER_TRANSACTION_TYPE");
		cutOffTime = getIntent().getStringExtra("com.ralnetra.android.EXTRA_TRANSFER_CUTOFFTIME");

		// today's date, used to check whether this is a reg d transfer
		final Date today = AndroidUtils.getTodaysDateWithoutTime();

		// seed the dates
		dateFormat = android.text.format.DateFormat.getDateFormat(this);

		// Supplies the profile-wide limit shown in the reg d progress bar.
		ProfileManager profileManager = ((NFCUApplication) getApplicationContext())
				.getProfileManager();

		maxRegulationDCount = profileManager.getMaxRegulationDCount();

		// An edit is detected only through transferType, so every later TRANSFER_EDIT check
		// depends on this flag rather than on the intent.
		if (transferDetails.transferType == TransferType.TRANSFER_EDIT) {
			isTransferUpdate = true;
			isACHTransfer = (futureTransferType == FutureTransfersUpdateOperation.Request.TransferType.ACHTransfer);
		} else {
			isACHTransfer = (transferDetails.transferType == TransferType.ACHTRANSFER);
		}

		// Disclosure choice: mortgage payments get the billpay HTML text, ACH gets the ACH text,
		// and all other types get the generic text. The cash-advance disclosure is visible only
		// when the type is none of PAYMENT_MORTGAGE, ACHTRANSFER or PAYMENT. ACH edits are still
		// TRANSFER_EDIT here, so they get the generic text.
		if (transferDetails.transferType == TransferType.PAYMENT_MORTGAGE) {
			instructions.setText(getString(R.string.confirm_transfer_payment_instructions_text));
			transferDisclosure.setText(Html.fromHtml(getText(
					R.string.billpay_make_payment_information_text).toString()));
			cashAdvanceDisclosure.setVisibility(View.GONE);
		} else {
			instructions.setText(getString(R.string.confirm_transfer_instructions_text));
			if (transferDetails.transferType == TransferType.ACHTRANSFER) {
				transferDisclosure.setText(getString(R.string.transfer_ach_disclosure_text));
				cashAdvanceDisclosure.setVisibility(View.GONE);
			} else {
				transferDisclosure.setText(getString(R.string.transfer_other_disclosure_text));
				if (transferDetails.transferType == TransferType.PAYMENT) {
					cashAdvanceDisclosure.setVisibility(View.GONE);
				} else {
					cashAdvanceDisclosure.setVisibility(View.VISIBLE);
				}
			}
		}

		// show the reg d progress bar for transfers made today that count toward reg d
		if (today.equals(transferDetails.date)
				&& transferDetails.fromAccount.regDTransferCount >= 0
				&& transferDetails.toAccount.regDIncrement) {

			// Reached only when the date equals today's date without time, the source account's
			// count is zero or more, and the target account increments the count; a negative count
			// keeps the bar hidden. Example: a max of 6 and a count of 2 draw the bar at 2 of 6
			// with labels "2" and "6".
			regDProgressLayout.setVisibility(View.VISIBLE);
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
			progressBar.setMax(maxRegulationDCount);
			progressBar.setProgress(transferDetails.fromAccount.regDTransferCount);

			TextView progressMax = (TextView) findViewById(R.id.progressMax);
			progressMax.setText(String.valueOf(maxRegulationDCount));

			TextView progressCurrent = (TextView) findViewById(R.id.progressCurrent);
			progressCurrent.setText(String
					.valueOf(transferDetails.fromAccount.regDTransferCount));

			ImageButton progressButton = (ImageButton) findViewById(R.id.progressButton);

			// Opens an OkDialogFragment explaining the limit; it does not change any state.
			progressButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle args = new Bundle();

					args.putString("dialog_fragment_title",
							getString(R.string.m2m_regd_info_title));

					args.putString("dialog_fragment_message",
							getString(R.string.m2m_regd_info_text));

					DialogFragment dialog = (DialogFragment) Fragment.instantiate(
							TransferConfirmActivity.this, OkDialogFragment.class.getName(), args);

					dialog.show(getSupportFragmentManager(), "alert");
				}
			});
		}

		// hook up the ok button
		okButton = (Button) findViewById(R.id.positiveButton);
		// Submits the transfer. The button is disabled first and is re-enabled only in
		// TransferBroadcastReceiver, so a response broadcast is what allows a retry.
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("SimpleDateFormat")
			public void onClick(View v) {
				// Make sure they don't do the transfer twice while we are
				// waiting for the result
				okButton.setEnabled(false);

				// Check for late ACH transfer time
				if (isACHTransfer
						&& !CalendarUtil.validCutoffTime(cutOffTime, transferDetails.date)) {
					// In this branch nothing is sent and the button stays disabled; the dialog's
					// OK leads to edit(), which reopens the ACH form with this flag.
					achTransferDateTooEarly = true;

					DialogFragment dialog = (DialogFragment) Fragment.instantiate(
							TransferConfirmActivity.this, CutoffTimeDialogFragment.class.getName(),
							new Bundle());

					dialog.show(getSupportFragmentManager(), "alert");

				} else {
					// show the progress dialog
					Bundle args = new Bundle();

					// Payments and mortgage payments get the payment progress text; every other
					// type gets the transfer text.
					args.putString("dialog_fragment_message", getString
							(
									(transferDetails.transferType == TransferType.PAYMENT || transferDetails.
											transferType == TransferType.PAYMENT_MORTGAGE) ?
											R.string.payment_progress_dialog_text
											: R.string.transfer_progress_dialog_text
							)
					);

					DialogFragment dialog =
							(DialogFragment) Fragment.instantiate(
									TransferConfirmActivity.this,
									NfcuProgressDialogFragment.class.getName(), args);

					// The "progress" tag lets the receiver dismiss this dialog by tag when the
					// response arrives.
					dialog.show(getSupportFragmentManager(), "progress");

					// Get the current date
					Date todayEST = AndroidUtils.getTodaysDateEST();

					// if transfer frequency is now or not set, use the current date
					TransferFrequency newTransferFrequency = transferDetails.transferFrequency;
					// Now and null frequency are re-dated to today's EST date, while
					// EarliestAvailable keeps the date already chosen. This changes
					// transferDetails itself, which is later forwarded on success, but the date
					// row already shown is not redrawn.
					if (newTransferFrequency == TransferFrequency.Now
							|| newTransferFrequency == TransferFrequency.EarliestAvailable
							|| newTransferFrequency == null) {
						if (newTransferFrequency == TransferFrequency.Now
								|| newTransferFrequency == null) {
							transferDetails.date = todayEST;
						}
					}

					// Calculate the date format needed from the REST service
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

					// Zero-padded year-month-day string shared by both request types. The
					// credit-card comparison below also relies on this same format.
					String dateString = sdf.format(transferDetails.date);

					// Create the intent for the rest call
					if (isTransferUpdate) {

						// The update request copies the edited values, and for credit-card targets
						// it also carries the original values taken from the intent.
						FutureTransfersUpdateOperation.Request request = new FutureTransfersUpdateOperation.Request();

						request.fromAccountId = transferDetails.fromAccount.accountId;

						request.toAccountId = transferDetails.toAccount.accountId;

						request.transAmt = transferDetails.amount;

						request.transAmtType = transferDetails.transAmountType;

						request.transDate = dateString;

						request.transFreq = transferDetails.transferFrequency;

						request.transType = futureTransferType;

						// Day values are sent only when the first day is set, and the second day
						// is then copied as is.
						if (transferDetails.paymentDay1 != TransferDetails.PAYMENT_DAY_NO_VALUE) {
							request.dayMonth1 = Integer.toString(transferDetails.paymentDay1);
							request.dayMonth2 = Integer.toString(transferDetails.paymentDay2);
						}

						// Identifies the scheduled transfer being replaced.
						request.transId = getIntent().getStringExtra("com.navyfedral.android.EXTRA_TRANSFER_ID");

						// For credit-card targets the originals are added; a missing amount extra
						// reads as 0.0.
						if (transferDetails.toAccount.isCreditCard()) {
							request.transAmtTypeOrig = (TransAmountType) getIntent()
									.getParcelableExtra("com.navyfedral.android.EXTRA_TRANSFER_AMOUNT_TYPE_ORIG");
							request.transAmtOrig = getIntent().getDoubleExtra("com.navyfedral.android.EXTRA_AMOUNT_ORIG", 0.0);
							request.transDateOrig = getIntent().getStringExtra("com.ralnetra.android.EXTRA_TRANSFER_DATE_ORIG");
						}

						// Call the rest service
						startService(OperationIntentFactory.createIntent(TransferConfirmActivity.this,
								request));

					} else {

						// Builds the new-transfer request. Immediate and earliest-available
						// transfers are sent as Manually, while transferDetails keeps its own
						// frequency.
						TransferOperation.Request request = new TransferOperation.Request();

						request.fromAccountId = transferDetails.fromAccount.accountId;

						request.toAccountId = transferDetails.toAccount.accountId;

						request.transferAmount = transferDetails.amount;

						request.transferDate = dateString;

						request.transFreq = transferDetails.transferFrequency;

						// Make the transfer manual if its an immediate transfer. Keep
						// the transfer frequency in the event they want to edit the transfer details.
						if (newTransferFrequency == TransferFrequency.Now
								|| newTransferFrequency == TransferFrequency.EarliestAvailable) {

							request.transFreq = TransferFrequency.Manually;
						} else {

							request.transFreq = transferDetails.transferFrequency;
						}

						if (transferDetails.paymentDay1 != TransferDetails.PAYMENT_DAY_NO_VALUE) {
							request.dayMonth1 = Integer.toString(transferDetails.paymentDay1);
							request.dayMonth2 = Integer.toString(transferDetails.paymentDay2);
						}

						// If the transfer goes to a credit card and is dated today, use
						// amount type F; otherwise keep the chosen amount type
						if (transferDetails.toAccount.isCreditCard()
								&& request.transferDate.equals(sdf.format(todayEST))) {
							// The dates are compared as formatted strings, so the time of day is
							// ignored. A Now or null card payment always matches here, because its
							// date was just set to todayEST.
							request.transAmtType = TransAmountType.F;
						} else {
							request.transAmtType = transferDetails.transAmountType;
						}

						// Only M2M and ACH get their own type and flag. Every other transferType,
						// payments included, is sent as INTERNAL with ach false.
						if (transferDetails.transferType == TransferType.M2MTRANSFER) {
							request.transferType = TransferOperation.Request.TransferType.M2M;
							request.ach = false;
						} else if (transferDetails.transferType == TransferType.ACHTRANSFER) {
							request.transferType = TransferOperation.Request.TransferType.ACHTransfer;
							request.ach = true;
						} else {
							request.transferType = TransferOperation.Request.TransferType.INTERNAL;
							request.ach = false;
						}

						// Call the rest service
						startService(OperationIntentFactory.createIntent(TransferConfirmActivity.this,
								request));

					}

				}
			}
		});

		// hook up the cancel button
		Button cancelButton = (Button) findViewById(R.id.negativeButton);
		// Asks for confirmation first; only the dialog's positive button runs cancel().
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();

				args.putString("dialog_fragment_title", getString(
						R.string.cancel_dialog_title));

				args.putString("dialog_fragment_message", getString(
						R.string.cancel_dialog_message));

				CancelConfirmationDialogFragment dialog = (CancelConfirmationDialogFragment)
						Fragment.instantiate(TransferConfirmActivity.this,
								CancelConfirmationDialogFragment.class.getName(), args);

				dialog.setPositiveCallback(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancel();
					}
				});
				dialog.show(getSupportFragmentManager(), "alert");
			}
		});

		// Payment types relabel the button and replace the action bar title set at the top of
		// onCreate.
		if (transferDetails.transferType != null
				&& (transferDetails.transferType == TransferType.PAYMENT ||
				transferDetails.transferType == TransferType.PAYMENT_MORTGAGE)) {
			okButton.setText(getString(R.string.make_payment_text));
			getSupportActionBar().setTitle(getString(R.string.confirm_payment_text));
		} else {
			okButton.setText(getString(R.string.make_transfer_text));
		}

		// set the TextViews for the titles and amount
		populateAccountLine(transferDetails.fromAccount, fromAccountName);
		populateAccountLine(transferDetails.toAccount, toAccountName);

		// Fixed US currency formatting, so 1234.5 renders as "$1,234.50" whatever the device
		// locale.
		NumberFormat currency = NumberFormat.getCurrencyInstance(Locale.US);

		// only show the amount type if the transfer isn't immediate, earliest available or manual
		TransferFrequency frequency = transferDetails.transferFrequency;
		// Immediate, earliest-available and manual transfers always show the numeric amount. Other
		// frequencies show the amount only for type F, and fixed text for M, for S, or for
		// anything else, including a null type.
		if (frequency == TransferFrequency.Now
				|| frequency == TransferFrequency.EarliestAvailable
				|| frequency == TransferFrequency.Manually) {
			amountTextView.setText(currency.format(transferDetails.amount));
		} else {
			if (transferDetails.transAmountType == TransAmountType.F) {
				amountTextView.setText(currency.format(transferDetails.amount));
			} else if (transferDetails.transAmountType == TransAmountType.M) {
				amountTextView.setText(getString(R.string.minimum_payment_text));
			} else if (transferDetails.transAmountType == TransAmountType.S) {
				amountTextView.setText(getString(R.string.statement_balance_description_text));
			} else {
				amountTextView.setText(getString(R.string.current_balance_description_text));
			}
		}

		// Shows the date as chosen on the form, before the submit-time re-dating for Now or null
		// frequency.
		dateTextView.setText(dateFormat.format(transferDetails.date));

		// Builds the error dialogs that TransferBroadcastReceiver shows on failure.
		dialogFactory = new ResponseAlertDialogFactory(this);

		transferReceiver = new TransferBroadcastReceiver();

		// add this intent filter for future transfer edit
		transferFilter = OperationIntentFactory.createIntentFilter(TransferOperation.Response.class);
		// One filter matches both response classes, so the same receiver handles new transfers and
		// edits.
		OperationIntentFactory.addOperationToIntentFilter(
				FutureTransfersUpdateOperation.Response.class, transferFilter);

		// Restores only the fatal flag; an open dialog is restored by the fragment manager, not
		// here.
		if (savedInstanceState != null) {
			fatalError = savedInstanceState.getBoolean(FATAL_FLAG, false);
		}

		// The frequency row is hidden when no frequency is set, and its label comes from the
		// frequency's resource id.
		if (transferDetails.transferFrequency == null) {
			// hide the frequency field when there is no transfer frequency
			View frequencyLayout = findViewById(R.id.frequency_layout);
			frequencyLayout.setVisibility(View.GONE);
		} else {
			TextView frequencyTextView = (TextView) findViewById(R.id.frequencyTextView);
			frequencyTextView.setText(getString(transferDetails.transferFrequency.getResourceId()));
			TextView paymentDaysTextView = (TextView) findViewById(R.id.paymentDaysTextView);
			// Payment days are 1-based indexes into the string array. For example, days 1 and 15
			// read entries 0 and 14 and fill both placeholders of the format string.
			if (transferDetails.transferFrequency == TransferFrequency.TwiceMonthly) {
				ViewGroup paymentDaysLayout = (ViewGroup) findViewById(R.id.payment_days_layout);
				View divider6 = findViewById(R.id.divider6);

				paymentDaysLayout.setVisibility(View.VISIBLE);
				divider6.setVisibility(View.VISIBLE);

				String[] paymentDaysArray = getResources().getStringArray(R.array.transfer_payment_days);
				String paymentDayString1 = paymentDaysArray[transferDetails.paymentDay1 - 1];
				String paymentDayString2 = paymentDaysArray[transferDetails.paymentDay2 - 1];
				paymentDaysTextView.setText(String.format(getString(
						R.string.transfer_frequency_payment_days_text),
						paymentDayString1, paymentDayString2));
			}
		}

	}

	/**
	 * Records an analytics page view keyed by transfer type; TRANSFER_EDIT, BILLPAY and any other
	 * type record none. It then registers the receiver behind the USES_REST permission, so only
	 * senders holding it can deliver. Broadcasts sent while the activity is paused do not reach
	 * it.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		String guid = null;
		switch (transferDetails.transferType) {
			case M2MTRANSFER:
				guid = "m:and:trnsfr:m2mform:review";
				break;

			case ACHTRANSFER:
				guid = "m:and:trnsfr:achform:review";
				break;

			case PAYMENT:
			case PAYMENT_MORTGAGE:
				guid = "m:and:accntdet:mkpmt:form:review";
				break;

			case TRANSFER:
				guid = "m:and:trnsfr:form:review";
				break;
		}

		if (guid != null) {
			AnalyticsTracker.trackPageView(this, guid);
		}

		registerReceiver(transferReceiver, transferFilter,
				"com.ralnetra.android.perm.USES_REST", null);
	}

	/**
	 * The catch covers the case where hardStopReached has already unregistered the receiver.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			unregisterReceiver(transferReceiver);
		} catch (IllegalArgumentException e) {
			// ignore a failure if the receiver has already been unregistered
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_menu, menu);
		return true;
	}

	/**
	 * Only the edit item is handled here; every other item goes to the drawer superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.edit_item:
				edit();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Runs for either response type. It always dismisses the progress dialog and re-enables OK,
	 * even when the result then ends the flow.
	 */
	private class TransferBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// dismiss the progress dialog
			AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");

			// reenable the ok button
			okButton.setEnabled(true);

			// Can be null, which the failure branch treats like an error with an empty code.
			Operation.OperationResponse rsp = OperationIntentFactory.getRestResponse(
					(NFCUApplication) context.getApplicationContext(), intent.getExtras());

			// On success, CLEAR_TOP forwards the possibly re-dated details and futureTransferType,
			// which may be null for new transfers.
			if (rsp != null && rsp.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
				// if the request was successful, start up the confirmation activity
				Intent forwardIntent = new Intent(TransferConfirmActivity.this,
						TransferConfirmationActivity.class);

				forwardIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				forwardIntent.putExtra("com.navyfedral.android.EXTRA_TRANSFER_DETAILS", transferDetails);
				forwardIntent.putExtra("com.navyfedral.android.EXTRA_TRANSFER_TYPE", (Parcelable) futureTransferType);

				startActivity(forwardIntent);

			} else {
				// if the transfer failed, display the error message

				String errCode = "";
				// The empty defaults decide the null case. A null response leaves errCode "",
				// which is not "000E", so the flow ends with the generic hard-stop text.
				String errMessage = "";

				// Only the first error in the payload is used.
				if (rsp != null && rsp.getPayload() != null) {
					if (rsp.getPayload().errors.length > 0) {
						errCode = rsp.getPayload().errors[0].errorCode;
						errMessage = rsp.getPayload().errors[0].errorMsg;
					}
				}

				// This code shows the factory's dialog for the whole response and leaves
				// fatalError unchanged, so the user stays on the screen with OK enabled and can
				// retry.
				if (TextUtils.equals("000E", errCode)) {
					// display the error dialog for the response
					DialogFragment dialog = dialogFactory.createDialog(rsp);

					dialog.show(getSupportFragmentManager(), "alert");

				} else {
					// show the final message and display an ok button to
					// terminate the transfer process
					fatalError = true;
					// The listed codes keep the server's message; any other code, including "", is
					// replaced by the generic hard-stop text. The dialog cannot be cancelled, so
					// closing it goes through dismissed() with fatalError set.
					if (TextUtils.equals("NB04", errCode) ||
							TextUtils.equals("NB05", errCode) ||
							TextUtils.equals("NB06", errCode) ||
							TextUtils.equals("NB08", errCode) ||
							TextUtils.equals("NB15", errCode) ||
							TextUtils.equals("NB17", errCode) ||
							TextUtils.equals("NB31", errCode) ||
							TextUtils.equals("NB33", errCode) ||
							TextUtils.equals("NB36", errCode)) {
						// keep the server's message for these error codes
					} else {
						errMessage = getString(R.string.hard_stop_transfers_message_text);
					}
					DialogFragment dialog = dialogFactory.createDialog(errCode, errMessage);

					dialog.setCancelable(false);
					dialog.show(getSupportFragmentManager(), "alert");
				}
			}
		}
	}

	/**
	 * Routing: payments to MT or HE product groups go to HomeLoansDetailsActivity, and other
	 * payments to AccountDetailsPrimaryActivity. BILLPAY goes to PaymentAccountSelectionActivity
	 * and TRANSFER_EDIT to FutureTransfersActivity. Everything else goes to the drawer home with
	 * the transfers entry selected. CLEAR_TOP and finish() remove this screen from the back stack.
	 */
	private void cancel() {

		// return to the previous screen for this kind of transfer

		Intent forwardIntent = null;

		if (transferDetails.transferType == TransferType.PAYMENT
				|| transferDetails.transferType == TransferType.PAYMENT_MORTGAGE) {
			if (transferDetails.toAccount.productGroup == ProductGroup.MT
					|| transferDetails.toAccount.productGroup == ProductGroup.HE) {
				forwardIntent = new Intent(this, HomeLoansDetailsActivity.class);
			} else {
				forwardIntent = new Intent(this, AccountDetailsPrimaryActivity.class);
			}
		} else if (transferDetails.transferType == TransferType.BILLPAY) {
			forwardIntent = new Intent(this, PaymentAccountSelectionActivity.class);
		} else if (transferDetails.transferType == TransferType.TRANSFER_EDIT) {
			forwardIntent = new Intent(this, FutureTransfersActivity.class);
		} else {
			// navigate back to transfers home
			forwardIntent = new Intent(this, HomeDrawerActivity.class);
			forwardIntent.putExtra("com.ralnetra.android.EXTRA_NAVIGATION_SELECTION",
					DrawerAdapter.getTitlePosition(R.string.nav_transfers));
		}

		forwardIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(forwardIntent);

		finish();
	}

	/**
	 * The work is posted with runOnUiThread so the dialog is shown on the UI thread whichever
	 * thread calls this. Unregistering first stops a late response from forwarding to the success
	 * screen, and fatalError makes dismissing the non-cancelable dialog leave through cancel().
	 */
	@Override
	public void hardStopReached() {

		// show a new "modal" dialog

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// remove ourselves from the broadcast receiver
				try {
					unregisterReceiver(transferReceiver);
				} catch (IllegalArgumentException e) {
					// ignore a failure if the receiver has already been
					// unregistered
				}

				fatalError = true;

				Bundle args = new Bundle();

				args.putString("dialog_fragment_title", getString(
						R.string.system_error_dialog_title));

				args.putString("dialog_fragment_message", getString(
						R.string.hard_stop_transfers_message_text));

				DialogFragment dialog = (DialogFragment) Fragment.instantiate(
						TransferConfirmActivity.this, OkDialogFragment.class.getName(), args);
				dialog.setCancelable(false);

				dialog.show(getSupportFragmentManager(), "alert");
			}
		});
	}

	/**
	 * Dismissals leave the screen only after a terminating failure; ordinary error or info dialogs
	 * keep the user here.
	 */
	@Override
	public void dismissed() {
		if (fatalError) {
			cancel();
		}
	}

	/**
	 * Keeps the exit behaviour across recreation, such as a rotation while the terminating dialog
	 * is open.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean(FATAL_FLAG, fatalError);
	}

	/**
	 * Reopens the form for the transfer type, with TransferDetailsInternalActivity as the
	 * fallback. Only the ACH form receives the too-early flag, and this activity is not finished
	 * here; CLEAR_TOP removes it only if the target is already below it in the task.
	 */
	private void edit() {
		Intent intent = null;
		switch (transferDetails.transferType) {
			case M2MTRANSFER:
				intent = new Intent(this, TransferDetailsM2MActivity.class);
				break;

			case ACHTRANSFER:
				intent = new Intent(this, TransferDetailsACHActivity.class);
				intent.putExtra("com.navyfedral.android.EXTRA_PAYMENT_DATE_TOO_EARLY",
						achTransferDateTooEarly);
				break;

			case PAYMENT:
			case PAYMENT_MORTGAGE:
				intent = new Intent(this, TransferDetailsPaymentActivity.class);
				break;

			case TRANSFER:
				intent = new Intent(this, TransferDetailsInternalActivity.class);
				break;

			case TRANSFER_EDIT:
				intent = new Intent(this, TransferDetailsEditActivity.class);
				break;

			default:
				intent = new Intent(this, TransferDetailsInternalActivity.class);
				break;
		}
		// clear the activity stack when going back to the previous activity
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Format the account information.
	 */
	private void populateAccountLine(Account account, TextView name) {
		name.setText(account.getDisplayNameWithAccountNumber());
	}

	/**
	 * Shown when an ACH date fails the cutoff check; its OK button hands control back to the
	 * host's edit().
	 */
	public static class CutoffTimeDialogFragment extends PositiveDialogFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {

			// It writes into the existing arguments, so it must be instantiated with a non-null
			// Bundle, as the OK button handler does.
			getArguments().putString("dialog_fragment_message",
					getString(R.string.transfer_ach_cutofftime_dialog_text));

			getArguments().putString("dialog_fragment_title",
					getString(R.string.transfer_ach_cutofftime_dialog_title));

			getArguments().putString("dialog_fragment_positive_button_text",
					getString(R.string.ok_text));

			// Runs after the arguments are filled, so the superclass sees the message, title and
			// button text.
			super.onCreate(savedInstanceState);
		}

		@Override
		public DialogInterface.OnClickListener getPositiveCallback() {
			return new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// The cast assumes the host is always a TransferConfirmActivity; in any other
					// host the cast would throw.
					TransferConfirmActivity activity = (TransferConfirmActivity) getActivity();

					activity.edit();
				}
			};
		}
	}
}
