/*
 * Keeps the profile's passcode-enabled flag in step with passcode REST results carried in the
 * intent extras. A successful status check copies the server's flag, a successful create sets it
 * true and a successful delete sets it false. A failed or missing response, or a response of
 * another type, leaves the flag as it was.
 */
package com.ralnetra.android.manager.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.profile.rest.CheckStatusOperation;
import com.ralnetra.android.profile.rest.CreatePasscodeOperation;
import com.ralnetra.android.profile.rest.DeletePasscodeOperation;

public class PasscodeStatusBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Operation.OperationResponse response = OperationIntentFactory.getRestResponse(
				(NFCUApplication)context.getApplicationContext(), intent.getExtras());
		ProfileManager profile = ((NFCUApplication)context.getApplicationContext()).getProfileManager();
		
		// Failures are ignored, so a failed delete keeps the flag at its earlier value.
		if(response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS){
			if(response instanceof CheckStatusOperation.Response){
				CheckStatusOperation.Response checkStatusResponse = (CheckStatusOperation.Response)response;
				profile.setPasscodeEnabled(checkStatusResponse.checkStatus.data.passcode);
			} else if(response instanceof CreatePasscodeOperation.Response){
				profile.setPasscodeEnabled(true);
			} else if(response instanceof DeletePasscodeOperation.Response) {
				profile.setPasscodeEnabled(false);
			}
		}
	}
}
