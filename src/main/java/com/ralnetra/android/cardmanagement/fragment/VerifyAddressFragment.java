/*
 * Shows the member's stored mailing address for confirmation during a debit card flow, with intro
 * text chosen by whether the host is the PIN update activity. onCreate loads the cached account
 * details and debit card data and restores the callPressed flag. onCreateView builds the address
 * as HTML and wires two buttons: continue reports the address as verified and records that in
 * ProfileManager, and update asks for confirmation through UpdateAddressDialog. Confirming that
 * dialog, or resuming with callPressed set, evicts the cached debit card info response and returns
 * to ManageDebitCardActivity.
 */
package com.ralnetra.android.cardmanagement.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.rest.AccountDetailsOperation;
import com.ralnetra.android.cardmanagement.activity.ManageDebitCardActivity;
import com.ralnetra.android.cardmanagement.activity.UpdatePINActivity;
import com.ralnetra.android.cardmanagement.common.OnFragmentActionListener;
import com.ralnetra.android.cardmanagement.model.CardFragment;
import com.ralnetra.android.cardmanagement.model.DebitCardData;
import com.ralnetra.android.cardmanagement.rest.DebitCardInfoOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.dialog.fragment.PositiveDialogFragment;
import com.ralnetra.android.manager.profile.ProfileManager;
import com.ralnetra.android.manager.rest.CacheKey;
import com.ralnetra.android.manager.rest.RestManager;

public class VerifyAddressFragment extends NFCUFragment {
	
	/**
	 * Static, so one value is shared by every instance of this fragment in the process; it is also
	 * saved to and restored from the instance state bundle under CALL_PRESSED.
	 */
	private static boolean callPressed = false;
	private static final String CALL_PRESSED = "CALL_PRESSED";
	
	private TextView acctNameView;
	private TextView activateDebitView;
	private Button continueBtn;
	private Button updateBtn;
	private DebitCardData debitCardData;
	private AccountDetailsOperation.Response acctDetailsResponse;

	private OnFragmentActionListener listener;

	/**
	 * Kept as a field because onResume needs it to evict the cached debit card info.
	 */
	private RestManager manager;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		acctDetailsResponse = OperationIntentFactory.getRestResponse((NFCUApplication) getActivity().getApplication(), AccountDetailsOperation.Response.class);
		manager = ((NFCUApplication) getActivity().getApplicationContext()).getRestManager();
        this.debitCardData = (DebitCardData) manager.getData(CacheKey.DEBITCARD_DATA);
        listener = (OnFragmentActionListener)getActivity();
		
        // Only a recreated fragment restores the flag; a new one keeps whatever the static field
        // already holds.
        if (savedInstanceState != null) {
        	callPressed = savedInstanceState.getBoolean(CALL_PRESSED, false);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.verify_address_fragment_view, null, false);

		this.acctNameView = (TextView) view.findViewById(R.id.account_name_view);
		this.activateDebitView = (TextView) view.findViewById(R.id.activateDebitView);
		this.continueBtn = (Button) view.findViewById(R.id.positiveButton);
		this.updateBtn = (Button) view.findViewById(R.id.negativeButton);
		
		this.acctNameView.setText(acctDetailsResponse.accountDetails.data.getDisplayNameWithAccountNumber());

		// get the stored address from debitCardData and display
		DebitCardData.MemberAddress storedAddress = debitCardData.memberAddress;
		// Built as HTML and rendered with Html.fromHtml, so the name and address lines show in
		// bold and are separated by <br/> line breaks.
		StringBuilder addressText = new StringBuilder();
		
		if (getActivity() instanceof UpdatePINActivity) {
			addressText.append(getActivity().getString(R.string.verify_address_text_part1_pin));
		} else {
			addressText.append(getActivity().getString(R.string.verify_address_text_part1_replace_new));
		}
		
		addressText.append("<b>").append(storedAddress.getFormattedName())
			.append("<br/>").append(storedAddress.address1);
		
		// The optional second and third address lines are added only when present, each on its own
		// line.
		if (storedAddress.address2 != null) {
			addressText.append("<br/>").append(storedAddress.address2);
		}
		if (storedAddress.address3 != null) {
			addressText.append("<br/>").append(storedAddress.address3);
		}
		// City, state and zip share one line: city C, state S and zip Z give "C, S Z", only a city
		// gives "C", and only state and zip give "S Z". The closing bold tag and the second text
		// part are appended only when at least one of the three is set.
		if (storedAddress.city != null || storedAddress.state != null || storedAddress.zipCode != null) {
			addressText.append("<br/>");
			if (storedAddress.city != null) {
				addressText.append(storedAddress.city);
				if (storedAddress.state != null || storedAddress.zipCode != null) {
					addressText.append(", ");
				}
			}
			if (storedAddress.state != null) {
				addressText.append(storedAddress.state).append(" ");
			}
			if (storedAddress.zipCode != null) {
				addressText.append(storedAddress.zipCode);
			}
			addressText.append("</b>" + getActivity().getString(R.string.verify_address_text_part2));
		}
		
		activateDebitView.setText(Html.fromHtml(addressText.toString()));

		this.continueBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					
	    			// Reports "Verified" under ADDRESS, then marks the address as verified in
	    			// ProfileManager.
	    			listener.onFragmentActionListener(CardFragment.ADDRESS, "Verified");
	    			ProfileManager.setAddressVerified(true);
	    	}
		});
		
		// The negative button serves as the update action, so its label is replaced.
		updateBtn.setText(R.string.update_text);
		this.updateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Bundle args = new Bundle();
				args.putString("dialog_fragment_title", getString(R.string.address_update_title));
				args.putString("dialog_fragment_negative_button_text", getString(R.string.cancel_text));
				args.putString("dialog_fragment_positive_button_text", getString(R.string.ok_text));
				args.putString("dialog_fragment_message", getString(R.string.address_update_message));
				
				// The OK choice is handled by UpdateAddressDialog's positive callback.
				DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(), UpdateAddressDialog.class.getName(), args);
				dialog.show(getFragmentManager(), "alert");
        	}
		});
		
		return view;
	}
	

	/**
	 * Confirmation dialog for updating the address. It is a static nested class so the framework
	 * can recreate it by class name, as Fragment.instantiate does here. Its OK action evicts the
	 * cached DebitCardInfoOperation response and starts ManageDebitCardActivity with
	 * FLAG_ACTIVITY_CLEAR_TOP, which closes any activities above an existing instance.
	 */
	public static class UpdateAddressDialog extends PositiveDialogFragment {
		@Override
		public DialogInterface.OnClickListener getPositiveCallback() {
			return new DialogInterface.OnClickListener(){
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	RestManager rm = ((NFCUApplication) getActivity().getApplicationContext()).getRestManager();
	            	rm.evictResponse(DebitCardInfoOperation.Response.class);

		      	    Intent startMainActivity = new Intent(getActivity(), ManageDebitCardActivity.class);
					startMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(startMainActivity);
	            }
	        };
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Logs a page view on every resume, including returns from other screens.
		AnalyticsTracker.trackPageView(getActivity(), "m:and:accntdet:manage:debit:verifyaddress");
		// Performs the same reset as the update dialog's OK action; clearing the flag afterwards
		// stops it from repeating on the next resume.
		if (callPressed) {
			manager.evictResponse(DebitCardInfoOperation.Response.class);
    	    Intent startMainActivity = new Intent(getActivity(), ManageDebitCardActivity.class);
			startMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(startMainActivity);
			callPressed = false;
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that onCreate can restore it after the fragment is recreated.
		outState.putBoolean(CALL_PRESSED, callPressed);
	}
}
