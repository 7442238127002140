/*
 * Builds the month grid used to pick a future payment date, and draws each cell. The constructor
 * sorts the pending payments, loads holiday dates from shared preferences, then calls
 * populateDays. populateDays fills the inherited days array with leading days from the previous
 * month, every day of the current month, and trailing days that complete the last week.
 * cutoffAndWeekendCheck gives each day its active flag. getView turns the per-day flags into
 * enabled state, colors and backgrounds, records the selected cell, and shows a marker when
 * pendingPaymentsGroups has an entry for that day's date string.
 */
package com.ralnetra.android.common.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.rest.Payment;
import com.ralnetra.android.billpay.view.Utils;
import com.ralnetra.android.common.util.SharedPreferencesUtil;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FutureCalendarAdapter extends CalendarAdapter {

	/**
	 * Holiday dates parsed from the stored JSON; the field stays null when nothing is stored,
	 * which cutoffAndWeekendCheck treats as no holidays.
	 */
	protected List<Date> holidays;
	
	/**
	 * When true, no day is flagged isToday, so today gets neither the current-day background nor
	 * the default selection in getView.
	 */
	protected boolean disableToday = false;
	
	
	public FutureCalendarAdapter(Context context, Calendar cal, Payment[] pendingPayments, Date currentDate,
								Date cutoffTime, Date initDate, Date latestEndDate, boolean disableToday, boolean todayActive) {
		super(context, cal, pendingPayments, currentDate, cutoffTime, initDate, latestEndDate, todayActive);
		
		// Sorts the caller's array in place after super has received it; Payment must be
		// Comparable, and a null array throws here.
		Arrays.sort(pendingPayments);
		
		this.disableToday = disableToday;
		// Set before populateDays, whose cutoffAndWeekendCheck compares every day against it.
		this.cutoffTime= cutoffTime;
		
		String holidaysJson = SharedPreferencesUtil.getMobileBillPayDatesJson(context);
        
        if(holidaysJson != null) {
        	holidays = Arrays.asList(Utils.jsonToDates(holidaysJson));
        }
		
		// Must run last, because building days reads disableToday, cutoffTime and holidays set
		// above.
		populateDays();
	}

	 @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	
		 View calendarItemView = convertView;
	     ViewHolder viewHolder;
	      
	        if (calendarItemView == null) {
	            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            calendarItemView = inflater.inflate(R.layout.billpay_calendar_item, null);
	           
	            viewHolder = new ViewHolder();
	            viewHolder.dayNumber = (TextView) calendarItemView.findViewById(R.id.dayNumber);
	            viewHolder.pendingPaymentInd = (ImageView) calendarItemView.findViewById(R.id.pendingPaymentInd);
	            // The holder stored as the tag lets recycled views skip findViewById; it is read
	            // back below for both new and recycled views.
	            calendarItemView.setTag(viewHolder);
	        } 

	        CalendarDayItem item = getItem(position); 
	        
	        viewHolder = (ViewHolder) calendarItemView.getTag();    
	         
	        viewHolder.dayNumber.setText(String.valueOf(item.dayNumber));
	        
	        // Active days stay non-clickable so the AdapterView's item click handles them;
	        // inactive days are made clickable so they consume the tap themselves, and they are
	        // also disabled.
	        if(item.isActive) {
            	calendarItemView.setFocusable(false);
            	calendarItemView.setClickable(false);
            	calendarItemView.setEnabled(true);
            	viewHolder.dayNumber.setTextColor(context.getResources().getColor(R.color.nfcu_dark_grey));
            } else {
            	calendarItemView.setFocusable(true);
            	calendarItemView.setClickable(true);
            	calendarItemView.setEnabled(false);
            	viewHolder.dayNumber.setTextColor(context.getResources().getColor(R.color.calendar_text_unselectable));
            	
            }
	        
	        // Days from adjacent months are greyed even when active; the selected and today cases
	        // below can still turn the text white.
	        if(!item.isCurrent) {
            	viewHolder.dayNumber.setTextColor(context.getResources().getColor(R.color.calendar_text_unselectable));
            }
            
	       	// Selection takes priority over today; the selected cell's view and position are kept
	       	// in currentViewSelected and currentPositionSelected.
	       	if(item.isSelected) {
	       		
            	calendarItemView.setBackgroundResource(R.color.nfcu_orange);
            	viewHolder.dayNumber.setTextColor(context.getResources().getColor(R.color.white));
          
            	currentViewSelected = calendarItemView;
            	currentPositionSelected = position;
            } else if (item.isToday) {
            	
            	// With nothing selected, today is drawn and recorded as the selection.
            	if(selectedDate == null) {
            		calendarItemView.setBackgroundResource(R.color.nfcu_orange);
                	viewHolder.dayNumber.setTextColor(context.getResources().getColor(R.color.white));
              
                	currentViewSelected = calendarItemView;
                	currentPositionSelected = position;
            	} else {
            		calendarItemView.setBackgroundResource(R.drawable.cal_btn_currentday);
            	}
            	
            } else if (days[position].isWeekend) {
            	calendarItemView.setBackgroundResource(R.drawable.cal_btn_weekend);
            } else {
            	calendarItemView.setBackgroundResource(R.drawable.cal_btn_weekday);
            }
	       
	        // Payment groups are keyed by the same date string as fullDate, and the matching group
	        // is attached to the day only when its cell is drawn.
	        if(pendingPaymentsGroups.keySet().contains(item.fullDate)) {
            	
            	viewHolder.pendingPaymentInd.setVisibility(View.VISIBLE);
            	days[position].pendingPayments = pendingPaymentsGroups.get(item.fullDate);
            	
            } else {
            	viewHolder.pendingPaymentInd.setVisibility(View.INVISIBLE);
            }
	        
	        return calendarItemView;
	    }


	 public void populateDays() {
			// The calendar's DAY_OF_WEEK is read as the weekday the month begins on, with 1
			// meaning Sunday.
			int actualMaximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			int currentMonthFirstDayOfTheWeek = calendar.get(Calendar.DAY_OF_WEEK);
			
			//move to a helper 
			//determine if the month ends on saturday- if so no need for next month
			//else correct it to 7
			int lastDayOfTheWeek = (actualMaximum + currentMonthFirstDayOfTheWeek - 1) % 7;
			// Example: 30 days starting on Tuesday (3) gives (30 + 3 - 1) % 7 = 4, so 3 trailing
			// days; a month ending on Saturday gives 0, hence 7, which is reset to 0 below.
			int nextMonthHeadCount = 7 - lastDayOfTheWeek;
			
			if(nextMonthHeadCount >= 7) nextMonthHeadCount = 0;
			
			//if the month starts with sunday  
			if(currentMonthFirstDayOfTheWeek == 1) {
				 days = new CalendarDayItem[actualMaximum + nextMonthHeadCount];
			} else {
				 // There are weekday - 1 leading slots; for the example that is 30 + 3 + 3 - 1 =
				 // 35 cells, five full weeks.
				 days = new CalendarDayItem[actualMaximum + currentMonthFirstDayOfTheWeek + nextMonthHeadCount - 1];
			}
			 
			 int startPosition = 0;
			 // the current month starts at index startPosition - 1, so 1 means index 0
			 int i = 1;
			 boolean isSelected = false;
			 
			 if(currentMonthFirstDayOfTheWeek > 1) {
				Calendar previousMonth = (Calendar) calendar.clone();
				// Calendar is lenient by default, so January minus one rolls back to December of
				// the previous year.
				previousMonth.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
				
				int tailEndCount = previousMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
				// The first leading cell shows the previous month's last day minus (weekday - 2);
				// for a Tuesday start after a 31-day month that gives 30, then 31.
				int currentMonthFirstDayOfTheMonth = tailEndCount - (currentMonthFirstDayOfTheWeek - 2); 
				
				// This loop runs one slot past the leading cells; that extra entry, at index
				// weekday - 1, is overwritten by day 1 of the current month in the next loop.
				for(i = 0; i <  currentMonthFirstDayOfTheWeek; i++) {
						String currentFullDate = previousMonth.get(Calendar.YEAR) + "-" + getPaddedZeroValue(previousMonth.get(Calendar.MONTH) + 1) + "-" + getPaddedZeroValue(currentMonthFirstDayOfTheMonth);
		            	
		            	boolean isActive = cutoffAndWeekendCheck(currentFullDate, i);
		            	
		            	if(selectedDate != null && currentFullDate.equals(selectedDate)) {
		            		isSelected = true;
		            	} else {
		            		isSelected = false;
		            	}
		            	
		            	days[i] = new CalendarDayItem(currentMonthFirstDayOfTheMonth, 
		            			                       isActive, 
		            			                       this.isWeekend(i), 
		            			                       currentFullDate,
		            			                       false,
		            			                       false,
		            			                       isSelected);
		            	
		            	currentMonthFirstDayOfTheMonth++;
	            }
			 }
	
	        startPosition = i;
	        
	        int dayOfTheMonth = 1;
	        
	        // For the example this fills indices 2 through 31, exactly the month's 30 days.
	        for(i = startPosition - 1; i < days.length - nextMonthHeadCount; i++) {
	            String currentFullDate = calendar.get(Calendar.YEAR) + "-" + getPaddedZeroValue(calendar.get(Calendar.MONTH) + 1) + "-" + getPaddedZeroValue(dayOfTheMonth);
	            
	            
	            if(selectedDate != null && currentFullDate.equals(selectedDate)) {
            		isSelected = true;

            	} else {
            		isSelected = false;
            	}
	            
	            boolean isToday = false;
	            
	            // Dates are compared as strings, so today and selectedDate must use this same
	            // padded year-month-day form.
	            if(!disableToday && currentFullDate.equals(this.today)) {
	            	isToday = true;
	            }
	            
	            if(isSelected) {
	            	currentPositionSelected = i;
	            	
	            }
	            
	            boolean isActive = cutoffAndWeekendCheck(currentFullDate, i);
	        
            	// When todayActive is set, this overrides the cutoff, holiday, max-date and
            	// weekend result for today.
            	if(currentFullDate.equals(this.today) && this.todayActive) {
            		isActive = true;
            	}
	            
	            days[i] = new CalendarDayItem(dayOfTheMonth, 
	            							  isActive, 
	            							  this.isWeekend(i), 
	            							  currentFullDate,
	            							  isToday,
	            							  true,
	            							  isSelected);
	      
	            dayOfTheMonth++;
	        }
	        
	        if(nextMonthHeadCount < 7) {
	        	for(i = 0; i < nextMonthHeadCount; i++) {
	            	Calendar nextMonth = (Calendar) calendar.clone();
	            	// Rolls over into January of the next year after December; the day number
	            	// comes from i, not from this calendar.
	            	nextMonth.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
	            	
	            	String currentFullDate = nextMonth.get(Calendar.YEAR) + "-" + getPaddedZeroValue(nextMonth.get(Calendar.MONTH) + 1) + "-" + getPaddedZeroValue(i + 1);
	            	
	            	if(selectedDate != null && currentFullDate.equals(selectedDate)) {
	            		isSelected = true;
	            	} else {
	            		isSelected = false;
	            	}
	            	
	            	// Trailing cells follow the current month directly: 30 + 3 - 1 + 0 = 32 for
	            	// the example.
	            	int indexToExtendList = (actualMaximum + currentMonthFirstDayOfTheWeek - 1 + i);
	            
	            	boolean isActive = cutoffAndWeekendCheck(currentFullDate, indexToExtendList);
	            	
	            	days[indexToExtendList] = new CalendarDayItem(i + 1, 
     			                   isActive, 
     			                   this.isWeekend(indexToExtendList),
     			                   currentFullDate,
     			                   false,
     			                   false,
     			                   isSelected);
	            	
	       
	            }
	        }
	}
	 
	 /**
	  * The checks run in order and the first match decides: a day before cutoffTime, in holidays,
	  * or after maxDate is inactive; otherwise the day is active unless its grid position is a
	  * weekend.
	  */
	 private boolean cutoffAndWeekendCheck(String currentFullDate, int position) {
		 
		boolean isActive;
		
		try {
			Date currentFullDateNew = dateParser.parse(currentFullDate);
			
			if (cutoffTime != null && currentFullDateNew.before(cutoffTime)) {
					isActive = false;
				
			} else if(holidays != null && holidays.contains(currentFullDateNew)) {
				// A holiday matches only through Date.equals, so the stored date must have the
				// same millisecond value as the parsed day.
				isActive = false;
			} else if (maxDate != null && currentFullDateNew.after(maxDate)) {
				isActive = false;
			} else {
				 // isWeekend takes the grid position, not the date, so weekend detection depends
				 // on each row starting on Sunday.
				 isActive = !this.isWeekend(position);
			}
		
			
		} catch (ParseException e) {
			Log.e(TAG, "Error parsing date : " + currentFullDate);
			
			// A string the parser rejects leaves the day active.
			isActive = true;
		}
		
		return isActive;
		
	 }
	 

	
}
