/*
 * Hosts a calendar fragment for picking a search date and returns the result to the caller. A
 * tapped date goes back as RESULT_OK under the search extra, and tapping the empty area returns
 * RESULT_CANCELED.
 */
package com.ralnetra.android.banking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.fragment.SearchCalendarFragment;

public class SearchCalendarActivity extends FragmentActivity implements SearchCalendarFragment.OnClickedCalendarItemListener{	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_details_search_calendar_view); 
		// Tapping outside the calendar acts as a cancel.
		View emptyView = findViewById(R.id.emptyView);
		emptyView.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
		        setResult(RESULT_CANCELED, i);
		        finish();
				
			}			
		});
	}

	@Override
	public void onClickedCalendarItem(String date) {
		Intent i = new Intent();
		i.putExtra("com.ralnetra.android.EXTRA_ACCOUNT_DETAILS_SEARCH", date);
		setResult(RESULT_OK, i);
		finish();		
	}	
}
