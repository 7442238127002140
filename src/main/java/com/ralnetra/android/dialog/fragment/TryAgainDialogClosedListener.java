package com.ralnetra.android.dialog.fragment;

/**
 * A listener interface for receiving notification when a try-again dialog has been closed.
 */
public interface TryAgainDialogClosedListener {
	/**
	 * Called when the try-again dialog has been closed.
	 */
	public void tryAgainDialogClosed(int closeCode);
}
