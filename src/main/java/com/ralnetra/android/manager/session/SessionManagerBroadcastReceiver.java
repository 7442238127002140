package com.ralnetra.android.manager.session;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralnetra.android.auth.rest.LoginResponsePayload;
import com.ralnetra.android.auth.rest.LogoutOperation;
import com.ralnetra.android.auth.rest.QLILoginOperation;
import com.ralnetra.android.auth.rest.StandardLoginOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;

/**
 * BroadcastReceiver that can receive the result of a login or logout operation and either set or clear the session accordingly
 */
public class SessionManagerBroadcastReceiver extends BroadcastReceiver {

    /**
     * Cut to 22 characters to stay within the Android log tag length limit that Log.isLoggable
     * enforces.
     */
    private static final String TAG = SessionManagerBroadcastReceiver.class.getSimpleName().substring(0, 22);

    @Override
    public void onReceive(Context context, Intent intent) {
        if(Log.isLoggable(TAG, Log.DEBUG)) Log.d(TAG, "Received intent "+intent);

        SessionManager sessionManager = ((NFCUApplication)context.getApplicationContext()).getSessionManager();

        // Only a failed login or a logout turns this false. Any other broadcast reaching this
        // receiver keeps it true, so it restarts the timeout alarms.
        boolean isSessionValid = true;

        if( intent.getCategories().contains(AndroidUtils.escapeType(StandardLoginOperation.Response.class)) ||
            intent.getCategories().contains(AndroidUtils.escapeType(QLILoginOperation.Response.class)) )
        {
            Operation.OperationResponse response = OperationIntentFactory.getRestResponse((NFCUApplication)context.getApplicationContext(), intent.getExtras());

            if(Log.isLoggable(TAG, Log.DEBUG)) Log.d(TAG, "Received broadcast in " + SessionManagerBroadcastReceiver.class.getName() + ": " + response);

            LoginResponsePayload payload = response != null ? (LoginResponsePayload)response.getPayload() : null;

            // A SUCCESS status is not enough: any statusDetails entry also marks the login as not
            // valid, and the session is then cleared below.
            isSessionValid &=
                // check response to ensure that login operation completed successfully
                response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS &&
                // check login response payload to ensure no additional conditions exist
                (payload.data.statusDetails == null || payload.data.statusDetails.length == 0);

            // If the login operation was successful, update the session manager with the new timeout value.
            if(isSessionValid) {
                sessionManager.setTimeout(((LoginResponsePayload)response.getPayload()).data.timeout);
            }

        } else if(intent.getCategories().contains(AndroidUtils.escapeType(LogoutOperation.Response.class))) {
            isSessionValid = false;
        }

        if( isSessionValid ) {
            resetSessionAlarms(context, sessionManager);

        } else {
            // Once the session id is cleared, SessionTimeoutBroadcastReceiver ignores any alarm
            // that still fires.
            sessionManager.clearSession();
            killSessionAlarms(context);
        }
    }

    private void killSessionAlarms(Context context)
    {
        AlarmManager alarmMan = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        alarmMan.cancel(getWarningIntent(context));
        alarmMan.cancel(getTimeoutIntent(context));
    }

    /**
     * Each call replaces the alarms already set for the same PendingIntents, so the countdown
     * restarts from now. For example, a 10-minute timeout sets the warning at now + 540,000 ms and
     * the timeout at now + 600,000 ms.
     */
    private void resetSessionAlarms(Context context, SessionManager manager)
    {
        // the timeout value is in minutes; the warning fires one minute before the timeout
        int timeoutWarningSeconds = 60;
        int timeoutWarningMinutes = 1;

        // get current alarm manager
        AlarmManager alarmMan = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // create and set timeout warning alarm
        long triggerAtTimeout = System.currentTimeMillis() + (manager.getTimeout() * timeoutWarningSeconds * 1000);
        // The timeout product above is computed in int before widening, so it is correct only up
        // to about 35,791 minutes. A timeout of one minute or less puts the warning at or before
        // now.
        long triggerAtWarning = triggerAtTimeout - (1000 * timeoutWarningSeconds * timeoutWarningMinutes);
        // RTC alarms do not wake the device; they fire at the next wake after the trigger time.
        alarmMan.set(AlarmManager.RTC, triggerAtWarning, getWarningIntent(context));
        alarmMan.set(AlarmManager.RTC, triggerAtTimeout, getTimeoutIntent(context));
    }

    private PendingIntent getTimeoutIntent(Context context)
    {
        // build the session timeout receiver intent
        Intent i = new Intent(context, SessionTimeoutBroadcastReceiver.class);
        i.setAction(SessionTimeoutBroadcastReceiver.ACTION_TIMEOUT_TRANSPIRED);

        // create and return the pending intent
        return PendingIntent.getBroadcast(context, 0, i, 0);
    }

    /**
     * The warning and timeout intents share request code 0 but differ by action. They stay
     * separate PendingIntents, and cancel() matches each one on its own.
     */
    private PendingIntent getWarningIntent(Context context)
    {
        // build the session timeout warning receiver intent
        Intent i = new Intent(context, SessionTimeoutBroadcastReceiver.class);
        i.setAction(SessionTimeoutBroadcastReceiver.ACTION_TIMEOUT_WARNING);

        // create and return the pending intent
        return PendingIntent.getBroadcast(context, 0, i, 0);
    }
}
