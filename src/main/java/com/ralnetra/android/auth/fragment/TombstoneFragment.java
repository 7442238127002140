/*
 * Shows an error screen with a retry button that resends the pre-auth configuration request
 * through a started service and shows a progress dialog. The inner receiver, registered with a
 * permission only between onResume and onPause, handles the result broadcast: it dismisses the
 * progress dialog, records success or failure on the profile manager, and on success asks the
 * parent LoginContainerFragment to show its child fragment. Failures show either a
 * required-upgrade dialog or an error dialog built from the response.
 */
package com.ralnetra.android.auth.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.config.rest.PreAuthConfigOperation;
import com.ralnetra.android.dialog.fragment.RequiredUpgradeDialogFragment;

/**
 * This class represents the tombstone login.
 */
public class TombstoneFragment extends LoginFragment implements View.OnClickListener {
    private static final String TAG = AndroidUtils.createTag(TombstoneFragment.class);

    /**
     * Created once in onCreate so the same instance is registered in onResume and unregistered in
     * onPause; results broadcast while paused do not reach it.
     */
    private BroadcastReceiver preAuthConfigReceiver;
    private IntentFilter preAuthConfigFilter;

    /**
     * Broadcast receiver for PreAuthConfigOperation results.
     */
    private class PreAuthConfigBroadcastReceiver extends BroadcastReceiver {

        /**
         * The response is fetched from the factory, not from the intent; the progress dialog is
         * dismissed before any branch, so a null response only dismisses it.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // If we have a response, get our response payload.
            PreAuthConfigOperation.Response restResponse = OperationIntentFactory
                    .getRestResponse((NFCUApplication) context.getApplicationContext(),
                            PreAuthConfigOperation.Response.class);

            AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

            if (restResponse != null
                    && restResponse.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                // Assumes this fragment sits inside a LoginContainerFragment; the cast fails with
                // any other parent.
                getProfileManager().setPreAuthConfigSuccessful(true);
                ((LoginContainerFragment) getParentFragment()).displayChildFragment();
            } else if (restResponse != null
                    && restResponse.getPayload().status != Operation.ResponsePayload.Status.SUCCESS) {
                getProfileManager().setPreAuthConfigSuccessful(false);

                /*
                 * Error MC01 means a mandatory upgrade is required, which
                 * launches the RequiredUpgradeDialogFragment dialog
                 */
                if (TextUtils.equals("MC01", restResponse.getPayload().errors[0].errorCode)) {
                    Log.w(TAG, "Mandatory upgrade required for Navy Federal application");
                    // Reuses an upgrade dialog already under the "alert" tag. Any other fragment
                    // found under that tag is not reused.
                    Object existing = getFragmentManager().findFragmentByTag("alert");
                    RequiredUpgradeDialogFragment dialog = existing instanceof RequiredUpgradeDialogFragment
                            ? (RequiredUpgradeDialogFragment) existing : null;

                    // A new dialog is made only when none is found, so repeated failures do not
                    // stack upgrade dialogs.
                    if (dialog == null) {
                        dialog = RequiredUpgradeDialogFragment.newInstance(getActivity()
                                .getApplicationContext());
                    }

                    // Skips showing a dialog that is already on screen.
                    if (!dialog.isVisible()) {
                        dialog.show(getFragmentManager(), "alert");
                    }
                } else {
                    // Any other error code gets whatever dialog the factory builds for this
                    // response.
                    DialogFragment dialog = getDialogFactory().createDialog(restResponse);
                    dialog.show(getFragmentManager(), "alert");
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preAuthConfigReceiver = new PreAuthConfigBroadcastReceiver();
        preAuthConfigFilter =
                OperationIntentFactory.createIntentFilter(PreAuthConfigOperation.Response.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View tombstoneView = inflater.inflate(R.layout.tombstone_view, container, false);

        TextView tombstoneMessage = (TextView) tombstoneView.findViewById(R.id.message);
        tombstoneMessage.setText(getActivity().getResources().getString(
                R.string.login_tombstone_message));

        Button retryButton = (Button) tombstoneView.findViewById(R.id.button);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(this);

        return tombstoneView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only senders holding this permission can deliver to the receiver.
        getActivity().registerReceiver(preAuthConfigReceiver, preAuthConfigFilter,
                "com.ralnetra.android.perm.USES_REST", null);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(preAuthConfigReceiver);
    }

    @Override
    public void onClick(View v) {
        // Shown before the request starts, so the receiver's dismissal always follows it.
        displayProgressDialog(getString(R.string.retrying), 90000);

        // Start the service that runs PreAuthConfigOperation asynchronously.
        PreAuthConfigOperation.Request request = new PreAuthConfigOperation.Request();

        // If package info is missing, the error is logged and the request still goes out without
        // an app version.
        try {
            PackageInfo pi = AndroidUtils.getPackageInfo(getActivity());
            request.appVersion = pi.versionName;
        } catch (NullPointerException e) {
            Log.e(TAG, "Error getting package info", e);
        }

        Intent intent = OperationIntentFactory.createIntent(
                getActivity().getApplicationContext(), request);
        // Marks this request as not coming from the splash screen.
        intent.putExtra("com.ralnetra.android.FLAG_FROM_SPLASH_SCREEN", false);
        getActivity().startService(intent);
    }

    /**
     * Nothing to reset; this screen has no input fields.
     */
    @Override
    protected void clear(boolean resetFocus) {
        // No-op
    }
}
