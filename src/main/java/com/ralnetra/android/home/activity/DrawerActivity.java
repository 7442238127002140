package com.ralnetra.android.home.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ralnetra.android.R;

/**
 * Drawer base of the screens below the home drawer; choosing a drawer entry, the sign-in button or
 * the profile header goes back to HomeDrawerActivity, which shows that entry.
 */
public class DrawerActivity extends BaseDrawerActivity {

    private ActionBarDrawerToggle drawerToggle = null;

    /**
     * Places the screen's layout inside the drawer frame, so that BaseDrawerActivity finds its
     * drawer views in every subclass. The Up button opens the drawer unless the subclass handles
     * android.R.id.home or turns it off after this call.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.drawer_view);
        ViewGroup content = (ViewGroup) findViewById(R.id.drawer_content);
        getLayoutInflater().inflate(layoutResID, content, true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // drawerToggle is created by getDrawerListener, which super.onPostCreate calls.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the Up button by opening or closing the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onMenuItemClicked(int position) {
        returnToHome(position);
    }

    @Override
    protected void onClickLogButton() {
        returnToHome(LOG_HEADER_POSITION);
    }

    @Override
    protected void onClickProfileHeader() {
        returnToHome(PROFILE_HEADER_POSITION);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP hands the selection to the running HomeDrawerActivity through
     * onNewIntent, which replaces its content with the chosen entry.
     */
    private void returnToHome(int position) {
        startHome(new Intent(this, HomeDrawerActivity.class).putExtra("com.ralnetra.android.EXTRA_NAVIGATION_SELECTION", position));
    }

    /**
     * Goes back to HomeDrawerActivity without a selection, so it shows its default entry.
     */
    protected void goToHomeDrawer() {
        startHome(new Intent(this, HomeDrawerActivity.class));
    }

    private void startHome(Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected DrawerLayout.DrawerListener getDrawerListener() {
        drawerToggle = new ActionBarDrawerToggle(this, getDrawerLayout(),
                R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                DrawerActivity.this.onDrawerOpened();
            }

            @Override
            public void onDrawerClosed(View view) {
                DrawerActivity.this.onDrawerClosed();
            }
        };
        return drawerToggle;
    }
}
