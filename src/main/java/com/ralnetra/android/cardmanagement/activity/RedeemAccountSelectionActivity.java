/*
 * Lets the user pick an account or a statement credit and hands the choice back to the calling
 * activity as a result. Accounts arrive as a Parcelable array extra and are shown in a list with
 * one header and two footers. Tapping an account row, or the statement credit text in the header,
 * puts an Account in the result intent with RESULT_OK and finishes.
 */
package com.ralnetra.android.cardmanagement.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.adapter.FlatAccountSummaryAdapter;
import com.ralnetra.android.common.adapter.DropShadowAdapterDecorator;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.model.Account;

import java.util.ArrayList;

public class RedeemAccountSelectionActivity extends DrawerActivity {

    private Account[] accounts;
    private FlatAccountSummaryAdapter adapter;

    public RedeemAccountSelectionActivity() {
        super();
        // Starts empty until onCreate fills it from the intent.
        accounts = new Account[0];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_account_selection_view);

        getSupportActionBar().setTitle(getString(R.string.deposits_account_selection_subheader_text));

        // The caller must supply this array extra, and each element must be an Account for the
        // cast below.
        Parcelable[] parcelables = getIntent().getParcelableArrayExtra("com.navyfedral.android.EXTRA_ACCOUNTS");
        ArrayList<Account> accountList = new ArrayList<>();
        for (Parcelable parcelable : parcelables) {
            Account a = (Account) parcelable;
            accountList.add(a);
        }
        accounts = accountList.toArray(new Account[0]);

        LinearLayout headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.redeem_account_selection_header, null, false);
        TextView statementCredit = (TextView) headerView.findViewById(R.id.statementCredit);
        statementCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // A freshly constructed Account, not one from the list, is returned for the
                // statement credit choice.
                Account a = new Account();
                intent.putExtra("com.navyfedral.android.EXTRA_ACCOUNT", a);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        ListView lv = (ListView) findViewById(R.id.list);
        // Passing false for isSelectable keeps the header and both footers from raising item
        // clicks.
        lv.addHeaderView(headerView, null, false);
        lv.addFooterView(getLayoutInflater().inflate(R.layout.redeem_account_selection_footer, null, false), null, false);
        lv.addFooterView(getLayoutInflater().inflate(R.layout.secured_footer_with_lr_padding, null, false), null, false);
        adapter = new FlatAccountSummaryAdapter(this);
        DropShadowAdapterDecorator decorator = new DropShadowAdapterDecorator(this, adapter);
        lv.setAdapter(decorator);
        // Accounts go to the inner adapter; the decorator that wraps it is what the ListView
        // actually shows.
        adapter.setAccounts(accounts);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Example: the first account sits at list position 1 because of the header, so it maps
            // to adapter index 0.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // position includes the header row
                Account a = (Account) adapter.getItem(i - 1);
                Intent intent = new Intent();
                intent.putExtra("com.navyfedral.android.EXTRA_ACCOUNT", a);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
