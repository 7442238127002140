/*
 * Exercises the rates tabs and the calculator tools from the home drawer without signing in. It
 * checks the text the screens show, the numbers the calculators produce, and how screens behave
 * while the bank is stopped. setUp fixes the default time zone and starts the app; tearDown
 * restores the zone and starts the bank again, since several tests stop it. The helpers reach into
 * the rates pager, tap list rows, type into fields and pick spinner entries. Each one settles the
 * host so listeners and recalculations run before the assertions.
 */
package com.ralnetra.android.rates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnetra.android.AppTest;
import com.ralnetra.android.Person;
import com.ralnetra.android.R;
import com.ralnetra.android.common.activity.ImportantDisclosuresActivity;
import com.ralnetra.android.common.util.URLHelper;
import com.ralnetra.android.home.activity.HomeDrawerActivity;
import com.ralnetra.android.rates.activity.RateDetailActivity;
import com.ralnetra.android.rates.model.GraphHandler;
import com.ralnetra.android.tools.activity.CurrencyConverterCalcActivity;
import com.ralnetra.android.tools.activity.LoanCalculatorActivity;
import com.ralnetra.android.tools.activity.SavingsCalculatorActivity;
import com.ralnetra.standin.BankStandIn;

import java.io.File;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rates and tools, from the launcher, against the bank service stand-in; no sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RatesAndToolsTest extends AppTest {

    private HomeDrawerActivity home;
    /**
     * Captured when the test instance is built, before setUp changes the default, so that tearDown
     * can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        // Rate timestamps are rendered in the default zone, and New York gives the EST suffix the
        // detail test expects.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        home = person.startApp();
    }

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(zone);
        // Tests that stop the bank leave it down, so it is started again for whatever runs next.
        BankStandIn.start();
    }

    /** The list a rates page shows: 0 Featured, 1 All Rates (the group list or a group's rates). */
    private ListView page(int index) {
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<index>, which lets the
        // page fragment be found without going through the adapter.
        Fragment page = Person.content(home).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index);
        if (index == 1) {
            // The All Rates page hosts its list in a child container, which swaps from the group
            // list to a group's rates after a tap. That is why the list is fetched anew on every
            // call.
            page = page.getChildFragmentManager().findFragmentById(R.id.container_view);
        }
        return (ListView) page.getView();
    }

    private void tapRow(ListView list, int position) {
        // A real row view from the adapter is passed, with the position doubling as the id; settle
        // then lets the new screen or list appear.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        host.settle();
    }

    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    /** Taps into a field and types, as a person does. */
    private void enter(int id, String text) {
        host.current().findViewById(id).requestFocus();
        person.type(id, text);
        host.settle();
    }

    private void choose(int spinnerId, int position) {
        ((Spinner) host.current().findViewById(spinnerId)).setSelection(position);
        host.settle();
    }

    /**
     * Tools list rows used below: 0 mortgage, 1 savings, 2 loan, 3 tip, 4 currency converter.
     */
    private void openTool(int position) {
        person.open(R.string.nav_tools);
        tapRow((ListView) Person.content(home).getView().findViewById(R.id.list), position);
    }

    @Test
    public void featuredRates() throws Exception {
        // With the bank down, the rates screen shows its tombstone layout and its error message.
        bank.stop();
        person.open(R.string.nav_rates);
        View tabs = Person.content(home).getView();
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.tombstone_layout).getVisibility());
        assertTrue(host.describe().contains(home.getString(R.string.rates_error_message)));

        BankStandIn.start();
        // Once the bank is back, the tombstone's button retries and the featured list loads.
        person.tap(tabs, R.id.button);
        assertEquals(View.GONE, tabs.findViewById(R.id.tombstone_layout).getVisibility());
        // The adapter holds one row beyond the three featured rates.
        assertEquals(3, page(0).getAdapter().getCount() - 1);
        assertTrue(host.describe().contains("New Vehicle Loan\nUp to 36 months\nAs low as APR\n3.99%\n"
                + "30-Year Fixed Rate Mortgage\n30 years\nAs low as APR\n6.125%\n"
                + "Share Savings\nAs high as APY*\n0.25%\n"));
    }

    @Test
    public void ratesByGroup() {
        person.open(R.string.nav_rates);
        // Groups appear in this order, so index 2 below opens Savings.
        assertTrue(host.describe().contains("Loans\nMortgages\nSavings\nChecking\n"));
        tapRow(page(1), 2);
        assertTrue(host.describe().contains("Share Savings\nAs high as APY*\n0.25%\n"
                + "Share Certificate\n12 months\nAs high as APY*\n4.10%\n"
                + "Share Certificate\n24 months\nAs high as APY*\n3.85%\n"));
    }

    @Test
    public void rateDetails() throws Exception {
        person.open(R.string.nav_rates);
        // The first tap opens the Loans group; the second, on the refreshed list, opens that
        // group's second rate.
        tapRow(page(1), 0);
        tapRow(page(1), 1);
        Activity detail = host.current();
        assertTrue(detail instanceof RateDetailActivity);
        assertTrue(host.describe().contains("New Vehicle Loan\nTake 0.25% off with automatic payments: www.creditunion.example/autopay\n"
                + "As low as APR\n4.49%\nLast updated 12/15/26 12:15 PM EST\n"));
        assertTrue(host.describe().contains("\u2022 APR = Annual Percentage Rate.\n\u2022 Rates are based on creditworthiness and term."));

        // The page asks the graph handler for the history, oldest first.
        WebView graph = (WebView) detail.findViewById(R.id.webview_graph);
        assertEquals("file:///android_asset/graph.html", shadowOf(graph).getLastLoadedUrl());
        ((GraphHandler) shadowOf(graph).getJavascriptInterface("graphhandler")).loadGraph();
        shadowOf(Looper.getMainLooper()).idle();
        String received = shadowOf(graph).getLastLoadedUrl();
        // Points are indexed 0, 1, 2 from oldest to newest, and the labels use the same indexes.
        assertTrue(received.startsWith("javascript:GotGraph([{\"data\":[[0,4.09],[1,4.29],[2,3.99]]"));
        assertTrue(received.contains("[[0,\"11\\/17\"],[1,\"12\\/1\"],[2,\"12\\/15\"]]"));

        person.tap(R.id.important_disclosures_text);
        assertTrue(host.current() instanceof ImportantDisclosuresActivity);
        assertEquals(URLHelper.getImportantDisclosuresLoan(),
                shadowOf((WebView) host.current().findViewById(R.id.webview)).getLastLoadedUrl());
        host.current().onBackPressed();
        host.settle();

        // Apply Now dials rather than opening a page; the intent is read from the application's
        // started activities.
        shadowOf(detail).clickMenuItem(R.id.applyNow);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:8005550100", dial.getDataString());

        person.tap(R.id.rate_calculator_button);
        assertTrue(host.current() instanceof LoanCalculatorActivity);
        // The loan calculator opens with the rate's 4.49 filled in, and 15,000 at 4.49% over 60
        // months works out to 279.58 a month.
        assertEquals("4.49", text(R.id.rateTextView));
        enter(R.id.amountTextView, "15000.00");
        assertEquals("$279.58", text(R.id.monthlyPaymentTextView));
    }

    @Test
    public void mortgageCalculator() {
        openTool(0);
        enter(R.id.amountTextView, "250000.00");
        enter(R.id.rateTextView, "6.50");
        enter(R.id.propTaxTextView, "3000.00");
        enter(R.id.insuranceTextView, "1200.00");
        // The amount field reformats with grouping separators once it is entered.
        assertEquals("250,000.00", text(R.id.amountTextView));
        // 1,930.17 is 1,580.17 of principal and interest on 250,000 at 6.5% over 30 years, plus
        // 3,000 / 12 = 250 of tax and 1,200 / 12 = 100 of insurance.
        assertEquals("$1,930.17", text(R.id.monthlyPaymentTextView));
        choose(R.id.mortgageTermSpinner, 2);
        // Position 2 gives 2,527.77, which is the 15-year payment of 2,177.77 plus the same 350.
        assertEquals("$2,527.77", text(R.id.monthlyPaymentTextView));
    }

    @Test
    public void savingsCalculator() {
        openTool(1);
        enter(R.id.amountTextView, "1000.00");
        enter(R.id.savingsTextView, "100.00");
        enter(R.id.rateTextView, "3.00");
        assertEquals("5 Year Total", text(R.id.yearTotalTextViewLabel));
        // The total fits 1,000 compounded monthly at 3% over 60 months, plus 100 deposited at the
        // start of each month.
        assertEquals("$7,642.45", text(R.id.yearTotalTextView));
        choose(R.id.savingsTermSpinner, 3);
        assertEquals("10 Year Total", text(R.id.yearTotalTextViewLabel));
        // Position 3 sets a 10-year term, and the label follows it.
        assertEquals("$15,358.43", text(R.id.yearTotalTextView));
    }

    @Test
    public void loanCalculator() {
        openTool(2);
        enter(R.id.amountTextView, "15000.00");
        enter(R.id.rateTextView, "4.49");
        // Position 5 gives 446.14, which fits a 36-month term at 4.49%.
        assertEquals("$279.58", text(R.id.monthlyPaymentTextView));
        choose(R.id.loanTermSpinner, 5);
        assertEquals("$446.14", text(R.id.monthlyPaymentTextView));
    }

    @Test
    public void tipCalculator() {
        openTool(3);
        enter(R.id.amountTextView, "80.00");
        // At the default settings, 80.00 draws a 12.00 tip (15%), a 92.00 total, and 46.00 each
        // when split between two.
        assertEquals("$12.00", text(R.id.totalTipTextView));
        assertEquals("$46.00", text(R.id.totalPerPersonTextView));
        assertEquals("$92.00", text(R.id.grandTotalTextView));
        enter(R.id.amountTextView, "47.30");
        choose(R.id.tipPercentageSpinner, 7);
        choose(R.id.splitBetweenSpinner, 2);
        choose(R.id.roundingSpinner, 1);
        // The 56.00 grand total split three ways is 18.67 each. The tip shown is that rounded
        // total less the bill: 56.00 - 47.30 = 8.70.
        assertEquals("$8.70", text(R.id.totalTipTextView));
        assertEquals("$18.67", text(R.id.totalPerPersonTextView));
        assertEquals("$56.00", text(R.id.grandTotalTextView));
    }

    @Test
    public void currencyConverter() {
        openTool(4);
        assertTrue(host.current() instanceof CurrencyConverterCalcActivity);
        assertEquals("Last Updated: 12-16-2026", text(R.id.last_updated_tv));
        // Rates fetched on open are written to currency_rates.txt in the files directory, and the
        // offline test later relies on that file.
        assertTrue(new File(host.current().getFilesDir(), "currency_rates.txt").exists());

        person.tap(R.id.currency2_layout);
        // The picker is opened before the activity is reclaimed and recreated, so the dialog
        // tagged ok must still be there afterwards.
        host.reclaimAndComeBack();
        AlertDialog picker = (AlertDialog) person.dialog("ok").getDialog();
        // Row 1 of the picker is GBP.
        picker.getListView().performItemClick(null, 1, 1);
        person.press("ok", DialogInterface.BUTTON_POSITIVE);
        assertEquals("GBP", text(R.id.currencyText2));

        enter(R.id.amountTextView, "100.00");
        // 100.00 gives 78.96, a rate of 0.7896. Converting back, 50.00 / 0.7896 = 63.32, so
        // editing either field updates the other.
        assertEquals("78.96", text(R.id.amountTextView2));
        enter(R.id.amountTextView2, "50.00");
        assertEquals("63.32", text(R.id.amountTextView));
    }

    // Rules and error paths the jobs rest on.

    @Test
    public void detailOfARateWithoutHistoryDisclosureOrPromoHidesThemAndOpensTheSavingsCalculator() {
        person.open(R.string.nav_rates);
        // Index 3 is the Checking group, and its first rate has no history, disclosure or
        // promotional text.
        tapRow(page(1), 3);
        tapRow(page(1), 0);
        assertTrue(host.describe().contains("Flagship Checking\nAs high as APY*\n0.35%\n"));
        assertEquals(View.GONE, host.current().findViewById(R.id.webview_graph).getVisibility());
        assertEquals(View.GONE, host.current().findViewById(R.id.rate_disclosure_text).getVisibility());
        assertEquals(View.GONE, host.current().findViewById(R.id.rate_promotional_text).getVisibility());

        person.tap(R.id.rate_calculator_button);
        // For this rate, the calculator button opens the savings calculator with the rate filled
        // in.
        assertTrue(host.current() instanceof SavingsCalculatorActivity);
        assertEquals("0.35", text(R.id.rateTextView));
    }

    @Test
    public void zeroOrEmptyCalculatorInput() {
        openTool(2);
        enter(R.id.amountTextView, "0.00");
        // A zero amount clears the field, and the payment shows $0.00.
        assertEquals("", text(R.id.amountTextView));
        assertEquals("$0.00", text(R.id.monthlyPaymentTextView));
        // No rate: the amount is split evenly over the months.
        enter(R.id.amountTextView, "1200.00");
        choose(R.id.loanTermSpinner, 1);
        // Position 1 is a 12-month term, so with no rate the payment is 1,200 / 12 = 100.00.
        assertEquals("$100.00", text(R.id.monthlyPaymentTextView));
    }

    @Test
    public void currencyFeedDownUsesCachedRatesOrClosesWithoutThem() throws Exception {
        bank.stop();
        // On the first open the bank is down and no file is cached, so the error dialog's button
        // returns home.
        openTool(4);
        assertTrue(person.dialog("Network Connection Error").getDialog().isShowing());
        person.press("Network Connection Error", DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.current() instanceof HomeDrawerActivity);

        BankStandIn.start();
        // Opening once with the bank up writes the cache. Reopening with the bank down still shows
        // the error, but the converter stays open with the cached rates and date.
        openTool(4);
        host.current().onBackPressed();
        host.settle();
        bank.stop();
        openTool(4);
        assertTrue(person.dialog("Network Connection Error").getDialog().isShowing());
        person.press("Network Connection Error", DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.current() instanceof CurrencyConverterCalcActivity);
        assertEquals("Last Updated: 12-16-2026", text(R.id.last_updated_tv));
        enter(R.id.amountTextView, "108.42");
        // The amount is converted with the cached rates into the second field.
        assertEquals("100.00", text(R.id.amountTextView2));
    }
}
