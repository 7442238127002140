package com.ralnetra.android.dialog.fragment;

import android.content.DialogInterface;

/**
 * Simple fragment for dialogs without hooks for the positive button.
 * 
 * @see PositiveDialogFragment
 */
public class GenericPositiveDialogFragment extends PositiveDialogFragment
{

    /**
     * Null makes the base dialog's positive button only dismiss the dialog.
     */
    @Override
    public DialogInterface.OnClickListener getPositiveCallback()
    {
        return null;
    }

}
