/*
 * Shows a read-only summary of a debit card request for one of three host screens (replace card,
 * new card, update PIN) and submits it only after a risk check. onCreate takes cached card info,
 * account details and card data from the application's response cache, plus the choices passed in
 * the arguments, and onCreateView fills the summary rows and the shipping disclosure. Continue
 * sends a risk-check request; its broadcast then submits the real request, starts a challenge
 * activity whose OK result also submits, or shows an alert. The final response reaches
 * DebitCardBroadcastReceiver, which moves the host to the confirm step on success. Both receivers
 * are live only between onResume and onPause.
 */
package com.ralnetra.android.cardmanagement.fragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.activity.MFARiskChallengeActivity;
import com.ralnetra.android.auth.rest.MFARiskCheckOperation;
import com.ralnetra.android.banking.rest.AccountDetailsOperation;
import com.ralnetra.android.cardmanagement.activity.ManageDebitCardActivity;
import com.ralnetra.android.cardmanagement.activity.NewDebitCardActivity;
import com.ralnetra.android.cardmanagement.activity.ReplaceDebitCardActivity;
import com.ralnetra.android.cardmanagement.activity.UpdatePINActivity;
import com.ralnetra.android.cardmanagement.common.CardManagementUtils;
import com.ralnetra.android.cardmanagement.common.OnFragmentActionListener;
import com.ralnetra.android.cardmanagement.model.CardFragment;
import com.ralnetra.android.cardmanagement.model.DebitCardData;
import com.ralnetra.android.cardmanagement.rest.DebitCardFAQOperation;
import com.ralnetra.android.cardmanagement.rest.DebitCardInfoOperation;
import com.ralnetra.android.cardmanagement.rest.NewDebitCardOperation;
import com.ralnetra.android.cardmanagement.rest.ReplaceDebitCardOperation;
import com.ralnetra.android.cardmanagement.rest.UpdateDebitPinOperation;
import com.ralnetra.android.common.Constants;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.manager.rest.CacheKey;
import com.ralnetra.android.manager.rest.RestManager;
import com.ralnetra.android.model.Account;

import java.text.DecimalFormat;
import java.util.Arrays;

public class DebitConfirmFragment extends NFCUFragment {

    private static final String TAG = AndroidUtils.createTag(DebitConfirmFragment.class);

    /**
     * Matches the response broadcasts of all three submit operations (replace, new, PIN), so one
     * receiver handles whichever one the host started.
     */
    private IntentFilter debitFilter;
    private BroadcastReceiver debitReceiver;

    /**
     * Matches only risk-check responses; its receiver decides between submitting, challenging and
     * alerting.
     */
    private IntentFilter mfaRiskCheckFilter;
    private BroadcastReceiver mfaRiskCheckReceiver;

    /**
     * Cached card info; supplies the new-card and replacement fees shown for expedited shipping.
     */
    private DebitCardInfoOperation.Response debitCardResponse;
    /**
     * Cached details of the account the flow started from; its accountId goes into every submit
     * request, and its name is listed first among the linked accounts for a new card.
     */
    private AccountDetailsOperation.Response acctDetailsResponse;
    private ResponseAlertDialogFactory dialogFactory;
    private DebitCardData debitCardData;
    /**
     * Resolved in onCreate from paymentAccountId against the eligible accounts; stays null when no
     * id was passed or none matches.
     */
    private Account paymentAccount;
    /**
     * Set only for the replace and update-PIN hosts, from the parcelable argument.
     */
    private DebitCardData.DebitCard cardChosen;
    /**
     * Shipping label from the arguments; compared with "Expedited" ignoring case for the fee row,
     * and with "Standard" exactly for the disclosure.
     */
    private String shippingChosen;
    private String paymentAccountId;
    private String pinCreated;
    private String savingsAcctId;
    //button
    private Button continueBtn;
    private Button cancelBtn;

    //disclosures
    private WebView dislcosureView;

    //TextViews
    private TextView cardTypeText;// card type
    private TextView cardHolderText;// card holder
    private TextView linkedAccountsText;// linked accounts
    private TextView addressText;// address
    private TextView shippingText;// shipping type
    private TextView shippingFeeText;// shipping fee + account
    private TextView changePINDisclosure;
    //TableRows
    private TableRow shippingView;
    private TableRow shippingFeeView;

    /**
     * The host activity, cast in onCreate; it is told to move to the confirm step after a
     * successful submit.
     */
    private OnFragmentActionListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Responses and card data are read once here from the application's cache, so earlier
        // screens in the flow are expected to have loaded them.
        debitCardResponse = OperationIntentFactory.getRestResponse((NFCUApplication) getActivity().getApplication(),
                DebitCardInfoOperation.Response.class);

        acctDetailsResponse = OperationIntentFactory.getRestResponse((NFCUApplication) getActivity().getApplication(),
                AccountDetailsOperation.Response.class);

        RestManager restManager = ((NFCUApplication) getActivity().getApplication()).getRestManager();
        debitCardData = (DebitCardData) restManager.getData(CacheKey.DEBITCARD_DATA);

        // Throws ClassCastException if the host activity does not implement
        // OnFragmentActionListener.
        listener = (OnFragmentActionListener) getActivity();
        dialogFactory = new ResponseAlertDialogFactory(getActivity());
        mfaRiskCheckReceiver = new MFARiskCheckBroadcastReceiver();
        mfaRiskCheckFilter = OperationIntentFactory.createIntentFilter(MFARiskCheckOperation.Response.class);
        // One receiver instance serves all three submit response types; the filter is built from
        // the replace type and extended with the other two.
        debitReceiver = new DebitCardBroadcastReceiver();
        debitFilter = OperationIntentFactory.createIntentFilter(ReplaceDebitCardOperation.Response.class);
        OperationIntentFactory.addOperationToIntentFilter(NewDebitCardOperation.Response.class, debitFilter);
        OperationIntentFactory.addOperationToIntentFilter(UpdateDebitPinOperation.Response.class, debitFilter);

        // Which arguments are read depends on the host: replace and update PIN carry the chosen
        // card, new card carries the savings account id, and only replace and new carry shipping
        // and payment choices.
        Bundle args = getArguments();

        if (getActivity() instanceof ReplaceDebitCardActivity
                || getActivity() instanceof UpdatePINActivity) {
            cardChosen = args.getParcelable("EXTRA_DEBIT_CARD_ID");
        } else if (getActivity() instanceof NewDebitCardActivity) {
            savingsAcctId = args.getString("EXTRA_SAVINGS_CHOSEN");
        }

        // Read for every host; the replace path sends it only when non-empty, while the other two
        // send it as is.
        pinCreated = args.getString("EXTRA_PIN_CREATED");

        if (getActivity() instanceof ReplaceDebitCardActivity
                || getActivity() instanceof NewDebitCardActivity) {
            shippingChosen = args.getString("EXTRA_SHIPPING_CHOSEN");
            paymentAccountId = args.getString("EXTRA_PAYMENT_ACCOUNT_ID");

            // There is no break, so if several eligible accounts match ignoring case, the last one
            // wins.
            if (paymentAccountId != null && paymentAccountId.length() > 0) {
                for (Account acct : debitCardData.eligibleAccounts) {
                    if (acct.accountId.equalsIgnoreCase(paymentAccountId)) {
                        paymentAccount = acct;
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.debit_confirm_fragment, null, false);

        cardTypeText = (TextView) rootView.findViewById(R.id.cardTypeText);
        cardHolderText = (TextView) rootView.findViewById(R.id.cardHolderText);
        linkedAccountsText = (TextView) rootView.findViewById(R.id.linkedAccountsText);
        addressText = (TextView) rootView.findViewById(R.id.addressText);
        shippingText = (TextView) rootView.findViewById(R.id.shippingText);
        shippingFeeText = (TextView) rootView.findViewById(R.id.shippingFeeText);
        changePINDisclosure = (TextView) rootView.findViewById(R.id.changePINDisclosure);
        //TableRows & Dividers
        shippingView = (TableRow) rootView.findViewById(R.id.shippingView);
        shippingFeeView = (TableRow) rootView.findViewById(R.id.shippingFeeView);
        dislcosureView = (WebView) rootView.findViewById(R.id.dislcosureView);
        View dividerShippingView = (View) rootView.findViewById(R.id.dividerShippingView);
        View dividerShippingFeeView = (View) rootView.findViewById(R.id.dividerShippingFeeView);

        addressText.setText(debitCardData.memberAddress.getFormattedAddress());

        // Existing-card hosts describe the chosen card; the new-card host describes the member and
        // the two accounts the new card will link.
        if (getActivity() instanceof ReplaceDebitCardActivity ||
                getActivity() instanceof UpdatePINActivity) {
            if (cardChosen.miniCardIssued) {
                cardTypeText.setText(getActivity().getString(R.string.visa_mini_card_text));
            } else {
                cardTypeText.setText(getActivity().getString(R.string.visa_card_text));
            }

            cardHolderText.setText(cardChosen.cardHolderName);

            // Joins display names with a newline between them and none after the last, so accounts
            // A, B, C give A, newline, B, newline, C; an empty array leaves the text empty.
            String linkedAccounts = "";

            for (int i = 0; i < cardChosen.linkedAccount.length; i++) {
                if (i == cardChosen.linkedAccount.length - 1) {
                    linkedAccounts += cardChosen.linkedAccount[i].getDisplayNameWithAccountNumber();
                } else {
                    linkedAccounts += (cardChosen.linkedAccount[i].getDisplayNameWithAccountNumber() + "\n");
                }
            }

            linkedAccountsText.setText(linkedAccounts);

        } else {

            cardTypeText.setText(getActivity().getString(R.string.visa_card_text));
            cardHolderText.setText(debitCardData.memberAddress.getFormattedName());

            Account savingsAcct = null;

            // Takes the first case-insensitive match for the savings id from the arguments.
            for (Account savingsAccount : debitCardData.eligibleAccounts) {
                if (savingsAccount.accountId.equalsIgnoreCase(savingsAcctId)) {
                    savingsAcct = savingsAccount;
                    break;
                }
            }

            // Two lines: the starting account from the cached details, then the chosen savings
            // account.
            linkedAccountsText.setText(acctDetailsResponse.accountDetails.data.getDisplayNameWithAccountNumber()
                    + "\n" + savingsAcct.getDisplayNameWithAccountNumber());

        }

        // Shipping rows and the disclosure apply only to hosts that mail a card; the update-PIN
        // host hides both rows and their dividers.
        if (getActivity() instanceof NewDebitCardActivity ||
                getActivity() instanceof ReplaceDebitCardActivity) {

            shippingText.setText(shippingChosen);

            // Only expedited shipping shows a fee, and that row needs paymentAccount to have been
            // resolved in onCreate.
            if (shippingChosen.equalsIgnoreCase("Expedited")) {
                DecimalFormat dollars = new DecimalFormat("$#,##0.00");
                // The fee is picked by host (new-card fee or replacement fee) and formatted with
                // grouping and two decimals, so 1234.5 becomes "$1,234.50", followed by " from ",
                // a newline and the paying account.
                String formattedFee = dollars.format(getActivity() instanceof NewDebitCardActivity ? debitCardResponse.debitCardInfo.data.requestNewFee : debitCardResponse.debitCardInfo.data.replaceExistingFee)
                        + " from " + "\n" + paymentAccount.getDisplayNameWithAccountNumber();
                shippingFeeText.setText(formattedFee);
            } else {
                // Any non-expedited choice hides the fee row and its divider.
                shippingFeeView.setVisibility(View.GONE);
                dividerShippingFeeView.setVisibility(View.GONE);
            }

            dislcosureView.setVisibility(View.VISIBLE);

            // The disclosure HTML is the stylesheet link plus FAQ content looked up by key;
            // htmlToUse itself stays unchanged because += builds a new String.
            DebitCardFAQOperation.Response.Payload.FAQContent.FAQ faqToUse = null;
            String htmlToLoad = htmlToUse;
            // Exact, case-sensitive match; any other shipping value selects the expedited
            // disclosure key.
            if ("Standard".equals(shippingChosen)) {
                faqToUse = CardManagementUtils.getHTML(STANDARD_KEY, getActivity());
                if (faqToUse != null)
                    htmlToLoad += faqToUse.fieldMapValues.Content;
            } else {
                faqToUse = CardManagementUtils.getHTML(EXPEDITED_KEY, getActivity());
                if (faqToUse != null)
                    htmlToLoad += faqToUse.fieldMapValues.Content;
            }

            //if we have an FAQ, load up some HTML.
            if (faqToUse != null) {
                // When no FAQ is found, the WebView was already made visible above but nothing is
                // loaded into it.
                AndroidUtils.setupWebView(dislcosureView);
                // The asset base URL lets the relative site.css link in the stylesheet tag resolve
                // against the app's assets folder.
                dislcosureView.loadDataWithBaseURL("file:///android_asset/", htmlToLoad, null, "UTF-8", null);
            }

        } else {
            shippingView.setVisibility(View.GONE);
            dividerShippingView.setVisibility(View.GONE);
            shippingFeeView.setVisibility(View.GONE);
            dividerShippingFeeView.setVisibility(View.GONE);
        }

        // Only the update-PIN host shows the extra PIN-change disclosure.
        if (getActivity() instanceof UpdatePINActivity) {
            changePINDisclosure.setVisibility(View.VISIBLE);
        }

        continueBtn = (Button) rootView.findViewById(R.id.positiveButton);
        cancelBtn = (Button) rootView.findViewById(R.id.negativeButton);

        // Continue does not submit directly: it first sends a risk-check request, and the
        // risk-check receiver decides what happens next.
        continueBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                MFARiskCheckOperation.Request request = null;
                // Clears earlier results so that onResume finds only this request's responses.
                RestManager restManager = ((NFCUApplication) getActivity().getApplication()).getRestManager();
                restManager.evictResponse(MFARiskCheckOperation.Response.class);
                restManager.evictResponse(ReplaceDebitCardOperation.Response.class);
                restManager.evictResponse(NewDebitCardOperation.Response.class);
                restManager.evictResponse(UpdateDebitPinOperation.Response.class);

                // Transaction type per host: replace uses DCR, new card uses DCN, update PIN uses
                // DCP; the risk-check receiver uses the same mapping when it launches the
                // challenge.
                if (getActivity() instanceof ReplaceDebitCardActivity) {
                    request = AndroidUtils.createMFARiskCheckRequest(getActivity(), MFARiskCheckOperation.Request.TransType.DCR);
                    launchProgressDialog(getActivity().getString(R.string.request_replacement_debit_progress));
                } else if (getActivity() instanceof NewDebitCardActivity) {
                    request = AndroidUtils.createMFARiskCheckRequest(getActivity(), MFARiskCheckOperation.Request.TransType.DCN);
                    launchProgressDialog(getActivity().getString(R.string.request_new_debit_progress));
                } else if (getActivity() instanceof UpdatePINActivity) {
                    request = AndroidUtils.createMFARiskCheckRequest(getActivity(), MFARiskCheckOperation.Request.TransType.DCP);
                    launchProgressDialog(getActivity().getString(R.string.update_pin_progress));
                }

                // The request runs in a service; its response comes back as a broadcast matched by
                // mfaRiskCheckFilter, or waits in the cache until onResume if the fragment is
                // paused.
                getActivity().startService(OperationIntentFactory.createIntent(getActivity().getApplicationContext(), request));
            }
        });

        cancelBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // go to the manage debit card activity
                Intent intent = new Intent(getActivity(), ManageDebitCardActivity.class);
                // With CLEAR_TOP, if a ManageDebitCardActivity is already in the task, the
                // activities above it are closed, which ends this flow.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                DebitConfirmFragment.this.startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {

        super.onResume();

        // A result that arrived while paused is taken from the response cache here.
        for (Class<? extends Operation.OperationResponse> type : Arrays.asList(ReplaceDebitCardOperation.Response.class,
                NewDebitCardOperation.Response.class, UpdateDebitPinOperation.Response.class)) {
            // The built intent carries only the response type name, which is what
            // DebitCardBroadcastReceiver passes to getRestResponse to find the cached response.
            if (arrivedWhilePaused(type)) {
                debitReceiver.onReceive(getActivity(), new Intent().putExtra(Constants.EXTRA_REST_RESPONSE_TYPE, type.getName()));
            }
        }
        // A null intent is enough here because MFARiskCheckBroadcastReceiver reads its response by
        // class from the cache and never touches the intent.
        if (arrivedWhilePaused(MFARiskCheckOperation.Response.class)) {
            mfaRiskCheckReceiver.onReceive(getActivity(), null);
        }
        // The receivers are registered only while the fragment is resumed. Each register is paired
        // with the unregister in onPause, because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        getActivity().registerReceiver(mfaRiskCheckReceiver, mfaRiskCheckFilter);
        getActivity().registerReceiver(debitReceiver, debitFilter);

    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().unregisterReceiver(mfaRiskCheckReceiver);
        getActivity().unregisterReceiver(debitReceiver);

    }

    /**
     * Shows the progress dialog fragment under the tag "progress", the same tag both receivers
     * dismiss; the message travels in the "dialog_fragment_message" argument.
     */
    private void launchProgressDialog(String message) {

        Bundle args = new Bundle();
        args.putString("dialog_fragment_message", message);
        DialogFragment dialogFragment = (DialogFragment) Fragment.instantiate(getActivity(), NfcuProgressDialogFragment.class.getName(), args);
        dialogFragment.show(getFragmentManager(), "progress");

    }

    /**
     * Builds and starts the real request for the host once the risk check has passed, called
     * either by the risk-check receiver or after a successful challenge; it shows a new progress
     * dialog because the receiver dismissed the earlier one.
     */
    private void submitRequest() {
        // The risk check is handled: onResume must not take its response again.
        ((NFCUApplication) getActivity().getApplication()).getRestManager().evictResponse(MFARiskCheckOperation.Response.class);

        if (getActivity() instanceof ReplaceDebitCardActivity) {

            launchProgressDialog(getActivity().getString(R.string.request_replacement_debit_progress));

            ReplaceDebitCardOperation.Request request = new ReplaceDebitCardOperation.Request();
            request.accountId = acctDetailsResponse.accountDetails.data.accountId;
            request.cardId = cardChosen.cardId;

            // Fee account and PIN are set only when non-empty; otherwise those request fields keep
            // their defaults.
            if (paymentAccountId != null && paymentAccountId.length() > 0) {
                request.feeAcctId = paymentAccountId;
            }

            if (pinCreated != null && pinCreated.length() > 0) {
                request.pin = pinCreated;
            }

            getActivity().startService(OperationIntentFactory.createIntent(getActivity().getApplicationContext(), request));
        } else if (getActivity() instanceof NewDebitCardActivity) {

            launchProgressDialog(getActivity().getString(R.string.request_new_debit_progress));

            NewDebitCardOperation.Request request = new NewDebitCardOperation.Request();
            // A new card links the starting account as checking and the savings account chosen
            // earlier.
            request.checkingAcctId = acctDetailsResponse.accountDetails.data.accountId;
            request.savingsAcctId = savingsAcctId;

            if (paymentAccountId != null && paymentAccountId.length() > 0) {
                request.feeAcctId = paymentAccountId;
            }

            // Unlike the replace path, the PIN is sent here even if null or empty.
            request.pin = pinCreated;

            getActivity().startService(OperationIntentFactory.createIntent(getActivity().getApplicationContext(), request));

        } else if (getActivity() instanceof UpdatePINActivity) {
            launchProgressDialog(getActivity().getString(R.string.update_pin_progress));

            UpdateDebitPinOperation.Request request = new UpdateDebitPinOperation.Request();
            // The card to change is identified by the starting account and the chosen card's id.
            request.accountId = acctDetailsResponse.accountDetails.data.accountId;
            request.cardId = cardChosen.cardId;
            request.pin = pinCreated;

            getActivity().startService(OperationIntentFactory.createIntent(getActivity().getApplicationContext(), request));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the challenge started with MFA_CHALLENGE_PRODUCTS submits; any
        // other result leaves the summary on screen with no request sent.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case MFA_CHALLENGE_PRODUCTS:
                    submitRequest();
                    break;
            }
        }
    }

    /**
     * Handles the result of whichever submit operation ran, whether it arrives as a live broadcast
     * or is replayed from onResume.
     */
    private class DebitCardBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Removes the progress dialog shown by submitRequest before the outcome is shown; it
            // is dismissed by tag.
            AndroidUtils.safeDismissDialogFragment(DebitConfirmFragment.this.getFragmentManager(), "progress");

            // The response is looked up using the intent extras, which name its type.
            Operation.OperationResponse restResponse = OperationIntentFactory.getRestResponse(
                    (NFCUApplication) context.getApplicationContext(), intent.getExtras());

            // Success moves the host to the confirm step; any other status shows an alert built
            // from the response under the tag "alert".
            if (restResponse.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                //Go to confirm screen
                listener.onFragmentActionListener(CardFragment.CONFIRM, null);
            } else {
                //Alert user of failure
                DialogFragment df = dialogFactory.createDialog(restResponse);
                df.show(getFragmentManager(), "alert");
            }
        }
    }

    /**
     * Decides the next step once the risk-check response is available.
     */
    private class MFARiskCheckBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            AndroidUtils.safeDismissDialogFragment(DebitConfirmFragment.this.getFragmentManager(), "progress");

            // Read by class from the cache rather than from the intent, so it also works when
            // onResume passes a null intent.
            MFARiskCheckOperation.Response restResponse =
                    OperationIntentFactory.getRestResponse((NFCUApplication) context.getApplicationContext(), MFARiskCheckOperation.Response.class);

            // Success goes straight to submitRequest with no challenge.
            if (restResponse != null && restResponse.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                submitRequest();
            } else {
                String mfaErrorCode = null;
                // Only the first error's code is used; a null response or an empty error list
                // leaves it null.
                if (restResponse != null && restResponse.riskCheck.errors.length > 0) {
                    mfaErrorCode = restResponse.riskCheck.errors[0].errorCode;
                }

                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Unsuccessful receipt MFA Risk Check, received error code: " + mfaErrorCode);
                }

                // Code AA05 starts MFARiskChallengeActivity for a result, and onActivityResult
                // continues with submitRequest when it returns OK; any other code, or none, shows
                // an alert instead.
                if (TextUtils.equals(mfaErrorCode, "AA05")) {
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "MFARiskCheckOperation.Response failure, requires MFA for member; invoking activity");
                    }
                    Log.i(TAG, "NEEDS MFA");
                    Intent i = new Intent(context, MFARiskChallengeActivity.class);
                    // The transaction type is passed as an extra, mapped the same way as in
                    // Continue, with any host that is not replace or new treated as update PIN.
                    i.putExtra("com.navyfedral.android.EXTRA_MFA_TRANS_TYPE",
                            (Parcelable) (getActivity() instanceof ReplaceDebitCardActivity ? MFARiskCheckOperation.Request.TransType.DCR
                                    : getActivity() instanceof NewDebitCardActivity ? MFARiskCheckOperation.Request.TransType.DCN
                                    : MFARiskCheckOperation.Request.TransType.DCP));
                    startActivityForResult(i, MFA_CHALLENGE_PRODUCTS);
                } else {
                    DialogFragment df = dialogFactory.createDialog(restResponse);
                    df.show(getFragmentManager(), "alert");
                }
            }

        }
    }

    /**
     * Keys passed to CardManagementUtils.getHTML to pick the expedited or the standard disclosure
     * FAQ.
     */
    private static final String EXPEDITED_KEY = "e14f210e-f235-41ff-a583-cc6454b1770c";
    private static final String STANDARD_KEY = "3989efb4-a79c-4ca0-9ca1-9a1715cf5a6d";
    /**
     * This starts with the stylesheet link, and the chosen disclosure HTML is appended to a copy
     * of it in onCreateView.
     */
    private String htmlToUse =
            "<link rel='stylesheet' type='text/css' href='site.css'  />";

    /**
     * Request code for {@link com.ralnetra.android.auth.activity.MFARiskChallengeActivity} when used for challenging
     * the member before submitting the debit card request.
     */
    public static final int MFA_CHALLENGE_PRODUCTS = 1000;

}
