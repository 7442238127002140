/*
 * Drives the app's profile, security, settings and information screens through the inherited
 * person helper, the way a member would, and checks both what the screens show and what lands in
 * the bank's member records. bank.member hands out a member's JSON record. Tests read it to
 * confirm a saved password, answer or passcode, or edit it beforehand to seed a passcode or drop a
 * known device. host.current() is the activity on top, so every lookup goes through it after each
 * step. The private helpers bundle the repeated sign-in, sign-out, password, answer and passcode
 * sequences.
 */
package com.ralnetra.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralnetra.android.AppTest;
import com.ralnetra.android.Person;
import com.ralnetra.android.R;
import com.ralnetra.android.auth.activity.MFARiskChallengeActivity;
import com.ralnetra.android.auth.fragment.LoginContainerFragment;
import com.ralnetra.android.banking.fragment.AccountSummaryFragment;
import com.ralnetra.android.common.activity.TermsAndConditionsActivity;
import com.ralnetra.android.help.activity.HelpFaqActivity;
import com.ralnetra.android.help.activity.HelpShortcutsActivity;
import com.ralnetra.android.home.activity.HomeDrawerActivity;
import com.ralnetra.android.info.activity.ContactUsActivity;
import com.ralnetra.android.profile.activity.CreatePasscodePromoActivity;
import com.ralnetra.android.profile.activity.PasscodePromoCongratsActivity;
import com.ralnetra.android.profile.activity.UpdateSecurityQuestionActivity;
import com.ralnetra.android.profile.fragment.ProfileHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Security profile, settings and information, from the launcher, against the bank service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTest {

    /**
     * Reads the label from whichever activity is on top at the moment of the call, so it must
     * follow the step that brings the screen up.
     */
    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    /**
     * Fills all three password fields before tapping the positive button. The same sequence serves
     * the accepted change and each refused try, so the dialog or banner that follows decides the
     * outcome.
     */
    private void fillPasswords(String current, String next, String confirm) {
        person.type(R.id.currentPassword, current);
        person.type(R.id.newPassword, next);
        person.type(R.id.confirmPassword, confirm);
        person.tap(R.id.positiveButton);
    }

    /**
     * Fills and submits both answers on the security question screen, which appears at sign-in for
     * member 7654321 and when an answer is saved from an unknown device.
     */
    private void answer(String first, String second) {
        person.type(R.id.answer1EditText, first);
        person.type(R.id.answer2EditText, second);
        person.tap(R.id.positiveButton);
    }

    /**
     * Signing out is a tap on the drawer header while signed in, confirmed with the positive
     * button of the dialog tagged alert.
     */
    private void signOut() {
        person.tap(R.id.drawer_header_button);
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
    }

    /** Signs in on the form the home drawer shows now. */
    private void signInHere(String accessNumber, String password) {
        // After a sign-out the home drawer already holds the login form, so this signs in again
        // without restarting the app.
        View form = Person.loginChild(host.current()).getView();
        person.type(form, R.id.accessNumberEditText, accessNumber);
        person.type(form, R.id.passwordEditText, password);
        person.tap(form, R.id.signInButton);
    }

    /** Signs in on the Accounts form with "Remember me" checked: the device is remembered. */
    private void signInRemembered() {
        // Checking the box makes later starts offer this member as a remembered user, which every
        // passcode and saved-user test needs.
        View form = Person.loginChild(person.startApp()).getView();
        person.type(form, R.id.accessNumberEditText, "1234567");
        person.type(form, R.id.passwordEditText, "harbor42");
        person.tap(form, R.id.rememberMeCheckBox);
        person.tap(form, R.id.signInButton);
    }

    /** Starts the app again and taps the remembered user: the form CheckStatus chose (password or passcode). */
    private View rememberedUsersForm() {
        person.startApp();
        // Tapping the remembered user id replaces the login child, so the form is fetched again
        // from the current activity rather than reused.
        person.tap(Person.loginChild(host.current()).getView(), R.id.userIdTextView);
        return Person.loginChild(host.current()).getView();
    }

    private void signInAsRememberedUser() {
        View form = rememberedUsersForm();
        person.type(form, R.id.passwordEditText, "harbor42");
        person.tap(form, R.id.signInButton);
    }

    private void enterPasscodes(String first, String second) {
        person.type(R.id.firstEnterPasscodeEditText, first);
        person.type(R.id.secondEnterPasscodeEditText, second);
        person.tap(R.id.positiveButton);
    }

    /** Types the digits into the passcode screen's hidden field; four digits submit themselves. */
    private void signInWithPasscode(String digits) {
        // The passcode screen keeps its input in the last child of passcodeLayout. Setting all
        // four digits at once triggers submission, and settle lets the sign-in finish before the
        // caller checks.
        ViewGroup boxes = (ViewGroup) rememberedUsersForm().findViewById(R.id.passcodeLayout);
        ((EditText) boxes.getChildAt(boxes.getChildCount() - 1)).setText(digits);
        host.settle();
    }

    private JsonObject dana() {
        // Returns the record for access number 1234567. The passcode tests both seed it and read
        // back what the app saved, so their edits and the app's meet in this one object.
        return bank.member("1234567");
    }

    private int bannerVisibility() {
        // The confirmation banner stays GONE until a change is confirmed, and becomes VISIBLE
        // after one.
        return host.current().findViewById(R.id.confirmationHeader).getVisibility();
    }

    @Test
    public void viewSecurityProfile() {
        HomeDrawerActivity home = person.startApp();
        // Before sign-in, the drawer header leads to the login container instead of the profile.
        person.tap(R.id.drawer_header);
        assertTrue(Person.content(home) instanceof LoginContainerFragment);

        person.signIn("1234567", "harbor42");
        person.tap(R.id.drawer_header);
        assertTrue(Person.content(host.current()) instanceof ProfileHomeFragment);
        assertEquals("Dana Whitfield", text(R.id.userIdTextView));
        assertEquals(View.GONE, bannerVisibility());
    }

    @Test
    public void changePassword() {
        HomeDrawerActivity home = person.signIn("1234567", "harbor42");
        person.tap(R.id.drawer_header);
        person.tap(R.id.passwordView);
        fillPasswords("harbor42", "lighthouse9", "lighthouse9");
        // A successful change returns to the same home activity with the password confirmation
        // banner showing; closing the banner hides it again.
        assertEquals(home, host.current());
        assertEquals(View.VISIBLE, bannerVisibility());
        assertEquals(home.getString(R.string.profile_password_confirmation), text(R.id.confirmationText));
        person.tap(R.id.closeConfirmation);
        assertEquals(View.GONE, bannerVisibility());

        signOut();
        // The old password is now refused. Sign-in does not complete, and an alert must be
        // dismissed before the new password is tried.
        signInHere("1234567", "harbor42");
        assertFalse(signedIn());
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
        signInHere("1234567", "lighthouse9");
        assertTrue(signedIn());
    }

    @Test
    public void changeSecurityQuestion() {
        // Member 7654321 is challenged at sign-in, so this first answer call clears that challenge
        // before the profile is reached.
        person.signIn("7654321", "anchor77");
        answer("biscuit", "tacoma");
        person.tap(R.id.drawer_header);
        person.tap(R.id.questionView);
        assertTrue(host.current() instanceof UpdateSecurityQuestionActivity);
        assertEquals("What was the name of your first pet?", text(R.id.selectedQuestion));
        person.tap(R.id.securityQuestionView);
        ListView offered = (ListView) host.current().findViewById(R.id.listView);
        // Three questions and a footer make four rows, so index 2 below is the third row, the
        // street question.
        assertEquals("the first pet, and Q5, Q6 that Marcus does not use, and the footer", 4, offered.getAdapter().getCount());
        person.tapRow(offered, 2);
        assertEquals("What street did you grow up on?", text(R.id.selectedQuestion));
        person.type(R.id.newAnswer, "Elm Street");
        person.tap(R.id.positiveButton);
        assertEquals(host.current().getString(R.string.security_question_confirmation_text), text(R.id.confirmationText));

        signOut();
        // Dropping the first known device makes the next sign-in challenge again, now with the
        // newly saved question. The lower-case answer is accepted for "Elm Street".
        bank.member("7654321").getAsJsonArray("knownDevices").remove(0);
        signInHere("7654321", "anchor77");
        assertEquals("What street did you grow up on?", text(R.id.question1TextView));
        answer("elm street", "tacoma");
        assertTrue(signedIn());
        assertTrue(host.current() instanceof HomeDrawerActivity);
    }

    @Test
    public void passcodePromo() {
        // The promo needs a remembered user: one remembered sign-in, a sign-out, then a sign-in
        // through the remembered user's form.
        signInRemembered();
        signOut();
        signInAsRememberedUser();
        assertTrue(host.current() instanceof CreatePasscodePromoActivity);
        person.tap(R.id.createPasscodeNowImageView);
        enterPasscodes("2580", "2580");
        assertTrue(host.current() instanceof PasscodePromoCongratsActivity);
        person.tap(R.id.goToMyAccountsButton);
        assertTrue(Person.content(host.current()) instanceof AccountSummaryFragment);
        // The passcode entered in the promo is saved on the member's record.
        assertEquals("2580", dana().get("passcode").getAsString());
    }

    @Test
    public void dontShowThePasscodePromoAgain() {
        signInRemembered();
        signOut();
        signInAsRememberedUser();
        // Declining the promo goes straight home, and the next remembered sign-in skips it.
        person.tap(R.id.dontShowAgainTextView);
        assertTrue(host.current() instanceof HomeDrawerActivity);
        signOut();
        signInAsRememberedUser();
        assertTrue("no promo", host.current() instanceof HomeDrawerActivity);
    }

    @Test
    public void createOrChangePasscode() {
        signInRemembered();
        person.open(R.string.nav_settings);
        person.tap(R.id.passcodeContainer);
        // With no passcode yet, the first entry creates one, and the settings row then shows
        // bullets and a checked box.
        enterPasscodes("2580", "2580");
        assertEquals(host.current().getString(R.string.um_settings_passcode_enabled_bullets), text(R.id.passcodeBulletsView));
        assertTrue(((CompoundButton) host.current().findViewById(R.id.passcodeEnabledCheckBox)).isChecked());
        person.tap(R.id.passcodeContainer);
        // Entering again from the same row replaces the passcode on the record.
        enterPasscodes("7391", "7391");
        assertEquals("7391", dana().get("passcode").getAsString());

        signOut();
        // The new passcode signs the remembered user in.
        signInWithPasscode("7391");
        assertTrue(signedIn());
    }

    @Test
    public void removePasscode() {
        signInRemembered();
        // The passcode is seeded straight into the record so that settings open with it enabled.
        // Unchecking then removes the property instead of blanking it.
        dana().addProperty("passcode", "2580");
        person.open(R.string.nav_settings);
        person.tap(R.id.passcodeEnabledCheckBox);
        assertFalse(((CompoundButton) host.current().findViewById(R.id.passcodeEnabledCheckBox)).isChecked());
        assertEquals(host.current().getString(R.string.um_settings_passcode_disabled_none_text), text(R.id.passcodeBulletsView));
        assertFalse(dana().has("passcode"));
    }

    @Test
    public void passcodeEntriesThatDifferOrAreEasyToGuessAreRefused() {
        signInRemembered();
        person.open(R.string.nav_settings);
        person.tap(R.id.passcodeContainer);
        // The first pair differs and must draw the mismatch message. The other three pairs match
        // but are a repeated digit, an ascending run and a descending run, and must draw the
        // invalid-passcode message; the ternary below picks between these texts.
        String[][] tries = { { "2580", "2581" }, { "7777", "7777" }, { "3456", "3456" }, { "0987", "0987" } };
        for (String[] entries : tries) {
            enterPasscodes(entries[0], entries[1]);
            assertEquals(host.current().getString(entries[0].equals(entries[1]) ? R.string.profile_passcode_invalid_passcode_dialog_text
                    : R.string.profile_passcode_do_not_match_dialog_text), person.dialogMessage("alert"));
            person.press("alert", DialogInterface.BUTTON_POSITIVE);
        }
        // No refused entry leaves a passcode on the record.
        assertFalse(dana().has("passcode"));
    }

    @Test
    public void settings() {
        person.startApp();
        person.open(R.string.nav_settings);
        // Signed out, there is no saved user and the passcode box is disabled.
        assertEquals("Version v1.0.0", text(R.id.versionTextView));
        assertEquals(host.current().getString(R.string.not_available_text), text(R.id.savedUserIDTextView));
        assertEquals(host.current().getString(R.string.um_settings_passcode_disabled_none_text), text(R.id.passcodeBulletsView));
        assertFalse(host.current().findViewById(R.id.passcodeEnabledCheckBox).isEnabled());

        signInRemembered();
        // After a remembered sign-in and a seeded passcode, settings show the member's first name,
        // the bullets and an enabled box.
        dana().addProperty("passcode", "2580");
        person.open(R.string.nav_settings);
        assertEquals("Dana", text(R.id.savedUserIDTextView));
        assertEquals(host.current().getString(R.string.um_settings_passcode_enabled_bullets), text(R.id.passcodeBulletsView));
        assertTrue(host.current().findViewById(R.id.passcodeEnabledCheckBox).isEnabled());
    }

    @Test
    public void information() throws Exception {
        HomeDrawerActivity home = person.startApp();
        person.open(R.string.nav_information);
        ListView rows = (ListView) Person.content(home).getView();
        // Rows 0 to 3 pair with these screens and pages by index. The contact screen has no web
        // page to check, hence the null.
        Class<?>[] screens = { HelpFaqActivity.class, HelpShortcutsActivity.class, ContactUsActivity.class, TermsAndConditionsActivity.class };
        String[] pages = { home.getString(R.string.faq_url), "file:///android_asset/shortcuts.html", null,
                "file:///android_asset/mobile-banking-terms-and-conditions.html" };
        for (int i = 0; i < screens.length; i++) {
            person.tapRow(rows, i);
            assertEquals(screens[i], host.current().getClass());
            if (pages[i] != null) {
                // The first two screens name their WebView webview and the terms screen names it
                // webView, so the id is chosen by index.
                View page = host.current().findViewById(i < 2 ? R.id.webview : R.id.webView);
                assertEquals(pages[i], shadowOf((WebView) page).getLastLoadedUrl());
            }
            // Going back returns to the same list, so the next position is tapped on the same rows
            // view.
            person.back();
        }
        // The FAQ page is the bank's; the WebView of the host loads nothing, so the page is fetched as it would.
        HttpURLConnection faq = (HttpURLConnection) new URL(pages[0]).openConnection();
        assertEquals(200, faq.getResponseCode());
        // With the \\A delimiter, next() returns the whole body as one token.
        assertTrue(new Scanner(faq.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("Frequently asked questions"));
        // Row 4 leaves the app; the intent sent outside carries the market URL.
        person.tapRow(rows, 4);
        assertEquals(home.getString(R.string.google_market_app_url), host.openedOutside().getDataString());
    }

    @Test
    public void contactTheCreditUnion() {
        // A member who cannot answer the security questions is offered a call to the number in the message.
        HomeDrawerActivity home = person.signIn("7654321", "anchor77");
        // Three wrong answer pairs exhaust the tries. The alert's positive button then starts a
        // call, not a dial, to the number in its message.
        for (int i = 0; i < 3; i++) {
            answer("rex", "boston");
        }
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_CALL, host.openedOutside().getAction());
        assertEquals("tel:1-888-555-0147", host.openedOutside().getDataString());

        person.open(R.string.nav_information);
        // Row 2 of the information list is the contact screen.
        person.tapRow((ListView) Person.content(home).getView(), 2);
        person.tap(R.id.nfcu_website_layout);
        assertEquals("http://www.creditunion.example", host.openedOutside().getDataString());
        person.tap(R.id.call_nfcu_layout);
        assertEquals(Intent.ACTION_DIAL, host.openedOutside().getAction());
        assertEquals(home.getString(R.string.call_nfcu_tel), host.openedOutside().getDataString());
        person.tap(R.id.text_nfcu_layout);
        // The text row's intent carries the message intent in EXTRA_INTENT, and its address extra
        // is the number to text.
        Intent text = (Intent) host.openedOutside().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("55501", text.getStringExtra("address"));
        person.tap(R.id.international_support_layout);
        assertEquals(home.getString(R.string.call_nfcu_international_tel), host.openedOutside().getDataString());
    }

    @Test
    public void passwordMistakesShowTheAppsMessages() {
        person.signIn("1234567", "harbor42");
        person.tap(R.id.drawer_header);
        person.tap(R.id.passwordView);
        person.type(R.id.currentPassword, "harbor42");
        person.type(R.id.newPassword, "lighthouse9");
        // The submit button stays disabled until the confirmation field has text.
        assertFalse("an empty confirmation", host.current().findViewById(R.id.positiveButton).isEnabled());

        // Each try breaks one rule, in order: a wrong current password, a mismatched confirmation,
        // a new password without a digit, and a new password equal to the current one. messages[i]
        // is the alert expected for tries[i].
        String[][] tries = { { "harbor43", "lighthouse9", "lighthouse9" }, { "harbor42", "lighthouse9", "lighthouse8" },
                { "harbor42", "lighthouse", "lighthouse" }, { "harbor42", "harbor42", "harbor42" } };
        String[] messages = { "The current password you entered is incorrect.", host.current().getString(R.string.profile_password_mismatch_dialog_text),
                "Your password must be 8 to 16 characters, with at least one letter and one number, and no spaces.",
                "Your new password must be different from your current password." };
        for (int i = 0; i < tries.length; i++) {
            fillPasswords(tries[i][0], tries[i][1], tries[i][2]);
            assertEquals(messages[i], person.dialogMessage("alert"));
            person.press("alert", DialogInterface.BUTTON_POSITIVE);
        }
        // No refused try changed the stored password.
        assertEquals("harbor42", bank.member("1234567").get("password").getAsString());
    }

    @Test
    public void securityAnswerRulesAndTheChallengeOnAnUnknownDevice() {
        person.signIn("1234567", "harbor42");
        person.tap(R.id.drawer_header);
        person.tap(R.id.questionView);
        EditText answer = (EditText) host.current().findViewById(R.id.newAnswer);
        // An apostrophe is stripped as it is typed and an alert explains why, so the field ends up
        // holding oneil.
        person.type(R.id.newAnswer, "o'neil");
        host.settle();
        assertEquals("oneil", answer.getText().toString());
        assertEquals(host.current().getString(R.string.profile_answer_special_char_notallowed_dialog_text), person.dialogMessage("alert"));
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
        // A one-letter answer keeps the button disabled, yet the keyboard's Go action still
        // submits and gets the incomplete-input alert.
        person.type(R.id.newAnswer, "x");
        assertFalse(host.current().findViewById(R.id.positiveButton).isEnabled());
        answer.onEditorAction(EditorInfo.IME_ACTION_GO);
        host.settle();
        assertEquals(host.current().getString(R.string.dialog_balance_transfer_incomplete_input_text), person.dialogMessage("alert"));
        person.press("alert", DialogInterface.BUTTON_POSITIVE);

        // With the known device removed, saving the new answer first requires the challenge. Once
        // it is passed, the answer is stored; it is compared here ignoring case.
        bank.member("1234567").getAsJsonArray("knownDevices").remove(0);
        person.type(R.id.newAnswer, "Rocket Two");
        person.tap(R.id.positiveButton);
        assertTrue(host.current() instanceof MFARiskChallengeActivity);
        answer("rocket", "norfolk");
        assertEquals("rocket two", bank.member("1234567").getAsJsonArray("questions").get(0).getAsJsonObject().get("answer").getAsString().toLowerCase());
    }
}
