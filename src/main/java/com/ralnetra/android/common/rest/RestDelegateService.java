/*
 * Background service that turns each request intent into a Volley call and broadcasts the outcome.
 * onHandleIntent fetches the request stored in RestManager and builds the URL from the UrlFactory
 * set up in onCreate, plus the request's extra part. It then queues an NFCUGsonRequest on the
 * shared queue from the session manager. The call runs asynchronously. Its listeners later build a
 * result or error intent through OperationIntentFactory, copying the original extras, and send it
 * with the USES_REST permission, so only receivers holding that permission get it.
 */
package com.ralnetra.android.common.rest;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation.OperationRequest;
import com.ralnetra.android.common.rest.Operation.OperationResponse;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.config.receiver.UrlFactoryFromService;
import com.ralnetra.android.manager.rest.RestManager;

import java.net.ConnectException;
import java.util.List;

public class RestDelegateService extends IntentService {

    private static final String TAG = AndroidUtils.createTag(RestDelegateService.class);

    public RestDelegateService() {
        super("RestDelegateService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Both are set once per service instance, before any intent is handled.
        requestQueue = ((NFCUApplication)getApplication()).getSessionManager().getRequestQueue();
        urlFactory = UrlFactoryFromService.getInstance(getApplicationContext());
    }

    private RequestQueue requestQueue;

    /**
     * Overwritten for each intent; the listeners capture their own intent and do not rely on this
     * field.
     */
    private NFCUGsonRequest<?> volleyRequest;

    /**
     * Latest response, written by the success listener.
     */
    private OperationResponse response = null;

    /**
     * Latest result intent, also written by the success listener.
     */
    private Intent result = null;

    private UrlFactory urlFactory = null;

    @Override
    protected void onHandleIntent(final Intent intent) {
        OperationRequest request = OperationIntentFactory.getRestRequest(
                (NFCUApplication)getApplication(), intent
                .getExtras());

        if (request != null) {
            /*
             * The URL comes from the UrlFactory obtained in onCreate.
             */
            String urlString = urlFactory.getUrl(request);
            // Each early exit reports a ConnectException through the same error broadcast used for
            // network failures, so callers watch a single result path.
            if (TextUtils.isEmpty(urlString)) {
                Log.e(TAG, "Error Connecting.  No URL found in Factory for request "
                        + request.getClass().getName());
                handleError(new ConnectException(), intent);
                return;
            }
            StringBuilder url = new StringBuilder(urlString);

            if (url == null || TextUtils.isEmpty(url.toString())) {
                Log.e(TAG, "Error Connecting.  No URL found in Factory for request "
                        + request.getClass().getName());
                handleError(new ConnectException(), intent);
                return;

            }

            // Checked before queueing, so an offline device gets an error broadcast at once
            // instead of waiting out the timeout.
            if (!AndroidUtils.isDataConnectionAvailable(getApplicationContext())) {
                Log.e(TAG, "Error Connecting.  No Connectivity");
                handleError(new ConnectException(), intent);
                return;
            }

            // The request's extra part, e.g. a query string, is appended to the base URL.
            String urlExtra = request.getUrlExtras();

            if (!TextUtils.isEmpty(urlExtra)) {
                url.append(urlExtra);
            }

            if(Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Request sent: " + request);
            }

            // The request object itself becomes the JSON body, and getResponseType picks the class
            // that Gson parses the reply into.
            volleyRequest = new NFCUGsonRequest<OperationResponse>(request.getHttpMethod(),
                    url.toString(), request, request.getResponseType(),
                    createSuccessListener(intent), createErrorListener(intent),
                    getApplication());

            // The timeout is given in seconds: a value of 30 becomes a 30000 ms timeout below.
            int socketTimeout = request.getSocketTimeout();

            // No retries, no backoff
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout * 1000, 0, 0.0F);
            volleyRequest.setRetryPolicy(policy);

            if(Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Setting socket timeout to " + socketTimeout + " seconds");
            }

            if(Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Sending request: " + request + " to url " + url.toString());
            }

            // onHandleIntent returns right after queueing; the listeners run later, possibly while
            // the worker is already handling the next intent.
            requestQueue.add(volleyRequest);
        }

    }

    private Response.Listener<OperationResponse> createSuccessListener(final Intent intent) {
        return new Response.Listener<OperationResponse>() {
            @Override
            public void onResponse(OperationResponse newResponse) {
                response = newResponse;

                if(Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Received response: " + response);
                }

                // The original extras go along, so receivers can tell which request type produced
                // the result.
                result = OperationIntentFactory
                        .createIntent(getApplicationContext(), response, intent.getExtras());

                if(Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Firing result intent " + result.toString());
                }

                if (response != null) {
                    RestManager restManager = ((NFCUApplication) getApplication()).getRestManager();
                    restManager.put(response);
                }

                // Responses that ask for it are sent ordered, so receivers run in priority order
                // and can stop the broadcast; a null response gets a normal broadcast.
                if (response != null && response.useOrderedBroadcast()) {
                    sendOrderedBroadcast(result, "com.ralnetra.android.perm.USES_REST");
                } else {
                    sendBroadcast(result, "com.ralnetra.android.perm.USES_REST");
                }
            }
        };
    }

    private Response.ErrorListener createErrorListener(final Intent intent) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error From Network " + error.toString());

                // A VolleyError with a cause is passed as it is; otherwise a plain Exception is
                // sent, so the category comes from Exception's class and not from the Volley error
                // type.
                if (error.getCause() != null) {
                    handleError(error, intent);
                    return;
                }

                handleError(new Exception(), intent);
            }

        };
    }

    /**
     * Broadcasts the error as a result intent, using the default exception
     * category when no receiver would handle it otherwise.
     *
     * @param e
     *            the exception
     * @param intent
     *            the intent that carried the request
     */
    private void handleError(final Exception e, final Intent intent) {
        final Intent result = OperationIntentFactory.createIntent(e, intent.getExtras());

        // Checked before sending, so an error that no receiver matches is rerouted to the default
        // exception category.
        ensureReceivable(result);

        // An error carries no response of its own, so it is always sent as a plain broadcast.
        sendBroadcast(result, "com.ralnetra.android.perm.USES_REST");

    }

    private void ensureReceivable(final Intent result) {
        List<ResolveInfo> resolveInfos =
                getApplicationContext().getPackageManager().queryBroadcastReceivers(result, 0);
        if (resolveInfos.size() == 0) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Intent does not have any BroadcastReceivers that will handle it, " +
                        "assigning default exception category: " + result);
            }
            // Clearing works because createIntent always adds a category; the rest of the intent,
            // including the exception extra, is kept.
            result.getCategories().clear();
            result.addCategory("com.ralnetra.android.DEFAULT_EXCEPTION");
        }
    }

}
