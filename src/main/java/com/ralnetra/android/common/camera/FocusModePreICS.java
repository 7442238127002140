/*
 * Picks auto focus when the supported-modes list contains it; with no list, or no auto entry, the
 * parameters keep their mode, and continuous focus is always reported as unsupported.
 */
package com.ralnetra.android.common.camera;

import android.hardware.Camera;
import android.text.TextUtils;

public class FocusModePreICS implements FocusModeCompat {

	@Override
	public void setFocusMode(Camera.Parameters params) {
		if (params.getSupportedFocusModes() != null) {
			String autoFocus = null;
			for (String mode : params.getSupportedFocusModes()) {
		 		if (autoFocus == null) {
		 			if (TextUtils.equals(Camera.Parameters.FOCUS_MODE_AUTO, mode)) autoFocus = mode;
		 		} 
			}
			
			if (!TextUtils.isEmpty(autoFocus)) {
				params.setFocusMode(autoFocus);
			}	
		}
	}

	@Override
	public boolean isContinuousFocusSupported(Camera.Parameters params) {
		return false;
	}

}
