/*
 * Provides the shared navigation-drawer shell for activities: it wires the drawer list and header
 * views once the layout exists, keeps the header text and sign-in/sign-out button in step with the
 * session, and listens for REST broadcasts for post-auth config, logout and bill-pay eligibility
 * while resumed. Subclasses supply the drawer listener and the reactions to row, log-button and
 * profile-header clicks; their listener should call onDrawerOpened and onDrawerClosed so the open
 * flag, options menu and title stay in sync. Drawer state, selected position and session presence
 * survive recreation, and a restarted process without usable pre-auth config returns to the splash
 * screen.
 */
package com.ralnetra.android.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.rest.LogoutOperation;
import com.ralnetra.android.billpay.rest.BillPayEligibilityOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.util.SharedPreferencesUtil;
import com.ralnetra.android.common.view.RobotoTypefaces;
import com.ralnetra.android.config.rest.PostAuthConfigOperation;
import com.ralnetra.android.config.rest.PreAuthConfigOperation;
import com.ralnetra.android.dialog.fragment.SignOutDialogFragment;
import com.ralnetra.android.home.adapter.DrawerAdapter;
import com.ralnetra.android.manager.profile.ProfileManager;
import com.ralnetra.android.manager.session.SessionManager;

/**
 * Handles drawer logic for the application.
 */
public abstract class BaseDrawerActivity extends ActionBarActivity {
    /**
     * Log tag for this class; debug messages are written only when the tag is loggable at DEBUG.
     */
    private static final String TAG = AndroidUtils.createTag(BaseDrawerActivity.class);

    // Orientation at creation, compared on save to detect configuration changes
    private int orientation = -1;
    // Flag set when a call came from startActivityForResult or startActivity
    private boolean calledFromActivity = false;
    /**
     * Changed only by onDrawerOpened and onDrawerClosed or restored from saved state; it drives
     * menu clearing in onPrepareOptionsMenu, the title toggle and the menu-key behaviour.
     */
    private boolean isDrawerOpen = false;
    /**
     * Whether a session id existed at the last save; onResume compares it with the live session to
     * notice a session lost while the activity was in the background.
     */
    private boolean hasAuthenticated = false;
    /**
     * Protected so subclasses can change its background to mark the profile header as the selected
     * entry.
     */
    protected RelativeLayout profileHeader;
    private SessionManager sessionManager = null;
    private DrawerLayout drawerLayout = null;
    private DrawerAdapter adapter = null;

    /**
     * Header entries use negative positions so they never collide with list row indexes, which
     * start at 0; they are stored in the adapter's selected position like ordinary rows.
     */
    public static final int LOG_HEADER_POSITION = -1;
    public static final int PROFILE_HEADER_POSITION = -2;
    /**
     * Bundle keys for the drawer-open and authenticated flags written in onSaveInstanceState and
     * read back in onCreate.
     */
    private static final String EXTRA_IS_DRAWER_OPEN = "extra_is_drawer_open";
    private static final String EXTRA_HAS_AUTHENTICATED = "extra_has_authenticated";

    /**
     * Each receiver/filter pair is built in onCreate, registered in onResume and unregistered in
     * onPause, so broadcasts are handled only while the activity is in the foreground.
     */
    private BroadcastReceiver postAuthConfigReceiver;
    private IntentFilter postAuthConfigFilter;
    private BroadcastReceiver logoutReceiver;
    private IntentFilter logoutFilter;
    private BroadcastReceiver countersReceiver;
    private IntentFilter countersFilter;

    private TextView headerTextView;
    private FrameLayout headerButton;
    private Button authenticationButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        orientation = getResources().getConfiguration().orientation;

        // Flag kept by the application that marks a restart after the process was killed.
        boolean applicationKilled = ((NFCUApplication)getApplicationContext()).getApplicationKilled();

        // The application has been killed, so restore its state and check that the
        // stored pre-auth config response is still usable.
        if (applicationKilled) {
            ((NFCUApplication)getApplication()).onCreate(savedInstanceState);
            // Reads the stored PreAuthConfig response held by the application rather than starting
            // a new request.
            PreAuthConfigOperation.Response response = OperationIntentFactory.getRestResponse(
                    (NFCUApplication)getApplicationContext(), PreAuthConfigOperation.Response.class);

            // We go back to the splash screen if the preAuthConfigOperation fails
            // or did not return any endpoints.
            if (response == null || response.getPayload().status == Operation.ResponsePayload.Status.FAILED ||
                  (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS &&
                  response.preAuthConfig.data.endpoints.length == 0)) {
                // CLEAR_TOP removes activities above an existing splash screen; finish() only
                // schedules the close, so the rest of onCreate still runs.
                Intent intent = new Intent(this, SplashScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }

        // The session manager is shared through the application and decides signed-in behaviour
        // throughout this class.
        sessionManager = ((NFCUApplication)getApplication()).getSessionManager();

        // Each filter matches the response broadcasts of a single operation type, as built by
        // OperationIntentFactory.
        postAuthConfigReceiver = new PostAuthConfigBroadcastReceiver();
        postAuthConfigFilter =
                OperationIntentFactory.createIntentFilter(PostAuthConfigOperation.Response.class);

        logoutReceiver = new LogoutReceiver();
        logoutFilter =
                OperationIntentFactory.createIntentFilter(LogoutOperation.Response.class);

        countersReceiver = new CountersReceiver();
        countersFilter =
                OperationIntentFactory.createIntentFilter(BillPayEligibilityOperation.Response.class);

        // Restores the flags saved in onSaveInstanceState; on first creation both stay false.
        if (savedInstanceState != null) {
            isDrawerOpen = savedInstanceState.getBoolean(EXTRA_IS_DRAWER_OPEN);
            hasAuthenticated = savedInstanceState.getBoolean(EXTRA_HAS_AUTHENTICATED);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after the subclass onCreate has set its content view, so the drawer views can be
        // found here; the layout must contain all the ids looked up below.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // getDrawerListener is called only after drawerLayout is set, so a subclass can use
        // getDrawerLayout() while building the listener.
        drawerLayout.setDrawerListener(getDrawerListener());

        adapter = new DrawerAdapter(this);

        ListView drawerList = (ListView) drawerLayout.findViewById(R.id.drawer_list);
        drawerList.setAdapter(adapter);
        drawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row taps pass the list index straight to the subclass; header positions are
                // reached only through the header click handlers below.
                onMenuItemClicked(position);
            }
        });

        // Drawer header views
        profileHeader = (RelativeLayout) findViewById(R.id.drawer_header);
        headerTextView = (TextView)findViewById(R.id.drawer_header_text);
        headerButton = (FrameLayout)findViewById(R.id.drawer_header_button);
        authenticationButton = (Button)findViewById(R.id.authentication_button);
        authenticationButton.setTypeface(RobotoTypefaces.get(this,
                "Roboto/Roboto-Regular.ttf"));

        // Setup button listeners for the drawer
        headerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a session the button offers sign-out through a dialog tagged "alert",
                // closing the drawer first; without one the subclass handles sign-in.
                if (sessionManager.isSessionIdSet()) {
                    drawerLayout.closeDrawers();
                    DialogFragment dialog = (DialogFragment)Fragment.instantiate(
                            BaseDrawerActivity.this, SignOutDialogFragment.class.getName(),
                            new Bundle());
                    dialog.show(getSupportFragmentManager(), "alert");
                } else {
                    onClickLogButton();
                }
            }
        });

        profileHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickProfileHeader();
            }
        });

        // The title shows only while the drawer is closed, matching the restored open flag.
        toggleDrawerTitle(!isDrawerOpen());

        // The profile header highlight is not part of the adapter rows, so it is repainted here by
        // hand when the restored position is the profile header.
        if (savedInstanceState != null) {
            // Retrieve the saved position, to enable the state after configuration changes.
            int selectedPosition =
                    savedInstanceState.getInt("com.ralnetra.android.EXTRA_NAVIGATION_SELECTION");

            if (selectedPosition == PROFILE_HEADER_POSITION) {
                profileHeader.setBackgroundColor(
                        getResources().getColor(R.color.row_highlight));
            }

            // Restores the row highlight; a missing key reads as 0, the first row.
            adapter.setSelectedPosition(selectedPosition);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Marks that this activity launched another one, so the next onSaveInstanceState skips
        // saving application state; the flag is cleared there.
        calledFromActivity = true;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Same marking as startActivityForResult for plain launches.
        calledFromActivity = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshed on each resume because the session or stored user name may have changed while
        // paused.
        updateHeader();
        // Example: the last save recorded a session, but the session id is now gone, so the flag
        // is reset and HomeDrawerActivity is relaunched with CLEAR_TOP, removing activities above
        // it.
        if (hasAuthenticated && !sessionManager.isSessionIdSet()) {
            hasAuthenticated = false;
            Intent intent = new Intent(this, HomeDrawerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // Each receiver is registered with the REST permission so only broadcasters holding it can
        // deliver.
        registerReceiver(postAuthConfigReceiver, postAuthConfigFilter,
                "com.ralnetra.android.perm.USES_REST", null);
        registerReceiver(logoutReceiver, logoutFilter,
                "com.ralnetra.android.perm.USES_REST", null);
        registerReceiver(countersReceiver, countersFilter,
                "com.ralnetra.android.perm.USES_REST", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the exception is only logged.
        try {
            unregisterReceiver(postAuthConfigReceiver);
            unregisterReceiver(logoutReceiver);
            unregisterReceiver(countersReceiver);
        } catch (IllegalArgumentException e) {
            if (Log.isLoggable(TAG, Log.DEBUG)) Log.d(TAG, e.toString());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Application state is saved only when the orientation matches the one at creation and no
        // activity launch preceded this save; after rotating from portrait to landscape it is
        // skipped.
        int newOrientation = getResources().getConfiguration().orientation;
        if (orientation == newOrientation && !calledFromActivity) {
            ((NFCUApplication)getApplication()).onSaveInstanceState(outState);
        }

        calledFromActivity = false;

        // Recomputed at save time so the restored value reflects the session when the activity
        // went away.
        hasAuthenticated = sessionManager.isSessionIdSet();

        outState.putBoolean(EXTRA_HAS_AUTHENTICATED, hasAuthenticated);

        // May be a negative header position; onPostCreate uses it to repaint the profile header.
        outState.putInt("com.ralnetra.android.EXTRA_NAVIGATION_SELECTION", adapter.getSelectedPosition());

        outState.putBoolean(EXTRA_IS_DRAWER_OPEN, isDrawerOpen);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (isDrawerOpen()) {
            // Clear out all menu items while the drawer is open.
            menu.clear();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Receives the tapped row's list index.
     */
    protected abstract void onMenuItemClicked(int position);

    /**
     * Called from the header button only when no session id is set.
     */
    protected abstract void onClickLogButton();

    protected abstract void onClickProfileHeader();

    /**
     * Refreshes the header for any logout response, whatever its status.
     */
    private class LogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive( Context context, Intent intent ) {
            updateHeader();
        }
    }

    private class CountersReceiver extends BroadcastReceiver {

        @Override
        public void onReceive( Context context, Intent intent ) {
            // The response is decoded from the broadcast extras; only a successful one redraws the
            // rows.
            Operation.OperationResponse response = OperationIntentFactory.getRestResponse(
                    (NFCUApplication) getApplication(), intent.getExtras());

            if (response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private class PostAuthConfigBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unlike the counters receiver, this reads the stored response from the application
            // instead of the intent extras.
            PostAuthConfigOperation.Response response = OperationIntentFactory.getRestResponse(
                    (NFCUApplication) getApplication(), PostAuthConfigOperation.Response.class);

            // Checks the status on the postAuthConfig field rather than through getPayload().
            if (response != null && response.postAuthConfig.status == Operation.ResponsePayload.Status.SUCCESS) {
                updateHeader();
            }
        }
    }

    /**
     * Header text prefers the profile manager's user name, then the name stored in shared
     * preferences, then the unauthenticated text; the button label below depends only on the
     * session.
     */
    protected void updateHeader() {
        // Determine the header type which is based on the content of the stored user name
        ProfileManager profileManager = ((NFCUApplication)getApplication()).getProfileManager();
        if (TextUtils.isEmpty(profileManager.getUserName())) {
            String headerText = SharedPreferencesUtil.retrieveUserName(getApplicationContext());
            if (TextUtils.isEmpty(headerText)) {
                headerTextView.setText(R.string.nav_unauthenticated_header);
                authenticationButton.setText(R.string.sign_in_text);
            } else {
                headerTextView.setText(headerText);
            }
        } else {
            headerTextView.setText(profileManager.getUserName());
        }

        // This final assignment decides the button text, whichever branch ran above.
        if (sessionManager.isSessionIdSet()) {
            authenticationButton.setText(R.string.sign_out_btn_text);
        } else {
            authenticationButton.setText(R.string.sign_in_text);
        }
    }

    /**
     * Posts the close 300 ms later on the current thread's looper; until it runs the drawer still
     * reports itself open.
     */
    protected void closeDrawerDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                drawerLayout.closeDrawers();
            }
        }, 300);
    }

    protected DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public DrawerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Invalidating the menu makes onPrepareOptionsMenu run again and clear the items while the
     * drawer is open.
     */
    protected void onDrawerOpened() {
        isDrawerOpen = true;
        // Rebuild the options menu, which is cleared while the drawer is open.
        supportInvalidateOptionsMenu();
        toggleDrawerTitle(false);
        updateHeader();

        // Hide the keyboard during drawer interactions.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        View currFocusedView = getCurrentFocus();
        if (currFocusedView != null) {
            imm.hideSoftInputFromWindow(currFocusedView.getWindowToken(), 0);
        }
        // Focus moves to the drawer so no input field keeps it during drawer interaction.
        getDrawerLayout().requestFocus();
    }

    protected void onDrawerClosed() {
        // Invalidating again brings back the items that were cleared while open.
        isDrawerOpen = false;
        // Rebuild the options menu now that the drawer is closed.
        supportInvalidateOptionsMenu();
        toggleDrawerTitle(true);
    }

    public boolean isDrawerOpen() {
        return isDrawerOpen;
    }

    /**
     * Shows the action bar title with the icon logo, or hides the title and shows the text logo.
     *
     * @param shouldShowTitle true if the title should be shown, otherwise false
     */
    protected void toggleDrawerTitle(boolean shouldShowTitle) {
        if (shouldShowTitle) {
            // Reuses the current title, falling back to the app name when it is empty.
            CharSequence title = getSupportActionBar().getTitle();
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.app_name);
            }
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setLogo(R.drawable.logo_icon);
        } else {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setLogo(R.drawable.logo_icon_text);
        }
    }

    /**
     * Called once, from onPostCreate, after the drawer layout is found.
     */
    abstract protected DrawerLayout.DrawerListener getDrawerListener();

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key always toggles the left drawer and reports the event handled; other keys go
        // to the default handling.
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Toggle the drawer when the menu button is pressed.
            if (isDrawerOpen()) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            } else {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    protected void lockDrawer(boolean shouldLockDrawer) {
        // Locked closed stops the user from opening the drawer by swipe; unlocked restores normal
        // behaviour.
        if (shouldLockDrawer) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }
}
