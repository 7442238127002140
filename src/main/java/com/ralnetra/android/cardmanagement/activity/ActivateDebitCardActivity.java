/*
 * Runs a three-step debit card activation flow inside one activity, swapping the card selection,
 * confirm and confirmation screens into a single content view. A list of CardFragment names tracks
 * the screens shown, and its last entry always names the visible one. That list, the chosen card
 * id and the current fragment instance are saved and restored when the activity is recreated.
 * Fragments report user actions through onFragmentActionListener, which moves the flow forward.
 * onBackPressed steps back through the list, except from the confirmation screen.
 */
package com.ralnetra.android.cardmanagement.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.ralnetra.android.R;
import com.ralnetra.android.cardmanagement.common.OnFragmentActionListener;
import com.ralnetra.android.cardmanagement.fragment.ActivateConfirmFragment;
import com.ralnetra.android.cardmanagement.fragment.ActivateConfirmationFragment;
import com.ralnetra.android.cardmanagement.fragment.DebitCardSelectionFragment;
import com.ralnetra.android.cardmanagement.model.CardFragment;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.home.activity.DrawerActivity;

import java.util.ArrayList;

public class ActivateDebitCardActivity extends DrawerActivity implements OnFragmentActionListener {
    private static final String BACKSTACK_LIST = "BACKSTACK_LIST";
    private Fragment currentFrag;
    /**
     * The last element names the fragment on screen, and its string form is also the bundle key
     * for the saved fragment instance.
     */
    private ArrayList<CardFragment> backStack = new ArrayList<>();
    /**
     * Set when the selection screen reports a choice, and passed to the confirm fragment under the
     * same key used for saving state.
     */
    private String debitCardId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debit_card_fragment_holder);
        getSupportActionBar().setTitle(R.string.activate_flow_title);

        if (savedInstanceState != null) {
            // The name list is restored first because its last entry forms the key for looking up
            // the saved fragment on the next line.
            backStack = savedInstanceState.getParcelableArrayList(BACKSTACK_LIST);
            debitCardId = savedInstanceState.getString("EXTRA_DEBIT_CARD_ID");
            // The key is String.valueOf of the last entry, matching the key written in
            // onSaveInstanceState; for example, with CONFIRM on top both sides use CONFIRM's
            // string form.
            currentFrag = getSupportFragmentManager().getFragment(savedInstanceState,
                                                               String.valueOf(backStack.get(backStack.size() - 1)));
            showFragment(currentFrag);
        }
        else {
            // A fresh start always begins at card selection with a one-entry list.
            currentFrag = getFragmentFromName(CardFragment.CARD_SELECTION);
            showFragment(currentFrag);
            backStack.add(CardFragment.CARD_SELECTION);
        }
    }

    private void goBack() {
        //Show the previous item
        currentFrag = getFragmentFromName(backStack.get(backStack.size() - 2));
        showFragment(currentFrag);
        //Remove the last item from the stack
        backStack.remove(backStack.size() - 1);
    }

    /**
     * Builds a new fragment for the step and logs the matching page view as a side effect, so
     * every call counts as a page view. Any unlisted value falls back to the selection screen
     * without tracking.
     */
    private Fragment getFragmentFromName(CardFragment name) {
        NFCUFragment frag;
        switch (name) {
            case CARD_SELECTION:
                AnalyticsTracker.trackPageView(this, "m:and:accntdet:manage:debit:activate:selectcard");
                frag = new DebitCardSelectionFragment();
                break;
            case CONFIRM:
                AnalyticsTracker.trackPageView(this, "m:and:accntdet:manage:debit:activate:activatecard");
                frag = new ActivateConfirmFragment();
                break;
            case CONFIRMATION:
                AnalyticsTracker.trackPageView(this, "m:and:accntdet:manage:debit:activate:activatecard:confirm");
                frag = new ActivateConfirmationFragment();
                break;
            default:
                frag = new DebitCardSelectionFragment();
                break;
        }
        return frag;
    }

    private void showFragment(Fragment frag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace drops whatever fragment is in content_view, and the transaction is not added to
        // the fragment manager's back stack, so back navigation depends only on the backStack
        // list.
        ft.replace(R.id.content_view, frag);
        ft.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can rebuild the navigation position and find the saved fragment's key.
        outState.putParcelableArrayList(BACKSTACK_LIST, backStack);
        outState.putString("EXTRA_DEBIT_CARD_ID", debitCardId);
        //Save the fragment's current instance within the bundle
        getSupportFragmentManager().putFragment(outState, String.valueOf(backStack.get(backStack.size() - 1)),
                                                    currentFrag);
    }

    @Override
    public void onBackPressed() {
        // From the confirmation screen, or with only one entry, back leaves the activity through
        // the default handling instead of returning to confirm.
        if (backStack.size() > 1 && backStack.get(backStack.size() - 1) != CardFragment.CONFIRMATION) {
            goBack();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onFragmentActionListener(CardFragment frag, String action) {
        // The action string means different things per step: from selection it is the chosen card
        // id, and from any other sender it is passed on as EXTRA_DEBIT_INFO.
        if (frag == CardFragment.CARD_SELECTION) {
            debitCardId = action;
            Bundle extras = new Bundle();
            extras.putString("EXTRA_DEBIT_CARD_ID", debitCardId);
            currentFrag = getFragmentFromName(CardFragment.CONFIRM);
            // Arguments are set before the transaction commits, so the fragment can read the card
            // id when it is created.
            currentFrag.setArguments(extras);
            showFragment(currentFrag);
            backStack.add(CardFragment.CONFIRM);
        }
        else {
            Bundle extras = new Bundle();
            extras.putString("EXTRA_DEBIT_INFO", action);
            currentFrag = getFragmentFromName(CardFragment.CONFIRMATION);
            currentFrag.setArguments(extras);
            showFragment(currentFrag);
            backStack.add(CardFragment.CONFIRMATION);
        }
    }
}
