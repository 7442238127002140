/*
 * Holds the data behind a month grid of selectable days: an array of day items, the remembered
 * selection (position, view and date string), and the pending payments grouped by their
 * paymentDate string. The constructor stores today and the optional selected date as "yyyy-MM-dd"
 * strings and keeps maxDate and cutoffTime as raw Dates. getView returns convertView unchanged,
 * and nothing in this file fills days, so getCount is zero until days is assigned.
 * setCurrentViewSelected relies on each row view carrying a ViewHolder tag.
 */
package com.ralnetra.android.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.rest.Payment;
import com.ralnetra.android.common.util.AndroidUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class CalendarAdapter extends BaseAdapter {
  protected static final String TAG = AndroidUtils.createTag(CalendarAdapter.class);
  public Context context = null;
  public Calendar calendar;
  public Map<String, ArrayList<Payment>> pendingPaymentsGroups;
  public String today;
  /**
   * Same "yyyy-MM-dd" pattern used for the today and selectedDate strings, so parsed and formatted
   * dates line up with those keys.
   */
  public SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd");
  protected String selectedDate;
  protected Date maxDate;
  protected Date cutoffTime;
  /**
   * Starts empty, so getCount and the bounds check in setCurrentViewSelected see zero days until
   * it is replaced.
   */
  public CalendarDayItem[] days = {};
  public int currentPositionSelected;
  public View currentViewSelected;

  /**
   * Whether or not to style the current day (today) as active
   */
  protected boolean todayActive = false;


  public CalendarAdapter(Context context, Calendar cal, Payment[] pending, Date today, Date cutoffTime,
      Date selectedDate, Date maxDate, boolean todayActive) {
    this.context = context;
    calendar = cal;
    pendingPaymentsGroups = getPendingPaymentsGroups(pending);
    this.today = (String) DateFormat.format("yyyy-MM-dd", today);
    if (selectedDate != null) {
      this.selectedDate = (String) DateFormat.format("yyyy-MM-dd", selectedDate);
    }
    this.maxDate = maxDate;
    this.cutoffTime = cutoffTime;
    this.todayActive = todayActive;

  }

  /**
   * Restores the previously selected cell to its normal look, then paints the new cell orange with
   * white text and records its date, view and position. The restore step is skipped when the
   * remembered position is not below getCount, for example while days is still empty.
   */
  public void setCurrentViewSelected(View newViewSelected, int newPositionSelected) {
    if (currentPositionSelected < getCount()) {
      CalendarDayItem currentDay = getItem(currentPositionSelected);
      // set old states
      if (currentDay.isToday)
        currentViewSelected.setBackgroundResource(R.drawable.cal_btn_currentday);
      else if (currentDay.isWeekend)
        currentViewSelected.setBackgroundResource(R.drawable.cal_btn_weekend);
      else
        currentViewSelected.setBackgroundResource(R.drawable.cal_btn_weekday);
      ViewHolder holder = (ViewHolder) currentViewSelected.getTag();
      // Only days that are both active and current get the normal text colour; every other day
      // goes back to the unselectable colour.
      if (currentDay.isActive && currentDay.isCurrent)
        holder.dayNumber.setTextColor(context.getResources().getColor(R.color.nfcu_dark_grey));
      else
        holder.dayNumber.setTextColor(context.getResources().getColor(R.color.calendar_text_unselectable));
    }
    // set new states
    newViewSelected.setBackgroundResource(R.color.nfcu_orange);
    ViewHolder holder = (ViewHolder) newViewSelected.getTag();
    holder.dayNumber.setTextColor(context.getResources().getColor(R.color.white));
    // select new
    CalendarDayItem newDay = getItem(newPositionSelected);
    selectedDate = newDay.fullDate;
    currentViewSelected = newViewSelected;
    currentPositionSelected = newPositionSelected;
  }

  @Override
  public int getCount() {
    return days.length;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public CalendarDayItem getItem(int position) {
    return (CalendarDayItem) days[position];
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return convertView;
  }

  public class ViewHolder {
    public TextView dayNumber;
    public ImageView pendingPaymentInd;

  }

  /**
   * Pads single digits for date strings: 5 gives "05", 12 gives "12".
   */
  protected String getPaddedZeroValue(int i) {
    return (i < 10) ? "0" + i : String.valueOf(i);
  }

  public CalendarDayItem getCurrentPositionSelectedItem() {
    return (CalendarDayItem) getItem(currentPositionSelected);
  }

  /**
   * Groups payments by paymentDate, one run of equal adjacent dates at a time. Null or empty input
   * gives an empty map. Input A,A,B gives {A:[p1,p2], B:[p3]}. Because put replaces an existing
   * key, A,B,A gives {A:[p3], B:[p2]}.
   */
  private Map<String, ArrayList<Payment>> getPendingPaymentsGroups(Payment[] pendingPaymentsIn) {
    Map<String, ArrayList<Payment>> pendingPaymentsGroups = new HashMap<String, ArrayList<Payment>>();
    if (pendingPaymentsIn != null && pendingPaymentsIn.length > 0) {
      ArrayList<Payment> pendingPaymentsForDate = new ArrayList<Payment>();
      String currentTransDate = pendingPaymentsIn[0].paymentDate;
      for (Payment payment : pendingPaymentsIn) {
        if (payment.paymentDate.equals(currentTransDate)) {
          pendingPaymentsForDate.add(payment);
        } else {
          pendingPaymentsGroups.put(currentTransDate, pendingPaymentsForDate);
          currentTransDate = payment.paymentDate;
          pendingPaymentsForDate = new ArrayList<Payment>();
          pendingPaymentsForDate.add(payment);
        }
      }

      // The last run is never closed by a date change inside the loop, so it is stored here.
      pendingPaymentsGroups.put(currentTransDate, pendingPaymentsForDate);
    }

    return pendingPaymentsGroups;
  }

  public Map<String, ArrayList<Payment>> getPendingPaymentGroups() {
    return pendingPaymentsGroups;
  }

  /**
   * Treats grid index i as a cell in 7-wide rows and marks the first and last columns. i=7 gives
   * 8%7=1, so it is a weekend; i=13 gives 14%7=0, so it is a weekend; i=3 gives 4, so it is not.
   */
  protected boolean isWeekend(int i) {
    return (i + 1) % 7 == 1 || (i + 1) % 7 == 0;
  }

  public class CalendarDayItem {
    public int dayNumber;
    public String fullDate;
    public boolean isActive;
    public boolean isWeekend;
    public boolean isToday;
    public boolean isSelected;
    public boolean isCurrent;
    /**
     * Neither constructor sets this, so it stays null until assigned directly.
     */
    public ArrayList<Payment> pendingPayments;

    public CalendarDayItem(int day, boolean active, boolean weekend, String fullDate, boolean today,
        boolean current, boolean selected) {
      dayNumber = day;
      isActive = active;
      isWeekend = weekend;
      this.fullDate = fullDate;
      isToday = today;
      isCurrent = current;
      isSelected = selected;
    }

    /**
     * Convenience form with isToday, isCurrent and isSelected all false.
     */
    public CalendarDayItem(int day, boolean active, boolean weekend, String fullDate) {
      this(day, active, weekend, fullDate, false, false, false);
    }

    public ArrayList<Payment> getPendingPayments() {
      return pendingPayments;
    }

    public String toString() {
      StringBuilder b = new StringBuilder();
      b.append("CalendarDayItem [dayNumber=").append(dayNumber)
          .append(", fullDate=").append(fullDate)
          .append(", isActive=").append(isActive)
          .append(", isWeekend=").append(isWeekend)
          .append(", isToday=").append(isToday)
          .append(", isSelected=").append(isSelected)
          .append(", isCurrent=").append(isCurrent)
          .append(", pendingPayments=").append(pendingPayments)
          .append(", toString()=").append(super.toString())
          .append("]");
      return b.toString();
    }

  }

}
