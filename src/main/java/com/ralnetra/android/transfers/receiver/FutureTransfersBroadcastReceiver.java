/*
 * Keeps the cached list of scheduled transfers in step with REST results that arrive as
 * broadcasts. onReceive rebuilds the operation response from the intent extras through
 * OperationIntentFactory and ignores anything missing or unsuccessful. It then picks a branch by
 * the response's concrete type and writes that response's transfer array into the application's
 * RestManager under CacheKey.FUTURE_TRANSFERS. That cache is state shared with the rest of the
 * app, so each write here replaces whatever list was stored before.
 */
package com.ralnetra.android.transfers.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.manager.rest.CacheKey;
import com.ralnetra.android.manager.rest.RestManager;
import com.ralnetra.android.transfers.rest.FutureTransfersDeleteOperation;
import com.ralnetra.android.transfers.rest.FutureTransfersOperation;
import com.ralnetra.android.transfers.rest.FutureTransfersUpdateOperation;
import com.ralnetra.android.transfers.rest.TransferOperation;

public class FutureTransfersBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = AndroidUtils.createTag(FutureTransfersBroadcastReceiver.class);

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final Operation.OperationResponse response = OperationIntentFactory.getRestResponse((NFCUApplication) context.getApplicationContext(),
            intent.getExtras());
        // The null check must come before getPayload is called on the response. A failed or
        // unrecognised response falls through and leaves the cache as it was.
        if (response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
            // Checking isLoggable first skips building the message string when debug logging is
            // off.
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Received successful response " + String.valueOf(response.getClass()));
            }
            final RestManager manager = ((NFCUApplication) context.getApplicationContext()).getRestManager();
            if (response instanceof FutureTransfersOperation.Response) {
                final FutureTransfersOperation.Response casted = (FutureTransfersOperation.Response) response;
                manager.put(CacheKey.FUTURE_TRANSFERS, casted.scheduledTransfers.data.transfers);
            } else if (response instanceof FutureTransfersDeleteOperation.Response) {
                // A delete response leaves the cache untouched.
            } else if (response instanceof FutureTransfersUpdateOperation.Response) {
                final FutureTransfersUpdateOperation.Response casted = (FutureTransfersUpdateOperation.Response) response;
                manager.put(CacheKey.FUTURE_TRANSFERS, casted.updateTransfer.data.transfers);
            } else if (response instanceof TransferOperation.Response) {
                final TransferOperation.Response casted = (TransferOperation.Response) response;
                // Unlike the other storing branches, an absent or zero-length array is not stored,
                // so a transfer result with no transfers keeps the list already cached.
                if ((casted.transfer.data.transfers != null) && (casted.transfer.data.transfers.length > 0)) {
                    manager.put(CacheKey.FUTURE_TRANSFERS, casted.transfer.data.transfers);
                }
            }
        }
    }

}
