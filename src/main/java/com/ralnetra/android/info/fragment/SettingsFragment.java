/*
 * Shows the settings screen: app version, saved user ID, an entry to mobile deposits and the
 * passcode controls. Each action starts a REST operation with startService, using an intent from
 * OperationIntentFactory, and shows a progress dialog tagged "progress". The reply comes back as a
 * broadcast. A matching receiver reads the stored response, dismisses that dialog, and then
 * navigates, updates the passcode views or shows an alert. The shared passcodeEnabled flag decides
 * which MFA risk-check type a passcode action needs. When the risk check ends in an MFA challenge,
 * onActivityResult resumes the pending edit or delete.
 */
package com.ralnetra.android.info.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.activity.MFARiskChallengeActivity;
import com.ralnetra.android.auth.rest.MFARiskCheckOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.util.SharedPreferencesUtil;
import com.ralnetra.android.deposits.activity.DepositsSettingsActivity;
import com.ralnetra.android.deposits.rest.EligibleAccountsOperation;
import com.ralnetra.android.deposits.rest.EnrollmentCheckOperation;
import com.ralnetra.android.deposits.rest.FeeEligibleAccountsOperation;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.info.activity.ClearSavedUserIDActivity;
import com.ralnetra.android.manager.mfa.FeatureStatus;
import com.ralnetra.android.manager.mfa.MFAManager;
import com.ralnetra.android.manager.profile.EnrollmentStatus;
import com.ralnetra.android.manager.profile.ProfileManager;
import com.ralnetra.android.manager.session.SessionManager;
import com.ralnetra.android.profile.activity.PasscodeEditActivity;
import com.ralnetra.android.profile.rest.CheckStatusOperation;
import com.ralnetra.android.profile.rest.DeletePasscodeOperation;
import com.fentelor.mvip.Credential;

/**
 * Implements HardStopListener so the progress dialog can report a hard stop; hardStopReached then
 * shows a generic network alert.
 */
public class SettingsFragment extends NFCUFragment implements NfcuProgressDialogFragment.HardStopListener {

    private static final String TAG = AndroidUtils.createTag(SettingsFragment.class);
    /**
     * Request codes for startActivityForResult. Each MFA transaction type has its own challenge
     * code, so onActivityResult knows whether to resume an edit or a delete;
     * PASSCODE_EDIT_ACTIVITY marks the return from the edit screen.
     */
    private static final int MFA_CHALLENGE_ACTIVITY_APC = 3000;
    private static final int MFA_CHALLENGE_ACTIVITY_CPC = 3001;
    private static final int MFA_CHALLENGE_ACTIVITY_RPC = 3002;
    private static final int PASSCODE_EDIT_ACTIVITY = 3003;

    private SessionManager sessionManager;

    private ProfileManager profile;

    private IntentFilter enrollmentCheckFilter;
    private BroadcastReceiver enrollmentCheckReceiver;

    private IntentFilter eligibleAccountsFilter;
    private BroadcastReceiver eligibleAccountsReceiver;

    private IntentFilter deletePasscodeFilter;
    private BroadcastReceiver deletePasscodeReceiver;
    
    private IntentFilter mfaRiskCheckFilter;
    private BroadcastReceiver mfaRiskCheckReceiver;

    private IntentFilter checkStatusFilter;
    private BroadcastReceiver checkStatusReceiver;
    /**
     * Cached check-status reply. onCreateView fills it from the application-level response store,
     * and CheckStatusBroadcastReceiver replaces it when a fresh reply arrives.
     */
    private CheckStatusOperation.Response checkStatusResponse;

    private RelativeLayout passcodeEditContainer;
    private RelativeLayout passcodeEnabledContainer;
    private ImageView passcodeEditArrowImageView;
    private TextView passcodeEditBulletTextView;
    private TextView passcodeTextView;
    private CompoundButton passcodeEnabledCheckbox;
    private TextView passcodeEnabledTextView;
    private View passcodeDropShadow;

    private TextView versionTextView;
    private TextView informationTextView;
    private TextView savedUserIDLabelTextView;
    private TextView savedUserIDTextView;
    private RelativeLayout savedUserIDClickableLayout;
    private ImageView savedUserIDArrowImageView;

    /**
     * Whether the member has a passcode. It stays false until a check-status reply, the profile
     * manager, a delete or a successful edit sets it. It chooses between the APC and CPC risk
     * checks and gates the checkbox.
     */
    private boolean passcodeEnabled = false;
    private ResponseAlertDialogFactory dialogFactory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both managers come from the NFCUApplication instance, so the session and profile state
        // read here is shared with the rest of the app.
        profile = ((NFCUApplication) getActivity().getApplicationContext()
        		.getApplicationContext()).getProfileManager();
        sessionManager = ((NFCUApplication) getActivity().getApplication())
        		.getSessionManager();

        dialogFactory = new ResponseAlertDialogFactory(getActivity());

        // Each receiver gets a filter built from its operation's response class, so it only sees
        // that operation's replies. The pairs are created once here and registered only between
        // onResume and onPause.
        enrollmentCheckReceiver = new EnrollmentCheckBroadcastReceiver();
        enrollmentCheckFilter = OperationIntentFactory
                .createIntentFilter(EnrollmentCheckOperation.Response.class);

        eligibleAccountsReceiver = new EligibleAccountsBroadcastReceiver();
        eligibleAccountsFilter = OperationIntentFactory
                .createIntentFilter(EligibleAccountsOperation.Response.class);

        deletePasscodeReceiver = new DeletePasscodeBroadcastReceiver();
        deletePasscodeFilter = OperationIntentFactory
                .createIntentFilter(DeletePasscodeOperation.Response.class);

        mfaRiskCheckReceiver = new MFARiskCheckBroadcastReceiver();
        mfaRiskCheckFilter = OperationIntentFactory
                .createIntentFilter(MFARiskCheckOperation.Response.class);

        checkStatusReceiver = new CheckStatusBroadcastReceiver();
        checkStatusFilter = OperationIntentFactory
                .createIntentFilter(CheckStatusOperation.Response.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflate the layout for this fragment
		View settingsView = inflater.inflate(R.layout.settings_view, container,	false);

		// A successful check-status reply already in the store lets the fragment take the flag
		// from the profile manager with no network call.
		checkStatusResponse = OperationIntentFactory
				.getRestResponse((NFCUApplication) getActivity().getApplication(),
						CheckStatusOperation.Response.class);

		Credential credential = SharedPreferencesUtil
				.retrieveCredential(getActivity().getApplicationContext());

		// Otherwise a new check runs only with a stored credential and a non-guest session. If
		// neither branch applies, passcodeEnabled keeps its previous value, false on first
		// creation.
		if (checkStatusResponse != null
				&& checkStatusResponse.checkStatus.status == Operation.ResponsePayload.Status.SUCCESS) {
			passcodeEnabled = profile.isPasscodeEnabled();
		} else if (credential != null && sessionManager.isSessionIdSet() && !sessionManager.isGuest()) {
			String progressMessage = getString(R.string.um_settings_passcode_checkstatus_progress_dialog_text);
			Bundle bundle = new Bundle();
			// Every progress dialog in this class is built the same way: the message goes in the
			// bundle under this key.
			bundle.putString("dialog_fragment_message", progressMessage);
			DialogFragment progressDialog = (DialogFragment) Fragment.instantiate(
					getActivity().getApplicationContext(),
					NfcuProgressDialogFragment.class.getName(), bundle);

			// Show the progress overlay, it will be dismissed further below
			progressDialog.show(getFragmentManager(), "progress");

			// The check is keyed by the stored credential's id; CheckStatusBroadcastReceiver
			// handles the reply.
			CheckStatusOperation.Request request = new CheckStatusOperation.Request();
			request.credentialId = credential.getCredentialId();
			getActivity().startService(OperationIntentFactory.createIntent(
							getActivity().getApplicationContext(), request));
		}

		/*
		 * Set up container layout.
		 */
        passcodeEditContainer = (RelativeLayout) settingsView.findViewById(R.id.passcodeContainer);
        passcodeEnabledContainer = (RelativeLayout) settingsView.findViewById(R.id.passcodeEnabledContainer);

        /*
         * Set up controls.
         */
        passcodeDropShadow = (View) settingsView.findViewById(R.id.passcodeDropShadow);
        passcodeEnabledCheckbox = (CompoundButton) settingsView.findViewById(R.id.passcodeEnabledCheckBox);
        passcodeEditArrowImageView = (ImageView) settingsView.findViewById(R.id.passcodeArrowImageView);
        passcodeEditBulletTextView = (TextView) settingsView.findViewById(R.id.passcodeBulletsView);
        passcodeEnabledTextView = (TextView) settingsView.findViewById(R.id.passcodeEnabledTextView);
        passcodeTextView = (TextView) settingsView.findViewById(R.id.passcodeTextView);
        informationTextView = (TextView) settingsView.findViewById(R.id.informationTextView);

        versionTextView = (TextView) settingsView.findViewById(R.id.versionTextView);

        savedUserIDClickableLayout = (RelativeLayout) settingsView.findViewById(R.id.savedUserIDClickableLayout);
        savedUserIDTextView = (TextView) settingsView.findViewById(R.id.savedUserIDTextView);
        savedUserIDArrowImageView = (ImageView) settingsView.findViewById(R.id.savedUserIDArrowImageView);
        savedUserIDLabelTextView = (TextView) settingsView.findViewById(R.id.savedUserIDLabelTextView);

        // The information text is hidden once a credential is stored.
        if(SharedPreferencesUtil.retrieveCredential(getActivity()) != null) {
        	informationTextView.setVisibility(View.GONE);
        }

        // setOnClickListener makes the row clickable, so setupView must run after it; setupView
        // then disables the row unless the session and credential checks pass.
        savedUserIDClickableLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent forward = new Intent(getActivity(), ClearSavedUserIDActivity.class);
				startActivity(forward);
			}
		});

        // Fills the version and saved-user-ID views now. onResume runs it again so changes made
        // while the fragment was paused show on return.
        setupView();

        TextView depositsTextView = (TextView) settingsView.findViewById(R.id.depositsTextView);
        // Deposits are reachable only with a session id. Without one, the entry is greyed and its
        // compound drawables are removed, with no click handler attached.
        if (sessionManager.isSessionIdSet()) {
            depositsTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// There are three cases. UNCHECKED status first runs an enrollment check.
                	// ENROLLED with a fee runs the eligible-accounts request. Any other status
                	// opens deposits settings straight away.
                	if (profile.getMobileDepositsStatus() == EnrollmentStatus.UNCHECKED) {
                		String progressMessage = getString(R.string.deposit_check_progress_dialog_text);
                		Bundle bundle = new Bundle();
                		bundle.putString("dialog_fragment_message", progressMessage);
                		DialogFragment progressDialog = (DialogFragment) Fragment.instantiate(
                				getActivity(),
                				NfcuProgressDialogFragment.class.getName(), bundle);

                		// Show the progress overlay, it will be dismissed further below
                		progressDialog.show(getFragmentManager(), "progress");

                		// EnrollmentCheckBroadcastReceiver handles the reply and dismisses the
                		// dialog or chains a further request.
                		getActivity().startService(OperationIntentFactory.
                				createIntent(getActivity().getApplicationContext(), new EnrollmentCheckOperation.Request()));
                	} else if (profile.getMobileDepositsStatus() == EnrollmentStatus.ENROLLED &&
                			profile.getDepositsFeeApplicable()) {
                		String progressMessage = getString(R.string.deposit_check_progress_dialog_text);
                		Bundle bundle = new Bundle();
                		bundle.putString("dialog_fragment_message", progressMessage);
                		DialogFragment progressDialog = (DialogFragment) Fragment.instantiate(
                				getActivity(),
                				NfcuProgressDialogFragment.class.getName(), bundle);

                		// Show the progress overlay, it will be dismissed further below
                		progressDialog.show(getFragmentManager(), "progress");

                		EligibleAccountsOperation.Request request = new EligibleAccountsOperation.Request();
                		// Marks the eligible-accounts request as fee-eligible.
                		// EligibleAccountsBroadcastReceiver dismisses the progress dialog and
                		// opens deposits settings on success.
                		request.isFeeEligible = true;
                		getActivity().startService(OperationIntentFactory.
                				createIntent(getActivity().getApplicationContext(), request));
                	} else {
                		Intent forward = new Intent(getActivity(), DepositsSettingsActivity.class);
                		startActivity(forward);
                	}
                }
            });
        } else {
            depositsTextView.setTextColor(getResources().getColor(R.color.nfcu_light_grey));
            depositsTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // The click handler stays attached, but setupPasscodeSettings in onResume sets whether the
        // container is clickable. With no passcode, APC authentication is required; with a
        // passcode, CPC is required. For example, if passcodeEnabled is true and CPC is already
        // AUTHENTICATED, the edit screen opens at once, whatever the APC status.
        passcodeEditContainer.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		MFAManager mfaManager = ((NFCUApplication) getActivity().getApplication()).getMFAManager();

        		if (mfaManager.getFeatureStatus(MFARiskCheckOperation.Request.TransType.APC) != FeatureStatus.AUTHENTICATED
        				&& !passcodeEnabled) {
        			String progressMessage = getString(R.string.um_settings_passcode_create_mfa_progress_dialog_text);
        			Bundle data = new Bundle();
        			data.putString("dialog_fragment_message", progressMessage);
        			DialogFragment progress = (DialogFragment) Fragment.instantiate(
        					getActivity().getApplicationContext(),
        					NfcuProgressDialogFragment.class.getName(),
        					data);

        			// Show the progress dialog while fetching MFA status.
        			progress.show(getFragmentManager(), "progress");

        			// The request carries its transaction type. MFARiskCheckBroadcastReceiver
        			// reads it back from the original request to know which flow to continue.
        			final MFARiskCheckOperation.Request request = AndroidUtils.
        					createMFARiskCheckRequest(getActivity(),
        							MFARiskCheckOperation.Request.TransType.APC);

        			getActivity().startService(OperationIntentFactory.
        					createIntent(getActivity().getApplicationContext(), request));
        		} else if (mfaManager.getFeatureStatus(MFARiskCheckOperation.Request.TransType.CPC) != FeatureStatus.AUTHENTICATED
        				&& passcodeEnabled) {
        			String progressMessage = getString(R.string.um_settings_passcode_create_mfa_progress_dialog_text);
        			Bundle data = new Bundle();
        			data.putString("dialog_fragment_message", progressMessage);
        			DialogFragment progress = (DialogFragment) Fragment.instantiate(
        					getActivity().getApplicationContext(),
        					NfcuProgressDialogFragment.class.getName(),
        					data);

        			// Show the progress dialog while fetching MFA status.
        			progress.show(getFragmentManager(), "progress");

        			final MFARiskCheckOperation.Request request = AndroidUtils.
        					createMFARiskCheckRequest(getActivity(),
        							MFARiskCheckOperation.Request.TransType.CPC);

        			getActivity().startService(OperationIntentFactory.
        					createIntent(getActivity().getApplicationContext(), request));

        		} else {
        			callEditPasscode();
        		}
        	}
        });

        // Only a click that unchecks the box acts. The box is set checked again at once, so it
        // stays checked until DeletePasscodeBroadcastReceiver confirms removal. A click that
        // leaves the box checked does nothing.
        passcodeEnabledCheckbox.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if (!passcodeEnabledCheckbox.isChecked()) {
        			passcodeEnabledCheckbox.setChecked(true);

        			MFAManager mfaManager = ((NFCUApplication) getActivity().getApplication()).getMFAManager();

        			// Without RPC authentication, removal first needs a risk check. Otherwise the
        			// delete request goes out directly under a progress dialog.
        			if (mfaManager.getFeatureStatus(MFARiskCheckOperation.Request.TransType.RPC) != FeatureStatus.AUTHENTICATED) {
        				String progressMessage = getString(R.string.um_settings_passcode_remove_progress_dialog_text);
        				Bundle data = new Bundle();
        				data.putString("dialog_fragment_message", progressMessage);
        				DialogFragment progress = (DialogFragment) Fragment.instantiate(
        						getActivity().getApplicationContext(),
        						NfcuProgressDialogFragment.class.getName(),
        						data);

        				// Show the progress dialog while fetching MFA status.
        				progress.show(getFragmentManager(), "progress");

        				final MFARiskCheckOperation.Request request = AndroidUtils.
        						createMFARiskCheckRequest(getActivity(),
        								MFARiskCheckOperation.Request.TransType.RPC);
        				
        				// The request is given the device's ANDROID_ID, the RPC type and the
        				// current IP address on top of what the factory helper filled in.
        				request.deviceId = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(),
        						Settings.Secure.ANDROID_ID);
        				request.transType = MFARiskCheckOperation.Request.TransType.RPC;
        				request.ipAddress = AndroidUtils.getIpAddress();

        				getActivity().startService(OperationIntentFactory.
        						createIntent(getActivity().getApplicationContext(), request));
        			} else {
        				String progressMessage = getString(R.string.um_settings_passcode_remove_progress_dialog_text);
        				Bundle data = new Bundle();
        				data.putString("dialog_fragment_message", progressMessage);
        				DialogFragment progress = (DialogFragment) Fragment.instantiate(
        						getActivity(),
        						NfcuProgressDialogFragment.class.getName(),
        						data);

        				// Show the progress dialog while the passcode is removed.
        				progress.show(getFragmentManager(), "progress");

        				// DeletePasscodeBroadcastReceiver dismisses this dialog when the reply
        				// arrives.
        				callDeletePasscode();
        			}
        		}
        	}
        });

        return settingsView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.nav_settings);
    }

    @Override
    public void onResume() {
    	super.onResume();
    	
    	// Paired with AnalyticsTracker.stopActivity in onPause.
    	AnalyticsTracker.startActivity(getActivity());
    	AnalyticsTracker.trackPageView(getActivity(), "m:and:setting");

    	setupView();
    	// Re-applies the passcode views from the current flag and session state, which
    	// onActivityResult or a receiver may have changed.
    	setupPasscodeSettings();
    	
        // Registers each receiver with a permission that the broadcaster must hold and with no
        // handler, so onReceive runs on the main thread and can touch views. Replies broadcast
        // while the fragment is paused are not delivered here.
        getActivity().registerReceiver(enrollmentCheckReceiver, enrollmentCheckFilter,
                "com.ralnetra.android.perm.USES_REST", null);
    	getActivity().registerReceiver(eligibleAccountsReceiver, eligibleAccountsFilter,
    			"com.ralnetra.android.perm.USES_REST", null);
    	getActivity().registerReceiver(deletePasscodeReceiver, deletePasscodeFilter,
    			"com.ralnetra.android.perm.USES_REST", null);
    	getActivity().registerReceiver(mfaRiskCheckReceiver, mfaRiskCheckFilter,
    			"com.ralnetra.android.perm.USES_REST", null);
    	getActivity().registerReceiver(checkStatusReceiver, checkStatusFilter,
    			"com.ralnetra.android.perm.USES_REST", null);
    }

    @Override
    public void onPause() {
    	super.onPause();
    	AnalyticsTracker.stopActivity();

    	// Must unregister exactly the receivers registered in onResume; unregistering one that is
    	// not registered throws IllegalArgumentException.
    	getActivity().unregisterReceiver(enrollmentCheckReceiver);
    	getActivity().unregisterReceiver(eligibleAccountsReceiver);
    	getActivity().unregisterReceiver(deletePasscodeReceiver);
    	getActivity().unregisterReceiver(mfaRiskCheckReceiver);
    	getActivity().unregisterReceiver(checkStatusReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Continues the action that an MFA challenge or the edit screen interrupted. APC and CPC
    	// failures need no cleanup, because the risk-check receiver already dismissed their
    	// progress dialog.
    	switch (requestCode) {
    	case MFA_CHALLENGE_ACTIVITY_APC:
    	case MFA_CHALLENGE_ACTIVITY_CPC:
    		if (resultCode == Activity.RESULT_OK) {
    			callEditPasscode();
    		}
    		break;
    	case MFA_CHALLENGE_ACTIVITY_RPC:
    		if (resultCode == Activity.RESULT_OK) {
    			// The progress dialog shown before the RPC challenge is still up;
    			// DeletePasscodeBroadcastReceiver dismisses it.
    			callDeletePasscode();
    		} else {
				// A cancelled RPC challenge leaves that dialog with nothing to dismiss it, so it
				// is removed here. commitAllowingStateLoss avoids an IllegalStateException,
				// because onActivityResult can run before the fragment's state is restored.
				DialogFragment dialog = (DialogFragment)
					      getFragmentManager().findFragmentByTag("progress");
				if (dialog != null) {
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.remove(dialog);
					ft.commitAllowingStateLoss();
				}
    		}
    		break;
    	case PASSCODE_EDIT_ACTIVITY:
    		if (resultCode == Activity.RESULT_OK) {
    			// A successful edit means a passcode now exists, so removal becomes possible and
    			// the checkbox is re-enabled.
    			passcodeEnabled = true;
    			setupPasscodeSettings();
    		}
    		break;
    	default:
    		super.onActivityResult(requestCode, resultCode, data);
    		break;
    	}
    }

    private void setupView() {
        // Any failure to read package info is only logged, and the version text is left as
        // inflated.
        try {
            PackageInfo pi = AndroidUtils.getPackageInfo(getActivity().
            		getApplicationContext());
            versionTextView.setText(getString(R.string.settings_version, " v" + pi.versionName));
        } catch (Exception e) {
            Log.e(TAG, "Error getting package info", e);
        }

        boolean qliEnabled = false;
        if (SharedPreferencesUtil.retrieveCredential(getActivity().getApplicationContext()) != null) {
        	qliEnabled = true;
        }

        // The saved-user-ID row is active only with a session id, a stored credential and a
        // non-guest session. For example, a guest session with a stored credential shows the user
        // name in grey with the row disabled.
        boolean sessionCheckAuthenticatedQli = false;
        if (sessionManager.isSessionIdSet() && qliEnabled && !sessionManager.isGuest()) {
            sessionCheckAuthenticatedQli = true;
        }

        savedUserIDClickableLayout.setClickable(sessionCheckAuthenticatedQli);
        savedUserIDArrowImageView.setVisibility(sessionCheckAuthenticatedQli ? View.VISIBLE : View.INVISIBLE);
        savedUserIDTextView.setTextColor(sessionCheckAuthenticatedQli ? getResources().getColor(R.color.black): getResources().getColor(R.color.nfcu_light_grey));
        savedUserIDLabelTextView.setTextColor(sessionCheckAuthenticatedQli ? getResources().getColor(R.color.black): getResources().getColor(R.color.nfcu_light_grey));
        // The stored user name shows whenever a credential exists, even when the row is disabled.
        if (qliEnabled) {
            savedUserIDTextView.setText(SharedPreferencesUtil.retrieveUserName(getActivity().getApplicationContext()));
        } else {
        	savedUserIDTextView.setText(getString(R.string.not_available_text));
        }
    }

    /**
     * Applies the same session and credential test as setupView to the passcode row. The checkbox
     * is checked and enabled only when that test passes and passcodeEnabled is true. For example,
     * with the test passing and no passcode, the row is clickable, the box is unchecked and
     * disabled, and the bullets read as none.
     */
    public void setupPasscodeSettings() {
    	boolean qliEnabled = false;
        if (SharedPreferencesUtil.retrieveCredential(getActivity().getApplicationContext()) != null) {
        	qliEnabled = true;
        }
    	
    	boolean sessionCheckAuthenticatedQli = false;

    	if(sessionManager.isSessionIdSet() && qliEnabled && !sessionManager.isGuest()) {
    		sessionCheckAuthenticatedQli = true;
    	}
    	
    	passcodeEditContainer.setClickable(sessionCheckAuthenticatedQli);
    	passcodeEditArrowImageView.setVisibility(sessionCheckAuthenticatedQli ? View.VISIBLE : View.INVISIBLE);
    	passcodeEditBulletTextView.setVisibility(sessionCheckAuthenticatedQli ? View.VISIBLE : View.INVISIBLE);
    	passcodeEnabledCheckbox.setChecked(sessionCheckAuthenticatedQli && passcodeEnabled);
    	passcodeEnabledCheckbox.setEnabled(sessionCheckAuthenticatedQli && passcodeEnabled);
    	passcodeEnabledTextView.setTextColor(sessionCheckAuthenticatedQli && passcodeEnabled ? getResources().getColor(R.color.black): getResources().getColor(R.color.nfcu_light_grey));
    	passcodeTextView.setTextColor(sessionCheckAuthenticatedQli ? getResources().getColor(R.color.black): getResources().getColor(R.color.nfcu_light_grey));

    	// The bullet text follows only the flag, though it is hidden whenever the session test
    	// fails.
    	if (passcodeEnabled) {
    		passcodeEditBulletTextView.setText(R.string.um_settings_passcode_enabled_bullets);
    	} else {
    		passcodeEditBulletTextView.setText(R.string.um_settings_passcode_disabled_none_text);
    	}
    }

    /**
     * Opens the edit screen for a result under PASSCODE_EDIT_ACTIVITY, passing the current flag
     * and the request code as extras; onActivityResult handles the return.
     */
    public void callEditPasscode() {
    	Intent forward = new Intent(getActivity(), PasscodeEditActivity.class);
    	forward.putExtra("com.ralnetra.android.EXTRA_UM_PASSCODE_ENABLED", passcodeEnabled);
    	forward.putExtra("com.ralnetra.android.EXTRA_UM_PASSCODE_EDIT_FOR_RESULT", PASSCODE_EDIT_ACTIVITY);

    	startActivityForResult(forward, PASSCODE_EDIT_ACTIVITY);
    }

    /**
     * Sends a delete request only with a session id and a stored credential. Without both, no
     * request goes out and no delete broadcast follows.
     */
    public void callDeletePasscode() {
    	boolean qliEnabled = false;
        if (SharedPreferencesUtil.retrieveCredential(getActivity().getApplicationContext()) != null) {
        	qliEnabled = true;
        }

    	if (sessionManager.isSessionIdSet() && qliEnabled) {
    		Credential credential = SharedPreferencesUtil.retrieveCredential
					(getActivity().getApplicationContext());

    		// The credential id identifies whose passcode is deleted;
    		// DeletePasscodeBroadcastReceiver handles the reply.
    		DeletePasscodeOperation.Request deletePasscodeRequest= new DeletePasscodeOperation.Request();
    		deletePasscodeRequest.credentialId = credential.getCredentialId();

    		Intent intent = OperationIntentFactory.createIntent
					(getActivity().getApplicationContext(), deletePasscodeRequest);
    		getActivity().startService(intent);
    	}
    }

    @Override
    public void hardStopReached() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogFragment dialog = dialogFactory.createGenericNetworkDialog();
                dialog.show(getFragmentManager(), "alert");
            }
        });
    }

    /**
     * Handles the enrollment-check reply for the deposits entry. It reads the reply from the
     * application-level store rather than from the broadcast intent.
     */
    private class EnrollmentCheckBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            EnrollmentCheckOperation.Response response = OperationIntentFactory
                    .getRestResponse((NFCUApplication) context.getApplicationContext(), 
                    		EnrollmentCheckOperation.Response.class);

            if (response.enrollmentCheck.status == Operation.ResponsePayload.Status.SUCCESS) {
            	// Boolean.TRUE.equals treats a null flag as no fee. When a fee applies, the
            	// progress dialog stays up while FeeEligibleAccountsOperation is started.
            	if (Boolean.TRUE.equals(response.enrollmentCheck.data.isFeeApplicable)) {
            		FeeEligibleAccountsOperation.Request request = new FeeEligibleAccountsOperation.Request();
            		getActivity().startService(OperationIntentFactory.
            				createIntent(getActivity().getApplicationContext(), request));
            	} else {
            		AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");
                    Intent forward = new Intent(getActivity(), DepositsSettingsActivity.class);
                    startActivity(forward);
            	}
            } else {
            	AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");
            	// A failed check still opens deposits settings when the profile says NOT_ELIGIBLE;
            	// any other failure shows an alert built from the response.
            	if (profile.getMobileDepositsStatus() == EnrollmentStatus.NOT_ELIGIBLE) {
            		Intent forward = new Intent(getActivity(), DepositsSettingsActivity.class);
                    startActivity(forward);
            	} else {
                    DialogFragment dialog = dialogFactory.createDialog(response);
                    dialog.show(getFragmentManager(), "alert");
            	}
            }
        }
    }

    /**
     * Handles the fee-eligible accounts reply started from the deposits click. It dismisses the
     * progress dialog before either navigating or alerting.
     */
    private class EligibleAccountsBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            EligibleAccountsOperation.Response eligibleAccountsResponse =
                    OperationIntentFactory.getRestResponse(
                    		(NFCUApplication) context.getApplicationContext(), 
                    		EligibleAccountsOperation.Response.class);

            AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

            if (eligibleAccountsResponse.eligibleAccounts.status == Operation.ResponsePayload.Status.SUCCESS) {
                Intent forward = new Intent(getActivity(), DepositsSettingsActivity.class);
                startActivity(forward);
            } else {
                DialogFragment dialog = dialogFactory.createDialog(eligibleAccountsResponse);
                dialog.show(getFragmentManager(), "alert");
            }
        }
    }

    /**
     * On success, sets the views directly to the no-passcode state and clears the flag. The result
     * matches what setupPasscodeSettings shows when passcodeEnabled is false.
     */
    private class DeletePasscodeBroadcastReceiver extends BroadcastReceiver {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		DeletePasscodeOperation.Response deletePasscodeResponse =
                    OperationIntentFactory.getRestResponse(
                    		(NFCUApplication) context.getApplicationContext(), 
                    		DeletePasscodeOperation.Response.class);

            AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

            if (deletePasscodeResponse.deletePasscode.status == Operation.ResponsePayload.Status.SUCCESS) {
            	passcodeEditBulletTextView.setText(R.string.um_settings_passcode_disabled_none_text);
            	passcodeEnabledCheckbox.setEnabled(false);
            	passcodeEnabledCheckbox.setChecked(false);
            	passcodeEnabledTextView.setTextColor(getResources().getColor(R.color.nfcu_light_grey));
            	passcodeEnabled = false;
            } else {
                DialogFragment dialog = dialogFactory.createDialog(deletePasscodeResponse);
                dialog.show(getFragmentManager(), "alert");
            }
    	}
    }
    
    /**
     * Handles every MFA risk-check reply. The progress dialog is dismissed first, so any branch
     * that continues must show its own.
     */
    private class MFARiskCheckBroadcastReceiver extends BroadcastReceiver {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

    		final MFARiskCheckOperation.Response response =
    				OperationIntentFactory.getRestResponse((NFCUApplication)context.getApplicationContext(),
    						MFARiskCheckOperation.Response.class);

    		// The transaction type comes from the original request stored for this intent. If that
    		// request is not a risk-check request, transType stays null; a success then does
    		// nothing, and an AA05 failure starts no challenge.
    		Parcelable transType = null;
    		Operation.OperationRequest originalRequest = OperationIntentFactory.
    				getRestRequest((NFCUApplication) context.getApplicationContext(), intent.getExtras());

    		if (originalRequest instanceof MFARiskCheckOperation.Request) {
    			transType = ((MFARiskCheckOperation.Request) originalRequest).transType;
    		}

    		if (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
    			// APC and CPC both lead to the edit screen; RPC leads to deletion under a new
    			// progress dialog.
    			if (transType == MFARiskCheckOperation.Request.TransType.APC) {
    				callEditPasscode();
    			} else if (transType == MFARiskCheckOperation.Request.TransType.CPC) {
    				callEditPasscode();
    			} else if (transType == MFARiskCheckOperation.Request.TransType.RPC) {
    				String progressMessage = getString(R.string.um_settings_passcode_remove_progress_dialog_text);
    				Bundle data = new Bundle();
    				data.putString("dialog_fragment_message", progressMessage);
    				DialogFragment progress = (DialogFragment) Fragment.instantiate(
    						getActivity(),
    						NfcuProgressDialogFragment.class.getName(),
    						data);

    				// Show the progress dialog while the passcode is removed.
    				progress.show(getFragmentManager(), "progress");
    				callDeletePasscode();
    			}
    		} else { 
    			// Only the first error's code is examined. An empty error array leaves it null,
    			// which falls through to the generic alert.
    			String errorCode = null;
    			if (response.riskCheck.errors.length > 0) {
    				errorCode = response.riskCheck.errors[0].errorCode;
    			}
    			if (Log.isLoggable(TAG, Log.DEBUG)) {
    				Log.d(TAG, "Unsuccessful receipt MFA Risk Check, received error code: " + errorCode);
    			}

    			// AA05 means a challenge activity must run; the request code picks the
    			// onActivityResult branch. For example, RPC with AA05 uses code 3002, shows a
    			// progress dialog, and on RESULT_OK calls callDeletePasscode.
    			if (TextUtils.equals("AA05", errorCode)) {
    				if (Log.isLoggable(TAG, Log.DEBUG)) {
    					Log.d(TAG, "MFARiskCheckOperation.Response failure, requires MFA for member; invoking activity");
    				}

    				int requestCode = -1;

    				if (transType == MFARiskCheckOperation.Request.TransType.APC) {
    					requestCode = MFA_CHALLENGE_ACTIVITY_APC;
    				} else if (transType == MFARiskCheckOperation.Request.TransType.CPC) {
    					requestCode = MFA_CHALLENGE_ACTIVITY_CPC;
    				} else if (transType == MFARiskCheckOperation.Request.TransType.RPC) {
    					requestCode = MFA_CHALLENGE_ACTIVITY_RPC;
    				}

    				if (transType != null) {
    					if (requestCode == MFA_CHALLENGE_ACTIVITY_RPC) {
    						String progressMessage = getString(R.string.um_settings_passcode_remove_progress_dialog_text);
    						Bundle data = new Bundle();
    						data.putString("dialog_fragment_message", progressMessage);
    						DialogFragment progress = (DialogFragment) Fragment.instantiate(
    								getActivity(),
    								NfcuProgressDialogFragment.class.getName(),
    								data);

    						// Keep a progress dialog up during the challenge; it is removed if the challenge is cancelled.
    						progress.show(getFragmentManager(), "progress");
    					}

    					// The challenge activity gets the transaction type as an extra so it
    					// challenges the same type that was checked.
    					Intent forward = new Intent(getActivity().getApplicationContext(), MFARiskChallengeActivity.class);
    					forward.putExtra("com.navyfedral.android.EXTRA_MFA_TRANS_TYPE", transType);

    					startActivityForResult(forward, requestCode);
    				}
    			} else {
    				DialogFragment dialog = dialogFactory.createDialog(response);
    				dialog.show(getFragmentManager(), "alert");
    			}
    		}
    	}
    }
    
    /**
     * Stores the reply in checkStatusResponse and dismisses the progress dialog. On success, the
     * passcode flag comes from the reply and the views are refreshed; otherwise an alert is shown.
     */
    private class CheckStatusBroadcastReceiver extends BroadcastReceiver {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		checkStatusResponse = OperationIntentFactory
    				.getRestResponse((NFCUApplication) context.getApplicationContext(), 
    						CheckStatusOperation.Response.class);

    		AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

    		if (checkStatusResponse.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
    			passcodeEnabled = checkStatusResponse.checkStatus.data.passcode;
    			setupPasscodeSettings();
    		} else {
    			DialogFragment dialog = dialogFactory.createDialog(checkStatusResponse);
                dialog.show(getFragmentManager(), "alert");
    		}
    	}
    }
}
