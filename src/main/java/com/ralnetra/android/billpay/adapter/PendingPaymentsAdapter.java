/*
 * Lists pending bill payments, one row per payment with date, payee, amount, status and source
 * account. setPayments replaces the array and addPayments appends to it; both end in
 * notifyDataSetChanged so the list redraws. getView reads each Payment through getItem and fills a
 * holder cached in the row's tag.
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
import java.util.ArrayList;
import java.util.Arrays;

public class PendingPaymentsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts as an empty array so the list can be shown before any payments are set.
     */
    private Payment[] payments = new Payment[0];

    public PendingPaymentsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null array is treated as empty, so setPayments(null) leaves the list blank.
        return payments == null ? 0 : payments.length;
    }

    @Override
    public Payment getItem(int position) {
        return payments == null ? null : payments[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.billpay_pending_payments_line_item_view, parent, false);
            holder = new ViewHolder();
            holder.monthText = (TextView) convertView.findViewById(R.id.month_text);
            holder.dayText = (TextView) convertView.findViewById(R.id.day_text);
            holder.payee = (TextView) convertView.findViewById(R.id.payeeTextView);
            holder.amount = (TextView) convertView.findViewById(R.id.amountTextView);
            holder.status = (TextView) convertView.findViewById(R.id.statusTextView);
            holder.account = (TextView) convertView.findViewById(R.id.accountTextView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Payment payment = getItem(position);

        holder.monthText.setText(AndroidUtils.getFormattedMonth(context, payment.paymentDate));
        holder.dayText.setText(AndroidUtils.getFormattedDay(context, payment.paymentDate));
        // The pattern renders 42.5 as "$42.50".
        StringBuilder amountText = new StringBuilder(new DecimalFormat("$#,##0.00").format(payment.amount));
        holder.amount.setText(amountText.toString());
        holder.payee.setText(payment.biller.getDisplayNameWithAccountNumber());
        // Only the in-process status gets a localized string here; any other status shows the enum
        // constant's name as is, such as Pending.
        if (payment.paymentStatus == Payment.Status.InProcess) {
            String inProcess = context.getString(R.string.billpay_payment_status_in_process_text);
            holder.status.setText(inProcess);
        } else {
            String statusText = payment.paymentStatus.name();
            holder.status.setText(statusText);
        } 
        // The pay-from format string wraps the account's display name and number.
        holder.account.setText(String.format(context.getString(R.string.billpay_pay_from_text), payment.bankAccount.getDisplayNameWithAccountNumber()));

        return convertView;
    }

    public void setPayments(Payment[] payments) {
        this.payments = payments;
        notifyDataSetChanged();
    }

    /**
     * Existing payments come first and new ones follow in their order, so 2 held and 3 added give
     * 5, with the added ones at positions 2 to 4. The combined list goes into a new array before
     * setPayments, which then notifies the list.
     */
    public void addPayments(Payment[] payments) {
        ArrayList<Payment> aggregate = new ArrayList<Payment>();
        aggregate.addAll(Arrays.asList(this.payments));
        aggregate.addAll(Arrays.asList(payments));
        setPayments(aggregate.toArray(new Payment[0]));
    }

    private static class ViewHolder {
        public TextView monthText;
        public TextView dayText;
        public TextView payee;
        public TextView amount;
        public TextView status;
        public TextView account;
    }
}
