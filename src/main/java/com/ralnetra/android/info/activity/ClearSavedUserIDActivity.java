/*
 * Lets the user delete the saved user ID. The screen shows the stored user name and, on
 * confirmation, shows a progress dialog and sends a QLI delete request to a service. The broadcast
 * receiver, registered only between onResume and onPause, dismisses the progress dialog and then
 * either finishes on success or shows an OK alert on failure. If the progress dialog reports a
 * hard stop, hardStopReached shows a generic network error dialog. The other button just finishes
 * the screen.
 */
package com.ralnetra.android.info.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.rest.QLIDeleteOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.util.SharedPreferencesUtil;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.home.activity.DrawerActivity;

public class ClearSavedUserIDActivity extends DrawerActivity implements NfcuProgressDialogFragment.HardStopListener
{
    /**
     * Matches the broadcast for QLI delete responses; built in onCreate.
     */
    private IntentFilter qliDeleteOperationFilter;
    private BroadcastReceiver qliDeleteOperationReceiver;
    /**
     * Builds the generic network error dialog used when the hard stop is reached.
     */
    private ResponseAlertDialogFactory dialogFactory;

    /**
     * Handles the delete result, reading the stored response through OperationIntentFactory rather
     * than from the intent.
     */
    class QLIDeleteOperationReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            com.ralnetra.android.auth.rest.QLIDeleteOperation.Response response =
                OperationIntentFactory.getRestResponse(
                        (NFCUApplication) context.getApplicationContext(),
                        com.ralnetra.android.auth.rest.QLIDeleteOperation.Response.class);

            // Dismisses the dialog by the "progress" tag it was shown with, before choosing the
            // outcome.
            AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");

           // Any status other than SUCCESS shows the failure alert and keeps the screen open, so
           // the user can try again.
           if (response.delete.status != Operation.ResponsePayload.Status.SUCCESS)
           {
               Bundle arguments = new Bundle();
               arguments.putString("dialog_fragment_title", getString(R.string.clear_saved_user_id_failure_dialog_title));
               arguments.putString("dialog_fragment_message", getString(R.string.clear_saved_user_id_failure_dialog_text));

               DialogFragment fragment = (DialogFragment) DialogFragment.instantiate(ClearSavedUserIDActivity.this, OkDialogFragment.class.getName(), arguments);
               fragment.show(getSupportFragmentManager(), "alert");
           }
           else
           {
        	   // On success the screen closes.
        	   finish();
           }

        }
    }

    protected static final String TAG = ClearSavedUserIDActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.clear_saved_user_id_view);

        getSupportActionBar().setTitle(getString(R.string.clear_saved_user_id_heading));

        qliDeleteOperationReceiver = new QLIDeleteOperationReceiver();
        qliDeleteOperationFilter = OperationIntentFactory.createIntentFilter(com.ralnetra.android.auth.rest.QLIDeleteOperation.Response.class);

        TextView userIDTextView = (TextView) findViewById(R.id.userIDTextView);

        Button positiveButton = (Button) findViewById(R.id.positiveButton);
        positiveButton.setText(R.string.clear_user_id);

        positiveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Checks the stored credential first, so no request is sent when nothing is saved.
                if (SharedPreferencesUtil.retrieveCredential(getApplicationContext()) == null)
                {
                    // Already cleared (e.g. the delete succeeded while this screen was paused).
                    finish();
                    return;
                }

                // The progress dialog is tagged "progress" so the receiver can dismiss it by that
                // tag.
                Bundle progressArguments = new Bundle();
                progressArguments.putString("dialog_fragment_message", getString(R.string.clearing_saved_user_id_dialog_text));

                DialogFragment progressFragment = (DialogFragment) DialogFragment.instantiate(ClearSavedUserIDActivity.this, NfcuProgressDialogFragment.class.getName(), progressArguments);
                progressFragment.show(getSupportFragmentManager(), "progress");

                QLIDeleteOperation.Request request = new QLIDeleteOperation.Request();
                // Reads the credential again to put its id in the request.
                request.credentialId = SharedPreferencesUtil.retrieveCredential(getApplicationContext()).getCredentialId();

                Intent intent = OperationIntentFactory.createIntent(getApplicationContext(), request);
                // The cast to Parcelable selects the Parcelable overload of putExtra.
                intent.putExtra("com.navyfedral.android.delete_notify_failure", (Parcelable) NotificationType.DO_NOT_SHOW);
                // The result comes back as a broadcast to the receiver registered in onResume;
                // while the screen is paused, that receiver is not registered.
                startService(intent);
            }
        });

        Button negativeButton = (Button) findViewById(R.id.negativeButton);

        negativeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ClearSavedUserIDActivity.this.finish();
            }
        });

        // The user name is filled in only when a credential exists; otherwise the text view keeps
        // its layout default.
        boolean credentialsStored = com.ralnetra.android.common.util.SharedPreferencesUtil
                .retrieveCredential(getApplicationContext()) != null;

        if (credentialsStored)
        {
            String userID = com.ralnetra.android.common.util.SharedPreferencesUtil
                    .retrieveUserName(getApplicationContext());
            userIDTextView.setText(userID);
        }
        
        dialogFactory = new ResponseAlertDialogFactory(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        AnalyticsTracker.startActivity(this);
        AnalyticsTracker.trackPageView(this, "m:and:setting:clearsaveduser");

        // Only broadcasts from senders holding the REST permission reach the receiver.
        registerReceiver(qliDeleteOperationReceiver, qliDeleteOperationFilter, "com.ralnetra.android.perm.USES_REST", null);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        AnalyticsTracker.stopActivity();

        // Pairs with the registration in onResume, so each resume and pause adds and removes the
        // receiver once.
        unregisterReceiver(qliDeleteOperationReceiver);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void hardStopReached()
    {
        // Posts the dialog to the UI thread, so this works whether or not the caller is on the UI
        // thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                DialogFragment fragment = dialogFactory.createGenericNetworkDialog();
                fragment.show(getSupportFragmentManager(), "alert");
            }
        });
    }
}
