package com.ralnetra.android.common;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.ralnetra.android.common.util.AndroidUtils;

/**
 * Used on EditText fields with a numerical input type. This TextWatcher will automatically
 * format a phone number into a standard pattern (XXX-XXX-XXXX).
 */
public class PhoneWatcher implements TextWatcher {

	private String cleanStr;
	private boolean lengthening;
	private boolean atDash;
	/**
	 * Re-entry guard: replacing the text in afterTextChanged fires this watcher again, and those
	 * nested calls must do nothing.
	 */
	boolean editing = false;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// The flags are updated on every edit, including pure insertions.
		if ((!editing) && (!TextUtils.isEmpty(s))) {
			if (s.length() > start) {
				atDash = (s.charAt(start) == '-');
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
	public void onTextChanged(CharSequence s, int start, int before, int count) { }

	@Override
	public void afterTextChanged(Editable s) {
		if (!editing) {
			editing = true;
			if (TextUtils.isEmpty(s.toString())) {
				editing = false;
				return;
			}
			// All formatting works on the cleaned string; if cleaning leaves nothing, the field is
			// cleared.
			cleanStr = AndroidUtils.getCleanString(s.toString());
			if (!TextUtils.isEmpty(cleanStr)) {
				String formattedString = updateDashes();
				s.replace(0, s.length(), formattedString);
			} else {
				s.clear();
			}
			editing = false;
		}
	}

	/*
	Puts dashes after the third and sixth digits. When exactly 3 or 6 digits are present,
	a trailing dash is added while typing, and deleting at a dash also removes the digit before it.
	 */
	private String updateDashes() {
		StringBuffer formatted = new StringBuffer();
		String s;

		if ((cleanStr != null) && (cleanStr.length() >= 3)) {
			if (cleanStr.length() == 3) {
				// "123" becomes "123-" while lengthening, "12" when deleting at the dash, and
				// otherwise stays "123".
				s = (lengthening ? formatted.append(cleanStr.substring(0, 3)).append("-").toString() : (atDash ? cleanStr.substring(0, 2) : cleanStr));
			} else {
				formatted.append(cleanStr.substring(0, 3)).append("-");

				if (cleanStr.length() < 6) {
					s = formatted.append(cleanStr.substring(3)).toString();
				} else if (cleanStr.length() == 6) {
					// "123456" becomes "123-456-" while lengthening and "123-45" when deleting at
					// the dash.
					s = (lengthening ? formatted.append(cleanStr.substring(3, 6)).append("-").toString() : (atDash ? formatted.append(cleanStr.substring(3, 5)).toString() : formatted.append(cleanStr.substring(3, 6)).toString()));
				} else {
					// "1234567890" becomes "123-456-7890"; any further digits are appended after
					// the last dash with no length cap.
					s = formatted.append(cleanStr.substring(3, 6)).append("-").append(cleanStr.substring(6)).toString();
				}
			}
		} else {
			// Fewer than three characters are returned unformatted.
			s = cleanStr;
		}
		return s;
	}
}
