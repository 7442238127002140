/*
 * Shows e-bills and reminders in one list: e-bill rows first, then a header counting the
 * reminders, then the reminder rows. setEbillsAndReminders supplies one array with the e-bills at
 * its start, plus how many there are. getCount, getItem and getItemViewType use that number to
 * place the header at position numOfEbills and to shift later positions back by one into the
 * array. getView binds biller name, nickname, amount due and a locale-formatted due date, choosing
 * the row kind by the item's class.
 */
package com.ralnetra.android.billpay.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.rest.Ebill;
import com.ralnetra.android.billpay.rest.Reminder;
import com.ralnetra.android.common.adapter.DropShadowAdapterDecorator;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class EbillsAndRemindersAdapter extends BaseAdapter {
	private static final String TAG = EbillsAndRemindersAdapter.class.getSimpleName();
	private static final int HEADER_VIEW_TYPE = 1;
	private static final int REGULAR_VIEW_TYPE = 0;
	private DecimalFormat currencyFormatter = new DecimalFormat("$#,##0.00");
	/**
	 * Date format from the device's locale settings, used to display dates parsed by dateParser.
	 */
	private DateFormat dateFormatter;
	/**
	 * Due dates arrive as text in year-month-day form and are parsed with this pattern.
	 */
	SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd");
	private Context context;
	private Object[] ebillsReminders = new Object[0];
	private int numOfEbills = 0;
	
	private class ViewHolder {
		TextView accountName;
		TextView accountNickName;
		TextView accountBalance;
        TextView dueDate;
	}

	public EbillsAndRemindersAdapter(Context context) {
		this.context = context;
        dateFormatter = android.text.format.DateFormat.getDateFormat(context);
	}
	
	/**
	 * The first numOfEbills entries are expected to be e-bills. The list is not notified here, so
	 * the caller must refresh it.
	 */
	public void setEbillsAndReminders(Object[] ebillsReminders, int numOfEbills) {
		this.ebillsReminders = ebillsReminders;
		this.numOfEbills = numOfEbills;
	}
	
	@Override
	public int getCount() { 
		// A header row is added only when reminders exist. With 5 entries of which 2 are e-bills
		// the count is 6; with 2 entries that are both e-bills it stays 2 and no header position
		// exists.
		return this.ebillsReminders.length - this.numOfEbills > 0 ? this.ebillsReminders.length+1 : this.ebillsReminders.length;	
	}

	@Override
	public Object getItem(int index) {
		// Positions before the header index the array directly, and positions after it subtract
		// one. With 2 e-bills, positions 3 to 5 read entries 2 to 4.
		return index < this.numOfEbills ? this.ebillsReminders[index] : this.ebillsReminders[index-1];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int index) {
	     // Only the position equal to numOfEbills is the header.
	     return index != this.numOfEbills ? REGULAR_VIEW_TYPE : HEADER_VIEW_TYPE;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int index) {
	    return getItemViewType(index) == REGULAR_VIEW_TYPE;
	}
	
	@Override
	public int getViewTypeCount() { 
		return 2; 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
				case REGULAR_VIEW_TYPE:
					convertView = LayoutInflater.from(context).inflate(R.layout.billpay_list_line_item, parent, false);
					ViewHolder holder = new ViewHolder();
					holder.accountName = (TextView) convertView.findViewById(R.id.billerNameTextView);
					holder.accountNickName = (TextView) convertView.findViewById(R.id.billerNickNameTextView);
					holder.dueDate = (TextView) convertView.findViewById(R.id.dueDate);
					holder.accountBalance = (TextView) convertView.findViewById(R.id.amountDueTextView);
					convertView.setTag(holder);
					break;
				case HEADER_VIEW_TYPE:
                    convertView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.transfer_account_selection_header_view, parent, false);
					break;
			}
		}
				
		if (type != HEADER_VIEW_TYPE) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (getItem(position) instanceof Ebill) { // ebill
				Ebill ebillItem = (Ebill)getItem(position);
				holder.accountName.setText(ebillItem.billerDetail.getDisplayNameWithAccountNumber());
                if(ebillItem.billerDetail.billerNickname != null) {
                    holder.accountNickName.setVisibility(View.VISIBLE);
                    holder.accountNickName.setText(ebillItem.billerDetail.billerNickname);
                } else {
                    holder.accountNickName.setVisibility(View.GONE);
                }
				holder.accountBalance.setText(currencyFormatter.format(ebillItem.amountDue));
				try {
                    // Any exception, including a parse failure or a null due date, falls into the
                    // catch, which shows the not-available text and logs the raw value.
                    holder.dueDate.setText(String.format(context.getString(R.string.billpay_ebills_due_text), dateFormatter.format(dateParser.parse(ebillItem.dueDate))));
				} catch (Exception e) {
                    holder.dueDate.setText(context.getText(R.string.not_available_text));
					Log.w(TAG, "Problems parsing ebills due date field '" + ebillItem.dueDate + "'");
				}
                // The background is set on every bind because e-bill and reminder rows share and
                // recycle the same layout but differ here.
                convertView.setBackgroundResource(R.drawable.list_selector_background);
                // E-bill rows pass the e-bill count, while reminder rows below pass the full count
                // including the header.
                convertView = DropShadowAdapterDecorator.decorate(context, position, numOfEbills, parent, convertView);				
			} else { // reminder
				Reminder reminderItem = (Reminder)getItem(position);
				holder.accountName.setText(reminderItem.biller.getDisplayNameWithAccountNumber());
                if(reminderItem.biller.billerNickname != null) {
                    holder.accountNickName.setVisibility(View.VISIBLE);
                    holder.accountNickName.setText(reminderItem.biller.billerNickname);
                } else {
                    holder.accountNickName.setVisibility(View.GONE);
                }
				holder.accountBalance.setText(currencyFormatter.format(reminderItem.amountDue));
				try {
                    holder.dueDate.setText(String.format(context.getString(R.string.billpay_ebills_due_text), dateFormatter.format(dateParser.parse(reminderItem.dueDate))));
				} catch (Exception e) {
                    holder.dueDate.setText(context.getText(R.string.not_available_text));
					Log.w(TAG, "Problems parsing ebills due date field '" + reminderItem.dueDate + "'");
				}
                convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
                convertView = DropShadowAdapterDecorator.decorate(context, position, getCount(), parent, convertView);
			}
		} else {
	        TextView headerText = (TextView)convertView.findViewById(R.id.textView1);
	        // The number shown is the reminder count: array length minus e-bills.
	        headerText.setText(String.format(context.getResources().getString(R.string.billpay_reminders_subheader_text), this.ebillsReminders.length - this.numOfEbills));
		}
		
		return convertView;
	}

}
