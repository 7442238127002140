/*
 * Shows the CCRewards confirmation layout and, on back, sends the user to the account details
 * screen instead of the previous screen in the task.
 */
package com.ralnetra.android.cardmanagement.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.activity.AccountDetailsPrimaryActivity;
import com.ralnetra.android.home.activity.DrawerActivity;

public class CCRewardsConfirmationActivity extends DrawerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccrewards_confirmation_activity);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //add flags to prevent stacking of AccountDetailsPrimaryActivity intents
        Intent backToAcctDetails = new Intent(CCRewardsConfirmationActivity.this, AccountDetailsPrimaryActivity.class);
        backToAcctDetails.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Because this starts after the default back handling, the user lands on account details
        // no matter which screen preceded this one.
        startActivity(backToAcctDetails);
        finish();
    }
}
