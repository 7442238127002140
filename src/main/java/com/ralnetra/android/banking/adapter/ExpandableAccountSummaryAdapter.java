/*
 * Builds an expandable list of accounts in which each group header is a category and each child
 * row shows one account's name, balance label and formatted balance. setAccounts rebuilds the
 * groups list from an array, starting a new group whenever the category differs from the previous
 * account's, and then notifies the list. Every get method indexes into that same list, so
 * positions hold only until the next setAccounts call. Group headers show the category, its
 * account count and an open or closed arrow, and child rows are recycled through a holder stored
 * in the view's tag.
 */
package com.ralnetra.android.banking.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.model.Account;
import com.ralnetra.android.model.ProductGroup;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * BaseExpandableListAdapter that groups the account summary by category, with one detail row per account
 *
 */
public class ExpandableAccountSummaryAdapter extends BaseExpandableListAdapter {

	private Context context;

	/**
	 * Groups in input order, each holding a run of consecutive accounts that share one category.
	 */
	private List<Group> groups = new ArrayList<Group>();

	/**
	 * A category label with its accounts; category may be null, since TextUtils.equals in
	 * setAccounts treats two nulls as equal.
	 */
	class Group {
		String category = null;
		ArrayList<Account> accounts = new ArrayList<Account>();
	}

	/**
	 * Caches a child row's text views in the row's tag so recycled rows skip findViewById.
	 */
	class AccountViewHolder {
		TextView accountName;
		TextView balanceDescription;
		TextView balanceTextView;
	}

	public ExpandableAccountSummaryAdapter(Context context) {
		this.context = context;
	}

	public int getGroupCount() {
		return groups.size();
	}

	public int getChildrenCount(int groupPosition) {
		return getGroup(groupPosition).accounts.size();
	}

	public Group getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public Account getChild(int parentPosition, int childPosition) {
		return groups.get(parentPosition).accounts.get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int parentPosition, int childPosition) {
		// The child id is the account's accountId parsed as a long, so it must be a decimal string
		// in long range or Long.parseLong throws NumberFormatException.
		return Long.parseLong(getChild(parentPosition, childPosition).accountId);
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int parentPosition, int childPosition) {
		return true;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final Group group = getGroup(groupPosition);
		// A recycled header is reused as is; its text and arrow are reset on every call, so no
		// stale value survives.
		View parentLineItem = convertView;
		if (parentLineItem == null) {
			final LayoutInflater inflater = LayoutInflater.from(context);
			parentLineItem = inflater.inflate(R.layout.account_summary_and_details_parent_line_item, parent, false);
		}

		TextView catText = (TextView) parentLineItem.findViewById(R.id.accountCategoryTextView);
		ImageView imgView = (ImageView) parentLineItem.findViewById(R.id.expandableIcon);
		// Shows the category plus the number of accounts, e.g. a category X with 3 accounts reads
		// "X (3)".
		catText.setText(group.category + " (" + group.accounts.size() + ")");
		imgView.setImageResource(isExpanded ? R.drawable.arrow_sec_header_open : R.drawable.arrow_sec_header_closed);
		imgView.setVisibility(View.VISIBLE);
		return parentLineItem;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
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
		final Account account = getChild(groupPosition, childPosition);

		// Rows whose account can display details are left non-clickable so the touch reaches the
		// list's own child-click handling; other rows consume the touch themselves.
		if (account.canDisplayAccountDetails()) {
			view.setFocusable(false);
			view.setClickable(false);
		} else {
			view.setFocusable(true);
			view.setClickable(true);
		}

		row.accountName.setText(account.getDisplayNameWithAccountNumber());
		row.balanceDescription.setText(context.getString(account.getDisplayLabelResourceId()));

		// Get the balance
		double balance = account.getDisplayBalance();
		final DecimalFormat formatter = new DecimalFormat("$#,##0.00");

		String balanceText = null;
		// Negative balances in SH, SK, OS, SC or IR groups show in red with their sign, e.g. -12.5
		// formats as -$12.50; in any other group the amount is negated, shown in green and
		// followed by the cr_text string, e.g. $12.50 plus that text. Every branch sets a color,
		// which a recycled row needs.
		if (balance < 0) {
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
		return view;
	}

	public void setAccounts(Account[] accounts) {
		groups.clear();

		for (Account account : accounts) {
			String category = account.accountCategory;
			// IR accounts are grouped by secondaryCategory instead of accountCategory.
			if (account.productGroup == ProductGroup.IR) {
				category = account.secondaryCategory;
			}

			// Only adjacent accounts are merged, because each account is compared only with the
			// last group: categories A, A, B, A give three groups.
			if (groups.size() == 0 || !TextUtils.equals(groups.get(groups.size() - 1).category, category)) {
				Group group = new Group();
				group.category = category;
				groups.add(group);
			}

			groups.get(groups.size() - 1).accounts.add(account);
		}
		notifyDataSetChanged();
	}
}
