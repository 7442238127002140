/*
 * Fills a month grid for a calendar picker and binds each cell to a view. populateDays, run once
 * from the constructor, puts leading days of the previous month, every day of the current month
 * and trailing days of the next month into the days array. Each day is marked active when it falls
 * between cutoffTime and maxDate, and today and the selected date are flagged. getView colors each
 * cell from those flags and records the highlighted cell in currentViewSelected and
 * currentPositionSelected. The pending-payment indicator is always hidden here.
 */
package com.ralnetra.android.banking.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.rest.Payment;
import com.ralnetra.android.common.adapter.CalendarAdapter;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class SearchCalendarAdapter extends CalendarAdapter {

	public SearchCalendarAdapter(Context context, Calendar calendar, Payment[] pendingPayments, Date today,
			Date cutoffTime, Date selectedDate, Date maxDate, boolean todayActive) {
		super(context, calendar, pendingPayments, today, cutoffTime, selectedDate, maxDate, todayActive);

		// Runs after the superclass constructor has received the calendar and date bounds that the
		// grid build reads.
		populateDays();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.billpay_calendar_item, null);

			final ViewHolder row = new ViewHolder();
			row.dayNumber = (TextView) view.findViewById(R.id.dayNumber);
			row.pendingPaymentInd = (ImageView) view.findViewById(R.id.pendingPaymentInd);
			view.setTag(row);
		}

		CalendarDayItem currentDay = getItem(position);
		final ViewHolder row = (ViewHolder) view.getTag();
		row.dayNumber.setText(String.valueOf(currentDay.dayNumber));

		// Is the currentDay unselectable?
		if (currentDay.isActive) {
			view.setFocusable(false);
			view.setClickable(false);
			view.setEnabled(true);
			row.dayNumber.setTextColor(context.getResources().getColor(R.color.nfcu_dark_grey));
		} else {
			view.setFocusable(true);
			view.setClickable(true);
			view.setEnabled(false);
			row.dayNumber.setTextColor(context.getResources().getColor(R.color.calendar_text_unselectable));
		}

		// color the non-current month date
		if (!currentDay.isCurrent) {
			row.dayNumber.setTextColor(context.getResources().getColor(R.color.calendar_text_unselectable));
		}

		// Background precedence: the selected day first, then ordinary days by weekend or weekday,
		// then today, which takes the selected look when no date is selected and the current-day
		// drawable otherwise.
		if (currentDay.isSelected) {
			view.setBackgroundResource(R.color.nfcu_orange);
			row.dayNumber.setTextColor(context.getResources().getColor(R.color.white));

			currentViewSelected = view;
			currentPositionSelected = position;
		} else if (!currentDay.isToday) {
			// Color the weekday/weekend background
			if (days[position].isWeekend) {
				view.setBackgroundResource(R.drawable.cal_btn_weekend);
			} else {
				view.setBackgroundResource(R.drawable.cal_btn_weekday);
			}
		} else if (selectedDate == null) {
			view.setBackgroundResource(R.color.nfcu_orange);
			row.dayNumber.setTextColor(context.getResources().getColor(R.color.white));

			currentViewSelected = view;
			currentPositionSelected = position;
		} else {
			view.setBackgroundResource(R.drawable.cal_btn_currentday);
		}

		row.pendingPaymentInd.setVisibility(View.INVISIBLE);
		return view;
	}

	public void populateDays() {
		int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// firstDay is the weekday, with SUNDAY as 1, of whatever date calendar holds, so the
		// layout assumes calendar is on the first of the month.
		int firstDay = calendar.get(Calendar.DAY_OF_WEEK);
		int totalDaysFromWeeks = daysInMonth + firstDay - 1;

		// days of the next month needed to fill the last week
		int remainingDays = 7 - totalDaysFromWeeks % 7;

		// For a 30-day month starting Wednesday (4): 30 + 4 - 1 = 33 cells, and 7 - 33 % 7 = 2
		// trailing days. A 28-day month starting Sunday gives 7, which this line turns into 0.
		remainingDays = remainingDays >= 7 ? 0 : remainingDays;

		if (firstDay == Calendar.SUNDAY) {
			// Length is leading days plus month days plus trailing days; the Wednesday example
			// gives 30 + 4 + 2 - 1 = 35 cells, five weeks.
			days = new CalendarDayItem[daysInMonth + remainingDays];
		} else {
			days = new CalendarDayItem[daysInMonth + firstDay + remainingDays - 1];
		}

		// day number within the current month
		int currentDay = 1;
		String stringDate = "";
		boolean active = false;
		boolean isToday = false;
		boolean isSelected = false;
		// Stays 1 when the month starts on Sunday, so the month loop starts at index 0.
		int dayIndex = 1;

		// add in the previous month days
		if (firstDay > Calendar.SUNDAY) {
			Calendar previousMonth = (Calendar) calendar.clone();
			// A lenient Calendar rolls month -1 back to December of the previous year.
			previousMonth.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
			int daysInPreviousMonth = previousMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
			// First leading day number: with a 31-day previous month and a Wednesday start, 31 -
			// (4 - 2) = 29.
			int day = (daysInPreviousMonth) - (firstDay - 2);

			// Ends with dayIndex equal to firstDay; the month loop starts at dayIndex - 1, so day
			// 1 takes index firstDay - 1 and replaces the cell written there.
			for (dayIndex = 0; dayIndex < firstDay; dayIndex++) {
				stringDate = previousMonth.get(Calendar.YEAR) + "-"
						+ getPaddedZeroValue(previousMonth.get(Calendar.MONTH) + 1) + "-" + getPaddedZeroValue(day);

				active = isActiveCheck(stringDate, dayIndex);

				days[dayIndex] = new CalendarDayItem(day++, active, false, stringDate);
			}
		}

		// assign the dates for the current month
		for (int i = dayIndex - 1; i < days.length - remainingDays; i++, currentDay++) {
			// check if the day is selected
			isToday = false;
			isSelected = false;
			stringDate = calendar.get(Calendar.YEAR) + "-" + getPaddedZeroValue(calendar.get(Calendar.MONTH) + 1) + "-"
					+ getPaddedZeroValue(currentDay);

			if (null != selectedDate) {
				// String.equals matches only when selectedDate, and below today, is a String with
				// exactly this built text.
				if (stringDate.equals(selectedDate)) {
					isSelected = true;
				}
			}

			// set the current day to today's day
			if (stringDate.equals(today)) {
				isToday = true;
			}

			if (isSelected) {
				// Records the selected day's grid index before any view is bound.
				currentPositionSelected = i;
			}

			// get the active status
			active = isActiveCheck(stringDate, i);

			days[i] = new CalendarDayItem(currentDay, active, false, stringDate, isToday, true, isSelected);
		}

		// assign any remaining days if there are any
		if (remainingDays < 7) {
			for (int i = 0; i < remainingDays; i++) {
				Calendar nextMonth = (Calendar) calendar.clone();
				nextMonth.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
				stringDate = nextMonth.get(Calendar.YEAR) + "-" + getPaddedZeroValue(nextMonth.get(Calendar.MONTH) + 1) + "-"
						+ getPaddedZeroValue(i + 1);

				// Trailing days follow the month directly: in the example, i = 0 gives 0 + 30 + 4
				// - 1 = 33, so cells 33 and 34 get days 1 and 2.
				int curpos = i + daysInMonth + firstDay - 1;
				active = isActiveCheck(stringDate, curpos);

				days[curpos] = new CalendarDayItem(i + 1, active, false, stringDate);
			}
		}
	}

	private boolean isActiveCheck(String stringDate, int i) {
		boolean active = false;
		try {
			Date pareseddate = dateParser.parse(stringDate);

			// check if the date is not before the minimum or after the
			// maximum date
			if (pareseddate.before(cutoffTime) || pareseddate.after(maxDate)) {
				active = false;
			} else {
				active = true;
			}
		} catch (ParseException pe) {
			Log.e(TAG, "Error parsing date : " + stringDate);
			active = true;
		}

		return active;
	}

}
