package com.ralnetra.android.transfers.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ralnetra.android.R;
import com.ralnetra.android.common.util.UpdateFragmentListener;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;

import java.util.regex.Pattern;

/**
 * Dialog with two number pickers for choosing the payment days
 */
public class NumberPickerDialogFragment extends DialogFragment {

	/**
	 * Inclusive bounds the up and down buttons keep each picker within; the typed-text filter
	 * below also stops at 31.
	 */
	public static final String EXTRA_PICKER_1_NUMBER_FLAG = "com.ralnetra.android.EXTRA_PICKER_1_NUMBER_FLAG";
	public static final String EXTRA_PICKER_2_NUMBER_FLAG = "com.ralnetra.android.EXTRA_PICKER_2_NUMBER_FLAG";
	public static final String NUMBER_PICKERS_DIALOG_TAG = "NumberPickersDialogTag";
	public static final int MAX_NUM = 31;
	public static final int MIN_NUM = 1;

	/**
	 * Placeholders only; onCreate always overwrites both from the arguments.
	 */
	private int picker1Number = 1;
	private int picker2Number = 1;

	private UpdateFragmentListener pickerListener;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement UpdateFragmentListener, since the apply button hands
		// the selection to it.
		try {
			pickerListener = (UpdateFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() 
					+ " must implement OnPickerSelectionListener interface");
		}
	}	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be set before the fragment is created; a missing key reads as 0, and that
		// 0 is what the field shows.
		picker1Number = getArguments().getInt(EXTRA_PICKER_1_NUMBER_FLAG);
		picker2Number = getArguments().getInt(EXTRA_PICKER_2_NUMBER_FLAG);
	}	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View dialogView = inflater.inflate(
				R.layout.transfer_details_payment_days_picker_layout, container, false);

		final ImageButton picker1Up = (ImageButton) dialogView.findViewById(R.id.number_up_button_1);
		final ImageButton picker1Down = (ImageButton) dialogView.findViewById(R.id.number_down_button_1);
		final ImageButton picker2Up = (ImageButton) dialogView.findViewById(R.id.number_up_button_2);
		final ImageButton picker2Down = (ImageButton) dialogView.findViewById(R.id.number_down_button_2);
		final EditText picker1Edit = (EditText) dialogView.findViewById(R.id.text_1);
		final EditText picker2Edit = (EditText) dialogView.findViewById(R.id.text_2);
		Button applyButton = (Button) dialogView.findViewById(R.id.applyButton);

		applyButton.setOnClickListener(new View.OnClickListener() {

			// Checks run in order: empty, then zero, then equal. The dialog closes only when all
			// three pass; every other path leaves it open behind an OkDialogFragment alert tagged
			// "alert".
			@Override
			public void onClick(View v) {
				//Check to make sure neither edit text is empty
				if ((!TextUtils.isEmpty(picker1Edit.getText()) && !TextUtils.isEmpty(picker2Edit.getText()))) {
					//Check to make sure the numbers don't equal zero
					if(Integer.parseInt(picker1Edit.getText().toString()) != 0 && Integer.parseInt(picker2Edit.getText().toString()) != 0) {
						//Check to make sure the numbers don't match
						if(Integer.parseInt(picker1Edit.getText().toString()) == Integer.parseInt(picker2Edit.getText().toString())){
							//If the numbers match, display an alert
							Bundle args = new Bundle();
							args.putString("dialog_fragment_title",
									getString(R.string.transfer_details_picker_numbers_cannot_match_title));
							args.putString("dialog_fragment_message", 
									getString(R.string.transfer_details_picker_numbers_cannot_match_text));
							DialogFragment dialog = (DialogFragment) Fragment.instantiate(
									getActivity(), OkDialogFragment.class.getName(),
									args);
							dialog.show(getFragmentManager(), "alert");
						}else{
							//The numbers don't match, so pass the selection on
							Bundle selection = new Bundle();
							selection.putInt(EXTRA_PICKER_1_NUMBER_FLAG, 
									Integer.parseInt(picker1Edit.getText().toString()));
							selection.putInt(EXTRA_PICKER_2_NUMBER_FLAG, 
									Integer.parseInt(picker2Edit.getText().toString()));
							// The listener gets both days under the same keys this fragment reads
							// its arguments from.
							pickerListener.updateFragment(selection);
							dismiss();
						}
					} else{
						//If a number is zero, point out the allowed range to the user
						Bundle args = new Bundle();
						args.putString("dialog_fragment_title",
								getString(R.string.transfer_details_picker_number_range_title));
						args.putString("dialog_fragment_message", 
								getString(R.string.transfer_details_picker_number_range_text));
						DialogFragment dialog = (DialogFragment) Fragment.instantiate(
								getActivity(), OkDialogFragment.class.getName(),
								args);
						dialog.show(getFragmentManager(), "alert");
					}
				} else{
					//If the edit text is empty display an alert
					Bundle args = new Bundle();
					args.putString("dialog_fragment_title",
							getString(R.string.transfer_details_picker_empty_text_title));
					args.putString("dialog_fragment_message", 
							getString(R.string.transfer_details_picker_number_range_text));
					DialogFragment dialog = (DialogFragment) Fragment.instantiate(
							getActivity(), OkDialogFragment.class.getName(),
							args);
					dialog.show(getFragmentManager(), "alert");
				}


			}
		});

		// Initial values are written before the watchers are attached, so the filter does not run
		// on them.
		picker1Edit.setText(picker1Number + "");
		picker2Edit.setText(picker2Number + "");
		
		//Add the TextWatcher so we specify what can be written in the EditTexts
		picker1Edit.addTextChangedListener(new NumberPickerTextWatcher());
		picker2Edit.addTextChangedListener(new NumberPickerTextWatcher());

		// Stepping skips the other picker's value so the two days never match. Example: 5 with the
		// other at 6 becomes 7; 30 with the other at 31 reaches 32, is pulled back to 30 and does
		// not move.
		picker1Up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//Check to make sure what is currently in the edit text is not empty
				if(!TextUtils.isEmpty(picker1Edit.getText())) {
					int currentNum = Integer.parseInt(picker1Edit.getText().toString());
					if(currentNum < MAX_NUM) {
						++currentNum;
						if(!TextUtils.isEmpty(picker2Edit.getText())) {
							if(currentNum == Integer.parseInt(picker2Edit.getText().toString()))
								++currentNum;
							if(currentNum > MAX_NUM)
								currentNum = currentNum - 2;
						}
					}
					picker1Edit.setText(currentNum + "");
				}else if(!TextUtils.isEmpty(picker2Edit.getText())) {
					//If the current edit text is empty, and the other one is not, and it is not equal one,
					//set the current edit text to 1
					if(Integer.parseInt(picker2Edit.getText().toString()) != 1)
						picker1Edit.setText(MIN_NUM + "");
					else
						picker1Edit.setText((MIN_NUM + 1) + "");
				} else {
					picker1Edit.setText(MIN_NUM + "");
				}
			}
		});

		// Mirror of the up step. Example: 3 with the other at 2 becomes 1; 2 with the other at 1
		// reaches 0, is pushed back to 2 and does not move.
		picker1Down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isCurrentNumNull = TextUtils.isEmpty(picker1Edit.getText());
				if(!isCurrentNumNull){
					int currentNum = Integer.parseInt(picker1Edit.getText().toString());
					if(currentNum > MIN_NUM ) {
						--currentNum;
						if(!TextUtils.isEmpty(picker2Edit.getText())) {
							if(currentNum == Integer.parseInt(picker2Edit.getText().toString()))
								--currentNum;
							if(currentNum < MIN_NUM)
								currentNum = currentNum + 2;
						}
					}
					picker1Edit.setText(currentNum + "");
				}else if(!TextUtils.isEmpty(picker2Edit.getText())) {
					if(Integer.parseInt(picker2Edit.getText().toString()) != 1)
						picker1Edit.setText(MIN_NUM + "");
					else
						picker1Edit.setText((MIN_NUM + 1) + "");
				} else {
					picker1Edit.setText(MIN_NUM + "");
				}
			}
		});

		// Same rules as the first picker's up button, with the roles of the two fields swapped.
		picker2Up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isCurrentNumNull = TextUtils.isEmpty(picker2Edit.getText());
				if(!isCurrentNumNull){
					int currentNum = Integer.parseInt(picker2Edit.getText().toString());
					if(currentNum < MAX_NUM ) {
						++currentNum;
						if(!TextUtils.isEmpty(picker1Edit.getText())) {
							if(currentNum == Integer.parseInt(picker1Edit.getText().toString()))
								++currentNum;
							if(currentNum > MAX_NUM)
								currentNum = currentNum - 2;
						}
					}
					picker2Edit.setText(currentNum + "");
				}else if(!TextUtils.isEmpty(picker1Edit.getText())) {
					if(Integer.parseInt(picker1Edit.getText().toString()) != 1)
						picker2Edit.setText(MIN_NUM + "");
					else
						picker2Edit.setText((MIN_NUM + 1) + "");
				} else {
					picker2Edit.setText(MIN_NUM + "");
				}
			}
		});

		// Same rules as the first picker's down button, with the roles of the two fields swapped.
		picker2Down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//Check to make sure what is currently in the edit text is not empty
				if(!TextUtils.isEmpty(picker2Edit.getText())) {
					int currentNum = Integer.parseInt(picker2Edit.getText().toString());
					if(currentNum > MIN_NUM) {
						--currentNum;
						if(!TextUtils.isEmpty(picker1Edit.getText())) {
							if(currentNum == Integer.parseInt(picker1Edit.getText().toString()))
								--currentNum;
							if(currentNum <  MIN_NUM)
								currentNum = currentNum + 2;
						}
					}
					picker2Edit.setText(currentNum + "");
				}else if(!TextUtils.isEmpty(picker1Edit.getText())) {
					//If the current edit text is empty, and the other one is not, and it is not equal one,
					//set the current edit text to 1
					if(Integer.parseInt(picker1Edit.getText().toString()) != 1)
						picker2Edit.setText(MIN_NUM + "");
					else
						picker2Edit.setText((MIN_NUM + 1) + "");
				} else {
					picker2Edit.setText(MIN_NUM + "");
				}
			}
		});

		getDialog().setTitle(R.string.transfer_details_payment_days_dialog_title);

		return dialogView;
	}
	
	/**
	 * TextWatcher for the pickers in this dialog fragment
	 *
	 */
	class NumberPickerTextWatcher implements TextWatcher{

		//A regex pattern used to validate user input in the pickers
		private final Pattern pickerLimit = Pattern.compile("^|[0-2]?[0-9]?$|[3][0-1]?$");

		/**
		 * matches() needs the whole text to fit. Empty text, 0–29 (with an optional leading 0–2
		 * digit), "3", "30" and "31" pass. Every accepted value is all digits, so the parseInt
		 * calls above get numeric text.
		 */
		private boolean isValid(CharSequence s){
			return pickerLimit.matcher(s).matches();
		}

		@Override
		public void afterTextChanged(Editable s) {
			// An invalid two-character entry such as "35" is cut back to its first digit, "3". The
			// clear and append fire this watcher again, and that pass stops because the single
			// digit is valid.
			if(!isValid(s)){
				if(s.length() == 2){
					String temp = s.toString();
					s.clear();
					//Sets the text to everything the user has entered but the last digit
					s.append(temp.subSequence(0, 1));
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			//Do nothing
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			//Do nothing
		}
	}
}
