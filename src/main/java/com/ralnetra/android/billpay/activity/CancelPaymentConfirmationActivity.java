/*
 * Shows the result of cancelling a scheduled bill payment. It takes the payment details from the
 * launching intent and the cancel response from the application's stored REST response. The from
 * and to accounts, the amount, the date and the confirmation number are filled into the views.
 * Pressing Done or Back both return through doReturn. That method opens either the home drawer or
 * the pending-payments screen, depending on an intent flag, and passes along the pending payments
 * carried in the cancel response.
 */
package com.ralnetra.android.billpay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.rest.CancelPaymentOperation;
import com.ralnetra.android.billpay.rest.Payment;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.home.activity.HomeDrawerActivity;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class CancelPaymentConfirmationActivity extends DrawerActivity {

    /**
     * Keeps only the first 22 characters of the class name, giving "CancelPaymentConfirmat".
     */
    private static final String TAG = CancelPaymentConfirmationActivity.class.getSimpleName().substring(0, 22);
    private CancelPaymentOperation.Response response;

    private Payment payment;
    private boolean redirectToMain = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billpay_cancel_payment_confirmation_view);

        getSupportActionBar().setTitle(getString(R.string.billpay_cancel_payment_confirmation_subheader));

        // Reads the cancel response from the application-level store by type. doReturn later takes
        // the updated pending payments from it.
        response = OperationIntentFactory.getRestResponse((NFCUApplication) getApplication(), CancelPaymentOperation.Response.class);
        payment = getIntent().getParcelableExtra("com.navyfedral.android.EXTRA_BILLPAY_PAYMENT");

        redirectToMain = getIntent().getBooleanExtra("com.ralnetra.android.EXTRA_SCHEDULED_TRANS_BILL_PAY_REDIRECT", false);

        TextView from = (TextView) findViewById(R.id.fromAccountNameTextView);
        from.setText(payment.bankAccount.getDisplayNameWithAccountNumber());

        TextView to = (TextView) findViewById(R.id.toAccountNameTextView);
        to.setText(payment.biller.getDisplayNameWithAccountNumber());

        TextView amount = (TextView) findViewById(R.id.amountTextView);
        // Formats the amount with a dollar sign, grouping and two decimals, so 1234.5 becomes
        // "$1,234.50".
        DecimalFormat currencyFormatter = new DecimalFormat("$#,##0.00");
        amount.setText(currencyFormatter.format(payment.amount));

        TextView date = (TextView) findViewById(R.id.dateTextView);
        // The payment date arrives as yyyy-MM-dd text and is shown in the device's locale date
        // format. If parsing fails, a warning is logged and the date view keeps its layout text.
        SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat dateFormatter = android.text.format.DateFormat.getDateFormat(this);
        try {
            date.setText(dateFormatter.format(dateParser.parse(payment.paymentDate)));
        } catch (ParseException e) {
            Log.w(TAG, "Problems parsing payment date field '" + payment.paymentDate + "'");
        }
        TextView confirmation = (TextView) findViewById(R.id.confirmationNumberTextView);
        confirmation.setText(payment.confirmationNum);

        Button doneButton = (Button) findViewById(R.id.button);
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doReturn();
            }
        });
    }

    /**
     * Back follows the same route as the Done button, rather than returning to the previous
     * activity in the stack.
     */
    @Override
    public void onBackPressed() {
        doReturn();
    }

    private void doReturn() {
        Intent forward;
        if (redirectToMain) {
            forward = new Intent(this, HomeDrawerActivity.class);
            forward.putExtra("com.ralnetra.android.EXTRA_NAVIGATION_SELECTION", 4);
        } else {
            forward = new Intent(this, PendingPaymentsActivity.class);
        }
        // CLEAR_TOP clears the activities above the target if it is already in the task, so the
        // cancel flow is not left on the back stack. finish() then closes this screen.
        forward.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        forward.putExtra("com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS", response.cancelPayment.data.billsAndPayments.pendingPayments);
        startActivity(forward);
        finish();
    }
}
