/*
 * Shows a non-cancelable, indeterminate progress dialog that dismisses itself after a timeout and
 * locks the screen orientation while visible. onResume locks the orientation and starts a
 * background ProgressTask that counts elapsed milliseconds in one-second steps, and onPause
 * cancels the task and restores the remembered orientation. onSaveInstanceState stores the tick
 * count and a timestamp so a recreated fragment resumes counting where the old one stopped,
 * including the time it was gone. When the count reaches the timeout while the dialog is still
 * showing, the task dismisses it and tells the activity if it implements HardStopListener.
 */
package com.ralnetra.android.dialog.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import com.ralnetra.android.common.display.DisplayCompat;
import com.ralnetra.android.common.display.DisplayCompatHoneycombMR2;
import com.ralnetra.android.common.display.DisplayCompatPreHoneycombMR2;
import com.ralnetra.android.common.util.AndroidUtils;

public class NfcuProgressDialogFragment extends DialogFragment {

    private static final String TAG = AndroidUtils.createTag( NfcuProgressDialogFragment.class );

    private String message;
    private static final String EXTRA_ORIGINAL_ORIENTATION = "extra_original_orientation"; //$NON-NLS-1$
    private static final String EXTRA_SAVED_TICKS = "extra_saved_ticks"; //$NON-NLS-1$
    private static final String EXTRA_TASK_PAUSE_TIMESTAMP = "extra_task_pause_timestamp"; //$NON-NLS-1$

    /**
     * Default timeout in milliseconds, used when the bundle has no
     * dialog_progress_fragment_timeout_millis value.
     */
    private static final long maxTime = 1000 * 60; // 60 seconds

    private long timeoutMillis;
    /**
     * Milliseconds already counted before this instance started, taken from saved state; it is 0
     * on first creation.
     */
    private long savedTicks;
    /**
     * Wall-clock time when the count was saved. onResume adds the time since then to savedTicks.
     */
    private long taskPauseTimestamp;
    /**
     * Orientation to restore in onPause; it holds -1 until onCreate sets it.
     */
    private int originalOrientation = -1;

    /**
     * Created in onResume, so it is null before the first resume.
     */
    private ProgressTask task;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        Bundle usableBundle = (savedInstanceState != null ? savedInstanceState : getArguments());

        message = usableBundle.getString( "dialog_fragment_message" );
        timeoutMillis = usableBundle.getLong( "dialog_progress_fragment_timeout_millis", maxTime );
        savedTicks = usableBundle.getLong( EXTRA_SAVED_TICKS, 0 );
        // On first creation the default is now, so the first onResume adds only the milliseconds
        // between onCreate and onResume.
        taskPauseTimestamp = usableBundle.getLong( EXTRA_TASK_PAUSE_TIMESTAMP, System.currentTimeMillis() );
        // Orientation restored on pause. It is the activity's requested orientation unless supplied
        // in the arguments or saved state.
        originalOrientation = usableBundle.getInt( EXTRA_ORIGINAL_ORIENTATION, getActivity().getRequestedOrientation() );
        // Back presses and outside touches cannot close the dialog, so it ends by dismissal,
        // including the timeout path.
        setCancelable( false );
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState ) {
        ProgressDialog progressDialog = new ProgressDialog( getActivity() );
        progressDialog.setIndeterminate( true );
        progressDialog.setMessage( message );
        return progressDialog;
    }

    @Override
    public int show( FragmentTransaction transaction, String tag ) {
        transaction.add( this, tag );
        // commitAllowingStateLoss lets the dialog be shown after the activity has saved its state,
        // where commit would throw. The return value is the transaction's commit id.
        return transaction.commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If we're on an Amazon device then use sensor unconditionally
        if ( Build.MANUFACTURER.equalsIgnoreCase( "amazon" ) ) //$NON-NLS-1$
        {
            // SENSOR lets the screen keep rotating while the dialog shows, and onPause still
            // restores the original value.
            getActivity().setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR );
        }
        else
        {
            // Determine the appropriate orientation and set it now
            getActivity().setRequestedOrientation( determineLockOrientation() );
        }

        task = new ProgressTask();
        // The start count is the saved ticks plus the wall time since the saved timestamp.
        // Example: 20000 saved and a restore 5000 ms later gives 25000, so with the 60000 default
        // about 35 one-second steps remain.
        long additionalTicks = System.currentTimeMillis() - taskPauseTimestamp;
        if ( Log.isLoggable( TAG, Log.DEBUG ) ) {
            Log.d( TAG, "Adding " + additionalTicks + " ticks to existing tick count of " + savedTicks ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        task.execute( savedTicks + additionalTicks );
    }

    @Override
    public void onCancel( DialogInterface dialog ) {
        super.onCancel( dialog );
        // cancel(true) interrupts the sleeping thread, so the loop stops at its next isCancelled
        // check instead of running to the timeout.
        task.cancel( true );
    }

    @Override
    public void onDismiss( DialogInterface dialog ) {
        super.onDismiss( dialog );
        if ( task != null ) {
            // task is still null if the dialog is dismissed before the first onResume.
            task.cancel( true );
        }
    }

    @Override
    public void onPause() {
        // The counter stops on each pause and onResume starts a new one, so counting never
        // continues while paused.
        task.cancel( true );
        super.onPause();
        // Puts back the orientation captured in onCreate, which undoes the lock set in onResume.
        getActivity().setRequestedOrientation( originalOrientation );
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
        outState.putString( "dialog_fragment_message", message );
        outState.putLong( "dialog_progress_fragment_timeout_millis", timeoutMillis );
        // Saving the captured value keeps the same restore target across recreation, instead of
        // re-reading whatever the activity requests at that moment.
        outState.putInt( EXTRA_ORIGINAL_ORIENTATION, originalOrientation );

        if ( task != null ) {
            if ( Log.isLoggable( TAG, Log.DEBUG ) ) {
                Log.d( TAG, "Saving task state of " + task.getCount() ); //$NON-NLS-1$
            }
            // Stored only when a task exists. The timestamp lets the next onResume add the time
            // the fragment was gone.
            outState.putLong( EXTRA_SAVED_TICKS, task.getCount() );
            outState.putLong( EXTRA_TASK_PAUSE_TIMESTAMP, System.currentTimeMillis() );
        }
    }

    class ProgressTask extends AsyncTask<Long, Void, Void> {

        /**
         * Elapsed milliseconds. The background loop updates it and getCount reads it from
         * onSaveInstanceState.
         */
        private long count = 0;

        @Override
        protected Void doInBackground( Long... params ) {
            if ( Log.isLoggable( TAG, Log.DEBUG ) ) {
                Log.d( TAG, "Executing ProgressTask to start with " + params[0] + " ticks" ); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // Each pass sleeps one second and then adds 1000, so the loop ends once count reaches
            // timeoutMillis. A start value already at or above the timeout skips the loop and
            // finishes at once.
            count = params[0];
            while ( count < timeoutMillis ) {
                try {
                    Thread.sleep( 1000 );
                }
                catch ( InterruptedException e ) {}
                if ( Log.isLoggable( TAG, Log.DEBUG ) ) {
                    Log.d( TAG, "Woke up for tick " + count ); //$NON-NLS-1$
                }
                // An interrupt from cancel(true) is swallowed by the catch above, and this check
                // then ends the loop without adding the second.
                if ( this.isCancelled() ) {
                    break;
                }
                count += 1000;
            }
            return null;
        }

        /**
         * AsyncTask calls this only for a task that was not cancelled, which means the timeout was
         * reached.
         */
        @Override
        protected void onPostExecute( Void result ) {
            if ( Log.isLoggable( TAG, Log.DEBUG ) ) {
                Log.d( TAG, "Post execution for async task" );
            }
            Dialog dialog = getDialog();
            if ( (NfcuProgressDialogFragment.this != null) && (dialog != null) && dialog.isShowing() ) {
                // Nothing happens if the dialog was already dismissed. dismissAllowingStateLoss is
                // used because the timeout can fire after the activity has saved its state.
                NfcuProgressDialogFragment.this.dismissAllowingStateLoss();
                // The listener is told only when the dialog was still showing and the activity is
                // not finishing.
                if ( !getActivity().isFinishing() && getActivity() instanceof HardStopListener ) {
                    // Tell the activity that the timeout was reached.
                    ((HardStopListener)getActivity()).hardStopReached();
                }
            }
        }

        public long getCount() {
            return count;
        }
    }

    /**
     * Implemented by activities that need to know when the progress dialog
     * reached its timeout while still showing.
     */
    public interface HardStopListener
    {
        void hardStopReached();
    }

    /**
     * Determines the appropriate orientation (SCREEN_ORIENTATION_PORTRAIT, SCREEN_ORIENTATION_LANDSCAPE,
     * SCREEN_ORIENTATION_REVERSE_PORTRAIT, and SCREEN_ORIENTATION_REVERSE_LANDSCAPE) for the current display, so that
     * the screen stays locked in the orientation it currently shows.
     *
     * @return The orientation that should be used to lock the screen.
     */
    private int determineLockOrientation()
    {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int returnOrientation;
        DisplayCompat displayCompat;
        // The compat helper is chosen by SDK level, and the checks below treat the size it fills
        // as the display's current width and height.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 )
        {
            displayCompat = new DisplayCompatHoneycombMR2();
        }
        else
        {
            displayCompat = new DisplayCompatPreHoneycombMR2();
        }
        Point size = new Point();

        displayCompat.getSize( display, size );

        // Rotation 0 or 180 keeps the device's natural shape, so being wider than tall here means
        // the device is naturally landscape.
        if ( (display.getRotation() == Surface.ROTATION_0) || (display.getRotation() == Surface.ROTATION_180) )
        {
            // In this case, we're dealing with a "normal" orientation device, e.g. Tablet in landscape and phone in
            // portrait.

            if ( size.x > size.y ) // landscape
            {
                // Example: a naturally landscape tablet gives LANDSCAPE at rotation 0 and
                // REVERSE_LANDSCAPE at 180.
                if ( display.getRotation() == Surface.ROTATION_0 )
                {
                    returnOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
                else
                {
                    returnOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
            }
            else
            {
                // portrait
                if ( display.getRotation() == Surface.ROTATION_0 )
                {
                    returnOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
                else
                {
                    returnOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
            }

        }
        else
        {
            // dealing with an "inverted" orientation device, e.g. Phone in landscape, tablet in portrait.
            if ( size.x > size.y ) // landscape
            {
                // Example: a naturally portrait phone at rotation 90 is wider than tall and locks
                // to LANDSCAPE. At 270 it locks to REVERSE_LANDSCAPE.
                if ( display.getRotation() == Surface.ROTATION_90 )
                {
                    returnOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
                else
                {
                    returnOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
            }
            else
            {
                // portrait
                if ( display.getRotation() == Surface.ROTATION_90 )
                {
                    // Example: a naturally landscape tablet at rotation 90 shows portrait and
                    // locks to REVERSE_PORTRAIT. At 270 it locks to PORTRAIT.
                    returnOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
                else
                {
                    returnOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
            }
        }
        if ( Log.isLoggable( TAG, Log.DEBUG ) )
        {
            Log.d( TAG, "Returning lock [" + returnOrientation + "] for display size " + size.toString()
                + " and rotation [" + display.getRotation() + "]" );
        }
        return returnOrientation;

    }

}
