/*
 * Runs a multi-step request-new-debit-card flow inside one activity by swapping fragments into a
 * single container. Each step's fragment reports back through onFragmentActionListener, which
 * stores the chosen value and calls moveToNext. moveToNext looks at the last entry of backStack to
 * pick the next step, shows it and appends it. The step list, the chosen values and the review
 * bundle are saved and restored across recreation, so the flow resumes on the same step. Back
 * presses return one step through goBack, except when the previous step is the address check or
 * the review screen.
 */
package com.ralnetra.android.cardmanagement.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ralnetra.android.R;
import com.ralnetra.android.cardmanagement.common.OnFragmentActionListener;
import com.ralnetra.android.cardmanagement.fragment.DebitCardAccountSelectionFragment;
import com.ralnetra.android.cardmanagement.fragment.DebitConfirmFragment;
import com.ralnetra.android.cardmanagement.fragment.DebitConfirmationFragment;
import com.ralnetra.android.cardmanagement.fragment.DebitPINEditFragment;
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
import com.ralnetra.android.model.Account;

import java.util.ArrayList;
import java.util.List;

public class NewDebitCardActivity extends DrawerActivity implements OnFragmentActionListener{
	private DebitCardInfoOperation.Response debitCardResponse;
	private DebitCardData debitCardData;
	private static final String BACKSTACK_LIST = "BACKSTACK_LIST";
	private Fragment currentFrag;
	/**
	 * Ordered record of the steps shown so far, and its last entry is the current step; it is the
	 * flow's only history, because showFragment never adds transactions to the FragmentManager
	 * back stack.
	 */
	private ArrayList<CardFragment> backStack = new ArrayList<CardFragment>();
	private String savingsAcctId=null;
	private String pin = null;
	/**
	 * Defaults to "Standard", so if the shipping step is skipped the review bundle still carries
	 * "Standard".
	 */
	private String shipping = "Standard";
	private String paymentAccountId = null;
	private Bundle confirmBundle;
	/**
	 * Replaced in onCreate by the cached debit card data; its size decides whether the account
	 * selection step is shown, and with a single entry that entry's accountId is used directly.
	 */
	private List<Account> modified = new ArrayList<Account>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.debit_card_fragment_holder);
    	debitCardResponse = OperationIntentFactory.getRestResponse(
				(NFCUApplication) getApplication(), DebitCardInfoOperation.Response.class);
		RestManager restManager = ((NFCUApplication) getApplication())
				.getRestManager();
		// Read from the RestManager cache and used without a null check just below, so the cache
		// must already hold the debit card data when this activity starts.
		debitCardData = (DebitCardData) restManager.getData(CacheKey.DEBITCARD_DATA);
    	AnalyticsTracker.trackPageView(this,"m:and:accntdet:manage:debit:new:cardtype");
		getSupportActionBar().setTitle(R.string.request_new_flow_title);
		modified = debitCardData.getModifiedAccounts();
		if(savedInstanceState != null){
    		backStack = savedInstanceState.getParcelableArrayList(BACKSTACK_LIST);
    		savingsAcctId= savedInstanceState.getString("EXTRA_SAVINGS_CHOSEN");
    		pin = savedInstanceState.getString("EXTRA_PIN_CREATED");
    		shipping= savedInstanceState.getString("EXTRA_SHIPPING_CHOSEN");
    		paymentAccountId= savedInstanceState.getString("EXTRA_PAYMENT_ACCOUNT_ID");
    		confirmBundle = savedInstanceState.getBundle("EXTRA_CONFIRM_BUNDLE");
    		// Looks up the fragment saved under the string form of the last backStack entry, the
    		// same key onSaveInstanceState writes, so the restored list must be non-empty.
    		currentFrag = getSupportFragmentManager().getFragment(savedInstanceState, String.valueOf((backStack.get(backStack.size()-1))));
			showFragment(currentFrag);
		} else{
			moveToNext();
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putParcelableArrayList(BACKSTACK_LIST, backStack);
	    outState.putString("EXTRA_SAVINGS_CHOSEN",savingsAcctId);
	    outState.putString("EXTRA_PIN_CREATED",pin);
	    outState.putString("EXTRA_SHIPPING_CHOSEN",shipping);
	    outState.putString("EXTRA_PAYMENT_ACCOUNT_ID",paymentAccountId);
	    outState.putBundle("EXTRA_CONFIRM_BUNDLE",confirmBundle);
	    // Keys the current fragment by its step so onCreate can find it again; this needs at least
	    // one step in backStack, which holds once moveToNext has shown the first screen.
	    getSupportFragmentManager().putFragment(outState, String.valueOf(backStack.get(backStack.size()-1)), currentFrag);
	}
	
	/**
	 * With no step yet, an unverified address shows the address check first; otherwise more than
	 * one account shows account selection; otherwise the single account is chosen and the PIN
	 * editor opens. Example: address verified and modified holding one account gives savingsAcctId
	 * set to that account's id and backStack [PIN_EDITOR]. An empty modified list is not handled
	 * here, since get(0) needs one entry.
	 */
	private void moveToNext(){
		//no card screen shown yet: pick the first one
		if(backStack.size() == 0){
			if(!ProfileManager.isAddressVerified()){
				currentFrag = getFragmentFromName(CardFragment.ADDRESS);
				showFragment(currentFrag);
				backStack.add(CardFragment.ADDRESS);
			} else if(modified.size()>1){
				currentFrag = getFragmentFromName(CardFragment.CARD_ACCOUNT_SELECTION);
				showFragment(currentFrag);
				backStack.add(CardFragment.CARD_ACCOUNT_SELECTION);
			} else{
				savingsAcctId = modified.get(0).accountId;
				currentFrag = getFragmentFromName(CardFragment.PIN_EDITOR);
				showFragment(currentFrag);
				backStack.add(CardFragment.PIN_EDITOR);
			}
		} else{
			// Otherwise advance from the step currently on top.
			switch(backStack.get(backStack.size()-1)){
			case ADDRESS:
				if(modified.size()>1){
					currentFrag = getFragmentFromName(CardFragment.CARD_ACCOUNT_SELECTION);
					showFragment(currentFrag);
					backStack.add(CardFragment.CARD_ACCOUNT_SELECTION);
					break;
				}
				savingsAcctId = modified.get(0).accountId;
				//falls through to the PIN editor
			case CARD_ACCOUNT_SELECTION: 
				currentFrag = getFragmentFromName(CardFragment.PIN_EDITOR);
				showFragment(currentFrag);
				backStack.add(CardFragment.PIN_EDITOR);
				break;
			// A null pin means the PIN step finished without a value, so the flow leaves for
			// ManageDebitCardActivity instead of continuing.
			case PIN_EDITOR:
				if(pin != null){
					goToShipping();
				}else{
					AndroidUtils.hideKeyboard(this);
					Intent intent = new Intent(this, ManageDebitCardActivity.class);
					// CLEAR_TOP closes the activities above ManageDebitCardActivity if it is
					// already in the task, which includes this one.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				break;
			case SHIPPING_MANAGER:
				// "Standard" in any letter case goes straight to review, any other value first
				// asks which account pays for shipping, and null leaves the flow.
				if(shipping != null){
					if(shipping.equalsIgnoreCase("Standard")){
						goToConfirm();
					} else{
						currentFrag = getFragmentFromName(CardFragment.SHIPPING_PAYMENT);
						showFragment(currentFrag);
						backStack.add(CardFragment.SHIPPING_PAYMENT);
					}
				} else{
					Intent intent = new Intent(this, ManageDebitCardActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				break;
			case SHIPPING_PAYMENT:
				goToConfirm();
				break;
			// Reuses the confirmBundle built by goToConfirm, or the one restored after recreation,
			// so the confirmation screen sees the same values as the review.
			case CONFIRM:
				currentFrag = getFragmentFromName(CardFragment.CONFIRMATION);
				currentFrag.setArguments(confirmBundle);
				showFragment(currentFrag);
				backStack.add(CardFragment.CONFIRMATION);
				break;
			}
		}
	}
	
	/**
	 * The shipping choice appears only when the member address is marked expedite-eligible;
	 * otherwise review opens with shipping left at its current value.
	 */
	private void goToShipping(){
		if(debitCardResponse.debitCardInfo.data.memberAddress.expediteEligible){
			currentFrag = getFragmentFromName(CardFragment.SHIPPING_MANAGER);
    		showFragment(currentFrag);
    		backStack.add(CardFragment.SHIPPING_MANAGER);
		} else{
    		goToConfirm();
    	}
	}
	
	/**
	 * Builds a fresh bundle from the four chosen values and keeps it in confirmBundle so the
	 * confirmation step and state saving can reuse it.
	 */
	private void goToConfirm(){
		confirmBundle = new Bundle();
		confirmBundle.putString("EXTRA_SAVINGS_CHOSEN", savingsAcctId);
		confirmBundle.putString("EXTRA_PIN_CREATED", pin);
		confirmBundle.putString("EXTRA_SHIPPING_CHOSEN", shipping);
		confirmBundle.putString("EXTRA_PAYMENT_ACCOUNT_ID", paymentAccountId);
		currentFrag = getFragmentFromName(CardFragment.CONFIRM);
		currentFrag.setArguments(confirmBundle);
		showFragment(currentFrag);
		backStack.add(CardFragment.CONFIRM);
	}
	
	/**
	 * Shows the step before the current one and drops the last entry; this needs at least two
	 * entries, which onBackPressed checks. Example: [CARD_ACCOUNT_SELECTION, PIN_EDITOR,
	 * SHIPPING_MANAGER] shows a new PIN editor filled with the stored pin and leaves
	 * [CARD_ACCOUNT_SELECTION, PIN_EDITOR].
	 */
	private void goBack(){
		currentFrag = getFragmentFromName(backStack.get(backStack.size()-2));
		//If coming backwards load saved values into the new to-be-shown Fragment.
		if(currentFrag instanceof DebitPINEditFragment && pin != null){
			Bundle pinBundle = new Bundle();
			pinBundle.putString("EXTRA_PIN_CREATED", pin);
			currentFrag.setArguments(pinBundle);
		} else if (currentFrag instanceof ManageShippingFragment){
			Bundle shippingBundle = new Bundle();
			shippingBundle.putString("EXTRA_SHIPPING_CHOSEN", shipping);
			currentFrag.setArguments(shippingBundle);
		}
		showFragment(currentFrag);
		backStack.remove(backStack.size()-1);
	}
	
	/**
	 * Returns a new instance on every call and logs its page view when it is created, so going
	 * back to a step logs that view again.
	 */
	private Fragment getFragmentFromName(CardFragment name){
		NFCUFragment frag ;
		switch(name){
		case ADDRESS:
			frag = new VerifyAddressFragment();
			break;
		case CARD_ACCOUNT_SELECTION:
	    	AnalyticsTracker.trackPageView(this,"m:and:accntdet:manage:debit:new:selectaccnt");
			frag = new DebitCardAccountSelectionFragment();
			break;
		case PIN_EDITOR:
	    	AnalyticsTracker.trackPageView(this,"m:and:accntdet:manage:debit:new:createpin");
			frag = new DebitPINEditFragment();
			break;
		case SHIPPING_MANAGER:
	    	AnalyticsTracker.trackPageView(this,"m:and:accntdet:manage:debit:new:shippingoption");
			frag = new ManageShippingFragment();
			break;
		case SHIPPING_PAYMENT:
	    	AnalyticsTracker.trackPageView(this,"m:and:accntdet:manage:debit:new:shippingoption:accnt");
			frag = new ShippingPaymentSelectionFragment();
			break;
		case CONFIRM:
	    	AnalyticsTracker.trackPageView(this,"m:and:accntdet:manage:debit:new:review");
			frag = new DebitConfirmFragment();
			break;
		case CONFIRMATION:
	    	AnalyticsTracker.trackPageView(this,"m:and:accntdet:manage:debit:new:confirm");
			frag = new DebitConfirmationFragment();
			break;
		default:
			frag = new VerifyAddressFragment();
			break;
		}
		return frag;
	}
	
	/**
	 * replace without addToBackStack means the system back key never pops these screens;
	 * onBackPressed handles back using backStack instead.
	 */
	private void showFragment(Fragment frag){
		FragmentManager fragManager = getSupportFragmentManager();
		FragmentTransaction trans = fragManager.beginTransaction();
		trans.replace(R.id.content_view, frag);
		trans.commit();
	}
	
	@Override
	public void onBackPressed(){
		// Going back is allowed only when a previous step exists and it is neither the address
		// check nor the review, so those two screens cannot be re-entered this way; all other
		// cases use the activity's default back handling.
		if(backStack.size()>1 && backStack.get(backStack.size()-2) != CardFragment.ADDRESS &&
				backStack.get(backStack.size()-2) != CardFragment.CONFIRM){
			goBack();
		} else{
			super.onBackPressed();
		}
	}
	
	@Override
	public void onFragmentActionListener(CardFragment frag, String info) {
		switch(frag){
		case ADDRESS: //want to prevent further address card flow entry
			ProfileManager.setAddressVerified(true);
			break;
		case CARD_ACCOUNT_SELECTION:
			savingsAcctId = info;
			break;
		case PIN_EDITOR:
			pin = info;
			break;
		case SHIPPING_MANAGER:
	    	AnalyticsTracker.trackPageView(this,"m:and:accntdet:manage:debit:new:createpin:confirm");
			shipping = info;
			break;
		case SHIPPING_PAYMENT:
			paymentAccountId = info;
		default:
			break;
		}
		moveToNext();
	}
}
