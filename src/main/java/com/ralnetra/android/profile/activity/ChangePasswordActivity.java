/*
 * Ties three password fields to a two-step REST flow that runs through a started service and
 * answers by broadcast. Save checks that the new password and its confirmation match, shows a
 * progress dialog and starts the risk check; MFARiskCheckBroadcastReceiver then starts the change,
 * opens the challenge screen or shows an error, and ChangePasswordBroadcastReceiver ends the flow.
 * Both receivers fetch the reply through OperationIntentFactory.getRestResponse with the
 * application object, not from the broadcast intent, and both dismiss the dialog tagged "progress"
 * first. A reply that arrives while the screen is paused is not heard by either receiver.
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
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.activity.MFARiskChallengeActivity;
import com.ralnetra.android.auth.rest.MFARiskCheckOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.profile.rest.ChangePasswordOperation;

/**
 * Lets a member change the password. Saving first runs an MFA risk check (CPW); the change is sent
 * only after that check succeeds or after a required MFA challenge returns RESULT_OK. On success
 * the screen closes and ProfileHomeFragment shows the confirmation from the cached response.
 */
public class ChangePasswordActivity extends DrawerActivity implements NfcuProgressDialogFragment.HardStopListener {
    private static final String TAG = AndroidUtils.createTag(ChangePasswordActivity.class);
    /**
     * Request code for the MFA challenge screen; a RESULT_OK under this code sends the change
     * directly, with no second risk check.
     */
    public static final int MFA_CHALLENGE_PASSWORD = 1000;
    /**
     * Passwords are capped at 16 characters, as on the sign-in screens.
     */
    private static final int MAX_PASSWORD_LENGTH = 16;

    private ResponseAlertDialogFactory dialogFactory;
    /**
     * Each receiver is paired with a filter built from its own response class, so each hears only
     * its own operation's replies; all four are made once in onCreate and reused on every resume.
     */
    private BroadcastReceiver mfaRiskCheckReceiver;
    private IntentFilter mfaRiskCheckFilter;
    private BroadcastReceiver changePasswordReceiver;
    private IntentFilter changePasswordFilter;

    private EditText currentPassword;
    private EditText newPassword;
    private EditText confirmPassword;
    private Button saveBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_activity);
        getSupportActionBar().setTitle(R.string.profile_change_password_text);

        dialogFactory = new ResponseAlertDialogFactory(this);
        mfaRiskCheckReceiver = new MFARiskCheckBroadcastReceiver();
        mfaRiskCheckFilter = OperationIntentFactory.createIntentFilter(MFARiskCheckOperation.Response.class);
        changePasswordReceiver = new ChangePasswordBroadcastReceiver();
        changePasswordFilter = OperationIntentFactory.createIntentFilter(ChangePasswordOperation.Response.class);

        currentPassword = (EditText) findViewById(R.id.currentPassword);
        newPassword = (EditText) findViewById(R.id.newPassword);
        confirmPassword = (EditText) findViewById(R.id.confirmPassword);
        saveBtn = (Button) findViewById(R.id.positiveButton);

        // LengthFilter keeps no per-field state, so one filter array serves all three fields; it
        // also trims pasted text longer than 16 characters.
        InputFilter[] filters = new InputFilter[] {new InputFilter.LengthFilter(MAX_PASSWORD_LENGTH)};
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Save is enabled only while all three fields hold text.
                saveBtn.setEnabled(isFormComplete());
            }
        };
        // The same watcher is attached to each field, so an edit in any of them rechecks all
        // three.
        for (EditText field : new EditText[] {currentPassword, newPassword, confirmPassword}) {
            field.setFilters(filters);
            field.addTextChangedListener(watcher);
        }
        // Sets the starting state, since the watcher reacts only to later edits; with three empty
        // fields this disables Save.
        saveBtn.setEnabled(isFormComplete());

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidUtils.hideKeyboard(ChangePasswordActivity.this);
                // The two new passwords must match before anything is sent.
                if (TextUtils.equals(newPassword.getText(), confirmPassword.getText())) {
                    // TextUtils.equals compares the characters case-sensitively, so "abc1" and
                    // "abc1" go on to callMFA while "abc1" and "Abc1" show the mismatch dialog.
                    callMFA();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("dialog_fragment_title", getString(R.string.profile_invalid_input_dialog_title));
                    bundle.putString("dialog_fragment_message", getString(R.string.profile_password_mismatch_dialog_text));
                    DialogFragment dialog = (DialogFragment) Fragment.instantiate(ChangePasswordActivity.this, OkDialogFragment.class.getName(), bundle);
                    // Uses the tag "alert", the same tag as the response error dialogs shown by
                    // the receivers.
                    dialog.show(getSupportFragmentManager(), "alert");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageView(this, "m:and:prof:chngepwd");
        // Receivers are live only between onResume and onPause.
        registerReceiver(mfaRiskCheckReceiver, mfaRiskCheckFilter, "com.ralnetra.android.perm.USES_REST", null);
        // The permission argument means only senders holding USES_REST can deliver to these
        // receivers.
        registerReceiver(changePasswordReceiver, changePasswordFilter, "com.ralnetra.android.perm.USES_REST", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters both receivers, mirroring onResume, so each one is registered at most once
        // at a time.
        unregisterReceiver(mfaRiskCheckReceiver);
        unregisterReceiver(changePasswordReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed challenge changes nothing.
        if (requestCode == MFA_CHALLENGE_PASSWORD && resultCode == RESULT_OK) {
            callChangePassword();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cancel_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True tells the framework the cancel item was handled here; other items go to
        // DrawerActivity.
        boolean returned = true;
        switch (item.getItemId()) {
            case R.id.cancel_item:
                finish();
                break;
            default:
                returned = super.onOptionsItemSelected(item);
                break;
        }
        return returned;
    }

    private boolean isFormComplete() {
        // TextUtils.isEmpty checks only length, so a field of spaces counts as filled.
        return !TextUtils.isEmpty(currentPassword.getText()) && !TextUtils.isEmpty(newPassword.getText())
                && !TextUtils.isEmpty(confirmPassword.getText());
    }

    private void callMFA() {
        showProgressDialog();
        // Uses the same CPW type that MFARiskCheckBroadcastReceiver passes to the challenge
        // screen, so the check and the challenge cover one transaction type.
        MFARiskCheckOperation.Request mfaRequest = AndroidUtils.createMFARiskCheckRequest(this, MFARiskCheckOperation.Request.TransType.CPW);
        startService(OperationIntentFactory.createIntent(getApplicationContext(), mfaRequest));
    }

    private void callChangePassword() {
        showProgressDialog();
        ChangePasswordOperation.Request request = new ChangePasswordOperation.Request();
        // Only the current and new passwords are sent; confirmPassword is used only for the match
        // check on Save.
        request.currentPassword = currentPassword.getText().toString();
        request.newPassword = newPassword.getText().toString();
        startService(OperationIntentFactory.createIntent(getApplicationContext(), request));
    }

    /**
     * The dialog is tagged "progress", and both receivers dismiss it by that tag.
     */
    private void showProgressDialog() {
        Bundle fragmentArguments = new Bundle();
        fragmentArguments.putString("dialog_fragment_message", getString(R.string.profile_password_progress_message));
        DialogFragment progressFragment = (DialogFragment) Fragment.instantiate(this, NfcuProgressDialogFragment.class.getName(), fragmentArguments);
        // The "progress" tag lets each receiver and the flow's two steps dismiss the dialog
        // without holding a reference to it.
        progressFragment.show(getSupportFragmentManager(), "progress");
    }

    /**
     * On success the screen closes; otherwise the passwords are cleared and an error dialog built
     * from the response, which may be null, is shown.
     */
    private class ChangePasswordBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dismissed before the branch so neither the success nor the failure path leaves the
            // spinner up.
            AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");
            NFCUApplication app = (NFCUApplication) context.getApplicationContext();
            ChangePasswordOperation.Response response = OperationIntentFactory.getRestResponse(app, ChangePasswordOperation.Response.class);
            if (response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                finish();
            } else {
                // Clearing the fields triggers the watcher, which disables Save until all three
                // are typed again.
                currentPassword.setText(null);
                newPassword.setText(null);
                confirmPassword.setText(null);
                DialogFragment dialogFragment = dialogFactory.createDialog(response);
                dialogFragment.show(getSupportFragmentManager(), "alert");
            }
        }
    }

    private class MFARiskCheckBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");
            NFCUApplication application = (NFCUApplication) context.getApplicationContext();
            MFARiskCheckOperation.Response riskCheckResponse = OperationIntentFactory.getRestResponse(application, MFARiskCheckOperation.Response.class);
            if (riskCheckResponse != null && riskCheckResponse.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                // A passed risk check sends the change at once, reusing the text still in the
                // fields.
                callChangePassword();
            } else {
                // Only the first error code is considered; a null response gives the generic dialog.
                String errorCode = null;
                // Guards against a missing response, a null errors array and an empty one; in all
                // three cases errorCode stays null and the generic error dialog follows.
                if (riskCheckResponse != null && riskCheckResponse.riskCheck.errors != null
                        && 0 < riskCheckResponse.riskCheck.errors.length) {
                    errorCode = riskCheckResponse.riskCheck.errors[0].errorCode;
                }
                // The string is built only when debug logging is on for TAG.
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "MFA risk check failed with error code: " + errorCode);
                }

                // AA05 asks for the security questions; any other failure ends with an error dialog.
                if (TextUtils.equals(errorCode, "AA05")) {
                    Intent mfaIntent = new Intent(context, MFARiskChallengeActivity.class);
                    // The cast selects the Parcelable overload of putExtra; an enum is also
                    // Serializable, so the call would otherwise be ambiguous.
                    mfaIntent.putExtra("com.navyfedral.android.EXTRA_MFA_TRANS_TYPE", (Parcelable) MFARiskCheckOperation.Request.TransType.CPW);
                    // The result comes back in onActivityResult under MFA_CHALLENGE_PASSWORD,
                    // where only RESULT_OK goes on to callChangePassword.
                    startActivityForResult(mfaIntent, MFA_CHALLENGE_PASSWORD);
                } else {
                    DialogFragment dialogFragment = dialogFactory.createDialog(riskCheckResponse);
                    dialogFragment.show(getSupportFragmentManager(), "alert");
                }
            }
        }
    }

    @Override
    public void hardStopReached() {
        // Posts to the UI thread because the dialog fragment must be shown there; runOnUiThread
        // runs the Runnable at once when already on that thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogFragment dialogFragment = dialogFactory.createGenericNetworkDialog();
                dialogFragment.show(getSupportFragmentManager(), "alert");
            }
        });
    }
}
