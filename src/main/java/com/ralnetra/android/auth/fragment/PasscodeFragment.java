/*
 * Shows a passcode lock screen and signs the user in with that passcode. When the PasscodeLayout
 * reports a finished passcode, onPasscodeCompleted builds a QLILoginOperation request from the
 * passcode and the stored credential, starts it as a service and shows a progress dialog. The
 * result comes back as a broadcast, and QLILoginReceiver receives it only between onResume and
 * onPause. The receiver always clears the passcode. For certain error or status codes it swaps in
 * a StandardLoginFragment and sets the flag that clears the parent's back stack on resume. The
 * "forgot passcode" link pushes a QLIFragment instead.
 */
package com.ralnetra.android.auth.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.rest.LoginResponsePayload;
import com.ralnetra.android.auth.rest.MFARiskCheckOperation;
import com.ralnetra.android.auth.rest.QLILoginOperation;
import com.ralnetra.android.auth.view.PasscodeLayout;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.util.SharedPreferencesUtil;
import com.ralnetra.android.profile.rest.CheckStatusOperation;
import com.fentelor.mvip.Credential;

/**
 * The passcode lock-screen.
 */
public class PasscodeFragment extends AuthenticationFragment implements PasscodeLayout.OnPasscodeCompletedListener {

	/**
	 * The passcode view.
	 */
	private PasscodeLayout passcodeLayout;
	
	/**
	 * The "forgot passcode" text view that takes the user to the QLI screen.
	 */
	private View forgotPasscodeText;

	/**
	 * Created once in onCreate and registered only while the fragment is resumed; the filter
	 * matches QLILoginOperation responses.
	 */
	private BroadcastReceiver qliLoginReceiver;
	private IntentFilter qliLoginFilter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The same receiver instance is kept for the fragment's life, so each onResume
		// registration is undone by the matching onPause.
		this.qliLoginReceiver = new QLILoginReceiver();
		this.qliLoginFilter = OperationIntentFactory.createIntentFilter(QLILoginOperation.Response.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View passcodeView = inflater.inflate(R.layout.passcode_login_view, container, false);

		forgotPasscodeText = passcodeView.findViewById(R.id.forgot_passcode_text);
		forgotPasscodeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// replaceFragment clears the passcode first and adds the transaction to the
				// parent's back stack, so Back returns to this screen.
				replaceFragment(new QLIFragment());
			}
		});
		
		passcodeLayout = (PasscodeLayout) passcodeView.findViewById(R.id.passcodeLayout);
		// This fragment receives the completed passcode through onPasscodeCompleted.
		passcodeLayout.setOnPasscodeCompletedListener(this);		

		//Change the text colors
		int mediumBlue = getActivity().getResources().getColor(R.color.nfcu_passcode_blue_light);
		((TextView)passcodeView.findViewById(R.id.secureText)).setTextColor(mediumBlue);
		((TextView)passcodeView.findViewById(R.id.copyrightLine1Text)).setTextColor(mediumBlue);
		((TextView)passcodeView.findViewById(R.id.copyrightLine2Text)).setTextColor(mediumBlue);
		((ImageView)passcodeView.findViewById(R.id.lock)).setImageResource(R.drawable.icon_lock_light);

		return passcodeView;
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
		// Pairs with the registration in onResume, so no result is delivered while the screen is
		// paused.
		getActivity().unregisterReceiver(qliLoginReceiver);
	}

	@Override
	protected boolean isQLIDisabled() {
		return false;
	}

	@Override
	protected boolean isQLIEnabled() {
		return false;
	}

	@Override
	protected MFARiskCheckOperation.Request.TransType getTransType() {
		// Unlike QLIFragment, which reports QLI, this screen reports the PLI transaction type.
		return MFARiskCheckOperation.Request.TransType.PLI;
	}

	@Override
	protected void clear(boolean resetFocus) {
		passcodeLayout.clearPasscode();
		if(resetFocus) {
			// Focus is put back in the passcode view only when the caller asks for it; the
			// receiver passes false.
			passcodeLayout.requestViewFocus();
		}
	}

	@Override
	public void onPasscodeCompleted(String passcode) {
		// The keyboard is hidden before the progress dialog covers the screen.
		hideKeyboard();

		// Launch the login service
		Credential credential = SharedPreferencesUtil.retrieveCredential(getActivity().getApplicationContext());

		QLILoginOperation.Request request = new QLILoginOperation.Request();
		request.passcode = passcode;
		request.credentialId = credential.getCredentialId();
		// The one-time code is read from the stored credential at submit time, alongside its id.
		request.otp = credential.getNextSecurityCode();
		PackageInfo pi = AndroidUtils.getPackageInfo(getActivity());
		// If the package info lookup returns null, the request is sent with a null app version.
		request.appVersion = (pi != null) ? pi.versionName : null;

		Intent intent = OperationIntentFactory.createIntent(getActivity().getApplicationContext(), request);
		// The login runs in a service; its answer arrives later through QLILoginReceiver, not as a
		// return value.
		getActivity().startService(intent);

		// Display progress dialog
		displayProgressDialog(getString(R.string.login_progress_dialog_text), SIGN_IN_DIALOG_TIMEOUT);
	}

	/**
	 * BroadcastReceiver for QLI login operations.
	 */
	private class QLILoginReceiver extends BroadcastReceiver {

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			@SuppressWarnings("rawtypes")
			Operation.OperationResponse response = OperationIntentFactory.getRestResponse((NFCUApplication) getActivity().getApplication(), intent.getExtras());

			// The passcode is wiped on every response, success or failure, before any branching.
			clear(false);

			// Only the first error's code is checked. Failures with other codes, or with no
			// errors, leave this screen showing an empty passcode.
			if (response != null && response.getPayload().status == Operation.ResponsePayload.Status.FAILED && response.getPayload().errors != null
					&& response.getPayload().errors.length > 0) {
				String errorCode = response.getPayload().errors[0].errorCode;
				if (errorCode.equals("RM06")) {
					// The flag is set before the swap so that when this fragment resumes again,
					// the parent's whole child back stack is popped.
					setClearBackStackOnResume(true);
					// The RM06 code opens the standard login with null, false and the DISABLED
					// user status.
					StandardLoginFragment fragment = StandardLoginFragment.newInstance(null, false,
							CheckStatusOperation.Response.Payload.Data.UserStatus.DISABLED);
					replaceFragment(fragment);
				} else if (errorCode.equals("RM07")) {
					setClearBackStackOnResume(true);
					// The RM07 code opens the standard login with null, true and no user status.
					StandardLoginFragment fragment = StandardLoginFragment.newInstance(null, true, null);
					replaceFragment(fragment);
				}
			} else if (response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
				// This cast relies on a SUCCESS payload for this operation being a
				// LoginResponsePayload.
				LoginResponsePayload loginResponse = (LoginResponsePayload) response.getPayload();
				// A success whose first status detail is RM09 also goes to the standard login. Any
				// other success changes nothing here.
				if (loginResponse.data.statusDetails != null && loginResponse.data.statusDetails.length > 0
						&& loginResponse.data.statusDetails[0].statusCode.equals("RM09")) {
					setClearBackStackOnResume(true);
					StandardLoginFragment fragment = StandardLoginFragment.newInstance(null, true, null); 
					replaceFragment(fragment);
				}
			}
		}
	}
}
