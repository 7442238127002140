/*
 * Shows the billers found by a company biller search and lets the member pick one or enter a
 * biller by hand. The search text arrives as an intent extra and is shown with the query in bold.
 * The result list comes from the cached SearchBillersOperation response. Both a picked row and the
 * manual-entry footer open AddCompanyBillerActivity with the biller categories from that response;
 * only a picked row also passes the chosen biller.
 */
package com.ralnetra.android.billpay.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.adapter.AddCompanyBillersAdapter;
import com.ralnetra.android.billpay.rest.AddBillerOperation;
import com.ralnetra.android.billpay.rest.SearchBillersOperation;
import com.ralnetra.android.billpay.rest.SuggestedBiller;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.LayoutUtils;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.manager.rest.RestManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchCompanyBillersResultActivity extends DrawerActivity {

	/**
	 * Replaced in onCreate by a fixed-size list backed by the response's biller array.
	 */
	private List<SuggestedBiller> suggestedBillers = new ArrayList<SuggestedBiller>();
	private SearchBillersOperation.Response response;
	private ListView listView;
	private AddCompanyBillersAdapter adapter;
	private RelativeLayout searchAgain;
	private TextView searchText;
	private RelativeLayout noResultsView;
	private RestManager manager;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_company_billers_result_activity);

		getSupportActionBar().setTitle(getString(R.string.billpay_add_company_label));

		manager = ((NFCUApplication) getApplicationContext()).getRestManager();

		listView = (ListView) findViewById(R.id.searchResultList);


		searchAgain = (RelativeLayout) findViewById(R.id.searchHeader);
		searchText = (TextView) findViewById(R.id.searchText);
		noResultsView = (RelativeLayout) findViewById(R.id.noResultsView);

		searchAgain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Search-again just closes this screen, returning to the screen beneath it.
				finish();

			}
		});

		// Null when the starter sent no search text; the header text is then left unchanged.
		String str = getIntent().getExtras().getString("BillPAY_SEARCH_TEXT");
		if (str != null) {
			String searchHeader = getString(R.string.billpay_search_company_header);


			String searchStr = searchHeader + " " + str;
			Spannable spanRange = new SpannableStringBuilder(searchStr);
			// The bold span starts past the header and its space. For example, header "Results
			// for" (11 chars) plus query "gas" gives 15 chars, and the span 12 to 15 bolds "gas".
			spanRange.setSpan(new StyleSpan(Typeface.BOLD), searchHeader.length() + 1, searchStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			searchText.setText(spanRange);

		}

		// This class does not run the search itself; it reads the response the application has
		// cached.
		response = OperationIntentFactory.getRestResponse((NFCUApplication) getApplicationContext(), SearchBillersOperation.Response.class);

		suggestedBillers = Arrays.asList(response.searchBiller.data.billers);

		// An empty result shows the no-results view, while the footers below still offer manual
		// entry.
		if (suggestedBillers != null && suggestedBillers.size() > 0) {

			noResultsView.setVisibility(View.GONE);

		} else {
			noResultsView.setVisibility(View.VISIBLE);
		}
		View footer = getLayoutInflater().inflate(R.layout.search_company_billers_manual_view, null, false);

		// Footers show in the order they are added: the manual-entry row first, then the secured
		// footer. Both go in before setAdapter.
		LayoutUtils.addListViewFooter(listView, footer);
		View securedFooterView = getLayoutInflater().inflate(R.layout.secured_footer_with_lr_padding, null, false);

		listView.addFooterView(securedFooterView, null, false);

		adapter = new AddCompanyBillersAdapter(this, suggestedBillers, R.layout.search_biller_list_line_item);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The chosen biller goes as an extra, and the categories come from the same cached
				// search response.
				SuggestedBiller selectedBiller = (SuggestedBiller) adapter.getItem(position);

				Intent intent = new Intent(SearchCompanyBillersResultActivity.this, AddCompanyBillerActivity.class);

				intent.putExtra("com.ralnetra.android.EXTRA_BILLER_CHOSEN", selectedBiller);

				intent.putExtra("com.ralnetra.android.EXTRA_BILLPAY_CATEGORIES", response.searchBiller.data.billerCategories);

				startActivity(intent);

			}
		});

		footer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				Intent intent = new Intent(SearchCompanyBillersResultActivity.this, AddCompanyBillerActivity.class);

				// Same target screen with no chosen biller, for a biller not in the results.
				intent.putExtra("com.ralnetra.android.EXTRA_BILLPAY_CATEGORIES", response.searchBiller.data.billerCategories);


				startActivity(intent);
			}
		});


	}


	@Override
	public void onResume() {
		super.onResume();

		// Drops any cached AddBillerOperation response each time this screen comes back to the
		// front, then records a page view.
		manager.evictResponse(AddBillerOperation.Response.class);

		AnalyticsTracker.trackPageView(this, "m:and:bp:addbiller:addcompany:results");
	}
}
