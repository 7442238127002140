package com.ralnetra.android.billpay.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.activity.MFARiskChallengeActivity;
import com.ralnetra.android.auth.rest.MFARiskCheckOperation;
import com.ralnetra.android.billpay.activity.BillerDetailsActivity;
import com.ralnetra.android.billpay.activity.BillersActivity;
import com.ralnetra.android.billpay.activity.EBillDetailsActivity;
import com.ralnetra.android.billpay.rest.BillerDetail;
import com.ralnetra.android.billpay.rest.BillersOperation;
import com.ralnetra.android.billpay.rest.BillsAndPaymentsOperation;
import com.ralnetra.android.billpay.rest.DeleteBillerOperation;
import com.ralnetra.android.billpay.rest.Ebill;
import com.ralnetra.android.billpay.rest.UpdateBillerOperation;
import com.ralnetra.android.billpay.util.BillPayUtils;
import com.ralnetra.android.common.Constants;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.PhoneWatcher;
import com.ralnetra.android.common.ZipCodeExtWatcher;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.view.SearchErrorEditText;
import com.ralnetra.android.common.view.SpinnerWithHint;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.dialog.fragment.PositiveNegativeDialogFragment;
import com.ralnetra.android.manager.mfa.FeatureStatus;
import com.ralnetra.android.manager.mfa.MFAManager;
import com.ralnetra.android.manager.rest.CacheKey;
import com.ralnetra.android.manager.rest.RestManager;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class UpdateBillerFragment extends NFCUFragment implements NfcuProgressDialogFragment.HardStopListener {
  private static final String TAG = AndroidUtils.createTag(BillersActivity.class);

  private static final String EXTRA_DELETED_BILLER = "EXTRA_DELETED_BILLER";
  private static final String EXTRA_NEW_BILLER = "EXTRA_NEW_BILLER";
  private static final String ACCOUNT_NUMBER_ERROR = "ACCOUNT_NUMBER_ERROR";
  private static final String ERROR_SHOWING = "ERROR_SHOWING";
  public static final int MFA_CHALLENGE_UPDATE = 2000;
  public static final String MFA_TYPE_UPDATE = "MFA_TYPE_UPDATE";

  private ResponseAlertDialogFactory dialogFactory;
  private RestManager restManager;
  private BroadcastReceiver deleteBillerReceiver;
  private IntentFilter deleteBillerFilter;
  private BroadcastReceiver updateBillerReceiver;
  private IntentFilter updateBillerFilter;
  private BroadcastReceiver mfaRiskCheckReceiver;
  private IntentFilter mfaRiskCheckFilter;

  private Button continueBtn;
  private Spinner categorySpinner;
  private TextView billerNameTextView;
  private TextView accountNumberTextView;
  private TextView phoneTextView;
  private TextView stateError;
  private TextView errorText;
  private SearchErrorEditText billerNameEditText;
  private SearchErrorEditText nickNameText;
  private SearchErrorEditText accountNumberText;
  private SearchErrorEditText confirmAccountNumberText;
  private SearchErrorEditText phoneText;
  private SearchErrorEditText address1Text;
  private SearchErrorEditText address2Text;
  private SearchErrorEditText cityText;
  private SearchErrorEditText zipText;
  private SearchErrorEditText noteText;
  private SpinnerWithHint stateSpinner;

  private String[] billerCategories = new String[] {};
  private String[] statesAbbArray;
  private String[] statesNameArray;
  private List<BillerDetail> billers;
  /**
   * This field is static because the static DeleteBillerDialogFragment sets it and has no
   * reference to this fragment. It is therefore shared by every instance of this class. It is also
   * written to and restored from the saved state.
   */
  private static BillerDetail billerToDelete;
  private ArrayAdapter<String> categoryAdapter;
  private boolean acctNumErrorShowing = false;
  private boolean errorShowing = false;
  private BillerType billerType;
  private BillerDetail newBiller;

  private BillerDetail selectedBiller;

  private Ebill ebill;

  /**
   * This is parcelled as its constant name and read back with valueOf. Renaming a constant breaks
   * restoring parcels written with the old name, and an unknown name throws
   * IllegalArgumentException.
   */
  public static enum BillerType implements Parcelable {
    PERSON, COMPANY, RECOGNIZEDBILLER, RECOGNIZEDEBILLER;

    public int describeContents() {
      return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(name());
    }

    public static final Parcelable.Creator<BillerType> CREATOR = new Parcelable.Creator<BillerType>() {

      public BillerType createFromParcel(Parcel source) {
        return BillerType.valueOf(BillerType.class, source.readString());
      }

      public BillerType[] newArray(int size) {
        return new BillerType[size];
      }

    };
  };

  @SuppressWarnings("unchecked")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true);

    // get the intent for the selected biller
    Bundle bundle = getActivity().getIntent().getExtras();

    // Saved state takes precedence over the intent extras. A restored newBiller makes the set-up
    // methods refill the fields from the user's edits instead of the stored biller.
    if(savedInstanceState != null) {
      selectedBiller = savedInstanceState.getParcelable("com.navyfedral.android.EXTRA_BILLER");
      billerToDelete = savedInstanceState.getParcelable(EXTRA_DELETED_BILLER);
      newBiller = savedInstanceState.getParcelable(EXTRA_NEW_BILLER);
      acctNumErrorShowing = savedInstanceState.getBoolean(ACCOUNT_NUMBER_ERROR, false);
      errorShowing = savedInstanceState.getBoolean(ERROR_SHOWING, false);
      if(savedInstanceState.getParcelable("com.navyfedral.android.EXTRA_EBILLER") != null) {
        ebill = savedInstanceState.getParcelable("com.navyfedral.android.EXTRA_EBILLER");
      }
    } else {
      // Without a biller extra the intent must carry an e-bill, and its billerDetail becomes the
      // biller being edited. A non-null ebill later sends a successful update to
      // EBillDetailsActivity.
      if(bundle.getParcelable("com.navyfedral.android.EXTRA_BILLER") != null) {
        selectedBiller = bundle.getParcelable("com.navyfedral.android.EXTRA_BILLER");
      } else {
        ebill = bundle.getParcelable("com.navyfedral.android.EXTRA_EBILLER");
        selectedBiller = ebill.billerDetail;
      }
    }

    // initialize the rest manager
    restManager = ((NFCUApplication) getActivity().getApplicationContext()).getRestManager();
    dialogFactory = new ResponseAlertDialogFactory(getActivity());

    // initialize broadcast receivers/filters for delete/update biller operations
    deleteBillerReceiver = new DeleteBillerBroadcastReceiver();
    deleteBillerFilter = OperationIntentFactory.createIntentFilter(DeleteBillerOperation.Response.class);
    updateBillerReceiver = new UpdateBillerBroadcastReceiver();
    updateBillerFilter = OperationIntentFactory.createIntentFilter(UpdateBillerOperation.Response.class);
    mfaRiskCheckReceiver = new MFARiskCheckBroadcastReceiver();
    mfaRiskCheckFilter = OperationIntentFactory.createIntentFilter(MFARiskCheckOperation.Response.class);

    // get pay a bill response
    billers = new LinkedList<BillerDetail>(Arrays.asList((BillerDetail[]) restManager.getData(CacheKey.BILLERS)));
    BillsAndPaymentsOperation.Response billsAndPaymentsResponse = (BillsAndPaymentsOperation.Response) restManager
        .getResponse(BillsAndPaymentsOperation.Response.class);
    // Categories come from the cached bills-and-payments response when there is one, otherwise
    // from the cached billers response. One of the two must be cached.
    if(billsAndPaymentsResponse != null) {
      billerCategories = billsAndPaymentsResponse.billsAndPayments.data.billerCategories;
    } else {
      BillersOperation.Response billersResponse = (BillersOperation.Response) restManager
          .getResponse(BillersOperation.Response.class);
      billerCategories = billersResponse.billers.data.billerCategories;
    }

    // set the state abbreviations and state names
    statesAbbArray = getResources().getStringArray(R.array.state_abbreviations);
    statesNameArray = getResources().getStringArray(R.array.state_names);
    categoryAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, Arrays
        .asList(billerCategories));
    categoryAdapter.setDropDownViewResource(R.layout.simple_spinner_item);

    // determine biller type
    //@formatter:off
    if(selectedBiller.isAddressAvail && TextUtils.isEmpty(selectedBiller.billerAcctNum) && !selectedBiller.isEBiller) {
      billerType = BillerType.PERSON;
    } else if(selectedBiller.isAddressAvail && !TextUtils.isEmpty(selectedBiller.billerAcctNum) && !selectedBiller.isEBiller) {
      billerType = BillerType.COMPANY;
    } else if (!selectedBiller.isAddressAvail && !TextUtils.isEmpty(selectedBiller.billerAcctNum) && !selectedBiller.isEBiller) {
      billerType = BillerType.RECOGNIZEDBILLER;
    } else {
      billerType = BillerType.RECOGNIZEDEBILLER;
    }
    //@formatter:on
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view;
    // Every set-up method must assign continueBtn. The click listener below and formWatcher both
    // use it.
    switch(billerType) {
      case PERSON:
        // if the biller contains address info but no account number -- show the person layout
        view = setUpPerson(inflater);
        break;
      case COMPANY:
        // if the biller contains address and account info -- show the company layout
        view = setUpCompany(inflater);
        break;
      case RECOGNIZEDBILLER:
        // if the biller contains account info but no address -- show the recognized biller layout
        view = setUpRecognized(inflater);
        break;
      default:
        // otherwise the biller is an ebiller -- show the recognized ebiller layout
        view = setUpRecognizedEbiller(inflater);
        break;
    }

    TextView deleteBtn = (TextView) view.findViewById(R.id.deleteBiller);
    errorText = (TextView) view.findViewById(R.id.error_text);

    // set on click listener on delete button to show delete dialog
    deleteBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AnalyticsTracker.trackPageView(getActivity(), "m:and:bp:deletebiller:confirmmodal");
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.navyfedral.android.EXTRA_BILLER", selectedBiller);
        DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(), DeleteBillerDialogFragment.class
            .getName(), bundle);
        dialog.show(getFragmentManager(), "alert");
      }
    });

    // set on click listener on continue button to send service call
    continueBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        callContinue();
      }
    });

    // This must run after the layout set-up because it touches the field views. It reapplies a
    // failed update response still cached in the rest manager, so field errors reappear after the
    // fragment is recreated.
    handleOperationErrors();

    return view;
  }

  /**
   *
   * Setup fields for updating Person biller
   *
   */
  private View setUpPerson(LayoutInflater inflater) {

    // get the layout from the inflater
    View view = inflater.inflate(R.layout.update_person_biller, null, false);

    // hook up ui items
    continueBtn = (Button) view.findViewById(R.id.positiveButton);
    billerNameEditText = (SearchErrorEditText) view.findViewById(R.id.billerNameText);
    // formWatcher is attached before values are filled in, so populating the fields already sets
    // the enabled state of the continue button. It relies on continueBtn having been assigned
    // first.
    billerNameEditText.getEditText().addTextChangedListener(formWatcher);

    noteText = (SearchErrorEditText) view.findViewById(R.id.noteText);
    noteText.getEditText().addTextChangedListener(formWatcher);

    categorySpinner = (Spinner) view.findViewById(R.id.categorySpinner);
    categorySpinner.setAdapter(categoryAdapter);

    // if there is data in savedInstanceState use that to repopulate fields, else use data from selected biller
    BillerDetail toUse;
    if(newBiller != null) {
      toUse = newBiller;
    } else {
      toUse = selectedBiller;
    }

    // if billerNickname is not null set the note
    if(!TextUtils.isEmpty(toUse.billerNickname)) {
      noteText.setETValue(toUse.billerNickname);
    }

    // setup the address fields
    setUpAddress(view, toUse);

    // set up text watchers/listeners
    billerNameEditText.getEditText().addTextChangedListener(RestrictedBillerNameWatcher);
    cityText.getEditText().addTextChangedListener(RestrictedCityWatcher);

    // set biller name
    billerNameEditText.setETValue(toUse.billerName);

    return view;
  }

  /**
   *
   * Setup fields for updating Company biller
   *
   */
  private View setUpCompany(LayoutInflater inflater) {

    // get the layout from inflater
    View view = inflater.inflate(R.layout.update_company_biller, null, false);

    // hook up ui items
    continueBtn = (Button) view.findViewById(R.id.positiveButton);
    billerNameEditText = (SearchErrorEditText) view.findViewById(R.id.billerNameText);
    billerNameEditText.getEditText().addTextChangedListener(formWatcher);

    nickNameText = (SearchErrorEditText) view.findViewById(R.id.nickNameText);
    nickNameText.getEditText().addTextChangedListener(formWatcher);

    categorySpinner = (Spinner) view.findViewById(R.id.categorySpinner);

    accountNumberText = (SearchErrorEditText) view.findViewById(R.id.accountNumberText);
    accountNumberText.getEditText().addTextChangedListener(formWatcher);

    confirmAccountNumberText = (SearchErrorEditText) view.findViewById(R.id.confirmAccountNumberText);
    confirmAccountNumberText.getEditText().addTextChangedListener(formWatcher);

    categorySpinner.setAdapter(categoryAdapter);

    // if there is data in savedInstanceState use that to repopulate fields, else use data from selected biller
    BillerDetail toUse;
    if(newBiller != null) {
      toUse = newBiller;
    } else {
      toUse = selectedBiller;
    }

    // setup the address info
    setUpAddress(view, toUse);

    // set up the the text watcher/listener
    billerNameEditText.getEditText().addTextChangedListener(RestrictedBillerNameWatcher);

    // set biller name
    billerNameEditText.setETValue(toUse.billerName);

    // if the billerNickname is not null populate the nickname field
    if(!TextUtils.isEmpty(toUse.billerNickname)) {
      nickNameText.setETValue(toUse.billerNickname);
    }

    // show the account numbers in the hint fields for the edit text for confirmation
    accountNumberText.getEditText().setHint("*" + selectedBiller.billerAcctNum);
    confirmAccountNumberText.getEditText().setHint("*" + selectedBiller.billerAcctNum);

    // if newBiller is not null repopulate the account numbers that were entered
    if(newBiller != null) {
      accountNumberText.setETValue(toUse.billerAcctNum);
      confirmAccountNumberText.setETValue(toUse.confirmBillerAcctNum);
    }

    // handle account number error was showing
    if(acctNumErrorShowing) {
      confirmAccountNumberText.showError(getResources().getString(R.string.biller_account_number_error));
      accountNumberText.showError(getResources().getString(R.string.biller_account_number_error));
      confirmAccountNumberText.getEditText().addTextChangedListener(acctNumErrorWatcher);
      accountNumberText.getEditText().addTextChangedListener(acctNumErrorWatcher);
      acctNumErrorShowing = true;
    }
    return view;
  }

  /**
   *
   * Setup fields for updating Recognized Biller
   *
   */
  private View setUpRecognized(LayoutInflater inflater) {

    // get layout from inflater
    View view = inflater.inflate(R.layout.update_recognized_biller, null, false);

    // hook up ui items
    continueBtn = (Button) view.findViewById(R.id.positiveButton);
    billerNameTextView = (TextView) view.findViewById(R.id.billerNameText);

    nickNameText = (SearchErrorEditText) view.findViewById(R.id.nickNameText);
    nickNameText.getEditText().addTextChangedListener(formWatcher);

    categorySpinner = (Spinner) view.findViewById(R.id.categorySpinner);

    accountNumberText = (SearchErrorEditText) view.findViewById(R.id.accountNumberText);
    accountNumberText.getEditText().addTextChangedListener(formWatcher);

    confirmAccountNumberText = (SearchErrorEditText) view.findViewById(R.id.confirmAccountNumberText);
    confirmAccountNumberText.getEditText().addTextChangedListener(formWatcher);

    phoneText = (SearchErrorEditText) view.findViewById(R.id.phoneText);
    phoneText.getEditText().addTextChangedListener(formWatcher);
    phoneText.getEditText().addTextChangedListener(new PhoneWatcher());

    categorySpinner.setAdapter(categoryAdapter);

    // if there is data in savedInstanceState use that to repopulate fields, else use data from selected biller
    BillerDetail toUse;
    if(newBiller != null) {
      toUse = newBiller;
    } else {
      toUse = selectedBiller;
    }

    // set biller name
    billerNameTextView.setText(toUse.billerName);

    // if the billerNickname is not null populate the nickname field
    if(!TextUtils.isEmpty(toUse.billerNickname)) {
      nickNameText.setETValue(toUse.billerNickname);
    }

    // set the category spinner to the show the picked category
    categorySpinner.setSelection(findCategoryPosition(toUse.category));

    // show the account numbers in the hint fields for the edit text for confirmation
    accountNumberText.getEditText().setHint("*" + selectedBiller.billerAcctNum);
    confirmAccountNumberText.getEditText().setHint("*" + selectedBiller.billerAcctNum);

    // if newBiller is not null repopulate the account numbers that were entered
    if(newBiller != null) {
      accountNumberText.setETValue(toUse.billerAcctNum);
      confirmAccountNumberText.setETValue(toUse.confirmBillerAcctNum);
    }

    // populate the phone number field
    phoneText.setETValue(AndroidUtils.getCleanString(toUse.phoneNumber));

    // set on editor action listener
    phoneText.getEditText().setImeOptions(EditorInfo.IME_ACTION_GO);
    phoneText.getEditText().setOnEditorActionListener(actionList);

    // handle account number error was showing
    if(acctNumErrorShowing) {
      confirmAccountNumberText.showError(getResources().getString(R.string.biller_account_number_error));
      accountNumberText.showError(getResources().getString(R.string.biller_account_number_error));
      confirmAccountNumberText.getEditText().addTextChangedListener(acctNumErrorWatcher);
      accountNumberText.getEditText().addTextChangedListener(acctNumErrorWatcher);
      acctNumErrorShowing = true;
    }

    return view;
  }

  /**
   *
   * Setup fields for updating Recognized Ebiller
   *
   */
  private View setUpRecognizedEbiller(LayoutInflater inflater) {

    // get layout from inflater
    View view = inflater.inflate(R.layout.update_recognized_ebiller, null, false);

    // hook up ui items
    continueBtn = (Button) view.findViewById(R.id.positiveButton);
    billerNameTextView = (TextView) view.findViewById(R.id.billerNameText);

    nickNameText = (SearchErrorEditText) view.findViewById(R.id.nickNameText);
    nickNameText.getEditText().addTextChangedListener(formWatcher);

    categorySpinner = (Spinner) view.findViewById(R.id.categorySpinner);

    accountNumberTextView = (TextView) view.findViewById(R.id.accountNumberText);
    phoneTextView = (TextView) view.findViewById(R.id.phoneText);

    categorySpinner.setAdapter(categoryAdapter);

    // if there is data in savedInstanceState use that to repopulate fields, else use data from selected biller
    BillerDetail toUse;
    if(newBiller != null) {
      toUse = newBiller;
    } else {
      toUse = selectedBiller;
    }

    // set biller name
    billerNameTextView.setText(toUse.billerName);

    // if the billerNickname is not null populate the nickname field
    if(!TextUtils.isEmpty(toUse.billerNickname)) {
      nickNameText.setETValue(toUse.billerNickname);
    } // set on editor action listener
    nickNameText.getEditText().setImeOptions(EditorInfo.IME_ACTION_GO);
    nickNameText.getEditText().setOnEditorActionListener(actionList);

    // set the category spinner to the show the picked category
    categorySpinner.setSelection(findCategoryPosition(toUse.category));

    // populate account number and phone number text views
    accountNumberTextView.setText("*" + toUse.billerAcctNum);
    phoneTextView.setText(toUse.phoneNumber);

    return view;
  }

  /**
   * This wires and fills the address, zip, phone and state views shared by the person and company
   * layouts. It expects toUse.address to be present and categorySpinner to be already assigned.
   */
  private void setUpAddress(View view, BillerDetail toUse) {
    // hook up ui items
    address1Text = (SearchErrorEditText) view.findViewById(R.id.address1Text);
    address1Text.getEditText().addTextChangedListener(formWatcher);

    address2Text = (SearchErrorEditText) view.findViewById(R.id.address2Text);
    address2Text.getEditText().addTextChangedListener(formWatcher);

    cityText = (SearchErrorEditText) view.findViewById(R.id.cityText);
    cityText.getEditText().addTextChangedListener(formWatcher);

    stateSpinner = (SpinnerWithHint) view.findViewById(R.id.stateSpinner);

    zipText = (SearchErrorEditText) view.findViewById(R.id.zipText);
    zipText.getEditText().addTextChangedListener(formWatcher);
    zipText.getEditText().addTextChangedListener(new ZipCodeExtWatcher());

    phoneText = (SearchErrorEditText) view.findViewById(R.id.phoneText);
    phoneText.getEditText().addTextChangedListener(formWatcher);
    phoneText.getEditText().addTextChangedListener(new PhoneWatcher());

    stateError = (TextView) view.findViewById(R.id.stateError);

    // The digit filter is attached before the city is filled in, so digits in a stored city are
    // removed on display.
    cityText.getEditText().addTextChangedListener(RestrictedCityWatcher);

    // populate the address fields
    address1Text.setETValue(toUse.address.address1);
    if(!TextUtils.isEmpty(toUse.address.address2)) {
      address2Text.setETValue(toUse.address.address2);
    }
    cityText.setETValue(toUse.address.city);
    stateSpinner.setObjects(statesNameArray);
    stateSpinner.setSelection(findStatePosition(toUse.address.state));
    // The zip field shows zip and extension joined, for example "12345" and "6789" shown as
    // "123456789".
    zipText.setETValue(AndroidUtils.getCleanString(toUse.address.zipCode)
        + AndroidUtils.getCleanString(toUse.address.zipCodeExt));

    // populate the category and phone fields
    phoneText.setETValue(AndroidUtils.getCleanString(toUse.phoneNumber));
    categorySpinner.setSelection(findCategoryPosition(toUse.category));

    // set on editor action listener
    phoneText.getEditText().setImeOptions(EditorInfo.IME_ACTION_GO);
    phoneText.getEditText().setOnEditorActionListener(actionList);
  }

  /**
   *
   * Used to handle the continue button click
   *
   */
  private void callContinue() {

    switch (billerType) {
      // if its a recognized Ebiller only check if nickname field is empty -- then start MFA
      case RECOGNIZEDEBILLER:
        if(nickNameText.getETValue().length() == 1) {
          nickNameText.showError(getResources().getString(R.string.billpay_add_biller_option_field_error));
        } else {
          startUpdateMFA();
        }
        break;
      // case to handle Person billers
      case PERSON:
        // if address2 or note fields are not filled show error
        if(address2Text.getETValue().length() == 1 || noteText.getETValue().length() == 1) {
          if(address2Text.getETValue().length() == 1) {
            address2Text.showError(getResources().getString(R.string.billpay_add_biller_option_field_error));
          }
          if(noteText.getETValue().length() == 1) {
            noteText.showError(getResources().getString(R.string.billpay_add_biller_option_field_error));
          }
        } else {
          startUpdateMFA();
        }
        break;
      // case to handle Company billers
      case COMPANY:
        // check if account numbers are validate
        if(checkAccountNumber()) {
          // if account number is valid check if nickname field is empty -- if no errors start MFA
          if(nickNameText.getETValue().length() == 1) {
            nickNameText.showError(getResources().getString(R.string.billpay_add_biller_option_field_error));
          } else {
            startUpdateMFA();
          }
        } else {
          // account numbers not valid -- show error
          if(!acctNumErrorShowing) {
            confirmAccountNumberText.showError(getResources().getString(R.string.biller_account_number_error));
            accountNumberText.showError(getResources().getString(R.string.biller_account_number_error));
            confirmAccountNumberText.getEditText().addTextChangedListener(acctNumErrorWatcher);
            accountNumberText.getEditText().addTextChangedListener(acctNumErrorWatcher);
            acctNumErrorShowing = true;
          }
        }
        break;
      // case to handle Recognized billers
      case RECOGNIZEDBILLER:
        // check if account numbers are validate
        if(checkAccountNumber()) {
          // if account number is valid check if nickname field is empty -- if no errors start MFA
          if(nickNameText.getETValue().length() == 1) {
            nickNameText.showError(getResources().getString(R.string.billpay_add_biller_option_field_error));
          } else {
            startUpdateMFA();
          }
        } else {
          // account numbers not valid -- show error
          if(!acctNumErrorShowing) {
            confirmAccountNumberText.showError(getResources().getString(R.string.biller_account_number_error));
            accountNumberText.showError(getResources().getString(R.string.biller_account_number_error));
            confirmAccountNumberText.getEditText().addTextChangedListener(acctNumErrorWatcher);
            accountNumberText.getEditText().addTextChangedListener(acctNumErrorWatcher);
            acctNumErrorShowing = true;
          }
        }
        break;
    }
  }

  /**
   *
   * Used to validate account numbers use in Company and Recognized billers
   *
   * @return true if both account numbers match
   */
  private boolean checkAccountNumber() {
    String accNum = accountNumberText.getETValue();
    String confNum = confirmAccountNumberText.getETValue();
    // The comparison ignores case, so "ab12" and "AB12" count as matching. Two empty fields also
    // match.
    if(accNum.equalsIgnoreCase(confNum)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   *
   * Used to handle enabling the continue button
   *
   * @return true if continue button should be enabled else false
   */
  private boolean checkForm() {

    // Zip and phone are measured after cleaning. The zip must be 5 or 9 characters long and the
    // phone 10. An account number field passes when it is empty or longer than one character.
    switch (billerType) {
      // for person biller check if the following are true:
      // biller name > 1
      // address1 > 1
      // city > 1
      // zip must be 5 or 9 digits
      // phone number 10 digits
      // errorShowing == false
      case PERSON:
        if(billerNameEditText.getETValue().length() > 1 && address1Text.getETValue().length() > 1
            && cityText.getETValue().length() > 1
            && (AndroidUtils.getCleanString(zipText.getETValue()).length() == 5 || AndroidUtils.getCleanString(
                zipText.getETValue()).length() == 9)
            && AndroidUtils.getCleanString(phoneText.getETValue()).length() == 10 && errorShowing == false) {
          return true;
        } else {
          return false;
        }
        // for company biller check if the following are true:
        // biller name > 1
        // both accounts numbers are not of length 1
        // address1 > 1
        // city > 1
        // zip must be 5 or 9 digits
        // phone number 10 digits
        // errorShowing == false
      case COMPANY:
        if(billerNameEditText.getETValue().length() > 1 && accountNumberText.getETValue().length() != 1
            && confirmAccountNumberText.getETValue().length() != 1 && address1Text.getETValue().length() > 1
            && cityText.getETValue().length() > 1
            && (AndroidUtils.getCleanString(zipText.getETValue()).length() == 5 || AndroidUtils.getCleanString(
                zipText.getETValue()).length() == 9)
            && AndroidUtils.getCleanString(phoneText.getETValue()).length() == 10 && errorShowing == false) {
          return true;
        } else {
          return false;
        }
        // for recognized biller check if the following are true:
        // account numbers are not of length 1
        // phone number 10 digits
        // errorShowing == false
      case RECOGNIZEDBILLER:
        if(accountNumberText.getETValue().length() != 1 && confirmAccountNumberText.getETValue().length() != 1
            && AndroidUtils.getCleanString(phoneText.getETValue()).length() == 10 && errorShowing == false) {
          return true;
        } else {
          return false;
        }
        // for recognized ebiller there are no required fields to check
      default:
        return true;
    }
  }

  /**
   *
   * Used to retrieve the position of the state in the spinner based on state abbreviated name
   *
   * @param abbreviation
   *          abbreviated state name
   * @return position of state in spinner
   */
  private int findStatePosition(String abbreviation) {
    // Position 0 is returned when no abbreviation matches, including for a null argument.
    int pos = 0;
    for(int i = 0; i < statesAbbArray.length; i++) {
      if(statesAbbArray[i].equalsIgnoreCase(abbreviation)) {
        pos = i;
        break;
      }
    }
    return pos;
  }

  /**
   *
   * Used to retrieve the position of the category in the spinner based on the category string
   *
   * @param category
   *          category name
   * @return position of the category in spinner
   */
  private int findCategoryPosition(String category) {
    // Position 0 is returned when no category matches, including for a null category.
    int pos = 0;
    for(int i = 0; i < billerCategories.length; i++) {
      if(billerCategories[i].equalsIgnoreCase(category)) {
        pos = i;
        break;
      }
    }
    return pos;
  }

  /**
   *
   * Used to start the MFA if user is not authenticated
   */
  private void startUpdateMFA() {
    MFAManager manager = ((NFCUApplication) getActivity().getApplication()).getMFAManager();
    // A risk check is sent only if the update transaction is not yet authenticated. Its result
    // arrives in MFARiskCheckBroadcastReceiver, which dismisses the "progress" dialog.
    if(manager.getFeatureStatus(MFARiskCheckOperation.Request.TransType.BPUPD) != FeatureStatus.AUTHENTICATED) {
      // show progress dialog
      Bundle args = new Bundle();
      args.putString("dialog_fragment_message", getActivity().getString(
          R.string.update_biller_progress_dialog));
      DialogFragment progressDialog = (DialogFragment) Fragment.instantiate(getActivity(),
          NfcuProgressDialogFragment.class.getName(), args);
      progressDialog.show(getFragmentManager(), "progress");
      // build and send request
      MFARiskCheckOperation.Request request = AndroidUtils.createMFARiskCheckRequest(getActivity(),
          MFARiskCheckOperation.Request.TransType.BPUPD);
      Intent service = OperationIntentFactory.createIntent(getActivity().getApplicationContext(), request);
      getActivity().startService(service);
    } else {
      startUpdate();
    }
  }

  /**
   *
   * Used to create new biller detail object from the content in the ui fields
   *
   * @return new biller detail from inputs
   */
  private BillerDetail saveBillerState() {
    // This replaces newBiller with a snapshot of the current field values on every call.
    // startUpdate reads newBiller.address right after calling it. onSaveInstanceState calls it so
    // the edits survive recreation, which means it requires the views for the current biller type
    // to exist.
    newBiller = new BillerDetail();
    // set appropriate field to populate BillerDetail for different types of Billers
    switch (billerType) {
      case PERSON:
        newBiller.billerId = selectedBiller.billerId;
        newBiller.billerName = billerNameEditText.getETValue();
        newBiller.billerNickname = noteText.getETValue();
        newBiller.category = (String) categorySpinner.getSelectedItem();
        newBiller.address.address1 = address1Text.getETValue();
        newBiller.address.address2 = address2Text.getETValue();
        newBiller.address.city = cityText.getETValue();
        // The state spinner shows state names, but the saved value is read from the abbreviation
        // array at the same position. Both resource arrays must keep the same order and length.
        newBiller.address.state = statesAbbArray[stateSpinner.getSelectedItemPosition()];
        String fullZip = AndroidUtils.getCleanString(zipText.getETValue());
        // The cleaned zip is split after five characters. For example, "123456789" gives zipCode
        // "12345" and zipCodeExt "6789". Five characters or fewer all go into zipCode and leave
        // zipCodeExt unset.
        if(fullZip.length() > 5) {
          newBiller.address.zipCode = fullZip.substring(0, 5);
          newBiller.address.zipCodeExt = fullZip.substring(5, fullZip.length());
        } else {
          newBiller.address.zipCode = fullZip;
        }
        newBiller.phoneNumber = AndroidUtils.getCleanPhone(phoneText.getETValue());
        break;
      case COMPANY:
        newBiller.billerId = selectedBiller.billerId;
        newBiller.billerName = billerNameEditText.getETValue();
        newBiller.billerNickname = nickNameText.getETValue();
        newBiller.category = (String) categorySpinner.getSelectedItem();
        newBiller.billerAcctNum = accountNumberText.getETValue();
        newBiller.confirmBillerAcctNum = confirmAccountNumberText.getETValue();
        newBiller.address.address1 = address1Text.getETValue();
        newBiller.address.address2 = address2Text.getETValue();
        newBiller.address.city = cityText.getETValue();
        newBiller.address.state = statesAbbArray[stateSpinner.getSelectedItemPosition()];
        String fullZipcode = AndroidUtils.getCleanString(zipText.getETValue());
        if(fullZipcode.length() > 5) {
          newBiller.address.zipCode = fullZipcode.substring(0, 5);
          newBiller.address.zipCodeExt = fullZipcode.substring(5, fullZipcode.length());
        } else {
          newBiller.address.zipCode = fullZipcode;
        }
        newBiller.phoneNumber = AndroidUtils.getCleanPhone(phoneText.getETValue());
        break;
      case RECOGNIZEDBILLER:
        newBiller.billerId = selectedBiller.billerId;
        newBiller.billerName = selectedBiller.billerName;
        newBiller.billerNickname = nickNameText.getETValue();
        newBiller.category = (String) categorySpinner.getSelectedItem();
        newBiller.billerAcctNum = accountNumberText.getETValue();
        newBiller.confirmBillerAcctNum = confirmAccountNumberText.getETValue();
        newBiller.phoneNumber = AndroidUtils.getCleanPhone(phoneText.getETValue());
        break;
      // For an e-biller only nickname and category come from the form. Name, account number and
      // phone are copied from the stored biller.
      default:
        newBiller.billerId = selectedBiller.billerId;
        newBiller.billerName = selectedBiller.billerName;
        newBiller.billerNickname = nickNameText.getETValue();
        newBiller.category = (String) categorySpinner.getSelectedItem();
        newBiller.billerAcctNum = selectedBiller.billerAcctNum;
        newBiller.phoneNumber = selectedBiller.phoneNumber;
        break;
    }
    return newBiller;
  }

  /**
   *
   * Used to show the field errors returned by the update biller service call
   *
   */
  private void handleOperationErrors() {
    // Only the first error in the cached response is applied. Each handled code disables continue
    // and sets errorShowing until an edit or a state selection clears it.
    UpdateBillerOperation.Response response = (UpdateBillerOperation.Response) restManager
        .getResponse(UpdateBillerOperation.Response.class);
    // check if the response is not null and if errors occured during service call
    if(response != null && response.updateBiller.errors != null && response.updateBiller.errors.length > 0) {
      // get the first error
      Operation.ResponsePayload.Error error = response.updateBiller.errors[0];

      //@formatter:off
      // see which error code was returned from service call
      if (error.errorCode.equalsIgnoreCase("BP32")) {
        zipText.showError(error.errorMsg);
        zipText.requestFocus();
        stateError.setText(error.errorMsg);
        stateError.setVisibility(View.VISIBLE);
        AndroidUtils.addShowKeyboardListener(getActivity(), zipText.getEditText());
        // Picking any state clears the errors and re-evaluates the form, which is the only way to
        // clear an error shown on the state spinner.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            clearErrorInfo();
            continueBtn.setEnabled(checkForm());
          }
          @Override
          public void onNothingSelected(AdapterView<?> parent) {}
        });
        continueBtn.setEnabled(false);
        errorShowing = true;
      } else if(error.errorCode.equalsIgnoreCase("BP33")) {
        accountNumberText.showError(error.errorMsg);
        confirmAccountNumberText.showError(error.errorMsg);
        accountNumberText.getEditText().requestFocus();
        continueBtn.setEnabled(false);
        errorShowing = true;
      } else if(error.errorCode.equalsIgnoreCase("BP34")) {
        address1Text.showError(error.errorMsg);
        address1Text.getEditText().requestFocus();
        AndroidUtils.addShowKeyboardListener(getActivity(), address1Text.getEditText());
        continueBtn.setEnabled(false);
        errorShowing = true;
      } else if(error.errorCode.equalsIgnoreCase("BP35")) {
        cityText.showError(error.errorMsg);
        cityText.getEditText().requestFocus();
        AndroidUtils.addShowKeyboardListener(getActivity(), cityText.getEditText());
        continueBtn.setEnabled(false);
        errorShowing = true;
      } else if(error.errorCode.equalsIgnoreCase("BP36")) {
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            clearErrorInfo();
            continueBtn.setEnabled(checkForm());
          }
          @Override
          public void onNothingSelected(AdapterView<?> parent) {}
        });
        continueBtn.setEnabled(false);
        errorShowing = true;
        stateError.setText(error.errorMsg);
        stateError.setVisibility(View.VISIBLE);
      } else if(error.errorCode.equalsIgnoreCase("BP39")) {
        accountNumberText.showError(error.errorMsg);
        confirmAccountNumberText.showError(error.errorMsg);
        if(zipText != null) {
          zipText.showError(error.errorMsg);
        }
        accountNumberText.getEditText().requestFocus();
        continueBtn.setEnabled(false);
        errorText.setVisibility(View.VISIBLE);
        errorShowing = true;
      }
      //@formatter:on
    }
  }

  /**
   *
   * Used to clear any errors that are showing
   *
   */
  private void clearErrorInfo() {
    // Only the layouts with an address or account number have some of these views, hence the null
    // checks. errorText is not checked, so every layout needs an error_text view.
    errorShowing = false;
    if(accountNumberText != null) {
      accountNumberText.hideError();
    }
    if(confirmAccountNumberText != null) {
      confirmAccountNumberText.hideError();
    }
    if(zipText != null) {
      zipText.hideError();
    }
    if(address1Text != null) {
      address1Text.hideError();
    }
    if(cityText != null) {
      cityText.hideError();
    }
    if(stateError != null) {
      stateError.setVisibility(View.GONE);
    }
    errorText.setVisibility(View.GONE);
    // Evicting the cached response stops handleOperationErrors from showing the same errors again
    // on the next onCreateView.
    restManager.evictResponse(UpdateBillerOperation.Response.class);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // set the action bar title
    ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.update_biller_title));
  }

  @Override
  public void onResume() {
    super.onResume();

    // track page view
    AnalyticsTracker.trackPageView(getActivity(), "m:and:bp:editbiller");

    // register the broadcast receivers
    getActivity().registerReceiver(deleteBillerReceiver, deleteBillerFilter, "com.ralnetra.android.perm.USES_REST", null);
    getActivity().registerReceiver(mfaRiskCheckReceiver, mfaRiskCheckFilter, "com.ralnetra.android.perm.USES_REST", null);
    getActivity().registerReceiver(updateBillerReceiver, updateBillerFilter, "com.ralnetra.android.perm.USES_REST", null);
  }

  @Override
  public void onPause() {
    super.onPause();

    // unregister the broadcast receivers
    getActivity().unregisterReceiver(deleteBillerReceiver);
    getActivity().unregisterReceiver(mfaRiskCheckReceiver);
    getActivity().unregisterReceiver(updateBillerReceiver);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // save biller instance, billerToDelete, the entered biller state and the error flags
    outState.putParcelable("com.navyfedral.android.EXTRA_BILLER", selectedBiller);
    outState.putParcelable(EXTRA_DELETED_BILLER, billerToDelete);
    // saveBillerState reads the live views, so the current edits are captured even when no update
    // has been sent.
    outState.putParcelable(EXTRA_NEW_BILLER, saveBillerState());
    outState.putBoolean(ACCOUNT_NUMBER_ERROR, acctNumErrorShowing);
    outState.putBoolean(ERROR_SHOWING, errorShowing);
    if(ebill != null) {
      outState.putParcelable("com.navyfedral.android.EXTRA_EBILLER", ebill);
    }
  }

  // action listener to handle the keyboard go action: continue if the form is complete, else show a dialog
  private TextView.OnEditorActionListener actionList = new TextView.OnEditorActionListener() {
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

      if(actionId == EditorInfo.IME_ACTION_GO) {
        if(checkForm()) {
          callContinue();
        } else {
          Bundle args = new Bundle();
          args.putString("dialog_fragment_title", getString(R.string.profile_invalid_character_dialog_title));
          args.putString("dialog_fragment_message", getString(R.string.add_biller_form_not_complete_message));
          DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(), OkDialogFragment.class.getName(), args);
          dialog.show(getFragmentManager(), "alert");
        }
      }
      // Returning false leaves the default IME handling for the action in place.
      return false;
    }
  };

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.cancel_menu, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    switch (item.getItemId()) {
      case R.id.cancel_item:
        // Evicting the cached response on cancel stops a stale server error from being applied the
        // next time this screen opens.
        restManager.evictResponse(UpdateBillerOperation.Response.class);
        getActivity().finish();
        break;
      default:
        handled = super.onOptionsItemSelected(item);
        break;
    }
    return handled;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only a successful return from the MFA challenge starts the update. A cancelled challenge
    // leaves the form as it is.
    if(resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case MFA_CHALLENGE_UPDATE:
          startUpdate();
          break;
        default:
          break;
      }
    }
  }

  /**
   *
   * Used to start to update process after MFA has passed
   *
   */
  private void startUpdate() {
    // save the changes made to the biller
    BillerDetail billerToSave = saveBillerState();

    // Show progress dialog while the biller is updated
    Bundle args = new Bundle();
    args.putString("dialog_fragment_message", getActivity().getString(
        R.string.update_biller_progress_dialog));
    DialogFragment progressDialog = (DialogFragment) Fragment.instantiate(getActivity(),
        NfcuProgressDialogFragment.class.getName(), args);
    progressDialog.show(getFragmentManager(), "progress");
    UpdateBillerOperation.Request updateRequest = new UpdateBillerOperation.Request();
    updateRequest.billerId = billerToSave.billerId;
    updateRequest.billerName = billerToSave.billerName;
    // Update requests are always sent with pendingPayments false.
    updateRequest.pendingPayments = false;
    updateRequest.billerNickname = billerToSave.billerNickname;
    updateRequest.category = billerToSave.category;

    // set appropriate field to populate UpdateBillerOperation.Request for different types of Billers
    switch (billerType) {
      case PERSON:
        updateRequest.address1 = newBiller.address.address1;
        updateRequest.address2 = newBiller.address.address2;
        updateRequest.city = newBiller.address.city;
        updateRequest.state = newBiller.address.state;
        // Zip and extension are joined again for the request. "12345" plus "6789" gives
        // "123456789", and an empty extension gives "12345".
        updateRequest.zipCode = newBiller.address.zipCode
            + (!TextUtils.isEmpty(newBiller.address.zipCodeExt) ? newBiller.address.zipCodeExt : "");
        updateRequest.phoneNumber = billerToSave.phoneNumber;
        break;
      case COMPANY:
        updateRequest.billerAcctNum = billerToSave.billerAcctNum;
        updateRequest.address1 = newBiller.address.address1;
        updateRequest.address2 = newBiller.address.address2;
        updateRequest.city = newBiller.address.city;
        updateRequest.state = newBiller.address.state;
        updateRequest.zipCode = newBiller.address.zipCode
            + (!TextUtils.isEmpty(newBiller.address.zipCodeExt) ? newBiller.address.zipCodeExt : "");
        updateRequest.phoneNumber = billerToSave.phoneNumber;
        break;
      case RECOGNIZEDBILLER:
        updateRequest.billerAcctNum = billerToSave.billerAcctNum;
        updateRequest.phoneNumber = billerToSave.phoneNumber;
        break;
      default:
        // The e-biller phone is sent from the stored biller, not from any field.
        updateRequest.phoneNumber = AndroidUtils.getCleanString(selectedBiller.phoneNumber);
        break;
    }
    getActivity().startService(
        OperationIntentFactory.createIntent(getActivity().getApplicationContext(), updateRequest));
  }

  // dialog for handling delete action
  public static class DeleteBillerDialogFragment extends PositiveNegativeDialogFragment {
    private BillerDetail biller;

    @Override
    public void onCreate(Bundle savedInstanceState) {
      biller = getArguments().getParcelable("com.navyfedral.android.EXTRA_BILLER");
      getArguments().putString("dialog_fragment_positive_button_text", getString(R.string.yes_text));
      getArguments().putString("dialog_fragment_negative_button_text", getString(R.string.no_text));
      getArguments().putString("dialog_fragment_message", getString(R.string.delete_biller_confirmation_dialog_message));
      getArguments().putString("dialog_fragment_title", getString(R.string.delete_biller_confirmation_dialog_title));

      super.onCreate(savedInstanceState);
    }

    @Override
    public DialogInterface.OnClickListener getPositiveCallback() {
      return new DialogInterface.OnClickListener()

      {
        public void onClick(DialogInterface dialog, int which) {
          // A biller with pending payments is not deleted, and only an error dialog is shown.
          if(BillPayUtils.hasPendingPayments(getActivity(), biller)) {
            // show error
            Bundle args = new Bundle();
            args.putString("dialog_fragment_title", getString(R.string.delete_biller_error_pending_title));
            args.putString("dialog_fragment_message",
                getString(R.string.delete_biller_error_pending_message));
            DialogFragment d = (DialogFragment) Fragment.instantiate(getActivity(), OkDialogFragment.class.getName(),
                args);
            d.show(getFragmentManager(), "alert");
          } else {

            // keep track of selected biller for deletion confirmation
            billerToDelete = biller;

            // Show progress dialog while the biller is deleted
            Bundle args = new Bundle();
            args.putString("dialog_fragment_message", getActivity().getString(
                R.string.delete_biller_progress_dialog));
            DialogFragment progressDialog = (DialogFragment) Fragment.instantiate(getActivity(),
                NfcuProgressDialogFragment.class.getName(), args);
            progressDialog.show(getFragmentManager(), "progress");

            // Send request to delete biller
            DeleteBillerOperation.Request deleteRequest = new DeleteBillerOperation.Request();
            deleteRequest.billerId = billerToDelete.billerId;
            // Delete requests are sent with pendingPayments false, since the check above has
            // already rejected billers with pending payments.
            deleteRequest.pendingPayments = false;
            getActivity().startService(
                OperationIntentFactory.createIntent(getActivity().getApplicationContext(), deleteRequest));
          }
        }
      };
    }

    @Override
    public DialogInterface.OnClickListener getNegativeCallback() {
      return null;
    }

  }

  /**
   *
   * Broadcast receiver handles result of delete biller operation
   *
   */
  private class DeleteBillerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      NFCUApplication application = (NFCUApplication) context.getApplicationContext();

      // Extract response from REST response intent
      DeleteBillerOperation.Response response = (DeleteBillerOperation.Response) OperationIntentFactory.getRestResponse(
          application, DeleteBillerOperation.Response.class);

      // Dismiss the waiting dialog fragment if needed
      AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

      // handle response
      if(response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
        // On success the entry is removed from the local list, and the shortened array is written
        // back to the cache before returning to the billers screen.
        billers.remove(billerToDelete);

        BillerDetail[] nb = new BillerDetail[billers.size()];
        billers.toArray(nb);
        restManager.put(CacheKey.BILLERS, nb);

        // response was successful redirect to billers activity
        Intent forward = new Intent(getActivity(), BillersActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP goes back to an existing BillersActivity in the task, if there
        // is one, and closes the screens above it.
        forward.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(forward);
      } else {
        DialogFragment dialog = dialogFactory.createDialog(response);
        dialog.show(getFragmentManager(), "alert");
      }
    }
  }

  /**
   *
   * Receiver for service call to update biller
   *
   */
  private class UpdateBillerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      NFCUApplication application = (NFCUApplication) context.getApplicationContext();

      // Extract response from REST response intent
      UpdateBillerOperation.Response response = (UpdateBillerOperation.Response) OperationIntentFactory.getRestResponse(
          application, UpdateBillerOperation.Response.class);

      // Dismiss the waiting dialog fragment if needed
      AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

      // handle response
      if(response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
        BillerDetail billerToPass = null;
        // A first status code of BP26 patches the matching entry in the local billers list with
        // the user's edits. Any other success replaces the cached biller list with the one from
        // the server. In both paths billerToPass stays null if no biller has a matching id.
        if(response.updateBiller.data.statusDetails != null && response.updateBiller.data.statusDetails.length > 0
            && response.updateBiller.data.statusDetails[0].statusCode.equalsIgnoreCase("BP26")) {
          for(int i = 0; i < billers.size(); i++) {
            if(billers.get(i).billerId.equalsIgnoreCase(newBiller.billerId)) {
              BillerDetail b = billers.get(i);
              b.billerName = newBiller.billerName;
              b.address = newBiller.address;
              // The account number is overwritten only when one was entered, so an empty field
              // keeps the stored number.
              if(!TextUtils.isEmpty(newBiller.billerAcctNum) && newBiller.billerAcctNum.length() > 0) {
                b.billerAcctNum = newBiller.billerAcctNum;
              }
              b.billerNickname = newBiller.billerNickname;
              b.category = newBiller.category;
              b.phoneNumber = newBiller.phoneNumber;
              billerToPass = b;
              break;
            }
          }
        } else {
          // response was successful store the updated biller list in restmanager
          restManager.put(CacheKey.BILLERS, response.updateBiller.data.billers);
          for(BillerDetail b : (BillerDetail[]) restManager.getData(CacheKey.BILLERS)) {
            if(b.billerId.equalsIgnoreCase(newBiller.billerId)) {
              billerToPass = b;
              break;
            }
          }
        }
        Intent detailsIntent;
        if(ebill != null) {
          detailsIntent = new Intent(getActivity(), EBillDetailsActivity.class);
          ebill.billerDetail = billerToPass;
          detailsIntent.putExtra("com.navyfedral.android.EXTRA_BILLER", ebill);
        } else {
          // intent to organize and house the biller details fragment to display biller's details
          detailsIntent = new Intent(getActivity(), BillerDetailsActivity.class);
          detailsIntent.putExtra("com.navyfedral.android.EXTRA_BILLER", billerToPass);
        }
        // CLEAR_TOP returns to an existing details screen in the task, if there is one, and closes
        // this screen.
        detailsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // start new Intent
        getActivity().startActivity(detailsIntent);
      } else {
        if(response != null && response.updateBiller.errors != null && response.updateBiller.errors.length > 0) {
          Operation.ResponsePayload.Error error = response.updateBiller.errors[0];
          // Codes in ADD_BILLER_ERROR_CODES are shown next to the fields by handleOperationErrors,
          // which rereads the cached response. Any other error gets a dialog.
          if(Constants.ADD_BILLER_ERROR_CODES.contains(error.errorCode)) {
            handleOperationErrors();
          } else {
            DialogFragment dialog = dialogFactory.createDialog(response);
            dialog.show(getFragmentManager(), "alert");
          }
        } else {
          DialogFragment dialog = dialogFactory.createDialog(response);
          dialog.show(getFragmentManager(), "alert");
        }
      }
    }
  }

  /**
   *
   * Receiver for service call to perform MFA check
   *
   */
  private class MFARiskCheckBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

      // dismiss the progress dialog
      AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

      // extract the MFARiskCheckOperation response
      MFARiskCheckOperation.Response response = (MFARiskCheckOperation.Response) OperationIntentFactory.getRestResponse(
          (NFCUApplication) context.getApplicationContext(), MFARiskCheckOperation.Response.class);

      // check response
      if(response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
        startUpdate();
      } else {
        String errorCode = null;
        if(response != null && response.riskCheck.errors.length > 0) {
          errorCode = response.riskCheck.errors[0].errorCode;
        }

        // Error occurred -- check for successful with challenge error code
        if(Log.isLoggable(TAG, Log.DEBUG)) {
          Log.d(TAG, "Unsuccessful receipt MFA Risk Check, received error code: " + errorCode);
        }

        // Error code AA05 starts the challenge activity. On RESULT_OK the update continues through
        // onActivityResult with MFA_CHALLENGE_UPDATE.
        if(TextUtils.equals(errorCode, "AA05")) {
          // MFA risk check response indicates user has not been authenticated for this check
          // Launch MFA Challenge Activity
          if(Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "MFARiskCheckOperation.Response failure, requires MFA for member; invoking activity");
          }
          Log.i(TAG, "NEEDS MFA");

          Intent forward = new Intent(context, MFARiskChallengeActivity.class);
          forward.putExtra("com.navyfedral.android.EXTRA_MFA_TRANS_TYPE",
              (Parcelable) MFARiskCheckOperation.Request.TransType.BPUPD);

          startActivityForResult(forward, MFA_CHALLENGE_UPDATE);
        } else {
          // MFA risk check response indicates an undetermined error occurred (not a challenge indication)
          // show generic dialog
          DialogFragment f = dialogFactory.createDialog(response);
          f.show(getFragmentManager(), "alert");
        }
      }
    }
  }

  /**
   *
   * Actions to take place if hard stop is reached
   *
   */
  @Override
  public void hardStopReached() {
    // The dialog is posted to the UI thread so it is shown there whichever thread reports the hard
    // stop.
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        DialogFragment dialog = dialogFactory.createGenericNetworkDialog();
        dialog.show(getFragmentManager(), "alert");
      }
    });
  }

  // make sure text does not contain <>()= for biller name
  private TextWatcher RestrictedBillerNameWatcher = new TextWatcher() {

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {

      boolean specialCharExists = false;
      String output = "";
      // Any of <>()= is dropped. Setting the filtered text fires this watcher again, but the
      // second pass finds nothing to remove and stops.
      String RestrictedChars = "<>()=";
      for(int i = 0; i < s.length(); i++) {
        if(s.charAt(i) == RestrictedChars.charAt(0) || s.charAt(i) == RestrictedChars.charAt(1)
            || s.charAt(i) == RestrictedChars.charAt(2) || s.charAt(i) == RestrictedChars.charAt(3)
            || s.charAt(i) == RestrictedChars.charAt(4)) {
          specialCharExists = true;
        } else {
          output += s.charAt(i);
        }
      }

      if(specialCharExists) {
        int selection = billerNameEditText.getEditText().getSelectionStart();
        billerNameEditText.getEditText().setText(output);
        // The cursor moves back one place for the removed character. Typing "A(" with the cursor
        // at 2 leaves "A" with the cursor at 1.
        billerNameEditText.getEditText().setSelection(Math.min(selection != 0 ? (selection - 1) : 0, output.length()));
      }

    }

  };

  // make sure text does not contain numbers for city
  private TextWatcher RestrictedCityWatcher = new TextWatcher() {

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {

      boolean digitExists = false;
      String output = "";

      for(int i = 0; i < s.length(); i++) {
        if(Character.isDigit(s.charAt(i))) {
          digitExists = true;
        } else {
          output += s.charAt(i);
        }
      }

      // Digits are removed and the cursor goes to the end. "Apt3" becomes "Apt" with the cursor at
      // 3.
      if(digitExists) {
        cityText.getEditText().setText(output);
        cityText.getEditText().setSelection(output.length());
      }

    }

  };

  /**
   *
   * text watcher that handles resetting the account number error edit text fields when text is modified
   *
   */
  private TextWatcher acctNumErrorWatcher = new TextWatcher() {

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Typing or deleting a single character hides the mismatch error on both fields and detaches
      // this watcher. Pasting two or more characters at once leaves the error showing.
      if(count < 2) {
        confirmAccountNumberText.getEditText().removeTextChangedListener(acctNumErrorWatcher);
        accountNumberText.getEditText().removeTextChangedListener(acctNumErrorWatcher);
        confirmAccountNumberText.hideError();
        accountNumberText.hideError();
        acctNumErrorShowing = false;
      }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  };

  /**
   *
   * text watcher that handles enabling the continue button when all fields meet requirements of checkForm
   *
   */
  private TextWatcher formWatcher = new TextWatcher() {

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

      // check if a single character changed and if there is an error showing, if yes clear the error
      if(count < 2 && count > 0) {
        if(errorShowing) {
          clearErrorInfo();
        }
      }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {

      // enable or disable the continue button based on the requirements for each biller type in checkForm
      continueBtn.setEnabled(checkForm());
    }
  };
}
