/*
 * Displays the FAQ page from a configured URL in a WebView inside the drawer layout and reports
 * the screen to analytics.
 */
package com.ralnetra.android.help.activity;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.home.activity.DrawerActivity;

public class HelpFaqActivity extends DrawerActivity {
  
  private static final String TAG = AndroidUtils.createTag(HelpFaqActivity.class);
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.help_faq_view);
    getSupportActionBar().setTitle(R.string.info_dialog_faqs_item_text);
    setUpView();
  }
    
  private void setUpView() {
    final WebView webview = (WebView) findViewById(R.id.webview);
    AndroidUtils.setupWebView(webview);
    
    // The URL is logged only when debug logging is enabled for this tag.
    if (Log.isLoggable(TAG, Log.DEBUG)) {
      Log.d(TAG, "Loading faq from: " + getString(R.string.faq_url));
    }
    		
    webview.loadUrl(getString(R.string.faq_url));
    // These settings are applied after loadUrl is called, on top of the shared setup from
    // AndroidUtils.
    webview.getSettings().setSavePassword(false);
    webview.getSettings().setAppCacheEnabled(false);
    webview.getSettings().setBuiltInZoomControls(true); // Permits 2-finger zoom.
  }
  
  @Override
  protected void onPause() {
      super.onPause();
      // Tracking stops before the page view is recorded, so the FAQ view is reported each time the
      // screen is paused rather than when it is shown.
      AnalyticsTracker.stopActivity();
      AnalyticsTracker.trackPageView(this, "m:and:info:faq");
  }
    
  @Override
  protected void onResume() {
      super.onResume();
      AnalyticsTracker.startActivity(this);
  }  
}
