/*
 * Shows a list of credit card products sorted by display order, with an HTML disclaimer rendered
 * in a WebView footer, and drives the apply flow from there. Card and disclosure data come from
 * the last service responses held by the application, then from previously saved JSON content,
 * then from bundled assets. An apply click shows a "progress" dialog and starts the eligibility
 * service. Its receiver shows an ineligibility or error dialog, starts an MFA risk check, or goes
 * to checkDisclosures. The risk check receiver then continues to checkDisclosures, launches the
 * MFA challenge (which re-enters through onActivityResult), or shows an error, and
 * checkDisclosures opens the disclosures activity or a retry dialog.
 */
package com.ralnetra.android.creditcard.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralnetra.android.R;
import com.ralnetra.android.auth.activity.MFARiskChallengeActivity;
import com.ralnetra.android.auth.rest.MFARiskCheckOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.rest.StatusDetail;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.util.SharedPreferencesUtil;
import com.ralnetra.android.creditcard.activity.CreditCardDisclosuresActivity;
import com.ralnetra.android.creditcard.adapter.CreditCardProductsListAdapter;
import com.ralnetra.android.creditcard.rest.CCDisclosureOperation;
import com.ralnetra.android.creditcard.rest.CCEligibilityOperation;
import com.ralnetra.android.creditcard.rest.CCMarketingOperation;
import com.ralnetra.android.creditcard.util.CreditCardUtil;
import com.ralnetra.android.dialog.fragment.ContactUsDialogFragment;
import com.ralnetra.android.dialog.fragment.DialogFragmentDismissedListener;
import com.ralnetra.android.dialog.fragment.GenericPositiveDialogFragment;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.dialog.fragment.PositiveNegativeDialogFragment;
import com.ralnetra.android.manager.mfa.FeatureStatus;
import com.ralnetra.android.manager.mfa.MFAManager;
import com.ralnetra.android.model.CreditCardDisclosure;
import com.ralnetra.android.model.CreditCardMarketing;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Owner of the products list, as well as the disclosure disclaimers webview at the bottom of the list.  Also has
 * classes for the retry dialog when disclosure retrieval fails, and a generic dialog to return the user to the
 * credit card products list.
 */
public class CreditCardProductsFragment extends NFCUFragment implements DialogFragmentDismissedListener {

    /**
     * Used only for the debug logging in the MFA risk check receiver, which is guarded by
     * Log.isLoggable so nothing is built when debug logging is off.
     */
    private static final String TAG = AndroidUtils.createTag(CreditCardProductsFragment.class);

    /**
     * The extra key for the disclaimer webview view data
     */
    public static final String EXTRA_DISCLAIMER = "com.ralnetra.android.creditcard.fragment.EXTRA_DISCLAIMER";

    /**
     * Request code passed to startActivityForResult for the MFA challenge; onActivityResult
     * matches it, together with RESULT_OK, to resume the flow at checkDisclosures.
     */
    public static final int MFA_CHALLENGE_PRODUCTS = 1000;

    /**
     * Each receiver and filter pair is built once in onCreate, registered in onResume and
     * unregistered in onPause; the filters are keyed on a response class, so each receiver reacts
     * only to its own operation's broadcasts.
     */
    private BroadcastReceiver ccEligibilityReceiver;
    private IntentFilter ccEligibilityFilter;
    private BroadcastReceiver mfaRiskCheckReceiver;
    private IntentFilter mfaRiskCheckFilter;
    private BroadcastReceiver ccDisclosureReceiver;
    private IntentFilter ccDisclosureFilter;

    /**
     * Parses the saved and bundled CCM/CCD JSON in onCreate and the asset readers; the disclosure
     * receiver builds an identically configured instance for writing CCD.json.
     */
    private Gson gson;

    /**
     * Turns failed eligibility and risk check responses into alert dialogs when no more specific
     * dialog applies.
     */
    private ResponseAlertDialogFactory dialogFactory;

    /**
     * cached* hold the last service responses kept by the application; nonCached* hold what was
     * parsed from saved content or bundled assets when the cache had nothing usable.
     */
    private CCDisclosureOperation.Response nonCachedCCD;
    private CCDisclosureOperation.Response cachedCCD;
    private CCMarketingOperation.Response nonCachedCCM;
    private CCMarketingOperation.Response cachedCCM;

    /**
     * creditCards backs the list adapter in display order; selectedCard is the card whose apply
     * button was pressed, carried through the asynchronous eligibility, risk check and disclosure
     * steps to the disclosures activity.
     */
    private CreditCardMarketing.CreditCard[] creditCards;
    private CreditCardMarketing.CreditCard selectedCard;
    /**
     * disclosures is searched for the "DSC" entry only when no disclaimer was restored from saved
     * state; disclaimer is the entry whose Content is rendered in the footer.
     */
    private CreditCardDisclosure.Disclosure[] disclosures;
    private CreditCardDisclosure.Disclosure disclaimer;

    /**
     * The footer view holds the disclaimer WebView and is attached below the last list row.
     */
    private ListView ccListView;
    private View footer;
    private WebView ccDisclaimersView;
    private CreditCardProductsListAdapter ccAdapter;

    /**
     * Resolves both data arrays before onCreateView needs them, trying each source in order and
     * stopping at the first one that yields entries; the activity is finished when neither saved
     * content nor the bundled asset has any.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tied to the activity present at creation; it is used later from the broadcast receivers.
        dialogFactory = new ResponseAlertDialogFactory(getActivity());

        ccEligibilityReceiver = new CCEligibilityBroadcastReceiver();
        ccEligibilityFilter = OperationIntentFactory.createIntentFilter(CCEligibilityOperation.Response.class);
        mfaRiskCheckReceiver = new MFARiskCheckBroadcastReceiver();
        mfaRiskCheckFilter = OperationIntentFactory.createIntentFilter(MFARiskCheckOperation.Response.class);
        ccDisclosureReceiver = new CCDisclosureBroadcastReceiver();
        ccDisclosureFilter = OperationIntentFactory.createIntentFilter(CCDisclosureOperation.Response.class);

        // The same configuration is used when the disclosure receiver writes CCD.json, so written
        // and read content match.
        gson = new GsonBuilder().disableHtmlEscaping().create();

        // Start from empty arrays so that the length checks below never read a null array before
        // any source has been tried.
        creditCards = new CreditCardMarketing.CreditCard[0];
        disclosures = new CreditCardDisclosure.Disclosure[0];

        // Restores what onSaveInstanceState wrote; a restored disclaimer also spares onCreateView
        // from searching the disclosures again.
        if (savedInstanceState != null) {
            selectedCard = (CreditCardMarketing.CreditCard) savedInstanceState.getParcelable(
                    "com.ralnetra.android.EXTRA_CREDIT_CARD_APPLIED");
            disclaimer = (CreditCardDisclosure.Disclosure) savedInstanceState.getParcelable(
                    CreditCardProductsFragment.EXTRA_DISCLAIMER);
        }

        // use the responses from the last service calls when available
        cachedCCM = OperationIntentFactory.getRestResponse(
                (NFCUApplication) getActivity().getApplicationContext(),
                CCMarketingOperation.Response.class);
        // Last disclosure response held by the application, or null when none has been stored.
        cachedCCD = OperationIntentFactory.getRestResponse(
                (NFCUApplication) getActivity().getApplicationContext(),
                CCDisclosureOperation.Response.class);

        // Only a successful marketing response is used; any other status leaves an empty array,
        // which triggers the saved-content fallback below.
        if (cachedCCM != null
                && cachedCCM.engagementContentDetail.status == Operation.ResponsePayload.Status.SUCCESS) {
            creditCards = this.orderCreditCards(cachedCCM);
        } else {
            creditCards = new CreditCardMarketing.CreditCard[0];
        }

        // Disclosures need a successful status and at least one feed, and only the first feed's
        // entries are taken.
        if (cachedCCD != null
                && cachedCCD.engagementContentDetail.status == Operation.ResponsePayload.Status.SUCCESS
                && cachedCCD.engagementContentDetail.feeds.length > 0) {
            disclosures = cachedCCD.engagementContentDetail.feeds[0].feedEntries;
        } else {
            disclosures = new CreditCardDisclosure.Disclosure[0];
        }

        // fall back to saved content, then to the bundled asset
        if (creditCards == null || creditCards.length == 0) {
            // readContent returns previously saved content; when it returns null or an empty
            // string, the bundled asset of the same name is read instead.
            String ccmString = AndroidUtils.readContent("CCM.json", getActivity());
            if (ccmString != null && ccmString.length() > 0) {
                nonCachedCCM = gson.fromJson(ccmString, CCMarketingOperation.Response.class);
                // The sort happens in place on the parsed response, so nonCachedCCM's own feed
                // entries end up reordered too.
                creditCards = this.orderCreditCards(nonCachedCCM);
            } else {
                readCCMAsset();
            }
        }

        // Same fallback order as the cards: cached response, then saved CCD.json (written by the
        // disclosure receiver), then the bundled asset.
        if (disclosures == null || disclosures.length == 0) {
            String ccdString = AndroidUtils.readContent("CCD.json", getActivity());
            if (ccdString != null && ccdString.length() > 0) {
                nonCachedCCD = gson.fromJson(ccdString, CCDisclosureOperation.Response.class);
                // Only the first feed is read from saved content; its entries become the
                // disclosure list.
                disclosures = nonCachedCCD.engagementContentDetail.feeds[0].feedEntries;
            } else {
                readCCDAsset();
            }
        }
    }

    /**
     * Builds the list, attaches the disclaimer footer and wires the apply button that starts the
     * eligibility check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root gets no layout parameters from the container.
        View view = inflater.inflate(R.layout.creditcard_products_fragment, null, false);
        ccListView = (ListView) view.findViewById(R.id.ccList);

        // disclaimer footer at the bottom of the list
        footer = inflater.inflate(R.layout.creditcard_disclosures_view, null, false);
        // The WebView lives inside the footer layout, so it scrolls with the list rather than
        // staying fixed on screen.
        ccDisclaimersView = (WebView) footer.findViewById(R.id.disclosuresView);

        // The disclaimer is looked up by the "DSC" code only when none was restored; a null result
        // leaves the WebView unloaded.
        if (disclaimer == null) {
            disclaimer = CreditCardUtil.getCCD("DSC", disclosures);
        }

        if (disclaimer != null) {
            // The stylesheet link is prepended so that, with the asset base URL below, site.css
            // resolves to the app's bundled assets.
            String html = "<link rel='stylesheet' type='text/css' href='site.css'  />"
                    + disclaimer.fieldMapValues.Content;
            AndroidUtils.setupWebView(ccDisclaimersView);
            // Scrollbars are turned off because the WebView is shown as a list footer, not as a
            // separate scrolling area.
            ccDisclaimersView.setVerticalScrollBarEnabled(false);
            ccDisclaimersView.setHorizontalScrollBarEnabled(false);
            // A null MIME type lets the WebView fall back to its default; the content is decoded
            // as UTF-8.
            ccDisclaimersView.loadDataWithBaseURL("file:///android_asset/", html, null, "UTF-8", null);
        }

        // addFooterView is called before setAdapter, which older ListView versions require.
        ccListView.addFooterView(footer);

        // The adapter receives the already sorted array, so rows appear in ascending displayOrder.
        ccAdapter = new CreditCardProductsListAdapter(getActivity(), creditCards);
        ccAdapter.setApplyClickListener(new CreditCardProductsListAdapter.OnApplyClickListener() {
            @Override
            public void onApply(CreditCardMarketing.CreditCard creditcard) {
                // Remembered here because the card is only needed after several asynchronous
                // steps, when displayDisclosures forwards it.
                selectedCard = creditcard;

                Bundle args = new Bundle();
                args.putString("dialog_fragment_message",
                        getString(R.string.creditcard_eligibility_progress));

                DialogFragment progressDialog = (DialogFragment) Fragment.instantiate(getActivity(),
                        NfcuProgressDialogFragment.class.getName(),
                        args);
                // The "progress" tag is how every later step finds and dismisses this dialog; it
                // stays up through eligibility and the risk check until a receiver or
                // checkDisclosures removes it.
                progressDialog.show(getFragmentManager(), "progress");

                // check eligibility before going any further
                CCEligibilityOperation.Request request = new CCEligibilityOperation.Request();
                // The eligibility result comes back as a broadcast to
                // CCEligibilityBroadcastReceiver, and only while the fragment is resumed.
                getActivity().startService(OperationIntentFactory.createIntent(
                        getActivity().getApplicationContext(), request));
            }
        });
        // The ListView wraps the adapter so that the footer is shown after the card rows.
        ccListView.setAdapter(ccAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The cast requires the host to be an ActionBarActivity; any other host would throw
        // ClassCastException.
        super.onActivityCreated(savedInstanceState);

        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.creditcard_select_card);
    }

    @Override
    public void onResume() {
        // Each resume records a page view and registers the receivers, so broadcasts only reach
        // the fragment while it is visible.
        super.onResume();

        AnalyticsTracker.trackPageView(getActivity(), "m:and:cc");
        // The permission argument restricts delivery to broadcasters holding the USES_REST
        // permission.
        getActivity().registerReceiver(ccEligibilityReceiver, ccEligibilityFilter,
                "com.ralnetra.android.perm.USES_REST", null);
        getActivity().registerReceiver(mfaRiskCheckReceiver, mfaRiskCheckFilter,
                "com.ralnetra.android.perm.USES_REST", null);
        getActivity().registerReceiver(ccDisclosureReceiver, ccDisclosureFilter,
                "com.ralnetra.android.perm.USES_REST", null);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Mirrors onResume; results broadcast while paused are not delivered to these receivers.
        getActivity().unregisterReceiver(ccEligibilityReceiver);
        getActivity().unregisterReceiver(mfaRiskCheckReceiver);
        getActivity().unregisterReceiver(ccDisclosureReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // pick up when MFA returns to check disclosures with risk check results
        if (resultCode == Activity.RESULT_OK) {
            // Only the MFA challenge request code with RESULT_OK acts; cancelled challenges and
            // other codes leave the screen unchanged.
            switch (requestCode) {
                case MFA_CHALLENGE_PRODUCTS:
                    checkDisclosures();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the CCM json asset and populates the list of returned CreditCardMarketing's.
     */
    private void readCCMAsset() {
        // saved CCM content not found, read the bundled asset
        String ccmString = AndroidUtils.readAsset("CCM.json", getActivity());
        // When the bundled asset is also empty, the hosting activity is finished because there is
        // nothing to list.
        if (ccmString != null && ccmString.length() > 0) {
            // Parsed with the same Gson as saved content, then sorted in place by
            // orderCreditCards.
            nonCachedCCM = gson.fromJson(ccmString.toString(), CCMarketingOperation.Response.class);
            creditCards = this.orderCreditCards(nonCachedCCM);
        } else {
            // no product data at all, close the screen
            getActivity().finish();
        }
    }

    /**
     * Reads the CCD json asset and populates the array of disclosures CreditCardDisclosure's.
     */
    private void readCCDAsset() {
        // saved CCD content not found, read the bundled asset
        String ccdString = AndroidUtils.readAsset("CCD.json", getActivity());
        // As with the cards, no usable disclosure asset finishes the hosting activity.
        if (ccdString != null && ccdString.length() > 0) {
            nonCachedCCD = gson.fromJson(ccdString.toString(), CCDisclosureOperation.Response.class);
            // Only the first feed's entries are used, matching how cached and saved disclosures
            // are read.
            disclosures = nonCachedCCD.engagementContentDetail.feeds[0].feedEntries;
        } else {
            // no disclosure data at all, close the screen
            getActivity().finish();
        }
    }

    /**
     * Orders credit cards by display order.
     * 
     * @param unorderedResponse  CCM with the unordered credit cards
     * @return A CreditCardMarketing.CreditCard array representing the ordered products.
     */
    private CreditCardMarketing.CreditCard[] orderCreditCards(CCMarketingOperation.Response unorderedResponse) {

        // index 0 always holds the CreditCard data
        CreditCardMarketing[] feeds = unorderedResponse.engagementContentDetail.feeds;
        // Holds the first feed's entries after sorting, or a new empty array when the response has
        // no feeds; the returned array is the response's own array, not a copy.
        CreditCardMarketing.CreditCard[] ordered;

        // A null or empty feeds array yields an empty product list rather than an exception.
        if (feeds != null && feeds.length > 0) {
            // sort the credit cards by their displayOrder member
            ordered = feeds[0].feedEntries;
            // Sorts ascending by displayOrder in place; Arrays.sort on objects is stable, so cards
            // with equal displayOrder keep their response order. For example, orders 3, 1, 2
            // become 1, 2, 3.
            Arrays.sort(ordered, new Comparator<CreditCardMarketing.CreditCard>() {
                @Override
                public int compare(CreditCardMarketing.CreditCard cc1,
                        final CreditCardMarketing.CreditCard cc2) {
                    // A negative difference puts cc1 first; for displayOrder 1 and 3 it returns
                    // -2, so the card with order 1 comes first.
                    return cc1.fieldMapValues.displayOrder - cc2.fieldMapValues.displayOrder;
                }
            });
        } else {
            // Empty rather than null, so the adapter and the length checks in onCreate can use it
            // directly.
            ordered = new CreditCardMarketing.CreditCard[0];
        }

        // return ordered CreditCards
        return ordered;
    }

    /**
     * Checks to see if disclosures have been downloaded, and displays the disclosures screen, or notifies the user
     * that they can try again.
     */
    private void checkDisclosures() {
        // disclosures should have been downloaded
        CCDisclosureOperation.Response response = OperationIntentFactory.getRestResponse(
                (NFCUApplication) getActivity().getApplicationContext(),
                CCDisclosureOperation.Response.class);

        // Reads whatever disclosure response the application last stored rather than starting a
        // new request; success forwards to the disclosures screen.
        if (response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
            displayDisclosures();
        } else {
            // disclosures either were not download or failed
            AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");
            // An empty Bundle is passed because DisclosureRetryDialogFragment.onCreate writes its
            // texts into getArguments(), which would otherwise be null.
            DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(),
                    DisclosureRetryDialogFragment.class.getName(), new Bundle());
            dialog.show(getFragmentManager(), "alert");
        }
    }

    /**
     * Dismisses the progress dialog, and actually displays the disclosures.
     */
    private void displayDisclosures() {
        // get rid of the progress dialog
        AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

        // Uses the same extra key as the saved instance state, so the card chosen on this screen
        // reaches the disclosures activity.
        Intent forward = new Intent(getActivity(), CreditCardDisclosuresActivity.class);
        forward.putExtra("com.ralnetra.android.EXTRA_CREDIT_CARD_APPLIED", selectedCard);
        getActivity().startActivity(forward);
    }

    /**
     * selectedCard is written even when null; the disclaimer only when present.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("com.ralnetra.android.EXTRA_CREDIT_CARD_APPLIED", selectedCard);

        if (disclaimer != null) {
            outState.putParcelable(CreditCardProductsFragment.EXTRA_DISCLAIMER, disclaimer);
        }
    }

    /**
     * Called by ProductsDialogFragment's positive button after the eligibility call fails with
     * error code CC00.
     */
    @Override
    public void dismissed() {
        // return to card list
        CreditCardUtil.returnToCCProducts(getActivity());
    }

    /**
     * Dialog whose positive button returns the user to the credit card products list.
     */
    public static class ProductsDialogFragment extends GenericPositiveDialogFragment {

        /**
         * Finds this fragment through the products container id, so it needs
         * CreditCardProductsFragment to be the fragment in that container.
         */
        @Override
        public DialogInterface.OnClickListener getPositiveCallback() {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((CreditCardProductsFragment) getFragmentManager().findFragmentById(
                            R.id.creditcard_products_fragment_container)).dismissed();
                }
            };
        }
    }

    /**
     * The retry dialog displayed when disclosure retrieval fails.
     */
    public static class DisclosureRetryDialogFragment extends PositiveNegativeDialogFragment {

        /**
         * The texts go into the arguments before super.onCreate, so the base dialog already sees
         * them when it reads its arguments.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            getArguments().putString("dialog_fragment_title",
                    getString(R.string.creditcard_disclosures_retry_title));
            getArguments().putString("dialog_fragment_message",
                    getString(R.string.creditcard_disclosures_retry_message));
            getArguments().putString("dialog_fragment_positive_button_text", getString(R.string.retry_text));
            getArguments().putString("dialog_fragment_negative_button_text", getString(R.string.cancel_text));

            super.onCreate(savedInstanceState);
        }

        @Override
        public DialogInterface.OnClickListener getPositiveCallback() {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The retry shows its own "progress" dialog, which
                    // CCDisclosureBroadcastReceiver dismisses when the result arrives.
                    Bundle args = new Bundle();
                    args.putString("dialog_fragment_message",
                            getString(R.string.creditcard_eligibility_progress));

                    DialogFragment progressDialog = (DialogFragment) Fragment.instantiate(getActivity(),
                            NfcuProgressDialogFragment.class.getName(),
                            args);
                    progressDialog.show(getFragmentManager(), "progress");

                    // since is the date saved after the last successful CCD.json write; the result
                    // is delivered to CCDisclosureBroadcastReceiver.
                    CCDisclosureOperation.Request request = new CCDisclosureOperation.Request();
                    request.since = SharedPreferencesUtil.getDisclosureDate(getActivity());
                    Intent ccdIntent = OperationIntentFactory.createIntent(getActivity(), request);
                    getActivity().startService(ccdIntent);
                }
            };
        }

        @Override
        public DialogInterface.OnClickListener getNegativeCallback() {
            // With no negative callback, cancelling simply closes the dialog and leaves the
            // products list in place.
            return null;
        }
    }

    /**
     * The broadcast receiver for asynchronously completed disclosure operation requests.
     */
    private class CCDisclosureBroadcastReceiver extends BroadcastReceiver {
        /**
         * On success, writes the response to CCD.json when it has entries, and records today's EST
         * date only when that write reports success; it then calls displayDisclosures even when
         * there were no entries. Failure shows the retry dialog again, so retries repeat until the
         * user cancels.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // take progress off and evaluate response
            AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

            // The broadcast is only a signal; the response itself is read back from the
            // application.
            CCDisclosureOperation.Response response = OperationIntentFactory.getRestResponse(
                    (NFCUApplication) getActivity().getApplicationContext(),
                    CCDisclosureOperation.Response.class);
            if (response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                // The feeds length is checked first, so a response with no feeds gives null
                // instead of an index error.
                CreditCardDisclosure.Disclosure[] disclosures = response.engagementContentDetail.feeds.length > 0
                        ? response.engagementContentDetail.feeds[0].feedEntries : null;
                if (disclosures != null && disclosures.length > 0) {
                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                    // The whole response is stored, which is the same shape onCreate reads back
                    // from saved CCD.json.
                    if (AndroidUtils.saveContent(gson.toJson(response), "CCD.json", context)) {
                        // disclosures saved, save that down to shared preferences
                        SharedPreferencesUtil.saveDisclosureDate(context, AndroidUtils.getTodaysDateEST());
                    }
                }

                // Reached for every successful response; it dismisses progress and forwards
                // selectedCard.
                displayDisclosures();
            } else {
                // retry disclosures
                DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(),
                        DisclosureRetryDialogFragment.class.getName(), new Bundle());
                dialog.show(getFragmentManager(), "alert");
            }
        }
    }

    /**
     * Receives the mfa risk check transaction results.  If the check fails with an "auth required" error code,
     * the user will be redirected to perform the challenge via MFARiskChallengeActivity. If successful, the
     * downloaded disclosures are checked and displayed.
     * <p>
     * Called when the MFA risk check service broadcasts results.
     */
    private class MFARiskCheckBroadcastReceiver extends BroadcastReceiver {
        /**
         * A successful check continues to checkDisclosures; error code AA05 launches the MFA
         * challenge; any other failure shows the factory's error dialog.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // take progress off and evaluate response
            AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

            // The response is read back from the application, keyed on its class, rather than from
            // the intent.
            MFARiskCheckOperation.Response response = OperationIntentFactory.getRestResponse(
                    (NFCUApplication) context.getApplicationContext(),
                    MFARiskCheckOperation.Response.class);
            if (response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                // risk check passed, move on to the disclosures
                checkDisclosures();
            } else {
                // Stays null when there is no response or no errors; TextUtils.equals then returns
                // false, so those cases take the error dialog path.
                String errorCode = null;
                if (response != null && response.riskCheck.errors.length > 0) {
                    errorCode = response.riskCheck.errors[0].errorCode;
                }

                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Unsuccessful receipt MFA Risk Check, received error code: " + errorCode);
                }

                if (TextUtils.equals(errorCode, "AA05")) {
                    // member must complete the MFA challenge; the result comes back in onActivityResult
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "MFARiskCheckOperation.Response failure, requires MFA for member; "
                                + "invoking activity");
                    }
                    // The transaction type is passed as a Parcelable extra so the challenge
                    // activity knows which feature is being verified.
                    Intent forward = new Intent(context, MFARiskChallengeActivity.class);
                    forward.putExtra("com.navyfedral.android.EXTRA_MFA_TRANS_TYPE",
                            (Parcelable) MFARiskCheckOperation.Request.TransType.CCAPP);
                    // Started from the fragment, so the result arrives in this fragment's
                    // onActivityResult under MFA_CHALLENGE_PRODUCTS.
                    startActivityForResult(forward, MFA_CHALLENGE_PRODUCTS);
                } else {
                    // Covers every failure except AA05, including a missing response.
                    DialogFragment dialog = dialogFactory.createDialog(response);
                    dialog.show(getFragmentManager(), "alert");
                }
            }
        }
    }

    /**
     * Handles the response from the <code>CCEligibilityOperation</code>, and starts the next one based on
     * MFA Risk Check status.
     * <p>
     * Called when the service broadcasts results.
     */
    private class CCEligibilityBroadcastReceiver extends BroadcastReceiver {

        /**
         * The progress dialog is left up when the flow continues (risk check or checkDisclosures)
         * and dismissed only where a dialog ends it.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // check the response:
            // if deemed ineligible, alert the user
            // if eligible and MFA not yet authenticated, start the MFA Risk Check request
            // if eligible and MFA already authenticated, check the disclosures
            // if the call failed, present the error from the returned data

            // check eligibility failure
            CCEligibilityOperation.Response response = OperationIntentFactory.getRestResponse(
                    (NFCUApplication) context.getApplicationContext(),
                    CCEligibilityOperation.Response.class);
            // A successful call can still mean ineligible; eligibility is decided from the status
            // details below.
            if (response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                // has eligibility dropped? check status details
                StatusDetail[] statusDetails = response.ccAppEligibility.data.statusDetails;
                // No status details means eligible; any detail means ineligible.
                if (statusDetails == null || statusDetails.length == 0) {
                    MFAManager manager = ((NFCUApplication) getActivity().getApplicationContext()).getMFAManager();
                    // Any status other than AUTHENTICATED sends a risk check, whose result goes to
                    // MFARiskCheckBroadcastReceiver.
                    if (manager.getFeatureStatus(MFARiskCheckOperation.Request.TransType.CCAPP) != FeatureStatus.AUTHENTICATED) {
                        // start the MFA Risk Check request and broadcast receiver
                        MFARiskCheckOperation.Request request = AndroidUtils.createMFARiskCheckRequest(
                                getActivity(),
                                MFARiskCheckOperation.Request.TransType.CCAPP);
                        getActivity().startService(OperationIntentFactory.createIntent(
                                getActivity().getApplicationContext(), request));
                    } else {
                        // MFA has been authenticated already, go on to the disclosures
                        checkDisclosures();
                    }
                } else {
                    // take progress off and show the ineligibility dialog
                    AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

                    StringBuilder message = new StringBuilder();
                    // Only the first detail's code is compared, ignoring case. CC01 shows that
                    // detail's own message; otherwise every detail is listed as a bullet between
                    // the two generic texts, e.g. details "A" and "B" give error1, "\n• A\n• B",
                    // error2.
                    if (statusDetails[0].statusCode.equalsIgnoreCase("CC01")) {
                        // display custom eligibility error message
                        message.append(statusDetails[0].statusMsg);
                    } else {
                        // build the generic error message instead
                        message.append(getString(R.string.creditcard_application_eligiblity_error1));
                        for (StatusDetail statusDetail : statusDetails) {
                            message.append("\n\u2022 ").append(statusDetail.statusMsg);
                        }
                        message.append(getString(R.string.creditcard_application_eligiblity_error2));
                    }

                    Bundle args = new Bundle();
                    args.putString("dialog_fragment_title",
                            getString(R.string.creditcard_ineligible_dialog_title_text));
                    args.putString("dialog_fragment_message", message.toString());

                    DialogFragment dialog;
                    // Devices that can place calls get a contact-us dialog; others get a plain OK
                    // dialog with the same title and message. A denial page view is then tracked.
                    if (AndroidUtils.isTelephonySupported(getActivity())) {
                        dialog = (DialogFragment) Fragment.instantiate(getActivity(),
                                ContactUsDialogFragment.class.getName(), args);
                    } else {
                        dialog = (DialogFragment) Fragment.instantiate(getActivity(),
                                OkDialogFragment.class.getName(), args);
                    }
                    dialog.show(getFragmentManager(), "alert");

                    // track the denial
                    AnalyticsTracker.trackPageView(getActivity(), "m:and:cc:eligibilitydenied");
                }
            } else {
                // take progress off, and handle error dialog
                AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

                DialogFragment dialog;
                // Error code CC00 on the first payload error gets a dialog whose OK returns to the
                // products list through dismissed(); every other failure goes to the dialog
                // factory.
                if (response != null && response.getPayload().status != null
                        && response.getPayload().errors != null && response.getPayload().errors.length > 0
                        && response.getPayload().errors[0].errorCode.equals("CC00")) {
                    Bundle args = new Bundle();
                    args.putString("dialog_fragment_positive_button_text", getString(R.string.ok_text));
                    args.putString("dialog_fragment_title", getString(R.string.system_error_dialog_title));
                    args.putString("dialog_fragment_message", response.getPayload().errors[0].errorMsg);
                    dialog = (DialogFragment) Fragment.instantiate(getActivity(),
                            ProductsDialogFragment.class.getName(), args);
                } else {
                    dialog = dialogFactory.createDialog(response);
                }

                // Both branches use the "alert" tag, as the other error and retry dialogs do.
                dialog.show(getFragmentManager(), "alert");
            }
        }
    }
}
