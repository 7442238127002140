/*
 * Shows a credit card's rewards summary and, when the reward type is C, a form to redeem an amount
 * into a chosen account. Account details come from a response cached in the application, or from a
 * service call whose result arrives as a broadcast. onResume picks the loading, retry or full
 * screen, and the receivers swap the content through showView. Three receivers are registered in
 * onResume and unregistered in onPause; each one dismisses the "progress" dialog that
 * showProgressDialog adds. The chosen target account, the amount and the error flag are saved to
 * the Bundle so the form can be rebuilt after the fragment is recreated.
 */
package com.ralnetra.android.cardmanagement.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.rest.AccountDetailsOperation;
import com.ralnetra.android.cardmanagement.activity.CCRewardsConfirmActivity;
import com.ralnetra.android.cardmanagement.activity.CCRewardsHistoryActivity;
import com.ralnetra.android.cardmanagement.activity.ManageCreditCardActivity;
import com.ralnetra.android.cardmanagement.activity.RedeemAccountSelectionActivity;
import com.ralnetra.android.cardmanagement.rest.CCRewardsHistoryOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.util.CalendarUtil;
import com.ralnetra.android.common.view.AtmCurrencyEditText;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.model.Account;
import com.ralnetra.android.model.ProductGroup;
import com.ralnetra.android.transfers.rest.TransferEligibleAccountsOperation;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CCRewardsManagementFragment extends NFCUFragment implements NfcuProgressDialogFragment.HardStopListener {

	/**
	 * Bundle key for errorShowing, read in onCreate and written in onSaveInstanceState.
	 */
	private static final String ERROR_SHOWING = "ERROR_SHOWING";

	private static final String REDEEM_AMOUNT_VALUE = "REDEEM_AMOUNT_VALUE";

	private static final String CALL_IN_PROCESS = "CALL_IN_PROCESS";

	/**
	 * Last amount read from the amount field. checkValues unboxes it, so it must stay non-null;
	 * getDouble returns 0.0 when the key is missing, which keeps it non-null.
	 */
	private Double redeemAmount = 0.0;

	/**
	 * Kept from onCreateView because the setup methods are called later, from onResume and from
	 * the receivers, and need it to inflate their layouts.
	 */
	private LayoutInflater inflater;

	/**
	 * Formats amounts as currency with two fixed decimals, for example 1234.5 becomes "$1,234.50".
	 */
	private static DecimalFormat currencyFormatter = new DecimalFormat("$#,##0.00");

	/**
	 * Formats point counts with grouping and at most two decimals, dropping trailing zeros, for
	 * example 1500.0 becomes "1,500" and 1234.5 becomes "1,234.5".
	 */
	private static DecimalFormat decimalFormatter = new DecimalFormat("###,###,###.##");

	/**
	 * A null value means no details response is cached yet, and onResume then shows the loading
	 * view and requests one.
	 */
	private AccountDetailsOperation.Response acctDetailsResponse;

	/**
	 * When this holds a successful response, the account picker opens directly; otherwise the
	 * eligible-accounts service is called first.
	 */
	private TransferEligibleAccountsOperation.Response transferAcctsResponse;

	private IntentFilter accountDetailsFilter;

	private BroadcastReceiver accountDetailsReceiver;

	private IntentFilter eligableAccountsFilter;

	private BroadcastReceiver eligableAccountsReceiver;

	private IntentFilter rewardsHistoryFilter;

	private BroadcastReceiver rewardsHistoryReceiver;

	private RelativeLayout expiringView;

	private RelativeLayout historyView;

	private RelativeLayout adjustedView;

	private ImageView expiringDivider;

	private LinearLayout redeemCashView;

	private ResponseAlertDialogFactory dialogFactory;

	/**
	 * The account whose rewards are shown. setupDefaultView and showInLineErrors dereference it,
	 * so they may run only after a successful details response has set it.
	 */
	private Account acctDetails;

	private AccountDetailsOperation.Request acctDetailsRequest;

	/**
	 * Restored from the Bundle. While it is true, onResume shows the loading view but sends no new
	 * details request.
	 */
	private boolean callInProcess = false;

	/**
	 * Set by showInLineErrors and cleared by amountWatcher; it is saved so the inline error is
	 * shown again after recreation.
	 */
	private boolean errorShowing = false;

	private TextView toAccountNameTextView;

	private AtmCurrencyEditText amountTextView;

	private TextView lstStmtBalanceText;

	private TextView expiringText;

	private TextView adjustedText;

	private TextView redeemedText;

	private TextView earnedText;

	private TextView redeemedLabel;

	private TextView earnedLabel;

	private TextView adjustedLabel;

	private TextView availBalanceText;

	private TextView acctNameView;

	/**
	 * Request code for the account picker, matched in onActivityResult.
	 */
	private static final int SELECT_ACCOUNT_REQUEST_CODE = 1;

	private static final int MOVE_FORWARD_REQUEST_CODE = 2;

	/**
	 * Target of the redemption, chosen in the picker. An account with a null accountId is shown as
	 * the statement credit text instead of a name.
	 */
	private Account toAccount;

	private Button continueButton;

	private Button cancelButton;

	private TextView errorView;

	private TextView typeSubHeader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both responses are read from the application cache, so a response loaded earlier is
		// reused without a network call.
		acctDetailsResponse = OperationIntentFactory.getRestResponse(((NFCUApplication) getActivity().getApplication()), AccountDetailsOperation.Response.class);
		transferAcctsResponse = OperationIntentFactory.getRestResponse(((NFCUApplication) getActivity().getApplication()), TransferEligibleAccountsOperation.Response.class);
		if (acctDetailsResponse != null && acctDetailsResponse.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
			acctDetails = acctDetailsResponse.accountDetails.data;
		}

		// Restores the form state that onSaveInstanceState wrote, using the same keys.
		if (savedInstanceState != null) {
			callInProcess = savedInstanceState.getBoolean(CALL_IN_PROCESS);
			toAccount = savedInstanceState.getParcelable("com.navyfedral.android.EXTRA_ACCOUNT");
			redeemAmount = savedInstanceState.getDouble(REDEEM_AMOUNT_VALUE);
			errorShowing = savedInstanceState.getBoolean(ERROR_SHOWING);
		}

		// Receivers and filters are built once here; onResume registers them and onPause
		// unregisters them.
		eligableAccountsReceiver = new EligableAccountsBroadcastReceiver();
		eligableAccountsFilter = OperationIntentFactory.createIntentFilter(TransferEligibleAccountsOperation.Response.class);

		accountDetailsReceiver = new AccountDetailsBroadcastReceiver();
		accountDetailsFilter = OperationIntentFactory.createIntentFilter(AccountDetailsOperation.Response.class);

		rewardsHistoryReceiver = new RewardsHistoryBroadcastReceiver();
		rewardsHistoryFilter = OperationIntentFactory.createIntentFilter(CCRewardsHistoryOperation.Response.class);

		dialogFactory = new ResponseAlertDialogFactory(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		// The retry view is only the first content. onResume runs after this and replaces it
		// through showView.
		View view = setupTryAgain();
		return view;
	}

	/**
	 * This creates a simple loading screen on the app
	 * 
	 * @return the loading view
	 */
	private View setupLoadingView() {
		// Reuses a generic loading layout and swaps in the rewards refresh message.
		View loadingView = inflater.inflate(R.layout.billpay_payments_loading_view, null, false);
		TextView loadText = (TextView) loadingView.findViewById(R.id.textView1);
		loadText.setText(getActivity().getString(R.string.refreshing_rewards));

		return loadingView;
	}

	/**
	 * Setup the error view with a button to retry loading the account details
	 * 
	 * @return the error view
	 */
	private View setupTryAgain() {
		// Retry view: its button shows progress and sends the details request again.
		// AccountDetailsBroadcastReceiver then dismisses the progress dialog and picks the next
		// view.
		View tombstoneView = inflater.inflate(R.layout.tombstone_view, null, false);
		((TextView) tombstoneView.findViewById(R.id.message)).setText(R.string.card_management_tombstone_message);
		Button tombstoneButton = (Button) tombstoneView.findViewById(R.id.button);
		tombstoneButton.setVisibility(View.VISIBLE);
		tombstoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressDialog(getActivity().getString(R.string.refreshing_rewards));
				callAcctDetails();
			}
		});
		return tombstoneView;
	}

	@SuppressWarnings("deprecation")
	private View setupDefaultView() {
		View view = inflater.inflate(R.layout.ccrewards_management_fragment, null, false);
		typeSubHeader = (TextView) view.findViewById(R.id.typeSubHeader);
		expiringView = (RelativeLayout) view.findViewById(R.id.expiringView);
		historyView = (RelativeLayout) view.findViewById(R.id.historyView);
		adjustedView = (RelativeLayout) view.findViewById(R.id.adjustedView);
		expiringDivider = (ImageView) view.findViewById(R.id.expiringDivider);
		redeemCashView = (LinearLayout) view.findViewById(R.id.redeemCashView);
		acctNameView = (TextView) view.findViewById(R.id.account_name_view);
		availBalanceText = (TextView) view.findViewById(R.id.availBalanceText);
		earnedLabel = (TextView) view.findViewById(R.id.earnedLabel);
		earnedText = (TextView) view.findViewById(R.id.earnedText);
		redeemedLabel = (TextView) view.findViewById(R.id.redeemedLabel);
		redeemedText = (TextView) view.findViewById(R.id.redeemedText);
		adjustedLabel = (TextView) view.findViewById(R.id.adjustedLabel);
		adjustedText = (TextView) view.findViewById(R.id.adjustedText);
		expiringText = (TextView) view.findViewById(R.id.expiringText);
		lstStmtBalanceText = (TextView) view.findViewById(R.id.lstStmtBalanceText);
		amountTextView = (AtmCurrencyEditText) view.findViewById(R.id.amountTextView);
		toAccountNameTextView = (TextView) view.findViewById(R.id.toAccountNameTextView);

		// set the button enabled state
		continueButton = ((Button) view.findViewById(R.id.positiveButton));
		// Sets the enabled state at once, because an amount and a target account may already be
		// restored from the Bundle.
		continueButton.setEnabled(checkValues());
		cancelButton = ((Button) view.findViewById(R.id.negativeButton));
		errorView = (TextView) view.findViewById(R.id.errorView);
		// One guide string carrying the last statement date is shared by the earned, redeemed and
		// adjusted rows.
		String guideText = getString(R.string.last_statment_guide_text, CalendarUtil.getFormattedDate(acctDetails.lastStatementDate, getActivity()));
		TextView guidedTextView = (TextView) view.findViewById(R.id.earnedGuideText);
		guidedTextView.setText(guideText);

		TextView guidedTextView1 = (TextView) view.findViewById(R.id.redeemedGuideText);
		guidedTextView1.setText(guideText);
		TextView guidedTextView2 = (TextView) view.findViewById(R.id.adjustedGuideText);
		guidedTextView2.setText(guideText);

		acctNameView.setText(acctDetails.getDisplayNameWithAccountNumber());

		// Asks for the redemption history. RewardsHistoryBroadcastReceiver handles the reply and
		// dismisses this progress dialog.
		historyView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CCRewardsHistoryOperation.Request request = new CCRewardsHistoryOperation.Request();
				request.accountId = acctDetails.accountId;
				showProgressDialog(getActivity().getString(R.string.retrieving_redemption_history));
				getActivity().startService(OperationIntentFactory.createIntent(getActivity(), request));
			}
		});

		// Exact comparison: the adjusted row is hidden only when the adjustment is exactly 0.0, so
		// any positive or negative adjustment stays visible.
		if (acctDetails.creditCardDetails.rewardDetail.adjustedStmt == 0.0) {
			adjustedView.setVisibility(View.GONE);
		}

		if (acctDetails.creditCardDetails.rewardDetail.rewardsType == Account.CreditCardDetails.RewardsType.C) {// these
																												// are
																												// a
																												// cash
																												// rewards
																												// account
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.cash_rewards_text));

			availBalanceText.setText(currencyFormatter.format(acctDetails.creditCardDetails.rewardDetail.availRewards));
			earnedText.setText(currencyFormatter.format(acctDetails.creditCardDetails.rewardDetail.earnStmt));
			redeemedText.setText(currencyFormatter.format(acctDetails.creditCardDetails.rewardDetail.redeemStmt));
			adjustedText.setText(currencyFormatter.format(acctDetails.creditCardDetails.rewardDetail.adjustedStmt));
			lstStmtBalanceText.setText(currencyFormatter.format(acctDetails.creditCardDetails.rewardDetail.beginBal));

			// setup listener for account selection
			toAccountNameTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Captures the amount before leaving for the picker, so onSaveInstanceState
					// can keep it if the fragment is recreated meanwhile.
					redeemAmount = amountTextView.getValue();
					// Uses the cached eligible accounts when they were fetched successfully;
					// otherwise EligableAccountsBroadcastReceiver opens the picker once the
					// service replies.
					if (transferAcctsResponse != null && transferAcctsResponse.transferAccounts.status == Operation.ResponsePayload.Status.SUCCESS) {
						goToAccountSelection();
					} else {
						showProgressDialog(getActivity().getString(R.string.retrieving_eligible_accounts));
						getActivity().startService(OperationIntentFactory.createIntent(getActivity(), new TransferEligibleAccountsOperation.Request()));
					}
				}
			});

			// Shows the restored or newly picked target; onResume rebuilds this view after
			// onActivityResult has set toAccount.
			if (toAccount != null) {
				if (toAccount.accountId != null) {
					toAccountNameTextView.setText(toAccount.getDisplayNameWithAccountNumber());
				} else {
					toAccountNameTextView.setText(getActivity().getString(R.string.statement_credit_text));
				}
				continueButton.setEnabled(checkValues());
			}
			// Keeps redeemAmount and the continue button in step with every edit of the amount.
			amountTextView.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					redeemAmount = amountTextView.getValue();
					continueButton.setEnabled(checkValues());
				}
			});

			// Restores a positive amount after recreation; zero leaves the field empty.
			if (redeemAmount != null && redeemAmount > 0) {
				amountTextView.setValue(redeemAmount);
			}
			if (errorShowing) {
				showInLineErrors();
			}

			continueButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The amount must be above zero and no more than the available rewards. With
					// 25.00 available, 30 shows the inline error and 25 moves on to confirmation.
					// The button is enabled only once a target is chosen.
					if (amountTextView.getValue() > 0 && amountTextView.getValue() <= acctDetails.creditCardDetails.rewardDetail.availRewards) {
						Intent forward = new Intent(getActivity(), CCRewardsConfirmActivity.class);
						forward.putExtra("EXTRA_CREDIT_CARD_FROM_ACCT", acctDetails);
						forward.putExtra("EXTRA_CREDIT_CARD_TO_ACCT", toAccount);
						forward.putExtra("EXTRA_REWARDS_REDEEM_AMOUNT", amountTextView.getValue());
						startActivity(forward);
					} else {
						showInLineErrors();
					}
				}
			});

			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// CLEAR_TOP returns to an existing ManageCreditCardActivity in the task
					// instead of stacking a new one, and this activity is finished.
					Intent forward = new Intent(getActivity(), ManageCreditCardActivity.class);
					forward.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getActivity().startActivity(forward);
					getActivity().finish();
				}
			});

			// Attached only after the amount is restored and any saved error is shown, so
			// restoring cannot hide the error through this watcher. From here on, any edit hides
			// it.
			amountTextView.addTextChangedListener(amountWatcher);

		} else { // these are rewards points rewards accounts
			// The points branch hides the cash redemption form, relabels the rows and shows plain
			// numbers instead of currency.
			typeSubHeader.setText(getActivity().getString(R.string.points_rewards_redemption_subtitle));
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.points_rewards_text));
			redeemCashView.setVisibility(View.GONE);

			earnedLabel.setText(getResources().getString(R.string.points_earned_text));
			redeemedLabel.setText(getResources().getString(R.string.points_redeemed_text));
			adjustedLabel.setText(getResources().getString(R.string.points_adjusted_text));

			availBalanceText.setText(decimalFormatter.format(acctDetails.creditCardDetails.rewardDetail.availRewards));
			earnedText.setText(decimalFormatter.format(acctDetails.creditCardDetails.rewardDetail.earnStmt));
			redeemedText.setText(decimalFormatter.format(acctDetails.creditCardDetails.rewardDetail.redeemStmt));
			adjustedText.setText(decimalFormatter.format(acctDetails.creditCardDetails.rewardDetail.adjustedStmt));
			lstStmtBalanceText.setText(decimalFormatter.format(acctDetails.creditCardDetails.rewardDetail.beginBal));

			// The expiring row and its divider are made visible only when some points expire at
			// the next statement.
			if (acctDetails.creditCardDetails.rewardDetail.expNextStmt > 0.0) {
				expiringView.setVisibility(View.VISIBLE);
				expiringDivider.setVisibility(View.VISIBLE);
				expiringText.setText(decimalFormatter.format(acctDetails.creditCardDetails.rewardDetail.expNextStmt));
			}
		}
		return view;
	}

	/**
	 * Helper method to show a view as the fragment's content, replacing the current one
	 */
	private void showView(final View viewToUse) {
		// Swaps the content of the fragment's root frame, so getView() must be a FrameLayout.
		final FrameLayout view = (FrameLayout) getView();
		// remove it from old parent if necessary
		if (viewToUse.getParent() != null && view != viewToUse.getParent()) {
			((ViewGroup) viewToUse.getParent()).removeView(viewToUse);
		}
		// Content is replaced only when the first child differs from the new view. The add is
		// posted so it runs on a later pass of the UI thread, after the removal.
		if (view.getChildCount() > 0 && view.getChildAt(0) != viewToUse) {
			view.removeAllViews();
			view.post(new Runnable() {
				public void run() {
					view.addView(viewToUse);
				}
			});
		}
	}

	private boolean checkValues() {
		// Both conditions are needed: an amount of 10.0 with no target returns false, and so does
		// a target with an amount of 0.
		if (redeemAmount > 0 && toAccount != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The broadcast receiver used to get account details
	 */
	private class AccountDetailsBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The result is read from the application cache, not from the intent. Success builds
			// the full screen; any other status brings back the retry view.
			AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");
			acctDetailsResponse = OperationIntentFactory.getRestResponse((NFCUApplication) context.getApplicationContext(), AccountDetailsOperation.Response.class);
			if (acctDetailsResponse.accountDetails.status == Operation.ResponsePayload.Status.SUCCESS) {
				acctDetails = acctDetailsResponse.accountDetails.data;
				showView(setupDefaultView());
			} else {
				showView(setupTryAgain());
			}
		}
	}

	/**
	 * The broadcast receiver used to get eligable accounts
	 */
	private class EligableAccountsBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");
			// A null or failed response leads to an alert built by dialogFactory. Success opens
			// the account picker.
			transferAcctsResponse = OperationIntentFactory.getRestResponse((NFCUApplication) getActivity().getApplication(), TransferEligibleAccountsOperation.Response.class);
			if (transferAcctsResponse != null && transferAcctsResponse.transferAccounts.status == Operation.ResponsePayload.Status.SUCCESS) {
				goToAccountSelection();
			} else {
				DialogFragment dialog = dialogFactory.createDialog(transferAcctsResponse);
				dialog.show(getFragmentManager(), "alert");
			}
		}
	}

	/**
	 * The broadcast receiver used to get Rewards History
	 */
	private class RewardsHistoryBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");
			// Opens the history screen only on success; otherwise an alert is built from the
			// response, even when it is null.
			CCRewardsHistoryOperation.Response response = OperationIntentFactory.getRestResponse(((NFCUApplication) getActivity().getApplication()), CCRewardsHistoryOperation.Response.class);
			if (response != null && response.ccRewardsHistory.status == Operation.ResponsePayload.Status.SUCCESS) {
				Intent forward = new Intent(getActivity(), CCRewardsHistoryActivity.class);
				getActivity().startActivity(forward);
			} else {
				DialogFragment dialog = dialogFactory.createDialog(response);
				dialog.show(getFragmentManager(), "alert");
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.app_name));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the form state; onCreate reads it back under the same keys.
		outState.putBoolean(CALL_IN_PROCESS, callInProcess);
		// the amount field only exists once the default view has been set up
		outState.putDouble(REDEEM_AMOUNT_VALUE, amountTextView != null ? amountTextView.getValue() : redeemAmount);
		outState.putParcelable("com.navyfedral.android.EXTRA_ACCOUNT", toAccount);
		outState.putBoolean(ERROR_SHOWING, errorShowing);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each receiver is registered with a permission, so only broadcasters that hold it can
		// deliver. This pairs with the unregister calls in onPause.
		getActivity().registerReceiver(accountDetailsReceiver, accountDetailsFilter, "com.ralnetra.android.perm.USES_REST", null);
		getActivity().registerReceiver(eligableAccountsReceiver, eligableAccountsFilter, "com.ralnetra.android.perm.USES_REST", null);
		getActivity().registerReceiver(rewardsHistoryReceiver, rewardsHistoryFilter, "com.ralnetra.android.perm.USES_REST", null);

		// Three cases: a cached success shows the full screen and logs a page view for the reward
		// type, a cached failure shows the retry view, and no response shows the loading view.
		if (acctDetailsResponse != null) {
			if (acctDetailsResponse.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
				showView(setupDefaultView());
				if (acctDetails.creditCardDetails.rewardDetail.rewardsType == Account.CreditCardDetails.RewardsType.C) {
					AnalyticsTracker.trackPageView(getActivity(), "m:and:accntdet:manage:credit:cashrewards");
				} else {
					AnalyticsTracker.trackPageView(getActivity(), "m:and:accntdet:manage:credit:pointsrewards");
				}
			} else {
				showView(setupTryAgain());
			}
		} else {
			showView(setupLoadingView());
			// Avoids sending a second request while the restored flag says one is already running.
			if (!callInProcess) {
				callAcctDetails();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Must mirror onResume, because unregistering a receiver that is not registered throws an
		// IllegalArgumentException.
		getActivity().unregisterReceiver(accountDetailsReceiver);
		getActivity().unregisterReceiver(eligableAccountsReceiver);
		getActivity().unregisterReceiver(rewardsHistoryReceiver);
	}

	/**
	 * Calls the service to get the user selected account details
	 */
	private void callAcctDetails() {
		// Reuses the request cached in the application, so a retry asks again for the same
		// account.
		acctDetailsRequest = OperationIntentFactory.getRestRequest(((NFCUApplication) getActivity().getApplication()), AccountDetailsOperation.Request.class);
		getActivity().startService(OperationIntentFactory.createIntent(getActivity().getApplicationContext(), acctDetailsRequest));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick with data updates toAccount; a cancel or a null intent leaves the
		// previous target in place.
		if (data != null) {
			switch (requestCode) {
				case SELECT_ACCOUNT_REQUEST_CODE:
					if (resultCode == Activity.RESULT_OK) {
						toAccount = data.getParcelableExtra("com.navyfedral.android.EXTRA_ACCOUNT");
					}
					break;
			}
		}
	}

	/**
	 * Navigates to the list of accounts to choose from
	 */
	private void goToAccountSelection() {
		// Builds the picker list. It finds this card among the eligible accounts, then follows its
		// allowed transfer targets and keeps only SK, OS and SH product groups. The response must
		// be a successful eligible-accounts result.
		Intent forward = new Intent(getActivity(), RedeemAccountSelectionActivity.class);
		List<Account> modified = new ArrayList<Account>();
		Account fromAccount = new Account();

		// get the account model
		for (Account account : transferAcctsResponse.transferAccounts.data.accounts) {
			// Matching is by substring, not equality, and the last account that matches wins. If
			// none matches, fromAccount stays a new empty Account.
			if (acctDetails.accountId.contains(account.accountId)) {
				fromAccount = account;
			}
		}

		for (String id : fromAccount.allowableTransferToAccts) {
			for (Account toAcct : transferAcctsResponse.transferAccounts.data.accounts) {
				// For each allowed id, the first account whose id it contains and whose group
				// qualifies is added, and break stops the search for that id. This keeps one entry
				// per allowed id.
				if (id.contains(toAcct.accountId)) {
					if (toAcct.productGroup == ProductGroup.SK || toAcct.productGroup == ProductGroup.OS || toAcct.productGroup == ProductGroup.SH) {
						modified.add(toAcct);
						break;
					}
				}
			}
		}

		// Removes the first element equal to acctDetails according to Account.equals; if no
		// element is equal, the list is unchanged.
		modified.remove(acctDetails);

		// The picker receives the accounts as an array and returns its choice through
		// onActivityResult with SELECT_ACCOUNT_REQUEST_CODE.
		forward.putExtra("com.navyfedral.android.EXTRA_ACCOUNTS", modified.toArray(new Account[0]));
		startActivityForResult(forward, SELECT_ACCOUNT_REQUEST_CODE);
	}

	/**
	 * shows the progress dialog
	 * 
	 * @param message
	 *            - The message to show on the progress dialog
	 */
	private void showProgressDialog(String message) {
		// The dialog is added under the tag "progress", which every receiver dismisses.
		// commitAllowingStateLoss lets the commit go through even after the activity's state has
		// been saved.
		Bundle args = new Bundle();
		args.putString("dialog_fragment_message", message);
		DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(), NfcuProgressDialogFragment.class.getName(), args);
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.add(dialog, "progress");
		ft.commitAllowingStateLoss();
	}

	/**
	 * Any edit of the amount hides the inline error and clears the saved flag.
	 */
	private TextWatcher amountWatcher = new TextWatcher() {

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		public void afterTextChanged(Editable s) {
			errorView.setVisibility(View.GONE);
			errorShowing = false;
		}
	};

	/**
	 * Shows the inline errors
	 */
	private void showInLineErrors() {
		// With 25.0 available, the message includes "$25.00" as the limit. With zero or negative
		// rewards, a message without an amount is shown. Both branches set errorShowing.
		if (acctDetails.creditCardDetails.rewardDetail.availRewards > 0) {
			errorShowing = true;
			errorView.setVisibility(View.VISIBLE);
			errorView.setText(String.format(getActivity().getString(R.string.invalid_reward_amount_error), currencyFormatter.format(acctDetails.creditCardDetails.rewardDetail.availRewards)));
		} else {
			errorShowing = true;
			errorView.setVisibility(View.VISIBLE);
			errorView.setText(String.format(getActivity().getString(R.string.invalid_reward_amount_negative_rewards_error)));
		}
	}

	@Override
	public void hardStopReached() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				DialogFragment dialog = dialogFactory.createGenericNetworkDialog();
				dialog.show(getFragmentManager(), "alert");
			}
		});
	}
}
