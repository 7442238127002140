/*
 * Shows the local-billers layout inside the drawer-based screen, with no behaviour beyond
 * inflating that layout.
 */
package com.ralnetra.android.billpay.activity;

import android.os.Bundle;

import com.ralnetra.android.R;
import com.ralnetra.android.home.activity.DrawerActivity;

public class AddLocalBillersActivity extends DrawerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_local_billers_activity);
    }
}
