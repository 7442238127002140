/*
 * Hosts the person biller search form. It sets a layout with a fragment container and puts a
 * SearchPersonBillerFragment in it.
 */
package com.ralnetra.android.billpay.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.fragment.SearchPersonBillerFragment;
import com.ralnetra.android.home.activity.DrawerActivity;

public class SearchPersonBillerActivity extends DrawerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_person_biller_activity);

		Fragment fragment;

		// The support fragment manager returns null here while it holds no fragments. After
		// recreation, the restored fragment is kept instead of a second one being added.
		if (getSupportFragmentManager().getFragments() == null) {
			fragment = new SearchPersonBillerFragment();
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.add_biller_fragment_container, fragment)
				.commit();
		}

	}

}
