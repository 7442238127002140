/*
 * Base class for the deposit screens that, on every resume, checks mobile-deposit enrollment with
 * ProfileManager. When the status is not ENROLLED, it opens the home drawer activity and finishes
 * the current screen.
 */
package com.ralnetra.android.deposits.activity;

import android.content.Intent;

import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.home.activity.HomeDrawerActivity;
import com.ralnetra.android.manager.profile.EnrollmentStatus;
import com.ralnetra.android.manager.profile.ProfileManager;

/**
 * Base class for Deposits activities. Verifies enrollment status
 */
public abstract class DepositsEnrolledCheckedActivity extends DrawerActivity {
    @Override
    protected void onResume() {
        super.onResume();

        ProfileManager profileManager = ((NFCUApplication) getApplication()).getProfileManager();

        EnrollmentStatus status = profileManager.getMobileDepositsStatus();
        if ( status != EnrollmentStatus.ENROLLED) {
            //Go back to home as user is not enrolled
            Intent intent = new Intent(this, HomeDrawerActivity.class);
            // CLEAR_TOP removes any activities above an existing home instance, and finish() below
            // removes this screen, so back navigation cannot return to a deposit screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.ralnetra.android.EXTRA_NAVIGATION_SELECTION", 3);
            startActivity(intent);

            finish();
        }
    }
}
