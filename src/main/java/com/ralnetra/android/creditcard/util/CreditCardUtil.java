/*
 * Credit card helpers that find a disclosure by feed entry ID, work out the coapplicant status and
 * name from the applicant info response the application has cached, and reset the card flow.
 * getCoapplicantName relies on getCoapplicantStatus returning the added status before it reads the
 * first added user. returnToCCProducts clears the stored card requests and responses before going
 * back to CreditCardActivity.
 */
package com.ralnetra.android.creditcard.util;

import android.content.Context;
import android.content.Intent;

import com.ralnetra.android.common.Constants;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.rest.StatusDetail;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.creditcard.activity.CreditCardActivity;
import com.ralnetra.android.creditcard.rest.ApplicantInfoPostOperation;
import com.ralnetra.android.manager.rest.RestManager;
import com.ralnetra.android.model.CreditCardDisclosure;

public class CreditCardUtil {

	private static final String TAG = AndroidUtils.createTag(CreditCardUtil.class);
	
	/**
	 * Linear scan using a case-insensitive ID comparison; it returns the first match, or null when
	 * the array is empty or nothing matches.
	 */
	public static CreditCardDisclosure.Disclosure getCCD(String entryID, CreditCardDisclosure.Disclosure[] ccdList) {
		CreditCardDisclosure.Disclosure disclosure = null;
		for(CreditCardDisclosure.Disclosure entry : ccdList) {
			if(entry.fieldMapValues.feedEntryID.equalsIgnoreCase(entryID)) {
				disclosure = entry;
				break;
			}
		}
		return disclosure;
	}
	
	/**
	 * Determines the coapplicant status from the stored applicant info response.
	 * @param context
	 * @return 0 = no applicant info response, or the response failed
	 * @return 1 = status CC16 found, or no status details present
	 * @return 2 = status details present without CC14 or CC16
	 * @return 3 = status CC14 found
	 */
	public static int getCoapplicantStatus(Context context) {
		// Default result, which is also what an empty statusDetails array gives, because the loop
		// then never runs.
		int status = Constants.CC_COAPPLICANT_INELIGIBLE;
		ApplicantInfoPostOperation.Response applicantInfoResponse = OperationIntentFactory.getRestResponse(
				(NFCUApplication) context.getApplicationContext(), ApplicantInfoPostOperation.Response.class);
		
		if(applicantInfoResponse == null || applicantInfoResponse.getPayload().status == Operation.ResponsePayload.Status.FAILED) {
			status = Constants.CC_COAPPLICANT_NONE;
		} else if(applicantInfoResponse.applicantInfo.data.statusDetails != null) {
			StatusDetail[] sd = applicantInfoResponse.applicantInfo.data.statusDetails;
			// Checks the details in order and stops at the first CC14 or CC16; any other code
			// leaves the status ineligible, so [X, CC16] gives added while [CC14, CC16] gives
			// locked out.
			for(int i = 0; i < sd.length; i++){
				if(sd[i].statusCode.equals("CC14")){
					status = Constants.CC_COAPPLICANT_LOCKED_OUT;
					break;
				} else if(sd[i].statusCode.equals("CC16")){
					status = Constants.CC_COAPPLICANT_ADDED;
					break;
				} else {
					status = Constants.CC_COAPPLICANT_INELIGIBLE;
				}
			}
		} else {
			// A successful response without status details counts as coapplicant added.
			status = Constants.CC_COAPPLICANT_ADDED;
		}

		return status;
	}
	
	public static String getCoapplicantName(Context context) {
		ApplicantInfoPostOperation.Response applicantInfoResponse = OperationIntentFactory.getRestResponse(
				(NFCUApplication) context.getApplicationContext(), ApplicantInfoPostOperation.Response.class);
		String name = null;
		// Reads the first added user only when the status is added; each name part is trimmed and
		// the two are joined with one space.
		if(getCoapplicantStatus(context) == Constants.CC_COAPPLICANT_ADDED) {
			name = applicantInfoResponse.applicantInfo.data.addedUsers[0].userFirstName.trim() + " " 
					+ applicantInfoResponse.applicantInfo.data.addedUsers[0].userLastName.trim();
		} 
		return name;
	}
	
	public static void returnToCCProducts(Context context) {
		// Clear all stored credit card requests and responses.
		RestManager restManager = ((NFCUApplication) context.getApplicationContext()).getRestManager();
		restManager.clearCreditCardRequestsResponses();
		
		Intent intent = new Intent(context, CreditCardActivity.class);
		// Clears the activities above an existing CreditCardActivity
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
}
