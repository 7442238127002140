/*
 * Password sign-in screen for a user the app already recognizes. The password field holds at most
 * 16 characters, and the remember-me box starts checked. After every text change the sign-in
 * button and the checkbox are enabled only while the password is non-empty. Sign-in, from the
 * button or the keyboard's Go action, builds a QLILoginOperation request from the password, the
 * stored credential's id and next security code, and the app version. It starts the request as a
 * service and shows a progress dialog. A receiver, registered only while resumed, handles the RM07
 * failure by swapping in a StandardLoginFragment.
 */
package com.ralnetra.android.auth.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.ralnetra.android.auth.rest.QLILoginOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.util.SharedPreferencesUtil;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.fentelor.mvip.Credential;

/**
 * Displays the password entry screen for recognized users. Displays remember
 * me option.
 */
public class QLIFragment extends AuthenticationFragment implements TextWatcher, TextView.OnEditorActionListener {
	/**
	 * Used only for the debug log line in qliSignIn.
	 */
	private static final String TAG = AndroidUtils.createTag(QLIFragment.class);

	/**
	 * The scroll view surrounding the entire form.
	 */
	private ScrollView qliScrollView;

	/**
	 * The password entry field.
	 */
	private EditText passwordEditText;

	/**
	 * The check box for the remember me option
	 */
	private CompoundButton rememberMeCheckBox;

	/**
	 * The button for signing in.
	 */
	private Button signInButton;

	/**
	 * The text explaining the migration message
	 */
	private TextView migrationMessageTextView;

	/**
	 * The drop shadow view under the migration text
	 */
	private View migrationDropShadow;

	/**
	 * The BroadcastReceiver for handling the result of the QLI login operation.
	 */
	private BroadcastReceiver qliLoginReceiver;

	/**
	 * The IntentFilter for the QLI login.
	 */
	private IntentFilter qliLoginFilter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created once so that onResume and onPause register and unregister the same instance.
		this.qliLoginReceiver = new QLILoginBroadcastReceiver();
		this.qliLoginFilter = OperationIntentFactory.createIntentFilter(QLILoginOperation.Response.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View qliLoginView = inflater.inflate(R.layout.qli_login_view, container, false);

		migrationMessageTextView = (TextView) qliLoginView.findViewById(R.id.migrationText);
		migrationDropShadow = qliLoginView.findViewById(R.id.message_drop_shadow);
		rememberMeCheckBox = (CompoundButton) qliLoginView.findViewById(R.id.rememberMeCheckBox);
		// Checked by default; isQLIDisabled returns the inverse, so unchecking the box reports QLI
		// as disabled.
		rememberMeCheckBox.setChecked(true);

		qliScrollView = (ScrollView) qliLoginView.findViewById(R.id.qliScrollView);
		// Starts the form scrolled to the top.
		qliScrollView.fullScroll(ScrollView.FOCUS_UP);

		passwordEditText = (EditText) qliLoginView.findViewById(R.id.passwordEditText);
		passwordEditText.setTypeface(Typeface.DEFAULT);
		passwordEditText.addTextChangedListener(this);
		// LoginFragment.onTouch requests focus when the field lacks it and returns false, so
		// normal touch handling still runs.
		passwordEditText.setOnTouchListener(this);
		passwordEditText.setOnEditorActionListener(this);

		signInButton = (Button) qliLoginView.findViewById(R.id.signInButton);
		signInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				qliSignIn();
			}
		});

		// The "forgot password" link only shows an OK dialog and does not navigate anywhere.
		final TextView forgotPassword = (TextView) qliLoginView.findViewById(R.id.forgotPasswordTextView);
		forgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Bundle args = new Bundle();
				args.putString("dialog_fragment_title", getString(R.string.password_reset_dialog_title));
				args.putString("dialog_fragment_message", getString(R.string.password_reset_dialog_text));
				
				final DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(),
						OkDialogFragment.class.getName(), args);
				dialog.show(getFragmentManager(), "alert");
			}
		});

		// The migration message is hidden
		migrationMessageTextView.setVisibility(View.GONE);
		// The drop shadow is hidden together with the migration text.
		migrationDropShadow.setVisibility(View.GONE);

		InputFilter[] filterArray = new InputFilter[1];
		// LengthFilter drops characters past 16; for example, pasting 20 characters keeps the
		// first 16.
		filterArray[0] = new InputFilter.LengthFilter(16);
		passwordEditText.setFilters(filterArray);

		// The keyboard is raised on first creation only, not after the fragment is recreated from
		// saved state.
		if (savedInstanceState == null) {
			showKeyboard(passwordEditText);
		}

		return qliLoginView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Register additional intent filters
		getActivity().registerReceiver(qliLoginReceiver, qliLoginFilter, "com.ralnetra.android.perm.USES_REST", null);
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(qliLoginReceiver);
	}

	@Override
	protected MFARiskCheckOperation.Request.TransType getTransType() {
		return MFARiskCheckOperation.Request.TransType.QLI;
	}

	@Override
	protected boolean isQLIDisabled() {
		return !rememberMeCheckBox.isChecked();
	}

	@Override
	protected boolean isQLIEnabled() {
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Nothing to do
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Nothing to do
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Re-runs the completeness check, which also updates the enabled state of the button and
		// checkbox.
		checkQliLoginFormCompleteness();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Go signs in and consumes the event when the password is filled in. Otherwise it shows
		// the incomplete-input dialog and falls through to return false.
		if (actionId == EditorInfo.IME_ACTION_GO) {
			if (checkQliLoginFormCompleteness()) {
				qliSignIn();
				return true;
			} else {
				displayIncompleteInputDialog();
			}
		}
		return false;
	}

	@Override
	protected void clear(boolean resetFocus) {
		// Setting the text to null fires afterTextChanged, which disables the button and checkbox.
		// The box is then re-checked to its default.
		passwordEditText.setText(null);
		rememberMeCheckBox.setChecked(true);
		if (resetFocus) {
			showKeyboard(passwordEditText);
		}
	}

	/**
	 * Check if the form is complete so that we can see if we can disable the sign in button.
	 *
	 * @return true if the form was completely filled out, false otherwise
	 */
	private boolean checkQliLoginFormCompleteness() {
		boolean isComplete = false;
		// check the password
		if (!TextUtils.isEmpty(passwordEditText.getText())) {
			isComplete = true;
		}

		signInButton.setEnabled(isComplete);
		// The remember-me box is locked together with the button, so it can change only while a
		// password is entered.
		rememberMeCheckBox.setEnabled(isComplete);

		return isComplete;
	}

	/**
	 * Logs the user into the QLI service.
	 */
	private void qliSignIn() {
		hideKeyboard();

		// The password is read once here; clear() later empties the field through the
		// LoginFragment paths.
		String passwordContents = passwordEditText.getText().toString();
		Credential credential = SharedPreferencesUtil.retrieveCredential(getActivity().getApplicationContext());

		QLILoginOperation.Request request = new QLILoginOperation.Request();
		request.password = passwordContents;
		request.credentialId = credential.getCredentialId();
		// The one-time code comes from the stored credential at submit time, like the credential
		// id.
		request.otp = credential.getNextSecurityCode();
		PackageInfo pi = AndroidUtils.getPackageInfo(getActivity());
		request.appVersion = (pi != null) ? pi.versionName : null;

		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, "Firing login operation");
		}
		Intent intent = OperationIntentFactory.createIntent(getActivity().getApplicationContext(), request);
		// The answer comes back later as a broadcast; this method only fires the request and shows
		// a 90-second progress dialog.
		getActivity().startService(intent);

		// Display progress dialog
		displayProgressDialog(getString(R.string.login_progress_dialog_text), SIGN_IN_DIALOG_TIMEOUT);
	}

	/**
	 * A private BroadcastReceiver for the QLI login to deal with RM07 failures
	 */
	private class QLILoginBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The response is fetched from the application's store by response class, not from
			// this intent's extras.
			QLILoginOperation.Response response = OperationIntentFactory.getRestResponse((NFCUApplication) context.getApplicationContext(),
					QLILoginOperation.Response.class);
			// On error RM07, send the user back to the standard login screen
			if (response != null && response.getPayload().status == Operation.ResponsePayload.Status.FAILED && response.getPayload().errors != null
					&& response.getPayload().errors.length > 0 && response.getPayload().errors[0].errorCode.equals("RM07")) {
				// The flag is set before the swap so that the parent's child back stack is fully
				// popped when this fragment next resumes.
				setClearBackStackOnResume(true);
				StandardLoginFragment fragment = StandardLoginFragment.newInstance(null, true, null);

				replaceFragment(fragment);
			}
		}
	}
}
