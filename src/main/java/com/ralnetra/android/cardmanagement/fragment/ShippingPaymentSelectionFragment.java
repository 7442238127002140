/*
 * Lists the accounts that can pay the expedited shipping fee and reports the tapped account's id
 * to the hosting activity. onCreate loads cached debit card data and responses, picks the
 * replacement or new-card fee by host activity, and filters eligible accounts into the accounts
 * list. onCreateView then binds that list to an EligibleAccountSelectionAdapter and fills the
 * account name header, so the list must be filled in onCreate before the view is created.
 */
package com.ralnetra.android.cardmanagement.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.rest.AccountDetailsOperation;
import com.ralnetra.android.cardmanagement.activity.ReplaceDebitCardActivity;
import com.ralnetra.android.cardmanagement.adapter.EligibleAccountSelectionAdapter;
import com.ralnetra.android.cardmanagement.common.OnFragmentActionListener;
import com.ralnetra.android.cardmanagement.model.CardFragment;
import com.ralnetra.android.cardmanagement.model.DebitCardData;
import com.ralnetra.android.cardmanagement.rest.DebitCardInfoOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.LayoutUtils;
import com.ralnetra.android.manager.rest.CacheKey;
import com.ralnetra.android.manager.rest.RestManager;
import com.ralnetra.android.model.Account;

import java.util.ArrayList;
import java.util.List;

public class ShippingPaymentSelectionFragment extends NFCUFragment { 

	private TextView acctNameView;
	private ListView listView;
	private EligibleAccountSelectionAdapter adapter;

	/**
	 * Filled in onCreate and handed to the adapter, so list positions index straight into it.
	 */
	private List<Account> accounts = new ArrayList<Account>();
	private DebitCardData debitCardData;

	private AccountDetailsOperation.Response acctDetailsResponse;
	private DebitCardInfoOperation.Response debitCardResponse;
	private OnFragmentActionListener listener;
	private double expediteFee;

	@Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       RestManager manager = ((NFCUApplication) getActivity().getApplication()).getRestManager();
       this.debitCardData = (DebitCardData) manager.getData(CacheKey.DEBITCARD_DATA);
       acctDetailsResponse = OperationIntentFactory.getRestResponse((NFCUApplication) getActivity().getApplication(), AccountDetailsOperation.Response.class);
       debitCardResponse = OperationIntentFactory.getRestResponse((NFCUApplication) getActivity().getApplication(), DebitCardInfoOperation.Response.class);

       // The host must implement OnFragmentActionListener, or this cast fails.
       listener = (OnFragmentActionListener) getActivity();  
       
   	   // get the appropriate fee
   	   if (getActivity() instanceof ReplaceDebitCardActivity) {
   			// Uses the same fee rule as the shipping choice screen: replacement hosts use
   			// replaceExistingFee, and others use requestNewFee.
   			expediteFee = debitCardResponse.debitCardInfo.data.replaceExistingFee;
   		} else {
   			expediteFee = debitCardResponse.debitCardInfo.data.requestNewFee;
   		} 
   	   
       for (Account account : this.debitCardData.eligibleAccounts) {
	    	// Keeps only ship-charge-eligible accounts whose available balance covers the fee.
	    	// With a fee of 10, balances of 10 and 15 pass and 9.99 does not. If none pass, the
	    	// list shows empty.
	    	if (account.shipChargeEligible && account.availableBalance >= expediteFee) {
	    		accounts.add(account);
	    	}
	    }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.shipping_payment_selection_fragment, null, false);
		
		this.acctNameView = (TextView) view.findViewById(R.id.account_name_view);
		this.listView = (ListView)view.findViewById(R.id.listView);
		this.adapter = new EligibleAccountSelectionAdapter(getActivity(), this.accounts);
		
		LayoutUtils.addListViewFooter(inflater, listView, R.layout.secured_footer_with_lr_padding);

		this.listView.setAdapter(this.adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reports the chosen account's id under SHIPPING_PAYMENT. The position maps to
				// accounts because the adapter was built on that same list.
				listener.onFragmentActionListener(CardFragment.SHIPPING_PAYMENT, accounts.get(position).accountId);
			}
		});
		// set account name and number
		this.acctNameView.setText(acctDetailsResponse.accountDetails.data.getDisplayNameWithAccountNumber());
		
		return view;
	}
}
