package com.ralnetra.android.dialog.fragment;

/**
 * <p>
 * Interface to notify the parent activity that the dialog fragment has been dismissed.
 * </p>
 * 
 * <p>
 * Attempting to place code in the parent activity's onResume() to determine if the fragment is dismissed results in
 * the code being invoked before the fragment is actually ready for input. This is due to the fragment manager calling
 * its modal onResume() when the host activity resumes.
 * </p>
 */
public interface DialogFragmentDismissedListener
{

    /**
     * Called when the dialog closes.
     */
    void dismissed();

}
