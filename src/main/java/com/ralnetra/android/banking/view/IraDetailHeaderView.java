/*
 * Fills the IRA detail header with the balance and five dividend rows read from account.iraDetail:
 * dividends available, last dividend amount and date, and month-to-date and year-to-date figures.
 * It runs only when the account and its productGroup are non-null, and iraDetail must then be
 * non-null as well. hidePaymentButton is called last.
 */
package com.ralnetra.android.banking.view;

import android.support.v4.app.FragmentActivity;

import com.ralnetra.android.R;
import com.ralnetra.android.model.Account;

/**
 * Populates the header for the IRA detail view.
 * 
 * */
public class IraDetailHeaderView extends AccountDetailHeaderBaseView {

	public IraDetailHeaderView(FragmentActivity activity) {
		super(activity);
	}

	@Override
	public void populate(Account account) {
		this.account = account;

		if (account != null && account.productGroup != null) {

			accountLabel.setText(account.getDisplayNameWithAccountNumber());
			
			double balance = account.currentBalance;
			
			mainLabel.setText(R.string.balance_description_text);
			mainValue.setText(currency.format(balance));
			
			// Only a negative balance recolors the value, so -12.50 turns red. Zero or a positive
			// balance sets no color here, so a reused header that once showed a negative balance
			// is not reset.
			if (balance < 0) {
				mainValue.setTextColor(context.getResources().getColor(R.color.nfcu_red));
			}

			setDetailLayoutForDisplay(line1Layout, line1Label, context.getResources()
					.getString(R.string.account_detail_dividends_available), line1Value, currency
					.format(account.iraDetail.redepositInterest), 0);
			setDetailLayoutForDisplay(line2Layout, line2Label, context.getResources()
					.getString(R.string.account_detail_last_dividend_amount), line2Value, currency
					.format(account.iraDetail.lastDividendAmt), 0);

			// The date row is set without checking the helper's result for null or empty.
			String lastDividendDate = getDetailDateForDisplay(account.iraDetail.lastDividendDate,
					"Last Dividend Date");

			setDetailLayoutForDisplay(line3Layout, line3Label, context.getResources()
					.getString(R.string.account_detail_last_dividend_date), line3Value,
					lastDividendDate, 0);
			setDetailLayoutForDisplay(line4Layout, line4Label, context.getResources()
					.getString(R.string.account_detail_mtd_dividends), line4Value, currency
					.format(account.iraDetail.mtdInterest), 0);
			setDetailLayoutForDisplay(line5Layout, line5Label, context.getResources()
					.getString(R.string.account_detail_ytd_dividends), line5Value, currency
					.format(account.iraDetail.ytdInterest), 0);
			
			hidePaymentButton();
		}
	}
}
