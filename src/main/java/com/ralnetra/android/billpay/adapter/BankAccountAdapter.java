/*
 * Renders an array of bank accounts as rows showing the account's display name with number, an
 * available-balance caption and the balance as currency. getView inflates a row once, caches its
 * four text views in a holder kept in the tag, and rebinds them on each call. Accounts can be
 * replaced through the setter, which does not notify the list.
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

public class BankAccountAdapter extends BaseAdapter {
	private Context context;
	private BankAccount[] accounts = new BankAccount[0];
	
	public BankAccountAdapter(Context context, BankAccount[] accounts) {
		this.context = context;
		this.accounts = accounts;
	}
	
	/**
	 * getCount reads accounts.length, so an array must be set through setAccounts before the list
	 * is drawn.
	 */
	public BankAccountAdapter(Context context) {
		this(context, null);
	}

    public BankAccount[] getAccounts() {
        return accounts;
    }

    public void setAccounts(BankAccount[] accounts) {
        this.accounts = accounts;
    }

	@Override
	public int getCount() {
		return this.accounts.length;
	}

	@Override
	public Object getItem(int position) {
		return this.accounts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AccountViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.account_list_line_item, parent, false);
			holder = new AccountViewHolder();
			holder.accountName = (TextView) convertView.findViewById(R.id.accountNameTextView);
			holder.balanceDescription = (TextView) convertView.findViewById(R.id.balanceDescriptionTextView);
			holder.balanceTextView = (TextView) convertView.findViewById(R.id.balanceTextView);
			holder.balanceCRTextView = (TextView) convertView.findViewById(R.id.balanceCRTextView);
			convertView.setTag(holder);
		} else {
			holder = (AccountViewHolder) convertView.getTag();
		}
		BankAccount account = (BankAccount) getItem(position);
		holder.accountName.setText(account.getDisplayNameWithAccountNumber());
		holder.balanceDescription.setText(context.getString(R.string.available_balance_description_text));
		holder.balanceTextView.setVisibility(View.VISIBLE);
		// The pattern turns 1234.5 into "$1,234.50"; a negative value gets the default minus
		// prefix, so -1234.5 becomes "-$1,234.50".
		DecimalFormat currencyFormatter = new DecimalFormat("$#,##0.00");
		String accountBalanceDisplayText = null;
		// Negative balances are drawn in red and others in black. The colour is set on every bind
		// because a recycled row may still carry the previous account's colour.
		if (account.accountBalance < 0) {
			holder.balanceTextView.setTextColor(context.getResources().getColor(R.color.nfcu_red));
			accountBalanceDisplayText = currencyFormatter.format(account.accountBalance);
			// The CR view is hidden in both branches, so it never shows for any account.
			holder.balanceCRTextView.setVisibility(View.GONE);
		} else {
			holder.balanceTextView.setTextColor(context.getResources().getColor(R.color.black));
			holder.balanceCRTextView.setVisibility(View.GONE);
			accountBalanceDisplayText = currencyFormatter.format(account.accountBalance);
		}
		holder.balanceTextView.setText(accountBalanceDisplayText);
		return convertView;
	}
	
	private class AccountViewHolder {
		TextView accountName;
		TextView balanceDescription;
		TextView balanceTextView;
		TextView balanceCRTextView;		
	}
}
