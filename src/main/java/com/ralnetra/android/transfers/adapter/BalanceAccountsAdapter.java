/*
 * Turns an array of accounts into list rows, reusing recycled row views through a ViewHolder kept
 * in each view's tag.
 */
package com.ralnetra.android.transfers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.model.Account;

import java.text.DecimalFormat;

/**
 * Adapter used for the credit card selection of a balance transfer: each row shows the card's
 * name with account number and its available credit.
 */
public class BalanceAccountsAdapter extends ArrayAdapter<Account> {

    /**
     * The "$" is a literal prefix with grouped thousands and exactly two decimals; for example
     * -20.5 formats as "-$20.50".
     */
    private DecimalFormat currencyFormatter = new DecimalFormat("$#,##0.00");

    /**
     * Holds the row's three TextViews so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        TextView accountName;
        TextView balanceDescription;
        TextView balance;
    }

    public BalanceAccountsAdapter(Context context, Account[] accounts) {
        super(context, R.layout.account_list_line_item, accounts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with parent but not attached, so the list's layout params apply while the
            // list itself adds the row.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.account_list_line_item, parent, false);
            holder = new ViewHolder();
            holder.accountName = (TextView) convertView.findViewById(R.id.accountNameTextView);
            holder.balanceDescription = (TextView) convertView.findViewById(R.id.balanceDescriptionTextView);
            holder.balance = (TextView) convertView.findViewById(R.id.balanceTextView);
            convertView.setTag(holder);
        } else {
            // A recycled view already carries the holder set in its tag when it was first
            // inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        Account account = getItem(position);
        holder.accountName.setText(account.getDisplayNameWithAccountNumber());
        // Every row shows the same description text; only name and amount vary by account.
        holder.balanceDescription.setText(getContext().getString(R.string.available_balance_credit_description));
        // For a card the available balance is the credit still available, e.g. 1500 shows "$1,500.00".
        holder.balance.setText(currencyFormatter.format(account.availableBalance));
        return convertView;
    }
}
