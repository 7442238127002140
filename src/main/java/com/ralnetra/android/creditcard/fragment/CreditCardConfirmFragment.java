/*
 * Summarises a credit card application collected on earlier screens and submits it. The
 * application values come from saved state or the launching intent's extras and are shown in the
 * summary views. On Apply they are copied into an ApplyCreditCardOperation request, which is
 * started as a service behind a progress dialog. The result is read from the REST cache by
 * ApplyBroadcastReceiver, either on broadcast while resumed or from onResume. The receiver then
 * shows an error dialog or forwards to CreditCardConfirmationActivity. Cancel drops cached
 * applicant info and returns to CreditCardActivity, and the edit menu item finishes the activity
 * to go back.
 */
package com.ralnetra.android.creditcard.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.creditcard.activity.CreditCardActivity;
import com.ralnetra.android.creditcard.activity.CreditCardConfirmationActivity;
import com.ralnetra.android.creditcard.rest.ApplicantInfoPostOperation;
import com.ralnetra.android.creditcard.rest.ApplyCreditCardOperation;
import com.ralnetra.android.creditcard.rest.BrandType;
import com.ralnetra.android.creditcard.rest.CCEligibilityOperation;
import com.ralnetra.android.creditcard.rest.HousingType;
import com.ralnetra.android.creditcard.util.CreditCardUtil;
import com.ralnetra.android.dialog.fragment.DialogFragmentDismissedListener;
import com.ralnetra.android.dialog.fragment.GenericPositiveDialogFragment;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.manager.profile.ProfileManager;
import com.ralnetra.android.manager.rest.RestManager;
import com.ralnetra.android.model.CreditCardMarketing;

import java.util.Locale;

public class CreditCardConfirmFragment extends NFCUFragment implements DialogFragmentDismissedListener{

	private TextView primaryOwnerTextView;
	private LinearLayout coapplicantLine;
	private TextView coapplicantTextView;
	private ImageView coapplicantDivider;
	private TextView creditCardTypeTextView;
	private TextView statementDeliveryTextView;
	private Button cancelButton;
	private Button applyButton;

	/**
	 * The fields from here down hold the application values, restored in extractStateFromBundle
	 * and written back in onSaveInstanceState under the same keys.
	 */
	private CreditCardMarketing.CreditCard selectedCard; // selected credit card by user
	private String cardIssuer;
	private String mobileNumber;
	private String employerName;
	private String personalAnnualIncome;
	private String housingType;
	private String monthlyHousingPayment;
	private String mothersMaidenName;
	private ApplyCreditCardOperation.Request.StatmentDeliveryType statementDeliveryType;

	private ResponseAlertDialogFactory dialogFactory;

	private IntentFilter applyFilter;
	/**
	 * Registered only between onResume and onPause, and also called directly from onResume for a
	 * result that arrived while paused.
	 */
	private ApplyBroadcastReceiver applyReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without this, onCreateOptionsMenu is never called and the edit item does not appear.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		dialogFactory = new ResponseAlertDialogFactory(getActivity());

		// Saved state wins over the intent extras, so values survive recreation; both bundles use
		// the same keys.
		if (savedInstanceState != null){
			extractStateFromBundle(savedInstanceState);
		} else {
			extractStateFromBundle(getActivity().getIntent().getExtras());
		}

		// ApplyCreditCard op
		applyReceiver = new ApplyBroadcastReceiver();
		// Matches only broadcasts announcing an ApplyCreditCardOperation response.
		applyFilter = OperationIntentFactory.createIntentFilter(ApplyCreditCardOperation.Response.class);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		final View v = inflater.inflate(R.layout.creditcard_confirm, null, false);
		getViewsFromLayout(v);
		// Views must be looked up before they are filled and wired, so the order of these three
		// calls matters.
		populateAndConfigureFields();
		setUpListeners();
		return v;
	}

	public void getViewsFromLayout(View v){
		primaryOwnerTextView = (TextView) v.findViewById(R.id.primary_owner_value);
		coapplicantLine = (LinearLayout) v.findViewById(R.id.coapplicant_line);
		coapplicantTextView = (TextView) v.findViewById(R.id.coapplicant_value);
		coapplicantDivider = (ImageView) v.findViewById(R.id.coapplicant_divider);
		creditCardTypeTextView = (TextView) v.findViewById(R.id.creditcard_type_value);
		statementDeliveryTextView = (TextView) v.findViewById(R.id.statement_delivery_value);
		cancelButton = (Button) v.findViewById(R.id.negativeButton);
		applyButton = (Button) v.findViewById(R.id.positiveButton);
	}

	/**
	 * Fills the summary; selectedCard and statementDeliveryType must already be restored, since
	 * both are dereferenced without null checks.
	 */
	private void populateAndConfigureFields(){
		ProfileManager profile = ((NFCUApplication) getActivity().getApplication()).getProfileManager();

		primaryOwnerTextView.setText(profile.getUserName() + " " + profile.getLastName());

		// The coapplicant row is shown only for a non-null name; otherwise it keeps whatever
		// visibility the layout gives it.
		String coapplicantName = CreditCardUtil.getCoapplicantName(getActivity());
		if (coapplicantName != null){
			coapplicantLine.setVisibility(LinearLayout.VISIBLE);
			coapplicantTextView.setText(coapplicantName);
			coapplicantDivider.setVisibility(ImageView.VISIBLE);
		}

		// A title that already names a network is shown as is; otherwise the issuer is appended,
		// e.g. title "Cash Rewards " with issuer "Visa" becomes "Cash Rewards Visa".
		if (selectedCard.fieldMapValues.title.toLowerCase(Locale.getDefault())
				.contains("visa")
				|| selectedCard.fieldMapValues.title.toLowerCase(
						Locale.getDefault()).contains("mastercard")) {
			creditCardTypeTextView.setText(selectedCard.fieldMapValues.title);
		} else {
			creditCardTypeTextView.setText(selectedCard.fieldMapValues.title.trim() + " " + cardIssuer);
		}
		// Shows the enum constant's name as written in code.
		statementDeliveryTextView.setText(statementDeliveryType.name());
	}

	public void setUpListeners(){
		cancelButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {

				// clear cached rest reqs/res
				RestManager rm = ((NFCUApplication) getActivity().getApplicationContext()).getRestManager();
				rm.evictRequest(ApplicantInfoPostOperation.Request.class);
				rm.evictResponse(ApplicantInfoPostOperation.Response.class);

				Intent i = new Intent(getActivity(), CreditCardActivity.class);
				// CLEAR_TOP removes any activities above an existing CreditCardActivity, including
				// this one.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});

		applyButton.setText(R.string.apply);
		applyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final ApplyCreditCardOperation.Request applyRequest = new ApplyCreditCardOperation.Request();
				// Precondition: an eligibility response is already cached, since its applicationID
				// is read without null checks.
				final CCEligibilityOperation.Response ccEligibilityResponse = OperationIntentFactory.getRestResponse(((NFCUApplication) getActivity().getApplicationContext()), CCEligibilityOperation.Response.class);

				applyRequest.applicationID = ccEligibilityResponse.ccAppEligibility.data.applicationID;
				applyRequest.brand = BrandType.getBrandType(getActivity(), cardIssuer);
				applyRequest.contactNumber = mobileNumber;
				applyRequest.employer = employerName;
				applyRequest.housingPmt = monthlyHousingPayment;
				applyRequest.housingType = HousingType.getHousingType(getActivity(), housingType);
				applyRequest.income = personalAnnualIncome;
				applyRequest.maidenName = mothersMaidenName;
				// Only the first product ID of the selected card is sent.
				applyRequest.productID = selectedCard.fieldMapValues.productID[0];
				applyRequest.stmtDelivery = statementDeliveryType;

				// apply for cc
				Intent applyIntent = OperationIntentFactory.createIntent(getActivity(), applyRequest);
				// Clears any earlier result so only this request's response is found in the cache.
				((NFCUApplication) getActivity().getApplicationContext()).getRestManager().evictResponse(ApplyCreditCardOperation.Response.class);
				getActivity().startService(applyIntent);

				Bundle args = new Bundle();
				args.putString("dialog_fragment_message", getString(R.string.applying));
				DialogFragment dialog = (DialogFragment) Fragment.instantiate(
						getActivity(),
						NfcuProgressDialogFragment.class.getName(),
						args);
				// The tag "progress" is what ApplyBroadcastReceiver uses to dismiss this dialog.
				dialog.show(getFragmentManager(), "progress");
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match extractStateFromBundle and the extras the previous screen sends,
		// or values are lost on restore.
		outState.putParcelable("com.ralnetra.android.EXTRA_CREDIT_CARD_APPLIED", selectedCard);
		outState.putString("com.ralnetra.android.EXTRA_CC_CARD_ISSUER", cardIssuer);
		outState.putString("com.navyfedral.android.EXTRA_CC_MOBILE_NUMBER", mobileNumber);
		outState.putString("com.navyfedral.android.EXTRA_CC_EMPLOYER_NAME", employerName);
		outState.putString("com.navyfedral.android.EXTRA_CC_ANNUAL_INCOME", personalAnnualIncome);
		outState.putString("com.navyfedral.android.EXTRA_CC_HOUSING_TYPE", housingType);
		outState.putString("com.ralnetra.android.EXTRA_CC_HOUSING_PAYMENT", monthlyHousingPayment);
		outState.putString("com.navyfedral.android.EXTRA_CC_MAIDEN_NAME", mothersMaidenName);
		outState.putParcelable("com.navyfedral.android.EXTRA_CC_STATMENT_DELIVERY", statementDeliveryType);
	}

	/**
	 * A null bundle leaves every field unchanged.
	 */
	public void extractStateFromBundle(Bundle b){
		if (b != null){
			selectedCard = b.getParcelable("com.ralnetra.android.EXTRA_CREDIT_CARD_APPLIED");
			cardIssuer = b.getString("com.ralnetra.android.EXTRA_CC_CARD_ISSUER");
			mobileNumber = b.getString("com.navyfedral.android.EXTRA_CC_MOBILE_NUMBER");
			employerName = b.getString("com.navyfedral.android.EXTRA_CC_EMPLOYER_NAME");
			personalAnnualIncome = b.getString("com.navyfedral.android.EXTRA_CC_ANNUAL_INCOME");
			housingType = b.getString("com.navyfedral.android.EXTRA_CC_HOUSING_TYPE");
			monthlyHousingPayment = b.getString("com.ralnetra.android.EXTRA_CC_HOUSING_PAYMENT");
			mothersMaidenName = b.getString("com.navyfedral.android.EXTRA_CC_MAIDEN_NAME");
			statementDeliveryType = b.getParcelable("com.navyfedral.android.EXTRA_CC_STATMENT_DELIVERY");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.trackPageView(getActivity(), "m:and:cc:apply:summary");
		// A result that arrived while paused is taken from the response cache here.
		if (arrivedWhilePaused(ApplyCreditCardOperation.Response.class)) {
			// The receiver ignores its intent and reads the cached response, so a null intent is
			// enough here.
			applyReceiver.onReceive(getActivity(), null);
		}
		// Only senders holding this permission reach the receiver. It is registered only while
		// resumed.
		getActivity().registerReceiver(applyReceiver, applyFilter, "com.ralnetra.android.perm.USES_REST", null);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the registration in onResume; calling this without it having run would
		// throw.
		getActivity().unregisterReceiver(applyReceiver);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.edit_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case R.id.edit_item:
			// Finishing returns to the previous screen so the user can edit the entries.
			getActivity().finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Dismisses the progress dialog and reads the response from the cache. A null status gets the
	 * factory's dialog. A FAILED status whose first error code is CC00 or CC23 gets a
	 * ConfirmDialogFragment carrying the server message, whose OK leads back to the product list.
	 * Other failures get the factory's dialog, and any other status forwards to the confirmation
	 * screen.
	 */
	class ApplyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");
			final ApplyCreditCardOperation.Response response = OperationIntentFactory.getRestResponse(((NFCUApplication) getActivity()
					.getApplication()), ApplyCreditCardOperation.Response.class);
			DialogFragment alertDialogID = new DialogFragment();

			// could not complete operation
			if (response.getPayload().status == null){
				alertDialogID = dialogFactory.createDialog(response);
				alertDialogID.show(getFragmentManager(), "alert");
			} else if (response.getPayload().status == Operation.ResponsePayload.Status.FAILED){
				
				// Only the first error in the payload is examined.
				if (response.getPayload().errors[0].errorCode.equals("CC00") || response.getPayload().errors[0].errorCode.equals("CC23")){
					Bundle args = new Bundle();
					args.putString("dialog_fragment_positive_button_text", getString(R.string.ok_text));
					args.putString("dialog_fragment_title", getString(R.string.system_error_dialog_title));
					args.putString("dialog_fragment_message", response.getPayload().errors[0].errorMsg);
					alertDialogID = (DialogFragment) Fragment.instantiate(getActivity(),
							ConfirmDialogFragment.class.getName(), args);
				} else {
					alertDialogID = dialogFactory.createDialog(response);
				}
					alertDialogID.show(getFragmentManager(), "alert");

			} else {
				// The confirmation screen needs only the card and issuer; it reads the apply
				// response itself from the cache.
				final Intent forward = new Intent(getActivity(), CreditCardConfirmationActivity.class);
				forward.putExtra(
						"com.ralnetra.android.EXTRA_CREDIT_CARD_APPLIED",
						selectedCard);
				forward.putExtra(
						"com.ralnetra.android.EXTRA_CC_CARD_ISSUER",
						cardIssuer);

				startActivity(forward);
			}
		}
	}
	
	/**
	 * Its OK button finds the confirm fragment by its container id and calls dismissed() on it.
	 */
	public static class ConfirmDialogFragment extends GenericPositiveDialogFragment {

		@Override
		public DialogInterface.OnClickListener getPositiveCallback() {
			return new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					((CreditCardConfirmFragment) getFragmentManager().findFragmentById(R.id.creditcard_confirm_fragment)).dismissed();
				}
			};
		}
	}

	@Override
	public void dismissed() {
		// Leaves the application flow for the credit card product list.
		CreditCardUtil.returnToCCProducts(getActivity());		
	}
}
