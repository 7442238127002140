/*
 * Turns the cached bill-pay eligibility REST response into profile state. onReceive looks the
 * response up by class from the application and derives an EnrollmentStatus through
 * determineBillPayEligibilityStatus, which fetches the same cached response again. It then stores
 * that status, a has-billers flag, and the status details and errors on the shared ProfileManager.
 * The static helper can also be called on its own to classify the last response without touching
 * the profile.
 */
package com.ralnetra.android.manager.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnetra.android.billpay.rest.BillPayEligibilityOperation;
import com.ralnetra.android.common.Constants;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.rest.StatusDetail;

public class BillPayEligibilityBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		BillPayEligibilityOperation.Response response = OperationIntentFactory.<BillPayEligibilityOperation.Response>getRestResponse(
				(NFCUApplication)context.getApplicationContext(), BillPayEligibilityOperation.Response.class);

		// The status is written before the billers check and the detail copy, so it is set even
		// when the payload is not a success.
		EnrollmentStatus status = determineBillPayEligibilityStatus(context);
		ProfileManager profile = ((NFCUApplication)context.getApplicationContext()).getProfileManager();
		profile.setBillPayStatus(status);
		// Billers are flagged only for ENROLLED with either no status details or a first detail
		// code outside BILLPAY_ENROLLED_NO_BILLERS; otherwise the flag keeps whatever value the
		// profile already holds.
		if (  status == EnrollmentStatus.ENROLLED && 
				(response.billPayEligibility.data.statusDetails.length == 0 || 
				 !Constants.BILLPAY_ENROLLED_NO_BILLERS.contains(response.billPayEligibility.data.statusDetails[0].statusCode) )) {
			profile.setHasBillPayBillers(true);
		}
		
		// Any non-null status, failures included, copies details and errors; a missing response or
		// status resets both to empty arrays so values from an earlier check are not kept.
		if(response != null && response.getPayload().status != null){
			if(response.billPayEligibility.data != null){
				profile.setBillPayEligibilityStatusDetail(response.billPayEligibility.data.statusDetails);
			}
			if(response.billPayEligibility.errors != null){
				profile.setBillPayEligibilityErrors(response.billPayEligibility.errors);
			}
		} else {
			profile.setBillPayEligibilityStatusDetail(new StatusDetail[0]);
			profile.setBillPayEligibilityErrors(new Operation.ResponsePayload.Error[0]);
		}
	}

	public static EnrollmentStatus determineBillPayEligibilityStatus(Context context) {
		BillPayEligibilityOperation.Response response = OperationIntentFactory.<BillPayEligibilityOperation.Response>getRestResponse(
				(NFCUApplication)context.getApplicationContext(), BillPayEligibilityOperation.Response.class);
		
		// Only the first status detail is examined. Example: on success with isEligible false, a
		// first code of BP09 gives NOT_ELIGIBLE, BP02 gives ENROLLED, a code in
		// BILLPAY_ENROLLABLE_CODES gives NOT_ENROLLED, and any other code gives NOT_ELIGIBLE.
		if(response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS){
			if(response.billPayEligibility.data.isEligible){
				return EnrollmentStatus.ENROLLED;
			} else {
				if(response.billPayEligibility.data.statusDetails.length > 0){
					if(!response.billPayEligibility.data.statusDetails[0].statusCode.equals("BP02") &&
							!response.billPayEligibility.data.statusDetails[0].statusCode.equals("BP03")) {
						if(response.billPayEligibility.data.statusDetails[0].statusCode.equals("BP09") ||
								response.billPayEligibility.data.statusDetails[0].statusCode.equals("BP10")){
							return EnrollmentStatus.NOT_ELIGIBLE;
						} else if(Constants.BILLPAY_ENROLLABLE_CODES.contains(response.billPayEligibility.data.statusDetails[0].statusCode)){
							return EnrollmentStatus.NOT_ENROLLED;
						} else {
							return EnrollmentStatus.NOT_ELIGIBLE;
						}
					} else {
						return EnrollmentStatus.ENROLLED;
					}
				}
			}
		}

		// Reached for a missing or non-success response, or for an ineligible one with no status
		// details.
		return EnrollmentStatus.UNCHECKED;
	}
}
