/*
 * Shows the new, replace and lost debit-card options for the cached account, choosing which rows
 * appear from cached DebitCardData, plus an error row when none of them apply. onCreate reads the
 * cached account-details and debit-card info responses and the card data, so all three must be
 * cached before onCreateView builds the view. Tapping the new-card row first scans the cached
 * status details. A DC13 detail shows an OK dialog instead of launching the new-card activity; the
 * replace and lost rows launch their activities directly.
 */
package com.ralnetra.android.cardmanagement.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.rest.AccountDetailsOperation;
import com.ralnetra.android.cardmanagement.activity.LostDebitCardActivity;
import com.ralnetra.android.cardmanagement.activity.NewDebitCardActivity;
import com.ralnetra.android.cardmanagement.activity.ReplaceDebitCardActivity;
import com.ralnetra.android.cardmanagement.model.DebitCardData;
import com.ralnetra.android.cardmanagement.rest.DebitCardInfoOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.rest.StatusDetail;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.manager.rest.CacheKey;
import com.ralnetra.android.manager.rest.RestManager;

public class ManageNewDebitCardFragment extends NFCUFragment {

	private TextView acctNameView;
	private TextView newCardView;
	private TextView replaceCardView;
	private TextView lostCardView;
	private TextView errorView;
	private ImageView replaceCardDivider;
	private ImageView newCardDivider;
	private ImageView errorDivider;
	private AccountDetailsOperation.Response acctDetailsResponse;
	private DebitCardData debitCardData;
	private DebitCardInfoOperation.Response debitResponse;
	/**
	 * Starts true and is cleared when the new-card row or the replace and lost rows become
	 * visible, so the error row appears only when no option is offered.
	 */
	private boolean showError = true;
	
	@Override
	 public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  
		  // Read once here and kept for the fragment's lifetime; onCreateView and the new-card
		  // click use these references without reading the cache again.
		  acctDetailsResponse = OperationIntentFactory.getRestResponse((NFCUApplication) getActivity().getApplication(), AccountDetailsOperation.Response.class);
		  debitResponse = OperationIntentFactory.getRestResponse((NFCUApplication) getActivity().getApplication(), DebitCardInfoOperation.Response.class);
		  RestManager manager = ((NFCUApplication) getActivity().getApplication()).getRestManager();
		  debitCardData = (DebitCardData) manager.getData(CacheKey.DEBITCARD_DATA);
	   }
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	  View view = inflater.inflate(R.layout.manage_new_debit_card_fragment, null, false);
	  acctNameView = (TextView) view.findViewById(R.id.account_name_view);
	  newCardView = (TextView) view.findViewById(R.id.newCardView);
	  replaceCardView = (TextView) view.findViewById(R.id.replaceCardView);
	  lostCardView = (TextView) view.findViewById(R.id.lostCardView);
	  errorView = (TextView) view.findViewById(R.id.errorView);
	  newCardDivider = (ImageView) view.findViewById(R.id.newCardDivider);
	  replaceCardDivider = (ImageView) view.findViewById(R.id.replaceCardDivider);
	  errorDivider = (ImageView) view.findViewById(R.id.errorDivider);
	  
	  acctNameView.setText(acctDetailsResponse.accountDetails.data.getDisplayNameWithAccountNumber());
	  
	  // The new-card row is offered when getModifiedAccounts returns any entry.
	  if(debitCardData.getModifiedAccounts().size() > 0) {
		  showError = false;
		  newCardView.setVisibility(View.VISIBLE);
		  newCardDivider.setVisibility(View.VISIBLE);
	  } else {
		  newCardView.setVisibility(View.GONE);
		  newCardDivider.setVisibility(View.GONE);
	  }
	  
	  // Replace and lost need an activated card. For cards [activated, other] the loop stops at
	  // the first with show true; if no card is activated, both rows and the replace divider are
	  // hidden.
	  if(debitCardData.debitCards != null) {
		  boolean show = false;
		  
		  for(DebitCardData.DebitCard card : debitCardData.debitCards) {
			  if(card.cardStatus == DebitCardData.DebitCard.CardStatus.activated) {
				  show = true;
				  showError = false;
				  break;
			  }
		  }
		  
		  if(show) {
			  replaceCardView.setVisibility(View.VISIBLE);
			  lostCardView.setVisibility(View.VISIBLE);
			  replaceCardDivider.setVisibility(View.VISIBLE);
		  } else {
			  replaceCardView.setVisibility(View.GONE);
			  lostCardView.setVisibility(View.GONE);
			  replaceCardDivider.setVisibility(View.GONE);
		  }
	  } else {
		  // With no card array, neither replace nor lost is offered, so the error row shows unless
		  // a modified account was found.
		  replaceCardView.setVisibility(View.GONE);
		  lostCardView.setVisibility(View.GONE);
	  }
	  
	  // Example: no modified accounts and no activated card leave showError true, showing the
	  // error row and its divider.
	  if(showError) {
		  errorView.setVisibility(View.VISIBLE);
		  errorDivider.setVisibility(View.VISIBLE);
	  } else {
		  errorView.setVisibility(View.GONE);
		  errorDivider.setVisibility(View.GONE);
	  }
	  
	  newCardView.setOnClickListener(new android.view.View.OnClickListener() {
		public void onClick(View view) {
			boolean isUnder18 = false;
			StatusDetail statusDetail = null;
			// Status details come from the response cached at onCreate. The first detail whose
			// code matches DC13, ignoring case, is used; a null or empty array skips the scan.
			StatusDetail[] statusDetails = debitResponse.debitCardInfo.data.statusDetails;
			
			if(statusDetails != null && statusDetails.length > 0) {
				for(StatusDetail detail : statusDetails) {
					if(detail.statusCode.equalsIgnoreCase("DC13")) {
						statusDetail = detail;
						isUnder18 = true;
						break;
					}
				}
			}
			
			if(isUnder18) {
				Bundle under18Bundle = new Bundle();
				under18Bundle.putString("dialog_fragment_title", getString(R.string.under_18_error_title));
				// The dialog title comes from resources and the message is the matching detail's
				// statusMsg, shown by OkDialogFragment under the "alert" tag.
				under18Bundle.putString("dialog_fragment_message", statusDetail.statusMsg);
				
				DialogFragment okFragment = (DialogFragment) Fragment.instantiate(getActivity(), OkDialogFragment.class.getName(), under18Bundle);
				okFragment.show(getFragmentManager(), "alert");
			} else {
				// No matching detail, including no details at all, goes straight to the new-card
				// activity.
				Intent forward = new Intent(getActivity(), NewDebitCardActivity.class);
				getActivity().startActivity(forward);
			}
		}
	 });
	  
	  replaceCardView.setOnClickListener(new android.view.View.OnClickListener() {
		  @Override
		  public void onClick(View view) {
		   Intent forward = new Intent(getActivity(), ReplaceDebitCardActivity.class);
		   getActivity().startActivity(forward);
		  }
		 });
	  
	  lostCardView.setOnClickListener(new android.view.View.OnClickListener() {
		  @Override
		  public void onClick(View view) {
		   Intent forward = new Intent(getActivity(), LostDebitCardActivity.class);
		   getActivity().startActivity(forward);
		  }
		 });
	  
	  return view;
	 }
	 
	 @Override
	 public void onResume() {
	  super.onResume();
	  AnalyticsTracker.trackPageView(getActivity(), "m:and:accntdet:manage:debit:replace:reason");
	 }
	 
	 /* Set title */
	 @Override
	 public void onActivityCreated(Bundle savedInstanceState) {
	  super.onActivityCreated(savedInstanceState);
	  // The host must be an ActionBarActivity; by onActivityCreated the activity exists, so its
	  // support action bar can be titled here.
	  ActionBarActivity activity = (ActionBarActivity)getActivity();
	  activity.getSupportActionBar().setTitle(getString(R.string.new_debit_card_title));
	 }

}
