package com.ralnetra.android.transfers.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.rest.TransAmountType;
import com.ralnetra.android.banking.rest.TransactionType;
import com.ralnetra.android.banking.view.PaymentSelectionView;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.util.CalendarUtil;
import com.ralnetra.android.model.Account;
import com.ralnetra.android.model.ProductGroup;
import com.ralnetra.android.transfers.rest.FutureTransfersOperation;
import com.ralnetra.android.transfers.rest.FutureTransfersUpdateOperation;
import com.ralnetra.android.transfers.rest.TransferFrequency;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Used to edit details of a transfer
 */
public class TransferDetailsEditActivity extends TransferDetailsBaseActivity implements
        android.view.View.OnClickListener, PaymentSelectionView.OnCheckChangedListener
{

    private static final String TAG = AndroidUtils.createTag(TransferDetailsEditActivity.class);
    private String[] frequenciesArray = null;

    private TransactionType transactionType;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // transactionType is read before super.onCreate so it is already set if any overridden
        // method that reads it runs during that call.
        Intent intent = getIntent();
        // obtain the transaction type set from the previous screen
        transactionType = (TransactionType) intent.getExtras().getParcelable(
                "com.ralnetra.android.EXTRA_TRANSFER_TRANSACTION_TYPE");

        super.onCreate(savedInstanceState);

        // transferDetails is first used here, after super.onCreate has run.
        transferDetails.transferType = TransferType.TRANSFER_EDIT;
        // This must be loaded before setUpAllFields, because setUpFrequencyField builds its list
        // from this array.
        frequenciesArray = getResources().getStringArray(R.array.transfer_frequency_edit);
        continueButton.setOnClickListener(this);
        // The payment selection view is wired only for credit card destinations, the only case
        // where shouldDisplaySelectableAmount can be true.
        if (transferDetails.toAccount.isCreditCard())
        {
            setUpPaymentSelectionView();
        }
        setUpAllFields();
    }

    /**
     * {@inheritDoc}
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.positiveButton:
                if (isInputValid())
                {
                    FutureTransfersOperation.Response restResponse =
                            OperationIntentFactory.getRestResponse(
                                    (NFCUApplication) getApplication(),
                                    FutureTransfersOperation.Response.class);

                    Intent nextScreen = new Intent(this, TransferConfirmActivity.class);
                    // pass the bundle from the previous intent
                    nextScreen.putExtras(getIntent().getExtras());
                    nextScreen.putExtra("com.navyfedral.android.EXTRA_TRANSFER_DETAILS",
                            transferDetails);
                    nextScreen.putExtra("com.ralnetra.android.EXTRA_TRANSFER_CUTOFFTIME",
                            restResponse.scheduledTransfers.data.cutOffTime);
                    // Only ACH and member transfers map to their own type; every other transaction
                    // type is sent as InternalTransfer.
                    switch (transactionType)
                    {
                        case ACHTransfer:
                            nextScreen.putExtra(
                                    "com.ralnetra.android.EXTRA_TRANSFER_TRANSACTION_TYPE",
                                    (Parcelable) FutureTransfersUpdateOperation.Request.TransferType.ACHTransfer);
                            break;
                        case MemberTransfer:
                            nextScreen.putExtra(
                                    "com.ralnetra.android.EXTRA_TRANSFER_TRANSACTION_TYPE",
                                    (Parcelable) FutureTransfersUpdateOperation.Request.TransferType.MemberTransfer);
                            break;
                        default:
                            nextScreen.putExtra(
                                    "com.ralnetra.android.EXTRA_TRANSFER_TRANSACTION_TYPE",
                                    (Parcelable) FutureTransfersUpdateOperation.Request.TransferType.InternalTransfer);
                            break;
                    }
                    startActivity(nextScreen);
                }
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ralnetra.android.banking.view.PaymentSelectionView.OnCheckChangedListener#onCheckChanged
     * (android.widget.CompoundButton, boolean)
     */
    @Override
    public void onCheckChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Store the selected type before rebuilding the fields, so the amount field and continue
        // button reflect the new selection.
        transferDetails.transAmountType = paymentSelectionView.getSelectedType();
        setUpAllFields();

        // Automatically bring up the number input keyboard if this was selected
        if (paymentSelectionView.isOtherSelected())
        {
            AndroidUtils.showKeyboard(this, paymentSelectionView.getOtherEditText());
        }
    }

    @Override
    protected Account[] getEligibleTransferAccounts()
    {
        // Accounts cannot be changed when editing, so no account is offered for selection.
        return new Account[] {};
    }

    @Override
    protected Date getNextTransferDate()
    {
        Date nextAllowableTransferDate = null;

        FutureTransfersOperation.Response response =
                OperationIntentFactory.getRestResponse((NFCUApplication) getApplication(),
                        FutureTransfersOperation.Response.class);

        // ACH dates come from the cutoff time and the earliest and next ACH dates; all other types
        // parse nextTransferDate.
        if (transactionType == TransactionType.ACHTransfer)
        {
            nextAllowableTransferDate =
                    CalendarUtil.calculatePaymentDate(
                            null,
                            response.scheduledTransfers.data.cutOffTime,
                            response.scheduledTransfers.data.earliestAchDate,
                            response.scheduledTransfers.data.nextAchDate);
        }
        else
        {
            String nextTransferDateString = response.scheduledTransfers.data.nextTransferDate;
            try
            {
                // try to parse out a date for the next transfer date provided
                nextAllowableTransferDate = dateFormatter.parse(nextTransferDateString);
            }
            catch (ParseException exception)
            {
                // A parse failure is logged only at debug level and falls through to the two-day
                // fallback below.
                if (Log.isLoggable(TAG, Log.DEBUG))
                {
                    Log.d(TAG, "Error parsing dates from transfer: " + nextTransferDateString, exception);
                }
            }

            // if no date was provided, then keys off the requirement, 2 days from now as next
            // transfer date
            if (null == nextAllowableTransferDate)
            {
                // The time of day is kept, so a call at 14:30 on the 10th yields 14:30 on the
                // 12th.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DATE, 2);
                nextAllowableTransferDate = cal.getTime();
            }
        }

        return nextAllowableTransferDate;
    }

    @Override
    protected void startAccountSelector(TransferType actionType)
    {
        // Do nothing; this isn't implemented for the edit case, as fields are static
    }

    @Override
    protected void setUpFromField()
    {
        fromAcctTextView.setText(transferDetails.fromAccount.getDisplayNameWithAccountNumber());
        fromBalanceTextView.setVisibility(View.GONE);
        // Clear away the arrow image
        fromArrowImage.setVisibility(View.INVISIBLE);
        // The row is not clickable because startAccountSelector does nothing in this screen.
        fromAccountLayout.setClickable(false);
    }

    @Override
    protected void setUpToField()
    {
        toAcctTextView.setText(transferDetails.toAccount.getDisplayNameWithAccountNumber());
        toBalanceTextView.setVisibility(View.GONE);
        toArrowImage.setVisibility(View.INVISIBLE);
        toAccountLayout.setClickable(false);
    }

    @Override
    protected void setUpAmountField()
    {
        if (shouldDisplaySelectableAmount())
        {
            setAmountSelectable(transferDetails.transAmountType, transferDetails.amount);
        }
        else
        {
            // Editable amounts show the allowed range underneath; selectable amounts do not.
            setAmountEditable(transferDetails.amount);

            String minAmountString = currencyFormatter.format(getMinTransAmount());
            String maxAmountString = currencyFormatter.format(getMaxTransAmount());
            String amountDescriptionString =
                    String.format(getString(R.string.transfer_amount_inline), minAmountString,
                            maxAmountString);
            amountDescriptionTextView.setText(amountDescriptionString);
            amountDescriptionTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setUpFrequencyField()
    {
        // Manual transfers always keep a fixed frequency, whatever the destination or type.
        if (transferDetails.transferFrequency == TransferFrequency.Manually)
        {
            setFrequencyStatic(TransferFrequency.Manually);
        }
        else
        {
            // The frequency is fixed for non-ACH payments and transfers to credit cards
            if (transferDetails.toAccount.isCreditCard()
                    && transactionType != TransactionType.ACHTransfer)
            {
                setFrequencyStatic(transferDetails.transferFrequency);
            }
            else
            {
                // The list is copied into an ArrayList, so it is a resizable list separate from
                // the resource array.
                List<String> frequencies = new ArrayList<String>(Arrays.asList(frequenciesArray));

                setFrequencySelectable(frequencies, transferDetails.transferFrequency);
            }
        }
    }

    @Override
    protected void setUpDateField()
    {
        setDateSelectable(transferDetails.date);
    }

    @Override
    protected void setUpContinueButton()
    {
        if (shouldDisplaySelectableAmount())
        {
            // With F selected, continuing needs a value in the other field; any other selection
            // can continue at once.
            if (transferDetails.transAmountType == TransAmountType.F
                    && paymentSelectionView.isOtherEmpty())
            {
                continueButton.setEnabled(false);
            }
            else
            {
                continueButton.setEnabled(true);
            }
        }
        else
        {
            // Only emptiness is checked here; the range is checked in isInputValid when continue
            // is pressed.
            if (!TextUtils.isEmpty(amountEditText.getText()))
            {
                continueButton.setEnabled(true);
            }
            else
            {
                continueButton.setEnabled(false);
            }
        }
    }

    /**
     * Determines if the dynamic amount (minimum payment, last statement balance, et al.) should be
     * shown. The dynamic amount is shown when the destination is a credit card and the transaction
     * type is not ACH.
     * 
     * @return {@code true} if the dynamic amount should be displayed, {@code false} otherwise
     */
    private boolean shouldDisplaySelectableAmount()
    {
        return transferDetails.toAccount.isCreditCard()
                && transactionType != TransactionType.ACHTransfer;
    }

    private void setUpPaymentSelectionView()
    {
        // Need to hook up the payment selection view so it knows to fill in the edittext and adjust
        // the continue button enabled state
        paymentSelectionView.addTextWatcher(this);
        paymentSelectionView.setOnCheckChangedListener(this);
        paymentSelectionView.setStatementVisibility(View.VISIBLE);
        paymentSelectionView.setCurrentBalanceEnabled(false);
    }

    /**
     * Gets the minimum transfer amount based on the transaction type and the to- account.
     * 
     * @return The minimum transfer amount.
     */
    private double getMinTransAmount()
    {
        // Checked in order: member transfer, then ACH, then a credit card destination, then the
        // internal minimum.
        return transactionType == TransactionType.MemberTransfer ? profileManager.getMinM2MTransAmt()
                : transactionType == TransactionType.ACHTransfer ? profileManager.getMinAchTransAmt()
                        : transferDetails.toAccount.isCreditCard()
                            ? profileManager.getMinCCTransAmt()
                            : profileManager.getMinInternalTransAmt();
    }

    /**
     * Gets the maximum transfer amount based on the transaction type and the to- account.
     * 
     * @return The maximum transfer amount.
     */
    private double getMaxTransAmount()
    {
        // For ACH, an AC destination uses the outbound limit, MT uses the MT inbound limit, and
        // any other group uses the general inbound limit.
        return transactionType == TransactionType.MemberTransfer ? profileManager.getMaxM2MTransAmt()
                : transactionType == TransactionType.ACHTransfer
                        ? transferDetails.toAccount.productGroup != ProductGroup.AC
                            ? transferDetails.toAccount.productGroup == ProductGroup.MT
                                ? profileManager.getMaxInMtAchAmt()
                                : profileManager.getMaxInAchAmt()
                            : profileManager.getMaxOutAchAmt()
                        : profileManager.getMaxInternalTransAmt();
    }

    /**
     * Determine if the currently entered information is valid. Will display a dialog with the
     * reason for failure.
     * 
     * @return {@code true} if the data is valid; {@code false} otherwise
     */
    private boolean isInputValid()
    {
        // check for transfers or payments made to a credit card account when there is no amount
        // entered
        if (shouldDisplaySelectableAmount())
        {
            if (transferDetails.transAmountType == TransAmountType.F
                    && paymentSelectionView.isOtherEmpty())
            {
                showOKDialog(getString(R.string.no_transfer_amount_dialog_title),
                        getString(R.string.no_transfer_amount_dialog_text));
                return false;
            }
        }
        else
        {
            // an entered amount is required
            if (TextUtils.isEmpty(amountEditText.getText()))
            {
                showOKDialog(getString(R.string.no_transfer_amount_dialog_title),
                        getString(R.string.no_transfer_amount_dialog_text));
                return false;
            }
        }

        // inform the user if the entered amount is not within bounds
        DecimalFormat decim = new DecimalFormat("0.00");
        // The stored amount is validated, not the text of amountEditText.
        double transferAmount = transferDetails.amount;
        // only internal transfers use a credit card minimum
        double minCCAmount = 0.0;
        double minTransferAmount;
        double maxTransferAmount;
        // Use member to member transfer limits if this is the edit flow of a m2m transfer
        if (transactionType == TransactionType.MemberTransfer)
        {
            minTransferAmount = profileManager.getMinM2MTransAmt();
            maxTransferAmount = profileManager.getMaxM2MTransAmt();
        }
        else if (transactionType == TransactionType.ACHTransfer)
        {
            minTransferAmount = profileManager.getMinAchTransAmt();
            if (transferDetails.toAccount.productGroup != ProductGroup.AC)
            {
                if (transferDetails.toAccount.productGroup == ProductGroup.MT)
                {
                    maxTransferAmount = profileManager.getMaxInMtAchAmt();
                }
                else
                {
                    maxTransferAmount = profileManager.getMaxInAchAmt();
                }
            }
            else
            {
                maxTransferAmount = profileManager.getMaxOutAchAmt();
            }
        }
        else
        {
            minCCAmount = profileManager.getMinCCTransAmt();
            minTransferAmount = profileManager.getMinInternalTransAmt();
            maxTransferAmount = profileManager.getMaxInternalTransAmt();
        }

        // Credit Card transactions only have a min transaction amount so treat it differently
        if (transferDetails.fromAccount.isCreditCard())
        {
            // We only have to check that it's above the minimum amount
            if (transferAmount < minCCAmount)
            {
                showOKDialog(
                        getString(R.string.dialog_transfer_amount_warning_dialog_title),
                        String.format(
                                getString(R.string.dialog_transfer_cc_amount_warning_dialog_text),
                                decim.format(minCCAmount)));
                return false;
            }
        }
        else
        {
            // if the entered amount falls outside the defined bounds
            if ((!shouldDisplaySelectableAmount() || transferDetails.transAmountType == TransAmountType.F)
                    && (transferAmount < minTransferAmount || transferAmount > maxTransferAmount))
            {
                showOKDialog(
                        getString(R.string.dialog_transfer_amount_warning_dialog_title),
                        String.format(
                                getString(R.string.dialog_transfer_amount_warning_dialog_text),
                                decim.format(minTransferAmount), decim.format(maxTransferAmount)));
                return false;
            }
        }

        // Reaching here means no dialog was shown.
        return true;
    }

}
