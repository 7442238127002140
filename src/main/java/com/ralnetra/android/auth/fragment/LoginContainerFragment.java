package com.ralnetra.android.auth.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.rest.MFARiskCheckOperation;
import com.ralnetra.android.auth.rest.QLILoginOperation;
import com.ralnetra.android.auth.rest.StandardLoginOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.SharedPreferencesUtil;
import com.ralnetra.android.manager.profile.ProfileManager;
import com.ralnetra.android.manager.session.SessionManager;
import com.fentelor.mvip.Credential;

/**
 * Hosts a single child in R.id.container, chosen from the pre-auth config, the stored credential
 * and the session. It listens to login and risk-check responses only to decide whether to rebuild
 * that child on resume.
 */
public class LoginContainerFragment extends NFCUFragment {

    /**
     * The constant tag for saving the user's state regarding their authentication to the instance bundle
     */
    private static final String EXTRA_HAS_AUTHENTICATED = "extra_has_authenticated";

    /**
     * Constant tag for saving the user's state regarding their return from a MFA risk challenge to the instance bundle
     */
    private static final String EXTRA_USER_FROM_MFA = "extra_user_from_mfa";

    /**
     * Reference to the profile manager
     */
    private ProfileManager profileManager;
    /**
     * Reference to the session manager
     */
    private SessionManager sessionManager;

    /**
     * Boolean flag tracking whether a user has been authenticated.
     */
    private boolean userHasAuthenticated = false;

    /**
     * Boolean flag tracking whether or not a user is returning from the MFA challenge.
     */
    private boolean userFromMFA = false;

    /**
     * Receiver for responses from login REST operations.
     */
    private BroadcastReceiver loginReceiver;

    /**
     * Intent filter for incoming login operation responses.
     */
    private IntentFilter loginFilter;

    /**
     * Receiver for responses from MFA risk check REST operation.
     */
    private BroadcastReceiver mfaRiskCheckReceiver;

    /**
     * Intent filter for incoming MFA risk check operation responses.
     */
    private IntentFilter mfaRiskCheckFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both flags come back from the keys written in onSaveInstanceState. A missing key reads
        // as false.
        if(savedInstanceState != null) {
            userHasAuthenticated = savedInstanceState.getBoolean(EXTRA_HAS_AUTHENTICATED);
            userFromMFA = savedInstanceState.getBoolean(EXTRA_USER_FROM_MFA);
        }

        sessionManager = ((NFCUApplication) getActivity().getApplication()).getSessionManager();
        profileManager = ((NFCUApplication) getActivity().getApplication()).getProfileManager();

        // setup broadcast receiver for incoming intents
        loginReceiver = new LoginContainerFragment.LoginReceiver();

        // setup intent filter for incoming standard-login operation response intents
        loginFilter = OperationIntentFactory.createIntentFilter(StandardLoginOperation.Response.class);
        OperationIntentFactory.addOperationToIntentFilter(QLILoginOperation.Response.class, loginFilter);

        // setup broadcast receiver for incoming intents
        mfaRiskCheckReceiver = new MFARiskCheckBroadcastReceiver();

        // setup intent filter for incoming MFA operation response intents
        mfaRiskCheckFilter = OperationIntentFactory.createIntentFilter(MFARiskCheckOperation.Response.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View view = inflater.inflate(R.layout.fragment_container, container, false);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // These receivers run alongside the child's own receivers for the same responses, and they
        // only set flags. They follow the same onResume/onPause pairing as the child.
        getActivity().registerReceiver(loginReceiver, loginFilter, "com.ralnetra.android.perm.USES_REST", null);
        getActivity().registerReceiver(mfaRiskCheckReceiver, mfaRiskCheckFilter, "com.ralnetra.android.perm.USES_REST", null);

        // on resume, update the child fragment that is displayed depending on the state
        // of the profile and session managers
        if(getChildFragmentManager().getFragments() == null) {

            // No child fragment has been added yet
            displayChildFragment();

        } else {

            // In this case, a user has been authenticated and is not returning from the MFA challenge
            if(userHasAuthenticated && !userFromMFA) {
                // Pop the child fragment back stack
                getChildFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                // Display the child fragment again as usual to reflect the state of our flow
                displayChildFragment();

                // Re-establish the userHasAuthenticated flag from the session state
                userHasAuthenticated = sessionManager.isSessionIdSet();

            } else if(userFromMFA) {
                // In this case the user is from MFA, so turn off the flag
                userFromMFA = false;
            }
            // Otherwise the user is not authenticated, so do not update
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(loginReceiver);
        getActivity().unregisterReceiver(mfaRiskCheckReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save the state of a user's current activity
        outState.putBoolean(EXTRA_HAS_AUTHENTICATED, userHasAuthenticated);
        outState.putBoolean(EXTRA_USER_FROM_MFA, userFromMFA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the current child. The challenge result started via
        // getParentFragment() reaches AuthenticationFragment only through this call.
        getChildFragmentManager().findFragmentById(R.id.container).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A helper method which will display the correct child fragment in the container
     * based on the current state of the profile and session managers.
     */
    public void displayChildFragment() {

        // The fragment to display in the parent container
        Fragment displayFragment = null;

        // Retrieve credential
        Credential credential = SharedPreferencesUtil.retrieveCredential(getActivity().getApplicationContext());

        // retrieve credential ID
        String credentialId = null;
        if (credential != null) {
            credentialId = credential.getCredentialId();
        }

        // TombstoneFragment if Pre-Auth config has not succeeded
        if(!profileManager.isPreAuthConfigSuccessful()) {

            // Display the tombstone screen in the container
            displayFragment = new TombstoneFragment();

        } else if(TextUtils.isEmpty(credentialId) && !sessionManager.isSessionIdSet()) {

        // StandardLoginFragment if no session and no stored credential
            displayFragment = new StandardLoginFragment();

        } else {

        // UserSelectFragment if there is a stored credential or a session
            displayFragment = new UserSelectFragment();
        }

        if(displayFragment != null) {
            // Begin the transaction and replace with the chosen fragment
            getChildFragmentManager().beginTransaction().replace(R.id.container, displayFragment).commit();
        }
    }

    private class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            final Operation.OperationResponse response = OperationIntentFactory.getRestResponse((NFCUApplication) getActivity().getApplication(), intent.getExtras());

            // The flag is only ever set to true here. It is re-derived from the session in
            // onResume.
            if(response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                // a user has been authenticated
                userHasAuthenticated = true;
            }
        }
    }

    private class MFARiskCheckBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Retrieve the response to the MFA Risk Check Request
            final MFARiskCheckOperation.Response response = OperationIntentFactory.getRestResponse((NFCUApplication) getActivity().getApplication(), MFARiskCheckOperation.Response.class);

            // "AA05" means the child is starting the challenge activity. Marking it keeps onResume
            // from replacing that child when the activity returns.
            if(response != null && response.riskCheck.status != Operation.ResponsePayload.Status.SUCCESS) {
                // Get the error code from the response
                String errorCode = null;
                if(response != null && response.riskCheck.errors.length > 0) {
                    errorCode = response.riskCheck.errors[0].errorCode;
                }

                // if the error code is AA05, then the user is getting the challenge, and flag that.
                if(TextUtils.equals("AA05", errorCode)) {
                    userFromMFA = true;
                }
            }
        }
    }



}
