package com.ralnetra.android.banking.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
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
import com.ralnetra.android.banking.adapter.SearchCalendarAdapter;
import com.ralnetra.android.billpay.rest.Payment;
import com.ralnetra.android.common.adapter.CalendarDaysAdapter;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.util.AndroidUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Android fragment that displays the calendar supplemental view.
 */
@SuppressLint("SimpleDateFormat")
public class SearchCalendarFragment extends NFCUFragment {
    /**
     * Tag used for this fragment's log lines.
     */
    public static final String TAG = AndroidUtils.createTag(SearchCalendarFragment.class);
    public static final String CALENDAR_TITLE_FORMAT = "MMMM yyyy";

    private ImageView nextMonthArrow;
    private ImageView previousMonthArrow;
    /**
     * Always on day 1 of the shown month once onCreateView has run, and the month stepping in the
     * arrow handlers relies on that.
     */
    private Calendar currentDisplayMonth;
    private Calendar currentDate;
    /**
     * Midnight of disableBeforeDate; the previous arrow works only while the shown month starts
     * after it.
     */
    private Calendar minVisibleDate;
    /**
     * First day of today's month, so forward navigation stops at the current month.
     */
    private Calendar maxDate;
    private Payment[] pendingPayments = new Payment[0];
    private SearchCalendarAdapter adapter;

    /**
     * All three are epoch milliseconds and survive recreation through onSaveInstanceState, under
     * the same keys that onCreate reads.
     */
    private Long disableBeforeDate = 0L;
	private Long disableAfterDate = 0L;
	private Long selectedDate = 0L;
	
    OnClickedCalendarItemListener calendarListener;
    public SimpleDateFormat dateParse = new SimpleDateFormat("yyyy-MM-dd");

    /*
     * Container Activity must implement this interface
     */
    public interface OnClickedCalendarItemListener {
        public void onClickedCalendarItem(String date);
    }

    /**
     * The host activity receives the chosen date, so it must implement the listener. Any other
     * host fails here at attach time rather than at the first tap.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            calendarListener = (OnClickedCalendarItemListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnClickedCAlendarItemListener interface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start takes the values from the launching intent. A recreated fragment takes
        // them from the saved state, which also carries any date picked since.
        if (savedInstanceState == null) {
        	disableBeforeDate = getActivity().getIntent().getLongExtra("com.navyfedral.android.EXTRA_BILLPAY_DISABLE_CALENDAR_DATE", 0L);
        	// Without this extra, the upper bound defaults to today in EST with no time part.
        	disableAfterDate = getActivity().getIntent().getLongExtra("com.navyfedral.android.EXTRA_BILLPAY_DISABLE_AFTER_CALENDAR_DATE", AndroidUtils.getESTTodaysDateWithoutTime().getTime());
        	selectedDate = getActivity().getIntent().getLongExtra("com.navyfedral.android.EXTRA_CALENDAR_SELECTED_DATE", 0L);
        } else {
        	disableBeforeDate = savedInstanceState.getLong("com.navyfedral.android.EXTRA_BILLPAY_DISABLE_CALENDAR_DATE");
        	disableAfterDate = savedInstanceState.getLong("com.navyfedral.android.EXTRA_BILLPAY_DISABLE_AFTER_CALENDAR_DATE");
        	selectedDate = savedInstanceState.getLong("com.navyfedral.android.EXTRA_CALENDAR_SELECTED_DATE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendar_fragment, null, false);

        // Today in EST cut to midnight, so comparisons with day cells ignore the time of day.
        currentDate = AndroidUtils.getCalendarEST();
        currentDate.set(Calendar.HOUR_OF_DAY, 0);
        currentDate.set(Calendar.MINUTE, 0);
        currentDate.set(Calendar.SECOND, 0);
        currentDate.set(Calendar.MILLISECOND, 0);

        currentDisplayMonth = (Calendar) currentDate.clone();
        
        // A zero disableBeforeDate maps to the epoch, which leaves backward navigation practically
        // unlimited.
        Date minDate = new Date();
        minDate.setTime(disableBeforeDate);
        
        minVisibleDate = Calendar.getInstance();
        minVisibleDate.setTime(minDate);
        minVisibleDate.set(Calendar.HOUR_OF_DAY, 0);
        minVisibleDate.set(Calendar.MINUTE, 0);
        minVisibleDate.set(Calendar.SECOND, 0);
        minVisibleDate.set(Calendar.MILLISECOND, 0);

        maxDate = (Calendar) currentDate.clone();
        maxDate.set(Calendar.DATE, 1);
  
        // A non-zero selectedDate opens the calendar on that date's month; otherwise it opens on
        // today's month.
        if (selectedDate != 0) {
            currentDisplayMonth.setTime(new Date(selectedDate));
        }
        // Pinning the day to 1 keeps month stepping exact. Stepping back from 31 March by setting
        // MONTH would give 31 February, which Calendar rolls forward to 3 March.
        currentDisplayMonth.set(Calendar.DAY_OF_MONTH, 1);
        
        // Init our adapter which will populate the grid cells with our custom
        // CalendarDays objects
        adapter = new SearchCalendarAdapter(getActivity(), currentDisplayMonth, pendingPayments, currentDate.getTime(), new Date(disableBeforeDate), 
        		(selectedDate != 0) ? new Date(selectedDate):null, new Date(disableAfterDate), true);

        // 'daysWeek' is the list of Sunday, Monday, Tuesday, ...
        GridView calendarHeader = (GridView) view.findViewById(R.id.daysWeek);
        CalendarDaysAdapter headerAdapter = new CalendarDaysAdapter(getActivity());
        headerAdapter.setDays(this.initCalendarDays());
        calendarHeader.setAdapter(headerAdapter);

        // 'days' is the grid of the days of the displayed month
        GridView calendarDays = (GridView) view.findViewById(R.id.days);
        calendarDays.setAdapter(adapter);
        calendarDays.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The host is told the date string first. Storing it as selectedDate afterwards
                // lets a recreated fragment reopen on the chosen month.
                adapter.setCurrentViewSelected(view, position);
                calendarListener.onClickedCalendarItem(adapter.getItem(position).fullDate);
                try {
					Date current = dateParse.parse(adapter.getItem(position).fullDate);
					selectedDate = current.getTime();
				} catch (ParseException e) {
					Log.e(TAG, "Error parsing date : " + adapter.getItem(position).fullDate);
				}
                
            }

        });

        // Set our 'calendarTitle' in the header
        TextView title = (TextView) view.findViewById(R.id.calendarTitle);
        title.setText(DateFormat.format(CALENDAR_TITLE_FORMAT, currentDisplayMonth));

        // Get our 'previousMonthLayout' which holds the arrow and the
        // listener and handler for the click event
        LinearLayout previousMonth = (LinearLayout) view.findViewById(R.id.previousMonthLayout);
        previousMonthArrow = (ImageView) previousMonth.findViewById(R.id.previousMonth);
        previousMonth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Example: with disableBeforeDate on 15 March, 1 April steps back to 1 March.
                // Since 1 March is not after 15 March 00:00, it stops there.
                if (currentDisplayMonth.after(minVisibleDate)) {

                    // Subtract 1 from our 'currentDisplayMonth' object when the
                    // 'previousMonth' label is clicked. Check for potential for
                    // new year, etc!
                    if (currentDisplayMonth.get(Calendar.MONTH) == currentDisplayMonth.getActualMinimum(Calendar.MONTH)) {
                        // January wraps to December of the previous year, and the day stays 1.
                        currentDisplayMonth.set((currentDisplayMonth.get(Calendar.YEAR) - 1), currentDisplayMonth.getActualMaximum(Calendar.MONTH), 1);
                    } else {
                        currentDisplayMonth.set(Calendar.MONTH, currentDisplayMonth.get(Calendar.MONTH) - 1);
                    }

                    // Call our 'refreshCalendar' method to populate our
                    // list with the correct days.
                    refreshCalendar(view);

                }

            }

        });

        // Get our 'nextMonthLayout' which holds the arrow and the
        // listener and handler for the click event
        LinearLayout nextMonth = (LinearLayout) view.findViewById(R.id.nextMonthLayout);
        nextMonthArrow = (ImageView) nextMonth.findViewById(R.id.nextMonth);
        nextMonth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Runs only while the shown month starts before the first of today's month, so the
                // latest reachable month is the current one.
                if (currentDisplayMonth.before(maxDate)) {

                    // Add 1 to our 'currentDisplayMonth' object when the
                    // 'nextMonth' label is clicked. Check for potential for new
                    // year, etc!
                    if (currentDisplayMonth.get(Calendar.MONTH) == currentDisplayMonth.getActualMaximum(Calendar.MONTH)) {
                        // December wraps to January of the next year, and the day stays 1.
                        currentDisplayMonth.set((currentDisplayMonth.get(Calendar.YEAR) + 1), currentDisplayMonth.getActualMinimum(Calendar.MONTH), 1);
                    } else {
                        currentDisplayMonth.set(Calendar.MONTH, currentDisplayMonth.get(Calendar.MONTH) + 1);
                    }

                    // Call our 'refreshCalendar' method to populate our
                    // list with the correct days.
                    refreshCalendar(view);

                }

            }

        });

        // Sets the initial arrow state; it must run after both arrows are looked up above.
        refreshNavArrows();

        return view;
    }

    /**
     * Valid only after onCreateView has built the adapter. It reports the adapter's current
     * selection to the host.
     */
    public void setDefaultSelection() {
        calendarListener.onClickedCalendarItem(adapter.getCurrentPositionSelectedItem().fullDate);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("com.navyfedral.android.EXTRA_BILLPAY_DISABLE_CALENDAR_DATE", disableBeforeDate);
        outState.putLong("com.navyfedral.android.EXTRA_BILLPAY_DISABLE_AFTER_CALENDAR_DATE", disableAfterDate);
        outState.putLong("com.navyfedral.android.EXTRA_CALENDAR_SELECTED_DATE", selectedDate);
    }

    /**
     * Expects the fragment's root view, because the title is found by id inside it; the arrow
     * handlers pass the inflated layout, not the clicked view. populateDays must run before
     * notifyDataSetChanged so the grid redraws with the new month.
     */
    public void refreshCalendar(View view) {
        TextView title = (TextView) view.findViewById(R.id.calendarTitle);

        // Refresh our 'calendarTitle' with new date values when called.
        title.setText(DateFormat.format(CALENDAR_TITLE_FORMAT, currentDisplayMonth));

        // Pull up a new set of dates
        adapter.populateDays();

        // Redraw the grid
        adapter.notifyDataSetChanged();

        // Call our nav arrows refresh method
        refreshNavArrows();
    }

    /**
     * Disables or enables the previous month and next month arrows depending on
     * set min and max dates.
     */
    private void refreshNavArrows() {
        // Each arrow is enabled under the same condition its click handler checks.
        previousMonthArrow.setEnabled(currentDisplayMonth.after(minVisibleDate));
        nextMonthArrow.setEnabled(currentDisplayMonth.before(maxDate));
    }

    /**
     * Create a string array of the days of the week, to be used as a bridge for
     * our GridView adapter.
     * 
     * @return String array of Sunday - Saturday
     */
    private String[] initCalendarDays() {
        String[] daysOfWeekArray = new String[] { getString(R.string.billpay_calendar_sunday_text), getString(R.string.billpay_calendar_monday_text),
                getString(R.string.billpay_calendar_tuesday_text), getString(R.string.billpay_calendar_wednesday_text),
                getString(R.string.billpay_calendar_thursday_text), getString(R.string.billpay_calendar_friday_text),
                getString(R.string.billpay_calendar_saturday_text) };

        return daysOfWeekArray;
    }

}
