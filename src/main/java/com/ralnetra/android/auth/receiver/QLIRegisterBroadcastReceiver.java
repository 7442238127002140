package com.ralnetra.android.auth.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.rest.QLIRegisterOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.SharedPreferencesUtil;
import com.fentelor.mvip.Credential;

/**
 * Upon registering our credential with verisign, we need to save it to our
 * shared preferences. These credentials will be persisted until the user
 * explicitly deletes them with a logout.
 */
public class QLIRegisterBroadcastReceiver extends QLIBroadcastReceiver {

    private static final String TAG = QLIRegisterBroadcastReceiver.class
            .getSimpleName().substring(0, 22);

    @Override
    public void onReceive(Context context, Intent intent) {
        // Get the response.
        QLIRegisterOperation.Response response = OperationIntentFactory.getRestResponse(
                (NFCUApplication) context.getApplicationContext(),
                QLIRegisterOperation.Response.class);

        if (response.register.status == Operation.ResponsePayload.Status.SUCCESS) {
            // These extras are the ones put by RegisterCredentialTask in QLIActivateBroadcastReceiver. The
            // saved credential is rebuilt from them, not from the response body.
            Bundle extras = intent.getExtras();
            String credentialId = extras.getString("com.navyfedral.android.credential_id");
            byte[] secret = extras.getByteArray("com.navyfedral.android.secret");
            long timeFactor = extras.getLong("com.navyfedral.android.time_factor");
            Credential credential = new Credential(credentialId, secret, timeFactor);
            // Keeps the server-clock offset that provisioning computed: the server's time now.
            credential.resetServerTime(Credential.getEffectiveCurrentTime() - extras.getLong("com.navyfedral.android.time_of_creation"));
            SharedPreferencesUtil.save(context, credential);
        }
        else {
            // Only the user name is removed on failure; a credential already stored is left in
            // place.
            Log.e(TAG, "QLI Registration was unsuccessful:  "
                    + response.register.errors[0]);
            SharedPreferencesUtil.deleteUserName(context);
            sendErrorNotification(context, response.register.errors[0],
                    REGISTRATION_NOTIFY_ID, context
                            .getString(R.string.registration_failure_notification_text));
        }
    }
}
