/*
 * Shows one biller's details above a scrolling list of its pending and past payments, and fetches
 * further pages as the list nears its end. onCreate takes the payments from saved state or from
 * the payment-activity response held by the application, then builds the list from two header
 * views, the payment rows and a stack of footer views. Requests go out as services through
 * OperationIntentFactory, and replies come back as broadcasts to two receivers that exist only
 * between onResume and onPause. The fields hasMore, loading, pageFailed and page together decide
 * when loadMore may run. A cached update-biller response decides whether the header shows a
 * confirmation, and that entry is evicted when the screen starts another screen or finishes.
 */
package com.ralnetra.android.billpay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.adapter.BillerDetailsPaymentsAdapter;
import com.ralnetra.android.billpay.rest.BillPayAccountsOperation;
import com.ralnetra.android.billpay.rest.BillerDetail;
import com.ralnetra.android.billpay.rest.BillerPaymentActivityOperation;
import com.ralnetra.android.billpay.rest.Payment;
import com.ralnetra.android.billpay.rest.UpdateBillerOperation;
import com.ralnetra.android.billpay.view.BillerDetailHeaderView;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.manager.rest.RestManager;

import java.util.ArrayList;
import java.util.Arrays;

public class BillerDetailsActivity extends DrawerActivity implements AbsListView.OnScrollListener {
	
	/**
	 * Also sent as an extra to each screen started from here, and its billerId goes into each
	 * payment-activity request.
	 */
	private BillerDetail biller;
	
	private BillerDetailHeaderView header;
	
    private ListView list;
    
    private BillerDetailsPaymentsAdapter adapter = null; 
    
    private View footer;
    
    private Button tryAgain;
    
    /**
     * Start as empty arrays so the adapter and the length checks have data before any reply; a
     * reply can set them to null, which addPayments and the footer check accept.
     */
    private Payment[] pendingPayments = new Payment[0], pastPayments = new Payment[0];
    
    /**
     * hasMore is the server's isLastPageBack flag inverted; loading stays true from loadMore until
     * its reply, so only one page request is sent at a time.
     */
    private boolean hasMore = false, loading = false;
    
    /** Set when a page fails; the next page is asked for only once the member scrolls again. */
    private boolean pageFailed = false;
    
    /**
     * The last page fetched: loadMore pre-increments it before sending, and a failed page rolls it
     * back.
     */
    private int page = 1;
    
    private IntentFilter paymentFilter;
    
    private BroadcastReceiver paymentReceiver;
    
    private IntentFilter accountsFilter;
    
    private BroadcastReceiver accountsReceiver;
	
	private ResponseAlertDialogFactory dialogFactory;
	
	private View loadingView;
	
	private View dividerView;
	
	private View noPaymentActivityView;
	
	/**
	 * A successful update shows the header confirmation; startActivity and finish evict it from
	 * the cache so the confirmation is not shown again later.
	 */
	private UpdateBillerOperation.Response updateResponse;
	
	private RestManager restManager;
	
	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.billpay_biller_details_view);
		getSupportActionBar().setTitle(getString(R.string.billpay_ebill_subheader_text));
		// The reply to a request made before this screen opened; it may be null or failed, in
		// which case the lists stay empty and the try-again button shows.
		BillerPaymentActivityOperation.Response response = OperationIntentFactory.getRestResponse((NFCUApplication)getApplication(), BillerPaymentActivityOperation.Response.class);
		restManager = ((NFCUApplication)getApplicationContext()).getRestManager();
		updateResponse = (UpdateBillerOperation.Response)restManager.getResponse(UpdateBillerOperation.Response.class);
		
		// On recreation the saved arrays win over the cached reply, so pages already loaded by
		// scrolling are kept.
		if(savedState != null) {
			biller = savedState.getParcelable("com.navyfedral.android.EXTRA_BILLER");
			hasMore = savedState.getBoolean("com.navyfedral.android.EXTRA_BILLPAY_MORE_ACTIVITY");
			page = savedState.getInt("com. ralnetra.android.EXTRA_BILLPAY_PAGE_KEY", 1);
			Parcelable[] payments = savedState.getParcelableArray("com.navyfedral.android.EXTRA_BILLPAY_PENDING_PAYMENTS");
			if(payments != null) {
				// getParcelableArray returns a Parcelable[] that cannot be cast to Payment[] as a
				// whole, so each element is cast into a new array.
				pendingPayments = new Payment[payments.length];
				for (int i = 0; i < payments.length; i++) {
					pendingPayments[i] = (Payment)payments[i];
				}
			}
			payments = savedState.getParcelableArray("com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS");
			if(payments != null) {
				pastPayments = new Payment[payments.length];
				for (int i = 0; i < payments.length; i++) {
					pastPayments[i] = (Payment)payments[i];
				}
			}
		}
		else {
			biller = getIntent().getParcelableExtra("com.navyfedral.android.EXTRA_BILLER");
			// A first page that is also the last sets hasMore to false and disables paging.
			if(response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
				pendingPayments = response.paymentActivity.data.pendingPayments;
				pastPayments = response.paymentActivity.data.pastPayments;
				hasMore = !response.paymentActivity.data.isLastPageBack;
			}
		}
		
		header = new BillerDetailHeaderView(this);
		header.setBiller(biller);
		if(updateResponse != null && updateResponse.updateBiller.status == Operation.ResponsePayload.Status.SUCCESS) {
			header.showConfirmation();
		}
		else {
			header.hideConfirmation();
		}
		
		// Inflated once so that loadMore and the receiver can add and remove these same views as
		// footers.
		loadingView  = getLayoutInflater().inflate(R.layout.billpay_payments_loading_view, null, false);
		dividerView = getLayoutInflater().inflate(R.layout.divider_view, null, false);
		noPaymentActivityView = getLayoutInflater().inflate(R.layout.billpay_biller_details_no_recent_activity_item_view, null, false);
		
		// list view set up
		list = (ListView)findViewById(R.id.list);
		list.addHeaderView(header, null, false);
		list.addHeaderView(setupButtonsHeader(list, biller), null, false);
		// Added only when there are no past payments at start, even if pending payments exist;
		// only a successful retry that brings past payments removes it.
		if(pastPayments == null || pastPayments.length == 0) {
			list.addFooterView(noPaymentActivityView, null, false);
		}
		// Footer order matters: loadMore takes dividerView and footer off and re-adds them after
		// loadingView, so the loading row sits just above them.
		list.addFooterView(dividerView, null, false);
		footer = setupListFooter(list, response);
		list.addFooterView(footer, null, false);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the two header views precede the payment items
				BillerDetailsPaymentsAdapter.Wrapper wrapper = (BillerDetailsPaymentsAdapter.Wrapper)adapter.getItem(position - 2);
				// Only pending payments open a detail screen; tapping a past payment does nothing.
				if(wrapper.status == BillerDetailsPaymentsAdapter.Wrapper.Status.PENDING) {
					Intent i = new Intent(BillerDetailsActivity.this, PendingPaymentsDetailsActivity.class);
					i.putExtra("com.navyfedral.android.EXTRA_BILLER", biller);
					i.putExtra("com.navyfedral.android.EXTRA_BILLPAY_PAYMENT", wrapper.item);
					startActivity(i);
				}
		}});
		
		// The headers and footers are added before setAdapter, which older platform versions
		// require for addHeaderView.
		adapter = new BillerDetailsPaymentsAdapter(this, pendingPayments, pastPayments);
		list.setAdapter(adapter);
		list.setOnScrollListener(this);
		
		// receivers
		paymentReceiver = new BillerPaymentBroadcastReceiver();
		// Each filter matches broadcasts for one response class; the receivers are registered only
		// in onResume.
		paymentFilter = OperationIntentFactory.createIntentFilter(BillerPaymentActivityOperation.Response.class);
		accountsReceiver = new PaymentAccountsBroadcastReceiver();
		accountsFilter = OperationIntentFactory.createIntentFilter(BillPayAccountsOperation.Response.class);
		dialogFactory = new ResponseAlertDialogFactory(this);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// grab the new biller detail object from the intent and show the confirmation
		biller = intent.getParcelableExtra("com.navyfedral.android.EXTRA_BILLER");
		header.setBiller(biller);
		header.showConfirmation();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Only broadcasters holding this permission reach the receivers, and replies that arrive
		// while the screen is paused are not handled here.
		registerReceiver(paymentReceiver, paymentFilter, "com.ralnetra.android.perm.USES_REST", null);
		registerReceiver(accountsReceiver, accountsFilter, "com.ralnetra.android.perm.USES_REST", null);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(paymentReceiver);
		unregisterReceiver(accountsReceiver);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#startActivity(android.content.Intent)
	 */
	@Override
	public void startActivity(Intent intent) {
		// Clearing the confirmation and the cached update response here means that coming back to
		// this screen does not show the confirmation again.
		header.hideConfirmation();
		restManager.evictResponse(UpdateBillerOperation.Response.class);
		super.startActivity(intent);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		header.hideConfirmation();
		restManager.evictResponse(UpdateBillerOperation.Response.class);
		super.finish();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedState) {
		AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "icon_key");
		super.onSaveInstanceState(savedState);
		// These keys must match the ones read in onCreate exactly, or the restored fields fall
		// back to their defaults.
		savedState.putParcelable("com.navyfedral.android.EXTRA_BILLER", biller);
		savedState.putParcelableArray("com.navyfedral.android.EXTRA_BILLPAY_PENDING_PAYMENTS", pendingPayments);
		savedState.putParcelableArray("com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS", pastPayments);
		savedState.putBoolean("com.navyfedral.android.EXTRA_BILLPAY_MORE_ACTIVITY", hasMore);
		savedState.putInt("com. ralnetra.android.EXTRA_BILLPAY_PAGE_KEY", page);
	}
	
	/**
	 * Formats the list header containing above-fold UI controls.
	 * 
	 * @param listview
	 * @param biller
	 * @return
	 */
	private View setupButtonsHeader(ListView listview, BillerDetail biller) {
		// Inflated with the list as parent but not attached, so the list's layout params apply to
		// the header.
		View view = getLayoutInflater().inflate(R.layout.billpay_biller_details_header_buttons_view, listview, false);
		
		// pay bill button setup
		Button makePaymentButton = (Button)view.findViewById(R.id.makePaymentButton);
		makePaymentButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle args = new Bundle();
				args.putString("dialog_fragment_message", getString(R.string.dialog_progress_retrieving_payment_accounts_text));
				DialogFragment progressDialog = (DialogFragment)Fragment.instantiate(BillerDetailsActivity.this, NfcuProgressDialogFragment.class.getName(), args);
				// The "progress" tag is the one both receivers dismiss when a reply arrives.
				progressDialog.show(getSupportFragmentManager(), "progress");
				
				BillPayAccountsOperation.Request request = new BillPayAccountsOperation.Request();
				// The reply arrives in PaymentAccountsBroadcastReceiver, which opens the payment
				// screen or shows an error.
				startService(OperationIntentFactory.createIntent(getApplicationContext(), request));
			}
		});
		
		return view;
	}
	
	/**
	 * Formats the footer that will be displayed below the list of payments.
	 * 
	 * @param listview
	 * @param response
	 * @return
	 */
	private View setupListFooter(ListView listview, BillerPaymentActivityOperation.Response response) {
		View view = getLayoutInflater().inflate(R.layout.billpay_biller_details_footer_view, listview, false);
		
		// try again button setup
		tryAgain = (Button)view.findViewById(R.id.tryAgainButton);
		tryAgain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle args = new Bundle();
				args.putString("dialog_fragment_message", getString(R.string.dialog_progress_retrieving_bills_and_payments_text));
				DialogFragment progressDialog = (DialogFragment)Fragment.instantiate(BillerDetailsActivity.this, NfcuProgressDialogFragment.class.getName(), args);
				progressDialog.show(getSupportFragmentManager(), "progress");
				
				BillerPaymentActivityOperation.Request request = new BillerPaymentActivityOperation.Request();
				// No page number is set, unlike loadMore; since loading is false, the receiver
				// replaces both lists instead of appending.
				request.billerId = biller.billerId;
				startService(OperationIntentFactory.createIntent(getApplicationContext(), request));
			}
		});
		// The button is hidden when the first reply succeeded; a later successful retry hides it
		// too.
		if(response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
			tryAgain.setVisibility(View.GONE);
		}
		else {
			tryAgain.setVisibility(View.VISIBLE);
		}
		
		return view;
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// pageFailed stops onScroll from requesting the same failed page again and again without
		// the user scrolling.
		if(hasMore && !loading && !pageFailed) {
			// Requests a page when two or fewer rows remain below the visible ones, counting
			// header and footer rows; e.g. total 20, visible 8, first 10 gives 2, so loadMore
			// runs.
			if(totalItemCount - visibleItemCount - firstVisibleItem <= 2) {
				loadMore();
			}
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Removing the loading row after a failed page relays the list out and calls onScroll, which
		// must not ask again at once; a scroll by the member does.
		if(scrollState != SCROLL_STATE_IDLE) {
			// Any touch scroll or fling clears the flag, so the next onScroll near the end asks
			// again for the page that was rolled back.
			pageFailed = false;
		}
	}

	/**
	 * Called when the payment list is nearing the bottom and more payment
	 * activity needs to be loaded.
	 */
	private void loadMore() {
		// Set before the footer changes because they relay the list out and call onScroll, which
		// must not start a second request.
		loading = true;
		list.removeFooterView(dividerView);
		list.removeFooterView(footer);
		list.addFooterView(loadingView, null, false);
		list.addFooterView(dividerView, null, false);
		list.addFooterView(footer, null, false);
		
		BillerPaymentActivityOperation.Request request = new BillerPaymentActivityOperation.Request();
		// Pre-increment: starting from page 1, the first call asks for page 2.
		request.pgNumBack = ++page;
		request.billerId = biller.billerId;
		startService(OperationIntentFactory.createIntent(getApplicationContext(), request));
	}
	
	/**
	 * Aggregates the pending and past payments associated with this biller.
	 * 
	 * @param newPending
	 * @param newPast
	 */
	private void addPayments(Payment[] newPending, Payment[] newPast) {
		// A null array leaves that list unchanged; otherwise new entries follow the old ones, e.g.
		// 3 past plus 5 new past gives 8 with the old 3 first.
		if(newPending != null) {
			ArrayList<Payment> payments = new ArrayList<Payment>();
			if(pendingPayments != null) {
				payments.addAll(Arrays.asList(pendingPayments));
			}
			payments.addAll(Arrays.asList(newPending));
			pendingPayments = payments.toArray(new Payment[0]);
		}
		if(newPast != null) {
			ArrayList<Payment> payments = new ArrayList<Payment>();
			if(pastPayments != null) {
				payments.addAll(Arrays.asList(pastPayments));
			}
			payments.addAll(Arrays.asList(newPast));
			pastPayments = payments.toArray(new Payment[0]);
		}
	}

	/**
	 * Receives the bill pay accounts response and proceeds to the payment
	 * details screen on success.
	 */
	private class PaymentAccountsBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The reply is read from the application's store; the broadcast intent's contents are
			// not used.
			BillPayAccountsOperation.Response response = (BillPayAccountsOperation.Response)OperationIntentFactory.getRestResponse((NFCUApplication)context.getApplicationContext(), BillPayAccountsOperation.Response.class);
			AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");
			if(response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
				// proceed to on-demand payment
				Intent i = new Intent(context, PaymentDetailsActivity.class);
				i.putExtra("com.navyfedral.android.EXTRA_BILLER", biller);
				// The cast makes Java choose the Parcelable overload of putExtra.
				i.putExtra("com.navyfedral.android.EXTRA_PAYMENT_TYPE", (Parcelable)PaymentType.REGULARBILLER);
				// This goes through the overridden startActivity, so the update confirmation is
				// cleared before leaving.
				startActivity(i);
			}
			else {
				DialogFragment dialogFragment = dialogFactory.createDialog(response);
				dialogFragment.show(getSupportFragmentManager(), "alert");
			}
		}
	}
	
	/**
	 * Receives the payment activity response for this biller, either appending
	 * a further page of payments or replacing the payments after a retry.
	 */
	private class BillerPaymentBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			BillerPaymentActivityOperation.Response response = (BillerPaymentActivityOperation.Response)OperationIntentFactory.getRestResponse((NFCUApplication)context.getApplicationContext(), BillerPaymentActivityOperation.Response.class);
			AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");
			if(response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
				// Updated on every successful reply, a retry included, so a retry can turn paging
				// on or off.
				hasMore = !response.paymentActivity.data.isLastPageBack;
				// loading tells a paging reply, which is appended, from a retry reply, which
				// replaces both lists.
				if(loading) {
					loading = false;
					list.removeFooterView(loadingView);
					addPayments(response.paymentActivity.data.pendingPayments, response.paymentActivity.data.pastPayments);
				}
				else {
					tryAgain.setVisibility(View.GONE);
					pendingPayments = response.paymentActivity.data.pendingPayments;
					pastPayments = response.paymentActivity.data.pastPayments;
					if(pastPayments != null && pastPayments.length > 0) {
						list.removeFooterView(noPaymentActivityView);
					}
				}
				// Both paths end by giving the adapter the complete arrays.
				adapter.setPayments(pendingPayments, pastPayments);
			}
			else {
				if(loading) {
					loading = false;
					// Rolling page back makes the next loadMore ask for the same page, and
					// pageFailed holds that off until the user scrolls.
					pageFailed = true;
					page--;
					list.removeFooterView(loadingView);
				}
				// Both failure paths, paging or retry, show the error dialog built from the reply.
				DialogFragment dialogFragment = dialogFactory.createDialog(response);
				dialogFragment.show(getSupportFragmentManager(), "alert");
			}
		}
	}

	/**
	 * The edit item opens the update screen, whose result this screen already shows.
	 */
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		getMenuInflater().inflate(R.menu.edit_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		if (item.getItemId() != R.id.edit_item) {
			return super.onOptionsItemSelected(item);
		}
		// Goes through the overridden startActivity, which clears the confirmation before the edit
		// screen opens.
		startActivity(new Intent(this, UpdateBillerActivity.class).putExtra("com.navyfedral.android.EXTRA_BILLER", biller));
		return true;
	}
}
