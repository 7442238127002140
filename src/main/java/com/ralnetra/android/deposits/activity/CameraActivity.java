/*
 * Captures a photo of one side of a check and returns it to the caller as compressed JPEG bytes.
 * Live preview runs through `CameraPreview`; tapping the preview focuses, and `FocusCleanupTask`
 * later hides the crosshairs and restores the device's default focus mode. Taking a picture stops
 * the preview and runs `ConvertTask`, which decodes the bytes and may scale them for display, then
 * chains to `CompressData`. `CompressData` fills `pictureData` and enables the accept button. When
 * launched with existing image data, the screen opens in review mode: it shows that image, and
 * accepting returns `RESULT_CANCELED`. The flags `review`, `focused` and `focusing` coordinate the
 * click handlers with the camera callbacks.
 */
package com.ralnetra.android.deposits.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.camera.FocusModeCompat;
import com.ralnetra.android.common.camera.FocusModeICS;
import com.ralnetra.android.common.camera.FocusModePreICS;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.util.SharedPreferencesUtil;
import com.ralnetra.android.common.view.CameraPreview;
import com.ralnetra.android.home.activity.HomeDrawerActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

public class CameraActivity extends FragmentActivity implements Camera.AutoFocusCallback, Camera.PictureCallback, Camera.ErrorCallback {
	/**
	 * A frameless tip image that closes on tap. It needs arguments, because `getArguments()` is
	 * used without a null check; `showFrontTip` and `showBackTip` always supply them.
	 */
	public static class PhotoTipsDialogFragment extends DialogFragment {
		public static final String EXTRA_IS_FRONT_TIPS = "com.ralnetra.android.EXTRA_IS_FRONT_TIPS";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			Bundle args = getArguments();
			
			ImageView imageView = (ImageView)inflater.inflate(R.layout.photo_tips_view, container, false);
			
			// With the flag missing or false, the back-of-check tip is shown.
			if(args.getBoolean(EXTRA_IS_FRONT_TIPS, false)) {
				imageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.photo_tips_front));
			} else {
				imageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.photo_tips_back));
			}
			
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PhotoTipsDialogFragment.this.dismiss();
				}
				
			});
			return imageView;
		};
	};

	/**
	 * Bundle key that carries `alreadyShowedBackTip` across recreation, so a rotation does not
	 * show the back tip again.
	 */
	private static final String EXTRA_ALREADY_DISPLAYED_BACK_TIP = "com.ralnetra.android.EXTRA_ALREADY_DISPLAYED_BACK_TIP";
	private static final String TAG = CameraActivity.class.getSimpleName();
	
	// Initially use auto
	private static final String[] flashModes = new String[] {  Camera.Parameters.FLASH_MODE_AUTO,  Camera.Parameters.FLASH_MODE_ON,  Camera.Parameters.FLASH_MODE_OFF };
	/**
	 * This array runs parallel to `flashModes`: index i of each must describe the same mode, and
	 * both must have the same length.
	 */
	private static final int[] flashIcons = new int[] { R.drawable.icon_cam_flash_auto, R.drawable.icon_cam_flash_on, R.drawable.icon_cam_flash_off };
	/**
	 * The index into both flash arrays, cycling 0 (auto), 1 (on), 2 (off), then back to 0.
	 */
	private int flashModeIndex = 0; 

	private CameraPreview mPreview;
	private FrameLayout preview;
	private ImageView imagePreview;
	private View shutterContainer;
	private ImageView shutter;
	private View reviewContainer;
	private Button acceptButton;
	private Button retakeButton;
	/**
	 * The JPEG at quality 30 written by `CompressData`. The accept button returns it.
	 */
	private byte[] pictureData;
	/**
	 * A string resource id that serves as the on-screen label and is also compared against
	 * `check_front_text` and `check_back_text` to decide which side is being shot.
	 */
	private int sideIndicator;
	private boolean alreadyShowedBackTip = false;
	private ImageView flashButton;
	private ImageView crosshairs;
	/**
	 * True when the activity was launched with existing image data. In that case accept returns
	 * `RESULT_CANCELED` and `ConvertTask` skips compression.
	 */
	private boolean review = false;
	/**
	 * Set by a successful tap-to-focus, so the shutter can skip a second autofocus pass.
	 */
	private boolean focused = false;
	/**
	 * Blocks overlapping tap-to-focus requests. It is cleared in `onAutoFocus` and on retake.
	 */
	private boolean focusing = false;
	/**
	 * The most recent cleanup task, kept so a new focus or a shutter press can cancel its pending
	 * reset.
	 */
	private AsyncTask<Void, Void, Void> focusCleanup = null;
	
	private ResponseAlertDialogFactory dialogFactory = null;

	@SuppressLint("DefaultLocale")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deposits_camera_view);
		
		if(savedInstanceState != null) {
			alreadyShowedBackTip = savedInstanceState.getBoolean(EXTRA_ALREADY_DISPLAYED_BACK_TIP);
		}
		
		mPreview = new CameraPreview(this);

		// Falls back to the front side when the caller sends no side.
		sideIndicator = getIntent().getIntExtra("com.navyfedral.android.EXTRA_DEPOSITS_CHECK_SIDE_IDENTIFIED", R.string.check_front_text);
		TextView descriptionTextView = (TextView) findViewById(R.id.descriptionTextView);
		descriptionTextView.setText(getText(sideIndicator).toString().toUpperCase());
		preview = (FrameLayout) findViewById(R.id.preview);
		addPreviewOnClickListener();
		
		shutterContainer=(View)findViewById(R.id.shutterContainer);
		shutter = (ImageView) findViewById(R.id.shutterButton);
		
		shutter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "User clicked shutter button");
				}
				
				// The shutter stays disabled until retake, which blocks a second `takePicture`
				// while one is pending.
				shutter.setEnabled(false);
				crosshairs.setVisibility(View.INVISIBLE);
				crosshairs.setImageDrawable(getResources().getDrawable(R.drawable.ic_focus_focusing));
				crosshairs.invalidate();
				
				// Cancelling means the task does not run `onPostExecute`, so it cannot switch
				// focus mode or cancel autofocus during capture.
				if(focusCleanup != null) {
					focusCleanup.cancel(true);
				}
				
				FocusModeCompat focusMode;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					focusMode = new FocusModeICS();
				} else {
					focusMode = new FocusModePreICS();
				}
				
				boolean takePictureNow = false;
				// If the last tap-focus succeeded, or the device supports continuous focus, the
				// picture is taken at once. Otherwise a single autofocus runs first.
				if(focused || focusMode.isContinuousFocusSupported(mPreview.getCamera().getParameters())) {
					// Continuous or Focused, take the picture without auto focus
					takePictureNow = true;
				}
				
				if(takePictureNow) {
					mPreview.getCamera().takePicture(null, null, CameraActivity.this);
				} else {
					// Otherwise focus once before shooting
					mPreview.getCamera().autoFocus(new Camera.AutoFocusCallback() {

						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							// Take the picture whether or not we can actually focus
							mPreview.getCamera().takePicture(null, null, CameraActivity.this);
						}
					});
				}
			}
		});
		
		reviewContainer =(View)findViewById(R.id.reviewContainer);

		acceptButton = (Button) findViewById(R.id.acceptButton);
		acceptButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In review mode the caller gets no data and keeps its existing image. Otherwise
				// the freshly compressed bytes are returned; the button is only enabled after
				// `CompressData` has set them.
				if(review)
				{
					setResult(RESULT_CANCELED);
				}
				else
				{
					Intent data = new Intent();
					data.putExtra("com.navyfedral.android.EXTRA_DEPOSITS_IMAGE_DATA", pictureData);
					setResult(RESULT_OK, data);
				}
				finish();
			}
		});
		retakeButton = (Button) findViewById(R.id.retakeButton);
		retakeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Undoes the review layout from `onPictureTaken`, including the tap-to-focus
				// listener that was removed there.
				shutterContainer.setVisibility(View.VISIBLE);
				reviewContainer.setVisibility(View.INVISIBLE);
				preview.setVisibility(View.VISIBLE);
				addPreviewOnClickListener();
				imagePreview.setVisibility(View.GONE);
				
				// Shows the back tip again only when reviewing an existing back image, since
				// opening straight into review skipped it.
				if(review && sideIndicator == R.string.check_back_text) {
					showBackTip();
				}
				
				review = false;
				focused = false;
				focusing = false;
				shutter.setEnabled(true);
				// Restarts the preview that `onPictureTaken` stopped.
				mPreview.getCamera().startPreview();
			}
		});
		ImageView helpButton = (ImageView) findViewById(R.id.helpButton);
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sideIndicator == R.string.check_front_text) {
					showFrontTip();
				} else {
					showBackTip();
				}
			 }
		});

		Button cancelButton = (Button) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		flashButton = (ImageView)findViewById(R.id.flashButton);
		flashButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: from index 2 (off), the increment gives 3, which wraps to 0 (auto).
				flashModeIndex ++;
				if(flashModeIndex >= flashModes.length) {
					flashModeIndex = 0;
				}
				 
				flashButton.setImageDrawable(getResources().getDrawable(flashIcons[flashModeIndex]));
	
				// The new mode is applied right away. `onResume` shows this button only when the
				// camera reports auto flash.
				Camera.Parameters parms = mPreview.getCamera().getParameters();
				parms.setFlashMode(flashModes[flashModeIndex]);
				mPreview.getCamera().setParameters(parms);
			}
		});
		imagePreview = (ImageView)findViewById(R.id.imagePreview);
		
		crosshairs = (ImageView)findViewById(R.id.crossHairsImageView);
		
		dialogFactory = new ResponseAlertDialogFactory(this);
		
		// Review mode: the passed image is decoded by `ConvertTask`, and accept stays disabled
		// until that task's `onPostExecute` enables it.
		if(getIntent().getByteArrayExtra("com.navyfedral.android.EXTRA_DEPOSITS_IMAGE_DATA") != null) {
			review = true;
			imagePreview.setVisibility(View.VISIBLE);
			preview.setVisibility(View.INVISIBLE);
			new ConvertTask().execute(getIntent().getByteArrayExtra("com.navyfedral.android.EXTRA_DEPOSITS_IMAGE_DATA"));
			acceptButton.setEnabled(false);
			shutterContainer.setVisibility(View.INVISIBLE);
			reviewContainer.setVisibility(View.VISIBLE);
		}
		// The back tip shows automatically once per activity instance, and only for a new
		// back-side capture.
		if(sideIndicator == R.string.check_back_text && !review && !alreadyShowedBackTip) {
			showBackTip();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// `onStop` releases the camera, so it must be reacquired before anything below calls
		// `getCamera()`.
		if (mPreview.getCamera() == null) {
			// Reacquire the camera if it was released
			mPreview.setCamera();
		}
		
		
		// Without a session, the user is sent to the home screen and this activity finishes.
		if(!((NFCUApplication)getApplication()).getSessionManager().isSessionIdSet()) {
			Intent forward = new Intent(this, HomeDrawerActivity.class);
			forward.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(forward);
			finish();
		} else {
			// `getSupportedFlashModes` can return null. Normalizing it to an empty list hides the
			// flash button instead of throwing.
			List<String> flashModes = mPreview.getCamera().getParameters().getSupportedFlashModes();
			if(flashModes == null) {
				flashModes = Collections.emptyList();
			}
			
			flashButton.setVisibility(flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO) ? View.VISIBLE : View.INVISIBLE);
			// Removing views first prevents adding `mPreview` a second time on later resumes; a
			// view that already has a parent cannot be added again.
			preview.removeAllViews();
			preview.addView(mPreview);
			
			// Shows the front tip until it has been seen once; `showFrontTip` records that it was
			// seen.
			if(!SharedPreferencesUtil.hasSeenDepositsTips(this)) {
				showFrontTip();
			} 			
		}
		
	}

	/**
	 * Waits about five seconds in one-second steps. Then it hides the crosshairs and restores the
	 * compat focus mode, and if continuous focus is supported it cancels autofocus. `cancel(true)`
	 * interrupts the sleep, which is caught, and the loop exits on the cancel check. A cancelled
	 * task never reaches `onPostExecute`.
	 */
	class FocusCleanupTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			for(int i = 1; i <= 5; i++) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {}
				
				// Break out early if we've been canceled
				if(isCancelled()) {
					break;
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			crosshairs.setVisibility(View.INVISIBLE);
			crosshairs.setImageDrawable(getResources().getDrawable(R.drawable.ic_focus_focusing));
			crosshairs.invalidate();
			
			FocusModeCompat focusMode;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				focusMode = new FocusModeICS();
			} else {
				focusMode = new FocusModePreICS();
			}
			
			// The camera may already be released if the activity stopped during the wait.
			if(mPreview.getCamera() != null && mPreview.getCamera().getParameters() != null) {
				Camera.Parameters params = mPreview.getCamera().getParameters();
				focusMode.setFocusMode(params);
				mPreview.getCamera().setParameters(params);
				
				if(focusMode.isContinuousFocusSupported(params)) {
					if(Log.isLoggable(TAG, Log.DEBUG)) {
						Log.d(TAG, "Cancelling autofocus to re-engage continuous focus");
					}
					mPreview.getCamera().cancelAutoFocus();
				}
			}
		}
		
	};
	
	/**
	 * Callback for tap-to-focus only; the shutter path uses its own anonymous callback. It records
	 * the result, swaps the crosshair icon, starts a new cleanup timer and re-enables the shutter.
	 */
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if(Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, "onAutoFocus called!");
		}
		
		if(success) {
			focused = true;
			
			crosshairs.setImageDrawable(getResources().getDrawable(R.drawable.ic_focus_focused));
			crosshairs.invalidate();
		} else {
			focused = false;
			
			crosshairs.setImageDrawable(getResources().getDrawable(R.drawable.ic_focus_failed));
			crosshairs.invalidate();
		}
		
		focusCleanup = new FocusCleanupTask();
		focusCleanup.execute();

		focusing = false;
		shutter.setEnabled(true);
	}
	/**
	 * Decodes the JPEG off the main thread. When the condition below holds, it also scales the
	 * bitmap to the display so the image can be shown in place of the live preview. The condition
	 * is repeated in `onPostExecute`, and the two copies must match, or a null `honeycombPreview`
	 * would be displayed.
	 */
	class ConvertTask extends AsyncTask<byte[], Void, Void>{
		private Bitmap bitmap;
		private Bitmap honeycombPreview;
		
		@Override
		protected Void doInBackground(byte[]... params) {
			byte[] data = params[0];
			
			if(Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "Compressing picture from: " + data.length + " bytes");
			}

			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			
			// Build a screen-sized preview when reviewing, on Honeycomb, or on devices whose camera preview doesn't freeze
			if (review || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) || camaraPreviewWithoutFreeze()) {				
					// `getSize(Point)` is found through reflection. If it is missing, either catch
					// falls back to the older width and height getters.
					Display display = getWindowManager().getDefaultDisplay();
	
					// Use "getSize" via reflection when available, otherwise fall back to the deprecated getters
					int width, height;
					try {
						Point size = new Point();
						Method getSizeMethod = display.getClass().getMethod("getSize", Point.class);
						getSizeMethod.invoke(display, size);
						
						width = size.x;
						height = size.y;
					} catch (Exception e) {
						width = display.getWidth();
						height = display.getHeight();
					} catch(NoSuchMethodError e) {
						width = display.getWidth();
						height = display.getHeight();
					}
				// Stretches to the exact display size without keeping the aspect ratio, with
				// filtering off.
				honeycombPreview = Bitmap.createScaledBitmap(bitmap, width, height, false);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (review || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) || camaraPreviewWithoutFreeze()) {
				imagePreview.setImageBitmap(honeycombPreview);
				imagePreview.setVisibility(View.VISIBLE);
				preview.setVisibility(View.INVISIBLE);
			}
			// An image under review is not recompressed, so `pictureData` stays null. Accept
			// returns no data in that mode.
			if(review) {
				acceptButton.setEnabled(true);
			} else {
				new CompressData().execute(bitmap);
			}
		}
	}
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// Accept stays disabled until compression finishes. The preview click listener is removed
		// so a tap cannot start autofocus on the stopped preview.
		new ConvertTask().execute(data);

		acceptButton.setEnabled(false);
		preview.setOnClickListener(null);

		mPreview.getCamera().stopPreview();

		shutterContainer.setVisibility(View.INVISIBLE);
		reviewContainer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Compresses the full-size bitmap to JPEG at quality 30, then recycles it. `pictureData` is
	 * written here on a background thread and read on the main thread only after `onPostExecute`
	 * enables accept.
	 */
	class CompressData extends AsyncTask<Bitmap, Void, Void> {
		@Override
		protected Void doInBackground(Bitmap... bitmap) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap[0].compress(Bitmap.CompressFormat.JPEG, 30, baos);
			// The bitmap is recycled and must not be used again. `ConvertTask` keeps a reference
			// to it but does not touch it after handing it over.
			bitmap[0].recycle();
			bitmap[0] = null;
			pictureData = baos.toByteArray();

			if(Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "Compressed picture to: " + pictureData.length + " bytes");
			}
			
			try {
				baos.close();
			} catch (IOException e) { }
			
			return null;
		}
		
		@Override 
		protected void onPostExecute(Void result) {
			acceptButton.setEnabled(true);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releasing here lets the camera go while the activity is hidden; `onResume` reacquires
		// it.
		mPreview.releaseCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putBoolean(EXTRA_ALREADY_DISPLAYED_BACK_TIP, alreadyShowedBackTip);
	}
	
	private void showFrontTip() {
		// Recorded before showing, so `onResume` does not show the front tip again on later
		// visits.
		SharedPreferencesUtil.markHasSeenDepositsTips(getApplicationContext());
		
		Bundle args = new Bundle();
		args.putBoolean(PhotoTipsDialogFragment.EXTRA_IS_FRONT_TIPS, true);
		DialogFragment frontTips = (DialogFragment) Fragment.instantiate(this, PhotoTipsDialogFragment.class.getName(), args);
		frontTips.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
		frontTips.show(getSupportFragmentManager(), "alert");
	}
	
	private void showBackTip() {
		// Set before showing so that `onSaveInstanceState` and the check in `onCreate` suppress
		// the automatic repeat.
		alreadyShowedBackTip = true;
		Bundle args = new Bundle();
		args.putBoolean(PhotoTipsDialogFragment.EXTRA_IS_FRONT_TIPS, false);
		DialogFragment backTips = (DialogFragment) Fragment.instantiate(this, PhotoTipsDialogFragment.class.getName(), args);
		backTips.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
		backTips.show(getSupportFragmentManager(), "alert");
	}

	@Override
	public void onError(int error, Camera camera) {
		// Every camera error code gets the same dialog, built with null arguments.
		DialogFragment dialog = dialogFactory.createCustomDialog(null, null);
		dialog.show(getSupportFragmentManager(), "alert");
	}	
	
    /**
     * Returns true only when the board is "smdk4x12", equals `Build.HARDWARE`, and the
     * manufacturer is "samsung". The double negation returns `isGalaxyNote` unchanged.
     */
    public boolean camaraPreviewWithoutFreeze(){

        boolean isGalaxyNote = false;
        if (Build.BOARD.equalsIgnoreCase("smdk4x12") && 
           Build.BOARD.equals(Build.HARDWARE) && Build.MANUFACTURER.equalsIgnoreCase("samsung"))
        {
           isGalaxyNote = true;
        } 
        return !(!isGalaxyNote);
        
    } 
    
    /**
     * Tap-to-focus handler. It is installed in `onCreate` and again on retake, and removed in
     * `onPictureTaken`.
     */
    private void addPreviewOnClickListener() {
		preview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Camera camera = mPreview.getCamera();
				
				if(camera != null) {
					Camera.Parameters params = camera.getParameters();
					
					// The tap does nothing while a focus is running, or when the parameters are
					// null or auto focus is unsupported.
					if(!focusing && params != null && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
						focusing = true;
						
						// The shutter is disabled until `onAutoFocus` re-enables it, so a picture
						// cannot start mid-focus.
						shutter.setEnabled(false);
						
						if(focusCleanup != null) {
							focusCleanup.cancel(true);
						}
						
						crosshairs.setImageDrawable(getResources().getDrawable(R.drawable.ic_focus_focusing));
						crosshairs.setVisibility(View.VISIBLE);
		
						
						// Switches to auto focus only when needed. `FocusCleanupTask` later
						// restores the compat focus mode.
						if(!TextUtils.equals(Camera.Parameters.FOCUS_MODE_AUTO, params.getFocusMode())) {
							params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
							mPreview.getCamera().setParameters(params);
						}
						
						mPreview.getCamera().autoFocus(CameraActivity.this);
						
					}
				}				
			}
		});
	}
}
