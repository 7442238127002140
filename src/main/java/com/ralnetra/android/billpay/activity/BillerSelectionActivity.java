/*
 * Lets the user pick one biller from the cached list and returns it to the caller. onCreate reads
 * the billers from RestManager's cache, lists them under a text header and above a footer, and on
 * a tap puts the chosen biller into the result intent with RESULT_OK and finishes.
 */
package com.ralnetra.android.billpay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.adapter.BillerAdapter;
import com.ralnetra.android.billpay.rest.BillerDetail;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.adapter.DropShadowAdapterDecorator;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.manager.rest.CacheKey;
import com.ralnetra.android.manager.rest.RestManager;

import java.util.Arrays;

public class BillerSelectionActivity extends DrawerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.billpay_biller_selection_view);
		getSupportActionBar().setTitle(getString(R.string.to_text));
		RestManager restManager = ((NFCUApplication)getApplicationContext()).getRestManager();
		
		// The billers must already be in the cache when this screen starts; the array is passed
		// straight to Arrays.asList.
		BillerDetail[] billers = (BillerDetail[])restManager.getData(CacheKey.BILLERS);
		final BillerAdapter adapter = new BillerAdapter(this, Arrays.asList(billers));
		
		// set up list view
		ListView listview = (ListView)findViewById(R.id.list);
		FrameLayout header = (FrameLayout)getLayoutInflater().inflate(R.layout.transfer_account_selection_header_view, null, false);
		TextView headerText = (TextView)header.findViewById(R.id.textView1);
		headerText.setText(getString(R.string.select_biller_text));
		listview.addHeaderView(header, null, false);
		listview.addFooterView(getLayoutInflater().inflate(R.layout.secured_footer_with_lr_padding, null, false), null, false);
		// The decorator wraps the adapter for display, but clicks are resolved against the
		// undecorated adapter.
		listview.setAdapter(new DropShadowAdapterDecorator(this, adapter));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// position - 1 skips the one header, e.g. a tap at position 1 gives the first
					// biller; header and footer were added as not selectable.
					BillerDetail biller = (BillerDetail)adapter.getItem(position - 1);
					Intent data = new Intent();
					data.putExtra("com.navyfedral.android.EXTRA_BILLER", biller);
					setResult(RESULT_OK, data);
					finish();
				}
		});
	}
}
