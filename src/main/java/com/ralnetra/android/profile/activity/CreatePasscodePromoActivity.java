/*
 * Shows a promo that offers passcode creation, with three choices: remind later (just close),
 * don't show again (clear the promo preference and close), or create now. Create now asks the MFA
 * manager whether the APC transaction type is already authenticated. If it is,
 * PasscodeEditActivity opens at once. If not, a progress dialog appears and an MFA risk check
 * service is started, and its reply arrives through a receiver that is registered only between
 * onResume and onPause. A successful check, or a successful MFA challenge returned through
 * onActivityResult, opens the edit screen; any other failure shows an alert built from the
 * response.
 */
package com.ralnetra.android.profile.activity;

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
import com.ralnetra.android.auth.activity.MFARiskChallengeActivity;
import com.ralnetra.android.auth.rest.MFARiskCheckOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.util.SharedPreferencesUtil;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.manager.mfa.FeatureStatus;
import com.ralnetra.android.manager.mfa.MFAManager;

/**
 * Presents a promo for Create Passcode feature.
 */
public class CreatePasscodePromoActivity extends DrawerActivity implements View.OnClickListener {

    public static final String TAG = AndroidUtils.createTag(CreatePasscodePromoActivity.class);

    /**
     * Request code shared by startActivityForResult in the receiver and the switch in
     * onActivityResult; any other code is passed to the superclass.
     */
    private static final int MFA_CHALLENGE_ACTIVITY_APC = 2000;

    /**
     * Built in onCreate but registered and unregistered in onResume and onPause, so replies are
     * handled only while this screen is in the foreground.
     */
    private BroadcastReceiver mfaRiskCheckReceiver;
    private IntentFilter mfaRiskCheckFilter;
    private ResponseAlertDialogFactory dialogFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passcode_promo);

        // views
        View createPasscodeClickableContainer = findViewById(R.id.createPasscodeClickableContainer);
        View remindLaterContainer = findViewById(R.id.remindMeLaterTextView);
        View dontShowAgainContainer = findViewById(R.id.dontShowAgainTextView);
        View createPasscodeButton = findViewById(R.id.createPasscodeNowImageView);

        // The image and its container both route to this activity's onClick, so tapping either one
        // starts the same flow.
        createPasscodeButton.setOnClickListener(CreatePasscodePromoActivity.this);
        createPasscodeClickableContainer.setOnClickListener(this);
        // Remind later only closes the screen and leaves the promo preference as it is.
        remindLaterContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Saving false for the promo status records the user's opt-out before the screen closes.
        dontShowAgainContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // update preference
                SharedPreferencesUtil.savePasscodePromoStatus(getApplicationContext(), false);
                finish();
            }
        });

        mfaRiskCheckReceiver = new MFARiskCheckBroadcastReceiver();
        // The filter matches only MFARiskCheckOperation responses, so this receiver never sees
        // replies from other operations.
        mfaRiskCheckFilter = OperationIntentFactory.createIntentFilter(MFARiskCheckOperation.Response.class);
        dialogFactory = new ResponseAlertDialogFactory(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mfaRiskCheckReceiver, mfaRiskCheckFilter, "com.ralnetra.android.perm.USES_REST", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mfaRiskCheckReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case MFA_CHALLENGE_ACTIVITY_APC:
            // A cancelled or failed challenge leaves the user on the promo with nothing else
            // started.
            if (resultCode == RESULT_OK) {
                callEditPrasscode();
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    @Override
    public void onClick(View v) {

        // Unless the passcode feature is already authenticated, turn on progress dialog
        // and call MFA Risk Check; otherwise go straight to passcode creation
        MFAManager manager = ((NFCUApplication) getApplication()).getMFAManager();
        if(manager.getFeatureStatus(MFARiskCheckOperation.Request.TransType.APC) != FeatureStatus.AUTHENTICATED) {
            // build the fragment's parameters
            Bundle args = new Bundle();
            args.putString("dialog_fragment_message",
                    this.getString(R.string.um_settings_passcode_create_mfa_progress_dialog_text));
            // The dialog is tagged "progress" so the receiver can dismiss it by tag once the risk
            // check replies.
            DialogFragment dialog = (DialogFragment) Fragment.instantiate(this,
                    NfcuProgressDialogFragment.class.getName(), args);

            // show the created progress dialog
            dialog.show(getSupportFragmentManager(), "progress");
            MFARiskCheckOperation.Request request = AndroidUtils.createMFARiskCheckRequest(this,
                    MFARiskCheckOperation.Request.TransType.APC);

            // The service runs the REST call, and its reply comes back as a broadcast that
            // MFARiskCheckBroadcastReceiver picks up.
            Intent intent = OperationIntentFactory.createIntent(getApplicationContext(), request);
            startService(intent);
        } else {
            callEditPrasscode();
        }
    }

    /**
     * The promo extra tells PasscodeEditActivity to open the congrats screen on success instead of
     * returning a result and finishing.
     */
    private void callEditPrasscode() {
        Intent forward = new Intent(getApplicationContext(), PasscodeEditActivity.class);
        forward.putExtra("com.ralnetra.android.EXTRA_UM_FROM_PASSCODE_PROMO", true);
        startActivity(forward);
    }

    /**
     * Receiver of MFA Risk Check intents
     */
    class MFARiskCheckBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The progress dialog is dismissed before the outcome is inspected, so it goes away on
            // success and on every error path.
            AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");
            MFARiskCheckOperation.Response response = OperationIntentFactory.getRestResponse(
                    (NFCUApplication) context.getApplicationContext(), MFARiskCheckOperation.Response.class);

            // The original request is read back from the broadcast extras only to recover its
            // transType, which the MFA challenge needs.
            Operation.OperationRequest originalRequest = OperationIntentFactory.getRestRequest(
                    (NFCUApplication) context.getApplicationContext(), intent.getExtras());
            Parcelable transType = null;
            if (originalRequest instanceof MFARiskCheckOperation.Request) {
                transType = ((MFARiskCheckOperation.Request) originalRequest).transType;
            }

            if (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                callEditPrasscode();
            }
            // handle error
            else {
                String errorCode = null;
                // Only the first error code is used; with an empty errors array errorCode stays
                // null, which fails the match below and leads to the generic alert.
                if(response.riskCheck.errors.length > 0) {
                    errorCode = response.riskCheck.errors[0].errorCode;
                }
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Unsuccessful receipt MFA Risk Check, received error code: " + errorCode);
                }
                // invoke mfa if required
                if (TextUtils.equals("AA05", errorCode)) {
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "MFARiskCheckOperation.Response failure, requires MFA for member; invoking activity");
                    }
                    // When the original request is not an MFARiskCheckOperation.Request, transType
                    // is null and nothing is shown, because the progress dialog is already gone.
                    if (transType != null) {
                        Intent forward = new Intent(getApplicationContext(), MFARiskChallengeActivity.class);
                        forward.putExtra("com.navyfedral.android.EXTRA_MFA_TRANS_TYPE", transType);
                        startActivityForResult(forward, MFA_CHALLENGE_ACTIVITY_APC);
                    }
                }
                // present server generated error
                else {
                    // Any other failure shows an alert built from the response and tagged "alert".
                    DialogFragment dialog = dialogFactory.createDialog(response);
                    dialog.show(getSupportFragmentManager(), "alert");
                }
            }
        }
    }
}
