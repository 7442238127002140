/*
 * Fills the credit card detail header from an Account: the account label, the current balance as
 * the main figure, available balance, minimum payment and its due date, then optional rows for the
 * last statement and the last payment. The widgets are filled only when the account and its
 * productGroup are non-null. Row 4 is filled only when the last statement date string is
 * non-empty, and rows 5 and 6 only when the last payment date string is non-empty.
 */
package com.ralnetra.android.banking.view;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.ralnetra.android.R;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.model.Account;

/**
 * Populates the header of the Credit Card details screen.
 * 
 * */
@SuppressLint("SimpleDateFormat")
public class CreditCardDetailHeaderView extends AccountDetailHeaderBaseView {

	public CreditCardDetailHeaderView(FragmentActivity activity) {
		super(activity);
	}

	public void populate(Account account) {

		// The account is stored before the null check, so a null or productGroup-less account
		// still replaces the one held before.
		this.account = account;

		if (account != null && account.productGroup != null) {

			accountLabel.setText(account.getDisplayNameWithAccountNumber());
			
			mainLabel.setText(R.string.current_balance_description_text);
			// The balance goes through setDetailAmountForDisplay with mainCR rather than a plain
			// currency format.
			setDetailAmountForDisplay(account.currentBalance, mainValue, mainCR);
			
			setDetailLayoutForDisplay(line1Layout, line1Label, context.getResources()
					.getString(R.string.available_balance_credit_description), line1Value,
					currency.format(account.availableBalance), 0);

			// next payment due date
			String paymentDueDate = getDetailDateForDisplay(account.paymentDate,
					"Payment Date");

			// The trailing true argument is passed only for the payment rows 2 and 3; the
			// available-balance row uses the shorter overload.
			setDetailLayoutForDisplay(line2Layout, line2Label, context.getResources()
					.getString(R.string.minimum_payment_due_text), line2Value,
					currency.format(account.paymentAmount), 0, true);
			setDetailLayoutForDisplay(line3Layout, line3Label, context.getResources()
					.getString(R.string.next_payment_due_date), line3Value, paymentDueDate, 0, true);

			String lastStmtDate = getDetailDateForDisplay(account.
					lastStatementDate, "Last Statement Date");
			
			// TextUtils.isEmpty treats both a null and an empty result from the date helper as no
			// date, and in that case populate does not change row 4's visibility.
			if (!TextUtils.isEmpty(lastStmtDate))
			{
				// Row 4 is set by hand rather than through setDetailLayoutForDisplay because it
				// also needs the extra label that carries the statement date.
				line4Layout.setVisibility(View.VISIBLE);
				line4LabelExtra.setVisibility(View.VISIBLE);
				line4LabelExtra.setText(lastStmtDate);
				line4Label.setText(context.getResources()
						.getString(R.string.creditcard_details_last_statement_balance_label_text));
				setDetailAmountForDisplay(account.lastStatementBalance, line4Value, line4CR);
				line4Value.setTypeface(null, Typeface.BOLD);
				line4CR.setTypeface(null, Typeface.BOLD);
			}
			
			// last payment date
			String lastPaymentDate = null;
			// If creditCardDetails or its lastPaymentDate is null, the exception is caught and the
			// null reference is logged to Crashlytics. lastPaymentDate then stays null, so the
			// last-payment rows below are skipped.
			try
			{
				lastPaymentDate = getDetailDateForDisplay(account.creditCardDetails.lastPaymentDate, 
					"Last Payment Date");
			}
			catch (NullPointerException e)
			{
				if(account == null){
					Crashlytics.log(android.util.Log.ERROR, TAG, 
							"NullPointerException: " + e.toString() + "\n\n" + 
							"account is null");
				}else if(account.creditCardDetails == null){
					Crashlytics.log(android.util.Log.ERROR, TAG, 
							"NullPointerException: " + e.toString() + "\n\n" + 
							"account.creditCardDetails is null");
				}else if(account.creditCardDetails.lastPaymentDate == null){
					Crashlytics.log(android.util.Log.ERROR, TAG, 
							"NullPointerException: " + e.toString() + "\n\n" + 
							"account.creditCardDetails.lastPaymentDate is null");
				}
			}
			
			// A non-empty date here means creditCardDetails was reachable above, so lastPaymentAmt
			// is read only in that case.
			if (!TextUtils.isEmpty(lastPaymentDate))
			{
				setDetailLayoutForDisplay(line5Layout, line5Label, context.getResources()
						.getString(R.string.account_detail_last_payment_amount), line5Value, currency
						.format(account.creditCardDetails.lastPaymentAmt), 0);
				setDetailLayoutForDisplay(line6Layout, line6Label, context.getResources()
						.getString(R.string.account_detail_last_payment_date), line6Value,
						lastPaymentDate, 0);
			}

			// The page view is recorded on every populate call that gets past the null check.
			AnalyticsTracker.trackPageView(activity, "m:and:accntdet:mkpmtdetails");
			
			footer.setText(R.string.account_detail_recent_activity_footer_text);
		}
	}
}
