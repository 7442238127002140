/*
 * Common contract for the currency and date fields: set and read text, strip it to digits, and
 * hold a RequiredFormInputListener.
 */
package com.ralnetra.android.common.view;

/**
 * Interface to handle any custom edit texts.
 */
public interface RequiredCustomEditText
{
   public void setValue(final String value);

   public String getValue();

   public String getCleanString(final String value);

   public RequiredFormInputListener getListener();

   public void setListener(final RequiredFormInputListener listener);
}
