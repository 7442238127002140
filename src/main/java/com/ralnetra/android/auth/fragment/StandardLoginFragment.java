/*
 * Shows the sign-in form, keeps the sign-in button enabled only while every visible field is
 * filled, and sends a StandardLoginOperation request through a started service when the user signs
 * in. The arguments set by newInstance drive three setup steps in onCreateView: the locked
 * message, the remember-me option, and whether the access number is shown read-only or typed in.
 * Those steps change field visibility, so onCreateView picks the field for the keyboard only after
 * they run. Text edits and the password field's GO key run the completeness check, and both the
 * button and the GO key lead to signIn, which chooses request fields by the same visibility.
 */
package com.ralnetra.android.auth.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.rest.MFARiskCheckOperation;
import com.ralnetra.android.auth.rest.StandardLoginOperation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.profile.rest.CheckStatusOperation.Response.Payload.Data.UserStatus;

/**
 * This class represents a standard login.
 */
public class StandardLoginFragment extends AuthenticationFragment implements
        TextView.OnEditorActionListener, TextWatcher {
    /**
     * Tag checked in signIn before writing the debug log line.
     */
    private static final String TAG = AndroidUtils.createTag(StandardLoginFragment.class);

    /**
     * Argument keys written by newInstance and read back by the setup methods; the access number,
     * guest flag and user status all come through them.
     */
    public static final String EXTRA_ACCESS_NUMBER = "com.ralnetra.android.auth.fragment.access_number";
    public static final String EXTRA_GUEST = "com.ralnetra.android.auth.fragment.guest";
    public static final String EXTRA_USER_STATUS = "com.ralnetra.android.auth.fragment.user_status";

    /**
     * View references bound in onCreateView; the setup methods, the completeness check, clear and
     * signIn all use them, so none may run before the view exists.
     */
    private EditText accessNumberEditText;
    private TextView accessNumberLabel;
    private TextView accessNumberTextView;
    private EditText userIdEditText;
    private EditText passwordEditText;
    private Button signInButton;
    private TextView migrationTextView;
    private View migrationDropShadow;
    /**
     * Its checked state is exactly what isQLIEnabled reports, and clear unchecks it.
     */
    private CompoundButton rememberMeCheckBox;
    private View rememberMeLayout;
    private ScrollView standardScrollView;

    /**
     * A null userStatus is allowed: setupMigrationMessage then hides the locked message, because
     * null is not DISABLED, and setupQLI shows remember me unless the user is a guest.
     */
    public static StandardLoginFragment newInstance(String accessNumber, boolean qliGuest,
            UserStatus userStatus) {
        Bundle args = new Bundle();
        args.putString(EXTRA_ACCESS_NUMBER, accessNumber);
        args.putBoolean(EXTRA_GUEST, qliGuest);
        args.putParcelable(EXTRA_USER_STATUS, userStatus);
        StandardLoginFragment f = new StandardLoginFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View standardLoginView =
                inflater.inflate(R.layout.standard_login_view, container, false);

        migrationTextView = (TextView) standardLoginView.findViewById(R.id.migrationText);
        migrationDropShadow = standardLoginView.findViewById(R.id.message_drop_shadow);
        accessNumberLabel = (TextView) standardLoginView.findViewById(R.id.accessNumberLabel);
        accessNumberTextView = (TextView) standardLoginView.findViewById(R.id.accessNumberTextView);
        rememberMeCheckBox = (CompoundButton) standardLoginView.findViewById(R.id.rememberMeCheckBox);
        rememberMeLayout = standardLoginView.findViewById(R.id.remember_me_layout);
        standardScrollView = (ScrollView) standardLoginView
                .findViewById(R.id.standardScrollView);
        // Starts the form scrolled to its top so the first field is in view.
        standardScrollView.fullScroll(ScrollView.FOCUS_UP);
        accessNumberEditText = (EditText) standardLoginView.findViewById(R.id.accessNumberEditText);
        // All three fields share this fragment as text watcher, so any edit re-runs the
        // completeness check; the touch listener is the one this fragment inherits.
        accessNumberEditText.addTextChangedListener(this);
        accessNumberEditText.setOnTouchListener(this);
        userIdEditText = (EditText) standardLoginView.findViewById(R.id.userIdEditText);
        userIdEditText.setTypeface(Typeface.DEFAULT);
        userIdEditText.addTextChangedListener(this);
        userIdEditText.setOnTouchListener(this);
        passwordEditText = (EditText) standardLoginView.findViewById(R.id.passwordEditText);
        passwordEditText.setTypeface(Typeface.DEFAULT);
        passwordEditText.addTextChangedListener(this);
        passwordEditText.setOnTouchListener(this);
        // Only the password field reacts to the keyboard's action key.
        passwordEditText.setOnEditorActionListener(this);
        signInButton = (Button) standardLoginView.findViewById(R.id.signInButton);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        TextView forgotPassword =
                (TextView) standardLoginView.findViewById(R.id.forgotPasswordTextView);
        forgotPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows a plain OK dialog with reset instructions; no request is sent.
                Bundle args = new Bundle();
                args.putString("dialog_fragment_title",
                        getString(R.string.password_reset_dialog_title));
                args.putString("dialog_fragment_message",
                        getString(R.string.password_reset_dialog_text));
                DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(),
                        OkDialogFragment.class.getName(), args);
                dialog.show(getFragmentManager(), "alert");
            }
        });

        // These must run before the keyboard choice below, since setupTwoCredentialScreen hides
        // the user ID field and may hide the access number field.
        setupMigrationMessage();
        setupQLI();
        setupTwoCredentialScreen();

        // Only on first creation, so a restored screen keeps its own focus.
        if(savedInstanceState == null){
            // Puts the keyboard on the first visible field; for example, with an access number
            // passed in, both it and the user ID are hidden, so the password field gets the
            // keyboard.
            if (accessNumberEditText.getVisibility() == View.VISIBLE) {
                showKeyboard(accessNumberEditText);
            } else if (userIdEditText.getVisibility() == View.VISIBLE) {
                showKeyboard(userIdEditText);
            } else {
                showKeyboard(passwordEditText);
            }
        }

        return standardLoginView;
    }

    @Override
    protected MFARiskCheckOperation.Request.TransType getTransType() {
        // Marks the MFA risk check as a login transaction.
        return MFARiskCheckOperation.Request.TransType.LGN;
    }

    @Override
    protected boolean isQLIDisabled() {
        return false;
    }

    @Override
    protected boolean isQLIEnabled() {
        // Quick login is requested exactly when remember me is checked.
        return rememberMeCheckBox.isChecked();
    }

    // TextWatcher
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        /* No-ops */
    }

    // TextWatcher
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        /* No-ops */
    }

    // TextWatcher
    @Override
    public void afterTextChanged(Editable s) {
        checkStandardLoginFormCompleteness();
    }

    // OnEditorActionListener
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // GO with a complete form signs in and consumes the event; an incomplete form shows a
        // dialog and returns false so the editor's default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            if (checkStandardLoginFormCompleteness()) {
                signIn();
                return true;
            } else {
                displayIncompleteInputDialog();
            }
        }

        return false;
    }

    @Override
    protected void clear(boolean resetFocus) {
        // Emptying the fields fires afterTextChanged, which disables the sign-in button again.
        accessNumberEditText.setText(null);
        userIdEditText.setText(null);
        passwordEditText.setText(null);
        rememberMeCheckBox.setChecked(false);

        // Same field order as in onCreateView.
        if(resetFocus){
            if (accessNumberEditText.getVisibility() == View.VISIBLE) {
                showKeyboard(accessNumberEditText);
            } else if (userIdEditText.getVisibility() == View.VISIBLE) {
                showKeyboard(userIdEditText);
            } else {
                showKeyboard(passwordEditText);
            }
        }
    }

    /**
     * Displays the locked message for a non-guest user whose status is disabled.
     */
    private void setupMigrationMessage() {
        // Without arguments the user counts as an active non-guest.
        boolean qliGuest = false;
        UserStatus passcodeStatus = UserStatus.ACTIVE;
        if (getArguments() != null) {
            qliGuest = getArguments().getBoolean(EXTRA_GUEST);
            passcodeStatus = (UserStatus) getArguments().getParcelable(EXTRA_USER_STATUS);
        }

        // The locked message shows only for a non-guest whose status is DISABLED; a guest, or any
        // other status including null, hides it.
        if (qliGuest || passcodeStatus != UserStatus.DISABLED) {
            migrationTextView.setVisibility(View.GONE);
            migrationDropShadow.setVisibility(View.GONE);
        } else {
            migrationTextView.setText(getActivity().getString(R.string.login_locked_message));
            migrationTextView.setVisibility(View.VISIBLE);
            migrationDropShadow.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Displays remember me option if applicable.
     */
    private void setupQLI() {
        boolean qliGuest = false;
        UserStatus passcodeStatus = UserStatus.ACTIVE;
        if (getArguments() != null) {
            qliGuest = getArguments().getBoolean(EXTRA_GUEST, false);
            passcodeStatus = (UserStatus) getArguments().getParcelable(EXTRA_USER_STATUS);
        }
        // A disabled non-guest sees the locked message and no remember me; a guest sees neither.
        if (qliGuest || passcodeStatus == UserStatus.DISABLED) {
            // Guests and disabled users don't get the remember me option
            rememberMeLayout.setVisibility(View.GONE);
        } else {
            rememberMeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets up the two-credential login screen appropriately depending on if an
     * access number was passed in or not.
     */
    private void setupTwoCredentialScreen() {
        // Counted as a page view each time the view is created.
        AnalyticsTracker.trackPageView(getActivity(), "m:and:signin:two");
        // The form uses two credentials, access number and password, so the user ID field is
        // hidden here.
        userIdEditText.setVisibility(View.GONE);

        String accessNumber = null;
        if (getArguments() != null) {
            accessNumber = getArguments().getString(EXTRA_ACCESS_NUMBER);
        }

        // If we aren't given an access number, make it an editable EditText
        // Otherwise, just display the value passed in
        if (!TextUtils.isEmpty(accessNumber)) {
            accessNumberEditText.setVisibility(View.GONE);

            // Display access number
            accessNumberLabel.setVisibility(View.VISIBLE);
            accessNumberTextView.setVisibility(View.VISIBLE);
            accessNumberTextView.setText(accessNumber);
        } else {
            // Move focus from the access number straight to the password
            accessNumberEditText.setNextFocusDownId(passwordEditText.getId());
        }

        // Replaces any filters already on the password field with a 16-character limit; longer
        // input is cut off at 16.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(16);
        passwordEditText.setFilters(filterArray);
    }

    /**
     * Checks if all visible fields are filled out.
     * 
     * @return Whether the fields have been filled out or not.
     */
    private boolean checkStandardLoginFormCompleteness() {
        // A hidden field counts as filled, and the password is always required; for example, a
        // read-only access number plus any password gives true.
        boolean isComplete = false;
        if ((accessNumberEditText.getVisibility() != View.VISIBLE || !TextUtils
                .isEmpty(accessNumberEditText.getText()))
                && (userIdEditText.getVisibility() != View.VISIBLE || !TextUtils
                        .isEmpty(userIdEditText.getText())) && !TextUtils.isEmpty(passwordEditText.getText())) {
            isComplete = true;
        }
        // Setting the button state here is a side effect that afterTextChanged relies on;
        // onEditorAction uses the return value.
        signInButton.setEnabled(isComplete);
        return isComplete;
    }

    /**
     * Initiates a StandardLoginOperation with our credentials.
     */
    private void signIn() {
        hideKeyboard();

        String passwordContents = passwordEditText.getText().toString();
        StandardLoginOperation.Request request = new StandardLoginOperation.Request();

        String accessNumber;
        // The read-only text view wins when an access number was passed in.
        if (accessNumberTextView.getVisibility() == View.VISIBLE) {
            accessNumber = accessNumberTextView.getText().toString();
        } else {
            accessNumber = accessNumberEditText.getText().toString();
        }

        // With the user ID visible, the access number and user ID go in separate fields; otherwise
        // the access number is sent as the username.
        if (userIdEditText.getVisibility() == View.VISIBLE) {
            request.accessNumber = accessNumber;
            request.userId = userIdEditText.getText().toString();
        } else {
            request.username = accessNumber;
        }

        request.password = passwordContents;
        PackageInfo pi = AndroidUtils.getPackageInfo(getActivity());
        // Version is left null when package info is unavailable.
        request.appVersion = (pi != null) ? pi.versionName : null;

        // Start the service that runs StandardLoginOperation asynchronously.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Firing login operation");
        }
        // startService returns at once; the progress dialog covers the wait for the operation to
        // run in the service.
        Intent intent = OperationIntentFactory.createIntent(
                getActivity().getApplicationContext(), request);
        getActivity().startService(intent);
        displayProgressDialog(getString(R.string.login_progress_dialog_text), 90000);
    }
}
