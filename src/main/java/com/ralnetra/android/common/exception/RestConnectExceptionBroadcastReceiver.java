package com.ralnetra.android.common.exception;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation.OperationRequest;
import com.ralnetra.android.common.rest.Operation.OperationResponse;
import com.ralnetra.android.common.rest.Operation.ResponsePayload;
import com.ralnetra.android.common.rest.Operation.ResponsePayload.Error;
import com.ralnetra.android.common.rest.Operation.ResponsePayload.Status;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.config.rest.PostAuthConfigOperation;
import com.ralnetra.android.config.rest.PreAuthConfigOperation;

import java.net.ConnectException;

/**
* This Receiver handles ConnectExceptions.
* 
* Scenario 1:
* A first ConnectException for a request: if no cached configuration response is available,
* send a configuration check request, otherwise retry the request directly. A repeated
* ConnectException for the original request reports an error.
*
* Scenario 2:
* The configuration check responded: on success retry the original request. On a failure
* other than MC01 report an error.
*
* Scenario 3:
* No data connection is available.  Report an error.
**/
public class RestConnectExceptionBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = AndroidUtils.createTag(RestConnectExceptionBroadcastReceiver.class);
	
    private static final String CONNECT_EXCEPTION_ORIGINAL_REQUEST = "rcebr.original_rest_request";

    private static final String CONNECT_RETRY_ALREADY_HANDLED = "rcebr.retry_already_handled";

    private PackageInfo pi;
    
	@Override
	public void onReceive(Context context, Intent intent) {
	    // The flag marks an intent that was already retried once. Configuration requests that fail
	    // again are dropped silently. Any other request reports -2000.
	    if (intent.getBooleanExtra(CONNECT_RETRY_ALREADY_HANDLED, false)) {
            
            OperationRequest initialRequest = OperationIntentFactory.getRestRequest(((NFCUApplication) context.getApplicationContext()), intent.getExtras());
            if( ! (initialRequest instanceof PreAuthConfigOperation.Request || initialRequest instanceof PostAuthConfigOperation.Request) ) {
                sendCatastrophicFailure(context, intent, initialRequest, "-2000");                
            }
        } else if (AndroidUtils.isDataConnectionAvailable(context)) {
            
        	OperationRequest originalRequest = intent.getParcelableExtra(CONNECT_EXCEPTION_ORIGINAL_REQUEST);
            // The ConnectException category marks an exception report. Anything else is taken as
            // the reply to a configuration check.
            if(intent.getCategories().contains(ConnectException.class.getName())) {
                // The original request is present only on a retry, so a second ConnectException
                // reports -1000 instead of retrying again.
                if (originalRequest != null) {
                        sendCatastrophicFailure(context, intent, originalRequest, "-1000");
                } else {
                    
                    OperationRequest currentRequest = OperationIntentFactory.getRestRequest(((NFCUApplication) context.getApplicationContext()), intent.getExtras());
                    if (!isCachedResponseAvailable(context)) {
                        Intent retryIntent = OperationIntentFactory.createIntent(context, createEndpointsCheckRequest(context));
                        // The check request carries the original so its reply can trigger the
                        // retry.
                        retryIntent.putExtra(CONNECT_EXCEPTION_ORIGINAL_REQUEST, currentRequest);
                        context.startService(retryIntent);
                    } else {
                        // A successful cached configuration skips the check and retries at once.
                        // The request is stored as original so another failure is reported.
                        Intent retryIntent = OperationIntentFactory.createIntent(context, currentRequest);
                        retryIntent.putExtra(CONNECT_EXCEPTION_ORIGINAL_REQUEST, currentRequest);
                        context.startService(retryIntent);
                    }
                    
                }
            } else {
                if(originalRequest != null) {
                    OperationResponse configResponse = OperationIntentFactory.getRestResponse(((NFCUApplication) context.getApplicationContext()), intent.getExtras());
                    if (configResponse.getPayload().status == Status.SUCCESS) {
                        Intent retryIntent = OperationIntentFactory.createIntent(context, originalRequest);
                        // This retry is marked handled, so a further ConnectException takes the
                        // first branch and is not retried again.
                        retryIntent.putExtra(CONNECT_RETRY_ALREADY_HANDLED, true);
                        context.startService(retryIntent);
                    } else if (configResponse.getPayload().status == Status.FAILED && !TextUtils.equals("MC01", configResponse.getPayload().errors[0].errorCode)) {
                        sendCatastrophicFailure(context, intent, originalRequest, "-1000");
                    }   
                }
            }
            
        } else {
            sendCatastrophicFailure(context, intent, OperationIntentFactory.getRestRequest(((NFCUApplication) context.getApplicationContext()), intent.getExtras()), "-2000");
        }
	}
    
    /**
     * Creates a request to check if we are interacting with Endpoints
     * @param context The context that this receiver is running in
     * @return The appropriate check request for determining if we're on Endpoints and what version
     */
    private OperationRequest createEndpointsCheckRequest(Context context) {
        OperationRequest checkRequest;
        // With a session the post-authentication check is used. Otherwise the pre-authentication
        // check is used, carrying the installed version name.
        if (((NFCUApplication)context.getApplicationContext()).getSessionManager().isSessionIdSet()) {
            checkRequest = new PostAuthConfigOperation.Request();
        } else {
            try {
                pi = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException nnfe) {
                Log.e(TAG, "Error getting package info", nnfe);
            }
            checkRequest = new PreAuthConfigOperation.Request();
            ((PreAuthConfigOperation.Request)checkRequest).appVersion = pi.versionName;
        }
        return checkRequest;
    }
    
    /**
     * This method is used to simulate an rest operation response to the original requester with the
     * specified error code instead.
     * 
     * This method uses the {@link OperationRequest} object that is sent in the
     * original request to determine the {@link OperationResponse} subclass to instantiate.
     * @param context  The Context.
     * @param intent  The Intent.
     * @param request The {@link OperationRequest} sent by the original requesting class
     * @param responseErrorCode The error code to add 
     */
    private void sendCatastrophicFailure(Context context, Intent intent, OperationRequest request, String responseErrorCode) {
        // Any exception here is only logged, and nothing is broadcast.
        try {
            // create response
            // populate default response
            Class<? extends OperationResponse> responseType = request.getResponseType();
            OperationResponse response = responseType.newInstance();

            response.getPayload().status = Status.FAILED;

            response.getPayload().errors = new ResponsePayload.Error[1];
            response.getPayload().errors[0] = new Error();

            response.getPayload().errors[0].errorCode = responseErrorCode;

            // Intent to send
            Intent i = OperationIntentFactory.createIntent(context, response,
                    intent.getExtras());

            // add the originating request and response types to the intent
            i.putExtra("com.ralnetra.android.EXTRA_REST_REQUEST_TYPE", request.getClass().getName());
            // Type names let receivers match the reply to the request it answers.
            i.putExtra("com.ralnetra.android.EXTRA_REST_RESPONSE_TYPE", request.getResponseType().getName());

            // Marked handled, so if this broadcast reaches this receiver it is not taken for a
            // first failure.
            i.putExtra(CONNECT_RETRY_ALREADY_HANDLED, true);
            
            // Always a normal broadcast, unlike the default receiver, which honours
            // useOrderedBroadcast.
            context.sendBroadcast(i, "com.ralnetra.android.perm.USES_REST");

        } catch (Exception e) {
            Log.e(TAG, "Something really bad has happened", e);
        }
    }

    /**
     * Verifying there is the last known response from the App Configuration call
     * @param context Context from which the data is coming from
     * @return true if there is a cached response available for use, false otherwise
     */
    public boolean isCachedResponseAvailable(Context context) {
        // A stored configuration counts only when its status is SUCCESS. The session decides
        // whether the post- or pre-authentication response is checked.
        boolean responseAvailable = false;
        if (((NFCUApplication)context.getApplicationContext()).getSessionManager().isSessionIdSet()) {
            PostAuthConfigOperation.Response storedResponse = OperationIntentFactory.getRestResponse((NFCUApplication) context.getApplicationContext(), com.ralnetra.android.config.rest.PostAuthConfigOperation.Response.class);
            if( storedResponse != null ) {
                responseAvailable = (storedResponse.getPayload().status == Status.SUCCESS);    
            }
        } else {
            PreAuthConfigOperation.Response storedResponse = OperationIntentFactory.getRestResponse((NFCUApplication) context.getApplicationContext(), com.ralnetra.android.config.rest.PreAuthConfigOperation.Response.class);
            if( storedResponse != null ) {
                responseAvailable = (storedResponse.getPayload().status == Status.SUCCESS);    
            }    
        }
        return responseAvailable;
    }
    
}
