/*
 * Shows the remembered user's id on a selection screen. Tapping the id either opens the accounts
 * section, when a session is already set, or asks the server for the stored credential's status
 * and routes to the matching login screen. onCreate builds both broadcast receivers and their
 * filters, onResume registers them under the USES_REST permission and onPause unregisters them, so
 * replies are handled only while the fragment is resumed. The check-status request is started as a
 * service intent, and its reply comes back through CheckStatusBroadcastReceiver, which dismisses
 * the progress dialog and replaces this fragment according to the status, passcode flag and error
 * codes. setUpMobileIdSelectionViewDetails chooses which views show when the view is created.
 */
package com.ralnetra.android.auth.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.rest.StatusDetail;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.util.SharedPreferencesUtil;
import com.ralnetra.android.creditcard.view.CreditCardApplicationRedirector;
import com.ralnetra.android.dialog.fragment.ContactUsDialogFragment;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.home.adapter.DrawerAdapter;
import com.ralnetra.android.manager.session.SessionManager;
import com.ralnetra.android.profile.rest.CheckStatusOperation;
import com.fentelor.mvip.Credential;

public class UserSelectFragment extends LoginFragment {

    private BroadcastReceiver creditCardReceiver;

    private IntentFilter creditCardFilter;

    private CreditCardApplicationRedirector ccRedirector;

    private IntentFilter checkStatusFilter;

    private BroadcastReceiver checkStatusReceiver;

    private TextView misUseDifferentUserTextView;

    private TextView misUserIdTextView;

    private ImageView misPromoImage;

    private View divider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The redirector is built with this fragment and supplies its own receiver and filter for
        // the promo flow; clicking the promo image calls its updateContent.
        ccRedirector = new CreditCardApplicationRedirector(this);
        creditCardReceiver = ccRedirector.getInstanceCreditCardReceiver();
        creditCardFilter = ccRedirector.getCreditCardFilter();

        checkStatusReceiver = new CheckStatusBroadcastReceiver();
        // Matches the broadcast for CheckStatusOperation responses; OperationIntentFactory also
        // builds the request intent in the user id click handler, so request and filter come from
        // the same factory.
        checkStatusFilter = OperationIntentFactory.createIntentFilter(CheckStatusOperation.Response.class);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the superclass is ignored; only the selection layout inflated below
        // is returned.
        super.onCreateView(inflater, container, savedInstanceState);

        View userSelectView = inflater.inflate(R.layout.mobile_id_selection_view, container, false);

        divider = userSelectView.findViewById(R.id.divider);

        misPromoImage = (ImageView) userSelectView.findViewById(R.id.promoImage);
        misPromoImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ccRedirector.updateContent();
            }

        });

        misUserIdTextView = (TextView) userSelectView.findViewById(R.id.userIdTextView);
        misUserIdTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a session already set no server call is made: the drawer position of the
                // accounts title is looked up and passed to moveForward.
                SessionManager sessionManager = ((NFCUApplication) getActivity().getApplication()).getSessionManager();
                if (sessionManager.isSessionIdSet()) {
                    int position = DrawerAdapter.getTitlePosition(R.string.nav_accounts);
                    moveForward(position);
                }
                else {
                    // CheckStatusBroadcastReceiver dismisses the dialog tagged "progress" when the
                    // response arrives.
                    displayProgressDialog(getString(R.string.check_status_dialog_text),
                            90000);
                    // credentialId stays null when no credential is saved, and the request is
                    // still sent with that null id.
                    String credentialId = null;
                    Credential credential = SharedPreferencesUtil
                            .retrieveCredential(getActivity().getApplicationContext());
                    if (credential != null) {
                        credentialId = credential.getCredentialId();
                    }
                    CheckStatusOperation.Request request = new CheckStatusOperation.Request();
                    request.credentialId = credentialId;
                    Intent intent = OperationIntentFactory.createIntent(getActivity().getApplicationContext(),
                            request);
                    // The reply comes back as a broadcast, which checkStatusReceiver catches only
                    // between onResume and onPause.
                    getActivity().startService(intent);
                }
            }
        });

        misUseDifferentUserTextView = (TextView) userSelectView.findViewById(R.id.useDifferentUserTextView);
        misUseDifferentUserTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching user opens the standard login with true as the second argument and
                // ACTIVE status, the same arguments the RM07 failure path uses.
                UserSelectFragment.this.replaceFragment(StandardLoginFragment.newInstance(null, true,
                        CheckStatusOperation.Response.Payload.Data.UserStatus.ACTIVE));
            }

        });
        // Must run after every findViewById above, because it sets visibility and text on those
        // fields.
        setUpMobileIdSelectionViewDetails();

        return userSelectView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only senders holding the USES_REST permission can reach these receivers. Each register
        // here pairs with an unregister in onPause, and unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        getActivity().registerReceiver(creditCardReceiver, creditCardFilter, "com.ralnetra.android.perm.USES_REST", null);
        getActivity().registerReceiver(checkStatusReceiver, checkStatusFilter, "com.ralnetra.android.perm.USES_REST", null);
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().unregisterReceiver(creditCardReceiver);
        getActivity().unregisterReceiver(checkStatusReceiver);
    }

    /**
     * Does nothing, so a call to clear leaves this screen unchanged whatever resetFocus is.
     */
    @Override
    protected void clear(boolean resetFocus) {
        return;
    }

    private void setUpMobileIdSelectionViewDetails() {
        SessionManager sessionManager = ((NFCUApplication) getActivity().getApplication()).getSessionManager();
        // With a session, the promo image shows and the switch-user link and divider are hidden;
        // without one it is the reverse.
        if (sessionManager.isSessionIdSet()) {
            misPromoImage.setVisibility(View.VISIBLE);
            misUseDifferentUserTextView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        else {
            misPromoImage.setVisibility(View.GONE);
            misUseDifferentUserTextView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
        // Prefers the profile manager's user name and falls back to the one stored in shared
        // preferences when it is null or empty.
        if (!TextUtils.isEmpty(getProfileManager().getUserName())) {
            misUserIdTextView.setText(getProfileManager().getUserName());
        }
        else {
            misUserIdTextView.setText(SharedPreferencesUtil.retrieveUserName(getActivity().getApplicationContext()));
        }

    }

    /**
     * Reads the reply through OperationIntentFactory.getRestResponse rather than from the intent.
     * A null response only dismisses the progress dialog.
     */
    private class CheckStatusBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            CheckStatusOperation.Response response = OperationIntentFactory.getRestResponse((NFCUApplication) context
                    .getApplicationContext(), CheckStatusOperation.Response.class);
            // Dismissed before any branch is chosen, so the dialog closes whichever branch runs,
            // including a null response.
            AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");
            if (response != null) {
                StatusDetail[] statusDetails = response.checkStatus.data.statusDetails;
                // Success with no status details: passcode set and ACTIVE opens PasscodeFragment,
                // passcode set with any other status opens standard login with that status, and no
                // passcode opens QLIFragment.
                if ((response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS)
                        && (statusDetails == null || statusDetails.length == 0)) {
                    Fragment fragment = null;
                    boolean passcode = response.checkStatus.data.passcode;
                    if (passcode) {
                        CheckStatusOperation.Response.Payload.Data.UserStatus userStatus
                          = response.checkStatus.data.userStatus;
                        if (userStatus == CheckStatusOperation.Response.Payload.Data.UserStatus.ACTIVE) {
                            fragment = new PasscodeFragment();
                        }
                        else {
                            fragment = StandardLoginFragment.newInstance(null, false, userStatus);
                        }

                    }
                    else {
                        fragment = new QLIFragment();
                    }
                    UserSelectFragment.this.replaceFragment(fragment);
                }
                else if ((response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS)
                        && (statusDetails != null && statusDetails.length > 0)
                        && (statusDetails[0].statusCode.equals("RM05"))) {
                    // Success whose first status detail has code RM05 shows that detail's message
                    // in a dialog with the locked title, then opens standard login with the
                    // returned user status. Only the first detail is examined.
                    String errorMsg = statusDetails[0].statusMsg;
                    Bundle args = new Bundle();
                    args.putString("dialog_fragment_title",
                            getString(R.string.check_status_failure_qli_locked_dialog_title));
                    args.putString("dialog_fragment_message", errorMsg);
                    DialogFragment dialog;
                    // Devices with telephony get ContactUsDialogFragment and others get
                    // OkDialogFragment; both receive the same title and message arguments.
                    if (AndroidUtils.isTelephonySupported(getActivity())) {
                        dialog = (DialogFragment) Fragment.instantiate(getActivity(), ContactUsDialogFragment.class
                                .getName(), args);
                    }
                    else {
                        dialog = (DialogFragment) Fragment.instantiate(getActivity(), OkDialogFragment.class.getName(),
                                args);
                    }
                    dialog.show(getFragmentManager(), "alert");

                    Fragment fragment = null;
                    CheckStatusOperation.Response.Payload.Data.UserStatus userStatus
                        = response.checkStatus.data.userStatus;
                    fragment = StandardLoginFragment.newInstance(null, false, userStatus);
                    UserSelectFragment.this.replaceFragment(fragment);

                }
                else if ((response.getPayload().status == Operation.ResponsePayload.Status.FAILED) && (response.getPayload().errors != null)
                        && (response.getPayload().errors.length > 0)
                        && (response.getPayload().errors[0].errorCode.equals("RM01")
                                || response.getPayload().errors[0].errorCode.equals("RM07"))) {
                    // Failure whose first error is RM01 or RM07 shows the factory dialog and opens
                    // standard login with ACTIVE status. The second argument is true only for
                    // RM07; for example, RM01 passes false.
                    DialogFragment dialog = getDialogFactory().createDialog(response);
                    dialog.show(getFragmentManager(), "alert");
                    Fragment fragment = StandardLoginFragment.newInstance(null,
                            response.getPayload().errors[0].errorCode.equals("RM07"),
                            CheckStatusOperation.Response.Payload.Data.UserStatus.ACTIVE);
                    UserSelectFragment.this.replaceFragment(fragment);
                }
                else {
                    // Any other response, such as a failure with a different code or with no
                    // errors, only shows the factory dialog and leaves this screen in place.
                    DialogFragment dialog = getDialogFactory().createDialog(response);
                    dialog.show(getFragmentManager(), "alert");
                }
            }

        }
    }

}
