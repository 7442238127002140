/*
 * Keeps a phone-number field formatted as dashed groups of three, three and four digits while the
 * user types, and reports to a RequiredFormInputListener whether the field is complete. The
 * NumberWatcher added in the constructor notes in beforeTextChanged whether an edit grows the text
 * and whether it starts on a dash. afterTextChanged then strips the text to digits, rebuilds it
 * through updateDashes and reports validity. getValue hands back the digits only, so callers never
 * see the dashes. The watcher calls the listener on every change, so one needs to be set first.
 */
package com.ralnetra.android.common.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class RequiredPhoneEditText extends EditText implements
		RequiredCustomEditText {
	private RequiredFormInputListener listener;

	public RequiredPhoneEditText(Context context) {
		this(context, null);
	}

	public RequiredPhoneEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(new NumberWatcher());
	}

	@Override
	public void setValue(String value) {
		setText(value);
	}

	@Override
	public String getValue() {
		return TextUtils.isEmpty(getText().toString()) ? "" : getCleanString(getText()
				.toString());
	}

	@Override
	public String getCleanString(String key) {
		// Drops every non-digit character, so "(555) 123-4567" becomes "5551234567"; null gives an
		// empty string.
		return key == null ? "" : key.replaceAll("[^\\d]", "");
	}

	@Override
	public RequiredFormInputListener getListener() {
		return listener;
	}

	@Override
	public void setListener(RequiredFormInputListener listener) {
		this.listener = listener;
		// Reports the field as not yet valid, keyed by this view's id, as soon as the listener is
		// attached.
		this.listener.initInputTracker(false, getId());
	}

	/**
	 * Formats the input as a dashed phone number (XXX-XXX-XXXX) and reports
	 * validity once ten digits are entered.
	 */
	class NumberWatcher implements TextWatcher {
		private boolean atDash;

		private boolean lengthening;
		/**
		 * Digits of the current text, set by afterTextChanged just before updateDashes reads it.
		 */
		private String cleanStr;

		/**
		 * Set while afterTextChanged rewrites the Editable, so the change events that rewrite
		 * fires are ignored instead of formatting again in a loop.
		 */
		boolean editing = false;

		public NumberWatcher() {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if (!editing) {
				// A pure insertion (count 0) is not at a dash and lengthens the text when anything
				// is added.
				if (TextUtils.isEmpty(s) || count == 0) {
					atDash = false;
					lengthening = after > count;
					return;
				}

				if (s.length() >= start) {
					// atDash is true when the edit begins on a dash, as when backspace on "123-"
					// deletes the character at index 3.
					atDash = s.charAt(start) == '-';
				} else {
					atDash = false;
				}

				if (after > count) {
					lengthening = true;
				} else {

					lengthening = false;
				}
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public String updateDashes() {
			String newStr = cleanStr;
			StringBuffer buff = new StringBuffer();
			if (cleanStr == null || cleanStr.length() < 3) {
				return newStr;
			}
			if (cleanStr.length() == 3) {
				if (lengthening) {
					buff.append(cleanStr.substring(0, 3)).append("-");
					newStr = buff.toString();
				} else if (atDash) {
					// Deleting the dash from "123-" leaves digits "123", and cutting to "12" also
					// drops the digit before it so the dash is not put straight back; six digits
					// work the same way, with "123-456-" giving "123-45".
					newStr = cleanStr.substring(0, 2);
				}

			} else {
				buff.append(cleanStr.substring(0, 3)).append("-");
				if (cleanStr.length() < 6) {
					buff.append(cleanStr.substring(3));
					newStr = buff.toString();
				} else if (cleanStr.length() == 6) {
					if (lengthening) {
						buff.append(cleanStr.substring(3, 6)).append("-");
						newStr = buff.toString();
					} else if (atDash) {
						buff.append(cleanStr.substring(3, 5));
						newStr = buff.toString();
					} else {
						buff.append(cleanStr.substring(3, 6));
						newStr = buff.toString();
					}
				} else {
					// Seven or more digits give all three groups, so "1234567890" becomes
					// "123-456-7890"; digits past ten stay in the last group.
					buff.append(cleanStr.substring(3, 6)).append("-")
							.append(cleanStr.substring(6));
					newStr = buff.toString();
				}
			}
			return newStr;
		}

		@Override
		public void afterTextChanged(Editable s) {

			if (!editing) {
				editing = true;
				if (TextUtils.isEmpty(s.toString())) {
					listener.updateFormValidity(false, getId());
					editing = false;
				} else {
					
					cleanStr = getCleanString(s.toString());
					
					if (!TextUtils.isEmpty(cleanStr)) {
						String newStr = updateDashes();
						s.replace(0, s.length(), newStr);
					} else {
						s.clear();
					}

					// Only exactly ten digits count as valid; eleven digits show as
					// "123-456-78901" and are reported invalid.
					if (cleanStr.length() == 10) {
						listener.updateFormValidity(true, getId());
					} else {
						listener.updateFormValidity(false, getId());
					}
					editing = false;
				}
			}

		}
	}
}
