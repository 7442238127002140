/*
 * Starts the app from its splash screen and checks the path to the home drawer: fetching config
 * from the bank service, the What's New screen, the drawer entries and the sign-in area. tearDown
 * starts the service again after each test, because some tests stop it or change its data.
 * startApp walks the usual path to the drawer, and content and loginChild reach into its fragment
 * managers, the second one level down inside the login container.
 */
package com.ralnetra.android.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.android.AppTest;
import com.ralnetra.android.R;
import com.ralnetra.android.auth.fragment.LoginContainerFragment;
import com.ralnetra.android.auth.fragment.StandardLoginFragment;
import com.ralnetra.android.auth.fragment.TombstoneFragment;
import com.ralnetra.android.common.activity.WhatsNewActivity;
import com.ralnetra.android.config.receiver.UrlFactoryFromService;
import com.ralnetra.android.home.adapter.DrawerAdapter;
import com.ralnetra.android.info.fragment.InformationFragment;
import com.ralnetra.android.info.fragment.SettingsFragment;
import com.ralnetra.android.locations.fragment.LocationsFragment;
import com.ralnetra.android.rates.fragment.RatesTabsFragment;
import com.ralnetra.android.tools.fragment.ToolsFragment;
import com.ralnetra.standin.BankStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start of the app, from the launcher, against the bank service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTest {

    @After
    public void tearDown() throws Exception {
        // Some tests stop the service, so it is started again after each test.
        BankStandIn.start();
    }

    /** Starts the app and dismisses What's New, as a person does on first start. */
    private HomeDrawerActivity startApp() {
        host.launch(SplashScreenActivity.class);
        // What's New appears only on the first start of a version, so it is dismissed only when it
        // is the current screen.
        if (host.current() instanceof WhatsNewActivity) {
            host.current().findViewById(R.id.enjoy).performClick();
            host.settle();
        }
        return (HomeDrawerActivity) host.current();
    }

    private static Fragment content(HomeDrawerActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_view);
    }

    private static Fragment loginChild(HomeDrawerActivity home) {
        // The login container hosts one child in R.id.container: the sign-in form, or the
        // tombstone when config could not load.
        return content(home).getChildFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void startFetchesConfigAndOpensSignInOnAccounts() {
        Activity splash = host.launch(SplashScreenActivity.class);
        // The splash shows the app's version label before moving on.
        assertEquals("v1.0.0", ((TextView) splash.findViewById(R.id.versionTextView)).getText().toString());
        assertTrue(host.current() instanceof WhatsNewActivity);
        host.current().findViewById(R.id.enjoy).performClick();
        host.settle();

        HomeDrawerActivity home = (HomeDrawerActivity) host.current();
        assertEquals(DrawerAdapter.getTitlePosition(R.string.nav_accounts), home.getAdapter().getSelectedPosition());
        assertTrue(content(home) instanceof LoginContainerFragment);
        assertTrue(loginChild(home) instanceof StandardLoginFragment);
        // The fetched config maps service names to addresses; StandardLogin must resolve to the
        // service listening on BankStandIn.PORT.
        assertEquals("http://127.0.0.1:" + BankStandIn.PORT + "/svc/StandardLogin",
                UrlFactoryFromService.getInstance(RuntimeEnvironment.getApplication()).getUrl("StandardLogin"));
    }

    @Test
    public void drawerOpensEachEntry() {
        HomeDrawerActivity home = startApp();
        ListView drawer = (ListView) home.findViewById(R.id.drawer_list);
        int[] titles = { R.string.nav_home, R.string.nav_accounts, R.string.nav_transfers, R.string.nav_deposits,
                R.string.nav_billpay, R.string.nav_locations, R.string.nav_rates, R.string.nav_tools,
                R.string.nav_settings, R.string.nav_information };
        Class<?>[] screens = { LoginContainerFragment.class, LoginContainerFragment.class, LoginContainerFragment.class,
                LoginContainerFragment.class, LoginContainerFragment.class, LocationsFragment.class,
                RatesTabsFragment.class, ToolsFragment.class, SettingsFragment.class, InformationFragment.class };
        assertEquals(titles.length, home.getAdapter().getCount());
        // Entries are visited from last to first, so the loop ends on Home, whose content is the
        // login container; the check after the loop reads its child.
        for (int position = titles.length - 1; position >= 0; position--) {
            DrawerAdapter.DrawerItem item = home.getAdapter().getItem(position);
            assertEquals(titles[position], item.titleId);
            assertNotNull(home.getResources().getDrawable(item.iconId));
            // The row view is built from the adapter rather than taken from the list, and the id
            // passed equals the position.
            drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
            host.settle();
            // The entry's title is the failure message, so a mismatch names the entry that opened
            // the wrong screen.
            assertEquals(home.getString(titles[position]), screens[position], content(home).getClass());
        }
        assertTrue(loginChild(home) instanceof StandardLoginFragment);
    }

    @Test
    public void configFailureShowsTombstoneAndRetryLoadsIt() throws Exception {
        // With the service stopped, config cannot load and the sign-in area shows the tombstone;
        // its button retries once the service is back.
        bank.stop();
        HomeDrawerActivity home = startApp();
        assertTrue(loginChild(home) instanceof TombstoneFragment);

        BankStandIn.start();
        loginChild(home).getView().findViewById(R.id.button).performClick();
        host.settle();
        assertTrue(loginChild(home) instanceof StandardLoginFragment);
    }

    @Test
    public void tooOldVersionMustUpgrade() {
        // A minimum version above the app's own brings up the upgrade dialog, while the splash
        // stays current behind it.
        bank.data.addProperty("minAppVersion", "9.0");
        host.launch(SplashScreenActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(host.current().getString(R.string.required_upgrade_message),
                shadowOf(dialog).getMessage().toString());
        assertEquals(host.current().getString(R.string.upgrade_btn_text),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertTrue(host.current() instanceof SplashScreenActivity);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work left by the click before the store link and the
        // finishing splash are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(host.current().getString(R.string.google_market_app_url),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(host.current().isFinishing());
    }

    @Test
    public void retryAnsweredWithUpgradeKeepsTheUpgradePrompt() throws Exception {
        // Here the upgrade requirement appears only on the retry: the drawer must keep Accounts
        // selected and show the upgrade alert over it.
        bank.stop();
        HomeDrawerActivity home = startApp();
        BankStandIn.start();
        bank.data.addProperty("minAppVersion", "9.0");
        loginChild(home).getView().findViewById(R.id.button).performClick();
        host.settle();
        assertEquals(DrawerAdapter.getTitlePosition(R.string.nav_accounts), home.getAdapter().getSelectedPosition());
        assertTrue(((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("alert")).getDialog().isShowing());
    }

    @Test
    public void whatsNewShowsOncePerVersion() {
        // The second launch, with What's New already seen, goes straight to the home drawer.
        startApp();
        host.launch(SplashScreenActivity.class);
        assertFalse(host.current() instanceof WhatsNewActivity);
        assertTrue(host.current() instanceof HomeDrawerActivity);
    }
}
