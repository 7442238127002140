/*
 * Collects a credit card co-applicant's name, access number, date of birth, employer and annual
 * income, and posts them as an ApplicantInfoPostOperation request through a started service. Each
 * required field reports its validity to a shared listener, and a map of those results decides
 * whether the add button is enabled. A broadcast receiver, registered only between onResume and
 * onPause, takes the response, dismisses the progress dialog, and either shows an error dialog or
 * branches on the co-applicant status from CreditCardUtil. The nested dialog's OK button calls
 * dismissed(), which decides whether to leave the screen.
 */
package com.ralnetra.android.creditcard.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralnetra.android.R;
import com.ralnetra.android.common.Constants;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.rest.StatusDetail;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.view.RequiredCurrencyEditText;
import com.ralnetra.android.common.view.RequiredDOBEditText;
import com.ralnetra.android.common.view.RequiredEditText;
import com.ralnetra.android.common.view.RequiredFormInputListener;
import com.ralnetra.android.creditcard.rest.ApplicantInfoPostOperation;
import com.ralnetra.android.creditcard.rest.ApplicantType;
import com.ralnetra.android.creditcard.rest.CCEligibilityOperation;
import com.ralnetra.android.creditcard.util.CreditCardUtil;
import com.ralnetra.android.dialog.fragment.DialogFragmentDismissedListener;
import com.ralnetra.android.dialog.fragment.GenericPositiveDialogFragment;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * A form screen that submits co-applicant details and handles the result. Prefilled values come
 * from saved state or the launching intent, and the outcome is returned to the host activity
 * through setResult and finish.
 */
@SuppressLint({ "SimpleDateFormat", "UseSparseArrays" })
public class CoApplicantFragment extends NFCUFragment implements DialogFragmentDismissedListener{

	private static final String TAG = AndroidUtils.createTag(CoApplicantFragment.class);

	// These keys are used both to read the launching activity's intent extras and to save and
	// restore instance state, so both paths share one namespace.
	private static final String EXTRA_COAPP_FIRST_NAME = "com.ralnetra.android.EXTRA_COAPP_FIRST_NAME";
	private static final String EXTRA_COAPP_LAST_NAME = "com.ralnetra.android.EXTRA_COAPP_LAST_NAME";
	private static final String EXTRA_COAPP_ACCESS_NUMBER = "com.ralnetra.android.EXTRA_COAPP_ACCESS_NUMBER";
	private static final String EXTRA_COAPP_DATE_OF_BIRTH = "com.ralnetra.android.EXTRA_COAPP_DATE_OF_BIRTH";
	private static final String EXTRA_COAPP_EMPLOYER_NAME = "com.ralnetra.android.EXTRA_COAPP_EMPLOYER_NAME";
	private static final String EXTRA_COAPP_ANNUAL_INCOME = "com.ralnetra.android.EXTRA_COAPP_ANNUAL_INCOME";

	// Sent unchanged in every request as the nfcuMember flag.
	private static final boolean IS_NFCU_MEMBER = true;
	// Example: a cleaned on-screen value "07041990" parses with this pattern and is reformatted by
	// restDateFormatter below as "1990-07-04" for the request.
	private static final SimpleDateFormat sdf = new SimpleDateFormat("MMddyyyy"); // date of birth format on screen
	private static final SimpleDateFormat restDateFormatter = new SimpleDateFormat("yyyy-MM-dd"); // date format for REST
	// Every request built by this fragment carries this applicant type.
	private static final ApplicantType APPLICANT_TYPE = ApplicantType.C;
	

	// Built in onCreate with the host activity; used for both the code-and-message dialogs and the
	// dialogs built from a whole response.
	private ResponseAlertDialogFactory dialogFactory;

	// Created in onCreate, registered in onResume and unregistered in onPause, so responses are
	// handled only while the fragment is resumed.
	private BroadcastReceiver coapplicantInfoReceiver;
	private IntentFilter coapplicantInfoFilter;

	// Shared by all six required fields; it records each field's validity in inputTracker and
	// toggles addButton.
	private RequiredFormInputListener formChangeListener;
	
	// These six values hold what extractStateFromBundle read and are the values written back in
	// onSaveInstanceState; they prefill the fields in populateAndConfigureFields.
	private String firstName;
	private String lastName;
	private String accessNumber;
	private String dateOfBirth;
	private String employerName;
	private String coApplicantAnnualIncome;

	private Button cancelButton;
	private Button addButton;
	private RequiredEditText firstNameEditText;
	private RequiredEditText lastNameEditText;
	private RequiredEditText accessNumberEditText;
	private RequiredDOBEditText dateOfBirthEditText;
	private RequiredEditText employerNameEditText;
	private RequiredCurrencyEditText coApplicantAnnualIncomeEditText;
	
	// Maps a field's input id to its latest validity; the add button may be enabled only when no
	// entry is false. An empty map counts as all valid.
	private HashMap<Integer, Boolean> inputTracker = new HashMap<Integer, Boolean>(7);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dialogFactory = new ResponseAlertDialogFactory(getActivity());

		// Saved instance state takes priority, so values restored after recreation win over the
		// original intent extras.
		if (savedInstanceState != null) {
			extractStateFromBundle(savedInstanceState);
		} else {
			extractStateFromBundle(getActivity().getIntent().getExtras());
		}
		coapplicantInfoReceiver = new CoApplicantBroadcastReceiver();
		coapplicantInfoFilter = OperationIntentFactory.createIntentFilter(ApplicantInfoPostOperation.Response.class);
		
		// The listener is created here, before onCreateView, because populateAndConfigureFields
		// attaches it to every field.
		formChangeListener = new RequiredFormInputListener() {

			@Override
			public void updateFormValidity(boolean isValid, int inputId) {
				// Relies on initInputTracker having stored an entry for inputId first; get would
				// return null and unboxing it would throw. Only a change in validity does
				// anything: valid to invalid disables the button at once.
				if (inputTracker.get(inputId) && !isValid) {
					inputTracker.put(inputId, isValid);
					addButton.setEnabled(false);
				} else if (!inputTracker.get(inputId) && isValid) {
					inputTracker.put(inputId, isValid);
					if (!inputTracker.containsValue(false)) {
						addButton.setEnabled(true);
					}
				}
			}

			// set booleans for all the fields when entering page
			@Override
			public void initInputTracker(boolean isValidAtStart, int inputId) {
				// Overwrites any earlier entry for the same id, so the starting state replaces a
				// previous result.
				inputTracker.put(inputId, isValidAtStart);
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The order below matters: views must be looked up before they are populated, and
		// populated before the click listeners that read them.
		View v = inflater.inflate(R.layout.creditcard_add_coapplicant, null, false);

		getViewsFromLayout(v);
		populateAndConfigureFields();
		setUpListeners();

		return v;
	}

	// Get views from the layout
	public void getViewsFromLayout(View v) {
		// The casts assume the layout declares these ids with these custom view types; a different
		// view type there throws ClassCastException.
		firstNameEditText = (RequiredEditText) v.findViewById(R.id.first_name_value);
		lastNameEditText = (RequiredEditText) v.findViewById(R.id.last_name_value);
		accessNumberEditText = (RequiredEditText) v.findViewById(R.id.access_number_value);
		dateOfBirthEditText = (RequiredDOBEditText) v.findViewById(R.id.date_of_birth_value);
		employerNameEditText = (RequiredEditText) v.findViewById(R.id.employer_name_value);
		coApplicantAnnualIncomeEditText = (RequiredCurrencyEditText) v
				.findViewById(R.id.coapplicant_annual_income_value);
		cancelButton = (Button) v.findViewById(R.id.negativeButton);
		addButton = (Button) v.findViewById(R.id.positiveButton);
		// The shared positive button of the layout is relabelled as the add action.
		addButton.setText(R.string.add);
		
		// Chains keyboard focus downward through the fields, ending at the employer name.
		firstNameEditText.setNextFocusDownId(R.id.last_name_value);
		lastNameEditText.setNextFocusDownId(R.id.access_number_value);
		accessNumberEditText.setNextFocusDownId(R.id.date_of_birth_value);
		dateOfBirthEditText.setNextFocusDownId(R.id.employer_name_value);
	}

	private void populateAndConfigureFields() {
		// add the listener the required edittext fields
		firstNameEditText.setListener(formChangeListener);
		lastNameEditText.setListener(formChangeListener);
		accessNumberEditText.setListener(formChangeListener);
		dateOfBirthEditText.setListener(formChangeListener);
		employerNameEditText.setListener(formChangeListener);
		coApplicantAnnualIncomeEditText.setListener(formChangeListener);

		firstNameEditText.setText(firstName);
		lastNameEditText.setText(lastName);
		accessNumberEditText.setText(accessNumber);
		dateOfBirthEditText.setText(dateOfBirth);
		employerNameEditText.setText(employerName);
		coApplicantAnnualIncomeEditText.setText(coApplicantAnnualIncome);
	}

	public void setUpListeners() {
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Text fields are trimmed; the date and income go through each view's
				// getCleanString instead.
				ApplicantInfoPostOperation.Request applicantInfoPostOperation = new ApplicantInfoPostOperation.Request();
				
				applicantInfoPostOperation.firstName = firstNameEditText.getText().toString().trim();
				applicantInfoPostOperation.lastName = lastNameEditText.getText().toString().trim();
				applicantInfoPostOperation.accessNumber = accessNumberEditText.getText().toString().trim();
				try {
					Date date = sdf.parse(dateOfBirthEditText.getCleanString(dateOfBirthEditText.getText()
							.toString()));
					applicantInfoPostOperation.dateOfBirth = restDateFormatter.format(date);
				} catch (ParseException e) {
					Log.e(TAG, "Exception trying to parse date of birth.");
				}
				applicantInfoPostOperation.coAppEmployer = employerNameEditText.getText().toString().trim();
				applicantInfoPostOperation.coAppIncome = coApplicantAnnualIncomeEditText
						.getCleanString(coApplicantAnnualIncomeEditText.getText().toString());
				applicantInfoPostOperation.applicantType = APPLICANT_TYPE;

				// get the applicant ID from the CCEligibilityOperation to send in applicantInfoPostOperation
				CCEligibilityOperation.Response ccEligibilityResponse = OperationIntentFactory.getRestResponse(
						(NFCUApplication) getActivity().getApplicationContext(),
						CCEligibilityOperation.Response.class);
				// Relies on an earlier CCEligibilityOperation response being retrievable from the
				// application; if none is there, ccEligibilityResponse is null and this line
				// throws.
				applicantInfoPostOperation.applicationID = ccEligibilityResponse.ccAppEligibility.data.applicationID;
				
				applicantInfoPostOperation.nfcuMember = IS_NFCU_MEMBER;
				// The result does not come back here; it arrives as a broadcast handled by
				// CoApplicantBroadcastReceiver.
				getActivity().startService(
						OperationIntentFactory.createIntent(getActivity().getApplicationContext(),
								applicantInfoPostOperation));

				// show progress dialog
				Bundle args = new Bundle();
				args.putString("dialog_fragment_message",getString(R.string.creditcard_add_coapplicant_progress));
				DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(), NfcuProgressDialogFragment.class.getName(), args);
				// The "progress" tag is what the receiver uses to dismiss this dialog when the
				// response arrives.
				dialog.show(getFragmentManager(), "progress");
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel also reports RESULT_OK, so the caller cannot tell cancelling apart from a
				// successful add by the result code alone.
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// track the page view
		AnalyticsTracker.trackPageView(getActivity(), "m:and:cc:apply:coapp");
		// Only broadcasts from senders holding this permission reach the receiver.
		getActivity().registerReceiver(coapplicantInfoReceiver, coapplicantInfoFilter, "com.ralnetra.android.perm.USES_REST",
				null);

		//set add button disable at page load.
		if (inputTracker.containsValue(false)) {
			addButton.setEnabled(false);
		} else {
			addButton.setEnabled(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; a response broadcast sent while paused is not
		// received here.
		getActivity().unregisterReceiver(coapplicantInfoReceiver);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(EXTRA_COAPP_FIRST_NAME, firstName);
		outState.putString(EXTRA_COAPP_LAST_NAME, lastName);
		outState.putString(EXTRA_COAPP_ACCESS_NUMBER, accessNumber);
		outState.putString(EXTRA_COAPP_DATE_OF_BIRTH, dateOfBirth);
		outState.putString(EXTRA_COAPP_EMPLOYER_NAME, employerName);
		outState.putString(EXTRA_COAPP_ANNUAL_INCOME, coApplicantAnnualIncome);
	}

	public void extractStateFromBundle(Bundle bundle) {
		// A null bundle leaves every field as it was, and a missing key yields null, which
		// prefills that field with no text.
		if (bundle != null) {
			firstName = bundle.getString(EXTRA_COAPP_FIRST_NAME);
			lastName = bundle.getString(EXTRA_COAPP_LAST_NAME);
			accessNumber = bundle.getString(EXTRA_COAPP_ACCESS_NUMBER);
			dateOfBirth = bundle.getString(EXTRA_COAPP_DATE_OF_BIRTH);
			employerName = bundle.getString(EXTRA_COAPP_EMPLOYER_NAME);
			coApplicantAnnualIncome = bundle.getString(EXTRA_COAPP_ANNUAL_INCOME);
		}
	}

	public void displayMessage(String errorCode, String message) {
		DialogFragment dialog = (DialogFragment) dialogFactory.createDialog(errorCode, message);
		dialog.show(getFragmentManager(), "alert");
	}

	// Called by the receiver only when the payload status is set and not FAILED.
	public void handleCoApplicantResponse() {

		ApplicantInfoPostOperation.Response applicantInfoResponse = OperationIntentFactory.getRestResponse(
				(NFCUApplication) getActivity().getApplicationContext(), ApplicantInfoPostOperation.Response.class);

		// The branch is chosen by the status CreditCardUtil reports, not by fields read from
		// applicantInfoResponse.
		final int coapplicantStatus = CreditCardUtil.getCoapplicantStatus(getActivity());
		switch (coapplicantStatus) {

		case Constants.CC_COAPPLICANT_ADDED:
			// Finishes with RESULT_OK and an empty intent, so no data is returned to the caller.
			Intent forward = new Intent();
			getActivity().setResult(Activity.RESULT_OK, forward);
			getActivity().finish();
			break;

		case Constants.CC_COAPPLICANT_INELIGIBLE:
			// Only the first status detail is shown; an empty statusDetails array would throw
			// here.
			displayMessage(applicantInfoResponse.applicantInfo.data.statusDetails[0].statusCode,
					applicantInfoResponse.applicantInfo.data.statusDetails[0].statusMsg);
			break;

		case Constants.CC_COAPPLICANT_LOCKED_OUT:
			Bundle args;
			StatusDetail[] sd = applicantInfoResponse.applicantInfo.data.statusDetails;
			// Shows the lockout dialog for the first CC14 detail only; the inner break leaves the
			// loop, and if no detail has CC14 nothing is shown and the screen stays open.
			for (int i = 0; i < sd.length; i++) {
				if (sd[i].statusCode.equals("CC14")) {

					// creating fragment options
					args = new Bundle();
					args.putString("dialog_fragment_title", getString(R.string.dialog_cc_add_title));
					args.putString("dialog_fragment_positive_button_text",getString(R.string.ok_text));
					args.putString("dialog_fragment_message",getString(R.string.creditcard_application_cc14_text));

					// creating fragment
					DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(),
							CoApplicantDialogFragment.class.getName(), args);
					dialog.show(getFragmentManager(), "alert");
					break;
				}
			}
			break;

		default:
			// Any other status falls back to the factory's dialog for the whole response.
			DialogFragment dialog = (DialogFragment) dialogFactory.createDialog(applicantInfoResponse);
			dialog.show(getFragmentManager(), "alert");
			break;
		}
	}

	class CoApplicantBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The progress dialog is dismissed before any branch so it never stays on screen
			// behind a result dialog.
			AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");
			DialogFragment dialog;

			// get response
			ApplicantInfoPostOperation.Response response = OperationIntentFactory.getRestResponse(
					(NFCUApplication) getActivity().getApplication(), ApplicantInfoPostOperation.Response.class);

			// check for error
			if (response.getPayload().status != null
					&& response.getPayload().status == Operation.ResponsePayload.Status.FAILED) {
				// if error was caused by REST call failing, use custom error dialog
				if (response.getPayload().errors[0].errorCode.equals("CC00")) {
					Bundle args = new Bundle();
					args.putString("dialog_fragment_positive_button_text",
							getString(R.string.ok_text));
					args.putString("dialog_fragment_title",
							getString(R.string.system_error_dialog_title));
					args.putString("dialog_fragment_message",
							response.getPayload().errors[0].errorMsg);
					
					dialog = (DialogFragment) Fragment.instantiate(getActivity(), CoApplicantDialogFragment.class.getName(), args);

				} else { // handle all other errors with the standard error dialog
					dialog = (DialogFragment) dialogFactory.createDialog(response);
				}
				dialog.show(getFragmentManager(), "alert");
			}
			// if no errors, but there was also no response payload
			else if (response.getPayload().status == null) {
				dialog = (DialogFragment) dialogFactory.createDialog(response);
				dialog.show(getFragmentManager(), "alert");
			} else {
				handleCoApplicantResponse();
			}
		}
	}

	@SuppressLint("ValidFragment")
	public static class CoApplicantDialogFragment extends GenericPositiveDialogFragment {

		/**
		 * Calls
		 * {@link com.ralnetra.android.creditcard.fragment.CoApplicantFragment#dismissed() dismissed()}
		 * on the parent fragment when the positive button is clicked.
		 */
		@Override
		public DialogInterface.OnClickListener getPositiveCallback() {
			// The lookup by container id works only while CoApplicantFragment is attached under
			// R.id.creditcard_add_coapplicant; the cast assumes that fragment is found there.
			return new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// get a reference to the parent fragment
					CoApplicantFragment fragment = (CoApplicantFragment) getFragmentManager()
							.findFragmentById(R.id.creditcard_add_coapplicant);

					// have parent fragment handle dismissal
					fragment.dismissed();
				}
			};
		}
	}
	
	/**
	 * <p>
	 * Handles the return of the dialog fragment controlled by this fragment
	 * <p>
	 * The corresponding dialog fragment can be seen at:
	 * {@link com.ralnetra.android.creditcard.fragment.CoApplicantFragment.CoApplicantDialogFragment
	 * CoApplicantFragment.CoApplicantDialogFragment}
	 */
	@Override
	public void dismissed() {
		
		// Reads the same cached response the receiver handled, so the decision below matches the
		// dialog that was just dismissed.
		ApplicantInfoPostOperation.Response response = OperationIntentFactory.getRestResponse(
				(NFCUApplication) getActivity().getApplication(), ApplicantInfoPostOperation.Response.class);
		
		
			// check for error followed from REST Call failed
			if (response.applicantInfo.status == Operation.ResponsePayload.Status.FAILED && response.applicantInfo.errors[0].errorCode.equals("CC00")) {
				// A CC00 failure abandons the co-applicant step and goes back to the card
				// products.
				CreditCardUtil.returnToCCProducts(getActivity());
			} 
			//when coapplicant is not eligible
			else {
				final int coapplicantStatus = CreditCardUtil.getCoapplicantStatus(getActivity());
				// Locked out and added both close the screen with RESULT_OK; an ineligible status
				// or any other status leaves the form open so it can be edited.
				if (coapplicantStatus == Constants.CC_COAPPLICANT_LOCKED_OUT || coapplicantStatus == Constants.CC_COAPPLICANT_ADDED) {
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
			}
	}
}
