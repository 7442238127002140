package com.ralnetra.android.cardmanagement.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.model.Account;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the accounts a debit card request may use (savings to link, or an account to pay the
 * shipping fee) by name, product and available balance. Row ids are list positions.
 */
public class EligibleAccountSelectionAdapter extends BaseAdapter {
	private Context context;
	private List<Account> accounts = new ArrayList<Account>();
	/**
	 * Balances are shown with grouping and two decimals, e.g. 1234.5 as "$1,234.50".
	 */
	private DecimalFormat formatter = new DecimalFormat("$#,##0.00");

	public EligibleAccountSelectionAdapter(Context context, List<Account> accounts) {
		super();
		this.context = context;
		this.accounts = accounts;
	}

	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public Object getItem(int position) {
		return accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(this.context).inflate(
					R.layout.account_list_line_item, parent, false);
			holder = new ViewHolder();
			holder.accountName = (TextView) v.findViewById(R.id.accountNameTextView);
			holder.balanceDescription = (TextView) v.findViewById(R.id.balanceDescriptionTextView);
			holder.balance = (TextView) v.findViewById(R.id.balanceTextView);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		Account account = accounts.get(position);
		holder.accountName.setText(account.getDisplayNameWithAccountNumber());
		holder.balanceDescription.setText(account.productName);
		holder.balance.setText(formatter.format(account.availableBalance));

		return v;
	}

	class ViewHolder {
		TextView accountName;
		TextView balanceDescription;
		TextView balance;
	}
}
