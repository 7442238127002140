package com.ralnetra.android.cardmanagement.activity;

import android.os.Bundle;

import com.ralnetra.android.R;
import com.ralnetra.android.home.activity.DrawerActivity;

/**
 * Activity for managing debit cards. Not to be confused with ManageNewDebitCardActivity,
 * which handles the New Debit Card flow.
 */
public class ManageDebitCardActivity extends DrawerActivity {


    /**
     * Content comes entirely from the layout; LostDebitCardActivity returns here after its call or
     * OK.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_debit_card_activity);

    }
}
