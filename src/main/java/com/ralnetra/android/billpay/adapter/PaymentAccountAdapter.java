/*
 * Lists bank accounts to choose the payment source, each row showing the account's display name
 * with number and its balance as currency. Rows are recycled through a holder in the view tag, and
 * replacing the array refreshes the list at once.
 */
package com.ralnetra.android.billpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.rest.BankAccount;

import java.text.DecimalFormat;

public class PaymentAccountAdapter extends BaseAdapter {
    private BankAccount[] accounts;
    private Context context;

    public PaymentAccountAdapter(Context context, BankAccount[] accounts) {
        this.context = context;
        setAccounts(accounts);
    }

    @Override
    public int getCount() {
        return accounts.length;
    }

    @Override
    public Object getItem(int position) {
        return accounts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are cached once.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.billpay_payment_account_selection_item_view, parent, false);
            holder = new ViewHolder();
            holder.accountName = (TextView) convertView.findViewById(R.id.accountNameTextView);
            holder.balanceTextView = (TextView) convertView.findViewById(R.id.balanceTextView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BankAccount account = (BankAccount) getItem(position);
        holder.accountName.setText(account.getDisplayNameWithAccountNumber());
        // Formats 1500 as "$1,500.00"; a new formatter is built on every bind.
        holder.balanceTextView.setText(new DecimalFormat("$#,##0.00").format(account.accountBalance));

        return convertView;
    }

    /**
     * Being final, this method cannot be replaced by a subclass override when the constructor
     * calls it. notifyDataSetChanged makes the list redraw with the new array.
     */
    public final void setAccounts(BankAccount[] accounts) {
        this.accounts = accounts;
        this.notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView accountName;
        TextView balanceTextView;
    }
}
