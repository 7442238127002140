package com.ralnetra.android.common.view;

/**
 * I am a listener for events that a required form needs to monitor.
 */
public interface RequiredFormInputListener
{
   /**
    * Called with true when the field with that id holds valid input, false otherwise.
    */
   void updateFormValidity(final boolean shouldAddToTracker, final int textViewId);

   void initInputTracker(final boolean shouldAddToTracker, final int textViewId);
}
