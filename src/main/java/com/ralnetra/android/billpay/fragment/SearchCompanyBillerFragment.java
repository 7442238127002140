/*
 * Lets the user type a company name and run a biller search once the text has at least two
 * characters. search shows a progress dialog and starts a service request. SearchBillerReceiver,
 * registered only between onResume and onPause, dismisses that dialog and then either opens the
 * results activity with the typed text or shows an error dialog. The clearText flag decides
 * whether onResume empties the field: it starts true, becomes false when the fragment is restored
 * from saved state, and becomes true again after a successful search.
 */
package com.ralnetra.android.billpay.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.activity.SearchCompanyBillersResultActivity;
import com.ralnetra.android.billpay.rest.SearchBillersOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;

public class SearchCompanyBillerFragment extends NFCUFragment {

    private Button searchButton;
    private AutoCompleteTextView searchText;
    private BroadcastReceiver searchBillerReceiver;
    private IntentFilter searchBillerFilter;
    private boolean clearText = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        searchBillerReceiver = new SearchBillerReceiver();
        // Matches broadcasts for SearchBillersOperation responses; the receiver is registered with
        // it in onResume.
        searchBillerFilter = OperationIntentFactory.createIntentFilter(SearchBillersOperation.Response.class);
        if (savedInstanceState != null) {
        	// After a restore, such as a rotation, the typed text is kept, and it stays kept on
        	// later resumes until a search succeeds.
        	clearText = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_company_biller_fragment, null, false);

        // search text
        TextView searchHintText = (TextView) view.findViewById(R.id.search_hint_text);
        searchHintText.setVisibility(View.VISIBLE);
        searchText = (AutoCompleteTextView) view.findViewById(R.id.companySearchText);
        searchButton = (Button) view.findViewById(R.id.continue_button);
        searchButton.setText(getString(R.string.billpay_search));
		// Uses the same two-character minimum as the text watcher below, so a field restored with
		// text starts enabled.
		searchButton.setEnabled(searchText.getText().length()>=2);
		
        searchText.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Re-evaluated on every edit, so one character disables the button and two enable
				// it.
				searchButton.setEnabled(searchText.getText().length()>=2);
				
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {}
		});
		
        // Search button.
        searchText.requestFocus();
        searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search();
			}
		});
        
        // Detect enter key from the soft input keyboard
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consumed = false;
                // Only editor action id 2 is handled. For any other action false is returned, so
                // the default handling applies.
                if (actionId == 2) {
                	// Mirrors the button rule: a length greater than 1 means at least two
                	// characters.
                	if(searchText.length() > 1) {
                		search();
                		consumed = true;
                	}
                	else {
                		// The text is too short, so an OK dialog explains this and the action is
                		// left unconsumed.
                		Bundle args = new Bundle();
	                	args.putString("dialog_fragment_title",
	                			getString(R.string.profile_invalid_character_dialog_title));
	    				args.putString("dialog_fragment_message",
	    						getString(R.string.search_biller_incomplete));		    		
	                	DialogFragment dialogFragment = (DialogFragment) Fragment.instantiate(getActivity(),
	                			OkDialogFragment.class.getName(), args);		    		
	                	dialogFragment.show(getFragmentManager(), "alert");
                	}
                }
                return consumed;
            }
        });

        // Show the keyboard.
        AndroidUtils.addShowKeyboardListener(getActivity(), searchText);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.billpay_add_company_label));
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageView(getActivity(), "m:and:bp:addbiller:addcompany:search");
        // The permission argument limits delivery to broadcasters that hold it. The receiver
        // exists only while resumed, so a response arriving while paused is not received and does
        // not dismiss the progress dialog.
        getActivity().registerReceiver(
            searchBillerReceiver, searchBillerFilter, "com.ralnetra.android.perm.USES_REST", null);
        // Clears the field on first display and after a successful search, so returning from the
        // results screen starts empty.
        if (clearText) {
        	searchText.getText().clear();
        }
        
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws.
        getActivity().unregisterReceiver(searchBillerReceiver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.add_biller_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Cancel closes the whole hosting activity, not just this fragment.
            case R.id.cancel_item:
                getActivity().finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    private void search() {

        // Show progress dialog.
        Bundle args = new Bundle();
        args.putString("dialog_fragment_message",
        		getString(R.string.billpay_loading_search_biller));
        DialogFragment dialogFragment = (DialogFragment) Fragment.instantiate(
        		getActivity(), NfcuProgressDialogFragment.class.getName(), args);
        // The receiver finds and dismisses this dialog by its "progress" tag.
        dialogFragment.show(getFragmentManager(), "progress");

        // Search the companies.
        SearchBillersOperation.Request request = new SearchBillersOperation.Request();
        // The raw field text is sent without trimming.
        request.billerName = searchText.getText().toString();
        // The request runs in a service. Its outcome is expected through searchBillerReceiver,
        // whose filter is built from the matching response class.
        getActivity().startService(OperationIntentFactory.createIntent(
        		getActivity().getApplicationContext(), request));
    }

    /**
     * Private helper class to process the response for a biller search request.
     */
    private class SearchBillerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // No matter what the outcome, dismiss the progress dialog.
            AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

            // Get the response.
            NFCUApplication nfcuApplication = (NFCUApplication) context.getApplicationContext();
            // The response is read back from the application object by its class, not from the
            // broadcast intent.
            SearchBillersOperation.Response response = OperationIntentFactory.getRestResponse(
                nfcuApplication, SearchBillersOperation.Response.class);

            // A null response and any non-SUCCESS status both take the error branch; in the null
            // case createDialog receives null.
            if ((response != null) &&
                (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS)) {

            	// Lets the next onResume, for example on returning from the results activity,
            	// empty the field.
            	clearText = true;
            	
                // Start the Search activity with results
                Intent intent2 = new Intent(getActivity(), SearchCompanyBillersResultActivity.class);
                // Only the search text is passed; the results activity gets no results in the
                // intent.
                intent2.putExtra("BillPAY_SEARCH_TEXT", searchText.getText().toString());
                getActivity().startActivity(intent2);
            }
            else {

                // Error occurred.  Show the error in a dialog.
                ResponseAlertDialogFactory dialogFactory = new ResponseAlertDialogFactory(getActivity());
                DialogFragment dialogFragment = dialogFactory.createDialog(response);
                dialogFragment.show(getFragmentManager(), "alert");
            }
        }
    }
}
