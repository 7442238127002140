/*
 * Fills the loan detail header with the current balance, an optional 14-day payoff amount and
 * date, the last payment, the total payment and its due date, and a late-fee row in red when a fee
 * is owed. It runs only for a non-null account with a productGroup. loanDetails must be non-null
 * then, since several of its fields are read directly. makePayment is disabled when the balance is
 * zero or less.
 */
package com.ralnetra.android.banking.view;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentActivity;

import com.ralnetra.android.R;
import com.ralnetra.android.model.Account;

/**
 * Populates the header of the loan detail screen.
 * 
 * */
@SuppressLint("SimpleDateFormat")
public class LoanDetailHeaderView extends AccountDetailHeaderBaseView {
	

	public LoanDetailHeaderView(FragmentActivity activity) {
		super(activity);
	}
	

	public void populate(Account account) {
		this.account = account;

		if (account != null && account.productGroup != null) {

			accountLabel.setText(account.getDisplayNameWithAccountNumber());
			
			mainLabel.setText(R.string.current_balance_description_text);
			setDetailAmountForDisplay(account.currentBalance, mainValue, mainCR);

			// Both payoff rows depend on this formatted date. A null result skips them, while an
			// empty string would not.
			String payoffDate14Day = getDetailDateForDisplay(account.loanDetails.payoffDate14Day,
					"14 Day Payoff Date");

			if (!(payoffDate14Day == null)) {
				setDetailLayoutForDisplay(line1Layout, line1Label, context.getResources()
						.getString(R.string.account_detail_14day_payoff_amt), line1Value, currency
						.format(account.loanDetails.payoffAmt14Day), 0);
				setDetailLayoutForDisplay(line2Layout, line2Label, context.getResources()
						.getString(R.string.account_detail_14day_payoff_date), line2Value,
						payoffDate14Day, 0);
			}

			setDetailLayoutForDisplay(line3Layout, line3Label, context.getResources()
					.getString(R.string.account_detail_last_payment_amount), line3Value, currency
					.format(account.loanDetails.lastPaymentAmt), 0);

			setDetailLayoutForDisplay(line4Layout, line4Label, context.getResources()
					.getString(R.string.account_detail_total_payment_amount), line4Value, currency
					.format(account.paymentAmount), 0, true);

			String paymentDueDate = getDetailDateForDisplay(account.paymentDate, "Payment Date");
			setDetailLayoutForDisplay(line5Layout, line5Label, context.getResources().getString(
					R.string.payment_due_date), line5Value, paymentDueDate, 0, true);

			// The late fee row appears only for a strictly positive fee. For example, 25.00 fills
			// row 6 with negativeRedColor, while 0.00 leaves row 6 as it was.
			if (account.loanDetails.lateFee > 0) {
				setDetailLayoutForDisplay(line6Layout, line6Label,	context.getResources().getString(R.string.late_fee), line6Value, 
						currency.format(account.loanDetails.lateFee), negativeRedColor);
			}
			
			footer.setText(R.string.account_detail_recent_payments_footer_text);
			// A balance of 0.0 or below, such as a paid-off loan, disables makePayment. populate
			// never re-enables it, so a reused header keeps the button disabled after a zero
			// balance.
			if(account.currentBalance <= 0.0){
				makePayment.setEnabled(false);
			}
		}
	}
}
