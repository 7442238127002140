package com.ralnetra.android.billpay.activity;

import android.os.Bundle;

import com.ralnetra.android.R;
import com.ralnetra.android.home.activity.DrawerActivity;

/**
 * Activity which allows a user to start the Add a Biller flow. It displays a static layout
 * representing the initial entry point of the Add a Biller flow.
 */
public class AddBillerActivity extends DrawerActivity {

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here. No receivers or listeners are registered, so there is
        // nothing to unregister in onPause.
        setContentView(R.layout.add_biller_activity);
    }
}
