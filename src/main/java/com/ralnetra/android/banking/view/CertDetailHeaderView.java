/*
 * Fills the account detail header for a certificate account: the balance in the main line, then
 * six currency or date lines taken from account.cdDetail. The payment button is hidden.
 */
package com.ralnetra.android.banking.view;

import android.support.v4.app.FragmentActivity;

import com.ralnetra.android.R;
import com.ralnetra.android.model.Account;

/**
 * CD account Shares detail header view.
 */
public class CertDetailHeaderView extends AccountDetailHeaderBaseView {

    public CertDetailHeaderView(FragmentActivity context) {
        super(context);
    }

    /**
     * Stores data in account before checking it. When the account or its productGroup is null, the
     * method returns and leaves every view as it was.
     */
    @Override
    public void populate(Account data) {
        account = data;
        if (account == null || account.productGroup == null) {
            return;
        }

        accountLabel.setText(account.getDisplayNameWithAccountNumber());
        double balance = account.getDisplayBalance();
        mainLabel.setText(R.string.balance_description_text);
        mainValue.setText(currency.format(balance));
        // Only a negative balance changes the color: a balance of -12.50 shows in red, while zero
        // or a positive balance leaves the current color.
        if (balance < 0) {
            mainValue.setTextColor(context.getResources().getColor(R.color.nfcu_red));
        }

        //Setting details for CD Account specific
        setDetailLayoutForDisplay(line1Layout, line1Label,
                context.getResources().getString(R.string.account_detail_dividends_available), line1Value,
                currency.format(account.cdDetail.redepositInterest), 0);

        setDetailLayoutForDisplay(line2Layout, line2Label,
                context.getResources().getString(R.string.account_detail_last_dividend_amount), line2Value,
                currency.format(account.cdDetail.lastDividendAmt), 0);


        // The date goes through getDetailDateForDisplay, together with a label string. The other
        // five detail values are formatted with currency.format.
        String lastDividendDate = getDetailDateForDisplay(account.cdDetail.lastDividendDate, "Last Dividend Date");
        setDetailLayoutForDisplay(line3Layout, line3Label,
                context.getResources().getString(R.string.account_detail_last_dividend_date), line3Value,
                lastDividendDate, 0);

        setDetailLayoutForDisplay(line4Layout, line4Label,
                context.getResources().getString(R.string.account_detail_mtd_dividends), line4Value,
                currency.format(account.cdDetail.mtdInterest), 0);
        setDetailLayoutForDisplay(line5Layout, line5Label,
                context.getResources().getString(R.string.account_detail_ytd_dividends), line5Value,
                currency.format(account.cdDetail.ytdInterest), 0);
        setDetailLayoutForDisplay(line6Layout, line6Label,
                context.getResources().getString(R.string.account_detail_ytd_tax_withheld), line6Value,
                currency.format(account.cdDetail.ytdTaxWithheld), 0);

        // Called last, so the button is hidden only when the early return above was not taken.
        hidePaymentButton();
    }
}
