/*
 * Shows tracked rates in product_item rows, filling three text views per row. A tag object created
 * with each new row holds those views. It sets their text and then hides any view whose text is
 * empty, so each empty field collapses its own line.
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

import java.util.List;

/**
 * Custom array adapter for rates in a list view. Supports updating rates
 * without re-initializing the adapter.
 */
public class TrackedRatesAdapter extends ArrayAdapter<RateInfo> {

	/**
	 * Null until updateRates runs, and getCount treats null as zero rows.
	 */
	private List<RateInfo> trackedRates;

	public TrackedRatesAdapter(Context context) {
		super(context, R.layout.product_item);
	}

	/**
	 * Update the rates and notify data set changed.
	 *
	 * @param trackedRates
	 */
	public void updateRates(List<RateInfo> trackedRates) {
		this.trackedRates = trackedRates;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return trackedRates != null ? trackedRates.size() : 0;
	}

	@Override
	public RateInfo getItem(int position) {
		return trackedRates != null ? trackedRates.get(position) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		RatesListItemTag tag;

		// A new row builds its tag from the freshly inflated views; a recycled row reuses the tag
		// already stored on it.
		if (view == null) {
			view = View.inflate(getContext(), R.layout.product_item, null);
			tag = new RatesListItemTag((TextView) view
					.findViewById(R.id.rate_desc_text),
					(TextView) view.findViewById(R.id.rate_term_desc_text),
					(TextView) view.findViewById(R.id.rate_rate_text));
			view.setTag(tag);
		} else {
			tag = (RatesListItemTag) view.getTag();
		}

		RateInfo rateInfo = getItem(position);
		String desc = rateInfo.termDesc;
		// A "None" description, or any description on a checking product, becomes an empty string
		// so updateVisibility hides the term line. A null description skips this check and is
		// passed on as is.
		if (desc != null
				&& (desc.equals("None") || rateInfo.productType == TypeType.CHK)) {
			desc = "";
		}

		// The product name, the adjusted description and the resource-based rate text are written
		// together so visibility is recomputed from the new values.
		tag.updateValues(rateInfo.productName, desc,
				rateInfo.getRateText(getContext().getResources()));

		return view;
	}

	/**
	 * Data class for values displayed in a list item.
	 */
	private class RatesListItemTag {

		private TextView descText;
		private TextView termDescText;
		private TextView rateText;

		public RatesListItemTag(TextView descText, TextView termDescText,
				TextView rateText) {
			this.descText = descText;
			this.termDescText = termDescText;
			this.rateText = rateText;
			// Runs once at creation so the visibility of a new row matches whatever text the
			// layout starts with.
			updateVisibility();
		}

		public void updateValues(String desc, String termDesc, String rate) {
			descText.setText(desc);
			termDescText.setText(termDesc);
			rateText.setText(rate);
			// Visibility must be recomputed after the texts are set, because it reads the text
			// currently held by each view.
			updateVisibility();
		}

		/**
		 * Hides or shows views if they have no text set.
		 */
		public void updateVisibility() {
			// Only the term and rate lines can collapse; the description line always stays
			// visible.
			termDescText
					.setVisibility(TextUtils.isEmpty(termDescText.getText()) ? View.GONE
							: View.VISIBLE);
			rateText.setVisibility(TextUtils.isEmpty(rateText.getText()) ? View.GONE
					: View.VISIBLE);
		}

	}

}
