/*
 * Shows the mobile deposits settings screen and runs four server round trips from it: viewing the
 * terms, unenrolling, listing fee-eligible accounts and changing the service-fee account. Each tap
 * shows a progress dialog tagged "progress" and starts the matching REST operation as a service.
 * The result comes back as a broadcast to one of four inner receivers. Each receiver reads the
 * cached response through OperationIntentFactory, dismisses dialogs by tag, and then either moves
 * on or shows an error built by dialogFactory. Receivers are registered only between onResume and
 * onPause, and the chosen fee account survives recreation through the saved instance state.
 */
package com.ralnetra.android.deposits.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.deposits.rest.EligibleAccount;
import com.ralnetra.android.deposits.rest.EligibleAccountsOperation;
import com.ralnetra.android.deposits.rest.EnrollmentCheckOperation;
import com.ralnetra.android.deposits.rest.UnEnrollOperation;
import com.ralnetra.android.deposits.rest.UpdateFeeAccountOperation;
import com.ralnetra.android.deposits.rest.ViewTermsOperation;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.dialog.fragment.PositiveNegativeDialogFragment;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.home.activity.HomeDrawerActivity;
import com.ralnetra.android.manager.profile.EnrollmentStatus;
import com.ralnetra.android.manager.profile.ProfileManager;
import com.ralnetra.android.manager.rest.RestManager;

public class DepositsSettingsActivity extends DrawerActivity implements NfcuProgressDialogFragment.HardStopListener {

    /**
     * Bundle key under which onSaveInstanceState stores feeAccount and onCreate restores it.
     */
    private static final String EXTRA_FEE_ACCOUNT = "EXTRA_FEE_ACCOUNT";

    /**
     * Request code used when starting FeeAccountSelectionActivity; onActivityResult acts only on
     * this code and passes every other code to the superclass.
     */
    private static final int ACTIVITY_SELECT_SERVICE_FEE_ACCOUNT = 2010;

    private TextView feeAccountName;

    private BroadcastReceiver termsAndConditionsReceiver;
    private IntentFilter termsAndConditionsFilter;

    private BroadcastReceiver unenrollReceiver;
    private IntentFilter unenrollFilter;

    private BroadcastReceiver eligibleAccountsReceiver;
    private IntentFilter eligibleAccountsFilter;

    private BroadcastReceiver updateFeeAccountReceiver;
    private IntentFilter updateFeeAccountFilter;

    private ResponseAlertDialogFactory dialogFactory;

    /**
     * Account currently charged the deposit fee. It comes from saved state, else from the first
     * cached eligible account flagged feeSelected, and is replaced after a successful update; null
     * means none is known and the row shows the not-available text.
     */
    private EligibleAccount feeAccount;

    /**
     * Eligible accounts response read from the REST cache in onCreate; setupFeeAccount scans it
     * only when the fee row is shown and no account was restored.
     */
    private EligibleAccountsOperation.Response eligibleAccountsResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deposits_settings_view);

        getSupportActionBar().setTitle(getString(R.string.deposits_settings_subheader_text));

        // Read before setupFeeAccount runs, because that method walks this response's account
        // list.
        eligibleAccountsResponse = OperationIntentFactory.getRestResponse(
                (NFCUApplication) getApplication(), EligibleAccountsOperation.Response.class);

        // Try to retrieve the fee account
        if (savedInstanceState != null) {
            // Restored before setupFeeAccount, so an account picked earlier wins over the
            // feeSelected flag in the cached list.
            feeAccount = savedInstanceState.getParcelable(EXTRA_FEE_ACCOUNT);
        }

        // Both setupFeeAccount and setupActionButton decide visibility and text from the profile's
        // enrollment status and fee flag; they are run again after a successful unenroll.
        setupFeeAccount();
        setupActionButton();
        setupTermsAndConditions();
        setupFundsAvailability();

        // Each receiver and filter is created once here but registered only in onResume; each
        // filter matches the broadcast for one response class.
        termsAndConditionsReceiver = new TermsAndConditionsBroadcastReceiver();
        termsAndConditionsFilter = OperationIntentFactory
                .createIntentFilter(ViewTermsOperation.Response.class);

        unenrollReceiver = new UnenrollmentBroadcastReceiver();
        unenrollFilter = OperationIntentFactory
                .createIntentFilter(UnEnrollOperation.Response.class);

        eligibleAccountsReceiver = new EligibleAccountsBroadcastReceiver();
        eligibleAccountsFilter = OperationIntentFactory
                .createIntentFilter(EligibleAccountsOperation.Response.class);

        updateFeeAccountReceiver = new UpdateFeeAccountBroadcastReceiver();
        updateFeeAccountFilter = OperationIntentFactory
                .createIntentFilter(UpdateFeeAccountOperation.Response.class);

        dialogFactory = new ResponseAlertDialogFactory(this);

    }

    private void setupFundsAvailability() {
        // Setup the funds availability button
        View fundsView = findViewById(R.id.fundsTextView);
        fundsView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(DepositsSettingsActivity.this,
                        FundsAvailabilityActivity.class));
            }
        });
    }

    private void setupTermsAndConditions() {
        // Setup the view terms and conditions button
        View termsAndConditions = findViewById(R.id.termsTextView);
        // The progress dialog is shown under the tag "progress" before the service starts, so
        // TermsAndConditionsBroadcastReceiver can dismiss it by that tag on either outcome.
        termsAndConditions.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ProfileManager profile = ((NFCUApplication) getApplication()).getProfileManager();

                ViewTermsOperation.Request request = new ViewTermsOperation.Request();
                // The terms request carries the member type taken from the profile.
                request.memberAccountType = profile.getMemberType();

                Bundle args = new Bundle();
                args.putString("dialog_fragment_message",
                        getString(R.string.view_terms_progress_dialog_text));

                DialogFragment dialog = (DialogFragment) Fragment.instantiate(
                        DepositsSettingsActivity.this, NfcuProgressDialogFragment.class.getName(),
                        args);

                dialog.show(getSupportFragmentManager(), "progress");

                startService(OperationIntentFactory.createIntent(getApplicationContext(), request));
            }
        });
    }

    private void setupActionButton() {
        final ProfileManager profile = ((NFCUApplication) getApplication()).getProfileManager();
        final TextView actionTextView = (TextView) findViewById(R.id.actionTextView);

        // Hide the enroll action if the user is enrolled and not required to pay a fee
        if (profile.getMobileDepositsStatus() == EnrollmentStatus.ENROLLED
                && !profile.getDepositsFeeApplicable()) {
            // The button and its divider are hidden together. Otherwise the button stays visible,
            // as opt-out when enrolled with a fee or as enroll when not enrolled.
            actionTextView.setVisibility(View.GONE);
            View actionContainerDivider = findViewById(R.id.divider2);
            actionContainerDivider.setVisibility(View.GONE);
        }

        actionTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Status is read when the button is tapped, not when it is set up. When enrolled,
                // the confirmation dialog opens under the "alert" tag, which
                // UnenrollmentBroadcastReceiver later dismisses.
                if (profile.getMobileDepositsStatus() == EnrollmentStatus.ENROLLED) {
                    // Instantiated with an empty Bundle, so the dialog's onCreate can write its
                    // texts into getArguments.
                    DialogFragment dialog = (DialogFragment) Fragment.instantiate(
                            DepositsSettingsActivity.this, UnenrollCheckDialogFragment.class
                                    .getName(), new Bundle());
                    dialog.show(getSupportFragmentManager(), "alert");
                } else {
                    Intent forward = new Intent(DepositsSettingsActivity.this,
                            HomeDrawerActivity.class);
                    // CLEAR_TOP reuses an existing HomeDrawerActivity in the task and finishes the
                    // activities above it; the navigation selection extra is passed with the value
                    // 3.
                    forward.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    forward.putExtra("com.ralnetra.android.EXTRA_NAVIGATION_SELECTION", 3);
                    startActivity(forward);
                }
            }
        });

        // Setup the proper message based on enrollment
        if (profile.getMobileDepositsStatus() == EnrollmentStatus.ENROLLED) {
            actionTextView.setText(R.string.deposits_opt_out_button_text);
        } else {
            actionTextView.setText(R.string.enroll_in_deposits_text);
        }
    }

    private void setupFeeAccount() {
        final ProfileManager profile = ((NFCUApplication) getApplication()).getProfileManager();
        View feeAccountView = findViewById(R.id.feeAccountContainer);
        feeAccountName = (TextView) findViewById(R.id.feeAccountTextView);

        // Hide the fee account if the user is not enrolled or the fee is not applicable
        if (profile.getMobileDepositsStatus() != EnrollmentStatus.ENROLLED
                || (profile.getMobileDepositsStatus() == EnrollmentStatus.ENROLLED && !profile
                        .getDepositsFeeApplicable())) {
            // The condition reduces to showing the row only when enrolled and the fee applies.
            // This method hides the row but never makes it visible again.
            feeAccountView.setVisibility(View.GONE);
            View divider = findViewById(R.id.divider1);
            divider.setVisibility(View.GONE);
        } else {
            // Runs only when nothing was restored. The first account with feeSelected set wins; if
            // no account has it, feeAccount stays null and the not-available text is shown.
            if (feeAccount == null) {
                for (EligibleAccount account : eligibleAccountsResponse.eligibleAccounts.data.account) {
                    if (account.feeSelected) {
                        feeAccount = account;
                        break;
                    }
                }
            }

            if (feeAccount != null) {
                feeAccountName.setText(feeAccount.getDisplayNameWithAccountNumber());
            } else {
                feeAccountName.setText(getString(R.string.not_available_text));
            }

            // Tapping the row requests fee-eligible accounts (isFeeEligible true); on success
            // EligibleAccountsBroadcastReceiver opens the selection screen.
            feeAccountView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    EligibleAccountsOperation.Request request = new EligibleAccountsOperation.Request();
                    request.isFeeEligible = true;

                    Bundle args = new Bundle();
                    args.putString("dialog_fragment_message",
                            getString(R.string.eligible_accounts_progress_dialog_text));

                    DialogFragment dialog = (DialogFragment) Fragment.instantiate(
                            DepositsSettingsActivity.this, NfcuProgressDialogFragment.class
                            .getName(), args);

                    dialog.show(getSupportFragmentManager(), "progress");

                    startService(OperationIntentFactory.createIntent(getApplicationContext(), request));
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case ACTIVITY_SELECT_SERVICE_FEE_ACCOUNT:
            if (resultCode == Activity.RESULT_OK) {
                // The chosen account comes back in the result intent under the same key that
                // FeeAccountSelectionActivity writes; a cancelled result skips the update
                // entirely.
                final EligibleAccount account = data.getParcelableExtra("com.navyfedral.android.EXTRA_ACCOUNT");

                final UpdateFeeAccountOperation.Request request = new UpdateFeeAccountOperation.Request();
                request.svcFeeAccountId = account.accountId;

                // Show the progress dialog and start the update from the content view's queue
                ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).post(new Runnable() {
                    // onActivityResult runs before onResume. Posting to the content view defers
                    // this work until the activity has resumed, when showing a dialog fragment is
                    // allowed and updateFeeAccountReceiver is registered again.
                    public void run() {
                        Bundle args = new Bundle();
                        args.putString("dialog_fragment_message",
                                getString(R.string.deposits_update_fee_account_progress_text));

                        DialogFragment dialog = (DialogFragment) Fragment.instantiate(
                                DepositsSettingsActivity.this, NfcuProgressDialogFragment.class
                                        .getName(), args);
                        dialog.show(getSupportFragmentManager(), "progress");

                        Intent intent = OperationIntentFactory.createIntent(
                                getApplicationContext(), request);
                        // The account is added to the service intent under this key;
                        // UpdateFeeAccountBroadcastReceiver reads the account from its broadcast
                        // intent under the same key to refresh the row.
                        intent.putExtra("com.navyfedral.android.EXTRA_ACCOUNT", account);

                        startService(intent);
                    }
                });

            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsTracker.trackPageView(this, "m:and:setting:deposits");

        // Each receiver is registered with a permission, so only broadcasters that hold it are
        // delivered. Each registration here is paired with an unregisterReceiver call in onPause.
        registerReceiver(termsAndConditionsReceiver, termsAndConditionsFilter,
                "com.ralnetra.android.perm.USES_REST", null);

        registerReceiver(unenrollReceiver, unenrollFilter, "com.ralnetra.android.perm.USES_REST", null);

        registerReceiver(eligibleAccountsReceiver, eligibleAccountsFilter,
                "com.ralnetra.android.perm.USES_REST", null);

        registerReceiver(updateFeeAccountReceiver, updateFeeAccountFilter,
                "com.ralnetra.android.perm.USES_REST", null);

    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(termsAndConditionsReceiver);
        unregisterReceiver(unenrollReceiver);
        unregisterReceiver(eligibleAccountsReceiver);
        unregisterReceiver(updateFeeAccountReceiver);
    }

    /**
     * Yes/No confirmation for opting out of deposits. Yes shows a progress dialog and starts
     * UnEnrollOperation; the host activity's UnenrollmentBroadcastReceiver then dismisses both
     * this dialog and the progress dialog.
     */
    public static class UnenrollCheckDialogFragment extends PositiveNegativeDialogFragment
            implements NfcuProgressDialogFragment.HardStopListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The texts are written into the arguments before super.onCreate, so they are in place
            // when the base class runs.
            getArguments().putString("dialog_fragment_title",
                    getString(R.string.deposits_unenroll_dialog_title));
            getArguments().putString("dialog_fragment_message",
                    getString(R.string.deposits_unenroll_dialog_text));
            getArguments().putString("dialog_fragment_positive_button_text",
                    getString(R.string.yes_text));
            getArguments().putString("dialog_fragment_negative_button_text",
                    getString(R.string.no_text));
            super.onCreate(savedInstanceState);
        }

        @Override
        public DialogInterface.OnClickListener getPositiveCallback() {
            return new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    Bundle args = new Bundle();

                    args.putString("dialog_fragment_message",
                            getString(R.string.deposits_unenroll_progress_text));

                    DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(),
                            NfcuProgressDialogFragment.class.getName(), args);
                    // This fragment manager belongs to the host activity, so the receiver can find
                    // this "progress" dialog by tag through getSupportFragmentManager.
                    dialog.show(getFragmentManager(), "progress");
                    getActivity().startService(
                            OperationIntentFactory.createIntent(getActivity()
                                    .getApplicationContext(), new UnEnrollOperation.Request()));
                }
            };
        }

        @Override
        public DialogInterface.OnClickListener getNegativeCallback() {
            // The No button gets no listener.
            return null;
        }

        /**
         * Shows the generic network error dialog, built by a new factory for the host activity.
         */
        public void hardStopReached() {
            ResponseAlertDialogFactory dialogFactory = new ResponseAlertDialogFactory(getActivity());
            DialogFragment dialog = dialogFactory.createGenericNetworkDialog();
            dialog.show(getFragmentManager(), "alert");
        }

    }

    /**
     * Moves onto the UI thread before showing the generic network dialog, so this can be called
     * from any thread.
     */
    public void hardStopReached() {
        runOnUiThread(new Runnable() {
            public void run() {
                DialogFragment dialog = dialogFactory.createGenericNetworkDialog();
                dialog.show(getSupportFragmentManager(), "alert");
            }
        });
    }

    class TermsAndConditionsBroadcastReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // The response is read from the application's REST cache, not from the broadcast
            // intent.
            ViewTermsOperation.Response response = OperationIntentFactory.getRestResponse(
                    (NFCUApplication) context.getApplicationContext(),
                    ViewTermsOperation.Response.class);

            AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(),
                    "progress");

            if (response.viewTerms.status == Operation.ResponsePayload.Status.SUCCESS) {
                Intent forward = new Intent(DepositsSettingsActivity.this,
                        TermsAndConditionsActivity.class);

                // The terms screen is opened with the hide-cancel flag set.
                forward.putExtra("com.navyfedral.android.EXTRA_HIDE_CANCEL_BUTTON_FLAG", true);
                startActivity(forward);
            } else {
                DialogFragment dialog = dialogFactory.createDialog(response);
                dialog.show(getSupportFragmentManager(), "alert");
            }
        }
    }

    class UnenrollmentBroadcastReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            UnEnrollOperation.Response response = OperationIntentFactory.getRestResponse(
                    (NFCUApplication) context.getApplicationContext(),
                    UnEnrollOperation.Response.class);

            AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(),
                    "progress");

            // The confirmation dialog under "alert" is dismissed along with the progress dialog
            // before a new "alert" dialog is shown.
            AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(),
                    "alert");

            if (response.unEnroll.status == Operation.ResponsePayload.Status.SUCCESS) {
                // Update the UI
                setupFeeAccount();
                // Rerunning the setup reads the profile again, which hides the fee row and
                // relabels the action button according to the current status.
                setupActionButton();

                // Show a success dialog
                Bundle args = new Bundle();
                args.putString("dialog_fragment_title",
                        getString(R.string.dialog_deposits_unenroll_complete_title));
                args.putString("dialog_fragment_message",
                        getString(R.string.dialog_deposits_unenroll_complete_text));

                DialogFragment dialog = (DialogFragment) Fragment.instantiate(
                        DepositsSettingsActivity.this, OkDialogFragment.class.getName(), args);

                dialog.show(getSupportFragmentManager(), "alert");

                // Evict the cached enrollment check response
                RestManager manager = ((NFCUApplication) context.getApplicationContext())
                        .getRestManager();
                // The cached enrollment check response is evicted because the enrollment it
                // describes has just changed.
                manager.evictResponse(EnrollmentCheckOperation.Response.class);
            } else {
                DialogFragment dialog = dialogFactory.createDialog(response);
                dialog.show(getSupportFragmentManager(), "alert");
            }
        }
    }

    class EligibleAccountsBroadcastReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            EligibleAccountsOperation.Response response = OperationIntentFactory.getRestResponse(
                    (NFCUApplication) context.getApplicationContext(),
                    EligibleAccountsOperation.Response.class);

            // Hide the dialog
            AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(),
                    "progress");

            // FeeAccountSelectionActivity builds its list from the EligibleAccountsOperation
            // response in the same cache, so nothing else is passed besides the fee and the
            // current account.
            if (response.eligibleAccounts.status == Operation.ResponsePayload.Status.SUCCESS) {
                ProfileManager pm = ((NFCUApplication) getApplication()).getProfileManager();

                // Start the activity to select the fee account
                Intent forward = new Intent(DepositsSettingsActivity.this,
                        FeeAccountSelectionActivity.class);
                forward.putExtra("com.navyfedral.android.EXTRA_SERVICE_FEE",
                        pm.getDepositsFeeAmount());

                // When a fee account is known, it is passed so the selection screen hands it to
                // its adapter as the initial selection.
                if (feeAccount != null) {
                    forward.putExtra("com.navyfedral.android.EXTRA_ACCOUNT", feeAccount);
                }

                startActivityForResult(forward, ACTIVITY_SELECT_SERVICE_FEE_ACCOUNT);
            } else {
                // Show the error
                DialogFragment dialog = dialogFactory.createDialog(response);
                dialog.show(getSupportFragmentManager(), "alert");
            }
        }
    }

    class UpdateFeeAccountBroadcastReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            UpdateFeeAccountOperation.Response response = OperationIntentFactory.getRestResponse(
                    (NFCUApplication) context.getApplicationContext(),
                    UpdateFeeAccountOperation.Response.class);

            // Progress is dismissed on both branches; on failure, feeAccount and the displayed row
            // keep their previous value.
            if (response.updateFeeAccount.status == Operation.ResponsePayload.Status.SUCCESS) {
                // Hide the dialog
                AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(),
                        "progress");

                // Get the updated fee account
                feeAccount = intent.getParcelableExtra("com.navyfedral.android.EXTRA_ACCOUNT");

                // Update the UI
                feeAccountName.setText(feeAccount.getDisplayNameWithAccountNumber());
            } else {
                // Hide the dialog and show the error
                AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(),
                        "progress");
                DialogFragment dialog = dialogFactory.createDialog(response);
                dialog.show(getSupportFragmentManager(), "alert");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a known account is saved; when none is saved, onCreate falls back to the
        // feeSelected scan.
        if (feeAccount != null) {
            outState.putParcelable(EXTRA_FEE_ACCOUNT, feeAccount);
        }
    }
}
