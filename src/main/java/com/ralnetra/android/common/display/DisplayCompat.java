package com.ralnetra.android.common.display;

import android.graphics.Point;
import android.view.Display;

/**
 * Extracted implementation for Display Info.
 */
public interface DisplayCompat {
	
	/**
	 * Populates the Display Size for updating the point. 
	 * @param display Current Display
	 * @param pointToPopulate Point object to be populated
	 */
	void getSize(Display display, Point pointToPopulate);
}
