/*
 * Shows the result of a completed transfer, payment or edited future transfer. On first creation
 * it takes the server response from OperationIntentFactory, and after recreation from the saved
 * state. It overwrites the amount and date in the intent's TransferDetails with the response
 * values, then fills the account, date, amount, frequency and confirmation rows. The transfer type
 * picks the title, where Done and Back navigate, whether the member-to-member note link and the
 * ACH disclosure appear, and which analytics page view is sent. onSaveInstanceState stores
 * whichever response was used, so recreation does not need the factory again.
 */
package com.ralnetra.android.transfers.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.MailTo;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.rest.TransAmountType;
import com.ralnetra.android.billpay.activity.PaymentAccountSelectionActivity;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.home.activity.HomeDrawerActivity;
import com.ralnetra.android.home.adapter.DrawerAdapter;
import com.ralnetra.android.transfers.rest.FutureTransfersUpdateOperation;
import com.ralnetra.android.transfers.rest.TransferFrequency;
import com.ralnetra.android.transfers.rest.TransferOperation;
import com.ralnetra.android.transfers.util.TransferDetails;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TransferConfirmationActivity extends DrawerActivity {
    /**
     * Formats amounts as US currency both on screen and in the emailed note.
     */
    private final NumberFormat currency = NumberFormat.getCurrencyInstance(Locale.US);
    private TransferDetails transferDetails;
    /**
     * Only read to decide on the note link and the ACH disclosure for edited transfers.
     */
    private FutureTransfersUpdateOperation.Request.TransferType futureTransferType;
    /**
     * Holds either a FutureTransfersUpdateOperation or a TransferOperation response, depending on
     * the transfer type, so one state key serves both.
     */
    private Parcelable savedResponse;
    private static final String EXTRA_TRANSFER_RESPONSE = "extra_transfer_response";

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_confirmation_view);

        transferDetails = getIntent().getParcelableExtra("com.navyfedral.android.EXTRA_TRANSFER_DETAILS");
        futureTransferType = getIntent().getParcelableExtra("com.navyfedral.android.EXTRA_TRANSFER_TYPE");
        // confirmationNumber is set only for non-edit transfers, so an edit always hides the
        // confirmation row.
        String transferDate, confirmationNumber = null;
        FutureTransfersUpdateOperation.Response response;
        if (transferDetails.transferType == TransferType.TRANSFER_EDIT) {
            // First creation reads the response from the application; a recreated activity reads
            // its own saved copy instead.
            if (savedInstanceState == null) {
                response = OperationIntentFactory.getRestResponse(((NFCUApplication) getApplication()),
                        FutureTransfersUpdateOperation.Response.class);
            } else {
                response = savedInstanceState.getParcelable(TransferConfirmationActivity.EXTRA_TRANSFER_RESPONSE);
            }
            savedResponse = response;
            // The fallback uses the same yyyy-MM-dd pattern the display parser expects, so both
            // sources go through one parsing step.
            if (response.updateTransfer.data.transferDate != null) {
                transferDate = response.updateTransfer.data.transferDate;
            } else {
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                transferDate = sdf.format(transferDetails.date);
            }
            // A zero amount in the update response leaves the amount already in the transfer
            // details.
            if (response.updateTransfer.data.transferAmount != 0) {
                transferDetails.amount = response.updateTransfer.data.transferAmount;
            }
        } else {
            TransferOperation.Response transferResponse;
            if (savedInstanceState == null) {
                transferResponse = OperationIntentFactory.getRestResponse(
                        ((NFCUApplication) getApplication()),
                        TransferOperation.Response.class);
            } else {
                transferResponse = savedInstanceState.getParcelable(TransferConfirmationActivity.EXTRA_TRANSFER_RESPONSE);
            }
            savedResponse = transferResponse;

            // For new transfers, the response is the only source for amount, date and confirmation
            // number.
            transferDetails.amount = transferResponse.transfer.data.transferAmount;
            transferDate = transferResponse.transfer.data.transferDate;
            confirmationNumber = transferResponse.transfer.data.confirmationNumber;
        }

        final TextView fromAccountNameTextView = (TextView) findViewById(R.id.fromAccountNameTextView);
        fromAccountNameTextView.setText(transferDetails.fromAccount.getDisplayNameWithAccountNumber());
        final TextView toAccountNameTextView = (TextView) findViewById(R.id.toAccountNameTextView);
        toAccountNameTextView.setText(transferDetails.toAccount.getDisplayNameWithAccountNumber());

        final TextView dateTextView = (TextView) findViewById(R.id.dateTextView);
        // Re-formats the yyyy-MM-dd string in the device's short date style; text that does not
        // parse shows the not available string.
        final DateFormat format = android.text.format.DateFormat.getDateFormat(this);
        final SimpleDateFormat fromSdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            dateTextView.setText(format.format(fromSdf.parse(transferDate)));
        } catch (ParseException e) {
            dateTextView.setText(getString(R.string.not_available_text));
        }

        final TextView amountTextView = (TextView) findViewById(R.id.amountTextView);
        // Non-recurring frequencies show the dollar amount. Otherwise, including a null frequency,
        // the amount type decides: F shows the amount, M the minimum payment, S the statement
        // balance, and anything else the current balance.
        if (transferDetails.transferFrequency == TransferFrequency.Now || transferDetails.transferFrequency == TransferFrequency.EarliestAvailable || transferDetails.transferFrequency == TransferFrequency.Manually) {
            amountTextView.setText(currency.format(transferDetails.amount));
        } else {
            if (transferDetails.transAmountType == TransAmountType.F) {
                amountTextView.setText(currency.format(transferDetails.amount));
            } else if (transferDetails.transAmountType == TransAmountType.M) {
                amountTextView.setText(getString(R.string.minimum_payment_text));
            } else if (transferDetails.transAmountType == TransAmountType.S) {
                amountTextView.setText(getString(R.string.statement_balance_description_text));
            } else {
                amountTextView.setText(getString(R.string.current_balance_description_text));
            }
        }

        // A null frequency hides the whole frequency row.
        if (transferDetails.transferFrequency != null) {
            final TextView frequencyTextView = (TextView) findViewById(R.id.frequencyTextView);
            frequencyTextView.setText(getString(transferDetails.transferFrequency.getResourceId()));

            if (transferDetails.transferFrequency == TransferFrequency.TwiceMonthly) {
                final View paymentDaysLayout = findViewById(R.id.payment_days_layout);
                final View divider = findViewById(R.id.divider5);
                paymentDaysLayout.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                // set the payment days
                final TextView paymentDaysTextView = (TextView) findViewById(R.id.paymentDaysTextView);
                // Payment days are 1-based positions in the transfer_payment_days array, so day 1
                // reads element 0; a value below 1 or above the array length throws.
                final int paymentDay1 = transferDetails.paymentDay1;
                final int paymentDay2 = transferDetails.paymentDay2;
                final String[] paymentDaysArray = getResources().getStringArray(R.array.transfer_payment_days);
                final String paymentDayString1 = paymentDaysArray[paymentDay1 - 1];
                final String paymentDayString2 = paymentDaysArray[paymentDay2 - 1];
                paymentDaysTextView.setText(String.format(getString(R.string.transfer_frequency_payment_days_text), paymentDayString1, paymentDayString2));
            }
        } else {
            final View frequencyLayout = findViewById(R.id.frequency_layout);
            frequencyLayout.setVisibility(View.GONE);
        }

        if (confirmationNumber != null) {
            final TextView confirmationNumberTextView = (TextView) findViewById(R.id.confirmationNumberTextView);
            confirmationNumberTextView.setText(confirmationNumber);
        } else {
            final View confirmationLayout = findViewById(R.id.confirmation_number_layout);
            confirmationLayout.setVisibility(View.GONE);
        }

        final TextView successMessageTextView = (TextView) findViewById(R.id.successMessageTextView);
        final Button doneButton = (Button) findViewById(R.id.button);

        // SET TEXT BY TRANSFER TYPE
        if (transferDetails.transferType == TransferType.PAYMENT
                || transferDetails.transferType == TransferType.PAYMENT_MORTGAGE) {
            // The Done targets here match onBackPressed. Payments go to the home drawer's accounts
            // section, bill pay to the payment account selection, and everything else to the
            // transfers section. CLEAR_TOP removes screens above an existing instance of the
            // target.
            getSupportActionBar().setTitle(getString(R.string.payment_success_subtitle));
            successMessageTextView.setText(R.string.payment_confirmation_success_text);
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Intent intent = new Intent(TransferConfirmationActivity.this, HomeDrawerActivity.class);
                    intent.putExtra("com.ralnetra.android.EXTRA_NAVIGATION_SELECTION", DrawerAdapter.getTitlePosition(R.string.nav_accounts));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            });
        } else if (transferDetails.transferType == TransferType.BILLPAY) {
            getSupportActionBar().setTitle(getString(R.string.transfer_success_subtitle));
            successMessageTextView.setText(R.string.transfer_confirmation_success_text);
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Intent intent = new Intent(TransferConfirmationActivity.this, PaymentAccountSelectionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            getSupportActionBar().setTitle(getString(R.string.transfer_success_subtitle));
            successMessageTextView.setText(R.string.transfer_confirmation_success_text);
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Intent intent = new Intent(TransferConfirmationActivity.this, HomeDrawerActivity.class);
                    intent.putExtra("com.ralnetra.android.EXTRA_NAVIGATION_SELECTION", DrawerAdapter.getTitlePosition(R.string.nav_transfers));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            });
        }

        // SHOW SEND NOTE TEXT
        if (transferDetails.transferType == TransferType.TRANSFER_EDIT && futureTransferType == FutureTransfersUpdateOperation.Request.TransferType.MemberTransfer
                || transferDetails.transferType == TransferType.M2MTRANSFER) {
            // Shown for new member-to-member transfers, and for edits whose future transfer type
            // is MemberTransfer; the && binds before the ||.
            final TextView sendNoteText = (TextView) findViewById(R.id.send_note_text);
            sendNoteText.setVisibility(View.VISIBLE);
            sendNoteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendNote();
                }
            });
        }

        // This request-type mapping is used only by the disclosure check below.
        final TransferOperation.Request.TransferType transferType;
        if (transferDetails.transferType == TransferType.M2MTRANSFER) {
            transferType = TransferOperation.Request.TransferType.M2M;
        } else if (transferDetails.transferType == TransferType.ACHTRANSFER) {
            transferType = TransferOperation.Request.TransferType.ACHTransfer;
        } else {
            transferType = TransferOperation.Request.TransferType.INTERNAL;
        }

        // The ACH disclosure replaces the default text for new ACH transfers, edited ACH future
        // transfers and mortgage payments.
        if (transferType == TransferOperation.Request.TransferType.ACHTransfer
                || futureTransferType == FutureTransfersUpdateOperation.Request.TransferType.ACHTransfer
                || transferDetails.transferType == TransferType.PAYMENT_MORTGAGE) {
            final TextView disclousreTextView = (TextView) findViewById(R.id.transferDisclosureTextView);
            disclousreTextView.setText(getString(R.string.transfer_ach_disclosure_text));
        }

        // Edits, bill pay and any other type send no page view.
        switch (transferDetails.transferType) {
            case PAYMENT_MORTGAGE:
            case PAYMENT:
                AnalyticsTracker.trackPageView(this, "m:and:accntdet:mkpmt:form:confirm");
                break;
            case TRANSFER:
                AnalyticsTracker.trackPageView(this, "m:and:trnsfr:form:confirm");
                break;
            case ACHTRANSFER:
                AnalyticsTracker.trackPageView(this, "m:and:trnsfr:achform:confirm");
                break;
            case M2MTRANSFER:
                AnalyticsTracker.trackPageView(this, "m:and:trnsfr:m2mform:confirm");
                break;
            default:
                break;
        }
    }

    /**
     * Stores the response so recreation can rebuild the screen without asking the application for
     * it again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (transferDetails.transferType == TransferType.TRANSFER_EDIT) {
            outState.putParcelable(TransferConfirmationActivity.EXTRA_TRANSFER_RESPONSE, savedResponse);
        } else {
            outState.putParcelable(TransferConfirmationActivity.EXTRA_TRANSFER_RESPONSE, savedResponse);
        }
    }

    /**
     * Opens an email chooser restricted to message/rfc822 handlers. The subject and body come from
     * resources, with the final amount formatted as US currency. The recipient array holds the To
     * value of a mailto URI that names no address.
     */
    protected void sendNote() {
        final MailTo mt = MailTo.parse("mailto:?");

        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("message/rfc822");
        sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.m2m_email_subject));
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.m2m_email_message, currency.format(transferDetails.amount)));
        startActivity(Intent.createChooser(sendIntent, getString(R.string.m2m_email_chooser_title)));
    }

    /**
     * Back goes to the same place as Done rather than to the previous screen, so the completed
     * transfer form is not shown again.
     */
    @Override
    public void onBackPressed() {
        if (transferDetails.transferType == TransferType.PAYMENT
                || transferDetails.transferType == TransferType.PAYMENT_MORTGAGE) {
            final Intent intent = new Intent(this, HomeDrawerActivity.class);
            intent.putExtra("com.ralnetra.android.EXTRA_NAVIGATION_SELECTION", DrawerAdapter.getTitlePosition(R.string.nav_accounts));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (transferDetails.transferType == TransferType.BILLPAY) {
            final Intent intent = new Intent(this, PaymentAccountSelectionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            final Intent intent = new Intent(this, HomeDrawerActivity.class);
            intent.putExtra("com.ralnetra.android.EXTRA_NAVIGATION_SELECTION", DrawerAdapter.getTitlePosition(R.string.nav_transfers));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
