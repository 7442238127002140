/*
 * Copies transfer amount limits from the cached post-authentication configuration response into
 * the shared ProfileManager. The response is looked up by class rather than taken from the intent.
 * Nothing is written unless its status is SUCCESS, so a failed fetch keeps whatever limits the
 * profile held before.
 */
package com.ralnetra.android.manager.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.config.rest.PostAuthConfigOperation;

public class PostAuthConfigBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PostAuthConfigOperation.Response response = OperationIntentFactory.<PostAuthConfigOperation.Response>getRestResponse(
				(NFCUApplication)context.getApplicationContext(), PostAuthConfigOperation.Response.class);

		// Status is read from the postAuthConfig payload field directly rather than through
		// getPayload().
		if(response != null && response.postAuthConfig.status == Operation.ResponsePayload.Status.SUCCESS){
			ProfileManager profile = ((NFCUApplication)context.getApplicationContext()).getProfileManager();
			
			// Every field is copied as received, with no check that a minimum stays below its
			// matching maximum.
			profile.setMinCCTransAmt(response.postAuthConfig.data.minCCTransAmt);
			profile.setMaxInternalTransAmt(response.postAuthConfig.data.maxInternalTransAmt);
			profile.setMinInternalTransAmt(response.postAuthConfig.data.minInternalTransAmt);
			profile.setMaxRegulationDCount(response.postAuthConfig.data.maxRegulationDCount);
			profile.setMaxM2MTransAmt(response.postAuthConfig.data.maxM2MTransAmt);
			profile.setMinM2MTransAmt(response.postAuthConfig.data.minM2MTransAmt);
			profile.setMinAchTransAmt(response.postAuthConfig.data.minAchTransAmt);
			profile.setMaxInMtAchAmt(response.postAuthConfig.data.maxInMtAchAmt);
			profile.setMaxInAchAmt(response.postAuthConfig.data.maxInAchAmt);
			profile.setMaxOutAchAmt(response.postAuthConfig.data.maxOutAchAmt);
			profile.setMinCCBalTransAmt(response.postAuthConfig.data.minCCBalTransAmt);
			profile.setMaxCCBalTransAmt(response.postAuthConfig.data.maxCCBalTransAmt);
		}
	}
}
