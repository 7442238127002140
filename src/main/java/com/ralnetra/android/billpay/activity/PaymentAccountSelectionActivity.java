/*
 * Shows the bank accounts a bill can be paid from, taken from a bill-pay accounts response the
 * application already holds. The chosen account is either forwarded to the payment details screen
 * or returned to the caller. A footer below the list starts one of two flows, depending on the
 * cash advance flag in the same response: a transfer flow or a credit card application flow. The
 * transfer flow starts a background operation through startService and waits for its result
 * broadcast, which the inner receiver handles. Both receivers are registered only between onResume
 * and onPause, so results broadcast while the screen is paused are not handled here.
 */
package com.ralnetra.android.billpay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.adapter.PaymentAccountAdapter;
import com.ralnetra.android.billpay.rest.BankAccount;
import com.ralnetra.android.billpay.rest.BillPayAccountsOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.adapter.DropShadowAdapterDecorator;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.creditcard.view.CreditCardApplicationRedirector;
import com.ralnetra.android.dialog.fragment.ContactUsDialogFragment;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.manager.profile.ProfileManager;
import com.ralnetra.android.model.Account;
import com.ralnetra.android.model.ProductGroup;
import com.ralnetra.android.transfers.activity.TransferDetailsInternalActivity;
import com.ralnetra.android.transfers.activity.TransferType;
import com.ralnetra.android.transfers.rest.TransferEligibleAccountsOperation;

public class PaymentAccountSelectionActivity extends DrawerActivity {

    /**
     * Drives the credit card application footer and supplies its own receiver and filter, which
     * are registered and unregistered alongside the eligible accounts receiver.
     */
    private CreditCardApplicationRedirector ccRedirector;
    private BroadcastReceiver eligibleAccountsReceiver;
    private IntentFilter eligibleAccountsFilter;
    private ResponseAlertDialogFactory dialogFactory;
    private BroadcastReceiver creditCardReceiver;
    private IntentFilter creditCardFilter;
    /**
     * Launch extras. When null, the screen was opened for a result, so the chosen account is
     * returned to the caller instead of being forwarded.
     */
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.billpay_payment_account_selection_view);

        getSupportActionBar().setTitle(getString(R.string.from_text));

        bundle = getIntent().getExtras();
        // The account list and the cash advance flag both come from this stored response, so it
        // must already hold bill-pay account data before this screen opens.
        BillPayAccountsOperation.Response response = OperationIntentFactory.getRestResponse((NFCUApplication) getApplication(),
                BillPayAccountsOperation.Response.class);
        boolean cashAdvanceIndicator = response.billPayAccounts.data.cashAdvanceIndicator;
        final PaymentAccountAdapter adapter = new PaymentAccountAdapter(PaymentAccountSelectionActivity.this,
                response.billPayAccounts.data.bankAccounts);
        ListView list = (ListView) findViewById(R.id.list);
        FrameLayout header = (FrameLayout) getLayoutInflater().inflate(R.layout.transfer_account_selection_header_view, null, false);
        TextView headerText = (TextView) header.findViewById(R.id.textView1);
        headerText.setText(getString(R.string.select_account_text));
        // The header is added as non-selectable and takes list position 0, which shifts every
        // adapter position by one; the item click handler corrects for this.
        list.addHeaderView(header, null, false);

        // The cash advance flag picks the footer: a transfer-based cash advance entry when true,
        // and the credit card application entry otherwise.
        if (cashAdvanceIndicator) {
            View footer = getLayoutInflater().inflate(R.layout.billpay_payment_account_selection_cash_advance_footer_view, null, false);
            View view = footer.findViewById(R.id.details_layout);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ProfileManager profile = ((NFCUApplication) getApplicationContext()).getProfileManager();

                    // Only users allowed to make transfers start the eligible accounts lookup. The
                    // dialog tagged "progress" stays up until EligibleAccountsBroadcastReceiver
                    // dismisses it by that same tag.
                    if (profile.isTransfersAllowed()) {
                        Bundle args = new Bundle();
                        args.putString("dialog_fragment_message", getString(R.string.initiating_transfer_process_dialog_text));
                        DialogFragment progress = (DialogFragment) Fragment.instantiate(
                                PaymentAccountSelectionActivity.this, NfcuProgressDialogFragment.class.getName(), args);
                        progress.show(getSupportFragmentManager(), "progress");
                        startService(OperationIntentFactory.createIntent(getApplicationContext(), new TransferEligibleAccountsOperation.Request()));
                    } else {
                        Bundle args = new Bundle();
                        args.putString("dialog_fragment_title", getString(R.string.transfer_disabled_dialog_title));
                        args.putString("dialog_fragment_message", getString(R.string.transfer_disabled_dialog_text));
                        DialogFragment dialog;
                        // Devices that can place calls get a contact-us dialog and others get a
                        // plain OK dialog, both with the same title and message; the receiver
                        // makes the same choice later.
                        if (AndroidUtils.isTelephonySupported(PaymentAccountSelectionActivity.this)) {
                            dialog = (DialogFragment) DialogFragment.instantiate(PaymentAccountSelectionActivity.this, ContactUsDialogFragment.class.getName(),
                                    args);
                        } else {
                            dialog = (DialogFragment) DialogFragment.instantiate(PaymentAccountSelectionActivity.this, OkDialogFragment.class.getName(), args);
                        }
                        dialog.show(getSupportFragmentManager(), "alert");
                    }
                }
            });
            list.addFooterView(footer, null, false);
        } else {
            View footer = getLayoutInflater().inflate(R.layout.billpay_payment_account_selection_default_footer_view, null, false);
            View view = footer.findViewById(R.id.details_layout);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Relies on ccRedirector, which is assigned near the end of onCreate, before
                    // any click can arrive.
                    ccRedirector.updateContent();
                }
            });
            list.addFooterView(footer, null, false);
        }
        // Added after the cash advance or default footer, so this footer always sits at the very
        // bottom of the list.
        list.addFooterView(getLayoutInflater().inflate(R.layout.secured_footer_with_lr_padding, null, false), null, false);
        // The decorator wraps the list adapter, but click handling reads items from the
        // undecorated adapter captured above.
        list.setAdapter(new DropShadowAdapterDecorator(PaymentAccountSelectionActivity.this, adapter));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Converts the list position to an adapter index by subtracting the header row.
                // For example, tapping list position 1 selects bank account 0. The footers are
                // non-selectable, so they never reach this handler.
                BankAccount account = (BankAccount) adapter.getItem(position - 1);
                // When launch extras exist, the e-bill and biller are copied only if present. The
                // payment type and the payments array are copied as they stand, and the chosen
                // account is added before payment details opens.
                if (bundle != null) {
                    Intent intent = new Intent(PaymentAccountSelectionActivity.this, PaymentDetailsActivity.class);
                    if (bundle.getParcelable("com.navyfedral.android.EXTRA_EBILL") != null) {
                        intent.putExtra("com.navyfedral.android.EXTRA_EBILL", (Parcelable) bundle.getParcelable("com.navyfedral.android.EXTRA_EBILL"));
                    }
                    if (bundle.getParcelable("com.navyfedral.android.EXTRA_BILLER") != null) {
                        intent.putExtra("com.navyfedral.android.EXTRA_BILLER", (Parcelable) bundle.getParcelable("com.navyfedral.android.EXTRA_BILLER"));
                    }
                    intent.putExtra("com.navyfedral.android.EXTRA_PAYMENT_TYPE", (Parcelable) bundle.getParcelable("com.navyfedral.android.EXTRA_PAYMENT_TYPE"));
                    intent.putExtra("com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS", bundle.getParcelableArray("com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS"));
                    intent.putExtra("com.navyfedral.android.EXTRA_ACCOUNT", account);
                    PaymentAccountSelectionActivity.this.startActivity(intent);
                } else {
                    // Without launch extras, the account goes back to the caller as the RESULT_OK
                    // data.
                    Intent intent = new Intent();
                    intent.putExtra("com.navyfedral.android.EXTRA_ACCOUNT", account);
                    PaymentAccountSelectionActivity.this.setResult(RESULT_OK, intent);
                }
                // Finishing in both branches removes this screen, so pressing back from payment
                // details does not return to it.
                PaymentAccountSelectionActivity.this.finish();
            }
        });

        eligibleAccountsReceiver = new EligibleAccountsBroadcastReceiver();
        eligibleAccountsFilter = OperationIntentFactory.createIntentFilter(TransferEligibleAccountsOperation.Response.class);
        ccRedirector = new CreditCardApplicationRedirector(this);
        creditCardReceiver = ccRedirector.getInstanceCreditCardReceiver();
        creditCardFilter = ccRedirector.getCreditCardFilter();
        dialogFactory = new ResponseAlertDialogFactory(this);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // The permission string restricts delivery to senders holding that permission; both
        // receivers use the same one.
        registerReceiver(eligibleAccountsReceiver, eligibleAccountsFilter, "com.ralnetra.android.perm.USES_REST", null);
        registerReceiver(creditCardReceiver, creditCardFilter, "com.ralnetra.android.perm.USES_REST", null);
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Matches the registrations in onResume; a broadcast that arrives after this point is not
        // delivered to this screen.
        unregisterReceiver(eligibleAccountsReceiver);
        unregisterReceiver(creditCardReceiver);
    }

    /**
     * Receives the eligible accounts result for the cash advance flow. It reads the stored
     * response from the application instead of from the intent.
     */
    class EligibleAccountsBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The progress dialog is dismissed before the status is checked, so it closes on both
            // success and failure.
            AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");
            TransferEligibleAccountsOperation.Response response = OperationIntentFactory.getRestResponse((NFCUApplication) context.getApplicationContext(),
                    TransferEligibleAccountsOperation.Response.class);
            if (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                Account[] accounts = response.transferAccounts.data.accounts;
                // A transfer needs at least two accounts. The loop picks the first account whose
                // product group is VS or MC as the source. For example, the list [checking, MC,
                // VS] yields the MC account.
                if (accounts.length >= 2) {
                    Account creditCardAccount = null;
                    for (Account account : accounts) {
                        if (account.productGroup == ProductGroup.VS || account.productGroup == ProductGroup.MC ) {
                            creditCardAccount = account;
                            break;
                        }
                    }
                    Intent activity = new Intent(PaymentAccountSelectionActivity.this, TransferDetailsInternalActivity.class);
                    activity.putExtra("com.navyfedral.android.EXTRA_TRANSFER_FROM_ACCOUNT", creditCardAccount);
                    // Marks the transfer as a bill-pay transfer, so the transfer details screen
                    // knows the flow was started from here.
                    activity.putExtra("com.navyfedral.android.EXTRA_TRANSFER_TYPE", (Parcelable) TransferType.BILLPAY);
                    startActivity(activity);
                } else {
                    // With fewer than two eligible accounts, an explanatory dialog replaces the
                    // transfer. Its dialog type follows the same telephony check used for the
                    // disabled-transfers case.
                    boolean telephonySupported = AndroidUtils.isTelephonySupported(getApplicationContext());
                    Bundle args = new Bundle();
                    args.putString("dialog_fragment_title", getString(R.string.at_least_two_accounts_required_dialog_title));
                    args.putString("dialog_fragment_message", getString(R.string.at_least_two_accounts_required_dialog_text));
                    DialogFragment dialog;
                    if (telephonySupported) {
                        dialog = (DialogFragment) DialogFragment.instantiate(PaymentAccountSelectionActivity.this,
                                ContactUsDialogFragment.class.getName(), args);
                    } else {
                        dialog = (DialogFragment) DialogFragment.instantiate(PaymentAccountSelectionActivity.this, OkDialogFragment.class.getName(), args);
                    }
                    dialog.show(getSupportFragmentManager(), "alert");
                }
            } else {
                // A non-success status is shown through the shared response dialog factory, which
                // builds the dialog from the failed response.
                DialogFragment dialog = dialogFactory.createDialog(response);
                dialog.show(getSupportFragmentManager(), "alert");
            }
        }
    }

}
