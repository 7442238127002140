package com.ralnetra.android.banking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.model.Account;
import com.ralnetra.android.model.AccountType;
import com.ralnetra.android.model.ProductGroup;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * BaseAdapter showing the account summary as a flat list
 *
 */
public class FlatAccountSummaryAdapter extends BaseAdapter {

	private Context context;
	private Account[] accounts = new Account[0];

	class AccountViewHolder {
		TextView accountName;
		TextView balanceDescription;
		TextView balanceTextView;
		ImageView selectedAccountCheck;
	}

	public FlatAccountSummaryAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return accounts.length;
	}

	public Object getItem(int position) {
		return accounts[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.account_list_line_item, parent, false);
			final AccountViewHolder row = new AccountViewHolder();
			row.accountName = (TextView) view.findViewById(R.id.accountNameTextView);
			row.balanceDescription = (TextView) view.findViewById(R.id.balanceDescriptionTextView);
			row.balanceTextView = (TextView) view.findViewById(R.id.balanceTextView);

			view.setTag(row);

		}

		final AccountViewHolder row = (AccountViewHolder) view.getTag();
		Account account = (Account) getItem(position);

		// Show Account Name and account number
		row.accountName.setText(account.getDisplayNameWithAccountNumber());

		// Show Balance Label
		if (account.accountType == AccountType.ACH) {
			// ACH rows show the owner in place of a label and drop the balance entirely. The early
			// return skips balance formatting.
			row.balanceDescription.setText(account.accountOwner);
			row.balanceTextView.setVisibility(View.GONE);
			return view;
		}
		// Member accounts show the product name instead of the label
		String balanceDescription =
				(account.accountType == AccountType.Member) ? account.productName : context
						.getString(getDisplayLabelResourceId(account));
		row.balanceDescription.setText(balanceDescription);

		// Hide the balance for member accounts, show it otherwise
		if (account.accountType == AccountType.Member) {
			// INVISIBLE keeps the balance's space in the layout, so member rows line up with the
			// others.
			row.balanceTextView.setVisibility(View.INVISIBLE);
		} else {
			row.balanceTextView.setVisibility(View.VISIBLE);
			// Get the balance
			double balance = getDisplayBalance(account);
			final DecimalFormat formatter = new DecimalFormat("$#,##0.00");

			String balanceText = null;
			if (balance < 0) {
				// Negative balances of SH, SK, OS, SC and IR accounts are shown in red;
				// for all other accounts the amount is shown as a credit in green
				if (account.productGroup == ProductGroup.SH || account.productGroup == ProductGroup.SK
						|| account.productGroup == ProductGroup.OS || account.productGroup == ProductGroup.SC
						|| account.productGroup == ProductGroup.IR) {
					row.balanceTextView.setTextColor(context.getResources().getColor(R.color.nfcu_red));
					balanceText = formatter.format(balance);
				} else {
					row.balanceTextView.setTextColor(context.getResources().getColor(R.color.nfcu_green));
					balanceText = formatter.format(balance * -1);
					balanceText += " " + context.getString(R.string.cr_text);
				}
			} else {
				row.balanceTextView.setTextColor(context.getResources().getColor(R.color.black));
				balanceText = formatter.format(balance);
			}
			row.balanceTextView.setText(balanceText);
		}
		return view;
	}

	public void setAccounts(Account[] accounts) {
		// keep only the accounts that have a product group, plus ACH accounts
		ArrayList<Account> temp = new ArrayList<Account>();
		for (Account account : accounts) {
			// Accounts with no product group are dropped unless they are ACH. A null array throws.
			if (account.productGroup != null || account.accountType == AccountType.ACH) {
				temp.add(account);
			}
		}

		this.accounts = new Account[temp.size()];
		this.accounts = temp.toArray(this.accounts);

		notifyDataSetChanged();
	}

	/**
	 * Get display balance
	 * 
	 * @param account
	 * @return Display balance
	 */
	protected double getDisplayBalance(Account account) {
		return account.getDisplayBalance();
	}

	/**
	 * Get display label id for the account
	 * 
	 * @param account
	 * @return Display resource Id
	 */
	protected int getDisplayLabelResourceId(Account account) {
		return account.getDisplayLabelResourceId();
	}
}
