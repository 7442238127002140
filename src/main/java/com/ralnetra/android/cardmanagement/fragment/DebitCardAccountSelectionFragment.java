/*
 * Lets the user pick a savings account for a debit card flow. The candidates are the modified
 * accounts held by the DebitCardData object cached in RestManager under DEBITCARD_DATA. The
 * account-details response must also be cached, because its display name fills the label at the
 * top. The hosting activity must implement OnFragmentActionListener; tapping a row reports
 * CARD_ACCOUNT_SELECTION together with that row's account id.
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
import com.ralnetra.android.cardmanagement.adapter.EligibleAccountSelectionAdapter;
import com.ralnetra.android.cardmanagement.common.OnFragmentActionListener;
import com.ralnetra.android.cardmanagement.model.CardFragment;
import com.ralnetra.android.cardmanagement.model.DebitCardData;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.LayoutUtils;
import com.ralnetra.android.manager.rest.CacheKey;
import com.ralnetra.android.manager.rest.RestManager;
import com.ralnetra.android.model.Account;

import java.util.ArrayList;
import java.util.List;

public class DebitCardAccountSelectionFragment extends NFCUFragment {
	
	private ListView listView;
	
	private TextView acctNameView;
	private TextView selectAccountTitle;
	
	private AccountDetailsOperation.Response acctDetailsResponse;
	private EligibleAccountSelectionAdapter adapter;
	private DebitCardData debitCardData;
	private OnFragmentActionListener listener;
	
	/**
	 * Replaced in onCreate by the list from debitCardData; the same list backs the adapter and the
	 * click lookup, so row positions match list indexes.
	 */
	private List<Account> modified = new ArrayList<Account>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		acctDetailsResponse = OperationIntentFactory.getRestResponse((NFCUApplication) getActivity().getApplication(), AccountDetailsOperation.Response.class);
		RestManager restManager = ((NFCUApplication) getActivity().getApplication()).getRestManager();
		
		debitCardData = (DebitCardData) restManager.getData(CacheKey.DEBITCARD_DATA);
				
		// The cast throws ClassCastException if the host activity does not implement
		// OnFragmentActionListener.
		listener = (OnFragmentActionListener) getActivity();	
		
		modified = debitCardData.getModifiedAccounts();
		

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(
				R.layout.shipping_payment_selection_fragment, null, false);
		
		acctNameView = (TextView) view.findViewById(R.id.account_name_view);
		
		selectAccountTitle = (TextView) view.findViewById(R.id.selectAccountTitle);
		selectAccountTitle.setText(R.string.select_savings_account);
		
		listView = (ListView) view.findViewById(R.id.listView);
		
		// The footer goes on before the adapter is set, and no header is added.
		LayoutUtils.addListViewFooter(inflater, listView, R.layout.secured_footer_with_lr_padding);
		
		adapter = new EligibleAccountSelectionAdapter(getActivity(),modified);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Because there is no header view, position indexes straight into modified: row 0
				// is the first account.
				listener.onFragmentActionListener(CardFragment.CARD_ACCOUNT_SELECTION, modified.get(position).accountId);
			}
		});
		
		acctNameView.setText(acctDetailsResponse.accountDetails.data.getDisplayNameWithAccountNumber());
		
		return view;
	}
}
