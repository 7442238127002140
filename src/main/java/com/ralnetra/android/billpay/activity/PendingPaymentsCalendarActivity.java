/*
 * Shows pending payments through a calendar fragment, listing below it only the payments the
 * fragment reports for a chosen date. The fragment calls onClickedCalendarItem with that date's
 * payments, which fill the adapter or show the empty view. onResume resets the calendar's
 * selection with setDefaultSelection. A list tap starts the same biller-details request as the
 * list screen, and the receiver, registered between onResume and onPause, dismisses the progress
 * dialog and opens the details screen or an alert. The list menu item finishes this activity.
 */
package com.ralnetra.android.billpay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.adapter.PendingPaymentsAdapter;
import com.ralnetra.android.billpay.rest.BillerDetailsOperation;
import com.ralnetra.android.billpay.rest.Payment;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.adapter.DropShadowAdapterDecorator;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.fragment.FutureCalendarFragment;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.home.activity.DrawerActivity;

import java.util.ArrayList;

public class PendingPaymentsCalendarActivity extends DrawerActivity 
	implements FutureCalendarFragment.OnClickedCalendarItemListener, AdapterView.OnItemClickListener
{
	/**
	 * Reads the response from the application object, dismisses the "progress" dialog, then on
	 * SUCCESS opens the details screen and otherwise shows an alert tagged "alert".
	 */
	private class BillerDetailsBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			BillerDetailsOperation.Response response = OperationIntentFactory.getRestResponse((NFCUApplication) context.getApplicationContext(), BillerDetailsOperation.Response.class);
			AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");
			if (response.billerDetails.status == Operation.ResponsePayload.Status.SUCCESS)
			{
				Intent i = new Intent(PendingPaymentsCalendarActivity.this, PendingPaymentsDetailsActivity.class);
				i.putExtra("com.navyfedral.android.EXTRA_BILLPAY_PAYMENT", selectedPayment);
				i.putExtra("com.navyfedral.android.EXTRA_BILLER", response.billerDetails.data.billerDetail);
				i.putExtra("com.navyfedral.android.EXTRA_EBILL", response.billerDetails.data.eBill);
				// The full intent-supplied array is forwarded, not just the payments for the
				// selected date.
				i.putExtra("com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS", pendingPayments);
				startActivity(i);
			}
			else
			{
				DialogFragment dialog = dialogFactory.createDialog(response);
				dialog.show(getSupportFragmentManager(), "alert");
			}
		}
	}

	/**
	 * Holds every payment from the launching intent; the adapter gets its rows only through
	 * onClickedCalendarItem.
	 */
	private Payment[] pendingPayments;
	/**
	 * Lives inside the list header and is shown or hidden per calendar selection.
	 */
	private View emptyView;
	private PendingPaymentsAdapter adapter;

	/**
	 * May be null if no fragment with that id is found, which onResume checks for.
	 */
	private FutureCalendarFragment calendar;
	private ListView listView;
	private Payment selectedPayment;
	private BroadcastReceiver billerDetailsReceiver;
	private IntentFilter billerDetailsFilter;
	private ResponseAlertDialogFactory dialogFactory;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.billpay_pending_payments_calendar_view);
		
		getSupportActionBar().setTitle(getString(R.string.pending_payments_title));
		
		Parcelable[] p = getIntent().getExtras().getParcelableArray("com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS");
		
		// Stays empty when the extra is absent.
		pendingPayments = new Payment[0];
		if(p != null)
		{
			pendingPayments = new Payment[p.length];
			for(int i = 0; i < p.length; i++)
			{
				// Cast element by element because a Bundle's Parcelable[] cannot be cast to
				// Payment[] as a whole.
				pendingPayments[i] = (Payment) p[i];
			}
		}
		
		LayoutInflater inflater = LayoutInflater.from(this);
		
		ViewGroup headerView = (ViewGroup) inflater.inflate(R.layout.billpay_pending_payments_calendar_header_view, null);
		emptyView = headerView.findViewById(R.id.no_payments_layout);
		
		adapter = new PendingPaymentsAdapter(this);
		
		listView = (ListView) findViewById(R.id.list_view);
		listView.setOnItemClickListener(this);
		// The header and footer are added as non-selectable and before setAdapter.
		listView.addHeaderView(headerView, null, false);
		listView.addFooterView(inflater.inflate(R.layout.secured_footer_with_lr_padding, null), null, false);
		listView.setAdapter(new DropShadowAdapterDecorator(this, adapter));
		
		calendar = (FutureCalendarFragment) getSupportFragmentManager().findFragmentById(R.id.calendarFragment);
		dialogFactory = new ResponseAlertDialogFactory(this);
		billerDetailsReceiver = new BillerDetailsBroadcastReceiver();
		billerDetailsFilter = OperationIntentFactory.createIntentFilter(BillerDetailsOperation.Response.class);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Only senders holding this permission can deliver the response.
		this.registerReceiver(billerDetailsReceiver, billerDetailsFilter, "com.ralnetra.android.perm.USES_REST", null);
		
        // Portrait is requested only when the current orientation is landscape.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
              // lock orientation to portrait
              this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
		if (calendar != null)
		{
			// Runs on every resume, so the selection is reset each time the activity returns.
			calendar.setDefaultSelection();
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		this.unregisterReceiver(billerDetailsReceiver);
	}
		
	@Override
	public void onClickedCalendarItem(ArrayList<Payment> selectedPendingPayments, String dateSelected)
	{
		// A null or empty selection clears the adapter and shows the empty view inside the header.
		if(selectedPendingPayments == null || selectedPendingPayments.isEmpty())
		{
			emptyView.setVisibility(View.VISIBLE);
			adapter.setPayments(null);
		}
		else
		{
			emptyView.setVisibility(View.GONE);
			// Passing a zero-length Payment array makes toArray return a correctly typed array
			// sized to the list.
			adapter.setPayments(selectedPendingPayments.toArray(new Payment[0]));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		// the list has a header view, so adapter positions are shifted by one
		selectedPayment = adapter.getItem(position - 1);
		
		// The same "progress" tag is dismissed by the receiver when the response arrives.
		Bundle args = new Bundle();
		args.putString("dialog_fragment_message", this.getString(R.string.dialog_progress_retrieving_payment_details_text));
		DialogFragment dialog = (DialogFragment) Fragment.instantiate(this, NfcuProgressDialogFragment.class.getName(), args);
		dialog.show(this.getSupportFragmentManager(), "progress");
		
		// The biller id is always sent; eBillId is added only for eBill payments.
		BillerDetailsOperation.Request req = new BillerDetailsOperation.Request();
		req.billerId = selectedPayment.biller.billerId;
		if (selectedPayment.isEBill)
		{
			req.eBillId = selectedPayment.eBillId;
		}
		
		// The result returns as a broadcast matched by billerDetailsFilter while this activity is
		// resumed.
		this.startService(OperationIntentFactory.createIntent(this, req));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.pending_payments_calendar_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean returned = true;
		
		switch(item.getItemId())
		{
			case R.id.ic_bp_list:
				// Switching back to list view just finishes this activity rather than starting a
				// new list screen.
				finish();
				break;
			default:
				// Other items go to DrawerActivity.
				returned = super.onOptionsItemSelected(item);
		}
		return returned;
	}
}
