/*
 * Refreshes the RestManager's cached EBILLS and PENDING_PAYMENTS entries from successful bill pay
 * responses, using the billsAndPayments data each response carries. Modify and payment responses
 * update the cache only when they carry no status details; cancel and full bills-and-payments
 * responses always do. A successful e-bill filing removes that e-bill from the cached array right
 * away. It then starts a full BillsAndPaymentsOperation, and that response, when delivered here,
 * overwrites both entries.
 */
package com.ralnetra.android.billpay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralnetra.android.billpay.rest.BillPaymentOperation;
import com.ralnetra.android.billpay.rest.BillsAndPaymentsOperation;
import com.ralnetra.android.billpay.rest.CancelPaymentOperation;
import com.ralnetra.android.billpay.rest.Ebill;
import com.ralnetra.android.billpay.rest.FileEbillOperation;
import com.ralnetra.android.billpay.rest.ModifyPaymentOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.manager.rest.CacheKey;
import com.ralnetra.android.manager.rest.RestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Receiver that keeps the cached e-bills and pending payments up to date after successful bill pay responses
 */
public class BillsAndPaymentsCrudBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = AndroidUtils.createTag(BillsAndPaymentsCrudBroadcastReceiver.class);

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final NFCUApplication app = (NFCUApplication) context.getApplicationContext();
		final Operation.OperationResponse uncasted = OperationIntentFactory.getRestResponse(app, intent.getExtras());
		// A missing response or any non-success status leaves the cache untouched.
		if (uncasted == null || uncasted.getPayload().status != Operation.ResponsePayload.Status.SUCCESS) {
			return;
		}
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, "Received successful response " + uncasted.getClass() + ", firing BillsAndPaymentsOperation.Request");
		}

		final RestManager manager = app.getRestManager();

		if (uncasted instanceof ModifyPaymentOperation.Response) {
			final ModifyPaymentOperation.Response response = (ModifyPaymentOperation.Response) uncasted;
			// If status details are present (non-empty), the cache is left as it was, even though
			// the overall status was success.
			if (response.modifyPayment.data.statusDetails == null || response.modifyPayment.data.statusDetails.length == 0) {
				manager.put(CacheKey.EBILLS, response.modifyPayment.data.billsAndPayments.eBills);
				manager.put(CacheKey.PENDING_PAYMENTS, response.modifyPayment.data.billsAndPayments.pendingPayments);
			}
		} else if (uncasted instanceof CancelPaymentOperation.Response) {
			final CancelPaymentOperation.Response response = (CancelPaymentOperation.Response) uncasted;
			manager.put(CacheKey.EBILLS, response.cancelPayment.data.billsAndPayments.eBills);
			manager.put(CacheKey.PENDING_PAYMENTS, response.cancelPayment.data.billsAndPayments.pendingPayments);
		} else if (uncasted instanceof BillPaymentOperation.Response) {
			final BillPaymentOperation.Response response = (BillPaymentOperation.Response) uncasted;
			if (response.billPayment.data.statusDetails == null || response.billPayment.data.statusDetails.length == 0) {
				manager.put(CacheKey.EBILLS, response.billPayment.data.billsAndPayments.eBills);
				manager.put(CacheKey.PENDING_PAYMENTS, response.billPayment.data.billsAndPayments.pendingPayments);
			}
		} else if (uncasted instanceof FileEbillOperation.Response){
			// The cached array can be null if e-bills were never loaded; then the local removal is
			// skipped but the refresh below still runs.
			Ebill[] currentEbills = (Ebill[]) manager.getData(CacheKey.EBILLS);
			// The filed id comes from the last stored request, not from the response, so it relies
			// on the manager still holding that request.
			FileEbillOperation.Request request = (FileEbillOperation.Request) manager.getRequest(FileEbillOperation.Request.class);
			String idToFile = null;
			if(request != null && currentEbills != null) {
				idToFile = request.eBillId;
				List<Ebill> remainingEbills = new ArrayList<>();
				for(Ebill bill : currentEbills) {
					// Every cached e-bill with the filed id is dropped. For example, filing B from
					// [A, B, C] leaves [A, C].
					if(!bill.eBillId.equals(idToFile)) {
						remainingEbills.add(bill);
					}
				}
				currentEbills = remainingEbills.toArray(new Ebill[0]); 
				manager.put(CacheKey.EBILLS, currentEbills);
			}
			// The full refresh is requested whether or not the local removal happened.
			context.startService(OperationIntentFactory.createIntent(context, new BillsAndPaymentsOperation.Request()));
		} else if (uncasted instanceof BillsAndPaymentsOperation.Response) {
			final BillsAndPaymentsOperation.Response response = (BillsAndPaymentsOperation.Response) uncasted;
			manager.put(CacheKey.EBILLS, response.billsAndPayments.data.eBills);
			manager.put(CacheKey.PENDING_PAYMENTS, response.billsAndPayments.data.pendingPayments);
		}
	}
}
