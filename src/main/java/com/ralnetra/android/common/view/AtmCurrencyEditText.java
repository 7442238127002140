package com.ralnetra.android.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ralnetra.android.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;

/**
 * I am a special edit text for taking in currency input. The digits entered are read as cents and shown as a
 * formatted dollar amount, bounded by the minValue and maxValue attributes.
 */
public class AtmCurrencyEditText extends EditText
{
   /**
    * Calculation changed listener that notifies other views upon a change.
    */
   private CalcChangedListener listener;

   /**
    * Minimum amount allowed before refusing the text changed event.
    */
   protected double minValue;

   /**
    * Maximum amount allowed before refusing the text changed event.
    */
   protected double maxValue;

   /**
    * Bounds default to 0 and Double.MAX_VALUE; minValue and maxValue attributes in the layout
    * override them before the watcher is attached.
    */
   public AtmCurrencyEditText(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      this.minValue = 0.0;
      this.maxValue = Double.MAX_VALUE;

      TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AtmCurrencyEditText);
      int n = typedArray.getIndexCount();
      for (int i = 0; i < n; i++)
      {
         int attr = typedArray.getIndex(i);
         switch (attr)
         {
            // minValue attribute
            case 0:
               // The float goes through its decimal string, so 0.1f becomes 0.1 rather than
               // 0.10000000149011612.
               this.minValue = Double.parseDouble(typedArray.getFloat(attr, 0f) + "");
               break;
            // maxValue attribute
            case 1:
               this.maxValue = Double.parseDouble(typedArray.getFloat(attr, Float.MAX_VALUE) + "");
               break;
            default:
               break;
         }
      }
      // The array must not be read after recycle, so every attribute is copied into fields first.
      typedArray.recycle();
      this.addTextChangedListener(new AmountWatcher());
   }

   /**
    * I am the default constructor for this view. not supported for xml
    * instantiation.
    * 
    * @param context
    *           - the current context.
    */
   public AtmCurrencyEditText(Context context)
   {
      this(context, null);
   }

   /**
    * I will set a listener for watching calculation changed events.
    * 
    * @param calcChangedListener
    *           - the calculation changed listener.
    */
   public void setCalcChangedListener(CalcChangedListener calcChangedListener)
   {
      this.listener = calcChangedListener;
   }

   /**
    * I will return the current calculation changed listener.
    * 
    * @return the calculation changed listener.
    */
   public CalcChangedListener getCalcChangedListener()
   {
      return this.listener;
   }

   /**
    * I will set the value of the edit text
    * 
    * @param amt
    *           - the double amount.
    */
   public void setValue(final double amt)
   {
      // Rounds to two places and writes plain digits, e.g. 12.5 becomes "12.50". The watcher then
      // reads "1250" as cents, so the field shows 12.50 again.
      BigDecimal amountBigDecimal = new BigDecimal(amt).setScale(2, RoundingMode.HALF_UP);
      setText(amountBigDecimal.toString());
   }

   /**
    * I will set the maximum value allowed for validation.
    * 
    * @param value
    *           - the double value.
    */
   public void setMaxValue(final double value)
   {
      this.maxValue = value;
   }

   /**
    * I will retrieve the value used in this edit text as a dollar value.
    * 
    * @return the double value of the amount entered.
    */
   public double getValue()
   {
      // A field with no digits reads as 0.
      Double rtnValue = getValue(getCleanString(getText().toString()));
      return rtnValue == null ? 0 : rtnValue.doubleValue();
   }

   /**
    * I will strip every non-digit character from the specified string.
    * 
    * @param value
    *           - the value to clean.
    * @return the digits of the specified string, or null if it is null.
    */
   protected static String getCleanString(final String value)
   {
      // Null passes through unchanged; commas, dots and the currency symbol are all dropped.
      return null != value ? value.replaceAll("[^\\d]", "") : value;
   }

   /**
    * I will read the specified digits as cents and return the dollar value.
    * 
    * @param value
    *           - the value to evaluate.
    * @return the double value of the string, or null if it is empty.
    */
   protected static Double getValue(final String value)
   {
      Double amount = null;
      if (!TextUtils.isEmpty(value))
      {
         // Digits are cents: "1234" becomes 1234.00, and dividing by 100 at scale 2 gives 12.34.
         final BigDecimal valueBigDecimal = new BigDecimal(value).setScale(2, RoundingMode.HALF_UP);
         final BigDecimal dollarAmount = valueBigDecimal.divide(new BigDecimal(100), RoundingMode.HALF_UP);
         amount = dollarAmount.doubleValue();
      }
      return amount;
   }

   /**
    * I will read the digits of the specified string as cents and return the dollar value.
    * 
    * @param value
    *           - the value to evaluate.
    * @return the double value of the string, or 0.0 if it has no digits.
    */
   public static Double getDoubleValue(final String value)
   {
      final Double amount = getValue(getCleanString(value));
      // Returns 0.0 when the string holds no digits.
      return null == amount ? Double.valueOf("0.0") : amount.doubleValue();
   }

   /**
    * I will format the specified amount with two decimal places and no currency symbol.
    */
   private static String formatAmount(final double amount)
   {
      final NumberFormat format = NumberFormat.getNumberInstance();
      format.setMinimumFractionDigits(2);
      format.setMaximumFractionDigits(2);
      return format.format(amount);
   }

   /**
    * I am a listener to receive calculation changed events.
    */
   public interface CalcChangedListener
   {
      /**
       * I will be notified when a text change has occurred.
       * 
       * @param str
       *           - the text.
       */
      public void afterTextChanged(final Editable str);
   }

   /**
    * Receives events from the edit text for after text changed.
    */
   class AmountWatcher implements TextWatcher
   {
      /**
       * Determines if editing is occurring to prevent infinite loop.
       */
      private boolean editing = false;

      /**
       * {@inheritDoc}
       */
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
         // intentional empty block.
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
         // intentional empty block.
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public void afterTextChanged(Editable text)
      {
         // guard the loop.
         if (!this.editing && !TextUtils.isEmpty(text))
         {
            // clear and replace below re-enter afterTextChanged; the flag makes those nested calls
            // skip formatting.
            this.editing = true;
            // get the clean string.
            final String clean = getCleanString(text.toString());
            Double amount = null;
            String formattedValue = "";
            // format the value
            if (!"".equals(clean))
            {
               amount = getValue(clean);
               // The formatted value has two decimal places and no currency symbol, e.g. "1,234.56".
               formattedValue = formatAmount(amount);
            }
            // check the bounds
            if (amount == null || amount == 0.00)
            {
               // A zero amount clears the field, so leading zeros are never kept.
               text.clear();
            }
            else if (amount < AtmCurrencyEditText.this.minValue || amount > AtmCurrencyEditText.this.maxValue)
            {
               // back up a character.
               text.delete(text.length() - 1, text.length());
               // format the retrieved value
               amount = getValue(getCleanString(text.toString()));
               // Out of bounds, the last character typed is dropped, e.g. with max 100 "10001"
               // (100.01) becomes "1000" (10.00). No digits left clears the field.
               if (amount == null)
               {
                  text.clear();
               }
               else
               {
                  formattedValue = formatAmount(amount);
                  text.replace(0, text.length(), formattedValue);
               }
            }
            // else replace the text
            else
            {
               if (!TextUtils.isEmpty(formattedValue))
               {
                  text.replace(0, text.length(), formattedValue);
               }
               else
               {
                  text.replace(0, text.length(), formattedValue);
               }
            }
            // Reset so the next edit by the user is formatted.
            this.editing = false;
         }

         // only notify the listener while the view has focus.
         if (AtmCurrencyEditText.this.hasFocus() && AtmCurrencyEditText.this.listener != null)
         {
            // Also runs for the nested calls and for empty text. Programmatic changes while
            // unfocused, such as setValue, notify nothing.
            AtmCurrencyEditText.this.listener.afterTextChanged(text);
         }
      }
   }
}
