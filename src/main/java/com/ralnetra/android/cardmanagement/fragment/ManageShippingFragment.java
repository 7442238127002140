/*
 * Lets the user choose standard or expedited shipping for a debit card and passes the choice back
 * to the hosting activity. onCreate pulls the cached account details, debit card info and debit
 * card data from the application, and onCreateView then reads the expedited fee, builds the view
 * and wires two radio buttons that keep each other exclusive while updating the shipping field.
 * The chosen value is restored from saved state or arguments under EXTRA_SHIPPING_CHOSEN and
 * written back in onSaveInstanceState. Continue either reports the choice through
 * OnFragmentActionListener or, for expedited shipping with no account able to pay the fee, shows
 * an alert instead.
 */
package com.ralnetra.android.cardmanagement.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.rest.AccountDetailsOperation;
import com.ralnetra.android.cardmanagement.activity.DebitCardFAQActivity;
import com.ralnetra.android.cardmanagement.activity.ReplaceDebitCardActivity;
import com.ralnetra.android.cardmanagement.common.OnFragmentActionListener;
import com.ralnetra.android.cardmanagement.model.CardFragment;
import com.ralnetra.android.cardmanagement.model.DebitCardData;
import com.ralnetra.android.cardmanagement.rest.DebitCardInfoOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.manager.rest.CacheKey;
import com.ralnetra.android.manager.rest.RestManager;
import com.ralnetra.android.model.Account;

import java.text.DecimalFormat;

public class ManageShippingFragment extends NFCUFragment {
	
	private TextView acctNameView;
	private TextView expediteShippingFee;
	private Button continueBtn;
	private Button cancelBtn;
	private RadioButton expeditedRad;
	private RadioButton standardRad;
	private TextView faqButton;
	private DebitCardData debitCardData;
	
	/**
	 * Current choice, "Standard" or "Expedited"; it starts as standard and is what continue
	 * reports and onSaveInstanceState stores.
	 */
	private String shipping = "Standard";
	/**
	 * Set in onCreateView and used both for the fee label and for the eligibility check when
	 * continue is pressed.
	 */
	private double expeditedFee;

	private AccountDetailsOperation.Response acctDetailsResponse;
	private DebitCardInfoOperation.Response  debitCardResponse;
	private OnFragmentActionListener listener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   acctDetailsResponse = OperationIntentFactory.getRestResponse((NFCUApplication) getActivity().getApplication(), AccountDetailsOperation.Response.class);
	   debitCardResponse = OperationIntentFactory.getRestResponse((NFCUApplication) getActivity().getApplication(), DebitCardInfoOperation.Response.class);
	   RestManager manager = ((NFCUApplication) getActivity().getApplication()).getRestManager();
	   this.debitCardData = (DebitCardData) manager.getData(CacheKey.DEBITCARD_DATA);
	   // The hosting activity must implement OnFragmentActionListener, otherwise this cast throws
	   // ClassCastException.
	   listener = (OnFragmentActionListener) getActivity(); 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.manage_shipping_view, null, false);
		
		// get the appropriate fee
		if (getActivity() instanceof ReplaceDebitCardActivity) {
			// Hosts that are ReplaceDebitCardActivity charge replaceExistingFee, and every other
			// host falls through to requestNewFee.
			expeditedFee = debitCardResponse.debitCardInfo.data.replaceExistingFee;
		} else {
			expeditedFee =  debitCardResponse.debitCardInfo.data.requestNewFee;
		} 
		
		//Initialize
		this.acctNameView = (TextView) view.findViewById(R.id.account_name_view);
		this.expediteShippingFee = (TextView) view.findViewById(R.id.expediteShippingFee);
		this.faqButton = (TextView) view.findViewById(R.id.faqButton);
		this.continueBtn = (Button) view.findViewById(R.id.positiveButton);
		this.cancelBtn = (Button) view.findViewById(R.id.negativeButton);
		this.standardRad = (RadioButton) view.findViewById(R.id.standardShippingRad);
		this.expeditedRad = (RadioButton) view.findViewById(R.id.expeditedShippingRad);
		
		// A fee of 1234.5 gives the label "Expedited ($1,234.50)", and a fee of 0 gives "Expedited
		// ($0.00)".
		String formatted = "Expedited (" + new DecimalFormat("$#,##0.00").format(expeditedFee) + ")";
		this.expediteShippingFee.setText(formatted);
		
		// Each listener unchecks the other button when its own becomes checked, which keeps one
		// choice selected and shipping in step with it; uncheck events are ignored, so the pair do
		// not keep toggling each other.
		standardRad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
					if (isChecked) {
						expeditedRad.setChecked(false);
						shipping = "Standard";
					}
				}
		});
		
		expeditedRad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						standardRad.setChecked(false);
						shipping = "Expedited";
					}
				}
		});
		
		// set account name and number
		this.acctNameView.setText(acctDetailsResponse.accountDetails.data.getDisplayNameWithAccountNumber());

		Bundle bundle = null;
		
		// Saved state takes priority over the fragment arguments, so a choice made before
		// recreation wins over the one the activity passed in.
		if (savedInstanceState != null) {
			bundle = savedInstanceState;
		} else if (getArguments() != null) {
			bundle = this.getArguments();
		}
		
		if (bundle != null) {
			// Any value other than "Standard" (case ignored) selects expedited. With neither
			// bundle present the buttons keep their layout state and shipping stays "Standard".
			if (bundle.getString("EXTRA_SHIPPING_CHOSEN").equalsIgnoreCase("Standard")) {
					standardRad.setChecked(true);
					expeditedRad.setChecked(false);
					shipping = "Standard";
				} else {
					expeditedRad.setChecked(true);
					standardRad.setChecked(false);
					shipping = "Expedited";
				}
			}
		
		this.continueBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Expedited shipping is allowed only if some eligible account is ship-charge
				// eligible and has an available balance of at least the fee; with a fee of 25, a
				// balance of 20 does not qualify and a balance of 25 does.
				boolean expediteElig = false;
				for (Account account : debitCardData.eligibleAccounts) {
					if (account.shipChargeEligible && account.availableBalance >= expeditedFee) {
						expediteElig = true;
						break;
					}
				}
				
				// Standard shipping always proceeds. Expedited shipping with no paying account
				// shows an OK dialog and leaves the user on this screen.
				if (!expediteElig && shipping == "Expedited") {
					Bundle args = new Bundle();
					args.putString("dialog_fragment_title", getString(R.string.ship_charge_ineligible_title));
					args.putString("dialog_fragment_message", getString(R.string.ship_charge_ineligible_message));
					DialogFragment shipDialog = (DialogFragment) Fragment.instantiate(getActivity(), OkDialogFragment.class.getName(), args);
					shipDialog.show(getFragmentManager(), "alert");
				} else {
					listener.onFragmentActionListener(CardFragment.SHIPPING_MANAGER, shipping);
				}
			}
		});

		this.cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null value tells the activity that the user backed out without choosing.
				listener.onFragmentActionListener(CardFragment.SHIPPING_MANAGER, null);
			}});
		
		this.faqButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DebitCardFAQActivity.class);
				// Tells the FAQ screen which section to open.
				intent.putExtra("EXTRA_FAQ_TYPE", "EXTRA_FAQ_SHIPPING");
	            startActivity(intent);
			}

			});
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        // Read back in onCreateView through savedInstanceState under the same key.
        outState.putString("EXTRA_SHIPPING_CHOSEN", shipping);
	}
}
