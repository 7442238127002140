/*
 * Displays one of two debit card FAQ pages in a WebView. On first creation, the intent's
 * EXTRA_FAQ_TYPE picks a content key, CardManagementUtils.getHTML looks up that FAQ entry, and its
 * title and HTML body are kept in fields. After recreation both come from the saved bundle
 * instead, so the lookup is not repeated. The body is wrapped with a stylesheet link and a footer,
 * then loaded relative to the app's assets.
 */
package com.ralnetra.android.cardmanagement.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.ralnetra.android.R;
import com.ralnetra.android.cardmanagement.common.CardManagementUtils;
import com.ralnetra.android.cardmanagement.rest.DebitCardFAQOperation;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.home.activity.DrawerActivity;

public class DebitCardFAQActivity extends DrawerActivity {
    private static final String pinKey = "f96b15c5-9ad4-4c85-9e39-d346e5be43a5";
    private static final String shippingKey = "10463fb8-59df-46dc-9f3c-2218f10c78b5";
    private static final String EXTRA_HTML = "EXTRA_HTML";
    private static final String EXTRA_TITLE = "EXTRA_TITLE";

    private String faqToUse = "";
    private String html = "";
    private String title = "";
    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debit_card_faq_activity);
        webView = (WebView) findViewById(R.id.faqView);
        if (savedInstanceState == null) {
            Bundle intentExtras = getIntent().getExtras();
            faqToUse = intentExtras.getString("EXTRA_FAQ_TYPE");
            DebitCardFAQOperation.Response.Payload.FAQContent.FAQ content;
            // Only EXTRA_FAQ_PIN, matched ignoring case, selects the PIN entry, and any other type
            // value selects the shipping entry.
            if (faqToUse.equalsIgnoreCase("EXTRA_FAQ_PIN")) {
                content = CardManagementUtils.getHTML(pinKey, this);
            }
            else {
                content = CardManagementUtils.getHTML(shippingKey, this);
            }
            if (content != null) {
                html = content.fieldMapValues.Content;
                title = content.fieldMapValues.Title;
            }
            else {
                // finish() only schedules closing, so the code below still runs with the empty
                // initial title and html.
                finish();
            }
        }
        else {
            html = savedInstanceState.getString(EXTRA_HTML);
            title = savedInstanceState.getString(EXTRA_TITLE);
        }

        // Runs for both the fresh and restored paths, so the title set here comes from whichever
        // source filled the field.
        getSupportActionBar().setTitle(title);
        String editedHtml = "<link rel='stylesheet' type='text/css' href='site.css'  />" + html + AndroidUtils.getHTMLSecureFooter(this);
        //the css is expected to be in assets
        webView.loadDataWithBaseURL("file:///android_asset/", editedHtml, null, "UTF-8", null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_HTML, html);
        outState.putString(EXTRA_TITLE, title);
    }


}
