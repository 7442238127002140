/*
 * Runs a chain of enrollment steps and then shows the member's deposit-eligible accounts, moving
 * between three screens: an account list, an enrollment landing page and a tombstone with a
 * try-again button. Each step's doExecute either returns true to go on or starts a REST service,
 * dialog or child activity and returns false to pause. Results come back as broadcasts to
 * WorkflowBroadcastReceiver and as onActivityResult calls. Both are passed to whichever step is
 * registered in operationCallback or activityResultCallback, and that step then calls next(). The
 * fragment fields currentStep, accounts, ineligibleReasons and feeAccount are shared by the steps
 * and saved in the instance state, so a recreated fragment can resume the paused step.
 */
package com.ralnetra.android.deposits.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.activity.MFARiskChallengeActivity;
import com.ralnetra.android.auth.rest.MFARiskCheckOperation;
import com.ralnetra.android.banking.adapter.FlatAccountSummaryAdapter;
import com.ralnetra.android.common.Constants;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.adapter.DropShadowAdapterDecorator;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.util.CameraSizeComparator;
import com.ralnetra.android.deposits.activity.DepositsDetailsActivity;
import com.ralnetra.android.deposits.activity.DepositsHistoryActivity;
import com.ralnetra.android.deposits.activity.FeeAccountSelectionActivity;
import com.ralnetra.android.deposits.activity.FundsAvailabilityActivity;
import com.ralnetra.android.deposits.activity.TermsAndConditionsActivity;
import com.ralnetra.android.deposits.rest.DepositHistoryOperation;
import com.ralnetra.android.deposits.rest.EligibleAccount;
import com.ralnetra.android.deposits.rest.EligibleAccountsOperation;
import com.ralnetra.android.deposits.rest.EnrollOperation;
import com.ralnetra.android.deposits.rest.EnrollmentCheckOperation;
import com.ralnetra.android.deposits.rest.FeeEligibleAccountsOperation;
import com.ralnetra.android.deposits.rest.ViewTermsOperation;
import com.ralnetra.android.dialog.fragment.ContactUsDialogFragment;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.manager.mfa.FeatureStatus;
import com.ralnetra.android.manager.mfa.MFAManager;
import com.ralnetra.android.manager.profile.EnrollmentStatus;
import com.ralnetra.android.manager.profile.ProfileManager;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

/**
 * This fragment is responsible for determining what state of the home view to display for
 * the user based on the enrollment status received from the API.  The states are displayed
 * by the showX methods.  The DepositsHomeFragment will be responsible for the following:
 * 
 * 		1) determine enrollment state value issued by service
 * 		2) perform enrollment check as necessary
 * 		3) allow member to enroll as necessary
 * 		4) inform member as to why enrollment is not possible
 * 		5) perform risk assessment if required
 * 		6) view accounts available for deposit
 */
public class DepositsHomeFragment extends NFCUFragment implements NfcuProgressDialogFragment.HardStopListener {
	/**
	 * Log tag; every debug and info message below first checks Log.isLoggable with this tag.
	 */
	private static final String TAG = DepositsHomeFragment.class.getSimpleName();

	/*
	 * ACTIVITY REQUEST CODES
	 */
	private static final int ACTIVITY_MFA_CHALLENGE = 2000;
	/**
	 * Request code passed to startActivityForResult for the terms screen; onActivityResult does
	 * not read request codes and routes every result to the registered step.
	 */
	private static final int ACTIVITY_TERMS_AND_CONDITIONS = 2005;
	/**
	 * Request code used when launching the service fee account picker.
	 */
	private static final int ACTIVITY_SELECT_SERVICE_FEE_ACCOUNT = 2010;

	/*
	 * BUNDLE KEYS FOR STATE MANAGEMENT
	 */
	private static final String EXTRA_MD_ACCOUNTS = "EXTRA_MD_ACCOUNTS";
	/**
	 * Bundle key for the ineligible-reason errors, restored in onCreate.
	 */
	private static final String EXTRA_INELIGIBLE_REASONS = "EXTRA_INELIGIBLE_REASONS";
	/**
	 * Bundle key for the chosen fee account, which must survive recreation between
	 * FeeAccountSelection and Enrollment.
	 */
	private static final String EXTRA_FEE_ACCOUNT = "EXTRA_FEE_ACCOUNT";
	/**
	 * Bundle key for the simple class name of the paused step; onCreateView uses it to resume the
	 * chain.
	 */
	private static final String EXTRA_CURRENT_STEP = "EXTRA_CURRENT_STEP";

	/*
	 * UI COMPONENT REFERENCES
	 */
	private ListView defaultView;
	/**
	 * Screens inflated on their own and swapped into the fragment's root FrameLayout by showView;
	 * only one is attached at a time.
	 */
	private View tombstoneView, enrollmentView;
	/**
	 * tombstoneButton reruns the chain from the start; enrollmentButton gets its click listener
	 * only from EnrollmentAcceptance.
	 */
	private Button tombstoneButton, enrollmentButton;

	/*
	 * COMPONENT REFERENCES
	 */
	private FlatAccountSummaryAdapter defaultViewAdapter;
	/**
	 * Builds alert dialogs from failed operation responses and for the generic network error.
	 */
	private ResponseAlertDialogFactory dialogFactory;
	/**
	 * The paused step that should receive the next workflow broadcast, or null; set by
	 * setupCallbacks and cleared by next().
	 */
	private OperationCallback operationCallback;
	/**
	 * The paused step that should receive the next activity result, or null; managed like
	 * operationCallback.
	 */
	private ActivityResultCallback activityResultCallback;
	/**
	 * Head of the step chain (CameraCheck); execute() always starts from here.
	 */
	private EnrollmentOrchestration orchestration;

	/*
	 * STATE ELEMENTS/FLAGS
	 */
	private Operation.ResponsePayload.Error[] ineligibleReasons = new Operation.ResponsePayload.Error[0];
	/**
	 * Accounts shown in the list and passed to the deposit screens; starts empty so the adapter
	 * and bundle never receive null.
	 */
	private EligibleAccount[] accounts = new EligibleAccount[0];

	/**
	 * Account picked to pay the service fee; set by FeeAccountSelection, read by Enrollment, then
	 * cleared after a successful enrollment.
	 */
	private EligibleAccount feeAccount;

	/**
	 * Simple class name of the step now running or paused, or null once the chain has finished.
	 */
	private String currentStep = null;
	/**
	 * Set after refreshEnrollmentView has filled the enrollment page at least once.
	 */
	private boolean enrollmentViewLoaded = false;
	/**
	 * True only on a fresh creation; cleared by a restore and by every onPause, so onResume
	 * restarts the chain only the first time.
	 */
	private boolean refresh = true;

	/*
	 * BATCH BROADCAST RECEIVERS AND INTENT FILTERS
	 */
	private BroadcastReceiver workflowReceiver, historyReceiver;
	/**
	 * Filters used when registering the receivers in onResume.
	 */
	private IntentFilter workflowFilter, historyFilter;


	/* --------------------------------------------------------------------
	 *
	 * Life cycle methods
	 *
	 * -------------------------------------------------------------------- */

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Restores the chain state before the steps are built, so onCreateView can resume at the
		// saved step.
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// A restored fragment has a paused step or finished chain, and rerunning the chain
			// from the start would issue duplicate requests.
			refresh = false; //we do not want to refresh when we have state

			// A restored parcelable array is typed Parcelable[], so it cannot be cast to
			// EligibleAccount[] directly; each element is cast in turn instead.
			Parcelable[] temp = savedInstanceState.getParcelableArray(EXTRA_MD_ACCOUNTS);
			if (temp != null) {
				final int length = temp.length;
				accounts = new EligibleAccount[length];
				for (int i=0; i<length; ++i) {
					accounts[i] = (EligibleAccount) temp[i];
				}
			}

			temp = savedInstanceState.getParcelableArray(EXTRA_INELIGIBLE_REASONS);
			if (temp != null) {
				final int length = temp.length;
				ineligibleReasons = new Operation.ResponsePayload.Error[length];
				for (int i=0; i<length; ++i) {
					ineligibleReasons[i] = (Operation.ResponsePayload.Error) temp[i];
				}
			}

			// May be null when no fee account had been chosen; Enrollment reads it only under the
			// same condition that made FeeAccountSelection set it.
			feeAccount = (EligibleAccount) savedInstanceState.getParcelable(EXTRA_FEE_ACCOUNT);
            
			// Null when the chain had finished or never started; onCreateView then skips resume.
			currentStep = savedInstanceState.getString(EXTRA_CURRENT_STEP);
		}

		// Needs the hosting activity, so it is built here rather than in a field initializer.
		dialogFactory = new ResponseAlertDialogFactory(getActivity());
		// Receivers are only built here; they are registered in onResume and unregistered in
		// onPause.
		setupReceiversAndFilters();
		
		/* ----------------------------------------------------------------------------------------
		 * 
		 * ORCHESTRATE THE ENROLLMENT PROCESS
		 * 
		 * The enrollment process is a chain of steps, each of which either
		 * continues to the next step or pauses the chain until a result arrives
		 * (c=check, a=action):
		 * 
		 * 	c//device camera is capable of mobile deposits
		 * 	|> c//server-side enrollment check
		 * 	  |> a//user accepts enrollment
		 *    |> c//user has valid and compliant terms and conditions
		 *      |> c//user eligible for enrollment
		 *        |> c//MFA complete if required
		 *          |> c//user must select fee account
		 *            |> a//enroll
		 *              |-> a//display available accounts for deposit
		 */
		EnrollmentOrchestration root =  new CameraCheck();
		// setNext returns the step it was given, so each call links the chain one link further.
		EnrollmentOrchestration next = root.setNext(new EnrollmentCheck());
		next = next.setNext(new EnrollmentAcceptance());
		next = next.setNext(new TermsAndConditions());
		next = next.setNext(new EligibilityCheck());
		next = next.setNext(new MultiFactorAuthentication());
		next = next.setNext(new FeeAccountSelection());
		next = next.setNext(new Enrollment());
		// EligibleAccounts has no next, so its call to next() ends the chain and clears
		// currentStep.
		next.setNext(new EligibleAccounts());
		// Only the head is kept; resume and execute walk the chain from here.
		orchestration = root;
		/* --------------------------------------------------------------------------------------- */
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null root because the fragment manager attaches the returned view; the
		// three screens are later swapped in as its children.
		final View view = inflater.inflate(R.layout.deposits_home_fragment, null, false);

		setupTombstoneViews(inflater, view);
		setupDefaultViews(inflater, view);
		setupEnrollmentViews(inflater);

		// Views must exist first, since resuming EnrollmentAcceptance sets a listener on the newly
		// inflated enroll button.
		if (!TextUtils.isEmpty(currentStep)) { //resume orchestration
			orchestration.resume(currentStep);
		}

		return view;
	}

	/**
	 * Workflow responses and the history response use separate receivers: workflow ones go to the
	 * paused step, the history one drives the View Deposits button.
	 */
	private void setupReceiversAndFilters() {
		workflowReceiver = new WorkflowBroadcastReceiver();
		// One filter collects every workflow response type a step waits on, so a single receiver
		// serves the whole chain.
		workflowFilter = OperationIntentFactory.createIntentFilter(MFARiskCheckOperation.Response.class);
		OperationIntentFactory.addOperationToIntentFilter(EnrollmentCheckOperation.Response.class, workflowFilter);
		OperationIntentFactory.addOperationToIntentFilter(ViewTermsOperation.Response.class, workflowFilter);
		OperationIntentFactory.addOperationToIntentFilter(EligibleAccountsOperation.Response.class, workflowFilter);
		OperationIntentFactory.addOperationToIntentFilter(EnrollOperation.Response.class, workflowFilter);

		// History results are handled apart from the chain, so they do not need a registered step.
		historyReceiver = new HistoryBroadcastReceiver();
		historyFilter = OperationIntentFactory.createIntentFilter(DepositHistoryOperation.Response.class);
	}

	/**
	 * Builds the account list with a header holding the New Deposit and View Deposits buttons, and
	 * a footer.
	 */
	private void setupDefaultViews(LayoutInflater inflater, View view) {
		defaultView = (ListView) inflater.inflate(R.layout.deposits_home_view, null, false);
		defaultView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header view takes list position 0, so the adapter index is one less than the
				// clicked position.
				final EligibleAccount account = (EligibleAccount) defaultViewAdapter.getItem(position - 1);
				final Intent forward = new Intent(getActivity(), DepositsDetailsActivity.class);
				// Both the tapped account and the full account array go to the details screen.
				forward.putExtra("com.navyfedral.android.EXTRA_ACCOUNT", account);
				forward.putExtra("com.navyfedral.android.EXTRA_ACCOUNTS", accounts);
				startActivity(forward);
			}

		});

		// Added as a non-selectable header, which is why item clicks subtract one from the
		// position.
		final View header = inflater.inflate(R.layout.deposits_home_header_view, null);
		defaultView.addHeaderView(header, null, false);

		final View footer = inflater.inflate(R.layout.secured_footer_with_lr_padding, null);
		defaultView.addFooterView(footer, null, false);

		/*
		 * Setup the listeners for the new deposit button and the view
		 * deposits button.
		 */
		final Button newDepositButton = (Button) header.findViewById(R.id.newDepositButton);
		// Starts a deposit with no account preselected; only the account array is passed.
		newDepositButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalyticsTracker.trackPageView(getActivity(), "m:and:mobdep:newdep");
				final Intent forward = new Intent(getActivity(), DepositsDetailsActivity.class);
				forward.putExtra("com.navyfedral.android.EXTRA_ACCOUNTS", accounts);
				startActivity(forward);
			}

		});

		final Button viewDepositsButton = (Button) header.findViewById(R.id.viewDepositsButton);
		// Shows a progress dialog tagged "progress" and requests the deposit history;
		// HistoryBroadcastReceiver dismisses the dialog when the response arrives.
		viewDepositsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//show progress
				final Bundle args = new Bundle();
				args.putString("dialog_fragment_message", 
						DepositsHomeFragment.this.getString(R.string.dialog_progress_loading_deposits_text));
				final DialogFragment dialog = (DialogFragment) Fragment.instantiate(
						DepositsHomeFragment.this.getActivity(), NfcuProgressDialogFragment.class.getName(), args);
				// The same "progress" tag is dismissed by the receivers and reused by
				// postProgressDialog.
				dialog.show(getFragmentManager(), "progress");
				//run service

				Context c = getActivity().getApplicationContext();
				DepositHistoryOperation.Request request =  new DepositHistoryOperation.Request();
				Intent service = OperationIntentFactory.createIntent(c, request);
				// Uses the application context for the request intent, so it does not hold the
				// activity.
				getActivity().startService(service);
			}

		});

		// The adapter shares the accounts array; when accounts is replaced, setAccounts must be
		// called again, as onResume and EligibleAccounts do.
		defaultViewAdapter = new FlatAccountSummaryAdapter(getActivity());
		defaultViewAdapter.setAccounts(accounts);
		// The decorator wraps the adapter for display, while item lookups in the click listener go
		// to the inner adapter.
		defaultView.setAdapter(new DropShadowAdapterDecorator(getActivity(), defaultViewAdapter));
	}

	/**
	 * Inflates the enrollment landing page and fills its text from the profile.
	 */
	private void setupEnrollmentViews(LayoutInflater inflater) {
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, "Setting up enrollment views");
		}

		enrollmentView = inflater.inflate(R.layout.deposits_enrollment_landing_vew, null, false);
		enrollmentButton = (Button) enrollmentView.findViewById(R.id.enrollButton);

		refreshEnrollmentView();
	}
	
	/**
	 * Called again after each enrollment check, so it rebuilds the welcome text from the original
	 * instead of appending to the current text.
	 */
	private void refreshEnrollmentView(){
		final View fundsAvailability = enrollmentView.findViewById(R.id.fundsAvailablityTextView);
		fundsAvailability.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), FundsAvailabilityActivity.class));
			}
		});

		// All enrollment and fee state is read from the application's ProfileManager; the fragment
		// does not keep its own copy.
		final ProfileManager pm = ((NFCUApplication) this.getActivity().getApplication()).getProfileManager();
		// Before any check has run there is no fee information, so the welcome text stays as
		// inflated.
		if (pm.getMobileDepositsStatus() != EnrollmentStatus.UNCHECKED) {
			final TextView welcomeTextView = (TextView) enrollmentView.findViewById(R.id.welcomeTextView);
			// The first call stores the layout's original welcome text in the view tag; later
			// calls start again from that text, so the suffix is never added twice.
			if (welcomeTextView.getTag() == null) {
				welcomeTextView.setTag(welcomeTextView.getText().toString());
			}
			// Example: original text "Welcome." becomes "Welcome. " plus either the free or the
			// not-free sentence.
			StringBuilder welcomeText = new StringBuilder((String) welcomeTextView.getTag());
			welcomeText.append(" ");

			// Takes the ineligible reasons kept by the profile, so showIneligibleDialog has them
			// after any refresh.
			ineligibleReasons = pm.getMobileDepositsEnrollmentErrors();
			Boolean feeApplicable = pm.getDepositsFeeApplicable();
			// Only an explicit TRUE counts as fee applicable; null and FALSE both take the free
			// branch below.
			if ((feeApplicable != null) && (feeApplicable == true)) {
				welcomeText.append(getString(R.string.deposits_enrollment_not_free_text));
				welcomeTextView.setText(welcomeText);
				final TextView whatItCostsTextView = (TextView) enrollmentView.findViewById(R.id.whatItCostsTextView);
				// The fee is formatted with a dollar sign, grouping and two decimals; for example
				// 1.5 gives "$1.50" and 1234.5 gives "$1,234.50".
				whatItCostsTextView.setText(getString(R.string.depostis_what_it_costs__not_free_details,  new DecimalFormat("$#,##0.00").format(pm.getDepositsFeeAmount())));
			}
			else if ((feeApplicable == null) || ((feeApplicable != null) &&(feeApplicable == false))) {
				welcomeText.append(getString(R.string.deposits_enrollment_free_text));
				welcomeTextView.setText(welcomeText);
			}
		}

		// Marks the page as filled so showAppropriateTryAgainView can skip another refresh.
		enrollmentViewLoaded = true;
	}

	/**
	 * Builds the tombstone screen whose button lets the member retry the chain.
	 */
	private void setupTombstoneViews(LayoutInflater inflater, View view) {
		tombstoneView = inflater.inflate(R.layout.tombstone_view, null, false);
		tombstoneButton = (Button) tombstoneView.findViewById(R.id.button);

		tombstoneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((NFCUApplication) DepositsHomeFragment.this.getActivity().getApplication()).getRestManager().evictResponse(EnrollmentCheckOperation.Response.class);
				// Removing the cached enrollment check response above makes EnrollmentCheck
				// request a new one for the statuses it rechecks.
				orchestration.execute();
			}

		});
	}

	/**
	 * Picks the screen from the cached state, then starts the chain if this is a fresh creation.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Both receivers require the sender to hold this permission; they stay registered only
		// between onResume and onPause.
		this.getActivity().registerReceiver(workflowReceiver, workflowFilter, "com.ralnetra.android.perm.USES_REST", null);
		this.getActivity().registerReceiver(historyReceiver, historyFilter, "com.ralnetra.android.perm.USES_REST", null);

		// Screen choice order: a successful cached account list for an enrolled member shows the
		// list; any status other than NOT_ENROLLED or NOT_ELIGIBLE shows the tombstone; otherwise
		// the enrollment page is shown.
		final ProfileManager pm = ((NFCUApplication) this.getActivity().getApplication()).getProfileManager();
		final EligibleAccountsOperation.Response response = OperationIntentFactory.getRestResponse(
				(NFCUApplication) this.getActivity().getApplication(), EligibleAccountsOperation.Response.class);
		// A cached successful response alone is not enough; the member must also be ENROLLED, or
		// the account list would be shown before enrollment.
		if (!(response == null) && (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) && 
				(pm.getMobileDepositsStatus() == EnrollmentStatus.ENROLLED)) {
			accounts = response.eligibleAccounts.data.account;
			defaultViewAdapter.setAccounts(accounts);
			showDefault();
		}
		else if ((pm.getMobileDepositsStatus() != EnrollmentStatus.NOT_ENROLLED) &&
				(pm.getMobileDepositsStatus() != EnrollmentStatus.NOT_ELIGIBLE)) {
			// The button is made visible before the screen is swapped in.
			tombstoneButton.setVisibility(View.VISIBLE);
			showTombstone();
		}
		else {
			showEnrollment();
		}
		
		// False after a restore or an earlier pause, so coming back from a child activity lets the
		// paused step continue rather than restarting the chain.
		if (refresh) {
			orchestration.execute();
		}
	}

	/**
	 * Stops receiving broadcasts while paused and marks later resumes as not needing a restart.
	 */
	@Override
	public void onPause() {
		super.onPause();
		this.getActivity().unregisterReceiver(workflowReceiver);
		this.getActivity().unregisterReceiver(historyReceiver);

		// From now on onResume only redraws the screen; the chain moves on through the registered
		// callbacks.
		refresh = false;
	}

	/**
	 * Request codes are ignored; the result goes to whichever step is registered as
	 * activityResultCallback.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// activityResultCallback is set only for a step paused on a child activity.
		activityResultCallback.onResult(requestCode, resultCode, data);
	}

	/**
	 * Saves the shared chain state read back in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Both arrays are never null, since they start empty and are only replaced by other
		// arrays.
		outState.putParcelableArray(EXTRA_MD_ACCOUNTS, accounts);

		outState.putParcelableArray(EXTRA_INELIGIBLE_REASONS, ineligibleReasons);
        
		outState.putParcelable(EXTRA_FEE_ACCOUNT, feeAccount);

		// A null step is saved when the chain has finished, so nothing is resumed later.
		outState.putString(EXTRA_CURRENT_STEP, currentStep);
	}

	/**
	 * Called by the progress dialog when its wait ends without a response; the chain stays paused
	 * and the member gets a retry screen.
	 */
	@Override
	public void hardStopReached() {
		/*
		 * Any service interaction that does not provide a response back via the broadcast mechanism uses the hardstop implementation to 
		 * display an error to the user.
		 */
		this.getActivity().runOnUiThread(new Runnable(){

			@Override
			public void run() {
				// Dialog and view changes are made inside runOnUiThread, which puts them on the UI
				// thread.
				DialogFragment dialog = dialogFactory.createGenericNetworkDialog();
				dialog.show(getFragmentManager(), "alert");
				// Gives the member a way to restart the chain after the network failure.
				showAppropriateTryAgainView();
			}

		});
	}

	/**
	 * Sets the action bar title once the host activity exists; the host is assumed to be an
	 * ActionBarActivity.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.nav_deposits);
	}

	/* --------------------------------------------------------------------
	 *
	 * Enrollment workflow callbacks for receiving broadcasts w/ operation
	 * and activity results.
	 *
	 * -------------------------------------------------------------------- */

	class WorkflowBroadcastReceiver extends BroadcastReceiver {

		/**
		 * Handles every workflow response type; only the step registered as operationCallback and
		 * interested in the response's type receives it.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// The response object is looked up by the intent's extras, not read from the intent
			// itself.
			final Operation.OperationResponse response = OperationIntentFactory.getRestResponse((NFCUApplication) getActivity().getApplication(), intent.getExtras());
			// A response for a step that is no longer paused, such as a late or repeated
			// broadcast, is logged and dropped rather than moving the chain.
			if ((operationCallback != null) && (operationCallback.interested(response))) {
				operationCallback.onResult(response);
			}
			else {
				Log.e(TAG, "Operation callback is invalidly null for response: " + response.getClass().getName());
			}
		}

	}

	/**
	 * Handles the deposit history response started by the View Deposits button, apart from the
	 * enrollment chain.
	 */
	class HistoryBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The response is read from the cached history result, not from the intent's extras.
			final DepositHistoryOperation.Response response = 	OperationIntentFactory.getRestResponse((NFCUApplication) getActivity().getApplication(), DepositHistoryOperation.Response.class);
			//dismiss progress
			AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

			// Success opens the history screen; the cached response is expected to be there when
			// this broadcast arrives.
			if (response.depositHistory.status == Operation.ResponsePayload.Status.SUCCESS) {
				//launch deposits history activity
				Intent forward = new Intent(getActivity(), DepositsHistoryActivity.class);
				startActivity(forward);
			}
			//error code MD09 also leads to the history activity
			else if ((response.depositHistory.errors.length > 0) && TextUtils.equals("MD09", response.depositHistory.errors[0].errorCode)) {
				Intent forward = new Intent(getActivity(), DepositsHistoryActivity.class);
				startActivity(forward);
			}
			else {
				// Any other failure shows an alert built from the response.
				final DialogFragment dialog = dialogFactory.createDialog(response);
				dialog.show(getFragmentManager(), "alert");
			}
		}

	}

	/**
	 * Implemented by steps that pause for a REST response; interested filters out responses meant
	 * for other steps.
	 */
	interface OperationCallback {
		public boolean interested(Operation.OperationResponse response);
		public void onResult(Operation.OperationResponse response);
	}

	/**
	 * Implemented by steps that pause for a child activity; the request code is passed on but the
	 * steps shown do not read it.
	 */
	interface ActivityResultCallback {
		public void onResult(int requestCode, int resultCode, Intent data);
	}


	/* --------------------------------------------------------------------
	 *
	 * State/Screen display methods
	 *
	 * -------------------------------------------------------------------- */

	private void showDefault() {
		// Each screen switch also records a page view for analytics.
		AnalyticsTracker.trackPageView(getActivity(), "m:and:mobdep");
		showView(defaultView);
	}

	private void showEnrollment() {
		AnalyticsTracker.trackPageView(getActivity(), "m:and:mobdep:enrollment");
		showView(enrollmentView);
	}

	private void showTombstone() {
		AnalyticsTracker.trackPageView(getActivity(), "m:and:mobdep:tombstone");
		showView(tombstoneView);
	}

	/**
	 * Swaps the given screen into the fragment's root FrameLayout as its only child.
	 */
	private void showView(final View viewToUse) {
		final FrameLayout view = (FrameLayout) getView();
		// A view can have only one parent, so it is first detached from any other parent.
		if ((viewToUse.getParent() != null) && (view != viewToUse.getParent())) {
			ViewGroup parent = (ViewGroup) viewToUse.getParent();
			parent.removeView(viewToUse);
		}

		// The swap happens only when the root already holds a different first child; if the view
		// is already showing, nothing changes.
		if ((view != null) && (view.getChildCount() > 0) && (view.getChildAt(0) != viewToUse)) {
			view.removeAllViews();

			// Adding is posted to the root's message queue, so it runs after the current layout
			// pass has handled the removal.
			view.post(new Runnable(){
				@Override
				public void run() {
					view.addView(viewToUse);
				}
			});
		}
	}

	/**
	 * Picks the retry screen: the tombstone with its button for statuses other than NOT_ENROLLED
	 * and NOT_ELIGIBLE, otherwise the enrollment page.
	 */
	private void showAppropriateTryAgainView() {
		final ProfileManager pm = ((NFCUApplication) this.getActivity().getApplication()).getProfileManager();
		// Same status test as onResume, so a retry lands on the same screen a fresh resume would
		// pick.
		if ((pm.getMobileDepositsStatus() != EnrollmentStatus.NOT_ENROLLED) &&
				(pm.getMobileDepositsStatus() != EnrollmentStatus.NOT_ELIGIBLE)) {
			showTombstone();
			tombstoneButton.setVisibility(View.VISIBLE);
		}
		else {
			// If the page has not been filled yet, it is refreshed before it is shown.
			if (enrollmentViewLoaded) {
				showEnrollment();
			}
			else {
				refreshEnrollmentView();
			}
			showEnrollment();
		}
	}

	/**
	 * Shows the reasons from ineligibleReasons in a dialog; it reads the first entry, so callers
	 * set the array from a failed response first.
	 */
	private void showIneligibleDialog() {
		//setup alert dialog
		tombstoneButton.setVisibility(View.VISIBLE);
		
		// Phones get a dialog that offers to contact the call center; other devices get a plain OK
		// dialog.
		boolean telephonySupported = AndroidUtils.isTelephonySupported(getActivity().getApplicationContext());

		//build the message
		boolean multipleErrors = false;
        StringBuilder message = new StringBuilder();
        // Only the first reason's code picks the format: MD01, MD02 or MD03 gives a bulleted list
        // with a header and contact line; other codes give the messages joined by spaces.
        if ((TextUtils.equals("MD01",ineligibleReasons[0].errorCode)) || (TextUtils.equals("MD02",ineligibleReasons[0].errorCode))
        		|| TextUtils.equals("MD03",ineligibleReasons[0].errorCode)) {
        	multipleErrors = true;
        }
        // Example: reasons A (code MD02) and B give the header, a blank line, "• A", "• B", then
        // the contact sentence after another blank line.
        if (multipleErrors) {
        	message.append("We are unable to process your enrollment at this time. Reasons include:\n");
        }
		// Example without the list format: messages "A" and "B" give "A B ", each followed by a
		// space.
		for (Operation.ResponsePayload.Error e : ineligibleReasons) {
			if (multipleErrors) {
				message.append("\n\u2022 ");
			}
			message.append(e.errorMsg);
			if (!(multipleErrors)) {
				message.append(" ");
			}
		}
		// The call center number comes from a string resource and is added only in the list
		// format.
		if (multipleErrors) {
            String phoneNum = getString(R.string.navy_federal_call_center_number);
            message.append("\n\nFor more info, please contact us at " + phoneNum + ".");
		}
	
		Bundle args = new Bundle();
		args.putString("dialog_fragment_title", getString(R.string.deposits_ineligible_dialog_title_text));
		args.putString("dialog_fragment_message", message.toString());
		DialogFragment dialog;
		// Both dialog classes take the same title and message arguments.
		if (telephonySupported) {
			dialog = (DialogFragment) Fragment.instantiate(getActivity(), ContactUsDialogFragment.class.getName(), args);
		}
		else {
			dialog = (DialogFragment) Fragment.instantiate(getActivity(), OkDialogFragment.class.getName(), args);
		}
		// Posted so the dialog shows after any progress dialog dismissal already in progress.
		postAlertDialog(dialog);
	}

	/**
	 * Shows the dialog with the "alert" tag on the next pass of the view's message queue; a null
	 * dialog is skipped.
	 */
	private void postAlertDialog(final DialogFragment dialog) {
		/*
		 * This method is intended for response based alerts where the system may be presenting a progress dialog.
		 */
		this.getView().post(new Runnable() {

			@Override
			public void run() {
				if (dialog != null) {
					dialog.show(getFragmentManager(), "alert");
				}
			}

		});
	}

	/**
	 * Posts the progress dialog to the view's queue and reuses a "progress" dialog if one is
	 * already in the fragment manager, so repeated steps do not stack dialogs.
	 */
	private void postProgressDialog(final Bundle args) {
		/*
		 * Shows the progress dialog, reusing one that is already present.
		 */
		this.getView().post(new Runnable() {

			@Override
			public void run() {
				if (getFragmentManager() != null) {
					DialogFragment dialog = null;
					// A new dialog is created with args only when none is present; an existing one
					// keeps its own message.
					if (getFragmentManager().findFragmentByTag("progress")==null) {
						dialog = (DialogFragment) Fragment.instantiate(getActivity(), NfcuProgressDialogFragment.class.getName(), args);
					}
					else {
						dialog = (DialogFragment) getFragmentManager().findFragmentByTag("progress");
					}
					// A dialog already added is not shown again, which would fail.
					if (!(dialog.isAdded())) {
						dialog.show(getFragmentManager(), "progress");
					}
				}
			}

		});
	}
	
	/* --------------------------------------------------------------------
	 *
	 * Enrollment orchestration steps/elements
	 *
	 * -------------------------------------------------------------------- */

	class CameraCheck extends EnrollmentOrchestration {
		
		/**
		 * Passes when the device has a camera whose picture sizes meet the minimum resolution;
		 * otherwise the chain stops here.
		 */
		@Override
		protected boolean doExecute() {
			return isSupportedCamera();
		}

		/**
		 * Checks presence before resolution, so the camera is opened only on devices that report
		 * one.
		 */
		private boolean isSupportedCamera() {
			boolean supported = cameraExists() && meetsResolutionRequirement();
			// The dialog needs an attached fragment; when detached, the step still returns false
			// but shows nothing.
			if (!supported && DepositsHomeFragment.this.isAdded()) {
				Bundle args = new Bundle();
				args.putString("dialog_fragment_title", getString(R.string.camera_requirement_not_met_dialog_title));
				args.putString("dialog_fragment_message", getString(R.string.camera_requirement_not_met_dialog_text));
				DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(), OkDialogFragment.class.getName(), args);
				dialog.show(getFragmentManager(), "alert");
				showAppropriateTryAgainView();
			}
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "Is device's camera supported for mobile deposits? " + supported);
			}
			return supported;
		}
		
		/**
		 * Reports false when the activity or package manager is missing instead of throwing.
		 */
		private boolean cameraExists() {
			boolean exists = false;
			try {
				// FEATURE_CAMERA is the platform's flag for a camera on the device.
				exists = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
			}
			catch(NullPointerException e) {
				exists = false; //no activity or package manager, assume no camera
			}
			
			return exists;
		}

		/**
		 * Opens the default camera, reads its picture sizes and looks for one that meets both
		 * minimum dimensions.
		 */
		private boolean meetsResolutionRequirement() {
			boolean meetsRequirement = false;
			Camera cam = null;
				try {
					// Camera.open can throw or return null when the camera is busy or missing; any
					// exception below counts as failing the check.
					cam = Camera.open();
					Camera.Parameters params = cam.getParameters();
					List<Camera.Size> sizes = params.getSupportedPictureSizes();
					// The sizes are sorted with CameraSizeComparator before the search; the search
					// stops at the first size meeting both limits.
					Collections.sort(sizes, new CameraSizeComparator());
					//at least one picture size must be 1600x1200 or larger
					for (Camera.Size size : sizes) {
						// Height and width are checked against separate constants; both must be
						// met by the same size.
						if ((size.height >= Constants.DEPOSITS_MIN_HEIGHT_RESOLUTION) && (size.width >= Constants.DEPOSITS_MIN_LENGTH_RESOLUTION)) {
							meetsRequirement=true;
							break;
						}
					}
					
				}
				catch (Exception e) {
					meetsRequirement = false;
				}
				finally {
					// The camera is released in every case, including after an exception, so other
					// apps and the deposit capture screen can open it.
					if (cam != null) {
						cam.release();
					}
				}

			return meetsRequirement;
		}
		
	}

	/**
	 * Makes sure the server-side enrollment check has run and branches on the profile's enrollment
	 * status.
	 */
	class EnrollmentCheck extends EnrollmentOrchestration implements OperationCallback {

		@Override
		protected boolean doExecute() {
			boolean proceed = false;

			final ProfileManager pm = 
					((NFCUApplication) getActivity().getApplication()).getProfileManager();
			
			final EnrollmentCheckOperation.Response response = 
					OperationIntentFactory.getRestResponse(
							(NFCUApplication) getActivity().getApplication(), EnrollmentCheckOperation.Response.class);
			// A new check is requested only for UNCHECKED, NOT_ELIGIBLE or
			// ENROLLED_NO_LONGER_ELIGIBLE with no cached response; the tombstone button removes
			// the cached response to force this path.
			if (((pm.getMobileDepositsStatus() == EnrollmentStatus.UNCHECKED) || 
					(pm.getMobileDepositsStatus() == EnrollmentStatus.NOT_ELIGIBLE) || 
					(pm.getMobileDepositsStatus() == EnrollmentStatus.ENROLLED_NO_LONGER_ELIGIBLE)) && (response == null)) {
				//Handle the situation where the system has not checked for eligibility
				//clear eligible accounts
				accounts = new EligibleAccount[0];
				//clear ineligible reasons
				ineligibleReasons = new Operation.ResponsePayload.Error[0];
				//clear fee account
				feeAccount = null;

				final Bundle args = new Bundle();
				args.putString("dialog_fragment_message", 
						DepositsHomeFragment.this.getString(R.string.dialog_progress_loading_deposits_text));
				postProgressDialog(args);

				// invoke enrollment check service
				Context c = DepositsHomeFragment.this.getActivity().getApplicationContext();
				final EnrollmentCheckOperation.Request request = new EnrollmentCheckOperation.Request();
				Intent service = OperationIntentFactory.createIntent(c, request);
				getActivity().startService(service);
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "Enrollment hasn't been checked, will invoke EnrollmentCheckOperation and pause chain");
				}
			}
			else {
				if ((pm.getMobileDepositsStatus() == EnrollmentStatus.NOT_ELIGIBLE)) {
					if (Log.isLoggable(TAG, Log.DEBUG)) {
						Log.d(TAG, "EnrollmentCheckOperation.Response failure received, but user is not eligible.  Calling next in chain");
					}
					refreshEnrollmentView();
					// NOT_ELIGIBLE members continue down the chain with their reasons kept;
					// EligibilityCheck later stops the chain and shows them.
					ineligibleReasons = response.getPayload().errors;
					proceed = true;
				}
				else if (pm.getMobileDepositsStatus() == EnrollmentStatus.ENROLLED_NO_LONGER_ELIGIBLE) {
					if (Log.isLoggable(TAG, Log.DEBUG)) {
						Log.d(TAG, "EnrollmentCheckOperation.Response failure received, user enrolled but no longer eligible.  Halting chain");
					}					
					ineligibleReasons = response.getPayload().errors;					
					// A member who was enrolled but is no longer eligible is shown the reasons,
					// and the chain stops here without moving on.
					showIneligibleDialog();
					showAppropriateTryAgainView();					
				}
				else {
					if (Log.isLoggable(TAG, Log.DEBUG)) {
						Log.d(TAG, "Enrollment has already been checked, calling next in chain");
					}
					proceed = true; //check has already been performed, proceed in chain
				}
			}

			return proceed;
		}

		/**
		 * Takes only enrollment check responses, so a late response for another step is not
		 * handled here.
		 */
		@Override
		public boolean interested(Operation.OperationResponse response) {
			return (response instanceof EnrollmentCheckOperation.Response);
		}

		/**
		 * Handles the check response: success moves on; failure branches on the status the profile
		 * now holds.
		 */
		@Override
		public void onResult(Operation.OperationResponse result) {
			final EnrollmentCheckOperation.Response response = (EnrollmentCheckOperation.Response) result;
			final ProfileManager pm = ((NFCUApplication) getActivity().getApplication()).getProfileManager();
			//dismiss progress
			AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

			// A successful check refreshes the enrollment page, since fee details may now be
			// known.
			if (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
				refreshEnrollmentView();
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "EnrollmentCheckOperation.Response successfully received, calling next in chain");
				}
				next();
			} 
			else {
				// Same handling as the cached NOT_ELIGIBLE case in doExecute.
				if (pm.getMobileDepositsStatus() == EnrollmentStatus.NOT_ELIGIBLE) {
					if (Log.isLoggable(TAG, Log.DEBUG)) {
						Log.d(TAG, "EnrollmentCheckOperation.Response failure received, but user is not eligible.  Calling next in chain");
					}
					refreshEnrollmentView();
					ineligibleReasons = response.getPayload().errors;
					next();
				}
				else if (pm.getMobileDepositsStatus() == EnrollmentStatus.ENROLLED_NO_LONGER_ELIGIBLE) {
					if (Log.isLoggable(TAG, Log.DEBUG)) {
						Log.d(TAG, "EnrollmentCheckOperation.Response failure received, user enrolled but no longer eligible.  Halting chain");
					}					
					ineligibleReasons = response.getPayload().errors;
					showIneligibleDialog();
					showAppropriateTryAgainView();					
				}
				else {
					if (Log.isLoggable(TAG, Log.INFO)) {
						Log.i(TAG, "EnrollmentCheckOperation.Response failure, stopping chain");
					}
					// Any other failure shows an alert built from the response and offers a retry;
					// the chain stays stopped.
					final DialogFragment dialog = dialogFactory.createDialog(response);
					postAlertDialog(dialog);
					showAppropriateTryAgainView();
				}
			}
		}
	}

	/**
	 * Waits for the member to tap Enroll unless already enrolled.
	 */
	class EnrollmentAcceptance extends EnrollmentOrchestration {

		public EnrollmentAcceptance() {
			super();
		}

		@Override
		protected boolean doExecute() {
			boolean proceed = false;

			final ProfileManager pm = 
					((NFCUApplication) getActivity().getApplication()).getProfileManager();

			// Only ENROLLED skips the wait; NOT_ELIGIBLE members also see the enroll page before
			// EligibilityCheck.
			if (pm.getMobileDepositsStatus() == EnrollmentStatus.ENROLLED) {
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "Enrollment acceptance not needed, calling next in chain");
				}
				proceed = true; //already enrolled, this step is complete
			} 
			else {
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "Requiring acceptance, pausing chain until input from user is received");
				}
				//not enrolled, configure event listener for enroll button
				enrollmentButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Log.isLoggable(TAG, Log.DEBUG)) {
							Log.d(TAG, "Enrollment acceptance received, calling next in chain");
						}
						// The tap continues the chain with TermsAndConditions.
						next();
					}

				});

				// Shows the page whose button now carries the listener; on recreation resume runs
				// this step again so the new button gets it.
				showEnrollment();
			}

			return proceed;
		}

	}

	/**
	 * Final step: always requests the deposit-eligible accounts and fills the list when they
	 * arrive.
	 */
	class EligibleAccounts extends EnrollmentOrchestration implements OperationCallback {

		@Override
		protected boolean doExecute() {
			boolean proceed = false;

			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "Eligible accounts needed to populate adapter, invoking EligibleAccountsOperation and pausing chain for result");
			}
			//invoke eligible accounts operation			
			final EligibleAccountsOperation.Request request = new EligibleAccountsOperation.Request();
			// The request is always sent; the cache is checked only to decide whether to show a
			// progress dialog.
			final Intent forward = OperationIntentFactory.createIntent(getActivity().getApplicationContext(), request);
			//if accounts not cached, then show loading modal		
			final EligibleAccountsOperation.Response response = 
					OperationIntentFactory.getRestResponse(
							(NFCUApplication) getActivity().getApplication(), EligibleAccountsOperation.Response.class);
			// With a successful cached list already on screen from onResume, the refresh runs
			// without a progress dialog.
			if (response == null) {
				final Bundle args = new Bundle();
				args.putString("dialog_fragment_message", 
						DepositsHomeFragment.this.getString(R.string.dialog_progress_loading_deposits_text));
				postProgressDialog(args);
			}		
			else if (response.getPayload().status == Operation.ResponsePayload.Status.FAILED) {
				//cached response failed, show loading modal as well
				final Bundle args = new Bundle();
				args.putString("dialog_fragment_message", 
						DepositsHomeFragment.this.getString(R.string.dialog_progress_loading_deposits_text));
				postProgressDialog(args);
			}
			// Started after the progress dialog has been posted, so the dialog is queued before
			// the response can arrive.
			DepositsHomeFragment.this.getActivity().startService(forward);

			// Always pauses; onResult ends the chain.
			return proceed;
		}

		@Override
		public boolean interested(Operation.OperationResponse response) {
			return (response instanceof EligibleAccountsOperation.Response);
		}

		@Override
		public void onResult(Operation.OperationResponse result) {
			final EligibleAccountsOperation.Response response = 
					(EligibleAccountsOperation.Response) result;
			//dismiss progress
			AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");
			// Status is read from the eligibleAccounts payload of the response.
			if (response.eligibleAccounts.status == Operation.ResponsePayload.Status.SUCCESS) {
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "EligibleAccountsOperation.Response successfully received, setting accounts on adapter and calling next in chain");
				}
				// Replaces the shared accounts array, used by the list and by both deposit
				// screens.
				accounts = response.eligibleAccounts.data.account;
				defaultViewAdapter.setAccounts(accounts);
				//display available accounts for deposit
				showDefault();
				// This is the last step, so next() clears the callbacks and sets currentStep to
				// null.
				next();
			} 
			else {
				if (Log.isLoggable(TAG, Log.INFO)) {
					Log.i(TAG, "EligibleAccountsOperation.Response failure received, halting chain");
				}
				// On failure the member gets an alert and the retry screen; accounts keep their
				// earlier value.
				final DialogFragment dialog = dialogFactory.createDialog(response);
				postAlertDialog(dialog);
				showAppropriateTryAgainView();
			}
		}

	}

	/**
	 * Stops the chain for members whose status is NOT_ELIGIBLE and shows why.
	 */
	class EligibilityCheck extends EnrollmentOrchestration {

		@Override
		protected boolean doExecute() {
			boolean proceed = false;

			final ProfileManager pm = 
					((NFCUApplication) getActivity().getApplication()).getProfileManager();
			// The reasons were set earlier by EnrollmentCheck, so the dialog has entries to show.
			if (pm.getMobileDepositsStatus() == EnrollmentStatus.NOT_ELIGIBLE) {
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "Member is not eligible, showing reasons dialog and halting chain");
				}
				// nothing else to do, user is not eligible

				// show the dialog
				showIneligibleDialog();
				// make sure try again button is there
				showAppropriateTryAgainView();
			} 
			else {
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "Member is eligible, calling next in chain");
				}
				// Clears reasons left from an earlier run so an eligible member carries no stale
				// reasons.
				ineligibleReasons = new Operation.ResponsePayload.Error[0]; //in the event we reset
				proceed = true; //eligible to proceed with the next step
			}

			return proceed;
		}

	}

	/**
	 * Gets the current terms from the server and has the member accept them when they are needed.
	 */
	class TermsAndConditions extends EnrollmentOrchestration implements OperationCallback, ActivityResultCallback {

		@Override
		protected boolean doExecute() {
			boolean proceed = false;

			final ProfileManager pm = 
					((NFCUApplication) getActivity().getApplication()).getProfileManager();
			//terms are needed unless the member is enrolled and no updated terms are required
			if ((pm.getMobileDepositsStatus() != EnrollmentStatus.ENROLLED) || 
					(pm.getMobileDepositsStatus() == EnrollmentStatus.ENROLLED && // make sure we still have something to update
					pm.isDepositsUpdateTerms())) {
				// Terms are needed for any member who is not ENROLLED, and for an ENROLLED member
				// only when the profile flags updated terms.
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "Updated terms and conditions required, will invoke ViewTermsOperation and pause chain");
				}
				final ViewTermsOperation.Request request = new ViewTermsOperation.Request();
				// The request carries the member type from the profile.
				request.memberAccountType = pm.getMemberType();

				final Bundle args = new Bundle();
				args.putString("dialog_fragment_message", 
						DepositsHomeFragment.this.getString(R.string.dialog_progress_loading_deposits_text));
				postProgressDialog(args);
				Intent service = OperationIntentFactory.createIntent(getActivity().getApplicationContext(), request);
				getActivity().startService(service);
			} 
			else {
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "Updated terms and conditions not necessary, calling next in chain");
				}
				proceed = true;
			}

			return proceed;
		}

		/**
		 * Result of the terms screen: RESULT_OK moves on; cancel or decline leaves the chain
		 * stopped with a retry screen.
		 */
		@Override
		public void onResult(int requestCode, int resultCode, Intent data) {
			// Any result other than RESULT_OK, including the back button, is treated as a decline.
			if (resultCode == Activity.RESULT_OK) {
				//user accepted t&c
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "Terms and Conditions accepted, calling next in chain");
				}
				next();
			} 
			else {
				//user declined t&c
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "Terms and Conditions declined, halting chain");
				}
				showAppropriateTryAgainView();
			}
		}

		@Override
		public boolean interested(Operation.OperationResponse response) {
			return (response instanceof ViewTermsOperation.Response);
		}

		@Override
		public void onResult(Operation.OperationResponse result) {
			final ViewTermsOperation.Response response = (ViewTermsOperation.Response) result;
			//dismiss progress
			AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

			// Terms are opened only after their data has loaded successfully.
			if (response.viewTerms.status == Operation.ResponsePayload.Status.SUCCESS) {
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "ViewTermsOperation.Response successfully received, invoking activity and pausing chain for result");
				}
				final Intent forward = new Intent(getActivity(), TermsAndConditionsActivity.class);
				// The chain stays on this step until onActivityResult delivers the screen's result
				// here.
				startActivityForResult(forward, ACTIVITY_TERMS_AND_CONDITIONS);
			} 
			else {
				if (Log.isLoggable(TAG, Log.INFO)) {
					Log.i(TAG, "ViewTermsOperation.Response failure received, halting chain");
				}					
				final DialogFragment dialog = dialogFactory.createDialog(response);
				postAlertDialog(dialog);
				showAppropriateTryAgainView();
			}
		}

	}

	/**
	 * Runs the MFA risk check for deposits and, when the server asks for it, the challenge screen.
	 */
	class MultiFactorAuthentication extends EnrollmentOrchestration implements OperationCallback, ActivityResultCallback {

		@Override
		protected boolean doExecute() {
			boolean proceed = false;

			final MFAManager manager = ((NFCUApplication) getActivity().getApplication()).getMFAManager();

			// Members already authenticated for the deposit feature skip the risk check.
			if (manager.getFeatureStatus(MFARiskCheckOperation.Request.TransType.DEP) != FeatureStatus.AUTHENTICATED) {

				//not authenticated for the feature, invoke MFA risk check
				final MFARiskCheckOperation.Request request = AndroidUtils.createMFARiskCheckRequest(DepositsHomeFragment.this.getActivity(),
						MFARiskCheckOperation.Request.TransType.DEP);

				final Bundle args = new Bundle();
				args.putString("dialog_fragment_message", 
						DepositsHomeFragment.this.getString(R.string.dialog_progress_loading_deposits_text));
				postProgressDialog(args);

				Context c = DepositsHomeFragment.this.getActivity().getApplicationContext();
				Intent service = OperationIntentFactory.createIntent(c, request);
				getActivity().startService(service);

				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "MFA is required, invoking MFARiskCheckOperation and pausing chain for result");
				}
			} 
			else {
				//already authenticated for the feature
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "MFA is not required, calling next in chain");
				}
				proceed = true;
			}

			return proceed;
		}

		/**
		 * Result of the challenge screen: RESULT_OK moves on; failure or cancel leaves the retry
		 * screen.
		 */
		@Override
		public void onResult(int requestCode, int resultCode, Intent data) {
			if (resultCode == Activity.RESULT_OK) {
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "Member has passed MFA for feature, calling next in chain");
				}
				next();
			}
			else {
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "Member has failed or canceled MFA for feature, halting chain");
				}
				showAppropriateTryAgainView();
			}
		}

		@Override
		public boolean interested(Operation.OperationResponse response) {
			return (response instanceof MFARiskCheckOperation.Response);
		}

		@Override
		public void onResult(Operation.OperationResponse result) {
			final MFARiskCheckOperation.Response response = (MFARiskCheckOperation.Response) result;
			//dismiss progress
			AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

			// Success means the risk check passed without a challenge.
			if (response.riskCheck.status == Operation.ResponsePayload.Status.SUCCESS) {

				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "MFARiskCheckOperation.Response successfully received, MFA not required; calling next in chain");
				}
				next();
			}
			//AA05 means the member must be challenged, any other error halts the chain
			else {
				// Stays null when the failure carries no errors; TextUtils.equals then returns
				// false and the alert branch runs.
				String errorCode = null;
				if (response.riskCheck.errors.length > 0) {
					errorCode = response.riskCheck.errors[0].errorCode;
				}

				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "Unsuccessful receipt MFA Risk Check, received error code: " + errorCode);
				}

				// Only the first error's code is compared; AA05 starts the challenge, and any
				// other code stops the chain.
				if (TextUtils.equals("AA05", errorCode)) {

					if (Log.isLoggable(TAG, Log.DEBUG)) {
						Log.d(TAG, "MFARiskCheckOperation.Response failure, requires MFA for member; invoking activity and pausing chain for result");
					}
					final Intent forward = new Intent(getActivity(), MFARiskChallengeActivity.class);
					// The deposit transaction type is passed as a Parcelable extra to the
					// challenge screen.
					forward.putExtra("com.navyfedral.android.EXTRA_MFA_TRANS_TYPE", (Parcelable) MFARiskCheckOperation.Request.TransType.DEP);
					startActivityForResult(forward, ACTIVITY_MFA_CHALLENGE);
				} 
				else {
					if (Log.isLoggable(TAG, Log.INFO)) {
						Log.i(TAG, "MFARiskCheckOperation.Response failure received, halting chain");
					}					
					final DialogFragment dialog = dialogFactory.createDialog(response);
					postAlertDialog(dialog);
					showAppropriateTryAgainView();
				}

			}
		}

	}

	/**
	 * Has the member choose the account that pays the service fee when one is required.
	 */
	class FeeAccountSelection extends EnrollmentOrchestration implements OperationCallback, ActivityResultCallback {

		@Override
		protected boolean doExecute() {
			boolean proceed = false;

			final ProfileManager pm = 
					((NFCUApplication) getActivity().getApplication()).getProfileManager();
			// Required when the profile flags a fee update, or for a NOT_ENROLLED member whose fee
			// flag is TRUE; Boolean.TRUE.equals treats null as no fee.
			if ((pm.isDepositsUpdateFee()) || ((pm.getMobileDepositsStatus() == EnrollmentStatus.NOT_ENROLLED) && (Boolean.TRUE.equals(pm.getDepositsFeeApplicable())))) {
				//prompt for service fee account

				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "Update Fee Account required, invoking EligibleAccountsOperation and pausing chain for result");
				}
				//invoke operation
				final FeeEligibleAccountsOperation.Request request = new FeeEligibleAccountsOperation.Request();
				// Sends a fee-eligible accounts request, while the cache lookup below reads the
				// eligible accounts response to decide on the progress dialog.
				final Intent forward = OperationIntentFactory.createIntent(DepositsHomeFragment.this.getActivity().getApplicationContext(), request);
				//if accounts not cached, then show loading modal		
				final EligibleAccountsOperation.Response response = 
						OperationIntentFactory.getRestResponse(
								(NFCUApplication) getActivity().getApplication(), EligibleAccountsOperation.Response.class);
				// Same progress rule as EligibleAccounts: shown when there is no cached response
				// or it failed.
				if (response == null) {
					final Bundle args = new Bundle();
					args.putString("dialog_fragment_message", 
							DepositsHomeFragment.this.getString(R.string.dialog_progress_loading_deposits_text));
					postProgressDialog(args);
				}
				else if (response.getPayload().status == Operation.ResponsePayload.Status.FAILED) {
					//cached response failed, show loading modal as well
					final Bundle args = new Bundle();
					args.putString("dialog_fragment_message", 
							DepositsHomeFragment.this.getString(R.string.dialog_progress_loading_deposits_text));
					postProgressDialog(args);
				}
				// The step pauses until a response of the type named in interested arrives.
				DepositsHomeFragment.this.getActivity().startService(forward);
			} 
			else {
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "Update Fee Account not required, calling next in chain");
				}
				proceed=true;				
			}

			return proceed;
		}

		@Override
		public boolean interested(Operation.OperationResponse response) {
			// Claims eligible-accounts responses while this step is registered; EligibleAccounts
			// claims the same type only after this step has passed.
			return (response instanceof EligibleAccountsOperation.Response);
		}

		@Override
		public void onResult(Operation.OperationResponse result) {
			final EligibleAccountsOperation.Response response = (EligibleAccountsOperation.Response) result;
			final ProfileManager pm = 
					((NFCUApplication) getActivity().getApplication()).getProfileManager();
			//dismiss progress
			AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

			// On success the picker screen is opened rather than moving on; the chain waits for
			// the picked account.
			if (response.eligibleAccounts.status == Operation.ResponsePayload.Status.SUCCESS) {
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "EligibleAccountsOperation.Response successfully received, invoking activity and pausing chain for result");
				}
				//launch activity to select service fee account
				final Intent forward = new Intent(getActivity(), FeeAccountSelectionActivity.class);
				// The fee amount from the profile is passed so the picker can show it.
				forward.putExtra("com.navyfedral.android.EXTRA_SERVICE_FEE", pm.getDepositsFeeAmount());
				startActivityForResult(forward,  ACTIVITY_SELECT_SERVICE_FEE_ACCOUNT);
			}
			else {
				if (Log.isLoggable(TAG, Log.INFO)) {
					Log.i(TAG, "EligibleAccountsOperation.Response failure received, halting chain");
				}					
				final DialogFragment dialog = dialogFactory.createDialog(response);
				postAlertDialog(dialog);
				showAppropriateTryAgainView();
			}
		}

		@Override
		public void onResult(int requestCode, int resultCode, Intent data) {
			if (resultCode == Activity.RESULT_OK) {
				//user has selected an account
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "Fee Account was selected, calling next in chain");
				}
				// The picked account is kept in the shared field so Enrollment can send its id and
				// it survives recreation.
				feeAccount = (EligibleAccount) data.getParcelableExtra("com.navyfedral.android.EXTRA_ACCOUNT");
				next();
			} 
			else {
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "Member did not select a fee account, halting chain");
				}
				//user canceled service fee selection
				showAppropriateTryAgainView(); //just show button
			}
		}

	}

	/**
	 * Sends the enrollment request when the member is not enrolled or the profile flags updated
	 * terms or fee.
	 */
	class Enrollment extends EnrollmentOrchestration implements OperationCallback {

		@Override
		protected boolean doExecute() {
			boolean proceed = false;

			final ProfileManager pm = 
					((NFCUApplication) getActivity().getApplication()).getProfileManager();
			// An ENROLLED member with no pending updates skips straight to loading accounts.
			if (((pm.getMobileDepositsStatus() == EnrollmentStatus.NOT_ENROLLED) || pm.isDepositsUpdateFee() || pm.isDepositsUpdateTerms())) {

				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "Enrollment required, invoking EnrollOperation and pausing chain for result");
				}				
				//invoke enrollment operation with options dependent on presence of new terms/conditions and service fee account 
				final EnrollOperation.Request request = new EnrollOperation.Request();
				// The terms flag is sent only when the profile flags updated terms.
				if (pm.isDepositsUpdateTerms()) {
					request.termsUpdate = true;
				}
				// Same condition that made FeeAccountSelection pause for a choice, so feeAccount
				// has been set by the time this runs.
				if (pm.isDepositsUpdateFee()||((pm.getMobileDepositsStatus() == EnrollmentStatus.NOT_ENROLLED) && (Boolean.TRUE.equals(pm.getDepositsFeeApplicable())))) {
					// Only the chosen account's id is sent.
					request.svcFeeAccountId = feeAccount.accountId;
				}
				final Bundle args = new Bundle();
				args.putString("dialog_fragment_message", 
						DepositsHomeFragment.this.getString(R.string.dialog_progress_loading_deposits_text));
				postProgressDialog(args);
				getActivity().startService((OperationIntentFactory.createIntent(getActivity().getApplicationContext(), request)));
			} 
			else {
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "Enrollment not required, calling next in chain");
				}
				proceed = true;
			}

			return proceed;
		}

		@Override
		public boolean interested(Operation.OperationResponse response) {
			return (response instanceof EnrollOperation.Response);
		}

		@Override
		public void onResult(Operation.OperationResponse result) {
			final EnrollOperation.Response response = (EnrollOperation.Response) result;
			//dismiss progress
			AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

			// On success the fee account is cleared so a later run cannot reuse it.
			if (response.enroll.status == Operation.ResponsePayload.Status.SUCCESS){
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "EnrollOperation.Response successfully received, calling next in chain");
				}
				//reset fee account
				feeAccount = null;
				// Moves on to EligibleAccounts, which loads the accounts the member can now
				// deposit to.
				next();
			} 
			else {
				if (Log.isLoggable(TAG, Log.INFO)) {
					Log.i(TAG, "EnrollOperation.Response failure received, halting chain");
				}
				final DialogFragment dialog = dialogFactory.createDialog(response);
				postAlertDialog(dialog);
				showAppropriateTryAgainView();
			}
		}

	}

	/**
	 * Base step of the singly linked chain; it owns the flow between steps and the registration of
	 * callbacks.
	 */
	abstract class EnrollmentOrchestration {
		/**
		 * Null for the last step, which makes next() end the chain.
		 */
		protected EnrollmentOrchestration next;

		/**
		 * Set the next step for orchestration.  Computation complexity O(1)
		 * @param next - the next enrollment step
		 * @return the next step
		 */
		public EnrollmentOrchestration setNext(EnrollmentOrchestration next) {
			this.next = next;
			return next;
		}

		/**
		 * Executes this step, records it as the current step and moves to
		 * the next step when doExecute returns true.
		 */
		public void execute() {
			// Records this step before running it, so a state save during the pause resumes here.
			currentStep = getClass().getSimpleName();
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, getClass().getSimpleName() + ".execute()");
			}
			// A false result leaves this step current, with its callbacks already registered by
			// the previous step's next().
			if (doExecute()) {
				next();
			}
		}

		/**
		 * Resumes the step for which a resume was requested, walking the
		 * chain until the step with the given name is found.  Computational
		 * complexity O(n).
		 * 
		 * @param simpleName
		 */
		public void resume(String simpleName) {
			// Compared by simple class name, which is how currentStep stores the step.
			if (TextUtils.equals(getClass().getSimpleName(), simpleName)) {
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, getClass().getSimpleName() + " is the current step");
				}
				// Resuming does not run doExecute again, except for the step waiting on the Enroll
				// button, whose listener was on the old view. Otherwise it only routes the pending
				// broadcast or activity result back to this step by registering its callbacks.
				setupCallbacks(this);
				// Restores the current-step name, which the walk along the chain does not change.
				currentStep = getClass().getSimpleName();
				// Only EnrollmentAcceptance runs again on resume; the other steps wait for their
				// pending broadcast or activity result.
				if (this instanceof EnrollmentAcceptance) {
					execute();
				}
			}
			else {
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, getClass().getSimpleName() + " is NOT the current step, moving to next");
				}
				// An unknown name walks off the end of the chain and resumes nothing.
				if (next != null) {
					next.resume(simpleName);
				}
			}
		}

		/**
		 * Move to the next step in the encapsulated chain.  A null entry in
		 * the next position ends the orchestration.  Computation complexity O(1).
		 */
		protected void next() {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, getClass().getSimpleName() + ".next()");
			}
			// Both callbacks are cleared first, so a finished step never gets later results.
			activityResultCallback = null;
			operationCallback = null;
			// Registers the next step's callbacks before running it, so a result that arrives
			// during or after its doExecute finds a receiver.
			if (next != null) {
				setupCallbacks(next);
				next.execute();
			}
			else {
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "Nothing else in chain!  Stopping orchestration with complete execution.");
				}
				// A null current step is saved, so a recreated fragment does not resume anything.
				currentStep = null;
			}
		}

		/**
		 * Runs the step.
		 * 
		 * @return true if the step is complete and the chain should move on.
		 * False pauses the chain; the step then calls next from its
		 * callbacks once the awaited result or user action arrives.
		 */
		protected abstract boolean doExecute();

		/**
		 * Registers the given step as the operation and/or activity result
		 * callback, depending on which callback interfaces it implements.
		 * 
		 * @param orchestration - a current step which may be any step in the chain.
		 */
		protected void setupCallbacks(EnrollmentOrchestration orchestration) {
			// A step may implement both interfaces, as TermsAndConditions,
			// MultiFactorAuthentication and FeeAccountSelection do, and then fills both slots.
			if (orchestration instanceof OperationCallback) {
				operationCallback = (OperationCallback) orchestration;
			}
			if (orchestration instanceof ActivityResultCallback) {
				activityResultCallback = (ActivityResultCallback) orchestration;
			}
		}
	}
	
	/* End <<<Enrollment orchestration support elements>>>
	 * ----------------------------------------------------------------------------------------
	 */

}
