/*
 * Makes sure credit card marketing and disclosure content is loaded before CreditCardActivity
 * opens. updateContent checks the cached responses in order: if marketing is missing or failed it
 * starts a marketing request service and shows a progress dialog, otherwise if disclosure is
 * missing or failed it does the same for disclosure, and otherwise it opens the activity. The
 * inner receiver, which the caller registers with getCreditCardFilter, handles each finished
 * operation. It dismisses the dialog, saves non-empty successful feeds to files and records the
 * date, then either chains the disclosure request or opens the activity. Both paths share the
 * activity's fragment manager and the "progress" dialog tag.
 */
package com.ralnetra.android.creditcard.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralnetra.android.R;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.util.SharedPreferencesUtil;
import com.ralnetra.android.creditcard.activity.CreditCardActivity;
import com.ralnetra.android.creditcard.rest.CCDisclosureOperation;
import com.ralnetra.android.creditcard.rest.CCMarketingOperation;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.model.CreditCardDisclosure;
import com.ralnetra.android.model.CreditCardMarketing;

public class CreditCardApplicationRedirector {

	/**
	 * Progress dialog timeout in milliseconds, used for both the marketing request and the
	 * disclosure request.
	 */
	protected static final int SIGN_IN_DIALOG_TIMEOUT = 90000; // 90 seconds

	/**
	 * Used by the receiver to dismiss the progress dialog by its tag.
	 */
	private FragmentManager fragmentManager;
	private FragmentActivity callingActivity;
	
	/**
	 * The fragment must be attached, since its host activity comes from getActivity.
	 */
	public CreditCardApplicationRedirector(Fragment callingFragment) {
		this(callingFragment.getActivity());
	} 
	
	public CreditCardApplicationRedirector(FragmentActivity callingActivity) {
		this.callingActivity = callingActivity;
		this.fragmentManager = callingActivity.getSupportFragmentManager();
	}
	
	public void updateContent() {
		CCMarketingOperation.Response ccmResponse = OperationIntentFactory.getRestResponse((NFCUApplication) callingActivity.getApplicationContext(), CCMarketingOperation.Response.class);
		if(ccmResponse == null || ccmResponse.getPayload().status == Operation.ResponsePayload.Status.FAILED) {
			CCMarketingOperation.Request request = new CCMarketingOperation.Request();
			// since is the date stored when marketing content was last saved successfully by the
			// receiver.
			request.since = SharedPreferencesUtil.getMarketingDate(callingActivity);
			Intent intent = OperationIntentFactory.createIntent(callingActivity, request);
	    	callingActivity.startService(intent);
	    	// The receiver dismisses this dialog when the response broadcast arrives.
	    	displayProgressDialog(callingActivity.getResources().getString(R.string.creditcard_marketing_progress), SIGN_IN_DIALOG_TIMEOUT);
		} else {
			CCDisclosureOperation.Response ccdResponse = OperationIntentFactory.getRestResponse((NFCUApplication) callingActivity.getApplicationContext(), CCDisclosureOperation.Response.class);
			if(ccdResponse == null || ccdResponse.getPayload().status == Operation.ResponsePayload.Status.FAILED) {
				CCDisclosureOperation.Request request = new CCDisclosureOperation.Request();
				request.since = SharedPreferencesUtil.getDisclosureDate(callingActivity);
				Intent intent = OperationIntentFactory.createIntent(callingActivity, request);
		    	callingActivity.startService(intent);
				displayProgressDialog(callingActivity.getResources().getString(R.string.creditcard_disclosure_progress), SIGN_IN_DIALOG_TIMEOUT);
			} else {
				Intent intent = new Intent(callingActivity, CreditCardActivity.class);
				callingActivity.startActivity(intent);
			}
		}
	}
	
	/**
	 * Returns a new receiver on each call, so the caller must register it with
	 * getCreditCardFilter's filter and later unregister that same instance.
	 */
	public CreditCardBroadcastReceiver getInstanceCreditCardReceiver() {
		return new CreditCardBroadcastReceiver();
	}
	
	public IntentFilter getCreditCardFilter() {
		// A single filter matches both the marketing and disclosure responses, so one receiver
		// handles the whole chain.
		IntentFilter creditCardFilter = OperationIntentFactory.createIntentFilter(CCMarketingOperation.Response.class);
		OperationIntentFactory.addOperationToIntentFilter(CCDisclosureOperation.Response.class, creditCardFilter);
		return creditCardFilter;
	}
	
    /**
     * Displays a progress dialog with the given message and an optional
     * timeout.
     */
    private void displayProgressDialog(String message, int timeout) {
    	Bundle args = new Bundle();
    	args.putString("dialog_fragment_message", message);

        // A zero or negative timeout leaves the timeout argument out of the bundle.
        if (timeout > 0) {
        	args.putLong("dialog_progress_fragment_timeout_millis", timeout);
        }

    	DialogFragment progressDialog = (DialogFragment) 
    			Fragment.instantiate(callingActivity, NfcuProgressDialogFragment.class.getName(), args);
    	FragmentTransaction ft = callingActivity.getSupportFragmentManager().beginTransaction();
    	// The tag "progress" is the one the receiver dismisses.
    	ft.add(progressDialog, "progress");
    	// Allows the commit even after the activity's state is saved, for example when this runs
    	// from a broadcast while the activity is stopped; the dialog may then be missing after a
    	// state restore.
    	ft.commitAllowingStateLoss();
    }
    
    public class CreditCardBroadcastReceiver extends BroadcastReceiver {
    	
		@Override
		public void onReceive(Context context, Intent intent) {
			// Dismisses first, so a chained disclosure request can show its own dialog under the
			// same tag.
			AndroidUtils.safeDismissDialogFragment(fragmentManager, "progress");
			CCMarketingOperation.Response ccmResponse = OperationIntentFactory.getRestResponse((NFCUApplication) callingActivity.getApplicationContext(), CCMarketingOperation.Response.class);
			CCDisclosureOperation.Response ccdResponse = OperationIntentFactory.getRestResponse((NFCUApplication) callingActivity.getApplicationContext(), CCDisclosureOperation.Response.class);
			
			// Works out which operation this broadcast belongs to; the data itself comes from the
			// cached responses fetched above.
			Operation.OperationResponse response = OperationIntentFactory.getRestResponse((NFCUApplication) context.getApplicationContext(), intent.getExtras());
			if(response instanceof CCMarketingOperation.Response) {
				if(ccmResponse != null && ccmResponse.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
					// Only the first feed is read; a response with no feed saves nothing.
					CreditCardMarketing.CreditCard[] marketingDataEntries = ccmResponse.engagementContentDetail.feeds.length > 0
							? ccmResponse.engagementContentDetail.feeds[0].feedEntries : null;
					// as long as some feed data came back save it
					if (null != marketingDataEntries && marketingDataEntries.length > 0) {
						// HTML escaping is turned off so characters such as < and & are written
						// literally into the saved JSON.
						Gson gson = new GsonBuilder().disableHtmlEscaping().create();
						String ccmJSON = gson.toJson(ccmResponse);
						// The marketing date is saved only when the file write succeeds, so the
						// next request's since value matches the content on disk.
						if(AndroidUtils.saveContent(ccmJSON, "CCM.json", callingActivity)) {
							SharedPreferencesUtil.saveMarketingDate(callingActivity, AndroidUtils.getTodaysDateEST());
						}
						
						// Deletes all stored .png images
						String[] fileNames = callingActivity.fileList();
						for(String file : fileNames){
							// Matches any file name that contains .png anywhere, not only names
							// that end with it.
							if(file.contains(".png")){
								callingActivity.deleteFile(file);
								Log.i("Delete Name: ", file);
							}
						}
					}
				}
				// Runs whether or not marketing succeeded; a disclosure request starts only when
				// no disclosure response is cached or the cached one failed.
				if(ccdResponse == null || ccdResponse.getPayload().status == Operation.ResponsePayload.Status.FAILED) {
					CCDisclosureOperation.Request request = new CCDisclosureOperation.Request();
					request.since = SharedPreferencesUtil.getDisclosureDate(callingActivity);
					Intent ccdOperationintent = OperationIntentFactory.createIntent(callingActivity, request);
					callingActivity.startService(ccdOperationintent);
					displayProgressDialog(callingActivity.getResources().getString(R.string.creditcard_disclosure_progress), SIGN_IN_DIALOG_TIMEOUT);
				} else {
					Intent newIntent = new Intent(callingActivity, CreditCardActivity.class);
					callingActivity.startActivity(newIntent);
				}
			} else if(response instanceof CCDisclosureOperation.Response) {
				// Content and date are saved only for a successful response whose first feed has
				// entries.
				if(ccdResponse != null && ccdResponse.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
					CreditCardDisclosure.Disclosure[] disclosureEntries = ccdResponse.engagementContentDetail.feeds.length > 0
							? ccdResponse.engagementContentDetail.feeds[0].feedEntries : null;
					// as long as some feed data came back save it
					if (null != disclosureEntries && disclosureEntries.length > 0) {
						Gson gson = new GsonBuilder().disableHtmlEscaping().create();
						String ccdJSON = gson.toJson(ccdResponse);
						if(AndroidUtils.saveContent(ccdJSON, "CCD.json", callingActivity)) {
							SharedPreferencesUtil.saveDisclosureDate(callingActivity, AndroidUtils.getTodaysDateEST());
						}
					}
				}
				// Starts the credit card flow
				Intent newIntent = new Intent(callingActivity, CreditCardActivity.class);
				// The card flow opens even when the disclosure response failed or had no entries.
				callingActivity.startActivity(newIntent);
			}
		}
	}
}
