/*
 * Checks the accounts screens for member 1234567, and once for member 7654321, covering the
 * summary, scheduled-transactions side menu, account details, transaction search, number reveal
 * and reloads after a service failure. Screens are read as text: texts walks a view tree, rows
 * turns each list row into one " | "-joined string, and tapRow finds a row by one of its pieces
 * and clicks it. Several tests edit the member's records in `bank` between loads or stop the
 * service, and tearDown starts it again after every test.
 */
package com.ralnetra.android.banking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralnetra.android.AppTest;
import com.ralnetra.android.Person;
import com.ralnetra.android.R;
import com.ralnetra.android.auth.activity.MFARiskChallengeActivity;
import com.ralnetra.android.banking.activity.AccountDetailsPrimaryActivity;
import com.ralnetra.android.banking.activity.AccountDetailsSecondaryActivity;
import com.ralnetra.android.banking.activity.HomeLoansDetailsActivity;
import com.ralnetra.android.banking.activity.SearchCalendarActivity;
import com.ralnetra.standin.BankStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The accounts jobs, from the launcher, against the bank service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends AppTest {

    /**
     * Starts the service after each test, so a test that called bank.stop() does not leave it
     * stopped for the next.
     */
    @After
    public void tearDown() throws Exception {
        BankStandIn.start();
    }

    /** What each row of the list shows, its texts joined by " | ". */
    private List<String> rows(int listId) {
        // Each row is built fresh with a null convertView. A row showing "Bills - x2245",
        // "Available Balance" and "$2,400.75" becomes "Bills - x2245 | Available Balance |
        // $2,400.75". A row with no visible text becomes "", as at the end of several expected
        // lists.
        AbsListView list = (AbsListView) host.current().findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(texts(adapter.getView(i, null, list)).replace("\n", " | "));
        }
        return rows;
    }

    /** Taps the row of the list that shows this text. */
    private void tapRow(int listId, String text) {
        // Splits each row back on " | " and needs an exact match with one piece, so "Bills" alone
        // would not find the Bills row. Every step rebuilds all rows, and a text no row shows ends
        // in IndexOutOfBoundsException from get.
        int position = 0;
        while (!Arrays.asList(rows(listId).get(position).split(" \\| ")).contains(text)) {
            position++;
        }
        AbsListView list = (AbsListView) host.current().findViewById(listId);
        // The position is passed as the item id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        host.settle();
    }

    private String text(int id) {
        return texts(host.current().findViewById(id));
    }

    /** The texts the view shows, one a line. */
    private static String texts(View view) {
        // Works depth-first, skipping a view and everything under it unless it is VISIBLE, so GONE
        // and INVISIBLE text never appears. Empty texts add nothing, and a newline goes in only
        // when both sides are non-empty, so no blank lines appear.
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText());
        }
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String inner = texts(((ViewGroup) view).getChildAt(i));
            out.append(out.length() > 0 && inner.length() > 0 ? "\n" : "").append(inner);
        }
        return out.toString();
    }

    private JsonObject account(String accountId) {
        // Returns null when no account of member 1234567 has this accountId. The callers edit the
        // returned object and expect the next summary load to show the change.
        for (JsonElement account : bank.member("1234567").getAsJsonArray("accounts")) {
            if (account.getAsJsonObject().get("accountId").getAsString().equals(accountId)) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void accountSummary() {
        person.signIn("1234567", "harbor42");
        assertEquals(Arrays.asList("Checking (1)", "Bills - x2245 | Available Balance | $2,400.75",
                "Savings (1)", "Rainy day - x2261 | Available Balance | $8,120.00",
                "Certificates (1)", "12 Month Certificate - x1234 | Balance | $10,000.00",
                "Retirement (1)", "Traditional IRA Certificate - x7766 | Balance | $7,500.00",
                "Credit Cards (1)", "Visa Signature - x5678 | Current Balance | $1,260.40",
                "Lines of Credit (1)", "Checking Line of Credit - x2303 | Current Balance | $610.40",
                "Loans (2)", "New Auto Loan - x5521 | Current Balance | $14,250.00", "Personal Loan - x5588 | Current Balance | $6,420.18",
                "Mortgages (2)", "Fixed Rate Mortgage - x8812 | Current Balance | $212,400.00",
                "Home Equity Line of Credit - x3456 | Current Balance | $18,250.00", ""), rows(R.id.expandableLayout));

        // A transfer of $250.00 from checking to savings, as the transfer service makes it, and a card paid beyond what it owed.
        account("100").addProperty("availableBalance", 2150.75);
        // 2400.75 - 250 = 2150.75 and 8120.00 + 250 = 8370.00.
        account("101").addProperty("availableBalance", 8370.00);
        // A card balance of -20.0 is expected to show as "$20.00 CR".
        account("102").addProperty("currentBalance", -20.0);
        // Going to another drawer area and back reloads the summary, so the edited balances are
        // fetched again.
        person.open(R.string.nav_tools);
        person.open(R.string.nav_accounts);
        List<String> rows = rows(R.id.expandableLayout);
        assertTrue(rows.contains("Bills - x2245 | Available Balance | $2,150.75"));
        assertTrue(rows.contains("Rainy day - x2261 | Available Balance | $8,370.00"));
        assertTrue(rows.contains("Visa Signature - x5678 | Current Balance | $20.00 CR"));
        ListView list = (ListView) host.current().findViewById(R.id.expandableLayout);
        // Positions run: Checking header 0, Bills 1, Savings 2, Rainy day 3, Certificates 4, its
        // certificate 5, Retirement 6, the IRA 7, Credit Cards 8. So 9 is the Visa card, whose
        // credit balance must be drawn in the green colour resource.
        TextView card = (TextView) list.getAdapter().getView(9, null, list).findViewById(R.id.balanceTextView);
        assertEquals(host.current().getResources().getColor(R.color.nfcu_green), card.getCurrentTextColor());
    }

    @Test
    public void scheduledTransactionsSideMenu() throws Exception {
        // A check sent from the deposits screen, still pending.
        bank.member("1234567").getAsJsonArray("deposits").add(JsonParser.parseString("{depositId: '100250', accountId: '100', "
                + "amount: 325.0, date: '2026-12-16-09.30.00', status: 'pending'}"));
        person.signIn("1234567", "harbor42");
        // The count of 7 matches the seven transaction rows under the header, the added pending
        // deposit included.
        assertEquals("7", text(R.id.sideMenuToggleText));
        person.tap(R.id.sideMenuToggle);
        assertEquals(Arrays.asList("Scheduled Transactions",
                "Pending Deposit | 12/16/26 | From Mobile Deposit | To Bills - x2245 | $325.00",
                "Member Transfer | 12/22/26 | From Rainy day - x2261 | To J. Rivera - x4410 | -$75.00",
                "Internal Transfer | 1/1/27 | From Bills - x2245 | To Fixed Rate Mortgage - x8812 | -$1,412.50",
                "Internal Transfer | 1/2/27 | From Bills - x2245 | To Rainy day - x2261 | -$250.00",
                "Internal Transfer | 1/5/27 | From Bills - x2245 | To Visa Signature - x5678 | Minimum Payment",
                "Pending Payment | 1/6/27 | From Bills - x2245 | To Power - 88120045 | -$84.12",
                "Pending Payment | 1/12/27 | From Rainy day - x2261 | To Yard - CL1009 | -$120.00", ""),
                rows(R.id.menu_listview));

        // The service is down when the list is loaded again: the menu offers Refresh.
        bank.stop();
        // Reloading the summary while the service is stopped brings an alert. After it is
        // confirmed, the side menu shows its refresh layout.
        person.open(R.string.nav_tools);
        person.open(R.string.nav_accounts);
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.refreshLayout).getVisibility());
        BankStandIn.start();
        // Meanwhile the check was accepted and the statement-balance payment of the card scheduled.
        JsonArray deposits = bank.member("1234567").getAsJsonArray("deposits");
        // Accepting the deposit and adding T905 with transAmtType 'S' change the menu only once
        // Refresh is tapped.
        deposits.get(deposits.size() - 1).getAsJsonObject().addProperty("status", "accepted");
        bank.member("1234567").getAsJsonArray("scheduledTransfers").add(JsonParser.parseString("{transId: 'T905', "
                + "transType: 'InternalTransfer', transDate: '2027-02-05', transAmt: 1180.22, transAmtType: 'S', "
                + "fromAccountId: '100', toAccountId: '102'}"));
        person.tap(R.id.refreshButton);
        List<String> rows = rows(R.id.menu_listview);
        // After the refresh the accepted deposit is gone and T905 is last at index 7, shown as
        // Statement Balance. One row out and one in leave the count at 7, and Member Transfer
        // moves up to index 1.
        assertEquals("Internal Transfer | 2/5/27 | From Bills - x2245 | To Visa Signature - x5678 | Statement Balance", rows.get(7));
        assertTrue(rows.get(1).startsWith("Member Transfer"));
        assertEquals("7", text(R.id.sideMenuToggleText));
    }

    @Test
    public void accountDetails() {
        person.signIn("1234567", "harbor42");
        String[][] accounts = {
            { "Rainy day - x2261", "CheckSavingsDetailHeaderView", "Nov | 30 | DIVIDEND | Dividend | $6.12" },
            { "Visa Signature - x5678", "CreditCardDetailHeaderView", "Dec | 09 | RESTAURANT 5TH AVE | -$64.20" },
            { "Personal Loan - x5588", "LoanDetailHeaderView", "Dec | 05 | PAYMENT | $215.00" },
            { "Checking Line of Credit - x2303", "NavcheckDetailHeaderView", "ATM WITHDRAWAL | Pending | -$60.00" },
            { "12 Month Certificate - x1234", "CertDetailHeaderView", "Nov | 30 | DIVIDEND | $34.25" },
            { "Traditional IRA Certificate - x7766", "IraDetailHeaderView", "Nov | 30 | DIVIDEND | $21.40" },
            { "Fixed Rate Mortgage - x8812", "MortgageDetailHeaderView", "$1,412.50 | Total" },
            { "Home Equity Line of Credit - x3456", "HelocDetailHeaderView", "Original Loan Date | 6/15/22 | Interest Rate | 7.25% | Interest Due | $110.26 | Year-to-Date Interest | $1,320.40 | Loan Term | 240" } };
        for (String[] account : accounts) {
            // Each entry holds the summary row to tap, the simple class name expected of the
            // detail list's first view, and one row the list must contain. Mortgage and home
            // equity headers come with HomeLoansDetailsActivity, the rest with
            // AccountDetailsPrimaryActivity.
            tapRow(R.id.expandableLayout, account[0]);
            assertEquals(account[1].startsWith("Mortgage") || account[1].startsWith("Heloc") ? HomeLoansDetailsActivity.class
                    : AccountDetailsPrimaryActivity.class, host.current().getClass());
            ListView list = (ListView) host.current().findViewById(R.id.expandableList);
            assertEquals(account[1], list.getAdapter().getView(0, null, list).getClass().getSimpleName());
            assertTrue(rows(R.id.expandableList).get(0).startsWith(account[0]));
            // The expected row doubles as the failure message.
            assertTrue(account[2], rows(R.id.expandableList).contains(account[2]));
            if (account[0].startsWith("Rainy")) {
                // Expanding the savings account's three scheduled transactions adds them under the
                // header rows. Their total is -75.00 + 250.00 - 120.00 = 55.00.
                tapRow(R.id.expandableList, "Scheduled Transactions (3)");
                assertEquals(Arrays.asList("Dec | 22 | Member Transfer | To J. Rivera - x4410 | -$75.00",
                        "Jan | 02 | Internal Transfer | From Bills - x2245 | $250.00",
                        "Jan | 12 | Pending Payment | To Yard - CL1009 | -$120.00", "$55.00 | Total"), rows(R.id.expandableList).subList(2, 6));
            }
            // Going back returns to the summary, so the next tapRow on expandableLayout finds its
            // row.
            person.back();
        }
    }

    @Test
    public void searchAccountTransactions() {
        person.signIn("1234567", "harbor42");
        tapRow(R.id.expandableLayout, "Bills - x2245");
        person.pickMenuItem(R.id.account_details_search_item);
        person.type(R.id.searchText, "check");
        // "check" is expected to leave three rows, with the match at index 2.
        assertEquals("Dec | 03 | CHECK 1042 | Check | -$400.00", rows(R.id.searchList).get(2));
        assertEquals(3, rows(R.id.searchList).size());

        person.type(R.id.searchText, "");
        person.tap(R.id.calendarIcon);
        // The to-date is set before the from-date. With the text cleared, the range alone leaves
        // four rows, with the two matches at indexes 2 and 3.
        pickDate(R.id.toDate, "December 2026", "10");
        pickDate(R.id.fromDate, "November 2026", "20");
        assertEquals(Arrays.asList("Dec | 03 | CHECK 1042 | Check | -$400.00", "Nov | 24 | TIDEWATER ELECTRIC | ACH Debit | -$112.18"),
                rows(R.id.searchList).subList(2, 4));
        assertEquals(4, rows(R.id.searchList).size());

        person.type(R.id.searchText, "payroll");
        // A term with no match in the range shows the tombstone view.
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.noResultsTombStone).getVisibility());
    }

    /** Touches the date field, goes to the month in the calendar and taps the day. */
    private void pickDate(int field, String month, String day) {
        person.touch(field);
        assertEquals(SearchCalendarActivity.class, host.current().getClass());
        // Steps back one month per tap until the title matches, capped at 120 taps. If the month
        // is never reached, the loop stops and the day is tapped in whichever month is showing.
        for (int i = 0; i < 120 && !text(R.id.calendarTitle).equals(month); i++) {
            person.tap(R.id.previousMonthLayout);
        }
        // The day cell is found by its exact text in the days grid.
        tapRow(R.id.days, day);
    }

    @Test
    public void moreDetailsAndAccountNumber() {
        person.signIn("1234567", "harbor42");
        tapRow(R.id.expandableLayout, "Bills - x2245");
        person.tap(R.id.mainBalanceLayout);
        assertEquals(AccountDetailsSecondaryActivity.class, host.current().getClass());
        assertEquals(Arrays.asList("x2245", "Bills", "Available Balance | $2,400.75", "Average Daily Balance | $2,380.20",
                "Current Balance | $2,450.75", "Last Statement Balance | $2,310.40", "Last Statement Date | 12/1/26",
                "Available vs. Current Balance"), rows(R.id.enhancedList));
        // Tapping the number shows it in full with Hide below it, read as two texts joined by a
        // newline.
        person.tap(R.id.accountNumber);
        assertEquals("3090112245\nHide", text(R.id.accountNumber));

        // Two backs return from the secondary and primary details to the summary.
        person.back();
        person.back();
        tapRow(R.id.expandableLayout, "Fixed Rate Mortgage - x8812");
        // On a mortgage the number sits on the first details screen, masked until tapped.
        assertEquals("x8812", text(R.id.accountNumber));
        person.tap(R.id.accountNumber);
        assertEquals("7300918812\nHide", text(R.id.accountNumber));
    }

    @Test
    public void summaryRetryLoadsTheAccountsAfterTheServiceFailed() throws Exception {
        // Signs in through the form by hand, so the service can be stopped before the accounts
        // first load.
        person.startApp();
        person.open(R.string.nav_home);
        View form = Person.loginChild(host.current()).getView();
        person.type(form, R.id.accessNumberEditText, "1234567");
        person.type(form, R.id.passwordEditText, "harbor42");
        person.tap(form, R.id.signInButton);
        bank.stop();
        person.open(R.string.nav_accounts);
        // After the failure alert is confirmed the screen keeps a retry message. Its button loads
        // the summary once the service is back.
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Your accounts could not be loaded right now. Please try again.", text(R.id.message));

        BankStandIn.start();
        person.tap(R.id.button);
        assertEquals("Checking (1)", rows(R.id.expandableLayout).get(0));
    }

    @Test
    public void numberRevealOnAnUnknownDeviceAsksTheSecurityQuestions() {
        person.signIn("1234567", "harbor42");
        // With the member's first known device removed, revealing the number asks the security
        // questions first. Correct answers return to the secondary details with the number shown.
        bank.member("1234567").getAsJsonArray("knownDevices").remove(0);
        tapRow(R.id.expandableLayout, "Personal Loan - x5588");
        person.tap(R.id.mainBalanceLayout);
        person.tap(R.id.accountNumber);
        assertEquals(MFARiskChallengeActivity.class, host.current().getClass());
        person.type(R.id.answer1EditText, "rocket");
        person.type(R.id.answer2EditText, "norfolk");
        person.tap(R.id.positiveButton);
        assertEquals(AccountDetailsSecondaryActivity.class, host.current().getClass());
        assertEquals("6120045588\nHide", text(R.id.accountNumber));
    }

    @Test
    public void aMemberSeesOnlyTheirOwnAccounts() {
        person.signIn("7654321", "anchor77");
        person.type(R.id.answer1EditText, "biscuit");
        person.type(R.id.answer2EditText, "tacoma");
        person.tap(R.id.positiveButton);
        assertEquals(Arrays.asList("Checking (1)", "Everyday Checking - x3376 | Current Balance | $640.10", "Savings (1)",
                "Share Savings - x3392 | Available Balance | $1,500.00", ""), rows(R.id.expandableLayout));
        // The side-menu count is expected to read 0 for this member.
        assertEquals("0", text(R.id.sideMenuToggleText));
    }
}
