/*
 * Collects the payee either from saved state, the launching intent or the stored member search
 * request, shows it, and on Continue sends a MemberAccountCreateOperation request through a
 * started service. The result comes back as a broadcast that the inner receiver gets only between
 * onResume and onPause, since it is registered and unregistered there. A progress dialog tagged
 * "progress" is shown before the request and dismissed by the receiver, which then either leaves
 * for the next screen or shows an "alert" dialog. The three from-flags choose where both cancel
 * and success lead, with fromTransferHome checked before fromM2MTo.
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
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.Constants;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.home.activity.HomeDrawerActivity;
import com.ralnetra.android.model.Account;
import com.ralnetra.android.model.AccountType;
import com.ralnetra.android.transfers.rest.MemberAccountCreateOperation;
import com.ralnetra.android.transfers.rest.MemberAccountEmailSearchOperation;

/**
 * Confirm step of adding a member account: shows the payee the member entered and sends
 * MemberAccountCreateOperation. On success it goes back to where the add flow started: the
 * member transfer form, the "to" account list, or the manage accounts screen.
 */
public class MemberToMemberAccountConfirmActivity extends DrawerActivity
    implements NfcuProgressDialogFragment.HardStopListener
{
    /**
     * Key for the e-mail address, used both to read the extras and to save state, so the two must
     * stay the same constant.
     */
    private static final String EXTRA_EMAIL_ADDRESS = "com.ralnetra.android.EXTRA_M2M_EMAIL_ADDRESS";

    private int accountType;
    private boolean fromM2MTo, fromTransferHome, fromAccountEmail;
    private String emailAddress, firstName, lastName, businessName, accountNumber;

    private BroadcastReceiver memberAccountCreateReceiver;
    private IntentFilter memberAccountCreateFilter;
    private ResponseAlertDialogFactory dialogFactory;

    /**
     * The payee comes either from the e-mail address of the member search (when the previous
     * screen was the e-mail entry) or from the name and account number extras of the details form.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m2m_account_confirm_view);
        getSupportActionBar().setTitle(getString(R.string.m2m_add_member_account_subheader_text));

        // Saved state wins over the intent extras, so a recreated screen keeps its values;
        // onSaveInstanceState writes every key read below.
        Bundle extras = savedInstanceState;
        if (extras == null)
        {
            extras = getIntent().getExtras();
        }

        // getInt gives 0 when the key is absent, and populateViews and createMemberAccount treat
        // any type other than MEMBER_ACCOUNT_BUSINESS as personal.
        accountType = extras.getInt("com.ralnetra.android.EXTRA_M2M_ACCOUNT_TYPE");
        fromM2MTo = extras.getBoolean("com.ralnetra.android.EXTRA_M2M_FROM_M2M_TO_SCREEN", false);
        // This key, space included, must match the one written in onSaveInstanceState and passed
        // to TransferDetailsM2MActivity.
        fromTransferHome = extras.getBoolean("com.ralnetra.android.EXTRA_M2M_FROM TRANSFER_HOME", false);
        fromAccountEmail = extras.getBoolean("com.ralnetra.android.EXTRA_IS_PREVIOUS_SCREEN_ACCOUNT_EMAIL", false);
        firstName = extras.getString("com.ralnetra.android.EXTRA_M2M_FIRST_NAME");
        lastName = extras.getString("com.ralnetra.android.EXTRA_M2M_LAST_NAME");
        businessName = extras.getString("com.ralnetra.android.EXTRA_M2M_BUSINESS_NAME");
        accountNumber = extras.getString("com.ralnetra.android.EXTRA_M2M_ACCOUNT_NUMBER");
        emailAddress = extras.getString(EXTRA_EMAIL_ADDRESS);

        // The e-mail screen passes no address; it is the one its member search request carried.
        if (fromAccountEmail && emailAddress == null)
        {
            // Only reached when no address was passed or saved; once saved in onSaveInstanceState,
            // a recreated screen skips this lookup.
            MemberAccountEmailSearchOperation.Request searchRequest = OperationIntentFactory.getRestRequest(
                    (NFCUApplication) getApplication(), MemberAccountEmailSearchOperation.Request.class);
            // With no stored request the address stays null and the e-mail row shows empty text.
            if (searchRequest != null)
            {
                emailAddress = searchRequest.emailAddress;
            }
        }

        // Must follow the reads above, since it shows the fields they fill.
        populateViews();

        Button continueButton = (Button) findViewById(R.id.positiveButton);
        continueButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    createMemberAccount();
                }
            });

        Button cancelButton = (Button) findViewById(R.id.negativeButton);
        cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    cancel();
                }
            });

        // Built here because onResume registers the receiver with this filter and both click
        // handlers and the receiver use the dialog factory.
        dialogFactory = new ResponseAlertDialogFactory(this);
        memberAccountCreateReceiver = new MemberAccountCreateBroadcastReceiver();
        // The filter matches the broadcast for MemberAccountCreateOperation.Response, the reply to
        // the request sent in createMemberAccount.
        memberAccountCreateFilter = OperationIntentFactory.createIntentFilter(MemberAccountCreateOperation.Response.class);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Only broadcasters holding this permission can deliver to the receiver.
        registerReceiver(memberAccountCreateReceiver, memberAccountCreateFilter, "com.ralnetra.android.perm.USES_REST", null);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Balanced with the registration in onResume, so the receiver is never left registered
        // once the screen leaves the foreground.
        unregisterReceiver(memberAccountCreateReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("com.ralnetra.android.EXTRA_M2M_ACCOUNT_TYPE", accountType);
        outState.putBoolean("com.ralnetra.android.EXTRA_M2M_FROM_M2M_TO_SCREEN", fromM2MTo);
        outState.putBoolean("com.ralnetra.android.EXTRA_M2M_FROM TRANSFER_HOME", fromTransferHome);
        outState.putBoolean("com.ralnetra.android.EXTRA_IS_PREVIOUS_SCREEN_ACCOUNT_EMAIL", fromAccountEmail);
        outState.putString("com.ralnetra.android.EXTRA_M2M_FIRST_NAME", firstName);
        outState.putString("com.ralnetra.android.EXTRA_M2M_LAST_NAME", lastName);
        outState.putString("com.ralnetra.android.EXTRA_M2M_BUSINESS_NAME", businessName);
        outState.putString("com.ralnetra.android.EXTRA_M2M_ACCOUNT_NUMBER", accountNumber);
        outState.putString(EXTRA_EMAIL_ADDRESS, emailAddress);
    }

    /**
     * Shows the e-mail address, or the name (personal: type 1, business: type 2) with the account
     * number.
     */
    private void populateViews()
    {
        TextView emailTextView = (TextView) findViewById(R.id.emailTextView);
        View memberLayout = findViewById(R.id.memberLayout);
        View businessLayout = findViewById(R.id.businessLayout);
        TextView accountNumberTextView = (TextView) findViewById(R.id.accountNumberTextView);

        // The e-mail path hides every name and account number view; the other path hides the
        // e-mail view and one of the two name layouts.
        if (fromAccountEmail)
        {
            emailTextView.setText(emailAddress);
            memberLayout.setVisibility(View.GONE);
            businessLayout.setVisibility(View.GONE);
            accountNumberTextView.setVisibility(View.GONE);
        }
        else
        {
            emailTextView.setVisibility(View.GONE);
            accountNumberTextView.setText(accountNumber);
            // For example a business payee shows only businessLayout and the account number; every
            // other type shows first and last name.
            if (accountType == Constants.MEMBER_ACCOUNT_BUSINESS)
            {
                memberLayout.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.businessNameTextView)).setText(businessName);
            }
            else
            {
                businessLayout.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.firstNameTextView)).setText(firstName);
                ((TextView) findViewById(R.id.lastNameTextView)).setText(lastName);
            }
        }
    }

    private void createMemberAccount()
    {
        Bundle args = new Bundle();
        args.putString("dialog_fragment_message", getString(R.string.dialog_progress_processing_request_text));
        DialogFragment progressDialog = (DialogFragment) Fragment.instantiate(this,
                NfcuProgressDialogFragment.class.getName(), args);
        // The "progress" tag is how the receiver finds and dismisses this dialog.
        progressDialog.show(getSupportFragmentManager(), "progress");

        // Fills the same fields that populateViews showed, so the request matches what the member
        // confirmed; the others stay unset.
        MemberAccountCreateOperation.Request request = new MemberAccountCreateOperation.Request();
        if (fromAccountEmail)
        {
            request.emailAddress = emailAddress;
        }
        else
        {
            request.accountNumber = accountNumber;
            if (accountType == Constants.MEMBER_ACCOUNT_BUSINESS)
            {
                request.businessName = businessName;
            }
            else
            {
                request.firstName = firstName;
                request.lastName = lastName;
            }
        }
        // The reply is not returned here; it arrives later as the broadcast handled by
        // MemberAccountCreateBroadcastReceiver.
        startService(OperationIntentFactory.createIntent(getApplicationContext(), request));
    }

    /**
     * Goes back the way the details form's cancel does: transfers home, the "to" account list, or
     * the manage accounts screen.
     */
    private void cancel()
    {
        // Unlike showNextScreen, cancel sends no account data, only the extras that select where
        // the target opens.
        Intent intent;
        if (fromTransferHome)
        {
            intent = new Intent(this, HomeDrawerActivity.class);
            intent.putExtra("com.ralnetra.android.EXTRA_NAVIGATION_SELECTION", 2);
        }
        else if (fromM2MTo)
        {
            intent = new Intent(this, TransferAccountSelectionActivity.class);
            intent.putExtra("com.navyfedral.android.EXTRA_M2M_SELECTION", true);
            intent.putExtra("com.navyfedral.android.EXTRA_TRANSFER_TYPE", (Parcelable) TransferType.TO);
            intent.putExtra("com.ralnetra.android.FLAG_ACCOUNT_TAB_ACTIVITY_SHOW_TRANSFER", true);
        }
        else
        {
            intent = new Intent(this, ManageTransferAccountsActivity.class);
        }
        // With CLEAR_TOP an existing instance of the target in the task is brought forward and the
        // screens above it, this one included, are removed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing also removes this screen when the target was not already in the task.
        finish();
    }

    /**
     * After the account is added: from transfers home the member transfer form opens with the
     * accounts of the create response (the new account preselected when it is the only member
     * account); from the "to" account list that list gets the new accounts through onNewIntent;
     * otherwise the manage accounts screen reloads its list through onNewIntent.
     */
    private void showNextScreen(MemberAccountCreateOperation.Response response)
    {
        // The create response carries the member's updated account list, which both the transfer
        // form and the "to" list receive.
        Account[] accounts = response.memberAccount.data.accounts;
        Intent intent;
        if (fromTransferHome)
        {
            intent = new Intent(this, TransferDetailsM2MActivity.class);
            intent.putExtra("com.ralnetra.android.EXTRA_M2M_FROM TRANSFER_HOME", true);
            Account toAccount = null;
            // Counts Member accounts while keeping the last one seen; for example [checking,
            // Member A] gives 1, so A is preselected, while two Member accounts give 2 and nothing
            // is preselected.
            int memberAccounts = 0;
            for (Account account : accounts)
            {
                if (account.accountType == AccountType.Member)
                {
                    toAccount = account;
                    memberAccounts++;
                }
            }
            if (memberAccounts == 1)
            {
                intent.putExtra("com.navyfedral.android.EXTRA_TRANSFER_TO_ACCOUNT", toAccount);
            }
        }
        else if (fromM2MTo)
        {
            intent = new Intent(this, TransferAccountSelectionActivity.class);
            // SINGLE_TOP with CLEAR_TOP keeps the existing list instance, so the accounts below
            // reach it as a new intent instead of recreating it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("com.navyfedral.android.EXTRA_ACCOUNTS", accounts);
            intent.putExtra("com.navyfedral.android.EXTRA_M2M_SELECTION", true);
            intent.putExtra("com.navyfedral.android.EXTRA_TRANSFER_TYPE", (Parcelable) TransferType.TO);
        }
        else
        {
            intent = new Intent(this, ManageTransferAccountsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        // Finishing stops Back from returning to a confirm screen whose account is already
        // created.
        startActivity(intent);
        finish();
    }

    @Override
    public void hardStopReached()
    {
        // Posted to the UI thread, whichever thread reports the hard stop.
        runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    DialogFragment dialog = dialogFactory.createGenericNetworkDialog();
                    dialog.show(getSupportFragmentManager(), "alert");
                }
            });
    }

    /**
     * Receives the result of adding the member account.
     */
    class MemberAccountCreateBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Dismissed first on both paths, so neither the next screen nor the error dialog opens
            // over the progress dialog.
            AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");

            // The response is fetched from the application by its class; the broadcast intent
            // itself is not read.
            MemberAccountCreateOperation.Response response = OperationIntentFactory.getRestResponse(
                    (NFCUApplication) context.getApplicationContext(), MemberAccountCreateOperation.Response.class);

            // Any status other than SUCCESS is shown as a dialog built from the response, and the
            // screen stays open so the member can retry or cancel.
            if (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS)
            {
                showNextScreen(response);
            }
            else
            {
                DialogFragment dialog = dialogFactory.createDialog(response);
                dialog.show(getSupportFragmentManager(), "alert");
            }
        }
    }
}
