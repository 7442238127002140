/*
 * Offers two choices for the debit card PIN and passes the choice to the host activity. It shows
 * the account name from the cached account details response. Tapping the create option reports
 * CardFragment.PIN_MANAGER with "edit", and the existing option reports it with null; the host
 * decides what screen follows.
 */
package com.ralnetra.android.cardmanagement.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.rest.AccountDetailsOperation;
import com.ralnetra.android.cardmanagement.common.OnFragmentActionListener;
import com.ralnetra.android.cardmanagement.model.CardFragment;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.OperationIntentFactory;

/**
 * Fragment for the PIN manager screen of the debit card screens
 * 
 */
public class DebitPINManageFragment extends NFCUFragment {

	private AccountDetailsOperation.Response acctDetailsResponse;
	private TextView acctNameView;
	private TextView existingView;
	private TextView createView;
	private OnFragmentActionListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		acctDetailsResponse = OperationIntentFactory.getRestResponse(((NFCUApplication) getActivity().getApplication()), AccountDetailsOperation.Response.class);

		// The host activity must implement OnFragmentActionListener, or this cast fails during
		// creation.
		listener = (OnFragmentActionListener) getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.debit_pin_manage_fragment, null, false);

		acctNameView = (TextView) rootView.findViewById(R.id.account_name_view);
		existingView = (TextView) rootView.findViewById(R.id.existing);
		createView = (TextView) rootView.findViewById(R.id.create);
		

		acctNameView.setText(acctDetailsResponse.accountDetails.data.getDisplayNameWithAccountNumber());

		createView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The host tells the two choices apart by this value: "edit" for creating a PIN
				// and null for keeping the existing one.
				listener.onFragmentActionListener(CardFragment.PIN_MANAGER, "edit");
			}
		});

		existingView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onFragmentActionListener(CardFragment.PIN_MANAGER, null);
			}
		});

		return rootView;
	}

}
