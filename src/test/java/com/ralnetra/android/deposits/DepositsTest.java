/*
 * Drives the mobile-deposit screens as a signed-in member would, checking both what each screen
 * shows and what the bank's member record holds afterwards. Most tests change the member's
 * mobileDeposits record through enrolment() before signing in, so the app meets that state, and
 * read it back afterwards to see what the app stored. setUp points the host camera at a blank
 * sheet, and depositACheck points it at a lined check before taking pictures. The helpers chain
 * together: newDeposit calls photograph for each side and uses tap for the account row, ending on
 * the review screen, where text and dialogMessage read the results by id.
 */
package com.ralnetra.android.deposits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralnetra.android.AppTest;
import com.ralnetra.android.Person;
import com.ralnetra.android.Host;
import com.ralnetra.android.R;
import com.ralnetra.android.auth.activity.MFARiskChallengeActivity;
import com.ralnetra.android.deposits.activity.DepositsConfirmActivity;
import com.ralnetra.android.deposits.activity.DepositsSettingsActivity;
import com.ralnetra.android.deposits.activity.FundsAvailabilityActivity;
import com.ralnetra.android.deposits.activity.HistoryDetailActivity;
import com.ralnetra.android.deposits.activity.TermsAndConditionsActivity;
import com.ralnetra.android.home.activity.HomeDrawerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/** Mobile deposits, from the launcher, against the bank service stand-in and the host's camera. */
@RunWith(RobolectricTestRunner.class)
public class DepositsTest extends AppTest {

    /**
     * The funds-availability screen must load exactly this page in its web view, whether it is
     * opened after a deposit or before enrolling.
     */
    private static final String FUNDS_PAGE = "https://www.bank.example/products-services/checking-savings/mobile-deposits/mobile-funds-availability-v2.html";

    @Before
    public void setUp() throws Exception {
        // A blank sheet by default: a deposit submitted without pointing the camera elsewhere
        // meets the bank's unreadable-picture refusal, which depositAmountAndPictureChecks relies
        // on.
        host.pointCameraAt(check(true));
    }

    private JsonObject enrolment() {
        // Looked up afresh on each call; tests add properties to it before the app reads them and
        // read it again to check what the app wrote.
        return bank.member("1234567").getAsJsonObject("mobileDeposits");
    }

    private String text(int id) {
        // Reads whichever activity is current at call time, so the caller must already have
        // settled onto the expected screen; a missing id fails with a NullPointerException and a
        // view of another type with a ClassCastException.
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    private String dialogMessage(String tag) {
        // The message is read from the dialog fragment's own text view, found under the given
        // fragment tag.
        return ((TextView) person.dialog(tag).getDialog().findViewById(R.id.dialogTextView)).getText().toString();
    }

    /** Taps what shows this text on the current screen: its button, or its row in a list. */
    private void tap(String text) {
        // Walks up from the view showing the text, because that label need not be clickable
        // itself; the first ancestor that is a list row or is clickable gets the click. If nothing
        // shows the text, or no ancestor qualifies, the loop ends without clicking.
        for (View v = Person.find(host.current().getWindow().getDecorView(), text); v != null; v = (View) v.getParent()) {
            if (v.getParent() instanceof ListView) {
                ListView list = (ListView) v.getParent();
                // The list's own position and id for the row are passed, so item click listeners
                // receive the same values as from a real tap.
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            } else if (v.isClickable()) {
                v.performClick();
                break;
            }
        }
        // Settles even when nothing was clicked, so any screen the click opened is current before
        // the caller reads it.
        host.settle();
    }

    /** A 1600x1200 JPEG of a check: white paper with dark lines, or (blank) an empty sheet. */
    private static byte[] check(boolean blank) throws Exception {
        // Drawn in memory with AWT and encoded by ImageIO, so no file is involved.
        BufferedImage image = new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 1600, 1200);
        g.setColor(Color.DARK_GRAY);
        // Bars start at y 300 and step by 200 while below 1100, giving four bars at 300, 500, 700
        // and 900, each 1360 wide and 10 high, 120 in from the left; the !blank test skips all of
        // them for a blank sheet.
        for (int y = 300; !blank && y < 1100; y += 200) {
            g.fillRect(120, y, 1360, 10);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** Takes one side's picture: closes the tips, presses the shutter and accepts the shot once it is ready. */
    private void photograph(int side) {
        person.tap(side);
        // The tips are shown under the tag alert and must be closed before the shutter button can
        // be reached.
        person.dialog("alert").getView().performClick();
        person.tap(R.id.shutterButton);
        View accept = host.current().findViewById(R.id.acceptButton);
        // The accept button stays disabled until the shot is processed, so settling repeats until
        // it enables or 10 seconds pass; after a timeout the tap below still runs.
        for (long end = System.currentTimeMillis() + 10000; !accept.isEnabled() && System.currentTimeMillis() < end; ) {
            host.settle();
        }
        person.tap(R.id.acceptButton);
    }

    /** Signs in as Dana and fills a new deposit of amount cents to Bills, pictures first, up to its review. */
    private void newDeposit(String cents) {
        person.signIn("1234567", "harbor42");
        person.open(R.string.nav_deposits);
        person.tap(R.id.newDepositButton);
        // Order matters: account, then the front and back pictures, then the amount, and
        // positiveButton then opens the review screen.
        person.tap(R.id.accountLayout);
        tap("Bills");
        photograph(R.id.checkFrontClickableContainer);
        photograph(R.id.checkBackClickableContainer);
        // The amount is typed in cents: 12500 shows as $125.00 on review.
        person.type(R.id.amountTextView, cents);
        person.tap(R.id.positiveButton);
    }

    private void openDepositSettings() {
        person.signIn("1234567", "harbor42");
        person.open(R.string.nav_settings);
        person.tap(R.id.depositsTextView);
        // Asserting the screen here means later taps in the calling test aim at the settings
        // screen and not somewhere else.
        assertTrue(host.current() instanceof DepositsSettingsActivity);
    }

    @Test
    public void enrolInMobileDeposits() {
        // With enrolled false, the deposits entry shows the welcome and enroll screen instead of
        // the deposit actions.
        enrolment().addProperty("enrolled", false);
        person.signIn("1234567", "harbor42");
        person.open(R.string.nav_deposits);
        assertTrue(text(R.id.welcomeTextView).endsWith("A fee applies to each mobile deposit."));
        assertEquals("Each deposit costs $0.50.", text(R.id.whatItCostsTextView));

        person.tap(R.id.enrollButton);
        // The terms are loaded as data with a base URL, so they are read from Robolectric's
        // WebView shadow rather than as a loaded address.
        String terms = shadowOf((WebView) host.current().findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(terms.contains("Terms and Conditions (Consumer)") && terms.contains("payable to you"));
        // Removing the first known device leaves this device unknown to the bank, so accepting the
        // terms brings up the risk questions; after correct answers the bank holds this device's
        // id first again.
        bank.member("1234567").getAsJsonArray("knownDevices").remove(0);
        person.tap(R.id.acceptButton);
        assertTrue(host.current() instanceof MFARiskChallengeActivity);
        person.type(R.id.answer1EditText, "rocket");
        person.type(R.id.answer2EditText, "norfolk");
        person.tap(R.id.positiveButton);
        assertEquals(Host.DEVICE_ID, bank.member("1234567").getAsJsonArray("knownDevices").get(0).getAsString());
        assertTrue(text(R.id.instructionsTextView).contains("$0.50"));
        // A fee is charged, so enrolling asks for the fee account; choosing Rainy day is stored as
        // account id 101.
        tap("Rainy day");
        person.tap(R.id.acceptButton);

        assertTrue(host.current() instanceof HomeDrawerActivity);
        assertNotNull(Person.find(host.current().getWindow().getDecorView(), "Bills - 3090112245"));
        assertNotNull(Person.find(host.current().getWindow().getDecorView(), "Rainy day - 3090112261"));
        assertTrue(enrolment().get("enrolled").getAsBoolean());
        assertEquals("101", enrolment().get("feeAccountId").getAsString());
    }

    @Test
    public void depositACheck() throws Exception {
        // A lined check, so the pictures pass the bank's quality check and the deposit is
        // accepted.
        host.pointCameraAt(check(false));
        newDeposit("12500");
        assertEquals("Bills - 3090112245", text(R.id.accountNameTextView));
        assertEquals("$125.00", text(R.id.amountTextView));
        assertNotNull(((ImageView) host.current().findViewById(R.id.checkBackThumbnailImageView)).getDrawable());
        person.tap(R.id.positiveButton);

        // The confirmation shows the id the bank assigned; the record then holds this deposit at
        // index 2, after the two it already had, with status pending.
        assertEquals("100246", text(R.id.transactionIdTextView));
        assertEquals("$125.00", text(R.id.amountTextView));
        // The expected date uses the device's date format in the New York time zone, matching what
        // the screen must show.
        DateFormat date = android.text.format.DateFormat.getDateFormat(host.current());
        date.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        assertEquals(date.format(new Date()), text(R.id.dateTextView));
        JsonObject stored = bank.member("1234567").getAsJsonArray("deposits").get(2).getAsJsonObject();
        // Joined into one string so a failure shows all four fields at once; amount is read as a
        // double, so $125.00 is expected as 125.0.
        assertEquals("100246 100 125.0 pending", stored.get("depositId").getAsString() + " " + stored.get("accountId").getAsString()
                + " " + stored.get("amount").getAsDouble() + " " + stored.get("status").getAsString());
        person.tap(R.id.fundsAvailabilityTextView);
        assertEquals(FUNDS_PAGE, shadowOf((WebView) host.current().findViewById(R.id.webView)).getLastLoadedUrl());
        // Back from the funds page to the confirmation, settling so it is current again before its
        // button is tapped.
        host.current().onBackPressed();
        host.settle();

        // The history lists the new deposit under Submitted before the older Bills row, which
        // comes before the Accepted heading, judged by where each label first appears.
        person.tap(R.id.button);
        person.tap(R.id.viewDepositsButton);
        String shown = host.describe();
        assertTrue(shown, shown.indexOf("Submitted") < shown.indexOf("Bills") && shown.indexOf("Bills") < shown.indexOf("Accepted"));
    }

    @Test
    public void viewDepositHistoryAndOneDeposit() {
        person.signIn("1234567", "harbor42");
        person.open(R.string.nav_deposits);
        person.tap(R.id.viewDepositsButton);
        String shown = host.describe();
        // History is grouped by status: the Accepted group containing Bills comes before Declined,
        // and Declined before Rainy day's row.
        assertTrue(shown, shown.indexOf("Accepted") < shown.indexOf("Bills - 3090112245")
                && shown.indexOf("Bills - 3090112245") < shown.indexOf("Declined") && shown.indexOf("Declined") < shown.indexOf("Rainy day"));

        // Tapping the declined row opens its detail, which carries the bank's decline reason.
        tap("Rainy day");
        assertTrue(host.current() instanceof HistoryDetailActivity);
        assertEquals("100245", text(R.id.transactionIdTextView));
        assertEquals("$60.00", text(R.id.amountTextView));
        assertEquals("Declined", text(R.id.statusTextView));
        assertEquals("The check was not endorsed on the back.", text(R.id.declinedReasonTextView));
    }

    @Test
    public void readFundsAvailability() {
        // Funds availability is reachable before enrolling, from the welcome screen.
        enrolment().addProperty("enrolled", false);
        person.signIn("1234567", "harbor42");
        person.open(R.string.nav_deposits);
        person.tap(R.id.fundsAvailablityTextView);
        assertTrue(host.current() instanceof FundsAvailabilityActivity);
        assertEquals(FUNDS_PAGE, shadowOf((WebView) host.current().findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void depositSettingsShowTermsAndChangeFeeAccount() {
        openDepositSettings();
        assertEquals("Bills - 3090112245", text(R.id.feeAccountTextView));
        person.tap(R.id.termsTextView);
        assertTrue(host.current() instanceof TermsAndConditionsActivity);
        // Opened from settings, the terms screen hides its accept and decline buttons.
        assertEquals(View.GONE, host.current().findViewById(R.id.buttonContainer).getVisibility());
        host.current().onBackPressed();
        host.settle();

        // Choosing Rainy day changes the shown fee account; its id, 101, is the same id the
        // enrolment test stores for it.
        person.tap(R.id.feeAccountContainer);
        tap("Rainy day");
        person.tap(R.id.acceptButton);
        assertEquals("Rainy day - 3090112261", text(R.id.feeAccountTextView));
        assertEquals("101", enrolment().get("feeAccountId").getAsString());
    }

    @Test
    public void optOutOfMobileDeposits() {
        openDepositSettings();
        person.tap(R.id.actionTextView);
        // Confirming the alert opts out; the action label then turns into the enroll choice.
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
        assertFalse(enrolment().get("enrolled").getAsBoolean());
        assertEquals("Enroll in Mobile Deposits", text(R.id.actionTextView));

        // Back to the drawer, the deposits entry now shows the enroll screen.
        host.current().onBackPressed();
        host.settle();
        person.open(R.string.nav_deposits);
        assertTrue(host.current().findViewById(R.id.enrollButton).isShown());
    }

    @Test
    public void decliningTheTermsStaysUnenrolled() {
        enrolment().addProperty("enrolled", false);
        person.signIn("1234567", "harbor42");
        person.open(R.string.nav_deposits);
        person.tap(R.id.enrollButton);
        // Declining the terms returns to the enroll screen and leaves the record as it was.
        person.tap(R.id.declineButton);
        assertTrue(host.current().findViewById(R.id.enrollButton).isShown());
        assertFalse(enrolment().get("enrolled").getAsBoolean());
    }

    @Test
    public void freeEnrolmentAsksForNoFeeAccount() {
        enrolment().addProperty("enrolled", false);
        // With a zero fee, accepting the terms enrols straight away: no fee account list appears
        // and the deposit actions show.
        enrolment().addProperty("feeAmount", 0.0);
        person.signIn("1234567", "harbor42");
        person.open(R.string.nav_deposits);
        assertTrue(text(R.id.welcomeTextView).endsWith("Mobile deposits are free."));
        person.tap(R.id.enrollButton);
        person.tap(R.id.acceptButton);
        assertTrue(host.current().findViewById(R.id.newDepositButton).isShown());
        assertTrue(enrolment().get("enrolled").getAsBoolean());
    }

    @Test
    public void ineligibleMemberSeesTheReasons() {
        enrolment().addProperty("enrolled", false);
        // Two failing rules at once: a membership dated today is under 90 days, and a negative
        // balance on the first account, the one ending in 2245, makes it overdrawn; the bank lists
        // both reasons, one bullet each, in that order.
        bank.member("1234567").addProperty("memberSince", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        bank.member("1234567").getAsJsonArray("accounts").get(0).getAsJsonObject().addProperty("availableBalance", -40.0);
        person.signIn("1234567", "harbor42");
        person.open(R.string.nav_deposits);
        person.tap(R.id.enrollButton);
        person.tap(R.id.acceptButton);
        String reasons = dialogMessage("alert");
        assertTrue(reasons, reasons.contains("\u2022 Your membership is less than 90 days old.\n\u2022 Your account ending in 2245 is overdrawn."));
        assertFalse(enrolment().get("enrolled").getAsBoolean());
    }

    /** The amount field refuses more than the limit; the bank refuses an amount over its limit (MD10) and an unreadable picture (MD05). */
    @Test
    public void depositAmountAndPictureChecks() {
        // Typing 300000 shows $300.00, the first five digits as cents, because the field accepts
        // no more.
        newDeposit("300000");
        assertEquals("$300.00", text(R.id.amountTextView));
        // Lowering the bank's limit to 100 after the review is filled makes the submit fail;
        // dismissing the alert leaves the review screen current so the same deposit can be sent
        // again.
        enrolment().addProperty("depositLimit", 100.0);
        person.tap(R.id.positiveButton);
        assertTrue(dialogMessage("alert").contains("at most $100.00"));
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.current() instanceof DepositsConfirmActivity);

        // With a higher limit the amount passes, so the blank picture from setUp is what the bank
        // rejects; the deposit count staying at 2 shows neither attempt was stored.
        enrolment().addProperty("depositLimit", 2500.0);
        person.tap(R.id.positiveButton);
        assertTrue(dialogMessage("alert").contains("poor image quality"));
        assertEquals(2, bank.member("1234567").getAsJsonArray("deposits").size());
    }
}
