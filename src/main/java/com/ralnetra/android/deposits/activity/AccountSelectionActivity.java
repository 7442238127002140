/*
 * Lets the user pick one deposit-eligible account from a list and hands it back to the calling
 * activity as the result. The account list comes from an eligible-accounts REST response that
 * `OperationIntentFactory` already holds on the application; the activity does not fetch it. A tap
 * on a row closes the screen with `RESULT_OK` and the chosen `EligibleAccount` as an extra.
 */
package com.ralnetra.android.deposits.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.adapter.FlatAccountSummaryAdapter;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.adapter.DropShadowAdapterDecorator;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.deposits.rest.EligibleAccount;
import com.ralnetra.android.deposits.rest.EligibleAccountsOperation;

public class AccountSelectionActivity extends DepositsEnrolledCheckedActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.transfer_account_selection_view);
		
		getSupportActionBar().setTitle(getString(R.string.deposits_account_selection_subheader_text));
		
		// The response is read from the application rather than from this activity's intent, so
		// the eligible-accounts operation must already have completed.
		EligibleAccountsOperation.Response response = OperationIntentFactory.getRestResponse((NFCUApplication)getApplication(), EligibleAccountsOperation.Response.class);
		
		final FlatAccountSummaryAdapter adapter = new FlatAccountSummaryAdapter(this);
		adapter.setAccounts(response.eligibleAccounts.data.account);
		
		ListView list = (ListView)findViewById(R.id.list);
		// Passing false for isSelectable keeps the header and footers from triggering the item
		// click listener.
		list.addHeaderView(getLayoutInflater().inflate(R.layout.transfer_account_selection_header_view, null, false), null, false);
		// Add the bottom sections
		list.addFooterView(getLayoutInflater().inflate(R.layout.divider_view, null, false), null, false);
		list.addFooterView(getLayoutInflater().inflate(R.layout.secured_footer_with_lr_padding, null, false), null, false);
		
		list.setAdapter(new DropShadowAdapterDecorator(this, adapter));
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Offset by one for the header view
				EligibleAccount account = (EligibleAccount) adapter.getItem(position - 1);
				
				Intent data = new Intent();
				// The caller must read the account back with this exact key.
				data.putExtra("com.navyfedral.android.EXTRA_ACCOUNT", account);
				
				setResult(RESULT_OK, data);
				finish();
			}
			
		});
	}
}
