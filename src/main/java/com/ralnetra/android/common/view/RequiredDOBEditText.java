/*
 * Turns typed digits into an MM/dd/yyyy date of birth and reports its validity to a
 * RequiredFormInputListener. beforeTextChanged records whether an edit removed text at a slash and
 * whether it grew the text. afterTextChanged then keeps at most eight digits, rebuilds the slashes
 * in updateSlashes from those flags, and writes the result back. Only eight digits that form a
 * real date no later than now count as valid; every other state reports invalid. The editing flag
 * makes the watcher ignore the callbacks its own rewrite triggers.
 */
package com.ralnetra.android.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

import com.ralnetra.android.common.util.AndroidUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class RequiredDOBEditText extends EditText implements RequiredCustomEditText
{
   private static final String TAG = AndroidUtils.createTag(RequiredDOBEditText.class);
   /**
    * Receives events from the view for required form data.
    */
   private RequiredFormInputListener listener;

   public RequiredDOBEditText(Context context)
   {
      this(context, null);
   }

   public RequiredDOBEditText(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      this.addTextChangedListener(new NumberWatcher());
   }

   /**
    * I will set the value of the edit text
    * 
    * @param amt
    *           - the date text.
    */
   @Override
   public void setValue(final String amt)
   {
      setText(amt);
   }

   /**
    * I will retrieve the digits of the date entered in this edit text.
    * 
    * @return the digits of the date entered, or an empty string.
    */
   @Override
   public String getValue()
   {
      String rtnValue = "";

      if (!(getText() == null || "".equals(getText())))
      {
         // Returns digits only, so "01/02/1990" yields "01021990".
         rtnValue = getCleanString(getText().toString());
      }
      return rtnValue;
   }

   /**
    * I will strip every non-digit character from the specified string.
    * 
    * @param value
    *           - the value to clean.
    * @return the digits of the specified string, or an empty string if it is null.
    */
   @Override
   public String getCleanString(final String value)
   {
      // Null gives an empty string; otherwise every non-digit, slashes included, is dropped.
      if (value == null)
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
      // Registers this field as not yet valid. Set the listener before any text is entered, since
      // the watcher calls it without a null check.
      this.listener = listener;
      this.listener.initInputTracker(false, this.getId());
   }

   class NumberWatcher implements TextWatcher
   {

      /**
       * True while afterTextChanged rewrites the text, so the callbacks that rewrite fires,
       * beforeTextChanged included, leave the state alone.
       */
      boolean editing = false;

      /**
       * Set when the last recorded deletion or replacement started on a slash.
       */
      private boolean atSlash;
      /**
       * Set when that recorded edit put in more characters than it removed.
       */
      private boolean lengthening;

      /**
       * The pattern has no slashes because it parses cleanStr, which holds digits only.
       */
      SimpleDateFormat sdf = new SimpleDateFormat("MMddyyyy");

      public NumberWatcher()
      {
         // Non-lenient parsing rejects impossible dates such as 02302000, which would otherwise
         // roll over into March.
         sdf.setLenient(false);
      }

      // the digits of the entered date
      private String cleanStr;

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
         // Recorded only for deletions or replacements (count != 0); pure insertions keep the
         // earlier lengthening flag and clear atSlash. atSlash tells whether the edit starts at a
         // slash.
         if (!editing && !TextUtils.isEmpty(s) && count != 0)
         {
            atSlash = s.length() >= start ? s.charAt(start) == '/' : false;
            if (after > count)
            {
               lengthening = true;
            }
            else
            {
               lengthening = false;
            }
         }
         else if (!editing)
         {
            atSlash = false;
         }
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {

      }

      /**
       * I will build the MM/dd/yyyy display text from the entered digits.
       */
      public String updateSlashes()
      {
         StringBuffer formatted = new StringBuffer();
         String result;

         if (cleanStr != null && cleanStr.length() >= 2)
         {
            if (cleanStr.length() == 2)
            {
               // A two-digit month gets its slash only on a lengthening edit, so "12" becomes
               // "12/". Deleting the slash of "12/" sets atSlash and also removes the second month
               // digit, leaving "1".
               if (lengthening)
               {
                  formatted.append(cleanStr.substring(0, 2)).append("/");
                  result = formatted.toString();
               }
               else if (atSlash)
               {
                  result = cleanStr.substring(0, 1);
               }
               else
               {
                  result = cleanStr;
               }
            }
            else
            {
               formatted.append(cleanStr.substring(0, 2)).append("/");

               // Three digits: "123" becomes "12/3".
               if (cleanStr.length() < 4)
               {
                  formatted.append(cleanStr.substring(2));
                  result = formatted.toString();
               }
               else if (cleanStr.length() == 4)
               {
                  // Four digits follow the same rules for the day slash: "1234" gives "12/34/",
                  // "12/3" or "12/34".
                  if (lengthening)
                  {
                     formatted.append(cleanStr.substring(2, 4)).append("/");
                  }
                  else if (atSlash)
                  {
                     formatted.append(cleanStr.substring(2, 3));
                  }
                  else
                  {
                     formatted.append(cleanStr.substring(2, 4));
                  }

                  result = formatted.toString();
               }
               else
               {
                  // Five to eight digits get both slashes, so "12345678" becomes "12/34/5678".
                  formatted.append(cleanStr.substring(2, 4)).append("/").append(cleanStr.substring(4));
                  result = formatted.toString();
               }
            }
         }
         else
         {
            // Fewer than two digits come back unchanged, so "1" stays "1".
            result = cleanStr;
         }

         return result;
      }

      @Override
      public void afterTextChanged(Editable s)
      {
         if (!editing)
         {
            editing = true;
            if (!TextUtils.isEmpty(s.toString()))
            {
               String formatted;

               cleanStr = getCleanString(s.toString());

               if (!TextUtils.isEmpty(cleanStr))
               {
                  // Digits past eight are dropped, so pasting "123456789" keeps "12345678".
                  if (cleanStr.length() > 8)
                  {
                     cleanStr = cleanStr.substring(0, 8);
                  }
                  formatted = updateSlashes();
                  // Replacing the whole Editable re-enters this watcher; the editing flag set
                  // above makes that nested call return at once.
                  s.replace(0, s.length(), formatted);
               }
               else
               {
                  s.clear();
               }

               // Only a full eight-digit string is parsed. Shorter input, including text with no
               // digits that was just cleared, reports invalid.
               if (cleanStr.length() == 8)
               {
                  Date dob;
                  try
                  {
                     dob = sdf.parse(cleanStr);
                  }
                  catch (ParseException e)
                  {
                     // Each early return resets editing first; otherwise every later edit would be
                     // ignored.
                     listener.updateFormValidity(false, RequiredDOBEditText.this.getId());
                     editing = false;
                     Log.e(TAG, "Exception formatting date.");
                     return;
                  }

                  // A date after the current moment is not accepted as a birth date.
                  if (dob.after(Calendar.getInstance().getTime()))
                  {
                     listener.updateFormValidity(false, RequiredDOBEditText.this.getId());
                     editing = false;
                     return;
                  }

                  listener.updateFormValidity(true, RequiredDOBEditText.this.getId());
               }
               else
               {
                  listener.updateFormValidity(false, RequiredDOBEditText.this.getId());
               }
               editing = false;
            }
            else
            {
               // Empty text reports invalid.
               listener.updateFormValidity(false, RequiredDOBEditText.this.getId());
               editing = false;
            }
         }
      }
   }
}
