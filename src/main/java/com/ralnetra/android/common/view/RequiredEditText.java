package com.ralnetra.android.common.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * I am an EditText which uses a {@link TextWatcher} to update our track of its validity in a view.
 */
public class RequiredEditText extends EditText
{
   /**
    * Receives events from the view for required form data.
    */
   private RequiredFormInputListener listener;

   /**
    * @param context
    *           - the context.
    * @param attrs
    *           - the attribute set.
    */
   public RequiredEditText(final Context context, AttributeSet attrs)
   {
      super(context, attrs);

      // Both constructors attach the watcher, so validity is tracked however the view is built.
      addTextChangedListener(new FormInputTextWatcher());
   }

   /**
    * @param context
    *           - the context.
    */
   public RequiredEditText(Context context)
   {
      super(context);

      addTextChangedListener(new FormInputTextWatcher());
   }

   public RequiredFormInputListener getListener()
   {
      return listener;
   }

   public void setListener(final RequiredFormInputListener listener)
   {
      this.listener = listener;
      // The field is registered as invalid on attach. The listener must be set before the text
      // first changes, since the watcher calls it directly.
      this.listener.initInputTracker(false, this.getId());
   }

   /**
    * I will update the overall view's data validity when entering data into our edit text.
    */
   class FormInputTextWatcher implements TextWatcher
   {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
         // intentional empty block
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
         // intentional empty block
      }

      @Override
      public void afterTextChanged(Editable s)
      {
         // Any character, even a space, makes the field valid.
         if (TextUtils.isEmpty(s.toString()))
         {
            listener.updateFormValidity(false, RequiredEditText.this.getId());
         }
         else
         {
            listener.updateFormValidity(true, RequiredEditText.this.getId());
         }
      }
   }
}
