/*
 * Shows a read-only review of a bill payment, built from the launching intent's extras or from
 * restored state, and on confirmation submits it as a new or modified payment through a started
 * service. The confirm button builds a CrudPayment and wraps it in a modify request when transId
 * is set, or in a new-payment request otherwise. The result comes back as a broadcast handled by
 * PaymentBroadcastReceiver, which is registered only between onResume and onPause. Success opens
 * PaymentConfirmationActivity. A BP12 status or a failure shows an alert instead and sets the
 * paymentDateTooEarly and fatal flags, which dismissed() later reads to pick the next screen.
 */
package com.ralnetra.android.billpay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.rest.BankAccount;
import com.ralnetra.android.billpay.rest.BillPaymentOperation;
import com.ralnetra.android.billpay.rest.BillerDetail;
import com.ralnetra.android.billpay.rest.CrudPayment;
import com.ralnetra.android.billpay.rest.ModifyPaymentOperation;
import com.ralnetra.android.billpay.rest.Payment;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.rest.StatusDetail;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.CancelConfirmationDialogFragment;
import com.ralnetra.android.dialog.fragment.DialogFragmentDismissedListener;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.home.activity.HomeDrawerActivity;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

public class PaymentConfirmActivity extends DrawerActivity implements NfcuProgressDialogFragment.HardStopListener,
        DialogFragmentDismissedListener {

    /**
     * Bundle key that keeps the fatal flag across recreation, so a dismissal after a configuration
     * change still goes home.
     */
    private final static String FATAL_FLAG = "fatal_flag";

    private BankAccount account;
    private BillerDetail billerDetail;
    /**
     * Dollar amount shown on screen and sent in the request; a missing extra reads as 0.
     */
    private double amount;
    /**
     * Built from epoch milliseconds in the extras; a missing extra gives 0 milliseconds, which is
     * the epoch.
     */
    private Date paymentDate;
    private DateFormat dateFormatter;
    /**
     * When non-null, the confirm button sends a modify request that carries this id instead of
     * creating a new payment.
     */
    private String transId;
    private String eBillId;
    /**
     * Next allowed date returned with a BP12 response; it is passed on to PaymentDetailsActivity
     * and saved in instance state because the launching intent does not carry it.
     */
    private String nextPaymentDate;

    private TextView dateTextView;

    /**
     * Only selects the progress dialog's wording; the request type is chosen by transId.
     */
    private boolean fromEditPayment;

    private BroadcastReceiver paymentReceiver;
    private IntentFilter paymentFilter;
    private ResponseAlertDialogFactory dialogFactory;

    /**
     * Set by a failed response or a hard stop; it makes dismissed() return to HomeDrawerActivity
     * and takes precedence over paymentDateTooEarly.
     */
    private boolean fatal;

    /**
     * Set by a BP12 response; while fatal is false, it makes dismissed() return to
     * PaymentDetailsActivity.
     */
    private boolean paymentDateTooEarly = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Reset before any restore; the saved value read at the end of onCreate overrides it on
        // recreation.
        fatal = false;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.billpay_payment_confirm_view);
        getSupportActionBar().setTitle(
                getString(R.string.confirm_payment_text));

        AnalyticsTracker.trackPageView(this,
                "m:and:bp:makepay:review");

        dateFormatter = android.text.format.DateFormat
                .getDateFormat(PaymentConfirmActivity.this);

        // onSaveInstanceState writes the same keys the launching intent uses, so this one set of
        // reads serves both a fresh launch and a recreation.
        Bundle extras = savedInstanceState;

        if (savedInstanceState == null) {
            extras = getIntent().getExtras();
        }

        account = extras.getParcelable("com.navyfedral.android.EXTRA_ACCOUNT");
        billerDetail = extras.getParcelable("com.navyfedral.android.EXTRA_BILLER");
        amount = extras.getDouble("com.navyfedral.android.EXTRA_AMOUNT", 0);
        paymentDate = new Date(extras.getLong(
                "com.navyfedral.android.EXTRA_CALENDAR_SELECTED_DATE", 0));
        transId = extras.getString("com.navyfedral.android.EXTRA_BILLPAY_EDIT_PAYMENT_INDICATOR");
        eBillId = extras.getString("com.navyfedral.android.EXTRA_EBILL_ID");
        fromEditPayment = extras.getBoolean("com.navyfedral.android.EXTRA_PAYMENT_EDIT_DIALOG", false);
        paymentDateTooEarly = extras.getBoolean("com.navyfedral.android.EXTRA_PAYMENT_DATE_TOO_EARLY", false);

        TextView fromAccountNameTextView = (TextView) findViewById(R.id.fromAccountNameTextView);
        fromAccountNameTextView.setText(account
                .getDisplayNameWithAccountNumber());

        TextView toAccountNameTextView = (TextView) findViewById(R.id.toAccountNameTextView);
        toAccountNameTextView.setText(billerDetail
                .getDisplayNameWithAccountNumber());

        TextView amountTextView = (TextView) findViewById(R.id.amountTextView);
        // Fixed dollar pattern with grouping and two decimals: 1234.5 shows as "$1,234.50" and 0.5
        // shows as "$0.50".
        DecimalFormat currencyFormatter = new DecimalFormat("$#,##0.00");
        amountTextView.setText(currencyFormatter.format(amount));

        dateTextView = (TextView) findViewById(R.id.dateTextView);
        dateTextView.setText(dateFormatter
                .format(paymentDate));

        Button cancelButton = (Button) findViewById(R.id.negativeButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaymentConfirmActivity.this.cancel();
            }
        });

        Button paymentButton = (Button) findViewById(R.id.positiveButton);
        paymentButton.setText(getString(R.string.make_payment_text));
        paymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog is shown under the tag "progress" so the receiver can
                // dismiss it by that tag when the response arrives.
                Bundle args = new Bundle();
                if (fromEditPayment) {
                    args.putString("dialog_fragment_message",
                            getString(R.string.payment_modify_dialog_text));
                } else {
                    args.putString("dialog_fragment_message",
                            getString(R.string.payment_make_payment_dialog_text));
                }
                DialogFragment progressDialog = (DialogFragment) Fragment
                        .instantiate(PaymentConfirmActivity.this,
                                NfcuProgressDialogFragment.class.getName(), args);
                progressDialog.show(getSupportFragmentManager(), "progress");
                Operation.OperationRequest request;
                CrudPayment payment = new CrudPayment();
                payment.bankAccountId = account.accountId;
                payment.amount = amount;
                // The request uses a fixed year-month-day pattern, independent of the locale
                // format used for display on screen.
                payment.paymentDate = android.text.format.DateFormat.format("yyyy-MM-dd",
                        paymentDate).toString();
                payment.billerId = billerDetail.billerId;
                payment.eBillId = eBillId;
                // A non-null transId marks an edit of an existing payment, so the id goes into the
                // payment and the modify operation is used.
                if (transId != null) {
                    ModifyPaymentOperation.Request modifyRequest = new ModifyPaymentOperation.Request();
                    payment.transId = transId;
                    modifyRequest.payment = payment;
                    request = modifyRequest;
                } else {
                    BillPaymentOperation.Request paymentRequest = new BillPaymentOperation.Request();
                    paymentRequest.payment = payment;
                    request = paymentRequest;
                }
                // The operation runs in a service, and its result comes back only as a broadcast.
                // If that broadcast arrives while the activity is paused, the receiver is
                // unregistered and the result is not handled here.
                startService(OperationIntentFactory.createIntent(
                        PaymentConfirmActivity.this, request));
            }
        });

        TextView informationText = (TextView) findViewById(R.id.paymentInformationTextView);
        informationText.setText(Html.fromHtml(getText(
                R.string.billpay_make_payment_information_text).toString()));

        paymentReceiver = new PaymentBroadcastReceiver();

        // One filter admits both response types, so a single receiver handles new and modified
        // payments.
        paymentFilter = OperationIntentFactory
                .createIntentFilter(BillPaymentOperation.Response.class);

        OperationIntentFactory.addOperationToIntentFilter(
                ModifyPaymentOperation.Response.class, paymentFilter);

        dialogFactory = new ResponseAlertDialogFactory(this);

        // These two values exist only in saved state, not in the launching intent, so they are
        // restored separately from the shared reads above.
        if (savedInstanceState != null) {
            fatal = savedInstanceState.getBoolean(FATAL_FLAG, false);
            nextPaymentDate = savedInstanceState.getString("com.navyfedral.android.EXTRA_HAS_NEW_NEXT_PAYMENT_DATE");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passing a broadcast permission means only senders that hold it can deliver to this
        // receiver.
        registerReceiver(paymentReceiver, paymentFilter,
                "com.ralnetra.android.perm.USES_REST", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The exception is swallowed because hardStopReached may already have unregistered the
            // receiver.
            unregisterReceiver(paymentReceiver);
        } catch (IllegalArgumentException e) {

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the keys onCreate reads, plus nextPaymentDate and the fatal flag.
        outState.putParcelable("com.navyfedral.android.EXTRA_ACCOUNT", account);
        outState.putParcelable("com.navyfedral.android.EXTRA_BILLER", billerDetail);
        outState.putDouble("com.navyfedral.android.EXTRA_AMOUNT", amount);
        outState.putLong("com.navyfedral.android.EXTRA_CALENDAR_SELECTED_DATE", paymentDate.getTime());
        outState.putString("com.navyfedral.android.EXTRA_BILLPAY_EDIT_PAYMENT_INDICATOR", transId);
        outState.putString("com.navyfedral.android.EXTRA_EBILL_ID", eBillId);
        outState.putBoolean("com.navyfedral.android.EXTRA_PAYMENT_EDIT_DIALOG", fromEditPayment);
        outState.putString("com.navyfedral.android.EXTRA_HAS_NEW_NEXT_PAYMENT_DATE", nextPaymentDate);
        outState.putBoolean(FATAL_FLAG, fatal);
        outState.putBoolean("com.navyfedral.android.EXTRA_PAYMENT_DATE_TOO_EARLY", paymentDateTooEarly);
    }

    /**
     * Turns an operation result into a screen change or an alert; the filter admits only the two
     * payment response types.
     */
    class PaymentBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs first on every outcome so the progress dialog never stays over the result or
            // alert.
            AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");
            Operation.OperationResponse operationResponse = OperationIntentFactory.getRestResponse((NFCUApplication) context
                    .getApplicationContext(), intent.getExtras());
            String msg = "";
            StatusDetail[] statusDetails;
            // Any response that is not a new-payment response is treated as a modify response;
            // only these two types pass the filter.
            if (operationResponse instanceof BillPaymentOperation.Response) {
                statusDetails = ((BillPaymentOperation.Response) operationResponse).billPayment.data.statusDetails;
            } else {
                statusDetails = ((ModifyPaymentOperation.Response) operationResponse).modifyPayment.data.statusDetails;
            }

            // Success needs both a SUCCESS payload and no status details. A SUCCESS payload that
            // carries details is a rejection the server reported in its data.
            if (operationResponse.getPayload().status == Operation.ResponsePayload.Status.SUCCESS && (statusDetails == null || statusDetails.length == 0)) {
                Intent confirm = new Intent(PaymentConfirmActivity.this,
                        PaymentConfirmationActivity.class);
                confirm.putExtra("com.navyfedral.android.EXTRA_ACCOUNT", account);
                confirm.putExtra("com.navyfedral.android.EXTRA_BILLER", billerDetail);
                confirm.putExtra("com.navyfedral.android.EXTRA_AMOUNT", amount);
                confirm.putExtra("com.navyfedral.android.EXTRA_CALENDAR_SELECTED_DATE",
                        paymentDate.getTime());
                String confirmationNum;
                Payment[] pendingPayments;
                if (operationResponse instanceof BillPaymentOperation.Response) {
                    confirmationNum = ((BillPaymentOperation.Response) operationResponse).billPayment.data.confirmationNum;
                    pendingPayments = ((BillPaymentOperation.Response) operationResponse).billPayment.data.billsAndPayments.pendingPayments;
                } else {
                    confirmationNum = ((ModifyPaymentOperation.Response) operationResponse).modifyPayment.data.confirmationNum;
                    pendingPayments = ((ModifyPaymentOperation.Response) operationResponse).modifyPayment.data.billsAndPayments.pendingPayments;
                }
                confirm.putExtra("com.navyfedral.android.EXTRA_BILLPAY_CONFIRMATION_NUM", confirmationNum);
                // The pending payments are forwarded so the confirmation screen can hand them to
                // the home screen.
                confirm.putExtra("com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS", pendingPayments);
                startActivity(confirm);
            } else {
                // A SUCCESS payload whose first status code is BP12 is treated as recoverable.
                // Every other case is fatal and takes the first payload error, if any; with no
                // errors, the alert gets an empty code and message.
                String errorCode = "";
                // BP12: the chosen payment date is too early
                if (operationResponse.getPayload().status == Operation.ResponsePayload.Status.SUCCESS && statusDetails[0].statusCode.equals("BP12")) {
                    paymentDateTooEarly = true;
                    msg = statusDetails[0].statusMsg;
                    errorCode = statusDetails[0].statusCode;
                    if (operationResponse instanceof BillPaymentOperation.Response) {
                        // The next date is replaced only when the response provides one; otherwise
                        // any earlier value is kept.
                        if (((BillPaymentOperation.Response) operationResponse).billPayment.data.nextPaymentDate != null) {
                            nextPaymentDate = ((BillPaymentOperation.Response) operationResponse).billPayment.data.nextPaymentDate;
                        }
                    } else {
                        if (((ModifyPaymentOperation.Response) operationResponse).modifyPayment.data.nextPaymentDate != null) {
                            nextPaymentDate = ((ModifyPaymentOperation.Response) operationResponse).modifyPayment.data.nextPaymentDate;
                        }
                    }
                } else {
                    fatal = true;
                    if (operationResponse.getPayload().errors != null && operationResponse.getPayload().errors.length > 0) {
                        msg = operationResponse.getPayload().errors[0].errorMsg;
                        errorCode = operationResponse.getPayload().errors[0].errorCode;
                    }
                }

                // The alert is shown under the tag "alert"; dismissed() then acts on the flags set
                // above.
                DialogFragment dialog = dialogFactory.createDialog(errorCode, msg);
                dialog.show(getSupportFragmentManager(), "alert");
            }
        }
    }

    @Override
    public void dismissed() {
        // Three cases are possible. Too early and not fatal goes back to details with the
        // suggested date; fatal goes home; any other dismissal leaves this screen in place.
        if (!fatal && paymentDateTooEarly) {
            Intent intent = new Intent(
                    PaymentConfirmActivity.this,
                    PaymentDetailsActivity.class);
            intent.putExtra("com.navyfedral.android.EXTRA_HAS_NEW_NEXT_PAYMENT_DATE", nextPaymentDate);
            // CLEAR_TOP reuses an existing PaymentDetailsActivity in the task and removes the
            // screens above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        } else if (fatal) {
            Intent intent = new Intent(PaymentConfirmActivity.this,
                    HomeDrawerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.edit_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The edit item just finishes this screen, returning to the previous one so the user
            // can change the details.
            case R.id.edit_item:
                this.finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void hardStopReached() {
        // Dialog and receiver work is posted to the main thread, whatever thread the progress
        // dialog calls this from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Unregistering means a response that arrives later is not handled and cannot
                    // replace the hard-stop alert.
                    unregisterReceiver(paymentReceiver);
                } catch (IllegalArgumentException e) {
                }
                // Marked fatal so dismissing the alert routes to HomeDrawerActivity.
                fatal = true;
                Bundle args = new Bundle();
                args.putString("dialog_fragment_title",
                        getString(R.string.system_error_dialog_title));
                args.putString("dialog_fragment_message",
                        getString(R.string.hard_stop_transfers_message_text));
                DialogFragment dialog = (DialogFragment) Fragment.instantiate(
                        PaymentConfirmActivity.this, OkDialogFragment.class.getName(), args);
                // Not cancelable, so the user must press OK, which triggers the fatal route.
                dialog.setCancelable(false);
                dialog.show(getSupportFragmentManager(), "alert");
            }

        });
    }

    /**
     * Asks for confirmation before abandoning the payment. The navigation selection value 4 is
     * passed to the dialog in its arguments.
     */
    private void cancel() {
        Bundle args = new Bundle();
        args.putString(
                "dialog_fragment_title",
                getString(R.string.dialog_cancel_bp_make_payment_title));
        args.putString("dialog_fragment_message",
                getString(R.string.dialog_cancel_bp_make_payment_text));
        args.putInt("com.ralnetra.android.EXTRA_NAVIGATION_SELECTION",
                4);
        DialogFragment dialog = (DialogFragment) Fragment.instantiate(
                PaymentConfirmActivity.this,
                CancelConfirmationDialogFragment.class.getName(), args);
        dialog.show(getSupportFragmentManager(), "alert");
    }
}
