/*
 * Builds and reads the intents that carry REST operations between callers, RestDelegateService and
 * result receivers. The intents hold only class names and categories. The request and response
 * objects themselves are handed to the application's RestManager with put and fetched back by
 * class. A caller starts the service with a request intent, and the service reads the request back
 * with getRestRequest. The service then broadcasts its result or error under the
 * ACTION_REST_RESULT action, with a category taken from the response or exception class, which
 * receivers match with createIntentFilter.
 */
package com.ralnetra.android.common.rest;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.manager.rest.RestManager;

import java.io.Serializable;

/**
 * A factory class to take the burden of working with Intents to the proper interface
 *
 */
public final class OperationIntentFactory {
    private static final String TAG = AndroidUtils.createTag(OperationIntentFactory.class);

    private OperationIntentFactory() {
    }

    public static Intent createIntent(final Context context, final Operation.OperationRequest request) {
        // The intent is explicit, so it reaches RestDelegateService without any action.
        Intent intent = createIntent(context);

        if (request != null) {
            // The class names let the service and receivers rebuild the Class objects used as
            // RestManager keys; with a null request nothing is named or stored.
            intent.putExtra("com.ralnetra.android.EXTRA_REST_REQUEST_TYPE", request.getClass().getName());
            intent.putExtra("com.ralnetra.android.EXTRA_REST_RESPONSE_TYPE", request.getResponseType().getName());
            RestManager manager = ((NFCUApplication)context.getApplicationContext()).getRestManager();
            manager.put(request);
        }

        return intent;
    }

    private static Intent createIntent(final Context context) {
        return new Intent(context, RestDelegateService.class);
    }

    public static Intent createIntent(final Context context, final Operation.OperationResponse response, final Bundle originalExtras) {
        Intent intent = new Intent("com.ralnetra.android.ACTION_REST_RESULT");
        // The category ties the broadcast to filters that createIntentFilter builds for the same
        // response class.
        intent.addCategory(AndroidUtils.escapeType(response.getClass()));

        if (originalExtras != null) {
            // Copying the original extras carries the request and response type names back to the
            // receivers.
            intent.putExtras(originalExtras);
        }

        RestManager manager = ((NFCUApplication)context.getApplicationContext()).getRestManager();
        manager.put(response);

        return intent;
    }

    /**
     * Error results use the same action, with a category from the exception class, so receivers
     * can filter on the error type; the throwable itself travels in the rest_exception extra.
     */
    public static Intent createIntent(final Throwable t, Bundle originalExtras) {
        Intent intent = new Intent("com.ralnetra.android.ACTION_REST_RESULT");
        Throwable serializableThrowable = t instanceof Serializable ? t : new IllegalArgumentException(
                t);
        intent.addCategory(AndroidUtils.escapeType(serializableThrowable.getClass()));
        intent.putExtras(originalExtras);
        intent.putExtra("com.ralnetra.android.rest_exception", serializableThrowable);
        return intent;
    }

    public static IntentFilter createIntentFilter(Class<? extends Operation.OperationResponse> responseClass) {
        IntentFilter filter = new IntentFilter("com.ralnetra.android.ACTION_REST_RESULT");
        addOperationToIntentFilter(responseClass, filter);
        return filter;
    }

    public static IntentFilter addOperationToIntentFilter(
        Class<? extends Operation.OperationResponse> responseClass, IntentFilter filter) {
        // Several response classes can be added to one filter, which then matches results for any
        // of them.
        final String opCategory = AndroidUtils.escapeType(responseClass);
        filter.addCategory(opCategory);
        return filter;
    }

    public static Operation.OperationRequest getRestRequest(final NFCUApplication application, final Bundle extras) {
        final Operation.OperationRequest result;
        final String requestClassName = extras.getString("com.ralnetra.android.EXTRA_REST_REQUEST_TYPE");
        Class<? extends Operation.OperationRequest> clazz = null;
        try {
            // Class.forName throws NullPointerException when the extras hold no request type name;
            // that case and an unknown class both return null.
            clazz = (Class<? extends Operation.OperationRequest>) Class.forName(requestClassName);
        } catch (ClassNotFoundException e) {
            result = null;
            return result;
        } catch(NullPointerException npe) {
            result = null;
            return result;
        }

        // The request object comes from RestManager, keyed by class, and not from the intent.
        result = application.getRestManager().getRequest(clazz);

        if(Log.isLoggable(TAG, Log.DEBUG) && result != null) {
            Log.d(TAG, "Found request in RestManager");
        }

        return result;
    }

    public static <T extends Operation.OperationRequest> T getRestRequest(final NFCUApplication application, final Class<T> clazz) {
        final T result;
        result = (T) application.getRestManager().getRequest(clazz);
        if(Log.isLoggable(TAG, Log.DEBUG) && result != null) {
            Log.d(TAG, "Found response in RestManager");
        }

        return result;
    }

    public static Operation.OperationResponse getRestResponse(final NFCUApplication application, final Bundle extras) {
        final Operation.OperationResponse result;
        final String responseClassName = extras.getString("com.ralnetra.android.EXTRA_REST_RESPONSE_TYPE");
        Class<? extends Operation.OperationResponse> clazz = null;
        try {
            clazz = (Class<? extends Operation.OperationResponse>) Class
                    .forName(responseClassName);
        } catch (ClassNotFoundException e) {
            result = null;
            return result;
        }

        // Resolves the name to a class, then uses the same class-keyed lookup as below.
        result = getRestResponse(application, clazz);

        return result;
    }

    public static <T extends Operation.OperationResponse> T getRestResponse(final NFCUApplication application, final Class<T> clazz) {
        final T result;
        result = (T) application.getRestManager().getResponse(clazz);

        if(Log.isLoggable(TAG, Log.DEBUG) && result != null) {
            Log.d(TAG, "Found response in RestManager");
        }

        return result;
    }
}
