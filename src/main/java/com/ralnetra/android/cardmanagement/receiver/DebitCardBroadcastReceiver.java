/*
 * Caches debit card data after a card operation succeeds. The intent extras are turned back into
 * an operation response by OperationIntentFactory, and when its payload status is SUCCESS the
 * response type decides which field carries the data: card info, activation, new card, replacement
 * or PIN update. Each of these puts its data under the same CacheKey.DEBITCARD_DATA in the
 * application's RestManager, so every successful card operation writes to that one key.
 */
package com.ralnetra.android.cardmanagement.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnetra.android.cardmanagement.rest.ActivateDebitCard;
import com.ralnetra.android.cardmanagement.rest.DebitCardInfoOperation;
import com.ralnetra.android.cardmanagement.rest.NewDebitCardOperation;
import com.ralnetra.android.cardmanagement.rest.ReplaceDebitCardOperation;
import com.ralnetra.android.cardmanagement.rest.UpdateDebitPinOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.manager.rest.CacheKey;
import com.ralnetra.android.manager.rest.RestManager;

public class DebitCardBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {         
        // Both the response and the RestManager come from the application object, which must be an
        // NFCUApplication for the casts to succeed.
        Operation.OperationResponse response = OperationIntentFactory.getRestResponse((NFCUApplication) context.getApplicationContext(), intent.getExtras());
        RestManager manager = ((NFCUApplication) context.getApplicationContext()).getRestManager();
        
        // Responses that did not succeed leave the cache untouched.
        if(response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
        	// The response types are checked one by one; a successful response of any other type
        	// is ignored.
        	if(response instanceof DebitCardInfoOperation.Response) {
        		DebitCardInfoOperation.Response rsp = (DebitCardInfoOperation.Response) response;
        		manager.put(CacheKey.DEBITCARD_DATA, rsp.debitCardInfo.data);
        	} else if(response instanceof ActivateDebitCard.Response) {
        		ActivateDebitCard.Response rsp = (ActivateDebitCard.Response) response;
        		manager.put(CacheKey.DEBITCARD_DATA, rsp.activateDebitCard.data);
        	} else if(response instanceof NewDebitCardOperation.Response) {
        		NewDebitCardOperation.Response rsp = (NewDebitCardOperation.Response) response;
        		manager.put(CacheKey.DEBITCARD_DATA, rsp.newDebitCard.data);
        	} else if(response instanceof ReplaceDebitCardOperation.Response) {
        		ReplaceDebitCardOperation.Response rsp = (ReplaceDebitCardOperation.Response) response;
        		manager.put(CacheKey.DEBITCARD_DATA, rsp.replaceDebitCard.data);
        	} else if(response instanceof UpdateDebitPinOperation.Response) {
        		UpdateDebitPinOperation.Response rsp = (UpdateDebitPinOperation.Response) response;
        		manager.put(CacheKey.DEBITCARD_DATA, rsp.updateDebitPin.data);
        	}
        }
	}

}
