/*
 * Fills the point using the deprecated width and height getters, which also exist on API levels
 * that lack getSize.
 */
package com.ralnetra.android.common.display;

import android.graphics.Point;
import android.view.Display;

public class DisplayCompatPreHoneycombMR2 implements DisplayCompat {

	@Override
	@SuppressWarnings("deprecation")
	public void getSize(Display display, Point size) {
        size.set(display.getWidth(), display.getHeight());
    }
}
