/*
 * Binds an array of reward redemptions to list rows, one row per array element, showing the
 * redemption date split into month and day, the amount and the description. The rewards type given
 * at construction decides, for every row alike, whether amounts are shown as currency or as
 * points.
 */
package com.ralnetra.android.cardmanagement.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.cardmanagement.rest.CCRewardsHistoryOperation;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.model.Account;

import java.text.DecimalFormat;

public class CCRewardsHistoryAdapter extends BaseAdapter {
	/**
	 * The empty array is replaced by the caller's array in the constructor, and getCount, getItem
	 * and getView index that array directly.
	 */
	private CCRewardsHistoryOperation.Response.Payload.Data.Redemption[] redemptions = new CCRewardsHistoryOperation.Response.Payload.Data.Redemption[0];
	private Context context;
	private Account.CreditCardDetails.RewardsType type;

	public CCRewardsHistoryAdapter(
			CCRewardsHistoryOperation.Response.Payload.Data.Redemption[] redemptions,
			Context context, Account.CreditCardDetails.RewardsType type) {
		super();
		this.redemptions = redemptions;
		this.context = context;
		this.type = type;
	}

	@Override
	public int getCount() {
		return redemptions.length;
	}

	@Override
	public Object getItem(int position) {
		return redemptions[position];
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id names a row slot, not a particular redemption.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder = null;
		// Only a freshly inflated row needs its text views looked up; storing the holder as the
		// view tag lets recycled rows reuse those lookups.
		if (v == null) {
			v = LayoutInflater.from(this.context).inflate(
					R.layout.ccrewards_history_line_item, parent, false);
			holder = new ViewHolder();
			holder.month = (TextView) v.findViewById(R.id.month_text);
			holder.day = (TextView) v.findViewById(R.id.day_text);
			holder.amount = (TextView) v.findViewById(R.id.amount_text);
			holder.description = (TextView) v
					.findViewById(R.id.description_text);
			v.setTag(holder);
		}
		holder = (ViewHolder) v.getTag();

		holder.month.setText(AndroidUtils.getFormattedMonth(context,
				redemptions[position].redeemDate));
		holder.day.setText(AndroidUtils.getFormattedDay(context,
				redemptions[position].redeemDate));

		// Cash rewards are shown as currency, other reward types as points
		if (type == Account.CreditCardDetails.RewardsType.C) {
			// Currency always shows grouping and two decimals, so an amount of 1234.5 becomes
			// $1,234.50.
			holder.amount.setText(new DecimalFormat("$#,##0.00")
					.format(redemptions[position].amount));
		} else {
			// Points keep grouping but drop trailing zeros, so 1234.5 shows as 1,234.5 and
			// 1234.567 rounds to 1,234.57.
			holder.amount.setText(new DecimalFormat("###,###,###.##")
					.format(redemptions[position].amount));
		}

		holder.description.setText(redemptions[position].redeemDesc);

		return v;
	}

	class ViewHolder {
		TextView month;
		TextView day;
		TextView amount;
		TextView description;
	}
}
