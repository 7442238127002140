/*
 * Shows a list of the user's accounts so they can pick one side of a transfer or payment, and
 * returns the choice to the caller or hands it on. onCreate filters the accounts passed in the
 * intent by direction (navState), frequency and the ACH/member-to-member flags. For a TO selection
 * in those flows it also drops the from account and any account the from account may not send to.
 * onNewIntent replaces the list with a refreshed account array and filters it against the same
 * from account. A non-empty updatedAccounts marks a refresh, and that is reported back in the
 * result flag.
 */
package com.ralnetra.android.transfers.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.adapter.FlatAccountSummaryAdapter;
import com.ralnetra.android.common.adapter.DropShadowAdapterDecorator;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.model.Account;
import com.ralnetra.android.model.ProductGroup;
import com.ralnetra.android.transfers.adapter.TransferFromAdapter;
import com.ralnetra.android.transfers.rest.TransferFrequency;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class TransferAccountSelectionActivity extends DrawerActivity {
    /**
     * Drives the filtering, the adapter choice, the action bar title and what a tap does.
     */
    private TransferType navState;
    /**
     * The filtered accounts currently handed to the adapter; adapter item 0 is list position 1
     * because of the header.
     */
    private Account[] accounts = new Account[]{};
    /**
     * Filled only by onNewIntent, so a non-empty array means the list was refreshed while this
     * screen was open.
     */
    private Account[] updatedAccounts = new Account[]{};
    private FlatAccountSummaryAdapter adapter;
    /**
     * Set only for M2M or ACH TO selections; otherwise it stays null, and onNewIntent then filters
     * on allowTransferTo alone.
     */
    private Account fromAccount;
    private TransferFrequency transferFrequency;
    private boolean isACHSelection;
    private boolean isM2MSelection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_account_selection_view);

        getSupportActionBar().setTitle(getString(R.string.deposits_account_selection_subheader_text));

        navState = getIntent().getParcelableExtra("com.navyfedral.android.EXTRA_TRANSFER_TYPE");
        final boolean useRegularFlow = getIntent().getBooleanExtra("com.ralnetra.android.EXTRA_REGULAR_FLOW", false);
        isM2MSelection = getIntent().getBooleanExtra("com.navyfedral.android.EXTRA_M2M_SELECTION", false);
        isACHSelection = getIntent().getBooleanExtra("com.navyfedral.android.EXTRA_ACH_SELECTION", false);
        transferFrequency = getIntent().getParcelableExtra("com.navyfedral.android.EXTRA_TRANSFER_FREQUENCY");

        Parcelable[] p = getIntent().getParcelableArrayExtra("com.navyfedral.android.EXTRA_ACCOUNTS");
        List<Account> accountList = new ArrayList<>();
        // A missing frequency counts as non-recurring, along with Now, EarliestAvailable and
        // Manually.
        boolean notRecurringFrequency = transferFrequency == TransferFrequency.Now
                || transferFrequency == TransferFrequency.EarliestAvailable
                || transferFrequency == TransferFrequency.Manually
                || transferFrequency == null;
        for (Parcelable element : p) {
            Account account = (Account) element;
            if (notRecurringFrequency) {
                // Non-recurring accounts are all kept, except for a non-ACH Manually transfer,
                // which keeps only accounts passing isFutureTransferToAllowed; e.g. Manually,
                // FROM, a credit card account is dropped, while Now keeps it.
                if ((isACHSelection || transferFrequency != TransferFrequency.Manually)
                        || isFutureTransferToAllowed(account)) {
                    accountList.add((Account) element);
                }
            } else {
                // Recurring frequencies: FROM keeps non-credit-card accounts, and PAYMENT or other
                // states add nothing here.
                if (navState == TransferType.FROM && !account.isCreditCard()) {
                    accountList.add(account);
                } else if (navState == TransferType.TO) {
                    // Only Monthly can match in this branch, because Now and EarliestAvailable
                    // were routed to the non-recurring branch; so credit cards are TO targets only
                    // for monthly recurring transfers.
                    if ((transferFrequency == TransferFrequency.Now
                            || transferFrequency == TransferFrequency.EarliestAvailable
                            || transferFrequency == TransferFrequency.Monthly)
                            && account.isCreditCard()) {
                        accountList.add(account);
                    } else if (!account.isCreditCard()
                            && account.productGroup != ProductGroup.HE
                            && account.productGroup != ProductGroup.MT) {
                        accountList.add(account);
                    }
                }
            }
        }
        accounts = accountList.toArray(new Account[]{});

        // TransferFromAdapter is used as a FlatAccountSummaryAdapter, so the click handler and
        // setAccounts treat both adapters the same way.
        if (navState == TransferType.FROM) {
            adapter = new TransferFromAdapter(this);
        } else {
            adapter = new FlatAccountSummaryAdapter(this);
        }

        final FrameLayout header = (FrameLayout) getLayoutInflater().inflate(R.layout.transfer_account_selection_header_view, null, false);
        final TextView headerText = (TextView) header.findViewById(R.id.textView1);
        headerText.setText(getString(R.string.select_account_text));

        final ListView list = (ListView) findViewById(R.id.list);
        // The header is not selectable but still takes list position 0, which is why the click
        // handler subtracts one.
        list.addHeaderView(header, null, false);

        // Member-to-member TO: the footer opens the account type selection to add a recipient, and
        // the from account is removed from the choices along with the accounts it may not send to.
        if (isM2MSelection && navState == TransferType.TO) {
            headerText.setText(getString(R.string.select_account_text));
            View addAccountFooter = getLayoutInflater().inflate(R.layout.transfer_account_selection_add_account_footer_view, null, false);
            addAccountFooter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), MemberToMemberAccountTypeSelectionActivity.class);
                    intent.putExtra("com.ralnetra.android.EXTRA_M2M_FROM_M2M_TO_SCREEN", true);
                    startActivity(intent);
                }
            });
            // Added before the secured footer, so it sits directly under the accounts.
            list.addFooterView(addAccountFooter, null, false);

            fromAccount = getIntent().getParcelableExtra("com.navyfedral.android.EXTRA_TRANSFER_FROM_ACCOUNT");
            accounts = filterToAccounts(accounts,fromAccount);
        } else if (isACHSelection && navState == TransferType.TO){
            fromAccount = getIntent().getParcelableExtra("com.navyfedral.android.EXTRA_TRANSFER_FROM_ACCOUNT");
            accounts = filterToAccounts(accounts,fromAccount);
        }

        list.addFooterView(getLayoutInflater().inflate(R.layout.secured_footer_with_lr_padding, null, false), null, false);
        // The decorator wraps the adapter for display only; items are read from the inner adapter
        // with the header offset.
        list.setAdapter(new DropShadowAdapterDecorator(this, adapter));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Accounting for the header (position - 1)
                final Account account = (Account) adapter.getItem(position - 1);

                // Payments go on to the payment details screen unless the regular flow was
                // requested; every other case returns the chosen account to the caller.
                if ((navState != TransferType.PAYMENT && navState != TransferType.PAYMENT_MORTGAGE) || useRegularFlow) {
                    final Intent data = new Intent();
                    data.putExtra("com.navyfedral.android.EXTRA_ACCOUNT", account);
                    // In the regular flow, a mortgage payment reports its choice to the caller as
                    // a FROM selection.
                    if (navState == TransferType.PAYMENT_MORTGAGE) {
                        data.putExtra("com.navyfedral.android.EXTRA_TRANSFER_TYPE", (Parcelable) TransferType.FROM);
                    } else {
                        data.putExtra("com.navyfedral.android.EXTRA_TRANSFER_TYPE", (Parcelable) navState);
                    }

                    // Tells the caller that accounts were refreshed during a member-to-member
                    // selection.
                    if (isM2MSelection && updatedAccounts.length > 0) {
                        data.putExtra("com.ralnetra.android.EXTRA_M2M_FROM TRANSFER_HOME", true);
                    }
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    final Intent intent = new Intent(TransferAccountSelectionActivity.this, TransferDetailsPaymentActivity.class);
                    intent.putExtra("com.navyfedral.android.EXTRA_TRANSFER_FROM_ACCOUNT", account);
                    intent.putExtra("com.navyfedral.android.EXTRA_TRANSFER_TYPE", (Parcelable) navState);
                    // All of the original extras are copied onto the forwarding intent.
                    intent.putExtras(getIntent().getExtras());
                    startActivity(intent);
                }
            }
        });
        // Must run after the M2M/ACH filtering above, so the adapter receives the final array.
        adapter.setAccounts(accounts);

        // Replaces the default title set at the start; any other type keeps that default.
        switch (navState) {
            case FROM:
                getSupportActionBar().setTitle(getString(R.string.transfer_from_text));
                break;
            case TO:
                getSupportActionBar().setTitle(getString(R.string.transfer_to_text));
                break;
            case PAYMENT_MORTGAGE:
            case PAYMENT:
                getSupportActionBar().setTitle(getString(R.string.payment_from_text));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A missing accounts extra leaves the current list untouched.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Parcelable[] p = intent.getParcelableArrayExtra("com.navyfedral.android.EXTRA_ACCOUNTS");

        if (p != null) {
            updatedAccounts = new Account[p.length];
            for (int i = 0; i < p.length; i++) {
                updatedAccounts[i] = (Account) p[i];
            }
            accounts = filterToAccounts(updatedAccounts, fromAccount);
            adapter.setAccounts(accounts);
        }
    }

    /**
     * Builds a mutable copy of the accounts. If a from account is given, the copy's equal instance
     * is used so its data is fresh, that account is removed, and only accounts whose accountId is
     * in its allowableTransferToAccts are kept. Accounts without allowTransferTo are always
     * dropped. Example: from A allows ["2"]; [A, B id 2, C id 3] becomes [B].
     */
    private Account[] filterToAccounts(Account[] accountsToFilter, Account fromAccount) {
        List<Account> modified = new ArrayList<>(Arrays.asList(accountsToFilter));
        List<String> allowableTransferTos = null;
        if(fromAccount != null) {
            int fromAccountPosition = modified.indexOf(fromAccount);
            if(fromAccountPosition >= 0) {
                fromAccount = modified.get(fromAccountPosition);
            }
            // If the from account is not in the list, this removes nothing, and the passed-in
            // instance's allowed list is used.
            modified.remove(fromAccount);
            allowableTransferTos = Arrays.asList(fromAccount.allowableTransferToAccts);
        }
        Iterator<Account> it = modified.iterator();
        while(it.hasNext()) {
            Account a = it.next();
            if(!a.allowTransferTo || (allowableTransferTos != null && !allowableTransferTos.contains(a.accountId))) {
                it.remove();
            }
        }
        return modified.toArray(new Account[]{});
    }

    /**
     * For TO, excludes credit cards and the HE and MT product groups; for FROM, excludes credit
     * cards; any other state allows everything.
     */
    private boolean isFutureTransferToAllowed(Account account) {
        return (navState != TransferType.TO
                || (!account.isCreditCard()
                && account.productGroup != ProductGroup.HE
                && account.productGroup != ProductGroup.MT))
                && (navState != TransferType.FROM
                || !account.isCreditCard());
    }

    @Override
    public void onBackPressed() {
        // After a member-to-member refresh, back returns a canceled result that still carries the
        // refresh flag, so the caller can react instead of the screen simply closing.
        if(isM2MSelection && updatedAccounts.length > 0) {
            Intent data = new Intent();
            data.putExtra("com.ralnetra.android.EXTRA_M2M_FROM TRANSFER_HOME", true);
            setResult(RESULT_CANCELED, data);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
