/*
 * Receives the result of an MFA risk challenge and records the outcome for the transaction type
 * carried in the intent. A successful response payload marks that type AUTHENTICATED; a missing
 * response or any other status marks it REQUIRED, so the feature stays gated.
 */
package com.ralnetra.android.manager.mfa;

import static com.ralnetra.android.common.rest.OperationIntentFactory.getRestResponse;
import static com.ralnetra.android.manager.mfa.FeatureStatus.AUTHENTICATED;
import static com.ralnetra.android.manager.mfa.FeatureStatus.REQUIRED;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnetra.android.auth.rest.MFARiskChallengeOperation.Response;
import com.ralnetra.android.auth.rest.MFARiskCheckOperation.Request.TransType;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation.ResponsePayload.Status;

public class MFAManagerChallengeBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Response response = getRestResponse(
				(NFCUApplication) context.getApplicationContext(),
				Response.class);

		// The transaction type comes from the intent rather than the response, so the sender must
		// attach this extra.
		TransType mfaType = intent.getParcelableExtra("com.navyfedral.android.EXTRA_MFA_TRANS_TYPE");

		MFAManager mfaMgr = ((NFCUApplication) context.getApplicationContext()).getMFAManager();
		if (response != null && response.getPayload().status == Status.SUCCESS) {
			mfaMgr.setFeatureStatus(mfaType, AUTHENTICATED);
		} else {
			mfaMgr.setFeatureStatus(mfaType, REQUIRED);
		}
	}
}
