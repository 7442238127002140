package com.ralnetra.android.auth.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Layout that manages {@link EditText} as passcode items.
 */
public class PasscodeLayout extends LinearLayout {

	/**
	 * A listener for a completed passcode.
	 */
	public static interface OnPasscodeCompletedListener {
		/**
		 * Called when passcode entry is completed.
		 * 
		 * @param passcode The passcode entered.
		 */
		public abstract void onPasscodeCompleted(String passcode);
	}

	/**
	 * Replaced in onAttachedToWindow by a list sized to the child count; until then it stays
	 * empty.
	 */
	private ArrayList<EditText> passcodes = new ArrayList<EditText>(4);

	private boolean isFirstLayout = true;

	private EditText focusedEditText = null;

	private OnPasscodeCompletedListener onPasscodeCompletedListener;

	/**
	 * A regular passcode layout.
	 * 
	 * @param context The context in which this view is running.
	 * @param attrs The attributes of the XML tag that is inflating the view.
	 */
	public PasscodeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Runs only once, because re-attaching would otherwise add a second hidden field and pick
		// up the first one as a passcode box.
		if (isFirstLayout) {
			isFirstLayout = false;
			final int childCount = getChildCount();
			passcodes = new ArrayList<EditText>(childCount);

			for (int x = 0; x < childCount; x++) {
				final View view = getChildAt(x);
				if (view instanceof EditText) {
					final EditText passcode = (EditText) view;
					// The boxes only display digits; making them unfocusable sends all typing to
					// the hidden field.
					passcode.setFocusable(false);
					passcode.setFocusableInTouchMode(false);
					passcodes.add(passcode);
				}
			}

			final InputFilter[] filters = new InputFilter[1];
			// Input is capped at one character per box, e.g. four boxes allow at most four
			// characters.
			filters[0] = new InputFilter.LengthFilter(passcodes.size());

			// A zero-size, cursorless field that takes keyboard input on behalf of the visible
			// boxes.
			focusedEditText = new EditText(getContext());
			focusedEditText.setWidth(0);
			focusedEditText.setHeight(0);
			focusedEditText.setTextSize(0);
			focusedEditText.setBackgroundResource(0);
			focusedEditText.setCursorVisible(false);
			focusedEditText.setSingleLine(true);
			focusedEditText.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
			focusedEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			focusedEditText.setFilters(filters);
			focusedEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

			focusedEditText.addTextChangedListener(new PasscodeTextWatcher());

			focusedEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						// Showing the soft keyboard is delayed 250 ms after focus is gained.
						v.postDelayed(new Runnable() {

							public void run() {
								final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
								imm.showSoftInput(v, 0);
							}
						}, 250);
					}
				}
			});

			requestViewFocus();

			// Fills the hidden field from text already in the boxes; this triggers the watcher and
			// may report a completed passcode.
			restoreInput();

			addView(focusedEditText);
		}
	}

	/**
	 * A TextWatcher class that will distribute the input to each individual passcode {@link EditText}s. When the length of the
	 * passcode equals the total number of child passcode layouts, onPasscodeCompleted() is called.
	 */
	private class PasscodeTextWatcher implements TextWatcher {

		/**
		 * Character x goes to box x and the rest are cleared, e.g. "12" with four boxes gives "1",
		 * "2", "", "".
		 */
		public void afterTextChanged(Editable s) {
			final int inputSize = s.length();
			for (int x = 0; x < passcodes.size(); x++) {
				if (x < inputSize) {
					passcodes.get(x).setText(String.valueOf(s.charAt(x)));
				} else {
					passcodes.get(x).setText("");
				}
			}

			// Fires each time the length reaches the box count, including when text is restored.
			if (s.length() == passcodes.size()) {
				passcodeComplete();
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		/**
		 * Called when the text is added to the focused EditText. If the length of the text is equal to the number of child passcode
		 * layouts, onPasscodeCompleted is called.
		 */
		private void passcodeComplete() {
			if (onPasscodeCompletedListener != null) {
				final String passcode = focusedEditText.getText().toString();
				if (passcode.length() >= passcodes.size()) {
					onPasscodeCompletedListener.onPasscodeCompleted(passcode);
				}
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// All touches are taken from the children, so a tap anywhere only refocuses the hidden
		// field.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		requestViewFocus();
		return true;
	}

	/**
	 * Forces the input view to be the focus and for the keyboard to appear. <br>
	 * <br>
	 * The method is a convenience method to force the input to be the focus.
	 */
	public void requestViewFocus() {
		if (focusedEditText != null) {
			// Clearing first makes a new focus gain fire, so the keyboard is shown again even if
			// the field was already focused.
			focusedEditText.clearFocus();
			focusedEditText.requestFocus();
			focusedEditText.requestFocusFromTouch();
		}
	}

	/**
	 * Restores the input existent in the individual passcode {@link EditText}s. This is done by taking the text in each of the
	 * passcode {@link EditText}s on restore and concatenating them together in order to restore the text in the input view.
	 */
	private void restoreInput() {
		String input = "";
		for (int x = 0; x < passcodes.size(); x++) {
			final String newChar = passcodes.get(x).getText().toString();
			input += newChar;
		}
		focusedEditText.setText(input);
		focusedEditText.setSelection(input.length());
	}

	/**
	 * Removes the passcode from the input field.
	 */
	public void clearPasscode() {
		if (focusedEditText != null) {
			// Clearing runs the watcher, which empties every box.
			focusedEditText.setText("");
		}
	}

	/**
	 * Sets the listener to be notified when a passcode is completed.
	 * 
	 * @param listener The listener to handle completed passcode events.
	 */
	public void setOnPasscodeCompletedListener(OnPasscodeCompletedListener listener) {
		onPasscodeCompletedListener = listener;
	}
}
