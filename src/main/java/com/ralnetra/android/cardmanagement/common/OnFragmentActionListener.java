package com.ralnetra.android.cardmanagement.common;

import com.ralnetra.android.cardmanagement.model.CardFragment;

/**
 * Listener that a card management fragment uses to interact with its
 * activity
 */
public interface OnFragmentActionListener {
	/**
	 * ActivateConfirmFragment passes CONFIRM and the activated card's name and expiry.
	 */
	public void onFragmentActionListener(CardFragment fragment,
			String actionMessage);
}
