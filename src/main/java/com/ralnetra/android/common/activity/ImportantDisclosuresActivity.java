/*
 * Loads the disclosures page for a product rate type into a WebView under the drawer layout. The
 * type comes from an intent extra; without one, or for a type not listed, the default disclosures
 * URL is used. Links in the page open in the same WebView, and the home button closes the screen.
 */
package com.ralnetra.android.common.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnetra.android.R;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.util.URLHelper;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.rates.rest.Product;

@SuppressLint("NewApi")
public class ImportantDisclosuresActivity extends DrawerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.important_disclosures_view);

		getSupportActionBar().setTitle(R.string.important_disclosures_activity);

		WebView webview = (WebView) findViewById(R.id.webview);
		String url = URLHelper.getImportantDisclosuresDefault();

		// When the extra is missing, the default URL chosen above stays in place.
		Product.TypeType type = getIntent().getParcelableExtra("com.ralnetra.android.EXTRA_RATE_TYPE");
		if(type != null) {
			// Deposit products share the savings page, auto loans and cards share the loan page,
			// and both equity types share the equity-line page.
			switch(type) {
			case CHK:
			case SAV: 
			case MMSA: 
			case IRA:
			case CERT:
				url = URLHelper.getImportantDisclosuresSavings();
				break;
			case MORTG:
				url =  URLHelper.getImportantDisclosuresMortgage();
				break;
			case AUTOL:
			case iAUTOL:
			case CCARD:
				url =  URLHelper.getImportantDisclosuresLoan();
				break;
			case EQUITY:
			case EQUITYL:
				url =  URLHelper.getImportantDisclosuresEquityLine();
				break;
			default:
				url =  URLHelper.getImportantDisclosuresDefault();
			}
		}
		
		webview.getSettings().setBuiltInZoomControls(true);
		webview.setWebViewClient(new NFCUWebViewClient());
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setUserAgentString("Mozilla/5.0 (iPhone; U; CPU like Mac OS X; en) AppleWebKit/420+ (KHTML, like Gecko) Version/3.0 Mobile/1A543a Safari/419.3");
		AndroidUtils.setupWebView(webview);
		// setLayerType exists only from Honeycomb on, so older devices skip software layering.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// Applied after the shared setupWebView call, so these two settings take effect last.
		webview.getSettings().setSavePassword(false);
		webview.getSettings().setAppCacheEnabled(false);
		webview.loadUrl(url);
	}

	/**
	 * Returning true after loading the URL itself keeps each navigation inside this WebView
	 * instead of handing it to another app.
	 */
	private class NFCUWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returned = true;
		switch (item.getItemId()) {
		// The action bar's up button closes the screen; other items go to the drawer activity.
		case android.R.id.home:
			finish();
			break;
		default:
			returned = super.onOptionsItemSelected(item);
		
		}
		
		return returned;
	}
}
