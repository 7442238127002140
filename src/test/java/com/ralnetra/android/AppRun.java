package com.ralnetra.android;

import com.ralnetra.android.home.activity.HomeDrawerActivity;
import com.ralnetra.android.home.activity.SplashScreenActivity;
import com.ralnetra.standin.BankStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the bank service stand-in, launches the app and prints
 * what each screen it reaches shows. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        BankStandIn.start();
        Host host = new Host(true);
        host.launch(SplashScreenActivity.class);
        while (!(host.current() instanceof HomeDrawerActivity)) {
            host.current().onBackPressed();
            host.settle();
        }
    }
}
