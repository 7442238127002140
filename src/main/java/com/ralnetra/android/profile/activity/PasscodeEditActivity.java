/*
 * Lets the user create or change a four-character passcode by typing it twice. The mode comes from
 * an intent extra on first launch and from saved state after recreation, and it picks the title,
 * texts and analytics page. A text watcher keeps the save button enabled only while both fields
 * hold exactly four characters. On click, validatePasswords checks that the entries match and
 * rejects repeated or sequential characters, showing an OK dialog on failure. Valid input starts a
 * CreatePasscodeOperation service call under a progress dialog. The reply broadcast, received only
 * while resumed, then returns RESULT_OK and finishes, opens the congrats screen when launched from
 * the promo, or shows an error alert.
 */
package com.ralnetra.android.profile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.util.SharedPreferencesUtil;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.profile.rest.CreatePasscodeOperation;
import com.fentelor.mvip.Credential;

/**
 * Implements Create Passcode screen.
 */
public class PasscodeEditActivity extends DrawerActivity implements NfcuProgressDialogFragment.HardStopListener {

    protected static final String TAG = AndroidUtils.createTag(PasscodeEditActivity.class);

    /**
     * This key is used only for saved instance state; the launch intent carries the same flag
     * under a different extra name.
     */
    private static final String EXTRA_PASSCODE_ENABLED = "com.ralnetra.android.profile.activity.passcodeEnabledKey";

    private BroadcastReceiver createPasscodeReceiver;
    private IntentFilter createPasscodeFilter;
    private ResponseAlertDialogFactory dialogFactory;

    private TextView createPasscodeSubheaderText;
    private EditText firstEnterEdit;
    private EditText secondEnterEdit;
    /**
     * When true the screen is in change mode, with change wording and the save label.
     */
    private boolean passcodeEnabled;
    /**
     * Chooses the success path: the congrats screen when true, RESULT_OK and finish when false.
     */
    private boolean fromPasscodePromo;
    private Button cancelButton;
    private Button createSaveButton;
    private ScrollView scrollView;

    /**
     * Set by validatePasswords and read by the save handler: 1 means the entries differ, 2 means a
     * repeated or sequential passcode, and -1 is the starting value.
     */
    private int passcodeError = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_passcode_edit_view);

        // Saved state takes priority over the intent, so the mode and origin survive recreation.
        if (savedInstanceState != null) {
            passcodeEnabled = savedInstanceState.getBoolean(PasscodeEditActivity.EXTRA_PASSCODE_ENABLED, false);
            fromPasscodePromo = savedInstanceState.getBoolean("com.ralnetra.android.EXTRA_UM_FROM_PASSCODE_PROMO", false);
        } else {
            passcodeEnabled = getIntent().getBooleanExtra("com.ralnetra.android.EXTRA_UM_PASSCODE_ENABLED", false);
            fromPasscodePromo = getIntent().getBooleanExtra("com.ralnetra.android.EXTRA_UM_FROM_PASSCODE_PROMO", false);
        }

        createPasscodeSubheaderText = (TextView) findViewById(R.id.createPasscodeSubheaderText);
        firstEnterEdit = (EditText) findViewById(R.id.firstEnterPasscodeEditText);
        secondEnterEdit = (EditText) findViewById(R.id.secondEnterPasscodeEditText);
        createSaveButton = (Button) findViewById(R.id.positiveButton);
        cancelButton = (Button) findViewById(R.id.negativeButton);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        // current passcode does not yet exist
        if (!passcodeEnabled) {
            // The trailing space lets the verb join the header text, and the same combined string
            // serves as both the title and the button label.
            String createText = getString(R.string.um_settings_passcode_options_create_text) + " ";
            String subheaderButtonText = createText + getString(R.string.um_settings_passcode_options_header_text);
            getSupportActionBar().setTitle(subheaderButtonText);

            createPasscodeSubheaderText.setText(createText +
                    getString(R.string.um_settings_passcode_options_subheader_text));
            createSaveButton.setText(subheaderButtonText);
            //track the page view for anal.
            AnalyticsTracker.trackPageView(this, "m:and:setting:createpin");
        }
        // user currently has a passcode
        else {
            String changeText = getString(R.string.um_settings_passcode_options_change_text) + " ";
            getSupportActionBar().setTitle(changeText +
                    getString(R.string.um_settings_passcode_options_header_text));
            createPasscodeSubheaderText.setText(changeText +
                    getString(R.string.um_settings_passcode_options_subheader_text));
            // In change mode the first field's hint asks for the new passcode, while the second
            // field keeps its layout hint.
            firstEnterEdit.setHint(R.string.um_settings_passcode_edit_new_passcode_text);
            createSaveButton.setText(R.string.um_settings_passcode_edit_save_passcode_text);

            //track the page view for anal.
            AnalyticsTracker.trackPageView(this, "m:and:setting:changepin");
        }

        // add text watchers to edit texts
        PasscodeTextWatcher textWatcher = new PasscodeTextWatcher();
        firstEnterEdit.addTextChangedListener(textWatcher);
        secondEnterEdit.addTextChangedListener(textWatcher);

        createSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is enabled only when both fields hold four characters, so
                // validatePasswords always receives four-character strings from here.
                if (validatePasswords()) {
                    callPasscodeCreate();
                } else {
                    // show appropriate dialog based on passcode error
                    Bundle args = new Bundle();
                    switch (passcodeError) {
                    case 1: // non-matching passwords
                        args.putString("dialog_fragment_title", getString(R.string
                                .profile_passcode_do_not_match_dialog_title));
                        args.putString("dialog_fragment_message", getString(R.string
                                .profile_passcode_do_not_match_dialog_text));
                        break;
                    case 2:
                        args.putString("dialog_fragment_title", getString(R.string
                                .profile_passcode_invalid_passcode_dialog_title));
                        args.putString("dialog_fragment_message", getString(R.string
                                .profile_passcode_invalid_passcode_dialog_text));
                        break;
                    default:
                        break;
                    }

                    // The dialog is shown first and then both fields are cleared. Clearing fires
                    // the watcher, which disables the save button until four characters are
                    // entered again.
                    DialogFragment dialog = (DialogFragment) Fragment.instantiate(PasscodeEditActivity.this,
                            OkDialogFragment.class.getName(), args);
                    dialog.show(PasscodeEditActivity.this.getSupportFragmentManager(), "alert");
                    //reset form
                    firstEnterEdit.setText("");
                    secondEnterEdit.setText("");
                    // focus to first edit, scroll back to top
                    firstEnterEdit.requestFocus();
                    // Scrolling to the top keeps the cleared first field in view for the retry.
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The factory builds the error alerts for the receiver and the generic network alert in
        // hardStopReached.
        dialogFactory = new ResponseAlertDialogFactory(this);
        createPasscodeReceiver = new CreatePasscodeBroadcastReceiver();
        createPasscodeFilter = OperationIntentFactory.createIntentFilter(CreatePasscodeOperation.Response.class);

        // initial check
        checkFormCompleteness();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only while resumed, matching the unregister call in onPause.
        registerReceiver(createPasscodeReceiver, createPasscodeFilter, "com.ralnetra.android.perm.USES_REST", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(createPasscodeReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(PasscodeEditActivity.EXTRA_PASSCODE_ENABLED, passcodeEnabled);
        outState.putBoolean("com.ralnetra.android.EXTRA_UM_FROM_PASSCODE_PROMO", fromPasscodePromo);
    }

    /**
     * Called through the progress dialog's HardStopListener; it shows the generic network alert
     * under the "alert" tag.
     */
    @Override
    public void hardStopReached() {
        // Create, show, and associate Generic Network Response Dialog
        // This code runs on a separate thread than the UI, so we have to put it on the main thread if
        // we don't want exceptions
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogFragment dialog = dialogFactory.createGenericNetworkDialog();
                dialog.show(getSupportFragmentManager(), "alert");
            }
        });
    }

    /**
     * Picks the progress message by mode, then sends the stored credential id and the first
     * field's text. Only one field is sent because validation has already required both to match.
     */
    public void callPasscodeCreate() {

        // build the fragment's parameters
        Bundle args = new Bundle();

        // update progress update bundle based on scenario
        if (!passcodeEnabled) {
            args.putString("dialog_fragment_message", getString(R.string
                    .um_settings_passcode_create_progress_dialog_text));
        } else {
            args.putString("dialog_fragment_message", getString(R.string
                    .um_settings_passcode_update_progress_dialog_text));
        }

        DialogFragment dialog = (DialogFragment) Fragment.instantiate(this, NfcuProgressDialogFragment.class.getName
                (), args);

        // The "progress" tag lets the receiver dismiss this dialog when the reply arrives.
        dialog.show(getSupportFragmentManager(), "progress");

        // build request
        Credential credential = SharedPreferencesUtil.retrieveCredential(getApplicationContext());
        CreatePasscodeOperation.Request request = new CreatePasscodeOperation.Request();
        request.credentialId = credential.getCredentialId();
        request.passcode = firstEnterEdit.getText().toString();

        // create and send the new intent
        Intent forward = OperationIntentFactory.createIntent(this, request);
        startService(forward);
    }

    /**
     * Checks all edit texts; the save btn is enabled only if both hold four characters.
     */
    private void checkFormCompleteness() {
        // Empty fields are checked first; after that each field must be exactly four characters.
        // For example, "123" with "1234" or "12345" with "1234" keeps the button disabled.
        if (TextUtils.isEmpty(firstEnterEdit.getText()) || (TextUtils.isEmpty(secondEnterEdit.getText()))) {
            createSaveButton.setEnabled(false);
        }
        // both edits have text, validate
        else if (firstEnterEdit.getText().length() == 4 && secondEnterEdit.getText().length() == 4) {
            createSaveButton.setEnabled(true);
        } else {
            createSaveButton.setEnabled(false);
        }
    }

    /**
     * Simple Text watcher to monitor the password edit fields
     */
    class PasscodeTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit in either field re-runs the completeness check, so the button state
            // always follows the current text.
            checkFormCompleteness();
        }
    }

    /**
     * Receiver of Create Passcode intents
     */
    class CreatePasscodeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // unroll response
            CreatePasscodeOperation.Response response = OperationIntentFactory.getRestResponse(
                    (NFCUApplication) context.getApplicationContext(), CreatePasscodeOperation.Response.class);
            // The response is read from the application object, and then the progress dialog is
            // dismissed whatever the outcome.
            AndroidUtils.safeDismissDialogFragment(PasscodeEditActivity.this.getSupportFragmentManager(), "progress");
            // process response
            if (response.storePasscode.status == Operation.ResponsePayload.Status.SUCCESS) {
                // update shared prefs
                SharedPreferencesUtil.savePasscodePromoStatus(getApplicationContext(), false);
                // if not from passcode promo, return the result and close
                if (!fromPasscodePromo) {
                    // The result goes to a caller that started this screen for a result; then the
                    // screen closes.
                    PasscodeEditActivity.this.setResult(RESULT_OK);
                    finish();
                } else {
                    // When launched from the promo, the congrats screen opens and this screen is
                    // not finished here.
                    Intent forward = new Intent(PasscodeEditActivity.this, PasscodePromoCongratsActivity.class);
                    startActivity(forward);
                }
            } else {     // Handle other errors (MFA or otherwise) here
                // Any non-success reply, including MFA errors, shows an alert built from the
                // response.
                DialogFragment dialog = dialogFactory.createDialog(response);
                dialog.show(PasscodeEditActivity.this.getSupportFragmentManager(), "alert");
            }
        }
    }

    /**
     * Process both password fields and determine if valid
     */
    private boolean validatePasswords() {
        // All three checks always run, and later checks overwrite passcodeError. For example,
        // "1111" against "2222" sets 1 for the mismatch, then 2 for the repeated digits, so the
        // invalid-passcode dialog is shown.
        String password = firstEnterEdit.getText().toString();
        String reEnteredPassword = secondEnterEdit.getText().toString();

        boolean validated1 = false, validated2 = false, validated3 = true;

        // first password match
        if (password.equals(reEnteredPassword)) {
            validated1 = true;
        }
        // passwords do not match
        else {
            passcodeError = 1;
        }

        // These reads need at least four characters, which the save button's enable rule provides
        // before this method is called.
        char char0 = password.charAt(0);
        char char1 = password.charAt(1);
        char char2 = password.charAt(2);
        char char3 = password.charAt(3);

        // check for four identical digits
        if (char0 == char1 && char0 == char2 && char0 == char3) {
            passcodeError = 2;
        } else {
            validated2 = true;
        }

        // check for sequence
        if (((char0 - char1 == 1) || (char0 == '0' && char1 == '9')) &&
                (char1 - char2 == 1) && (char2 - char3 == 1)) {
            validated3 = false;
            passcodeError = 2;
        } else if ((char0 - char1 == -1) && (char1 - char2 == -1) && (char2 - char3 == -1)) {
            validated3 = false;
            passcodeError = 2;
        }

        // Returns true only when the entries match and neither the repeated-character check nor
        // the sequence check failed.
        if (validated1 && validated2 && validated3) {
            return true;
        }

        return false;
    }
}
