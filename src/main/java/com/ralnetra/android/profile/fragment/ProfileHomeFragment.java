/*
 * Shows the profile home page with the user's name, a row that opens password change, and a row
 * that first fetches the current security question before opening the update screen. The fetch
 * runs in a service started by an intent, and its result comes back as a broadcast handled by the
 * inner receiver. That receiver is registered in onResume and unregistered in onPause, so results
 * that arrive while paused are not handled here. onResume also reads the cached password-change
 * and question-update responses from the rest manager to decide whether to show a confirmation
 * banner. Each path that leaves the page or closes the banner evicts those cached responses first.
 */
package com.ralnetra.android.profile.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.manager.profile.ProfileManager;
import com.ralnetra.android.manager.rest.RestManager;
import com.ralnetra.android.profile.activity.ChangePasswordActivity;
import com.ralnetra.android.profile.activity.UpdateSecurityQuestionActivity;
import com.ralnetra.android.profile.rest.ChangePasswordOperation;
import com.ralnetra.android.profile.rest.RetrieveSecurityQuestionOperation;
import com.ralnetra.android.profile.rest.UpdateSecurityQuestionOperation;
import com.ralnetra.android.profile.util.ProfileUtils;

/**
 * Fragment implementation of the main page for the security and profile section.
 */
public class ProfileHomeFragment extends NFCUFragment implements NfcuProgressDialogFragment.HardStopListener {
    private static final String TAG = AndroidUtils.createTag(ProfileHomeFragment.class);
    private TextView userIdTextView;
    private IntentFilter retrieveSecurityQuestionFilter;
    private BroadcastReceiver retrieveSecurityQuestionReceiver;
    private LinearLayout passwordView;
    private LinearLayout questionView;
    private ProfileManager profileManager;
    private RelativeLayout confirmationHeader;
    private FrameLayout closeConfirmation;
    private TextView confirmationText;
    /**
     * Read from the rest manager on each resume and used only to choose the confirmation banner's
     * text.
     */
    private ChangePasswordOperation.Response changePasswordResponse;
    private RestManager restManager;
    private UpdateSecurityQuestionOperation.Response questionResponse;
    private ResponseAlertDialogFactory dialogFactory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched in onCreate, which runs before onCreateView, so the name can be filled in when
        // the view is built.
        profileManager = ((NFCUApplication) getActivity().getApplication()).getProfileManager();
        restManager = ((NFCUApplication) getActivity().getApplicationContext()).getRestManager();
        dialogFactory = new ResponseAlertDialogFactory(getActivity());
        retrieveSecurityQuestionReceiver = new RetrieveSecurityQuestionReceiver();
        // Matches broadcasts carrying the retrieve-question response class. It is built once and
        // reused on every resume.
        retrieveSecurityQuestionFilter = OperationIntentFactory.createIntentFilter(RetrieveSecurityQuestionOperation.Response.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.profile_home_fragment_view, null, false);
        userIdTextView = (TextView) view.findViewById(R.id.userIdTextView);
        passwordView = (LinearLayout) view.findViewById(R.id.passwordView);
        questionView = (LinearLayout) view.findViewById(R.id.questionView);
        confirmationHeader = (RelativeLayout) view.findViewById(R.id.confirmationHeader);
        closeConfirmation = (FrameLayout) view.findViewById(R.id.closeConfirmation);
        confirmationText = (TextView) view.findViewById(R.id.confirmationText);

        // A null last name is replaced by an empty string, so a user name U with no last name
        // shows as "U " with a trailing space.
        userIdTextView.setText(profileManager.getUserName() + " " + (profileManager.getLastName() != null ? profileManager.getLastName() : ""));
        passwordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the banner and evicts the cached success responses before navigating, so
                // returning here does not show a stale confirmation.
                confirmationHeader.setVisibility(View.GONE);
                ProfileUtils.evictProfileUpdateSuccess(getActivity());
                Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
                getActivity().startActivity(intent);
            }
        });
        questionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Do request
                Bundle bundle = new Bundle();
                // The progress message is passed to the dialog fragment as an argument under this
                // key.
                bundle.putString("dialog_fragment_message", getActivity().getString(R.string.security_question_get_progress));
                DialogFragment progressDialog = (DialogFragment) Fragment.instantiate(getActivity(), NfcuProgressDialogFragment.class.getName(), bundle);
                // The receiver dismisses the dialog by this same "progress" tag.
                progressDialog.show(getFragmentManager(), "progress");

                RetrieveSecurityQuestionOperation.Request request = new RetrieveSecurityQuestionOperation.Request();
                Intent intent = OperationIntentFactory.createIntent(getActivity(), request);
                // The request runs in a service, and the fragment learns its outcome only through
                // the registered receiver.
                getActivity().startService(intent);
            }
        });

        closeConfirmation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmationHeader.setVisibility(View.GONE);
                ProfileUtils.evictProfileUpdateSuccess(getActivity());
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageView(getActivity(), "m:and:prof");
        // Paired with the unregister in onPause, so the receiver is registered only while this
        // fragment is resumed.
        getActivity().registerReceiver(retrieveSecurityQuestionReceiver, this.retrieveSecurityQuestionFilter);

        changePasswordResponse = restManager.getResponse(ChangePasswordOperation.Response.class);
        questionResponse = restManager.getResponse(UpdateSecurityQuestionOperation.Response.class);

        // A successful password change wins. If both cached responses are successes, only the
        // password confirmation text is shown.
        if (changePasswordResponse != null && changePasswordResponse.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {

            confirmationHeader.setVisibility(View.VISIBLE);
            confirmationText.setText(getActivity().getString(R.string.profile_password_confirmation));

        } else if (questionResponse != null && questionResponse.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {

            confirmationHeader.setVisibility(View.VISIBLE);
            confirmationText.setText(getActivity().getString(R.string.security_question_confirmation_text));

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(R.string.nav_profile);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must mirror the registration in onResume, because each pause unregisters what the
        // preceding resume registered.
        getActivity().unregisterReceiver(retrieveSecurityQuestionReceiver);
    }

    @Override
    public void hardStopReached() {
        // Posted to the UI thread, so the network alert is shown from there whichever thread calls
        // this method.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogFragment dialog = dialogFactory.createGenericNetworkDialog();
                dialog.show(getFragmentManager(), "alert");
            }
        });
    }

    private class RetrieveSecurityQuestionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The progress dialog is dismissed first, whatever the outcome.
            AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

            // The response is read from the application-wide store by its class, not from the
            // broadcast intent's extras.
            RetrieveSecurityQuestionOperation.Response response = OperationIntentFactory.getRestResponse((NFCUApplication) context.getApplicationContext(), RetrieveSecurityQuestionOperation.Response.class);

            // On success, the banner is cleared and cached results are evicted before the update
            // screen opens. The retrieved question is not put in the redirect intent.
            if (response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                confirmationHeader.setVisibility(View.GONE);
                ProfileUtils.evictProfileUpdateSuccess(getActivity());
                Intent redirect = new Intent(getActivity(), UpdateSecurityQuestionActivity.class);
                getActivity().startActivity(redirect);
            } else {
                // Any other case, including a non-success status, shows an alert built from the
                // response.
                DialogFragment dialog = dialogFactory.createDialog(response);
                dialog.show(getFragmentManager(), "alert");
            }
        }
    }
}
