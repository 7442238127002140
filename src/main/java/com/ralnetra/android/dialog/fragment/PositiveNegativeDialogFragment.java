/*
 * Shows a non-cancelable alert dialog with a title, message, icon and two buttons, and leaves the
 * click behavior to subclasses. onCreate reads the four strings from the saved state when there is
 * one, otherwise from the arguments. onSaveInstanceState writes them back under the same keys, so
 * they survive recreation. onCreateDialog builds the dialog from those fields, and onDismiss tells
 * the hosting activity when the dialog closes.
 */
package com.ralnetra.android.dialog.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.ralnetra.android.R;

public abstract class PositiveNegativeDialogFragment extends DialogFragment {
  private String message = null;
  private String title = null;
  private String positiveText = null;
  private String negativeText = null;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // Saved state takes precedence over the arguments, so after recreation the values written in
    // onSaveInstanceState are used; when there is no saved state, the arguments must have been set
    // or the reads below fail.
    Bundle toUse = savedInstanceState;
    if (toUse == null) {
      toUse = getArguments();
    }
    
    this.message = toUse.getString("dialog_fragment_message");
    this.title = toUse.getString("dialog_fragment_title");
    this.positiveText = toUse.getString("dialog_fragment_positive_button_text");
    this.negativeText = toUse.getString("dialog_fragment_negative_button_text");
    
    // The user can only leave through one of the two buttons, because back presses and touches
    // outside the dialog do not cancel it.
    setCancelable(false);
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    
    outState.putString("dialog_fragment_message", this.message);
    outState.putString("dialog_fragment_title", this.title);
    outState.putString("dialog_fragment_positive_button_text", this.positiveText);
    outState.putString("dialog_fragment_negative_button_text", this.negativeText);
  }
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    // The message goes into a custom body layout rather than the builder's own message area.
    View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_body_view, null);
    TextView dialogMessageView = (TextView) view.findViewById(R.id.dialogTextView);
    dialogMessageView.setText(this.message);
    builder.setView(view);
    
    final OnClickListener positiveCallback = getPositiveCallback();
    final OnClickListener negativeCallback = getNegativeCallback();
    
    // A null callback falls back to a listener that only dismisses the dialog, and the negative
    // button below follows the same rule.
    if (positiveCallback != null) {
      builder.setPositiveButton(this.positiveText, positiveCallback);
    } else {
      builder.setPositiveButton(this.positiveText, new OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      });
    }
    
    if (negativeCallback != null) {
      builder.setNegativeButton(this.negativeText, negativeCallback);
    } else {
      builder.setNegativeButton(this.negativeText, new OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      });
    }

    builder.setTitle(this.title);
    builder.setIcon(R.drawable.ic_dialog_alert_holo_light);
    
    return builder.create();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    
    // Notify the parent activity that the dialog was dismissed, so it can take
    // further action if necessary
    Activity parentActivity = getActivity();
    if (parentActivity instanceof DialogFragmentDismissedListener) {
      ((DialogFragmentDismissedListener)parentActivity).dismissed();
    }
  }
  
  public abstract OnClickListener getPositiveCallback();
  public abstract OnClickListener getNegativeCallback();
}
