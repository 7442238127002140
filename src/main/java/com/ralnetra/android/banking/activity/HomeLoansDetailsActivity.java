/*
 * Shows a home-equity or mortgage loan account in an expandable list, with a header chosen by
 * product group, a footer of loan figures, an account-number row and a last group of scheduled
 * transactions. The account comes from the saved bundle or the cached account-details response.
 * onNewIntent requests a fresh copy, which MortgageDetailsBroadcastReceiver writes back into the
 * header and footer. A payment starts in makePaymentButtonPressed, passes through an auto-draft
 * confirmation when needed, then getTransferEligibleAccounts starts a request whose broadcast
 * either blocks the payment or opens account selection with a filtered list. Receivers are
 * registered in onResume and unregistered in onPause, so they get broadcasts only while the
 * activity is resumed.
 */
package com.ralnetra.android.banking.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.rest.MFARiskCheckOperation;
import com.ralnetra.android.banking.adapter.ExpandableAccountDetailsAdapter;
import com.ralnetra.android.banking.rest.AccountDetailsOperation;
import com.ralnetra.android.banking.rest.ScheduledTransactionsOperation;
import com.ralnetra.android.banking.view.AccountDetailHeaderBaseView;
import com.ralnetra.android.banking.view.AccountNumberView;
import com.ralnetra.android.banking.view.BillPayRedirector;
import com.ralnetra.android.banking.view.FutureTransfersRedirector;
import com.ralnetra.android.banking.view.HelocDetailHeaderView;
import com.ralnetra.android.banking.view.MortgageDetailHeaderView;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.adapter.DropShadowExpandableAdapterDecorator;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.util.LayoutUtils;
import com.ralnetra.android.dialog.fragment.ContactUsDialogFragment;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.dialog.fragment.PositiveNegativeDialogFragment;
import com.ralnetra.android.manager.rest.RestManager;
import com.ralnetra.android.model.Account;
import com.ralnetra.android.model.ProductGroup;
import com.ralnetra.android.transfers.activity.TransferAccountSelectionActivity;
import com.ralnetra.android.transfers.activity.TransferType;
import com.ralnetra.android.transfers.rest.TransferEligibleAccountsOperation;
import com.ralnetra.android.transfers.rest.TransferOperation;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class HomeLoansDetailsActivity extends BaseDetailsActivity {
    private static final String TAG = AndroidUtils.createTag(HomeLoansDetailsActivity.class);

    /**
     * onActivityResult treats a successful result with this request code as a finished MFA
     * challenge and restarts the account-number lookup through startNumOp.
     */
    public static final int MFA_CHALLENGE_PRODUCTS = 1000;

    /**
     * Replaced on each successful details broadcast, and written to and read from the
     * instance-state bundle across recreation.
     */
    private Account account;
    /**
     * Taken from the launching intent; when a scheduled-transaction row is tapped, its
     * detailAccountId goes to the future-transfers redirector.
     */
    private ScheduledTransactionsOperation.Response.Payload.Data.TransactionAccount transactionAccount;

    private BroadcastReceiver mortgageDetailsReceiver;
    private IntentFilter mortgageDetailsFilter;
    private BroadcastReceiver eligibleAccountsReceiver;
    private IntentFilter eligibleAccountsFilter;
    private ResponseAlertDialogFactory dialogFactory;
    private AccountDetailHeaderBaseView header;
    private ExpandableListView list;
    private ExpandableAccountDetailsAdapter expListAdapter;
    /**
     * Adds a dollar sign, thousands grouping and exactly two decimals, so 1234.5 becomes
     * "$1,234.50".
     */
    private NumberFormat currency = new DecimalFormat("$#,##0.00");
    /**
     * Reads the home-equity origination date string, which setupFooter then reformats in the
     * device's date style.
     */
    private SimpleDateFormat fromSdf = new SimpleDateFormat("yyyy-MM-dd");
    private LinearLayout footer;
    private BroadcastReceiver futureTransfersReceiver;
    private FutureTransfersRedirector futureTransfersRedirector;
    private BillPayRedirector billPayRedirector;
    private IntentFilter acctNumbFilter;
    private BroadcastReceiver acctNumbReceiver;
    private AccountNumberView accountNumberView;
    /**
     * The filters and receivers in this and the nearby fields are copied from accountNumberView in
     * onResume, so onPause unregisters the same instances.
     */
    private IntentFilter mfaFilter;
    private BroadcastReceiver mfaReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mortgage_details_view);

        // After recreation both objects come back from the keys written in onSaveInstanceState. On
        // a first launch the account is read from the account-details response held by the
        // application.
        if (savedInstanceState != null) {
            account = savedInstanceState.getParcelable("com.ralnetra.android.EXTRA_ACCOUNT_DETAILS");
            transactionAccount = savedInstanceState.getParcelable("com.ralnetra.android.EXTRA_ST_TRANSACTION_ACCOUNT");
        }
        else {
            AccountDetailsOperation.Response response = OperationIntentFactory.getRestResponse(((NFCUApplication) getApplication()), AccountDetailsOperation.Response.class);

            account = response.accountDetails.data;

            transactionAccount = getIntent().getParcelableExtra("com.ralnetra.android.EXTRA_ST_TRANSACTION_ACCOUNT");
        }

        getSupportActionBar().setTitle(R.string.account_summary_title);

        // Only the HE product group gets the HELOC header; every other group gets the mortgage
        // header, and setupFooter follows the same split.
        if (account.productGroup == ProductGroup.HE) {
            header = new HelocDetailHeaderView(this);
        }
        else {
            header = new MortgageDetailHeaderView(this);
        }

        billPayRedirector = new BillPayRedirector(this);
        futureTransfersRedirector = new FutureTransfersRedirector(this);

        // Inflated without a parent so it can be attached to the list below; setupFooter has to
        // run after this line because it looks up views inside footer.
        footer = (LinearLayout) getLayoutInflater().inflate(R.layout.mortgage_details_footer_view, null, false);

        header.populate(account);
        header.hideSelectionKarat();
        setupFooter();

        list = (ExpandableListView) findViewById(R.id.expandableList);
        // Header and footer views are added before setAdapter, because older ListView releases
        // reject header views added after an adapter is set.
        list.addHeaderView(header);
        // Creates accountNumberView, and the lifecycle methods check it for null before touching
        // its receivers and state.
        addAcctNumView(savedInstanceState);
        list.addFooterView(footer, null, false);
        LayoutUtils.addListViewFooter(this.getLayoutInflater(), list, R.layout.account_details_footer_view);

        expListAdapter = new ExpandableAccountDetailsAdapter(this, account, transactionAccount);
        // The list shows the adapter through a drop-shadow decorator, while the click listener
        // below asks expListAdapter directly for the child at the same group and child positions.
        list.setAdapter(new DropShadowExpandableAdapterDecorator(this, expListAdapter));
        // The last group opens only if it has at least one child; with three groups, group 2 is
        // expanded only if it holds a row.
        if (expListAdapter.getChildrenCount(expListAdapter.getGroupCount() - 1) >= 1) {
            list.expandGroup(expListAdapter.getGroupCount() - 1);
        }
        list.setGroupIndicator(null);
        list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                boolean handled = false;
                Object transaction = expListAdapter.getChild(groupPosition, childPosition);
                // Only scheduled-transaction rows are handled. Any other child returns false, so
                // the list keeps its default click behaviour.
                if (transaction instanceof ScheduledTransactionsOperation.Response.Payload.Data.ScheduledTransaction) {
                    ScheduledTransactionsOperation.Response.Payload.Data.ScheduledTransaction scheduledTransaction = (ScheduledTransactionsOperation.Response.Payload.Data.ScheduledTransaction) transaction;

                    futureTransfersRedirector.setScheduledTransaction(scheduledTransaction);
                    futureTransfersRedirector.setDetailsFromAccountId(transactionAccount.detailAccountId);
                    futureTransfersRedirector.redirect();
                    handled = true;
                }
                return handled;
            }
        });

        // Each filter is built from a response class, so each receiver only hears broadcasts for
        // its own operation.
        mortgageDetailsReceiver = new MortgageDetailsBroadcastReceiver();
        mortgageDetailsFilter = OperationIntentFactory.createIntentFilter(AccountDetailsOperation.Response.class);

        eligibleAccountsReceiver = new EligibleAccountsBroadcastReceiver();
        eligibleAccountsFilter = OperationIntentFactory.createIntentFilter(TransferEligibleAccountsOperation.Response.class);

        dialogFactory = new ResponseAlertDialogFactory(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The permission argument limits delivery to broadcasters that hold this permission.
        registerReceiver(mortgageDetailsReceiver, mortgageDetailsFilter, "com.ralnetra.android.perm.USES_REST", null);
        registerReceiver(eligibleAccountsReceiver, eligibleAccountsFilter, "com.ralnetra.android.perm.USES_REST", null);
        // The receiver is fetched anew on each resume and kept in a field, so onPause unregisters
        // exactly this instance.
        futureTransfersReceiver = futureTransfersRedirector.getInstanceFutureTransReceiver();
        registerReceiver(futureTransfersReceiver, futureTransfersRedirector.getFutureTransfersFilter(), "com.ralnetra.android.perm.USES_REST",null);

        if (accountNumberView != null) {
            acctNumbFilter = accountNumberView.getAcctNumbFilter();
            acctNumbReceiver = accountNumberView.getAcctNumbReceiver();
            mfaFilter = accountNumberView.getMFAFilter();
            mfaReceiver = accountNumberView.getMFAReceiver();

            registerReceiver(mfaReceiver, mfaFilter, "com.ralnetra.android.perm.USES_REST", null);
            registerReceiver(acctNumbReceiver, acctNumbFilter, "com.ralnetra.android.perm.USES_REST", null);

            // A lookup may have finished while no receiver was registered, so the view is asked to
            // check for a stored response. An in-flight account-number lookup is checked in
            // preference to an MFA check.
            if(accountNumberView.acctNumExecuting) {
                accountNumberView.checkResponse();
            } else if(accountNumberView.mfaExecuting) {
                accountNumberView.checkMFAResponse();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume. The account-number receivers are removed only when the view exists,
        // which is the same condition used to register them.
        unregisterReceiver(mortgageDetailsReceiver);
        unregisterReceiver(eligibleAccountsReceiver);
        unregisterReceiver(futureTransfersReceiver);
        if (accountNumberView != null) {
            unregisterReceiver(acctNumbReceiver);
            unregisterReceiver(mfaReceiver);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same keys that onCreate reads when the bundle is not null.
        outState.putParcelable("com.ralnetra.android.EXTRA_ACCOUNT_DETAILS", account);
        outState.putParcelable("com.ralnetra.android.EXTRA_ST_TRANSACTION_ACCOUNT", transactionAccount);
        // The view's flags and displayed number go into the bundle that addAcctNumView later hands
        // back to AccountNumberView.
        if (accountNumberView != null) {
            outState.putBoolean("extra_task_executing", accountNumberView.acctNumExecuting);
            outState.putBoolean("extra_mfa_executing", accountNumberView.mfaExecuting);
            outState.putBoolean("extra_number_visible", accountNumberView.numVisible);
            outState.putString("extra_number_displayed", accountNumberView.acctNumVisible);

            // A pending or running spinner task is cancelled here, after its tick count and the
            // current wall-clock time are stored beside the other view state.
            if (accountNumberView.spinnerTask != null &&
                    (accountNumberView.spinnerTask.getStatus() == AsyncTask.Status.PENDING ||
                            accountNumberView.spinnerTask.getStatus() == AsyncTask.Status.RUNNING)) {
                outState.putLong("extra_saved_ticks", accountNumberView.spinnerTask.getCount());
                outState.putLong("extra_task_pause_timestamp", System.currentTimeMillis());
                accountNumberView.spinnerTask.cancel(true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, and only when the account-number view exists;
        // cancelled activities leave everything unchanged.
        if (accountNumberView != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                // MFA_CHALLENGE_PRODUCTS restarts the number lookup. Any other request code resets
                // the default number view and, if an MFA check was running, clears the flag and
                // cancels its spinner.
                case MFA_CHALLENGE_PRODUCTS:
                    accountNumberView.startNumOp();
                    break;
                default:
                    accountNumberView.showDefaultNumView();
                    if (accountNumberView.mfaExecuting) {
                        accountNumberView.mfaExecuting = false;
                        accountNumberView.spinnerTask.cancel(true); //make sure the mfa spinner is dead
                    }
                    break;
            }
            // The cached MFA risk-check response is evicted after every handled result, so a later
            // check does not read the old answer.
            NFCUApplication app = (NFCUApplication) getApplicationContext();
            RestManager rm = app.getRestManager();
            rm.evictResponse(MFARiskCheckOperation.Response.class);
        }
    }

    /**
     * Re-delivering the activity starts a new account-details request for the same accountId. The
     * reply reaches MortgageDetailsBroadcastReceiver if the activity is resumed.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AccountDetailsOperation.Request request = new AccountDetailsOperation.Request();
        request.accountId = account.accountId;
        startService(OperationIntentFactory.createIntent(this, request));
    }
    
    /**
     * Makes the account-number row visible and wraps it in AccountNumberView with the id, number
     * and saved bundle, which is null on a first launch.
     */
    private void addAcctNumView(Bundle savedState){
        View acctNumView = findViewById(R.id.accountNumber);
        acctNumView.setVisibility(View.VISIBLE);
        accountNumberView = new AccountNumberView(this, acctNumView, account.accountId, account.accountNumber, savedState);
    }

    /**
     * On success it replaces the account and refreshes the header and footer; the list adapter
     * keeps the account it was built with. On failure it only logs, and the screen keeps its
     * previous values.
     */
    private class MortgageDetailsBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AccountDetailsOperation.Response response = OperationIntentFactory.getRestResponse(((NFCUApplication) context.getApplicationContext()), AccountDetailsOperation.Response.class);
            if (response.accountDetails.status == Operation.ResponsePayload.Status.SUCCESS) {
                account = response.accountDetails.data;
                header.populate(account);
                setupFooter();
            }
            else {
                Log.i(TAG, "An error occurred while trying to update mortgage account details");
            }
        }
    }

    private class EligibleAccountsBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The progress dialog shown by getTransferEligibleAccounts is dismissed by its tag
            // before the outcome is checked, so it closes on success and on failure.
            AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");
            TransferEligibleAccountsOperation.Response response = OperationIntentFactory.getRestResponse(((NFCUApplication) context.getApplicationContext()), TransferEligibleAccountsOperation.Response.class);
            if (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                // A payment amount above the current balance blocks the payment, so 1500 against
                // 1200 shows an error. Devices with telephony get the contact-us dialog, and
                // others get a plain OK dialog.
                if (account.paymentAmount > account.currentBalance) {
                    Bundle args = new Bundle();
                    args.putString("dialog_fragment_title", getString(R.string.mortgage_make_payment_error_dialog_title));
                    args.putString("dialog_fragment_message", getString(R.string.mortgage_make_payment_error_dialog_message));

                    DialogFragment newFragment;
                    if (AndroidUtils.isTelephonySupported(HomeLoansDetailsActivity.this)) {
                        newFragment = (DialogFragment) Fragment.instantiate(HomeLoansDetailsActivity.this, ContactUsDialogFragment.class.getName(), args);
                    }
                    else {
                        newFragment = (DialogFragment) Fragment.instantiate(HomeLoansDetailsActivity.this, OkDialogFragment.class.getName(), args);
                    }
                    newFragment.show(getSupportFragmentManager(), "alert");
                }
                else {
                    // The payment amount is used as the transfer amount, both inside the request
                    // and as its own extra.
                    double transferAmount = account.paymentAmount;
                    TransferOperation.Request request = new TransferOperation.Request();
                    request.transferAmount = transferAmount;
                    //now we want to launch the account selection activity
                    Intent forward = new Intent(HomeLoansDetailsActivity.this, TransferAccountSelectionActivity.class);
                    forward.putExtra("com.navyfedral.android.EXTRA_TRANSFER_TYPE", (Parcelable)TransferType.PAYMENT_MORTGAGE);
                    forward.putExtra("com.navyfedral.android.EXTRA_TRANSFER_TO_ACCOUNT", account);
                    forward.putExtra("com.navyfedral.android.EXTRA_TRANSFER_REQUEST", request);
                    forward.putExtra("com.navyfedral.android.EXTRA_AMOUNT", transferAmount);

                    // Copied into an ArrayList because the list from Arrays.asList does not
                    // support removal.
                    List<Account> modifiedAccounts = new ArrayList<Account>(Arrays.asList(response.transferAccounts.data.accounts));

                    //Remove mortgage from list of potential accounts:
                    modifiedAccounts.remove(account);

                    //now iterate through and remove accounts that aren't valid:
                    Iterator<Account> myIterator = modifiedAccounts.iterator();
                    // An account is kept only if it allows transfers out and its allowed-target
                    // list contains this loan's accountId; for example, an account with
                    // allowTransferFrom true is dropped if this id is missing from its list.
                    // Removing through the iterator avoids a ConcurrentModificationException.
                    while (myIterator.hasNext()) {
                        Account a = myIterator.next();
                        List<String> allowableTransferTos = Arrays.asList(a.allowableTransferToAccts);
                        if ((!a.allowTransferFrom) || !allowableTransferTos.contains(account.accountId)) {
                            myIterator.remove();
                        }
                    }

                    // The remaining accounts are passed as a Parcelable array, which is empty when
                    // none qualify.
                    forward.putExtra("com.navyfedral.android.EXTRA_ACCOUNTS", (Parcelable[]) modifiedAccounts.toArray(new Account[0]));
                    startActivity(forward);
                }
            }
            else {
                // Any non-success status is turned into an alert by the shared dialog factory.
                DialogFragment dialog = dialogFactory.createDialog(response);
                dialog.show(getSupportFragmentManager(), "alert");
            }
        }
    }

    /**
     * If the loan has auto-draft details, the user must first confirm in
     * MortgageAutoDraftDialogFragment, whose Yes button calls getTransferEligibleAccounts.
     * Otherwise the request starts immediately.
     */
    public void makePaymentButtonPressed() {

        if (account.mortgageDetails.autoDraftDetails != null) {
            DialogFragment newFragment;
            Bundle args = new Bundle();

            newFragment = (DialogFragment) Fragment.instantiate(HomeLoansDetailsActivity.this, MortgageAutoDraftDialogFragment.class.getName(), args);
            newFragment.show(getSupportFragmentManager(), "alert");

        }
        else {
            getTransferEligibleAccounts();
        }
    }

    /**
     * The progress dialog is tagged "progress", which is the tag EligibleAccountsBroadcastReceiver
     * uses to dismiss it when the response arrives.
     */
    protected void getTransferEligibleAccounts() {
        Bundle args = new Bundle();
        args.putString("dialog_fragment_message", getString(R.string.loading_accounts_dialog_text));
        DialogFragment newFragment = (DialogFragment) Fragment.instantiate(HomeLoansDetailsActivity.this, NfcuProgressDialogFragment.class.getName(), args);
        newFragment.show(getSupportFragmentManager(), "progress");

        startService(OperationIntentFactory.createIntent(this, new TransferEligibleAccountsOperation.Request()));

    }

    /**
     * Yes/No dialog about auto-draft. Yes continues the payment flow in the hosting activity.
     */
    public static class MortgageAutoDraftDialogFragment extends PositiveNegativeDialogFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The texts are written into the argument bundle before super.onCreate, so they are
            // there when the base fragment sets up. The fragment therefore needs a non-null
            // arguments bundle, which makePaymentButtonPressed supplies.
            getArguments().putString("dialog_fragment_positive_button_text", getString(R.string.yes_text));
            getArguments().putString("dialog_fragment_negative_button_text", getString(R.string.no_text));
            getArguments().putString("dialog_fragment_message", getString(R.string.mortgage_auto_draft_dialog_message));
            getArguments().putString("dialog_fragment_title", getString(R.string.mortgage_auto_draft_dialog_title));

            super.onCreate(savedInstanceState);
        }

        @Override
        public DialogInterface.OnClickListener getPositiveCallback() {
            return new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // If the host is a different activity, the cast throws and Yes does
                        // nothing.
                        HomeLoansDetailsActivity homeLoansActivity = (HomeLoansDetailsActivity) MortgageAutoDraftDialogFragment.this.getActivity();
                        homeLoansActivity.getTransferEligibleAccounts();
                    }
                    catch (ClassCastException e) {
                        // not hosted by HomeLoansDetailsActivity; nothing to do
                    }
                }

            };
        }

        @Override
        public DialogInterface.OnClickListener getNegativeCallback() {
            // No action is attached to the No button.
            return null;
        }
    }

    /**
     * Fills five label/value rows from the current account. It runs in onCreate and again after
     * each successful details refresh.
     */
    private void setupFooter() {
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this);

        LinearLayout row5 = (LinearLayout) footer.findViewById(R.id.row5View);
        ImageView lastDivider = (ImageView) footer.findViewById(R.id.lastDivider);
        TextView label1TextView = (TextView) footer.findViewById(R.id.label1TextView);
        TextView detail1TextView = (TextView) footer.findViewById(R.id.detail1TextView);
        TextView label2TextView = (TextView) footer.findViewById(R.id.label2TextView);
        TextView detail2TextView = (TextView) footer.findViewById(R.id.detail2TextView);
        TextView label3TextView = (TextView) footer.findViewById(R.id.label3TextView);
        TextView detail3TextView = (TextView) footer.findViewById(R.id.detail3TextView);
        TextView label4TextView = (TextView) footer.findViewById(R.id.label4TextView);
        TextView detail4TextView = (TextView) footer.findViewById(R.id.detail4TextView);
        TextView label5TextView = (TextView) footer.findViewById(R.id.label5TextView);
        TextView detail5TextView = (TextView) footer.findViewById(R.id.detail5TextView);

        // Home-equity loans fill all five rows: origination date, interest rate, interest due,
        // year-to-date interest and term.
        if (account.productGroup == ProductGroup.HE) {
            label1TextView.setText(getString(R.string.enhanced_details_original_loan_date));
            try {
                // The yyyy-MM-dd string is parsed, then shown in the device's locale date format;
                // text that does not parse shows the not-available string instead.
                detail1TextView.setText(dateFormat.format(fromSdf.parse(account.equityDetail.originationDate)));
            }
            catch (ParseException e) {
                detail1TextView.setText(getString(R.string.not_available_text));
            }

            label2TextView.setText(getString(R.string.mortgage_interest_rate_text));
            // The rate is printed with String.valueOf and the percentage-sign string, so 4.5
            // becomes "4.5" followed by that sign.
            detail2TextView.setText(String.valueOf(account.equityDetail.interestRate) + getString(R.string.percentage_sign));

            label3TextView.setText(getString(R.string.enhanced_details_interest_due));
            detail3TextView.setText(currency.format(account.equityDetail.interestDue));

            label4TextView.setText(getString(R.string.enhanced_details_ytd_interest));
            detail4TextView.setText(currency.format(account.equityDetail.ytdInterest));

            label5TextView.setText(getString(R.string.mortgage_loan_terms_text));
            detail5TextView.setText(String.valueOf(account.equityDetail.equityTerm));
        }
        else {
            // Mortgages use four rows, so the fifth row and its divider are hidden.
            row5.setVisibility(View.GONE);
            lastDivider.setVisibility(View.GONE);

            label1TextView.setText(getString(R.string.mortgage_original_loan_amount_text));
            detail1TextView.setText(currency.format(account.mortgageDetails.originalLoanAmt));


            label2TextView.setText(getString(R.string.mortgage_interest_rate_text));
            // Shows three decimals using the default locale, so 3.25 becomes "3.250%".
            detail2TextView.setText(String.format("%.3f", account.mortgageDetails.mortgageRate) + "%");

            label3TextView.setText(getString(R.string.mortgage_loan_terms_text));
            // The term is shown as a bare number of months, so 360 appears as "360".
            detail3TextView.setText("" + account.mortgageDetails.loanTermMonths);

            label4TextView.setText(getString(R.string.mortgage_loan_type_text));
            detail4TextView.setText(String.valueOf(account.mortgageDetails.loanType));
        }

    }

}
