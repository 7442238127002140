/*
 * Lets the user choose which eligible account pays the mobile deposit service fee, and returns
 * that choice to the caller. onCreate reads the fee amount and the current account from the
 * launching intent, builds FeeAccountAdapter from the cached EligibleAccountsOperation response,
 * and wraps the list with an instruction header and a footer. Accept returns the adapter's
 * selection with RESULT_OK; decline returns RESULT_CANCELED with no data.
 */
package com.ralnetra.android.deposits.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.adapter.DropShadowAdapterDecorator;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.deposits.adapter.FeeAccountAdapter;
import com.ralnetra.android.deposits.rest.EligibleAccount;
import com.ralnetra.android.deposits.rest.EligibleAccountsOperation;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.manager.profile.ProfileManager;

import java.text.DecimalFormat;

public class FeeAccountSelectionActivity extends DrawerActivity {

    private FeeAccountAdapter adapter;

    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsTracker.trackPageView(this, "m:and:mob:servicefee");

        setContentView(R.layout.deposits_fee_account_selection_view);

        getSupportActionBar().setTitle(getString(R.string.deposit_fee_account_selection_subheader_text));

        // Get some data from the intent
        Intent intent = getIntent();
        // Falls back to 0.0, shown as $0.00, when the caller sends no fee.
        double serviceFee = intent.getDoubleExtra("com.navyfedral.android.EXTRA_SERVICE_FEE", 0.0);

        // Get a response from the account operation
        EligibleAccountsOperation.Response response = OperationIntentFactory.getRestResponse(
                ((NFCUApplication) getApplication()), EligibleAccountsOperation.Response.class);

        // The caller's current fee account, if any, becomes the adapter's initial selection; it is
        // null when the caller sent none.
        EligibleAccount selected = getIntent().getParcelableExtra("com.navyfedral.android.EXTRA_ACCOUNT");
        adapter = new FeeAccountAdapter(this, response.eligibleAccounts.data.account, selected);

        list = (ListView) findViewById(R.id.list);

        // The header and footer are added before setAdapter, as older ListView versions require,
        // and are added as not selectable with no data object.
        list.addHeaderView(setupHeader(serviceFee), null, false);

        list.addFooterView(setupCopyright(), null, false);

        list.setAdapter(new DropShadowAdapterDecorator(this, adapter));

        setupButtons();
    }

    private View setupCopyright() {
        return getLayoutInflater().inflate(R.layout.secured_footer_with_lr_padding, null);
    }

    private View setupHeader(double serviceFee) {
        ProfileManager profile = ((NFCUApplication) getApplication()).getProfileManager();

        int memberType = 0;
        // B, A and P pick the business, association and personal label resources for the
        // instructions text.
        switch (profile.getMemberType()) {
        case B:
            memberType = R.string.member_type_business_text;
            break;
        case A:
            memberType = R.string.member_type_association_text;
            break;
        case P:
            memberType = R.string.member_type_personal_text;
            break;
        default:
            break;
        }

        View header = getLayoutInflater().inflate(R.layout.deposits_fee_account_selection_header_view, null);

        TextView instructions = (TextView) header.findViewById(R.id.instructionsTextView);
        // The format fills in the member-type label and the fee, so 1234.5 becomes $1,234.50; the
        // result is then parsed as HTML, so any markup in the string resource is rendered.
        instructions.setText(Html.fromHtml(String.format(
                getString(R.string.deposits_fee_intsructions_text), getString(memberType),
                new DecimalFormat("$#,##0.00").format(serviceFee))));

        return header;
    }

    private void setupButtons() {
        Button acceptButton = (Button) findViewById(R.id.acceptButton);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The adapter's current selection is returned under the key that
                // DepositsSettingsActivity reads in onActivityResult.
                EligibleAccount account = adapter.getSelected();

                Intent data = new Intent();
                data.putExtra("com.navyfedral.android.EXTRA_ACCOUNT", account);

                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

        Button declineButton = (Button) findViewById(R.id.declineButton);

        declineButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The caller acts only on RESULT_OK, so declining leaves the fee account
                // unchanged.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }
}
