/*
 * Runs a multi-page debit card replacement flow inside one activity, showing each page as a
 * fragment that replaces the single content view and keeping its own list of visited pages as a
 * back stack. Hosted fragments report user input through onFragmentActionListener, which stores it
 * in the activity's fields and calls moveToNext. moveToNext reads the last page on the list to
 * choose the next page, shows it and appends it. The list, card id, PIN, shipping choice and
 * payment account are saved in onSaveInstanceState and read back in onCreate, and the top fragment
 * is restored under its list entry's name. Back presses rebuild the previous page and drop the top
 * entry.
 */
package com.ralnetra.android.cardmanagement.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.ralnetra.android.R;
import com.ralnetra.android.cardmanagement.common.OnFragmentActionListener;
import com.ralnetra.android.cardmanagement.fragment.DebitCardSelectionFragment;
import com.ralnetra.android.cardmanagement.fragment.DebitConfirmFragment;
import com.ralnetra.android.cardmanagement.fragment.DebitConfirmationFragment;
import com.ralnetra.android.cardmanagement.fragment.DebitPINEditFragment;
import com.ralnetra.android.cardmanagement.fragment.DebitPINManageFragment;
import com.ralnetra.android.cardmanagement.fragment.ManageShippingFragment;
import com.ralnetra.android.cardmanagement.fragment.ShippingPaymentSelectionFragment;
import com.ralnetra.android.cardmanagement.fragment.VerifyAddressFragment;
import com.ralnetra.android.cardmanagement.model.CardFragment;
import com.ralnetra.android.cardmanagement.model.DebitCardData;
import com.ralnetra.android.cardmanagement.rest.DebitCardInfoOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.manager.profile.ProfileManager;
import com.ralnetra.android.manager.rest.CacheKey;
import com.ralnetra.android.manager.rest.RestManager;

import java.util.ArrayList;

public class ReplaceDebitCardActivity extends DrawerActivity implements OnFragmentActionListener {

    /**
     * Card info response taken from the application. Its card count decides whether card selection
     * is shown, and its member address decides whether shipping is offered.
     */
    private DebitCardInfoOperation.Response debitCardResponse;
    /**
     * Pages in the order visited; the last entry is the page on screen. moveToNext reads the last
     * entry and goBack the second-to-last, so once onCreate finishes the list holds at least one
     * entry.
     */
    private ArrayList<CardFragment> backStack;
    /**
     * Arguments built in goToConfirm for the review page and reused as the confirmation page's
     * arguments.
     */
    private Bundle confirmBundle;
    /**
     * Fragment on screen, saved with putFragment under the name of the last back stack entry.
     */
    private Fragment currentFrag;

    private static final String BACKSTACK_LIST = "BACKSTACK_LIST";

    //Passed to next fragment
    private String debitCardId;

    // Holds pin selection state
    private String pinManageSelection;

    /**
     * PIN reported by the PIN editor. It is null when no new PIN was made: after the PIN manager
     * that leads straight to shipping, and after the PIN editor it leaves the flow.
     */
    private String pin;

    //Shipping/payment
    private String shipping;
    /**
     * Account reported by the shipping payment page, only reached when shipping is not "Standard".
     */
    private String paymentAccountId;



    /**
     * Shipping starts as "Standard", so if no other value is reported the flow goes from shipping
     * to review without the payment page, and review receives "Standard" even when the shipping
     * page is skipped.
     */
    public ReplaceDebitCardActivity() {
        backStack = new ArrayList<CardFragment>();
        debitCardId = null;
        pinManageSelection = null;
        pin = null;
        shipping = "Standard";
        paymentAccountId = null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.debit_card_fragment_holder);
        getSupportActionBar().setTitle(R.string.replace_flow_title);

        // Reads a response already stored for DebitCardInfoOperation. moveToNext and goToShipping
        // dereference its data without checks, so the card info must be present before this
        // activity starts.
        debitCardResponse = OperationIntentFactory.getRestResponse((NFCUApplication) getApplication(),
                DebitCardInfoOperation.Response.class);

        AnalyticsTracker.trackPageView(this, "m:and:accntdet:manage:debit:replace:cardtype");


        // On recreation the saved fragment for the top entry is fetched and shown again instead of
        // starting the flow over; on a fresh start moveToNext picks the first page from the empty
        // list.
        if (savedInstanceState != null) {
            backStack = savedInstanceState.getParcelableArrayList(BACKSTACK_LIST);
            debitCardId =  savedInstanceState.getString("EXTRA_DEBIT_CARD_ID");
            pin = savedInstanceState.getString("EXTRA_PIN_CREATED");
            shipping = savedInstanceState.getString("EXTRA_SHIPPING_CHOSEN");
            paymentAccountId = savedInstanceState.getString("EXTRA_PAYMENT_ACCOUNT_ID");

            currentFrag = getSupportFragmentManager().getFragment(savedInstanceState, String.valueOf(backStack.get(backStack.size()-1)));
            showFragment(currentFrag);
        } else
            moveToNext();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(BACKSTACK_LIST, backStack);
        outState.putString("EXTRA_DEBIT_CARD_ID", debitCardId);
        outState.putString("EXTRA_PIN_CREATED", pin);
        outState.putString("EXTRA_SHIPPING_CHOSEN", shipping);
        outState.putString("EXTRA_PAYMENT_ACCOUNT_ID", paymentAccountId);

        // The key is the last entry's name, the same key onCreate passes to getFragment, so both
        // must come from the same list.
        getSupportFragmentManager().putFragment(outState, String.valueOf(backStack.get(backStack.size()-1)), currentFrag);
    }

    /**
     * Handles movement to the next page.  Send information from the current page to the next when
     * needed.
     *
     */
    private void moveToNext(){

        // An empty list means the flow is starting. The address page comes first if the profile is
        // not verified; otherwise card selection if there is more than one card. E.g. with one
        // card and a verified address, debitCardId becomes debitCards[0].cardId and the list
        // becomes [PIN_MANAGER].
        if (backStack.size() == 0) {
            if (!ProfileManager.isAddressVerified()) {
                currentFrag = getFragmentFromName(CardFragment.ADDRESS);
                showFragment(currentFrag);
                backStack.add(CardFragment.ADDRESS);
            } else if (debitCardResponse.debitCardInfo.data.debitCards.length > 1) {
                currentFrag = getFragmentFromName(CardFragment.CARD_SELECTION);
                showFragment(currentFrag);
                backStack.add(CardFragment.CARD_SELECTION);

            } else {
                debitCardId = debitCardResponse.debitCardInfo.data.debitCards[0].cardId;

                currentFrag = getFragmentFromName(CardFragment.PIN_MANAGER);
                showFragment(currentFrag);
                backStack.add(CardFragment.PIN_MANAGER);

            }
        } else {
            // Otherwise the last entry is the page just finished, and each case appends the page
            // it shows so the list mirrors the screen.
            switch (backStack.get(backStack.size() - 1)) {
                case ADDRESS:
                    // After address verification the same card-count rule as at the start applies.
                    if (debitCardResponse.debitCardInfo.data.debitCards.length > 1) {
                        currentFrag = getFragmentFromName(CardFragment.CARD_SELECTION);
                        showFragment(currentFrag);
                        backStack.add(CardFragment.CARD_SELECTION);
                    } else {

                        debitCardId = debitCardResponse.debitCardInfo.data.debitCards[0].cardId;

                        currentFrag = getFragmentFromName(CardFragment.PIN_MANAGER);
                        showFragment(currentFrag);
                        backStack.add(CardFragment.PIN_MANAGER);
                    }
                    break;

                case CARD_SELECTION:
                    currentFrag = getFragmentFromName(CardFragment.PIN_MANAGER);
                    showFragment(currentFrag);
                    backStack.add(CardFragment.PIN_MANAGER);

                    break;

                case PIN_MANAGER:

                    // Any non-null selection from the PIN manager opens the PIN editor. A null
                    // selection skips it and clears pin, so no PIN reaches review.
                    if (pinManageSelection != null) {
                        currentFrag = getFragmentFromName(CardFragment.PIN_EDITOR);
                        showFragment(currentFrag);
                        backStack.add(CardFragment.PIN_EDITOR);
                    } else {
                        pin = null;
                        goToShipping();

                    }
                    break;

                case PIN_EDITOR:
                    // A null PIN from the editor ends the flow: the keyboard is hidden, then
                    // ManageDebitCardActivity is started with CLEAR_TOP, which removes activities
                    // above it if it is already in the task.
                    if (pin != null) {
                        goToShipping();
                    } else {
                        AndroidUtils.hideKeyboard(this);
                        Intent intent = new Intent(this, ManageDebitCardActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }

                    break;
                case SHIPPING_MANAGER:

                    // Any shipping value other than "Standard" (case ignored) needs a payment
                    // account page first. A null value returns to the card management screen.
                    if (shipping != null) {

                        if (shipping.equalsIgnoreCase("Standard")) {
                            goToConfirm();

                        } else {
                            currentFrag = getFragmentFromName(CardFragment.SHIPPING_PAYMENT);
                            showFragment(currentFrag);
                            backStack.add(CardFragment.SHIPPING_PAYMENT);
                        }
                    } else {
                        Intent intent = new Intent(this, ManageDebitCardActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    break;
                case SHIPPING_PAYMENT:
                    goToConfirm();
                    break;
                case CONFIRM:
                    // Keeps the bundle built by goToConfirm and falls back to the review
                    // fragment's arguments, so the confirmation page gets the same card, PIN,
                    // shipping and account.
                    if (confirmBundle == null) confirmBundle = currentFrag.getArguments();
                    currentFrag = getFragmentFromName(CardFragment.CONFIRMATION);
                    currentFrag.setArguments(confirmBundle);
                    showFragment(currentFrag);
                    backStack.add(CardFragment.CONFIRMATION);
                    break;
            }
        }
    }

    private void goToShipping() {
        // expediteEligible on the member address decides whether a shipping choice is offered.
        // When it is false, shipping keeps its current value.
        if (debitCardResponse.debitCardInfo.data.memberAddress.expediteEligible) {
            currentFrag = getFragmentFromName(CardFragment.SHIPPING_MANAGER);
            showFragment(currentFrag);
            backStack.add(CardFragment.SHIPPING_MANAGER);
        } else //Not eligible for expedite so skip shipping page
            goToConfirm();
    }

    /**
     * Handles the confirmation page and starts the confirm fragment
     */
    private void goToConfirm() {
        // Looks up the full card object in the cached DEBITCARD_DATA by case-insensitive id. If no
        // id matches, cardChosen stays null and null goes into the bundle.
        RestManager restManager = ((NFCUApplication)getApplication()).getRestManager();
        DebitCardData data = (DebitCardData) restManager.getData(CacheKey.DEBITCARD_DATA);

        DebitCardData.DebitCard cardChosen = null;
        for (DebitCardData.DebitCard card: data.debitCards) {
            if (card.cardId.equalsIgnoreCase(debitCardId)) {
                cardChosen = card;
                break;
            }
        }

        confirmBundle = new Bundle();
        // Under this key the bundle holds the parcelable card object, not the id string.
        confirmBundle.putParcelable("EXTRA_DEBIT_CARD_ID", cardChosen);
        confirmBundle.putString("EXTRA_PIN_CREATED", pin);
        confirmBundle.putString("EXTRA_SHIPPING_CHOSEN", shipping);
        confirmBundle.putString("EXTRA_PAYMENT_ACCOUNT_ID", paymentAccountId);
        currentFrag = getFragmentFromName(CardFragment.CONFIRM);
        currentFrag.setArguments(confirmBundle);
        showFragment(currentFrag);
        backStack.add(CardFragment.CONFIRM);

    }

    /**
     * Handles back button behavior on specific pages.
     */
    private void goBack() {

        // Builds a new instance of the previous page instead of reusing the old one; onBackPressed
        // calls this only when at least two entries exist. An earlier PIN or shipping choice is
        // passed back to those pages as arguments.
        currentFrag = getFragmentFromName(backStack.get(backStack.size() - 2));

        if (currentFrag instanceof DebitPINEditFragment && pin != null) {
            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_PIN_CREATED", pin);
            currentFrag.setArguments(bundle);

        } else if (currentFrag instanceof ManageShippingFragment) {
            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_SHIPPING_CHOSEN", shipping);
            currentFrag.setArguments(bundle);
        }
        showFragment(currentFrag);
        // The top entry is removed after the transaction is committed, so the previous page
        // becomes the last entry again.
        backStack.remove(backStack.size() - 1);
    }

    /**
     * Creates a new fragment on each call and records a page view for most pages; ADDRESS,
     * PIN_MANAGER and the default case record none here.
     */
    private Fragment getFragmentFromName(CardFragment name) {
        NFCUFragment fragment;

        switch (name){
            case ADDRESS:
                fragment = new VerifyAddressFragment();
                break;
            case CARD_SELECTION:
                AnalyticsTracker.trackPageView(this, "m:and:accntdet:manage:debit:replace:selectcard");
                fragment = new DebitCardSelectionFragment();
                break;
            case PIN_MANAGER:
                fragment = new DebitPINManageFragment();
                break;
            case PIN_EDITOR:
                AnalyticsTracker.trackPageView(this, "m:and:accntdet:manage:debit:replace:createpin");
                fragment = new DebitPINEditFragment();
                break;
            case SHIPPING_MANAGER:
                AnalyticsTracker.trackPageView(this, "m:and:accntdet:manage:debit:replace:shippingoption");
                fragment = new ManageShippingFragment();
                break;
            case SHIPPING_PAYMENT:
                AnalyticsTracker.trackPageView(this, "m:and:accntdet:manage:debit:replace:shippingoption:accnt");
                fragment = new ShippingPaymentSelectionFragment();
                break;
            case CONFIRM:
                AnalyticsTracker.trackPageView(this, "m:and:accntdet:manage:debit:replace:review");
                fragment = new DebitConfirmFragment();
                break;
            case CONFIRMATION:
                AnalyticsTracker.trackPageView(this, "m:and:accntdet:manage:debit:replace:confirm");
                fragment = new DebitConfirmationFragment();
                break;
            default:
                fragment = new VerifyAddressFragment();
                break;
        }
        return fragment;

    }

    /**
     * Replaces whatever is in content_view without adding to the FragmentManager's back stack, so
     * back navigation rests only on the backStack list.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.content_view, fragment);
        tx.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Handles back button interception
     */
    @Override
    public void onBackPressed() {

        // Steps back within the flow only when a previous page exists and it is neither ADDRESS
        // nor CONFIRM. E.g. [ADDRESS, CARD_SELECTION] or [..., CONFIRM, CONFIRMATION] goes to the
        // superclass handler instead.
        boolean hasParent = (backStack.size() > 1 && backStack.get(backStack.size() - 2) != CardFragment.ADDRESS && backStack.get(backStack.size()-2) != CardFragment.CONFIRM);
        if (hasParent) {
            goBack();
        } else
            super.onBackPressed();
    }

    /**
     * Interface used to store user input from one fragment and pass it on to another.  To be implemented
     * by the activity from the hosted fragments
     *
     * @param fragment from which to get data
     * @param data as string
     */
    @Override
    public void onFragmentActionListener(CardFragment fragment, String data) {
        // Stores the reported value in the field that moveToNext reads for that page, then always
        // advances. A report from CONFIRMATION matches no case here or in moveToNext, so nothing
        // changes.
        switch (fragment) {
            case ADDRESS:
                // The verified flag is kept in ProfileManager, so later starts skip the address
                // page while isAddressVerified returns true.
                ProfileManager.setAddressVerified(true);
                break;
            case CARD_SELECTION:
                debitCardId = data;
                break;
            case PIN_MANAGER:
                pinManageSelection = data;
                break;
            case PIN_EDITOR:
                AnalyticsTracker.trackPageView(this, "m:and:accntdet:manage:debit:replace:createpin:confirm");
                pin = data;
                break;
            case SHIPPING_MANAGER:
                shipping = data;
                break;
            case SHIPPING_PAYMENT:
                paymentAccountId = data;
                break;
        }
        moveToNext();
    }
}
