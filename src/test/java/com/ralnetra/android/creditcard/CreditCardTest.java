/*
 * Drives the credit card flows through the screens as a signed-in member: offers reached from the
 * Home and Transfers promos, the disclosures and application form, adding and removing a
 * co-applicant, eligibility holds, and offers shown while the service is down. person taps, types
 * and presses dialog buttons, host gives the current activity and waits or settles, and bank reads
 * and edits member records held by BankStandIn. Checks compare on-screen text with what the
 * service stored.
 */
package com.ralnetra.android.creditcard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralnetra.android.AppTest;
import com.ralnetra.android.Person;
import com.ralnetra.android.R;
import com.ralnetra.android.banking.fragment.AccountSummaryFragment;
import com.ralnetra.standin.BankStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Credit card offers and applications, from the launcher, against the bank service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CreditCardTest extends AppTest {

    @After
    public void tearDown() throws Exception {
        // Starts the service again after each test, so a bank.stop() in one test does not carry
        // into the next.
        BankStandIn.start();
    }

    /** Signs in as Dana and taps the promo of the remembered-user screen (the Home entry). */
    private void openOffersFromHome() {
        person.signIn("1234567", "harbor42");
        person.open(R.string.nav_home);
        person.tap(R.id.promoImage);
        // Volley hands over the loaded images a moment later.
        host.linger(200);
    }

    private ListView offers() {
        // The fragment container id names the ListView itself.
        return (ListView) host.current().findViewById(R.id.creditcard_products_fragment_container);
    }

    /** The HTML that the offer row (or the footer) at this position shows. */
    private String html(int position, int webViewId) {
        // Asks the adapter for a fresh row instead of a laid-out child, so any position can be
        // read, and takes the HTML last given to loadDataWithBaseURL through the Robolectric
        // shadow.
        View row = offers().getAdapter().getView(position, null, offers());
        return shadowOf((WebView) row.findViewById(webViewId)).getLastLoadDataWithBaseURL().data;
    }

    private String[] titles() {
        // The last adapter row is the disclosures footer (position 3 with three offers), so the
        // count minus one gives the number of offers.
        String[] titles = new String[offers().getAdapter().getCount() - 1];
        for (int i = 0; i < titles.length; i++) {
            // Keeps only the text between the bold tags, so a row containing <b>Cash Back</b>
            // gives Cash Back.
            titles[i] = html(i, R.id.ccWebView).replaceAll(".*<b>(.*)</b>.*", "$1");
        }
        return titles;
    }

    private String title() {
        return ((ActionBarActivity) host.current()).getSupportActionBar().getTitle().toString();
    }

    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    private boolean enabled(int id) {
        return host.current().findViewById(id).isEnabled();
    }

    private void pick(int spinnerId, int position) {
        ((Spinner) host.current().findViewById(spinnerId)).setSelection(position);
        // Lets the selection handlers run before the next step reads the form.
        host.settle();
    }

    private String dialogMessage() {
        // Reads the message of the dialog fragment tagged alert.
        return ((TextView) person.dialog("alert").getDialog().findViewById(R.id.dialogTextView)).getText().toString();
    }

    /** Applies for the first offer (Cash Back, Visa or MasterCard) and accepts both disclosures. */
    private void openApplicantForm() {
        openOffersFromHome();
        person.tap(offers().getChildAt(0), R.id.btnApply);
        // The form sits behind two disclosure screens, and the same accept button clears each of
        // them.
        person.tap(R.id.disclosureAccept);
        person.tap(R.id.disclosureAccept);
    }

    private void addCoApplicant(String birthDate) {
        person.tap(R.id.add_coapplicant_line);
        person.type(R.id.first_name_value, "Marcus");
        person.type(R.id.last_name_value, "Oyelaran");
        person.type(R.id.access_number_value, "7654321");
        // The birth date is typed as digits only; one test passes a value the service matches, and
        // another passes a value it refuses.
        person.type(R.id.date_of_birth_value, birthDate);
        person.type(R.id.employer_name_value, "Tidewater Freight");
        person.type(R.id.coapplicant_annual_income_value, "40000");
        person.tap(R.id.positiveButton);
    }

    /** Dana's latest application in the stand-in. */
    private JsonObject application() {
        JsonArray applications = bank.member("1234567").getAsJsonArray("creditCardApplications");
        // The latest application is the last element of the member's creditCardApplications array.
        return applications.get(applications.size() - 1).getAsJsonObject();
    }

    @Test
    public void browseOffers() {
        openOffersFromHome();
        assertArrayEquals(new String[] { "Cash Back", "Go Rewards Visa", "Credit Builder MasterCard" }, titles());
        assertTrue(html(1, R.id.ccWebView).contains("Three points for every dollar spent on travel and dining."));
        // The progress bar is hidden once the offer image has loaded.
        assertEquals(View.GONE, offers().getChildAt(0).findViewById(R.id.ccProgressBar).getVisibility());
        // Loading the offers also saves the image and two JSON files among the app's private
        // files, and the offline test later relies on these.
        assertTrue(Arrays.asList(host.current().fileList()).containsAll(Arrays.asList("CC-CASH.png", "CCM.json", "CCD.json")));
        assertTrue(html(3, R.id.disclosuresView).contains("Offers are subject to credit approval."));
    }

    @Test
    public void browseOffersFromTransfersPromo() {
        person.signIn("1234567", "harbor42");
        person.open(R.string.nav_transfers);
        person.touch(R.id.promoImage);
        assertArrayEquals(new String[] { "Cash Back", "Go Rewards Visa", "Credit Builder MasterCard" }, titles());
    }

    @Test
    public void applyForCard() {
        openOffersFromHome();
        person.tap(offers().getChildAt(0), R.id.btnApply);
        assertEquals("Electronic Disclosures", title());
        person.tap(R.id.disclosureAccept);
        assertEquals("Rates, Fees and Terms", title());
        person.tap(R.id.disclosureAccept);

        // Issuer position 1 yields the MasterCard variant, which the review screen shows below as
        // Cash Back MasterCard.
        pick(R.id.card_issuer_spinner, 1);
        person.type(R.id.mobile_number_value, "7575550142");
        person.type(R.id.employer_name_value, "Harbor Works");
        person.type(R.id.annual_income_value, "60000");
        person.type(R.id.maiden_name_value, "Keller");
        pick(R.id.housing_type_spinner, 2);
        // The housing type at position 2 needs a monthly payment, so submit stays disabled until
        // that payment is typed.
        assertFalse(enabled(R.id.positiveButton));
        person.type(R.id.monthly_housing_payment_value, "1200");
        assertTrue(enabled(R.id.positiveButton));
        person.tap(R.id.positiveButton);

        assertEquals("Dana Whitfield", text(R.id.primary_owner_value));
        assertEquals("Cash Back MasterCard", text(R.id.creditcard_type_value));
        // The second submit sends the application, and the limit and rate shown come from the
        // decision the service also records.
        person.tap(R.id.positiveButton);
        assertEquals("$12,000", text(R.id.limit_value));
        assertEquals("17.49%", text(R.id.rate_value));
        assertEquals("APPROVED", application().get("decision").getAsString());

        person.tap(R.id.continue_button);
        // Continue leads to the account summary.
        assertTrue(Person.content(host.current()) instanceof AccountSummaryFragment);
    }

    @Test
    public void addCoApplicant() {
        openApplicantForm();
        addCoApplicant("09301979");
        assertEquals("Marcus Oyelaran", text(R.id.coapplicant_name));
        // Only one co-applicant is allowed, so the add line is disabled once one is present.
        assertFalse(enabled(R.id.add_coapplicant_line));
        // The stored co-applicant's userID is the extGuid of the member whose access number was
        // typed.
        assertEquals(bank.member("7654321").get("extGuid"), application().getAsJsonObject("coApplicant").get("userID"));
    }

    @Test
    public void removeCoApplicant() {
        openApplicantForm();
        addCoApplicant("09301979");
        person.tap(R.id.delete_button);
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, host.current().findViewById(R.id.delete_coapplicant_section).getVisibility());
        assertTrue(enabled(R.id.add_coapplicant_line));
        // Confirming the removal also drops coApplicant from the stored application.
        assertFalse(application().has("coApplicant"));
    }

    @Test
    public void wrongCoApplicantDetailsAreRefusedThenLockTheLine() {
        openApplicantForm();
        // The birth date does not match, so three submissions fail in all; the third brings the
        // cc14 message, leaves the add line disabled and hides the co-applicant section.
        addCoApplicant("01011980");
        assertEquals("The co-applicant's details do not match our records.", dialogMessage());
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
        person.tap(R.id.positiveButton);
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
        person.tap(R.id.positiveButton);
        assertEquals(host.current().getString(R.string.creditcard_application_cc14_text), dialogMessage());
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
        assertFalse(enabled(R.id.add_coapplicant_line));
        assertEquals(View.GONE, host.current().findViewById(R.id.delete_coapplicant_section).getVisibility());
    }

    @Test
    public void ineligibleMemberSeesTheHoldMessages() {
        JsonObject member = bank.member("1234567");
        // A hold placed straight on the member record blocks Apply, and its message is shown word
        // for word.
        member.add("creditCardHolds", JsonParser.parseString(
                "[{\"statusCode\":\"CC01\",\"statusMsg\":\"You applied for a card within the last 30 days.\"}]"));
        openOffersFromHome();
        person.tap(offers().getChildAt(0), R.id.btnApply);
        assertEquals("You applied for a card within the last 30 days.", dialogMessage());

        person.press("alert", DialogInterface.BUTTON_NEGATIVE);
        // With two holds, the dialog lists each message on its own line after a bullet.
        member.add("creditCardHolds", JsonParser.parseString("[{\"statusCode\":\"CC05\",\"statusMsg\":\"A loan is past due.\"},"
                + "{\"statusCode\":\"CC07\",\"statusMsg\":\"Your membership is under 90 days old.\"}]"));
        person.tap(offers().getChildAt(0), R.id.btnApply);
        assertTrue(dialogMessage().contains("\u2022 A loan is past due.\n\u2022 Your membership is under 90 days old."));
        // No application is created while holds are present.
        assertFalse(member.has("creditCardApplications"));
    }

    @Test
    public void offersComeFromSavedFilesThenBundledAssetsWhenTheServiceIsDown() throws Exception {
        person.signIn("1234567", "harbor42");
        person.open(R.string.nav_home);
        // The service is stopped before any offers are loaded, so nothing is saved yet and the
        // list comes from the bundled assets, whose titles differ.
        bank.stop();
        person.tap(R.id.promoImage);
        assertArrayEquals(new String[] { "Cash Rewards Visa", "Platinum" }, titles());

        person.back();
        // Opening the offers once with the service running saves the files.
        BankStandIn.start();
        person.tap(R.id.promoImage);
        person.back();
        // Leaving Home signs out, which forgets the replies; the saved files stay.
        person.back();
        person.signIn("1234567", "harbor42");
        person.open(R.string.nav_home);
        // With the service down again, the saved files supply the list, so the titles match the
        // service's.
        bank.stop();
        person.tap(R.id.promoImage);
        assertArrayEquals(new String[] { "Cash Back", "Go Rewards Visa", "Credit Builder MasterCard" }, titles());
    }
}
