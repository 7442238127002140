/*
 * Handles the two alarms that the login receiver schedules, and acts only while a session id is
 * set. On the warning alarm, if the app is in the foreground and the user has passed MFA
 * authentication, it opens the timeout warning screen directly. If the app is in the background,
 * it instead posts a notification that opens that screen. On the timeout alarm it removes the
 * warning notification and, if the app is in the background, posts a timeout notification leading
 * to the home screen. It then starts the logout operation.
 */
package com.ralnetra.android.manager.session;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.activity.TimeoutWarningActivity;
import com.ralnetra.android.auth.rest.LogoutOperation;
import com.ralnetra.android.auth.rest.MFARiskCheckOperation;
import com.ralnetra.android.common.Constants;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.home.activity.HomeDrawerActivity;
import com.ralnetra.android.manager.mfa.FeatureStatus;
import com.ralnetra.android.manager.mfa.MFAManager;

public class SessionTimeoutBroadcastReceiver extends BroadcastReceiver {

    /**
     * These are the actions set on the alarm pending intents, and onReceive tells the two alarms
     * apart by comparing intent.getAction() against them.
     */
    public static final String ACTION_TIMEOUT_WARNING = "com.ralnetra.android.common.session.SessionTimeoutBroadcastReceiver.ACTION_TIMEOUT_WARNING";
    public static final String ACTION_TIMEOUT_TRANSPIRED = "com.ralnetra.android.common.session.SessionTimeoutBroadcastReceiver.ACTION_TIMEOUT_TRANSPIRED";

    @Override
    public void onReceive(Context context, Intent intent) {
        SessionManager sessionManager = ((NFCUApplication)context.getApplicationContext()).getSessionManager();

        // only continue if we have a session set.  This receiver can get some leftover alarms
        if(!sessionManager.isSessionIdSet()) return;

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        MFAManager mMfaManager = ((NFCUApplication)context.getApplicationContext()).getMFAManager();

        if(ACTION_TIMEOUT_WARNING.equals(intent.getAction())) {

            // In the foreground the warning screen starts only when isNotOnLogin reports the user
            // as authenticated. Otherwise the warning is dropped and no notification is posted.
            if( AndroidUtils.isAppOnForeground(context.getApplicationContext()) ) {
                if( isNotOnLogin(mMfaManager) ) {
                    // start timeout warning activity once the user is authenticated
                    Intent timeoutWarningIntent = new Intent(context, TimeoutWarningActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's
                    // context, which is not an activity. CLEAR_TOP clears any activities stacked
                    // above an existing instance of the warning screen.
                    timeoutWarningIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(timeoutWarningIntent);
                }

            } else {
                Intent timeoutWarningIntent = new Intent(context, TimeoutWarningActivity.class);
                timeoutWarningIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                String notificationText  = context.getString(R.string.session_timeout_warning_notification_text);
                String notificationTitle = context.getString(R.string.session_timeout_warning_marquee);
                String marqueeText       = context.getString(R.string.session_timeout_warning_marquee);

                // configure settings for the actual notification
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                mBuilder.setSmallIcon(R.drawable.ic_statusbar);
                mBuilder.setDefaults(Notification.DEFAULT_ALL);
                mBuilder.setWhen(System.currentTimeMillis());
                mBuilder.setAutoCancel(true);
                // With request code 0 and no flags, an equal intent from an earlier warning yields
                // the same existing PendingIntent.
                mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, timeoutWarningIntent, 0));
                mBuilder.setContentText(notificationText);
                mBuilder.setContentTitle(notificationTitle);
                mBuilder.setTicker(marqueeText);

                // post the timeout warning notification
                mNotificationManager.notify(Constants.NOTIFICATION_SESSION_WARNING, mBuilder.getNotification());
            }

        } else if( ACTION_TIMEOUT_TRANSPIRED.equals(intent.getAction()) ) {
            // go ahead and clear the current notification for the timeout warning
            mNotificationManager.cancel(Constants.NOTIFICATION_SESSION_WARNING);

            // notify the user if the app is in the background
            if( !AndroidUtils.isAppOnForeground(context) ) {
                // The timeout notification opens the home screen instead of the warning screen. It
                // is posted under the same id as the warning, so it takes that notification's
                // place.
                Intent timeoutWarningIntent = new Intent(context, HomeDrawerActivity.class);
                timeoutWarningIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                String notificationText  = context.getString(R.string.session_timeout_transpired_notification_text);
                String notificationTitle = context.getString(R.string.session_timeout_transpired_marquee);
                String marqueeText       = context.getString(R.string.session_timeout_transpired_marquee);

                // configure settings for the actual notification
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                mBuilder.setSmallIcon(R.drawable.ic_statusbar);
                mBuilder.setDefaults(Notification.DEFAULT_ALL);
                mBuilder.setWhen(System.currentTimeMillis());
                mBuilder.setAutoCancel(true);
                mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, timeoutWarningIntent, 0));
                mBuilder.setContentText(notificationText);
                mBuilder.setContentTitle(notificationTitle);
                mBuilder.setTicker(marqueeText);

                // post the session timeout notification
                mNotificationManager.notify(Constants.NOTIFICATION_SESSION_WARNING, mBuilder.getNotification());
            }

            // start logout service intent
            Intent logoutIntent = OperationIntentFactory.createIntent(context, new LogoutOperation.Request());
            // Logout starts for every timeout alarm received while a session is set, whether the
            // app is in the foreground or the background.
            context.startService(logoutIntent);
        }
    }

    /**
     * Reads the MFA status for the LGN transaction type and falls back to the QLI type when that
     * status is missing or NOT_CHECKED. Only AUTHENTICATED gives true. For example, LGN
     * NOT_CHECKED with QLI AUTHENTICATED gives true, while LGN NOT_CHECKED with a null QLI status
     * gives false.
     */
    private boolean isNotOnLogin(MFAManager manager) {
        FeatureStatus status = manager.getFeatureStatus(MFARiskCheckOperation.Request.TransType.LGN);

        if(status == null || status == FeatureStatus.NOT_CHECKED) {
            status = manager.getFeatureStatus(MFARiskCheckOperation.Request.TransType.QLI);
        }

        return(status != null && status == FeatureStatus.AUTHENTICATED);
    }

}
