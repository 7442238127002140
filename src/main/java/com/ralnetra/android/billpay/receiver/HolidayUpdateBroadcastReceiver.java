/*
 * Keeps a stored JSON list of bill pay holiday dates current. A successful post-auth config
 * response supplies the holiday endpoint URL. That URL is compared with the stored one, and the
 * stored JSON and last fetch date are checked. If the URL changed, no JSON is stored, or more than
 * a month has passed since the last fetch, a holidays request for this year and next is started. A
 * successful holidays response is saved as JSON together with today's date. A failed holidays
 * response is re-requested with an incremented retry-count extra.
 */
package com.ralnetra.android.billpay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ralnetra.android.billpay.rest.BillPayHolidaysOperation;
import com.ralnetra.android.billpay.view.Utils;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.util.SharedPreferencesUtil;
import com.ralnetra.android.config.rest.Data;
import com.ralnetra.android.config.rest.PostAuthConfigOperation;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class HolidayUpdateBroadcastReceiver 
	extends BroadcastReceiver {

	/**
	 * Read from the received intent and written, incremented by one, onto the outgoing service
	 * intent.
	 */
	private static final String EXTRA_MBP_HOLIDAY_RETRY_COUNT = "com.ralnetra.android.EXTRA_MBP_HOLIDAY_RETRY_COUNT";
	private static final String TAG = AndroidUtils.createTag(HolidayUpdateBroadcastReceiver.class);
	private static final int MAX_RETRIES = 3;
	
	/**
	 * Service name of the config endpoint that supplies the holiday URL.
	 */
	private static final String HOLIDAY_KEY = "MbpBillPayHols";

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Time-of-day is stripped, so the stored fetch date and the monthly check work on whole
		// days.
		final Date currentDate = AndroidUtils.getTodaysDateWithoutTime();
		final NFCUApplication app = (NFCUApplication) context.getApplicationContext();
		final Operation.OperationResponse uncasted = OperationIntentFactory.getRestResponse(app, intent.getExtras());
		if (uncasted == null || uncasted.getPayload().status != Operation.ResponsePayload.Status.SUCCESS) {
			// Only failed holiday responses are retried. A null response or a failed config
			// response is ignored.
			if (uncasted instanceof BillPayHolidaysOperation.Response) {
				int retryCount = intent.getIntExtra(EXTRA_MBP_HOLIDAY_RETRY_COUNT, 0);
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "Received a failed response for BillPayHolidaysOperation, current retry count is: " + retryCount);
				}
				
				// Counts 0 through 3 send another request carrying count+1. For example, count 3
				// sends a request with 4, and a failure read with 4 only logs.
				if (retryCount <= MAX_RETRIES) {
					Intent service = OperationIntentFactory.createIntent(context, createRequest());
					retryCount++;
					
					service.putExtra(EXTRA_MBP_HOLIDAY_RETRY_COUNT, retryCount);
					context.startService(service);		
				} else {
					Log.e(TAG, "We were not able to get a succesful response for BillPayHolidaysOperation after " + MAX_RETRIES + " retries");
				}
			}
		} else if (uncasted instanceof PostAuthConfigOperation.Response) {
			final PostAuthConfigOperation.Response response = (PostAuthConfigOperation.Response) uncasted;
			final String oldUrl = SharedPreferencesUtil.getMobileBillPayUrl(context);
			String currentUrl = null;
			// The first endpoint whose service name matches wins. With no match, currentUrl stays
			// null.
			for (Data.Endpoint ep : response.postAuthConfig.data.endpoints) {
				if (TextUtils.equals(HOLIDAY_KEY, ep.serviceName)) {
					currentUrl = ep.url;
					break;
				}
			}
			
			Calendar calendar = Calendar.getInstance();
			// The threshold is the last fetch time plus one calendar month. A day past the end of
			// the next month, such as the 31st, is clamped to that month's last day.
			calendar.setTimeInMillis(SharedPreferencesUtil.getMobileBillPayServiceCallDate(context));
			calendar.add(Calendar.MONTH, 1);
			
			//Fire the holidays endpoint if:
			// -the base url has changed
			// -we haven't ever retrieved the holiday date list
			// -more than a month has passed since the last holiday date list update
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, oldUrl + " ?== " + currentUrl);
				
				DateFormat.getInstance();
				DateFormat dateFormatter = DateFormat.getDateInstance();
				Log.d(TAG, "Current Date: " + dateFormatter.format(currentDate) + ", is after: " + dateFormatter.format(calendar.getTime()));
			}
			
			// TextUtils.equals treats two nulls as equal, so a missing endpoint matches a
			// never-saved URL. The date check is strict: the request fires only once today is
			// after the threshold.
			if (!TextUtils.equals(oldUrl, currentUrl)  
				|| SharedPreferencesUtil.getMobileBillPayDatesJson(context) == null
				|| currentDate.compareTo(calendar.getTime()) > 0) {
				
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "Old != current OR no JSON dates exist in storage OR a month has passed since last call, firing service request");
				}
				
				// The URL is saved before the request runs. A later failure therefore does not
				// make the next config response count as a URL change.
				SharedPreferencesUtil.saveMobileBillPayUrl(context, currentUrl);
				context.startService(OperationIntentFactory.createIntent(context, createRequest()));
			} else {
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "No change in bill pay dates, doing nothing");
				}
			}
		} else if (uncasted instanceof BillPayHolidaysOperation.Response) {
			final BillPayHolidaysOperation.Response response = (BillPayHolidaysOperation.Response) uncasted;
			String json = Utils.datesToJson(response.billPayHolidays.data.dates);
			// The fetch date is stored only on success, so failed attempts do not delay the
			// monthly refresh.
			SharedPreferencesUtil.saveMobileBillPayServiceCallDate(context, currentDate.getTime());
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "Converted " + Arrays.toString(response.billPayHolidays.data.dates) + " to " + json);
			}
			
			SharedPreferencesUtil.saveMobileBillPayDatesJson(context, json);
		}
	}
	
	/**
	 * Uses the default calendar's current year. For year Y, startYear is "Y" and endYear is "Y+1",
	 * both as decimal strings.
	 */
	private BillPayHolidaysOperation.Request createRequest() {
		
		final GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance();
		//Will get holidays from this year and the next
		final int year = calendar.get(Calendar.YEAR);
		
		BillPayHolidaysOperation.Request request = new BillPayHolidaysOperation.Request();
		request.startYear = Integer.toString(year);
		request.endYear = Integer.toString(year + 1);
		return request;
	}

}
