/*
 * Supplies the fixed row of weekday labels over the calendar grid, one cell per string passed to
 * setDays, rendered with the header item layout. All cells report themselves disabled, so the
 * labels cannot be selected or clicked.
 */
package com.ralnetra.android.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnetra.android.R;

public class CalendarDaysAdapter extends BaseAdapter {
  private Context context;
  /**
   * Empty until setDays is called, so the header shows no cells by default.
   */
  private String[] daysWeek = new String[] {};

  // Constructor
  public CalendarDaysAdapter(Context context) {
    this.context = context;
  }

  public void setDays(String[] days) {
    daysWeek = days;
  }

  @Override
  public int getCount() {
    return daysWeek.length;
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;

    // A recycled view already has the header layout, so inflation happens only when the list
    // supplies none.
    if (v == null) {
      LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      v = vi.inflate(R.layout.billpay_calendar_header_item, parent, false);
    }

    TextView dayWeek = (TextView) v.findViewById(R.id.dayWeek);
    dayWeek.setText(daysWeek[position]);

    return v;
  }

  /**
   * Returning false together with isEnabled false makes every header cell non-clickable.
   */
  @Override
  public boolean areAllItemsEnabled() {
    return false;
  }

  @Override
  public boolean isEnabled(int position) {
    return false;
  }

}
