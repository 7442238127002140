/*
 * Shows the member's accounts as an expandable grouped list, with a retry tombstone while none are
 * loaded and a side menu of scheduled transactions. Each REST call is started as a service through
 * OperationIntentFactory, and its result arrives as a broadcast; the inner receivers then read the
 * cached response from the application rather than from the intent. Receivers are registered in
 * onResume and removed in onPause, so results only reach the screen while it is resumed. An
 * account summary refreshes the list and may chain a scheduled-transactions request, a child click
 * chains an account-details request that opens a details screen, and side-menu taps hand
 * transactions to the bill-pay or future-transfer redirectors. The accounts, side-menu visibility
 * and bill-pay step survive recreation through the saved-instance bundle.
 */
package com.ralnetra.android.banking.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.rest.QLIActivateOperation;
import com.ralnetra.android.auth.rest.QLIDeleteOperation;
import com.ralnetra.android.banking.activity.AccountDetailsPrimaryActivity;
import com.ralnetra.android.banking.activity.HomeLoansDetailsActivity;
import com.ralnetra.android.banking.adapter.ExpandableAccountSummaryAdapter;
import com.ralnetra.android.banking.rest.AccountDetailsOperation;
import com.ralnetra.android.banking.rest.AccountSummaryOperation;
import com.ralnetra.android.banking.rest.ScheduledTransactionsOperation;
import com.ralnetra.android.banking.rest.ScheduledTransactionsOperation.Response.Payload.Data.ScheduledTransaction;
import com.ralnetra.android.banking.rest.ScheduledTransactionsOperation.Response.Payload.Data.TransactionAccount;
import com.ralnetra.android.banking.rest.TransactionType;
import com.ralnetra.android.banking.view.BillPayRedirector;
import com.ralnetra.android.banking.view.BillPayRedirector.BillPayPaymentDetailsOrchestration;
import com.ralnetra.android.banking.view.FutureTransfersRedirector;
import com.ralnetra.android.banking.view.SideMenu;
import com.ralnetra.android.banking.view.SideMenu.OnSideMenuClickListener;
import com.ralnetra.android.billpay.rest.BillPayEligibilityOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.adapter.DropShadowExpandableAdapterDecorator;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.Operation.ResponsePayload;
import com.ralnetra.android.common.rest.Operation.ResponsePayload.Status;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.util.LayoutUtils;
import com.ralnetra.android.common.util.SharedPreferencesUtil;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment.HardStopListener;
import com.ralnetra.android.manager.profile.ProfileManager;
import com.ralnetra.android.manager.session.SessionManager;
import com.ralnetra.android.model.Account;
import com.ralnetra.android.model.ProductGroup;
import com.ralnetra.android.profile.activity.CreatePasscodePromoActivity;
import com.ralnetra.android.profile.rest.CheckStatusOperation;

public class AccountSummaryFragment extends NFCUFragment implements HardStopListener{
	/**
	 * Bundle keys for state written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String EXTRA_ACCOUNTS = "com.navyfedral.android.EXTRA_ACCOUNTS";
	private static final String EXTRA_SHOW_SIDE_MENU = "com.ralnetra.android.EXTRA_SHOW_SIDE_MENU";
	private static final String EXTRA_TRANSACTION = "com.ralnetra.android.EXTRA_TRANSACTION";
	/**
	 * Each receiver and filter is built once in onCreate and registered in onResume; their
	 * result-handling order is described on the receiver classes.
	 */
	private IntentFilter accountSummaryFilter;
	private BroadcastReceiver accountSummaryReceiver;

	private IntentFilter accountDetailsFilter;
	private BroadcastReceiver accountDetailsReceiver;

	private IntentFilter scheduledTransactionsFilter;
	private IntentFilter bpeFilter;
	private BroadcastReceiver scheduledTransactionsReceiver;
	private BroadcastReceiver bpeReceiver;
	private BroadcastReceiver futureTransfersReceiver;
	/**
	 * Taken from the redirectors on each resume and kept so onPause unregisters the same instances
	 * that were registered.
	 */
	private BroadcastReceiver workflowReceiver;

	/**
	 * Starts as an empty array rather than null, so length checks need no null test; length zero
	 * means nothing is loaded, and onResume then shows the tombstone and requests a summary.
	 */
	private Account[] accounts = new Account[0];
	/**
	 * The two alternative contents that showView swaps into the root FrameLayout.
	 */
	private View summaryHomeView;
	private View summaryTombstoneView;
	private ResponseAlertDialogFactory dialogFactory;
	private ExpandableAccountSummaryAdapter expandableAccountSummaryAdapter;
	private ExpandableListView expandableAccountSummaryList;

	/**
	 * True on first creation so onResume requests fresh accounts even when cached ones are shown;
	 * cleared on restore from a bundle and in onDestroy.
	 */
	private boolean refresh = true;
	/**
	 * A pending request to reopen the side menu, consumed once by onResume and cleared in onStop.
	 */
	private boolean showSideMenu = false;
	/**
	 * Last tapped account; the details receiver reads its closing status when building the details
	 * intent.
	 */
	private Account selectedAccount = null;

	public SideMenu sideMenu;
	private TextView sideMenuToggleText;
	private ProgressBar sideMenuToggleProgress;
	private BillPayRedirector billPayRedirector;
	private FutureTransfersRedirector futureTransfersRedirector;
	private BillPayPaymentDetailsOrchestration orchestration;
	/**
	 * Bill-pay orchestration step restored from the bundle; onResume resumes the orchestration at
	 * this step once and then nulls it.
	 */
	private String currentStep;
	
	/**
	 * 90,000 milliseconds, i.e. 90 seconds, handed to displayProgressDialog for the
	 * loading-accounts dialog.
	 */
	protected static final int SIGN_IN_DIALOG_TIMEOUT = 90000;
	private static final String EXTRA_CURRENT_STEP = "com.ralnetra.android.banking.activity.EXTRA_CURRENT_STEP";
	/**
	 * Refreshed on every account summary broadcast; when non-null it allows the
	 * scheduled-transactions request to be started.
	 */
	private BillPayEligibilityOperation.Response bpeResponse;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ProfileManager profile = ((NFCUApplication) getActivity().
				getApplicationContext()).getProfileManager();
		SessionManager sessionManager = ((NFCUApplication)getActivity().
				getApplication()).getSessionManager();
		CheckStatusOperation.Response checkStatusResponse = OperationIntentFactory.getRestResponse((NFCUApplication)getActivity()
				.getApplication(), CheckStatusOperation.Response.class);

		// A stored credential counts as quick login being enabled.
		boolean qliEnabled = SharedPreferencesUtil.retrieveCredential(getActivity()) != null;
		boolean isGuest = sessionManager.isGuest();
		boolean passcodeEnabled = false;
		// Without a cached check-status response, passcode is treated as not enabled.
		if(checkStatusResponse != null){
			passcodeEnabled = checkStatusResponse.checkStatus.data.passcode;
		}
		boolean showPromo = SharedPreferencesUtil.getPasscodePromoStatus(getActivity());
		boolean passcodePromoShown = profile.hasPasscodePromoShown();
		QLIActivateOperation.Response qliActivateResponse = OperationIntentFactory.getRestResponse((NFCUApplication)getActivity()
				.getApplication(), QLIActivateOperation.Response.class);
		QLIDeleteOperation.Request qliDelete = OperationIntentFactory.getRestRequest((NFCUApplication)getActivity()
				.getApplication(), QLIDeleteOperation.Request.class);

		// The promo opens only when every condition holds: no pending delete request, not shown
		// before, no activation response, promo preference on, credential stored, not a guest and
		// no passcode; the flag is set first so later creations skip it.
		if( qliDelete == null && !passcodePromoShown && qliActivateResponse == null && showPromo && qliEnabled && !isGuest && !passcodeEnabled){
			profile.setPasscodePromoShown(true);
			Intent passcodePromoIntent = new Intent(getActivity(), CreatePasscodePromoActivity.class);
			startActivity(passcodePromoIntent);
		}

		accountSummaryReceiver = new AccountSummaryBroadcastReceiver();
		accountSummaryFilter = OperationIntentFactory.createIntentFilter(AccountSummaryOperation.Response.class);
		accountDetailsReceiver = new AccountDetailsBroadcastReceiver();
		accountDetailsFilter = OperationIntentFactory.createIntentFilter(AccountDetailsOperation.Response.class);
		scheduledTransactionsReceiver = new ScheduledTransactionsBroadcastReceiver();
		scheduledTransactionsFilter = OperationIntentFactory.createIntentFilter(ScheduledTransactionsOperation.Response.class);
		bpeReceiver = new BillPayEligibilityBroadcastReceiver();
		bpeFilter = OperationIntentFactory.createIntentFilter(BillPayEligibilityOperation.Response.class);

		dialogFactory = new ResponseAlertDialogFactory(getActivity());
		billPayRedirector = new BillPayRedirector(this);
		futureTransfersRedirector = new FutureTransfersRedirector(this);

		// The accounts come from the bundle when recreated, otherwise from the cached summary
		// response; if neither yields an array, ps stays null and accounts keeps its empty array.
		Parcelable[] ps = null;
		if (savedInstanceState != null) {
			// Restored accounts are not re-requested in onResume.
			refresh = false;

			ps = savedInstanceState.getParcelableArray(EXTRA_ACCOUNTS);
			showSideMenu = savedInstanceState.getBoolean(EXTRA_SHOW_SIDE_MENU, false);
			currentStep = savedInstanceState.getString(EXTRA_CURRENT_STEP);
			ScheduledTransaction transaction = (ScheduledTransaction) savedInstanceState.getParcelable(EXTRA_TRANSACTION);
			// The restored transaction must be set before getChainInstance so that a resumed
			// orchestration works on it.
			billPayRedirector.setScheduledTransaction(transaction);
			orchestration = billPayRedirector.getChainInstance();
		} else {
			AccountSummaryOperation.Response accountSummaryResponse = OperationIntentFactory.getRestResponse((NFCUApplication)getActivity()
					.getApplication(), AccountSummaryOperation.Response.class);

			// IMPORTANT that we do not set the accounts here but rather we make a copy of them
			// that we manage.
			if (accountSummaryResponse != null) {
				ps = accountSummaryResponse.accountSummary.data.accounts;
			}
		}
		castParcelableToAccounts(ps);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This container is the FrameLayout that showView later casts getView() to and fills.
		View view = inflater.inflate(R.layout.account_summary_container_view, null, false);

		// Both contents are inflated without attaching so showView can add either one to the
		// container.
		summaryHomeView = inflater.inflate(R.layout.account_summary_fragment, container, false);
		summaryTombstoneView = inflater.inflate(R.layout.tombstone_view, container, false);

		// Must run after summaryHomeView is inflated, since setUpSideMenu looks up its toggle
		// views there.
		setupExpandableList(inflater, summaryHomeView);
		setupTombstone();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.trackPageView(getActivity(), "m:and:accntsum");
		// All six receivers need broadcasters to hold this permission, and each registration here
		// is matched by an unregister in onPause.
		getActivity().registerReceiver(accountSummaryReceiver, accountSummaryFilter, "com.ralnetra.android.perm.USES_REST", null);
		getActivity().registerReceiver(accountDetailsReceiver, accountDetailsFilter, "com.ralnetra.android.perm.USES_REST", null);
		getActivity().registerReceiver(scheduledTransactionsReceiver, scheduledTransactionsFilter, "com.ralnetra.android.perm.USES_REST", null);
		workflowReceiver = billPayRedirector.getInstanceWorkflowReceiver();
		getActivity().registerReceiver(workflowReceiver, billPayRedirector.getWorkflowIntentFilter(), "com.ralnetra.android.perm.USES_REST", null);
		futureTransfersReceiver = futureTransfersRedirector.getInstanceFutureTransReceiver();
		getActivity().registerReceiver(futureTransfersReceiver, futureTransfersRedirector.getFutureTransfersFilter(), "com.ralnetra.android.perm.USES_REST", null);
		getActivity().registerReceiver(bpeReceiver, bpeFilter, "com.ralnetra.android.perm.USES_REST", null);

		// With no accounts, any earlier "progress" dialog is dismissed so two do not stack; the
		// tombstone sits behind the new loading dialog until AccountSummaryBroadcastReceiver swaps
		// in the home view.
		if (accounts.length == 0) {
			AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

			// Loading dialog/tombstone shows
			showView(summaryTombstoneView);

			displayProgressDialog(getString(R.string.loading_accounts_dialog_text), AccountSummaryFragment.SIGN_IN_DIALOG_TIMEOUT);

			// Load it if we have nothing
			getActivity().startService(
					OperationIntentFactory.createIntent(getActivity().getApplicationContext(), new AccountSummaryOperation.Request()));
		} else {
			// show it
			showView(summaryHomeView);
			setupAccounts();
			ProfileManager profile = ((NFCUApplication) getActivity()
					.getApplicationContext()).getProfileManager();
			// The side menu is filled from the cached response only when the profile recorded a
			// successful fetch; otherwise it waits for ScheduledTransactionsBroadcastReceiver.
			if(profile.getScheduledTransactionsStatus() == ResponsePayload.Status.SUCCESS){
				ScheduledTransactionsOperation.Response response = OperationIntentFactory.getRestResponse(
						(NFCUApplication)getActivity().getApplication(),
						ScheduledTransactionsOperation.Response.class);
				populateSideMenu(response.scheduledTransactions.data.transactions);
			}
			if (refresh) {
				// get updated accounts always
				getActivity().startService(
						OperationIntentFactory.createIntent(getActivity().getApplicationContext(), new AccountSummaryOperation.Request()));
			}
		}

		// Cleared before showing so a later resume does not reopen the menu.
		if (showSideMenu) {
			showSideMenu = false;
			sideMenu.show();
		}
		// Resume the bill payment orchestration
		if (!TextUtils.isEmpty(currentStep)) {
			orchestration.resume(currentStep);
			currentStep = null;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.nav_accounts);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Mirrors the registrations in onResume; Android throws IllegalArgumentException when
		// unregistering a receiver that is not registered.
		getActivity().unregisterReceiver(accountSummaryReceiver);
		getActivity().unregisterReceiver(accountDetailsReceiver);
		getActivity().unregisterReceiver(scheduledTransactionsReceiver);
		getActivity().unregisterReceiver(workflowReceiver);
		getActivity().unregisterReceiver(futureTransfersReceiver);
		getActivity().unregisterReceiver(bpeReceiver);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Drops a pending reopen request once the fragment is no longer visible.
		showSideMenu = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		refresh = false;
	}
	/**
	 * Show generic Network message when the progress dialog timer runs out
	 */
	public void hardStopReached() {
		// The dialog is posted to the UI thread, so it is shown on the main thread whichever
		// thread calls this method.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogFragment dialog = dialogFactory.createGenericNetworkDialog();
				dialog.show(getFragmentManager(), "alert");
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result is forwarded to the bill-pay callback, whatever the request code.
		billPayRedirector.getActivityResultCallback().onResult(requestCode, resultCode,data);
	}

	public boolean isMenuShown() {
		// sideMenu is created in onCreateView, so this and hideMenu need the view to exist.
		return sideMenu.isShown();
	}

	public void hideMenu() {
		sideMenu.hide();
	}

	/**
	 * Builds a new array and casts each element, for example three parcelables give an accounts
	 * array of length three; a null input leaves accounts unchanged.
	 */
	private void castParcelableToAccounts(Parcelable[] ps) {
		if (ps != null) {
			this.accounts = new Account[ps.length];
			for (int i = 0; i < ps.length; i++) {
				this.accounts[i] = (Account) ps[i];
			}
		}
	}

	private void setupAccounts() {
		// Every group is expanded, counted after setAccounts, so all accounts show without tapping
		// headers.
		expandableAccountSummaryAdapter.setAccounts(accounts);
		expandableAccountSummaryList.setVisibility(View.VISIBLE);
		for(int i = 0; i < expandableAccountSummaryAdapter.getGroupCount(); i++){
			expandableAccountSummaryList.expandGroup(i);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The bill-pay transaction and step are saved so onCreate can rebuild the orchestration
		// and onResume can resume it.
		outState.putParcelableArray(EXTRA_ACCOUNTS, accounts);
		outState.putParcelable(EXTRA_TRANSACTION, billPayRedirector.getScheduledTransaction());
		outState.putString(EXTRA_CURRENT_STEP, billPayRedirector.getCurrentStep());

		if (showSideMenu) {
			// we've been called by onResume and should re show it.
			outState.putBoolean(EXTRA_SHOW_SIDE_MENU, true);
			showSideMenu = false;
		} else if (sideMenu != null && sideMenu.isShown()) {
			// we'll set this true but so if this tab is resumed we'll be shown
			// and make sure our state flag is up so next save it will be false
			outState.putBoolean(EXTRA_SHOW_SIDE_MENU, true);
			showSideMenu = true;
		} else {
			// side menu is not shown
			outState.putBoolean(EXTRA_SHOW_SIDE_MENU, false);
		}
	}

	private void showView(View view) {
		// Whichever content was showing is removed, so only one of home and tombstone is ever
		// attached.
		FrameLayout root = (FrameLayout) getView();
		root.removeAllViews();
		root.addView(view);
	}

	private void setupTombstone() {
		// set button text and make visible
		Button tombstoneButton = (Button) summaryTombstoneView.findViewById(R.id.button);
		tombstoneButton.setText(getString(R.string.retry_text));
		tombstoneButton.setVisibility(View.VISIBLE);

		// set the retry button listener
		tombstoneButton.setOnClickListener(new OnClickListener() {
			// Retry repeats the initial load; the outcome is handled by
			// AccountSummaryBroadcastReceiver.
			public void onClick(View v) {
				displayProgressDialog(getString(R.string.loading_accounts_dialog_text), AccountSummaryFragment.SIGN_IN_DIALOG_TIMEOUT);
				getActivity().startService(
						OperationIntentFactory.createIntent(getActivity().getApplicationContext(), new AccountSummaryOperation.Request()));
			}
		});

		// set the text of the tombstone header
		TextView tombstoneMessage = (TextView) summaryTombstoneView.findViewById(R.id.message);
		tombstoneMessage.setText(getString(R.string.accounts_summary_tombstone_message));
	}

	@SuppressLint("NewApi")
	private void setupExpandableList(LayoutInflater inflater, View root) {
		this.expandableAccountSummaryList = (ExpandableListView) root.findViewById(R.id.expandableLayout);
		// The side menu is built against the home view before the list listeners are set.
		setUpSideMenu(root);

		// A null indicator removes the default expand arrows from group headers.
		this.expandableAccountSummaryList.setGroupIndicator(null);
		this.expandableAccountSummaryList.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Only accounts that can display details consume the click; returning false for
				// the others leaves the click to the list's default handling.
				selectedAccount = expandableAccountSummaryAdapter.getChild(groupPosition, childPosition);
				if(selectedAccount.canDisplayAccountDetails()){
					Bundle args = new Bundle();
					args.putString("dialog_fragment_message", getString(R.string.loading_account_detail_dialog_text));
					DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(),
							NfcuProgressDialogFragment.class.getName(), args);
					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

					// Tagged "progress" so AccountDetailsBroadcastReceiver can dismiss it, and
					// committed allowing state loss so it does not throw if state was already
					// saved.
					ft.add(dialog, "progress");
					ft.commitAllowingStateLoss();

					AccountDetailsOperation.Request request = new AccountDetailsOperation.Request();

					request.accountId = selectedAccount.accountId;

					// start the rest and set us as waiting for results
					getActivity().startService(
							OperationIntentFactory.createIntent(getActivity().getApplicationContext(), request));
					return true;
				}
				return false;
			}});

		// The footer is added before setAdapter, which list footers require on older platform
		// versions.
		LayoutUtils.addListViewFooter(inflater, expandableAccountSummaryList, R.layout.account_summary_footer_view);

		expandableAccountSummaryAdapter = new ExpandableAccountSummaryAdapter(getActivity());
		// Clicks report positions from the wrapped adapter, and getChild above reads them from
		// expandableAccountSummaryAdapter directly.
		this.expandableAccountSummaryList.setAdapter(new DropShadowExpandableAdapterDecorator(getActivity(), expandableAccountSummaryAdapter));
	}

	private void setUpSideMenu(View root) {
		sideMenu = new SideMenu(getActivity(), root);
		// These views are looked up in summaryHomeView, the same view passed in as root by
		// setupExpandableList.
		sideMenuToggleProgress = (ProgressBar) summaryHomeView.findViewById(R.id.sideMenuToggleProgress);
		sideMenuToggleText = (TextView) summaryHomeView.findViewById(R.id.sideMenuToggleText);
		ImageView sideMenuToggle = (ImageView) summaryHomeView.findViewById(R.id.sideMenuToggle);
		sideMenuToggle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sideMenu.toggle();
			}
		});

		sideMenu.setOnSideMenuClickListener(new OnSideMenuClickListener() {
			@Override
			public void onMenuClick(final ScheduledTransaction transaction) {
				// The menu is hidden at once and the action runs 250 ms later on a Handler bound
				// to the calling main thread.
				sideMenu.hide();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Pending payments go to the bill-pay orchestration and the three transfer
						// types go to future transfers; any other type does nothing.
						if(transaction.transType == TransactionType.PendingPayment){
							/* Delegate to Bill Payment Orchestration */
							billPayRedirector.setScheduledTransaction(transaction);
							// Kept in the field so onResume can resume this orchestration after
							// recreation.
							orchestration = billPayRedirector.getChainInstance();
							orchestration.execute();
						}else if(transaction.transType == TransactionType.InternalTransfer 
								|| transaction.transType == TransactionType.MemberTransfer
								|| transaction.transType == TransactionType.ACHTransfer){
							futureTransfersRedirector.setScheduledTransaction(transaction);
							futureTransfersRedirector.redirect();
						}
						
					}
				}, 250);
			}

			@Override
			public void onRetryClick() {
				getActivity().startService(
					OperationIntentFactory.createIntent(getActivity().getApplicationContext(),	new ScheduledTransactionsOperation.Request()));

				//Make the message disappear and include spinner
				sideMenuToggleText.setVisibility(View.GONE);
				// The count is swapped for a spinner until ScheduledTransactionsBroadcastReceiver
				// fills or resets it.
				sideMenuToggleProgress.setVisibility(View.VISIBLE);

			}
		});
	}

	/**
	 * Shows the transaction count on the toggle and feeds the menu; a null array is treated as
	 * empty.
	 */
	private void populateSideMenu(final ScheduledTransaction[] transactions) {

		ScheduledTransaction[] nonNullTransactions = transactions;
		if (nonNullTransactions == null) {
			nonNullTransactions = new ScheduledTransaction[0];
		}

		int transactionsCount = nonNullTransactions.length;
		// For example, zero transactions show "0" in the faded colour, while three show "3" in
		// white.
		sideMenuToggleText.setText(""+transactionsCount);
		if(transactionsCount > 0){
			sideMenuToggleText.setTextColor(Color.WHITE);
		}else{
			sideMenuToggleText.setTextColor(getActivity().getResources().getColor(R.color.white_with_opacity));
		}

		// The spinner from onRetryClick is replaced by the count.
		sideMenuToggleProgress.setVisibility(View.GONE);
		sideMenuToggleText.setVisibility(View.VISIBLE);
		sideMenu.setAccounts(nonNullTransactions);
	}

	private class AccountSummaryBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The loading dialog is dismissed before any outcome is handled.
			AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

			// The payload is read from the application cache, not from the intent extras.
			AccountSummaryOperation.Response response = OperationIntentFactory.getRestResponse(
					(NFCUApplication)context.getApplicationContext(), AccountSummaryOperation.Response.class);

			bpeResponse = OperationIntentFactory.getRestResponse(
					(NFCUApplication)getActivity().getApplicationContext(), BillPayEligibilityOperation.Response.class);

			// Process errors and warnings
			if (response != null && response.accountSummary.status == Status.SUCCESS) {
				// A successful summary with zero accounts changes nothing, so the tombstone stays
				// and no scheduled request is made.
				if (response.accountSummary.data.accounts.length > 0) {
					// Set the accounts
					accounts = response.accountSummary.data.accounts;
					setupAccounts();
					showView(summaryHomeView);

					// Scheduled transactions are fetched only once an eligibility response is
					// cached; otherwise BillPayEligibilityBroadcastReceiver starts the fetch when
					// that response arrives.
					if(bpeResponse != null){
						getActivity().startService(
								OperationIntentFactory.createIntent(getActivity().getApplicationContext(),	new ScheduledTransactionsOperation.Request()));
					}
				}
			} else {
				// On failure an alert is shown, but previously loaded accounts stay visible and
				// still get their scheduled transactions refreshed.
				DialogFragment dialog = dialogFactory.createDialog(response);
				dialog.show(getFragmentManager(), "alert");
				if(accounts.length != 0){
					if(bpeResponse != null){
						getActivity().startService(
								OperationIntentFactory.createIntent(getActivity().getApplicationContext(),	new ScheduledTransactionsOperation.Request()));
					}
				}
			}
		}
	}

	private class AccountDetailsBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			AccountDetailsOperation.Response response = OperationIntentFactory.getRestResponse(
					(NFCUApplication)context.getApplicationContext(), AccountDetailsOperation.Response.class);
			ScheduledTransactionsOperation.Response schedTransResponse = OperationIntentFactory.getRestResponse(
					(NFCUApplication)context.getApplicationContext(), ScheduledTransactionsOperation.Response.class);

			// The "progress" dialog added by the child-click listener is dismissed before routing.
			AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

			// Process errors and warnings
			if (response != null && response.accountDetails.status == Status.SUCCESS) {

				// Pick the details page for the account's product group
				Intent forward;
				// Product groups MT and HE open HomeLoansDetailsActivity; every other group opens
				// the primary details screen along with the selected account's closing status.
				if ((response.accountDetails.data.productGroup != ProductGroup.MT)
						&& (response.accountDetails.data.productGroup != ProductGroup.HE)) {
					forward = new Intent(getActivity(), AccountDetailsPrimaryActivity.class);
					if(selectedAccount != null){
						forward.putExtra("com.ralnetra.android.EXTRA_ACCOUNT_CLOSING_FLAG", selectedAccount.closingStatus);
					}
				} else {
					forward = new Intent(getActivity(), HomeLoansDetailsActivity.class);
				}

				// Lets add the scheduled transaction account as a parcelable here...
				if (schedTransResponse != null && 
						(schedTransResponse.scheduledTransactions.status == Operation.ResponsePayload.Status.SUCCESS)) {
					// If the are no scheduled accounts, this could be null, so get around it here
					if(schedTransResponse.scheduledTransactions.data.accounts != null){
						// Finds the first scheduled-transaction account whose detailAccountId
						// equals this account's id; with no match the extra is put as null.
						String transAccountNum = response.accountDetails.data.accountId;
						TransactionAccount tAccount = null;
						for (int x = 0; x < schedTransResponse.scheduledTransactions.data.accounts.length; x++) {
							if (schedTransResponse.scheduledTransactions.data.accounts[x].detailAccountId.equals(transAccountNum)) {
								tAccount = schedTransResponse.scheduledTransactions.data.accounts[x];
								break;
							}
						}
						forward.putExtra("com.ralnetra.android.EXTRA_ST_TRANSACTION_ACCOUNT", tAccount);
					}
				}

				// If we got here, we're ready to transition to the details page, so do so...
				startActivity(forward);
			} else {
				DialogFragment dialog = dialogFactory.createDialog(response);
				dialog.show(getFragmentManager(), "alert");
			}
		}
	}

	private class ScheduledTransactionsBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ScheduledTransactionsOperation.Response response = OperationIntentFactory.getRestResponse(
					(NFCUApplication)context.getApplicationContext(), ScheduledTransactionsOperation.Response.class);

			// Show the button again with number on it
			if(response != null && (response.scheduledTransactions != null) &&  
					(response.scheduledTransactions.status == ResponsePayload.Status.SUCCESS)){
					// A successful response shows the count, and with it the menu contents.
					populateSideMenu(response.scheduledTransactions.data.transactions);
			}else{
				// Otherwise the menu offers retry and the toggle shows neither count nor spinner;
				// onRetryClick starts a new request.
				sideMenu.showRetryView();
				sideMenuToggleText.setText("");
				sideMenuToggleText.setVisibility(View.GONE);
				sideMenuToggleProgress.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The eligibility result itself is not inspected; its arrival only triggers the
	 * scheduled-transactions request, and only once accounts are loaded.
	 */
	private class BillPayEligibilityBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(accounts.length != 0){
				getActivity().startService(
						OperationIntentFactory.createIntent(getActivity().getApplicationContext(),	new ScheduledTransactionsOperation.Request()));
			}
		}
	}

	/**
	 * Timeouts of zero or less add no timeout argument, and the int is stored as a long; the
	 * "progress" tag matches the safeDismissDialogFragment calls.
	 */
	protected void displayProgressDialog(String message, int timeout) {
		// get dialog and show it
		Bundle args = new Bundle();
		args.putString("dialog_fragment_message", message);
		if(timeout > 0){
			args.putLong("dialog_progress_fragment_timeout_millis", timeout);
		}
		DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(),
				NfcuProgressDialogFragment.class.getName(), args);
		dialog.show(getFragmentManager(), "progress");
	}
}
