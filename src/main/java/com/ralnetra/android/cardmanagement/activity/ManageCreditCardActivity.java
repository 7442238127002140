/*
 * Shows the manage credit card layout inside the drawer activity shell, adding no logic beyond
 * setting the content view.
 */
package com.ralnetra.android.cardmanagement.activity;

import android.os.Bundle;

import com.ralnetra.android.R;
import com.ralnetra.android.home.activity.DrawerActivity;

public class ManageCreditCardActivity extends DrawerActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_credit_card_activity);

    }
}
