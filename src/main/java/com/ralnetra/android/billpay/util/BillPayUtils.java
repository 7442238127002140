package com.ralnetra.android.billpay.util;

import android.content.Context;

import com.ralnetra.android.billpay.rest.BillPayEligibilityOperation;
import com.ralnetra.android.billpay.rest.BillPayEnrollGetOperation;
import com.ralnetra.android.billpay.rest.BillPayEnrollPostOperation;
import com.ralnetra.android.billpay.rest.BillerDetail;
import com.ralnetra.android.billpay.rest.Payment;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.rest.StatusDetail;
import com.ralnetra.android.manager.profile.ProfileManager;
import com.ralnetra.android.manager.rest.CacheKey;
import com.ralnetra.android.manager.rest.RestManager;

/**
 * Bill pay utility functions.
 */
public class BillPayUtils {

    /**
     * Evicts BPEligibility rest manager caches and clears the profile's bill pay eligibility.
     * This will cause the getEligibility rest call to be re-executed when it is next called.
     */
    public static void clearBillPayEligibility(Context context) {
        RestManager restManager = ((NFCUApplication) context.getApplicationContext())
                .getRestManager();
        ProfileManager profile = ((NFCUApplication) context.getApplicationContext())
                .getProfileManager();
        // Both the cached response and the profile's copy are cleared. Clearing only one would let
        // the old eligibility be served on the next check.
        restManager.evictResponse(BillPayEligibilityOperation.Response.class);
        profile.clearBillPayEligibility();
    }

    /**
     * Returns BP27 error detail if NFOAA has made this member ineligible for enrolling in bill pay
     * services. Checks first for GET and then for POST enrollment response. Returns null if there
     * aren't any NFOAA-related errors
     */
    public static StatusDetail displayNFOAAEnrollmentError(Context context) {
        RestManager restManager = ((NFCUApplication) context.getApplicationContext())
                .getRestManager();
        BillPayEnrollGetOperation.Response getResponse = OperationIntentFactory.getRestResponse(
                (NFCUApplication) context.getApplicationContext(),
                BillPayEnrollGetOperation.Response.class);

        StatusDetail nfoaaError = null;

        // Only the first status detail is inspected, so a BP27 at any later index is not reported.
        if (getResponse != null
                && getResponse.getPayload().status == Operation.ResponsePayload.Status.SUCCESS
                && getResponse.billPayEnroll.data.statusDetails.length > 0
                && getResponse.billPayEnroll.data.statusDetails[0].statusCode.equals("BP27")) {
            // Evicting the cached GET response means this error is returned once. A later call
            // falls through to the POST response or returns null.
            restManager.evictResponse(BillPayEnrollGetOperation.Response.class);
            nfoaaError = getResponse.billPayEnroll.data.statusDetails[0];
        } else {
            // The POST response is consulted only when the GET response is missing, was not
            // successful, or does not lead with BP27.
            BillPayEnrollPostOperation.Response postResponse = OperationIntentFactory.getRestResponse(
                    (NFCUApplication) context.getApplicationContext(),
                    BillPayEnrollPostOperation.Response.class);
            if (postResponse != null
                    && postResponse.getPayload().status == Operation.ResponsePayload.Status.SUCCESS
                    && postResponse.billPayEnroll.data.statusDetails.length > 0
                    && postResponse.billPayEnroll.data.statusDetails[0].statusCode.equals("BP27")) {
                restManager.evictResponse(BillPayEnrollPostOperation.Response.class);
                nfoaaError = postResponse.billPayEnroll.data.statusDetails[0];
            }
        }

        return nfoaaError;
    }

    /**
     * Returns true if a specified biller has any pending payments, false otherwise
     */
    public static boolean hasPendingPayments(Context context, BillerDetail biller) {
        RestManager restManager = ((NFCUApplication) context.getApplicationContext())
                .getRestManager();
        // Expects the pending payments to be cached under this key before the call.
        Payment[] payments = (Payment[]) restManager.getData(CacheKey.PENDING_PAYMENTS);
        boolean hasPendingPayments = false;

        for (Payment eachPayment : payments) {
            // Biller ids are compared without regard to case, so "ab12" and "AB12" count as the
            // same biller.
            if (eachPayment.biller.billerId.equalsIgnoreCase(biller.billerId)) {
                hasPendingPayments = true;
                break;
            }
        }
        return hasPendingPayments;
    }
}
