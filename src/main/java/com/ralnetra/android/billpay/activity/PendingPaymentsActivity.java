/*
 * Shows the pending bill payments handed in by the launching intent as a list and, on a tap,
 * fetches that payment's biller details before opening the details screen. onCreate loads the
 * payments array, builds the list footers and adapter, and wires the click listener. A click
 * stores selectedPayment, shows a progress dialog tagged "progress" and starts the biller-details
 * REST service. The inner receiver, registered only between onResume and onPause, gets the
 * response, dismisses that dialog and either launches the details activity or shows an error
 * alert. onNewIntent swaps in a new payments array, and the calendar menu item hands the same
 * array to the calendar screen.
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.adapter.PendingPaymentsAdapter;
import com.ralnetra.android.billpay.rest.BillerDetailsOperation;
import com.ralnetra.android.billpay.rest.Payment;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.adapter.DropShadowAdapterDecorator;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.home.activity.DrawerActivity;

/**
 * Pending payments view.
 */

public class PendingPaymentsActivity extends DrawerActivity 
{
	/**
	 * Used only to gate and tag debug logging of the casting and the selected payment.
	 */
	private static final String TAG = AndroidUtils.createTag(PendingPaymentsActivity.class);
	
	/**
	 * Pending payments
	 */
	private Payment [] payments = new Payment[0];
	/**
	 * List view
	 */
	private ListView list;
	/**
	 * Adapter for specified view
	 */
	private PendingPaymentsAdapter paymentsAdapter;
	
	/**
	 * Turns a failed biller-details response into an alert dialog inside the receiver.
	 */
	private ResponseAlertDialogFactory dialogFactory;
	
	/**
	 * Set by the click listener and read later by the receiver when the response arrives, so a
	 * second tap before then makes the receiver use the newer payment.
	 */
	private Payment selectedPayment;
	
	/**
	 * View when there are no pending payments.
	 */
	private View noPendingPaymentsView;
	
	/**
	 * View for secured by footer when there are pending payment available.
	 */
	private View securedFooterView;
	
	/**
	 * Registered in onResume and unregistered in onPause, so a response broadcast while the
	 * activity is paused is not received by it.
	 */
	BroadcastReceiver billerDetailsReceiver;
	/**
	 * Built once in onCreate to match intents for BillerDetailsOperation.Response.
	 */
	IntentFilter billerDetailsFilter;
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.billpay_pending_payments_view);
		
		getSupportActionBar().setTitle(getString(R.string.billbay_pending_payments_subheader_text));

		// payments come from the launching intent, or from the saved state when recreated
		Parcelable[] temps = null;
		// On first creation the array comes from the intent extra; on recreation it comes from the
		// copy saved under the same key in onSaveInstanceState.
		if(savedInstanceState == null) 
		{
			temps = getIntent().getParcelableArrayExtra("com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS");
		} 
		else 
		{
			temps = savedInstanceState.getParcelableArray("com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS");
		}
		
		// A null array leaves payments at its initial empty array, so the checks below see length
		// 0 rather than null.
		castAndSetPaymentParcelables(temps);

		// Both views are kept in fields so onNewIntent can remove and re-add them by reference.
		noPendingPaymentsView = getLayoutInflater().inflate(R.layout.billpay_pending_payments_no_payments_view, null, false);
		securedFooterView = getLayoutInflater().inflate(R.layout.secured_footer_with_lr_padding, null, false);
		
		list = (ListView) findViewById(R.id.list);
		
		// Footers are added before setAdapter at the end of onCreate, and as non-selectable, so
		// taps on them give no item clicks; the order is divider, optional empty-state view,
		// secured footer.
		list.addFooterView(getLayoutInflater().inflate(R.layout.divider_view, null, false), null, false);
		
		if(payments == null || payments.length == 0)
		{
			list.addFooterView(noPendingPaymentsView, null, false);
		}
		
		list.addFooterView(securedFooterView, null, false);
		
		paymentsAdapter = new PendingPaymentsAdapter(this);
		paymentsAdapter.setPayments(payments);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> ignore, View view, int index,
					long id) 
			{
				// There are no header views, so the clicked index maps straight to a
				// paymentsAdapter position.
				selectedPayment = paymentsAdapter.getItem(index);
				if(Log.isLoggable(TAG, Log.DEBUG))
					Log.d(TAG, "Selected payment: " + String.valueOf(selectedPayment));
				
				// show progress dialog
				Bundle args = new Bundle();
				// The tag "progress" used below is the one the receiver dismisses.
				args.putString("dialog_fragment_message", getString(R.string.dialog_progress_retrieving_payment_details_text));
				DialogFragment dialog = (DialogFragment)
						Fragment.instantiate(PendingPaymentsActivity.this, 
								NfcuProgressDialogFragment.class.getName(), args);
				dialog.show(getSupportFragmentManager(), "progress");
				
				// The biller id is always sent; eBillId is added only for eBill payments.
				BillerDetailsOperation.Request req = new BillerDetailsOperation.Request();
				req.billerId = selectedPayment.biller.billerId;
				if (selectedPayment.isEBill)
				{
					req.eBillId = selectedPayment.eBillId;
				}
				// The service runs the request and the result comes back as a broadcast matched by
				// billerDetailsFilter.
				startService(OperationIntentFactory.createIntent(getApplicationContext(), req));
			}
		});
		
		list.setAdapter(new DropShadowAdapterDecorator(this, paymentsAdapter));

		dialogFactory = new ResponseAlertDialogFactory(this);
		billerDetailsReceiver = new BillerDetailsBroadcastReceiver();
		billerDetailsFilter = OperationIntentFactory.createIntentFilter(BillerDetailsOperation.Response.class);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// Only broadcasts from senders holding this permission are delivered.
		this.registerReceiver(billerDetailsReceiver, billerDetailsFilter, "com.ralnetra.android.perm.USES_REST", null);
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		this.unregisterReceiver(billerDetailsReceiver);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		// Saves the current array, which may have come from onNewIntent, so recreation does not
		// fall back to the original intent.
		outState.putParcelableArray("com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS", payments);
	}
	
    @Override
    protected void onNewIntent(Intent intent) 
    {
    	super.onNewIntent(intent);
    	// If the new intent lacks the extra, castAndSetPaymentParcelables leaves the old payments
    	// in place.
    	Parcelable [] temps = intent.getParcelableArrayExtra("com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS");
    	castAndSetPaymentParcelables(temps);
    	
    	// For an empty list, the secured footer is taken off and re-added so the empty-state view
    	// sits above it; e.g. going from 3 payments to 0 turns the footers [divider, secured] into
    	// [divider, empty, secured].
    	list.removeFooterView(noPendingPaymentsView);
    	if(payments == null || payments.length == 0)
    	{
    		list.removeFooterView(securedFooterView);
    		list.addFooterView(noPendingPaymentsView, null, false);
    		list.addFooterView(securedFooterView, null, false);
    	}
    	
    	paymentsAdapter.setPayments(payments);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.pending_payments_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean returned = true;
		
		switch(item.getItemId()) 
		{
			// Records an analytics page view, then opens the calendar screen with the same
			// payments array.
			case R.id.ic_bp_cal:
				AnalyticsTracker.trackPageView(this, "m:and:bp:pendingpay:calendar");
				Intent i = new Intent(this, PendingPaymentsCalendarActivity.class);
				i.putExtra("com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS", payments);
				startActivity(i);
				break;
			default:
				// Other items, such as drawer handling, go to DrawerActivity.
				returned = super.onOptionsItemSelected(item);
				break;
		}
		
		return returned;
	}
	
	/**
	 * Casts each element of the parcelable array to Payment and sets
	 * the payments member to a new array holding them. Does nothing
	 * when the input is null.
	 * 
	 * @param temps parcelable array of payments
	 */
	private void castAndSetPaymentParcelables(Parcelable [] temps)
	{
		if(temps != null)
		{
			if(Log.isLoggable(TAG, Log.DEBUG))
				Log.d(TAG, "Casting " + temps.length + " payments from Parcelable[]");
			
			payments = new Payment[temps.length];
			for(int i = 0; i < temps.length; i++)
			{
				// Each element is cast one by one because the array from a Bundle has runtime type
				// Parcelable[] and cannot be cast to Payment[] as a whole; a non-Payment element
				// throws ClassCastException.
				payments[i] = (Payment) temps[i];
			}
		}
	}
	
	/**
	 * Inner, not static, because it reads the activity's selectedPayment, payments and
	 * dialogFactory.
	 */
	class BillerDetailsBroadcastReceiver extends BroadcastReceiver 
	{

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// The response is fetched from the application object rather than from the received
			// intent, whose extras are not read.
			BillerDetailsOperation.Response response = OperationIntentFactory.getRestResponse((NFCUApplication) context.getApplicationContext(), BillerDetailsOperation.Response.class);
			// The progress dialog is dismissed before either outcome.
			AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");
			if (response.billerDetails.status == Operation.ResponsePayload.Status.SUCCESS)
			{
				Intent i = new Intent(PendingPaymentsActivity.this, PendingPaymentsDetailsActivity.class);
				i.putExtra("com.navyfedral.android.EXTRA_BILLPAY_PAYMENT", selectedPayment);
				i.putExtra("com.navyfedral.android.EXTRA_BILLER", response.billerDetails.data.billerDetail);
				i.putExtra("com.navyfedral.android.EXTRA_EBILL", response.billerDetails.data.eBill);
				// The full list is passed along with the selected payment, biller detail and
				// eBill.
				i.putExtra("com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS", payments);
				startActivity(i);
			}
			else
			{
				// Any non-SUCCESS status shows an alert tagged "alert" and stays on this screen.
				DialogFragment dialog = dialogFactory.createDialog(response);
				dialog.show(getSupportFragmentManager(), "alert");
			}
		}
		
	}
}
