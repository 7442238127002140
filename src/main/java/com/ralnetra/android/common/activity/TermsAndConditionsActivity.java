/*
 * Shows the bundled terms and conditions HTML in a WebView under the drawer layout and reports a
 * page view to analytics each time the screen resumes.
 */
package com.ralnetra.android.common.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.home.activity.DrawerActivity;

public class TermsAndConditionsActivity extends DrawerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.terms_and_conditions_view);
		
		getSupportActionBar().setTitle(R.string.terms_conditions_text);
		
		WebView webView = (WebView) findViewById(R.id.webView);
		// The page comes from the APK's asset folder, so it loads without a network.
		webView.loadUrl("file:///android_asset/mobile-banking-terms-and-conditions.html");
		
		webView.getSettings().setSavePassword(false); 
		AndroidUtils.setupWebView(webView);
		webView.getSettings().setAppCacheEnabled(false);  
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with startActivity in onResume, so tracking covers only the time the screen is in
		// front.
		AnalyticsTracker.stopActivity();
	}
 
	@Override
	protected void onResume() {
		super.onResume();
	
		AnalyticsTracker.startActivity(this);
		// Sent on each resume, so coming back to the screen counts as another view.
		AnalyticsTracker.trackPageView(this,"m:and:info:tandc");
	}
}
