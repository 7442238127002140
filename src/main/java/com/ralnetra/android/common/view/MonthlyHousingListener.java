/*
 * Callbacks that the currency field uses, calling updateFormValidity after text edits.
 */
package com.ralnetra.android.common.view;

public interface MonthlyHousingListener
{
   void initInputTracker(final boolean shouldAddToTracker, final int textViewId);

   void updateFormValidity();
}
