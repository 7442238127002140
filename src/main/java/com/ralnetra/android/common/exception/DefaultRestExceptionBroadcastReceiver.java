/*
 * Turns an exception broadcast into a failed response for the request that caused it, and
 * broadcasts that response. onReceive rebuilds the request from the intent extras. It calls
 * createResponse with code -1000 and a generic network error message, then wraps the result with
 * OperationIntentFactory.createIntent. The response is sent as an ordered or a normal broadcast,
 * as the response asks. createResponse instantiates the request's declared response type
 * reflectively and fills its payload with a FAILED status and a single error, so subclasses can
 * reuse it with other codes and messages.
 */
package com.ralnetra.android.common.exception;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralnetra.android.R;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation.OperationRequest;
import com.ralnetra.android.common.rest.Operation.OperationResponse;
import com.ralnetra.android.common.rest.Operation.ResponsePayload;
import com.ralnetra.android.common.rest.Operation.ResponsePayload.Error;
import com.ralnetra.android.common.rest.Operation.ResponsePayload.Status;
import com.ralnetra.android.common.rest.OperationIntentFactory;

/**
 * Default receiver for catastrophic failures caused by exceptions.
 * This class will send a Broadcast using default values.
 */
public class DefaultRestExceptionBroadcastReceiver extends BroadcastReceiver {

    /**
     * Keeps the first 22 characters of the class name as the log tag, inside Android's log tag
     * length limit.
     */
    private static final String TAG = DefaultRestExceptionBroadcastReceiver.class.getSimpleName().substring(0, 22);

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.w(TAG, "Default handling for the following exception Intent: " + intent.toString());
        try {
            // The request is rebuilt through the application instance, so the context's
            // application must be an NFCUApplication.
            OperationRequest originalRequest = OperationIntentFactory.getRestRequest(((NFCUApplication) context.getApplicationContext()), intent.getExtras());
            OperationResponse originalResponse = createResponse(originalRequest, "-1000", context.getString(R.string.generic_network_error_dialog_text));
            // createResponse returns null when the request or its response type is missing, and
            // then nothing is broadcast.
            if (originalResponse != null) {
                Intent i = OperationIntentFactory.createIntent(context, originalResponse, intent.getExtras());
                if (originalResponse.useOrderedBroadcast()) {
                    // Only receivers holding the USES_REST permission get either kind of
                    // broadcast.
                    context.sendOrderedBroadcast(i, "com.ralnetra.android.perm.USES_REST");
                } else {
                    context.sendBroadcast(i, "com.ralnetra.android.perm.USES_REST");
                }
            }
        } catch (InstantiationException ie) {
            Log.e(TAG, "Something horrible has happened", ie);
        } catch (IllegalAccessException iae) {
            Log.e(TAG, "Something horrible has happened", iae);
        }
    }
    
    /**
     * Creates a response that details an exception error
     * @param originalRequest The original request that caused the exception
     * @param errorCode The error code to add
     * @param errorMessage The message to add
     * @return The response that details the exception error
     */
    protected OperationResponse createResponse(OperationRequest originalRequest, String errorCode, String errorMessage) throws InstantiationException, IllegalAccessException {
        OperationResponse originalResponse = null;
        
        try {
            Class<? extends OperationResponse> originalResponseClass = originalRequest.getResponseType();
            // The response type needs an accessible no-argument constructor; otherwise the
            // reflective exceptions propagate to onReceive, which logs them.
            originalResponse = originalResponseClass.newInstance();
            
            originalResponse.getPayload().status = Status.FAILED;
            
            originalResponse.getPayload().errors = new ResponsePayload.Error[1];
            originalResponse.getPayload().errors[0] = new Error();
            originalResponse.getPayload().errors[0].errorCode = errorCode;
            originalResponse.getPayload().errors[0].errorMsg = errorMessage;
        } catch (NullPointerException npe) {
            Log.e(TAG, "Something was null, most likely the request", npe);
            // A null request lands here, so callers must check for null before building an intent.
            originalResponse = null;
        }
        
        return originalResponse;
    }
}
