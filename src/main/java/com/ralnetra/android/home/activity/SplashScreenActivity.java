/*
 * Shows a splash screen with the app version while a pre-auth configuration request runs as a
 * service, then moves on to the home drawer screen. onCreate reads the package info and builds the
 * broadcast receiver and its filter. onResume registers the receiver, starts the request and
 * starts a 40-second ActivityTimer; onPause cancels the timer and unregisters. Whichever finishes
 * first decides the outcome: the receiver cancels the timer and either continues home or, for one
 * specific error code, shows a non-cancelable upgrade dialog; if the timer finishes first, it
 * continues home.
 */
package com.ralnetra.android.home.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.ralnetra.android.R;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.config.rest.PreAuthConfigOperation;
import com.ralnetra.android.manager.profile.ProfileManager;

import java.lang.ref.WeakReference;

public class SplashScreenActivity extends Activity
{
    private static final String TAG = AndroidUtils.createTag(SplashScreenActivity.class);
    /**
     * Id passed to showDialog and matched in onCreateDialog to build the upgrade dialog.
     */
    private static final int DIALOG_REQUIRED_UPGRADE = 1;

    /**
     * Runs when the pre-auth config response is broadcast; it reads the stored response through
     * OperationIntentFactory rather than from the intent extras.
     */
    class ConfigBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Stops the fallback timer first, so onPostExecute cannot also call continueToHome
            // after this handler has navigated.
            task.cancel(true);

            PreAuthConfigOperation.Response response =
                    OperationIntentFactory.getRestResponse((NFCUApplication) context.getApplicationContext(),
                            PreAuthConfigOperation.Response.class);
            ProfileManager profile = ((NFCUApplication) getApplication()).getProfileManager();

            // A missing response is treated the same as a non-SUCCESS status.
            if (response != null
                    && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS)
            {
                // Records the outcome on the shared ProfileManager, so other code reading it can
                // tell whether the config call succeeded.
                profile.setPreAuthConfigSuccessful(true);

                continueToHome();
            }
            else
            {
                profile.setPreAuthConfigSuccessful(false);

                // Only the first error's code is checked. The upgrade path is taken just when it
                // equals "MC01"; any other failure still goes home.
                if(response != null
                        && response.getPayload().errors != null
                        && TextUtils.equals("MC01", response.getPayload().errors[0].errorCode))
                {
                    Log.w(TAG, "Mandatory upgrade required for Harbor Credit application");

                    // Uses the managed-dialog API; onCreateDialog builds the dialog for this id.
                    showDialog(DIALOG_REQUIRED_UPGRADE);
                }
                else
                {
                    Log.w(TAG, "Failure for PreAuthConfigOperation, forwarding to HomeActivity anyways");
                    continueToHome();
                }

            }

        }
    }

    /**
     * Fallback timer: created in onResume and cancelled by both onPause and the receiver.
     */
    private AsyncTask<Void, Void, Void> task;

    private IntentFilter configFilter;
    private BroadcastReceiver configReceiver;
    /**
     * Package info read once in onCreate; its versionName is shown on screen and sent with the
     * request.
     */
    private PackageInfo pi;

    @Override
    public void onStart()
    {
        super.onStart();
        // Initialize the analytics tracker
        AnalyticsTracker.initTracker(getApplicationContext());
        AnalyticsTracker.configureAppMeasurement(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ((NFCUApplication) getApplicationContext()).setApplicationKilled(false);

        // Remove the stored main database
        deleteDatabase("NFCUMainDatabse");

        Crashlytics.start(this);
        setContentView(R.layout.splash_screen_view);

        try
        {
            // Flags 0 requests only basic package info, which includes versionName.
            pi = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(TAG, "Error getting package info", e);
        }

        TextView version = (TextView) findViewById(R.id.versionTextView);
        version.setText("v" + pi.versionName);

        configReceiver = new ConfigBroadcastReceiver();
        // Matches the broadcast for PreAuthConfigOperation responses; it is registered in onResume
        // and unregistered in onPause.
        configFilter = OperationIntentFactory.createIntentFilter(PreAuthConfigOperation.Response.class);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        AnalyticsTracker.startActivity(this);

        // Registered before the request starts. Only senders holding the REST permission can reach
        // this receiver.
        registerReceiver(configReceiver, configFilter, "com.ralnetra.android.perm.USES_REST", null);
        PreAuthConfigOperation.Request preAuthConfigRequest = new PreAuthConfigOperation.Request();
        preAuthConfigRequest.appVersion = pi.versionName;

        Intent configOperationIntent = OperationIntentFactory.createIntent(getApplicationContext(), preAuthConfigRequest);
        // Marks the request as coming from the splash screen.
        configOperationIntent.putExtra("com.ralnetra.android.FLAG_FROM_SPLASH_SCREEN", true);
        
        // Every onResume starts a fresh request and a fresh timer, so returning to this screen
        // repeats the config call.
        startService(configOperationIntent);

        task = new ActivityTimer(this);
        task.execute();
        
        AnalyticsTracker.trackPageView(this, "m:and:splash");
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        AnalyticsTracker.stopActivity();

        // cancel(true) interrupts the sleeping background thread, and a cancelled task skips
        // onPostExecute, so a paused splash screen does not forward to home on its own.
        task.cancel(true);

        unregisterReceiver(configReceiver);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id)
        {
            case DIALOG_REQUIRED_UPGRADE:

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setPositiveButton(R.string.upgrade_btn_text, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent;

                        // Chooses the store link from the market_type resource, compared ignoring
                        // case; any value other than "amazon" uses the Google store link.
                        if (getResources().getString(R.string.market_type).equalsIgnoreCase("amazon"))
                        {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.amazon_market_app_url)));
                        }
                        else
                        {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.google_market_app_url)));
                        }
                        startActivity(intent);
                        // Closes the splash screen after opening the store. The dialog is not
                        // cancelable, so back presses and outside taps do not dismiss it.
                        finish();
                    }
                });

                builder.setCancelable(false);
                builder.setTitle(R.string.required_upgrade_title);
                builder.setMessage(R.string.required_upgrade_message);
                builder.setIcon(R.drawable.ic_dialog_alert_holo_light);

                dialog = builder.create();
                break;

            default:
                // Unknown ids fall back to the base class.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Opens the home drawer screen and finishes the splash, so the splash is not left in the back
     * stack.
     */
    private void continueToHome()
    {

        Intent i = new Intent(this, HomeDrawerActivity.class);
        // With NEW_TASK, CLEAR_TOP removes the activities above an existing HomeDrawerActivity in
        // its task instead of stacking a new one.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Fallback timeout: sleeps off the UI thread and then forwards to home if the activity is
     * still live, so the splash does not wait indefinitely for the response broadcast.
     */
    class ActivityTimer extends AsyncTask<Void, Void, Void>
    {

        /**
         * Weak reference, so the sleeping task does not keep the activity alive.
         */
        private WeakReference<Activity> activity;

        public ActivityTimer(Activity activity)
        {
            this.activity = new WeakReference<Activity>(activity);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // 40000 ms is 40 seconds. An interrupt from cancel(true) lands in the empty catch.
                Thread.sleep(40000);

            }
            catch (InterruptedException e)
            {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            Activity localRef = activity.get();

            // Skips navigation if the activity has been collected or is already finishing, for
            // example after the receiver's continueToHome.
            if (localRef != null && !localRef.isFinishing())
            {
                if (Log.isLoggable(TAG, android.util.Log.DEBUG))
                {
                    Log.d(TAG, "Looks like the HttpClient is not doing it's business appropriately, killing the activity");
                }

                // Calls through the outer instance; localRef is used only for the liveness check.
                SplashScreenActivity.this.continueToHome();
            }

        }

    }
}
