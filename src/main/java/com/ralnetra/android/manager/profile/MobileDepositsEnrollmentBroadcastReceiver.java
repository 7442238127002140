/*
 * Applies results of the mobile-deposits REST operations to the shared ProfileManager. onReceive
 * rebuilds the response from the intent extras and dispatches on its concrete type, and enrollment
 * check, unenroll, enroll, fee-account update and eligible-accounts results each update different
 * deposit fields. A failed enrollment check whose first error code is in
 * DEPOSITS_INELIGIBLE_ERROR_CODES still records an ineligible status and the returned enrollment
 * data. Other failed checks that carry errors record only those errors, and failed responses of
 * the other types change nothing.
 */
package com.ralnetra.android.manager.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnetra.android.common.Constants;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.deposits.rest.EligibleAccountsOperation;
import com.ralnetra.android.deposits.rest.EnrollOperation;
import com.ralnetra.android.deposits.rest.EnrollmentCheckOperation;
import com.ralnetra.android.deposits.rest.EnrollmentData;
import com.ralnetra.android.deposits.rest.UnEnrollOperation;
import com.ralnetra.android.deposits.rest.UpdateFeeAccountOperation;

public class MobileDepositsEnrollmentBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The concrete response type comes from the extras rather than from a fixed class, which
		// lets one receiver serve several deposit operations.
		Operation.OperationResponse response = OperationIntentFactory.getRestResponse(
				(NFCUApplication)context.getApplicationContext(), intent.getExtras());
		ProfileManager profile = ((NFCUApplication)context.getApplicationContext()).getProfileManager();
		
		if(response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS){
			if(response instanceof EnrollmentCheckOperation.Response){
				EnrollmentCheckOperation.Response ecoResponse = (EnrollmentCheckOperation.Response)response;
				setEnrollmentData(profile, ecoResponse.enrollmentCheck.data);
				// Enrollment data is copied first, then isEnrolled picks ENROLLED or NOT_ENROLLED.
				if(ecoResponse.enrollmentCheck.data.isEnrolled){
					profile.setMobileDepositsStatus(EnrollmentStatus.ENROLLED);
				} else {
					profile.setMobileDepositsStatus(EnrollmentStatus.NOT_ENROLLED);					
				}
				
			} else if (response instanceof UnEnrollOperation.Response){
				profile.clearDepositsEnrollment();
			} else if (response instanceof EnrollOperation.Response){
				// Enrolling marks the member ENROLLED and clears both update flags that an earlier
				// check may have set.
				profile.setMobileDepositsStatus(EnrollmentStatus.ENROLLED);
				profile.setDepositsUpdateFee(false);
				profile.setDepositsUpdateTerms(false);
			} else if (response instanceof UpdateFeeAccountOperation.Response){
				profile.setDepositsUpdateFee(false);
			} else if (response instanceof EligibleAccountsOperation.Response){
				EligibleAccountsOperation.Response eligibleAccountsResponse = (EligibleAccountsOperation.Response)response;
				// A zero or negative limit is ignored, keeping the limit stored by the last
				// enrollment check.
				if(eligibleAccountsResponse.eligibleAccounts.data.depositLimitAmount > 0){
					profile.setDepositsLimitAmount(eligibleAccountsResponse.eligibleAccounts.data.depositLimitAmount);
				}
			}
		} else {
			if(response instanceof EnrollmentCheckOperation.Response){
				if(response.getPayload().errors != null && response.getPayload().errors.length > 0){
					profile.setMobileDepositsEnrollmentErrors(response.getPayload().errors);
					
					EnrollmentCheckOperation.Response ecoResponse = (EnrollmentCheckOperation.Response)response;
					Operation.ResponsePayload.Error error = response.getPayload().errors[0];
					// Only the first error decides eligibility. Example: a listed code with
					// isEnrolled true gives ENROLLED_NO_LONGER_ELIGIBLE and with false gives
					// NOT_ELIGIBLE, while an unlisted code leaves the status unchanged.
					if(Constants.DEPOSITS_INELIGIBLE_ERROR_CODES.contains(error.errorCode)){
						if(ecoResponse.enrollmentCheck.data.isEnrolled){
							profile.setMobileDepositsStatus(EnrollmentStatus.ENROLLED_NO_LONGER_ELIGIBLE);
						} else {
							profile.setMobileDepositsStatus(EnrollmentStatus.NOT_ELIGIBLE);
						}
						setEnrollmentData(profile, ecoResponse.enrollmentCheck.data);
					}
				}
			}
		}
	}
	
	/**
	 * Shared by the success path and the ineligible-error path, so both overwrite the same five
	 * deposit fields, including the limit even when it is zero.
	 */
	private void setEnrollmentData(ProfileManager profile, EnrollmentData data) {
		profile.setDepositsFeeAmount(data.feeAmount);
		profile.setDepositsFeeApplicable(data.isFeeApplicable);
		profile.setDepositsLimitAmount(data.depositLimitAmount);
		profile.setDepositsUpdateFee(data.isUpdateFee);
		profile.setDepositsUpdateTerms(data.isUpdateTerms);
	}
}
