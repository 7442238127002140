package com.ralnetra.android.dialog.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralnetra.android.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dialog fragment that offers to call the phone number found in its message.
 */
public class ContactUsDialogFragment extends PositiveNegativeDialogFragment
{

    /**
     * Number to dial, recomputed in each onCreate from the current message.
     */
    private String number = null;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // A caller-supplied negative text is kept, while the positive text is always replaced.
        if ( getArguments().getString( "dialog_fragment_negative_button_text" ) == null )
        {
            // No negative button override so use the default for this fragment.
            getArguments().putString( "dialog_fragment_negative_button_text",
                getString( R.string.cancel_text ) );
        }
        getArguments().putString( "dialog_fragment_positive_button_text",
            getString( R.string.call_text ) );
        super.onCreate( savedInstanceState );
        // Saved state, when present, takes priority over the arguments.
        Bundle usableBundle = ( savedInstanceState != null ? savedInstanceState : getArguments() );
        String message = usableBundle.getString( "dialog_fragment_message" );
        number = parsePhoneFromMessage( message );
    }

    /**
     * Attempts to parse a phone number from the message parameter. If no match is made a default value is returned.
     *
     * @param message the dialog message, may be null
     * @return the phone number to call
     */
    private String parsePhoneFromMessage( String message )
    {
        String returnString = ""; //$NON-NLS-1$
        try
        {
            // Matches one digit, any character, three digits, any character, three digits, any
            // character, four digits. For example, "Call 1-234-567-8901 now" yields
            // "1-234-567-8901". The separators can be any character, including digits; only the
            // first match is used.
            Pattern pattern = Pattern.compile( "\\d{1}.\\d{3}.\\d{3}.\\d{4}" ); //$NON-NLS-1$
            // A null message throws here. The catch leaves the empty string, so the default number
            // below is used.
            Matcher matcher = pattern.matcher( message );
            if ( matcher.find() )
            {
                returnString = matcher.group( 0 );
            }
        } catch ( NullPointerException e )
        {
            // Don't do anything as we'll handle a null value below
        }
        if ( TextUtils.isEmpty( returnString ) )
        {
            returnString = getString( R.string.navy_federal_phone_number );
        }
        return returnString;
    }

    /*
     * (non-Javadoc)
     * @see com.ralnetra.android.dialog.fragment.PositiveNegativeDialogFragment#getPositiveCallback()
     */
    @Override
    public DialogInterface.OnClickListener getPositiveCallback()
    {
        return new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick( DialogInterface dialog, int which )
            {
                // ACTION_CALL places the call directly rather than opening the dialer, and needs
                // the CALL_PHONE permission.
                Intent callIntent = new Intent( Intent.ACTION_CALL );
                callIntent.setData( Uri.parse( "tel:" + number ) ); //$NON-NLS-1$
                startActivity( callIntent );
            }
        };
    }

    /*
     * (non-Javadoc)
     * @see com.ralnetra.android.dialog.fragment.PositiveNegativeDialogFragment#getNegativeCallback()
     */
    @Override
    public DialogInterface.OnClickListener getNegativeCallback()
    {
        return null;
    }
}
