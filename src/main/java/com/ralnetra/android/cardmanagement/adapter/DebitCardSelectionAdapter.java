/*
 * Lists debit cards for selection, one row per card in the supplied list, showing each card's
 * display name and its expiry. Expiry strings arrive as yyyy-MM-dd; one formatter parses them and
 * the other reprints them as month/year inside the expires_text string resource.
 */
package com.ralnetra.android.cardmanagement.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.cardmanagement.model.DebitCardData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DebitCardSelectionAdapter extends BaseAdapter {
	private Context context;
	private List<DebitCardData.DebitCard> debitCards = new ArrayList<DebitCardData.DebitCard>();
	/**
	 * Output pattern of a two-digit month and two-digit year, so a four-digit year is cut to its
	 * last two digits.
	 */
	private SimpleDateFormat dateParser = new SimpleDateFormat("MM/yy");
	/**
	 * Input pattern that the expDate strings of the card data must match.
	 */
	private SimpleDateFormat fromSdf = new SimpleDateFormat("yyyy-MM-dd");

	public DebitCardSelectionAdapter(Context context, List<DebitCardData.DebitCard> debitCards) {
		super();
		this.context = context;
		this.debitCards = debitCards;
	}

	@Override
	public int getCount() {
		return debitCards.size();
	}

	@Override
	public Object getItem(int position) {
		return debitCards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View v = convertView;
		// A new row gets its views looked up once and cached in a ViewHolder tag; a recycled row
		// reads the holder back from its tag.
		if (v == null) {
			v = LayoutInflater.from(this.context).inflate(
					R.layout.debit_card_selection_list_line_item, parent, false);
			holder = new ViewHolder();
			holder.debitCardName = (TextView) v
					.findViewById(R.id.debitCardName);
			holder.expDate = (TextView) v.findViewById(R.id.expDate);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		holder.debitCardName.setText(debitCards.get(position).getDisplayName());
		try {
			holder.expDate.setText(context.getString(R.string.expires_text,
					dateParser.format(fromSdf
							.parse(debitCards.get(position).expDate))));
		} catch (ParseException e) {
			// An expiry that does not match yyyy-MM-dd only prints a stack trace; the card name
			// has already been set above.
			e.printStackTrace();
		}

		return v;
	}

	class ViewHolder {
		TextView debitCardName;
		TextView expDate;

	}
}
