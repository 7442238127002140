/*
 * Shows a review of a pending check deposit (account, today's date, amount and both check images)
 * and, on OK, sends it through a background service while a progress dialog with a 90-second
 * timeout is shown. The request is stored in the application's RestManager before the service
 * starts, so hardStopReached can evict it on timeout. The result arrives by broadcast to
 * DepositsReceiver, which is registered only between onResume and onPause. Success opens
 * DepositsConfirmationActivity. Failure shows an OK dialog and usually sets fatal, which makes
 * dismissed() send the user to the home drawer; fatal survives recreation through the saved
 * instance state.
 */
package com.ralnetra.android.deposits.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.Constants;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.deposits.rest.EligibleAccount;
import com.ralnetra.android.deposits.rest.SendDepositOperation;
import com.ralnetra.android.dialog.fragment.DialogFragmentDismissedListener;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.home.activity.HomeDrawerActivity;
import com.ralnetra.android.manager.deposits.DepositsManager;
import com.ralnetra.android.manager.rest.RestManager;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DepositsConfirmActivity extends DepositsEnrolledCheckedActivity implements NfcuProgressDialogFragment.HardStopListener, DialogFragmentDismissedListener {

    /**
     * Keeps the first 22 characters of the 23-character class name, so the tag stays within the
     * length Log.isLoggable accepts.
     */
    private static final String TAG = DepositsConfirmActivity.class.getSimpleName().substring(0, 22);

    /**
     * Passed to the progress dialog as its timeout: 90 * 1000 gives 90,000 ms.
     */
    private static final int DIALOG_SEND_DEPOSIT_PROGRESS_TIMEOUT_MILLIS = 90 * 1000;

    /**
     * Bundle key under which fatal is saved and restored, so a recreated activity still leaves the
     * screen on dismissal.
     */
    private static final String FATAL_FLAG = "fatal_flag";

    private EligibleAccount account;

    private double amount;

    private BroadcastReceiver depositsReceiver;
    private IntentFilter depositsFilter;

    /**
     * True once a failure should end this screen. A hard stop sets it, and so does every failed
     * response except codes in DEPOSITS_SUBMISSION_ERROR_CODES; dismissed() reads it.
     */
    private boolean fatal;

    private ResponseAlertDialogFactory dialogFactory = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deposits_confirm_view);
        getSupportActionBar().setTitle(getString(R.string.deposits_detail_edit_subheader_text));

        account = getIntent().getParcelableExtra("com.navyfedral.android.EXTRA_ACCOUNT");
        // A missing amount extra yields 0, which is displayed as $0.00.
        amount = getIntent().getDoubleExtra("com.navyfedral.android.EXTRA_AMOUNT", 0d);
        this.dialogFactory = new ResponseAlertDialogFactory(this);

        TextView accountTextView = (TextView) findViewById(R.id.accountNameTextView);
        accountTextView.setText(account.getDisplayNameWithAccountNumber());

        TextView dateTextView = (TextView) findViewById(R.id.dateTextView);
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this);
        Date now = new Date();
        // Formatting in the New York zone can show a different date than the device's own. For
        // example, 11:30 PM on a device set to Pacific time is 2:30 AM the next day in New York,
        // so the next day's date appears.
        dateFormat.setTimeZone(TimeZone.getTimeZone("America/New_York")); // make sure the NFCU time zone is respected
        dateTextView.setText(dateFormat.format(now));

        TextView amountTextView = (TextView) findViewById(R.id.amountTextView);
        // Uses US currency formatting whatever the device locale, so 1234.5 becomes $1,234.50.
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(Locale.US);
        amountTextView.setText(currencyFormatter.format(amount));

        // The deposits manager holds the captured check images: its bitmaps feed the thumbnails
        // here, while its raw byte data is what gets uploaded on OK.
        DepositsManager manager = ((NFCUApplication) getApplication()).getDepositsManager();

        ImageView checkFrontThumbnail = (ImageView) findViewById(R.id.checkFrontThumbnailImageView);
        checkFrontThumbnail.setImageBitmap(manager.getFrontBitmap());

        ImageView checkBackThumbnail = (ImageView) findViewById(R.id.checkBackThumbnailImageView);
        checkBackThumbnail.setImageBitmap(manager.getBackBitmap());

        Button cancelButton = (Button) findViewById(R.id.negativeButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                cancel();
            }
        });

        Button okButton = (Button) findViewById(R.id.positiveButton);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // The image data is read at click time, so the upload carries whatever the manager
                // holds when OK is tapped.
                DepositsManager manager = ((NFCUApplication) getApplication()).getDepositsManager();

                SendDepositOperation.Request request = new SendDepositOperation.Request();
                request.accountId = account.accountId;
                request.amount = amount;
                // Base64 text is about 4/3 the raw byte count, and DEFAULT also inserts line
                // breaks; for example, 300,000 bytes encode to about 400,000 characters before the
                // breaks.
                request.frontImage = Base64.encodeToString(manager.getFrontData(), Base64.DEFAULT);
                request.backImage = Base64.encodeToString(manager.getBackData(), Base64.DEFAULT);

                // The sizes are computed only when DEBUG logging is enabled for the tag. This
                // avoids an extra byte conversion of each large string otherwise.
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Front image Base64 encoded size: " + request.frontImage.getBytes().length);
                    Log.d(TAG, "Back image Base64 encoded size: " + request.backImage.getBytes().length);
                }

                // Store the deposits request so it can be evicted if the timeout is reached
                ((NFCUApplication) getApplication()).getRestManager().put(request);

                // Display progress dialog
                Bundle progressParams = new Bundle();
                progressParams.putString(
                        "dialog_fragment_message", getString(R.string.deposit_send_dialog_text));
                progressParams.putLong("dialog_progress_fragment_timeout_millis",
                        DIALOG_SEND_DEPOSIT_PROGRESS_TIMEOUT_MILLIS);
                // The message and timeout reach the dialog through its arguments bundle. The
                // "progress" tag is what DepositsReceiver uses to dismiss it.
                DialogFragment dialog = (DialogFragment) Fragment.instantiate(DepositsConfirmActivity.this,
                        NfcuProgressDialogFragment.class.getName(), progressParams);
                dialog.show(getSupportFragmentManager(), "progress");

                // The service performs the upload, and its outcome arrives as a broadcast matching
                // depositsFilter. The receiver must be registered at that point for the result to
                // be seen.
                startService(OperationIntentFactory.createIntent(getApplicationContext(), request));
            }
        });

        depositsReceiver = new DepositsReceiver();
        // The filter matches only SendDepositOperation.Response broadcasts. The receiver then
        // reads the response from the application rather than from the intent.
        depositsFilter = OperationIntentFactory.createIntentFilter(SendDepositOperation.Response.class);

        // Only fatal is restored here; account and amount are re-read from the launching intent on
        // every creation.
        if (savedInstanceState != null) {
            fatal = savedInstanceState.getBoolean(FATAL_FLAG, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageView(this, "m:and:mobdep:newdep:review");
        // Only broadcasters holding the USES_REST permission can reach the receiver. The null
        // handler means onReceive runs on the main thread.
        registerReceiver(depositsReceiver, depositsFilter, "com.ralnetra.android.perm.USES_REST", null);
    }

    @Override
    protected void onPause() {
        super.onPause();

        /*
         * The receiver may not be registered at this point, so wrap in a
         * try-catch so we don't crash.
         */
        try {
            unregisterReceiver(depositsReceiver);
        } catch (IllegalArgumentException e) {
            // Ignore and gobble inside try-catch
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(FATAL_FLAG, fatal);
    }

    @Override
    public void hardStopReached() {

        // Evicting the stored request on timeout is the reason it was put into RestManager before
        // the service started.
        RestManager restManager = ((NFCUApplication) getApplication()).getRestManager();
        restManager.evictRequest(SendDepositOperation.Request.class);

        // This may be called off the main thread so make sure we show the
        // next dialog on the main thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Unregistering drops any late response, so a success after the hard stop
                    // cannot navigate away from the error dialog. onPause then finds the receiver
                    // already removed, which its try-catch tolerates.
                    unregisterReceiver(depositsReceiver);
                } catch (IllegalArgumentException e) {
                    // Ignore and gobble inside try-catch
                }

                // With fatal set, a later dismissed() call leaves this screen through cancel().
                fatal = true;
                DialogFragment dialog = dialogFactory.createGenericNetworkDialog();
                // Not cancelable, so back presses and outside taps do not close the dialog.
                dialog.setCancelable(false);
                dialog.show(getSupportFragmentManager(), "alert");
            }
        });
    }

    @Override
    public void dismissed() {
        // After non-fatal errors, the user stays on this review screen and can retry or edit the
        // deposit.
        if (fatal) {
            cancel();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.edit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean retVal;
        switch (item.getItemId()) {
            /* Edit Menu Item */
            case R.id.edit_item:
                // Edit just finishes this screen, returning to the activity beneath it so the
                // details can be changed.
                finish();
                retVal = true;
                break;
            default: {
                retVal = super.onOptionsItemSelected(item);
            }
            break;
        }
        return retVal;
    }

    private void cancel() {
        // CLEAR_TOP removes activities above an existing HomeDrawerActivity in the task, and the
        // extra selects drawer position 3 there.
        Intent intent = new Intent(this, HomeDrawerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.ralnetra.android.EXTRA_NAVIGATION_SELECTION", 3);
        startActivity(intent);
        finish();
    }

    class DepositsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The response is looked up in the application by type, not unpacked from the
            // broadcast intent.
            SendDepositOperation.Response response = OperationIntentFactory.<SendDepositOperation.Response> getRestResponse(
                    (NFCUApplication) context.getApplicationContext(), SendDepositOperation.Response.class);

            // The progress dialog is dismissed before either the success or the failure path
            // continues.
            AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");

            if (response != null && response.getPayload() != null
                    && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                Intent confirmationIntent = new Intent(DepositsConfirmActivity.this, DepositsConfirmationActivity.class);
                // Only the account is passed on; the confirmation screen reads the amount and
                // deposit id from the stored response.
                confirmationIntent.putExtra("com.navyfedral.android.EXTRA_ACCOUNT", account);
                startActivity(confirmationIntent);

                finish();
            } else {
                int title = R.string.system_error_dialog_title;
                String errorCode = "";
                String errorMessage = "";
                // Failures start out fatal; only codes found in DEPOSITS_SUBMISSION_ERROR_CODES
                // clear the flag.
                fatal = true;

                if (response != null && response.getPayload() != null) {
                    // Only the first error is used. A null response or payload, or an empty error
                    // list, leaves the code and message empty, so control reaches the final branch
                    // with an empty code.
                    if (response.getPayload().errors.length > 0) {
                        errorCode = response.getPayload().errors[0].errorCode;
                        errorMessage = response.getPayload().errors[0].errorMsg;
                    }
                }

                // MD05 replaces the server message with image-quality guidance built from the back
                // and front camera tips text, and gets its own title.
                if ((TextUtils.equals("MD05", errorCode))) {
                    title = R.string.error_md05_dialog_title;
                    errorMessage = "Submission Failed\n\nPhoto submission failed because of poor image quality.\n\nHere are some tips to keep in mind:"
                            + getString(R.string.deposits_camera_back_tips_text)
                            + "\n\nFor image capturing make sure you have:"
                            + getString(R.string.deposits_camera_front_tips_text);

                } else if ((TextUtils.equals("-4000", errorCode)) || (TextUtils.equals("-1000", errorCode))) {
                    errorMessage = getString(R.string.dialog_deposits_timedout_text);
                } else if (TextUtils.equals("-2000", errorCode)) {
                    errorMessage = getString(R.string.no_connection_dialog_text);
                } else {
                    // Codes in the submission error set keep the server's own error message, use
                    // the MD10–MD14 title and are non-fatal.
                    if (Constants.DEPOSITS_SUBMISSION_ERROR_CODES.contains(errorCode)) {
                        title = R.string.error_md10_md14_dialog_title;
                        fatal = false;
                    }
                }
                if (!TextUtils.equals("MD05", errorCode)) {
                    Map<String, String> errorCodeContext = new HashMap<String, String>();
                    errorCodeContext.put("Error Code", errorCode);
                }
                Bundle params = new Bundle();
                params.putString("dialog_fragment_title", getString(title));
                params.putString("dialog_fragment_message", errorMessage);

                // Shown through an explicit transaction under the tag "alert", the same tag the
                // hard-stop dialog uses.
                DialogFragment dialog = (DialogFragment) Fragment.instantiate(DepositsConfirmActivity.this,
                        OkDialogFragment.class.getName(), params);
                dialog.setCancelable(false);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                dialog.show(transaction, "alert");
            }
        }
    }

}
