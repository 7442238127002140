/*
 * Collects the primary applicant's details for a credit card application and hands them to the
 * confirmation screen. The card and issuer come from saved state or the launching intent. Two
 * listeners track each required field's validity in inputTracker and switch the Continue button on
 * or off. The co-applicant section is redrawn from CreditCardUtil's status after the co-applicant
 * screen returns and after a delete broadcast. Deleting goes through a confirm dialog, a REST
 * service call, a progress dialog and DeleteCoApplicantReceiver, which is registered only between
 * onResume and onPause.
 */
package com.ralnetra.android.creditcard.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.rest.ValidateOperation;
import com.ralnetra.android.common.Constants;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.view.MonthlyHousingCurrencyEditText;
import com.ralnetra.android.common.view.MonthlyHousingListener;
import com.ralnetra.android.common.view.RequiredCurrencyEditText;
import com.ralnetra.android.common.view.RequiredEditText;
import com.ralnetra.android.common.view.RequiredFormInputListener;
import com.ralnetra.android.common.view.RequiredPhoneEditText;
import com.ralnetra.android.common.view.SpinnerWithHint;
import com.ralnetra.android.creditcard.activity.CoApplicantActivity;
import com.ralnetra.android.creditcard.activity.CreditCardActivity;
import com.ralnetra.android.creditcard.activity.CreditCardConfirmActivity;
import com.ralnetra.android.creditcard.rest.ApplicantInfoDeleteOperation;
import com.ralnetra.android.creditcard.rest.ApplicantInfoPostOperation;
import com.ralnetra.android.creditcard.rest.ApplyCreditCardOperation;
import com.ralnetra.android.creditcard.util.CreditCardUtil;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.dialog.fragment.PositiveNegativeDialogFragment;
import com.ralnetra.android.manager.rest.RestManager;
import com.ralnetra.android.model.CreditCardMarketing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Lint's sparse-array hint is suppressed because inputTracker maps Integer view ids to Boolean
 * with a HashMap.
 */
@SuppressLint("UseSparseArrays")
public class ApplicantInfoFragment extends NFCUFragment {

    private static final String EXTRA_HOUSING_TYPE_POSITION = "com.navyfedral.android.EXTRA_HOUSING_TYPE_POSITION";
    private static final String EXTRA_IS_HOUSING_TYPE_SELECTED = "com.navyfedral.android.EXTRA_IS_HOUSING_TYPE_SELECTED";
    /**
     * True when the selected card has more than one brand, so the user must pick an issuer from a
     * spinner instead of seeing a fixed label.
     */
    private boolean showCardIssuerSpinner;
    /**
     * Restored in onCreateView from saved state and used by populateAndConfigureFields to reselect
     * the housing spinner at housingTypePosition.
     */
    private boolean isHousingTypeSelected;
    private int housingTypePosition;
    private CreditCardMarketing.CreditCard selectedCard;
    /**
     * Issuer read from the bundle only; the spinner selection is never written back here, so
     * onSaveInstanceState stores this extracted value and not the current choice.
     */
    private String cardIssuer;
    private TextView addCoApplicantTextView;
    private RelativeLayout deleteCoApplicantLine;
    private Button deleteCoApplicantButton;

    private Spinner cardIssuerSpinner;
    private ArrayAdapter<String> cardIssuerAdapter;
    private TextView cardIssuerTextView;
    private RequiredPhoneEditText mobileNumberEditText;
    private RequiredEditText employerNameEditText;
    private RequiredCurrencyEditText personalAnnualIncomeEditText;
    private SpinnerWithHint housingTypeSpinner;
    private MonthlyHousingCurrencyEditText monthlyHousingPaymentEditText;
    private RequiredEditText mothersMaidenNameEditText;
    private RadioGroup statmentDeliveryRadioGroup;
    private ImageView deleteDivider;
    private ImageView monthlyHousingPaymentDivider;
    private TableRow monthlyHousingPaymentLine;
    private BroadcastReceiver deleteCoApplicantReceiver;
    private IntentFilter deleteCoApplicantFilter;
    private ResponseAlertDialogFactory dialogFactory;

    /**
     * Request code for the co-applicant screen; onActivityResult does not check it and refreshes
     * the co-applicant lines for any result.
     */
    private static final int COAPPLICANT_SCREEN = 0;
    /**
     * Five keys are expected in inputTracker: the four edit texts wired to formChangeListener plus
     * the housing spinner id, under which housingChangeListener reports.
     */
    private static final int NUM_FIELDS_IN_APPLICANT_FORM = 5;

    private Button continueButton;
    private Button cancelButton;
    private TextView coApplicantNameTextView;

    private RequiredFormInputListener formChangeListener;
    private MonthlyHousingListener housingChangeListener;

    /**
     * Maps a field's view id to its last reported validity; Continue is enabled only when all
     * expected fields are present and none is false.
     */
    HashMap<Integer, Boolean> inputTracker = new HashMap<Integer, Boolean>(7);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogFactory = new ResponseAlertDialogFactory(getActivity());

        // restore state
        if (savedInstanceState != null) {
            // A recreated fragment prefers its own saved state; a first launch reads the card and
            // issuer from the activity's intent extras.
            extractStateFromBundle(savedInstanceState);
        } else {
            extractStateFromBundle(getActivity().getIntent().getExtras());
        }

        // selectedCard must be set by one of the bundles above, or this brand lookup fails.
        if (selectedCard.fieldMapValues.brand.length == 1) {
            showCardIssuerSpinner = false;
        } else {
            showCardIssuerSpinner = true;
        }

        deleteCoApplicantReceiver = new DeleteCoApplicantReceiver();
        deleteCoApplicantFilter = OperationIntentFactory.createIntentFilter(ApplicantInfoDeleteOperation.Response.class);

        // Folds the housing type and monthly payment into one validity entry keyed by the housing
        // spinner id, so the pair counts as a single required field.
        housingChangeListener = new MonthlyHousingListener() {

            @Override
            public void updateFormValidity() {
                int inputId = housingTypeSpinner.getId();
                if (areHousingPaymentFieldsValid()) {
                    formChangeListener.updateFormValidity(true, inputId);
                } else {
                    formChangeListener.updateFormValidity(false, inputId);
                }
            }

            @Override
            public void initInputTracker(boolean isValidAtStart, int inputId) {

            }
        };
        formChangeListener = new RequiredFormInputListener() {

            @Override
            public void updateFormValidity(boolean isValid, int inputId) {
                // Until all five fields have reported, every report is recorded and Continue stays
                // disabled, whatever the values are.
                if (inputTracker.size() < NUM_FIELDS_IN_APPLICANT_FORM) {
                    continueButton.setEnabled(false);
                    inputTracker.put(inputId, isValid);
                } else if (inputTracker.get(inputId) && !isValid) {
                    inputTracker.put(inputId, isValid);
                    continueButton.setEnabled(false);
                } else if (!inputTracker.get(inputId) && isValid) {
                    inputTracker.put(inputId, isValid);
                    if (!inputTracker.containsValue(false)) {
                        continueButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void initInputTracker(boolean isValidAtStart, int inputId) {
                // Seeds the entry without touching the button, so a field that starts valid counts
                // toward the five-entry threshold.
                inputTracker.put(inputId, isValidAtStart);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Restoring the housing state here, before populateAndConfigureFields runs, lets the
        // spinner be reselected when the view is rebuilt.
        View view = inflater.inflate(R.layout.creditcard_applicant_info, null, false);
        if (savedInstanceState != null) {
            isHousingTypeSelected = savedInstanceState.getBoolean(EXTRA_IS_HOUSING_TYPE_SELECTED);
            housingTypePosition = savedInstanceState.getInt(EXTRA_HOUSING_TYPE_POSITION);
        }

        // Order matters: the view fields must be looked up before the fields are populated and
        // listeners attached, since both read those fields.
        getViewsFromLayout(view);
        populateAndConfigureFields();
        setUpListeners();

        return view;
    }

    public void getViewsFromLayout(View view) {
        addCoApplicantTextView = (TextView)view.findViewById(R.id.add_coapplicant_line);
        deleteCoApplicantLine = (RelativeLayout)view.findViewById(R.id.delete_coapplicant_section);
        deleteCoApplicantButton = (Button)view.findViewById(R.id.delete_button);
        coApplicantNameTextView = (TextView)view.findViewById(R.id.coapplicant_name);
        cancelButton = (Button)view.findViewById(R.id.negativeButton);
        continueButton = (Button)view.findViewById(R.id.positiveButton);
        deleteDivider = (ImageView)view.findViewById(R.id.deleteDivider);
        cardIssuerSpinner = (Spinner)view.findViewById(R.id.card_issuer_spinner);
        cardIssuerTextView = (TextView)view.findViewById(R.id.card_issuer_textview);
        mobileNumberEditText = (RequiredPhoneEditText)view.findViewById(R.id.mobile_number_value);
        employerNameEditText = (RequiredEditText)view.findViewById(R.id.employer_name_value);
        personalAnnualIncomeEditText = (RequiredCurrencyEditText)view.findViewById(R.id.annual_income_value);
        housingTypeSpinner = (SpinnerWithHint)view.findViewById(R.id.housing_type_spinner);
        monthlyHousingPaymentEditText = (MonthlyHousingCurrencyEditText)view.findViewById(R.id.monthly_housing_payment_value);
        monthlyHousingPaymentDivider = (ImageView)view.findViewById(R.id.monthly_housing_payment_divider);
        monthlyHousingPaymentLine = (TableRow)view.findViewById(R.id.monthly_housing_payment_line);
        mothersMaidenNameEditText = (RequiredEditText)view.findViewById(R.id.maiden_name_value);
        statmentDeliveryRadioGroup = (RadioGroup)view.findViewById(R.id.statement_delivery_value);
        // Chains keyboard focus down the form in display order, from the issuer spinner to the
        // maiden name.
        cardIssuerSpinner.setNextFocusDownId(R.id.mobile_number_value);
        mobileNumberEditText.setNextFocusDownId(R.id.employer_name_value);
        employerNameEditText.setNextFocusDownId(R.id.annual_income_value);
        personalAnnualIncomeEditText.setNextFocusDownId(R.id.housing_type_spinner);
        housingTypeSpinner.setNextFocusDownId(R.id.monthly_housing_payment_value);
        monthlyHousingPaymentEditText.setNextFocusDownId(R.id.maiden_name_value);

        TextView statmentDeliverOnlneFooterTextView = (TextView)view.findViewById(R.id.statment_delivery_online_footer);
        // LinkMovementMethod makes links in the footer text clickable.
        statmentDeliverOnlneFooterTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void populateAndConfigureFields() {
        setUpSpinners();
        mobileNumberEditText.setListener(formChangeListener);
        employerNameEditText.setListener(formChangeListener);
        personalAnnualIncomeEditText.setListener(formChangeListener);
        monthlyHousingPaymentEditText.setListener(housingChangeListener);
        mothersMaidenNameEditText.setListener(formChangeListener);
        // Reselecting the saved position and redrawing the housing view restores the payment row's
        // visibility and reports housing validity right away.
        if (isHousingTypeSelected) {
            housingTypeSpinner.setSelection(housingTypePosition);
            updateHousingView();
        }
        setUpCoApplicantLines();
    }

    public void setUpSpinners() {
        String[] cardIssuerArray = getResources().getStringArray(R.array.card_issuers);

        if (showCardIssuerSpinner) {
            cardIssuerTextView.setVisibility(View.GONE);
            cardIssuerSpinner.setVisibility(View.VISIBLE);
            // Copies the resource array into an ArrayList so the adapter gets a list it can work
            // with.
            ArrayList<String> cardIssuers = new ArrayList<String>(cardIssuerArray.length);
            cardIssuers.addAll(Arrays.asList(cardIssuerArray));
            cardIssuerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, cardIssuers);
            cardIssuerAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
            cardIssuerSpinner.setAdapter(cardIssuerAdapter);
            cardIssuerSpinner.requestFocus();
            // getPosition finds the restored issuer by its string in the adapter's list.
            if (cardIssuer != null) {
                cardIssuerSpinner.setSelection(cardIssuerAdapter.getPosition(cardIssuer));
            }
        } else {
            // A single-brand card shows a fixed label: brand code "VS" maps to the Visa string,
            // and any other code maps to the Mastercard string.
            cardIssuerTextView.setText(selectedCard.fieldMapValues.brand[0].equals("VS") ? getString(R.string.visa) : getString(R.string.mastercard));
            mobileNumberEditText.requestFocus();
        }

        housingTypeSpinner.setObjects(getResources().getStringArray(R.array.housing_types));
        housingTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both selection and no-selection redraw the payment row and recheck validity, so
                // the housing entry in inputTracker stays current.
                updateHousingView();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                updateHousingView();
            }
        });
    }

    public void setUpCoApplicantLines() {
        // Three cases: with a co-applicant added, the delete row and name are shown and adding is
        // disabled; when locked out, both are unavailable; otherwise adding is enabled and the
        // delete row is hidden.
        switch (CreditCardUtil.getCoapplicantStatus(getActivity())) {
            case Constants.CC_COAPPLICANT_ADDED:
                deleteCoApplicantLine.setVisibility(View.VISIBLE);
                deleteDivider.setVisibility(View.VISIBLE);
                coApplicantNameTextView.setText(CreditCardUtil.getCoapplicantName(getActivity()));
                addCoApplicantTextView.setEnabled(false);
                addCoApplicantTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_add_coapplicant_disabled, 0, 0, 0);
                break;
            case Constants.CC_COAPPLICANT_LOCKED_OUT:
                deleteCoApplicantLine.setVisibility(View.GONE);
                deleteDivider.setVisibility(View.GONE);
                addCoApplicantTextView.setEnabled(false);
                addCoApplicantTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_add_coapplicant_disabled, 0, 0, 0);
                break;
            default:
                deleteCoApplicantLine.setVisibility(View.GONE);
                deleteDivider.setVisibility(View.GONE);
                addCoApplicantTextView.setEnabled(true);
                addCoApplicantTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_add_coapplicant, 0, 0, 0);
        }
    }

    public void setUpListeners() {

        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Starts a ValidateOperation service request before moving to the confirmation
                // screen.
                getActivity().startService(OperationIntentFactory.createIntent(getActivity().getApplicationContext(), new ValidateOperation.Request()));
                Intent intent = new Intent(getActivity(), CreditCardConfirmActivity.class);
                intent.putExtra("com.ralnetra.android.EXTRA_CREDIT_CARD_APPLIED", selectedCard);
                // The issuer comes from whichever control setUpSpinners made visible.
                if (showCardIssuerSpinner) {
                    intent.putExtra("com.ralnetra.android.EXTRA_CC_CARD_ISSUER", cardIssuerSpinner.getSelectedItem().toString());
                } else {
                    intent.putExtra("com.ralnetra.android.EXTRA_CC_CARD_ISSUER", cardIssuerTextView.getText());
                }
                // Phone and currency values are passed through getCleanString, and the free-text
                // names are trimmed.
                intent.putExtra("com.navyfedral.android.EXTRA_CC_MOBILE_NUMBER", mobileNumberEditText.getCleanString(mobileNumberEditText.getText().toString()));
                intent.putExtra("com.navyfedral.android.EXTRA_CC_EMPLOYER_NAME", employerNameEditText.getText().toString().trim());
                intent.putExtra("com.navyfedral.android.EXTRA_CC_ANNUAL_INCOME", personalAnnualIncomeEditText.getCleanString(personalAnnualIncomeEditText.getText().toString()));
                intent.putExtra("com.navyfedral.android.EXTRA_CC_HOUSING_TYPE", housingTypeSpinner.getSelectedItem().toString());
                // An empty payment, which updateHousingView forces for housing types without a
                // payment, is sent as "0".
                if (TextUtils.isEmpty(monthlyHousingPaymentEditText.getText())) {
                    intent.putExtra("com.ralnetra.android.EXTRA_CC_HOUSING_PAYMENT", "0");
                } else {
                    intent.putExtra("com.ralnetra.android.EXTRA_CC_HOUSING_PAYMENT", monthlyHousingPaymentEditText.getCleanString(monthlyHousingPaymentEditText.getText().toString()));
                }
                intent.putExtra("com.navyfedral.android.EXTRA_CC_MAIDEN_NAME", mothersMaidenNameEditText.getText().toString().trim());
                // Only the mail radio button maps to Mail; any other checked id, or none, sends
                // Online.
                if (statmentDeliveryRadioGroup.getCheckedRadioButtonId() == R.id.statement_delivery_mail) {
                    intent.putExtra("com.navyfedral.android.EXTRA_CC_STATMENT_DELIVERY", (Parcelable) ApplyCreditCardOperation.Request.StatmentDeliveryType.Mail);
                } else {
                    intent.putExtra("com.navyfedral.android.EXTRA_CC_STATMENT_DELIVERY", (Parcelable) ApplyCreditCardOperation.Request.StatmentDeliveryType.Online);
                }
                startActivity(intent);

            }
        });

        addCoApplicantTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CoApplicantActivity.class);
                startActivityForResult(intent, COAPPLICANT_SCREEN);

            }
        });

        deleteCoApplicantButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog gets an empty Bundle so ConfirmDeleteDialogFragment.onCreate can
                // write its texts into getArguments.
                DialogFragment dialog = (DialogFragment)Fragment.instantiate(getActivity(), ConfirmDeleteDialogFragment.class.getName(), new Bundle());
                dialog.show(getFragmentManager(), "alert");
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                RestManager rm = ((NFCUApplication)getActivity().getApplicationContext()).getRestManager();
                // Remove data from Coapplicant Info screen since user cancels operation
                rm.evictRequest(ApplicantInfoPostOperation.Request.class);
                // Both the cached request and response are evicted so the co-applicant data does
                // not carry into a later application.
                rm.evictResponse(ApplicantInfoPostOperation.Response.class);

                Intent intent = new Intent(getActivity(), CreditCardActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP returns to an existing CreditCardActivity and finishes
                // the activities stacked above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page-view name is built from the selected card's title.
        AnalyticsTracker.trackPageView(getActivity(), "m:and:cc:apply:" + this.selectedCard.fieldMapValues.title);
        // The receiver needs the sender to hold the given permission, and it is paired with the
        // unregister in onPause so delete results arrive only while the fragment is resumed.
        getActivity().registerReceiver(deleteCoApplicantReceiver, deleteCoApplicantFilter, "com.ralnetra.android.perm.USES_REST", null);
        // Re-derives the button state from the recorded validity each time the fragment comes back
        // to the foreground.
        if (inputTracker.containsValue(false)) {
            continueButton.setEnabled(false);
        } else {
            continueButton.setEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(deleteCoApplicantReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("com.ralnetra.android.EXTRA_CREDIT_CARD_APPLIED", this.selectedCard);
        outState.putString("com.ralnetra.android.EXTRA_CC_CARD_ISSUER", this.cardIssuer);
        // The housing position and selection flag are saved here but read back in onCreateView,
        // not in extractStateFromBundle.
        outState.putInt(EXTRA_HOUSING_TYPE_POSITION, housingTypeSpinner.getSelectedItemPosition());
        outState.putBoolean(EXTRA_IS_HOUSING_TYPE_SELECTED, housingTypeSpinner.isItemSelected());
    }

    public void extractStateFromBundle(Bundle bundle) {
        // A null bundle leaves selectedCard and cardIssuer unchanged.
        if (bundle != null) {
            this.selectedCard = bundle.getParcelable("com.ralnetra.android.EXTRA_CREDIT_CARD_APPLIED");
            this.cardIssuer = bundle.getString("com.ralnetra.android.EXTRA_CC_CARD_ISSUER");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The co-applicant screen may change the status CreditCardUtil reports, so the lines are
        // redrawn whatever the result code.
        setUpCoApplicantLines();
    }

    /**
     * When "own home paying" or "renting" is selected as housing type,
     * the monthly housing payment field must not be empty
     */
    public boolean areHousingPaymentFieldsValid() {
        // With nothing selected the pair counts as valid. Example: "renting" with an empty payment
        // returns false; a housing type other than the two paying ones returns true even when the
        // field is empty.
        if (housingTypeSpinner.getSelectedItem() != null) {
            String housingType = housingTypeSpinner.getSelectedItem().toString();
            if ((housingType.equals(getResources().getString(R.string.own_home_paying)) || housingType.equals(getResources()
                    .getString(R.string.renting)))) {
                if (TextUtils.isEmpty(monthlyHousingPaymentEditText.getText())) {
                    return false;
                }
            }
        }
        return true;
    }

    public void updateHousingView() {
        // Assumes the spinner has a selected item; the payment row is shown only for the same two
        // housing types that areHousingPaymentFieldsValid requires a payment for.
        String housingType = housingTypeSpinner.getSelectedItem().toString();
        if (housingType.equals(getResources().getString(R.string.own_home_paying)) || housingType.equals(getResources().getString(R.string.renting))) {
            monthlyHousingPaymentLine.setVisibility(View.VISIBLE);
            monthlyHousingPaymentDivider.setVisibility(View.VISIBLE);
        } else {
            // Other housing types have no monthly payment, so hide and clear it
            monthlyHousingPaymentLine.setVisibility(View.GONE);
            monthlyHousingPaymentDivider.setVisibility(View.GONE);
            // Clearing the text means a hidden payment never reaches the Continue intent, which
            // sends "0" instead.
            monthlyHousingPaymentEditText.setText("");
        }
        // Re-check form validity for the current housing selection
        housingChangeListener.updateFormValidity();
    }

    /**
     * Confirmation dialog for deleting the co-applicant; a yes starts the delete request, and the
     * result is handled by DeleteCoApplicantReceiver.
     */
    public static class ConfirmDeleteDialogFragment extends PositiveNegativeDialogFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The texts are written into the arguments before super.onCreate so the parent dialog
            // can read them; the arguments bundle must be non-null, as the delete button supplies.
            getArguments().putString("dialog_fragment_title", getString(R.string.dialog_cc_delete_title));
            getArguments().putString("dialog_fragment_message", getString(R.string.dialog_cc_delete_are_you_sure));
            getArguments().putString("dialog_fragment_positive_button_text", getString(R.string.yes_text));
            getArguments().putString("dialog_fragment_negative_button_text", getString(R.string.no_text));
            super.onCreate(savedInstanceState);
        }

        @Override
        public DialogInterface.OnClickListener getPositiveCallback() {
            return new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Delete Co applicant
                    ApplicantInfoDeleteOperation.Request request = new ApplicantInfoDeleteOperation.Request();
                    ApplicantInfoPostOperation.Response applicantInfoResponse = OperationIntentFactory.getRestResponse(((NFCUApplication)getActivity()
                            .getApplicationContext()), ApplicantInfoPostOperation.Response.class);
                    // The user id comes from the first added user in the cached applicant-info
                    // response, so that response must be cached with at least one added user.
                    request.userID = applicantInfoResponse.applicantInfo.data.addedUsers[0].userID;
                    getActivity().startService(OperationIntentFactory.createIntent(getActivity().getApplicationContext(), request));

                    // Display progress dialog
                    Bundle args = new Bundle();
                    args.putString("dialog_fragment_message", getString(R.string.creditcard_delete_coapplicant_progress));
                    DialogFragment dialog2 = (DialogFragment)Fragment.instantiate(getActivity(), NfcuProgressDialogFragment.class.getName(),
                            args);
                    // The "progress" tag is the one DeleteCoApplicantReceiver dismisses when the
                    // delete result arrives.
                    dialog2.show(getFragmentManager(), "progress");
                }
            };
        }

        @Override
        public DialogInterface.OnClickListener getNegativeCallback() {
            // Returning null means the negative button has no extra action.
            return null;
        }
    }

    /**
     * Inner class, so it uses the enclosing fragment's activity, fragment manager and
     * dialogFactory when a delete broadcast arrives.
     */
    class DeleteCoApplicantReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The progress dialog is dismissed first, whatever the outcome.
            AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

            ApplicantInfoDeleteOperation.Response response = OperationIntentFactory.getRestResponse(((NFCUApplication)getActivity()
                    .getApplication()), ApplicantInfoDeleteOperation.Response.class);

            // Treated as success when the status is present and not FAILED, and either there are
            // no errors or the first error code equals "CC15".
            if (response.getPayload().status != null
                    && response.getPayload().status != Operation.ResponsePayload.Status.FAILED
                    && (response.getPayload().errors == null || response.getPayload().errors.length <= 0 || response.getPayload().errors[0].errorCode
                            .equals("CC15"))) {
                // Remove all data from card related API since the Coapplicant deleted successfully
                RestManager rm = ((NFCUApplication)getActivity().getApplicationContext()).getRestManager();
                // Evicts the cached applicant-info and delete requests and responses before
                // redrawing, so the co-applicant lines no longer rely on the deleted
                // co-applicant's data.
                rm.evictRequest(ApplicantInfoPostOperation.Request.class);
                rm.evictResponse(ApplicantInfoPostOperation.Response.class);
                rm.evictRequest(ApplicantInfoDeleteOperation.Request.class);
                rm.evictResponse(ApplicantInfoDeleteOperation.Response.class);
                setUpCoApplicantLines();
            } else {
                // Any other outcome is shown as an alert built from the response.
                DialogFragment dialog = dialogFactory.createDialog(response);
                dialog.show(getFragmentManager(), "alert");
            }
        }
    }
}
