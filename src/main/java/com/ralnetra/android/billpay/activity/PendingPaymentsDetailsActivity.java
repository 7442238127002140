/*
 * Shows the details of one pending bill payment and lets the user cancel or edit it. onCreate
 * reads the payment, its biller, an optional ebill, the full payments array and a redirect flag,
 * either from the launching intent or from saved state, and fills the views from them. Cancelling
 * goes through ConfirmCancelPaymentDialogFragment, which starts the cancel operation as a service,
 * and CancelPaymentBroadcastReceiver handles the response. The edit menu item starts the accounts
 * operation, and BillPayAccountsBroadcastReceiver handles its response. Both receivers are
 * registered only between onResume and onPause, so responses broadcast while the activity is
 * paused are not handled here.
 */
package com.ralnetra.android.billpay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.fragment.IconKeyDialogFragment;
import com.ralnetra.android.billpay.rest.BillPayAccountsOperation;
import com.ralnetra.android.billpay.rest.BillerDetail;
import com.ralnetra.android.billpay.rest.CancelPaymentOperation;
import com.ralnetra.android.billpay.rest.Ebill;
import com.ralnetra.android.billpay.rest.Payment;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.dialog.fragment.PositiveNegativeDialogFragment;
import com.ralnetra.android.home.activity.DrawerActivity;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PendingPaymentsDetailsActivity extends DrawerActivity {

    /** Simple tag for logging */
    private static final String TAG = AndroidUtils.createTag(PendingPaymentsDetailsActivity.class);

    /** The formatter for dollar amounts */
    private DecimalFormat currencyFormatter = new DecimalFormat("$#,##0.00");

    /** A date parser for transforming the date String given to us by the server into a date format  */
    private SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd");

    /** A date formatter to transform the date that we logically have, to something for display */
    private DateFormat dateFormatter;

    /** The payment that will be deleted if canceled */
    private Payment pendingPayment;

    /** The biller that the payment is to */
    private BillerDetail biller;

    /** The ebill the payment is for.  May be null if there isn't one */
    private Ebill eBill;

    /** List of all of the pending payments */
    private Payment[] payments;

    /** The date of the payment */
    private Date paymentDate;

    /** Redirect to the main activity when finished? */
    private boolean redirectToMain = false;

    /** A reference to the broadcast receiver for the billPayAccounts operation. */
    private BroadcastReceiver billPayAccountsReceiver;

    /** An intent filter for earmarking response messages to the billPayAccounts operation. */
    private IntentFilter billPayAccountsFilter;

    /** A reference to the broadcast receiver for the cancelPayment operation. */
    private BroadcastReceiver cancelPaymentReceiver;

    /** An intent filter for earmarking response messages to the cancelPayment operation. */
    private IntentFilter cancelPaymentFilter;

    /**
     * Assigned only in onCreate. The icon key click listener reads this field to find the holder's
     * position on screen.
     */
    ViewGroup iconHolder;

    /** A factory to give us dialog warnings when shit goes "bad" */
    private ResponseAlertDialogFactory dialogFactory = null;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billpay_pending_payment_details_view);
        getSupportActionBar().setTitle(R.string.transaction_type_pending_payment);
        AnalyticsTracker.trackPageView(this, "m:and:bp:pendingpay:details");

        // Uses the device's locale and settings for the short date form, so the order of day,
        // month and year follows the user's preferences rather than the server format.
        dateFormatter = android.text.format.DateFormat.getDateFormat(this);

        // onSaveInstanceState writes the same keys that the intent carries, so the rest of this
        // method reads either source the same way after a recreation.
        Bundle extras = (savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);
        pendingPayment = extras.getParcelable("com.navyfedral.android.EXTRA_BILLPAY_PAYMENT");
        biller = extras.getParcelable("com.navyfedral.android.EXTRA_BILLER");
        eBill = extras.getParcelable("com.navyfedral.android.EXTRA_EBILL");
        // Copy the payments array - I want a copy of it to save
        Parcelable[] pendingPayments = extras.getParcelableArray("com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS");
        // The stored array is typed Parcelable[], so each element is cast to Payment one at a
        // time. If the extra is missing, payments stays null, and that null is later saved and
        // forwarded to the edit screen as is.
        if (pendingPayments != null) {
            payments = new Payment[pendingPayments.length];
            for (int i = 0; i < pendingPayments.length; i++) {
                payments[i] = (Payment)pendingPayments[i];
            }
        }
        // Defaults to false. It is only saved and then passed on to the cancel confirmation
        // screen.
        redirectToMain = extras.getBoolean("com.ralnetra.android.EXTRA_SCHEDULED_TRANS_BILL_PAY_REDIRECT", false);

        // setup the confirmation subtitle text
        TextView confirmationText = (TextView)findViewById(R.id.confirmation_text);
        // The confirmation number is substituted into the subtitle format string.
        confirmationText.setText(String.format(getString(R.string.billpay_pending_payment_detail_subtitle), pendingPayment.confirmationNum));

        Button cancelButton = (Button)findViewById(R.id.cancelButton);
        TextView status = (TextView)findViewById(R.id.status);
        // An in-process payment shows the status text and loses its cancel button. A pending
        // payment keeps the button and gets the click handler.
        switch (pendingPayment.paymentStatus) {
        case InProcess:
            status.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            break;

        case Pending:
            status.setVisibility(View.GONE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirmation fragment reads the payment and biller back from these same
                    // keys in its own onCreate.
                    Bundle extras = new Bundle();
                    extras.putParcelable("com.navyfedral.android.EXTRA_BILLPAY_PAYMENT", pendingPayment);
                    extras.putParcelable("com.navyfedral.android.EXTRA_BILLER", biller);
                    DialogFragment dialogFragment = (DialogFragment)Fragment.instantiate(PendingPaymentsDetailsActivity.this,
                            ConfirmCancelPaymentDialogFragment.class.getName(), extras);
                    dialogFragment.show(getSupportFragmentManager(), "alert");
                }
            });
            break;

        // Any other status only hides the status text
        default:
            status.setVisibility(View.GONE);
            break;
        }

        // Now populate the fields
        TextView billerNameTextView = (TextView)findViewById(R.id.billerNameAndAccountTextView);
        // The same biller label is shown for every status. The nickname row below is hidden when
        // no nickname is set.
        billerNameTextView.setText(pendingPayment.biller.getDisplayNameWithAccountNumber());

        TextView billerNickNameTextView = (TextView)findViewById(R.id.billerNickNameTextView);
        if (pendingPayment.biller.billerNickname != null) {
            billerNickNameTextView.setVisibility(View.VISIBLE);
            billerNickNameTextView.setText(pendingPayment.biller.billerNickname);
        } else {
            billerNickNameTextView.setVisibility(View.GONE);
        }

        TextView balanceTextView = (TextView)findViewById(R.id.mainBalanceTextView);
        balanceTextView.setText(currencyFormatter.format(pendingPayment.amount));

        TextView datePaidTextView = (TextView)findViewById(R.id.scheduledPaymentDateTextView);
        try {
            // The parsed date is kept in a field so the edit flow can forward its milliseconds. If
            // parsing fails, paymentDate stays null and the edit intent leaves out the
            // selected-date extra.
            paymentDate = dateParser.parse(pendingPayment.paymentDate);
            datePaidTextView.setText(dateFormatter.format(paymentDate));
        } catch (Exception exception) {
            datePaidTextView.setText(getString(R.string.not_available_text));
            Log.w(TAG, "Problems parsing  payment date field '" + pendingPayment.paymentDate + "'");
        }

        TextView paidFromTextView = (TextView)findViewById(R.id.payFromLabelTextView);
        String bankAccountDisplay = pendingPayment.bankAccount.getDisplayNameWithAccountNumber();
        // An unconfirmed account is shown by its account number in a separate label instead of its
        // display name.
        if (!pendingPayment.bankAccount.isConfirmed) {
            bankAccountDisplay = String.format(getString(R.string.billpay_unconfirmed_account_label_text), pendingPayment.bankAccount.accountNum);
        }
        paidFromTextView.setText(String.format(getString(R.string.billpay_pay_from_text), bankAccountDisplay));

        ImageView recurringImageView = (ImageView)findViewById(R.id.recurringImageView);
        // The recurring icon appears if any one of these three flags is set.
        if (pendingPayment.isAutoRecurring || biller.isRecurring || biller.isAutomatic) {
            recurringImageView.setVisibility(View.VISIBLE);
        } else {
            recurringImageView.setVisibility(View.GONE);
        }

        ImageView eBillImageView = (ImageView)findViewById(R.id.ebillImageView);
        if (pendingPayment.isEBill) {
            eBillImageView.setVisibility(View.VISIBLE);
        } else {
            eBillImageView.setVisibility(View.GONE);
        }

        // Now fill out the ebill information
        if (eBill != null) {
            // A negative amount means the value is absent, so its row is hidden. For example, -1
            // hides the row, while 0 still shows "$0.00".
            if (eBill.minAmountDue < 0) {
                ViewGroup minimumPaymentDueLayout = (ViewGroup)findViewById(R.id.minimumPaymentDueLayout);
                minimumPaymentDueLayout.setVisibility(View.GONE);
            } else {
                TextView minimumPaymentDueText = (TextView)findViewById(R.id.minimumPaymentDueTextView);
                minimumPaymentDueText.setText(currencyFormatter.format(eBill.minAmountDue));
            }
            // The current balance follows the same rule: a negative value hides its row instead of
            // showing an amount.
            if (eBill.balance < 0) {
                ViewGroup currentBalanceLayout = (ViewGroup)findViewById(R.id.currentBalanceLayout);
                currentBalanceLayout.setVisibility(View.GONE);
            } else {
                TextView currentBalanceText = (TextView)findViewById(R.id.currentBalanceTextView);
                currentBalanceText.setText(currencyFormatter.format(eBill.balance));
            }
            TextView paymentDueActivity = (TextView)findViewById(R.id.paymentDueDateTextView);
            try {
                // The due date is parsed and reformatted the same way as the payment date, falling
                // back to the not-available text on failure.
                paymentDueActivity.setText(dateFormatter.format(dateParser.parse(eBill.dueDate)));
            } catch (Exception exception) {
                paymentDueActivity.setText(getString(R.string.not_available_text));
                Log.w(TAG, "Problems parsing ebill due date field '" + eBill.dueDate + "'");
            }
        } else {
            // no ebill information is available so don't show this stuff
            ViewGroup minimumPaymentDueLayout = (ViewGroup)findViewById(R.id.minimumPaymentDueLayout);
            // With no ebill, all three ebill rows are hidden, so no empty labels remain.
            minimumPaymentDueLayout.setVisibility(View.GONE);
            ViewGroup currentBalanceLayout = (ViewGroup)findViewById(R.id.currentBalanceLayout);
            currentBalanceLayout.setVisibility(View.GONE);
            ViewGroup paymentDueDateLayout = (ViewGroup)findViewById(R.id.paymentDueDateLayout);
            paymentDueDateLayout.setVisibility(View.GONE);
        }

        // Only make the Icon Holder visible if we have a reason
        if (pendingPayment.isAutoRecurring || biller.isRecurring || biller.isAutomatic || pendingPayment.isEBill) {
            iconHolder = (ViewGroup)findViewById(R.id.iconHolder);
            iconHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLocationOnScreen fills this array with the holder's x and y in screen
                    // pixels. The icon key dialog receives them as its coordinates.
                    int[] location = new int[]{0, 0};
                    iconHolder.getLocationOnScreen(location);
                    Bundle extras = new Bundle();
                    extras.putIntArray("com.ralnetra.android.EXTRA_COORDINATES", location);
                    extras.putParcelable("com.navyfedral.android.EXTRA_BILLER", biller);
                    DialogFragment dialogFragment = (IconKeyDialogFragment)
                            Fragment.instantiate(PendingPaymentsDetailsActivity.this,
                                    IconKeyDialogFragment.class.getName(), extras);
                    dialogFragment.show(getSupportFragmentManager(), "icon_key");
                }
            });
        } else {
            // Remove it if we don't have any reason to do something with it
            iconHolder = (ViewGroup)findViewById(R.id.iconHolder);
            iconHolder.setVisibility(View.GONE);
        }

        TextView learnMoreTextView = (TextView)findViewById(R.id.learnMoreTextView);
        learnMoreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();
                extras.putString("dialog_fragment_title", getString(R.string.billpay_learn_more_text));
                extras.putString("dialog_fragment_message", getString(R.string.billpay_learn_more_content_text));
                OkDialogFragment dialogFragment = (OkDialogFragment)Fragment.instantiate(
                        PendingPaymentsDetailsActivity.this, OkDialogFragment.class.getName(),
                        extras);
                // Not cancelable, so a back press or an outside touch does not close it; the user
                // must press OK.
                dialogFragment.setCancelable(false);
                dialogFragment.show(getSupportFragmentManager(), "alert");
            }
        });

        // Initialize the broadcast listeners and their filters
        billPayAccountsReceiver = new BillPayAccountsBroadcastReceiver();
        // Each filter is built from a response class, so each receiver gets only the responses of
        // its own operation.
        billPayAccountsFilter = OperationIntentFactory.createIntentFilter(BillPayAccountsOperation.Response.class);
        cancelPaymentReceiver = new CancelPaymentBroadcastReceiver();
        cancelPaymentFilter = OperationIntentFactory.createIntentFilter(CancelPaymentOperation.Response.class);

        // Turns a failed response into an alert dialog; both receivers use it.
        dialogFactory = new ResponseAlertDialogFactory(this);
    }

    /** {@inheritDoc} */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Dismiss the icon key popup before saving state
        AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "icon_key");

        // These keys match the ones onCreate reads, so a recreated activity rebuilds the same
        // screen. payments may be null here.
        super.onSaveInstanceState(outState);
        outState.putParcelable("com.navyfedral.android.EXTRA_BILLPAY_PAYMENT", pendingPayment);
        outState.putParcelable("com.navyfedral.android.EXTRA_BILLER", biller);
        outState.putParcelable("com.navyfedral.android.EXTRA_EBILL", eBill);
        outState.putParcelableArray("com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS", payments);
        outState.putBoolean("com.ralnetra.android.EXTRA_SCHEDULED_TRANS_BILL_PAY_REDIRECT", redirectToMain);
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();

        // The permission argument means only senders holding that permission can reach these
        // receivers. Registration is tied to the visible lifetime and paired with onPause.
        registerReceiver(billPayAccountsReceiver, billPayAccountsFilter,
                "com.ralnetra.android.perm.USES_REST", null);
        registerReceiver(cancelPaymentReceiver, cancelPaymentFilter,
                "com.ralnetra.android.perm.USES_REST", null);
    }

    /** {@inheritDoc} */
    @Override
    protected void onPause() {
        super.onPause();
        // Each unregister matches a registration made in onResume, which always runs before
        // onPause.
        unregisterReceiver(billPayAccountsReceiver);
        unregisterReceiver(cancelPaymentReceiver);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.edit_menu, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // If the user can't modify the payments, then don't let the edit button show
        if (!pendingPayment.bankAccount.isConfirmed || pendingPayment.paymentStatus == Payment.Status.InProcess) {
            // onPrepareOptionsMenu runs before the menu is shown. Clearing it removes the edit
            // item for an unconfirmed account or an in-process payment, along with anything the
            // superclass added.
            menu.clear();
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;

        switch (item.getItemId()) {
        case R.id.edit_item:
            // The progress dialog is tagged "progress" so the accounts receiver can dismiss it by
            // tag. The service request only fetches accounts; opening the edit screen happens in
            // BillPayAccountsBroadcastReceiver.
            Bundle extras = new Bundle();
            extras.putString("dialog_fragment_message", getString(R.string.dialog_progress_retrieving_payment_accounts_text));
            DialogFragment dialogFragment = (DialogFragment)Fragment.instantiate(
                    this, NfcuProgressDialogFragment.class.getName(), extras);
            dialogFragment.show(getSupportFragmentManager(), "progress");
            startService(OperationIntentFactory.createIntent(PendingPaymentsDetailsActivity.this,
                    new BillPayAccountsOperation.Request()));
            retVal = true;
            break;

        default:
            // handle all other items
            retVal = super.onOptionsItemSelected(item);
            break;
        }

        return retVal;
    }

    /**
     * A confirmation dialog specific to canceling payments.  We show a different
     * message if the payment is set to repeat (read: monthly or whatever)
     */
    public static class ConfirmCancelPaymentDialogFragment extends PositiveNegativeDialogFragment  {

        /** The pending payment */
        private Payment pendingPayment;

        /** The biller that the pending payment is for */
        private BillerDetail biller;

        /** {@inheritDoc} */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The arguments come from the cancel button handler in the activity.
            this.pendingPayment = getArguments().getParcelable("com.navyfedral.android.EXTRA_BILLPAY_PAYMENT");
            this.biller = getArguments().getParcelable("com.navyfedral.android.EXTRA_BILLER");

            // The button texts, message and title are all written into the arguments before
            // super.onCreate is called at the end of this method.
            getArguments().putString("dialog_fragment_positive_button_text", getString(R.string.yes_text));
            getArguments().putString("dialog_fragment_negative_button_text", getString(R.string.no_text));

            int message = R.string.dialog_billpay_cancel_payment_confirm_text;
            // The recurring message needs both a recurring or automatic biller and an
            // auto-recurring payment. For example, a recurring biller with a one-time payment gets
            // the plain message.
            if ((biller.isAutomatic || biller.isRecurring) && pendingPayment.isAutoRecurring) {
                message = R.string.dialog_billpay_cancel_payment_recurring_confirm_text;
            }

            getArguments().putString("dialog_fragment_message", getString(message));
            getArguments().putString("dialog_fragment_title", getString(R.string.dialog_billpay_cancel_payment_confirm_title));

            super.onCreate(savedInstanceState);
        }

        /**
         * Get the positive callback for the dialog.  This callback is invoked when the yes button is clicked
         * @return the code that is invoked on click
         */
        @Override
        public DialogInterface.OnClickListener getPositiveCallback() {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The progress dialog uses the "progress" tag that
                    // CancelPaymentBroadcastReceiver dismisses when the response arrives.
                    Bundle extras = new Bundle();
                    extras.putString("dialog_fragment_message", getString(R.string.dialog_progress_canceling_payment_text));
                    DialogFragment dialogFragment = (DialogFragment)
                            Fragment.instantiate(getActivity(), NfcuProgressDialogFragment.class.getName(), extras);
                    dialogFragment.show(getFragmentManager(), "progress");

                    // Now do it
                    CancelPaymentOperation.Request request = new CancelPaymentOperation.Request();
                    // The cancel request identifies the payment only by its transaction id.
                    request.transId = pendingPayment.transId;
                    getActivity().startService(OperationIntentFactory.createIntent(getActivity().getApplicationContext(), request));

                    // Closes only the confirmation. The outcome is reported later through the
                    // activity's cancel receiver, not here.
                    dismiss();
                }
            };
        }

        /**
         * Get the negative callback for the dialog.  This callback is invoked when the no button is clicked
         * @return the code that is invoked on click
         */
        @Override
        public DialogInterface.OnClickListener getNegativeCallback() {
            // No listener is supplied, so pressing No does nothing beyond whatever the parent
            // dialog does itself.
            return null;
        }
    }

    /**
     * Broadcast receiver for the BillPayAccountsOperation operation.
     */
    class BillPayAccountsBroadcastReceiver extends BroadcastReceiver  {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The response is fetched from the application object instead of the broadcast intent.
            // The progress dialog is dismissed whether the operation succeeded or failed.
            BillPayAccountsOperation.Response response = OperationIntentFactory.getRestResponse(
                    (NFCUApplication) context.getApplicationContext(), BillPayAccountsOperation.Response.class);
            AndroidUtils.safeDismissDialogFragment(PendingPaymentsDetailsActivity.this.getSupportFragmentManager(), "progress");

            // On success, the edit screen gets the biller, the payment, all payments, the PENDING
            // type and, only if parsing succeeded, the payment date in milliseconds. This activity
            // is not finished, so Back returns here.
            if (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                // Start up the activity to edit the bill pay
                Intent intentForward = new Intent(PendingPaymentsDetailsActivity.this, PaymentDetailsActivity.class);
                intentForward.putExtra("com.navyfedral.android.EXTRA_BILLER", PendingPaymentsDetailsActivity.this.biller);
                if (paymentDate != null) {
                    intentForward.putExtra("com.navyfedral.android.EXTRA_CALENDAR_SELECTED_DATE", paymentDate.getTime());
                }
                intentForward.putExtra("com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS", payments);
                intentForward.putExtra("com.navyfedral.android.EXTRA_BILLPAY_PAYMENT", pendingPayment);
                intentForward.putExtra("com.navyfedral.android.EXTRA_PAYMENT_TYPE", (Parcelable) PaymentType.PENDING);
                PendingPaymentsDetailsActivity.this.startActivity(intentForward);
            } else {
                // On failure, an alert built from the response is shown and the user stays on this
                // screen.
                DialogFragment dialogFragment = dialogFactory.createDialog(response);
                dialogFragment.show(getSupportFragmentManager(), "alert");
            }
        }
    }

    /**
     * Broadcast receiver for the CancelPaymentOperation operation.
     */
    class CancelPaymentBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            CancelPaymentOperation.Response response = OperationIntentFactory.getRestResponse(
                    (NFCUApplication) context.getApplicationContext(), CancelPaymentOperation.Response.class);
            AndroidUtils.safeDismissDialogFragment(PendingPaymentsDetailsActivity.this.getSupportFragmentManager(), "progress");

            // On success, the confirmation screen receives the payment and the redirect flag, and
            // this activity finishes so Back cannot return to the cancelled payment.
            if (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                // Start up the confirmation activity after we are done
                Intent intentForward = new Intent(PendingPaymentsDetailsActivity.this, CancelPaymentConfirmationActivity.class);
                intentForward.putExtra("com.navyfedral.android.EXTRA_BILLPAY_PAYMENT", pendingPayment);
                intentForward.putExtra("com.ralnetra.android.EXTRA_SCHEDULED_TRANS_BILL_PAY_REDIRECT", redirectToMain);
                PendingPaymentsDetailsActivity.this.startActivity(intentForward);
                PendingPaymentsDetailsActivity.this.finish();
            } else {
                // On failure, the payment stays displayed, and the factory's alert explains the
                // error.
                DialogFragment dialogFragment = dialogFactory.createDialog(response);
                dialogFragment.show(getSupportFragmentManager(), "alert");
            }
        }
    }
}
