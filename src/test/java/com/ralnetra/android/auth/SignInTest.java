/*
 * Drives sign-in and session handling through the app from its launcher. The `person` field acts
 * as the user, `host` holds the current activity and the clock, and `bank` holds the member
 * records that answer the app's calls. Member 1234567 signs in directly, while member 7654321 must
 * first pass the security-question challenge. Tests move the clock or change the bank's records
 * mid-test to reach the timeout and ended-session paths, then check screens, dialogs and the
 * records.
 */
package com.ralnetra.android.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.android.AppTest;
import com.ralnetra.android.Host;
import com.ralnetra.android.Person;
import com.ralnetra.android.R;
import com.ralnetra.android.auth.activity.MFARiskChallengeActivity;
import com.ralnetra.android.auth.activity.TimeoutWarningActivity;
import com.ralnetra.android.auth.fragment.StandardLoginFragment;
import com.ralnetra.android.banking.fragment.AccountSummaryFragment;
import com.ralnetra.android.billpay.fragment.BillPayHomeFragment;
import com.ralnetra.android.deposits.fragment.DepositsHomeFragment;
import com.ralnetra.android.dialog.fragment.InvalidSessionDialogFragment;
import com.ralnetra.android.home.activity.HomeDrawerActivity;
import com.ralnetra.android.home.adapter.DrawerAdapter;
import com.ralnetra.android.transfers.fragment.TransferHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-in and the session, from the launcher, against the bank service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {

    /**
     * Casts the found view to TextView. An id naming another kind of view throws
     * ClassCastException, and an id not under root gives a NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Fills both answer fields of the security-question screen and submits them, so that screen
     * must be current when this is called.
     */
    private void answer(String first, String second) {
        person.type(R.id.answer1EditText, first);
        person.type(R.id.answer2EditText, second);
        person.tap(R.id.positiveButton);
    }

    @Test
    public void signInWithAccessNumberAndPassword() {
        HomeDrawerActivity home = person.signIn("1234567", "harbor42");
        assertTrue(signedIn());
        assertTrue(Person.content(home) instanceof AccountSummaryFragment);
    }

    @Test
    public void wrongPasswordShowsTheServiceErrorAndClearsTheForm() {
        // The password is one character off the one accepted above. The bank's message is expected
        // in the "alert" dialog, and both form fields are expected to be cleared.
        HomeDrawerActivity home = person.signIn("1234567", "harbor43");
        assertFalse(signedIn());
        assertEquals("The access number or password you entered is incorrect.", person.dialogMessage("alert"));
        View form = Person.loginChild(home).getView();
        assertEquals("", text(form, R.id.accessNumberEditText));
        assertEquals("", text(form, R.id.passwordEditText));
    }

    @Test
    public void emptyFieldShowsTheIncompleteInputDialog() {
        HomeDrawerActivity home = person.startApp();
        View form = Person.loginChild(home).getView();
        person.type(form, R.id.passwordEditText, "harbor42");
        // With the access number empty the button stays disabled, so the keyboard's Go action is
        // the only way to submit. It is expected to show the incomplete-input dialog instead of
        // signing in.
        assertFalse(form.findViewById(R.id.signInButton).isEnabled());
        ((EditText) form.findViewById(R.id.passwordEditText)).onEditorAction(EditorInfo.IME_ACTION_GO);
        host.settle();
        assertEquals(home.getString(R.string.login_incomplete_input_dialog_text), person.dialogMessage("alert"));
        assertFalse(signedIn());
    }

    @Test
    public void answerTheSecurityQuestions() {
        person.signIn("7654321", "anchor77");
        assertTrue(host.current() instanceof MFARiskChallengeActivity);
        assertEquals("What was the name of your first pet?", text(host.current().getWindow().getDecorView(), R.id.question1TextView));
        assertEquals("In what city were you born?", text(host.current().getWindow().getDecorView(), R.id.question2TextView));
        // The first answer is capitalised here and lowercase in AccountsTest, and both are
        // accepted.
        answer("Biscuit", "tacoma");
        HomeDrawerActivity home = (HomeDrawerActivity) host.current();
        assertTrue(Person.content(home) instanceof AccountSummaryFragment);
        // Passing the challenge is expected to store this device's id as the member's first known
        // device.
        assertEquals(Host.DEVICE_ID, bank.member("7654321").getAsJsonArray("knownDevices").get(0).getAsString());
    }

    @Test
    public void wrongAnswersAskNewQuestionsThenEndTheSignIn() {
        person.signIn("7654321", "anchor77");
        // Wrong answers to the first pair bring a new first question. Two more wrong attempts on
        // the new pair end with an alert whose confirm returns to the sign-in form, leaving the
        // device unremembered.
        answer("rex", "boston");
        assertTrue(host.current() instanceof MFARiskChallengeActivity);
        assertEquals("What was the make of your first car?", text(host.current().getWindow().getDecorView(), R.id.question1TextView));
        answer("golf", "seahawks");
        answer("golf", "seahawks");
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.current() instanceof HomeDrawerActivity);
        assertFalse(signedIn());
        assertTrue(Person.loginChild(host.current()) instanceof StandardLoginFragment);
        assertEquals(0, bank.member("7654321").getAsJsonArray("knownDevices").size());
    }

    @Test
    public void signedInDrawerShowsTheMemberAndOpensTheAreas() {
        HomeDrawerActivity home = person.signIn("1234567", "harbor42");
        assertEquals("Dana", text(home.getWindow().getDecorView(), R.id.drawer_header_text));
        assertEquals(home.getString(R.string.sign_out_btn_text), text(home.getWindow().getDecorView(), R.id.authentication_button));
        ListView drawer = (ListView) home.findViewById(R.id.drawer_list);
        // getTitlePosition maps the Bill Pay title to its drawer row, and getView with a null
        // convertView builds that row fresh so its counter can be read.
        int billPay = DrawerAdapter.getTitlePosition(R.string.nav_billpay);
        View row = drawer.getAdapter().getView(billPay, null, drawer);
        assertEquals(View.VISIBLE, row.findViewById(R.id.drawer_counter).getVisibility());
        assertEquals("2", text(row, R.id.drawer_counter));
        // titles and screens are paired by index, so both arrays must keep the same length and
        // order.
        int[] titles = { R.string.nav_transfers, R.string.nav_deposits, R.string.nav_billpay };
        Class<?>[] screens = { TransferHomeFragment.class, DepositsHomeFragment.class, BillPayHomeFragment.class };
        for (int i = 0; i < titles.length; i++) {
            person.open(titles[i]);
            assertEquals(screens[i], Person.content(home).getClass());
        }
    }

    @Test
    public void stayConnectedThenTimeOut() {
        person.signIn("1234567", "harbor42");
        // 9 * 60000 + 1000 = 541000 ms, one second past nine minutes, is expected to bring up the
        // timeout warning. Confirming it keeps the session.
        host.passTime(9 * 60000L + 1000);
        assertTrue(host.current() instanceof TimeoutWarningActivity);
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.current() instanceof HomeDrawerActivity);
        assertTrue(signedIn());

        // Two minutes after staying the member is still on the home screen. Eight more, ten in all
        // since staying, are expected to end the session and show the sign-in form.
        host.passTime(2 * 60000L);
        assertTrue("the stay re-armed the alarms", host.current() instanceof HomeDrawerActivity);
        host.passTime(8 * 60000L);
        assertFalse(signedIn());
        assertTrue(host.current() instanceof HomeDrawerActivity);
        assertTrue(Person.loginChild(host.current()) instanceof StandardLoginFragment);
    }

    @Test
    public void signOut() {
        HomeDrawerActivity home = person.signIn("1234567", "harbor42");
        person.tap(R.id.drawer_header_button);
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
        assertFalse(signedIn());
        assertTrue(host.current() instanceof HomeDrawerActivity);
        assertEquals(home.getString(R.string.sign_in_text), text(host.current().getWindow().getDecorView(), R.id.authentication_button));
    }

    @Test
    public void sessionEndedByTheServiceShowsInvalidSession() {
        person.signIn("1234567", "harbor42");
        // Skews the bank's clock by 11 * 60000 = 660000 ms. The next call, made by opening Bill
        // Pay, is expected to come back as an ended session in InvalidSessionDialogFragment, and
        // confirming it signs the member out.
        bank.clockSkewMillis = 11 * 60000L;
        person.open(R.string.nav_billpay);
        assertNotNull(person.dialog("alert"));
        assertTrue(person.dialog("alert") instanceof InvalidSessionDialogFragment);
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
        assertFalse(signedIn());
        assertTrue(host.current() instanceof HomeDrawerActivity);
    }
}
