/*
 * Runs the bill-pay home screen as a chain of steps: eligibility check, enrollment lookup,
 * enrollment post, multi-factor authentication, local billers, then bills and payments. Each step
 * either lets the chain advance at once or starts a background REST operation and pauses until the
 * broadcast response reaches its callback, which may call next(). The active step's simple class
 * name is kept in currentStep, saved across recreation, and used in onCreateView and onResume to
 * rebuild the matching screen. Five prebuilt root views are swapped into the fragment's
 * FrameLayout by showView. Separate receivers handle one-off operations started from the home
 * list's header actions and items.
 */
package com.ralnetra.android.billpay.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.activity.MFARiskChallengeActivity;
import com.ralnetra.android.auth.rest.MFARiskCheckOperation;
import com.ralnetra.android.billpay.activity.AddLocalBillersActivity;
import com.ralnetra.android.billpay.activity.BillersActivity;
import com.ralnetra.android.billpay.activity.EBillDetailsActivity;
import com.ralnetra.android.billpay.activity.PaymentDetailsActivity;
import com.ralnetra.android.billpay.activity.PendingPaymentsActivity;
import com.ralnetra.android.billpay.activity.RecentPaymentsActivity;
import com.ralnetra.android.billpay.adapter.BankAccountAdapter;
import com.ralnetra.android.billpay.adapter.EbillsAndRemindersAdapter;
import com.ralnetra.android.billpay.rest.BankAccount;
import com.ralnetra.android.billpay.rest.BillPayAccountsOperation;
import com.ralnetra.android.billpay.rest.BillPayEligibilityOperation;
import com.ralnetra.android.billpay.rest.BillPayEnrollGetOperation;
import com.ralnetra.android.billpay.rest.BillPayEnrollPostOperation;
import com.ralnetra.android.billpay.rest.BillerPaymentActivityOperation;
import com.ralnetra.android.billpay.rest.BillersOperation;
import com.ralnetra.android.billpay.rest.BillsAndPaymentsOperation;
import com.ralnetra.android.billpay.rest.Ebill;
import com.ralnetra.android.billpay.rest.FileEbillOperation;
import com.ralnetra.android.billpay.rest.LocalBillersOperation;
import com.ralnetra.android.billpay.rest.Payment;
import com.ralnetra.android.billpay.rest.PaymentActivityOperation;
import com.ralnetra.android.billpay.rest.Reminder;
import com.ralnetra.android.billpay.util.BillPayUtils;
import com.ralnetra.android.common.Constants;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.adapter.DropShadowAdapterDecorator;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.rest.StatusDetail;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.ContactUsDialogFragment;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.dialog.fragment.PositiveNegativeDialogFragment;
import com.ralnetra.android.dialog.fragment.TryAgainDialogClosedListener;
import com.ralnetra.android.manager.mfa.FeatureStatus;
import com.ralnetra.android.manager.mfa.MFAManager;
import com.ralnetra.android.manager.profile.EnrollmentStatus;
import com.ralnetra.android.manager.profile.ProfileManager;
import com.ralnetra.android.manager.rest.CacheKey;
import com.ralnetra.android.manager.rest.RestManager;

/**
 * Also acts as the progress dialog's hard-stop listener and as the target of the try-again
 * dialog's button callbacks.
 */
public class BillPayHomeFragment extends NFCUFragment implements NfcuProgressDialogFragment.HardStopListener, TryAgainDialogClosedListener {

    /**
     * Debug and info logs below are written only when Log.isLoggable reports that level enabled
     * for this tag.
     */
    private static final String TAG = BillPayHomeFragment.class.getSimpleName();

    /**
     * Bundle keys used by both onSaveInstanceState and onCreate; the account and payments keys are
     * literal strings repeated in both places and must stay identical.
     */
    private static final String EXTRA_EBILLS = "com.ralnetra.android.EXTRA_EBILLS";
    private static final String EXTRA_REMINDERS = "com.ralnetra.android.EXTRA_REMINDERS";
    private static final String EXTRA_SELECTED_EBILL = "com.ralnetra.android.EXTRA_SELECTED_EBILL";
    private static final String EXTRA_CURRENT_STEP = "com.ralnetra.android.EXTRA_CURRENT_STEP";

    /**
     * The home list: header with actions, then ebills followed by reminders, then footers.
     */
    private ListView defaultView;
    /**
     * Alternative root views; each is inflated once and then only re-parented into the fragment
     * frame by showView.
     */
    private View tombstoneView, enrollView, ineligibleView, accountSelectionView;
    /**
     * The reasons text receives joined server messages, the subheader shows the ebill count, and
     * the last view shows the pending-payment count.
     */
    private TextView ineligibleReasonsTextView, defaulteBillsSubHeaderView, defaultPendingPaymentsCountView;
    private Button tombstoneButton;
    /**
     * Footer divider under the list; showHideListDivider hides it when the adapter is empty.
     */
    private ImageView listDivider;
    /**
     * Fed a merged ebills-then-reminders array plus the ebill count, which marks where reminders
     * begin.
     */
    private EbillsAndRemindersAdapter defaulteBillsViewAdapter;

    /**
     * One filter and receiver pair per one-off operation; all are registered in onResume and
     * unregistered in onPause, so responses arriving while paused are not delivered here.
     */
    private IntentFilter billPayAccountsFilter, billersFilter, billerPaymentActivityFilter, paymentActivityFilter, billsAndPaymentsFilter, fileEbillFilter;
    private BroadcastReceiver billPayAccountsReceiver, billersReceiver, billerPaymentActivityReceiver, paymentActivityReceiver, billsAndPaymentsReceiver, fileEbillReceiver;

    /**
     * Bound to the activity in onCreate; builds alert dialogs from error codes or whole responses.
     */
    private ResponseAlertDialogFactory dialogFactory;
    /**
     * Arrays start empty rather than null, so merging, length reads and saving state work before
     * any data arrives.
     */
    private Ebill[] ebills = new Ebill[0];
    private Reminder[] reminders = new Reminder[0];
    private Payment[] pendingPayments = new Payment[0];
    /**
     * Set when an ebill row is tapped and read later by BillerPaymentBroadcastReceiver to open the
     * details screen; saved across recreation.
     */
    private Ebill selectedEbill = null;

    /**
     * A single filter and receiver for every response type a chain step waits on;
     * WorkflowBroadcastReceiver hands each one to operationCallback.
     */
    private IntentFilter workflowFilter;
    private BroadcastReceiver workflowReceiver;
    /**
     * Simple class name of the active chain step, or null once the last step has advanced;
     * restored in onCreate and matched in onResume.
     */
    private String currentStep = null;
    /**
     * Point at the active step when it implements the interface; set by setupCallbacks and all
     * cleared in next(). onActivityResult and tryAgainDialogClosed forward straight to them.
     */
    private OperationCallback operationCallback;
    private ActivityResultCallback activityResultCallback;
    private DialogCallback dialogCallback;

    /**
     * Must equal the step classes' getSimpleName values, because onResume and resume() compare
     * them with currentStep. EligibilityCheck and MultiFactorAuthentication have no constant, so
     * onResume sends those names to the tombstone branch.
     */
    private static final String ENROLL_GET_STEP = "EnrollGet";
    private static final String ENROLL_POST_STEP = "EnrollPost";
    private static final String LOCAL_BILLERS_STEP = "LocalBillers";
    private static final String BILLS_AND_PAYMENTS_STEP = "BillsAndPayments";

    /**
     * Account picked in the account-selection list; EnrollPost.onDialogResult reuses it to resend
     * the enrollment post.
     */
    private BankAccount selectedAccount = null;
    /**
     * While true, onResume runs the chain from its head. It is cleared only when state is restored
     * and when MFA is failed or cancelled.
     */
    private boolean refresh = true;
    /**
     * Initial empty array handed to the account adapter; the real accounts arrive later through
     * setAccounts.
     */
    private BankAccount[] accounts = new BankAccount[0];
    private BankAccountAdapter accountSelectionAdapter;

    /**
     * Holds the bill-pay enrollment status and the eligibility errors and status details that the
     * steps branch on.
     */
    private ProfileManager profile;

    /**
     * Head of the chain; execute() on it restarts the whole flow from the eligibility check.
     */
    private EligibilityOrchestration orchestration;
    /**
     * One instance per step, created with the fragment and linked in order in onCreate.
     */
    private EligibilityCheck eligibilityCheckStep = new EligibilityCheck();
    private EnrollGet enrollGetStep = new EnrollGet();
    private EnrollPost enrollPostStep = new EnrollPost();
    private MultiFactorAuthentication mfaStep = new MultiFactorAuthentication();
    private LocalBillers localBillersStep = new LocalBillers();
    private BillsAndPayments billsAndPaymentsStep = new BillsAndPayments();

    /*
     * LIFECYCLE CALLBACKS
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The steps are linked and the receivers are built here on every creation; only the data
        // and currentStep depend on saved state.
        super.onCreate(savedInstanceState);

        // A non-null bundle means the fragment is being recreated, so saved data is restored
        // instead of refetching it.
        if (savedInstanceState != null) {
            // Stops onResume from rerunning the chain; the screen is instead rebuilt from
            // currentStep.
            refresh = false;
            // Completed chains save a null step, which comes back empty here. In that case
            // BillsAndPayments is used, so onResume rebuilds the home list from the cached
            // response.
            currentStep = savedInstanceState.getString(EXTRA_CURRENT_STEP);
            if (TextUtils.isEmpty(currentStep)) {
                currentStep = BILLS_AND_PAYMENTS_STEP;
            }

            // Key literal shared with onSaveInstanceState.
            selectedAccount = savedInstanceState.getParcelable("com.navyfedral.android.EXTRA_ACCOUNT");

            // Bundles hand back Parcelable[] rather than Ebill[], so each element is cast into a
            // new typed array instead of casting the array itself.
            Parcelable[] extraEbills = savedInstanceState.getParcelableArray(EXTRA_EBILLS);
            if (extraEbills != null) {
                ebills = new Ebill[extraEbills.length];
                for (int i = 0; i < extraEbills.length; i++) {
                    ebills[i] = (Ebill) extraEbills[i];
                }
            }

            // Same element-by-element copy as for ebills.
            Parcelable[] extraReminders = savedInstanceState.getParcelableArray(EXTRA_REMINDERS);
            if (extraReminders != null) {
                reminders = new Reminder[extraReminders.length];
                for (int i = 0; i < extraReminders.length; i++) {
                    reminders[i] = (Reminder) extraReminders[i];
                }
            }

            // Same copy for pending payments, under the literal key used by onSaveInstanceState.
            Parcelable[] extraPendingPayments = savedInstanceState.getParcelableArray("com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS");
            if (extraPendingPayments != null) {
                pendingPayments = new Payment[extraPendingPayments.length];
                for (int i = 0; i < extraPendingPayments.length; i++) {
                    pendingPayments[i] = (Payment) extraPendingPayments[i];
                }
            }

            // Restores the last tapped ebill so a biller-activity response that lands after
            // recreation can still open its details.
            selectedEbill = savedInstanceState.getParcelable(EXTRA_SELECTED_EBILL);
        }

        // Both helpers need the activity, which is attached by the time onCreate runs.
        dialogFactory = new ResponseAlertDialogFactory(getActivity());
        profile = ((NFCUApplication)getActivity().getApplication()).getProfileManager();

        // Receivers are built once here; registering them is left to onResume.
        setupReceiversAndFilters();

        // setNext returns its argument, so the fluent call links EligibilityCheck → EnrollGet →
        // EnrollPost → MFA → LocalBillers → BillsAndPayments. The last step keeps a null next,
        // which ends the chain.
        orchestration = eligibilityCheckStep;
        orchestration.setNext(enrollGetStep).setNext(enrollPostStep).setNext(mfaStep).setNext(localBillersStep).setNext(billsAndPaymentsStep);
    }

    /**
     * Inflated with no parent; the layout's root must be a FrameLayout, because isView and
     * showView cast getView() to one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.billpay_home_fragment, null, false);

        // Declares that this fragment contributes to the options menu.
        setHasOptionsMenu(true);

        // Each setup method returns early if its view already exists, so views and listeners
        // survive view recreation while the fragment instance lives.
        setupTombstoneView(inflater, view);
        setupDefaultBillPayHomeView(inflater, view);
        setupEnrollView(inflater, view);
        setupIneligibleView(inflater, view);
        setupAccountSelectionView(inflater, view);

        // resume() only re-links the callbacks of the step named by currentStep and does not run
        // it. onResume then picks the screen for that step.
        if (!TextUtils.isEmpty(currentStep)) {
            orchestration.resume(currentStep);
        }

        // Kept visible so the tombstone always offers a retry.
        tombstoneButton.setVisibility(View.VISIBLE);

        // The billpay_home_fragment frame becomes the fragment root; isView and showView cast
        // getView() to FrameLayout and swap its first child for the view to show.
        return view;
    }

    /**
     * Registers every receiver before examining currentStep, so responses to requests made while
     * rebuilding are delivered.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Broadcasts are accepted only from senders holding this permission; the null handler
        // delivers onReceive on the main thread.
        getActivity().registerReceiver(workflowReceiver, workflowFilter, "com.ralnetra.android.perm.USES_REST", null);
        getActivity().registerReceiver(paymentActivityReceiver, paymentActivityFilter, "com.ralnetra.android.perm.USES_REST", null);
        getActivity().registerReceiver(billPayAccountsReceiver, billPayAccountsFilter, "com.ralnetra.android.perm.USES_REST", null);
        getActivity().registerReceiver(billersReceiver, billersFilter, "com.ralnetra.android.perm.USES_REST", null);
        getActivity().registerReceiver(billerPaymentActivityReceiver, billerPaymentActivityFilter, "com.ralnetra.android.perm.USES_REST", null);
        getActivity().registerReceiver(billsAndPaymentsReceiver, billsAndPaymentsFilter, "com.ralnetra.android.perm.USES_REST", null);
        getActivity().registerReceiver(fileEbillReceiver, fileEbillFilter, "com.ralnetra.android.perm.USES_REST", null);

        // Rebuilds the screen for the restored step from the last cached response of that step's
        // operation rather than issuing a new request.
        if (currentStep != null) {
            if (currentStep.equals(ENROLL_GET_STEP)) {
                // A null response means the enroll request was never made or its result is gone.
                BillPayEnrollGetOperation.Response response = OperationIntentFactory.getRestResponse((NFCUApplication) getActivity().getApplication(), BillPayEnrollGetOperation.Response.class);
                if (response != null) {
                    // A first status code other than BP27 shows the ineligible view listing every
                    // status message. For example, statuses [BP28, BP29] show both messages joined
                    // by a blank line.
                    if (response.billPayEnroll.data.statusDetails.length > 0 && !response.billPayEnroll.data.statusDetails[0].statusCode.equals("BP27")) {
                        showIneligibleView(responseMessagesToString(response.billPayEnroll.data.statusDetails));
                    } else {
                        // With no such status, a first error code of BP31 also leads to the
                        // ineligible view, using the error messages instead.
                        if (response.billPayEnroll.errors != null && response.billPayEnroll.errors.length > 0 && response.billPayEnroll.errors[0].errorCode.equals("BP31")) {
                            showIneligibleView(responseMessagesToString(response.billPayEnroll.errors));
                        } else {
                            showEnrollView();
                        }
                    }
                } else {    // If the request hasn't been made, then show the enrollment view
                    // by default
                    showEnrollView();
                }
            } else {
                // EnrollPost: a BP30 status or a BP31 error shows the ineligible view; any other
                // cached response falls back to the enroll view.
                if (currentStep.equals(ENROLL_POST_STEP)) {
                    BillPayEnrollPostOperation.Response response = OperationIntentFactory.getRestResponse((NFCUApplication) getActivity().getApplication(), BillPayEnrollPostOperation.Response.class);
                    if (response != null) {
                        if (response.billPayEnroll.data != null && response.billPayEnroll.data.statusDetails.length > 0 && response.billPayEnroll.data.statusDetails[0].statusCode.equals("BP30")) {
                            showIneligibleView(responseMessagesToString(response.billPayEnroll.data.statusDetails));
                        } else {
                            if (response.billPayEnroll.errors != null && response.billPayEnroll.errors.length > 0 && response.billPayEnroll.errors[0].errorCode.equals("BP31")) {
                                showIneligibleView(responseMessagesToString(response.billPayEnroll.errors));
                            } else {
                                showEnrollView();
                            }
                        }
                    } else {    // If the request hasn't been made, then show the Account Selection view
                        // Account selection reads the cached EnrollGet response, so this depends
                        // on EnrollGet having completed before EnrollPost.
                        showAccountSelectionView();
                    }
                } else {
                    // BillsAndPayments: when a successful response is cached, process reloads the
                    // list from the cached ebills and payments. The home list is shown either way.
                    if (currentStep.equals(BILLS_AND_PAYMENTS_STEP)) {
                        BillsAndPaymentsOperation.Response response = OperationIntentFactory.getRestResponse((NFCUApplication) getActivity().getApplication(), BillsAndPaymentsOperation.Response.class);
                        RestManager manager = ((NFCUApplication) getActivity().getApplication()).getRestManager();
                        // process only runs for a non-null, successful cached response.
                        if (response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                            process(response, (Ebill[]) manager.getData(CacheKey.EBILLS), (Payment[]) manager.getData(CacheKey.PENDING_PAYMENTS));
                        }
                        showDefaultBillPayHomeView();
                    } else {
                        // LocalBillers resumes by showing the tombstone and running the whole
                        // chain again from its head.
                        if (currentStep.equals(LOCAL_BILLERS_STEP)) {
                            showTryAgainView();
                            orchestration.execute();
                        } else {
                            // Any other step name, such as EligibilityCheck or
                            // MultiFactorAuthentication, leaves the tombstone as the only screen.
                            showTryAgainView();
                        }
                    }
                }
            }
        }

        // True on a fresh fragment, so every resume reruns the chain until refresh is cleared.
        if (refresh) {
            orchestration.execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Mirrors the registrations in onResume one for one; a receiver registered there but not
        // unregistered here would stay attached to the activity.
        getActivity().unregisterReceiver(workflowReceiver);
        getActivity().unregisterReceiver(paymentActivityReceiver);
        getActivity().unregisterReceiver(billPayAccountsReceiver);
        getActivity().unregisterReceiver(billersReceiver);
        getActivity().unregisterReceiver(billerPaymentActivityReceiver);
        getActivity().unregisterReceiver(billsAndPaymentsReceiver);
        getActivity().unregisterReceiver(fileEbillReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only MultiFactorAuthentication implements ActivityResultCallback, so the result expected
        // here is the MFA challenge activity's, started with request code 0.
        activityResultCallback.onResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // currentStep is null after a completed chain; onCreate maps that back to
        // BillsAndPayments.
        outState.putString(EXTRA_CURRENT_STEP, currentStep);
        // The literal keys here and for payments must match those read in onCreate.
        outState.putParcelable("com.navyfedral.android.EXTRA_ACCOUNT", selectedAccount);
        outState.putParcelableArray(EXTRA_EBILLS, ebills);
        outState.putParcelableArray(EXTRA_REMINDERS, reminders);
        outState.putParcelableArray("com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS", pendingPayments);
        outState.putParcelable(EXTRA_SELECTED_EBILL, selectedEbill);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The title is set here and again by several show methods, because the chain step can
        // change the title to the get-started text.
        super.onActivityCreated(savedInstanceState);

        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.nav_billpay);
    }

    /*
    * VIEW SETUP
    */
    private void setupDefaultBillPayHomeView(LayoutInflater inflater, View view) {
        // Built once; later calls keep the existing list, header and listeners.
        if (defaultView == null) {
            defaultView = (ListView) inflater.inflate(R.layout.billpay_home_view, null, false);

            final View header = inflater.inflate(R.layout.billpay_home_header_view, null, false);

            View makePayment = header.findViewById(R.id.makePaymentLabelTextView);
            makePayment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Without billers a dialog explains that billers are needed. Otherwise the
                    // payment accounts are fetched, and BillPayAccountsBroadcastReceiver decides
                    // what opens next.
                    if (!profile.hasBillPayBillers()) {
                        DialogFragment dialog = dialogFactory.createCustomDialog(getString(R.string.dialog_make_payment_title),
                            getString(R.string.dialog_need_billers_message));
                        postAlertDialog(dialog);
                    } else {
                        getActivity().startService(OperationIntentFactory.createIntent(getActivity(), new BillPayAccountsOperation.Request()));

                        Bundle args = new Bundle();
                        args.putString("dialog_fragment_message",
                                getString(R.string.dialog_progress_retrieving_payment_accounts_text));
                        DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(), NfcuProgressDialogFragment.class.getName(), args);
                        // Shown under the "progress" tag, which each receiver dismisses before
                        // handling its response.
                        postProgressDialog(dialog);
                    }

                }

            });

            View pendingPayments = header.findViewById(R.id.pendingPaymentsContainer);
            pendingPayments.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the pending-payments screen only when at least one payment is held; an
                    // empty array shows a dialog instead.
                    if (BillPayHomeFragment.this.pendingPayments != null && BillPayHomeFragment.this.pendingPayments.length > 0) {
                        AnalyticsTracker.trackPageView(getActivity(), "m:and:bp:pendingpay:list");
                        Intent intent = new Intent(getActivity(), PendingPaymentsActivity.class);
                        // Literal key also used when opening the payment-details screen.
                        intent.putExtra("com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS", BillPayHomeFragment.this.pendingPayments);
                        startActivity(intent);
                    } else {
                        DialogFragment dialog = dialogFactory.createCustomDialog(getString(R.string.dialog_billpay_no_pending_payments_title),
                            getString(R.string.dialog_billpay_no_pending_payments_text));
                        postAlertDialog(dialog);
                    }
                }

            });

            View recentPayments = header.findViewById(R.id.paymentActivityLabelTextView);
            recentPayments.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AnalyticsTracker.trackPageView(getActivity(), "m:and:bp:payactivity");
                    // pgNumBack is set to 1 on the request; PaymentActivityBroadcastReceiver
                    // chooses between the recent-payments screen and an empty-activity dialog.
                    PaymentActivityOperation.Request request = new PaymentActivityOperation.Request();
                    request.pgNumBack = 1;
                    Intent operationIntent = OperationIntentFactory.createIntent(getActivity().getApplicationContext(), request);
                    getActivity().startService(operationIntent);

                    Bundle args = new Bundle();
                    args.putString("dialog_fragment_message", getString(R.string.dialog_progress_loading_payment_activity_text));
                    DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(), NfcuProgressDialogFragment.class.getName(), args);
                    postProgressDialog(dialog);
                }

            });

            View viewBillers = header.findViewById(R.id.viewBillersLabelTextView);
            viewBillers.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AnalyticsTracker.trackPageView(getActivity(), "m:and:bp:viewbiller");
                    Bundle args = new Bundle();
                    args.putString("dialog_fragment_message", getString(R.string.dialog_progress_loading_billers_text));
                    DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(), NfcuProgressDialogFragment.class.getName(), args);
                    postProgressDialog(dialog);

                    // Unlike the other actions, the progress dialog is posted before the request
                    // starts; the response goes to BillersBroadcastReceiver.
                    BillersOperation.Request request = new BillersOperation.Request();
                    Intent operationIntent = OperationIntentFactory.createIntent(getActivity().getApplicationContext(), request);
                    getActivity().startService(operationIntent);
                }

            });

            defaultPendingPaymentsCountView = (TextView) header.findViewById(R.id.pendingPaymentsCount);

            // Added as a non-selectable header, so ListView wraps the adapter and list positions
            // include this header.
            defaultView.addHeaderView(header, null, false);

            // The divider is kept as a field so showHideListDivider can toggle it when the data
            // changes.
            listDivider = (ImageView) inflater.inflate(R.layout.divider_view, null);
            defaultView.addFooterView(listDivider, null, false);

            // A second, non-selectable footer below the divider.
            defaultView.addFooterView(inflater.inflate(
                R.layout.secured_footer_with_lr_padding, null), null, false);

            defaulteBillsSubHeaderView = (TextView) header.findViewById(R.id.subheader);

            // Seeded from restored or empty arrays; the ebill count tells the adapter where
            // reminders start in the merged array.
            defaulteBillsViewAdapter = new EbillsAndRemindersAdapter(getActivity());
            defaulteBillsViewAdapter.setEbillsAndReminders(mergeEbillsAndReminders(), ebills.length);
            showHideListDivider();
            defaultView.setAdapter(defaulteBillsViewAdapter);

            defaultView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The parent's adapter is the header-wrapping one, so position maps directly.
                    // Header and footer positions, and reminder rows, yield non-Ebill items and
                    // are ignored.
                    Object adapterItem = parent.getAdapter().getItem(position);

                    if (adapterItem instanceof Ebill) {
                        // Kept for BillerPaymentBroadcastReceiver, which opens the details screen
                        // for it when the biller activity arrives.
                        selectedEbill = (Ebill) adapterItem;
                        // Request biller detail info
                        Bundle args = new Bundle();
                        args.putString("dialog_fragment_message", getString(R.string.dialog_progress_retrieving_biller_info_text));
                        DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(), NfcuProgressDialogFragment.class.getName(), args);
                        postProgressDialog(dialog);

                        BillerPaymentActivityOperation.Request request = new BillerPaymentActivityOperation.Request();
                        // The request covers the biller behind the tapped ebill.
                        request.billerId = selectedEbill.billerDetail.billerId;
                        getActivity().startService(OperationIntentFactory.createIntent(getActivity().getApplicationContext(), request));
                    }
                }

            });

            defaultView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    Object adapterItem = parent.getAdapter().getItem(position);

                    if (adapterItem instanceof Ebill) {
                        Ebill ebill = (Ebill) adapterItem;
                        // Mark-as-paid is offered for manual ebills, and for automatic ones only
                        // when their status is Payment_Cancelled. An automatic ebill in any other
                        // status ignores the long press.
                        if (!ebill.billerDetail.isAutomatic || (ebill.billerDetail.isAutomatic && ebill.eBillStatus == Ebill.EbillStatusType.Payment_Cancelled)) {
                            Bundle args = new Bundle();
                            // Only the ebill id is used as given, since
                            // MarkAsPaidDialogFragment.onCreate overwrites the message, title and
                            // positive-button text.
                            args.putString("dialog_fragment_message", "Marking as paid message");
                            args.putString("dialog_fragment_title", getString(R.string.dialog_billpay_mark_as_paid_ebill_title));
                            args.putString("dialog_fragment_positive_button_text", "Mark as paid");
                            args.putString("com.navyfedral.android.EXTRA_EBILL_ID", ebill.eBillId);
                            DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(), MarkAsPaidDialogFragment.class.getName(), args);
                            postAlertDialog(dialog);
                        }
                    }

                    // Returning true consumes every long press, including on headers and
                    // reminders, so no click follows it.
                    return true;
                }

            });
        }
    }

    /**
     * INVISIBLE rather than GONE, so the footer keeps its space; an adapter count of 0 hides the
     * divider, and 1 or more shows it.
     */
    private void showHideListDivider() {
        if (defaulteBillsViewAdapter.getCount() < 1) {
            listDivider.setVisibility(View.INVISIBLE);
        } else {
            listDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The tombstone is the retry screen shown whenever the chain halts on an error.
     */
    private void setupTombstoneView(LayoutInflater inflater, View view) {
        if (tombstoneView == null) {
            tombstoneView = inflater.inflate(R.layout.tombstone_view, null, false);

            TextView tombstoneTextView = (TextView) tombstoneView.findViewById(R.id.message);
            tombstoneTextView.setText(R.string.billpay_tombstone_message);

            tombstoneButton = (Button) tombstoneView.findViewById(R.id.button);
            // Retry runs the whole chain again from the eligibility check.
            tombstoneButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Trigger the lifecycle again
                    orchestration.execute();
                }

            });
        }
    }

    /**
     * The enroll landing view's button is what actually starts the enrollment lookup;
     * EnrollGet.doExecute only shows the view and pauses.
     */
    private void setupEnrollView(LayoutInflater inflater, View view) {
        if (enrollView == null) {
            enrollView = inflater.inflate(R.layout.billpay_enrollment_landing_view, null, false);

            Button enrollButton = (Button) enrollView.findViewById(R.id.enrollButton);
            enrollButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // EnrollGet is still the current step, so its response is routed to
                    // EnrollGet.onResult through the workflow receiver.
                    getActivity().startService(
                        OperationIntentFactory.createIntent(getActivity().getApplicationContext(), new BillPayEnrollGetOperation.Request()));

                    Bundle args = new Bundle();
                    args.putString("dialog_fragment_message",
                            getString(R.string.dialog_progress_setting_billpay_account));
                    DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(), NfcuProgressDialogFragment.class.getName(), args);
                    postProgressDialog(dialog);
                }

            });
        }
    }

    /**
     * Reuses the enroll landing layout, hiding its button and instruction text and showing the
     * reasons field instead.
     */
    private void setupIneligibleView(LayoutInflater inflater, View view) {
        if (ineligibleView == null) {
            // A separate inflation from enrollView, so hiding views here does not affect the
            // enroll screen.
            ineligibleView = inflater.inflate(R.layout.billpay_enrollment_landing_view, null, false);

            View enrollButtonContainer = ineligibleView.findViewById(R.id.buttonContainer);
            enrollButtonContainer.setVisibility(View.GONE);

            TextView introTextView = (TextView) ineligibleView.findViewById(R.id.billpay_intro_message);
            introTextView.setText(R.string.billpay_ineligible_intro_text);

            TextView instructionTextView = (TextView) ineligibleView.findViewById(R.id.billpay_message);
            instructionTextView.setVisibility(View.GONE);

            ineligibleReasonsTextView = (TextView) ineligibleView.findViewById(R.id.ineligible_reasons);
            ineligibleReasonsTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lists the accounts from the cached enrollment lookup; picking one posts the enrollment.
     */
    private void setupAccountSelectionView(LayoutInflater inflater, View view) {
        if (accountSelectionView == null) {
            accountSelectionView = inflater.inflate(R.layout.billpay_enroll_account_selection_view, null, false);

            // The adapter starts with an empty array; showAccountSelectionView swaps in the real
            // accounts.
            accountSelectionAdapter = new BankAccountAdapter(getActivity(), accounts);

            ListView list = (ListView) accountSelectionView.findViewById(R.id.list);

            View headerView = inflater.inflate(R.layout.transfer_account_selection_header_view, null, false);
            TextView header = (TextView) headerView.findViewById(R.id.textView1);
            header.setText(getString(R.string.available_accounts_text));
            // Header at list position 0, so item positions are one ahead of adapter indices.
            list.addHeaderView(headerView, null, false);

            list.addFooterView(
                inflater.inflate(R.layout.secured_footer_with_lr_padding, null, false), null, false);

            // The decorator wraps the list adapter, while the click handler reads from
            // accountSelectionAdapter directly with the header offset.
            list.setAdapter(new DropShadowAdapterDecorator(getActivity(), accountSelectionAdapter));

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Subtracts the header: list position 1 is adapter index 0, the first account.
                    selectedAccount = (BankAccount) accountSelectionAdapter.getItem(position - 1);

                    BillPayEnrollPostOperation.Request request = new BillPayEnrollPostOperation.Request();
                    // EnrollPost is the current step at this point, so the response arrives at
                    // EnrollPost.onResult.
                    request.accountId = selectedAccount.accountId;
                    getActivity().startService(
                        OperationIntentFactory.createIntent(getActivity().getApplicationContext(), request));

                    Bundle args = new Bundle();
                    args.putString("dialog_fragment_message",
                            getString(R.string.dialog_progress_setting_billpay_account));
                    DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(), NfcuProgressDialogFragment.class.getName(), args);
                    postProgressDialog(dialog);
                }

            });
        }
    }

    /**
     * Halting screen used on errors; it also clears cached eligibility and the cached ebills and
     * pending payments before showing the tombstone.
     */
    private void showTryAgainView() {
        AnalyticsTracker.trackPageView(getActivity(), "m:and:bp:tombstone");
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.nav_billpay);
        tombstoneButton.setVisibility(View.VISIBLE);

        // Clears the eligibility state kept by BillPayUtils, so the next chain run rechecks it.
        BillPayUtils.clearBillPayEligibility(getActivity());

        // With these entries evicted, process receives nulls for the cached data on later calls
        // until they are cached again.
        RestManager restManager = ((NFCUApplication) getActivity().getApplicationContext()).getRestManager();
        restManager.evictData(CacheKey.EBILLS);
        restManager.evictData(CacheKey.PENDING_PAYMENTS);

        // A non-null status detail from BillPayUtils is surfaced as a dialog on top of the
        // tombstone.
        StatusDetail statusDetail = BillPayUtils.displayNFOAAEnrollmentError(getActivity());
        DialogFragment dialog;
        if (statusDetail != null) {
            // Code bp27, in any letter case, on a device with telephony gets the contact dialog;
            // any other code, or no telephony, uses the factory dialog.
            if (statusDetail.statusCode.equalsIgnoreCase("bp27") && AndroidUtils.isTelephonySupported(getActivity())) {
                Bundle args = new Bundle();
                args.putString("dialog_fragment_title", getActivity().getString(R.string.billpay_enrollment_error_title));
                args.putString("dialog_fragment_message", statusDetail.statusMsg);
                dialog = (DialogFragment) Fragment.instantiate(getActivity(), ContactUsDialogFragment.class.getName(), args);
            } else {
                dialog = dialogFactory.createDialog(statusDetail.statusCode, statusDetail.statusMsg);
            }
            postAlertDialog(dialog);
        }

        // The tombstone is swapped in even when no dialog was posted.
        showView(tombstoneView);
    }

    /**
     * Only the analytics tag and the view swap; the title is left as it is.
     */
    private void showEnrollView() {
        AnalyticsTracker.trackPageView(getActivity(), "m:and:bp:enroll");
        showView(enrollView);
    }

    /**
     * message is the joined text from responseMessagesToString.
     */
    private void showIneligibleView(String message) {
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.nav_billpay);
        AnalyticsTracker.trackPageView(getActivity(), "m:and:bp:ineligible");
        ineligibleReasonsTextView.setText(message);
        showView(ineligibleView);
    }

    /**
     * Sets the title back, since account selection changes it.
     */
    private void showDefaultBillPayHomeView() {
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.nav_billpay);
        AnalyticsTracker.trackPageView(getActivity(), "m:and:bp");
        showView(defaultView);
    }

    /**
     * The accounts come from the cached EnrollGet response held by RestManager rather than from a
     * new request.
     */
    private void showAccountSelectionView() {
        AnalyticsTracker.trackPageView(getActivity(), "m:and:bp:getstarted:selectaccount");
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.get_started);
        BillPayEnrollGetOperation.Response response = (BillPayEnrollGetOperation.Response) ((NFCUApplication) getActivity().getApplicationContext()).getRestManager().getResponse(
            BillPayEnrollGetOperation.Response.class);
        // setAccounts replaces the adapter's initial empty array.
        accountSelectionAdapter.setAccounts(response.billPayEnroll.data.bankAccounts);
        showView(accountSelectionView);
    }

    /**
     * Joins messages with a blank line between them, with none after the last; three messages a, b
     * and c become "a\n\nb\n\nc", and an empty array gives "".
     */
    private String responseMessagesToString(Object[] responseMessages) {
        final StringBuffer messages = new StringBuffer();
        for (int i = 0; i < responseMessages.length; i++) {
            final Object responseMessage = responseMessages[i];
            // Elements that are not StatusDetail are cast to ResponsePayload.Error and their
            // errorMsg is used.
            if (responseMessage instanceof StatusDetail) {
                messages.append(((StatusDetail) responseMessage).statusMsg);
            } else {
                messages.append(((Operation.ResponsePayload.Error) responseMessage).errorMsg);
            }

            // Adds the separator only between entries, never after the last one.
            if ((i + 1) != responseMessages.length) {
                messages.append("\n\n");
            }
        }
        return messages.toString();
    }

    /**
     * Chooses one code and message for the profile's eligibility problem: errors take precedence
     * over status details, and only the first entry of either is used.
     */
    private void showEligibilityErrorDialog() {
        DialogFragment dialog;
        String errorCode = null;
        String errorMessage = null;
        if (profile.getBillPayEligibilityErrors().length > 0) {
            errorCode = profile.getBillPayEligibilityErrors()[0].errorCode;
            errorMessage = profile.getBillPayEligibilityErrors()[0].errorMsg;
        } else if (profile.getBillPayEligibilityStatusDetails().length > 0) {
            errorCode = profile.getBillPayEligibilityStatusDetails()[0].statusCode;
            errorMessage = profile.getBillPayEligibilityStatusDetails()[0].statusMsg;
        }

        // With neither errors nor status details, a generic network dialog is shown.
        if (errorCode == null) {
            dialog = dialogFactory.createGenericNetworkDialog();
        } else {
            dialog = dialogFactory.createDialog(errorCode, errorMessage);
        }

        postAlertDialog(dialog);
    }

    /**
     * title is a string resource id. BillPayTryAgainDialog.onCreate overwrites the title with the
     * enrollment error title, so the value passed here is replaced.
     */
    private void showTryAgainDialog(Operation.ResponsePayload.Error[] errors, int title) {
        // Show AlertDialog with a "Try Again" button
        Bundle args = new Bundle();
        args.putString("dialog_fragment_title", getString(title));
        // Only the first error's message is shown; errors must hold at least one entry.
        args.putString("dialog_fragment_message", errors[0].errorMsg);
        // Its buttons report back through tryAgainDialogClosed to the active step's
        // dialogCallback.
        DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(), BillPayTryAgainDialog.class.getName(), args);
        postAlertDialog(dialog);
    }

    /*
    * UTILITY METHODS
    */

    private boolean isView(View viewToCheck) {
        // Compares only the frame's first child; a view queued by showView counts only after the
        // posted add has run.
        return ((FrameLayout)getView()).getChildAt(0) == viewToCheck;
    }

    /**
     * Detaches the target from any other parent, then replaces the frame's content with it.
     */
    private void showView(final View viewToUse) {
        final FrameLayout view = (FrameLayout) getView();
        // If the view has a parent and the parent is not the fragment view, then remove it and
        // add it to the fragment's view
        if (viewToUse.getParent() != null && view != viewToUse.getParent()) {
            ((ViewGroup) viewToUse.getParent()).removeView(viewToUse);
        }
        // Nothing is done when the target is already first, or when the frame has no children.
        if (view.getChildCount() > 0 && view.getChildAt(0) != viewToUse) {
            view.removeAllViews();
            // The add is posted, so it runs on a later pass of the main looper; until then the
            // frame is empty and isView returns false.
            view.post(new Runnable() {

                @Override
                public void run() {
                    view.addView(viewToUse);
                }

            });
        }
    }

    /*
     * HardStopListener interface
     */
    @Override
    public void hardStopReached() {
        // runOnUiThread lets this callback arrive from any thread while the dialog and view work
        // run on the main thread.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DialogFragment dialog = dialogFactory.createGenericNetworkDialog();
                postAlertDialog(dialog);
                showTryAgainView();
            }

        });
    }

    /*
     * RECEIVERS
     */
    private void setupReceiversAndFilters() {
        // Every response a chain step waits on goes through this single filter. BillsAndPayments
        // responses are not among them; they reach BillsAndPaymentsBroadcastReceiver instead.
        workflowReceiver = new WorkflowBroadcastReceiver();
        workflowFilter = OperationIntentFactory.createIntentFilter(MFARiskCheckOperation.Response.class);
        OperationIntentFactory.addOperationToIntentFilter(BillPayEligibilityOperation.Response.class, workflowFilter);
        OperationIntentFactory.addOperationToIntentFilter(BillPayEnrollGetOperation.Response.class, workflowFilter);
        OperationIntentFactory.addOperationToIntentFilter(BillPayEnrollPostOperation.Response.class, workflowFilter);
        OperationIntentFactory.addOperationToIntentFilter(LocalBillersOperation.Response.class, workflowFilter);

        // Each one-off operation gets its own filter and receiver.
        paymentActivityReceiver = new PaymentActivityBroadcastReceiver();
        paymentActivityFilter = OperationIntentFactory.createIntentFilter(PaymentActivityOperation.Response.class);

        billPayAccountsReceiver = new BillPayAccountsBroadcastReceiver();
        billPayAccountsFilter = OperationIntentFactory.createIntentFilter(BillPayAccountsOperation.Response.class);

        billersReceiver = new BillersBroadcastReceiver();
        billersFilter = OperationIntentFactory.createIntentFilter(BillersOperation.Response.class);

        billerPaymentActivityReceiver = new BillerPaymentBroadcastReceiver();
        billerPaymentActivityFilter = OperationIntentFactory.createIntentFilter(BillerPaymentActivityOperation.Response.class);

        billsAndPaymentsReceiver = new BillsAndPaymentsBroadcastReceiver();
        billsAndPaymentsFilter = OperationIntentFactory.createIntentFilter(BillsAndPaymentsOperation.Response.class);

        fileEbillReceiver = new FileEbillBroadcastReceiver();
        fileEbillFilter = OperationIntentFactory.createIntentFilter(FileEbillOperation.Response.class);
    }

    /**
     * Handles the mark-as-paid result by rebuilding the home list from the cached
     * bills-and-payments data.
     */
    class FileEbillBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            FileEbillOperation.Response response = OperationIntentFactory.getRestResponse(
                    (NFCUApplication) context.getApplicationContext(), FileEbillOperation.Response.class);

            //Kill progress dialog
            AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

            // On success, the cached bills-and-payments response is reprocessed with whatever
            // ebills and pending payments RestManager holds now.
            if (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                RestManager restManager = ((NFCUApplication) getActivity().getApplicationContext()).getRestManager();
                // Read from RestManager's cache, so this needs an earlier bills-and-payments
                // response to be present.
                BillsAndPaymentsOperation.Response billsAndPaymentResponse = (BillsAndPaymentsOperation.Response) restManager.getResponse(BillsAndPaymentsOperation.Response.class);
                process(billsAndPaymentResponse, (Ebill[]) restManager.getData(CacheKey.EBILLS), (Payment[]) restManager.getData(CacheKey.PENDING_PAYMENTS));
            } else {
                // Failures show a dialog built from the whole response.
                DialogFragment dialog = dialogFactory.createDialog(response);
                postAlertDialog(dialog);
            }


        }

    }

    /**
     * Static, so the framework can recreate it from its arguments; it reads the ebill id and posts
     * the filing request on confirm.
     */
    public static class MarkAsPaidDialogFragment extends PositiveNegativeDialogFragment {

        String eBillId;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Literal key written by the long-click handler.
            eBillId = getArguments().getString("com.navyfedral.android.EXTRA_EBILL_ID");

            // Written into the arguments before super.onCreate, so the parent dialog reads these
            // texts and not the ones the caller passed.
            getArguments().putString("dialog_fragment_positive_button_text", getString(R.string.ok_text));
            getArguments().putString("dialog_fragment_negative_button_text", getString(R.string.cancel_text));
            getArguments().putString("dialog_fragment_message", getString(R.string.dialog_billpay_mark_as_paid_ebill_text));
            getArguments().putString("dialog_fragment_title", getString(R.string.dialog_billpay_mark_as_paid_ebill_title));
            // Must come after the argument writes above.
            super.onCreate(savedInstanceState);
        }

        @Override
        public DialogInterface.OnClickListener getPositiveCallback() {
            // The progress dialog uses the "progress" tag, which FileEbillBroadcastReceiver
            // dismisses when the result arrives.
            return new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Display loading...
                    Bundle args = new Bundle();
                    args.putString("dialog_fragment_message", getString(R.string.dialog_progress_filing_ebill_text));
                    DialogFragment dialogFragment = (DialogFragment) Fragment.instantiate(getActivity(), NfcuProgressDialogFragment.class.getName(), args);
                    // Shown directly rather than posted, since this dialog has no access to the
                    // fragment's post helper.
                    dialogFragment.show(getFragmentManager(), "progress");

                    // Files the ebill with the id taken from the arguments.
                    FileEbillOperation.Request mark = new FileEbillOperation.Request();
                    mark.eBillId = eBillId;
                    Intent markAsPaidIntent = OperationIntentFactory.createIntent(getActivity().getApplicationContext(), mark);
                    getActivity().startService(markAsPaidIntent);
                    // Closes the confirmation; the progress dialog stays up until the response.
                    MarkAsPaidDialogFragment.this.dismiss();
                }
            };
        }

        @Override
        public DialogInterface.OnClickListener getNegativeCallback() {
            // No negative listener is supplied.
            return null;
        }
    }

    /**
     * Opens the ebill details screen once the biller's payment activity loads.
     */
    class BillerPaymentBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            BillerPaymentActivityOperation.Response response = OperationIntentFactory.getRestResponse(
                (NFCUApplication) context.getApplicationContext(), BillerPaymentActivityOperation.Response.class);

            // Kill progress dialog
            AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

            // The extra carries selectedEbill, the row tapped before the request was made, not
            // data from the response.
            if (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                Intent ebillDetailsIntent = new Intent(context, EBillDetailsActivity.class);
                ebillDetailsIntent.putExtra("com.navyfedral.android.EXTRA_BILLER", selectedEbill);
                startActivity(ebillDetailsIntent);
            } else {
                DialogFragment dialog = dialogFactory.createDialog(response);
                postAlertDialog(dialog);
            }
        }
    }

    /**
     * Caches the billers list, then opens the billers screen.
     */
    class BillersBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            BillersOperation.Response response = OperationIntentFactory.getRestResponse(
                (NFCUApplication) context.getApplicationContext(), BillersOperation.Response.class);

            // Kill progress dialog
            AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

            if (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                // Set Billers in cache
                RestManager restmanager = ((NFCUApplication) getActivity().getApplicationContext()).getRestManager();
                // Stored under BILLERS for the billers screen to read.
                restmanager.put(CacheKey.BILLERS, response.billers.data.billers);

                Intent billersIntent = new Intent(getActivity(), BillersActivity.class);
                // Passes the ebills currently held by this fragment.
                billersIntent.putExtra("com.navyfedral.android.EXTRA_BILLPAY_EBILLS", ebills);
                startActivity(billersIntent);
            } else {
                DialogFragment dialog = dialogFactory.createDialog(response);
                postAlertDialog(dialog);
            }
        }
    }

    /**
     * Checks that bill-pay accounts exist before opening payment entry.
     */
    class BillPayAccountsBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            BillPayAccountsOperation.Response response = OperationIntentFactory.getRestResponse(
                (NFCUApplication) context.getApplicationContext(), BillPayAccountsOperation.Response.class);

            // Kill progress dialog
            AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

            if (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                // Zero accounts shows the same "need billers" dialog as the header check. A null
                // data block falls through to opening payment details.
                if (response.billPayAccounts.data != null && response.billPayAccounts.data.bankAccounts.length == 0) {
                    DialogFragment dialog = dialogFactory.createCustomDialog(getString(R.string.dialog_make_payment_title),
                        getString(R.string.dialog_need_billers_message));
                    postAlertDialog(dialog);
                } else {
                    // The payment-details screen receives the pending payments held here.
                    Intent paymentDetailsIntent = new Intent(getActivity(), PaymentDetailsActivity.class);
                    paymentDetailsIntent.putExtra("com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS", pendingPayments);
                    startActivity(paymentDetailsIntent);
                }
            } else {
                DialogFragment dialog = dialogFactory.createDialog(response);
                postAlertDialog(dialog);
            }
        }
    }

    /**
     * Chooses between the recent-payments screen and an empty-activity dialog.
     */
    class PaymentActivityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            PaymentActivityOperation.Response response = OperationIntentFactory.getRestResponse(
                (NFCUApplication) context.getApplicationContext(), PaymentActivityOperation.Response.class);

            // Kill progress dialog
            AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

            if (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                // Opens the screen only when pastPayments is non-null and non-empty; the intent
                // carries no extras.
                if (response.paymentActivity.data.pastPayments != null && response.paymentActivity.data.pastPayments.length > 0) {
                    Intent recentPaymentsIntent = new Intent(getActivity(), RecentPaymentsActivity.class);
                    startActivity(recentPaymentsIntent);
                } else {
                    // This OK dialog is built with the receiver's context rather than through
                    // dialogFactory.
                    Bundle args = new Bundle();
                    args.putString("dialog_fragment_title", context.getString(R.string.dialog_billpay_no_payment_activity_title));
                    args.putString("dialog_fragment_message", context.getString(R.string.dialog_billpay_no_payment_activity_text));
                    DialogFragment dialog = (DialogFragment) Fragment.instantiate(context, OkDialogFragment.class.getName(), args);
                    postAlertDialog(dialog);
                }
            } else {
                DialogFragment dialog = dialogFactory.createDialog(response);
                postAlertDialog(dialog);
            }
        }

    }

    /**
     * Completes the BillsAndPayments step. It calls process but not next(), so currentStep remains
     * BillsAndPayments after a fetch.
     */
    class BillsAndPaymentsBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            BillsAndPaymentsOperation.Response response = OperationIntentFactory.getRestResponse(
                (NFCUApplication) context.getApplicationContext(), BillsAndPaymentsOperation.Response.class);

            // Kill progress dialog
            AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

            // Data is read from the cache; process receives nulls for entries that have not been
            // cached.
            RestManager restManager = ((NFCUApplication) getActivity().getApplicationContext()).getRestManager();
            process(response, (Ebill[]) restManager.getData(CacheKey.EBILLS), (Payment[]) restManager.getData(CacheKey.PENDING_PAYMENTS));
        }
    }

    /**
     * Routes chain-step responses to the active step.
     */
    class WorkflowBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The response type is resolved from the intent extras, so one receiver covers every
            // type in workflowFilter.
            Operation.OperationResponse response = OperationIntentFactory.getRestResponse((NFCUApplication) context.getApplicationContext(), intent.getExtras());

            // Responses the active step does not declare interest in are logged and dropped. For
            // example, an EnrollGet response arriving while EnrollPost is active is dropped.
            if (operationCallback == null || (operationCallback != null && !operationCallback.interested(response))) {
                Log.w(TAG, "Operation callback is invalid null for response: " + response.getClass().getName() + ", while processing step: " + currentStep);
            } else {
                operationCallback.onResult(response);
            }
        }

    }

    /*
     * DIALOG FRAGMENTS
     */
    public static class BillPayTryAgainDialog extends PositiveNegativeDialogFragment {

        /**
         * Overwrites the title and button texts before super.onCreate, so any title from
         * showTryAgainDialog is replaced.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            getArguments().putString("dialog_fragment_title", getString(R.string.billpay_enrollment_error_title));
            getArguments().putString("dialog_fragment_negative_button_text", getString(R.string.cancel_text));
            getArguments().putString("dialog_fragment_positive_button_text", getString(R.string.try_again_text));
            super.onCreate(savedInstanceState);
        }

        /**
         * Both buttons forward which, the pressed button, to the BillPayHomeFragment found in
         * R.id.content_view.
         */
        @Override
        public DialogInterface.OnClickListener getPositiveCallback() {
            return new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((BillPayHomeFragment) getFragmentManager().findFragmentById(R.id.content_view)).tryAgainDialogClosed(which);
                }

            };
        }

        /**
         * Same forwarding as the positive button; the active step tells the two apart by which.
         */
        @Override
        public DialogInterface.OnClickListener getNegativeCallback() {
            return new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((BillPayHomeFragment) getFragmentManager().findFragmentById(R.id.content_view)).tryAgainDialogClosed(which);
                }

            };
        }

    }

    /**
     * Only EnrollPost implements DialogCallback, so this path serves the enrollment retry dialog.
     */
    @Override
    public void tryAgainDialogClosed(int which) {
        dialogCallback.onDialogResult(which);
    }

    /*
     * Async Workflow
     */
    /**
     * Interface to perform callbacks after {@link Operation.OperationResponse}s are received
     */
    interface OperationCallback {

        /**
         * Checked first, so onResult only ever gets a response of the type the step asked for.
         */
        boolean interested(Operation.OperationResponse operationResponse);

        /**
         * Called on the main thread, from WorkflowBroadcastReceiver.
         */
        void onResult(Operation.OperationResponse operationResponse);
    }

    /**
     * Implemented only by MultiFactorAuthentication, to receive the MFA challenge activity's
     * result.
     */
    interface ActivityResultCallback {

        void onResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Implemented only by EnrollPost, to receive the try-again dialog's button.
     */
    interface DialogCallback {

        void onDialogResult(int which);
    }

    /**
     * The overall orchestration.
     * 
     * The view is broken into 3 possible views, eligibility error (ineligible), master error
     * (tombstone), or proceed with normal operation (enrollment, account selection, default).
     */
    abstract class EligibilityOrchestration {
        /**
         * Following step, or null for the last one.
         */
        protected EligibilityOrchestration next;

        /**
         * Returns the argument rather than this, so chained calls extend the list one step at a
         * time.
         */
        public EligibilityOrchestration setNext(EligibilityOrchestration next) {
            this.next = next;
            return next;
        }

        /**
         * Walks the chain looking for the step whose simple class name equals resumeAtClass. The
         * match gets its callbacks and becomes currentStep without running doExecute; no match
         * changes nothing.
         */
        public void resume(String resumeAtClass) {
            // For example, "EnrollPost" is passed on by EligibilityCheck and EnrollGet and matched
            // by EnrollPost.
            if (TextUtils.equals(getClass().getSimpleName(), resumeAtClass)) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, getClass().getSimpleName() + " is the current step");
                }
                // Lets responses and results that arrive after recreation reach this step.
                setupCallbacks(this);
                currentStep = getClass().getSimpleName();
            } else {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, getClass().getSimpleName() + " is NOT the current step, moving to next");
                }
                // The search stops quietly at the end of the chain.
                if (next != null) {
                    next.resume(resumeAtClass);
                }
            }
        }

        /**
         * All callbacks are cleared before the next step's are installed, so the step leaving the
         * chain gets nothing more.
         */
        protected void next() {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, getClass().getSimpleName() + ".next()");
            }
            // Fields for interfaces the next step lacks stay null after this.
            activityResultCallback = null;
            operationCallback = null;
            dialogCallback = null;
            // The next step's callbacks are set before its execute runs; execute sets them again.
            if (next != null) {
                setupCallbacks(next);
                next.execute();
            } else {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Nothing else in chain! Stopping orchestration with complete execution.");
                }
                // The chain has ended; a null currentStep is saved and later restored as
                // BillsAndPayments.
                currentStep = null;
            }
        };

        /**
         * Runs one step and, when it says so, moves on synchronously; a chain of immediate true
         * results runs to the end inside a single call.
         */
        public void execute() {
            // Set before doExecute, so a response to an operation started inside doExecute is
            // routed here.
            setupCallbacks(this);
            currentStep = getClass().getSimpleName();
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, getClass().getSimpleName() + ".execute()");
            }
            // Any exception from doExecute or the following steps is caught, and the chain stays
            // at the step that was running.
            try {
                boolean shouldContinue = doExecute();
                if (shouldContinue) {
                    next();
                }
            } catch (Exception e) {
                // NOOP
            }
        }

        /**
         * Return true to continue at once, or false to pause until a callback calls next() or the
         * chain is restarted.
         */
        protected abstract boolean doExecute();

        /**
         * Only overwrites the fields for interfaces the step implements; the others keep their
         * previous values.
         */
        protected void setupCallbacks(EligibilityOrchestration step) {
            if (step instanceof OperationCallback)
                operationCallback = (OperationCallback) step;
            if (step instanceof ActivityResultCallback)
                activityResultCallback = (ActivityResultCallback) step;
            if (step instanceof DialogCallback)
                dialogCallback = (DialogCallback) step;
        }

    }

    /**
     * Decides from the profile's bill-pay status whether the flow can go on.
     */
    class EligibilityCheck extends EligibilityOrchestration implements OperationCallback {

        @Override
        protected boolean doExecute() {

            // UNCHECKED starts the eligibility request, shows a progress dialog and pauses for the
            // response.
            if (profile.getBillPayStatus() == EnrollmentStatus.UNCHECKED) {
                getActivity().startService(
                    OperationIntentFactory.createIntent(getActivity().getApplicationContext(), new BillPayEligibilityOperation.Request()));

                Bundle args = new Bundle();
                args.putString("dialog_fragment_message",
                        getString(R.string.dialog_progress_loading_billpay_text));
                DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(),
                    NfcuProgressDialogFragment.class.getName(), args);
                postProgressDialog(dialog);
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Eligibility is unchecked, will invoke BillPayEligibilityOperation and pause chain");
                }
            } else if (profile.getBillPayStatus() == EnrollmentStatus.ENROLLED
                    || profile.getBillPayStatus() == EnrollmentStatus.NOT_ENROLLED) {
                // Enrolled and not-enrolled members both continue; EnrollGet then separates them.
                return true;
            } else {
                // Any other status halts with an error dialog and the tombstone.
                showEligibilityErrorDialog();
                showTryAgainView();
            }

            return false;
        }

        /**
         * Only eligibility responses are accepted.
         */
        @Override
        public boolean interested(Operation.OperationResponse response) {
            return response instanceof BillPayEligibilityOperation.Response;
        }

        /**
         * The decision reads the profile's status again, not the response body. The response is
         * only checked for a non-null payload status.
         */
        @Override
        public void onResult(Operation.OperationResponse response) {
            BillPayEligibilityOperation.Response concreteResponse = (BillPayEligibilityOperation.Response) response;

            AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

            // A status now resolved to enrolled or not enrolled continues the chain.
            if (profile.getBillPayStatus() == EnrollmentStatus.ENROLLED
                    || profile.getBillPayStatus() == EnrollmentStatus.NOT_ENROLLED) {
                next();
            } else if (concreteResponse.getPayload().status != null) {
                showEligibilityErrorDialog();
                showTryAgainView();
            }

        }
    }

    /**
     * Enrolled members skip ahead. Others see the enroll view, and the chain waits for the Enroll
     * button's lookup response.
     */
    class EnrollGet extends EligibilityOrchestration implements OperationCallback {

        @Override
        protected boolean doExecute() {
            // No request is made in this step; the Enroll button starts it.
            if (profile.getBillPayStatus() == EnrollmentStatus.ENROLLED) {
                return true;
            } else {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "User is not enrolled, so showing the Enroll view.");
                }
                // Returns false, so the chain pauses with this step's callback installed.
                showEnrollView();
            }

            return false;
        }

        @Override
        public boolean interested(Operation.OperationResponse operationResponse) {
            return operationResponse instanceof BillPayEnrollGetOperation.Response;
        }

        /**
         * Handles the enrollment lookup started by the Enroll button.
         */
        @Override
        public void onResult(Operation.OperationResponse response) {
            final BillPayEnrollGetOperation.Response _response = (BillPayEnrollGetOperation.Response) response;

            // Kill progress dialog
            AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

            if (_response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "BillPayEnrollGetOperation.Response SUCCESS");
                }
                // Success with a first status code other than BP27 shows the ineligible view; a
                // BP27 first status, or no statuses, continues.
                if (_response.billPayEnroll.data.statusDetails.length > 0 && !_response.billPayEnroll.data.statusDetails[0].statusCode.equals("BP27")) {
                    showIneligibleView(responseMessagesToString(_response.billPayEnroll.data.statusDetails));
                } else {
                    // Clears cached eligibility when the response says the member is already
                    // enrolled, so the next run rechecks it.
                    if (_response.billPayEnroll.data.isEnrolled) {
                        BillPayUtils.clearBillPayEligibility(getActivity());
                    }

                    // Moves to EnrollPost, which reads this same response from the cache.
                    next();
                }
            } else {
                // On failure, reads the first error directly; BP31 shows the ineligible view and
                // any other code shows a factory dialog.
                if (_response.billPayEnroll.errors[0].errorCode.equals("BP31")) {
                    showIneligibleView(responseMessagesToString(_response.billPayEnroll.errors));
                } else {
                    DialogFragment dialog = dialogFactory.createDialog(_response);
                    postAlertDialog(dialog);
                }
            }

        }

    }

    /**
     * Posts enrollment when the member is not yet enrolled, and handles the retry dialog.
     */
    class EnrollPost extends EligibilityOrchestration implements OperationCallback, DialogCallback {

        @Override
        protected boolean doExecute() {
            // Already enrolled per the profile: continue without a request.
            if (profile.getBillPayStatus() == EnrollmentStatus.ENROLLED) {
                return true;
            } else {
                RestManager restmanager = ((NFCUApplication) getActivity().getApplicationContext()).getRestManager();
                // Reads the EnrollGet response left in RestManager's cache, so this step depends
                // on EnrollGet having run first.
                BillPayEnrollGetOperation.Response response = (BillPayEnrollGetOperation.Response) restmanager.getResponse(BillPayEnrollGetOperation.Response.class);
                if (response.billPayEnroll.data.isEnrolled) {
                    return true;
                } else {
                    // Pauses; picking an account starts the enrollment post, whose response comes
                    // back to onResult.
                    showAccountSelectionView();
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "Showing Account Selection view and pausing chain");
                    }
                }
            }
            return false;
        }

        /**
         * Only enrollment-post responses are accepted.
         */
        @Override
        public boolean interested(Operation.OperationResponse operationResponse) {
            return operationResponse instanceof BillPayEnrollPostOperation.Response;
        }

        /**
         * Handles the enrollment post started from account selection or from the retry dialog.
         */
        @Override
        public void onResult(Operation.OperationResponse response) {
            final BillPayEnrollPostOperation.Response _response = (BillPayEnrollPostOperation.Response) response;

            // Kill progress dialog
            AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

            if (_response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                // Success with a first status of BP30 shows the ineligible view; any other success
                // clears eligibility and continues to MFA.
                if (_response.billPayEnroll.data != null && _response.billPayEnroll.data.statusDetails.length > 0
                        && _response.billPayEnroll.data.statusDetails[0].statusCode.equals("BP30")) {
                    showIneligibleView(responseMessagesToString(_response.billPayEnroll.data.statusDetails));
                } else {
                    // Cleared so the next chain run fetches eligibility fresh.
                    BillPayUtils.clearBillPayEligibility(getActivity());
                    next();
                }
            } else {
                // On failure, a first payload error of BP31 shows the ineligible view; other
                // failures offer the try-again dialog.
                if (_response.getPayload().errors != null && _response.getPayload().errors[0].errorCode.equals("BP31")) {
                    showIneligibleView(responseMessagesToString(_response.billPayEnroll.errors));
                } else {
                    // Show AlertDialog with a "Try Again" button
                    showTryAgainDialog(_response.billPayEnroll.errors, R.string.billpay_enrollment_error_title);
                }
            }
        };

        /**
         * Positive resends the post for the account picked earlier; any other button restarts the
         * chain from its head.
         */
        @Override
        public void onDialogResult(int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Retry the enrollment post with the selected account
                BillPayEnrollPostOperation.Request request = new BillPayEnrollPostOperation.Request();
                // Uses selectedAccount, which is set when a row is picked or restored from saved
                // state.
                request.accountId = selectedAccount.accountId;
                getActivity().startService(
                    OperationIntentFactory.createIntent(getActivity().getApplicationContext(), request));

                Bundle args = new Bundle();
                args.putString("dialog_fragment_message", getString(R.string.dialog_progress_loading_billpay_text));
                DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(), NfcuProgressDialogFragment.class.getName(), args);
                postProgressDialog(dialog);
            } else {
                // A restart reruns the eligibility check and every later step.
                orchestration.execute();
            }
        }
    }

    /**
     * Gates the bill-pay flow behind a risk check, and a challenge when the check calls for one.
     */
    class MultiFactorAuthentication extends EligibilityOrchestration implements OperationCallback, ActivityResultCallback {

        @Override
        protected boolean doExecute() {
            MFAManager mfaManager = ((NFCUApplication) getActivity().getApplication()).getMFAManager();
            // Feature status is looked up for the MBP transaction type.
            FeatureStatus status = mfaManager.getFeatureStatus(MFARiskCheckOperation.Request.TransType.MBP);
            // Anything but AUTHENTICATED starts a risk check and pauses for its response.
            if (status != FeatureStatus.AUTHENTICATED) {
                MFARiskCheckOperation.Request request = AndroidUtils.createMFARiskCheckRequest(getActivity(), MFARiskCheckOperation.Request.TransType.MBP);

                Bundle args = new Bundle();
                args.putString("dialog_fragment_message",
                        getString(R.string.dialog_progress_initiating_billpay_text));
                DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(),
                    NfcuProgressDialogFragment.class.getName(), args);
                postProgressDialog(dialog);
                getActivity().startService(
                    OperationIntentFactory.createIntent(getActivity().getApplicationContext(), request));
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "MFA is required, invoking MFARiskCheckOperation and pausing chain for result");
                }
            } else {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "MFA is not required, calling next in chain");
                }
                return true;
            }

            return false;
        }

        /**
         * Result of the challenge activity, delivered through onActivityResult.
         */
        @Override
        public void onResult(int requestCode, int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_OK) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Member has passed MFA for feature, calling next in chain");
                }
                next();
            } else {
                // Cleanup here since we're halting the flow of this chain.
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Member has failed or canceled MFA for feature, halting chain");
                }
                // onActivityResult arrives before onResume, so clearing refresh here stops the
                // chain from rerunning as the fragment resumes after the challenge.
                refresh = false;
                showTryAgainView();
            }
        }

        /**
         * Only risk-check responses are accepted.
         */
        @Override
        public boolean interested(Operation.OperationResponse operationResponse) {
            return operationResponse instanceof MFARiskCheckOperation.Response;
        }

        /**
         * Reads the status from riskCheck rather than from getPayload().
         */
        @Override
        public void onResult(Operation.OperationResponse response) {
            final MFARiskCheckOperation.Response _response = (MFARiskCheckOperation.Response) response;

            // Kill progress dialog
            AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

            // Success means no challenge is required, so the chain continues.
            if (_response.riskCheck.status == Operation.ResponsePayload.Status.SUCCESS) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "MFARiskCheckOperation.Response successfully received, MFA not required; calling next in chain");
                }
                next();
            } else if (_response.riskCheck.status == null) {
                // Cleanup here because we are halting chain processing.
                DialogFragment dialog = dialogFactory.createGenericNetworkDialog();
                postAlertDialog(dialog);
                showTryAgainView();
            } else {
                // This should just be an error for AA05, test for that
                String errorCode = null;
                // An empty errors array leaves errorCode null, which is not AA05 and so halts the
                // chain.
                if (_response.riskCheck.errors.length > 0) {
                    errorCode = _response.riskCheck.errors[0].errorCode;
                }
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Unsuccessful receipt MFA Risk Check, received error code: " + errorCode);
                }
                // AA05 opens the challenge activity, with a result expected in onResult(int, int,
                // Intent); other codes halt with a dialog and the tombstone.
                if (TextUtils.equals("AA05", errorCode)) {
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "MFARiskCheckOperation.Response failure, requires MFA for member; invoking activity and pausing chain for result");
                    }
                    Intent intent = new Intent(getActivity(), MFARiskChallengeActivity.class);
                    intent.putExtra("com.navyfedral.android.EXTRA_MFA_TRANS_TYPE", (Parcelable) MFARiskCheckOperation.Request.TransType.MBP);
                    // Request code 0; the result is routed through onActivityResult to
                    // activityResultCallback.
                    startActivityForResult(intent, 0);
                } else {
                    // Cleanup here because we are halting chain processing.
                    if (Log.isLoggable(TAG, Log.INFO)) {
                        Log.i(TAG, "MFARiskCheckOperation.Response failure received, halting chain");
                    }
                    // The dialog is built from the whole response.
                    DialogFragment dialog = dialogFactory.createDialog(_response);
                    postAlertDialog(dialog);
                    showTryAgainView();
                }
            }

        }

    }

    /**
     * Decides whether to send the member to the add-local-billers screen before the home list
     * loads.
     */
    class LocalBillers extends EligibilityOrchestration implements OperationCallback{
        
        @Override
        protected boolean doExecute() {
            // After completing EnrollPost successfully or EnrollGet shows member is already enrolled, perform LocalBillers
            // operation to see if we need to add local billers on the home page
            if (profile.getBillPayStatus() == EnrollmentStatus.ENROLLED && profile.getBillPayEligibilityStatusDetails().length == 0) {
                // Enrolled with no eligibility status details continues straight to
                // BillsAndPayments.
                return true;
            } else if (ProfileManager.isShowedLocalBillers() && profile.getBillPayEligibilityStatusDetails().length > 0
                    && Constants.BILLPAY_ENROLLED_NO_BILLERS.contains(profile.getBillPayEligibilityStatusDetails()[0].statusCode)) {
                // Already shown once and the first status code is in BILLPAY_ENROLLED_NO_BILLERS:
                // the details are cleared and the chain continues.
                profile.clearBillPayEligibilityStatusDetails();
                return true;
            } else {
                AnalyticsTracker.trackPageView(getActivity(), "m:and:bp:getstarted");
        
                RestManager resmanager = ((NFCUApplication) getActivity().getApplicationContext()).getRestManager();
                // A cached successful LocalBillers response is reused instead of making the
                // request again.
                LocalBillersOperation.Response response = (LocalBillersOperation.Response) resmanager.getResponse(LocalBillersOperation.Response.class);
        
                // With a cached success, the add screen opens and the method returns false, so the
                // chain stays paused at this step.
                if (response != null && response.localBillers.status == Operation.ResponsePayload.Status.SUCCESS) {
                    if (profile.getBillPayEligibilityStatusDetails() != null
                            && profile.getBillPayEligibilityStatusDetails().length > 0
                            && Constants.BILLPAY_ENROLLED_NO_BILLERS.contains(profile.getBillPayEligibilityStatusDetails()[0].statusCode)) {
                        profile.clearBillPayEligibilityStatusDetails();
                    }
        
                    // Started without a result; the shown code does not advance the chain
                    // afterwards. On resume with this step current, onResume restarts the chain.
                    Intent intent = new Intent(getActivity(), AddLocalBillersActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    // With no usable cached response, the request is started and its result goes
                    // to onResult.
                    getActivity().startService(
                        OperationIntentFactory.createIntent(getActivity().getApplicationContext(), new LocalBillersOperation.Request()));

                    Bundle args = new Bundle();
                    args.putString("dialog_fragment_message", getString(R.string.dialog_progress_getting_local_billers));
                    DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(), NfcuProgressDialogFragment.class.getName(), args);
                    postProgressDialog(dialog);
        
                    // Pauses the chain until the response arrives.
                    return false;
                }
        
            }
            // Reached only after opening the add screen from the cached response.
            return false;
        }
        
        @Override
        public boolean interested(Operation.OperationResponse response) {
            return response instanceof LocalBillersOperation.Response;
        }

        /**
         * Dismisses the progress dialog first, since the request came from doExecute.
         */
        @Override
        public void onResult(Operation.OperationResponse response) {
            AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");
            // On success the matching status details are cleared, as in doExecute, and the add
            // screen opens; on failure a factory dialog is shown.
            if (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                if (profile.getBillPayEligibilityStatusDetails() != null
                        && profile.getBillPayEligibilityStatusDetails().length > 0
                        && Constants.BILLPAY_ENROLLED_NO_BILLERS.contains(profile.getBillPayEligibilityStatusDetails()[0].statusCode)) {
                    profile.clearBillPayEligibilityStatusDetails();
                }
                Intent intent = new Intent(getActivity(), AddLocalBillersActivity.class);
                getActivity().startActivity(intent);
            } else {
                DialogFragment dialog = dialogFactory.createDialog(response);
                postAlertDialog(dialog);
            }
        }
        
    }

    /**
     * Last step. It loads the home list from a cached response or requests a new one.
     */
    class BillsAndPayments extends EligibilityOrchestration {

        @Override
        protected boolean doExecute() {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Bills and Payments, invoking BillsAndPaymentsOperation and pausing chain for result");
            }

            // Reads the last cached response; null or unsuccessful means a fresh request.
            BillsAndPaymentsOperation.Response response = OperationIntentFactory.getRestResponse((NFCUApplication) getActivity().getApplication(), BillsAndPaymentsOperation.Response.class);
            if (response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                RestManager manager = ((NFCUApplication) getActivity().getApplicationContext()).getRestManager();
                process(response, (Ebill[]) manager.getData(CacheKey.EBILLS), (Payment[]) manager.getData(CacheKey.PENDING_PAYMENTS));
                showDefaultBillPayHomeView();
                // With cached data the step finishes, and next() ends the chain and clears
                // currentStep.
                return true;
            } else {
                Bundle args = new Bundle();
                args.putString("dialog_fragment_message",
                        getString(R.string.dialog_progress_retrieving_bills_and_payments_text));
                DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(),
                    NfcuProgressDialogFragment.class.getName(), args);
                postProgressDialog(dialog);

                // The response goes to BillsAndPaymentsBroadcastReceiver, not to a step callback,
                // since this step implements no callback interface.
                BillsAndPaymentsOperation.Request request = new BillsAndPaymentsOperation.Request();
                Intent intent = OperationIntentFactory.createIntent(getActivity().getApplicationContext(), request);
                getActivity().startService(intent);
            }
            // Paused; because the receiver never calls next(), currentStep stays BillsAndPayments.
            return false;
        }
    }

    /**
     * Ebills come first and reminders after them; with 2 ebills and 3 reminders the result has 5
     * entries, reminders at indices 2 to 4.
     */
    private Object[] mergeEbillsAndReminders() {
        // Merge ebills and reminders into an object array
        Object[] merged = new Object[ebills.length + reminders.length];

        // Skips copying when both arrays are empty.
        if (merged.length > 0) {
            System.arraycopy(ebills, 0, merged, 0, ebills.length);
            System.arraycopy(reminders, 0, merged, ebills.length, reminders.length);
        }
        return merged;
    }

    /**
     * Applies cached ebills and payments when both are present, then applies the response's
     * reminders and billers on success. On failure with no cached data, it halts at the tombstone.
     */
    private void process(BillsAndPaymentsOperation.Response response, Ebill[] cachedEbills, Payment[] payments) {
        // Both must be non-null; if either is missing, the fields, count and subheader keep their
        // old values.
        if (cachedEbills != null && payments != null) {
            // Update pending payments count
            ebills = cachedEbills;
            pendingPayments = payments;
            // For example, 4 cached pending payments show "4".
            defaultPendingPaymentsCountView.setText(String.valueOf(payments.length));
            defaulteBillsViewAdapter.setEbillsAndReminders(mergeEbillsAndReminders(), cachedEbills.length);
            if (cachedEbills.length > 0) {
                // The subheader string is formatted with the ebill count, for example 3; with no
                // ebills the subheader is hidden.
                defaulteBillsSubHeaderView.setText(String.format(getActivity().getString(R.string.billpay_ebills_subheader_text),
                    cachedEbills.length));
                defaulteBillsSubHeaderView.setVisibility(View.VISIBLE);
            } else {
                defaulteBillsSubHeaderView.setVisibility(View.GONE);
            }
            showHideListDivider();
            defaulteBillsViewAdapter.notifyDataSetChanged();
        }

        // Runs whether or not cached data was applied above.
        if (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "BillsAndPaymentsOperation.Response successfully received, setting ebills and reminders on adapter and calling next in chain");
            }

            // Reminders come only from the response, while ebills come from the cache.
            reminders = response.billsAndPayments.data.reminders;

            // The ebill boundary is 0 when no cached ebills were passed.
            defaulteBillsViewAdapter.setEbillsAndReminders(mergeEbillsAndReminders(), cachedEbills != null ? cachedEbills.length : 0);
            defaulteBillsViewAdapter.notifyDataSetChanged();

            // Skips the title and analytics reset when the list is already in the frame.
            if (!isView(defaultView)) {
                showDefaultBillPayHomeView();
            }

            RestManager restmanager = ((NFCUApplication) getActivity().getApplicationContext()).getRestManager();
            // Caches the response's billers under BILLERS.
            restmanager.put(CacheKey.BILLERS, response.billsAndPayments.data.billers);
        } else if (cachedEbills == null && payments == null) {
            // A failure with cached data present keeps showing that data without a dialog.
            DialogFragment dialog = dialogFactory.createDialog(response);
            postAlertDialog(dialog);
            showTryAgainView();
        }
    }

    /**
     * Deferred to the view's message queue, so getView() must be non-null at call time.
     */
    private void postAlertDialog(final DialogFragment dialog) {
        // The alert is shown on a later pass, after the current callback finishes.
        getView().post(new Runnable() {

            @Override
            public void run() {
                // Any earlier alert is dismissed first, so at most one dialog holds the "alert"
                // tag.
                AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "alert");
                dialog.show(getFragmentManager(), "alert");
            }
        });
    }

    /**
     * Same deferral as postAlertDialog, using the "progress" tag that the receivers and steps
     * dismiss.
     */
    private void postProgressDialog(final DialogFragment dialog) {
        getView().post(new Runnable() {

            @Override
            public void run() {
                AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");
                // A NullPointerException while showing is caught and logged only at debug level.
                try {
                    dialog.show(getFragmentManager(), "progress");
                } catch (final NullPointerException e) {
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "NPE when trying to show dialog with exception" + e);
                    }
                }
            }
        });
    }

    /**
     * Returns the payload's errors only when its status is FAILED; any other status, including
     * null, returns null.
     */
    public Operation.ResponsePayload.Error[] getErrors(Operation.OperationResponse response) {
        Operation.ResponsePayload.Error[] errors = null;
        if (response.getPayload().status != null && response.getPayload().status == Operation.ResponsePayload.Status.FAILED) {
            errors = response.getPayload().errors;
        }
        return errors;
    }

}
