/*
 * Runs the debit card PIN update flow in one activity: an address check if needed, then card
 * selection, PIN entry, review and confirmation. Each page is a fragment that replaces the single
 * content view. Fragments report input through onFragmentActionListener, which stores it and calls
 * moveToNext. moveToNext reads the last entry of the backStack list to choose the next page and
 * appends it. The list, card id, PIN and review arguments are saved in onSaveInstanceState and
 * read back in onCreate, and back presses rebuild the previous page and drop the top entry.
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

public class UpdatePINActivity extends DrawerActivity  implements OnFragmentActionListener {

    private DebitCardInfoOperation.Response debitCardResponse;
    /**
     * Pages in the order visited, with the page on screen last. Each page added to the screen is
     * appended, and goBack removes the top entry, so the list matches the screen.
     */
    private ArrayList<CardFragment> backStack;
    /**
     * Built when a PIN is reported and reused as the confirmation page's arguments. It is saved
     * with the instance state, so confirmation still gets the card and PIN after recreation.
     */
    private Bundle confirmBundle;
    private Fragment currentFrag;

    /**
     * Key for the saved back stack list in the instance state bundle.
     */
    private static final String BACKSTACK_LIST = "BACKSTACK_LIST";
    private String debitCardId;
    private String pin;


    public UpdatePINActivity() {
        backStack = new ArrayList<CardFragment>();
        debitCardId = null;
        pin = null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.debit_card_fragment_holder);
        getSupportActionBar().setTitle(R.string.pin_update_flow_title);

        debitCardResponse = OperationIntentFactory.getRestResponse((NFCUApplication) getApplication(),
                DebitCardInfoOperation.Response.class);


        // On recreation the fragment saved for the top entry is shown again; on a fresh start
        // moveToNext chooses the first page from the empty list.
        if (savedInstanceState != null) {
            backStack = savedInstanceState.getParcelableArrayList(BACKSTACK_LIST);
            debitCardId =  savedInstanceState.getString("EXTRA_DEBIT_CARD_ID");
            pin = savedInstanceState.getString("EXTRA_PIN_CREATED");
            confirmBundle = savedInstanceState.getBundle("EXTRA_CONFIRM_BUNDLE");

            // The key must match the one used with putFragment in onSaveInstanceState.
            // confirmBundle is restored from the saved state.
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
        outState.putBundle("EXTRA_CONFIRM_BUNDLE", confirmBundle);

        // Saves the on-screen fragment under the last entry's name, the key that onCreate looks
        // up.
        getSupportFragmentManager().putFragment(outState, String.valueOf(backStack.get(backStack.size()-1)), currentFrag);
    }

    private void moveToNext(){

        // Card selection always follows the address check, even when only one card exists, so
        // debitCardId is only set from a card selection report.
        if (backStack.size() == 0) {
            if (!ProfileManager.isAddressVerified()) {
                currentFrag = getFragmentFromName(CardFragment.ADDRESS);
                showFragment(currentFrag);
                backStack.add(CardFragment.ADDRESS);
            } else {
                currentFrag = getFragmentFromName(CardFragment.CARD_SELECTION);
                showFragment(currentFrag);
                backStack.add(CardFragment.CARD_SELECTION);

            }
        } else {
            // The last entry is the page just finished; each case shows the next page and appends
            // it.
            switch (backStack.get(backStack.size() - 1)) {
                case ADDRESS:
                    currentFrag = getFragmentFromName(CardFragment.CARD_SELECTION);
                    showFragment(currentFrag);
                    backStack.add(CardFragment.CARD_SELECTION);
                    break;

                case CARD_SELECTION:
                    currentFrag = getFragmentFromName(CardFragment.PIN_EDITOR);
                    showFragment(currentFrag);
                    backStack.add(CardFragment.PIN_EDITOR);

                    break;

                case PIN_EDITOR:
                    // A null PIN ends the flow: the keyboard is hidden and ManageDebitCardActivity
                    // is started with CLEAR_TOP.
                    if (pin != null) {
                        RestManager restManager = ((NFCUApplication)getApplication()).getRestManager();
                        DebitCardData data = (DebitCardData) restManager.getData(CacheKey.DEBITCARD_DATA);

                        DebitCardData.DebitCard cardChosen = null;
                        // Finds the cached card whose id matches debitCardId, ignoring case. If
                        // none matches, the bundle carries a null card.
                        for (DebitCardData.DebitCard card: data.debitCards) {
                            if (card.cardId.equalsIgnoreCase(debitCardId)) {
                                cardChosen = card;
                                break;
                            }
                        }
                        confirmBundle = new Bundle();
                        // The bundle holds the parcelable card object under the card-id key,
                        // together with the new PIN.
                        confirmBundle.putParcelable("EXTRA_DEBIT_CARD_ID", cardChosen);
                        confirmBundle.putString("EXTRA_PIN_CREATED", pin);

                        currentFrag = getFragmentFromName(CardFragment.CONFIRM);
                        currentFrag.setArguments(confirmBundle);
                        showFragment(currentFrag);
                        backStack.add(CardFragment.CONFIRM);
                    } else {
                        AndroidUtils.hideKeyboard(this);
                        Intent intent = new Intent(this, ManageDebitCardActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }

                    break;

                // Confirmation reuses the review page's bundle, which onCreate also restores after
                // recreation.
                case CONFIRM:
                    currentFrag = getFragmentFromName(CardFragment.CONFIRMATION);
                    currentFrag.setArguments(confirmBundle);
                    showFragment(currentFrag);
                    backStack.add(CardFragment.CONFIRMATION);
                    break;
            }
        }
    }

    private void goBack() {


        // Called only when at least two entries exist. A new instance of the previous page is
        // built, and a PIN already entered is passed back to the PIN editor as arguments.
        currentFrag = getFragmentFromName(backStack.get(backStack.size() - 2));

        if (currentFrag instanceof DebitPINEditFragment && pin != null) {
            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_PIN_CREATED", pin);
            currentFrag.setArguments(bundle);

        }
        showFragment(currentFrag);
        // Dropping the top entry after the transaction makes the previous page the last entry
        // again.
        backStack.remove(backStack.size() - 1);
    }

    /**
     * Returns a new fragment and records a page view for each page except ADDRESS. Any other value
     * falls back to the address page.
     */
    private Fragment getFragmentFromName(CardFragment name) {
        NFCUFragment fragment;
        switch (name){
            case ADDRESS:
                fragment = new VerifyAddressFragment();
                break;
            case CARD_SELECTION:
                AnalyticsTracker.trackPageView(this,  "m:and:accntdet:manage:debit:pin:selectcard");
                fragment = new DebitCardSelectionFragment();
                break;
            case PIN_EDITOR:
                AnalyticsTracker.trackPageView(this,  "m:and:accntdet:manage:debit:pin:createpin");

                fragment = new DebitPINEditFragment();
                break;
            case CONFIRM:
                AnalyticsTracker.trackPageView(this,  "m:and:accntdet:manage:debit:pin:review");
                fragment = new DebitConfirmFragment();
                break;
            case CONFIRMATION:
                AnalyticsTracker.trackPageView(this,  "m:and:accntdet:manage:debit:pin:confirm");
                fragment = new DebitConfirmationFragment();
                break;
            default:
                fragment = new VerifyAddressFragment();
                break;
        }
        return fragment;

    }

    /**
     * Replaces the content view without the FragmentManager's back stack; back navigation uses
     * only the backStack list.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.content_view, fragment);
        tx.commit();
    }

    @Override
    public void onBackPressed() {

        // Steps back only when the previous page is not ADDRESS or CONFIRM. E.g. [CARD_SELECTION,
        // PIN_EDITOR] returns to card selection, while [..., CONFIRM, CONFIRMATION] goes to the
        // superclass handler.
        boolean hasParent = (backStack.size() > 1 && backStack.get(backStack.size() - 2) != CardFragment.ADDRESS && backStack.get(backStack.size()-2) != CardFragment.CONFIRM);
        if (hasParent) {
            goBack();
        } else
            super.onBackPressed();
    }

    /**
     * Stores the value reported by a hosted fragment and moves on to the next page.
     * @param fragment in question
     */
    @Override
    public void onFragmentActionListener(CardFragment fragment, String data) {
        // Stores each report in the field that moveToNext reads, then always advances. A CONFIRM
        // report stores nothing but still moves on to confirmation.
        switch (fragment) {
            case ADDRESS:
                ProfileManager.setAddressVerified(true);
                break;
            case CARD_SELECTION:
                debitCardId = data;
                break;
            case PIN_EDITOR:
                AnalyticsTracker.trackPageView(this,  "m:and:accntdet:manage:debit:pin:createpin:confirm");
                pin = data;
                break;

        }
        moveToNext();
    }
}
