/*
 * Shows a credit card's rewards redemption history from two responses that must already be in the
 * application's REST cache: account details and rewards history. This fragment sends no request of
 * its own. onCreate reads both responses and builds the adapter over the redemptions array.
 * onCreateView fills a non-selectable header with the account name and the year-to-date and
 * lifetime redeemed amounts. Both amounts are formatted as currency when rewardsType is C;
 * otherwise they are formatted as plain numbers under the points subheader. The same rewardsType
 * test picks the analytics page name in onResume.
 */
package com.ralnetra.android.cardmanagement.fragment;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.rest.AccountDetailsOperation;
import com.ralnetra.android.cardmanagement.adapter.CCRewardsHistoryAdapter;
import com.ralnetra.android.cardmanagement.rest.CCRewardsHistoryOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.adapter.DropShadowAdapterDecorator;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.LayoutUtils;
import com.ralnetra.android.model.Account;

import java.text.DecimalFormat;

public class CCRewardsHistoryFragment extends NFCUFragment {
	
	private ListView listView;
	
	private View headerView;
	
	private AccountDetailsOperation.Response acctDetailsResponse;
	private CCRewardsHistoryOperation.Response historyResponse;
	
	private TextView accountName;
	private TextView historySubheader;
	private TextView yearRewardsText;
	private TextView totalRewardsText;
	
	private CCRewardsHistoryAdapter adapter;
	
	/**
	 * Example: 12.5 formats as "$12.50".
	 */
	private static DecimalFormat currencyFormatter = new DecimalFormat("$#,##0.00");
	
	/**
	 * Used for the non-C path; decimals are optional, so 1234.5 gives "1,234.5" and 1000 gives
	 * "1,000".
	 */
	private static DecimalFormat decimalFormatter = new DecimalFormat("###,###,###.##");
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both responses must already be cached; nothing here fetches them.
		acctDetailsResponse = OperationIntentFactory.getRestResponse((NFCUApplication) getActivity().getApplication(), AccountDetailsOperation.Response.class);
	
		historyResponse = OperationIntentFactory.getRestResponse((NFCUApplication) getActivity().getApplication(),
				CCRewardsHistoryOperation.Response.class);

		// The adapter gets the raw redemptions array, which onCreateView treats as possibly null.
		adapter = new CCRewardsHistoryAdapter(
				historyResponse.ccRewardsHistory.data.redemptions, 
				getActivity(),
				acctDetailsResponse.accountDetails.data.creditCardDetails.rewardDetail.rewardsType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(
				R.layout.ccrewards_history_fragment, null, false);
		
		headerView = inflater.inflate(R.layout.ccrewards_history_header, null, false);
		
		listView = (ListView) view.findViewById(R.id.listView);
		// Rows only display history and are not meant to be tapped.
		listView.setClickable(false);
		
		accountName = (TextView) headerView.findViewById(R.id.account_name_view);
		historySubheader = (TextView) headerView.findViewById(R.id.historySubheader);
		yearRewardsText = (TextView) headerView.findViewById(R.id.yearRewardsText);
		totalRewardsText = (TextView) headerView.findViewById(R.id.totalRewardsText);
		
		accountName.setText(acctDetailsResponse.accountDetails.data.getDisplayNameWithAccountNumber());
		
		if (acctDetailsResponse.accountDetails.data.creditCardDetails.rewardDetail.rewardsType == Account.CreditCardDetails.RewardsType.C) {
			yearRewardsText.setText(currencyFormatter.format(acctDetailsResponse.accountDetails.data.creditCardDetails.rewardDetail.redeemYtd));
			totalRewardsText.setText(currencyFormatter.format(acctDetailsResponse.accountDetails.data.creditCardDetails.rewardDetail.redeemLtd));
		} else {
			// Only the non-C path replaces the subheader; the C path keeps the layout's own text.
			historySubheader.setText(getActivity().getString(R.string.point_rewards_history_subheader));
			yearRewardsText.setText(decimalFormatter.format(acctDetailsResponse.accountDetails.data.creditCardDetails.rewardDetail.redeemYtd));	
			totalRewardsText.setText(decimalFormatter.format(acctDetailsResponse.accountDetails.data.creditCardDetails.rewardDetail.redeemLtd));
		}
		
		// Added before setAdapter, as older ListView versions require; the final false makes the
		// header unselectable.
		listView.addHeaderView(headerView, null, false);
		
		// A null or empty history both get the no-history footer, which sits above the secured
		// footer added next.
		if (historyResponse.ccRewardsHistory.data.redemptions == null) {
			LayoutUtils.addListViewFooter(inflater, listView, R.layout.ccrewards_no_history_view);
		} else if (historyResponse.ccRewardsHistory.data.redemptions.length==0) {
			LayoutUtils.addListViewFooter(inflater, listView, R.layout.ccrewards_no_history_view);
		}
		
		LayoutUtils.addListViewFooter(inflater, listView, R.layout.secured_footer_with_lr_padding);
		
		// The history adapter is wrapped in the decorator rather than set on the list directly.
		listView.setAdapter(new DropShadowAdapterDecorator(getActivity(),
				adapter));
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Picks the tracked page name with the same rewardsType test used for the header
		// formatting.
		if (acctDetailsResponse.accountDetails.data.creditCardDetails.rewardDetail.rewardsType == Account.CreditCardDetails.RewardsType.C)
			AnalyticsTracker.trackPageView(getActivity(), "m:and:accntdet:manage:credit:cashrewards:redeemhistory");
		else AnalyticsTracker.trackPageView(getActivity(),
					"m:and:accntdet:manage:credit:pointsrewards:redeemhistory");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((ActionBarActivity) getActivity())
				.getSupportActionBar().setTitle(
						getString(R.string.reward_redemption_history_title));
	}
}
