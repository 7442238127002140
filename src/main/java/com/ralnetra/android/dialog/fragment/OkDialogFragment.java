/*
 * Information dialog with an OK button that only closes it. onCreate sets the button label before
 * PositiveDialogFragment reads the arguments, and the null callback makes the base class install a
 * listener that just dismisses.
 */
package com.ralnetra.android.dialog.fragment;

import android.content.DialogInterface;
import android.os.Bundle;

import com.ralnetra.android.R;

public class OkDialogFragment extends PositiveDialogFragment
{

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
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
        return null;
    }
}
