/*
 * Lays out a biller's payments as one flat list with two sections, pending then recent, each led
 * by a header row. setupPayments rebuilds the list of Wrapper entries from the two arrays, and
 * getItemViewType, isEnabled and getView all read that list: an entry with a null item is a
 * header, otherwise its status picks the pending or recent row layout. Pending rows add
 * confirmation and account text on top of the date, amount and status fields that setupBasics
 * fills. setPayments swaps the arrays, rebuilds the list and notifies it.
 */
package com.ralnetra.android.billpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.rest.Payment;
import com.ralnetra.android.common.adapter.DropShadowAdapterDecorator;
import com.ralnetra.android.common.util.AndroidUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BillerDetailsPaymentsAdapter extends BaseAdapter {
    /**
     * Three view types let the list recycle headers, pending rows and recent rows separately, so a
     * convertView handed back matches the layout of its position.
     */
    private static final int DIVIDER_VIEW_TYPE = 0;
    private static final int PENDING_VIEW_TYPE = 1;
    private static final int RECENT_VIEW_TYPE = 2;

    private Context context = null;
    private List<Wrapper> list = null;
    private Payment[] pendingPayments;
    private Payment[] recentPayments;
    /**
     * Number of payment rows, pending plus recent, not counting headers; set by setupPayments.
     */
    private int totalCount = 0;

    /**
     * One list row: a header when item is null, otherwise a payment. In both cases status names
     * the section the row belongs to.
     */
    public static class Wrapper {
        public enum Status {
            PENDING, RECENT
        };
        
        public Payment item;
        public Status status;
    }

    public BillerDetailsPaymentsAdapter(Context context, Payment[] pendingPayments, Payment[] recentPayments) {
        this.context = context;
        this.pendingPayments = pendingPayments;
        this.recentPayments = recentPayments;
        setupPayments();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        if(list.get(position).item != null) {
            Wrapper w = list.get(position);
            type = w.status == Wrapper.Status.PENDING ? PENDING_VIEW_TYPE : RECENT_VIEW_TYPE;
        } else {
            type = DIVIDER_VIEW_TYPE;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers are not clickable; only rows carrying a payment are enabled.
        return list.get(position).item != null ? true : false;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewtype = getItemViewType(position);
        // Headers and payment rows are both wrappers, so this cast holds for every position.
        Wrapper w = (Wrapper) getItem(position);

        if (viewtype == DIVIDER_VIEW_TYPE) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.generic_list_text_separator_view, parent, false);
            }
            String headerText = null;
            // The header's section comes from the wrapper status, so one separator layout can show
            // either title.
            switch(w.status) {
                case PENDING:
                    headerText = context.getString(R.string.billpay_payment_status_pending_payments_text);
                    break;

                case RECENT:
                    headerText = context.getString(R.string.billpay_payment_status_recent_text);
                    break;
            }
            ((TextView) convertView.findViewById(R.id.text)).setText(headerText);
        } else if(viewtype == PENDING_VIEW_TYPE) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.billpay_biller_details_pending_item_view, parent, false);
                PendingViewHolder holder = new PendingViewHolder();
                holder.monthText = (TextView) convertView.findViewById(R.id.month_text);
                holder.dayText = (TextView) convertView.findViewById(R.id.day_text);
                holder.amount = (TextView) convertView.findViewById(R.id.amountTextView);
                holder.confirmation = (TextView) convertView.findViewById(R.id.confirmationTextView);
                holder.account = (TextView) convertView.findViewById(R.id.accountTextView);
                holder.status = (TextView) convertView.findViewById(R.id.statusTextView);
                convertView.setTag(holder);
            }
            PendingViewHolder holder = (PendingViewHolder) convertView.getTag();
            setupBasics(holder, w.item);
            holder.confirmation.setText(String.format(context.getString(R.string.confirmation_number_with_value_text), w.item.confirmationNum));
            holder.account.setText(w.item.bankAccount.getDisplayNameWithAccountNumber());

            // The count passed is the size of the pending section including its header; with 2
            // pending payments it is 3.
            convertView = DropShadowAdapterDecorator.decorate(context, position, pendingPayments.length + 1, parent, convertView);

        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.billpay_biller_details_recent_item_view, parent, false);
                RecentsViewHolder holder = new RecentsViewHolder();
                holder.monthText = (TextView) convertView.findViewById(R.id.month_text);
                holder.dayText = (TextView) convertView.findViewById(R.id.day_text);
                holder.amount = (TextView) convertView.findViewById(R.id.amountTextView);
                holder.status = (TextView) convertView.findViewById(R.id.statusTextView);
                convertView.setTag(holder);
            }
            RecentsViewHolder holder = (RecentsViewHolder) convertView.getTag();
            setupBasics(holder, w.item);
            // Count of every row in the list: payments plus the recent header, plus one more when
            // a pending header exists. With 2 pending and 3 recent payments this is 5 + 1 + 1 = 7,
            // matching the 7 entries setupPayments builds.
            int count = totalCount + 1;

            if(pendingPayments != null && pendingPayments.length > 0) count++;

            convertView = DropShadowAdapterDecorator.decorate(context, position, count, parent, convertView);
        }

        return convertView;
    }

    /**
     * Takes the base holder type so that both PendingViewHolder and RecentsViewHolder can be
     * passed. A filed eBill shows the filed text in place of an amount and a marked-as-paid
     * status. Other payments show their amount as currency and a localized status string picked by
     * paymentStatus.
     */
    private void setupBasics(RecentsViewHolder holder, Payment item) {
        holder.monthText.setText(AndroidUtils.getFormattedMonth(context, item.paymentDate));
        holder.dayText.setText(AndroidUtils.getFormattedDay(context, item.paymentDate));
        
        if (item.isEBill && item.paymentStatus == Payment.Status.Filed) {
        	 holder.amount.setText(context.getString(R.string.filed_text));
             holder.status.setText(R.string.billpay_payment_status_marked_as_paid_text);
        } else {	
	        holder.amount.setText(new DecimalFormat("$#,##0.00").format(item.amount));
	        String status = null;
	        switch(item.paymentStatus) {
	            case InProcess:
	                status = context.getString(R.string.billpay_payment_status_in_process_text);
	                break;
	            case Pending:
	                status = context.getString(R.string.billpay_payment_status_pending_text);
	                break;
	            case Processed:
	                status = context.getString(R.string.billpay_payment_status_processed_text);
	                break;
	            case Filed:
	                status = context.getString(R.string.billpay_payment_status_filed_text);
	                break;
	            case Cancelled:
	                status = context.getString(R.string.billpay_payment_status_canceled_text);
	                break;
	            case Unapproved:
	            	status = context.getString(R.string.billpay_payment_status_unapproved_text);
	            	break;
	        }
	        holder.status.setText(status);
        }
    }
    
    public void setPayments(Payment[] pendingPayments, Payment[] recentPayments) {
        this.pendingPayments = pendingPayments;
        this.recentPayments = recentPayments;
        setupPayments();
        // The list is rebuilt before the notification, so it is already consistent when the view
        // asks for counts again.
        notifyDataSetChanged();    	
    }

    private void setupPayments() {
        // A fresh list is built on each call, so no entries from the previous arrays remain.
        this.totalCount = 0;
        this.list = new ArrayList<Wrapper>();

        // A pending header is only added when the pending array has entries, so null or empty
        // input gives no pending section.
        if(pendingPayments != null && pendingPayments.length > 0) {
            Wrapper wrapper = new Wrapper();
            wrapper.status = Wrapper.Status.PENDING;

            list.add(wrapper);

            for(Payment p: pendingPayments) {
                wrapper = new Wrapper();
                wrapper.status = Wrapper.Status.PENDING;
                wrapper.item = p;
                list.add(wrapper);
            }

            totalCount += pendingPayments.length;
        }

        if(recentPayments != null && recentPayments.length > 0) {
            Wrapper wrapper = new Wrapper();
            wrapper.status = Wrapper.Status.RECENT;

            list.add(wrapper);

            for(Payment p: recentPayments) {
                wrapper = new Wrapper();
                wrapper.status = Wrapper.Status.RECENT;
                wrapper.item = p;
                list.add(wrapper);
            }

            totalCount += recentPayments.length;
        } else if(recentPayments == null || recentPayments.length == 0) {
            Wrapper wrapper = new Wrapper();
            wrapper.status = Wrapper.Status.RECENT;

            list.add(wrapper);
        }
    }

    /**
     * Extends the recent holder with the two extra fields that a pending row shows.
     */
    private class PendingViewHolder extends RecentsViewHolder {
        TextView confirmation;
        TextView account;
    }

    private class RecentsViewHolder {
        TextView monthText;
        TextView dayText;
        TextView amount;
        TextView status;
    }
}
