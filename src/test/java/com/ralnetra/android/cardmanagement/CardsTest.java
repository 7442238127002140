/*
 * Runs the debit and credit card management screens under Robolectric as a signed-in member,
 * starting from an account's details and its Manage menu. Each test checks what the screens show
 * and the member's JSON data at the bank afterwards. Tests edit that data first or midway (card
 * status, balances, birth date, rewards, FAQ entries) to steer the app down each path. The tap
 * helper finds what to press by its text, trying list rows before other views, and find walks the
 * visible view tree for it. setUp clears the ProfileManager address flag before each test so the
 * address check starts unconfirmed.
 */
package com.ralnetra.android.cardmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralnetra.android.AppTest;
import com.ralnetra.android.R;
import com.ralnetra.android.auth.activity.MFARiskChallengeActivity;
import com.ralnetra.android.cardmanagement.activity.CCRewardsHistoryActivity;
import com.ralnetra.android.cardmanagement.activity.CCRewardsManagementActivity;
import com.ralnetra.android.cardmanagement.activity.DebitCardFAQActivity;
import com.ralnetra.android.cardmanagement.activity.ManageCreditCardActivity;
import com.ralnetra.android.cardmanagement.activity.ManageDebitCardActivity;
import com.ralnetra.android.cardmanagement.activity.UpdatePINActivity;
import com.ralnetra.android.common.view.SearchErrorEditText;
import com.ralnetra.android.manager.profile.ProfileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Debit and credit card management, from the launcher through an account's Manage menu, against the bank service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest extends AppTest {

    /**
     * Runs before each test. Without it, a test run after another had confirmed the address would
     * skip the address screen.
     */
    @Before
    public void setUp() throws Exception {
        // The confirmed address lives as long as the app's process; each test starts the app anew.
        ProfileManager.setAddressVerified(false);
    }

    /** Signs Dana in and picks Manage on the details of the account whose summary row shows this text. */
    private void manage(String account) {
        person.signIn("1234567", "harbor42");
        tap(account);
        // Manage is an item in the options menu of the account details screen.
        person.pickMenuItem(R.id.manage);
    }

    /** Taps the first list row, else the first button, that shows this text on the current screen. */
    private void tap(String text) {
        // First pass: collect the visible lists, then search each one row by row through its
        // adapter, so rows off screen count too.
        List<View> found = new ArrayList<View>();
        find(host.current().getWindow().getDecorView(), null, found);
        for (View view : found) {
            AbsListView list = (AbsListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                List<View> shows = new ArrayList<View>();
                find(row, text, shows);
                // Disabled rows are passed over, so a row that shows the text but cannot be chosen
                // is never tapped.
                if (!shows.isEmpty() && list.getAdapter().isEnabled(i)) {
                    list.performItemClick(row, i, list.getAdapter().getItemId(i));
                    host.settle();
                    return;
                }
            }
        }
        // Second pass: collect every visible TextView showing the text, and tap it or its nearest
        // clickable ancestor.
        found.clear();
        find(host.current().getWindow().getDecorView(), text, found);
        for (View v : found) {
            // The climb stops once the parent is no longer a View, at the top of the window.
            for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable()) {
                    v.performClick();
                    host.settle();
                    return;
                }
            }
        }
        // The failure message includes the whole screen description.
        throw new AssertionError("Nothing to tap shows " + text + " on\n" + host.describe());
    }

    /** The shown views that show this text, or with no text the lists. */
    private static void find(View view, String text, List<View> found) {
        // An invisible view hides its whole subtree, so nothing under it is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // With text null, the lists themselves are collected. Otherwise any TextView whose text
        // contains the string is collected.
        if (text == null ? view instanceof AbsListView
                : view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            found.add(view);
        }
        // When collecting lists, the search does not go inside a list, so each list is collected
        // once and not its child views.
        for (int i = 0; view instanceof ViewGroup && !(text == null && view instanceof AbsListView) && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), text, found);
        }
    }

    /** Checks that the current screen shows each text. */
    private void shows(String... texts) {
        String screen = host.describe();
        for (String text : texts) {
            assertTrue(text + " not on\n" + screen, screen.contains(text));
        }
    }

    private String title() {
        // The title is read from the support action bar, and String.valueOf turns a missing title
        // into "null".
        return String.valueOf(((ActionBarActivity) host.current()).getSupportActionBar().getTitle());
    }

    /** Types the PIN and its confirmation. */
    private void pin(String first, String second) {
        // Pass 0 fills the first PIN field and pass 1 its confirmation.
        for (int i = 0; i < 2; i++) {
            EditText field = ((SearchErrorEditText) host.current().findViewById(
                    i == 0 ? R.id.firstEnterPasscodeEditText : R.id.secondEnterPasscodeEditText)).getEditText();
            // Each field is focused before its text is set, as if the member had tapped into it.
            host.focus(field);
            field.setText(i == 0 ? first : second);
        }
    }

    private JsonObject dana() {
        return bank.member("1234567");
    }

    /**
     * Returns the first account with this product name, or null.
     */
    private JsonObject account(String productName) {
        for (JsonElement account : dana().getAsJsonArray("accounts")) {
            if (account.getAsJsonObject().get("productName").getAsString().equals(productName)) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject card(String cardId) {
        for (JsonElement card : dana().getAsJsonArray("debitCards")) {
            if (card.getAsJsonObject().get("cardId").getAsString().equals(cardId)) {
                return card.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject rewards() {
        // The rewards sit under the card account's creditCardDetails.rewardDetail, so edits there
        // show on the next load.
        return account("Visa Signature").getAsJsonObject("creditCardDetails").getAsJsonObject("rewardDetail");
    }

    private double balance(String productName) {
        return account(productName).get("availableBalance").getAsDouble();
    }

    @Test
    public void debitCardHub() {
        // The checking account is picked by its summary row, which shows the nickname and last
        // four digits.
        manage("Bills - x2245");
        assertTrue(host.current() instanceof ManageDebitCardActivity);
        shows("Bills - x2245", "Activate Card", "Update PIN", "New Debit Card");
        tap("New Debit Card");
        shows("Request a new debit card", "Replace Card", "Lost or Stolen Card");
    }

    @Test
    public void activateACard() {
        manage("Bills - x2245");
        // Removing the first known device makes activation go through the risk challenge
        // questions.
        dana().getAsJsonArray("knownDevices").remove(0);
        tap("Activate Card");
        shows("Visa Debit Mini Card - x7730", "Expires 11/30");
        // The card list must not offer the card ending x4821.
        assertFalse(host.describe().contains("x4821"));
        tap("Visa Debit Mini Card");
        // The member leaves the app at once; the risk check's answer arrives while the screen is stopped.
        host.tapAndLeave(host.current().findViewById(R.id.positiveButton));
        assertTrue(host.current() instanceof MFARiskChallengeActivity);
        person.type(R.id.answer1EditText, "rocket");
        person.type(R.id.answer2EditText, "norfolk");
        person.tap(R.id.positiveButton);
        shows("Congratulations!", "Visa Debit Mini Card - x7730 expires 11/30.");
        assertEquals("activated", card("D2").get("cardStatus").getAsString());
        person.tap(R.id.positiveButton);
        assertTrue(host.current() instanceof ManageDebitCardActivity);
        // Once the card is activated, the hub no longer offers activation.
        assertFalse(host.describe().contains("Activate Card"));
    }

    @Test
    public void changeAPin() {
        manage("Bills - x2245");
        tap("Update PIN");
        // The PIN change starts by showing the member's name and address for confirmation.
        shows("Dana Whitfield", "2207 Harbor View Dr", "Norfolk, VA 23503");
        person.tap(R.id.positiveButton);
        tap("Visa Debit Card - x4821");
        pin("7316", "7316");
        person.tap(R.id.positiveButton);
        // The review shows the card, the name in capitals and its linked accounts separated by a
        // line break.
        shows("Visa Debit Card", "DANA WHITFIELD", "Bills - x2245\nRainy day - x2261", "Apt 4B");
        host.tapAndLeave(host.current().findViewById(R.id.positiveButton));
        // The new PIN is written to the card's data, and the shown confirmation number is read
        // from the same card.
        assertEquals("7316", card("D1").get("pin").getAsString());
        shows("Your PIN has been updated.", card("D1").get("pinConfirmation").getAsString());
        person.tap(R.id.doneButton);
        // The confirmed address is not asked for again.
        tap("Update PIN");
        shows("Visa Debit Card - x4821", "Expires 09/28");
    }

    @Test
    public void orderANewCard() {
        // A second savings account, so that the new card's savings account is chosen.
        JsonObject moneyMarket = account("Share Savings").deepCopy();
        // The copy gets its own id, number and product name, plus an empty nickname, so it is
        // labelled by product name and last four digits.
        moneyMarket.addProperty("accountId", "117");
        moneyMarket.addProperty("accountNumber", "3090112295");
        moneyMarket.addProperty("productName", "Money Market Savings");
        moneyMarket.addProperty("nickname", "");
        moneyMarket.addProperty("productGroup", "OS");
        // Adding it before sign-in means the app loads two savings accounts and asks which one to
        // link.
        dana().getAsJsonArray("accounts").add(moneyMarket);
        manage("Bills - x2245");
        tap("New Debit Card");
        tap("Request a new debit card");
        person.tap(R.id.positiveButton);
        shows("Rainy day - x2261", "Money Market Savings - x2295");
        tap("Money Market Savings");
        pin("2580", "2580");
        person.tap(R.id.positiveButton);
        // The expedited option shows its fee in its label.
        shows("Expedited ($15.00)");
        person.tap(R.id.expeditedShippingRad);
        person.tap(R.id.positiveButton);
        // The account that pays the shipping fee is chosen from this list.
        tap("Bills - x2245");
        shows("Dana Whitfield", "Bills - x2245\nMoney Market Savings - x2295", "Expedited", "$15.00 from \nBills - x2245");
        double before = balance("Everyday Checking");
        person.tap(R.id.positiveButton);
        shows("Your new debit card has been ordered.", "$15.00 from \nBills - x2245");
        // The expedited fee of 15.00 is taken from the checking account's available balance.
        assertEquals(before - 15.00, balance("Everyday Checking"), 0.001);
        JsonObject ordered = card("D3");
        assertEquals("ordered", ordered.get("cardStatus").getAsString());
        assertEquals("2580", ordered.get("pin").getAsString());
        // The chosen savings account's id becomes the second entry in the new card's
        // linkedAccounts.
        assertEquals(account("Money Market Savings").get("accountId"), ordered.getAsJsonArray("linkedAccounts").get(1));
    }

    @Test
    public void replaceACard() {
        manage("Bills - x2245");
        tap("New Debit Card");
        tap("Replace Card");
        person.tap(R.id.positiveButton);
        shows("Visa Debit Card - x4821");
        // The replace list shows the card ending x4821 and not the one ending x7730.
        assertFalse(host.describe().contains("x7730"));
        tap("Visa Debit Card - x4821");
        // The existing option keeps the current PIN, and the replacement card carries it over.
        person.tap(R.id.existing);
        shows("Expedited ($20.00)");
        person.tap(R.id.positiveButton);
        shows("DANA WHITFIELD", "Standard");
        double before = balance("Everyday Checking");
        person.tap(R.id.positiveButton);
        shows("Your new debit card has been ordered.");
        JsonObject replacement = card("D3");
        // The replacement records the card it replaces and takes that card's PIN, and the old card
        // stays activated.
        assertEquals("D1", replacement.get("replaces").getAsString());
        assertEquals("5190", replacement.get("pin").getAsString());
        assertEquals("activated", card("D1").get("cardStatus").getAsString());
        // Standard shipping leaves the checking balance unchanged.
        assertEquals(before, balance("Everyday Checking"), 0.001);
    }

    @Test
    public void reportALostCard() {
        manage("Bills - x2245");
        tap("New Debit Card");
        tap("Lost or Stolen Card");
        shows("1-800-555-0199");
        person.tap(R.id.positiveButton);
        // Calling hands a tel: link containing only the digits to another app.
        assertEquals("tel:18005550199", host.openedOutside().getDataString());
        // comeBack returns to the app, which must still show the hub.
        host.comeBack();
        assertTrue(host.current() instanceof ManageDebitCardActivity);
        shows("Bills - x2245", "Update PIN");
    }

    @Test
    public void readCardFaqs() {
        openPinFaq();
        assertTrue(host.current() instanceof DebitCardFAQActivity);
        assertEquals("Debit Card PIN FAQs", title());
        // Three backs leave the FAQ and the PIN screens and return to the hub.
        person.back();
        person.back();
        person.back();
        tap("New Debit Card");
        tap("Request a new debit card");
        pin("2580", "2580");
        person.tap(R.id.positiveButton);
        // The shipping FAQ link sits on the shipping screen, reached after the PIN is chosen.
        tap("Shipping FAQs");
        assertEquals("Card Shipping FAQs", title());
    }

    @Test
    public void creditCardHubAndRewardsSummary() {
        manage("Visa Signature");
        assertTrue(host.current() instanceof ManageCreditCardActivity);
        shows("Visa Signature - x5678", "Cash Rewards");
        tap("Cash Rewards");
        assertTrue(host.current() instanceof CCRewardsManagementActivity);
        // These amounts and the date come from the reward detail in the card's data.
        shows("$42.17", "$12.60", "$29.57", "12/5/26");
        // The adjusted view stays hidden for these figures.
        assertEquals(View.GONE, host.current().findViewById(R.id.adjustedView).getVisibility());

        // Switching rewardsType to P makes the same screen show points. The data changes before
        // the screen is reached again, so the new figures load.
        rewards().addProperty("rewardsType", "P");
        rewards().addProperty("availRewards", 4217);
        rewards().addProperty("expNextStmt", 350);
        person.back();
        person.back();
        person.back();
        tap("Visa Signature");
        person.pickMenuItem(R.id.manage);
        tap("Points Rewards");
        // 4217 points are shown with a grouping comma, 4,217.
        shows("4,217", "12.6", "29.57", "350");
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.expiringView).getVisibility());
    }

    @Test
    public void redeemCashRewards() {
        manage("Visa Signature");
        tap("Cash Rewards");
        // The amount field takes cents, so 1250 is shown as $12.50.
        person.type(R.id.amountTextView, "1250");
        tap("Select an account");
        tap("Rainy day - x2261");
        person.tap(R.id.positiveButton);
        shows("Rainy day - x2261", "$12.50");
        double before = balance("Share Savings");
        // The member leaves the app at once; the result arrives while the screen is stopped.
        host.tapAndLeave(host.current().findViewById(R.id.positiveButton));
        shows("Your rewards redemption has been submitted.");
        // Savings grows by 12.50, and available rewards drop from 42.17 to 29.67.
        assertEquals(before + 12.50, balance("Share Savings"), 0.001);
        assertEquals(29.67, rewards().get("availRewards").getAsDouble(), 0.001);
        person.back();
        person.pickMenuItem(R.id.manage);
        tap("Cash Rewards");
        // Opening the rewards screen again reloads the lowered figure.
        shows("$29.67");
    }

    @Test
    public void redemptionHistory() {
        manage("Visa Signature");
        tap("Cash Rewards");
        tap("Redemption History");
        assertTrue(host.current() instanceof CCRewardsHistoryActivity);
        // Each history row joins the month, day, description and amount with line breaks.
        shows("$89.03", "$360.73", "Nov\n12\nDeposit to Share Savings x2261\n$50.00", "Mar\n04\nStatement credit\n$39.03");
    }

    @Test
    public void pinMistakesAreRefused() {
        // With the address already confirmed, the PIN change goes straight to the card list.
        ProfileManager.setAddressVerified(true);
        // The second debit card is set to ordered, so choosing it for a PIN change is refused.
        dana().getAsJsonArray("debitCards").get(1).getAsJsonObject().addProperty("cardStatus", "ordered");
        manage("Bills - x2245");
        tap("Update PIN");
        tap("Visa Debit Mini Card");
        assertEquals(host.current().getString(R.string.update_pin_ineligible_ordered_message), person.dialogMessage("alert"));
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
        tap("Visa Debit Card - x4821");
        pin("123", "123");
        // A three-digit PIN keeps the continue button disabled.
        assertFalse(host.current().findViewById(R.id.positiveButton).isEnabled());
        pin("1234", "1243");
        person.tap(R.id.positiveButton);
        shows("The PINs do not match.");
        assertTrue(host.current() instanceof UpdatePINActivity);
        // No PIN was changed, so the card keeps the PIN it started with.
        assertEquals("5190", card("D1").get("pin").getAsString());
    }

    @Test
    public void newCardRules() {
        ProfileManager.setAddressVerified(true);
        // A member under 18 may not order one.
        dana().addProperty("dateOfBirth", "2010-03-01");
        // The birth date set above makes the member under 18, so the request is refused before any
        // form appears.
        manage("Bills - x2245");
        tap("New Debit Card");
        tap("Request a new debit card");
        assertTrue(person.dialogMessage("alert").startsWith("You must be 18 or older"));
        // Expedited shipping needs an account that can pay its fee.
        dana().addProperty("dateOfBirth", "1986-04-12");
        // Both checking and savings drop to 10.00, too little for the expedited fee.
        for (String name : new String[] { "Everyday Checking", "Share Savings" }) {
            account(name).addProperty("availableBalance", 10.00);
        }
        // After the alert is dismissed, two backs return to the account details so the request can
        // start again.
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
        person.back();
        person.back();
        person.pickMenuItem(R.id.manage);
        tap("New Debit Card");
        tap("Request a new debit card");
        pin("2580", "2580");
        person.tap(R.id.positiveButton);
        person.tap(R.id.expeditedShippingRad);
        person.tap(R.id.positiveButton);
        assertEquals(host.current().getString(R.string.ship_charge_ineligible_message), person.dialogMessage("alert"));
        // No card was added, so the member still has two.
        assertEquals(2, dana().getAsJsonArray("debitCards").size());
    }

    @Test
    public void redemptionMistakes() {
        manage("Visa Signature");
        tap("Cash Rewards");
        // 5000 is $50.00, above the $42.17 available, so the form refuses it.
        person.type(R.id.amountTextView, "5000");
        tap("Select an account");
        tap("Statement Credit");
        person.tap(R.id.positiveButton);
        shows("Enter an amount up to your available rewards of $42.17.");
        // The rewards were redeemed elsewhere meanwhile: the service answers CC24.
        rewards().addProperty("availRewards", 10.00);
        // 2000 is $20.00, within what the screen last loaded but above the 10.00 the service now
        // holds.
        person.type(R.id.amountTextView, "2000");
        person.tap(R.id.positiveButton);
        shows("Statement Credit", "$20.00");
        person.tap(R.id.positiveButton);
        assertTrue(person.dialogMessage("alert").contains("rewards have changed"));
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.current() instanceof CCRewardsManagementActivity);
        shows("$10.00");
        // The refused redemption adds nothing to the two history entries.
        assertEquals(2, dana().getAsJsonArray("creditCardRewards").size());
        // Within the rewards now available, a statement credit lowers what the card owes.
        double owed = account("Visa Signature").get("currentBalance").getAsDouble();
        person.type(R.id.amountTextView, "500");
        tap("Select an account");
        tap("Statement Credit");
        person.tap(R.id.positiveButton);
        person.tap(R.id.positiveButton);
        shows("Your rewards redemption has been submitted.");
        // An entry of 500 is $5.00, taken off the card's current balance and logged as the third
        // history entry.
        assertEquals(owed - 5.00, account("Visa Signature").get("currentBalance").getAsDouble(), 0.001);
        assertEquals("Statement credit", dana().getAsJsonArray("creditCardRewards").get(2).getAsJsonObject().get("redeemDesc").getAsString());
    }

    /** Signs Dana in and opens the PIN FAQ from the PIN change of her checking account's card. */
    private void openPinFaq() {
        manage("Bills - x2245");
        tap("Update PIN");
        person.tap(R.id.positiveButton);
        tap("Visa Debit Card - x4821");
        // The FAQ link is on the PIN entry screen for the chosen card.
        tap("PIN FAQs");
    }

    @Test
    public void faqFallsBackToTheSavedCopy() {
        manage("Bills - x2245");
        // Two backs, then the drawer header's button and its alert, end the first session before
        // the service's FAQ entries are emptied.
        person.back();
        person.back();
        person.tap(R.id.drawer_header_button);
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
        // The service has nothing newer than the copy the app saved.
        bank.data.getAsJsonObject("cardFaq").add("entries", new JsonArray());
        // With the service's entries empty, the expected title is the service's own, not the
        // bundled one checked in the next test.
        openPinFaq();
        assertEquals("Debit Card PIN FAQs", title());
    }

    @Test
    public void faqFallsBackToTheBundledCopy() {
        // The entries are emptied before any sign-in, so only the copy bundled in the app is left.
        bank.data.getAsJsonObject("cardFaq").add("entries", new JsonArray());
        openPinFaq();
        assertEquals("PIN FAQs", title());
    }
}
