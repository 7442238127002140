/*
 * Lists past mobile deposits from a history response already held by the app's REST layer, fetched
 * through OperationIntentFactory rather than requested here. When entries exist, it shows them
 * with non-selectable divider and footer views. A tap opens HistoryDetailActivity for that entry.
 * Otherwise it hides the list and shows the no-records view with its drop shadow.
 */
package com.ralnetra.android.deposits.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.deposits.adapter.DepositHistoryAdapter;
import com.ralnetra.android.deposits.rest.DepositHistoryOperation;

public class DepositsHistoryActivity extends DepositsEnrolledCheckedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.deposits_history_view);
        getSupportActionBar().setTitle(getString(R.string.deposits_history_subheader_text));

        ListView list = (ListView) findViewById(R.id.list);

        NFCUApplication app = (NFCUApplication) getApplication();
        DepositHistoryOperation.Response response = OperationIntentFactory.getRestResponse(app, DepositHistoryOperation.Response.class);

        // A missing response and an empty data array are handled the same way: both show the
        // no-records layout.
        if (response != null && response.depositHistory.data.length > 0) {
            final DepositHistoryAdapter adapter = new DepositHistoryAdapter(this, response.depositHistory.data);

            // Divider and secured footer below the list, neither selectable
            list.addFooterView(getLayoutInflater().inflate(R.layout.divider_view, null, false), null, false);
            // Footers are added before setAdapter, which older platform versions require, and they
            // are passed as non-selectable so taps on them do not reach the item click listener.
            list.addFooterView(getLayoutInflater().inflate(R.layout.secured_footer_with_lr_padding, null), null, false);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The list has no header views, so a clicked position maps directly to the
                    // same index in the adapter.
                    DepositHistoryAdapter.Wrapper w = (DepositHistoryAdapter.Wrapper) adapter.getItem(position);

                    Intent i = new Intent(DepositsHistoryActivity.this, HistoryDetailActivity.class);
                    i.putExtra("com.navyfedral.android.EXTRA_DEPOSIT_HISTORY", w.item);
                    startActivity(i);
                }
            });

            list.setAdapter(adapter);
        } else {
            list.setVisibility(View.GONE);
            View noRecordsLayout = findViewById(R.id.noRecordsTextView);
            View dropShadowView = findViewById(R.id.dropShadowView);
            noRecordsLayout.setVisibility(View.VISIBLE);
            dropShadowView.setVisibility(View.VISIBLE);
        }
        
        AnalyticsTracker.trackPageView(this, "m:and:mobdep:viewdep");
    }
}
