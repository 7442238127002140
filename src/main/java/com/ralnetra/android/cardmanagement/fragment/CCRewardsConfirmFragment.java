/*
 * Shows a review screen for redeeming a rewards amount and then sends the redemption request.
 * onCreate reads the amount and the source and destination accounts from the hosting activity's
 * intent extras. Continue builds a CCRedeemCashRewardsOperation request, starts it as a service
 * and shows a progress dialog. The inner receiver handles the outcome: it is registered only
 * between onResume and onPause, and onResume calls it directly if the response reached the cache
 * while paused. On success it opens the confirmation activity; on failure it shows CC24Dialog or a
 * generic error dialog.
 */
package com.ralnetra.android.cardmanagement.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.rest.AccountDetailsOperation;
import com.ralnetra.android.cardmanagement.activity.CCRewardsConfirmationActivity;
import com.ralnetra.android.cardmanagement.activity.CCRewardsManagementActivity;
import com.ralnetra.android.cardmanagement.activity.ManageCreditCardActivity;
import com.ralnetra.android.cardmanagement.rest.CCRedeemCashRewardsOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.manager.rest.RestManager;
import com.ralnetra.android.model.Account;

import java.text.DecimalFormat;

public class CCRewardsConfirmFragment extends NFCUFragment {
	
	private Button continueButton;
	private Button cancelButton;
	private TextView toAccountNameTextView;
	private TextView amountTextView;
	private BroadcastReceiver rewardsReceiver;
	private IntentFilter rewardsFilter;
	private ResponseAlertDialogFactory dialogFactory;
	/**
	 * Boxed amount from the extras; it is sent in the request and forwarded to the confirmation
	 * activity.
	 */
	private Double redeemAmount;
	/**
	 * A null accountId here selects the statement-credit path, both for the label shown and for
	 * the request sent.
	 */
	private Account toAccount;
	private Account fromAccount;

	/**
	 * Example: 1234.5 formats as "$1,234.50" and 0.0 as "$0.00".
	 */
	private static DecimalFormat currencyFormatter = new DecimalFormat("$#,##0.00");
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialogFactory = new ResponseAlertDialogFactory(getActivity());
		// Values come from the activity's launching intent, not from fragment arguments.
		Bundle extras = getActivity().getIntent().getExtras();
		if (extras!=null) {
			// Bundle.getDouble yields 0.0 when the key is absent.
			redeemAmount = extras.getDouble("EXTRA_REWARDS_REDEEM_AMOUNT");
			fromAccount = extras.getParcelable("EXTRA_CREDIT_CARD_FROM_ACCT");
			toAccount = extras.getParcelable("EXTRA_CREDIT_CARD_TO_ACCT");
		}
		rewardsReceiver = new CCRewardsRedemptionBroadcastReceiver();
		// Built once and reused each time onResume registers the receiver.
		rewardsFilter = OperationIntentFactory.createIntentFilter(CCRedeemCashRewardsOperation.Response.class);		
		// Needed for onCreateOptionsMenu to be called.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ccrewards_confirm_fragment, null, false);
		continueButton = (Button) view.findViewById(R.id.positiveButton);
		continueButton.setText(getActivity().getString(R.string.redeem_text));
		cancelButton = (Button) view.findViewById(R.id.negativeButton);
		toAccountNameTextView = (TextView) view.findViewById(R.id.toAccountNameTextView);
		amountTextView = (TextView) view.findViewById(R.id.amountTextView);
		amountTextView.setText(currencyFormatter.format(redeemAmount));
		// With no destination account id, the statement-credit label replaces an account name.
		if (toAccount.accountId!=null) toAccountNameTextView.setText(toAccount.getDisplayNameWithAccountNumber());
		else {
			toAccountNameTextView.setText(getActivity().getString(R.string.statement_credit_text));
		}
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CCRedeemCashRewardsOperation.Request request = new CCRedeemCashRewardsOperation.Request();
				request.cashAmount = redeemAmount;
				request.ccAcctId = fromAccount.accountId;
				// A null redeemAcctId is sent when the destination has no account id.
				if (toAccount.accountId != null) request.redeemAcctId	 = toAccount.accountId;
				else request.redeemAcctId = null;
				// Clears an earlier result so that onResume finds only this request's response.
				((NFCUApplication) getActivity().getApplicationContext()).getRestManager().evictResponse(CCRedeemCashRewardsOperation.Response.class);
				// The request runs in a service, and the result comes back through the broadcast
				// receiver or the response cache.
				getActivity().startService(OperationIntentFactory.createIntent(
						getActivity().getApplicationContext(), request));
				// The dialog is tagged "progress" so the receiver can dismiss it by that tag.
				showProgressDialog(getActivity().getString(R.string.redeem_cash_rewards));
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(),ManageCreditCardActivity.class);
				// CLEAR_TOP reuses an existing ManageCreditCardActivity in the task and removes
				// the activities above it.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getActivity().startActivity(i);
			}
		});
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((ActionBarActivity) getActivity())
		.getSupportActionBar().setTitle(
				getString(R.string.rewards_confirm_title));
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.edit_menu, menu);
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returned = true;
		
		switch (item.getItemId()) {
			case R.id.edit_item:
				// The edit item returns to the previous screen, where the amount and accounts were
				// chosen.
				getActivity().onBackPressed();
				break;
				
			default:
				returned = super.onOptionsItemSelected(item);
		}
		
		return returned;

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A result that arrived while paused is taken from the response cache here.
		if (arrivedWhilePaused(CCRedeemCashRewardsOperation.Response.class)) {
			// The null intent works because the receiver ignores its intent and reads the cached
			// response instead.
			rewardsReceiver.onReceive(getActivity(), null);
		}
        // Only broadcasts from senders holding this permission are delivered. The receiver is live
        // only while resumed.
        getActivity().registerReceiver(rewardsReceiver, rewardsFilter, "com.ralnetra.android.perm.USES_REST", null);
        AnalyticsTracker.trackPageView(getActivity(), "m:and:accntdet:manage:credit:cashrewards:review");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with the registerReceiver call in onResume, so no broadcast is handled while
		// paused.
		getActivity().unregisterReceiver(rewardsReceiver);
	}
	
	private void showProgressDialog(String message) {
		Bundle args = new Bundle();
		args.putString("dialog_fragment_message", message);
		DialogFragment dialogFragment = (DialogFragment) Fragment.instantiate(
				getActivity(), NfcuProgressDialogFragment.class.getName(), args);
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		ft.add(dialogFragment, "progress");
		// Allows the dialog to be added even after the activity has saved its state; the dialog is
		// then not restored.
		ft.commitAllowingStateLoss();
	}
	
	public static class CC24Dialog extends OkDialogFragment {
		
		@Override
		public DialogInterface.OnClickListener getPositiveCallback(){ 
			return new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					NFCUApplication application = (NFCUApplication) getActivity()
							.getApplicationContext();
					RestManager restManager = application.getRestManager();
					// Drops the cached account-details response before reopening rewards
					// management.
					restManager.evictResponse(AccountDetailsOperation.Response.class);
					
					Intent intent = new Intent(getActivity(),
							CCRewardsManagementActivity.class);
					getActivity().startActivity(intent);
					getActivity().finish();
				}
			};
		}
	}

	private class CCRewardsRedemptionBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on both success and failure, dismissing the dialog added by showProgressDialog.
			AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");
			CCRedeemCashRewardsOperation.Response response
				  = OperationIntentFactory.getRestResponse((NFCUApplication) getActivity().getApplication(), CCRedeemCashRewardsOperation.Response.class);
			if (response.ccRedeemCashRewards.status==Operation.ResponsePayload.Status.SUCCESS) {
				Intent i = new Intent(getActivity(), CCRewardsConfirmationActivity.class);
				// Forwards the destination and amount under the same extra keys that onCreate
				// reads.
				i.putExtra("EXTRA_CREDIT_CARD_TO_ACCT", toAccount);
				i.putExtra("EXTRA_REWARDS_REDEEM_AMOUNT", redeemAmount);
				getActivity().startActivity(i);
				getActivity().finish();
			} else {
				// CC24 requires special handling
				if (response.ccRedeemCashRewards.errors != null &&
					response.ccRedeemCashRewards.errors.length > 0 &&
					response.ccRedeemCashRewards.errors[0].errorCode.equalsIgnoreCase("CC24")) {	
					// Title and button text come from resources and the message comes from the
					// first error, so OK leads to CC24Dialog's positive callback.
					Bundle args = new Bundle();
					args.putString("dialog_fragment_title",
							getString(R.string.reward_redeem_error_title));
					args.putString("dialog_fragment_message",
							response.ccRedeemCashRewards.errors[0].errorMsg);
					args.putString("dialog_fragment_positive_button_text",
							getString(R.string.ok_text));
					DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(),CC24Dialog.class.getName(), args);
					dialog.show(getFragmentManager(), "alert");
				} else {
					// All other failures are turned into a dialog by the factory built in
					// onCreate.
					DialogFragment dialog = dialogFactory.createDialog(response);
					dialog.show(getFragmentManager(), "alert");
				}
			}
		}
		
	}
}
