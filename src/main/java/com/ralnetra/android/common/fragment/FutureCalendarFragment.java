/*
 * Shows a month calendar that can be navigated from the current month to the month one year ahead,
 * with pending payments handed to its adapter. onCreate loads the payments, the disable-before
 * date, the selected date and the today flag from the launching intent or from the saved bundle,
 * and onCreateView builds a FutureCalendarAdapter from them. The previous and next arrows move
 * currentDisplayMonth in place and call refreshCalendar. A tap on a day sends that day's pending
 * payments and date to the host activity, which onAttach requires to implement
 * OnClickedCalendarItemListener, and stores the date so onSaveInstanceState can keep it.
 */
package com.ralnetra.android.common.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.rest.Payment;
import com.ralnetra.android.common.adapter.CalendarDaysAdapter;
import com.ralnetra.android.common.adapter.FutureCalendarAdapter;
import com.ralnetra.android.common.util.AndroidUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class FutureCalendarFragment extends NFCUFragment {

    public static final String TAG = AndroidUtils.createTag(FutureCalendarFragment.class);

    /**
     * Title pattern: the full month name followed by the four-digit year.
     */
    public static final String CALENDAR_TITLE_FORMAT = "MMMM yyyy";

    /**
     * Today at midnight; the previous arrow works only while the shown month starts after it.
     */
    private Calendar currentDate;
    /**
     * First day of the shown month; the arrows change in place the same instance that was handed
     * to the adapter, and refreshCalendar passes no month to populateDays.
     */
    private Calendar currentDisplayMonth;
    /**
     * Today plus 365 days, then moved to the first of its month, which makes that month the last
     * one the next arrow reaches.
     */
    private Calendar maxDate;
    private FutureCalendarAdapter adapter;
    private ImageView previousMonthArrow;
    private ImageView nextMonthArrow;
    /**
     * Set only when state is restored from a bundle, and then passed to the adapter.
     */
    private boolean disableToday = false;
    private boolean todayActive = false;
    /**
     * Starts empty so the adapter gets an array even when there is no payments extra.
     */
    private Payment[] pendingPayments = new Payment[] {};
    /**
     * 0 means no date; onCreateView turns 0 into a null Date for the adapter.
     */
    private Long disableBeforeDate = 0l;
    /**
     * Milliseconds of the chosen day, updated on each tap so it survives rotation; 0 means none.
     */
    private Long selectedDate = 0l;

    public interface OnClickedCalendarItemListener {
        void onClickedCalendarItem(ArrayList<Payment> pendingPayments, String fullDate);
    }

    OnClickedCalendarItemListener calendarListener;
    /**
     * Parses the fullDate strings of adapter items, which are expected as year-month-day.
     */
    public SimpleDateFormat dateParse = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time if the host activity doesn't implement the listener, rather
            // than on the first tap.
            calendarListener = (OnClickedCalendarItemListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnClickedCAlendarItemListener interface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start reads the launching intent, while a restore reads the same keys that
        // onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            Parcelable[] temps = getActivity().getIntent().getParcelableArrayExtra("com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS");
            disableBeforeDate = getActivity().getIntent().getLongExtra("com.navyfedral.android.EXTRA_BILLPAY_DISABLE_CALENDAR_DATE", 0);
            selectedDate = getActivity().getIntent().getLongExtra("com.navyfedral.android.EXTRA_CALENDAR_SELECTED_DATE", 0);
            todayActive = getActivity().getIntent().getBooleanExtra("com.navyfedral.android.EXTRA_CALENDAR_TODAY_ACTIVE", false);
            if (temps != null) {
                // Copies the elements one by one because the array itself is a Parcelable[] and
                // can't be cast to Payment[] as a whole.
                pendingPayments = new Payment[temps.length];
                for (int i = 0; i < temps.length; i++) {
                    pendingPayments[i] = (Payment) temps[i];
                }
            }
        } else {
            Parcelable[] temps = savedInstanceState.getParcelableArray("com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS");
            disableBeforeDate = savedInstanceState.getLong("com.navyfedral.android.EXTRA_BILLPAY_DISABLE_CALENDAR_DATE");
            selectedDate = savedInstanceState.getLong("com.navyfedral.android.EXTRA_CALENDAR_SELECTED_DATE");
            todayActive = savedInstanceState.getBoolean("com.navyfedral.android.EXTRA_CALENDAR_TODAY_ACTIVE", false);
            disableToday = true;

            if (temps != null) {
                pendingPayments = new Payment[temps.length];
                for (int i = 0; i < temps.length; i++) {
                    pendingPayments[i] = (Payment) temps[i];
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendar_fragment, null, false);

        // get the current date
        currentDate = Calendar.getInstance();
        // Zeroing the time makes the before/after checks compare whole days: with today the 15th,
        // the first of this month is not after currentDate, so the previous arrow starts disabled.
        currentDate.set(Calendar.HOUR_OF_DAY, 0);
        currentDate.set(Calendar.MINUTE, 0);
        currentDate.set(Calendar.SECOND, 0);
        currentDate.set(Calendar.MILLISECOND, 0);
        // get the current display month initialized to the 1st of the month
        currentDisplayMonth = (Calendar) currentDate.clone();
        // A nonzero selected date opens that date's month instead of the current one.
        if (selectedDate != 0) {
            currentDisplayMonth.setTime(new Date(selectedDate));
        }
        currentDisplayMonth.set(Calendar.DAY_OF_MONTH, 1);

        // max date is one year from now
        maxDate = (Calendar) currentDate.clone();
        maxDate.add(Calendar.DAY_OF_YEAR, 365);

        adapter = new FutureCalendarAdapter(getActivity(), currentDisplayMonth, pendingPayments, currentDate.getTime(),
                disableBeforeDate != 0 ? new Date(disableBeforeDate) : null,
                selectedDate != 0 ? new Date(selectedDate) : null, maxDate.getTime(), disableToday, todayActive);

        GridView calendarHeader = (GridView) view.findViewById(R.id.daysWeek);
        CalendarDaysAdapter daysAdapter = new CalendarDaysAdapter(getActivity());
        daysAdapter.setDays(initCalendarDays());
        calendarHeader.setAdapter(daysAdapter);

        GridView calendarDays = (GridView) view.findViewById(R.id.days);
        calendarDays.setAdapter(adapter);

        calendarDays.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped cell is highlighted and the listener notified before the date is
                // parsed, so a parse failure still leaves the selection shown and reported, and
                // only selectedDate keeps its old value.
                ArrayList<Payment> pendingPaymentsSelected = adapter.getItem(position).getPendingPayments();
                adapter.setCurrentViewSelected(view, position);
                calendarListener.onClickedCalendarItem(pendingPaymentsSelected, adapter.getItem(position).fullDate);
                try {
                    // keep track of the selected date in case of rotation
                    Date current = dateParse.parse(adapter.getItem(position).fullDate);
                    selectedDate = current.getTime();
                } catch (ParseException e) {
                    Log.e(TAG, "Error parsing date : " + adapter.getItem(position).fullDate);
                }
            }
        });

        TextView title = (TextView) view.findViewById(R.id.calendarTitle);
        title.setText(DateFormat.format(CALENDAR_TITLE_FORMAT, currentDisplayMonth));

        LinearLayout previousMonth = (LinearLayout) view.findViewById(R.id.previousMonthLayout);
        previousMonthArrow = (ImageView) previousMonth.findViewById(R.id.previousMonth);
        previousMonth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // only change on clicks if the previous month is after the current date
                if (currentDisplayMonth.after(currentDate)) {
                    // if we're at the January then roll back to December of the
                    // previous year
                    if (currentDisplayMonth.get(Calendar.MONTH) == currentDisplayMonth.getActualMinimum(
                            Calendar.MONTH)) {
                        // In January the year drops by one and the month becomes December, keeping
                        // day 1.
                        currentDisplayMonth.set(currentDisplayMonth.get(Calendar.YEAR) - 1, currentDisplayMonth.getActualMaximum(
                                Calendar.MONTH), 1);
                    } else {
                        currentDisplayMonth.set(Calendar.MONTH, currentDisplayMonth.get(Calendar.MONTH) - 1);
                    }
                    // Here view is the inflated layout captured from onCreateView, not the clicked
                    // arrow, so refreshCalendar can find the title in it.
                    refreshCalendar(view);
                }
            }
        });

        LinearLayout nextMonth = (LinearLayout) view.findViewById(R.id.nextMonthLayout);
        nextMonthArrow = (ImageView) nextMonth.findViewById(R.id.nextMonth);
        nextMonth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // maxDate is already at day 1 from onCreateView, and this keeps the check against
                // that month start; for example, with maxDate on the first of month M, a shown
                // month of M-1 steps to M, after which M is not before maxDate and further clicks
                // do nothing.
                maxDate.set(Calendar.DAY_OF_MONTH, 1);
                // only change on clicks if the next month is before the max date
                if (currentDisplayMonth.before(maxDate)) {
                    // if we're at the December then roll forward to January of
                    // the next year
                    if (currentDisplayMonth.get(Calendar.MONTH) == currentDisplayMonth.getActualMaximum(
                            Calendar.MONTH)) {
                        // In December the year rises by one and the month becomes January.
                        currentDisplayMonth.set(currentDisplayMonth.get(Calendar.YEAR) + 1, currentDisplayMonth.getActualMinimum(
                                Calendar.MONTH), 1);
                    } else {
                        currentDisplayMonth.set(Calendar.MONTH, currentDisplayMonth.get(Calendar.MONTH) + 1);
                    }
                    refreshCalendar(view);
                }
            }
        });
        // Sets the arrows' initial enabled state for the opening month, against the same
        // month-start maxDate that the next-month click uses.
        maxDate.set(Calendar.DAY_OF_MONTH, 1);
        refreshNavArrows();

        return view;
    }

    /**
     * Reports the adapter's currently selected day and its payment group to the listener as if
     * that day had been tapped; call this only after onCreateView has created the adapter.
     */
    public void setDefaultSelection() {
        calendarListener.onClickedCalendarItem((ArrayList<Payment>) adapter.getPendingPaymentGroups().get(adapter.getCurrentPositionSelectedItem().fullDate),
                adapter.getCurrentPositionSelectedItem().fullDate);
    }

    /**
     * Writes the four values under the keys that onCreate reads back on restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArray("com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS", pendingPayments);
        outState.putLong("com.navyfedral.android.EXTRA_BILLPAY_DISABLE_CALENDAR_DATE", disableBeforeDate);
        outState.putLong("com.navyfedral.android.EXTRA_CALENDAR_SELECTED_DATE", selectedDate);
        outState.putBoolean("com.navyfedral.android.EXTRA_CALENDAR_TODAY_ACTIVE", todayActive);
    }

    /**
     * The view passed in must contain calendarTitle; the grid is repopulated and redrawn before
     * the arrows are updated.
     */
    public void refreshCalendar(View view) {
        TextView currentMonth = (TextView) view.findViewById(R.id.calendarTitle);
        currentMonth.setText(DateFormat.format(CALENDAR_TITLE_FORMAT, currentDisplayMonth));
        // populate the dates of the month
        adapter.populateDays();
        adapter.notifyDataSetChanged();
        refreshNavArrows();
    }

    /**
     * Uses the same tests as the click handlers, so an arrow is enabled exactly when a click on it
     * would move the month.
     */
    private void refreshNavArrows() {
        previousMonthArrow.setEnabled(currentDisplayMonth.after(currentDate));
        nextMonthArrow.setEnabled(currentDisplayMonth.before(maxDate));
    }

    /**
     * Sunday-first order for the weekday header grid above the days.
     */
    private String[] initCalendarDays() {
        String calendarDays[] = { getString(R.string.billpay_calendar_sunday_text),
                getString(R.string.billpay_calendar_monday_text), getString(R.string.billpay_calendar_tuesday_text),
                getString(R.string.billpay_calendar_wednesday_text), getString(R.string.billpay_calendar_thursday_text),
                getString(R.string.billpay_calendar_friday_text), getString(R.string.billpay_calendar_saturday_text) };
        return calendarDays;
    }

}
