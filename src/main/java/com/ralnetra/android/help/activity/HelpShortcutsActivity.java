/*
 * Displays the text command shortcuts from a page bundled in the app's assets, in a WebView inside
 * the drawer layout.
 */
package com.ralnetra.android.help.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.home.activity.DrawerActivity;

public class HelpShortcutsActivity extends DrawerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.help_shortcuts_view);
		getSupportActionBar().setTitle(R.string.info_dialog_text_commands_item_text);
		setUpView();
	}

	private void setUpView() {
		final WebView webview = (WebView) findViewById(R.id.webview);
		AndroidUtils.setupWebView(webview);
		
		// The page is loaded from the APK assets, so it needs no network.
		webview.loadUrl("file:///android_asset/shortcuts.html");
		webview.getSettings().setSavePassword(false);
		webview.getSettings().setAppCacheEnabled(false);
		webview.getSettings().setBuiltInZoomControls(true); // Permits 2-finger zoom.
	}
	
    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.stopActivity();
    }
		
	@Override
	protected void onResume() {
		super.onResume();
		// Tracking starts before the page view is recorded, so each resume reports the shortcuts
		// screen once.
		AnalyticsTracker.startActivity(this);
		AnalyticsTracker.trackPageView(this, "m:and:info:textcommand");
	}	
}
