/*
 * Fills the home equity line of credit header with the account label, current balance, maximum
 * credit limit and available credit. It also adds the payment amount and due date when a due date
 * exists. Only a null account is skipped, and equityDetail must be non-null whenever the account
 * is, because its maxCreditLimit is read directly. The footer text is set and then the footer is
 * hidden.
 */
package com.ralnetra.android.banking.view;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ralnetra.android.R;
import com.ralnetra.android.model.Account;

/**
 * Populates the header of the Home Equity Line of Credit screen.
 * 
 * */
public class HelocDetailHeaderView extends AccountDetailHeaderBaseView {

	public HelocDetailHeaderView(FragmentActivity activity) {
		super(activity);
	}

	@Override
	public void populate(Account account) {
		this.account = account;

		if (account != null) {
			
			accountLabel.setText(account.getDisplayNameWithAccountNumber());
			mainLabel.setText(R.string.current_balance_description_text);
			// mainValue gets a plain currency format, without the CR marker helper.
			mainValue.setText(currency.format(account.currentBalance));
			
			setDetailLayoutForDisplay(line1Layout, line1Label, context.getResources()
					.getString(R.string.account_detail_max_credit_limit), line1Value, currency
					.format(account.equityDetail.maxCreditLimit), 0);
			setDetailLayoutForDisplay(line2Layout, line2Label, context.getResources()
					.getString(R.string.account_detail_credit_available), line2Value, currency
					.format(account.availableCredit), 0);
			
			// next payment due date
			String paymentDueDate = getDetailDateForDisplay(account.paymentDate, "Payment Date");

			// Only a null date leaves out both payment rows. An empty string would still show
			// them.
			if (!(paymentDueDate == null)) {
				// payment details are only shown when there is a payment due date.
				setDetailLayoutForDisplay(line3Layout, line3Label, context.getResources()
						.getString(R.string.payment_due_text), line3Value, currency
						.format(account.paymentAmount), 0, true);
				setDetailLayoutForDisplay(line4Layout, line4Label, context.getResources()
						.getString(R.string.payment_due_date), line4Value, paymentDueDate, 0, true);
			}
			// The footer gets its text before setFooterVisibility(View.GONE) hides it.
			footer.setText(R.string.deposits_history_detail_subheader_text);
			setFooterVisibility(View.GONE);
		}
	}
}
