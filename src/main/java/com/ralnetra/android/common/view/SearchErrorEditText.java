/*
 * Wraps an EditText in a RelativeLayout with an optional red error label shown beneath it,
 * configured from the ErrorEditText XML attributes. The constructor reads input type, maximum
 * length, allowed characters, whether errors are enabled and the hint into fields, then
 * createViews builds both children from those fields, so the fields must be filled first.
 * showError and hideError track the error in errorShowing and errorMessage, which errorWatcher
 * clears as the user types. Text and error are saved in a Bundle and restored, with the error
 * shown again after the children restore their own state.
 */
package com.ralnetra.android.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.util.AndroidUtils;

public class SearchErrorEditText extends RelativeLayout {

	private EditText textInput;
	private TextView errorLabel;

	private boolean errorShowing = false;
	private String errorMessage = "";

	/**
	 * Defaults used when the matching XML attribute is absent.
	 */
	protected int maxLength = 32;
	protected boolean errorEnabled = true;
	protected int inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
	protected String hint = "";
	protected String digits = null;

	private static final String SAVED_STRING = "SAVED_STRING";
	private static final String ERROR_SHOWING = "ERROR_SHOWING";
	private static final String ERROR_MESSAGE = "ERROR_MESSAGE";

	private static final String INSTANCESTATE = "INSTANCESTATE";

	/**
	 * Hides a showing error when fewer than two characters are entered at once
	 */
	private TextWatcher errorWatcher = new TextWatcher(){
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// A deletion has count 0 and one typed key has count 1, so both hide the error; a
			// paste or setText of two or more characters leaves it showing.
			if(errorShowing && count < 2) hideError();
		}
	};

	public SearchErrorEditText(Context context) {
		this(context, null);
	}

	@SuppressLint("NewApi")
	private void createViews(Context context){
		// The label's layout rules below refer to this id, so it is set before they are added.
		textInput.setId(getId()+R.id.searcherror_editText);
		RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textInput.setLayoutParams(inputParams);
		addView(textInput);
		textInput.setInputType(inputType);
		textInput.setMaxLines(1);
		textInput.setHint(hint);
		textInput.setTypeface(Typeface.SANS_SERIF);
		textInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		// With digits set, only its characters are accepted, while getInputType keeps the keyboard
		// type from inputType rather than the listener's own numeric type.
		if(digits != null)
			textInput.setKeyListener(new DigitsKeyListener() {
			
				@Override
				public int getInputType() {
					return inputType;
				}
				
				@Override
				protected char[] getAcceptedChars() {
					// Copies the digits string into a new char array each time the listener asks
					// for the accepted set.
					char[] acceptedDigits = new char[digits.length()];
					for(int i = 0; i < acceptedDigits.length; i++) 
						acceptedDigits[i] = digits.charAt(i);
					
					return acceptedDigits;
				}
			});

		textInput.addTextChangedListener(errorWatcher);
		// This replaces any filters already set; addInputFilter appends to this array so the
		// length limit stays in place.
		textInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				maxLength) });
		// With errorEnabled false, errorLabel stays null and showError and hideError leave it out.
		if (errorEnabled) {
			errorLabel = new TextView(context);
			errorLabel.setId(getId()+R.id.searcherror_textView);
			// Placeholder text; the label stays hidden until showError sets the real message.
			errorLabel.setText("NA");
			errorLabel.setTextSize(12.0f);
			errorLabel.setTextColor(getResources().getColor(R.color.nfcu_red));

			RelativeLayout.LayoutParams errorLabelParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			errorLabelParams.addRule(RelativeLayout.ALIGN_LEFT, textInput.getId());
			errorLabelParams.setMargins(
					(int) AndroidUtils.getPixelfromDips(5.0f, context), 0, 0, 0);
			errorLabelParams.addRule(RelativeLayout.BELOW, textInput.getId());
			errorLabel.setLayoutParams(errorLabelParams);
			errorLabel.setVisibility(TextView.GONE);

			addView(errorLabel);
		}
	}
	
	public SearchErrorEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		textInput = new EditText(context);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ErrorEditText);
		
		// Only attributes actually given in XML are visited, so every other field keeps its
		// default.
		int n = a.getIndexCount();
		
		// attribute indexes within R.styleable.ErrorEditText
		for(int i = 0; i < n; i++){
			int attr = a.getIndex(i);
			
			switch(attr){
			case 0:
				inputType = a.getInt(attr, InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				break;
			case 1:
				maxLength = a.getInt(attr, 32);
				break;
			case 2:
				digits = a.getString(attr);
				break;
			case 3:
				errorEnabled = a.getBoolean(attr, true);
				break;
			case 4:
				hint = a.getString(attr);
				break;
			}
		}
		a.recycle();
		
		// Runs after the loop and recycle so the views are built from the resolved attribute
		// values.
		createViews(context);
	}

	/**
	 * Copies the current filters into an array one longer and puts the new one last, so
	 * [LengthFilter] becomes [LengthFilter, filter].
	 */
	public void addInputFilter(InputFilter filter){
		InputFilter[] oldFilters = getEditText().getFilters();
		InputFilter[] newFilters = new InputFilter[oldFilters.length+1];
		for(int i = 0; i < oldFilters.length; i++) 
			newFilters[i] = oldFilters[i];
		
		newFilters[newFilters.length-1] = filter;
		
		getEditText().setFilters(newFilters);
	}

	public EditText getEditText() {
		return textInput;
	}

	public TextView getTextView() {
		// Null when errorEnabled was false.
		return errorLabel;
	}

	public String getETValue(){
		return textInput.getText().toString();
	}
	
	public void setETValue(String value){
		if(value != null) textInput.setText(value);
	}
	
	public void showError(String message) {
		// The message and flag are kept even with no label, so they are still saved and restored
		// with the view's state.
		errorMessage = message;
		errorShowing = true;
		if (errorLabel == null) return;
		errorLabel.setText(message);
		errorLabel.setVisibility(TextView.VISIBLE);
	}

	public void hideError() {
		if (errorLabel != null) errorLabel.setVisibility(TextView.GONE);
		errorMessage = "";
		errorShowing = false;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		// The parent's own state is nested under INSTANCESTATE so onRestoreInstanceState can hand
		// it back to super unchanged.
		bundle.putParcelable(INSTANCESTATE, super.onSaveInstanceState());
		bundle.putString(SAVED_STRING, textInput.getText().toString());
		bundle.putBoolean(ERROR_SHOWING, errorShowing);
		bundle.putString(ERROR_MESSAGE, errorMessage);
		return bundle;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle b = (Bundle) state;
			errorShowing = b.getBoolean(ERROR_SHOWING);
			String displayText = b.getString(SAVED_STRING);
			errorMessage = b.getString(ERROR_MESSAGE);
			// Unwraps the parent's state so super receives what it saved rather than the Bundle.
			state = b.getParcelable(INSTANCESTATE);

			// Setting the text runs errorWatcher, which may hide the error; the showError call
			// after it puts the saved error back.
			if (displayText != null)
				textInput.setText(displayText);

			if (errorShowing)
				showError(errorMessage);
		}
		super.onRestoreInstanceState(state);
	}

	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		super.dispatchRestoreInstanceState(container);
		// Restoring the text, here and then in the input itself, runs the watcher, which hides an
		// error on a field of fewer than two characters. The saved error is shown again once both
		// are done.
		Parcelable state = container.get(getId());
		if (state instanceof Bundle && ((Bundle) state).getBoolean(ERROR_SHOWING))
			showError(((Bundle) state).getString(ERROR_MESSAGE));
	}
}
