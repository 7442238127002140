/*
 * Shows the two disclosures CCD1 and CCD2 one after the other in a WebView. Accepting CCD1 shows
 * CCD2; accepting CCD2 opens ApplicantInfoActivity with the selected card and finishes. The
 * disclosures come from the cached CCDisclosureOperation response when it is usable, otherwise
 * from the bundled CCD.json asset. The ccd1Accepted flag decides which disclosure is shown; it is
 * saved across recreation and reset when back is pressed on CCD2.
 */
package com.ralnetra.android.creditcard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralnetra.android.R;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.util.SharedPreferencesUtil;
import com.ralnetra.android.creditcard.rest.CCDisclosureOperation;
import com.ralnetra.android.creditcard.util.CreditCardUtil;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.manager.rest.RestManager;
import com.ralnetra.android.model.CreditCardDisclosure;
import com.ralnetra.android.model.CreditCardMarketing;

/**
 * This activity allows the user to read through the Terms and Conditions of the credit card.
 * It takes one required extra:
 * EXTRA_CREDIT_CARD_APPLIED - which is a CreditCardMarketing.CreditCard
 *
 */
public class CreditCardDisclosuresActivity extends DrawerActivity{
	
    private static final String TAG = AndroidUtils.createTag(CreditCardDisclosuresActivity.class);
    /**
     * Bundle key under which ccd1Accepted is saved and restored.
     */
    private static final String CCD_ACCEPTED_BOOLEAN = "com.ralnetra.android.CCD_ACCEPTED_BOOLEAN";
    
	private Button btnDecline;
	private WebView webView;
	private Button btnAccept;

    private Gson gson;

	/**
	 * False while CCD1 is shown, true once it has been accepted and CCD2 is shown.
	 */
	private boolean ccd1Accepted = false;

	private CreditCardDisclosure.Disclosure ccd1;
	private CreditCardDisclosure.Disclosure ccd2;
	private CreditCardDisclosure.Disclosure [] disclosures;
    private CCDisclosureOperation.Response ccdResponse;
    private CreditCardMarketing.CreditCard selectedCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creditcard_disclosures_activity);

        // Start Gson
        gson = new GsonBuilder().disableHtmlEscaping().create();

        // On recreation the flag and card come from the saved bundle, so the user lands on the
        // same disclosure instead of starting over.
        if (savedInstanceState != null) {
        	
        	this.ccd1Accepted = savedInstanceState.getBoolean(CCD_ACCEPTED_BOOLEAN);
        	this.selectedCard = savedInstanceState.getParcelable("com.ralnetra.android.EXTRA_CREDIT_CARD_APPLIED");
        	
        } else {

        	//Get which credit card we're applying for
        	selectedCard = (CreditCardMarketing.CreditCard) getIntent().getExtras()
        			.getParcelable("com.ralnetra.android.EXTRA_CREDIT_CARD_APPLIED");
        }

        // Get the cached disclosures, falling back to the bundled CCD.json
        ccdResponse = OperationIntentFactory.getRestResponse((NFCUApplication) getApplicationContext(), CCDisclosureOperation.Response.class);

        // The cached response is used only if its status is SUCCESS, it has at least one feed, and
        // the first feed has at least one entry; any other case falls back to the bundled asset.
        if (ccdResponse != null && (ccdResponse.engagementContentDetail.status == Operation.ResponsePayload.Status.SUCCESS)
        		&& ccdResponse.engagementContentDetail.feeds.length > 0
        		&& (ccdResponse.engagementContentDetail.feeds[0].feedEntries.length > 0)) {

        	disclosures = ccdResponse.engagementContentDetail.feeds[0].feedEntries;

        } else {
        	
        	// Loads the bundled CCD.json asset and parses it with Gson into the same response type
        	// as the cached one.
        	String ccdString = AndroidUtils.readContent("CCD.json", this);

			if((ccdString != null) && (ccdString.length()>0)){
        		ccdResponse = gson.fromJson(ccdString, CCDisclosureOperation.Response.class);
                disclosures = ccdResponse.engagementContentDetail.feeds[0].feedEntries;
        	} else {
        		finish();
        	}
        }

        // Both lookups go through CreditCardUtil.getCCD by key; setCCDtoView handles a null result
        // by closing the screen.
        ccd1 = CreditCardUtil.getCCD("CCD1", disclosures);
        ccd2 = CreditCardUtil.getCCD("CCD2", disclosures);
        
        // Initialize layout views
        webView = (WebView)findViewById(R.id.disclosuresView);
        btnAccept = (Button)findViewById(R.id.disclosureAccept);
        btnDecline = (Button)findViewById(R.id.disclosureDecline);
        
        // Setup button listeners
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
                	// The first accept shows CCD2, sets the flag and tracks the CCD2 page view
                	// here, because onResume tracks only the CCD1 page.
                	if (!ccd1Accepted) {

                		setCCDtoView(ccd2);
	    				ccd1Accepted = true;

                		AnalyticsTracker.trackPageView(CreditCardDisclosuresActivity.this, "m:and:cc:nfcuccappdisclosure");

	    			} else {
	    				
	    				
	            		// The selected card is passed on under the same extra key this activity
	            		// read it from.
	            		Intent forward = new Intent(CreditCardDisclosuresActivity.this, ApplicantInfoActivity.class);
	            		forward.putExtra("com.ralnetra.android.EXTRA_CREDIT_CARD_APPLIED", selectedCard);
	            		startActivity(forward);
	    				
	            		// Done, exit the activity
	            		finish();

	    			}

            }
        });
        
        btnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // Show the current disclosure
        if(ccd1Accepted){
        	// Picks the disclosure matching the restored flag: CCD2 if CCD1 was already accepted,
        	// otherwise CCD1.
        	setCCDtoView(ccd2);
        } else {
        	setCCDtoView(ccd1);
        }

    }
    
    /**
     * Shows one disclosure, using its Title as the action bar title and its Content as the page
     * body. With no disclosure or no field values, it clears the saved disclosure date, evicts the
     * cached CCDisclosureOperation response from the RestManager and finishes.
     */
    private void setCCDtoView(CreditCardDisclosure.Disclosure CCD){
    	
    	if ((CCD == null) || (CCD.fieldMapValues == null)) {
    		SharedPreferencesUtil.saveDisclosureDate(CreditCardDisclosuresActivity.this, null);
            RestManager rm = ((NFCUApplication) getApplicationContext()).getRestManager();
            rm.evictResponse(CCDisclosureOperation.Response.class);
    		finish();
    	}
    	else {
    		
    		getSupportActionBar().setTitle(CCD.fieldMapValues.Title);
    		// The stylesheet link is relative, so site.css is resolved against the base URL passed
    		// below; the secure footer is appended after the content.
    		String html = "<link rel='stylesheet' type='text/css' href='site.css'  />"
    			+ CCD.fieldMapValues.Content + AndroidUtils.getHTMLSecureFooter(this);
    		
            webView.loadDataWithBaseURL("file:///android_asset/", html, null, "UTF-8", null);
    	}
    }
	   

    @Override
	public void onPause() {
	    super.onPause();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // The CCD1 page view is tracked on each resume while CCD1 is showing; the CCD2 view is
	    // tracked in the accept handler instead.
	    if (!ccd1Accepted) {
		    AnalyticsTracker.trackPageView(this,"m:and:cc:eauthdisclosure");
	    }
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Saves the flag and the selected card so onCreate can restore them without reading the
    	// intent again.
    	outState.putBoolean(CCD_ACCEPTED_BOOLEAN, this.ccd1Accepted);
    	outState.putParcelable("com.ralnetra.android.EXTRA_CREDIT_CARD_APPLIED", selectedCard);
    }

    @Override
    public void onBackPressed() {
        // On CCD2, back returns to CCD1 and clears the flag instead of leaving; on CCD1 it
        // finishes the activity.
        if (ccd1Accepted) {
            setCCDtoView(ccd1);
            ccd1Accepted = false;
        } else {
            finish();
        }
    }

}
