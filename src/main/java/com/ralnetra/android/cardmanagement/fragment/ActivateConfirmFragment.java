/*
 * Confirms activation of one debit card and runs the two-step request chain behind it: an MFA risk
 * check, then the activation itself. onCreate finds the card and account in cached REST data and
 * prepares the activation request. The Activate button starts the risk check, whose receiver
 * either starts activation, launches an MFA challenge whose passed result does the same, or shows
 * an error. The activation receiver reports success to the hosting activity with
 * CardFragment.CONFIRM. Receivers are registered only while resumed, and every network step shows
 * a progress dialog tagged progress that each receiver dismisses first.
 */
package com.ralnetra.android.cardmanagement.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.activity.MFARiskChallengeActivity;
import com.ralnetra.android.auth.rest.MFARiskCheckOperation;
import com.ralnetra.android.banking.rest.AccountDetailsOperation;
import com.ralnetra.android.cardmanagement.activity.ManageDebitCardActivity;
import com.ralnetra.android.cardmanagement.common.OnFragmentActionListener;
import com.ralnetra.android.cardmanagement.model.CardFragment;
import com.ralnetra.android.cardmanagement.model.DebitCardData;
import com.ralnetra.android.cardmanagement.rest.ActivateDebitCard;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.manager.rest.CacheKey;
import com.ralnetra.android.manager.rest.RestManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class ActivateConfirmFragment extends NFCUFragment {

	/**
	 * Request code for the MFA challenge activity; onActivityResult acts only on this code
	 * together with RESULT_OK.
	 */
	public static final int MFA_CHALLENGE_PRODUCTS = 1000;
	private static final String TAG = AndroidUtils.createTag(ActivateConfirmFragment.class);
	private DebitCardData.DebitCard selectedCard;
	private DebitCardData debitCardData;
	private AccountDetailsOperation.Response acctDetailsResponse;

	private BroadcastReceiver mfaRiskCheckReceiver;
	private BroadcastReceiver activateReceiver;

	/**
	 * Date patterns shared by the summary text and the success message: expDate is parsed as
	 * yyyy-MM-dd and reprinted as MM/yy.
	 */
	private SimpleDateFormat dateParser = new SimpleDateFormat("MM/yy");
	private SimpleDateFormat fromSdf = new SimpleDateFormat("yyyy-MM-dd");

	private IntentFilter mfaRiskCheckFilter;
	private IntentFilter activateFilter;
	
	private ResponseAlertDialogFactory dialogFactory;
	/**
	 * Filled once in onCreate with the account and card ids, then sent unchanged by both paths
	 * that start activation: the risk check receiver and onActivityResult.
	 */
	private ActivateDebitCard.Request activateDebitCardRequest = new ActivateDebitCard.Request();
	private OnFragmentActionListener listener;

	private TextView acctNameView;
	private TextView activateSummary;
	private Button activateBtn;
	private Button cancelBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The account details and the debit card data are both read from the application's REST
		// cache, so this fragment relies on both being cached before it is created.
		acctDetailsResponse = OperationIntentFactory.getRestResponse(
				(NFCUApplication) getActivity().getApplication(),
				AccountDetailsOperation.Response.class);

		RestManager manager = ((NFCUApplication) getActivity()
				.getApplication()).getRestManager();
		debitCardData = (DebitCardData) manager.getData(CacheKey.DEBITCARD_DATA);
		// The hosting activity must implement OnFragmentActionListener, or this cast throws
		// ClassCastException.
		listener = (OnFragmentActionListener) getActivity();

		String debitCardId = getArguments().getString(
				"EXTRA_DEBIT_CARD_ID");

		dialogFactory = new ResponseAlertDialogFactory(getActivity());
		mfaRiskCheckReceiver = new MFARiskCheckBroadcastReceiver();
		mfaRiskCheckFilter = OperationIntentFactory
				.createIntentFilter(MFARiskCheckOperation.Response.class);
		activateReceiver = new ActivateDebitCardBroadcastReceiver();
		activateFilter = OperationIntentFactory
				.createIntentFilter(ActivateDebitCard.Response.class);

		// The card to activate is named by the EXTRA_DEBIT_CARD_ID argument and matched against
		// the cached card ids ignoring case; the first match is used.
		for (DebitCardData.DebitCard d : debitCardData.debitCards) {
			if (d.cardId.equalsIgnoreCase(debitCardId)) {
				this.selectedCard = d;
				break;
			}
		}
		activateDebitCardRequest.accountId = acctDetailsResponse.accountDetails.data.accountId;
		activateDebitCardRequest.cardId = selectedCard.cardId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.activate_debit_card_confirm_view, null, false);

		acctNameView = (TextView) v.findViewById(R.id.account_name_view);
		activateSummary = (TextView) v.findViewById(R.id.activateSummary);
		activateBtn = (Button) v.findViewById(R.id.positiveButton);
		cancelBtn = (Button) v.findViewById(R.id.negativeButton);

		acctNameView.setText(acctDetailsResponse.accountDetails.data
				.getDisplayNameWithAccountNumber());

		// The summary is HTML: a bold line with the card name and the lowercased expiry text
		// between two localized paragraphs, rendered through Html.fromHtml.
		StringBuilder summaryText = new StringBuilder();
		try {
			String expiredText = " "
					+ getActivity().getString(R.string.expires_text,
							dateParser.format(fromSdf
									.parse(selectedCard.expDate)));
			summaryText
					.append(getActivity().getString(
							R.string.activate_selected_part1))
					.append("<br/> <b>")
					.append(selectedCard.getDisplayName())
					.append(expiredText.toLowerCase())
					.append(".</b> <br/><br/>")
					.append(getActivity().getString(
							R.string.activate_selected_part2));
			activateSummary.setText(Html.fromHtml(summaryText.toString()));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		activateBtn.setText(R.string.activate_text);
		// Starts the chain with a progress dialog and then a risk check request of transaction
		// type DCA; its result arrives at MFARiskCheckBroadcastReceiver.
		activateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears earlier results so that onResume finds only this request's responses.
				RestManager restManager = ((NFCUApplication) getActivity().getApplication()).getRestManager();
				restManager.evictResponse(MFARiskCheckOperation.Response.class);
				restManager.evictResponse(ActivateDebitCard.Response.class);
				launchProgressDialog(getActivity().getString(
						R.string.activate_debit_progress));
				MFARiskCheckOperation.Request request = AndroidUtils
						.createMFARiskCheckRequest(getActivity(),
								MFARiskCheckOperation.Request.TransType.DCA);

				getActivity().startService(
						OperationIntentFactory.createIntent(getActivity()
								.getApplicationContext(), request));
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing
				// ManageDebitCardActivity in the task and brings it forward, leaving this
				// confirmation without sending anything.
				Intent intent = new Intent(getActivity(),
						ManageDebitCardActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getActivity().startActivity(intent);

			}
		});

		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed challenge does nothing here.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case MFA_CHALLENGE_PRODUCTS:
				// The risk check is handled: onResume must not take its response again.
				((NFCUApplication) getActivity().getApplication()).getRestManager().evictResponse(MFARiskCheckOperation.Response.class);
				launchProgressDialog(getActivity().getString(
						R.string.activate_debit_progress));
				// A passed challenge goes straight to activation with the prepared request, and
				// ActivateDebitCardBroadcastReceiver handles the outcome.
				getActivity().startService(
						OperationIntentFactory.createIntent(getActivity()
								.getApplicationContext(),
								activateDebitCardRequest));
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// A result that arrived while paused is taken from the response cache here.
		if (arrivedWhilePaused(ActivateDebitCard.Response.class)) {
			// Activation is tested first because it is the later step of the chain; a risk check
			// response is always evicted before activation starts.
			activateReceiver.onReceive(getActivity(), null);
		} else if (arrivedWhilePaused(MFARiskCheckOperation.Response.class)) {
			// A null intent works here because both receivers read their result from the response
			// cache, not from the intent.
			mfaRiskCheckReceiver.onReceive(getActivity(), null);
		}
		// The risk check receiver is registered with the USES_REST permission, so only
		// broadcasters holding that permission reach it; the activation receiver is registered
		// without one.
		getActivity().registerReceiver(mfaRiskCheckReceiver, mfaRiskCheckFilter,
				"com.ralnetra.android.perm.USES_REST", null);

		getActivity().registerReceiver(activateReceiver, activateFilter);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Receivers live only between onResume and onPause; onResume takes a response that arrived
		// while paused from the response cache.
		getActivity().unregisterReceiver(mfaRiskCheckReceiver);
		getActivity().unregisterReceiver(activateReceiver);
	}

	protected void launchProgressDialog(String msg) {
		Bundle args = new Bundle();
		args.putString("dialog_fragment_message", msg);

		DialogFragment progressDialog = (DialogFragment) Fragment.instantiate(
				getActivity(), NfcuProgressDialogFragment.class.getName(),
				args);
		// The progress tag is the one both receivers pass to safeDismissDialogFragment, so
		// renaming it would leave the dialog showing.
		progressDialog
				.show(getFragmentManager(), "progress");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The hosting activity must also be an ActionBarActivity for the title cast that follows.
		super.onActivityCreated(savedInstanceState);
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
				getString(R.string.activate_debit_card));
	}

	private class ActivateDebitCardBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Dismissing first closes the progress dialog on both success and failure.
			AndroidUtils.safeDismissDialogFragment(getFragmentManager(),
					"progress");
			ActivateDebitCard.Response response = OperationIntentFactory
					.getRestResponse((NFCUApplication) context
							.getApplicationContext(),
							ActivateDebitCard.Response.class);

			if (response != null
					&& response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
				// On success the activity receives the card name plus the lowercased expiry text;
				// the string stays empty if expDate fails to parse.
				String card = "";
				try {
					card = selectedCard.getDisplayName()
							+ " "
							+ getString(
									R.string.expires_text,
									dateParser.format(fromSdf
											.parse(selectedCard.expDate)))
									.toLowerCase();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				listener.onFragmentActionListener(
						CardFragment.CONFIRM, card);
			} else {
				// A null or failed response goes to the shared alert dialog factory.
				DialogFragment dialog = dialogFactory.createDialog(response);
				dialog.show(getFragmentManager(),
						"alert");
			}

		}

	}

	private class MFARiskCheckBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			AndroidUtils.safeDismissDialogFragment(getFragmentManager(),
					"progress");

			MFARiskCheckOperation.Response response = OperationIntentFactory
					.getRestResponse((NFCUApplication) context
							.getApplicationContext(),
							MFARiskCheckOperation.Response.class);

			String errorCode = null;

			// On success the chain moves on to activation without further user input.
			if (response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
				// The risk check is handled: onResume must not take its response again.
				((NFCUApplication) getActivity().getApplication()).getRestManager().evictResponse(MFARiskCheckOperation.Response.class);
				launchProgressDialog(getActivity().getResources().getString(R.string.activate_debit_progress));
				getActivity().startService(
						OperationIntentFactory.createIntent(getActivity().getApplicationContext(), activateDebitCardRequest));
				return;
			}
			else {
				// Only the first error code is kept; a null response leaves it null, which leads
				// to the alert below.
				if (response != null
						&& response.riskCheck.errors.length > 0)
					errorCode = response.riskCheck.errors[0].errorCode;

				if (Log.isLoggable(TAG, Log.DEBUG))
					Log.d(TAG,
							"Unsuccessful receipt MFA Risk Check, received error code: "
									+ errorCode);
			}

			// AA05: the member must pass an MFA challenge first
			if (TextUtils.equals(errorCode, "AA05")) {
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "MFARiskCheckOperation.Response failure, requires MFA for member; invoking activity");
				}

				// The challenge runs as an activity for result, carrying the DCA transaction type
				// as a Parcelable extra; onActivityResult picks it up by MFA_CHALLENGE_PRODUCTS
				// and, on RESULT_OK, starts activation.
				Intent challengeIntent = new Intent(context, MFARiskChallengeActivity.class);
				challengeIntent.putExtra("com.navyfedral.android.EXTRA_MFA_TRANS_TYPE",
						(Parcelable) MFARiskCheckOperation.Request.TransType.DCA);
				startActivityForResult(challengeIntent, MFA_CHALLENGE_PRODUCTS);
			} else {
				// Any other failure, including a missing response, shows an alert built from the
				// response.
				DialogFragment dialog = dialogFactory.createDialog(response);

				dialog.show(getFragmentManager(), "alert");
			}

		}

	}

}
