/*
 * Runs a logout request behind a progress dialog and, when any logout response broadcast arrives,
 * returns to the home drawer. The receiver is registered in onResume and removed in onPause, and
 * the request is sent right after registering, so a response is only handled while the screen is
 * in front. The progress dialog is found again by its "progress" tag when the response comes. A
 * hard stop reported to the activity shows a network alert instead, and dismissing that alert
 * finishes the screen.
 */
package com.ralnetra.android.auth.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.ralnetra.android.Manifest;
import com.ralnetra.android.R;
import com.ralnetra.android.auth.rest.LogoutOperation;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.DialogFragmentDismissedListener;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.home.activity.HomeDrawerActivity;

/**
 * Shows a progress dialog while the logout request runs, then returns to the home drawer. Back is
 * ignored; a hard stop shows an alert, after which the screen closes.
 */
public class LogoutActivity extends FragmentActivity implements NfcuProgressDialogFragment.HardStopListener,
        DialogFragmentDismissedListener {

    private IntentFilter logoutFilter;
    private BroadcastReceiver logoutReceiver;
    private ResponseAlertDialogFactory dialogFactory;

    /**
     * Reacts to the arrival of any logout response without reading it, so success and failure both
     * lead to the home drawer; CLEAR_TOP drops activities above an existing drawer instance.
     */
    class LogoutBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");
            Intent toDrawer = new Intent(LogoutActivity.this, HomeDrawerActivity.class);
            toDrawer.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(toDrawer);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.timeout_warning_view);

        dialogFactory = new ResponseAlertDialogFactory(this);
        logoutReceiver = new LogoutBroadcastReceiver();
        logoutFilter = OperationIntentFactory.createIntentFilter(LogoutOperation.Response.class);

        Bundle args = new Bundle();
        args.putString("dialog_fragment_message", getString(R.string.logout_progress_dialog_text));
        DialogFragment progress = (DialogFragment) Fragment.instantiate(this, NfcuProgressDialogFragment.class.getName(), args);
        progress.show(getSupportFragmentManager(), "progress");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The permission argument limits delivery to broadcasters holding USES_REST.
        registerReceiver(logoutReceiver, logoutFilter, Manifest.permission.USES_REST, null);
        
        // Sent after registration so the reply cannot arrive before the receiver listens; this
        // runs on every resume, so each return to the front sends a new request.
        Intent toServer = OperationIntentFactory.createIntent(this, new LogoutOperation.Request()); 
        startService(toServer);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with the registration in onResume; unregistering a receiver that is not
        // registered throws, so the two must stay balanced.
        unregisterReceiver(logoutReceiver);
    }

    @Override
    public void onBackPressed() {
        // The back button is ignored while logging out.
    }

    @Override
    public void dismissed() {
        // The hard-stop alert, the only dialog here that reports its dismissal, has been read: leave
        // the empty logout screen. A dismissal caused by a rotation is not the user's OK.
        if (!isChangingConfigurations()) {
            finish();
        }
    }

    /**
     * Posts to the main thread so the alert is shown there whatever thread reports the hard stop.
     */
    @Override
    public void hardStopReached() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogFragment alert = dialogFactory.createGenericNetworkDialog();
                alert.show(getSupportFragmentManager(), "alert");
            }
        });
    }
}
