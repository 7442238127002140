/*
 * Lets the member choose between adding a personal or a business account, then passes that choice
 * and the origin flags on to the next form once any required multi-factor check passes. Tapping
 * either option sets isPersonalAccount and runs the shared M2MAccountListener, which moves on at
 * once if the MMN feature is already authenticated. Otherwise it shows a progress dialog and
 * starts a risk-check request as a service. The broadcast receiver, registered only between
 * onResume and onPause, then either moves on, starts the challenge screen or shows an error. A
 * successful challenge result arriving in onActivityResult also moves on.
 */
package com.ralnetra.android.transfers.activity;

import android.app.Activity;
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
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.activity.MFARiskChallengeActivity;
import com.ralnetra.android.auth.rest.MFARiskCheckOperation;
import com.ralnetra.android.common.Constants;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.manager.mfa.FeatureStatus;
import com.ralnetra.android.manager.mfa.MFAManager;
import com.ralnetra.android.transfers.util.TransferUtils;

/**
 * This activity prompts users for the account type they will be adding.
 *
 */
public class MemberToMemberAccountTypeSelectionActivity extends DrawerActivity
{
    /**
     * Request code that ties the challenge screen's result back to onActivityResult.
     */
    private static final int MFA_CHALLENGE_ACTIVITY = 2000;
    public static final String TAG = AndroidUtils.createTag(MemberToMemberAccountTypeSelectionActivity.class);

    private TextView businessAccount, personalAccount;
    private boolean fromM2MTo = false;
    private boolean fromTransferHome = false;
    /**
     * Set by the option listeners just before the shared click handler runs, and read by
     * goToMemberAccountForm, possibly only after the asynchronous check or challenge completes.
     */
    private boolean isPersonalAccount = false;
    /**
     * Registered only while resumed, so a risk-check response broadcast while this screen is
     * paused is not delivered here.
     */
    private BroadcastReceiver mfaRiskCheckReceiver;
    private IntentFilter mfaRiskCheckFilter;
    private ResponseAlertDialogFactory dialogFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over the intent's extras; missing extras leave both flags
        // false.
        Bundle extras = savedInstanceState;
        if (extras == null)
        {
            extras = getIntent().getExtras();
        }

        if (extras != null)
        {
            fromTransferHome = extras.getBoolean("com.ralnetra.android.EXTRA_M2M_FROM TRANSFER_HOME", false);
            fromM2MTo = extras.getBoolean("com.ralnetra.android.EXTRA_M2M_FROM_M2M_TO_SCREEN", false);
        }

        setContentView(R.layout.m2m_add_member_account_type_selection_view);
        getSupportActionBar().setTitle(getString(R.string.add_text));

        personalAccount = (TextView) findViewById(R.id.ralneTraMembertType);
        businessAccount = (TextView) findViewById(R.id.ralneTraBusinessType);

        personalAccount.setOnClickListener(new PersonalAccountListener());
        businessAccount.setOnClickListener(new BusinessAccountListener());

        // Built once here and reused by each onResume registration; the filter matches the
        // risk-check response intents.
        mfaRiskCheckReceiver = new MFARiskCheckBroadcastReceiver();
        mfaRiskCheckFilter = OperationIntentFactory.createIntentFilter(MFARiskCheckOperation.Response.class);
        dialogFactory = new ResponseAlertDialogFactory(this);
    }

    private void goToMemberAccountForm()
    {
        // Goes straight to the details form when TransferUtils reports the email step locked out,
        // otherwise to the email screen. Both receive the origin flags and the account type mapped
        // from isPersonalAccount.
        Intent intent;
        if (TransferUtils.isMemberAccountEmailLockedOut(this))
        {
            intent = new Intent(getApplicationContext(), MemberToMemberAccountDetailsActivity.class);
        }
        else
        {
            intent = new Intent(getApplicationContext(), MemberToMemberAccountEmailActivity.class);
        }

        intent.putExtra("com.ralnetra.android.EXTRA_M2M_FROM_M2M_TO_SCREEN", fromM2MTo);
        intent.putExtra("com.ralnetra.android.EXTRA_M2M_FROM TRANSFER_HOME", fromTransferHome);

        if (isPersonalAccount)
        {
            intent.putExtra("com.ralnetra.android.EXTRA_M2M_ACCOUNT_TYPE", Constants.MEMBER_ACCOUNT_PERSONAL);
        }
        else
        {
            intent.putExtra("com.ralnetra.android.EXTRA_M2M_ACCOUNT_TYPE", Constants.MEMBER_ACCOUNT_BUSINESS);
        }

        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        switch (requestCode)
        {
        case MFA_CHALLENGE_ACTIVITY:
            // Only an OK result continues; any other result leaves the member on this screen.
            if (resultCode == Activity.RESULT_OK)
            {
                goToMemberAccountForm();
            }
            break;

        default:
            super.onActivityResult(requestCode, resultCode, intent);
            break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Only one flag is saved, with fromTransferHome taking priority, and onCreate reads a
        // missing key as false.
        if (fromTransferHome)
        {
            outState.putBoolean("com.ralnetra.android.EXTRA_M2M_FROM TRANSFER_HOME", fromTransferHome);
        }
        else if (fromM2MTo)
        {
            outState.putBoolean("com.ralnetra.android.EXTRA_M2M_FROM_M2M_TO_SCREEN", fromM2MTo);
        }
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        // Paired with the registration in onResume, so the receiver never calls into this activity
        // while it is out of the foreground.
        unregisterReceiver(mfaRiskCheckReceiver);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Only senders holding this permission can deliver broadcasts to the receiver.
        registerReceiver(mfaRiskCheckReceiver, mfaRiskCheckFilter, "com.ralnetra.android.perm.USES_REST", null);
    }

    class M2MAccountListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            MFAManager mfaManager = ((NFCUApplication) getApplicationContext()).getMFAManager();

            FeatureStatus status = mfaManager.getFeatureStatus(MFARiskCheckOperation.Request.TransType.MMN);
            // Any status other than AUTHENTICATED triggers a fresh risk check, whose result
            // arrives asynchronously in MFARiskCheckBroadcastReceiver.
            if (status != FeatureStatus.AUTHENTICATED)
            {
                Bundle args = new Bundle();
                args.putString("dialog_fragment_message",
                        getString(R.string.dialog_progress_processing_request_text));

                DialogFragment progressFragment = (DialogFragment) Fragment.instantiate(
                        MemberToMemberAccountTypeSelectionActivity.this.getApplicationContext(),
                        NfcuProgressDialogFragment.class.getName(),
                        args);
                // Tagged "progress" so the receiver can dismiss it by the same tag.
                progressFragment.show(getSupportFragmentManager(), "progress");

                MFARiskCheckOperation.Request mfaRiskCheckRequest =
                        AndroidUtils.createMFARiskCheckRequest(MemberToMemberAccountTypeSelectionActivity.this, MFARiskCheckOperation.Request.TransType.MMN);
                MemberToMemberAccountTypeSelectionActivity.this.getApplicationContext().startService(
                        OperationIntentFactory.createIntent(getApplicationContext(), mfaRiskCheckRequest));
            }
            else
            {
                goToMemberAccountForm();
            }
        }
    }

    class MFARiskCheckBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Dismissed first so the dialog clears whatever the outcome.
            AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");

            MFARiskCheckOperation.Response restResponse = OperationIntentFactory.getRestResponse((NFCUApplication) context.getApplicationContext(),
                    MFARiskCheckOperation.Response.class);
            Parcelable type = null;
            // The original request is recovered from the broadcast so its transaction type can be
            // passed to the challenge screen; type stays null if the request is of another kind.
            Operation.OperationRequest req = OperationIntentFactory.getRestRequest((NFCUApplication) context.getApplicationContext(), intent.getExtras());
            if (req instanceof MFARiskCheckOperation.Request)
            {
                type = ((MFARiskCheckOperation.Request) req).transType;
            }
            if (restResponse.getPayload().status == Operation.ResponsePayload.Status.SUCCESS)
            {
                goToMemberAccountForm();
            }
            else
            {
                String errorCode = null;
                // Only the first error code is used; an empty array leaves it null, which falls
                // through to the generic alert.
                if (restResponse.riskCheck.errors.length > 0)
                {
                    errorCode = restResponse.riskCheck.errors[0].errorCode;
                }

                if (Log.isLoggable(TAG, Log.DEBUG))
                {
                    Log.d(TAG, "Unsuccessful receipt MFA Risk Check, received error code: " + errorCode);
                }

                // AA05: the member must pass an MFA challenge first
                if (TextUtils.equals("AA05", errorCode))
                {
                    if (Log.isLoggable(TAG, Log.DEBUG))
                    {
                        Log.d(TAG, "MFARiskCheckOperation.Response failure, requires MFA for member; invoking activity");
                    }
                    // Without a type the challenge is not started and nothing else is shown.
                    if (type != null)
                    {
                        Intent mfaChallengeIntent = new Intent(getApplicationContext(), MFARiskChallengeActivity.class);
                        mfaChallengeIntent.putExtra("com.navyfedral.android.EXTRA_MFA_TRANS_TYPE", type);
                        startActivityForResult(mfaChallengeIntent, MFA_CHALLENGE_ACTIVITY);

                    }
                }
                else
                {
                    // Any other failure shows an alert built from the response.
                    DialogFragment alertFragment = dialogFactory.createDialog(restResponse);
                    alertFragment.show(getSupportFragmentManager(), "alert");
                }
            }
        }
    }

    /**
     * Both option listeners only set isPersonalAccount before delegating, so the rest of the flow
     * is shared.
     */
    class BusinessAccountListener extends M2MAccountListener
    {
        @Override
        public void onClick(View view)
        {
            isPersonalAccount = false;
            super.onClick(view);
        }
    }

    class PersonalAccountListener extends M2MAccountListener
    {
        @Override
        public void onClick(View view)
        {
            isPersonalAccount = true;
            super.onClick(view);
        }
    }
}
