/*
 * Shows a non-cancelable session-timeout dialog that either keeps the session alive with a
 * validate request or signs out through LogoutActivity. A validate success closes the screen; a
 * failure replaces the dialog with an OK alert whose button closes it. Both response receivers
 * live between onResume and onPause, and onResume first checks for a session id, going to the home
 * drawer without one. Dialogs are tracked by the "alert" and "progress" tags, and onResume shows
 * the timeout dialog again whenever the "alert" slot holds anything else.
 */
package com.ralnetra.android.auth.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.ralnetra.android.Manifest;
import com.ralnetra.android.R;
import com.ralnetra.android.auth.rest.LogoutOperation;
import com.ralnetra.android.auth.rest.ValidateOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.dialog.fragment.PositiveDialogFragment;
import com.ralnetra.android.dialog.fragment.PositiveNegativeDialogFragment;
import com.ralnetra.android.home.activity.HomeDrawerActivity;

public class TimeoutWarningActivity extends FragmentActivity implements NfcuProgressDialogFragment.HardStopListener {

    /**
     * Receivers for logout and validate responses, built in onCreate and registered only while
     * resumed.
     */
    private IntentFilter logoutFilter;
    private BroadcastReceiver logoutReceiver;

    private IntentFilter validateFilter;
    private BroadcastReceiver validateReceiver;
    
    /**
     * Used only by this activity's own hard-stop handler; the dialog fragment builds its own
     * factory.
     */
    private ResponseAlertDialogFactory dialogFactory;
    
    /**
     * Its arguments must be non-null, which onResume ensures by passing an empty Bundle; the texts
     * are added to them before super.onCreate runs.
     */
    public static class TimeoutWarningDialogFragment extends PositiveNegativeDialogFragment implements
            NfcuProgressDialogFragment.HardStopListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            getArguments().putString(
                    "dialog_fragment_title", getString(R.string.session_timeout_dialog_title));
            getArguments().putString(
                    "dialog_fragment_message", getString(R.string.session_timeout_dialog_text));
            getArguments().putString(
                    "dialog_fragment_positive_button_text", getString(R.string.stay_connected_btn_text));
            getArguments().putString(
                    "dialog_fragment_negative_button_text", getString(R.string.sign_out_btn_text));
            super.onCreate(savedInstanceState);
            // Back and outside touches cannot close the dialog, so one of the two buttons has to
            // be chosen.
            setCancelable(false);
        }

        @Override
        public DialogInterface.OnClickListener getPositiveCallback() {
            // Inside a support fragment getFragmentManager() is the host activity's manager, so
            // the ValidateBroadcastReceiver can dismiss this progress dialog by its tag.
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    // Start the validate service.
                    getActivity().startService(
                            OperationIntentFactory.createIntent(
                                    getActivity(), new ValidateOperation.Request()));

                    // Show progress dialog fragment.
                    Bundle args = new Bundle();
                    args.putString(
                            "dialog_fragment_message", 
                            getString(R.string.validate_session_dialog_text));
                    DialogFragment progress =
                            (DialogFragment) Fragment.instantiate(
                                    getActivity(), 
                                    NfcuProgressDialogFragment.class.getName(), 
                                    args);
                    progress.show(getFragmentManager(), "progress");
                }
            };
        }

        @Override
        public DialogInterface.OnClickListener getNegativeCallback() {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Set up and start the logout activity.
                    Intent toLogout = new Intent(getActivity(), LogoutActivity.class);
                    toLogout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(toLogout);
                    getActivity().finish();
                }
            };
        }

        /**
         * Builds its own dialog factory from the host activity and shows the network alert in the
         * activity's manager under the "alert" tag.
         */
        @Override
        public void hardStopReached() {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ResponseAlertDialogFactory dialogFactory =
                            new ResponseAlertDialogFactory(getActivity());
                    DialogFragment alert = dialogFactory.createGenericNetworkDialog();
                    alert.show(getFragmentManager(), "alert");
                }
            });
        }
    }
    
    /**
     * Only the button text is set here; the title and message arrive in the arguments from
     * ValidateBroadcastReceiver.
     */
    public static class OkDialogFragment extends PositiveDialogFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            getArguments().putString("dialog_fragment_positive_button_text", getString(R.string.ok_text));
            super.onCreate(savedInstanceState);
        }
        
        @Override
        public DialogInterface.OnClickListener getPositiveCallback() {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    
                    // Close the Activity.
                    getActivity().finish();
                }
            };
        }
        
    }

    /**
     * Dismisses whatever dialog holds the "alert" tag, then returns to the home drawer, with
     * CLEAR_TOP dropping activities above an existing drawer.
     */
    class LogoutBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "alert");
            Intent toDrawer = new Intent(TimeoutWarningActivity.this, HomeDrawerActivity.class);
            toDrawer.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(toDrawer);
            finish();
        }
    }

    class ValidateBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The response comes from the application's stored copy, not from the broadcast
            // intent.
            AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");
            // Retrieve the response, and based on it decide what to do.
            ValidateOperation.Response response = OperationIntentFactory.getRestResponse((NFCUApplication) getApplication(),
                    ValidateOperation.Response.class);
            // A successful validate simply closes the screen, returning to whatever was below it.
            if (response.validate.status == Operation.ResponsePayload.Status.SUCCESS) {
                finish();
            } else {
                // There was a failure in validating, now we show
                // an alert dialog telling the user what went wrong.
                // After the user hits OK the Activity is finished.
                
                Bundle args = new Bundle();
                
                // errors[0] must exist on failure; its code is compared case-insensitively to pick
                // the no-connection text, and any other code gets the generic system error text.
                if (response.validate.errors[0].errorCode.equalsIgnoreCase("-2000")) {
                    args.putString("dialog_fragment_title", context.getString(R.string.no_connection_dialog_title));
                    args.putString("dialog_fragment_message", context.getString(R.string.no_connection_dialog_text));
                } else {
                    args.putString("dialog_fragment_title", context.getString(R.string.system_error_dialog_title));
                    args.putString("dialog_fragment_message", context.getString(R.string.generic_network_error_dialog_text));
                }
                
                DialogFragment progress =
                        (DialogFragment) Fragment.instantiate(
                                TimeoutWarningActivity.this, 
                                OkDialogFragment.class.getName(), 
                                args);

                // Shown under the same "alert" tag as the timeout dialog; if the activity pauses
                // and resumes, onResume sees this non-timeout fragment, removes it and shows the
                // timeout dialog again.
                progress.show(getSupportFragmentManager(), "alert");
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, which is when window features become fixed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.timeout_warning_view);

        dialogFactory = new ResponseAlertDialogFactory(this);
        logoutReceiver = new LogoutBroadcastReceiver();
        logoutFilter = OperationIntentFactory.createIntentFilter(LogoutOperation.Response.class);
        validateReceiver = new ValidateBroadcastReceiver();
        validateFilter = OperationIntentFactory.createIntentFilter(ValidateOperation.Response.class);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both receivers require broadcasters to hold USES_REST and are removed again in onPause.
        registerReceiver(logoutReceiver, logoutFilter, Manifest.permission.USES_REST, null);
        registerReceiver(validateReceiver, validateFilter, Manifest.permission.USES_REST, null);
        
        // If we don't have a session ID, send the user back to
        // a new HomeDrawerActivity and finish this Activity.
        if (!((NFCUApplication) getApplication()).getSessionManager().isSessionIdSet()) {
            Intent toDrawer = new Intent(TimeoutWarningActivity.this, HomeDrawerActivity.class);
            toDrawer.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(toDrawer);
            finish();
        }
        else {
            // Example: after a rotation the restored timeout dialog is found here and kept, while
            // a restored OK or network alert is removed and replaced in the same transaction by a
            // fresh timeout dialog.
            Fragment alertFragment = getSupportFragmentManager().findFragmentByTag("alert");
            if(alertFragment == null || !(alertFragment instanceof TimeoutWarningDialogFragment)) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (alertFragment != null) {
                    ft.remove(alertFragment);
                }
                Bundle args = new Bundle();
                DialogFragment alertDialogFragment = (DialogFragment) Fragment.instantiate(this, TimeoutWarningDialogFragment.class.getName(), args);
                alertDialogFragment.show(ft, "alert");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with onResume; a validate or logout response arriving while paused is missed.
        unregisterReceiver(logoutReceiver);
        unregisterReceiver(validateReceiver);
    }

    @Override
    public void onBackPressed() {
    	
    	// The back button is ignored while
    	// the timeout warning is shown.
    }
    
    @Override
    public void hardStopReached() {
        // Posted to the main thread and shown under "alert", so a later resume swaps it for the
        // timeout dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogFragment alert = dialogFactory.createGenericNetworkDialog();
                alert.show(getSupportFragmentManager(), "alert");
            }
        });
    }
}
