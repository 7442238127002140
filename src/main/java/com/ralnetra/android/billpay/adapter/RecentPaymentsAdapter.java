/*
 * Feeds a list of recent bill payments from an array that starts empty and is replaced whole by
 * setPayments, which redraws the list. Each row shows the payment date split into month and day
 * and the biller's name with account number. For Filed payments it then shows fixed marked-as-paid
 * texts; for all others it shows a formatted amount and the status.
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
import com.ralnetra.android.common.util.AndroidUtils;

import java.text.DecimalFormat;

public class RecentPaymentsAdapter extends BaseAdapter
{

    /**
     * Starts as an empty array so getCount returns 0 before the first setPayments call.
     */
    private Payment[] payments = new Payment[0];

    private Context context;

    public RecentPaymentsAdapter(Context context)
    {
        this.context = context;
    }

    @Override
    public int getCount()
    {
        return payments.length;
    }

    @Override
    public Object getItem(int position)
    {
        return payments[position];
    }

    @Override
    public long getItemId(int id)
    {
        // The position serves as the id.
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View returned = convertView;
        // Inflates only when no recycled row is passed in. The holder on the row's tag keeps the
        // five text views so reused rows skip findViewById.
        if(returned == null)
        {
            returned = LayoutInflater.from(context).inflate(R.layout.billpay_recent_payments_line_item_view,
                    parent, false);

            ViewHolder holder = new ViewHolder();
            holder.monthText = (TextView) returned.findViewById(R.id.month_text);
            holder.dayText = (TextView) returned.findViewById(R.id.day_text);
            holder.payee = (TextView) returned.findViewById(R.id.payeeTextView);
            holder.amount = (TextView) returned.findViewById(R.id.amountTextView);
            holder.status = (TextView) returned.findViewById(R.id.statusTextView);

            returned.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) returned.getTag();

        // getItem is declared to return Object, hence the cast.
        Payment payment = (Payment) getItem(position);

        holder.monthText.setText(AndroidUtils.getFormattedMonth(context, payment.paymentDate));
        holder.dayText.setText(AndroidUtils.getFormattedDay(context, payment.paymentDate));
        holder.payee.setText(payment.biller.getDisplayNameWithAccountNumber());

        // Filed payments show fixed strings in both the amount and status fields instead of an
        // amount.
        if(payment.paymentStatus == Payment.Status.Filed)
        {
            holder.amount.setText(context.getString(R.string.filed_text));
            holder.status.setText(context.getString(R.string.billpay_payment_status_marked_as_paid_text));
        }
        else
        {
            // The dollar sign is literal in the pattern. Grouping and two decimals are forced, so
            // in a locale with comma grouping and dot decimals, 1234.5 becomes "$1,234.50" and 0
            // becomes "$0.00".
            StringBuilder builder = new StringBuilder(new DecimalFormat("$#,##0.00").format(payment.amount));
            holder.amount.setText(builder.toString());
            holder.amount.setVisibility(View.VISIBLE);
            holder.status.setText(payment.paymentStatus.toString());
        }

        return returned;
    }

    /**
     * Replaces the whole array and calls notifyDataSetChanged so the list re-reads the count and
     * rebinds rows.
     */
    public void setPayments(Payment[] payments)
    {
        this.payments = payments;

        notifyDataSetChanged();
    }

    private static class ViewHolder
    {
        public TextView monthText;
        public TextView dayText;
        public TextView payee;
        public TextView amount;
        public TextView status;
    }
}
