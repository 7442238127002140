package com.ralnetra.android.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnetra.android.Host;
import com.ralnetra.android.Person;
import com.ralnetra.android.R;
import com.ralnetra.android.banking.fragment.AccountSummaryFragment;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.home.activity.HomeDrawerActivity;
import com.ralnetra.standin.BankStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sign-in and the session, from the launcher, against the bank service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private BankStandIn bank;
    private Host host;
    private Person person;

    @Before
    public void setUp() throws Exception {
        bank = BankStandIn.start();
        bank.reset();
        host = new Host();
        person = new Person(host);
    }

    private boolean signedIn() {
        return ((NFCUApplication) RuntimeEnvironment.getApplication()).getSessionManager().isSessionIdSet();
    }

    @Test
    public void signInWithAccessNumberAndPassword() {
        HomeDrawerActivity home = person.signIn("1234567", "harbor42");
        System.out.println(host.describe());
        assertTrue(signedIn());
        assertTrue(Person.content(home) instanceof AccountSummaryFragment);
    }
}
