/*
 * Hosts the app's main screens as fragments in the content view and switches them from the drawer.
 * A drawer position, a list index or a negative header position, maps through
 * getFragmentForPosition to a new fragment; replaceFragment commits it and records the position in
 * the adapter, which saved state, new intents and back presses read. Screens needing a session
 * fall back to the login container without one. Back presses unwind child back stacks, then return
 * home, and from home log out before leaving. It also shows an upgrade prompt, a what's-new screen
 * after a version change, and forwards updateFragment calls by reflection.
 */
package com.ralnetra.android.home.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.fragment.AuthenticationFragment;
import com.ralnetra.android.auth.fragment.LoginContainerFragment;
import com.ralnetra.android.auth.rest.LogoutOperation;
import com.ralnetra.android.banking.fragment.AccountSummaryFragment;
import com.ralnetra.android.billpay.fragment.BillPayHomeFragment;
import com.ralnetra.android.common.Constants;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.activity.WhatsNewActivity;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.util.SharedPreferencesUtil;
import com.ralnetra.android.common.util.UpdateFragmentListener;
import com.ralnetra.android.deposits.fragment.DepositsHomeFragment;
import com.ralnetra.android.dialog.fragment.RequiredUpgradeDialogFragment;
import com.ralnetra.android.home.adapter.DrawerAdapter;
import com.ralnetra.android.info.fragment.InformationFragment;
import com.ralnetra.android.info.fragment.SettingsFragment;
import com.ralnetra.android.locations.fragment.LocationsFragment;
import com.ralnetra.android.manager.session.SessionManager;
import com.ralnetra.android.profile.fragment.ProfileHomeFragment;
import com.ralnetra.android.profile.util.ProfileUtils;
import com.ralnetra.android.rates.fragment.RatesTabsFragment;
import com.ralnetra.android.tools.fragment.ToolsFragment;
import com.ralnetra.android.transfers.fragment.TransferHomeFragment;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

/**
 * Parent Activity for the drawer main functionality of the app.
 */
public class HomeDrawerActivity extends BaseDrawerActivity
        implements UpdateFragmentListener {
    private static final String TAG =
            AndroidUtils.createTag(HomeDrawerActivity.class);

    /**
     * Created in getDrawerListener, which the base onPostCreate calls, so it is null during
     * onCreate and set before syncState below.
     */
    private ActionBarDrawerToggle drawerToggle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set here so the base onPostCreate can find the drawer and header
        // views.
        setContentView(R.layout.home_view);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Matches the drawer indicator to the drawer state after any restore.
        drawerToggle.syncState();

        // Only on first creation; after recreation the fragment manager restores the previous
        // fragment.
        if (savedInstanceState == null) {
            replaceFragment(DrawerAdapter.getTitlePosition(R.string.nav_accounts));
        }

        // Runs on every onPostCreate, recreation included.
        displayWhatsNew();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A configuration reply that requires an upgrade stops here with the upgrade prompt.
        if (intent.getBooleanExtra(Constants.FLAG_HOME_ACTIVITY_UPGRADE_REQUIRED, false)) {
            // The "alert" tag check keeps a second upgrade dialog from stacking when the intent
            // arrives again.
            if (getSupportFragmentManager().findFragmentByTag("alert") == null) {
                RequiredUpgradeDialogFragment.newInstance(this).show(getSupportFragmentManager(), "alert");
            }
            return;
        }

        // Get the fragment position from the intent that launched this activity
        Bundle extras = intent.getExtras();
        // getInt returns 0 when the key is absent, so extras without a selection choose the first
        // row.
        if (extras != null) {
            int selectedPosition = extras.getInt("com.ralnetra.android.EXTRA_NAVIGATION_SELECTION");

            // Skips rebuilding a screen that is already shown.
            if (selectedPosition != getAdapter().getSelectedPosition()) {
                replaceFragment(selectedPosition);
            }
        } else {
            // Without extras the current position is rebuilt, replacing its fragment with a fresh
            // instance.
            int position = getAdapter().getSelectedPosition();
            replaceFragment(position);
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // If the current child fragment is the authentication fragment,
        // trigger its activity result handling.
        Fragment currentFragment = getSupportFragmentManager()
                .findFragmentById(R.id.content_view);
        // The authentication fragment sits one level down, in the child container of the
        // content-view fragment.
        Fragment currentChildFragment = currentFragment.getChildFragmentManager().findFragmentById(R.id.container);

        if (currentChildFragment instanceof AuthenticationFragment) {
            AuthenticationFragment authFragment =
                    (AuthenticationFragment)currentChildFragment;
            authFragment.handleOnActivityResult();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle needs configuration changes to keep its indicator in step.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same key and value the base class has already saved.
        outState.putInt("com.ralnetra.android.EXTRA_NAVIGATION_SELECTION",
                getAdapter().getSelectedPosition());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns true, then
        // it has handled the app icon touch event
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Fragment currentFragment = getSupportFragmentManager()
                .findFragmentById(R.id.content_view);
        // Order: the content fragment's child back stack, then the rates tab back stack, and only
        // when neither pops does drawer-level handling run.
        if (!currentFragment.getChildFragmentManager().popBackStackImmediate() && !onBackPressedRates(currentFragment)) {
            // Example: back on a non-home screen switches to the home position; back on home sends
            // a logout request if a session exists and then leaves through the default handling.
            int homePosition = DrawerAdapter.getTitlePosition(R.string.nav_home);
            if (getAdapter().getSelectedPosition() == homePosition) { 
				if (((NFCUApplication)getApplication()).getSessionManager().isSessionIdSet()) {
	                LogoutOperation.Request request = new LogoutOperation.Request();
	                Intent intent = OperationIntentFactory.createIntent(this, request);
	                startService(intent);
	            }
                super.onBackPressed();
            } else {
                replaceFragment(homePosition);
            }
        }
    }

	@Override
	protected void onMenuItemClicked(int position) {
		// Tapping the selected row only closes the drawer; another row swaps the screen and closes
		// with a delay.
		if (position == getAdapter().getSelectedPosition()) {
			getDrawerLayout().closeDrawers();
		} else {
			replaceFragment(position);
			closeDrawerDelayed();
		}
	}

    /**
     * Looks for a fragment in the content fragment's pager and returns true only when its child
     * back stack popped an entry.
     */
    private boolean onBackPressedRates(Fragment currentFragment) {
        // Pop the back stack of the tab content in the rates pager, if any.
        Fragment tabContentFragment = currentFragment.getChildFragmentManager()
                .findFragmentById(R.id.pager);

        if (tabContentFragment != null
                && tabContentFragment.getChildFragmentManager()
                .popBackStackImmediate()) {
            return true;
        }
        return false;
    }

    /**
     * A null fragment leaves both the screen and the selection unchanged; commit is asynchronous,
     * but the selection is recorded at once.
     */
    public void replaceFragment(int drawerPosition) {
        Fragment fragment = getFragmentForPosition(drawerPosition);
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            ft.replace(R.id.content_view, fragment);
            ft.commit();

            getAdapter().setSelectedPosition(drawerPosition);
        }
    }

    private Fragment getFragmentForPosition(int position) {
        NFCUFragment fragment = null;
        SessionManager sessionManager =
                ((NFCUApplication)getApplication()).getSessionManager();

        // Both header positions show the login container unless a session allows the profile
        // screen.
        if (position == LOG_HEADER_POSITION) {
            fragment = new LoginContainerFragment();
        } else if (position == PROFILE_HEADER_POSITION) {
            if (sessionManager.isSessionIdSet()) {
                fragment = new ProfileHomeFragment();
            } else {
                fragment = new LoginContainerFragment();
            }
        } else {
            // Any list position clears the stored profile-update flag and removes the profile
            // header highlight.
            ProfileUtils.evictProfileUpdateSuccess(this);
            profileHeader.setBackgroundResource(R.drawable.list_navigation_background);

            // The row is chosen by its title string id; a title not handled below leaves the
            // result null.
            DrawerAdapter.DrawerItem item = getAdapter().getItem(position);

            switch (item.titleId) {
                case R.string.nav_accounts:
                    if (sessionManager.isSessionIdSet()) {
                        fragment = new AccountSummaryFragment();
                    } else {
                        fragment = new LoginContainerFragment();
                    }
                    break;
                case R.string.nav_deposits:
                    if (sessionManager.isSessionIdSet()) {
                        fragment = new DepositsHomeFragment();
                    } else {
                        fragment = new LoginContainerFragment();
                    }
                    break;
                case R.string.nav_billpay:
                    if (sessionManager.isSessionIdSet()) {
                        fragment = new BillPayHomeFragment();
                    } else {
                        fragment = new LoginContainerFragment();
                    }
                    break;
                case R.string.nav_transfers:
                    if (sessionManager.isSessionIdSet()) {
                        fragment = new TransferHomeFragment();
                    } else {
                        fragment = new LoginContainerFragment();
                    }
                    break;
                case R.string.nav_rates:
                    fragment = new RatesTabsFragment();
                    break;
                case R.string.nav_locations:
                    fragment = new LocationsFragment();
                    break;
                case R.string.nav_tools:
                    fragment = new ToolsFragment();
                    break;
                case R.string.nav_settings:
                    fragment = new SettingsFragment();
                    break;
                case R.string.nav_information:
                    fragment = new InformationFragment();
                    break;
                // The home entry maps to the login container.
                case R.string.nav_home:
                    fragment = new LoginContainerFragment();
                    break;
            }
        }

        return fragment;
    }

    private void displayWhatsNew() {
        // Check the current version to see if we need to show the What's New activity
        try {
            PackageInfo pi = getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), 0);

            String piVersion = "";
            // Takes the first two dot-separated parts; "3.1.0" becomes "31", while a name without
            // a dot leaves an empty string.
            String[] piSplit = pi.versionName.split(Pattern.quote("."));
            if ( piSplit != null && piSplit.length > 1) {
                piVersion = piSplit[0] + piSplit[1];
            }

            // Any mismatch with the stored status launches the what's-new screen.
            if (!piVersion.equalsIgnoreCase(SharedPreferencesUtil.getWhatsNewStatus(this))) {
                Intent newFeatureIntent = new Intent(this, WhatsNewActivity.class);
                newFeatureIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(newFeatureIntent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Error getting package info", e);
            }
        }
    }

    @Override
    public void updateFragment(Bundle extras) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_view);

        if (fragment != null) {
            // Update the fragment based on extras
            try {
                // getMethod finds only public methods, inherited ones included; a missing method
                // or an exception thrown inside it is caught and rethrown as a RuntimeException.
                Method method = fragment.getClass().getMethod("updateFragment", Bundle.class);

                method.invoke(fragment, extras);
            } catch (Exception e) {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Error communicating between fragments: " +
                            fragment.getClass().getCanonicalName(), e);
                }
                throw new RuntimeException(fragment.getClass() +
                    " must implement updateFragment method.");
            }
        }
    }

	@Override
	protected DrawerLayout.DrawerListener getDrawerListener() {
		// The toggle's open and close callbacks are routed to the base class handlers so the open
		// flag, menu and title stay in sync.
		drawerToggle = new ActionBarDrawerToggle(this, getDrawerLayout(),
                R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                HomeDrawerActivity.this.onDrawerOpened();
            }

            @Override
            public void onDrawerClosed(View view) {
                HomeDrawerActivity.this.onDrawerClosed();
            }

        };
        return drawerToggle;
	}

	@Override
	protected void onClickLogButton() {
		closeDrawerDelayed();
        // LOG_HEADER_POSITION always maps to the login container.
        replaceFragment(LOG_HEADER_POSITION);
        getAdapter().setSelectedPosition(LOG_HEADER_POSITION);
        profileHeader.setBackgroundResource(R.drawable.list_navigation_background);
	}

	@Override
	protected void onClickProfileHeader() {
		closeDrawerDelayed();
        // Shows the profile screen with a session, otherwise the login container.
        replaceFragment(PROFILE_HEADER_POSITION);
        getAdapter().setSelectedPosition(PROFILE_HEADER_POSITION);
        profileHeader.setBackgroundColor(
                getResources().getColor(R.color.row_highlight));
	}
}
