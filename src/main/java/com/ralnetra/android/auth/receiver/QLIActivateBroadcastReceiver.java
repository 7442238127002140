/*
 * Handles the activation response broadcast. On success it starts RegisterCredentialTask, which
 * runs off the main thread, fetches a credential for the returned activation code through a
 * CredentialRetrieval implementation chosen by class name from a string resource, and then starts
 * the register request service. On failure, or when retrieval throws MVIPException, the stored
 * user name is deleted and a registration-failure notification is posted through the inherited
 * sendErrorNotification with REGISTRATION_NOTIFY_ID.
 */
package com.ralnetra.android.auth.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.rest.CredentialRetrieval;
import com.ralnetra.android.auth.rest.QLIActivateOperation;
import com.ralnetra.android.auth.rest.QLIRegisterOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.SharedPreferencesUtil;
import com.fentelor.mvip.Credential;
import com.fentelor.mvip.MVIPException;

/**
 * We need to register an activation code once it has been entered into our system.
 */
public class QLIActivateBroadcastReceiver extends QLIBroadcastReceiver {

    /**
     * Keeps the first 22 characters of the class name, which stays under the 23-character tag
     * limit Log.isLoggable enforces; a class name shorter than 22 characters would make substring
     * throw.
     */
    private static final String TAG = QLIActivateBroadcastReceiver.class.getSimpleName().substring(0, 22);

    @Override
    public void onReceive(Context context, Intent intent) {
        //Get the response.
        QLIActivateOperation.Response response = OperationIntentFactory.getRestResponse((NFCUApplication) context
                .getApplicationContext(), QLIActivateOperation.Response.class);

        // The response is read from OperationIntentFactory, not from the intent's extras.
        if (response.activation.status == Operation.ResponsePayload.Status.SUCCESS) {
            new RegisterCredentialTask(context, response).execute();

        }
        else {
            // Only the first error is logged, and the same error is passed on to choose the
            // notification text.
            Log.e(TAG, "QLI Activation was unsuccessful:  " + response.activation.errors[0]);
            SharedPreferencesUtil.deleteUserName(context);
            sendErrorNotification(context, response.activation.errors[0], REGISTRATION_NOTIFY_ID, context
                    .getString(R.string.registration_failure_notification_text));
        }
    }

    // Get Registration details from Verisign
    class RegisterCredentialTask extends AsyncTask<Void, Void, Void> {

        /**
         * Context and response are kept so that doInBackground can read the activation code and
         * start the register service.
         */
        private Context context;

        private QLIActivateOperation.Response activationResponse;

        public RegisterCredentialTask(Context context, QLIActivateOperation.Response activationResponse) {
            this.context = context;
            this.activationResponse = activationResponse;
        }

        /**
         * Fetches the credential for the activation code, then asks the server to register it with
         * its id and next security code. The id, secret, time factor and server-clock offset
         * (time of creation) travel as extras so
         * QLIRegisterBroadcastReceiver can rebuild and save the credential once registration
         * succeeds. These extra keys must match the ones it reads exactly.
         */
        protected Void doInBackground(Void... args) {
            CredentialRetrieval credentialRetrieval = getCredentialRetrievalInstance(context);
            // Checked first, so the message string is built only when debug logging is on for this
            // tag.
            if(Log.isLoggable(TAG, Log.DEBUG)) {
            	Log.d(TAG, "Using credential retrieval implementation " + credentialRetrieval.getClass());
            }
            try {
                Credential credential = credentialRetrieval.retrieveCredential(context,
                        activationResponse.activation.data.activationCode);

                // Register the retrieved credential
                QLIRegisterOperation.Request request = new QLIRegisterOperation.Request();
                request.credentialId = credential.getCredentialId();
                request.otp = credential.getNextSecurityCode();
                Intent intent = OperationIntentFactory.createIntent(context, request);
                intent.putExtra("com.navyfedral.android.credential_id", credential.getCredentialId());
                intent.putExtra("com.navyfedral.android.secret", credential.getSecret());
                intent.putExtra("com.navyfedral.android.time_factor", credential.getTimeFactor());
                intent.putExtra("com.navyfedral.android.time_of_creation", credential.getTimeOfCreation());
                context.startService(intent);

                
            }
            catch (MVIPException e) {
                // A retrieval failure gets the same cleanup as a failed activation, but with a
                // newly created Error object, so sendErrorNotification chooses its text from that
                // error's code or falls back to the generic registration-failure text.
                Log.e(TAG, "An error occurred while retrieving seed information from VeriSign", e);
                SharedPreferencesUtil.deleteUserName(context);
                sendErrorNotification(context, new Operation.ResponsePayload.Error(), REGISTRATION_NOTIFY_ID, context
                        .getString(R.string.registration_failure_notification_text));
            }

            // The task has a Void result, so nothing is handed on to onPostExecute.
            return null;
        }

    }

    /**
     * Reflection to get the appropriate CredentialRetrieval interface implementation
     */
    private CredentialRetrieval getCredentialRetrievalInstance(Context context) {
        CredentialRetrieval instance = null;
        try {
            // The class name comes from the credential_impl string resource, so the implementation
            // can be swapped through resources. The class must be loadable by this class's loader
            // and have an accessible no-argument constructor for newInstance to succeed.
            String className = context.getString(R.string.credential_impl);
            ClassLoader cl = getClass().getClassLoader();
            Class<?> clazz = cl.loadClass(className);
            instance = (CredentialRetrieval) clazz.newInstance();
        }
        catch (Exception e) {
            // Every failure is rethrown as IllegalArgumentException. That is not an MVIPException,
            // so inside doInBackground it escapes the catch there and produces no notification.
            Log.e(TAG, "Huge problem, but should never happen");
            throw new IllegalArgumentException(e);                  
        }  
        
        return instance;
    }
    

}
