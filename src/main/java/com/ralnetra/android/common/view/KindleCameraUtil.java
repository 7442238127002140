package com.ralnetra.android.common.view;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Camera rotation helpers for Amazon devices, which need the preview and picture rotation set by
 * hand (see CameraPreview).
 */
public class KindleCameraUtil {

    private KindleCameraUtil() {
    }

    /**
     * @return the rotation of the default display in degrees: 0, 90, 180 or 270
     */
    public static int getDisplayRotation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The preview orientation that shows the camera image upright on a display rotated by
     * displayRotation degrees; a front camera is mirrored.
     */
    public static int getDisplayOrientation(Camera.CameraInfo cameraInfo, int displayRotation) {
        int result;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (cameraInfo.orientation + displayRotation) % 360;
            result = (360 - result) % 360;
        } else {
            result = (cameraInfo.orientation - displayRotation + 360) % 360;
        }
        return result;
    }

    /**
     * The picture rotation for a device held at orientation degrees, rounded to a multiple of 90.
     */
    public static int getCameraRotation(Camera.CameraInfo cameraInfo, int orientation) {
        int rounded = (orientation + 45) / 90 * 90;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (cameraInfo.orientation - rounded + 360) % 360;
        }
        return (cameraInfo.orientation + rounded) % 360;
    }
}
