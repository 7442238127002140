package com.ralnetra.android.auth.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.activity.MFARiskChallengeActivity;
import com.ralnetra.android.auth.rest.LoginResponsePayload;
import com.ralnetra.android.auth.rest.LogoutOperation;
import com.ralnetra.android.auth.rest.MFARiskCheckOperation;
import com.ralnetra.android.auth.rest.QLIActivateOperation;
import com.ralnetra.android.auth.rest.QLIDeleteOperation;
import com.ralnetra.android.auth.rest.QLILoginOperation;
import com.ralnetra.android.auth.rest.StandardLoginOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.util.SharedPreferencesUtil;
import com.ralnetra.android.config.rest.PostAuthConfigOperation;
import com.ralnetra.android.home.activity.HomeDrawerActivity;
import com.ralnetra.android.manager.session.SessionManager;
import com.fentelor.mvip.Credential;

/**
 * Base for login screens that run the steps after sign-in. A login response triggers post-auth
 * config, which triggers the MFA risk check. That check may start the challenge activity, and
 * success ends in QLI registration or deregistration followed by moveForward(). A failure ends in
 * a logout or in clear().
 */
public abstract class AuthenticationFragment extends LoginFragment {

    private static final String TAG = AndroidUtils.createTag(AuthenticationFragment.class);

    /**
     * Request code for the challenge activity started from the parent fragment. onActivityResult
     * records a result only when this code comes back.
     */
    private  static final int MFA_CHALLENGE_ACTIVITY = 2000;


    /**
     *  Flag that is used to determine whether or not {@link AuthenticationFragment#handleOnActivityResult()}
     *  should process the result stored by {@link AuthenticationFragment#onActivityResult(int, int, android.content.Intent)}.
     */
    private boolean handleActivityResult = false;

    /**
     * Result code supplied to {@link AuthenticationFragment#onActivityResult(int, int, android.content.Intent)}
     */
    private int resultCode = Activity.RESULT_CANCELED;

    /**
     * Receiver for responses from standard-login REST operation.
     */
    private BroadcastReceiver loginReceiver;

    /**
     * Intent filter for incoming standard-login operation responses.
     */
    private IntentFilter loginFilter;

    /**
     * Receiver for responses from post-auth-config REST operation.
     */
    private BroadcastReceiver postAuthConfigReceiver;

    /**
     * Intent filter for incoming post-auth-config operation responses.
     */
    private IntentFilter postAuthConfigFilter;

    /**
     * Receiver for responses from MFA risk check REST operation.
     */
    private BroadcastReceiver mfaRiskCheckReceiver;

    /**
     * Intent filter for incoming MFA risk check operation responses.
     */
    private IntentFilter mfaRiskCheckFilter;

    /**
     * Receiver for responses from logout REST operation.
     */
    private BroadcastReceiver logoutReceiver;

    /**
     * Intent filter for incoming logout operation responses.
     */
    private IntentFilter logoutFilter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setup broadcast receiver for incoming intents
        loginReceiver = new LoginReceiver();

        // setup intent filter for incoming standard-login operation response intents
        loginFilter = OperationIntentFactory.createIntentFilter(StandardLoginOperation.Response.class);
        // One receiver handles both standard and QLI login responses, so either login path
        // continues into the same chain.
        OperationIntentFactory.addOperationToIntentFilter(QLILoginOperation.Response.class, loginFilter);

        // setup broadcast receiver for incoming intents
        postAuthConfigReceiver = new PostAuthConfigBroadcastReceiver();

        // setup intent filter for incoming post-auth-config operation response intents
        postAuthConfigFilter = OperationIntentFactory.createIntentFilter(PostAuthConfigOperation.Response.class);

        // setup broadcast receiver for incoming intents
        mfaRiskCheckReceiver = new MFARiskCheckBroadcastReceiver();

        // setup intent filter for incoming MFA operation response intents
        mfaRiskCheckFilter = OperationIntentFactory.createIntentFilter(MFARiskCheckOperation.Response.class);

        // setup broadcast receiver for incoming intents
        logoutReceiver = new LogoutReceiver();

        // setup intent filter for incoming logout operation response intents
        logoutFilter = OperationIntentFactory.createIntentFilter(LogoutOperation.Response.class);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every registration requires the sender to hold the USES_REST permission. Receivers are
        // registered here and unregistered in onPause, so responses broadcast while paused are
        // never handled by this fragment. The four register and unregister calls must stay paired,
        // because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        getActivity().registerReceiver(loginReceiver, loginFilter, "com.ralnetra.android.perm.USES_REST", null);
        getActivity().registerReceiver(postAuthConfigReceiver, postAuthConfigFilter, "com.ralnetra.android.perm.USES_REST", null);
        getActivity().registerReceiver(mfaRiskCheckReceiver, mfaRiskCheckFilter, "com.ralnetra.android.perm.USES_REST", null);
        getActivity().registerReceiver(logoutReceiver, logoutFilter, "com.ralnetra.android.perm.USES_REST", null);
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().unregisterReceiver(loginReceiver);
        getActivity().unregisterReceiver(postAuthConfigReceiver);
        getActivity().unregisterReceiver(mfaRiskCheckReceiver);
        getActivity().unregisterReceiver(logoutReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            // The challenge result is only stored here. It takes effect when
            // handleOnActivityResult() is called, which dismisses dialogs and starts services at
            // that point.
            case MFA_CHALLENGE_ACTIVITY:
                // Store the result code and set the flag indicating that the result should be handled
                this.resultCode = resultCode;
                handleActivityResult = true;
                break;
            default:
                // If for some reason the request code was unable to be matched, call the default behavior
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Handles the result stored by {@link AuthenticationFragment#onActivityResult(int, int, android.content.Intent)}
     * for the MFA challenge, if there is one.
     */
    public void handleOnActivityResult() {
        // The flag is cleared before any work, so a stored result is acted on at most once even if
        // this is called repeatedly.
        if(handleActivityResult) {
            handleActivityResult = false;
            // Any code other than RESULT_OK, including the RESULT_CANCELED default, takes the
            // cleanup path.
            if (resultCode == Activity.RESULT_OK) {

                // perform background QLI registration
                performQLIRegistrationOrDeregistration(getActivity());
                // user passed challenge, so dismiss the progress dialog and forward the user on
                AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");
                // This is the same order used after a successful risk check: start the QLI
                // service, dismiss "progress", then move forward.
                moveForward();
            } else {
                // dismiss the progress dialog and do session cleanup
                AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");
                cleanupSessionIfPresent();
            }
        }
    }

    /**
     * If a session ID exists, logging out goes through the server and LogoutReceiver then clears
     * data. With no session ID, data is cleared locally and no request is sent.
     */
    private void cleanupSessionIfPresent() {
        final NFCUApplication application = (NFCUApplication)getActivity().getApplication();
        SessionManager sessionManager = application.getSessionManager();
        if(sessionManager.isSessionIdSet()) {
            // Session manager contains a session ID, so log out automatically
            new Handler().post(new Runnable() {
                @Override
                public void run() {

                    // display progress dialog and then fire intent to log out
                    displayProgressDialog(getString(R.string.dialog_progress_processing_request_text), 0);
                    // LogoutReceiver handles the response and dismisses the "progress" dialog
                    // shown just above.
                    getActivity().startService(OperationIntentFactory.createIntent(getActivity().getApplicationContext(), new LogoutOperation.Request()));
                }
            });
        } else {
            // clear data, as session manager does not contain a session ID
            clear(false);
        }
    }

    /**
     * Performs the QLI registration if QLI is enabled, and the QLI deregistration if QLI is disabled.
     * <br>
     * <br>
     * If QLI is enabled, the member's first name will be saved to prefs.
     *
     * @param applicationContext context used to create the registration intent and save the user name
     */
    private void performQLIRegistrationOrDeregistration(Context applicationContext) {

        // The enabled and disabled checks are independent. If neither is true, no QLI request is
        // sent.
        if(isQLIEnabled()) {

            if(Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Starting background QLI registration");
            }

            // retrieve login response
            final StandardLoginOperation.Response loginResponse =
                    OperationIntentFactory.getRestResponse(((NFCUApplication) getActivity().getApplication()), StandardLoginOperation.Response.class);

            // construct QLI challenge request payload
            final QLIActivateOperation.Request request = new QLIActivateOperation.Request();
            // start the service for the QLI activation request
            getActivity().startService(OperationIntentFactory.createIntent(applicationContext, request));

            // The first name is read from the stored standard login response, not from a QLI login
            // response.
            SharedPreferencesUtil.saveUserName(applicationContext, loginResponse.login.data.memberFirstName);
        }

        if(isQLIDisabled()) {

            if(Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Starting background QLI deregistration");
            }

            // retrieve credential
            Credential credential = SharedPreferencesUtil.retrieveCredential(getActivity().getApplicationContext());

            // retrieve credential ID
            String credentialId = null;
            // With no stored credential, the delete request goes out with a null credentialId.
            if (credential != null) {
                credentialId = credential.getCredentialId();
            }

            // construct QLI delete credential request payload
            final QLIDeleteOperation.Request request = new QLIDeleteOperation.Request();
            request.credentialId = credentialId;

            // start the service for the QLI delete request
            getActivity().startService(OperationIntentFactory.createIntent(getActivity().getApplicationContext(), request));
        }
    }

    /**
     * @return whether QLI is enabled or not
     */
    protected abstract boolean isQLIEnabled();

    /**
     * @return whether QLI is disabled or not
     */
    protected abstract boolean isQLIDisabled();

    /**
     * @return the transaction type for the MFA Risk Check Request
     */
    protected abstract MFARiskCheckOperation.Request.TransType getTransType();

    /**
     * Ends every logout. An "original_failure" extra decides between showing an alert and
     * returning home, and both paths clear data with false.
     */
    private class LogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Logout response received");
            }

            // dismiss progress indicator
            AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

            // On errors, alert the user; on success, forward to the home screen
            final DialogFragment dialogFragment;
            // The extra holds the failure that caused the logout, so the user sees that error
            // instead of a logout result.
            if (intent.getParcelableExtra("com.ralnetra.android.auth.fragment.original_failure") != null) {
                dialogFragment = getDialogFactory().createDialog((Operation.OperationResponse) intent.getParcelableExtra("com.ralnetra.android.auth.fragment.original_failure"));
                dialogFragment.show(getFragmentManager(), "alert");
            } else {
                final Intent forward = new Intent(getActivity(), HomeDrawerActivity.class);
                // CLEAR_TOP finishes any activities above an existing HomeDrawerActivity instead
                // of stacking a new copy.
                forward.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(forward);
            }

            // clear data
            clear(false);
        }
    }

    private class MFARiskCheckBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Retrieve the response to the MFA Risk Check Request
            final MFARiskCheckOperation.Response response = OperationIntentFactory.getRestResponse((NFCUApplication) getActivity().getApplication(), MFARiskCheckOperation.Response.class);

            // If the response is not null and status is success
            if(!(response == null || response.riskCheck.status != Operation.ResponsePayload.Status.SUCCESS)) {

                if(Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Successful MFA Risk Check");
                }

                // perform background QLI registration/deregistration
                performQLIRegistrationOrDeregistration(context);
                // User has completed risk check, so dismiss progress and exit the fragment
                AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");
                moveForward();
            } else {
                // Get the error code from the response
                String errorCode = null;
                // Only the first error's code is examined. An empty errors array leaves errorCode
                // null.
                if(response != null && response.riskCheck.errors.length > 0) {
                    errorCode = response.riskCheck.errors[0].errorCode;
                }

                // The risk check failed or there was no response
                if(Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Unsuccessful receipt MFA Risk Check, received error code: " + errorCode);
                }

                // if AA05, then start the challenge activity
                if(TextUtils.equals("AA05", errorCode)) {
                    // Start the activity to handle the challenge
                    final Intent activityIntent = new Intent(getActivity(), MFARiskChallengeActivity.class);
                    activityIntent.putExtra("com.navyfedral.android.EXTRA_MFA_TRANS_TYPE", (Parcelable) getTransType());
                    // The activity is started from the parent fragment, which forwards every
                    // result to the child in R.id.container. That is how MFA_CHALLENGE_ACTIVITY
                    // reaches onActivityResult here.
                    getParentFragment().startActivityForResult(activityIntent, MFA_CHALLENGE_ACTIVITY);
                } else {
                    // Every code other than "AA05" ends in a logout, and so does a null response,
                    // which is passed through as null.
                    saveOriginalFailureAndFireLogoutIntent(response);
                }
            }
        }
    }

    private class PostAuthConfigBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Retrieve the response to the post auth config operation
            final PostAuthConfigOperation.Response response = OperationIntentFactory.getRestResponse((NFCUApplication) getActivity().getApplication(), PostAuthConfigOperation.Response.class);

            // A null or non-success config response leads to a logout. A successful one continues
            // the chain with the risk check.
            if(response == null || response.postAuthConfig.status != Operation.ResponsePayload.Status.SUCCESS) {

                // The post auth config failed or there was no response
                if(Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Unsuccessful receipt of post auth config, firing logout intent");
                }

                saveOriginalFailureAndFireLogoutIntent(response);

            } else {
                // The post auth config was successful
                if(Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Successful receipt of post auth config information");
                }

                // In the successful case, create an MFA risk check request and send it
                final MFARiskCheckOperation.Request request = AndroidUtils.createMFARiskCheckRequest(getActivity(), getTransType());
                getActivity().startService(OperationIntentFactory.createIntent(getActivity().getApplicationContext(), request));
            }
        }
    }

    private class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            final Operation.OperationResponse response = OperationIntentFactory.getRestResponse((NFCUApplication) getActivity().getApplication(), intent.getExtras());
            final LoginResponsePayload loginResponse = response == null ? null : (LoginResponsePayload)response.getPayload();

            // Because && binds tighter than ||, the statusDetails test is one clause. Example:
            // status SUCCESS with one statusDetails entry is still treated as a failure.
            if(response == null || response.getPayload().status != Operation.ResponsePayload.Status.SUCCESS || loginResponse.data.statusDetails != null && loginResponse.data.statusDetails.length > 0) {

                // The login failed or the statusDetails are in the body
                if(Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Unsuccessful login request: " + response);
                }

                // dismiss progress dialog and report error
                AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

                DialogFragment dialog;

                // The first statusDetails entry is preferred for the alert text. Otherwise the
                // alert is built from the whole response.
                if(loginResponse != null && loginResponse.data.statusDetails != null && loginResponse.data.statusDetails.length > 0) {
                    dialog = getDialogFactory().createDialog(loginResponse.data.statusDetails[0].statusCode, loginResponse.data.statusDetails[0].statusMsg);
                } else {
                    dialog = getDialogFactory().createDialog(response);
                }

                dialog.show(getFragmentManager(), "alert");

                // A login failure clears with true, while the logout and no-session paths pass
                // false.
                clear(true);

            } else {

                // The standard login was successful, so in the successful case, create a post auth config request and send it
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Successfully received login response, now firing post auth config request");
                }

                // fire post auth config request
                getActivity().startService(OperationIntentFactory.createIntent(context, new PostAuthConfigOperation.Request()));
            }
        }
    }

}
