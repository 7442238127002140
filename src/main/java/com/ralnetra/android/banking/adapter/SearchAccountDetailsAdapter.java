package com.ralnetra.android.banking.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.model.Account;
import com.ralnetra.android.model.Account.Transaction;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * A BaseAdapter to display the transactions of an account filtered by a search
 * 
 */
public class SearchAccountDetailsAdapter extends BaseAdapter {
	private static final String TAG = AndroidUtils.createTag(ExpandableAccountDetailsAdapter.class);
	public SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd");

	private Context context;
	private Account account;
	ArrayList<Transaction> transactions;
	private int normalTransPositiveAmountColor;
	private int normalTransNegativeAmountColor;
	private int multiplyAmt;

	class SearchResultsViewHolder {
		View date;
		TextView month;
		TextView day;
		TextView status;
		TextView amount;
		TextView description;
		TextView accountType;
	}

	/**
	 * 
	 * @param context
	 * @param account the account whose transactions are searched
	 */
	public SearchAccountDetailsAdapter(Context context, Account account) {
		this.context = context;
		this.account = account;
		this.transactions = new ArrayList<Transaction>();

		// A null product group throws NullPointerException in this switch.
		switch (account.productGroup) {
		// Credit cards and Loans
			case VS:
			case MC:
			case IL:
			case VL:
			case HE:
			case NV:
				normalTransPositiveAmountColor = context.getResources().getColor(R.color.black);
				normalTransNegativeAmountColor = context.getResources().getColor(R.color.nfcu_green);
				// For cards and loans the shown amount is sign-flipped. A 25.00 charge reads
				// "-$25.00" in black, and a -40.00 payment reads "$40.00" in green.
				multiplyAmt = -1;
				break;
			// IRAs, savings certificates
			case IR:
			case SC:
				normalTransPositiveAmountColor = context.getResources().getColor(R.color.black);
				normalTransNegativeAmountColor = context.getResources().getColor(R.color.black);
				multiplyAmt = 1;
				break;
			// All other accounts
			default:
				normalTransPositiveAmountColor = context.getResources().getColor(R.color.nfcu_green);
				normalTransNegativeAmountColor = context.getResources().getColor(R.color.black);
				multiplyAmt = 1;
				break;
		}
	}

	public int getCount() {
		return this.transactions.size();
	}

	public Object getItem(int position) {
		return this.transactions.get(position);
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.account_details_line_item, parent, false);

			// Create a new view holder instance
			final SearchResultsViewHolder row = new SearchResultsViewHolder();

			// Cache all of the views
			row.date = (View) view.findViewById(R.id.date_layout_container);
			row.month = (TextView) view.findViewById(R.id.month_text);
			row.day = (TextView) view.findViewById(R.id.day_text);
			row.status = (TextView) view.findViewById(R.id.status_text);
			row.amount = (TextView) view.findViewById(R.id.amount_text);
			row.description = (TextView) view.findViewById(R.id.description_text);
			row.accountType = (TextView) view.findViewById(R.id.account_type_text);

			view.setTag(row);
		}

		Transaction currentTransaction;

		// Get the current trans
		final SearchResultsViewHolder row = (SearchResultsViewHolder) view.getTag();
		currentTransaction = transactions.get(position);

		// Set the month and day
		row.month.setText(AndroidUtils.getFormattedMonth(context, currentTransaction.date));
		row.day.setText(AndroidUtils.getFormattedDay(context, currentTransaction.date));

		// Show or hide the status for pending transactions?
		if (currentTransaction.status == Transaction.Status.PENDING) {
			// Show the status and hide the date
			row.status.setText(currentTransaction.status.toString());

			row.status.setVisibility(View.VISIBLE);
			row.date.setVisibility(View.GONE);

			// Set the row bg color
			view.setBackgroundResource(R.color.nfcu_yellow);
		} else {
			// Show the date and hide the status
			row.status.setVisibility(View.GONE);
			row.date.setVisibility(View.VISIBLE);

			// Reset the bg color
			view.setBackgroundResource(R.color.white);
		}

		row.description.setText(currentTransaction.description);
		row.accountType.setText(currentTransaction.displayTransType);

		// Based on the positive or negative, we set the color
		double amt = currentTransaction.amount;
		// The colour follows the raw amount before the flip. A zero amount takes the negative
		// colour.
		if (amt > 0) {
			row.amount.setTextColor(normalTransPositiveAmountColor);
		} else if (amt <= 0) {
			row.amount.setTextColor(normalTransNegativeAmountColor);
		}

		row.amount.setText(new DecimalFormat("$#,##0.00").format(multiplyAmt * amt));

		return view;
	}

	public void filterTransactions(String searchText, Date dateRangeFrom, Date dateRangeTo) {
		// With no account or no transactions, the current list is left as it is rather than
		// cleared.
		if (account != null && account.transactions != null && account.transactions.length > 0) {
			ArrayList<Transaction> filteredTrans = new ArrayList<Transaction>();

			// searchText must not be null. Both dates are needed for a date filter. With empty
			// text and an incomplete range, every transaction is kept. With text and an incomplete
			// range, only the text filter applies.
			if ((dateRangeFrom != null && dateRangeTo != null) || (searchText.length() <= 0)) {
				if ((dateRangeFrom != null && dateRangeTo != null) && searchText.length() < 1) {
					// date search with values
					// text search with empty string
					for (Transaction t : account.transactions) {
						if (dateRangeSearch(t, dateRangeFrom, dateRangeTo)) {
							filteredTrans.add(t);
						}
					}
				} else if ((dateRangeFrom != null && dateRangeTo != null) && searchText.length() > 0) {
					// date search with values
					// text search with values
					for (Transaction t : account.transactions) {
						if (textSearch(t, searchText) && dateRangeSearch(t, dateRangeFrom, dateRangeTo)) {
							filteredTrans.add(t);
						}
					}
				} else {
					// incomplete dates and empty text
					for (Transaction t : account.transactions) {
						filteredTrans.add(t);
					}
				}

			} else {
				// incomplete dates, text search with values
				for (Transaction t : account.transactions) {
					if (textSearch(t, searchText)) {
						filteredTrans.add(t);
					}
				}
			}

			transactions = filteredTrans;
			notifyDataSetChanged();
		}
	}

	/**
	 * 
	 * @param t the transaction to check
	 * @param search the text to look for in the transaction
	 * @return boolean , true or false
	 */
	private boolean textSearch(Transaction t, String search) {
		boolean transType = false;
		boolean desc = false;
		boolean date = false;
		boolean amount = false;
		boolean match = false;
		// part 1 search transtype field
		String str = t.displayTransType;
		if (str != null) {
			if (str.toLowerCase(Locale.US).contains(search.toLowerCase(Locale.US))) {
				transType = true;
			}
		}

		// part 2 search description field
		str = t.description;
		if (str != null) {
			if (str.toLowerCase(Locale.US).contains(search.toLowerCase(Locale.US))) {
				desc = true;
			}
		}

		// part 3 search date field
		str = t.getDisplayDate(context);
		if (str != null) {
			if (str.toLowerCase(Locale.US).contains(search.toLowerCase(Locale.US))) {
				date = true;
			}
		}

		// part 4 search amount
		str = String.valueOf(String.format("%.2f", t.amount * multiplyAmt));
		if (str.contains(search.toLowerCase(Locale.US))) {
			amount = true;
		}

		if (transType || desc || date || amount) {
			match = true;
		}

		return match;
	}

	private boolean dateRangeSearch(Transaction t, Date fromDate, Date toDate) {
		boolean match = false;

		Date tranDate;
		try {
			// Parsed dates are midnight, so the range is inclusive at both ends only if toDate is
			// at or after midnight of the last day.
			tranDate = dateParser.parse(t.date);
		} catch (ParseException e) {
			// An unparseable date is treated as the current moment. It matches only when the range
			// covers now.
			tranDate = new Date();
			Log.e(TAG, "Error parsing date : " + t.date);
		}

		if (!tranDate.before(fromDate) && !tranDate.after(toDate)) {
			match = true;
		}

		return match;
	}
}
