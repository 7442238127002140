/*
 * Drives the transfers home screen. Depending on the profile's transfer permission, it shows
 * either a menu of transfer actions or a disabled panel with a contact button, inside the
 * fragment's root FrameLayout. Each menu tap that needs data shows a progress dialog tagged
 * "progress" and starts a background REST operation through startService. The result comes back as
 * a broadcast to one of the inner receivers, which dismisses the dialog, reads the stored response
 * and opens the next activity or an alert. Member-to-member and ACH transfers first pass an MFA
 * risk check; code AA05 starts a challenge activity, and onActivityResult resumes the same step on
 * success. Shared state lives in the RestManager cache, the balanceTransfer flag and the static
 * setters of ManageTransferAccountsListAdapter.
 */
package com.ralnetra.android.transfers.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.activity.MFARiskChallengeActivity;
import com.ralnetra.android.auth.rest.MFARiskCheckOperation;
import com.ralnetra.android.banking.rest.TransactionType;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.rest.StatusDetail;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.creditcard.view.CreditCardApplicationRedirector;
import com.ralnetra.android.dialog.fragment.ContactUsDialogFragment;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.dialog.fragment.PositiveNegativeDialogFragment;
import com.ralnetra.android.manager.mfa.FeatureStatus;
import com.ralnetra.android.manager.mfa.MFAManager;
import com.ralnetra.android.manager.profile.ProfileManager;
import com.ralnetra.android.manager.rest.CacheKey;
import com.ralnetra.android.manager.rest.RestManager;
import com.ralnetra.android.model.Account;
import com.ralnetra.android.model.AccountType;
import com.ralnetra.android.transfers.activity.BalanceTransferDetailsActivity;
import com.ralnetra.android.transfers.activity.FutureTransfersActivity;
import com.ralnetra.android.transfers.activity.ManageTransferAccountsActivity;
import com.ralnetra.android.transfers.activity.MemberToMemberAccountTypeSelectionActivity;
import com.ralnetra.android.transfers.activity.TransferDetailsACHActivity;
import com.ralnetra.android.transfers.activity.TransferDetailsInternalActivity;
import com.ralnetra.android.transfers.activity.TransferDetailsM2MActivity;
import com.ralnetra.android.transfers.activity.TransferType;
import com.ralnetra.android.transfers.adapter.ManageTransferAccountsListAdapter;
import com.ralnetra.android.transfers.rest.ACHAccountListOperation;
import com.ralnetra.android.transfers.rest.FutureTransfersOperation;
import com.ralnetra.android.transfers.rest.M2MTransferEligibleAccountsOperation;
import com.ralnetra.android.transfers.rest.MemberAccountListOperation;
import com.ralnetra.android.transfers.rest.Transfer;
import com.ralnetra.android.transfers.rest.TransferEligibleAccountsOperation;
import com.ralnetra.android.transfers.util.TransferUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements NfcuProgressDialogFragment.HardStopListener. Its hardStopReached shows a network
 * alert and reinstalls every menu click handler, because most taps remove their own handler while
 * a request is pending.
 */
public class TransferHomeFragment extends NFCUFragment implements
        NfcuProgressDialogFragment.HardStopListener {

    public static final String TAG = AndroidUtils
            .createTag(TransferHomeFragment.class);

    /**
     * Request codes passed to startActivityForResult for the MFA challenge. Each maps one
     * risk-check TransType (MMT, MMN, ACH), so onActivityResult knows which follow-up call to run
     * once the challenge returns RESULT_OK.
     */
    private static final int MFA_CHALLENGE_ACTIVITY_MMT = 2000;
    private static final int MFA_CHALLENGE_ACTIVITY_MMN = 2001;
    private static final int MFA_CHALLENGE_ACTIVITY_ACH = 2002;
    /**
     * Boolean extra put on ACHAccountListOperation request intents and read back in
     * ACHListAccountsBroadcastReceiver. True means the ACH list was fetched for the
     * manage-accounts screen; false means it was fetched to start an ACH transfer.
     */
    private static final String EXTRA_NAV_TO_ACCOUNTS = "com.ralnetra.android.transfers.fragment.to_accounts";

    /**
     * Menu entries on the home view. Most of them clear their own click listener when tapped and
     * get a fresh one from the matching addOnClickListener method once the response arrives or the
     * hard stop fires. This stops a second tap from starting a second request while the first is
     * pending.
     */
    private TextView reviewScheduledTransfersTextView;
    private TextView transferBetweenYourAccountsTextView;
    private TextView transfertoAnotherMemberTextView;
    private TextView achTransferTextView;
    private TextView ccBalanceTransferTextView;
    private TextView viewAddedMembersTextView;
    /**
     * Set by the two menu taps that lead to TransferEligibleAccountsOperation and read by
     * EligableAccountsBroadcastReceiver. Both entries share one operation and one receiver, so
     * this flag picks the internal transfer screen (false) or the balance transfer screen (true).
     */
    private boolean balanceTransfer = false;

    private ImageView promoImage;

    /**
     * Each receiver is paired with a filter built from one operation Response class, so a receiver
     * only sees broadcasts for its own operation. The pairs are registered in onResume and
     * unregistered in onPause.
     */
    private IntentFilter eligableAccountsFilter;
    private BroadcastReceiver eligableAccountsReceiver;
    private IntentFilter m2mEligableAccountsFilter;
    private BroadcastReceiver m2mEligableAccountsReceiver;
    private IntentFilter mfaRiskCheckFilter;
    private BroadcastReceiver mfaRiskCheckReceiver;
    private IntentFilter m2mlistAccountsFilter;
    private BroadcastReceiver m2mlistAccountsReceiver;
    private IntentFilter achlistAccountsFilter;
    private BroadcastReceiver achlistAccountsReceiver;
    private IntentFilter futureTransfersFilter;
    private BroadcastReceiver futureTransfersReceiver;

    /**
     * Supplied by CreditCardApplicationRedirector rather than built here, but registered and
     * unregistered together with the other receivers.
     */
    private IntentFilter creditCardFilter;
    private BroadcastReceiver creditCardReceiver;

    private ResponseAlertDialogFactory dialogFactory;

    private ProfileManager profile;
    private RestManager restMgr;

    /**
     * Only one of these is attached to the root at a time. onResume chooses between them through
     * showView according to profile.isTransfersAllowed().
     */
    private View transferHomeView;
    private View transferTombstoneView;

    /**
     * The count stays hidden behind the progress view until either cached future transfers or a
     * FutureTransfersOperation response supplies a value.
     */
    private TextView futureTransfersCounter;
    private View futureTransProgress;

    private CreditCardApplicationRedirector ccRedirector;

    /**
     * Fetches the profile and REST managers from the application and builds every receiver and
     * filter once. The layout does not exist yet, so nothing here touches views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        profile = ((NFCUApplication) getActivity().getApplication())
                .getProfileManager();
        restMgr = ((NFCUApplication) getActivity().getApplication())
                .getRestManager();
        eligableAccountsReceiver = new EligableAccountsBroadcastReceiver();
        eligableAccountsFilter = OperationIntentFactory
                .createIntentFilter(TransferEligibleAccountsOperation.Response.class);
        m2mEligableAccountsReceiver = new M2MEligableAccountsBroadcastReceiver();
        m2mEligableAccountsFilter = OperationIntentFactory
                .createIntentFilter(M2MTransferEligibleAccountsOperation.Response.class);
        mfaRiskCheckReceiver = new MFARiskCheckBroadcastReceiver();
        mfaRiskCheckFilter = OperationIntentFactory
                .createIntentFilter(MFARiskCheckOperation.Response.class);
        m2mlistAccountsReceiver = new M2MListAccountsBroadcastReceiver();
        m2mlistAccountsFilter = OperationIntentFactory
                .createIntentFilter(MemberAccountListOperation.Response.class);
        achlistAccountsReceiver = new ACHListAccountsBroadcastReceiver();
        achlistAccountsFilter = OperationIntentFactory
                .createIntentFilter(ACHAccountListOperation.Response.class);
        futureTransfersReceiver = new FutureTransfersBroadcastReceiver();
        futureTransfersFilter = OperationIntentFactory
                .createIntentFilter(FutureTransfersOperation.Response.class);

        // The redirector receives this fragment. It provides the credit card receiver and filter
        // used below, and the updateContent call made from the promo image touch handler.
        ccRedirector = new CreditCardApplicationRedirector(this);
        creditCardReceiver = ccRedirector.getInstanceCreditCardReceiver();
        creditCardFilter = ccRedirector.getCreditCardFilter();

        // Builds alert dialogs both from REST responses and from title and message pairs; every
        // error and notice on this screen goes through it.
        dialogFactory = new ResponseAlertDialogFactory(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The returned view is the empty container from transfer_fragment. The home and tombstone
        // layouts are inflated separately and attached later by showView, whose cast needs this
        // root to be a FrameLayout.
        View view = inflater.inflate(R.layout.transfer_fragment, null, false);
        transferHomeView = inflater.inflate(R.layout.transfer_home_view,
                container, false);

        promoImage = (ImageView) transferHomeView.findViewById(R.id.promoImage);

        reviewScheduledTransfersTextView = (TextView) transferHomeView
                .findViewById(R.id.reviewScheduledTransfersTextView);
        // Each menu view gets its listener right after lookup. The same methods are called again
        // later to restore a listener that a tap removed.
        addOnClickListenerToReviewScheduledTransfersView();

        transferBetweenYourAccountsTextView = (TextView) transferHomeView
                .findViewById(R.id.transferBetweenAccountsTextView);
        addOnClickListenerToTransferBetweenYourAccountsView();

        transfertoAnotherMemberTextView = (TextView) transferHomeView
                .findViewById(R.id.transferToAnotherMemberTextView);
        addOnClickListenerToTransferToAnotherMemberView();

        achTransferTextView = (TextView) transferHomeView
                .findViewById(R.id.achTransferTextView);
        addOnClickListenerToAchTransferView();

        ccBalanceTransferTextView = (TextView) transferHomeView
                .findViewById(R.id.balanceTransferTextView);
        addOnClickListenerToBalanceTransferView();

        viewAddedMembersTextView = (TextView) transferHomeView
                .findViewById(R.id.viewAddedMembersTextView);
        addOnClickListenerToViewAddedMembersView();

        futureTransProgress = (View) transferHomeView
                .findViewById(R.id.futureTransferProgress);
        futureTransfersCounter = (TextView) transferHomeView
                .findViewById(R.id.futureTransfersCount);

        // Inflated alongside the home view so that onResume can swap to it without inflating again
        // when transfers are not allowed.
        transferTombstoneView = inflater.inflate(R.layout.tombstone_view,
                container, false);

        Button tombstoneButton = (Button) transferTombstoneView
                .findViewById(R.id.button);
        tombstoneButton.setText(getString(R.string.info_dialog_contact_us_item_text));
        tombstoneButton.setVisibility(View.VISIBLE);
        tombstoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On devices with telephony the button dials directly with ACTION_CALL, which on
                // Android needs the CALL_PHONE permission. Without telephony the number is only
                // shown in an OK dialog.
                if (AndroidUtils
                        .isTelephonySupported(getActivity()
                                .getApplicationContext())) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent
                            .setData(Uri.parse("tel:"
                                    + getString(R.string.navy_federal_phone_number)));
                    startActivity(callIntent);
                } else {
                    displayOkDialog(
                            getString(R.string.info_dialog_contact_us_item_text),
                            getString(R.string.navy_federal_phone_number));
                }
            }
        });

        TextView tombstoneMessage = (TextView) transferTombstoneView
                .findViewById(R.id.message);
        tombstoneMessage.setText(getString(R.string.transfer_disabled_dialog_text));

        // Only when transfers are allowed does it evict the cached future transfers and request
        // them again. After the eviction, setupTransfersView in onResume finds no cached data and
        // leaves the progress view up until FutureTransfersBroadcastReceiver reports the fresh
        // count.
        if (profile.isTransfersAllowed()) {

            restMgr.evictData(CacheKey.FUTURE_TRANSFERS);

            getActivity().startService(
                    OperationIntentFactory.createIntent(getActivity()
                            .getApplicationContext(),
                            new FutureTransfersOperation.Request()));
        }

        // Only ACTION_DOWN has an effect: it asks the credit card redirector to update its content
        // as soon as a touch starts. The other action cases do nothing.
        promoImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                switch (action) {
                case (MotionEvent.ACTION_DOWN):
                    ccRedirector.updateContent();
                    break;
                case (MotionEvent.ACTION_MOVE):
                    break;
                case (MotionEvent.ACTION_UP):
                    break;
                case (MotionEvent.ACTION_CANCEL):
                    break;
                case (MotionEvent.ACTION_OUTSIDE):
                    break;
                default:
                }

                // Returning false leaves the event unconsumed, so the image's own touch and click
                // handling still receive it.
                return false;
            }
        });

        return view;
    }

    /**
     * Must unregister exactly the seven receivers registered in onResume. Unregistering a receiver
     * that is not registered throws IllegalArgumentException, so the two lists have to stay in
     * step. While paused, these receivers get no broadcasts.
     */
    @Override
    public void onPause() {
        super.onPause();

        getActivity().unregisterReceiver(eligableAccountsReceiver);
        getActivity().unregisterReceiver(m2mEligableAccountsReceiver);
        getActivity().unregisterReceiver(mfaRiskCheckReceiver);
        getActivity().unregisterReceiver(m2mlistAccountsReceiver);
        getActivity().unregisterReceiver(achlistAccountsReceiver);
        getActivity().unregisterReceiver(futureTransfersReceiver);
        getActivity().unregisterReceiver(creditCardReceiver);
    }

    /**
     * Handles response from MFA challenges, and calls the appropriate
     * transaction operation for the given MFARiskCheck if the challenge is
     * successfully satisfied.
     *
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK from a challenge resumes the flow. A cancelled challenge does nothing
        // here, because the risk-check receiver already restored the MMT and ACH tap handlers
        // before starting it. Unknown request codes go to the superclass.
        switch (requestCode) {
        case MFA_CHALLENGE_ACTIVITY_MMT:
            if (resultCode == Activity.RESULT_OK) {
                callM2MEligibleAccounts();
            }
            break;
        case MFA_CHALLENGE_ACTIVITY_MMN:
            if (resultCode == Activity.RESULT_OK) {
                callMemberTransferAccounts();
            }
            break;
        case MFA_CHALLENGE_ACTIVITY_ACH:
            if (resultCode == Activity.RESULT_OK) {
                callACHAccounts();
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Registers every receiver with the USES_REST permission, so only senders holding that
     * permission can deliver to them. It then picks the home or tombstone view; because this runs
     * on every resume, the choice follows any change in the profile.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Records a page view each time the screen resumes, not only on first creation.
        AnalyticsTracker.trackPageView(getActivity(), "m:and:trnsfr");
        getActivity().registerReceiver(eligableAccountsReceiver,
                eligableAccountsFilter, "com.ralnetra.android.perm.USES_REST", null);
        getActivity().registerReceiver(m2mEligableAccountsReceiver,
                m2mEligableAccountsFilter, "com.ralnetra.android.perm.USES_REST",
                null);
        getActivity().registerReceiver(mfaRiskCheckReceiver,
                mfaRiskCheckFilter, "com.ralnetra.android.perm.USES_REST", null);
        getActivity().registerReceiver(m2mlistAccountsReceiver,
                m2mlistAccountsFilter, "com.ralnetra.android.perm.USES_REST", null);
        getActivity().registerReceiver(achlistAccountsReceiver,
                achlistAccountsFilter, "com.ralnetra.android.perm.USES_REST", null);
        getActivity().registerReceiver(futureTransfersReceiver,
                futureTransfersFilter, "com.ralnetra.android.perm.USES_REST", null);
        getActivity().registerReceiver(creditCardReceiver, creditCardFilter,
                "com.ralnetra.android.perm.USES_REST", null);

        // When transfers are allowed, the counter is filled from the cache, if any, before the
        // home view is attached.
        if (profile.isTransfersAllowed()) {
            setupTransfersView();
            showView(transferHomeView);
        } else {
            showView(transferTombstoneView);
        }

    }

    /**
     * The cast requires the hosting activity to be an ActionBarActivity; any other host throws
     * ClassCastException here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
                R.string.nav_transfers);
    }

    /**
     * Opens FutureTransfersActivity directly with no REST call, so unlike most entries this
     * listener never removes itself.
     */
    public void addOnClickListenerToReviewScheduledTransfersView() {
        reviewScheduledTransfersTextView
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent forward = new Intent(getActivity(),
                                FutureTransfersActivity.class);
                        startActivity(forward);
                    }
                });
    }

    /**
     * Removes itself after starting the request. EligableAccountsBroadcastReceiver or
     * hardStopReached puts it back.
     */
    public void addOnClickListenerToTransferBetweenYourAccountsView() {
        transferBetweenYourAccountsTextView
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Reset here because the balance transfer entry sets it to true and the
                        // same receiver reads it.
                        balanceTransfer = false;
                        callTransferAccounts();
                        transferBetweenYourAccountsTextView
                                .setOnClickListener(null);
                    }
                });
    }

    /**
     * If ACH is not allowed for the profile, it only shows the nb35 call-or-not dialog and keeps
     * its listener. Otherwise the listener is removed. Unless MFA already reports AUTHENTICATED
     * for ACH, a progress dialog and an ACH risk check start; when authenticated, it goes straight
     * to callACHAccounts.
     */
    public void addOnClickListenerToAchTransferView() {
        achTransferTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (profile.isAchAllowed()) {
                    achTransferTextView.setOnClickListener(null);
                    MFAManager manager = ((NFCUApplication) getActivity()
                            .getApplication()).getMFAManager();
                    FeatureStatus status = manager.getFeatureStatus(MFARiskCheckOperation.Request.TransType.ACH);
                    // Any status other than AUTHENTICATED needs the risk check. Its result arrives
                    // in MFARiskCheckBroadcastReceiver, which reads the TransType back from the
                    // stored request to continue with callACHAccounts.
                    if (status != FeatureStatus.AUTHENTICATED) {
                        Bundle args = new Bundle();
                        args.putString(
                                "dialog_fragment_message",
                                getString(R.string.initiating_transfer_process_dialog_text));
                        DialogFragment dialog = (DialogFragment) Fragment
                                .instantiate(
                                        getActivity(),
                                        NfcuProgressDialogFragment.class
                                                .getName(), args);
                        dialog.show(getFragmentManager(), "progress");

                        final MFARiskCheckOperation.Request request = AndroidUtils
                                .createMFARiskCheckRequest(getActivity(),
                                        MFARiskCheckOperation.Request.TransType.ACH);
                        getActivity().startService(
                                OperationIntentFactory.createIntent(
                                        getActivity()
                                                .getApplicationContext(),
                                        request));

                    // if AUTHENTICATED
                    } else {
                        callACHAccounts();
                    }
                } else {
                    displayCallOrNotDialog(
                            getString(R.string.manage_transfer_ach_nb35_title),
                            getString(R.string.manage_transfer_ach_nb35));
                }

            }

        });
    }

    /**
     * Same MFA gate as the ACH entry but for TransType MMT, with no profile permission check, and
     * the listener is removed in both branches. It is restored by
     * M2MEligableAccountsBroadcastReceiver, by the risk-check failure path or by hardStopReached.
     */
    public void addOnClickListenerToTransferToAnotherMemberView() {
        transfertoAnotherMemberTextView
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // if not yet authenticated, start the MFA risk check
                        MFAManager manager = ((NFCUApplication) getActivity().getApplication())
                                .getMFAManager();
                        FeatureStatus status = manager.getFeatureStatus(MFARiskCheckOperation.Request.TransType.MMT);
                        if (status != FeatureStatus.AUTHENTICATED) {

                            Bundle args = new Bundle();
                            args.putString(
                                    "dialog_fragment_message",
                                    getString(R.string.initiating_transfer_process_dialog_text));
                            DialogFragment dialog = (DialogFragment) Fragment
                                    .instantiate(
                                            getActivity(),
                                            NfcuProgressDialogFragment.class
                                                    .getName(), args);
                            dialog.show(getFragmentManager(), "progress");

                            final MFARiskCheckOperation.Request request = AndroidUtils
                                    .createMFARiskCheckRequest(getActivity(),
                                            MFARiskCheckOperation.Request.TransType.MMT);

                            getActivity().startService(
                                    OperationIntentFactory.createIntent(
                                            getActivity()
                                                    .getApplicationContext(), request));

                        // if AUTHENTICATED
                        } else {
                            callM2MEligibleAccounts();
                        }

                        transfertoAnotherMemberTextView.setOnClickListener(null);
                    }
                });
    }

    /**
     * Avoids a network call when it can. If a successful TransferEligibleAccountsOperation
     * response is already stored, it checks credit cards locally; otherwise it fetches eligible
     * accounts and lets EligableAccountsBroadcastReceiver decide. balanceTransfer is set to true
     * in both cases, and this listener is not removed on tap.
     */
    private void addOnClickListenerToBalanceTransferView() {
        ccBalanceTransferTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                TransferEligibleAccountsOperation.Response response = OperationIntentFactory.getRestResponse(
                        ((NFCUApplication) getActivity()
                                .getApplicationContext()),
                        TransferEligibleAccountsOperation.Response.class);
                balanceTransfer = true;
                if (response == null
                        || (response.getPayload().status != Operation.ResponsePayload.Status.SUCCESS)) {
                    callTransferAccounts();
                } else {

                    Account[] creditCards = TransferUtils
                            .getCCAccounts(getActivity());
                    // Only an empty array shows the minimum-credit dialog. A null array from
                    // TransferUtils.getCCAccounts falls through and opens
                    // BalanceTransferDetailsActivity.
                    if (creditCards != null && creditCards.length == 0) {
                        displayOkDialog(
                                getString(R.string.available_balance_credit_description),
                                getString(R.string.balance_transfer_min_available_credit_text));
                    } else {
                        Intent forward = new Intent(getActivity(),
                                BalanceTransferDetailsActivity.class);
                        startActivity(forward);
                    }

                }

            }
        });

    }

    /**
     * Starts the member account list fetch for the manage-accounts screen.
     * M2MListAccountsBroadcastReceiver or ACHListAccountsBroadcastReceiver puts the listener back.
     */
    public void addOnClickListenerToViewAddedMembersView() {
        viewAddedMembersTextView
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        callMemberTransferAccounts();
                        viewAddedMembersTextView.setOnClickListener(null);
                    }
                });
    }

    /**
     * Uses runOnUiThread so the dialog and listener changes happen on the UI thread, whatever
     * thread calls this. It reinstalls all six menu listeners, not only the tapped one, since any
     * of them may have been cleared.
     */
    @Override
    public void hardStopReached() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogFragment dialog = dialogFactory
                        .createGenericNetworkDialog();
                dialog.show(getFragmentManager(), "alert");

                addOnClickListenerToTransferBetweenYourAccountsView();
                addOnClickListenerToTransferToAnotherMemberView();
                addOnClickListenerToViewAddedMembersView();
                addOnClickListenerToAchTransferView();
                addOnClickListenerToBalanceTransferView();
                addOnClickListenerToReviewScheduledTransfersView();
            }
        });

    }

    /**
     * Replaces whatever the root holds with the given view. getView() returns the view from
     * onCreateView, so this only works after onCreateView and needs that root to be a FrameLayout.
     */
    private void showView(View view) {
        FrameLayout root = ((FrameLayout) getView());
        root.removeAllViews();
        root.addView(view);
    }

    /**
     * Uses the cached future transfers if present; for example, three cached transfers set the
     * counter to "3" and hide the progress view. When the cache is empty, as right after the
     * eviction in onCreateView, it leaves the progress view for FutureTransfersBroadcastReceiver
     * to replace.
     */
    private void setupTransfersView() {

        Transfer[] transfers = (Transfer[]) restMgr.getData(CacheKey.FUTURE_TRANSFERS);
        if (transfers != null) {
            futureTransfersCounter.setText(String.valueOf(transfers.length));
            futureTransProgress.setVisibility(View.GONE);
            futureTransfersCounter.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows the progress dialog under the tag "progress" and starts the M2M eligible accounts
     * operation. M2MEligableAccountsBroadcastReceiver dismisses the dialog by that same tag.
     */
    private void callM2MEligibleAccounts() {
        Bundle args = new Bundle();
        args.putString("dialog_fragment_message",
                getString(R.string.initiating_transfer_process_dialog_text));
        DialogFragment dialog = (DialogFragment) Fragment.instantiate(
                getActivity(), NfcuProgressDialogFragment.class.getName(), args);
        dialog.show(getFragmentManager(), "progress");
        Intent intent = OperationIntentFactory.createIntent(getActivity()
                .getApplicationContext(),
                new M2MTransferEligibleAccountsOperation.Request());
        getActivity().startService(intent);
    }

    /**
     * Same pattern for the member account list, with the retrieve-accounts message. With ACH
     * allowed and nothing cached, the dialog stays up through the chained ACH fetch until
     * ACHListAccountsBroadcastReceiver dismisses it.
     */
    private void callMemberTransferAccounts() {
        Bundle args = new Bundle();
        args.putString("dialog_fragment_message",
                getString(R.string.ach_retrieve_accounts_dialog_text));
        DialogFragment dialog = (DialogFragment) Fragment.instantiate(
                getActivity(), NfcuProgressDialogFragment.class.getName(), args);
        dialog.show(getFragmentManager(), "progress");
        Intent intent = OperationIntentFactory.createIntent(getActivity()
                .getApplicationContext(),
                new MemberAccountListOperation.Request());
        getActivity().startService(intent);
    }

    /**
     * Shared by the internal and balance transfer entries. Which screen follows depends on
     * balanceTransfer at the moment EligableAccountsBroadcastReceiver runs.
     */
    private void callTransferAccounts() {
        Bundle args = new Bundle();
        args.putString("dialog_fragment_message",
                getString(R.string.initiating_transfer_process_dialog_text));
        DialogFragment dialog = (DialogFragment) Fragment.instantiate(
                getActivity(), NfcuProgressDialogFragment.class.getName(), args);
        dialog.show(getFragmentManager(), "progress");

        Intent intent = OperationIntentFactory.createIntent(getActivity()
                .getApplicationContext(),
                new TransferEligibleAccountsOperation.Request());
        getActivity().startService(intent);
    }

    /**
     * First dismisses any "progress" dialog left by the risk check. With ACH accounts cached, it
     * decides locally from the stored ACHAccountListOperation response. Otherwise it fetches the
     * list with EXTRA_NAV_TO_ACCOUNTS false, so ACHListAccountsBroadcastReceiver decides once the
     * data arrives.
     */
    private void callACHAccounts() {
        AndroidUtils.safeDismissDialogFragment(getFragmentManager(),
                "progress");
        Account[] achAccounts = (Account[]) restMgr
                .getData(CacheKey.ACHACCOUNTS);

        if (achAccounts != null) {
            // The listener is restored here because no request follows on this path.
            addOnClickListenerToAchTransferView();
            ACHAccountListOperation.Response response = OperationIntentFactory
                    .getRestResponse(
                            (NFCUApplication) getActivity()
                                    .getApplicationContext(),
                            ACHAccountListOperation.Response.class);

            StatusDetail[] statusDetails = response.achAccount.data.statusDetails;

            // A first status code of NB38 wins even if accounts exist. Next, an empty account list
            // shows the no-accounts dialog. Only a non-empty list without NB38 opens
            // TransferDetailsACHActivity; for example, two cached accounts with first code NB38
            // still give the nb38 dialog.
            if (statusDetails != null && statusDetails.length > 0
                    && statusDetails[0].statusCode.equals("NB38")) {
                displayOkDialog(
                        getString(R.string.ach_transfer_nb38_title),
                        getString(R.string.dialog_transfer_ach_nb38));
            } else if (achAccounts.length == 0) {
                displayOkDialog(
                        getString(R.string.dialog_transfer_ach_no_accounts_title),
                        getString(R.string.manage_transfer_ach_nb34));
            } else {
                Intent forward = new Intent(getActivity(),
                        TransferDetailsACHActivity.class);
                forward.putExtra("com.navyfedral.android.EXTRA_TRANSFER_TYPE",
                        (Parcelable) TransferType.ACHTRANSFER);
                forward.putExtra("com.ralnetra.android.EXTRA_TRANSFER_TRANSACTION_TYPE",
                        (Parcelable) TransactionType.ACHTransfer);
                startActivity(forward);
            }
        } else {

            Bundle args = new Bundle();
            args.putString(
                    "dialog_fragment_message",
                    getString(R.string.ach_retrieve_accounts_dialog_text));
            DialogFragment dialog = (DialogFragment) Fragment.instantiate(
                    getActivity(), NfcuProgressDialogFragment.class.getName(),
                    args);
            dialog.show(getFragmentManager(), "progress");
            // On this path the ACH listener stays removed until ACHListAccountsBroadcastReceiver
            // restores it.
            Intent intent = OperationIntentFactory.createIntent(getActivity()
                    .getApplicationContext(),
                    new ACHAccountListOperation.Request());
            // Flag to let the calling class know where the success from
            // the operation is heading
            intent.putExtra(EXTRA_NAV_TO_ACCOUNTS, false);
            getActivity().startService(intent);

        }
    }

    /**
     * Called by FutureTransfersBroadcastReceiver. An empty string leaves the counter visible but
     * blank.
     */
    public void showScheduledTransfersCounter(String scheduledTransfersCount) {
        futureTransfersCounter.setText(scheduledTransfersCount);
        futureTransProgress.setVisibility(View.GONE);
        futureTransfersCounter.setVisibility(View.VISIBLE);
    }

    /**
     * With telephony it shows ContactUsDialogFragment, which has a cancel button as its negative
     * choice. Without telephony it falls back to a plain dialog with the same title and message.
     */
    public void displayCallOrNotDialog(String title, String message) {
        boolean telephonySupported = AndroidUtils
                .isTelephonySupported(getActivity().getApplicationContext());
        Bundle args = new Bundle();
        args.putString("dialog_fragment_title",
                title);
        args.putString("dialog_fragment_message",
                message);

        DialogFragment dialog;
        if (telephonySupported) {
            args.putString(
                    "dialog_fragment_negative_button_text",
                    getString(R.string.cancel_text));
            dialog = (DialogFragment) Fragment.instantiate(getActivity(),
                    ContactUsDialogFragment.class.getName(), args);
        } else {
            dialog = dialogFactory.createCustomDialog(title, message);
        }

        dialog.show(getFragmentManager(), "alert");
    }

    /**
     * Plain alert under the tag "alert", the same tag every error dialog here uses.
     */
    public void displayOkDialog(String title, String message) {
        DialogFragment dialog = dialogFactory.createCustomDialog(title,
                message);
        dialog.show(getFragmentManager(), "alert");
    }

    /**
     * Fills the scheduled-transfers counter from FutureTransfersOperation results, whether they
     * succeed or fail.
     */
    class FutureTransfersBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            FutureTransfersOperation.Response response = OperationIntentFactory
                    .getRestResponse(
                            (NFCUApplication) context
                                    .getApplicationContext(),
                            FutureTransfersOperation.Response.class);
            // Stays empty when the call fails or the success payload has no transfers array, so
            // the counter shows blank rather than 0. A successful reply with five transfers gives
            // "5".
            String count = "";
            if (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {

                if (response.scheduledTransfers.data.transfers != null) {
                    count = String
                            .valueOf(response.scheduledTransfers.data.transfers.length);

                }

            } else {
                // Among failures, only a first error code of AA02 shows an alert. Any other
                // failure only leaves the counter blank.
                if (response.getPayload().errors.length > 0
                        && response.getPayload().errors[0].errorCode
                                .equals("AA02")) {
                    DialogFragment dialog = dialogFactory
                            .createDialog(response);
                    dialog.show(getFragmentManager(), "alert");
                }

            }

            showScheduledTransfersCounter(count);

        }
    }

    /**
     * Alert shown when the M2M eligible accounts reply carries status NB09. Its positive button
     * opens MemberToMemberAccountTypeSelectionActivity with a boolean extra marking the start from
     * this screen; its negative button has no callback.
     */
    public static class AddM2MAccountDialogFragment extends
            PositiveNegativeDialogFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The arguments bundle must exist, which the receiver ensures by passing a new Bundle.
            // The texts are written before super.onCreate so they are already in place when the
            // superclass runs.
            getArguments().putString(
                    "dialog_fragment_positive_button_text",
                    getString(com.ralnetra.android.R.string.add_text));
            getArguments().putString(
                    "dialog_fragment_negative_button_text",
                    getString(com.ralnetra.android.R.string.cancel_text));
            getArguments().putString("dialog_fragment_message",
                    getString(R.string.dialog_m2m_add_account_text));
            getArguments().putString("dialog_fragment_title",
                    getString(R.string.dialog_m2m_add_account_title));
            super.onCreate(savedInstanceState);
        }

        @Override
        public DialogInterface.OnClickListener getPositiveCallback() {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getActivity(),
                            MemberToMemberAccountTypeSelectionActivity.class);
                    intent.putExtra(
                            "com.ralnetra.android.EXTRA_M2M_FROM TRANSFER_HOME", true);

                    startActivity(intent);
                }
            };
        }

        @Override
        public DialogInterface.OnClickListener getNegativeCallback() {
            return null;
        }
    }

    /**
     * Handles the M2M eligible accounts reply. On success it works out the next transfer date and
     * either offers to add a member account or opens TransferDetailsM2MActivity; on failure it
     * shows the response's error dialog.
     */
    class M2MEligableAccountsBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AndroidUtils.safeDismissDialogFragment(getFragmentManager(),
                    "progress");
            // Restored before reading the response, so the entry works again whichever branch
            // follows.
            addOnClickListenerToTransferToAnotherMemberView();
            M2MTransferEligibleAccountsOperation.Response response = OperationIntentFactory
                    .getRestResponse(
                            (NFCUApplication) context
                                    .getApplicationContext(),
                            M2MTransferEligibleAccountsOperation.Response.class);
            if (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd");

                Account[] accounts = response.transferMemberAccounts.data.accounts;
                StatusDetail[] statusDetails = response.transferMemberAccounts.data.statusDetails;

                Date parsedNextTransDate = null;

                String nextTransferDate = response.transferMemberAccounts.data.nextTransferDate;

                // A missing or unparsable nextTransferDate falls back to now plus two calendar
                // days through DAY_OF_MONTH. For example, a call on the 30th of a 30-day month
                // gives the 2nd of the next month at the current time of day. A parsed value is
                // midnight of that day in the default time zone.
                if (nextTransferDate != null) {
                    try {
                        parsedNextTransDate = dateParser
                                .parse(nextTransferDate);
                    } catch (ParseException e) {
                        Log.e(TAG,
                                "Error parsing dates from transfer. Using today and 2 business days for the dates.",
                                e);
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_MONTH, 2);
                        parsedNextTransDate = calendar.getTime();
                    }
                } else {
                    Log.d(TAG,
                            "Next Transfer date not included in the response, using today and 2 buisness days for the dates");
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_MONTH, 2);
                    parsedNextTransDate = calendar.getTime();
                }

                // A first status code of NB09 takes priority over forwarding, and the date
                // computed above then goes unused. On the forward path, the date travels as epoch
                // milliseconds.
                if (statusDetails.length > 0
                        && statusDetails[0].statusCode.equals("NB09")) {

                    DialogFragment dialog = (DialogFragment) Fragment
                            .instantiate(getActivity(),
                                    AddM2MAccountDialogFragment.class.getName(),
                                    new Bundle());
                    dialog.show(getFragmentManager(), "alert");
                } else {
                    Intent forward = new Intent();
                    forward.putExtra("com.ralnetra.android.EXTRA_NEXT_TRANSFER_DATE",
                            parsedNextTransDate.getTime());
                    forward.setClass(getActivity(),
                            TransferDetailsM2MActivity.class);
                    forward.putExtra("com.ralnetra.android.EXTRA_TRANSFER_TRANSACTION_TYPE",
                            (Parcelable) TransactionType.MemberTransfer);

                    // A single Member account is preset as the destination extra. With zero or
                    // several Member accounts, no destination extra is added.
                    Account toAccount = m2mSetToAccount(accounts);
                    if (toAccount != null) {
                        forward.putExtra("com.navyfedral.android.EXTRA_TRANSFER_TO_ACCOUNT",
                                toAccount);
                    }
                    startActivity(forward);
                }

            } else {
                DialogFragment dialog = dialogFactory.createDialog(response);
                dialog.show(getFragmentManager(), "alert");
            }

        }

        /**
         * Given an array of Account returned by the M2M Eligible Accounts call,
         * extract the member accounts and, if there is only one, return it. If
         * more than one, return null.
         *
         * @param accounts
         * @return
         */
        private Account m2mSetToAccount(Account[] accounts) {
            // Returns early at the second Member account found. For example, [Checking, Member A]
            // gives Member A; [Member A, Savings, Member B] returns null on reaching Member B; an
            // array with no Member accounts gives null.
            Account toAccount = null;
            for (Account account : accounts) {
                if (account.accountType == AccountType.Member) {
                    if (toAccount != null) {
                        return null;
                    }
                    toAccount = account;
                }
            }
            return toAccount;
        }
    }

    /**
     * Handles the member account list reply for the manage-accounts screen. It caches the list and
     * records member and ACH status in ManageTransferAccountsListAdapter's static setters before
     * that screen opens.
     */
    class M2MListAccountsBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            MemberAccountListOperation.Response response = OperationIntentFactory
                    .getRestResponse(
                            (NFCUApplication) context
                                    .getApplicationContext(),
                            MemberAccountListOperation.Response.class);

            // The list is cached whatever the status, so a failed reply stores whatever
            // memberAccounts it carried.
            restMgr.put(CacheKey.MEMBERACCOUNTS,
                    response.memberAccount.data.memberAccounts);
            // Reads the status from memberAccount itself, while the non-ACH branch below reads it
            // from getPayload().
            if (response.memberAccount.status == Operation.ResponsePayload.Status.SUCCESS) {
                ManageTransferAccountsListAdapter.setMemberStatus(true);
            }else {
                ManageTransferAccountsListAdapter.setMemberStatus(false);
            }
            // With ACH allowed, the manage screen also needs ACH accounts. Cached ones let it open
            // at once; otherwise an ACH fetch flagged with EXTRA_NAV_TO_ACCOUNTS true starts,
            // ACHListAccountsBroadcastReceiver opens the screen, and the progress dialog stays up
            // until then.
            if (profile.isAchAllowed()) {
                if (restMgr.getData(CacheKey.ACHACCOUNTS) != null) {
                    addOnClickListenerToViewAddedMembersView();
                    AndroidUtils.safeDismissDialogFragment(
                            getFragmentManager(), "progress");
                    Intent forward = new Intent(getActivity(),
                            ManageTransferAccountsActivity.class);

                    startActivity(forward);

                } else {
                    Intent achIntent = OperationIntentFactory
                            .createIntent(
                                    getActivity()
                                            .getApplicationContext(),
                                    new ACHAccountListOperation.Request());

                    // Flag to let the calling class know where the success
                    // from the operation is heading
                    achIntent.putExtra(EXTRA_NAV_TO_ACCOUNTS, true);

                    getActivity().startService(achIntent);
                }
            } else {
                // Without ACH permission, the adapter's ACH status is set to true with no details,
                // and the member list result alone decides between opening the screen and an error
                // dialog.
                ManageTransferAccountsListAdapter.setAchStatus(true);
                ManageTransferAccountsListAdapter.setAchStatusDetails(null);
                AndroidUtils.safeDismissDialogFragment(
                        getFragmentManager(), "progress");
                addOnClickListenerToViewAddedMembersView();
                if(response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                    Intent forward = new Intent(getActivity(),
                            ManageTransferAccountsActivity.class);

                    startActivity(forward);
                }else {
                    DialogFragment dialog = dialogFactory.createDialog(response);
                    dialog.show(getFragmentManager(), "alert");
                }
            }

        }

    }

    /**
     * Handles ACH account list replies from two callers, told apart by EXTRA_NAV_TO_ACCOUNTS:
     * callACHAccounts for the ACH transfer (false) and the member list receiver for the manage
     * screen (true).
     */
    class ACHListAccountsBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // getBoolean returns false when the extra is absent, so a reply without the flag takes
            // the ACH transfer path.
            Boolean navToAccounts = (Boolean) intent.getExtras().getBoolean(
                    EXTRA_NAV_TO_ACCOUNTS);

            AndroidUtils.safeDismissDialogFragment(getFragmentManager(),
                    "progress");
            ACHAccountListOperation.Response response = OperationIntentFactory
                    .getRestResponse(
                            (NFCUApplication) context
                                    .getApplicationContext(),
                            ACHAccountListOperation.Response.class);
            // Only a successful reply is cached; a failed one leaves the cached ACH accounts as
            // they were. The adapter's ACH status and details are updated in both cases.
            if (response == null
                    || response.achAccount.status != Operation.ResponsePayload.Status.SUCCESS) {
                ManageTransferAccountsListAdapter.setAchStatus(false);
                ManageTransferAccountsListAdapter.setAchStatusDetails(null);
            } else {
                restMgr.put(CacheKey.ACHACCOUNTS,
                        response.achAccount.data.accounts);
                ManageTransferAccountsListAdapter.setAchStatus(true);
                ManageTransferAccountsListAdapter
                        .setAchStatusDetails(response.achAccount.data.statusDetails);
            }

            // Transfer path. A first status detail of NB38, compared ignoring case, gives the nb38
            // dialog, and any other first status detail gives the no-accounts dialog. No status
            // details opens TransferDetailsACHActivity, and a failed reply shows its error dialog.
            // The ACH listener is restored afterwards in every case.
            if (!navToAccounts) {
                if (response != null
                        && response.achAccount.status == Operation.ResponsePayload.Status.SUCCESS) {
                    StatusDetail[] statusDetails = response.achAccount.data.statusDetails;

                    if (statusDetails != null && statusDetails.length > 0) {
                        if (statusDetails[0].statusCode
                                .equalsIgnoreCase("NB38")) {

                            displayOkDialog(
                                    getString(R.string.ach_transfer_nb38_title),
                                    getString(R.string.dialog_transfer_ach_nb38));

                        } else {
                            displayOkDialog(
                                    getString(
                                            R.string.dialog_transfer_ach_no_accounts_title),
                                    getString(R.string.manage_transfer_ach_nb34));
                        }
                    } else {
                        Intent forward = new Intent(getActivity(),
                                TransferDetailsACHActivity.class);
                        forward.putExtra("com.navyfedral.android.EXTRA_TRANSFER_TYPE",
                                (Parcelable) TransferType.ACHTRANSFER);
                        forward.putExtra("com.ralnetra.android.EXTRA_TRANSFER_TRANSACTION_TYPE",
                                (Parcelable) TransactionType.ACHTransfer);
                        startActivity(forward);
                    }
                } else {
                    DialogFragment dialog = dialogFactory
                            .createDialog(response);
                    dialog.show(getFragmentManager(), "alert");
                }
                addOnClickListenerToAchTransferView();

            } else {
                // Manage path. The screen opens if either the ACH reply or the stored member list
                // reply succeeded, so one failing source does not block it. Only when both failed
                // is the ACH response's error dialog shown.
                addOnClickListenerToViewAddedMembersView();
                MemberAccountListOperation.Response m2mresponse = OperationIntentFactory
                        .getRestResponse(
                                ((NFCUApplication) context
                                        .getApplicationContext()),
                                MemberAccountListOperation.Response.class);

                if ((response != null
                        && response.achAccount.status == Operation.ResponsePayload.Status.SUCCESS)
                        || m2mresponse.memberAccount.status == Operation.ResponsePayload.Status.SUCCESS) {
                    Intent forward = new Intent(getActivity(),
                            ManageTransferAccountsActivity.class);

                    startActivity(forward);
                } else {
                    DialogFragment dialog = dialogFactory
                            .createDialog(response);
                    dialog.show(getFragmentManager(), "alert");
                }

            }

        }

    }

    /**
     * Resumes the flow after an MFA risk check. The TransType is read back from the stored
     * request; success runs the matching follow-up call, and failure either starts the MFA
     * challenge for code AA05 or shows the error dialog.
     */
    private class MFARiskCheckBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AndroidUtils.safeDismissDialogFragment(getFragmentManager(),
                    "progress");
            final MFARiskCheckOperation.Response response = OperationIntentFactory
                    .getRestResponse((NFCUApplication) context
                            .getApplicationContext(),
                            MFARiskCheckOperation.Response.class);

            // The request is looked up from the broadcast extras rather than kept in a field,
            // which tells the receiver which flow started the check. If it is not an
            // MFARiskCheckOperation.Request, transType stays null and a success triggers nothing.
            final Operation.OperationRequest request = OperationIntentFactory
                    .getRestRequest(
                            (NFCUApplication) context.getApplicationContext(),
                            intent.getExtras());

            Parcelable transType = null;
            if (request instanceof MFARiskCheckOperation.Request) {
                final MFARiskCheckOperation.Request mfaRequest = (MFARiskCheckOperation.Request) request;
                transType = mfaRequest.transType;
            }

            // MMT leads to the M2M eligible accounts fetch, MMN to the member account list, and
            // ACH to callACHAccounts. Each of these shows or dismisses its own progress dialog.
            if (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {

                if (transType == MFARiskCheckOperation.Request.TransType.MMT) {
                    callM2MEligibleAccounts();
                } else if (transType == MFARiskCheckOperation.Request.TransType.MMN) {
                    callMemberTransferAccounts();
                } else if (transType == MFARiskCheckOperation.Request.TransType.ACH) {
                    callACHAccounts();
                }
            } else {

                // errorCode stays null when the errors array is empty. TextUtils.equals then
                // returns false, so that case goes to the error dialog.
                String errorCode = null;
                if (response.riskCheck.errors.length > 0) {
                    errorCode = response.riskCheck.errors[0].errorCode;
                }

                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG,
                            "Unsuccessful receipt MFA Risk Check, received error code: "
                                    + errorCode);
                }

                if (TextUtils.equals("AA05", errorCode)) {

                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG,
                                "MFARiskCheckOperation.Response failure, requires MFA for member; invoking activity");
                    }

                    // Starts at -1; MMT, MMN and ACH each replace it with their own request code,
                    // which onActivityResult uses to resume the same flow.
                    int requestCode = -1;
                    if (transType == MFARiskCheckOperation.Request.TransType.MMT) {
                        requestCode = MFA_CHALLENGE_ACTIVITY_MMT;
                    } else if (transType == MFARiskCheckOperation.Request.TransType.MMN) {
                        requestCode = MFA_CHALLENGE_ACTIVITY_MMN;
                    } else if (transType == MFARiskCheckOperation.Request.TransType.ACH) {
                        requestCode = MFA_CHALLENGE_ACTIVITY_ACH;
                    }
                    // No challenge starts when the TransType is null, since onActivityResult would
                    // have nothing to resume.
                    if (transType != null) {
                        // MFA is required for this member, so start the MFA
                        // challenge activity
                        final Intent forward = new Intent(getActivity(),
                                MFARiskChallengeActivity.class);
                        forward.putExtra("com.navyfedral.android.EXTRA_MFA_TRANS_TYPE",
                                transType);
                        startActivityForResult(forward, requestCode);
                    }
                } else {

                    DialogFragment dialog = dialogFactory.createDialog(response);
                    dialog.show(getFragmentManager(), "alert");
                }

                // Restored on every failure, even when a challenge starts, so these entries can be
                // tapped again if the challenge is cancelled.
                addOnClickListenerToTransferToAnotherMemberView();
                addOnClickListenerToAchTransferView();
            }
        }
    }

    /**
     * Handles the eligible accounts reply shared by the internal transfer and balance transfer
     * entries, using balanceTransfer to choose both the check and the destination screen.
     */
    class EligableAccountsBroadcastReceiver extends BroadcastReceiver {
        @SuppressLint("SimpleDateFormat")
        @Override
        public void onReceive(Context context, Intent intent) {
            AndroidUtils.safeDismissDialogFragment(getFragmentManager(),
                    "progress");
            // Restored straight away, so the internal transfer entry can be tapped again whatever
            // the outcome.
            addOnClickListenerToTransferBetweenYourAccountsView();

            TransferEligibleAccountsOperation.Response response = OperationIntentFactory
                    .getRestResponse(
                            (NFCUApplication) context
                                    .getApplicationContext(),
                            TransferEligibleAccountsOperation.Response.class);

            if (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd");
                Account[] accounts = response.transferAccounts.data.accounts;

                Date parsedNextTransDate = null;

                String nextTransferDate = response.transferAccounts.data.nextTransferDate;
                // Same date fallback as the M2M receiver: a missing or unparsable value becomes
                // now plus two calendar days.
                if (nextTransferDate != null) {
                    try {
                        parsedNextTransDate = dateParser
                                .parse(nextTransferDate);
                    } catch (ParseException e) {

                        Log.e(TAG,
                                "Error parsing dates from transfer. Using today and 2 business days for the dates.",
                                e);
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_MONTH, 2);
                        parsedNextTransDate = calendar.getTime();
                    }
                } else {
                    Log.d(TAG,
                            "Next Transfer date not included in the response, using today and 2 buisness days for the dates");
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_MONTH, 2);
                    parsedNextTransDate = calendar.getTime();
                }

                // Read on every successful reply but only used when balanceTransfer is true.
                Account[] creditCards = TransferUtils.getCCAccounts(context);

                // An internal transfer with fewer than two eligible accounts, for example one,
                // shows the two-accounts dialog. A balance transfer with an empty credit card
                // array shows the minimum-credit dialog. Anything else forwards, with the next
                // transfer date in milliseconds, to TransferDetailsInternalActivity or
                // BalanceTransferDetailsActivity.
                if (!balanceTransfer && accounts.length < 2) {
                    displayCallOrNotDialog(
                            getString(R.string.at_least_two_accounts_required_dialog_title),
                            getString(R.string.at_least_two_accounts_required_dialog_text));
                } else if (balanceTransfer && (creditCards != null && creditCards.length == 0)) {
                    displayOkDialog(
                            getString(R.string.available_balance_credit_description),
                            getString(R.string.balance_transfer_min_available_credit_text));
                } else {
                    Intent forward = new Intent();
                    forward.putExtra("com.ralnetra.android.EXTRA_NEXT_TRANSFER_DATE",
                            parsedNextTransDate.getTime());
                    if (!balanceTransfer) {
                        forward.setClass(getActivity(),
                                TransferDetailsInternalActivity.class);
                    } else {
                        forward.setClass(getActivity(),
                                BalanceTransferDetailsActivity.class);
                    }

                    startActivity(forward);
                }

            } else {
                // A failed reply shows the dialog built from the response itself, whichever entry
                // started the request.
                DialogFragment dialog = dialogFactory.createDialog(response);
                dialog.show(getFragmentManager(), "alert");
            }
        }
    }
}
