/*
 * Shows the CCRewards history layout inside the drawer activity shell, and setting the content
 * view is its only work.
 */
package com.ralnetra.android.cardmanagement.activity;

import android.os.Bundle;

import com.ralnetra.android.R;
import com.ralnetra.android.home.activity.DrawerActivity;

public class CCRewardsHistoryActivity extends DrawerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccrewards_history_activity);
    }
}
