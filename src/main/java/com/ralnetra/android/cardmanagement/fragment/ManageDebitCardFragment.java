/*
 * Shows a debit-card management screen for the account whose details are already cached, swapping
 * between a loading view, a retry view and a menu of card actions. onResume reads the cached
 * account-details and debit-card responses plus DebitCardData from the RestManager, and picks a
 * view by the debit-card status; with no cached response it starts the debit-card info service
 * request. The broadcast receiver is registered only between onResume and onPause. It stores the
 * new response and card data, starts the FAQ fetch on success and swaps the view. The default view
 * shows the activate and PIN rows only when the card list allows them, and each row launches its
 * own activity.
 */
package com.ralnetra.android.cardmanagement.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.rest.AccountDetailsOperation;
import com.ralnetra.android.cardmanagement.activity.ActivateDebitCardActivity;
import com.ralnetra.android.cardmanagement.activity.ManageNewDebitCardActivity;
import com.ralnetra.android.cardmanagement.activity.UpdatePINActivity;
import com.ralnetra.android.cardmanagement.model.DebitCardData;
import com.ralnetra.android.cardmanagement.rest.DebitCardFAQOperation;
import com.ralnetra.android.cardmanagement.rest.DebitCardInfoOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.util.SharedPreferencesUtil;
import com.ralnetra.android.manager.rest.CacheKey;
import com.ralnetra.android.manager.rest.RestManager;

public class ManageDebitCardFragment extends NFCUFragment  {

	/**
	 * Created once in onCreate but registered only while the fragment is resumed, so a result sent
	 * while paused is not received here; the next onResume checks getRestResponse again instead.
	 */
	private BroadcastReceiver debitCardInfoReceiver;
	private IntentFilter debitCardInfoFilter;
	/**
	 * Latest debit-card info response: null until cached or received. Its status decides which
	 * view onResume and the receiver show.
	 */
	private DebitCardInfoOperation.Response debitCardResponse;
    private AccountDetailsOperation.Response acctDetailsResponse;
	/**
	 * Kept from onCreateView because the loading, retry and default views are inflated later,
	 * including from the receiver and click handlers.
	 */
	private LayoutInflater inflater;
    private TextView acctNameView;
	private TextView editPinView;
	private TextView newCardView;
	private ImageView activateDebitDivider;
	private ImageView editPinDivider;
	private TextView activateDebitView;
    private RestManager manager;
	/**
	 * Read from the RestManager cache in onResume or taken from a received response. It must be
	 * non-null before showDefaultView runs, since both setup methods read its card array.
	 */
	private DebitCardData debitCardData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The RestManager is kept for the cache read in onResume and for evicting a failed
		// response on retry.
		NFCUApplication app = (NFCUApplication) getActivity().getApplication();
		manager = app.getRestManager();
        debitCardInfoReceiver = new DebitCardInfoBroadcastReceiver();
        // The filter is built from the response class, tying the receiver to debit-card info
        // results.
        debitCardInfoFilter = OperationIntentFactory.createIntentFilter(DebitCardInfoOperation.Response.class);
        
        // Without this, onCreateOptionsMenu is not called and the cancel item never appears.
        setHasOptionsMenu(true);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	this.inflater = inflater;
    	
        // The first view is always the loading view; onResume then replaces its content through
        // showView.
        View view = showLoadingView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        
        AnalyticsTracker.trackPageView(getActivity(), "m:and:accntdet:manage:debit");
        
        // Only senders holding the named permission can reach the receiver. This registration is
        // paired with unregisterReceiver in onPause.
        getActivity().registerReceiver(
                debitCardInfoReceiver,
                debitCardInfoFilter,
                "com.ralnetra.android.perm.USES_REST",
                null);
        
        // The account details must already be cached: showDefaultView and startDebitCardInfo both
        // read its account data.
        acctDetailsResponse = OperationIntentFactory.getRestResponse((NFCUApplication) getActivity().getApplication(), AccountDetailsOperation.Response.class);
        debitCardResponse = OperationIntentFactory.getRestResponse((NFCUApplication) getActivity().getApplication(), DebitCardInfoOperation.Response.class);
        debitCardData = (DebitCardData) manager.getData(CacheKey.DEBITCARD_DATA);
        
        // A cached SUCCESS shows the actions at once and a cached FAILED shows retry. Any other
        // case, including no cached response, shows loading and requests the info again.
        if(debitCardResponse != null && debitCardResponse.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
        	showView(showDefaultView());
        } else if(debitCardResponse != null && debitCardResponse.getPayload().status == Operation.ResponsePayload.Status.FAILED) {
        	showView(showTryAgain());
        } else {
        	showView(showLoadingView());
        	startDebitCardInfo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must match the registration in onResume, which registers the receiver again on each
        // resume.
        getActivity().unregisterReceiver(debitCardInfoReceiver);
    }

    
    /**
     * Receive updates on user's debit card info.
     */
    private class DebitCardInfoBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes any dialog tagged "progress" before the result is shown.
            AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");
            // The response is read back from the application rather than from the intent's extras,
            // and its card data replaces the field.
            debitCardResponse = OperationIntentFactory.getRestResponse((NFCUApplication) context.getApplicationContext(),
            		DebitCardInfoOperation.Response.class);
            debitCardData = debitCardResponse.debitCardInfo.data;
            
            // On success the FAQ fetch starts before the action menu is shown; any other status
            // shows the retry view.
            if(debitCardResponse.debitCardInfo.status == Operation.ResponsePayload.Status.SUCCESS) {
            	startFAQOperation();
            	ManageDebitCardFragment.this.showView(showDefaultView());
            } else {
            	ManageDebitCardFragment.this.showView(showTryAgain());
            }
        }
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.manage_debit_card_menu, menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Only the cancel item is handled here, by finishing the hosting activity; other items go
        // to the superclass.
        switch (item.getItemId()) {
            case R.id.cancel_item:
        	    getActivity().finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
	/* LOADING VIEW */
    private View showLoadingView() {
    	// Inflated without a parent; showView attaches it to the fragment's container.
    	View loadingView = inflater.inflate(R.layout.billpay_payments_loading_view, null, false);
		TextView tv = (TextView) loadingView.findViewById(R.id.textView1);
		tv.setText(getActivity().getString(R.string.debit_card_infor_progress));
	
        return loadingView;
    }
    
    /**
	 * Shows "Try again" screen. This is displayed when debit card info REST call is not successful.
	 * 
	 * @return "Try again" screen view
	 */
	private View showTryAgain() {
		final View tombstoneView = inflater.inflate(R.layout.tombstone_view, null, false);
		
		TextView messageTextView = (TextView)tombstoneView.findViewById(R.id.message);
		messageTextView.setText(R.string.card_management_tombstone_message);
		
		Button tombstoneButton = (Button)tombstoneView.findViewById(R.id.button);
		tombstoneButton.setVisibility(View.VISIBLE);
		tombstoneButton.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Evicting the failed response first keeps a later onResume from finding it cached
				// and showing retry again.
				manager.evictResponse(DebitCardInfoOperation.Response.class);
				
				// Display a loading screen
				showView(showLoadingView());
				startDebitCardInfo();
				
			}});
		
		return tombstoneView;
	}
	
	/* MANAGE DEBIT CARD VIEW */
	private View showDefaultView() {
		// Each call inflates a new view and rebinds the view fields, so they point at the view
		// built last.
		View view = inflater.inflate(R.layout.manage_debit_card_default_view, null, false);		
		acctNameView = (TextView) view.findViewById(R.id.account_name_view);
		activateDebitView = (TextView) view.findViewById(R.id.activateDebitView);
		editPinView = (TextView) view.findViewById(R.id.editPinView);
		newCardView = (TextView) view.findViewById(R.id.newCardView);
		activateDebitDivider = (ImageView) view.findViewById(R.id.activateDebitDivider);
		editPinDivider = (ImageView) view.findViewById(R.id.editPinDivider);
		
		acctNameView.setText(acctDetailsResponse.accountDetails.data.getDisplayNameWithAccountNumber());
		setUpActivateView();
		setUpEditPinView();		
		
		// New card has no visibility rule here, unlike the activate and PIN rows, which depend on
		// the card list.
		newCardView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent forward = new Intent(getActivity(), ManageNewDebitCardActivity.class);
				getActivity().startActivity(forward);
			}
		});
		
		return view;
	}

	private void setUpActivateView() {
		// Activation is offered when at least one card allows it. For cards with allowActivation
		// false then true, the loop stops at the second with showActivate true; a null array
		// leaves it false.
		boolean showActivate = false;
		
		if(debitCardData.debitCards !=null) {
			for(DebitCardData.DebitCard debitCard : debitCardData.debitCards) {
				if(debitCard.allowActivation == true) {
					showActivate = true;
					break;
				}
			}
		}
		
			if(showActivate) {
				activateDebitView.setVisibility(View.VISIBLE);
				activateDebitDivider.setVisibility(View.VISIBLE);
				
				activateDebitView.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent forward = new Intent(getActivity(), ActivateDebitCardActivity.class);
						startActivity(forward);
					}
				});	
			} else {
				activateDebitDivider.setVisibility(View.GONE);
				activateDebitView.setVisibility(View.GONE);
			}
	}

	private void setUpEditPinView() {	
		// Edit PIN needs at least one card: a null or empty array hides the row and its divider.
		if(debitCardData.debitCards!=null && debitCardData.debitCards.length > 0) {
			editPinView.setVisibility(View.VISIBLE);
			editPinDivider.setVisibility(View.VISIBLE);
			
			editPinView.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent forward = new Intent(getActivity(), UpdatePINActivity.class);
					startActivity(forward);
				}
			});
		} else {
			editPinDivider.setVisibility(View.GONE);
			editPinView.setVisibility(View.GONE);
		}
	}

	/** 
     * Updates the view to show the given content view.
     * @param viewToUse
     */
    private void showView(final View viewToUse) {
        // The fragment's root is cast to FrameLayout. The given view is detached from any other
        // parent first, because a view with a parent cannot be added to a second one.
        final FrameLayout view = (FrameLayout) getView();
        if (viewToUse.getParent() != null && view != viewToUse.getParent()) {
            // Remove the view from the layout that it's currently in
            // so that it can be reused.
            ((ViewGroup) viewToUse.getParent()).removeView(viewToUse);
        }

        // Only swap when the container holds content other than the given view.
        if (view.getChildCount() > 0 && view.getChildAt(0) != viewToUse) {
            // Remove any existing content view and add the entered view.
            view.removeAllViews();

            // The add is posted to the container's message queue, so the container stays empty
            // until that runnable runs.
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.addView(viewToUse);
                }
            });
        }
    }
    
    private void startDebitCardInfo(){
    	DebitCardInfoOperation.Request request = new DebitCardInfoOperation.Request();
		// The request is scoped to the cached account's id; the result comes back through the
		// registered receiver.
		request.accountId = acctDetailsResponse.accountDetails.data.accountId;
		getActivity().startService(OperationIntentFactory.createIntent(getActivity(), request));
    }
    
    /**
     * Calls {@link DebitCardFAQOperation} to retrieve latest FAQ when no successful response is cached
     */private void startFAQOperation() {

    	// A FAQ request is sent only when none is cached or the cached one failed. The date stored
    	// in SharedPreferences goes with it as since.
    	DebitCardFAQOperation.Response faqResponse = OperationIntentFactory.getRestResponse((NFCUApplication) getActivity().getApplicationContext(), DebitCardFAQOperation.Response.class);
        if (faqResponse == null || faqResponse.getPayload().status == Operation.ResponsePayload.Status.FAILED) {
			DebitCardFAQOperation.Request request = new DebitCardFAQOperation.Request();
			request.since = SharedPreferencesUtil.getDebitFAQDate(getActivity());
			Intent intent = OperationIntentFactory.createIntent(getActivity(), request);
			getActivity().startService(intent);
		}
    }

    /* Set title */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// The host must be an ActionBarActivity with a support action bar, or this cast and call
    	// fail.
    	ActionBarActivity activity = (ActionBarActivity)getActivity();
		activity.getSupportActionBar().setTitle(getString(R.string.manage_debit_card_title));
    }
}
