/*
 * Builds an HTML page from terms text held in a ViewTermsOperation response and shows it in a web
 * view. The heading carries a Consumer or Business label chosen from the profile's member type,
 * and a shared secure footer closes the page. Accept and Decline end the activity with RESULT_OK
 * or RESULT_CANCELED, so a caller that started it for a result learns the choice. An intent flag
 * can hide both buttons and leave only the text.
 */
package com.ralnetra.android.deposits.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.ralnetra.android.R;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.deposits.rest.ViewTermsOperation;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.manager.profile.ProfileManager;

public class TermsAndConditionsActivity extends DrawerActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deposits_terms_and_conditions_view);

        getSupportActionBar().setTitle(getString(R.string.terms_conditions_text));

        // getCallingActivity is non-null only when the activity was started for a result, so the
        // page-view name separates the acceptance flow from plain viewing.
        if (getCallingActivity() != null)
        {
	        AnalyticsTracker.trackPageView(this, "m:and:mobdep:tandc");
        }
        else
        {
        	AnalyticsTracker.trackPageView(this, "m:and:setting:deposits:tandc");
        }
        
        ProfileManager profileManager = ((NFCUApplication) getApplication()).getProfileManager();
        // The response is taken from OperationIntentFactory; no request is made here, and
        // response.viewTerms.data must be non-null for the append below.
        ViewTermsOperation.Response response = (ViewTermsOperation.Response) 
        		OperationIntentFactory.getRestResponse((NFCUApplication) getApplication(), ViewTermsOperation.Response.class);

        String header = getString(R.string.deposits_terms_and_conditions_subheader_text);
        StringBuilder sb = new StringBuilder();
        sb.append("<html><head></head><body><h4>");
        sb.append(header);

        // Only member type P gets the Consumer label; every other value falls to Business.
        switch (profileManager.getMemberType())
	    {
			case P:
				sb.append(" (Consumer)");
				break;
			default:
				sb.append(" (Business)");
				break;
	    }
        
        sb.append("</h4>");
        // The terms text is inserted as HTML markup and renders as such inside the page.
        sb.append(response.viewTerms.data.terms);
        sb.append(AndroidUtils.getHTMLSecureFooter(this));
        sb.append("</body></html>");

        WebView webview = (WebView) findViewById(R.id.webView);
		// The asset base URL lets relative references in the generated HTML resolve against the
		// app's assets folder; a null MIME type makes the web view treat the data as text/html.
		webview.loadDataWithBaseURL("file:///android_asset/", sb.toString(), null, "UTF-8", null);

        Button acceptButton = (Button) findViewById(R.id.acceptButton);
        acceptButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// setResult comes before finish, so the caller receives this code when the
            	// activity closes.
            	setResult(RESULT_OK);
            	finish();
            }
        });
        
        Button declineButton = (Button) findViewById(R.id.declineButton);
        declineButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	setResult(RESULT_CANCELED);
            	finish();
            }
        });

        // Check to see if the buttons should be visible
        if (getIntent().getBooleanExtra("com.navyfedral.android.EXTRA_HIDE_CANCEL_BUTTON_FLAG", false))
        {
            // With both buttons hidden, the screen offers no answer; leaving it with Back returns
            // the default RESULT_CANCELED.
            findViewById(R.id.buttonContainer).setVisibility(View.GONE);
        }
    }
}
