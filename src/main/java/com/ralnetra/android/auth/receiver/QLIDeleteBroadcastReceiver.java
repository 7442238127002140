package com.ralnetra.android.auth.receiver;

import android.content.Context;
import android.content.Intent;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.rest.QLIDeleteOperation;
import com.ralnetra.android.common.Constants;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.SharedPreferencesUtil;
import com.ralnetra.android.info.activity.NotificationType;

/**
 * Remove our credential
 * 
 */
public class QLIDeleteBroadcastReceiver extends QLIBroadcastReceiver {

    /**
     * Differs from REGISTRATION_NOTIFY_ID so a deregistration failure does not replace a
     * registration failure notification.
     */
    private static final int DEREGISTRATION_NOTIFY_ID = Constants.NOTIFICATION_QLI_DEREGISTRATION_FAILURE;

    @Override
    public void onReceive(Context context, Intent intent) {
        QLIDeleteOperation.Response response = OperationIntentFactory.getRestResponse((NFCUApplication) context
                .getApplicationContext(), QLIDeleteOperation.Response.class);

        // We should probably have a failure count before showing the
        // notification.
        if (response.delete.status == Operation.ResponsePayload.Status.SUCCESS) {
            // Delete our App Level Credential
            SharedPreferencesUtil.deleteCredential(context);

            // Also delete our username as long we're logged out
            SharedPreferencesUtil.deleteUserName(context);
        }
        else {
            // Show the error notification unless the caller asked to hide it
            NotificationType showNotification = intent.getParcelableExtra("com.navyfedral.android.delete_notify_failure");
            // A missing extra counts as SHOW. Any other value suppresses the notification.
            if (showNotification == null || NotificationType.SHOW.equals(showNotification)) {
                sendErrorNotification(context, response.delete.errors[0], DEREGISTRATION_NOTIFY_ID,
                        context.getString(R.string.deregistration_failure_notification_text));
            }
        }
    }
}
