/*
 * Adapts an array of deposit histories for a list view and inserts a header row each time the
 * status changes between consecutive items. The constructor flattens the array into Wrapper rows,
 * and every other method reads that list: a row with an item is an enabled data row, and a row
 * with only a status is a disabled header. getView inflates and fills the two row layouts and
 * wraps each data row in a drop-shadow decoration, telling the decorator whether that row ends its
 * group.
 */
package com.ralnetra.android.deposits.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.adapter.DropShadowExpandableAdapterDecorator;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.deposits.rest.DepositHistory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DepositHistoryAdapter extends BaseAdapter
{
	/**
	 * One list row: the constructor fills item for a deposit row or status for a header row, never
	 * both.
	 */
	public static class Wrapper
	{
	    public DepositHistory item;
	    public DepositHistory.Status status;
	}
	
	/**
	 * These values double as view-type ids, so they must stay within 0 to getViewTypeCount() - 1
	 * for the list to recycle views by type.
	 */
	private static final int DATA_VIEW_TYPE = 1;
	private static final int DIVIDER_VIEW_TYPE = 0;
	
	private Context context;
    private List<Wrapper> list = new ArrayList<Wrapper>();

    /**
     * Headers are emitted on each change of status, not once per distinct status, so the input is
     * expected to be grouped already: statuses Submitted, Submitted, Approved, Submitted give four
     * data rows and three headers, seven rows in all. An empty array gives an empty list.
     */
    public DepositHistoryAdapter(Context context, DepositHistory[] history)
    {
        this.context = context;

        DepositHistory.Status status = null;

        for (DepositHistory item : history)
        {
            // Because status starts as null, the first item always opens a header.
            if (status == null || status != item.depositStatus)
            {
                status = item.depositStatus;

                Wrapper w = new Wrapper();
                w.status = status;
                list.add(w);
            }

            Wrapper w = new Wrapper();
            w.item = item;
            list.add(w);
        }
    }
    
    @Override
    public boolean areAllItemsEnabled()
    {
        // Returning false makes the list ask isEnabled for each row, which is what keeps header
        // rows from being clicked.
        return false;
    }
    
    @Override
    public int getItemViewType(int position)
    {
        Wrapper w = list.get(position);
        return w.item != null ? DATA_VIEW_TYPE : DIVIDER_VIEW_TYPE;
    }
    
    @Override
    public int getViewTypeCount()
    {
      return 2;
    }
    
    @Override
    public boolean isEnabled(int position)
    {
        Wrapper w = list.get(position);
        return w.item != null;
    }
    
    @Override
    public int getCount()
    {
        return list.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        // Ids are just positions, so they do not stay attached to a deposit when the data changes.
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        final int viewType = getItemViewType(position);
        final Wrapper w = (Wrapper) getItem(position);
        
        if (viewType == DIVIDER_VIEW_TYPE)
        {
            if (v == null)
            {
                // A recycled convertView is reused without a check, because the list passes back
                // only a view of the same type, here a separator layout.
                v = LayoutInflater.from(context).inflate(R.layout.deposits_history_separator_view, parent, false);
            }

            String title = null;

            // Only the three listed statuses get a title; any other status leaves title null, and
            // setText(null) shows empty text.
            switch (w.status) 
            {
                case Submitted:
                    title = context.getString(R.string.deposits_history_submitted_midheader_text);
                    break;
                case Approved:
                    title = context.getString(R.string.deposits_history_accepted_midheader_text);
                    break;
                case Declined:
                    title = context.getString(R.string.deposits_history_declined_midheader_text);
                    break;
            }

            TextView titleText = (TextView) v.findViewById(R.id.titleText);
            titleText.setText(title);

        }
        else if (viewType == DATA_VIEW_TYPE)
        {
            if (v == null)
            {
                v = LayoutInflater.from(context).inflate(R.layout.deposits_history_line_item_view, parent, false);

                ViewHolder holder = new ViewHolder();
                holder.month = (TextView) v.findViewById(R.id.month_text);
                holder.day = (TextView) v.findViewById(R.id.day_text);
                holder.status = (TextView) v.findViewById(R.id.statusTextView);
                holder.amount = (TextView) v.findViewById(R.id.amountTextView);
                holder.name = (TextView) v.findViewById(R.id.nameTextView);
                v.setTag(holder);
            }

            // Both fresh and recycled data rows carry the holder set at inflation, so each
            // inflated view looks up its children only once.
            ViewHolder holder = (ViewHolder) v.getTag();

            String name = w.item.accountName;
            String number = w.item.accountNumber;
            
            holder.name.setText(name + " - " + number);
            
            String monthText = AndroidUtils.getFormattedMonth(context, w.item.submittedDateTime);
            holder.month.setText(monthText);
            
            String dayText = AndroidUtils.getFormattedDay(context, w.item.submittedDateTime);
            holder.day.setText(dayText);
            
            holder.status.setText(w.item.depositStatus.name());
            holder.status.setVisibility(View.VISIBLE);
            
            // Same dollar pattern as the detail screen; for example 50 shows as $50.00.
            DecimalFormat format = new DecimalFormat("$#,##0.00");
            holder.amount.setText(format.format(w.item.amount));
            
            if (viewType != DIVIDER_VIEW_TYPE)
            {
	            // A data row closes its group when it is the final row or the next row is a
	            // header; the short-circuit keeps position + 1 from being read past the end. For
	            // rows H, D, D, H, D, positions 2 and 4 count as last and position 1 does not.
	            boolean isLast = position == list.size() - 1;
	            isLast = isLast || getItemViewType(position + 1) == DIVIDER_VIEW_TYPE;
	            // The decorator's return value replaces v, so whatever it returns is the view
	            // handed back to the list.
	            v = DropShadowExpandableAdapterDecorator.decorate(context, isLast, parent, v);
            }
        }

        return v;
    }
    
    
    /**
     * Holds the five text views of an inflated data row, so binding a recycled row skips
     * findViewById.
     */
    class ViewHolder
    {
        public TextView month;
        public TextView day;
        public TextView status;
        public TextView amount;
        public TextView name;
    }
}
