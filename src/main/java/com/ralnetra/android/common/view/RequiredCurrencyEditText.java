package com.ralnetra.android.common.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.text.DecimalFormat;

/**
 * Formats a whole-dollar amount and reports to the form whether it holds any digit.
 */
public class RequiredCurrencyEditText extends EditText implements RequiredCustomEditText
{
   /**
    * Receives events from the view for required form data.
    */
   private RequiredFormInputListener listener;

   public RequiredCurrencyEditText(Context context)
   {
      this(context, null);
   }

   public RequiredCurrencyEditText(Context context, AttributeSet attrs)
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
   @Override
   public void setValue(final String amt)
   {
      setText(amt);
   }

   /**
    * I will retrieve the digits entered in this edit text.
    * 
    * @return the digits of the amount entered, or an empty string.
    */
   @Override
   public String getValue()
   {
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
   @Override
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

   @Override
   public RequiredFormInputListener getListener()
   {
      return listener;
   }

   @Override
   public void setListener(RequiredFormInputListener listener)
   {
      this.listener = listener;
      // The field is registered as invalid as soon as it is attached. The listener must be set
      // before the text first changes, since the watcher calls it directly.
      this.listener.initInputTracker(false, this.getId());
   }

   class NumberWatcher implements TextWatcher
   {

      boolean editing = false;

      private String cleanStr;
      /**
       * No decimal places and thousands grouped, so "25000" shows as "25,000".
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
         if (!editing)
         {
            // Guards against the nested call caused by replace and clear below.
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

               // Valid exactly when at least one digit remains; "0" counts as valid.
               if (!TextUtils.isEmpty(cleanStr))
               {
                  listener.updateFormValidity(true, RequiredCurrencyEditText.this.getId());
               }
               else
               {
                  listener.updateFormValidity(false, RequiredCurrencyEditText.this.getId());
               }
               editing = false;
            }
            else
            {
               editing = false;
               // An empty field is reported invalid.
               listener.updateFormValidity(false, RequiredCurrencyEditText.this.getId());
            }
         }
      }
   }
}
