package com.ralnetra.android.transfers.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.rest.TransAmountType;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.model.Account;
import com.ralnetra.android.model.ProductGroup;
import com.ralnetra.android.transfers.fragment.RegDMaxDialogFragment;
import com.ralnetra.android.transfers.rest.TransferEligibleAccountsOperation;
import com.ralnetra.android.transfers.rest.TransferFrequency;
import com.ralnetra.android.transfers.rest.TransferOperation;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This activity is used to enter internal transfer details.
 */
public class TransferDetailsInternalActivity extends TransferDetailsBaseActivity implements
        View.OnClickListener {

    /**
     * The label for the logger
     */
    private static final String TAG = AndroidUtils
            .createTag(TransferDetailsInternalActivity.class);

    /**
     * The eligible accounts broadcast receiver instance
     */
    private EligibleAccountsBroadcastReceiver eligibleAccountsReceiver = new EligibleAccountsBroadcastReceiver();

    /**
     * The eligible accounts intent filter instance
     */
    private IntentFilter eligibleAccountsFilter = OperationIntentFactory
            .createIntentFilter(TransferEligibleAccountsOperation.Response.class);

    /**
     * The frequencies array
     */
    private String[] frequenciesArray = null;

    /*
     * @see
     * com.ralnetra.android.transfers.activity.TransferDetailsBaseActivity
     * #onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the title
        getSupportActionBar().setTitle(R.string.transfer_subtitle);

        // Track the page view
        AnalyticsTracker.trackPageView(this, "m:and:trnsfr:form");

        // The launch extra is read only on a fresh start; after recreation it is not read again.
        if (savedInstanceState == null) {
            final Bundle extras = getIntent().getExtras();
            if (extras != null) {
                transferDetails.fromAccount = (Account) extras
                        .getParcelable("com.navyfedral.android.EXTRA_TRANSFER_FROM_ACCOUNT");
            }
        }

        // Every creation of this screen sets the type to TRANSFER, or BILLPAY for Bill Pay's cash advance.
        transferDetails.transferType = getIntent().getParcelableExtra("com.navyfedral.android.EXTRA_TRANSFER_TYPE") == TransferType.BILLPAY ? TransferType.BILLPAY : TransferType.TRANSFER;

        // frequenciesArray must be set before setUpFrequencyField runs, because that method copies
        // it with Arrays.asList and cannot work on null.
        frequenciesArray = getResources().getStringArray(R.array.transfer_frequency_nonach);

        continueButton.setOnClickListener(this);

        setUpAllFields();
    }

    /*
     * @see
     * com.ralnetra.android.transfers.activity.TransferDetailsBaseActivity
     * #onResume()
     */
    @Override
    protected void onResume() {
        // The receiver is active only between onResume and onPause. It accepts only senders
        // holding the USES_REST permission.
        super.onResume();
        // register the receiver
        registerReceiver(eligibleAccountsReceiver, eligibleAccountsFilter,
                "com.ralnetra.android.perm.USES_REST", null);
    }

    /*
     * @see
     * com.ralnetra.android.transfers.activity.TransferDetailsBaseActivity
     * #onPause()
     */
    @Override
    protected void onPause() {
        // This must stay paired with the registration in onResume; unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        super.onPause();
        // unregister the receiver
        unregisterReceiver(eligibleAccountsReceiver);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.positiveButton:
                // The confirm screen starts only after validation passes, and it receives the full
                // transfer details.
                if (isInputValid()) {
                    final Intent intent = new Intent(this,
                            TransferConfirmActivity.class);
                    intent.putExtra("com.navyfedral.android.EXTRA_TRANSFER_DETAILS",
                            transferDetails);
                    startActivity(intent);
                }
                break;
            default:
                // Clicks on other views are handled by the base class.
                super.onClick(v);
                break;
        }
    }

    /*
     * @see
     * com.ralnetra.android.transfers.activity.TransferDetailsBaseActivity
     * #getEligibleTransferAccounts()
     */
    @Override
    public Account[] getEligibleTransferAccounts() {
        // create a TransferEligibleAccounts Response
        final TransferEligibleAccountsOperation.Response response = OperationIntentFactory
                .getRestResponse((NFCUApplication) getApplication(),
                        TransferEligibleAccountsOperation.Response.class);

        // return the transfer accounts
        return response.transferAccounts.data.accounts;
    }

    /*
     * @see
     * com.ralnetra.android.transfers.activity.TransferDetailsBaseActivity
     * #getNextTransferDate()
     */
    @Override
    protected Date getNextTransferDate() {
        // create a TransferEligibleAccounts Response
        final TransferEligibleAccountsOperation.Response response = OperationIntentFactory
                .getRestResponse((NFCUApplication) getApplication(),
                        TransferEligibleAccountsOperation.Response.class);

        // This assumes a stored eligible accounts response with its data present.
        final String nextTransferDate = response.transferAccounts.data.nextTransferDate;

        // Parse given string as date
        Date dateTime = null;
        try {
            dateTime = dateFormatter.parse(nextTransferDate);
        } catch (final ParseException e) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Error parsing dates from transfer: " + nextTransferDate, e);
            }
        }

        // A string that fails to parse leaves dateTime null, and the fallback is two calendar days
        // from now, with no weekend skipping. For example, a failure on a Friday yields Sunday.
        if (dateTime == null) {
            final Calendar nextBusinessDay = Calendar.getInstance();
            nextBusinessDay.add(Calendar.DAY_OF_MONTH, 2);
            dateTime = nextBusinessDay.getTime();
        }

        // return the date
        return dateTime;
    }

    /*
     * @see com.ralnetra.android.transfers.activity.
     * TransferDetailsBaseActivity #startAccountSelector(TransferType)
     */
    @Override
    protected void startAccountSelector(final TransferType selectionType) {
        // if we have not made the call for eligible accounts yet....
        if (transferEligibleAccts == null) {
            // show progress dialog
            showProgressDialog(getString(R.string.loading_accounts_dialog_text));

            // get elig accts and pass along the selection type to
            // onReceive
            final Intent intent = OperationIntentFactory
                    .createIntent(TransferDetailsInternalActivity.this,
                            new TransferEligibleAccountsOperation.Request());
            // The selection type rides along on the service request so the receiver can reopen the
            // selector for the same side once the accounts arrive.
            intent.putExtra("com.navyfedral.android.EXTRA_TRANSFER_TYPE", (Parcelable) selectionType);
            startService(intent);
        } else {
            List<Account> accounts;

            switch (selectionType) {
                case FROM:
                    accounts = getEligibleFromAccounts();

                    break;
                case TO:
                    accounts = getEligibleToAccounts();
                    break;
                default:
                    // For any type other than FROM or TO, all eligible accounts are offered,
                    // copied into a new list.
                    accounts = new ArrayList<Account>(Arrays.asList(transferEligibleAccts));
                    break;
            }

            final Intent intent = new Intent(this, TransferAccountSelectionActivity.class);
            intent.putExtra("com.navyfedral.android.EXTRA_TRANSFER_TYPE", (Parcelable) selectionType);
            // The list is converted to an Account array so it travels as a parcelable array extra.
            intent.putExtra("com.navyfedral.android.EXTRA_ACCOUNTS", accounts.toArray(new Account[0]));
            intent.putExtra("com.navyfedral.android.EXTRA_TRANSFER_REQUEST", new TransferOperation.Request());
            // pass along the Transfer Frequency
            final Object frequency = frequencySpinner.getSelectedItem();
            // The frequency is passed only when the spinner has a selection.
            if (frequency != null) {
                intent.putExtra("com.navyfedral.android.EXTRA_TRANSFER_FREQUENCY",
                        (Parcelable) TransferFrequency.getFrequency(this, frequency.toString()));
            }

            // The chosen account comes back through onActivityResult under request code 100.
            startActivityForResult(intent, SELECT_ACCOUNT_REQUEST_CODE);
        }
    }

    /*
     * @see
     * com.ralnetra.android.transfers.activity.TransferDetailsBaseActivity
     * #setUpFromField()
     */
    @Override
    protected void setUpFromField() {
        final Account fromAccount = transferDetails.fromAccount;

        // With no source account, both the name and the balance are cleared.
        if (fromAccount == null) {
            fromAcctTextView.setText(null);
            fromBalanceTextView.setText(null);
        } else {
            // set the displayname and mask
            fromAcctTextView.setText(fromAccount.getDisplayNameWithAccountNumber());

            // set the balance
            fromBalanceTextView.setText(NumberFormat.getCurrencyInstance(Locale.US).format(
                    fromAccount.getTransferFromDisplayBalance()));
        }
    }

    /*
     * @see
     * com.ralnetra.android.transfers.activity.TransferDetailsBaseActivity
     * #setUpToField()
     */
    @Override
    protected void setUpToField() {
        final Account toAccount = transferDetails.toAccount;

        if (toAccount == null) {
            toAcctTextView.setText(null);
            toBalanceTextView.setText(null);
            toBalanceTextView.setTextColor(getResources().getColor(R.color.nfcu_dark_grey));
            toBalanceCRTextView.setVisibility(View.GONE);
        } else {
            // set the displayname and mask
            toAcctTextView.setText(toAccount.getDisplayNameWithAccountNumber());
            // A credit card with a negative balance shows the amount negated, in green, with the
            // CR label. For example, -25.00 shows as $25.00 CR.
            if (toAccount.isCreditCard() && toAccount.getDisplayBalance() < 0) {
                toBalanceTextView.setText(NumberFormat.getCurrencyInstance(Locale.US).format(
                        toAccount.getDisplayBalance() * -1));
                toBalanceTextView.setTextColor(getResources().getColor(R.color.nfcu_green));
                toBalanceCRTextView.setVisibility(View.VISIBLE);
            } else {
                toBalanceTextView.setText(NumberFormat.getCurrencyInstance(Locale.US).format(
                        toAccount.getDisplayBalance()));
                // The colour and CR label are reset here and in the null branch, so a credit shown
                // for an earlier account does not linger when the account changes.
                toBalanceTextView.setTextColor(getResources().getColor(R.color.nfcu_dark_grey));
                toBalanceCRTextView.setVisibility(View.GONE);
            }
        }
    }

    /*
     * @see
     * com.ralnetra.android.transfers.activity.TransferDetailsBaseActivity
     * #setUpAmountField()
     */
    @Override
    protected void setUpAmountField() {
        // Internal transfers always use amount type F.
        transferDetails.transAmountType = TransAmountType.F;

        // set the min and max transfer amounts
        final String minAmount = currencyFormatter.format(getMinTransAmount());
        // For a credit card source, the maximum is a fixed 99999.99. isInputValid checks only the
        // minimum for such sources, so this value only appears in the description text.
        final String maxAmount = currencyFormatter.format(getMaxTransAmount());

        // set the min and max transfer amounts
        final String amountDescription = String.format(
                getString(R.string.transfer_amount_inline), minAmount, maxAmount);
        amountDescriptionTextView.setText(amountDescription);
        amountDescriptionTextView.setVisibility(View.VISIBLE);
    }

    /*
     * @see
     * com.ralnetra.android.transfers.activity.TransferDetailsBaseActivity
     * #setUpFrequencyField()
     */
    @Override
    protected void setUpFrequencyField() {
        // The branches are tested in order and the first match wins. A credit card source forces
        // "now" even when the target would otherwise allow other frequencies.
        final Account fromAccount = transferDetails.fromAccount;
        final Account toAccount = transferDetails.toAccount;

        // if from account is a credit card
        if (fromAccount != null && fromAccount.isCreditCard()) {
            // set a static "now" frequency
            setFrequencyStatic(TransferFrequency.Now);
        } else if (toAccount != null
                && (toAccount.productGroup == ProductGroup.HE
                || toAccount.productGroup == ProductGroup.MT)) {
            // set a static "now" frequency
            setFrequencyStatic(TransferFrequency.Now);
            // if to account is an NV account without a positive balance
        } else if (toAccount != null && toAccount.productGroup == ProductGroup.NV
                && toAccount.currentBalance <= 0) {
            // all frequencies except for "now"
            final List<String> frequencies = new ArrayList<String>(Arrays.asList(frequenciesArray));
            // This removes by string equality, and only the first match. If the resource string is
            // not in the array, nothing is removed.
            frequencies.remove(getString(R.string.transfer_frequency_now));
            // set the selectable frequency options
            setFrequencySelectable(frequencies, transferDetails.transferFrequency);
        } else if (toAccount != null && toAccount.isCreditCard()) {
            // "NOW" and "MONTHLY"
            final List<String> frequencies = new ArrayList<String>(2);
            frequencies.add(getString(R.string.transfer_frequency_now));
            frequencies.add(getString(R.string.transfer_frequency_monthly));
            // set the selectable frequency options
            setFrequencySelectable(frequencies, transferDetails.transferFrequency);
        } else {
            // all frequency options
            final List<String> frequencies = new ArrayList<String>(Arrays.asList(frequenciesArray));

            // set the selectable frequency options
            setFrequencySelectable(frequencies, transferDetails.transferFrequency);
        }
    }

    /*
     * @see
     * com.ralnetra.android.transfers.activity.TransferDetailsBaseActivity
     * #setUpDateField()
     */
    @Override
    protected void setUpDateField() {
        // if frequency is "now"
        final TransferFrequency frequency = transferDetails.transferFrequency;
        // "Now" fixes the date to today and makes it unchangeable.
        if (frequency == TransferFrequency.Now) {
            // date field to today's date and static
            setDateStatic(todayDate);
        } else {
            // keep the current date only if it exists and is not before the
            // next transfer date
            final Date currentDate = transferDetails.date;
            // A current date equal to the next transfer date is kept, because after() is strict.
            // Only an earlier date or a missing one is replaced.
            if (currentDate == null || nextTransferDate.after(currentDate)) {
                // default date to next transfer date
                setDateSelectable(nextTransferDate);
            } else {
                // set the date selectable
                setDateSelectable(currentDate);
            }
        }
    }

    /*
     * @see
     * com.ralnetra.android.transfers.activity.TransferDetailsBaseActivity
     * #setUpContinueButton()
     */
    @Override
    protected void setUpContinueButton() {
        // if from is null or to is null or amount is empty
        if (transferDetails.fromAccount == null
                || transferDetails.toAccount == null
                || TextUtils.isEmpty(amountEditText.getText())) {
            // disable continue button
            continueButton.setEnabled(false);
        } else {
            // else enable continue button
            continueButton.setEnabled(true);
        }
    }

    /**
     * Returns the minimum transfer amount based on transfer type
     *
     * @return  the minimum transfer amount
     */
    private double getMinTransAmount() {
        // A credit card source uses its own minimum; every other source uses the internal minimum.
        return transferDetails.fromAccount != null && transferDetails.fromAccount.isCreditCard()
                ? profileManager.getMinCCTransAmt() : profileManager.getMinInternalTransAmt();
    }

    /**
     * Returns the maximum transfer amount based on transfer type
     *
     * @return  the maximum transfer amount
     */
    private double getMaxTransAmount() {
        return transferDetails.fromAccount != null && transferDetails.fromAccount.isCreditCard()
                ? 99999.99 : profileManager.getMaxInternalTransAmt();
    }

    /**
     * Check if the accounts and amount are set, the amount is within bounds
     * and the Reg D limit is not reached
     *
     * @return True if the input is valid, false otherwise
     */
    private boolean isInputValid() {
        // Checks run in order and at most one dialog is shown. An amount out of range returns at
        // once, so the Reg D check is reached only with both accounts set and a valid amount.
        boolean isValid = true;
        // if from account is null
        if (transferDetails.fromAccount == null) {
            showOKDialog(getString(R.string.no_from_account_dialog_title),
                    getString(R.string.no_from_account_dialog_text));
            isValid = false;
            // if to account is null
        } else if (transferDetails.toAccount == null) {
            showOKDialog(getString(R.string.no_to_account_dialog_title),
                    getString(R.string.no_to_account_dialog_text));
            isValid = false;
            // if amount is empty
        } else if (TextUtils.isEmpty(amountEditText.getText())) {
            showOKDialog(getString(R.string.no_transfer_amount_dialog_title),
                    getString(R.string.no_transfer_amount_dialog_text));
            isValid = false;
        } else {
            // retrieve min and max amounts
            final double minCCAmt = profileManager.getMinCCTransAmt();
            final double minTransAmt = profileManager.getMinInternalTransAmt();
            final double maxTransAmt = profileManager.getMaxInternalTransAmt();
            // get the transfer amount
            final double transferAmount = transferDetails.amount;
            // amount format
            final DecimalFormat decim = new DecimalFormat("0.00");
            // if the from account is a credit card
            if (transferDetails.fromAccount.isCreditCard()) {
                // check min threshold
                if (transferAmount < minCCAmt) {
                    // show warning dialog
                    showOKDialog(getString(R.string.dialog_transfer_amount_warning_dialog_title),
                            String.format(getString(R.string.dialog_transfer_cc_amount_warning_dialog_text),
                                    decim.format(minCCAmt)));
                    return false;
                }
            } else {
                // check min and max thresholds
                if (transferAmount < minTransAmt || transferAmount > maxTransAmt) {
                    // show warning dialog
                    showOKDialog(getString(R.string.dialog_transfer_amount_warning_dialog_title),
                            String.format(getString(R.string.dialog_transfer_amount_warning_dialog_text),
                                    decim.format(minTransAmt), decim.format(maxTransAmt)));
                    return false;
                }
            }

            // if date is today's date, and there are regd transfers for this
            // account and for this
            // increase in balance on to-account and we've hit our limit,
            // present max reg-d dialog.
            if (todayDate.equals(transferDetails.date)
                    && transferDetails.fromAccount.regDTransferCount > 0
                    && transferDetails.toAccount.regDIncrement
                    && maxRegDCount <= transferDetails.fromAccount.regDTransferCount) {
                // There is no early return here; the dialog is shown and the method falls through
                // to return false.
                isValid = false;
                // create the RegDMAxDialogFragment
                final Bundle args = new Bundle();
                args.putInt("EXTRA_ACCOUNT_REGD_COUNT", transferDetails.fromAccount.regDTransferCount);
                args.putInt("com.navyfedral.android.EXTRA_TRANSFER_MAX_REGD_COUNT", maxRegDCount);

                final DialogFragment dialog = (DialogFragment) Fragment.instantiate(this,
                        RegDMaxDialogFragment.class.getName(), args);
                dialog.show(getSupportFragmentManager(), "alert");
            }
        }

        // return whether the input is valid of not
        return isValid;
    }

    /**
     * Broadcast receiver that catches the operation broadcast from the
     * TransferEligibleAccountsOperation
     */
    private class EligibleAccountsBroadcastReceiver extends BroadcastReceiver {
        /**
         * Once we get the response, present an error or continue with the
         * account selection using the eligible accounts
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // dismiss progress
            AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");

            // The response is read from the application rather than from the broadcast intent.
            // getEligibleTransferAccounts and getNextTransferDate read the same stored response.
            final NFCUApplication nfcuApp = (NFCUApplication) getApplication();

            final TransferEligibleAccountsOperation.Response response = OperationIntentFactory
                    .getRestResponse(nfcuApp, TransferEligibleAccountsOperation.Response.class);

            // A null response also goes to the dialog factory, which receives null in that case.
            if (response == null
                    || response.getPayload().status != Operation.ResponsePayload.Status.SUCCESS) {
                final DialogFragment dialog = dialogFactory.createDialog(response);
                dialog.show(getSupportFragmentManager(), "alert");
            } else {
                // The accounts are cached on the activity so later selector calls skip the network
                // request.
                transferEligibleAccts = response.transferAccounts.data.accounts;
                // Start the account selection view
                final TransferType selectionType = (TransferType) intent
                        .getParcelableExtra("com.navyfedral.android.EXTRA_TRANSFER_TYPE");

                if (selectionType != null) {
                    // transferEligibleAccts was assigned just above, so this call takes the else
                    // branch and opens the selector instead of requesting the accounts again. Keep
                    // the assignment before this call.
                    startAccountSelector(selectionType);
                }
            }
        }
    }
}
