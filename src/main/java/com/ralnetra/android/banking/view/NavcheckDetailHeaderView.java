/*
 * Fills the NavCheck detail header with the current balance and its CR marker, available balance,
 * minimum payment and due date. A last-statement row is added only when that date is non-empty. It
 * runs only when the account and its productGroup are non-null. It disables makePayment when the
 * balance is zero or less, sets the footer text and records a page view.
 */
package com.ralnetra.android.banking.view;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.ralnetra.android.R;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.model.Account;

/**
 * Populates the header of the NavCheck detail screen.
 * 
 * */
public class NavcheckDetailHeaderView extends AccountDetailHeaderBaseView {

	public NavcheckDetailHeaderView(FragmentActivity activity) {
		super(activity);
	}

	public void populate(Account account) {
		this.account = account;

		if (account != null && account.productGroup != null) {
			
			accountLabel.setText(account.getDisplayNameWithAccountNumber());
			// balance is kept in a local because it is used both for display and for the
			// payment-button check below.
			double balance = account.currentBalance;
			mainLabel.setText(R.string.current_balance_description_text);
			setDetailAmountForDisplay(balance, mainValue, mainCR);

			setDetailLayoutForDisplay(line1Layout, line1Label, context.getResources()
					.getString(R.string.available_balance_credit_description), line1Value, currency
					.format(account.availableBalance), 0);

			// next payment due date
			String paymentDueDate = getDetailDateForDisplay(account.paymentDate,
					"Payment Date");

			setDetailLayoutForDisplay(line2Layout, line2Label, context.getResources()
					.getString(R.string.minimum_payment_due_text), line2Value,
					currency.format(account.paymentAmount), 0, true);
			setDetailLayoutForDisplay(line3Layout, line3Label, context.getResources()
					.getString(R.string.next_payment_due_date), line3Value, paymentDueDate, 0, true);
			
			String lastStmtDate = getDetailDateForDisplay(account.
					lastStatementDate, "Last Statement Date");
			
			// Row 4 is shown by hand so the extra label can carry the statement date. It is not
			// made bold, and no last-payment rows follow.
			if (!TextUtils.isEmpty(lastStmtDate))
			{
				line4Layout.setVisibility(View.VISIBLE);
				line4LabelExtra.setVisibility(View.VISIBLE);
				line4LabelExtra.setText(lastStmtDate);
				line4Label.setText(context.getResources()
						.getString(R.string.creditcard_details_last_statement_balance_label_text));
				setDetailAmountForDisplay(account.lastStatementBalance, line4Value, line4CR);
			}
			// For example, a balance of 0.00 or -5.00 disables payment, while 12.00 leaves
			// makePayment as it was.
			if(balance <= 0.0){
				makePayment.setEnabled(false);
			}
			footer.setText(R.string.account_detail_recent_activity_footer_text);

			// The page view is sent after the header is filled and uses the same tag string as the
			// credit card header.
			AnalyticsTracker.trackPageView(activity, "m:and:accntdet:mkpmtdetails");
		}
	}
}
