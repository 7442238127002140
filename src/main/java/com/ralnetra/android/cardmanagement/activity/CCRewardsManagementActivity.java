package com.ralnetra.android.cardmanagement.activity;

import android.os.Bundle;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.rest.AccountDetailsOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.home.activity.DrawerActivity;

/**
 * Rewards management screen. Back returns to account details only when a successful account
 * details response is cached; otherwise it goes to the home drawer.
 */
public class CCRewardsManagementActivity extends DrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccrewards_management_activity);

    }

    @Override
    public void onBackPressed() {
        /* If we attempt to return to the account details and the account details have never been loaded
           successfully, go to the home drawer instead.
        */
        AccountDetailsOperation.Response acctDetailsResponse = OperationIntentFactory.getRestResponse((NFCUApplication) getApplication(), AccountDetailsOperation.Response.class);
        // A cached response whose status is not SUCCESS is treated the same as having no response.
        if (acctDetailsResponse != null && acctDetailsResponse.accountDetails.status == Operation.ResponsePayload.Status.SUCCESS) {
            //return to account details
            super.onBackPressed();
        } else {
            goToHomeDrawer();
        }
    }
}
