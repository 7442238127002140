/*
 * Date helpers for payment scheduling: picking a payment date from server strings, checking a
 * same-day selection against a cutoff timestamp in yyyy-MM-dd-HH.mm.ss form, and reformatting
 * yyyy-MM-dd strings for display. Today's values come from the AndroidUtils EST helpers.
 */
package com.ralnetra.android.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class CalendarUtil {
	private static final String TAG = CalendarUtil.class.getSimpleName();

	/**
	 * A non-null newNextPaymentDate wins. Otherwise the current EST time selects
	 * earliestPaymentDate before the cutoff and nextPaymentDate at or after it. Any parse failure
	 * returns the current time.
	 */
	public static Date calculatePaymentDate(String newNextPaymentDate, String cutoffTime,
			String earliestPaymentDate, String nextPaymentDate) {

		SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat dateTimeParser = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");
		Date currentTime = AndroidUtils.getTodaysDateEST();
		Date calculatedPaymentDate;

		if (newNextPaymentDate != null) {
			try {
				calculatedPaymentDate = dateParser.parse(newNextPaymentDate);
			} catch (ParseException e) {
				calculatedPaymentDate = currentTime;
				Log.e(TAG, "Error parsing newNextPaymentDate");
			}
		} else {
			try {
				Date cutoffTimeDate = dateTimeParser.parse(cutoffTime);
				// Example: with a cutoff at 14.00.00 today, a call at 13:30 gives
				// earliestPaymentDate and a call at 14:00 gives nextPaymentDate.
				if (currentTime.before(cutoffTimeDate)) {
					calculatedPaymentDate = dateParser.parse(earliestPaymentDate);
				} else {
					calculatedPaymentDate = dateParser.parse(nextPaymentDate);
				}
			} catch (ParseException e) {
				calculatedPaymentDate = currentTime;
				Log.e(TAG, "Error parsing dates");
			}
		}
		return calculatedPaymentDate;
	}

	/**
	 * Returns true unless selectedDate is both today in EST and the cutoff's day at midnight. An
	 * unparseable cutoff leaves cutoffCalendar null, which also yields true.
	 */
	public static boolean validCutoffTime(String cutoffTime, Date selectedDate) {
		boolean isValid = true;
		Date cutoffTimeDate = null;
		SimpleDateFormat dateTimeParser = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");
		Calendar cutoffCalendar = null;
		try {
			cutoffTimeDate = dateTimeParser.parse(cutoffTime);
			cutoffCalendar = Calendar.getInstance();
			cutoffCalendar.setTime(cutoffTimeDate);
			cutoffCalendar.set(Calendar.HOUR_OF_DAY, 0);
			cutoffCalendar.set(Calendar.MINUTE, 0);
			cutoffCalendar.set(Calendar.SECOND, 0);
			cutoffCalendar.set(Calendar.MILLISECOND, 0);
		} catch (ParseException e) {
			Log.e(TAG, "Error parsing dates");
		}
		
		if(cutoffCalendar != null && cutoffCalendar.getTime().equals(selectedDate)
				&& AndroidUtils.getESTTodaysDateWithoutTime().equals(selectedDate)){
			Calendar selectedCalendar = Calendar.getInstance();
			Calendar nowEST = AndroidUtils.getCalendarEST();
			selectedCalendar.setTime(selectedDate);
			
			selectedCalendar.set(Calendar.HOUR_OF_DAY, nowEST.get(Calendar.HOUR_OF_DAY));
			selectedCalendar.set(Calendar.MINUTE, nowEST.get(Calendar.MINUTE));
			
			// Applies the current EST hour and minute to the midnight selectedDate. Example: with
			// a cutoff of 14.00.00, 13:59 gives true, while at 14:00 the time is not before the
			// cutoff, so the result is false.
			isValid = selectedCalendar.getTime().before(cutoffTimeDate);
		}
		
		return isValid;
	}
	
	/**
	 * Returns "" for null or empty input but null when parsing fails, since the result is reset to
	 * null before the try.
	 */
	public static String getFormattedDate(String recievedDate, Context context){
		String fomattedDate = "";
		if(!TextUtils.isEmpty(recievedDate)){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
			fomattedDate = null;
			try {
				Date date = sdf.parse(recievedDate);
				fomattedDate = dateFormat.format(date);
			} catch (Exception e) {
				Log.e(TAG, "Error parsing date: " + recievedDate);
			}
		}
		
		return fomattedDate;
	}

}
