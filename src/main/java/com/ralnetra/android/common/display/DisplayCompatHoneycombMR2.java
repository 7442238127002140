/*
 * Fills the point with the display size using Display.getSize, which exists from API level 13.
 */
package com.ralnetra.android.common.display;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.view.Display;

public final class DisplayCompatHoneycombMR2 implements DisplayCompat {
    @Override
    @TargetApi(13)
	public void getSize(Display display, Point size) {
        display.getSize(size);
    }
}
