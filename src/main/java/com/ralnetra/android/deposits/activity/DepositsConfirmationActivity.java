/*
 * Shows the outcome of a successful deposit. The account comes from the launching intent, the
 * amount and deposit id from the SendDepositOperation response, and the date and time are those at
 * which the screen was first created, shown in the New York zone. On first creation the response
 * comes from the application's stored REST responses. After recreation, both the response and the
 * timestamp come from the saved instance state, so the displayed time does not change. The Done
 * button and the back key both return to HomeDrawerActivity with CLEAR_TOP and finish this screen.
 */
package com.ralnetra.android.deposits.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.deposits.rest.EligibleAccount;
import com.ralnetra.android.deposits.rest.SendDepositOperation;
import com.ralnetra.android.home.activity.HomeDrawerActivity;
import com.ralnetra.android.home.adapter.DrawerAdapter;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DepositsConfirmationActivity extends DepositsEnrolledCheckedActivity {

    private static final String EXTRA_SEND_DEPOSIT_RESPONSE = "EXTRA_SEND_DEPOSIT_RESPONSE";
    private static final String EXTRA_DATE = "EXTRA_DATE";

    /**
     * Set in the constructor and overwritten from saved state in onCreate, so it keeps the moment
     * the confirmation was first shown.
     */
    private Date now;

    public DepositsConfirmationActivity() {
        super();
        now = new Date();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.trackPageView(this, "m:and:mobdep:newdep:confirm");

        setContentView(R.layout.deposits_confirmation_view);

        getSupportActionBar().setTitle(getString(R.string.deposits_confirmation_subheader_text));

        if (savedInstanceState != null) {
            now = new Date(savedInstanceState.getLong(EXTRA_DATE));
        }

        SendDepositOperation.Response response = null;
        // A fresh launch reads the stored response; a recreated activity uses the copy saved in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            response = OperationIntentFactory.<SendDepositOperation.Response> getRestResponse((NFCUApplication) getApplication(),
                    SendDepositOperation.Response.class);
        } else {
            response = savedInstanceState.getParcelable(EXTRA_SEND_DEPOSIT_RESPONSE);
        }

        EligibleAccount account = getIntent().getParcelableExtra("com.navyfedral.android.EXTRA_ACCOUNT");

        final TextView account_textView = (TextView) findViewById(R.id.accountTextView);
        final TextView amount_textView = (TextView) findViewById(R.id.amountTextView);
        final TextView date_textView = (TextView) findViewById(R.id.dateTextView);
        final TextView time_textView = (TextView) findViewById(R.id.timeTextView);
        final TextView deposit_id_textView = (TextView) findViewById(R.id.transactionIdTextView);
        TextView funds_availability_textView = (TextView) findViewById(R.id.fundsAvailabilityTextView);
        funds_availability_textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final android.view.View v) {
                Intent intent = new Intent(DepositsConfirmationActivity.this, FundsAvailabilityActivity.class);
                startActivity(intent);
            }
        });

        account_textView.setText(account.getDisplayNameWithAccountNumber());

        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(Locale.US);
        // The amount comes from the server response rather than the confirm screen's input,
        // formatted in US dollars; for example, 50 shows as $50.00.
        amount_textView.setText(currencyFormatter.format((response.sendDeposit.data.amount)));

        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(this);
        dateFormat.setTimeZone(TimeZone.getTimeZone("America/New_York")); // make sure the NFCU time zone is respected
        // The time formatter shares the date formatter's zone, so the date and time describe the
        // same New York instant.
        timeFormat.setTimeZone(dateFormat.getTimeZone());

        date_textView.setText(dateFormat.format(now));
        time_textView.setText(timeFormat.format(now));

        deposit_id_textView.setText(response.sendDeposit.data.depositId);

        Button done = (Button) findViewById(R.id.button);
        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                Intent intent = new Intent(DepositsConfirmationActivity.this, HomeDrawerActivity.class);
                // Done selects the drawer entry titled with the deposits navigation string, while
                // back selects the fixed position 3.
                intent.putExtra("com.ralnetra.android.EXTRA_NAVIGATION_SELECTION", DrawerAdapter.getTitlePosition(R.string.nav_deposits));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, HomeDrawerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.ralnetra.android.EXTRA_NAVIGATION_SELECTION", 3);
        startActivity(intent);

        finish();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_DATE, now.getTime());
        // Saves the response currently stored in the application; onCreate restores it on
        // recreation instead of doing a fresh lookup.
        outState.putParcelable(EXTRA_SEND_DEPOSIT_RESPONSE, OperationIntentFactory.<SendDepositOperation.Response> getRestResponse(
                (NFCUApplication) getApplication(), SendDepositOperation.Response.class));
    }

}
