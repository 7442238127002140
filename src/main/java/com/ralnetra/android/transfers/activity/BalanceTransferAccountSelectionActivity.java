package com.ralnetra.android.transfers.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnetra.android.R;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.model.Account;
import com.ralnetra.android.transfers.adapter.BalanceAccountsAdapter;

/**
 * Allow the user to select the credit card account to which the external card
 * balance will be transfered.
 */

public class BalanceTransferAccountSelectionActivity extends DrawerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set screen header text
		getSupportActionBar().setTitle(getString(R.string.balance_transfer_title));
        		
		// Set view
		setContentView(R.layout.transfer_balance_account_selection_view);
		
        // Get account data from parent activity
		Parcelable[] p = getIntent().getParcelableArrayExtra("com.navyfedral.android.EXTRA_ACCOUNTS");
        // The extra arrives as a Parcelable[], which cannot be cast to Account[] as a whole, so
        // each element is cast on its own.
        final Account[] ccAccounts = new Account[p.length];          
        for (int i = 0; i < p.length; i++) {  
        	ccAccounts[i] = (Account) p[i];  
        }

        ListView list = (ListView) findViewById(R.id.listView);  
        
        // Set up the list header and footers
        View header = getLayoutInflater().inflate(R.layout.transfer_account_selection_header_view, list, false);
        // The header and footers are added before setAdapter, because older platform versions
        // reject addHeaderView after an adapter is set.
        list.addHeaderView(header);
        list.addFooterView(getLayoutInflater().inflate(R.layout.drop_shadow_view, list, false));
        list.addFooterView(getLayoutInflater().inflate(R.layout.secured_footer_with_lr_padding, list, false));         
        
        // Add data to the list via the adapter
        final BalanceAccountsAdapter adapter = new BalanceAccountsAdapter(this, ccAccounts);          
        list.setAdapter(adapter);         

        // Manage Account item selections
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Get the account record that was selected via the adapter
				// Ignore taps on the header and footer rows
				int index = position - 1;
				if (index < 0 || index >= ccAccounts.length) {
					return;
				}
				Account selectedAccount = adapter.getItem(index);
				
				// Pass this data back to the parent activity.
    			Intent data = new Intent();
    			// This key, spelling included, must match the one the calling activity reads from
    			// the result.
    			data.putExtra("com.navyfedral.android.EXTRA_ACCOUNT", selectedAccount);  
    			setResult(RESULT_OK, data);
    			finish();
				
			}
        });           		
 	}	
	
}
