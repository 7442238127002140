/*
 * Shows a live back-camera preview on a SurfaceView and sets the camera up for JPEG capture. The
 * constructor opens the camera and registers this view for surface callbacks. surfaceCreated binds
 * the preview to the surface and starts it. surfaceChanged stops the preview, applies the size,
 * flash, focus, format and quality settings, and restarts it. surfaceDestroyed releases the
 * camera. All callbacks share the one mCamera field, which is null before opening and after
 * release, so a recreated surface reopens the camera.
 */
package com.ralnetra.android.common.view;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.crashlytics.android.Crashlytics;
import com.ralnetra.android.common.Constants;
import com.ralnetra.android.common.camera.FocusModeCompat;
import com.ralnetra.android.common.camera.FocusModeICS;
import com.ralnetra.android.common.camera.FocusModePreICS;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.util.CameraSizeComparator;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{

   private static final String TAG = AndroidUtils.createTag(CameraPreview.class);

   /**
    * Smallest preview width accepted by setPreviewResolution. Both limits are static and not
    * final, so the swap in the constructor stays in force for every later instance in the process.
    */
   private static int PREVIEW_SIZE_WIDTH = 640;
   private static int PREVIEW_SIZE_HEIGHT = 480;

   private SurfaceHolder mHolder;
   /**
    * The open camera shared by all callbacks; it is null before setCamera succeeds and after
    * releaseCamera.
    */
   private Camera mCamera = null;
   private Context context;
   /**
    * setCamera fills this with the info of the first back-facing camera its loop finds; it feeds
    * the rotation and orientation set for one manufacturer.
    */
   private Camera.CameraInfo cameraInfo;

   @SuppressWarnings("deprecation")
   public CameraPreview(Context context)
   {
      super(context);
      this.context = context;

      // For the listed models the minimums become 480 wide by 640 high, so a 640x480 size no
      // longer qualifies because its height of 480 is below 640.
      if (Build.MANUFACTURER.equalsIgnoreCase("samsung"))
      {
         if (Build.MODEL.equalsIgnoreCase("GT-I9505G") || Build.MODEL.equalsIgnoreCase("SGH-I337")
            || Build.MODEL.equalsIgnoreCase("SGH-M919") || Build.MODEL.equalsIgnoreCase("SCH-I545")
            || Build.MODEL.equalsIgnoreCase("SPH-L720") || Build.MODEL.equalsIgnoreCase("SCH-R970"))
         {
            PREVIEW_SIZE_WIDTH = 480;
            PREVIEW_SIZE_HEIGHT = 640;
         }
      }

      // mCamera is always null here in a new instance, so the camera opens before any surface
      // exists.
      if (mCamera == null)
      {
         setCamera();
      }

      // Install a SurfaceHolder.Callback so we get notified when the
      // underlying surface is created and destroyed.
      mHolder = getHolder();
      mHolder.addCallback(this);
      // Push buffers were needed for camera previews before Android 3.0; later versions ignore
      // this deprecated call.
      mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
   }

   public void surfaceCreated(SurfaceHolder holder)
   {
      if (mCamera == null)
      {
         setCamera();
      }

      // The Surface has been created, now tell the camera where to draw the preview.
      try
      {
         mCamera.setPreviewDisplay(holder);
         // For this manufacturer the display orientation comes from the current display rotation
         // and cameraInfo, and is set before the preview starts.
         if (Build.MANUFACTURER.equalsIgnoreCase("amazon"))
         {
            final int displayRotation = KindleCameraUtil.getDisplayRotation(context);
            final int orientation = KindleCameraUtil.getDisplayOrientation(cameraInfo, displayRotation);
            mCamera.setDisplayOrientation(orientation);
         }
         mCamera.startPreview();
      }
      catch (IOException e)
      {
         Log.e(TAG, "Error setting camera preview: " + e.getMessage());
      }
      catch (RuntimeException e)
      {
         // Camera failures, including a null mCamera after a failed open, are logged to
         // Crashlytics with the holder and the camera instead of being thrown.
         Crashlytics.log(android.util.Log.ERROR, TAG, "RuntimeException: " + e.toString() + "\n\n" + "SurfaceHolder: "
            + holder + "\n\n" + "Camera: " + mCamera);
      }
   }

   public void surfaceDestroyed(SurfaceHolder holder)
   {
      releaseCamera();
   }

   /**
    * If your preview can change or rotate, take care of those events here. Make sure to stop the preview before
    * resizing or reformatting it.
    */
   public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
   {
      // if preview is running stop it
      if (mHolder.getSurface() != null && mCamera != null)
      {
         // Stop errors are ignored because the preview may not be running yet.
         try
         {
            mCamera.stopPreview();
         }
         catch (Exception e)
         {
         }

         // The settings are applied between stop and restart, since the preview size cannot change
         // while the preview runs.
         setupParameters(mCamera);
         try
         {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
         }
         catch (Exception e)
         {
            Log.e(TAG, "Error starting camera preview: " + e.getMessage());
         }
      }
   }

   private void setupParameters(final Camera camera)
   {
      // The setters below only edit this object; the camera sees the changes only when
      // setParameters applies them together at the end.
      Camera.Parameters parameters = camera.getParameters();
      setPreviewResolution(parameters);
      setResolution(parameters);
      setAutoFlash(parameters);
      setFocusMode(parameters);
      setFormat(parameters);
      setQuality(parameters);
      camera.setParameters(parameters);
   }

   private void setPreviewResolution(final Camera.Parameters params)
   {
      Camera.Size selectedSize = null;
      List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();

      // Sorts the supported list in place with CameraSizeComparator and takes the first size in
      // that order that meets both minimums. With 640 by 480 limits, 800x600 qualifies and 320x240
      // does not. If nothing qualifies, the preview size is left unchanged.
      Collections.sort(previewSizes, new CameraSizeComparator());
      for (Camera.Size current : previewSizes)
      {
         if (current.height >= PREVIEW_SIZE_HEIGHT && current.width >= PREVIEW_SIZE_WIDTH)
         {
            selectedSize = current;
            if (Log.isLoggable(TAG, Log.DEBUG))
            {
               Log.d(TAG, "Using preview resolution: " + current.width + " x " + current.height);
            }
            break;
         }
      }

      if (selectedSize != null)
      {
         params.setPreviewSize(selectedSize.width, selectedSize.height);
      }
   }

   private void setQuality(final Camera.Parameters params)
   {
      params.setJpegQuality(100);
   }

   private void setFormat(final Camera.Parameters params)
   {
      params.setPictureFormat(ImageFormat.JPEG);
   }

   private void setResolution(final Camera.Parameters params)
   {
      Camera.Size selectedSize = null;
      List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
      // Same selection as for the preview, checked against the picture minimums in Constants; with
      // no match the picture size is left unchanged.
      Collections.sort(pictureSizes, new CameraSizeComparator());
      for (Camera.Size current : pictureSizes)
      {
         if (current.height >= Constants.DEPOSITS_MIN_HEIGHT_RESOLUTION && current.width >= Constants.DEPOSITS_MIN_LENGTH_RESOLUTION)
         {
            selectedSize = current;
            if (Log.isLoggable(TAG, Log.DEBUG))
            {
               Log.d(TAG, "Using picture resolution: " + current.width + " x " + current.height);
            }
            break;
         }
      }

      if (selectedSize != null)
      {
         params.setPictureSize(selectedSize.width, selectedSize.height);
      }
   }

   private void setAutoFlash(final Camera.Parameters params)
   {
      // A null list means no flash modes are offered; auto is set only if it is listed.
      if (params.getSupportedFlashModes() != null)
      {
         for (String flashMode : params.getSupportedFlashModes())
         {
            if (TextUtils.equals(Camera.Parameters.FLASH_MODE_AUTO, flashMode))
            {
               params.setFlashMode(flashMode);
               if (Log.isLoggable(TAG, Log.DEBUG))
               {
                  Log.d(TAG, "Using flash mode: " + flashMode);
               }
               break;
            }
         }
      }
   }

   private void setFocusMode(final Camera.Parameters params)
   {
      FocusModeCompat focus;
      // API level 14 decides which focus implementation edits params; the resulting mode is then
      // logged.
      if (Build.VERSION.SDK_INT >= 14)
      {
         focus = new FocusModeICS();
      }
      else
      {
         focus = new FocusModePreICS();
      }

      focus.setFocusMode(params);

      if (Log.isLoggable(TAG, Log.DEBUG))
      {
         Log.d(TAG, "Using focus mode: " + params.getFocusMode());
      }
   }

   public void setCamera()
   {
      try
      {
         // Any failure is only logged, so mCamera stays null unless open itself succeeded.
         mCamera = Camera.open();
         cameraInfo = new Camera.CameraInfo();
         for (int i = 0; i < Camera.getNumberOfCameras(); i++)
         {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
            {
               break;
            }
         }
         if (Build.MANUFACTURER.equalsIgnoreCase("amazon"))
         {
            final Camera.Parameters parameters = mCamera.getParameters();
            // For this manufacturer the picture rotation comes from cameraInfo with 90 as the
            // second argument, and is applied straight away.
            parameters.setRotation(KindleCameraUtil.getCameraRotation(cameraInfo, 90));
            mCamera.setParameters(parameters);
         }
      }
      catch (Exception e)
      {
         Log.e(TAG, "Error trying to get the camera: " + e.getMessage());
      }
   }

   public Camera getCamera()
   {
      return mCamera;
   }

   public void releaseCamera()
   {
      // Releasing frees the camera for other apps, and clearing the field lets surfaceCreated
      // reopen it; a second call does nothing.
      if (mCamera != null)
      {
         mCamera.stopPreview();
         mCamera.release();
         mCamera = null;
      }
   }
}
