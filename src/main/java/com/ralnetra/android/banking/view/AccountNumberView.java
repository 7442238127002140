/*
 * Drives one row that hides or reveals a full account number. Tapping a masked row sends a
 * risk-check request to a service. A successful check sends the account-number request, and error
 * code AA05 opens the challenge activity for a result. The getters supply two receivers and their
 * matching filters, and each receiver reads the cached response to update the row. A ProgressTask
 * counts elapsed milliseconds in the background as a spinner timeout. The pending flags, tick
 * count and pause timestamp are read back from the saved Bundle, so a rebuilt row resumes the
 * spinner of a pending request.
 */
package com.ralnetra.android.banking.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.activity.MFARiskChallengeActivity;
import com.ralnetra.android.auth.rest.MFARiskCheckOperation;
import com.ralnetra.android.banking.fragment.AccountDetailsSecondaryFragment;
import com.ralnetra.android.banking.rest.AccountNumberOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.manager.rest.RestManager;

/**
 * Class that handles the UI, progress and service request/response for retrieving the full account number.
 */
public class AccountNumberView {

    private static final String TAG = AndroidUtils.createTag(AccountNumberView.class);

    private Activity activity;
    private TextView acctNum;
    /**
     * The most recent ProgressTask; launchTask replaces it on each call, and onCancelled compares
     * against it so only the current task re-enables the row.
     */
    public ProgressTask spinnerTask;
    private View acctNumView;
    private String accountId;
    private String accountNum;
    private TextView toggleHidShow;
    private ProgressBar acctNumProgress;
    private Fragment fragment;
    private Context context;
    private RestManager rm;
    /**
     * ProgressTask stops counting once its count reaches this; from zero that is 60 one-second
     * steps.
     */
    public long timeoutMillis = 60000L;
    /**
     * Pending-request flags; launchTask keeps the saved tick count only while one of them is set,
     * and the constructor restarts the spinner when either was restored as true.
     */
    public boolean acctNumExecuting;
    public boolean mfaExecuting;
    public boolean numVisible;
    /**
     * Milliseconds already counted before the pause, and the wall-clock time of that pause;
     * launchTask adds the gap between them and now.
     */
    public long savedTicks;
    public long taskPauseTimestamp;
    /**
     * Text currently in the row: the masked accountNum or the full number from a successful
     * response.
     */
    public String acctNumVisible;

    /**
     * Request code given to startActivityForResult when the challenge activity is opened.
     */
    public final static int MFA_CHALLENGE_PRODUCTS = 1000;

    /**
     * Activity-hosted form; with fragment left null, the challenge activity is started from this
     * activity.
     */
    public AccountNumberView(Activity activity, View infoRow2, String accountId, String accountNum, Bundle savedInstanceState) {
        this.acctNumExecuting = false;
        this.mfaExecuting = false;
        this.numVisible = false;
        this.acctNumView = infoRow2;
        this.accountId = accountId;
        this.accountNum = accountNum;
        this.activity = activity;
        this.context = activity;
        construct(savedInstanceState);
    }

    /**
     * Fragment-hosted form; context comes from getActivity(), so the fragment must be attached
     * when this runs.
     */
    public AccountNumberView(AccountDetailsSecondaryFragment fragment, View infoRow2, String accountId, String accountNum, Bundle savedInstanceState) {
        this.acctNumExecuting = false;
        this.mfaExecuting = false;
        this.numVisible = false;
        this.acctNumView = infoRow2;
        this.accountId = accountId;
        this.accountNum = accountNum;
        this.fragment = fragment;
        this.context = fragment.getActivity();
        construct(savedInstanceState);
    }

    private void construct(Bundle savedInstanceState){
        // The rest manager is kept so checkResponse can evict the cached account-number response.
        rm = ((NFCUApplication) context.getApplicationContext()).getRestManager();
        if (savedInstanceState != null) {
            savedTicks = savedInstanceState.getLong("extra_saved_ticks", 0);
            // Defaulting to now makes the restored elapsed gap start near zero when the key is
            // absent.
            taskPauseTimestamp = savedInstanceState.getLong("extra_task_pause_timestamp", System.currentTimeMillis());
            acctNumExecuting = savedInstanceState.getBoolean("extra_task_executing", false);
            mfaExecuting = savedInstanceState.getBoolean("extra_mfa_executing", false);
            numVisible = savedInstanceState.getBoolean ("extra_number_visible", false);
            acctNumVisible = savedInstanceState.getString("extra_number_displayed");
            // A missing displayed string falls back to the masked number.
            if (acctNumVisible == null){
                acctNumVisible = accountNum;
            }
        }
        else {
            acctNumVisible = accountNum;
        }
        setupAcctNumView();
    }

    private void setupAcctNumView() {
        this.toggleHidShow = (TextView) acctNumView.findViewById(R.id.toggleShowHide);
        this.acctNum = (TextView) acctNumView.findViewById(R.id.acctNumber);
        this.acctNumProgress = (ProgressBar) acctNumView.findViewById(R.id.acctNumProgress);
        acctNum.setText(acctNumVisible);
        // A tap on a revealed number masks it locally with no request; a tap on a masked number
        // starts the risk check.
        acctNumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (numVisible) {
                    showDefaultNumView();
                } else {
                    callMFA();
                }
            }
        });
        if (numVisible) {
            toggleHidShow.setText(context.getString(R.string.hide_account_number));
        }
        // Resumes the spinner after a restore; for example savedTicks 20000 and a pause 5000 ms
        // ago start the task at 25000, so it times out after about 35 more seconds.
        if (acctNumExecuting || mfaExecuting) {
            launchTask();
        }
    }

    /**
     * Only resets the row; it does not cancel a running spinner task.
     */
    public void showDefaultNumView() {
        acctNum.setVisibility(View.VISIBLE);
        acctNumProgress.setVisibility(View.INVISIBLE);
        acctNumVisible = accountNum;
        acctNum.setText(acctNumVisible);
        toggleHidShow.setText(context.getString(R.string.show_account_number));
        numVisible = false;
    }

    public void showFullNumberView(String acctNumber){
        acctNumVisible = acctNumber;
        acctNum.setVisibility(View.VISIBLE);
        acctNumProgress.setVisibility(View.INVISIBLE);
        acctNum.setText(acctNumber);
        toggleHidShow.setText(context.getString(R.string.hide_account_number));
        numVisible = true;
    }

    /**
     * Reached after a successful risk check, which has already cleared mfaExecuting, so launchTask
     * sees both flags false and restarts the timer at zero.
     */
    public void startNumOp() {
        launchTask();
        AccountNumberOperation.Request request = new AccountNumberOperation.Request();
        request.accountId = accountId;
        // The service answers with a broadcast matching getAcctNumbFilter, which reaches
        // checkResponse.
        Intent intent = OperationIntentFactory.createIntent(this.context, request);
        context.startService(intent);
        acctNumView.setEnabled(false);
        acctNumExecuting = true;
    }

    private void callMFA(){
        // Disabled so a second tap cannot send another request; a response, cancellation or
        // timeout enables it again.
        acctNumView.setEnabled(false);
        launchTask();
        MFARiskCheckOperation.Request request = AndroidUtils.createMFARiskCheckRequest(
                context, MFARiskCheckOperation.Request.TransType.NUM);
        context.startService(OperationIntentFactory.createIntent(context.getApplicationContext(), request));
        mfaExecuting = true;
    }

    private void launchTask() {
        acctNum.setVisibility(View.GONE);
        acctNumProgress.setVisibility(View.VISIBLE);
        spinnerTask = new ProgressTask();

        // With nothing pending this is a fresh start, so the timer begins at zero; otherwise the
        // restored values carry the earlier elapsed time over.
        if(!acctNumExecuting && !mfaExecuting) {
            taskPauseTimestamp = System.currentTimeMillis();
            savedTicks = 0;
        }

        long timePassed = System.currentTimeMillis() - taskPauseTimestamp;
        spinnerTask.execute(savedTicks + timePassed);
    }

    /**
     * Each call returns a new instance, so unregistering needs the same instance that was
     * registered.
     */
    public AccountNumberBroadcastReceiver getAcctNumbReceiver() {
        return new AccountNumberBroadcastReceiver();
    }

    public MFARiskCheckBroadcastReceiver getMFAReceiver() {
        return new MFARiskCheckBroadcastReceiver();
    }

    public IntentFilter getAcctNumbFilter() {
        IntentFilter acctNumbFilter = OperationIntentFactory.createIntentFilter(AccountNumberOperation.Response.class);
        return acctNumbFilter;
    }

    public IntentFilter getMFAFilter() {
        IntentFilter mfaFilter = OperationIntentFactory.createIntentFilter(MFARiskCheckOperation.Response.class);
        return mfaFilter;
    }

    public class AccountNumberBroadcastReceiver extends BroadcastReceiver {

        private AccountNumberBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context arg0, Intent intent) {
            checkResponse();
        }
    }

    /**
     * Re-enables the row first, then does nothing more if no account-number response is cached.
     */
    public void checkResponse() {
        acctNumView.setEnabled(true);
        AccountNumberOperation.Response response = OperationIntentFactory.getRestResponse(
                (NFCUApplication) context.getApplicationContext(), AccountNumberOperation.Response.class);
        if (response != null) {
            // Success shows the full number; failure masks the row and toasts the first error
            // message.
            if (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                showFullNumberView(response.accountNumber.data.accountNumber);
            }
            else{
                showDefaultNumView();
                showToastError(response.getPayload().errors[0].errorMsg);
            }
            // Evicting the response stops a later broadcast from showing the same result again.
            rm.evictResponse(AccountNumberOperation.Response.class);
            // Cancelling sends the task to onCancelled instead of onPostExecute, so no timeout
            // toast appears.
            if (acctNumExecuting) {
                spinnerTask.cancel(true);
                acctNumExecuting = false;
            }
        }
    }

    public class MFARiskCheckBroadcastReceiver extends BroadcastReceiver {

        private MFARiskCheckBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context arg0, Intent intent) {
            checkMFAResponse();
        }
    }

    public void checkMFAResponse(){
        String errorCode = null;

        MFARiskCheckOperation.Response response = OperationIntentFactory.getRestResponse(
                (NFCUApplication) context.getApplicationContext(), MFARiskCheckOperation.Response.class);

        if (response != null) {
            // Clearing mfaExecuting before startNumOp lets its launchTask start a fresh timer for
            // the number request.
            if (mfaExecuting) {
                spinnerTask.cancel(true);
                mfaExecuting = false;
                showDefaultNumView();
            }

            if (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                startNumOp();
            } else {
                String errMessage = null;
                // Error code and message come from the first risk-check error; with none, both
                // stay null and the toast falls back to generic text.
                if (response != null && response.riskCheck.errors.length > 0) {
                    errorCode = response.riskCheck.errors[0].errorCode;
                    errMessage = response.riskCheck.errors[0].errorMsg;
                }
                if(Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Unsuccessful receipt MFA Risk Check, received error code: " + errorCode);
                }
                // Per the log text, AA05 means the member must pass a challenge; the result goes
                // to the host's onActivityResult with request code 1000.
                if (TextUtils.equals(errorCode, "AA05")) {
                    if(Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "MFARiskCheckOperation.Response failure, requires MFA for member; invoking activity");
                    }
                    Intent forward = new Intent(context, MFARiskChallengeActivity.class);
                    forward.putExtra("com.navyfedral.android.EXTRA_MFA_TRANS_TYPE",
                            (Parcelable) MFARiskCheckOperation.Request.TransType.NUM);
                    // Starting from the fragment sends the result to the fragment's own
                    // onActivityResult.
                    if (fragment != null) {
                        fragment.startActivityForResult(forward, MFA_CHALLENGE_PRODUCTS);
                    } else {
                        activity.startActivityForResult(forward, MFA_CHALLENGE_PRODUCTS);
                    }
                }
                else {
                    showDefaultNumView();
                    showToastError(errMessage);
                }
                // Runs on both failure paths; on success startNumOp keeps the row disabled until
                // the number response arrives.
                acctNumView.setEnabled(true);
            }
        }
    }

    private void showToastError(String errMessage) {
        // A null or empty message, as onPostExecute passes on timeout, is replaced by the generic
        // network error text.
        if (TextUtils.isEmpty(errMessage)) {
            errMessage = context.getString(R.string.generic_network_error_dialog_text);
        }
        Toast.makeText(context, errMessage, Toast.LENGTH_LONG).show();
    }



    /**
     * Counts in 1000 ms steps from its start value until timeoutMillis; it reports no progress and
     * only serves as the request timeout.
     */
    public class ProgressTask extends AsyncTask<Long, Void, Void> {

        private long count;

        @Override
        protected Void doInBackground(Long... params) {
            // The start value lets a restored spinner keep the time that had already passed.
            count = params[0];
            while (count < timeoutMillis) {
                try {
                    // cancel(true) interrupts this sleep; the exception is ignored and the
                    // isCancelled check below ends the loop.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                if (isCancelled()) {
                    break;
                }
                // Example: starting at 58500 gives 59500 after one step and 60500 after the next,
                // so the loop ends after about two seconds.
                count += 1000;
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // Runs on the main thread; a task already replaced by a newer one leaves the view as
            // the newer request set it.
            if (spinnerTask == this) {
                acctNumView.setEnabled(true);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // Timeout: clears both flags, masks the row and shows the generic error toast.
            acctNumExecuting = false;
            mfaExecuting = false;
            acctNumView.setEnabled(true);
            showDefaultNumView();
            showToastError(null);
        }

        /**
         * Milliseconds counted so far, including the start offset.
         */
        public long getCount() {
            return count;
        }
    }
}
