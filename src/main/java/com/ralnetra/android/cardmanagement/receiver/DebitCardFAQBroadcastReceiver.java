/*
 * Saves the debit card FAQ content to local storage when a successful FAQ response arrives. The
 * FAQ entries are taken from the first feed of the response's engagement content, and only when
 * there is at least one entry is the whole response written as JSON to MCF.json, after which
 * today's date from AndroidUtils.getTodaysDateEST is recorded through SharedPreferencesUtil.
 */
package com.ralnetra.android.cardmanagement.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralnetra.android.cardmanagement.rest.DebitCardFAQOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.util.SharedPreferencesUtil;

public class DebitCardFAQBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        Operation.OperationResponse response = OperationIntentFactory.getRestResponse((NFCUApplication) context.getApplicationContext(), intent.getExtras());
        
        if(response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
        	DebitCardFAQOperation.Response rsp = (DebitCardFAQOperation.Response) response;
			// A missing or empty feeds array, or a first feed without entries, yields null, which
			// skips the save.
			DebitCardFAQOperation.Response.Payload.FAQContent.FAQ[] faqs = (rsp.engagementContentDetail.feeds != null && rsp.engagementContentDetail.feeds.length > 0) ? rsp.engagementContentDetail.feeds[0].feedEntries : null;
	        if(faqs != null && faqs.length > 0) {
	        	// HTML escaping is off, so characters such as < and & stay literal in the JSON
	        	// rather than being written as unicode escapes.
	        	Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	        	// The date is recorded only when saveContent reports success.
	        	if(AndroidUtils.saveContent(gson.toJson(rsp), "MCF.json", context)){
	        		SharedPreferencesUtil.saveDebitFAQDate(context, AndroidUtils.getTodaysDateEST());
	        	}
	        }
        }
	}
}
