/*
 * Drives the bill pay screens under Robolectric the way a signed-in member would, then checks what
 * each screen shows and what the member's JSON data at the bank holds afterwards. Each test edits
 * the member's billPay object (billers, eBills, payments) or the accounts before or during a flow,
 * signs in through openBillPay, and moves between screens with the inherited person and host
 * helpers. The private helpers at the bottom look up data by id in the billPay arrays. They also
 * find, tap and read views by the text they show, building list rows through their adapters so
 * rows off screen still count. Dates are written as yyyy-MM-dd strings relative to now, so the
 * checks hold on any day the tests run.
 */
package com.ralnetra.android.billpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralnetra.android.AppTest;
import com.ralnetra.android.Person;
import com.ralnetra.android.R;
import com.ralnetra.android.billpay.activity.AddLocalBillersActivity;
import com.ralnetra.android.billpay.activity.AddPersonActivity;
import com.ralnetra.android.billpay.activity.BillerDetailsActivity;
import com.ralnetra.android.billpay.activity.BillersActivity;
import com.ralnetra.android.billpay.activity.EBillDetailsActivity;
import com.ralnetra.android.billpay.activity.PaymentAccountSelectionActivity;
import com.ralnetra.android.billpay.activity.PaymentConfirmationActivity;
import com.ralnetra.android.billpay.activity.PaymentDetailsActivity;
import com.ralnetra.android.billpay.activity.PendingPaymentsActivity;
import com.ralnetra.android.billpay.activity.PendingPaymentsCalendarActivity;
import com.ralnetra.android.billpay.activity.PendingPaymentsDetailsActivity;
import com.ralnetra.android.billpay.activity.RecentPaymentsActivity;
import com.ralnetra.android.billpay.rest.BillerDetail;
import com.ralnetra.android.common.adapter.CalendarAdapter;
import com.ralnetra.android.common.view.SearchErrorEditText;
import com.ralnetra.standin.BankStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Bill Pay, from the launcher, against the bank service stand-in (Dana's billers, eBills and payments). */
@RunWith(RobolectricTestRunner.class)
public class BillPayTest extends AppTest {

    @Test
    public void billPayHome() {
        // Dates are set relative to today so both payments stay in the future, and two pending
        // payments give the count of 2 checked below.
        payment("P1").addProperty("date", day(20));
        payment("P2").addProperty("date", day(2));
        // Moving EB2's due date 20 days out keeps both eBills open. EB1 keeps the due date stored
        // in the bank data, which is why a literal date appears in the assertion.
        eBill("EB2").addProperty("dueDate", day(20));
        openBillPay();
        assertShows("eBills (2)", "Tidewater Electric - 88120045", "Due 1/8/27", "$84.12", "Harborview Wireless - 7575550100", "$62.50");
        // Reminders are checked with assertRows because that list may sit below the visible area
        // of the screen.
        assertRows("Reminders (1)", "Coastal Landscaping - CL1009");
        // pendingPaymentsCount is compared as exact text, so any extra pending payment in the data
        // would change it.
        assertEquals("2", text(R.id.pendingPaymentsCount));
    }

    @Test
    public void eBillsAreListedByDueDate() {
        // EB2 gets the earlier due date (10 days against 40), so its biller must come first in the
        // screen description even though EB1 has the smaller id.
        eBill("EB1").addProperty("dueDate", day(40));
        eBill("EB2").addProperty("dueDate", day(10));
        openBillPay();
        String shown = host.describe();
        assertTrue(shown, shown.indexOf("Harborview Wireless") < shown.indexOf("Tidewater Electric"));
    }

    @Test
    public void billPayHomeAfterAFailedCallOffersTryAgain() throws Exception {
        // Signing in happens before the service stops, so only the bill pay call fails.
        person.signIn("1234567", "harbor42");
        bank.stop();
        person.open(R.string.nav_billpay);
        assertShows(host.current().getString(R.string.billpay_tombstone_message));
        // Restarting the service before the retry button is tapped lets the same screen load
        // normally.
        BankStandIn.start();
        person.tap(R.id.button);
        assertShows("eBills (2)");
    }

    @Test
    public void enrolInBillPay() {
        // Without the billPay object the member counts as not enrolled, and the enrol button is
        // shown.
        bank.member("1234567").remove("billPay");
        openBillPay();
        person.tap(R.id.enrollButton);
        // Choosing the funding account completes enrolment, and that account's id is stored as
        // fundingAccountId.
        tapRow("Rainy day");
        assertTrue(billPay().get("enrolled").getAsBoolean());
        assertEquals("101", billPay().get("fundingAccountId").getAsString());
        assertTrue(host.current() instanceof AddLocalBillersActivity);
    }

    @Test
    public void addSuggestedLocalBillers() {
        // An empty billers array makes the home screen offer suggested local billers instead of
        // the member's own.
        billPay().add("billers", new JsonArray());
        openBillPay();
        assertShows("Tidewater Electric", "Bayline Water", "Chesapeake Gas", "Tidewater Cable");
        tapRow("Chesapeake Gas");
        field(R.id.accountNumberText, "204518");
        field(R.id.confirmAccountNumberText, "204518");
        field(R.id.zipText, "23503");
        choose(R.id.categorySpinner, "Utilities");
        // The first positive tap submits the form and the second confirms it. Only after the
        // second tap is the biller written to the data.
        person.tap(R.id.positiveButton);
        person.tap(R.id.positiveButton);
        assertShows("Chesapeake Gas has been added to your billers.");
        // Because the array was emptied beforehand, the added biller is stored under B1.
        assertEquals("Chesapeake Gas 204518", biller("B1").get("billerName").getAsString() + " " + biller("B1").get("billerAcctNum").getAsString());
    }

    @Test
    public void addACompanyBiller() {
        // addBiller signs in, opens the billers list and its add menu, then taps the given option.
        addBiller(R.id.addCompanyContainer);
        person.type(R.id.companySearchText, "insur");
        person.tap(R.id.continue_button);
        tapRow("Atlantic Mutual Insurance");
        field(R.id.accountNumberText, "AM204518");
        field(R.id.confirmAccountNumberText, "AM204518");
        field(R.id.nickNameText, "Car insurance");
        choose(R.id.categorySpinner, "Insurance");
        person.tap(R.id.positiveButton);
        person.tap(R.id.positiveButton);
        assertShows("Atlantic Mutual Insurance has been added to your billers.");
        // merchantNum is concatenated as a JsonElement, so this passes only if it is stored as a
        // JSON number, which prints without quotes.
        assertEquals("Car insurance 4106", biller("B6").get("billerNickname").getAsString() + " " + biller("B6").get("merchantNum"));
        person.tap(R.id.addBillerContainer);
        person.tap(R.id.addCompanyContainer);
        person.type(R.id.companySearchText, "Norfolk Music");
        person.tap(R.id.continue_button);
        // When no company matches the search, the screen offers manual entry instead.
        tapText(host.current().getString(R.string.enter_manually_text));
        field(R.id.billerNameText, "Norfolk Music School");
        field(R.id.accountNumberText, "NM77");
        field(R.id.confirmAccountNumberText, "NM77");
        field(R.id.address1Text, "200 Brambleton Ave");
        // A one-letter second line is refused, and the refusal outlasts the screen being rebuilt.
        field(R.id.address2Text, "B");
        person.tap(R.id.positiveButton);
        host.reclaimAndComeBack();
        assertShows(host.current().getString(R.string.billpay_add_biller_option_field_error));
        field(R.id.address2Text, "");
        field(R.id.cityText, "Norfolk");
        choose(R.id.stateSpinner, "Virginia");
        field(R.id.zipText, "23510");
        // The phone field is wrapped in a SearchErrorEditText, so keys go to its inner EditText.
        EditText phone = ((SearchErrorEditText) host.current().findViewById(R.id.phoneText)).getEditText();
        key(phone, "7575");
        // Deleting one character in the middle and then typing on checks that the field's
        // formatting still ends in the dashed form. The stored phoneNumber has no dashes.
        phone.getText().delete(3, 4);
        key(phone, "550111");
        assertEquals("757-555-0111", phone.getText().toString());
        choose(R.id.categorySpinner, "Personal");
        person.tap(R.id.positiveButton);
        person.tap(R.id.positiveButton);
        assertShows("Norfolk Music School has been added to your billers.");
        // The state is chosen on the spinner by its full name and stored as its two-letter code.
        assertEquals("VA", biller("B7").getAsJsonObject("address").get("state").getAsString());
        assertEquals("7575550111", biller("B7").get("phoneNumber").getAsString());
        // From the confirmation screen, making a payment opens the form with the new biller
        // already chosen.
        person.tap(R.id.makePaymentContainer);
        assertTrue(host.current() instanceof PaymentDetailsActivity);
        assertShows("Norfolk Music School - NM77");
    }

    @Test
    public void addAPersonPayee() throws Exception {
        // The contact is placed in the device's contacts, where the name search reads it in the
        // background.
        host.addContact("Morgan Reyes", "(757) 555-0142", "88 Colley Ave", "Norfolk", "VA", "23507-2211");
        addBiller(R.id.addPersonContainer);
        person.type(R.id.companySearchText, "Morg");
        AutoCompleteTextView name = (AutoCompleteTextView) host.current().findViewById(R.id.companySearchText);
        // Polls up to 200 times, each a 10 ms sleep plus a settle, until the background contacts
        // lookup fills the suggestions.
        for (int i = 0; i < 200 && name.getAdapter().getCount() == 0; i++) {
            waitABit();
        }
        // Calls the item click listener directly for the first suggestion, passing that item's
        // adapter id.
        name.getOnItemClickListener().onItemClick(null, null, 0, name.getAdapter().getItemId(0));
        // The switch to the person form also follows background work, so it is awaited the same
        // way.
        for (int i = 0; i < 200 && !(host.current() instanceof AddPersonActivity); i++) {
            waitABit();
        }
        assertShows("Morgan Reyes", "88 Colley Ave", "Norfolk", "Virginia", "757-555-0142");
        EditText personName = ((SearchErrorEditText) host.current().findViewById(R.id.personNameText)).getEditText();
        personName.setSelection(personName.length());
        // Appending two parentheses must leave the name unchanged, so the field drops those
        // characters.
        personName.getText().append("((");
        assertEquals("Morgan Reyes", personName.getText().toString());
        choose(R.id.categorySpinner, "Personal");
        person.tap(R.id.positiveButton);
        person.tap(R.id.positiveButton);
        assertShows("Morgan Reyes has been added to your billers.");
        // The contact's nine-digit zip is split into zipCode and zipCodeExt, and the state is kept
        // as its code. Comparing the whole JSON string fixes the field order as well.
        JsonObject address = biller("B6").getAsJsonObject("address");
        assertEquals("{\"address1\":\"88 Colley Ave\",\"city\":\"Norfolk\",\"state\":\"VA\",\"zipCode\":\"23507\",\"zipCodeExt\":\"2211\"}",
                address.toString());
        assertEquals("7575550142", biller("B6").get("phoneNumber").getAsString());
    }

    @Test
    public void makeAPayment() {
        // openPaymentForm signs in, opens the payment form and picks the biller from its list.
        openPaymentForm("Bayline Water");
        person.type(R.id.amountEditText, "75.25");
        person.tap(R.id.fromAccountLayout);
        tapRow("Rainy day");
        assertShows("Bayline Water - 3345221", "Rainy day - 2261", "75.25");
        person.tap(R.id.dateButton);
        // pickDate returns the yyyy-MM-dd date it tapped, which is later compared with the stored
        // payment.
        String date = pickDate();
        person.tap(R.id.positiveButton);
        person.tap(R.id.positiveButton);
        assertTrue(host.current() instanceof PaymentConfirmationActivity);
        // The data holds nine payments beforehand (see the zero-amount test), so the new one is
        // stored as P10.
        JsonObject payment = payment("P10");
        assertShows(payment.get("confirmationNum").getAsString());
        // amount is printed as a JSON number, so 75.25 appears without quotes, while the status
        // and date strings are unwrapped.
        assertEquals("pending 75.25 " + date, payment.get("status").getAsString() + " " + payment.get("amount") + " " + payment.get("date").getAsString());
        person.tap(R.id.button);
        // Back on the home screen, the two pending payments have become three.
        assertEquals("3", text(R.id.pendingPaymentsCount));
    }

    @Test
    public void fundByCashAdvance() {
        openPaymentForm("Bayline Water");
        person.tap(R.id.fromAccountLayout);
        // The details row leads to funding from the card, whose label is then shown.
        person.tap(R.id.details_layout);
        assertShows("Visa Signature - x5678");
        person.tap(R.id.toAccountLayout);
        tapRow("Bills");
        person.type(R.id.amountEditText, "20000");
        person.tap(R.id.positiveButton);
        person.tap(R.id.positiveButton);
        // The accounts at index 0 and index 4 are compared after the payment. Index 4 is the card,
        // as the next test's removal also relies on.
        JsonArray accounts = bank.member("1234567").getAsJsonArray("accounts");
        assertEquals("2600.75 3539.6", accounts.get(0).getAsJsonObject().get("availableBalance") + " " + accounts.get(4).getAsJsonObject().get("availableBalance"));
        person.tap(R.id.button);
        // On this path the done button returns to account selection rather than to the bill pay
        // home.
        assertTrue(host.current() instanceof PaymentAccountSelectionActivity);
    }

    @Test
    public void memberWithoutACardIsOfferedToApply() {
        // With the card account removed, the same details tap leads to a screen from the app's
        // credit card package.
        bank.member("1234567").getAsJsonArray("accounts").remove(4); // the card
        openPaymentForm("Bayline Water");
        person.tap(R.id.fromAccountLayout);
        person.tap(R.id.details_layout);
        assertTrue(host.current().getClass().getName().contains(".creditcard."));
    }

    @Test
    public void viewAndPayAnEBill() {
        openBillPay();
        tapRow("Harborview Wireless");
        assertTrue(host.current() instanceof EBillDetailsActivity);
        assertShows("$62.50", "1/14/27", "$58.00");
        person.tap(R.id.makePaymentButton);
        // Rows are matched by substring, so this picks the account by nickname and last four
        // digits.
        tapRow("Bills - 2245");
        // Choosing the statement balance sets the amount to the eBill's full amount, 62.5 in the
        // stored payment.
        person.tap(R.id.statementBalanceRadioButton);
        person.tap(R.id.positiveButton);
        person.tap(R.id.positiveButton);
        // The new payment keeps the id of the eBill it pays.
        assertEquals("EB2 62.5", payment("P10").get("eBillId").getAsString() + " " + payment("P10").get("amount"));
    }

    @Test
    public void markAnEBillAsPaid() {
        openBillPay();
        // A long press on an eBill row asks whether to mark it paid, and the alert's positive
        // button confirms.
        longPressRow("Harborview Wireless");
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
        assertFalse(host.describe().contains("Harborview Wireless"));
        assertTrue(eBill("EB2").get("paid").getAsBoolean());
        // The other eBill is marked paid from its biller's details instead of from the home list.
        person.tap(R.id.viewBillersLabelTextView);
        tapRow("Tidewater Electric");
        person.tap(R.id.markAsPaidButton);
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
        assertTrue(eBill("EB1").get("paid").getAsBoolean());
        // With no unpaid eBills left, the eBills section disappears from the home screen.
        assertFalse(host.describe().contains("eBills"));
    }

    @Test
    public void viewBillersAndABillersDetails() throws Exception {
        // On the bank's Wednesday a payment made after the cutoff lands a business day later.
        bank.clockSkewMillis = (Calendar.WEDNESDAY - Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 7) % 7 * 86400000L;
        // The skew set above is the number of days until the next Wednesday, zero when today is
        // one, in milliseconds. For example, on a Friday (4 - 6 + 7) % 7 = 5 days, which is
        // 432000000 ms.
        openBillPay();
        person.tap(R.id.viewBillersLabelTextView);
        // The (?s) flag lets .* cross line breaks, so this only checks that the billers appear in
        // alphabetical order.
        assertTrue(host.describe().matches("(?s).*Bayline.*Coastal.*Harborview.*Jamie.*Tidewater.*"));
        tapRow("Bayline Water");
        assertTrue(host.current() instanceof BillerDetailsActivity);
        assertShows("7575550177", "$38.50");
        // The biller in the intent carries nextPaymentDate as yyyy-MM-dd. It is parsed and
        // reformatted with the device's date format so it can be compared with the text view.
        BillerDetail biller = host.current().getIntent().getParcelableExtra("com.navyfedral.android.EXTRA_BILLER");
        assertEquals(DateFormat.getDateFormat(host.current()).format(new SimpleDateFormat("yyyy-MM-dd").parse(biller.nextPaymentDate)),
                text(R.id.nextPaymentDueDateTextView));
        person.tap(R.id.contactUsRegion);
        // Tapping contact us hands a tel: link to another app, which is read back through
        // openedOutside.
        assertEquals("tel:7575550177", host.openedOutside().getDataString());
        person.tap(R.id.makePaymentButton);
        assertTrue(host.current() instanceof PaymentDetailsActivity);
        // A form opened from a biller's details already has the biller and a funding account
        // filled in.
        assertShows("Bayline Water - 3345221", "Bills - 2245");
    }

    @Test
    public void viewPendingPayments() {
        openBillPay();
        person.tap(R.id.pendingPaymentsContainer);
        assertTrue(host.current() instanceof PendingPaymentsActivity);
        assertShows("Tidewater Electric - 88120045", "$84.12", "Coastal Landscaping - CL1009", "$120.00");
        // The calendar menu item switches to a calendar view of the same pending payments.
        person.pickMenuItem(R.id.ic_bp_cal);
        assertTrue(host.current() instanceof PendingPaymentsCalendarActivity);
    }

    @Test
    public void cancelAPendingPayment() {
        openBillPay();
        person.tap(R.id.pendingPaymentsContainer);
        tapRow("Coastal Landscaping");
        assertTrue(host.current() instanceof PendingPaymentsDetailsActivity);
        // The pending payment's detail shows its confirmation number and its funding account.
        assertShows("BP100002", "Pay from: Rainy day - 2261");
        person.tap(R.id.cancelButton);
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
        // After cancelling, the result screen still shows the same confirmation number and amount.
        assertShows("BP100002", "$120.00");
        assertEquals("cancelled", payment("P2").get("status").getAsString());
        person.tap(R.id.button);
        assertTrue(host.current() instanceof PendingPaymentsActivity);
        assertFalse(host.describe().contains("Coastal Landscaping"));
    }

    @Test
    public void viewAPendingPaymentFromAccountDetails() {
        person.signIn("1234567", "harbor42");
        // Removing the first known device makes the app ask the security questions before it shows
        // the payment.
        bank.member("1234567").getAsJsonArray("knownDevices").remove(0);
        tapRow("Rainy day");
        tapRow("Scheduled Transactions");
        tapRow("To Yard - CL1009");
        person.type(R.id.answer1EditText, "rocket");
        person.type(R.id.answer2EditText, "norfolk");
        person.tap(R.id.positiveButton);
        assertTrue(host.current() instanceof PendingPaymentsDetailsActivity);
        assertShows("BP100002", "Pay from: Rainy day - 2261");
    }

    @Test
    public void editAPendingPayment() {
        openBillPay();
        person.tap(R.id.pendingPaymentsContainer);
        tapRow("Tidewater Electric");
        // Edit opens the payment form filled in from the pending payment.
        person.pickMenuItem(R.id.edit_item);
        person.type(R.id.amountEditText, "90.00");
        person.tap(R.id.positiveButton);
        person.tap(R.id.positiveButton);
        // Editing keeps the payment's eBill link. The amount prints as 90.0 because it is stored
        // as a number.
        assertEquals("90.0 EB1", payment("P1").get("amount") + " " + payment("P1").get("eBillId").getAsString());
        person.tap(R.id.button);
        person.tap(R.id.pendingPaymentsContainer);
        // The pending list is loaded again and shows the new amount.
        assertShows("$90.00");
    }

    @Test
    public void viewPaymentActivity() {
        openBillPay();
        person.tap(R.id.paymentActivityLabelTextView);
        assertTrue(host.current() instanceof RecentPaymentsActivity);
        assertShows("Tidewater Electric - 88120045", "$91.30");
        // assertRows finds these in a list even if the rows are off screen.
        assertRows("Jamie Cole", "$60.00");
    }

    @Test
    public void updateABiller() {
        openBillPay();
        person.tap(R.id.viewBillersLabelTextView);
        tapRow("Coastal Landscaping");
        person.pickMenuItem(R.id.edit_item);
        // The edit form is filled in from the biller's stored address.
        assertShows("410 Granby St", "Norfolk");
        field(R.id.nickNameText, "Garden");
        person.tap(R.id.positiveButton);
        assertTrue(host.current() instanceof BillerDetailsActivity);
        // Saving returns to the biller's details with a confirmation text.
        assertShows(host.current().getString(R.string.biller_update_confirmation));
        assertEquals("Garden", biller("B3").get("billerNickname").getAsString());
    }

    @Test
    public void deleteABiller() {
        openBillPay();
        person.tap(R.id.viewBillersLabelTextView);
        tapRow("Jamie Cole");
        person.pickMenuItem(R.id.edit_item);
        person.tap(R.id.deleteBiller);
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
        // The bank marks a deleted biller with a deleted property rather than removing it from the
        // array.
        assertTrue(biller("B4").has("deleted"));
        assertTrue(host.current() instanceof BillersActivity);
        assertFalse(host.describe().contains("Jamie Cole"));
    }

    // Rules and error paths the jobs rest on.

    @Test
    public void ineligibleMemberSeesTheBanksReason() {
        billPay().addProperty("enrolled", false);
        JsonArray accounts = bank.member("1234567").getAsJsonArray("accounts");
        // With both accounts closed, the member has no active account to fund bill pay.
        accounts.get(0).getAsJsonObject().addProperty("accountStatus", "Closed");
        accounts.get(1).getAsJsonObject().addProperty("accountStatus", "Closed");
        openBillPay();
        person.tap(R.id.enrollButton);
        assertShows("You need an active checking or savings account to use Bill Pay.");
        accounts.get(1).getAsJsonObject().addProperty("accountStatus", "Active");
        // Leaving bill pay and opening it again reloads the enrolment screen after one account is
        // made active.
        person.open(R.string.nav_accounts);
        person.open(R.string.nav_billpay);
        person.tap(R.id.enrollButton);
        // The account loses allowTransferFrom only after the list has loaded, so the refusal comes
        // from the enrolment call itself.
        accounts.get(1).getAsJsonObject().addProperty("allowTransferFrom", false);
        tapRow("Rainy day");
        assertShows("This account cannot fund bill payments.");
        // A refused enrolment leaves the enrolled flag false.
        assertFalse(billPay().get("enrolled").getAsBoolean());
    }

    @Test
    public void amountOfZeroOrOverTheLimitIsRefusedOnTheForm() {
        openPaymentForm("Bayline Water");
        person.type(R.id.amountEditText, "0.00");
        // A zero amount disables the submit button rather than showing an error.
        assertFalse(host.current().findViewById(R.id.positiveButton).isEnabled());
        person.type(R.id.amountEditText, "100000.00");
        person.tap(R.id.positiveButton);
        // An amount over the limit gets an alert quoting the maximum, and the form stays open.
        assertTrue(person.dialogMessage("alert").contains("$99,999.00"));
        assertTrue(host.current() instanceof PaymentDetailsActivity);
        // Nine payments existed at the start, so none was stored.
        assertEquals(9, billPay().getAsJsonArray("payments").size());
    }

    @Test
    public void tooEarlyDateGetsTheNextPaymentDate() {
        openPaymentForm("Bayline Water");
        person.type(R.id.amountEditText, "20.00");
        person.tap(R.id.positiveButton);
        // Raising leadDays to 15 between the form and its confirmation makes the chosen date too
        // early by the time it reaches the service.
        biller("B2").addProperty("leadDays", 15);
        person.tap(R.id.positiveButton);
        String message = person.dialogMessage("alert");
        assertTrue(message.startsWith("Payments to this biller can be made on business days from "));
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.current() instanceof PaymentDetailsActivity);
        person.tap(R.id.positiveButton);
        person.tap(R.id.positiveButton);
        // The ten characters ending four before the message's end, the width of a yyyy-MM-dd date,
        // must match the date stored once the member accepts and pays again.
        assertEquals(message.substring(message.length() - 14, message.length() - 4), payment("P10").get("date").getAsString());
    }

    @Test
    public void holidaysCannotBePicked() {
        openPaymentForm("Bayline Water");
        person.tap(R.id.dateButton);
        // Walks at most twelve months forward. The first day of the shown month that is later than
        // ten days from now and appears among the bank's holidays must be inactive.
        for (int month = 0; month < 12; month++) {
            AbsListView grid = (AbsListView) host.current().findViewById(R.id.days);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                CalendarAdapter.CalendarDayItem day = (CalendarAdapter.CalendarDayItem) grid.getAdapter().getItem(i);
                // billPayHolidays is searched as JSON text, so the date matches anywhere in it,
                // and isCurrent skips days shown from neighbouring months.
                if (day.isCurrent && day.fullDate.compareTo(day(10)) > 0 && bank.data.get("billPayHolidays").toString().contains(day.fullDate)) {
                    assertFalse(day.fullDate, day.isActive);
                    return;
                }
            }
            person.tap(R.id.nextMonthLayout);
        }
        // Reached only if no holiday falls in any of the months shown.
        throw new AssertionError("no holiday on the calendar");
    }

    @Test
    public void mismatchedOrUnknownAccountNumberIsMarkedOnTheForm() {
        billPay().add("billers", new JsonArray());
        openBillPay();
        tapRow("Tidewater Cable");
        field(R.id.accountNumberText, "204518");
        // The confirmation differs by one digit, so the form shows its own mismatch error before
        // anything is sent.
        field(R.id.confirmAccountNumberText, "204519");
        person.tap(R.id.positiveButton);
        assertShows(host.current().getString(R.string.biller_account_number_error));
        field(R.id.confirmAccountNumberText, "204518");
        person.tap(R.id.positiveButton);
        person.tap(R.id.positiveButton);
        // Once the numbers match, the request goes out and the service refuses the account number
        // for that biller.
        assertShows("This is not an account number of Tidewater Cable.");
        // A refused biller adds nothing to the emptied list.
        assertEquals(0, billPay().getAsJsonArray("billers").size());
    }

    @Test
    public void billerWithPendingPaymentsIsNotDeleted() {
        openBillPay();
        person.tap(R.id.viewBillersLabelTextView);
        // This biller still has a pending payment in the data, so the deletion below is refused.
        tapRow("Coastal Landscaping");
        person.pickMenuItem(R.id.edit_item);
        person.tap(R.id.deleteBiller);
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
        // The refusal comes as an alert carrying the app's pending-payments message.
        assertEquals(host.current().getString(R.string.delete_biller_error_pending_message), person.dialogMessage("alert"));
        assertFalse(biller("B3").has("deleted"));
    }

    private void openBillPay() {
        person.signIn("1234567", "harbor42");
        person.open(R.string.nav_billpay);
    }

    private void openPaymentForm(String biller) {
        openBillPay();
        person.tap(R.id.makePaymentLabelTextView);
        // The biller row on the form opens the list of billers to choose from.
        person.tap(R.id.toBillerLayout);
        tapRow(biller);
    }

    private void addBiller(int kind) {
        openBillPay();
        person.tap(R.id.viewBillersLabelTextView);
        // The add biller menu item opens a choice of biller kinds, and kind is the id of the
        // option to tap.
        person.pickMenuItem(R.id.add_biller);
        person.tap(kind);
    }

    /** Lets the device's background work (the contacts loader) go on. */
    private void waitABit() throws InterruptedException {
        Thread.sleep(10);
        host.settle();
    }

    private JsonObject billPay() {
        // Each call reads the live object from the bank data, so changes the test makes reach the
        // app and the app's writes can be checked here.
        return bank.member("1234567").getAsJsonObject("billPay");
    }

    private JsonObject payment(String id) {
        return find("payments", "paymentId", id);
    }

    private JsonObject biller(String id) {
        return find("billers", "billerId", id);
    }

    private JsonObject eBill(String id) {
        return find("eBills", "id", id);
    }

    /**
     * Returns the first element of the named billPay array whose field, read as a string, equals
     * value, or null when none does. An element that lacks the field would throw.
     */
    private JsonObject find(String array, String key, String value) {
        for (JsonElement element : billPay().getAsJsonArray(array)) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The day this many days from now, as the bank writes it. */
    private static String day(int days) {
        // days is widened to long before the multiplication, so day(20) is the date 20 × 86400000
        // ms from now. The yyyy-MM-dd form sorts the same way as a string and as a date.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    /** Picks the first selectable day on the calendar at least nine days from now. */
    private String pickDate() {
        // Tries the shown month and at most two more, moving on with the next-month control.
        for (int month = 0; month < 3; month++) {
            AbsListView grid = (AbsListView) host.current().findViewById(R.id.days);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                CalendarAdapter.CalendarDayItem day = (CalendarAdapter.CalendarDayItem) grid.getAdapter().getItem(i);
                // Dates are compared as yyyy-MM-dd strings, which order like dates, and isActive
                // leaves out days the calendar refuses.
                if (day.isActive && day.isCurrent && day.fullDate.compareTo(day(9)) >= 0) {
                    // The row view is built from the adapter and passed to performItemClick, with
                    // the position also used as the id.
                    grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                    host.settle();
                    return day.fullDate;
                }
            }
            person.tap(R.id.nextMonthLayout);
        }
        throw new AssertionError("no day to pick");
    }

    private void assertShows(String... texts) {
        // describe gives the whole screen as text, and each check is a substring test, so partial
        // texts pass.
        String shown = host.describe();
        for (String text : texts) {
            assertTrue(text + " not in\n" + shown, shown.contains(text));
        }
    }

    /** Checks that lists on the screen hold rows showing these texts, scrolled into view or not. */
    private void assertRows(String... texts) {
        for (String text : texts) {
            // The search starts from the window's root view and checks every adapter row, not only
            // rows that are laid out.
            assertNotNull(text, list(host.current().getWindow().getDecorView(), text));
        }
    }

    private String text(int id) {
        // Throws if the current screen has no view with this id, or if that view is not a
        // TextView.
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    /** Types into a plain field or the edit text of a field with an error line. */
    private void field(int id, String text) {
        // A SearchErrorEditText wraps its input, so the text goes to its inner EditText. Any other
        // view must be a TextView.
        View field = host.current().findViewById(id);
        ((TextView) (field instanceof SearchErrorEditText ? ((SearchErrorEditText) field).getEditText() : field)).setText(text);
        host.settle();
    }

    /** Types the text one key at a time at the end of the field. */
    private static void key(EditText field, String text) {
        // Appending one character at a time makes text watchers see one change per key, as with
        // real typing.
        for (char c : text.toCharArray()) {
            field.getText().append(c);
        }
    }

    private void choose(int spinnerId, String item) {
        Spinner spinner = (Spinner) host.current().findViewById(spinnerId);
        // Every item is compared through String.valueOf, so the last matching item wins. If none
        // matches, the selection stays as it was.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (String.valueOf(spinner.getItemAtPosition(i)).equals(item)) {
                spinner.setSelection(i);
            }
        }
        host.settle();
    }

    /** Taps the view showing exactly this text, or the nearest of its parents that takes taps. */
    private void tapText(String text) {
        // Starts at the view Person.find returns and climbs through its parents until one has a
        // click listener.
        for (View found = Person.find(host.current().getWindow().getDecorView(), text); found != null; found = (View) found.getParent()) {
            if (found.hasOnClickListeners()) {
                found.performClick();
                host.settle();
                return;
            }
        }
        throw new AssertionError("nothing to tap shows " + text);
    }

    /** Taps the first row of a list on the screen that shows this text. */
    private void tapRow(String text) {
        row(text, false);
    }

    private void longPressRow(String text) {
        row(text, true);
    }

    private void row(String text, boolean longPress) {
        // Finds the list first, then builds its rows again from the adapter to get the matching
        // row's position.
        AbsListView list = list(host.current().getWindow().getDecorView(), text);
        assertNotNull("no row shows " + text, list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, text)) {
                if (longPress) {
                    // A long press calls the list's long-click listener directly, passing the
                    // position as the id.
                    list.getOnItemLongClickListener().onItemLongClick(list, row, i, i);
                } else {
                    // A plain tap goes through performItemClick with the adapter's own item id.
                    list.performItemClick(row, i, list.getAdapter().getItemId(i));
                }
                host.settle();
                return;
            }
        }
    }

    private static AbsListView list(View view, String text) {
        // A visible list counts if any of its adapter rows shows the text. Otherwise the search
        // goes depth first into the children, and the first match in tree order wins.
        if (view instanceof AbsListView && view.getVisibility() == View.VISIBLE) {
            AbsListView list = (AbsListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (shows(list.getAdapter().getView(i, null, list), text)) {
                    return list;
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AbsListView found = list(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        // Matching is by substring on any TextView, including buttons and edit texts, anywhere in
        // the subtree.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
