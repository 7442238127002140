package com.ralnetra.android.common.camera;

import android.hardware.Camera;

/**
 * Extracted implementation and logic for whether Auto Focus is supported for a device
 * and sets the appropriate focus mode on the camera parameters.
 */
public interface FocusModeCompat {
	/**
	 * Sets the focus mode on the Camera Params.
	 * @param params Params for advanced camera configuration.
	 */
	void setFocusMode(Camera.Parameters params);
	
	/**
	 * Checks whether the device has support for continuous auto focus which is the fast focus mode
	 * available for a device
	 * @param params Params for advanced camera configuration.
	 * @return whether continuous is supported
	 */
	boolean isContinuousFocusSupported(Camera.Parameters params);
}
