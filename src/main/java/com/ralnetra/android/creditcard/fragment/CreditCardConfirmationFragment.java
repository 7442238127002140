/*
 * Shows the outcome of a submitted credit card application. onCreate restores the chosen card and
 * issuer from saved state or the intent extras, and reads the ApplyCreditCardOperation response
 * from the REST cache. onCreateView then fills the header, text and rate/limit section according
 * to the application status. Continue clears all cached credit card requests and responses and
 * returns to HomeDrawerActivity.
 */
package com.ralnetra.android.creditcard.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.creditcard.rest.ApplyCreditCardOperation;
import com.ralnetra.android.home.activity.HomeDrawerActivity;
import com.ralnetra.android.manager.rest.RestManager;
import com.ralnetra.android.model.CreditCardMarketing;

import java.text.DecimalFormat;
import java.util.Locale;

public class CreditCardConfirmationFragment extends NFCUFragment{

	/**
	 * The percent suffix makes DecimalFormat multiply by 100 and keep up to two decimals, e.g.
	 * 0.1299 becomes "12.99%".
	 */
	private static final String APR_FORMAT = "#.##%";
	/**
	 * Whole units with grouping, e.g. 5000 becomes "$5,000" in a locale using comma grouping; "$"
	 * is a literal prefix.
	 */
	private static final String CURRENCY_FORMAT = "$#,##0";
	
	private TextView messageHeaderText;
	private TextView confirmationText;
	private Button continueButton;
	private LinearLayout rateAndLimitSection;
	private TextView rateValue;
	private TextView limitValue;

	private CreditCardMarketing.CreditCard selectedCard; // selected credit card by user
	private String cardIssuer; // visa v. Mastercard

	private DecimalFormat aprFormatter;
	private DecimalFormat creditLimitFormatter;

	private ApplyCreditCardOperation.Response response;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("com.ralnetra.android.EXTRA_CREDIT_CARD_APPLIED", selectedCard);
		outState.putString("com.ralnetra.android.EXTRA_CC_CARD_ISSUER", cardIssuer);
	}

	public void extractStateFromBundle(Bundle b){
		if (b != null){
			selectedCard = b.getParcelable("com.ralnetra.android.EXTRA_CREDIT_CARD_APPLIED");
			cardIssuer = b.getString("com.ralnetra.android.EXTRA_CC_CARD_ISSUER");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aprFormatter = new DecimalFormat(APR_FORMAT);
		creditLimitFormatter = new DecimalFormat(CURRENCY_FORMAT);
		if (savedInstanceState != null){
			extractStateFromBundle(savedInstanceState);
		} else {
			extractStateFromBundle(getActivity().getIntent().getExtras());
		}
		// Read once here; precondition is that the apply response is still cached, since
		// populateAndConfigureViews dereferences it directly.
		response = OperationIntentFactory.getRestResponse(((NFCUApplication) getActivity().getApplication()), ApplyCreditCardOperation.Response.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		final View v = inflater.inflate(R.layout.creditcard_confirmation, null, false);
		getViewsFromLayout(v);
		populateAndConfigureViews();
		setUpListeners();
		return v;
	}

	public void getViewsFromLayout(View v){
		messageHeaderText = (TextView) v.findViewById(R.id.messageHeaderTextView);
		confirmationText = (TextView) v.findViewById(R.id.confirmation_text);
		continueButton = (Button) v.findViewById(R.id.continue_button);
		rateAndLimitSection = (LinearLayout) v.findViewById(R.id.rate_and_limit_section);
		rateValue = (TextView) v.findViewById(R.id.rate_value);
		limitValue = (TextView) v.findViewById(R.id.limit_value);
	}
	
	public void populateAndConfigureViews(){
		
		// Only a SUCCESS payload changes the views; any other status leaves the layout's defaults.
		if (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS){
			// The switch has no default, so an unlisted appStatus also leaves the layout text
			// unchanged.
			switch (response.applyCreditCard.data.appStatus){
			
				case APPROVED:
					String cardTitleStr;
					// Same naming rule as the summary screen: the issuer is appended only when the
					// title names neither Visa nor Mastercard.
					if (selectedCard.fieldMapValues.title.toLowerCase(Locale.getDefault()).contains("visa")
							|| selectedCard.fieldMapValues.title.toLowerCase(
									Locale.getDefault()).contains("mastercard")) {
						cardTitleStr = selectedCard.fieldMapValues.title.trim();
					} else {
						cardTitleStr = selectedCard.fieldMapValues.title.trim() + " " + cardIssuer;
					}
					
					rateAndLimitSection.setVisibility(View.VISIBLE);
					String rateValueStr = getString(R.string.creditcard_invalid_rate);
					// must divide by 100 to show absolute apr
					if (response.applyCreditCard.data.cardAPR != 0.0){
						rateValueStr = aprFormatter.format(response.applyCreditCard.data.cardAPR/100.0);	
					}
					rateValue.setText(rateValueStr);
					
					String creditLimitStr = creditLimitFormatter.format(response.applyCreditCard.data.creditLimit);
					limitValue.setText(creditLimitStr);
					
					// The same formatted title, limit and rate strings fill the congratulations
					// message, so it matches the rate and limit fields.
					String str = getResources().getString(R.string.creditcard_congrats_text, cardTitleStr, creditLimitStr, rateValueStr);
					confirmationText.setText(str);
					messageHeaderText.setText(R.string.congratulations);
					AnalyticsTracker.trackPageView(getActivity(), "m:and:cc:autoapprove");
					break;
					
				case DECLINED:
					confirmationText.setText(R.string.creditcard_sorry_text);
					messageHeaderText.setText(R.string.sorry);
					// Clears the header's compound drawables, all four positions set to none.
					messageHeaderText.setCompoundDrawablesWithIntrinsicBounds(0 , 0, 0, 0);
					AnalyticsTracker.trackPageView(getActivity(), "m:and:cc:declined");
					break;
					
				case REVIEW:
					confirmationText.setText(R.string.creditcard_thanks_text);
					messageHeaderText.setText(R.string.thank_you);
					AnalyticsTracker.trackPageView(getActivity(), "m:and:cc:appreview");
					break;
			}
			
		}
		
	}

	public void setUpListeners(){
		continueButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// clear cached rest reqs/res
				RestManager rm = ((NFCUApplication) getActivity().getApplicationContext()).getRestManager();
				// Drops every cached credit card request and response so a later application
				// starts without stale data.
				rm.clearCreditCardRequestsResponses();
				
				final Intent forward = new Intent(getActivity(), HomeDrawerActivity.class);
				forward.putExtra("com.ralnetra.android.EXTRA_NAVIGATION_SELECTION", 
						1);
				// CLEAR_TOP brings an existing HomeDrawerActivity forward and removes the credit
				// card screens above it.
				forward.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(forward);
				
			}
		});
	}
}
