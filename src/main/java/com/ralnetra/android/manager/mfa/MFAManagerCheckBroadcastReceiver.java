/*
 * Receives the result of an MFA risk check and updates the status of the transaction type named in
 * the original request. Success sets AUTHENTICATED. On failure only the first reported error code
 * matters: if it equals AA05 the type becomes REQUIRED, otherwise the stored status is left
 * unchanged.
 */
package com.ralnetra.android.manager.mfa;

import static com.ralnetra.android.common.rest.OperationIntentFactory.getRestRequest;
import static com.ralnetra.android.common.rest.OperationIntentFactory.getRestResponse;
import static com.ralnetra.android.manager.mfa.FeatureStatus.AUTHENTICATED;
import static com.ralnetra.android.manager.mfa.FeatureStatus.REQUIRED;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralnetra.android.auth.rest.MFARiskCheckOperation.Request;
import com.ralnetra.android.auth.rest.MFARiskCheckOperation.Response;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation.ResponsePayload.Status;

public class MFAManagerCheckBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Response response = getRestResponse(
				(NFCUApplication) context.getApplicationContext(),
				Response.class);

		// The request is rebuilt from the intent extras to recover which transaction type the
		// check was made for.
		Request riskCheckRequest = (Request) getRestRequest(
				(NFCUApplication) context.getApplicationContext(), intent.getExtras());

		MFAManager mfaMgr = ((NFCUApplication) context.getApplicationContext()).getMFAManager();
		if (response != null && response.getPayload().status == Status.SUCCESS) {
			mfaMgr.setFeatureStatus(riskCheckRequest.transType, AUTHENTICATED);
		} else {
			String errorCode = null;
			if(response != null && response.riskCheck.errors.length > 0) {
				errorCode = response.riskCheck.errors[0].errorCode;
			}
			// TextUtils.equals accepts null, so a null response or an empty error list leaves
			// errorCode null and skips the update.
			if(TextUtils.equals("AA05", errorCode)) {
				mfaMgr.setFeatureStatus(riskCheckRequest.transType, REQUIRED);
			}
		}

	}
}
