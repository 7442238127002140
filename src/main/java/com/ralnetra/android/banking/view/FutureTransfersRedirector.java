package com.ralnetra.android.banking.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.rest.AmountType;
import com.ralnetra.android.banking.rest.ScheduledTransactionsOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.ContactUsDialogFragment;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.manager.profile.ProfileManager;
import com.ralnetra.android.transfers.activity.FutureTransfersActivity;
import com.ralnetra.android.transfers.rest.FutureTransfersOperation;
import com.ralnetra.android.transfers.rest.Transfer;

/**
 * Controls the redirect from an account detail page to future transfers.
 * {@link #redirect()} performs the following tasks: 1. Check whether user is
 * allowed to do transfers, if not, a dialog will be shown. 2. If user is
 * allowed to do transfers, a future transfers request will be sent. 3. Once the
 * {@code FutureTransfersOperation.Response} is received, the scheduled
 * transaction is matched to the corresponding transfer in the response and
 * {@code FutureTransfersActivity} is opened at that position.
 * 
 * */
public class FutureTransfersRedirector {

	/**
	 * The receiver ignores every response while this is null, so it must be set before the
	 * response arrives.
	 */
	private ScheduledTransactionsOperation.Response.Payload.Data.ScheduledTransaction scheduledTransaction;
	private FragmentActivity callingActivity;
	private FragmentManager fragmentManager;
	/**
	 * Id of the account whose details are shown. When it is empty, the from and to ids are taken
	 * from the scheduled transaction itself.
	 */
	private String detailsFromAccountId;
	private ResponseAlertDialogFactory dialogFactory;

	private static final String TAG = AndroidUtils.createTag(FutureTransfersRedirector.class);

	/**
	 * The fragment must be attached, because its activity is read here to get the fragment
	 * manager.
	 */
	public FutureTransfersRedirector(Fragment callingFragment) {
		this(callingFragment.getActivity());
	}

	public FutureTransfersRedirector(FragmentActivity callingActivity) {
		this.callingActivity = callingActivity;
		this.fragmentManager = callingActivity.getSupportFragmentManager();
		this.dialogFactory = new ResponseAlertDialogFactory(callingActivity);
	}

	/**
	 * Restricted users get a dialog and no request is sent. Others see a "progress" spinner while
	 * a FutureTransfersOperation request starts. The response arrives as a broadcast matching
	 * getFutureTransfersFilter.
	 */
	public void redirect() {
		ProfileManager profileManager = ((NFCUApplication) callingActivity.getApplicationContext())
				.getProfileManager();

		if (!profileManager.isTransfersAllowed()) {
			// disable transfer if user is restricted.
			Bundle b = new Bundle();
			b.putString("dialog_fragment_title",
					callingActivity.getString(R.string.transfer_disabled_dialog_title));
			b.putString("dialog_fragment_message",
					callingActivity.getString(R.string.transfer_disabled_dialog_text));
			b.putString("dialog_fragment_negative_button_text", callingActivity
					.getString(R.string.ok_text));

			DialogFragment dialog;
			// Devices that can place calls get the contact-us dialog, and others get a plain OK
			// dialog. Both use the same title, message and button text.
			if (AndroidUtils.isTelephonySupported(this.callingActivity)) {
				dialog = (DialogFragment) Fragment.instantiate(callingActivity,
						ContactUsDialogFragment.class.getName(), b);
			} else {
				dialog = (DialogFragment) Fragment.instantiate(callingActivity,
						OkDialogFragment.class.getName(), b);
			}

			dialog.show(fragmentManager, "alert");

		} else {
			// bring up a progress spinner while we wait for the REST response.
			Bundle b = new Bundle();
			b.putString("dialog_fragment_message",
					callingActivity.getString(R.string.future_transfer_get_details_progress_dialog_text));
			DialogFragment dialog = (DialogFragment) Fragment.instantiate(callingActivity,
					NfcuProgressDialogFragment.class.getName(), b);
			// The receiver dismisses the spinner by this "progress" tag, so the two tags must stay
			// in step.
			dialog.show(fragmentManager, "progress");

			callingActivity.startService(OperationIntentFactory.createIntent(callingActivity
					.getApplicationContext(), new FutureTransfersOperation.Request()));
		}
	}

	/**
	 * Attempts to match the account transaction to a future transfer.
	 * Attempts to match on transId, if exists. Otherwise forces a 'fuzzy' match
	 * using to and from IDs.
	 * 
	 * @param transfers
	 * @return position of matching transfer. -1 if unable to match.
	 */
	private int getMappedFutureTransferPosition(Transfer[] transfers) {
		if (scheduledTransaction != null) {

			String fromAccountId;
			String toAccountId;

			// For example, a Debit transaction with accountId B, viewed from account A, maps to
			// from A and to B. Any other amount type maps to from B and to A.
			if (!(TextUtils.isEmpty(detailsFromAccountId))) {

				// detailsFromAccountId is the account whose details are shown;
				// the AmountType decides whether it is the source or the
				// destination of the transfer.

				if (scheduledTransaction.amtType == AmountType.Debit) {
					fromAccountId = detailsFromAccountId;
					toAccountId = scheduledTransaction.accountId;
				} else {
					fromAccountId = scheduledTransaction.accountId;
					toAccountId = this.detailsFromAccountId;
				}
			} else {
				fromAccountId = scheduledTransaction.fromAccountId;
				toAccountId = scheduledTransaction.toAccountId;
			}

			// A transId match also requires the same from account. When a transId is present but
			// nothing matches, the id-only match is not tried.
			if (!TextUtils.isEmpty(scheduledTransaction.transId)) {

				// attempt to match using transId, if it exists
				for (int position = 0; position < transfers.length; position++) {
					Transfer t = transfers[position];

					if (scheduledTransaction.transId.equals(t.transId)
							&& t.fromAccountId.equals(fromAccountId)) {
						return position;
					}
				}
			} else {

				// transId didn't exist in this transaction, so try to fuzzy
				// match on Ids...

				for (int position = 0; position < transfers.length; position++) {
					Transfer t = transfers[position];

					if (t.toAccountId.equals(toAccountId) && t.fromAccountId.equals(fromAccountId)) {
						return position;
					}
				}
			}
		}

		// This is also reached when no scheduled transaction is set.
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, "Unable to find match for transaction: " + scheduledTransaction
					+ " and detailsFromAccountId = " + detailsFromAccountId);
		}

		return -1;
	}

	public ScheduledTransactionsOperation.Response.Payload.Data.ScheduledTransaction getScheduledTransaction() {
		return this.scheduledTransaction;
	}

	public void setScheduledTransaction(
			ScheduledTransactionsOperation.Response.Payload.Data.ScheduledTransaction scheduledTransaction) {
		this.scheduledTransaction = scheduledTransaction;
	}

	public String getDetailsFromAccountId() {
		return this.detailsFromAccountId;
	}

	public void setDetailsFromAccountId(String detailsFromAccountId) {
		this.detailsFromAccountId = detailsFromAccountId;
	}

	/**
	 * Each call returns a new receiver that reads this redirector's current fields.
	 */
	public FutureTransferBroadcastReceiver getInstanceFutureTransReceiver() {
		return new FutureTransferBroadcastReceiver();
	}

	public IntentFilter getFutureTransfersFilter() {
		return OperationIntentFactory
				.createIntentFilter(FutureTransfersOperation.Response.class);
	}

	public class FutureTransferBroadcastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// only redirect once a scheduled transaction has been set.
			if (scheduledTransaction != null) {

				// The spinner is dismissed before the status is checked, so it closes on success
				// and on error alike.
				AndroidUtils.safeDismissDialogFragment(fragmentManager,
						"progress");

				FutureTransfersOperation.Response response = OperationIntentFactory
						.getRestResponse((NFCUApplication) context.getApplicationContext(),
								FutureTransfersOperation.Response.class);

				if (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {

					// When no transfer matches, a position of -1 is passed unchanged to
					// FutureTransfersActivity.
					int position = getMappedFutureTransferPosition(response.scheduledTransfers.data.transfers);

					Intent activityIntent = new Intent(callingActivity,
							FutureTransfersActivity.class);
					activityIntent.putExtra("com.ralnetra.android.transfers.activity.open_position",
							position);
					callingActivity.startActivity(activityIntent);
				} else {
					// display error dialog
					DialogFragment dialog = dialogFactory.createDialog(response);
					dialog.show(fragmentManager, "alert");
				}
			}
		}

	}
}
