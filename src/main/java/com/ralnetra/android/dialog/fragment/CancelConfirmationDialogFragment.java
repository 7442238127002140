/*
 * Confirmation dialog whose yes button returns the user to the home drawer screen and closes the
 * current activity, unless a caller supplies its own listener. onCreate fixes the button labels to
 * yes and no in the arguments bundle before the base class runs, and setPositiveCallback replaces
 * the default action.
 */
package com.ralnetra.android.dialog.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.ralnetra.android.R;
import com.ralnetra.android.home.activity.HomeDrawerActivity;

/**
 * Simple class that contains the logic to navigate to the home activity.
 *
 * @see PositiveNegativeDialogFragment
 */
public class CancelConfirmationDialogFragment extends PositiveNegativeDialogFragment
{
    public DialogInterface.OnClickListener positiveCallback;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        // The fragment must be created with an arguments bundle. The labels are put there before
        // super.onCreate so they are present when the base class runs.
        getArguments().putString( "dialog_fragment_positive_button_text", getString( R.string.yes_text ) );
        getArguments().putString( "dialog_fragment_negative_button_text", getString( R.string.no_text ) );

        super.onCreate( savedInstanceState );
    }

    /*
     * (non-Javadoc)
     * @see com.ralnetra.android.dialog.fragment.PositiveNegativeDialogFragment#getPositiveCallback()
     */
    @Override
    public DialogInterface.OnClickListener getPositiveCallback() {
        // A listener set through setPositiveCallback wins; otherwise a new default listener is
        // built on each call.
        return ( positiveCallback != null ? positiveCallback : new DialogInterface.OnClickListener() {

            @Override
            public void onClick( DialogInterface dialog, int which ) {
                Intent forward = new Intent( getActivity(), HomeDrawerActivity.class );
                // Passes on the navigation selection from the arguments, and getInt yields 0 when
                // it is absent.
                forward.putExtra( "com.ralnetra.android.EXTRA_NAVIGATION_SELECTION",
                    getArguments().getInt( "com.ralnetra.android.EXTRA_NAVIGATION_SELECTION" ) );
                // CLEAR_TOP removes activities above an existing home instance in the task, and
                // finish() below also ends the activity hosting this dialog.
                forward.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                startActivity( forward );
                getActivity().finish();
            }
        } );
    }

    /*
     * (non-Javadoc)
     * @see com.ralnetra.android.dialog.fragment.PositiveNegativeDialogFragment#getNegativeCallback()
     */
    @Override
    public DialogInterface.OnClickListener getNegativeCallback() {
        return null;
    }

    public void setPositiveCallback( DialogInterface.OnClickListener listener ) {
        this.positiveCallback = listener;
    }

}
