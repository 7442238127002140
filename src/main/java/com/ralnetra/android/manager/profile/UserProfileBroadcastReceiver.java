/*
 * Fills the shared ProfileManager with member details from a login response rebuilt from the
 * intent extras, and passes the extGuid on to AnalyticsTracker. Data is applied only when the
 * status is SUCCESS and the response carries no status details.
 */
package com.ralnetra.android.manager.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralnetra.android.auth.rest.LoginResponsePayload;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;

public class UserProfileBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Operation.OperationResponse response = OperationIntentFactory.getRestResponse(
				(NFCUApplication)context.getApplicationContext(), intent.getExtras());
		// The payload is cast to LoginResponsePayload, so this receiver expects login responses; a
		// payload of any other type throws ClassCastException.
		LoginResponsePayload responsePayload = response != null ? (LoginResponsePayload) response.getPayload() : null;
		
		if(response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS){
			// A success that still returns status details writes nothing to the profile.
			if(responsePayload.data.statusDetails == null || responsePayload.data.statusDetails.length == 0) {
				ProfileManager profile = ((NFCUApplication)context.getApplicationContext()).getProfileManager();
				// Empty names are skipped so a blank field does not overwrite a stored name; the
				// remaining fields are written even when null.
				if(!TextUtils.isEmpty(responsePayload.data.memberFirstName))
					profile.setUserName(responsePayload.data.memberFirstName);
				if(!TextUtils.isEmpty(responsePayload.data.memberLastName))
					profile.setLastName(responsePayload.data.memberLastName);
				profile.setMemberType(responsePayload.data.memberType);
				profile.setTransfersAllowed(responsePayload.data.transferFlag);
				profile.setAchAllowed(responsePayload.data.achTransfer);
				profile.setExtGuid(responsePayload.data.extGuid);

				AnalyticsTracker.setExtGuid(responsePayload.data.extGuid);
			}
		}
	}
}
