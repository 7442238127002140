/*
 * Lists product group keys as single TextView rows. Each key is mapped to a localized label before
 * display. updateRates swaps the backing list, and getCount and getItem read it directly.
 */
package com.ralnetra.android.rates.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralnetra.android.R;

import java.util.List;

public class RatesProductGroupAdapter extends ArrayAdapter<String> {

	private List<String> groups;

	public RatesProductGroupAdapter(Context context) {
		super(context, R.layout.product_group_item);
	}

	public void updateRates(List<String> groups) {
		this.groups = groups;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return groups != null ? groups.size() : 0;
	}

	@Override
	public String getItem(int position) {
		return groups != null ? groups.get(position) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The product_group_item layout's root is itself a TextView, so both a recycled view and a
		// newly inflated one are cast straight to TextView.
		TextView view = (TextView) convertView;

		if (view == null) {
			view = (TextView) View.inflate(getContext(),
					R.layout.product_group_item, null);
		}

		view.setText(getTypeText(getItem(position)));

		return view;
	}

	/**
	 * Maps a group key to its string resource. matches() takes a regex, but these literals contain
	 * no regex metacharacters, so each test acts as an exact whole-string comparison. A key
	 * outside the six, such as "AUTO", yields null.
	 */
	private String getTypeText(String textViewText) {
		Resources res = getContext().getResources();
		return  textViewText.matches("MORTGAGES") ? res.getString(R.string.mortgages) :
				textViewText.matches("LOANS") ? res.getString(R.string.loans) :
				textViewText.matches("EQUITY LOANS") ? res.getString(R.string.equity_loans) :
				textViewText.matches("SAVINGS") ? res.getString(R.string.savings) :
				textViewText.matches("CHECKING") ? res.getString(R.string.checking) :
				textViewText.matches("CREDIT CARDS") ? res.getString(R.string.credit_cards) : null;
	}

}
