/*
 * Exercises remembered-device sign-in end to end through Person: remembering the device on a first
 * sign-in, then choosing the remembered user on a later start and signing in by password or
 * passcode. The helpers chain. signInRemembered, then signOut, then a fresh startApp leave the
 * login container on the user-select screen. chooseUser, signInWithPassword and typePasscode then
 * act on whatever fragment that container holds next. Tests alter the bank member's JSON record,
 * the clock skew or the provisioning data between steps, so each change must come before the step
 * that reads it. Assertions compare the device's stored credential and user name with the
 * bank-side credentials array.
 */
package com.ralnetra.android.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralnetra.android.AppTest;
import com.ralnetra.android.Person;
import com.ralnetra.android.R;
import com.ralnetra.android.auth.fragment.PasscodeFragment;
import com.ralnetra.android.auth.fragment.QLIFragment;
import com.ralnetra.android.auth.fragment.StandardLoginFragment;
import com.ralnetra.android.auth.fragment.UserSelectFragment;
import com.ralnetra.android.banking.fragment.AccountSummaryFragment;
import com.ralnetra.android.common.util.SharedPreferencesUtil;
import com.ralnetra.android.home.activity.HomeDrawerActivity;
import com.ralnetra.android.info.activity.ClearSavedUserIDActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The remembered device (quick sign-in), from the launcher, against the bank and provisioning stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RememberedDeviceTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by rememberedAndStartedAgain; tests that read Person.content(home) must call that
     * helper first.
     */
    private HomeDrawerActivity home;

    /**
     * The bank's record for the access number used throughout; tests edit this object directly to
     * steer later checks.
     */
    private JsonObject dana() {
        return bank.member("1234567");
    }

    /** Signs in on the Home entry's form with "Remember me" checked. */
    private void signInRemembered() {
        person.startApp();
        // Signs in from the Home entry's form rather than the Accounts entry that Person.signIn
        // uses.
        person.open(R.string.nav_home);
        View form = Person.loginChild(host.current()).getView();
        person.type(form, R.id.accessNumberEditText, "1234567");
        person.type(form, R.id.passwordEditText, "harbor42");
        // The checkbox must be tapped before Sign In so the sign-in request carries the remember
        // choice.
        person.tap(form, R.id.rememberMeCheckBox);
        person.tap(form, R.id.signInButton);
    }

    private void signOut() {
        // The drawer header button raises a confirmation under the "alert" tag; pressing its
        // positive button completes the sign-out.
        person.tap(R.id.drawer_header_button);
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
    }

    /** Remembers this device, signs out and starts the app again: the remembered user is offered. */
    private Fragment rememberedAndStartedAgain() {
        signInRemembered();
        signOut();
        // A fresh launch after sign-out is what makes the app offer the remembered user.
        home = person.startApp();
        return Person.loginChild(home);
    }

    /** Taps the remembered user. */
    private Fragment chooseUser() {
        person.tap(Person.loginChild(host.current()).getView(), R.id.userIdTextView);
        // Read again after the tap because the container now holds a different child fragment.
        return Person.loginChild(host.current());
    }

    private void signInWithPassword(String password) {
        View form = chooseUser().getView();
        person.type(form, R.id.passwordEditText, password);
        person.tap(form, R.id.signInButton);
    }

    /** Types the digits, as into the passcode screen's hidden field; four digits submit themselves. */
    private void typePasscode(String digits) {
        // The last child of the passcode layout is the field that takes the digits.
        ViewGroup boxes = (ViewGroup) Person.loginChild(host.current()).getView().findViewById(R.id.passcodeLayout);
        ((EditText) boxes.getChildAt(boxes.getChildCount() - 1)).setText(digits);
        // Settling lets the four-digit submission and its response run before the caller asserts.
        host.settle();
    }

    /** The alert of the sign-in screens (shown among the sign-in container's own fragments). */
    private DialogFragment alert() {
        // Looks only in the content fragment's own child manager, where the sign-in screens place
        // their alert.
        return (DialogFragment) Person.content(host.current()).getChildFragmentManager().findFragmentByTag("alert");
    }

    private String alertText() {
        TextView body = (TextView) alert().getDialog().findViewById(R.id.dialogTextView);
        // Custom alerts carry the text in dialogTextView; otherwise the platform AlertDialog's
        // message is read through its shadow.
        return body != null ? body.getText().toString() : shadowOf((AlertDialog) alert().getDialog()).getMessage().toString();
    }

    @Test
    public void rememberThisDevice() {
        signInRemembered();
        assertTrue(signedIn());
        // The first bank-side credential must be marked registered and carry the same id the
        // device stored.
        JsonObject credential = dana().getAsJsonArray("credentials").get(0).getAsJsonObject();
        assertTrue(credential.get("registered").getAsBoolean());
        assertEquals(credential.get("credentialId").getAsString(), SharedPreferencesUtil.retrieveCredential(app).getCredentialId());
        assertEquals("Dana", SharedPreferencesUtil.retrieveUserName(app));
    }

    @Test
    public void chooseRememberedUser() {
        Fragment userSelect = rememberedAndStartedAgain();
        assertTrue(userSelect instanceof UserSelectFragment);
        assertEquals("Dana", ((TextView) userSelect.getView().findViewById(R.id.userIdTextView)).getText().toString());
        // With no passcode on the record, choosing the user leads to the quick sign-in form.
        assertTrue(chooseUser() instanceof QLIFragment);
    }

    @Test
    public void signInWithPasswordAsRememberedUser() {
        rememberedAndStartedAgain();
        signInWithPassword("harbor42");
        assertTrue(signedIn());
        assertTrue(Person.content(home) instanceof AccountSummaryFragment);
        // A password sign-in as the remembered user keeps the stored credential.
        assertTrue(SharedPreferencesUtil.retrieveCredential(app) != null);
    }

    @Test
    public void signInWithPasscode() {
        rememberedAndStartedAgain();
        // Set after the restart but before choosing the user, since that choice is what decides
        // the passcode branch.
        dana().addProperty("passcode", "2468");
        assertTrue(chooseUser() instanceof PasscodeFragment);
        typePasscode("2468");
        assertTrue(signedIn());
        assertTrue(Person.content(home) instanceof AccountSummaryFragment);
    }

    @Test
    public void clearSavedUserId() {
        signInRemembered();
        person.open(R.string.nav_settings);
        person.tap(R.id.savedUserIDClickableLayout);
        assertTrue(host.current() instanceof ClearSavedUserIDActivity);
        assertEquals("Dana", ((TextView) host.current().findViewById(R.id.userIDTextView)).getText().toString());
        // Clearing removes the credential on both sides, but the session is still open, so signOut
        // is needed before the next start shows the standard form.
        person.tap(R.id.positiveButton);
        assertNull(SharedPreferencesUtil.retrieveCredential(app));
        assertNull(SharedPreferencesUtil.retrieveUserName(app));
        assertEquals(0, dana().getAsJsonArray("credentials").size());
        signOut();
        assertTrue(Person.loginChild(person.startApp()) instanceof StandardLoginFragment);
    }

    // Rules and error paths the jobs rest on.

    @Test
    public void otpIsAcceptedInItsStepAndRefusedOutOfIt() {
        rememberedAndStartedAgain();
        // 60000 ms puts the bank one minute ahead after the device registered at zero skew,
        // outside the step the code is accepted in.
        bank.clockSkewMillis = 60000;
        signInWithPassword("harbor42");
        assertFalse(signedIn());
        assertEquals("The security code could not be verified.", alertText());
        bank.clockSkewMillis = 0;
        // Restarting returns to the user-select screen so the same path can be retried at zero
        // skew.
        person.startApp();
        signInWithPassword("harbor42");
        assertTrue(signedIn());
    }

    @Test
    public void refusedRegistrationNotifiesAndStoresNothing() {
        // Skew in the provisioning data refuses registration, yet the sign-in itself still
        // succeeds and nothing is stored locally.
        bank.data.getAsJsonObject("provisioning").addProperty("clockSkewSeconds", 300);
        signInRemembered();
        assertTrue(signedIn());
        assertNull(SharedPreferencesUtil.retrieveCredential(app));
        assertNull(SharedPreferencesUtil.retrieveUserName(app));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(4);
        assertEquals(app.getString(R.string.registration_failure_notification_text),
                shadowOf(notification).getContentText().toString());
    }

    /** The bank's clock runs five minutes apart from the device's: the remembered credential keeps up with it. */
    @Test
    public void rememberedCredentialFollowsTheBankClock() {
        // 5 × 60000 = 300000 ms, five minutes; set before remembering, so unlike the one-minute
        // case above the credential is registered under the same skew.
        bank.clockSkewMillis = 5 * 60000;
        rememberedAndStartedAgain();
        signInWithPassword("harbor42");
        assertTrue(signedIn());
    }

    @Test
    public void uncheckedRememberMeForgetsTheDevice() {
        rememberedAndStartedAgain();
        View form = chooseUser().getView();
        person.type(form, R.id.passwordEditText, "harbor42");
        // The tap is expected to clear the box here, as the assertions below want the credential
        // gone both locally and at the bank.
        person.tap(form, R.id.rememberMeCheckBox);
        person.tap(form, R.id.signInButton);
        assertTrue(signedIn());
        assertNull(SharedPreferencesUtil.retrieveCredential(app));
        assertEquals(0, dana().getAsJsonArray("credentials").size());
    }

    @Test
    public void emptyOrWrongPasswordDoesNotSignIn() {
        rememberedAndStartedAgain();
        View form = chooseUser().getView();
        ((EditText) form.findViewById(R.id.passwordEditText)).onEditorAction(EditorInfo.IME_ACTION_GO);
        host.settle();
        assertEquals(app.getString(R.string.login_incomplete_input_dialog_text), alertText());
        // Dismissed so the next alertText reads the wrong-password alert, not this one.
        alert().dismiss();
        person.type(form, R.id.passwordEditText, "harbor24");
        person.tap(form, R.id.signInButton);
        assertFalse(signedIn());
        assertEquals("The password you entered is incorrect.", alertText());
    }

    /** Chooses the remembered user, which leads to the standard form: whether that offers "Remember me". */
    private boolean standardFormOffersRememberMe() {
        Fragment form = chooseUser();
        assertTrue(form instanceof StandardLoginFragment);
        return form.getView().findViewById(R.id.remember_me_layout).getVisibility() == View.VISIBLE;
    }

    @Test
    public void checkStatusBranches() {
        rememberedAndStartedAgain();
        dana().addProperty("passcode", "2468");
        dana().addProperty("passcodeStatus", "DISABLED");
        // A disabled passcode sends the user to a standard form without "Remember me".
        assertFalse(standardFormOffersRememberMe());
        dana().remove("passcode");
        dana().remove("passcodeStatus");
        // Record properties accumulate: "locked" stays set in the guest branch below, and both
        // stay set when the credential is removed.
        dana().addProperty("locked", true);
        person.startApp();
        assertTrue(standardFormOffersRememberMe());
        assertEquals("Your sign-in is locked. Please call us at 1.800.555.0100.", alertText());
        dana().addProperty("quickSignIn", false);
        person.startApp();
        assertFalse("a guest's form", standardFormOffersRememberMe());
        assertTrue(SharedPreferencesUtil.retrieveCredential(app) != null);
        // Removing the bank's credential while the device still holds it gives an alert whose
        // positive button clears the local credential.
        dana().getAsJsonArray("credentials").remove(0);
        person.startApp();
        assertTrue(standardFormOffersRememberMe());
        ((AlertDialog) alert().getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertNull(SharedPreferencesUtil.retrieveCredential(app));
        assertTrue(Person.loginChild(person.startApp()) instanceof StandardLoginFragment);
    }

    @Test
    public void wrongPasscodesShowTheErrorThenDisableThePasscode() {
        rememberedAndStartedAgain();
        dana().addProperty("passcode", "2468");
        chooseUser();
        // One wrong passcode shows the error but stays on the passcode screen.
        typePasscode("1111");
        assertEquals("The passcode you entered is incorrect.", alertText());
        assertTrue(Person.loginChild(host.current()) instanceof PasscodeFragment);
        typePasscode("1111");
        // After three wrong entries in all, the app drops to the standard form and the bank marks
        // the passcode disabled.
        typePasscode("1111");
        assertFalse(signedIn());
        assertTrue(Person.loginChild(host.current()) instanceof StandardLoginFragment);
        assertEquals("DISABLED", dana().get("passcodeStatus").getAsString());
    }
}
