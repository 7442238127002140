/*
 * On each broadcast, reads a request class name from the intent, loads that class, and evicts the
 * cached request of that class from the application's RestManager.
 */
package com.ralnetra.android.manager.rest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;

public class RestManagerBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		RestManager restManager = ((NFCUApplication)context.getApplicationContext()).getRestManager();
		Class<? extends Operation.OperationRequest> clazz;
		
		String extra = intent.getStringExtra("com.ralnetra.android.EXTRA_REST_REQUEST_TYPE");
		
		try {
			// The cast is unchecked, so a loaded class that is not a request type raises no error
			// here, and evictRequest finds no entry to remove.
			clazz = (Class<? extends Operation.OperationRequest>) Class.forName(extra);
		}
		catch (ClassNotFoundException e) {
			// Unknown request type, nothing to evict
			return;
		}
		
		restManager.evictRequest(clazz);
	}

}
