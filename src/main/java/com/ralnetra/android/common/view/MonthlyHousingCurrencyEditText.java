package com.ralnetra.android.common.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.text.DecimalFormat;

/**
 * Shows a whole-dollar amount with grouping separators and notifies the listener after each
 * change.
 */
public class MonthlyHousingCurrencyEditText extends EditText
{
   /**
    * Receives events from the view for required form data.
    */
   private MonthlyHousingListener listener;

   public MonthlyHousingCurrencyEditText(Context context)
   {
      this(context, null);
   }

   public MonthlyHousingCurrencyEditText(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      this.addTextChangedListener(new NumberWatcher());
   }

   /**
    * I will set the value of the edit text
    * 
    * @param amt
    *           - the amount text.
    */
   public void setValue(final String amt)
   {
      setText(amt);
   }

   /**
    * I will retrieve the digits entered in this edit text.
    * 
    * @return the digits of the amount entered, or an empty string.
    */
   public String getValue()
   {
      // Returns digits only, so "1,234" yields "1234".
      String rtnValue = "";

      if (!TextUtils.isEmpty(getText().toString()))
      {
         rtnValue = getCleanString(getText().toString());
      }
      return rtnValue;
   }

   /**
    * I will strip every non-digit character from the specified string.
    * 
    * @param value
    *           - the value to clean.
    * @return the digits of the specified string, or an empty string.
    */
   public String getCleanString(final String value)
   {
      if (TextUtils.isEmpty(value))
      {
         return "";
      }
      else
      {
         return value.replaceAll("[^\\d]", "");
      }
   }

   public MonthlyHousingListener getListener()
   {
      return listener;
   }

   public void setListener(MonthlyHousingListener listener)
   {
      this.listener = listener;
   }

   class NumberWatcher implements TextWatcher
   {

      boolean editing = false;

      private String cleanStr;
      /**
       * No decimal places and thousands grouped, so "1234567" shows as "1,234,567".
       */
      DecimalFormat currency = new DecimalFormat("###,###,###,###");

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {

      }

      @Override
      public void afterTextChanged(Editable s)
      {
         // replace and clear re-enter this method; the flag skips those nested calls, so the
         // listener is told once per change.
         if (!editing)
         {
            editing = true;
            if (!TextUtils.isEmpty(s.toString()))
            {
               cleanStr = getCleanString(s.toString());

               String formatted;

               if (!TextUtils.isEmpty(cleanStr))
               {
                  formatted = currency.format(Double.valueOf(cleanStr));
                  s.replace(0, s.length(), formatted);
               }
               else
               {
                  s.clear();
               }

               if (!TextUtils.isEmpty(cleanStr))
               {
                  // The listener is optional here and skipped when null.
                  if (listener != null)
                  {
                     listener.updateFormValidity();
                  }
               }
               else
               {
                  if (listener != null)
                  {
                     listener.updateFormValidity();
                  }
               }
               editing = false;
            }
            else
            {
               // An emptied field still notifies the listener.
               editing = false;
               if (listener != null)
               {
                  listener.updateFormValidity();
               }
            }
         }
      }
   }
}
