/*
 * Shows the rates of one product group in product_item rows. updateRates replaces the list, and
 * getView fills each row through a holder cached in the view tag. Checking products and absent
 * terms hide the term line. The rate caption depends on the rate type.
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
import com.ralnetra.android.rates.rest.Product.TypeType;

import java.util.ArrayList;
import java.util.List;

public class TermRatesAdapter extends ArrayAdapter<RateInfo> {

	/**
	 * Starts as an empty list, so getCount is 0 before the first update. If updateRates is later
	 * passed null, getCount still returns 0.
	 */
	private List<RateInfo> groupRates = new ArrayList<RateInfo>(0);

	public TermRatesAdapter(Context context) {
		super(context, R.layout.product_item);
	}

	public void updateRates(List<RateInfo> groupRates) {
		this.groupRates = groupRates;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return groupRates != null ? groupRates.size() : 0;
	}

	@Override
	public RateInfo getItem(int position) {
		return groupRates != null ? groupRates.get(position) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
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
		RateInfo rateInfo = getItem(position);

		holder.descText.setText(rateInfo.productName.trim());
		// Checking products show no term description
		if (TextUtils.isEmpty(rateInfo.termDesc)
				|| rateInfo.termDesc.equals("None")
				|| rateInfo.productType == TypeType.CHK) {
			// A recycled row keeps its old visibility, so both branches set it explicitly.
			holder.termDescText.setVisibility(View.GONE);
		} else {
			holder.termDescText.setText(rateInfo.termDesc);
			holder.termDescText.setVisibility(View.VISIBLE);
		}

		String rateText;
		// APY rates use the "as high as" caption with an asterisk after the type's string form.
		// Every other type uses "as low as" with the plain type. For example, APY formats the
		// as_high_as string with "APY*".
		switch (rateInfo.rateType) {
		case APY:
			rateText = String.format(getContext().getString(R.string.as_high_as), rateInfo.rateType + "*");
			break;
		default:
			rateText = String.format(getContext().getString(R.string.as_low_as), rateInfo.rateType);
			break;
		}

		holder.rateText.setText(rateText);
		// The value column shows the rate's string form followed by a percent sign, for example
		// 4.1%.
		holder.rateValueText.setText(rateInfo.rate + "%");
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
