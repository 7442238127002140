package com.ralnetra.android.cardmanagement.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.rest.AccountDetailsOperation;
import com.ralnetra.android.cardmanagement.activity.ManageDebitCardActivity;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.OperationIntentFactory;

/**
 * Last step of the activation flow: tells the member which card was activated.
 */
public class ActivateConfirmationFragment extends NFCUFragment {

	private AccountDetailsOperation.Response acctDetailsResponse;
	/**
	 * The activated card as "name expires mm/yy", passed by the host in EXTRA_DEBIT_INFO.
	 */
	private String debitInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		acctDetailsResponse = OperationIntentFactory.getRestResponse(
				(NFCUApplication) getActivity().getApplication(),
				AccountDetailsOperation.Response.class);
		debitInfo = getArguments().getString("EXTRA_DEBIT_INFO");
	}

	/**
	 * Reuses the confirm step's layout: the summary names the card, the positive button returns to
	 * debit card management and the negative button is hidden.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activate_debit_card_confirm_view, null, false);

		TextView acctNameView = (TextView) v.findViewById(R.id.account_name_view);
		TextView activateSummary = (TextView) v.findViewById(R.id.activateSummary);
		Button doneBtn = (Button) v.findViewById(R.id.positiveButton);
		Button cancelBtn = (Button) v.findViewById(R.id.negativeButton);

		acctNameView.setText(acctDetailsResponse.accountDetails.data
				.getDisplayNameWithAccountNumber());

		StringBuilder summaryText = new StringBuilder();
		summaryText.append(getActivity().getString(R.string.congratulations))
				.append("<br/> <b>").append(debitInfo).append(".</b>");
		activateSummary.setText(Html.fromHtml(summaryText.toString()));

		cancelBtn.setVisibility(View.GONE);
		doneBtn.setText(R.string.ok_text);
		doneBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), ManageDebitCardActivity.class);
				// CLEAR_TOP finishes the activation flow above the existing management screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getActivity().startActivity(intent);
			}
		});

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
				getString(R.string.confirmation_text));
	}
}
