/*
 * Reports a socket timeout back to the requester as a failed response. It uses the parent's
 * createResponse with code -4000 and a timeout message, then broadcasts the result as ordered or
 * normal as the response asks, under the REST permission.
 */
package com.ralnetra.android.common.exception;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralnetra.android.R;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation.OperationRequest;
import com.ralnetra.android.common.rest.Operation.OperationResponse;
import com.ralnetra.android.common.rest.OperationIntentFactory;

/**
 * Receiver for catastrophic failures caused by exceptions. 
 * This class will send a Broadcast specifically created to report a SocketTimeoutException.
 */
public class SocketTimeoutExceptionBroadcastReceiver extends DefaultRestExceptionBroadcastReceiver {

    /**
     * Hides the parent's tag and trims this class name the same way, to 22 characters.
     */
    private static final String TAG = SocketTimeoutExceptionBroadcastReceiver.class.getSimpleName().substring(0, 22);

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.w(TAG, "Socket timeout error handling for the following exception Intent: " + intent.toString());

		try {
			OperationRequest originalRequest = OperationIntentFactory.getRestRequest(((NFCUApplication) context.getApplicationContext()), intent.getExtras());
			OperationResponse originalResponse = createResponse(originalRequest, "-4000", context.getString(R.string.socket_timeout_error_dialog_text));
			// A null response means the request could not be rebuilt, so nothing is sent.
			if (originalResponse != null) {
				Intent i = OperationIntentFactory.createIntent(context, originalResponse, intent.getExtras());
				if (originalResponse.useOrderedBroadcast()) {
					context.sendOrderedBroadcast(i, "com.ralnetra.android.perm.USES_REST");
				} else {
					context.sendBroadcast(i, "com.ralnetra.android.perm.USES_REST");
				}
			}
			
		} catch (Exception e) {
			Log.e(TAG, "Something really bad has happened", e);
		}
	}
}
