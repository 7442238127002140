/*
 * Displays one deposit passed in through the launching intent: account, formatted amount,
 * submission time, transaction id and status. A declined deposit also reveals its detail text.
 * Only a submitted deposit keeps the funds-availability row, and tapping it opens
 * FundsAvailabilityActivity; for every other status that row and its divider are removed. A page
 * view is logged once per creation.
 */
package com.ralnetra.android.deposits.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.deposits.rest.DepositHistory;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HistoryDetailActivity extends DepositsEnrolledCheckedActivity
{
	private static final String TAG = HistoryDetailActivity.class.getSimpleName();
	
	@SuppressLint("SimpleDateFormat")
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
       	super.onCreate(savedInstanceState);

        setContentView(R.layout.deposits_history_detail_view);

        getSupportActionBar().setTitle(getString(R.string.deposits_history_detail_subheader_text));

        // The extra is required: it is dereferenced right away, so callers must put a parcelable
        // DepositHistory under this key.
        DepositHistory depositHistory = getIntent().getParcelableExtra("com.navyfedral.android.EXTRA_DEPOSIT_HISTORY");
        TextView accountTextView = (TextView) findViewById(R.id.accountTextView);
        accountTextView.setText(depositHistory.accountName + " - " + depositHistory.accountNumber);
        
        TextView amountTextView = (TextView) findViewById(R.id.amountTextView);
        // The pattern's dollar sign is literal, while the separators come from the default locale;
        // in an English locale 1234.5 shows as $1,234.50 and a negative amount as -$1,234.50.
        DecimalFormat format = new DecimalFormat("$#,##0.00");
        amountTextView.setText(format.format(depositHistory.amount));
        
        TextView dateTextView = (TextView) findViewById(R.id.dateTextView);
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(this);
        // The submitted timestamp must be year-month-day-hour.minute.second on a 24-hour clock
        // with dashes and dots as shown; it is parsed in the device's default time zone and then
        // rendered with the user's locale date and time formats.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");
        try
        {
            Date d = sdf.parse(depositHistory.submittedDateTime);
            // The EST suffix is fixed text appended after the formatted time, not derived from the
            // parsed value.
            dateTextView.setText(dateFormat.format(d) + " at " + timeFormat.format(d) + " EST");
        }
        catch (Exception e)
        {
            // Any exception from parsing, including one caused by a null timestamp, falls back to
            // the not-available text instead of ending the screen.
            dateTextView.setText(getText(R.string.not_available_text));
            Log.w(TAG, "Problems parsing deposit history submitted date field '" + depositHistory.submittedDateTime + "'");
        }
        
        TextView transactionIdTextView = (TextView) findViewById(R.id.transactionIdTextView);
        // The long id is shown as plain digits with no grouping separators.
        transactionIdTextView.setText(Long.toString(depositHistory.depositId));
        
        TextView statusTextView = (TextView) findViewById(R.id.statusTextView);
        // The enum constant's name is shown as is, for example Submitted, Approved or Declined.
        statusTextView.setText(depositHistory.depositStatus.name());
        
        // Setup the declined reason text if there is one
        if (depositHistory.depositStatus == DepositHistory.Status.Declined)
        {
        	TextView declinedTextView = (TextView) findViewById(R.id.declinedReasonTextView);
        	// Only this branch changes the reason view's visibility in this code, so it is shown
        	// only for declined deposits.
        	declinedTextView.setVisibility(View.VISIBLE);
        	declinedTextView.setText(depositHistory.detailStatus);
        }
        
        TextView fundsAvailabilityTextView = (TextView) findViewById(R.id.fundsAvailabilityTextView);
        if (depositHistory.depositStatus == DepositHistory.Status.Submitted)
        {
        	// Setup the funds availability link
        	fundsAvailabilityTextView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Opens the static funds-availability page; no deposit data goes along with
					// the intent.
					Intent fundsAvailIntent = new Intent(HistoryDetailActivity.this, FundsAvailabilityActivity.class);
		        	startActivity(fundsAvailIntent);
				}
			});
        }
        else
        {
        	// Hide the whole thing
        	View fundsAvailabilityLayout = findViewById(R.id.fundsAvailabilityLayout);
        	View divider = findViewById(R.id.divider);
        	// Both views use GONE rather than INVISIBLE, so neither leaves empty space nor a stray
        	// line.
        	fundsAvailabilityLayout.setVisibility(View.GONE);
        	divider.setVisibility(View.GONE);
        }

        AnalyticsTracker.trackPageView(this, "m:and:mobdep:viewdep:details");
    }
}
