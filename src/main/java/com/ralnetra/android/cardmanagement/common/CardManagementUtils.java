/*
 * Looks up one FAQ entry by its feed entry id, taking the FAQ list from the first source that has
 * content: the cached FAQ REST response, then a JSON copy saved on the device, then a JSON asset
 * bundled with the app. Only the entries of the first feed are searched, and null is returned when
 * no source has content or no entry matches.
 */
package com.ralnetra.android.cardmanagement.common;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralnetra.android.cardmanagement.rest.DebitCardFAQOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;

public class CardManagementUtils {
	public static DebitCardFAQOperation.Response.Payload.FAQContent.FAQ getHTML(
			String feedEntryId, Context context) {
		DebitCardFAQOperation.Response.Payload.FAQContent.FAQ faqItem = null;
		
		DebitCardFAQOperation.Response faqResponse = OperationIntentFactory
				.getRestResponse(
						(NFCUApplication) context.getApplicationContext(),
						DebitCardFAQOperation.Response.class);
		DebitCardFAQOperation.Response.Payload.FAQContent.FAQ[] faqs = null;
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		
		// The cached response is used only when it succeeded and its first feed has at least one
		// entry; any other case tries the stored copies.
		if (faqResponse != null
				&& faqResponse.engagementContentDetail.status == Operation.ResponsePayload.Status.SUCCESS
				&& faqResponse.engagementContentDetail.feeds.length > 0
				&& faqResponse.engagementContentDetail.feeds[0].feedEntries.length > 0) {
			faqs = faqResponse.engagementContentDetail.feeds[0].feedEntries;

		} else {
			// Check whether a copy of the online JSON has already been
			// saved into a file on the device and if so parse it
			String dcFAQ = AndroidUtils.readContent("MCF.json", context);
			// A null or empty saved file falls through to the bundled asset of the same name.
			if (dcFAQ != null && dcFAQ.length() > 0) {
				faqResponse = gson.fromJson(dcFAQ,
						DebitCardFAQOperation.Response.class);
				faqs = faqResponse.engagementContentDetail.feeds[0].feedEntries;

			} else {

				// Use local Asset file as last resort
				dcFAQ = AndroidUtils.readAsset("MCF.json", context);
				if (dcFAQ == null || dcFAQ.length() <= 0) {
					return faqItem;
				} else {
					faqResponse = gson.fromJson(dcFAQ,
							DebitCardFAQOperation.Response.class);
					faqs = faqResponse.engagementContentDetail.feeds[0].feedEntries;
				}
			}
		}
		
		
		// The id match ignores case and stops at the first hit, so later entries with the same id
		// are never returned.
		for (DebitCardFAQOperation.Response.Payload.FAQContent.FAQ f : faqs) {
			if (f.fieldMapValues.feedEntryID.equalsIgnoreCase(feedEntryId)) {
				faqItem = f;
				break;
			}
		}
		return faqItem;
	}
}
