/*
 * Shows one of three lists chosen by tab position: featured rates (0), product groups (2) or the
 * rates of one group (3). Rate data comes from the cached REST response when the view is created,
 * and again from a broadcast while resumed. Both paths go through setAdapter. Tapping a group
 * pushes a new instance at position 3. Tapping a rate opens RateDetailActivity.
 */
package com.ralnetra.android.rates.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.activity.ImportantDisclosuresActivity;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.rates.activity.RateDetailActivity;
import com.ralnetra.android.rates.adapter.RatesProductAdapter;
import com.ralnetra.android.rates.adapter.RatesProductGroupAdapter;
import com.ralnetra.android.rates.adapter.TermRatesAdapter;
import com.ralnetra.android.rates.rest.Product.RateInfo;
import com.ralnetra.android.rates.rest.RatesOperation;

import java.util.List;

/**
 * List fragment for the rates/product groups tabs.
 */
public class RatesListFragment extends NFCUFragment implements
		AdapterView.OnItemClickListener {

	private static final String EXTRA_PRODUCT_GROUP = "extra_product_group";

	private BroadcastReceiver ratesReceiver;
	private IntentFilter ratesFilter;

	/**
	 * Set from the arguments in onCreate. Positions other than 0, 2 and 3, such as 1, leave the
	 * list without an adapter.
	 */
	private int selectedTabPos = -1;
	private String productGroup = null;
	/**
	 * The latest successful rates payload; setAdapter reads it, so it must be assigned before that
	 * call.
	 */
	private RatesOperation.Response.Payload.Data rates;
	private ListView listView;
	private RatesProductGroupAdapter productGroupAdapter;
	private TermRatesAdapter termRatesAdapter;
	private RatesProductAdapter featuredRatesAdapter;

	public static RatesListFragment newInstance(int position,
			String productGroup) {
		RatesListFragment fragment = new RatesListFragment();
		Bundle args = new Bundle();
		// The same key RatesContainerFragment reads to choose the initial tab.
		args.putInt("extra_rates_position", position);
		args.putString(EXTRA_PRODUCT_GROUP, productGroup);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ratesReceiver = new RatesBroadcastReceiver();
		// Matches only broadcasts for rates responses; registration happens later, in onResume.
		ratesFilter = OperationIntentFactory.createIntentFilter(RatesOperation.Response.class);

		selectedTabPos = getArguments().getInt("extra_rates_position");
		productGroup = getArguments().getString(EXTRA_PRODUCT_GROUP);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		listView = (ListView) inflater.inflate(R.layout.rates_list_view,
				container, false);
		final View footer = inflater.inflate(R.layout.rates_footer_view, null,
				false);

		// Add the footer view to the ListView before setting the adapter so
		// it'll be visible
		listView.addFooterView(footer, null, false);
		// The footer was added as not selectable, so item clicks never report it; its own click
		// listener opens the disclosures screen.
		listView.setOnItemClickListener(this);

		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						ImportantDisclosuresActivity.class));
			}
		});

		// Uses an already stored response so the list can appear at once. A missing or
		// unsuccessful response leaves the list empty until a broadcast arrives.
		RatesOperation.Response response = OperationIntentFactory.getRestResponse(
				(NFCUApplication) getActivity().getApplicationContext(),
				RatesOperation.Response.class);
		if (response != null) {
			if (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
				rates = response.productInfo.data;
				setAdapter();
			}
		}
		return listView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registered in onResume and removed in onPause, so updates arrive only while the fragment
		// is resumed and the two calls stay paired. Senders must hold the given permission.
		getActivity().registerReceiver(ratesReceiver, ratesFilter,
				"com.ralnetra.android.perm.USES_REST", null);
	}

	@Override
	public void onPause() {
		super.onPause();

		getActivity().unregisterReceiver(ratesReceiver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// Because a footer was added, the ListView wraps the adapter in a HeaderViewListAdapter,
		// so it is unwrapped before the identity checks. There are no header views, so position
		// indexes the wrapped adapter directly.
		ListAdapter listAdapter = ((HeaderViewListAdapter) listView
				.getAdapter()).getWrappedAdapter();
		if (listAdapter == productGroupAdapter) {
			// Position 3 selects the group-rates case in setAdapter, with the tapped group key as
			// the product group. The replacement goes into the parent's container and onto the
			// back stack, so Back returns to the group list.
			RatesListFragment fragment = RatesListFragment.newInstance(
					3,
					productGroupAdapter.getItem(position));
			getParentFragment().getChildFragmentManager().beginTransaction()
					.replace(R.id.container_view, fragment).addToBackStack(null)
					.commit();
		} else if (listAdapter == featuredRatesAdapter) {
			onProductClicked(featuredRatesAdapter.getItem(position));
		} else if (listAdapter == termRatesAdapter) {
			onTermRateClicked(termRatesAdapter.getItem(position));
		}
	}

	/**
	 * Starts the {@link RateDetailActivity} for the given rate.
	 *
	 * @param groupRate
	 */
	private void onTermRateClicked(RateInfo groupRate) {
		Intent intent = new Intent(getActivity(), RateDetailActivity.class);
		intent.putExtra("com.ralnetra.android.EXTRA_RATE_PRODUCT", groupRate);
		startActivity(intent);
	}

	/**
	 * Starts the {@link RateDetailActivity} for the given rate.
	 *
	 * @param featuredRate
	 */
	private void onProductClicked(RateInfo featuredRate) {
		Intent intent = new Intent(getActivity(), RateDetailActivity.class);
		intent.putExtra("com.ralnetra.android.EXTRA_RATE_PRODUCT", featuredRate);
		startActivity(intent);
	}

	/**
	 * Sets adapter based on selected tab
	 */
	private void setAdapter() {
		// A new adapter is built on every call, so each broadcast replaces the previous adapter
		// instead of updating it.
		switch (selectedTabPos) {
		case 0:
			List<RateInfo> featuredRates = rates.getFeaturedRates();
			setProductAdapter(featuredRates);
			break;
		case 2:
			List<String> productGroups = rates.getProductGroups();
			setProductGroupAdapter(productGroups);
			break;
		case 3:
			List<RateInfo> groupRates = rates.getGroupRates(productGroup);
			setTermRatesAdapter(groupRates);
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the product group adapter
	 *
	 * @param productGroups
	 */
	private void setProductGroupAdapter(List<String> productGroups) {
		productGroupAdapter = new RatesProductGroupAdapter(getActivity());
		productGroupAdapter.updateRates(productGroups);
		listView.setAdapter(productGroupAdapter);
	}

	/**
	 * Sets the term rates adapter
	 *
	 * @param groupRates
	 */
	private void setTermRatesAdapter(List<RateInfo> groupRates) {
		termRatesAdapter = new TermRatesAdapter(getActivity());
		termRatesAdapter.updateRates(groupRates);
		listView.setAdapter(termRatesAdapter);
	}

	/**
	 * Sets the product adapter for the featured rates
	 *
	 * @param featuredRates
	 */
	private void setProductAdapter(List<RateInfo> featuredRates) {
		featuredRatesAdapter = new RatesProductAdapter(getActivity());
		featuredRatesAdapter.updateRates(featuredRates);
		listView.setAdapter(featuredRatesAdapter);
	}

	/**
	 * Broadcast receiver for rates responses. Resets the list adapter with
	 * the new values.
	 */
	private class RatesBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The "progress" dialog is dismissed for every rates broadcast, including unsuccessful
			// ones.
			AndroidUtils.safeDismissDialogFragment(getFragmentManager(),
					"progress");

			// The response is read from the application-level store rather than from the intent's
			// extras.
			RatesOperation.Response response = OperationIntentFactory.getRestResponse(
					(NFCUApplication) context.getApplicationContext(),
					RatesOperation.Response.class);
			if (response != null) {
				if (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
					rates = response.productInfo.data;
					setAdapter();
				}
			}
		}
	}

}
