package com.ralnetra.android.dialog.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralnetra.android.R;

/**
 * Simple fragment subclass for displaying dialog views to the user.
 * <p>
 * This fragment requires a Bundle containing all of the necessary parameters and provides a way to display a textView
 * and a positive button.
 * </p>
 * <p>
 * For fragment recreations subclasses should remember to call super.onCreate(savedInstanceState) to ensure anything in
 * the bundle is saved and restored.
 * </p>
 */
public abstract class PositiveDialogFragment extends DialogFragment
{

    /**
     * Restored from saved state on recreation, otherwise from the arguments.
     */
    private String message = null;
    private String title = null;
    private String positiveText = null;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Retrieve values from the savedInstanceState bundle, and if necessary,
        // obtain them from the arguments bundle.
        Bundle usableBundle = (savedInstanceState != null ? savedInstanceState : getArguments());

        // Arguments must be set before first creation; with neither bundle present this throws.
        // setCancelable(false) below means back and outside taps do not dismiss the dialog, only
        // the button does.
        message = usableBundle.getString( "dialog_fragment_message" );
        title = usableBundle.getString( "dialog_fragment_title" );
        positiveText = usableBundle.getString( "dialog_fragment_positive_button_text" );

        // Information dialogs can't be cancelled.
        setCancelable( false );
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        // Writes the same three keys onCreate reads, so a recreated dialog keeps the texts a
        // subclass put into its arguments.
        super.onSaveInstanceState( outState );
        outState.putString( "dialog_fragment_message", message );
        outState.putString( "dialog_fragment_title", title );
        outState.putString( "dialog_fragment_positive_button_text", positiveText );
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        // Asked each time the dialog is built. Null falls back to a listener that only dismisses.
        DialogInterface.OnClickListener callback = getPositiveCallback();
        final LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated with no parent because the builder attaches it as the dialog's view.
        View dialogView = inflater.inflate( R.layout.dialog_body_view, null );

        // Show the message in the custom dialog body.
        TextView textView = (TextView)dialogView.findViewById( R.id.dialogTextView );
        textView.setText( message );

        builder.setView( dialogView );

        if ( callback != null )
        {
            builder.setPositiveButton( positiveText, callback );
        }
        else
        {
            builder.setPositiveButton( positiveText, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick( DialogInterface dialog, int which )
                {
                    dialog.dismiss();
                }
            } );
        }
        builder.setTitle( title );
        builder.setIcon( R.drawable.ic_dialog_alert_holo_light );

        return builder.create();
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.DialogFragment#onDismiss(android.content.DialogInterface)
     */
    @Override
    public void onDismiss( DialogInterface dialog )
    {
        super.onDismiss( dialog );
        // Tells the host activity after every dismissal, including the one triggered by the
        // button.
        if ( getActivity() instanceof DialogFragmentDismissedListener )
        {
            ((DialogFragmentDismissedListener)getActivity()).dismissed();
        }
    }

    /**
     * Defines what the dialog should do when clicking the positive button
     *
     * @return OnClickListener the OnClickListener to set to the positive button
     */
    public abstract DialogInterface.OnClickListener getPositiveCallback();
}
