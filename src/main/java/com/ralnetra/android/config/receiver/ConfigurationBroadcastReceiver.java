package com.ralnetra.android.config.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.config.rest.PreAuthConfigOperation;
import com.ralnetra.android.home.activity.HomeDrawerActivity;

/**
 * 
 * Receives configuration responses and saves the endpoint URLs they contain.
 *
 */
public class ConfigurationBroadcastReceiver extends BroadcastReceiver {
    /** 
     * The simple class name truncated to its first 22 characters to stay within Android's log tag length limit.
     */
    private static final String TAG = ConfigurationBroadcastReceiver.class.getSimpleName().substring(0, 22);

    /**
     * Handles a broadcast carrying a configuration response.
     * 
     * @param context Context of the caller
     * @param intent Intent of the sender
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // get the response from the broadcast extras
        Operation.OperationResponse response = OperationIntentFactory.getRestResponse((NFCUApplication) context.getApplicationContext(), intent.getExtras());

        // Only a non-null response whose payload reports SUCCESS stores URLs. A null response, or
        // any other status, takes the failure branch.
        if (response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
            // The payload is concatenated into the message only when debug logging is enabled for
            // this tag.
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Successful receipt of configuration information, saving urls: " + response.getPayload());
            }

            // Save the URLs
            UrlFactoryFromService urlFactoryFromService = UrlFactoryFromService.getInstance(context.getApplicationContext());
            // Endpoints are appended to the shared singleton, so later getUrl lookups by service
            // name can find them.
            urlFactoryFromService.addUrls(response);
        } else {
            // Log that an unsuccessful call to the rest call happened
            if (Log.isLoggable(TAG, Log.INFO)) {
                if (response != null) {
                    Log.i(TAG, "Unsuccessful receipt of configuration information: " + response.getPayload());
                } else {
                    Log.i(TAG, "Unsuccessful receipt of configuration information: Null Response");
                }
            }

            // A null response never matches instanceof, so it is only logged. Only pre-auth
            // configuration failures are checked for a mandatory upgrade.
            if (response instanceof PreAuthConfigOperation.Response) {
                final PreAuthConfigOperation.Response configResponse = (PreAuthConfigOperation.Response) response;
                // Only the first error in the failed pre-auth payload decides whether an upgrade
                // is required.
                final String errorCode = configResponse.getPayload().errors[0].errorCode;

                // Customer requires upgrade, call the home activity if the customer wasn't just coming from the splash screen
                if (TextUtils.equals("MC01", errorCode)
                        && !intent.getBooleanExtra("com.ralnetra.android.FLAG_FROM_SPLASH_SCREEN", false)) {
                    Log.w(TAG, "Mandatory upgrade required for Navy Federal application, forwarding to appropriate activity for notification");
                    // Forward to the home activity
                    Intent i = new Intent(context, HomeDrawerActivity.class);
                    // NEW_TASK is required to start an activity from a receiver's non-Activity
                    // context. CLEAR_TOP brings an existing home activity forward instead of
                    // stacking another one.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Marks the forwarded home activity as needing an upgrade.
                    i.putExtra("com.ralnetra.android.FLAG_HOME_ACTIVITY_UPGRADE_REQUIRED", true);
                    context.startActivity(i);
                }
            }
        }
    }
}
