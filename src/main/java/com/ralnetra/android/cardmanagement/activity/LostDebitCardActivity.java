/*
 * Shows the lost debit card screen for the account in the cached account details response, with a
 * call button and a cancel button. When the device supports telephony, the button places a phone
 * call; otherwise it becomes an OK button. Either way a press sets the callPressed flag.
 * callPressedOption, run from onResume or directly, then evicts the cached debit card info
 * response and returns to ManageDebitCardActivity. The flag is saved in the instance bundle and
 * cleared once handled, so the return happens once per press.
 */
package com.ralnetra.android.cardmanagement.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.rest.AccountDetailsOperation;
import com.ralnetra.android.cardmanagement.rest.DebitCardInfoOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.manager.rest.RestManager;

public class LostDebitCardActivity extends DrawerActivity {
    private static final String CALL_PRESSED = "CALL_PRESSED";

    /**
     * Static, so its value is shared by all instances and kept across recreation in the same
     * process, in addition to the bundle copy.
     */
    private static boolean callPressed = false;
    private Button callBtn, cancelBtn;
    private TextView acctNameView, lostDebitMessage;
    private AccountDetailsOperation.Response acctDetailsResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lost_debit_card_activity);
        if (savedInstanceState != null) {
            // Falls back to false when the bundle lacks the key.
            callPressed = savedInstanceState.getBoolean(CALL_PRESSED, false);
        }
        getSupportActionBar().setTitle(getString(R.string.lost_debit_card_title));

        // Precondition: the account details response must already be cached, since the account
        // name below is read from it without a null check.
        acctDetailsResponse = OperationIntentFactory.getRestResponse(
            (NFCUApplication) getApplication(), AccountDetailsOperation.Response.class);

        acctNameView = (TextView) findViewById(R.id.account_name_view);
        lostDebitMessage = (TextView) findViewById(R.id.lostDebitMessage);
        callBtn = (Button) findViewById(R.id.positiveButton);
        callBtn.setText(getString(R.string.call_text));
        cancelBtn = (Button) findViewById(R.id.negativeButton);
        cancelBtn.setText(getString(R.string.cancel_text));

        acctNameView.setText(acctDetailsResponse.accountDetails.data.getDisplayNameWithAccountNumber());

        //doesn't make sense to show call text if there's no Telephony
        if (AndroidUtils.isTelephonySupported(this)) {
            lostDebitMessage.setText(Html.fromHtml(getString(R.string.lost_debit_card_message)));
            callBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the call starts so that, when the user comes back from the
                    // dialer, onResume sees the flag and leaves for card management.
                    callPressed = true;
                    // ACTION_CALL places the call directly rather than only opening the dialer,
                    // which on Android requires the CALL_PHONE permission.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:18005550199"));
                    startActivity(callIntent);
                }
            });
        }
        else {
            //Just update the text since we're not doing much without a Telephony
            lostDebitMessage.setText(Html.fromHtml(getString(R.string.lost_debit_card_message_no_telephony)));
            callBtn.setText(getResources().getString(R.string.ok_text));
            callBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callPressed = true;
                    // Without a call there is no later resume to trigger the return, so the
                    // handler runs it at once.
                    callPressedOption();
                }
            });
        }
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes through the same back handling as the system back button.
                LostDebitCardActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume but does nothing unless a button press set the flag, for example
        // when returning from the dialer after a call.
        callPressedOption();
    }

    /**
     * After the call or OK button was pressed, evicts the cached DebitCardInfoOperation response
     * so it is reloaded, and returns to debit card management.
     */
    private void callPressedOption() {
        if (callPressed) {
            RestManager manager = ((NFCUApplication)getApplicationContext()).getRestManager();
            manager.evictResponse(DebitCardInfoOperation.Response.class);
            Intent onbackIntent = new Intent(this, ManageDebitCardActivity.class);
            // CLEAR_TOP brings back an existing ManageDebitCardActivity in the task and closes the
            // activities above it, including this one.
            onbackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(onbackIntent);
            // Cleared after navigating so later resumes do not repeat the return.
            callPressed = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(CALL_PRESSED, callPressed);
    }
}
