/*
 * Shows a list of RateInfo entries in product_item rows. updateRates replaces the backing list and
 * refreshes the list. getCount and getItem read that list, not ArrayAdapter's own storage. getView
 * reuses rows through a holder kept in each view's tag.
 */
package com.ralnetra.android.rates.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.rates.rest.Product.RateInfo;

import java.util.List;

public class RatesProductAdapter extends ArrayAdapter<RateInfo> {

	/**
	 * Null until updateRates is called. The super constructor is never given items, so this list
	 * is the only data source; while it is null the list shows no rows.
	 */
	private List<RateInfo> featuredRates;

	public RatesProductAdapter(Context context) {
		super(context, R.layout.product_item);
	}

	public void updateRates(List<RateInfo> featuredRates) {
		this.featuredRates = featuredRates;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return featuredRates != null ? featuredRates.size() : 0;
	}

	@Override
	public RateInfo getItem(int position) {
		return featuredRates != null ? featuredRates.get(position) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when there is no recycled view. Its four TextViews are looked
		// up once and cached in the tag, so reused rows skip findViewById.
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.product_item,
					null);
			RatesListItemHolder holder = new RatesListItemHolder();
			holder.descText = (TextView) convertView
					.findViewById(R.id.rate_desc_text);
			holder.termDescText = (TextView) convertView
					.findViewById(R.id.rate_term_desc_text);
			holder.rateText = (TextView) convertView
					.findViewById(R.id.rate_rate_text);
			holder.rateValueText = (TextView) convertView
					.findViewById(R.id.rate_value_text);
			convertView.setTag(holder);
		}

		RatesListItemHolder holder = (RatesListItemHolder) convertView.getTag();
		RateInfo featuredRate = getItem(position);

		holder.descText.setText(featuredRate.productName.trim());
		// A term description that is empty or exactly "None" is treated as absent and collapsed.
		// The else branch sets VISIBLE explicitly because a recycled row may have been hidden for
		// an earlier item.
		if (TextUtils.isEmpty(featuredRate.termDesc) || featuredRate.termDesc.equals("None")) {
			holder.termDescText.setVisibility(View.GONE);
		} else {
			holder.termDescText.setText(featuredRate.termDesc);
			holder.termDescText.setVisibility(View.VISIBLE);
		}

		holder.rateText.setText(featuredRate.getRateText(getContext()
				.getResources()));
		// Appends a percent sign to the rate's string form; for example, a rate of 3.25 shows as
		// 3.25%.
		holder.rateValueText.setText(featuredRate.rate + "%");

		return convertView;
	}

	/**
	 * Holder for views in the list item.
	 */
	private class RatesListItemHolder {
		private TextView descText;
		private TextView termDescText;
		private TextView rateText;
		private TextView rateValueText;
	}

}
