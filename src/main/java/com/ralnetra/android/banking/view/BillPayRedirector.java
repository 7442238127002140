/*
 * Opens the pending-payment details screen for one scheduled transaction by running a linked chain
 * of three steps: an MFA risk check, a bills-and-payments lookup that picks the matching pending
 * payment, and a biller-details lookup. Each step's execute registers that step as the listener
 * for operation responses and, where it implements one, for activity results, and records its
 * class name in currentStep. Steps that start a service or an activity return false and wait. The
 * host registers a WorkflowBroadcastReceiver with getWorkflowIntentFilter so service responses
 * reach the registered step, and it forwards activity results through getActivityResultCallback.
 * Shared fields carry selectedPayment and pendingPayments from one step to the next.
 */
package com.ralnetra.android.banking.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.activity.MFARiskChallengeActivity;
import com.ralnetra.android.auth.rest.MFARiskCheckOperation;
import com.ralnetra.android.banking.rest.ScheduledTransactionsOperation;
import com.ralnetra.android.billpay.activity.PendingPaymentsDetailsActivity;
import com.ralnetra.android.billpay.rest.BillerDetailsOperation;
import com.ralnetra.android.billpay.rest.BillsAndPaymentsOperation;
import com.ralnetra.android.billpay.rest.Payment;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.manager.mfa.FeatureStatus;

/**
 * Drives a chain of steps: MFA risk check, then the bills-and-payments lookup, then the
 * biller-details lookup. It ends by opening PendingPaymentsDetailsActivity for the transaction
 * given to setScheduledTransaction. Steps that wait for a service response or an activity result
 * pause the chain until that result arrives. Activity results reach a paused step only through the
 * callback from getActivityResultCallback.
 */
public class BillPayRedirector {

    /**
     * Log tag. The debug and info lines in this class are only built when Log.isLoggable allows
     * that level for this tag.
     */
    public static final String TAG = AndroidUtils.createTag(BillPayRedirector.class);

    private ResponseAlertDialogFactory dialogFactory;
    /**
     * Used as the context for every intent, service start and dialog the steps create.
     */
    private FragmentActivity callingActivity;
    /**
     * Null when the redirector is built from an activity. When it is set, the MFA challenge is
     * started from this fragment rather than from the activity.
     */
    private Fragment callingFragment;
    /**
     * Taken once from the activity in the constructor. The "progress" and "alert" dialog tags used
     * by the steps live in this manager.
     */
    private FragmentManager fragmentManager;
    /**
     * Filled by BillsAndPaymentsStep on a successful response. BillerDetailsStep later passes the
     * whole array on to the details screen.
     */
    private Payment[] pendingPayments;
    /**
     * The pending payment whose transId matches scheduledTransaction. BillerDetailsStep reads its
     * biller id and eBill id, so this must be non-null before that step executes.
     */
    private Payment selectedPayment;
    private ScheduledTransactionsOperation.Response.Payload.Data.ScheduledTransaction scheduledTransaction;

    /**
     * The step that currently receives broadcast responses. Only one step listens at a time:
     * next() clears this field and setupCallbacks replaces it.
     */
    private OperationCallback operationCallback;
    /**
     * Set only while a step that implements ActivityResultCallback is current. Otherwise it is
     * null after next().
     */
    private ActivityResultCallback activityResultCallback;

    /**
     * Simple class name of the step that is running or paused, for example "BillsAndPaymentsStep".
     * It is null once the last step calls next().
     */
    private String currentStep;

    /**
     * The fragment must already be attached here. The private constructor calls
     * getSupportFragmentManager on the activity this returns.
     */
    public BillPayRedirector(Fragment caller) {
        this(caller.getActivity(), caller);
    }

    public BillPayRedirector(FragmentActivity caller) {
        this(caller, null);
    }

    private BillPayRedirector(FragmentActivity activity, Fragment callerFragment) {
        callingActivity = activity;
        callingFragment = callerFragment;
        fragmentManager = activity.getSupportFragmentManager();
        dialogFactory = new ResponseAlertDialogFactory(activity);
    }

    /**
     * Must be set before the bills-and-payments response arrives, because that step matches
     * pending payments against this transaction's transId.
     */
    public void setScheduledTransaction(ScheduledTransactionsOperation.Response.Payload.Data.ScheduledTransaction st) {
        scheduledTransaction = st;
    }

    public ScheduledTransactionsOperation.Response.Payload.Data.ScheduledTransaction getScheduledTransaction() {
        return scheduledTransaction;
    }

    /**
     * Returns null unless the listening step is MultiFactorAuthenticationStep, the only step here
     * that implements this interface. The host must check for null before forwarding
     * onActivityResult.
     */
    public ActivityResultCallback getActivityResultCallback() {
        return activityResultCallback;
    }

    /**
     * The value can later be passed to resume on a new chain to re-register the same step.
     */
    public String getCurrentStep() {
        return currentStep;
    }

    /**
     * Each call creates a new receiver. All of them read the redirector's shared operationCallback
     * field, so one registered receiver is enough.
     */
    public WorkflowBroadcastReceiver getInstanceWorkflowReceiver() {
        return new WorkflowBroadcastReceiver();
    }

    /**
     * The filter matches the response type of each of the three steps, so one receiver can serve
     * the whole chain.
     */
    public IntentFilter getWorkflowIntentFilter() {
        IntentFilter filter = OperationIntentFactory.createIntentFilter(MFARiskCheckOperation.Response.class);
        OperationIntentFactory.addOperationToIntentFilter(BillsAndPaymentsOperation.Response.class, filter);
        OperationIntentFactory.addOperationToIntentFilter(BillerDetailsOperation.Response.class, filter);
        return filter;
    }

    /**
     * Builds MFA -> bills and payments -> biller details and returns the head. This works because
     * setNext returns its argument. Each call creates new step objects.
     */
    public BillPayPaymentDetailsOrchestration getChainInstance() {
        BillPayPaymentDetailsOrchestration mfa = new MultiFactorAuthenticationStep();
        BillPayPaymentDetailsOrchestration step = mfa.setNext(new BillsAndPaymentsStep());
        step.setNext(new BillerDetailsStep());
        return mfa;
    }

    /**
     * interested lets the receiver drop responses that belong to a step other than the registered
     * one.
     */
    interface OperationCallback {
        void onResult(Operation.OperationResponse operationResponse);
        boolean interested(Operation.OperationResponse operationResponse);
    }

    public interface ActivityResultCallback {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Base class for one link in the chain. Steps are inner classes, so they read and write the
     * redirector's shared fields directly.
     */
    public abstract class BillPayPaymentDetailsOrchestration {
        protected BillPayPaymentDetailsOrchestration next;

        /**
         * Returns true to go straight on to the next step, or false to pause until one of the
         * step's callbacks calls next().
         */
        protected abstract boolean doExecute();

        /**
         * Returns the step it was given, not this, so calls can be chained along the list.
         */
        public BillPayPaymentDetailsOrchestration setNext(BillPayPaymentDetailsOrchestration next) {
            this.next = next;
            return next;
        }

        /**
         * Walks from this step to the one whose simple class name equals stepName, then registers
         * its callbacks and sets currentStep without calling doExecute. For example,
         * resume("BillsAndPaymentsStep") on the head skips the MFA step and registers the second
         * step. If nothing matches, nothing is registered.
         */
        public void resume(String stepName) {
            if (TextUtils.equals(this.getClass().getSimpleName(), stepName)) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, this.getClass().getSimpleName() + " is the current step");
                }
                // Setup callbacks so we're listening
                setupCallbacks(this);
                // This instance represents the current step
                currentStep = this.getClass().getSimpleName();
            } else {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, this.getClass().getSimpleName() + " is NOT the current step, moving to next");
                }
                if (next != null) {
                    next.resume(stepName);
                }
            }
        }

        /**
         * Clears both callbacks first, so a late response or activity result for the finished step
         * finds no listener and is only logged by the receiver. It then registers and executes the
         * following step, or ends the chain.
         */
        protected void next() {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, this.getClass().getSimpleName() + ".next()");
            }
            // Clean up callbacks
            activityResultCallback = null;
            operationCallback = null;

            // Do the next request in the chain
            if (next != null) {
                setupCallbacks(next);
                next.execute();
            } else {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Nothing else in chain!  Stopping orchestration with complete execution.");
                }
                currentStep = null;
            }
        }

        /**
         * Registers this step as the listener before doExecute sends its request. When doExecute
         * returns true, next() runs at once, so several steps can run within one call.
         */
        public void execute() {
            // Setup callbacks so we're listening
            setupCallbacks(this);
            // This instance represents the current step
            currentStep = this.getClass().getSimpleName();

            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, this.getClass().getSimpleName() + ".execute()");
            }
            boolean callNext = doExecute();

            if (callNext) {
                next();
            }
        }

        /**
         * Only overwrites the fields for the interfaces the object implements. The other field
         * keeps its current value, which is null when called from next().
         */
        protected void setupCallbacks(BillPayPaymentDetailsOrchestration object) {
            if (object instanceof OperationCallback) {
                operationCallback = (OperationCallback) object;
            }
            // Wire up whichever callbacks this step implements.
            if (object instanceof ActivityResultCallback) {
                activityResultCallback = (ActivityResultCallback) object;
            }
        }
    }


    /**
     * First link: skips straight on when the MFA manager already reports the bill-pay feature as
     * authenticated. Otherwise it asks the server for a risk check and may launch the challenge
     * activity.
     */
    public class MultiFactorAuthenticationStep extends BillPayPaymentDetailsOrchestration implements
            OperationCallback, ActivityResultCallback {

        /**
         * Reached only through the host forwarding onActivityResult, and requestCode is ignored.
         * RESULT_OK continues the chain. RESULT_FIRST_USER and any other code, such as
         * RESULT_CANCELED, leave the chain paused with this step still registered.
         */
        @Override
        public void onResult(int requestCode, int resultCode, Intent data) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "Member has passed MFA for feature, calling next in chain");
                    }
                    next();
                    break;
                case Activity.RESULT_FIRST_USER:
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "Member has failed MFA for feature, halting chain");
                    }
                    break;
                default:
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "Member has canceled MFA for feature, halting chain");
                    }
                    break;
            }
        }

        /**
         * The cast holds because the receiver calls this only after interested accepted the
         * response. The progress dialog shown by doExecute is dismissed before the status is
         * checked.
         */
        @Override
        public void onResult(Operation.OperationResponse operationResponse) {
            MFARiskCheckOperation.Response response = (MFARiskCheckOperation.Response) operationResponse;
            AndroidUtils.safeDismissDialogFragment(fragmentManager, "progress");
            if (response.riskCheck.status == Operation.ResponsePayload.Status.SUCCESS) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "MFARiskCheckOperation.Response successfully received, MFA not required; calling next in chain");
                }
                next();
            } else {
                // Stays null when the errors array is empty. In that case the response falls
                // through to the generic alert branch below.
                String errorCode = null;
                if ( response.riskCheck.errors.length > 0 ) {
                    errorCode = response.riskCheck.errors[0].errorCode;
                }
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Unsuccessful receipt MFA Risk Check, received error code: " + errorCode);
                }


                // AA05 means the member has to complete MFA first.
                if (TextUtils.equals("AA05", errorCode)) {
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "MFARiskCheckOperation.Response failure, requires MFA for member; invoking activity and pausing chain for result");
                    }

                    // Launches the challenge with request code 0. The chain continues only when
                    // its result is forwarded into the activity-result onResult above.
                    Intent activity = new Intent(callingActivity, MFARiskChallengeActivity.class);
                    activity.putExtra("com.navyfedral.android.EXTRA_MFA_TRANS_TYPE", (Parcelable) MFARiskCheckOperation.Request.TransType.MBP);
                    // Start from the fragment if there is one, so it receives the result
                    if (callingFragment != null) {
                        callingFragment.startActivityForResult(activity, 0);
                    } else {
                        callingActivity.startActivityForResult(activity, 0);
                    }
                    // do not call next()
                } else {
                    if (Log.isLoggable(TAG, Log.INFO)) {
                        Log.i(TAG, "MFARiskCheckOperation.Response failure received, halting chain");
                    }

                    // Any other failure shows an alert built from the response. This step stays
                    // registered, so the chain stops here.
                    DialogFragment alertDialog = dialogFactory.createDialog(response);
                    alertDialog.show(fragmentManager, "alert");
                }
            }
        }

        /**
         * Sends the risk-check request only when the feature status is not AUTHENTICATED, and
         * returns false to wait for the response. When it is AUTHENTICATED, it returns true so
         * BillsAndPaymentsStep executes immediately.
         */
        @Override
        protected boolean doExecute() {
            // Call Risk Check
            FeatureStatus featureStatus = ((NFCUApplication)callingActivity.getApplication()).getMFAManager().getFeatureStatus(MFARiskCheckOperation.Request.TransType.MBP);
            if (featureStatus != FeatureStatus.AUTHENTICATED) {
                MFARiskCheckOperation.Request request = AndroidUtils.createMFARiskCheckRequest(callingActivity, MFARiskCheckOperation.Request.TransType.MBP);
                Bundle args = new Bundle();
                args.putString("dialog_fragment_message", callingActivity.getString(R.string.dialog_progress_initiating_billpay_text));
                DialogFragment progressDialog = (DialogFragment) Fragment.instantiate(callingActivity, NfcuProgressDialogFragment.class.getName(), args);
                progressDialog.show(fragmentManager, "progress");

                Intent operationIntent = OperationIntentFactory.createIntent(callingActivity.getApplicationContext(), request);
                callingActivity.startService(operationIntent);

                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "MFA is required, invoking MFARiskCheckOperation and pausing chain for result");
                }
                return false;
            } else {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "MFA is not required, calling next in chain");
                }
                // MFA has been completed, continue execution.
                return true;
            }
        }

        @Override
        public boolean interested(Operation.OperationResponse operationResponse) {
            return (operationResponse instanceof MFARiskCheckOperation.Response);
        }
    }

    /**
     * Second link: fetches bills and payments and selects the pending payment that belongs to the
     * scheduled transaction.
     */
    public class BillsAndPaymentsStep extends BillPayPaymentDetailsOrchestration implements
            OperationCallback {

        /**
         * Always starts the service and returns false, even when a cached response exists. The
         * progress dialog is skipped in that case. The dialog is added through a transaction
         * committed with commitAllowingStateLoss, which does not throw if the activity has already
         * saved its state.
         */
        @Override
        protected boolean doExecute() {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Bills and Payments, invoking BillsAndPaymentsOperation and pausing chain for result");
            }
            BillsAndPaymentsOperation.Request request = new BillsAndPaymentsOperation.Request();
            Intent operationIntent = OperationIntentFactory.createIntent(callingActivity.getApplicationContext(), request);

            // Only show progress when there is no cached response yet.
            if (OperationIntentFactory.getRestResponse((NFCUApplication)callingActivity.getApplication(), BillsAndPaymentsOperation.Response.class) == null) {
                Bundle args = new Bundle();
                args.putString("dialog_fragment_message", callingActivity.getString(R.string.dialog_progress_retrieving_bills_and_payments_text));
                DialogFragment progressDialog = (DialogFragment) Fragment.instantiate(callingActivity, NfcuProgressDialogFragment.class.getName(), args);
                // Show the progress dialog
                FragmentTransaction ft = callingActivity.getSupportFragmentManager().beginTransaction();
                ft.add(progressDialog, "progress");
                ft.commitAllowingStateLoss();
            }

            callingActivity.startService(operationIntent);
            return false;
        }

        /**
         * Keeps the pending payments and scans them in order for the first transId equal to the
         * scheduled transaction's. For example, with pending transIds T1 and T2 and a scheduled
         * transId T2, the second payment is selected and next() starts BillerDetailsStep. With no
         * match, a generic alert is shown and the chain stays on this step.
         */
        @Override
        public void onResult(Operation.OperationResponse operationResponse) {
            BillsAndPaymentsOperation.Response response = (BillsAndPaymentsOperation.Response) operationResponse;
            AndroidUtils.safeDismissDialogFragment(fragmentManager, "progress");
            if (response.billsAndPayments.status == Operation.ResponsePayload.Status.SUCCESS) {
                // Setup in memory data required for next set of calls
                pendingPayments = response.billsAndPayments.data.pendingPayments;

                // A non-null selection afterwards is used as the indication of success.
                selectedPayment = null;

                // Find the pending payment matching the scheduled transaction, to get its biller information.
                for (Payment payment : pendingPayments) {
                    if (TextUtils.equals(payment.transId, scheduledTransaction.transId)) {
                        selectedPayment = payment;
                        break;
                    }
                }

                if (selectedPayment != null) {
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "BillsAndPaymentsOperation.Response successfully received; calling next in chain");
                    }
                    next();
                } else {
                    // No pending payment matches the scheduled transaction; show a general error.
                    DialogFragment alertDialog = dialogFactory.createCustomDialog(null, null);
                    alertDialog.show(callingActivity.getSupportFragmentManager(), "alert");
                }
            } else {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Unsuccessful receipt Bills And Payments Opeartion");
                }
                if (Log.isLoggable(TAG, Log.INFO)) {
                    Log.i(TAG, "BillsAndPaymentsOperation.Response failure received, halting chain");
                }
                // Failure alert built from the response. This step stays registered, so the chain
                // halts here.
                DialogFragment alertDialog = dialogFactory.createDialog(response);
                alertDialog.show(callingActivity.getSupportFragmentManager(), "alert");
            }
        }

        @Override
        public boolean interested(Operation.OperationResponse operationResponse) {
            return (operationResponse instanceof BillsAndPaymentsOperation.Response);
        }
    }

    /**
     * Last link: fetches biller details for selectedPayment and opens the details screen.
     */
    public class BillerDetailsStep extends BillPayPaymentDetailsOrchestration implements
            OperationCallback {

        /**
         * Depends on selectedPayment having been set by BillsAndPaymentsStep. Both its biller id
         * and its eBill id go into the request.
         */
        @Override
        protected boolean doExecute() {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Biller Details, invoking BillerDetailsOperation and pausing chain for result");
            }
            BillerDetailsOperation.Request request = new BillerDetailsOperation.Request();
            request.billerId = selectedPayment.biller.billerId;
            request.eBillId = selectedPayment.eBillId;
            Intent operationIntent = OperationIntentFactory.createIntent(callingActivity.getApplicationContext(), request);

            Bundle args = new Bundle();
            args.putString("dialog_fragment_message", callingActivity.getString(R.string.dialog_progress_retrieving_payment_details_text));
            DialogFragment progressDialog = (DialogFragment) Fragment.instantiate(callingActivity, NfcuProgressDialogFragment.class.getName(), args);
            // Show the progress dialog
            progressDialog.show(fragmentManager, "progress");

            callingActivity.startService(operationIntent);
            return false;

        }

        /**
         * On success, starts PendingPaymentsDetailsActivity with the selected payment, biller
         * detail, eBill, the full pending list and the redirect flag set to true. The following
         * next() finds no further step, clears the callbacks and sets currentStep to null.
         */
        @Override
        public void onResult(Operation.OperationResponse operationResponse) {
            BillerDetailsOperation.Response response = (BillerDetailsOperation.Response) operationResponse;
            AndroidUtils.safeDismissDialogFragment(fragmentManager, "progress");
            if (response.billerDetails.status == Operation.ResponsePayload.Status.SUCCESS) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "BillerDetailsOperation.Response successfully received");
                }

                Intent intent = new Intent(callingActivity, PendingPaymentsDetailsActivity.class);
                intent.putExtra("com.navyfedral.android.EXTRA_BILLPAY_PAYMENT", selectedPayment);
                intent.putExtra("com.navyfedral.android.EXTRA_BILLER", response.billerDetails.data.billerDetail);
                intent.putExtra("com.navyfedral.android.EXTRA_EBILL", response.billerDetails.data.eBill);
                intent.putExtra("com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS", pendingPayments);
                intent.putExtra("com.ralnetra.android.EXTRA_SCHEDULED_TRANS_BILL_PAY_REDIRECT", true);
                callingActivity.startActivity(intent);

                // Clear state
                next();

            } else {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Unsuccessful receipt Bills And Payments Opeartion");
                }
                if (Log.isLoggable(TAG, Log.INFO)) {
                    Log.i(TAG, "BillsAndPaymentsOperation.Response failure received, halting chain");
                }
                // On failure, shows an alert and leaves this step registered, so the chain halts
                // without opening the details screen.
                DialogFragment alertDialog = dialogFactory.createDialog(response);
                alertDialog.show(fragmentManager, "alert");
            }

        }

        @Override
        public boolean interested(Operation.OperationResponse operationResponse) {
            return (operationResponse instanceof BillerDetailsOperation.Response);
        }
    }

    /**
     * Rebuilds the response from the broadcast extras and hands it to the registered step only if
     * that step accepts its type. Otherwise the response is dropped with a warning that names
     * currentStep, for example a risk-check response that arrives after the chain has moved on.
     */
    public class WorkflowBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Operation.OperationResponse response = OperationIntentFactory.getRestResponse((NFCUApplication) context.getApplicationContext(), intent.getExtras());
            if (operationCallback != null && operationCallback.interested(response)) {
                operationCallback.onResult(response);
            } else {
                Log.w(TAG, "Operation callback is invalid null for response: " + response.getClass().getName()
                        + ", while processing step: " + currentStep);
            }
        }
    }
}
