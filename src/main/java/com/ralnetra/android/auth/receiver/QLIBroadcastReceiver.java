package com.ralnetra.android.auth.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ralnetra.android.R;
import com.ralnetra.android.common.Constants;
import com.ralnetra.android.common.rest.Operation;

/**
 * This is the overall qli broadcast receiver superclass. We'll have base functionality for displaying notification and
 * anything else that might make sense to provide at the base level. This will remove redundant logic that would be
 * copied and pasted over and over otherwise.
 */
public abstract class QLIBroadcastReceiver extends BroadcastReceiver {

    /**
     * Posts a status bar notification for a failed credential operation. Only RM04 and RM06 get
     * their own text; every other code, including the listed server codes, uses
     * defaultErrorMessage. TextUtils.equals accepts a null errorCode, which also falls through to
     * the default.
     */
    protected void sendErrorNotification(Context context, Operation.ResponsePayload.Error error, int notificationId,
            String defaultErrorMessage) {
        // Notification Manager
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Customize our notification message since this is the only time we have
        // specific errors.
        String notificationMessage;
        
        // Server Errors
        if(TextUtils.equals(error.errorCode, "-1000") ||
           TextUtils.equals(error.errorCode, "-2000") || 
           TextUtils.equals(error.errorCode, "-3000") ||
           TextUtils.equals(error.errorCode, "-4000")) {
            notificationMessage = defaultErrorMessage;
        }
        // App or mVIP Errors
        else            
        if(TextUtils.equals("RM04",
                            error.errorCode)) {
            notificationMessage = context.getString(R.string.registration_failure_rm04_notification_text);
        }
        else            
        if(TextUtils.equals("RM06",
                            error.errorCode)) {
            notificationMessage = context.getString(R.string.registration_failure_rm06_notification_text);
        }        
        else {
            notificationMessage = defaultErrorMessage;
        }

        // Set up our notification for status bar
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_statusbar);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setWhen(System.currentTimeMillis());
        // The notification is removed once the user taps it.
        builder.setAutoCancel(true);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
        builder.setContentIntent(contentIntent);

        builder.setTicker(context.getString(R.string.remember_me_failure_notification_marquee));
        builder.setContentText(notificationMessage);
        builder.setContentTitle(context.getString(R.string.remember_me_failure_notification_marquee));

        // Posting with an id already in use replaces the earlier notification, so repeated
        // failures of one kind show as a single entry.
        mNotificationManager.notify(notificationId, builder.getNotification());        
    }

    /**
     * Shared by activation and registration failures, so a later one of either kind replaces the
     * earlier notification.
     */
    protected static final int REGISTRATION_NOTIFY_ID = Constants.NOTIFICATION_QLI_REGISTRATION_FAILURE;
}
