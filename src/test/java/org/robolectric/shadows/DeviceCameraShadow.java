package org.robolectric.shadows;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Host's camera, as a phone that can take mobile deposits has it: Robolectric's camera (autofocus,
 * flash auto/on/off) with still sizes up to 2048x1536, focus that succeeds, and a shutter that
 * hands over the JPEG in front of the lens. Both answers come later on the main looper, as on a
 * device.
 */
@Implements(Camera.class)
public class DeviceCameraShadow extends ShadowCamera {

    /** The JPEG the next picture is; the test draws it. */
    public static byte[] inFrontOfLens;

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        parameters.set("picture-size-values", "640x480,1600x1200,2048x1536");
        return parameters;
    }

    @Implementation
    @Override
    protected void autoFocus(final Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                invokeAutoFocusCallback(true, camera);
            }
        });
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                jpeg.onPictureTaken(inFrontOfLens, camera);
            }
        });
    }
}
