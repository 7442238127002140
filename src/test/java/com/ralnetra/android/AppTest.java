package com.ralnetra.android;

import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.standin.BankStandIn;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** A job test's start: the bank service stand-in with its data loaded afresh, this device and a person at it. */
public abstract class AppTest {

    protected BankStandIn bank;
    protected Host host;
    protected Person person;

    @Before
    public void startDevice() throws Exception {
        bank = BankStandIn.start();
        bank.reset();
        host = new Host();
        person = new Person(host);
    }

    protected static boolean signedIn() {
        return ((NFCUApplication) RuntimeEnvironment.getApplication()).getSessionManager().isSessionIdSet();
    }
}
