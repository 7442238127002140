/*
 * Records the status of the cached scheduled-transactions REST response on the shared
 * ProfileManager, so the profile reflects how the last fetch ended.
 */
package com.ralnetra.android.manager.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnetra.android.banking.rest.ScheduledTransactionsOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.OperationIntentFactory;

public class ScheduledTransactionsBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ScheduledTransactionsOperation.Response response = OperationIntentFactory.<ScheduledTransactionsOperation.Response>getRestResponse(
				(NFCUApplication)context.getApplicationContext(), ScheduledTransactionsOperation.Response.class);
		ProfileManager profile = ((NFCUApplication)context.getApplicationContext()).getProfileManager();
		
		// Each link is null-checked, so a missing response, payload or status leaves the stored
		// status in place; failure statuses are stored as well as SUCCESS.
		if(response != null && response.getPayload() != null && response.getPayload().status != null){
			profile.setScheduledTransactionsStatus(response.getPayload().status);
		}
	}
}
