package com.ralnetra.android.cardmanagement.activity;

import android.os.Bundle;

import com.ralnetra.android.R;
import com.ralnetra.android.home.activity.DrawerActivity;

/**
 * Top level activity for managing New Debit Card flow.
 *
 */
public class ManageNewDebitCardActivity extends DrawerActivity {


    /**
     * Only sets the layout; the new debit card flow lives in what that layout holds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_new_debit_card_activity);

    }
}
