/*
 * Session-expired dialog whose OK button starts the logout activity. onCreate writes the title,
 * message and button text into the arguments before PositiveDialogFragment.onCreate reads them, so
 * callers supply none of these. The base class also makes the dialog non-cancelable, which leaves
 * OK as the way out.
 */
package com.ralnetra.android.dialog.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.activity.LogoutActivity;

/**
 * Dialog shown when the current session is no longer valid; confirming it logs the user out.
 * 
 * @see PositiveDialogFragment
 */
public class InvalidSessionDialogFragment extends PositiveDialogFragment
{

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // These overwrite any values a caller placed in the arguments. After recreation the base
        // class reads the saved state instead.
        getArguments().putString( "dialog_fragment_title", getString( R.string.invalid_session_dialog_title ) );
        getArguments().putString( "dialog_fragment_message", getString( R.string.invalid_session_dialog_text ) );
        getArguments().putString( "dialog_fragment_positive_button_text", getString( R.string.ok_text ) );
        super.onCreate( savedInstanceState );
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ralnetra.android.dialog.fragment.PositiveDialogFragment#getPositiveCallback()
     */
    @Override
    public DialogInterface.OnClickListener getPositiveCallback()
    {
        return new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick( DialogInterface dialog, int which )
            {
                // Starts the logout screen without finishing the current activity. The AlertDialog
                // dismisses itself after the button click.
                Intent forward = new Intent( getActivity(), LogoutActivity.class );
                startActivity( forward );
            }
        };
    }

}
