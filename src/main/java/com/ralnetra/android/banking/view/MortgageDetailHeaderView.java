/*
 * Fills the mortgage detail header with the current balance, an optional late fee, principal and
 * interest, escrow, and the payment due with its due date. It reads mortgageDetails directly once
 * the account and its productGroup are non-null. The payment amount and due date values are made
 * bold after they are set, and the footer is hidden.
 */
package com.ralnetra.android.banking.view;

import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ralnetra.android.R;
import com.ralnetra.android.model.Account;

/**
 * Populates the header of the mortgage details screen.
 * 
 * */
public class MortgageDetailHeaderView extends AccountDetailHeaderBaseView {

	public MortgageDetailHeaderView(FragmentActivity activity) {
		super(activity);
	}

	
	public void populate(Account account) {
		this.account = account;

		if (account != null && account.productGroup != null) {

			accountLabel.setText(account.getDisplayNameWithAccountNumber());
			
			mainLabel.setText(R.string.current_balance_description_text);
			mainValue.setText(currency.format(account.currentBalance));

			double fee = account.mortgageDetails.lateCharge;
			// Row 1 is filled only when lateCharge is positive, using negativeRedColor. At 0 the
			// row is not touched.
			if (fee > 0) {
				setDetailLayoutForDisplay(line1Layout, line1Label, context.getResources().getString(
					R.string.late_fee), line1Value, currency.format(fee), negativeRedColor);
			}
			
			setDetailLayoutForDisplay(line2Layout, line2Label, context.getResources().getString(
				R.string.mortgage_principal_and_interest_text), line2Value, currency
				.format(account.mortgageDetails.principalAndInt), 0);

			setDetailLayoutForDisplay(line3Layout, line3Label, context.getResources().getString(
				R.string.mortgage_escrow_amount_text), line3Value, currency
				.format(account.mortgageDetails.escrowAmt), 0);
			setDetailLayoutForDisplay(line4Layout, line4Label, context.getResources().getString(
				R.string.payment_due_text), line4Value, currency.format(account.paymentAmount), 0);
			// Bold is applied after setDetailLayoutForDisplay has filled the row. Passing the
			// current typeface keeps its family and changes only the style.
			line4Value.setTypeface(line4Value.getTypeface(), Typeface.BOLD);
			
			setFooterVisibility(View.GONE);

			String paymentDueDate = getDetailDateForDisplay(account.paymentDate, "Payment Date");
			setDetailLayoutForDisplay(line5Layout, line5Label, context.getResources().getString(
				R.string.payment_due_date), line5Value, paymentDueDate, 0);
			line5Value.setTypeface(line5Value.getTypeface(), Typeface.BOLD);
		}
	}
}
