/*
 * Runs the payment screen, where the destination account arrives fixed in the launching intent and
 * the user picks a source account, an amount, a frequency and a date before going on to a
 * confirmation screen. onCreate reads the accounts, amount and amount type from the extras into
 * the shared transferDetails. It wires the payment selection view for credit cards and
 * ProductGroup NV, HE and IL destinations, shows the amount and date due, then calls
 * setUpAllFields, whose overrides here draw each field from transferDetails. Eligible source
 * accounts are fetched asynchronously: startAccountSelector starts a REST service when none are
 * cached, and the receiver registered between onResume and onPause stores the result and calls the
 * selector again. The positive button runs isInputValid before passing transferDetails on.
 */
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
import android.widget.CompoundButton;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.activity.AccountDetailsPrimaryActivity;
import com.ralnetra.android.banking.activity.HomeLoansDetailsActivity;
import com.ralnetra.android.banking.rest.TransAmountType;
import com.ralnetra.android.banking.view.PaymentSelectionView;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class TransferDetailsPaymentActivity extends TransferDetailsBaseActivity implements
        View.OnClickListener, PaymentSelectionView.OnCheckChangedListener {
    
    private static final String TAG = AndroidUtils.createTag(TransferDetailsPaymentActivity.class);
    
    /**
     * One receiver instance for the activity's lifetime, registered in onResume and unregistered
     * in onPause so it is never registered twice.
     */
    private EligibleAccountsBroadcastReceiver receiver = new EligibleAccountsBroadcastReceiver();
    /**
     * Matches only the response broadcasts of the eligible-accounts operation.
     */
    private IntentFilter filter = OperationIntentFactory.createIntentFilter(TransferEligibleAccountsOperation.Response.class);
    
    /**
     * Loaded in onCreate and offered as the full frequency list for destinations that are neither
     * credit cards nor ProductGroup MT or HE.
     */
    private String[] frequenciesArray = null;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getSupportActionBar().setTitle(getString(R.string.make_payment_text));
        frequenciesArray = getResources().getStringArray(R.array.transfer_frequency_nonach);
        continueButton.setOnClickListener(this);
        
        // Extras are read only on a fresh start; on a restore they are skipped, so transferDetails
        // must already hold toAccount, which is dereferenced just below.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                transferDetails.fromAccount = extras
                        .getParcelable("com.navyfedral.android.EXTRA_TRANSFER_FROM_ACCOUNT");
                transferDetails.toAccount = extras
                        .getParcelable("com.navyfedral.android.EXTRA_TRANSFER_TO_ACCOUNT");
                transferDetails.amount =
                        extras.getDouble("com.navyfedral.android.EXTRA_AMOUNT");
                TransAmountType type = getIntent().getParcelableExtra(
                        "com.navyfedral.android.EXTRA_TRANSFER_AMOUNT_TYPE_ORIG");
                // A missing extra falls back to TransAmountType.M.
                transferDetails.transAmountType = (type == null) ? TransAmountType.M
                        : (TransAmountType) type;
            }
        }
        
        // Only these destination kinds get the payment selection view; any other kind, such as
        // ProductGroup.MT, gets a static amount in setUpAmountField.
        if (transferDetails.toAccount.isCreditCard()
                || transferDetails.toAccount.productGroup == ProductGroup.NV
                || transferDetails.toAccount.productGroup == ProductGroup.HE
                || transferDetails.toAccount.productGroup == ProductGroup.IL) {
            setUpPaymentSelectionView();
        }
        
        paymentDueLayout.setVisibility(View.VISIBLE);
        minimumDueTextView.setText(
                currencyFormatter.format(transferDetails.toAccount.paymentAmount));
        // A null or empty due date shows the "not available" text instead of a date.
        if (TextUtils.isEmpty(transferDetails.toAccount.paymentDate)) {
            dateDueTextView.setText(R.string.not_available_text);
        } else {
            try {
                Date paymentDate = dateFormatter.parse(transferDetails.toAccount.paymentDate);
                dateDueTextView.setText(dateDisplayFormatter.format(paymentDate));
            } catch (Exception e) {
                dateDueTextView.setText(transferDetails.toAccount.paymentDate);
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Error parsing payment date", e);
                }
            }
        }
        // Runs last so that every field is drawn from the accounts and amount type set above.
        setUpAllFields();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only broadcasters holding this permission can deliver to the receiver.
        registerReceiver(receiver, filter, "com.ralnetra.android.perm.USES_REST", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A response broadcast while paused is not received; transferEligibleAccts then stays
        // null, so the next selector request fetches again.
        unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.positiveButton:
                // isInputValid shows its own dialog on failure, so a failed check simply does
                // nothing more here.
                if (isInputValid()) {
                    // For ProductGroup.MT the amount already in transferDetails is kept; every
                    // other destination takes the amount currently chosen in the payment selection
                    // view.
                    if (transferDetails.toAccount.productGroup == ProductGroup.MT) {
                        transferDetails.transferType = TransferType.PAYMENT_MORTGAGE;
                    } else {
                        transferDetails.transferType = TransferType.PAYMENT;
                        transferDetails.amount = paymentSelectionView.getSelectedAmount();
                    }
                    if (transferDetails.toAccount.productGroup == ProductGroup.NV
                            || transferDetails.toAccount.productGroup == ProductGroup.IL
                            || transferDetails.toAccount.productGroup == ProductGroup.HE) {
                        // For NV, IL and HE the type is forced to F after the amount has been
                        // read, whatever option was selected.
                        transferDetails.transAmountType = TransAmountType.F;
                    }
                    Intent intent = new Intent(this, TransferConfirmActivity.class);
                    intent.putExtra("com.navyfedral.android.EXTRA_TRANSFER_DETAILS", transferDetails);
                    startActivity(intent);
                }
                break;
            // Cancelling leaves the flow: MT and HE destinations return to home loan details, all
            // others to account details. FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance and
            // drops the screens above it, and finish removes this one.
            case R.id.negativeButton:
                Intent forward;
                if (transferDetails.toAccount.productGroup == ProductGroup.MT 
                        || transferDetails.toAccount.productGroup == ProductGroup.HE) {
                    forward = new Intent(this, HomeLoansDetailsActivity.class);
                } else {
                    forward = new Intent(this, AccountDetailsPrimaryActivity.class);
                }
                forward.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(forward);
                finish();
                break;
            default:
                // Any other view id is handled by the base class.
                super.onClick(view);
                break;
        }
    }
    
    @Override
    public void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
        // Each selection change re-reads the type and redraws every field, so the amount,
        // frequency and continue button follow the choice.
        transferDetails.transAmountType = paymentSelectionView.getSelectedType();
        setUpAllFields();
        // Opens the keyboard on the free-entry field when the "other" option is chosen.
        if (paymentSelectionView.isOtherSelected()) {
            AndroidUtils.showKeyboard(this, paymentSelectionView.getOtherEditText());
        }    
    }

    
    @Override
    protected List<Account> getEligibleFromAccounts() {
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size, and the
        // removals below would throw UnsupportedOperationException.
        List<Account> accounts = new ArrayList<Account>(Arrays.asList(
                transferEligibleAccts));
        if (transferDetails.toAccount != null) {
            // Relies on Account.equals; it keeps the destination from also being offered as a
            // source.
            accounts.remove(transferDetails.toAccount);
        }

        /*
         * Remove any accounts that aren't allowed transfer-from or whose allowed
         * transfer-to list doesn't contain the to account.
         */
        Iterator<Account> iter = accounts.iterator();
        while (iter.hasNext()) {
            Account a = iter.next();
            List<String> allowableTransferTos =
                    Arrays.asList(a.allowableTransferToAccts);
            // For example, an account with allowTransferFrom true whose allowableTransferToAccts
            // lacks toAccount.accountId is dropped, as is any account with allowTransferFrom
            // false.
            if (!a.allowTransferFrom || !allowableTransferTos.contains(transferDetails.toAccount.accountId)) {
                iter.remove();
            }
        }
        return accounts;
    }
    
    
    
    @Override
    public Account[] getEligibleTransferAccounts() {
        // Reads the eligible-accounts response stored on the application object; nothing here is
        // null-checked, so the response and its nested data must already be present.
        TransferEligibleAccountsOperation.Response response =
                OperationIntentFactory.getRestResponse((NFCUApplication) getApplication(),
                        TransferEligibleAccountsOperation.Response.class);
        return response.transferAccounts.data.accounts;
    }
    
    
    
    @Override
    protected Date getNextTransferDate() {        
        Date nextTransferDate = null;        
        TransferEligibleAccountsOperation.Response response =
                OperationIntentFactory.getRestResponse((NFCUApplication) getApplication(),
                        TransferEligibleAccountsOperation.Response.class);
        
        // The server's next transfer date string is parsed with the same dateFormatter used for
        // due dates.
        String dueDate = response.transferAccounts.data.nextTransferDate;
        try {
            nextTransferDate = dateFormatter.parse(dueDate);
        } catch (ParseException e) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Error parsing dates from transfer: " + dueDate, e);
            }
        }
        // Falls back when parsing failed: two days from now, keeping the current time of day, so a
        // failure on a Monday gives Wednesday.
        if (nextTransferDate == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, 2);
            nextTransferDate = calendar.getTime();
        }
        return nextTransferDate;
    }
    
    
    
    @Override
    protected void startAccountSelector(TransferType selectionType) {
        // First we need to retrieve the eligible accounts
        if (transferEligibleAccts == null) {
            // Show a progress dialog to keep the user from continuing
            // while the accounts are retrieved
            showProgressDialog(getString(R.string.loading_accounts_dialog_text));
            // The selection type is put on the request so the receiver can read it back from the
            // broadcast intent and call this method again with it.
            Intent intent = OperationIntentFactory.createIntent(this, new TransferEligibleAccountsOperation.Request());
            
            //when the user clicks on the from or to button, we want to pass this selection type
            //on to the account selection screen
            intent.putExtra("com.navyfedral.android.EXTRA_TRANSFER_TYPE", (Parcelable) selectionType);
            // Asynchronous: EligibleAccountsBroadcastReceiver fills transferEligibleAccts and
            // re-enters this method, which then takes the else branch.
            this.startService(intent);
        } else {
            // use the data we have retrieved.
            List<Account> accounts;
            // FROM gets the filtered source list, TO gets the base class's list, and any other
            // type gets every eligible account unfiltered.
            switch (selectionType) {
            case FROM:
                accounts = getEligibleFromAccounts();
                break;
            case TO:
                accounts = getEligibleToAccounts();
                break;
            default:
                accounts = new ArrayList<Account>(Arrays.asList(transferEligibleAccts));
            }
            
            Intent intent =
                    new Intent(this, TransferAccountSelectionActivity.class);
            intent.putExtra("com.navyfedral.android.EXTRA_TRANSFER_TYPE", (Parcelable) selectionType);
            // Passing a zero-length Account array makes toArray return a correctly typed array
            // that can go into the intent.
            intent.putExtra("com.navyfedral.android.EXTRA_ACCOUNTS",
                    accounts.toArray(new Account[] { }));
            intent.putExtra("com.navyfedral.android.EXTRA_TRANSFER_REQUEST",
                    new TransferOperation.Request());
            
            // The frequency goes along only when the spinner has a selection; its display string
            // is mapped back through TransferFrequency.getFrequency.
            Object item = frequencySpinner.getSelectedItem();
            if (item != null) {
                TransferFrequency frequency =
                        TransferFrequency.getFrequency(this, item.toString());
                intent.putExtra("com.navyfedral.android.EXTRA_TRANSFER_FREQUENCY", (Parcelable) frequency);
            }
            // The chosen account comes back as a result under SELECT_ACCOUNT_REQUEST_CODE.
            startActivityForResult(intent, SELECT_ACCOUNT_REQUEST_CODE);
        }
    }
        
    
    
    
    @Override
    protected void setUpFromField() {
        Account fromAccount = transferDetails.fromAccount;
        // With no source chosen yet, both the name and the balance labels are blanked.
        if (fromAccount == null) {
            fromAcctTextView.setText(null);
            fromBalanceTextView.setText(null);
        } else {
            fromAcctTextView.setText(
                    fromAccount.getDisplayNameWithAccountNumber());
            // Always formatted as US currency, whatever the device locale.
            fromBalanceTextView.setText(
                    NumberFormat.getCurrencyInstance(Locale.US).format(
                    fromAccount.getTransferFromDisplayBalance()));
        }
    }
    
    
    
    @Override
    protected void setUpToField() {
        Account toAccount = transferDetails.toAccount;
        // The destination is fixed on this screen, so its row is made non-clickable and the arrow
        // is hidden.
        toAccountLayout.setClickable(false);
        toArrowImage.setVisibility(View.INVISIBLE);
        toAcctTextView.setText(
                toAccount.getDisplayNameWithAccountNumber());
        // A credit card with a negative balance is shown sign-flipped in green with the CR marker,
        // so -25.50 displays as $25.50; every other case shows the signed value in grey with the
        // marker gone.
        if (toAccount.isCreditCard() && toAccount.getDisplayBalance() < 0) {
            toBalanceTextView.setText(
                    NumberFormat.getCurrencyInstance(Locale.US).format(
                    toAccount.getDisplayBalance() * -1));
            toBalanceTextView.setTextColor(getResources().getColor(
                    R.color.nfcu_green));
            toBalanceCRTextView.setVisibility(View.VISIBLE);
        } else {
            toBalanceTextView.setText(
                    NumberFormat.getCurrencyInstance(Locale.US).format(
                        toAccount.getDisplayBalance()));
            toBalanceTextView.setTextColor(getResources().getColor(
                    R.color.nfcu_dark_grey));
            toBalanceCRTextView.setVisibility(View.GONE);
        }
    }

    
    
    @Override
    protected void setUpAmountField() {
        // Same destination test as onCreate; the amount is pre-filled only when the type is F,
        // otherwise null is passed and the selectable field starts from its type alone.
        if (transferDetails.toAccount.isCreditCard()
                || transferDetails.toAccount.productGroup == ProductGroup.NV
                || transferDetails.toAccount.productGroup == ProductGroup.HE
                || transferDetails.toAccount.productGroup == ProductGroup.IL) {
            Double amount = null;
            if (transferDetails.transAmountType == TransAmountType.F) {
                amount = transferDetails.amount;
            }
            setAmountSelectable(transferDetails.transAmountType, amount);
        } else {
            // All other destinations get a fixed amount shown as type F.
            setAmountStatic(TransAmountType.F, transferDetails.amount);
        }    
    }
    
    

    @Override
    protected void setUpFrequencyField() {
        Account toAccount = transferDetails.toAccount;
        // Branch order matters: MT and HE hide the frequency first, so only credit cards reach the
        // payment selection view checks below, and they are the ones that had it set up.
        if (toAccount.productGroup == ProductGroup.MT 
                || toAccount.productGroup == ProductGroup.HE) {
            setFrequencyHidden(null);
        } else if (toAccount.isCreditCard() && 
                transferDetails.transAmountType != TransAmountType.F
                && paymentSelectionView.getSelectedAmount() <= 0) {
            // A credit card with a non-F type and nothing above zero selected is locked to
            // Monthly.
            setFrequencyStatic(TransferFrequency.Monthly);
        } else if (toAccount.isCreditCard()) {
            // Credit cards otherwise choose only between Now and Monthly.
            List<String> frequencies = new ArrayList<String>(2);
            frequencies.add(getString(R.string.transfer_frequency_now));
            frequencies.add(getString(R.string.transfer_frequency_monthly));
            setFrequencySelectable(frequencies, transferDetails.transferFrequency);
        } else {
            List<String> frequencies = new ArrayList<String>(
                    Arrays.asList(frequenciesArray));
            setFrequencySelectable(frequencies, transferDetails.transferFrequency);
        }
    }
    
    

    @Override
    protected void setUpDateField() {
        TransferFrequency frequency = transferDetails.transferFrequency;
        // Now payments and MT or HE destinations are dated today and cannot be changed.
        if (frequency == TransferFrequency.Now 
                || transferDetails.toAccount.productGroup == ProductGroup.MT
                || transferDetails.toAccount.productGroup == ProductGroup.HE) {
            setDateStatic(todayDate);
        } else {
            Date selectedDate = transferDetails.date;
            // The user's date is kept unless it is missing or earlier than nextTransferDate; for
            // example, a chosen 3rd with a next date of the 5th becomes the 5th.
            if (selectedDate == null || nextTransferDate.after(selectedDate)) {
                setDateSelectable(nextTransferDate);
            } else {
                setDateSelectable(selectedDate);
            }
        }
        // The label reads as a pay date whichever branch ran.
        dateLabelTextView.setText(
                getString(R.string.pay_date_text));
    }

    
    
    @Override
    protected void setUpContinueButton() {
        // Continue is disabled only when the type is F and the free-entry field is empty.
        if (paymentSelectionView.getSelectedType() == TransAmountType.F
                && paymentSelectionView.isOtherEmpty()) {
            continueButton.setEnabled(false);
        } else {
            continueButton.setEnabled(true);
        }
    }
    
    
    
    /**
     * Registers this activity as text watcher and check listener, so typing and option changes
     * both reach onCheckChanged or the base class's watcher and redraw the fields.
     */
    private void setUpPaymentSelectionView() {
        Account toAccount = transferDetails.toAccount;
        
        paymentSelectionView.addTextWatcher(this);
        paymentSelectionView.setOnCheckChangedListener(this);
        // The statement row starts hidden and is shown again below for every destination except
        // ProductGroup.IL.
        paymentSelectionView.setStatementVisibility(View.GONE);
        paymentSelectionView.setMinimumPaymentAmount(
                toAccount.paymentAmount, false);
        
        // A negative balance is passed with true and shown in green with the CR marker; zero and
        // above go in grey without it.
        if (toAccount.currentBalance < 0) {
            paymentSelectionView.setCurrentBalanceAmount(
                    toAccount.currentBalance, true)
                    .setTextColor(getResources().getColor(R.color.nfcu_green));
            paymentSelectionView.setCurrentBalanceCRVisibility(View.VISIBLE);
        } else {
            paymentSelectionView.setCurrentBalanceAmount(
                    toAccount.currentBalance, false)
                    .setTextColor(getResources().getColor(
                            R.color.nfcu_dark_grey));
            paymentSelectionView.setCurrentBalanceCRVisibility(View.GONE);
        }
        
        if (toAccount.productGroup != ProductGroup.IL) {
            paymentSelectionView.setStatementVisibility(View.VISIBLE);
            // The same negative and non-negative split as the current balance, applied to the last
            // statement balance.
            if (toAccount.lastStatementBalance < 0) {
                paymentSelectionView.setStatementBalanceAmount(
                        toAccount.lastStatementBalance, true)
                        .setTextColor(getResources().getColor(R.color.nfcu_green));
                paymentSelectionView.setStatementBalanceCRVisibility(View.VISIBLE);
            } else if (toAccount.lastStatementBalance >= 0) {
                paymentSelectionView.setStatementBalanceAmount(
                        toAccount.lastStatementBalance, false)
                        .setTextColor(getResources().getColor(R.color.nfcu_dark_grey));
                paymentSelectionView.setStatementBalanceCRVisibility(View.GONE);
            }
        }
    }
    
    
    
    private boolean isInputValid() {
        // Three stages, each run only if the one before passed: required accounts and amount
        // entry, amount limits, then the same-day RegD count check.
        boolean valid = true;
        if (transferDetails.fromAccount == null) {
            showOKDialog(getString(R.string.no_from_account_dialog_title),
                    getString(R.string.no_from_account_dialog_text));
            valid = false;
        } else if (transferDetails.toAccount == null) {
            showOKDialog(getString(R.string.no_to_account_dialog_title),
                    getString(R.string.no_to_account_dialog_text));
            valid = false;
        } else if (transferDetails.toAccount.isCreditCard()
                || transferDetails.toAccount.productGroup == ProductGroup.NV
                || transferDetails.toAccount.productGroup == ProductGroup.HE
                || transferDetails.toAccount.productGroup == ProductGroup.IL) {
            // For selection-view destinations, choosing "other" and leaving it empty is rejected.
            if (paymentSelectionView.isOtherSelected() &&
                    paymentSelectionView.isOtherEmpty()) {
                showOKDialog(getString(R.string.no_transfer_amount_dialog_title),
                        getString(R.string.no_transfer_amount_dialog_text));
                valid = false;
            }
        }
        
        if (valid) {
            // Minimum amount when paying from a credit card
            double minCCTransAmtForCCToCC = profileManager.getMinCCTransAmt();
            // Limits for a regular transfer
            double minTransAmtForRegular = profileManager.getMinInternalTransAmt();
            double maxTransAmountForRegular = profileManager.getMaxInternalTransAmt();
            
            // The limits are checked against the amount currently held in transferDetails.
            double amount_entered = transferDetails.amount;
            // Formats limits to two decimals for the messages, so 1 becomes "1.00".
            DecimalFormat decim = new DecimalFormat("0.00");
            
            // A credit card source only has a minimum; otherwise the range is checked only when
            // the type is F, and any other type skips it.
            if (transferDetails.fromAccount.isCreditCard()) {
                if (amount_entered < minCCTransAmtForCCToCC) {
                    showOKDialog(getString(R.string.dialog_transfer_amount_warning_dialog_title),String.format(
                            getString(R.string.dialog_transfer_cc_amount_warning_dialog_text),decim.format(minCCTransAmtForCCToCC)));
                    valid = false;
                }
            } else if (transferDetails.transAmountType == TransAmountType.F) {
                // Both bounds are inclusive: with a 1 to 5000 range, 0.50 is rejected and 5000 is
                // accepted.
                if (amount_entered < minTransAmtForRegular || amount_entered > maxTransAmountForRegular) {
                    showOKDialog(getString(R.string.dialog_transfer_amount_warning_dialog_title),String.format(
                            getString(R.string.dialog_transfer_amount_warning_dialog_text), decim.format(minTransAmtForRegular), decim.format(maxTransAmountForRegular)));
                    valid = false;
                }
            }
        }
        if (valid) {
            // Applies only to a transfer dated today from an account that already has RegD
            // transfers to a destination marked regDIncrement; todayDate.equals tolerates a null
            // transferDetails.date.
            if (todayDate.equals(transferDetails.date)
                    && transferDetails.fromAccount.regDTransferCount > 0
                    && transferDetails.toAccount.regDIncrement == true) {
                // Blocks once the count has reached the maximum, so with a maximum of 6 a count of
                // 6 already shows the dialog.
                if (maxRegDCount <= transferDetails.fromAccount.regDTransferCount) {
                    // The current count and the maximum go to the dialog fragment as its
                    // arguments.
                    Bundle args = new Bundle();
                    args.putInt("EXTRA_ACCOUNT_REGD_COUNT",
                            transferDetails.fromAccount.regDTransferCount);
                    args.putInt("com.navyfedral.android.EXTRA_TRANSFER_MAX_REGD_COUNT", maxRegDCount);
                    DialogFragment newFragment =
                            (DialogFragment) Fragment.instantiate(this,
                            RegDMaxDialogFragment.class.getName(), args);
                    newFragment.show(getSupportFragmentManager(), "alert");
                    valid = false;
                }
            }
        }
        return valid;
    }
    
    
    
    // Receives the eligible accounts and opens the account selector for the requested selection type
    
    private class EligibleAccountsBroadcastReceiver extends BroadcastReceiver {
        
        
        /**
         * Runs for each eligible-accounts response broadcast while the activity is resumed.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // First, get rid of the progress dialog
            AndroidUtils.safeDismissDialogFragment(
                    getSupportFragmentManager(), "progress");
            
            // The response is taken from the application object; the broadcast intent is only used
            // for the selection type.
            TransferEligibleAccountsOperation.Response response = OperationIntentFactory
                    .getRestResponse((NFCUApplication) getApplication(),
                            TransferEligibleAccountsOperation.Response.class);

            // Open the account selector - if we have accounts, and the
            // request was successful
            if (response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                // Caching the accounts makes later selector requests skip the network call.
                transferEligibleAccts = response.transferAccounts.data.accounts;
                
                // Now check the type
                TransferType selectionType = intent.getParcelableExtra("com.navyfedral.android.EXTRA_TRANSFER_TYPE");
                // Without a selection type the accounts are cached but no selector is opened.
                if (selectionType != null) {
                    startAccountSelector(selectionType);
                }  
            } else {
                // Handle message from server
                DialogFragment dialog = dialogFactory.createDialog(response);
                dialog.show(getSupportFragmentManager(), "alert");
            }
        }
    }    
}
