package com.ralnetra.android.common.util;

import android.os.Bundle;

/**
 * This is a callback through which new data reaches a fragment as a Bundle of extras.
 */
public interface UpdateFragmentListener {
	// Updates the fragment with new data found in the given extras
	void updateFragment(Bundle extras);
}
