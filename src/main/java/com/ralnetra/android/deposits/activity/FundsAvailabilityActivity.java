/*
 * Shows a drawer screen whose only content is a web view loading a fixed funds-availability page,
 * and brackets its time in the foreground with analytics: tracking starts and a page view is
 * logged on each resume, and tracking stops on each pause.
 */
package com.ralnetra.android.deposits.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.home.activity.DrawerActivity;

public class FundsAvailabilityActivity extends DrawerActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.funds_availability_view);
        getSupportActionBar().setTitle(getString(R.string.funds_availability_subheader_text));
    
        WebView webview = (WebView) findViewById(R.id.webView);
        webview.loadUrl("https://www.bank.example/products-services/checking-savings/mobile-deposits/mobile-funds-availability-v2.html");
    }
    
    @Override
    protected void onPause(){
        super.onPause();
        // Paired with startActivity in onResume, so tracking covers only the span in which this
        // screen is in the foreground.
        AnalyticsTracker.stopActivity();
    }

    @Override
    protected void onResume(){
        super.onResume();
        AnalyticsTracker.startActivity(this);
        AnalyticsTracker.trackPageView(this, "m:and:setting:deposits:fundsavail");
    }
}
