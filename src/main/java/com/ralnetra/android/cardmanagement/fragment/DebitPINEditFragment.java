/*
 * Collects a 4-digit PIN twice and hands it to the host activity. The continue button becomes
 * enabled only when both fields hold exactly 4 characters. Both continue and the keyboard Done
 * action compare the two values, then either report the PIN through OnFragmentActionListener with
 * CardFragment.PIN_EDITOR or mark both fields with an error. Cancel reports null instead of a PIN.
 * The fields can be prefilled from the "EXTRA_PIN_CREATED" argument, and a PIN FAQ link appears
 * only under UpdatePINActivity.
 */
package com.ralnetra.android.cardmanagement.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.rest.AccountDetailsOperation;
import com.ralnetra.android.cardmanagement.activity.DebitCardFAQActivity;
import com.ralnetra.android.cardmanagement.activity.UpdatePINActivity;
import com.ralnetra.android.cardmanagement.common.OnFragmentActionListener;
import com.ralnetra.android.cardmanagement.model.CardFragment;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.view.SearchErrorEditText;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;

/**
 * Fragment for the PIN editor screen of the debit card manager
 *
 */
public class DebitPINEditFragment extends NFCUFragment {

	private AccountDetailsOperation.Response acctDetailsResponse;
	private TextView acctNameView;
	private SearchErrorEditText pin;
	private SearchErrorEditText confirmPin;
	private OnFragmentActionListener listener;
	private Button continueBtn;
	private Button cancelBtn;
	private TextView faqButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		acctDetailsResponse = OperationIntentFactory.getRestResponse(((NFCUApplication) getActivity().getApplication()), AccountDetailsOperation.Response.class);

		// The host activity must implement OnFragmentActionListener; if it does not, this cast
		// throws when the fragment is created.
		listener = (OnFragmentActionListener) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.debit_pin_edit_view, null, false);

		acctNameView = (TextView) rootView.findViewById(R.id.account_name_view);
		faqButton = (TextView) rootView.findViewById(R.id.faqButton);
		
		// Only UpdatePINActivity shows the FAQ link, which opens DebitCardFAQActivity with the PIN
		// FAQ type extra.
		if (getActivity() instanceof UpdatePINActivity) {
			faqButton.setVisibility(View.VISIBLE);
			faqButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent faqActivity = new Intent(getActivity(), DebitCardFAQActivity.class);
					faqActivity.putExtra("EXTRA_FAQ_TYPE", "EXTRA_FAQ_PIN");
					startActivity(faqActivity);
				}
			});
		}
		
		acctNameView.setText(acctDetailsResponse.accountDetails.data.getDisplayNameWithAccountNumber());
		pin = (SearchErrorEditText) rootView.findViewById(R.id.firstEnterPasscodeEditText);
		confirmPin = (SearchErrorEditText) rootView.findViewById(R.id.secondEnterPasscodeEditText);
		
		// Setting the Done action routes the keyboard's submit through actionList, so it gets the
		// same checks as the continue button.
		confirmPin.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
		confirmPin.getEditText().setOnEditorActionListener(actionList);
		
		//Continue button is disabled until user enters 4 digits in each box
		continueBtn = (Button) rootView.findViewById(R.id.positiveButton);
		continueBtn.setEnabled(false);

		cancelBtn = (Button) rootView.findViewById(R.id.negativeButton);
		
		continueBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields already hold 4 characters when this button is enabled, so only
				// equality is checked here. On a mismatch, both fields show the error and focus
				// moves to the confirm field for retyping.
				if (pin.getETValue().equals(confirmPin.getETValue())) {
					listener.onFragmentActionListener(CardFragment.PIN_EDITOR, pin.getETValue());
					AndroidUtils.hideKeyboard(getActivity());
				} else {
					pin.showError(getActivity().getString(R.string.pin_error_message));
					confirmPin.showError(getActivity().getString(R.string.pin_error_message));
					confirmPin.getEditText().requestFocus();
				}
			}
		});
	
		//if the cancel button is clicked the listener is notified without a PIN
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onFragmentActionListener(CardFragment.PIN_EDITOR, null);
			}
		});
		
		// The same watcher is attached to both fields, so the button state is recomputed whichever
		// one changes.
		pin.getEditText().addTextChangedListener(pinWatcher);
		confirmPin.getEditText().addTextChangedListener(pinWatcher);

		//sets both edit texts to the previously created PIN
		if (savedInstanceState == null && getArguments() != null) {
			// Prefilling is skipped when savedInstanceState exists, so a recreated fragment does
			// not overwrite the fields with the argument value.
			pin.setETValue(getArguments().getString("EXTRA_PIN_CREATED"));
			confirmPin.setETValue(getArguments().getString("EXTRA_PIN_CREATED"));
		}

		return rootView;
	}

	/**
	 * Returns true only for Done with both fields complete. For other actions, or when a field is
	 * incomplete, it returns false, leaving the editor's default handling in place.
	 */
	private TextView.OnEditorActionListener actionList = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
			boolean handled = false;

			if (actionId == EditorInfo.IME_ACTION_DONE) {
				//checks to make sure both text fields have 4 digits and that they are equivalent
				if (pin.getETValue().length() == 4 && confirmPin.getETValue().length() == 4) {
					handled = true;
					if (pin.getETValue().equals(confirmPin.getETValue())) {
						listener.onFragmentActionListener(CardFragment.PIN_EDITOR, pin.getETValue());
						AndroidUtils.hideKeyboard(getActivity());
					} else {
						pin.showError(getActivity().getString(R.string.pin_error_message));
						confirmPin.showError(getActivity().getString(R.string.pin_error_message));
						confirmPin.getEditText().requestFocus();
					}
				}
				else {
					// Incomplete input shows an OkDialogFragment, which reads its title and
					// message from these argument keys, under the tag "alert".
					Bundle arguments = new Bundle();
					arguments.putString("dialog_fragment_title", getString(R.string.profile_invalid_character_dialog_title));
					arguments.putString("dialog_fragment_message", getString(R.string.add_biller_form_not_complete_message));
					
					DialogFragment okDialogFragment = (DialogFragment) Fragment.instantiate(getActivity(), OkDialogFragment.class.getName(), arguments);
					okDialogFragment.show(getFragmentManager(), "alert");
				}
			}

			return handled;
		}
	};

	/**
	 * Shared by both PIN fields to clear errors and keep the continue button in step with the two
	 * lengths.
	 */
	TextWatcher pinWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			//Clears the error messages when a single character is typed or deleted
			if (count == 1 || count == 0) {
				confirmPin.hideError();
				pin.hideError();
			}
			//checks to make sure both text fields have 4 digits and enables or disables continue button accordingly
			continueBtn.setEnabled(confirmPin.getEditText().getText().length() != 4 || pin.getEditText().getText().length() != 4 ? false : true);
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};


}
