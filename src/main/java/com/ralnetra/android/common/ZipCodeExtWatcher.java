package com.ralnetra.android.common;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.ralnetra.android.common.util.AndroidUtils;

/**
 * Formats a ZIP+4 code as XXXXX-XXXX, using the same edit tracking as PhoneWatcher.
 */
public class ZipCodeExtWatcher implements TextWatcher {

	private String cleanStr;
	private boolean lengthening;
	private boolean atDash;
	/**
	 * Re-entry guard: replacing the text in afterTextChanged fires this watcher again.
	 */
	boolean editing = false;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// atDash is updated on every edit of non-empty text, so a pure insertion clears a value
		// left by an earlier deletion. lengthening still changes only when characters are removed
		// or replaced, so a typed five-digit ZIP is not left as "12345-".
		if ((!editing) && (!TextUtils.isEmpty(s))) {
			if (s.length() > start) {
				atDash = (s.charAt(start) == '-');
			} else {
				atDash = false;
			}
			if (count != 0) {
				lengthening = (after > count);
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
	Puts a dash after the fifth digit. With exactly 5 digits, a trailing dash is added while typing,
	and deleting at the dash also removes the digit before it.
	 */
	private String updateDashes() {
		StringBuffer formatted = new StringBuffer();
		// "12345" becomes "12345-" while lengthening and "1234" when deleting at the dash;
		// "123456789" becomes "12345-6789". Length is not capped.
		return ((cleanStr != null) && (cleanStr.length() >= 5)) ? ((cleanStr.length() == 5) ? (lengthening ? formatted.append(cleanStr.substring(0, 5)).append("-").toString() : (atDash ? cleanStr.substring(0, 4) : cleanStr)) : formatted.append(cleanStr.substring(0, 5)).append("-").append(cleanStr.substring(5)).toString()) : cleanStr;
	}
}
