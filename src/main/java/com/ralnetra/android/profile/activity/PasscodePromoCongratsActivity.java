/*
 * Shows a congratulations screen after a passcode is created from the promo. Its only button opens
 * the home drawer activity with navigation selection 1 and then finishes this screen.
 */
package com.ralnetra.android.profile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralnetra.android.R;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.home.activity.HomeDrawerActivity;

public class PasscodePromoCongratsActivity extends DrawerActivity {

    private Button accountsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_passcode_congrats_view);

        getSupportActionBar().setTitle(getString(R.string.um_settings_congratulations_subheader));

        accountsButton = (Button) findViewById(R.id.goToMyAccountsButton);

        accountsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent forward = new Intent(PasscodePromoCongratsActivity.this, HomeDrawerActivity.class);
                forward.putExtra("com.ralnetra.android.EXTRA_NAVIGATION_SELECTION", 1);
                // CLEAR_TOP removes any activities stacked above an existing HomeDrawerActivity in
                // the task, so the promo and edit screens are not left above home.
                forward.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(forward);
                finish();
            }
        });
    }
}
