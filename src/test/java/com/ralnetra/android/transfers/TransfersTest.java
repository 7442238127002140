/*
 * Drives the transfers and payments screens end to end through person, which signs in, taps, types
 * and answers dialogs, and through host, which exposes the current activity, waits for the UI and
 * records intents sent outside the app. Each test sets up or alters the JSON that bank holds for
 * member 1234567, walks the flow, and then checks both the screen text and that JSON: balances,
 * scheduled transfers and payees. Helpers locate accounts by id, click whatever shows a given
 * text, fill and submit the transfer form, page the calendar for a date, and scroll the scheduled
 * list to reveal a row's buttons.
 */
package com.ralnetra.android.transfers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralnetra.android.AppTest;
import com.ralnetra.android.Person;
import com.ralnetra.android.R;
import com.ralnetra.android.banking.activity.HomeLoansDetailsActivity;
import com.ralnetra.android.common.adapter.CalendarAdapter;
import com.ralnetra.android.transfers.activity.BalanceTransferConfirmActivity;
import com.ralnetra.android.transfers.activity.BalanceTransferConfirmationActivity;
import com.ralnetra.android.transfers.activity.BalanceTransferDetailsActivity;
import com.ralnetra.android.transfers.activity.FutureTransfersActivity;
import com.ralnetra.android.transfers.activity.ManageTransferAccountsActivity;
import com.ralnetra.android.transfers.activity.MemberToMemberAccountTypeSelectionActivity;
import com.ralnetra.android.transfers.activity.TransferConfirmActivity;
import com.ralnetra.android.transfers.activity.TransferConfirmationActivity;
import com.ralnetra.android.transfers.activity.TransferDetailsACHActivity;
import com.ralnetra.android.transfers.activity.TransferDetailsEditActivity;
import com.ralnetra.android.transfers.activity.TransferDetailsInternalActivity;
import com.ralnetra.android.transfers.activity.TransferDetailsM2MActivity;
import com.ralnetra.android.transfers.activity.TransferDetailsPaymentActivity;
import com.ralnetra.android.transfers.fragment.RegDMaxDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** Transfers and payments, from the launcher, against the bank service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TransfersTest extends AppTest {

    /**
     * Searches the member's accounts array by accountId and returns the element itself, so callers
     * can edit it in place or remove it from the array; an unknown id gives null.
     */
    private JsonObject account(String accountId) {
        for (JsonElement account : bank.member("1234567").getAsJsonArray("accounts")) {
            if (account.getAsJsonObject().get("accountId").getAsString().equals(accountId)) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Reads availableBalance from the bank's JSON, so it reflects what the bank recorded, not what
     * the screen displays; an unknown id throws on the null account.
     */
    private double balance(String accountId) {
        return account(accountId).get("availableBalance").getAsDouble();
    }

    private JsonArray scheduled() {
        return bank.member("1234567").getAsJsonArray("scheduledTransfers");
    }

    /**
     * The last element is the most recently added scheduled transfer, which is where a newly
     * scheduled or external transfer lands in the tests below.
     */
    private JsonObject lastScheduled() {
        return scheduled().get(scheduled().size() - 1).getAsJsonObject();
    }

    private String text(int id) {
        // Reads the text of a view on the current screen; the id must belong to a TextView there.
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    /**
     * Passes the screen dump as the failure message, so an assertion on the wrong screen reports
     * what was actually showing.
     */
    private void on(Class<?> screen) {
        assertEquals(host.describe(), screen, host.current().getClass());
    }

    /**
     * Every test acts as member 1234567, the same member whose JSON the helpers read.
     */
    private void openTransfers() {
        person.signIn("1234567", "harbor42");
        person.open(R.string.nav_transfers);
    }

    /** Signs in as Dana and opens the details of the account that shows this name. */
    private void openAccount(String name) {
        person.signIn("1234567", "harbor42");
        tap(name);
    }

    /** Taps what shows this text: the nearest clickable view around it, or its row in a list (scrolled to). */
    private void tap(String text) {
        host.linger(50);
        View root = host.current().getWindow().getDecorView();
        // Walks from the view showing the text up through its parents and clicks the nearest one
        // with a click listener. The walk stops at an AdapterView because list rows take item
        // clicks instead, which the second pass handles.
        for (View v = Person.find(root, text); v != null && !(v instanceof AdapterView); v = (View) v.getParent()) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                host.settle();
                return;
            }
        }
        // Second pass: visible lists in depth-first order. The first list with a matching row gets
        // performItemClick, which runs the list's item click listener with a freshly built row
        // view.
        for (AbsListView list : lists(root)) {
            int position = position(list, text);
            if (position >= 0) {
                list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
                host.settle();
                return;
            }
        }
        throw new AssertionError("nothing shows " + text + " on\n" + host.describe());
    }

    /** The first row of the list that shows this text, or -1. */
    private static int position(AbsListView list, String text) {
        // Builds every row with no recycled view, so rows not laid out on screen are matched too;
        // an empty adapter gives -1.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (Person.find(list.getAdapter().getView(i, null, list), text) != null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Collects lists depth first, each parent before its children. A list counts only when it is
     * visible itself, but children are searched whatever the visibility of their parents.
     */
    private static List<AbsListView> lists(View view) {
        List<AbsListView> lists = new ArrayList<AbsListView>();
        if (view instanceof AbsListView && view.getVisibility() == View.VISIBLE) {
            lists.add((AbsListView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            lists.addAll(lists(((ViewGroup) view).getChildAt(i)));
        }
        return lists;
    }

    private void frequency(String label) {
        Spinner spinner = (Spinner) host.current().findViewById(R.id.frequencySpinner);
        // Selects the entry whose label equals the given one and settles. Without a match the
        // spinner keeps its selection and nothing fails; with duplicate labels the last one wins.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(label)) {
                spinner.setSelection(i);
                host.settle();
            }
        }
    }

    /** Fills the transfer form: from, to, amount (in cents, as typed) and frequency. */
    private void fill(String from, String to, String cents, String frequency) {
        // Accounts are chosen from their pickers first, then the frequency, then the amount.
        // Amounts are cents as typed, so "25000" shows as $250.00.
        person.tap(R.id.fromAccountLayout);
        tap(from);
        person.tap(R.id.toAccountLayout);
        tap(to);
        frequency(frequency);
        person.type(R.id.amountEditText, cents);
    }

    /** Makes the transfer: Continue on the form, then the review's button. */
    private void submit() {
        // The form and its review screen both use positiveButton, so the two taps move from form
        // to review to confirmation.
        person.tap(R.id.positiveButton);
        person.tap(R.id.positiveButton);
    }

    /** The day this many days from now, New York time. */
    private static String day(int days) {
        // Dates are formatted as yyyy-MM-dd in America/New_York; that fixed width lets pickDate
        // compare them as strings.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        // The 86400000L constant makes the product a long, so large day counts do not overflow
        // int; day(5) adds 432,000,000 ms.
        return format.format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    /** Picks the first selectable day on the calendar at least this many days from now. */
    private String pickDate(int days) {
        // Examines the shown month and up to two after it. The grid is looked up again on each
        // pass because tapping next month changes the calendar. A day qualifies only when it is
        // active, belongs to the shown month and falls no earlier than day(days).
        for (int month = 0; month < 3; month++) {
            AbsListView grid = (AbsListView) host.current().findViewById(R.id.days);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                CalendarAdapter.CalendarDayItem day = (CalendarAdapter.CalendarDayItem) grid.getAdapter().getItem(i);
                if (day.isActive && day.isCurrent && day.fullDate.compareTo(day(days)) >= 0) {
                    grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                    host.settle();
                    // Returns the chosen date so tests can compare it with the transDate the bank
                    // stored.
                    return day.fullDate;
                }
            }
            person.tap(R.id.nextMonthLayout);
        }
        throw new AssertionError("no day to pick");
    }

    private ListView scheduledList() {
        return (ListView) host.current().findViewById(R.id.listView);
    }

    /** The row of the scheduled transfer at this position, scrolled to. */
    private View scheduledRow(int position) {
        // setSelection scrolls the row into view. A ListView holds children only for visible rows,
        // so the child index is the position minus the first visible position.
        scheduledList().setSelection(position);
        host.linger(100);
        return scheduledList().getChildAt(position - scheduledList().getFirstVisiblePosition());
    }

    /** Taps the scheduled transfer at this position, which slides out its buttons, and then the button. */
    private void scheduledButton(int position, int button) {
        // The item click slides the row's buttons out, and the 1000 ms wait gives the slide time
        // before the row is fetched again and its button clicked.
        scheduledList().performItemClick(scheduledRow(position), position, position);
        host.linger(1000);
        scheduledRow(position).findViewById(button).performClick();
        host.settle();
    }

    @Test
    public void transfersHub() {
        // The seeded member has four scheduled transfers, so the hub reads 4; later tests see 5
        // after one is added and 3 after one is cancelled.
        openTransfers();
        assertEquals("4", text(R.id.futureTransfersCount));
        assertTrue(host.describe().contains(host.current().getString(R.string.nav_transfers)));
    }

    @Test
    public void memberWithoutTransfersSeesTheTombstoneAndCanCall() {
        // With transferFlag false the hub shows the disabled message instead, and its button
        // places an ACTION_CALL to the phone number string resource.
        bank.member("1234567").addProperty("transferFlag", false);
        openTransfers();
        assertEquals(host.current().getString(R.string.transfer_disabled_dialog_text), text(R.id.message));
        person.tap(R.id.button);
        assertEquals(Intent.ACTION_CALL, host.openedOutside().getAction());
        assertEquals("tel:" + host.current().getString(R.string.navy_federal_phone_number), host.openedOutside().getDataString());
    }

    @Test
    public void transferBetweenOwnAccounts() {
        openTransfers();
        person.tap(R.id.transferBetweenAccountsTextView);
        on(TransferDetailsInternalActivity.class);
        // Bills is account 100 at 2400.75, and Rainy day is 101 at 8120.00. Moving $250.00 now
        // gives 2150.75 and 8370.00, which the accounts screen shows at the end.
        fill("Bills", "Rainy day", "25000", "Now");
        person.tap(R.id.positiveButton);
        on(TransferConfirmActivity.class);
        person.tap(R.id.positiveButton);
        on(TransferConfirmationActivity.class);
        assertEquals("$250.00", text(R.id.amountTextView));
        assertEquals("C7001", text(R.id.confirmationNumberTextView));
        person.tap(R.id.button);
        person.open(R.string.nav_accounts);
        String summary = host.describe();
        assertTrue(summary, summary.contains("Bills - x2245\nAvailable Balance\n$2,150.75"));
        assertTrue(summary, summary.contains("Rainy day - x2261\nAvailable Balance\n$8,370.00"));
    }

    @Test
    public void scheduleATransferBetweenOwnAccounts() {
        openTransfers();
        person.tap(R.id.transferBetweenAccountsTextView);
        // With Later and a date at least five days out, no money moves: 101 stays at 8120.00, and
        // the transfer is appended to the bank's scheduled list with that date and $40.00.
        fill("Rainy day", "Bills", "4000", "Later");
        person.tap(R.id.dateButton);
        String date = pickDate(5);
        submit();
        on(TransferConfirmationActivity.class);
        assertEquals(8120.0, balance("101"), 0.001);
        assertEquals(date, lastScheduled().get("transDate").getAsString());
        assertEquals(40.0, lastScheduled().get("transAmt").getAsDouble(), 0.001);
        person.tap(R.id.button);
        assertEquals("5", text(R.id.futureTransfersCount));
    }

    @Test
    public void transferFormRefusesAnAmountOverTheLimitAndTheSixthSavingsTransfer() {
        openTransfers();
        person.tap(R.id.transferBetweenAccountsTextView);
        // 10000001 cents is $100,000.01, just over the 100000.00 upper limit the warning states,
        // so the form stays open.
        fill("Bills", "Rainy day", "10000001", "Now");
        person.tap(R.id.positiveButton);
        assertEquals(String.format(host.current().getString(R.string.dialog_transfer_amount_warning_dialog_text), "0.01", "100000.00"),
                person.dialogMessage("alert"));
        on(TransferDetailsInternalActivity.class);

        // With regDTransferCount at 6 on savings account 101, a transfer from it is refused on the
        // form with RegDMaxDialogFragment before any review.
        account("101").addProperty("regDTransferCount", 6);
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
        person.back();
        person.tap(R.id.transferBetweenAccountsTextView);
        fill("Rainy day", "Bills", "1000", "Now");
        person.tap(R.id.positiveButton);
        assertTrue(person.dialog("alert") instanceof RegDMaxDialogFragment);
        on(TransferDetailsInternalActivity.class);
    }

    @Test
    public void insufficientFundsIsTheBanksMessage() {
        openTransfers();
        person.tap(R.id.transferBetweenAccountsTextView);
        // 300000 cents is $3,000.00, more than the 2400.75 in Bills. The review passes, the bank's
        // message appears on submit, and no money moves.
        fill("Bills", "Rainy day", "300000", "Now");
        submit();
        on(TransferConfirmActivity.class);
        assertEquals("The account you are transferring from does not have enough funds for this transfer.", person.dialogMessage("alert"));
        assertEquals(2400.75, balance("100"), 0.001);
    }

    @Test
    public void transferToAnotherMember() {
        openTransfers();
        person.tap(R.id.transferToAnotherMemberTextView);
        on(TransferDetailsM2MActivity.class);
        // The one member payee is preselected as the destination; $75.00 from Bills leaves 2400.75
        // - 75 = 2325.75.
        assertEquals("J. Rivera - x4410", text(R.id.toAccountNameTextView));
        person.tap(R.id.fromAccountLayout);
        tap("Bills");
        frequency("Now");
        person.type(R.id.amountEditText, "7500");
        submit();
        on(TransferConfirmationActivity.class);
        assertEquals(2325.75, balance("100"), 0.001);
        person.tap(R.id.send_note_text);
        // The note goes out through a chooser, so the ACTION_SEND intent sits in the outside
        // intent's EXTRA_INTENT.
        Intent note = host.openedOutside().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, note.getAction());
        assertEquals("message/rfc822", note.getType());
        assertTrue(note.getStringExtra(Intent.EXTRA_TEXT).contains("$75.00"));
    }

    @Test
    public void memberWithoutMemberAccountsIsOfferedToAddOne() {
        // Without memberPayees, the member-to-member option opens an add-account prompt, and
        // accepting it leads to choosing the account type.
        bank.member("1234567").remove("memberPayees");
        openTransfers();
        person.tap(R.id.transferToAnotherMemberTextView);
        assertEquals(host.current().getString(R.string.dialog_m2m_add_account_text), person.dialogMessage("alert"));
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
        on(MemberToMemberAccountTypeSelectionActivity.class);
    }

    @Test
    public void externalTransfer() {
        openTransfers();
        person.tap(R.id.achTransferTextView);
        on(TransferDetailsACHActivity.class);
        // An external transfer is recorded as a scheduled ACHTransfer instead of moving a balance,
        // which brings the bank's scheduled count to 5.
        fill("Harbor Community Bank", "Bills", "50000", "Earliest Available");
        person.tap(R.id.positiveButton);
        assertEquals(host.current().getString(R.string.transfer_ach_disclosure_text), text(R.id.transferDisclosureTextView));
        person.tap(R.id.positiveButton);
        on(TransferConfirmationActivity.class);
        assertEquals(host.current().getString(R.string.transfer_ach_disclosure_text), text(R.id.transferDisclosureTextView));
        assertEquals(5, scheduled().size());
        assertEquals("ACHTransfer", lastScheduled().get("transType").getAsString());
        assertEquals("Harbor Community Bank", lastScheduled().get("fromAccountName").getAsString());
    }

    @Test
    public void externalTransferDatedTodayAfterTheCutOffGoesBackToTheForm() {
        // A cut-off of 00.00.00 puts every moment of today past it. The added transfer dated today
        // becomes the fifth, at position 4 in the list, and resubmitting it from the edit screen
        // shows the cut-off dialog and keeps the form open.
        bank.data.addProperty("achCutOffTime", "00.00.00");
        scheduled().add(JsonParser.parseString("{transId: 'T950', transType: 'ACHTransfer', transDate: '" + day(0) + "', transAmt: 100.0,"
                + " transAmtType: 'F', transFreq: 'Manually', transStatus: 'Pending', fromAccountId: 'X501', toAccountId: '100',"
                + " fromAccountName: 'Harbor Community Bank', fromAccountNumber: 'x7781'}"));
        openTransfers();
        person.tap(R.id.reviewScheduledTransfersTextView);
        scheduledButton(4, R.id.editButton);
        on(TransferDetailsEditActivity.class);
        submit();
        assertEquals(host.current().getString(R.string.transfer_ach_cutofftime_dialog_text), person.dialogMessage("alert"));
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
        on(TransferDetailsEditActivity.class);
    }

    @Test
    public void viewPayees() {
        openTransfers();
        person.tap(R.id.viewAddedMembersTextView);
        on(ManageTransferAccountsActivity.class);
        String shown = host.describe();
        assertTrue(shown, shown.contains("J. Rivera - x4410\nShare Savings"));
        assertTrue(shown, shown.contains("Harbor Community Bank - x7781\nDana Whitfield"));
    }

    @Test
    public void removeAPayee() {
        openTransfers();
        person.tap(R.id.viewAddedMembersTextView);
        ExpandableListView list = (ExpandableListView) host.current().findViewById(R.id.list);
        // ExpandableListView adapters index flat rows, so the packed position of group 0, child 0
        // is converted first; the long-click listener is then called directly with that row.
        int row = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        host.settle();
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
        // The member had a single payee, so none remain and the empty-list message shows.
        assertEquals(0, bank.member("1234567").getAsJsonArray("memberPayees").size());
        assertTrue(host.describe().contains(host.current().getString(R.string.manage_transfer_member_no_accounts)));
    }

    @Test
    public void balanceTransferToTheMembersCard() {
        openTransfers();
        person.tap(R.id.balanceTransferTextView);
        on(BalanceTransferDetailsActivity.class);
        person.type(R.id.issuingBankValue, "Lakeside Bank");
        // 120000 cents is $1,200.00, drawn on card account 102, whose available balance drops from
        // 3739.60 to 2539.60.
        person.type(R.id.cardBalanceValue, "120000");
        person.type(R.id.accountNumberValue, "5500123412341234");
        person.type(R.id.address1Value, "12 Pier Road");
        person.type(R.id.cityValue, "Norfolk");
        person.choose(host.current().getWindow().getDecorView(), R.id.stateSpinner, 50);
        person.type(R.id.zipValue, "23510");
        person.tap(R.id.positiveButton);
        on(BalanceTransferConfirmActivity.class);
        person.tap(R.id.positiveButton);
        on(BalanceTransferConfirmationActivity.class);
        assertEquals(2539.6, balance("102"), 0.001);
    }

    @Test
    public void memberWithoutACardIsOfferedToApply() {
        // Removing card account 102 leaves no card for a balance transfer, and the apply link
        // opens a screen from the creditcard package.
        bank.member("1234567").getAsJsonArray("accounts").remove(account("102"));
        openTransfers();
        person.tap(R.id.balanceTransferTextView);
        person.tap(R.id.applyCreditCardLayout);
        assertTrue(host.describe(), host.current().getClass().getName().contains(".creditcard."));
    }

    @Test
    public void addAMemberAccount() {
        // Only one of the added contacts has an email containing "oyel", so the suggestion list
        // holds a single entry, which is committed as the new payee's email.
        host.addContact("Marcus Oyelaran", "marcus.oyelaran@example.com");
        host.addContact("Ann Lee", "ann.lee@example.com");
        openTransfers();
        person.tap(R.id.transferToAnotherMemberTextView);
        person.tap(R.id.fromAccountLayout);
        tap("Bills");
        person.tap(R.id.toAccountLayout);
        tap(host.current().getString(R.string.m2m_add_member_account_subheader_text));
        person.tap(R.id.ralneTraMembertType);
        AutoCompleteTextView email = (AutoCompleteTextView) host.current().findViewById(R.id.autocomplete_text);
        person.type(R.id.autocomplete_text, "oyel");
        host.linger(500);
        assertEquals(1, email.getAdapter().getCount());
        email.showDropDown();
        host.linger(100);
        email.onCommitCompletion(new CompletionInfo(0, 0, null));
        person.tap(R.id.positiveButton);
        assertEquals("marcus.oyelaran@example.com", text(R.id.emailTextView));
        person.tap(R.id.positiveButton);
        // The new payee joins the existing one. After $20.00 from Bills, the second account of
        // member 7654321 reads 1520.00, up from 1500.00.
        assertEquals(2, bank.member("1234567").getAsJsonArray("memberPayees").size());
        tap("Marcus Oyelaran");
        on(TransferDetailsM2MActivity.class);
        assertTrue(text(R.id.toAccountNameTextView).startsWith("Marcus Oyelaran - x"));
        person.tap(R.id.fromAccountLayout);
        tap("Bills");
        frequency("Now");
        person.type(R.id.amountEditText, "2000");
        submit();
        on(TransferConfirmationActivity.class);
        assertEquals(1520.0, bank.member("7654321").getAsJsonArray("accounts").get(1).getAsJsonObject().get("availableBalance").getAsDouble(), 0.001);
    }

    @Test
    public void payACardFromItsDetails() {
        openAccount("Visa Signature - x5678");
        person.tap(R.id.makePaymentButton);
        // The line-of-credit account is not offered as a source for paying the card.
        assertFalse(host.describe().contains("Checking Line of Credit"));
        tap("Bills");
        on(TransferDetailsPaymentActivity.class);
        assertEquals("$35.00", text(R.id.minimum_due_text));
        // The statement balance is $1,180.22. Bills goes from 2400.75 to 1220.53, the card's
        // available balance from 3739.60 to 4919.82, and its current balance from 1260.40 to
        // 80.18.
        person.tap(R.id.statementBalanceRadioButton);
        frequency("Now");
        submit();
        on(TransferConfirmationActivity.class);
        assertEquals("$1,180.22", text(R.id.amountTextView));
        assertEquals(1220.53, balance("100"), 0.001);
        assertEquals(4919.82, balance("102"), 0.001);
        assertEquals(80.18, account("102").get("currentBalance").getAsDouble(), 0.001);
        person.tap(R.id.button);
        assertTrue(host.describe().contains("Bills - x2245\nAvailable Balance\n$1,220.53"));
    }

    @Test
    public void payACardsCurrentBalance() {
        openAccount("Visa Signature - x5678");
        person.tap(R.id.makePaymentButton);
        tap("Bills");
        // Paying the full current balance of $1,260.40 leaves Bills at 1140.35, clears the card's
        // current balance and raises its available balance to 5000.00.
        person.tap(R.id.currentBalanceRadioButton);
        frequency("Now");
        submit();
        on(TransferConfirmationActivity.class);
        assertEquals("$1,260.40", text(R.id.amountTextView));
        assertEquals(1140.35, balance("100"), 0.001);
        assertEquals(5000.0, balance("102"), 0.001);
        assertEquals(0.0, account("102").get("currentBalance").getAsDouble(), 0.001);
    }

    @Test
    public void payAMortgageWithAutoDraft() {
        // With auto-draft details on the mortgage, Make Payment first shows a dialog. Once it is
        // accepted, the amount is the auto-draft total of 1412.50, so Bills ends at 988.25 and the
        // mortgage's current balance drops from 212400.00 to 210987.50.
        account("104").getAsJsonObject("mortgageDetails").add("autoDraftDetails",
                JsonParser.parseString("{autoDraftActNum: 'x2245', autoDraftTotalAmt: 1412.5, nextAutoDraftDate: '2027-01-01'}"));
        openAccount("Fixed Rate Mortgage - x8812");
        person.tap(R.id.makePaymentButton);
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
        tap("Bills");
        submit();
        on(TransferConfirmationActivity.class);
        assertEquals("$1,412.50", text(R.id.amountTextView));
        assertEquals(988.25, balance("100"), 0.001);
        assertEquals(210987.5, account("104").get("currentBalance").getAsDouble(), 0.001);
    }

    @Test
    public void mortgagePaymentAboveTheBalanceIsRefused() {
        // With the mortgage's currentBalance lowered to 1000.00, Make Payment shows the error
        // dialog and the details screen stays open.
        account("104").addProperty("currentBalance", 1000.0);
        openAccount("Fixed Rate Mortgage - x8812");
        person.tap(R.id.makePaymentButton);
        assertEquals(host.current().getString(R.string.mortgage_make_payment_error_dialog_message), person.dialogMessage("alert"));
        on(HomeLoansDetailsActivity.class);
    }

    @Test
    public void viewScheduledTransfers() {
        openTransfers();
        person.tap(R.id.reviewScheduledTransfersTextView);
        on(FutureTransfersActivity.class);
        // Rows are matched by the text they show. The adapter holds two rows beyond the four
        // transfers, hence the count minus 2.
        assertEquals(0, position(scheduledList(), "Rainy day - x2261"));
        assertEquals(2, position(scheduledList(), "Fixed Rate Mortgage - x8812"));
        assertEquals(3, position(scheduledList(), "J. Rivera - x4410"));
        assertEquals(4, scheduledList().getAdapter().getCount() - 2);
    }

    @Test
    public void viewAScheduledTransferFromAccountDetails() {
        openAccount("Rainy day - x2261");
        // The account lists three scheduled transactions. Tapping the one at list position 3 opens
        // the scheduled list with that row already showing its buttons.
        tap("Scheduled Transactions (3)");
        tap("To J. Rivera - x4410");
        on(FutureTransfersActivity.class);
        host.linger(1000);
        assertEquals(View.VISIBLE, scheduledRow(3).findViewById(R.id.button_layout).getVisibility());
    }

    @Test
    public void editAScheduledTransfer() {
        openTransfers();
        person.tap(R.id.reviewScheduledTransfersTextView);
        // Editing the first transfer updates it in place at index 0 of the bank's list instead of
        // adding one; 30000 cents is $300.00, and the date is at least 20 days out.
        scheduledButton(0, R.id.editButton);
        on(TransferDetailsEditActivity.class);
        person.type(R.id.amountEditText, "30000");
        person.tap(R.id.dateButton);
        String date = pickDate(20);
        submit();
        on(TransferConfirmationActivity.class);
        assertEquals(300.0, scheduled().get(0).getAsJsonObject().get("transAmt").getAsDouble(), 0.001);
        assertEquals(date, scheduled().get(0).getAsJsonObject().get("transDate").getAsString());
        person.tap(R.id.button);
        person.tap(R.id.reviewScheduledTransfersTextView);
        assertEquals(0, position(scheduledList(), "$300.00"));
    }

    @Test
    public void scheduledTransfersOfOtherFrequenciesCannotBeEdited() {
        // Only the row whose transFreq is Quarterly gets a disabled Edit button; the next row
        // stays editable.
        scheduled().get(0).getAsJsonObject().addProperty("transFreq", "Quarterly");
        openTransfers();
        person.tap(R.id.reviewScheduledTransfersTextView);
        assertFalse(scheduledRow(0).findViewById(R.id.editButton).isEnabled());
        assertTrue(scheduledRow(1).findViewById(R.id.editButton).isEnabled());
    }

    @Test
    public void cancelAScheduledTransfer() {
        openTransfers();
        person.tap(R.id.reviewScheduledTransfersTextView);
        // Position 2 is the mortgage transfer. Confirming removes it from the bank, from the list
        // and from the hub count, which goes from 4 to 3.
        scheduledButton(2, R.id.cancelButton);
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, scheduled().size());
        assertEquals(-1, position(scheduledList(), "Fixed Rate Mortgage - x8812"));
        person.back();
        assertEquals("3", text(R.id.futureTransfersCount));
    }

    @Test
    public void aTransferInProcessIsNotCancelled() {
        openTransfers();
        person.tap(R.id.reviewScheduledTransfersTextView);
        // The bank starts processing the transfer after the list was loaded.
        scheduled().get(2).getAsJsonObject().addProperty("transStatus", "InProcess");
        // Cancelling now meets the bank's refusal, shown as its message, and the transfer stays
        // both in the bank's list and on screen.
        scheduledButton(2, R.id.cancelButton);
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
        assertEquals("This transfer is already being processed and can no longer be cancelled.", person.dialogMessage("alert"));
        assertEquals(4, scheduled().size());
        assertEquals(2, position(scheduledList(), "Fixed Rate Mortgage - x8812"));
    }
}
