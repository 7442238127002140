/*
 * Shows the credit card management screen. It displays the account name and a rewards entry,
 * labelled cash or points from the cached account details, that opens CCRewardsManagementActivity.
 * The fragment also contributes an options menu whose cancel item finishes the hosting activity.
 * It sets the action bar title once the activity is created and records an analytics page view
 * each time it resumes.
 */
package com.ralnetra.android.cardmanagement.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.rest.AccountDetailsOperation;
import com.ralnetra.android.cardmanagement.activity.CCRewardsManagementActivity;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.model.Account;

public class ManageCreditCardFragment extends NFCUFragment {

	
	private AccountDetailsOperation.Response acctDetailsResponse;
	private TextView acctNameView;
	private TextView rewardsView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	       super.onCreate(savedInstanceState);
	       
	       acctDetailsResponse = OperationIntentFactory.getRestResponse((NFCUApplication) getActivity().getApplication(), AccountDetailsOperation.Response.class);

	       // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked
	       // for this fragment.
	       setHasOptionsMenu(true);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.manage_credit_card_view, null, false);
		
		acctNameView = (TextView) rootView.findViewById(R.id.account_name_view);
		rewardsView = (TextView) rootView.findViewById(R.id.rewardsView);
		
		// Only rewards type C gets the cash label; every other value, including null, falls to the
		// points label.
		if (acctDetailsResponse.accountDetails.data.creditCardDetails.rewardDetail.rewardsType == Account.CreditCardDetails.RewardsType.C)
			rewardsView.setText(R.string.cash_rewards_text);
		else
			rewardsView.setText(R.string.points_rewards_text);
		rewardsView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), CCRewardsManagementActivity.class);
				startActivity(intent);
			}
		});
		
		acctNameView.setText(acctDetailsResponse.accountDetails.data.getDisplayNameWithAccountNumber());
		
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Tracked in onResume rather than onCreate, so every return to this screen is counted as
		// another page view.
		AnalyticsTracker.trackPageView(getActivity(), "m:and:accntdet:manage:credit");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.manage_credit_card_title));
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.manage_credit_card_menu, menu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        switch (item.getItemId()) {

        // Cancel finishes the whole hosting activity, not just this fragment.
        case R.id.cancel_item:
        	getActivity().finish();
        	handled = true;
            break;

        default:
               // Other items go to the superclass, and its result decides whether the selection
               // counts as handled.
               handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

}
