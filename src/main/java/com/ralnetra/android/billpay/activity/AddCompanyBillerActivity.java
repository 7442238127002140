/*
 * Collects the details for a new company biller and sends them to AddCompanyConfirmActivity. It
 * shows one of two layouts. The abbreviated layout is used when a SuggestedBiller is available and
 * asks only for account number, confirmation, category and, where the biller needs it, a zip code.
 * The full layout asks for name, address, city, state, zip and phone. Text watchers and spinner
 * listeners re-run checkForm to enable the continue button, and the continue button or the
 * keyboard Go action then runs the account-number and optional-field checks before moveForward.
 * onResume maps the first stored AddBillerOperation error onto fields and sets errorShowing, which
 * blocks checkForm until clearErrorInfo resets it and evicts that response.
 */
package com.ralnetra.android.billpay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.rest.AddBillerOperation;
import com.ralnetra.android.billpay.rest.SuggestedBiller;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.PhoneWatcher;
import com.ralnetra.android.common.ZipCodeExtWatcher;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.view.SearchErrorEditText;
import com.ralnetra.android.common.view.SpinnerWithHint;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.home.activity.HomeDrawerActivity;
import com.ralnetra.android.manager.rest.RestManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddCompanyBillerActivity extends DrawerActivity {
    /**
     * Bundle keys used by onSaveInstanceState and onCreate to carry the three error and category
     * flags across activity recreation.
     */
    private static final String ACCOUNT_NUMBER_ERROR = "ACCOUNT_NUMBER_ERROR";
    private static final String ERROR_SHOWING = "ERROR_SHOWING";
    private static final String EXTRA_CATEGORY_SELECTED = "EXTRA_CATEGORY_SELECTED";

    /**
     * Parallel arrays filled only by fullSetupForm; moveForward reads the abbreviation at the
     * state spinner's selected position, so both arrays must keep the same order as the names
     * given to the spinner.
     */
    private String[] statesAbbArray;
    private String[] statesNameArray;
    private TableRow billerNameRow;
    private TableRow categoryRow;
    private TableRow addressRow;
    private TableRow address2Row;
    private TableRow cityRow;
    private TableRow stateRow;
    private TableRow zipRow;
    private TableRow phoneRow;
    private SpinnerWithHint stateSpinner;
    private TextView stateError;
    private TextView addBillerNameText;
    private Spinner categorySpinner;
    private ImageView address1Divider;
    private ImageView address2Divider;
    private ImageView cityDivider;
    private ImageView stateDivider;
    private ImageView zipDivider;
    private ImageView phoneDivider;
    private Button continueButton;
    private SearchErrorEditText billerName;
    private SearchErrorEditText nickName;
    private SearchErrorEditText accountNumber;
    private SearchErrorEditText confirmAccountNumber;
    private SearchErrorEditText address;
    private SearchErrorEditText address2;
    private SearchErrorEditText city;
    private SearchErrorEditText zipCode;
    private SearchErrorEditText phone;
    private TextView errorText;
    /**
     * Set when onResume displays a server error; while true, checkForm and partialCheck both
     * return false, so continue stays disabled until clearErrorInfo runs.
     */
    private boolean errorShowing = false;
    /**
     * False until the category spinner has delivered one selection callback; that first callback
     * never enables the button, and the saved value stops onCreate from resetting a restored
     * choice to the uncategorized entry.
     */
    private boolean categorySelected = false;
    private ArrayAdapter<String> categoryAdapter;
    private List<String> billerCategories = new ArrayList<>();
    /**
     * Starts as an empty instance, so if the intent carries no extras at all it stays non-null and
     * billerSelected becomes true; it becomes null only when extras exist without the
     * chosen-biller entry.
     */
    private SuggestedBiller selectedBiller = new SuggestedBiller();
    /**
     * Stays 0 when no category matches "uncategorized", so the first category becomes the default
     * selection.
     */
    private int unCategorizedPosition;
    private boolean billerSelected = false;
    private AddBillerOperation.Response response;
    private RestManager manager;
    /**
     * Picks the cancel destination: the home drawer when true, AddBillerActivity otherwise.
     */
    private boolean inGetStartedFlow = false;
    /**
     * Tracks whether the mismatch error and acctNumErrorWatcher are active, so a repeated failed
     * submit does not add the watcher a second time.
     */
    private boolean acctNumErrorShowing = false;

    /**
     * Attached to whichever field is last on screen (phone, zip or confirm account number). It
     * turns the keyboard action into Go once partialCheck passes, and otherwise into Next, which
     * wraps focus back to the first field.
     */
    private View.OnFocusChangeListener LastRowFocus = new View.OnFocusChangeListener(){
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Losing focus (hasFocus false) also takes the else branch, so the field reverts to
            // Next until it is focused again with a passing partial check.
            if(hasFocus && partialCheck()){
                ((EditText)v).setImeOptions(EditorInfo.IME_ACTION_GO);
            }
            else {
                ((EditText)v).setImeOptions(EditorInfo.IME_ACTION_NEXT);
                // The abbreviated layout hides the biller name row, so the wrap target is the
                // nickname field there and the biller name field in the full layout.
                if(billerSelected)
                    ((EditText)v).setNextFocusDownId(nickName.getEditText().getId());
                else
                    ((EditText)v).setNextFocusDownId(billerName.getEditText().getId());
            }
            ((EditText)v).setOnEditorActionListener(actionList);
        }
    };

    /**
     * Keyboard action handler for the last field. Go repeats the continue button's checks but also
     * calls checkForm first, because the Go key can appear when only partialCheck has passed.
     */
    private TextView.OnEditorActionListener actionList = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean result = true;
            if ( actionId == EditorInfo.IME_ACTION_GO) {
                if (checkForm()) {
                    // Optional fields must be empty or at least two characters long. A nickname of
                    // "A" (length 1) blocks moving on, while an empty nickname or "AB" is
                    // accepted.
                    if(!checkAccountNumber() || address2.getETValue().length()==1 || nickName.getETValue().length()==1) {
                        // The watcher is added only when no mismatch error is already showing, so
                        // the two listeners are never stacked.
                        if (!checkAccountNumber() && !acctNumErrorShowing) {
                            confirmAccountNumber.getEditText().addTextChangedListener(acctNumErrorWatcher);
                            accountNumber.getEditText().addTextChangedListener(acctNumErrorWatcher);
                            confirmAccountNumber.showError(getResources().getString(R.string.biller_account_number_error));
                            accountNumber.showError(getResources().getString(R.string.biller_account_number_error));
                            acctNumErrorShowing = true;
                        }
                        if (address2.getETValue().length() == 1)
                            address2.showError(getResources().getString(R.string.billpay_add_biller_option_field_error));
                        if(nickName.getETValue().length()==1)
                            nickName.showError(getResources().getString(R.string.billpay_add_biller_option_field_error));
                        // Returning false reports the action as not handled, leaving the
                        // keyboard's default behaviour in place.
                        result = false;
                    } else {
                        // Clearing errors also evicts the stored server response, so returning to
                        // this screen does not show a stale error.
                        clearErrorInfo();
                        stateError.setVisibility(View.GONE);
                        moveForward();
                    }
                } else {
                    // Required fields are incomplete or a server error is still showing, so an OK
                    // dialog is shown instead of moving on.
                    Bundle args = new Bundle();
                    args.putString("dialog_fragment_title", getString(R.string.profile_invalid_character_dialog_title));
                    args.putString("dialog_fragment_message", getString(R.string.add_biller_form_not_complete_message));
                    DialogFragment dialog = (DialogFragment) Fragment.instantiate(AddCompanyBillerActivity.this, OkDialogFragment.class.getName(), args);
                    dialog.show(getSupportFragmentManager(), "alert");
                    result = false;
                }
            } else if(actionId == EditorInfo.IME_ACTION_NEXT){
                // Next goes to the same wrap target that LastRowFocus sets as the next focus.
                if(billerSelected)
                    nickName.getEditText().requestFocus();
                else
                    billerName.getEditText().requestFocus();
            } else {
                // Any other action, such as Done, is left for the default handling.
                result = false;
            }
            return result;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_company_biller_activity);
        getSupportActionBar().setTitle(getString(R.string.billpay_add_company_label));
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // The category list is filled before either form is built, because both setup methods
            // bind this list to the spinner adapter.
            billerCategories.addAll(Arrays.asList(extras.getStringArray("com.ralnetra.android.EXTRA_BILLPAY_CATEGORIES")));
            selectedBiller = (SuggestedBiller) extras.get("com.ralnetra.android.EXTRA_BILLER_CHOSEN");
            inGetStartedFlow = extras.getBoolean("com.ralnetra.android.EXTRA_BILLPAY_IN_GET_STARTED_FLOW", false);
        }
        // Flags are restored before the form setup below, which reads categorySelected, and before
        // the mismatch error is re-shown.
        if (savedInstanceState != null) {
            acctNumErrorShowing = savedInstanceState.getBoolean(ACCOUNT_NUMBER_ERROR, false);
            errorShowing = savedInstanceState.getBoolean(ERROR_SHOWING, false);
            categorySelected = savedInstanceState.getBoolean(EXTRA_CATEGORY_SELECTED, false);
        }
        // Finds the default category position, ignoring case. For example,
        // ["Utilities","Uncategorized","Other"] gives 1.
        for(int i = 0; i < billerCategories.size(); i++){
            if(billerCategories.get(i).equalsIgnoreCase("uncategorized")) {
                unCategorizedPosition = i;
                break;
            }
        }
        // This single flag chooses the layout, the checks in checkForm and partialCheck, the focus
        // wrap target and the extras in moveForward.
        billerSelected = selectedBiller != null;

        addBillerNameText = (TextView) findViewById(R.id.addBillerNameText);

        billerName = (SearchErrorEditText) findViewById(R.id.billerNameText);
        nickName = (SearchErrorEditText) findViewById(R.id.nickNameText);
        accountNumber = (SearchErrorEditText) findViewById(R.id.accountNumberText);
        confirmAccountNumber = (SearchErrorEditText) findViewById(R.id.confirmAccountNumberText);
        address = (SearchErrorEditText) findViewById(R.id.address1Text);
        address2 = (SearchErrorEditText) findViewById(R.id.address2Text);
        city = (SearchErrorEditText) findViewById(R.id.cityText);
        zipCode = (SearchErrorEditText) findViewById(R.id.zipText);
        phone = (SearchErrorEditText) findViewById(R.id.phoneText);
        // The phone watcher is attached in both layouts, though the phone row is visible only in
        // the full one.
        phone.getEditText().addTextChangedListener(new PhoneWatcher());
        stateError = (TextView) findViewById(R.id.stateError);
        errorText = (TextView) findViewById(R.id.error_text);
        // Listeners do not survive recreation, so a mismatch error restored from saved state gets
        // its watcher attached again here, together with the error text.
        if (acctNumErrorShowing) {
            confirmAccountNumber.getEditText().addTextChangedListener(acctNumErrorWatcher);
            accountNumber.getEditText().addTextChangedListener(acctNumErrorWatcher);
            confirmAccountNumber.showError(getResources().getString(R.string.biller_account_number_error));
            accountNumber.showError(getResources().getString(R.string.biller_account_number_error));
        }

        stateSpinner = (SpinnerWithHint) findViewById(R.id.stateSpinner);
        categorySpinner = (Spinner)findViewById(R.id.categorySpinner);
        continueButton = (Button) findViewById(R.id.positiveButton);
        continueButton.setText(getString(R.string.continue_text));
        billerNameRow = (TableRow) findViewById(R.id.billerNameView);
        categoryRow = (TableRow) findViewById(R.id.categoryView);
        addressRow = (TableRow) findViewById(R.id.address1View);
        address2Row = (TableRow) findViewById(R.id.address2View);
        cityRow = (TableRow) findViewById(R.id.cityView);
        stateRow = (TableRow) findViewById(R.id.stateView);
        phoneRow = (TableRow) findViewById(R.id.phoneView);
        zipRow = (TableRow) findViewById(R.id.zipView);
        address1Divider = (ImageView) findViewById(R.id.address1Divider);
        address2Divider = (ImageView) findViewById(R.id.address2Divider);
        cityDivider = (ImageView) findViewById(R.id.cityDivider);
        stateDivider = (ImageView) findViewById(R.id.stateDivider);
        zipDivider = (ImageView) findViewById(R.id.zipDivider);
        phoneDivider = (ImageView) findViewById(R.id.phoneDivider);
        // The layout choice decides which listeners exist: the abbreviated form watches only the
        // account, confirmation and zip fields.
        if(!billerSelected)
            fullSetupForm();
        else
            abbreviateSetupForm();
        // The click handler does not call checkForm itself; it relies on the watchers having
        // enabled the button only after checkForm passed, and checks only the account-number match
        // and the single-character optional fields.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //If fields are not valid or empty
                if(!checkAccountNumber() || address2.getETValue().length()==1 || nickName.getETValue().length()==1) {

                    if (!checkAccountNumber() && !acctNumErrorShowing) {
                        confirmAccountNumber.getEditText().addTextChangedListener(acctNumErrorWatcher);
                        accountNumber.getEditText().addTextChangedListener(acctNumErrorWatcher);
                        confirmAccountNumber.showError(getResources().getString(R.string.biller_account_number_error));
                        accountNumber.showError(getResources().getString(R.string.biller_account_number_error));
                        acctNumErrorShowing = true;
                    }
                    if (address2.getETValue().length() == 1)
                        address2.showError(getResources().getString(R.string.billpay_add_biller_option_field_error));
                    if(nickName.getETValue().length()==1)
                        nickName.showError(getResources().getString(R.string.billpay_add_biller_option_field_error));
                } else {
                    clearErrorInfo();
                    stateError.setVisibility(View.GONE);
                    moveForward();
                }
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // The stored response is read on every resume, so an error from the add-biller call
        // appears when the user returns here from the confirm screen.
        response = OperationIntentFactory.getRestResponse((NFCUApplication) getApplicationContext(), AddBillerOperation.Response.class);
        manager = ((NFCUApplication)getApplicationContext()).getRestManager();
        // Only the first error in the array is mapped onto the form; error codes not matched below
        // leave the form unchanged.
        if(response != null && response.addBiller.errors != null && response.addBiller.errors.length > 0) {
            Operation.ResponsePayload.Error error = response.addBiller.errors[0];
            // BP32 marks both zip and state. It also replaces the state spinner listener so that
            // picking a state clears all errors and rechecks the form.
            if (error.errorCode.equalsIgnoreCase("BP32")) {
                zipCode.showError(error.errorMsg);
                zipCode.getEditText().requestFocus();
                stateError.setText(error.errorMsg);
                stateError.setVisibility(View.VISIBLE);
                // This listener replaces the one fullSetupForm installed, adding clearErrorInfo
                // before the recheck.
                stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        clearErrorInfo();
                        continueButton.setEnabled(checkForm());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                AndroidUtils.addShowKeyboardListener(this, zipCode.getEditText());
                // The button stays disabled even if the fields are complete, because errorShowing
                // now makes checkForm fail until an edit or selection clears it.
                continueButton.setEnabled(false);
                errorShowing = true;
            } else if (error.errorCode.equalsIgnoreCase("BP33")) {
                accountNumber.showError(error.errorMsg);
                confirmAccountNumber.showError(error.errorMsg);
                accountNumber.getEditText().requestFocus();
                continueButton.setEnabled(false);
                errorShowing = true;
            } else if (error.errorCode.equalsIgnoreCase("BP34")) {
                address.showError(error.errorMsg);
                address.getEditText().requestFocus();
                AndroidUtils.addShowKeyboardListener(this, address.getEditText());
                continueButton.setEnabled(false);
                errorShowing = true;
            } else if (error.errorCode.equalsIgnoreCase("BP35")) {
                city.showError(error.errorMsg);
                city.getEditText().requestFocus();
                AndroidUtils.addShowKeyboardListener(this, city.getEditText());
                continueButton.setEnabled(false);
                errorShowing = true;
            } else if (error.errorCode.equalsIgnoreCase("BP36")) {
                stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        clearErrorInfo();
                        continueButton.setEnabled(checkForm());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                continueButton.setEnabled(false);
                errorShowing = true;
                stateError.setText(error.errorMsg);
                stateError.setVisibility(View.VISIBLE);
            } else if (error.errorCode.equalsIgnoreCase("BP39")) {
                accountNumber.showError(error.errorMsg);
                confirmAccountNumber.showError(error.errorMsg);
                zipCode.showError(error.errorMsg);
                accountNumber.getEditText().requestFocus();
                continueButton.setEnabled(false);
                errorText.setVisibility(View.VISIBLE);
                errorShowing = true;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only these three flags are saved; field text and error messages depend on the views' own
        // state restoration.
        outState.putBoolean(ACCOUNT_NUMBER_ERROR, acctNumErrorShowing);
        outState.putBoolean(ERROR_SHOWING, errorShowing);
        outState.putBoolean(EXTRA_CATEGORY_SELECTED, categorySelected);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.cancel_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean returned = true;
        switch(item.getItemId()) {
            // Cancel clears errors, which evicts the stored response, then returns with CLEAR_TOP
            // either to the add-biller screen or to home in the get-started flow.
            case R.id.cancel_item:
                clearErrorInfo();
                stateError.setVisibility(View.GONE);
                if (!inGetStartedFlow){
                    Intent intent = new Intent(this, AddBillerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                else{
                    Intent intent = new Intent(this, HomeDrawerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;
            default:
                returned = super.onOptionsItemSelected(item);
                break;
        }
        return returned;
    }

    /**
     * Method for the confirm page
     */
    private void moveForward(){
        // The abbreviated path sends the chosen biller object plus the user's entries, and the
        // full path sends every field. The state is sent both as the spinner's text and as the
        // abbreviation at the same position, so position 4 sends statesAbbArray[4].
        Intent forward = new Intent(this, AddCompanyConfirmActivity.class);
        if(billerSelected) {
            forward.putExtra("com.ralnetra.android.EXTRA_BILLER_CHOSEN", selectedBiller);
            forward.putExtra("com.ralnetra.android.EXTRA_BP_NICKNAME", nickName.getETValue());
            forward.putExtra("com.ralnetra.android.EXTRA_ACCT_NUM", accountNumber.getETValue());
            forward.putExtra("com.ralnetra.android.EXTRA_ZIP", zipCode.getETValue());
            // A category is assumed to be selected; getSelectedItem returns null on an empty
            // category list.
            forward.putExtra("com.ralnetra.android.EXTRA_BP_CATEGORY", categorySpinner.getSelectedItem().toString());
        }
        else {
            forward.putExtra("com.ralnetra.android.EXTRA_BP_COMPANY", billerName.getETValue());
            forward.putExtra("com.ralnetra.android.EXTRA_BP_NICKNAME", nickName.getETValue());
            forward.putExtra("com.ralnetra.android.EXTRA_ACCT_NUM", accountNumber.getETValue());
            forward.putExtra("com.ralnetra.android.EXTRA_ADDRESS1", address.getETValue());
            forward.putExtra("com.ralnetra.android.EXTRA_ADDRESS2", address2.getETValue());
            forward.putExtra("com.ralnetra.android.EXTRA_CITY", city.getETValue());
            forward.putExtra("com.ralnetra.android.EXTRA_FULL_STATE", stateSpinner.getSelectedItem().toString());
            forward.putExtra("com.ralnetra.android.EXTRA_STATE", statesAbbArray[stateSpinner.getSelectedItemPosition()]);
            forward.putExtra("com.ralnetra.android.EXTRA_ZIP", zipCode.getETValue());
            forward.putExtra("com.ralnetra.android.EXTRA_BP_PHONE", phone.getETValue());
            forward.putExtra("com.ralnetra.android.EXTRA_BP_CATEGORY", categorySpinner.getSelectedItem().toString());
        }
        startActivity(forward);
    }

    /**
     * Method for building abbreviated form
     */
    private void abbreviateSetupForm(){
        // Records the analytics page view for the account-info step.
        AnalyticsTracker.trackPageView(this, "m:and:bp:addbiller:addcompany:accountinfo");
        addBillerNameText.setVisibility(View.VISIBLE);
        // The biller name is formatted into the label resource and rendered as HTML.
        addBillerNameText.setText(Html.fromHtml(String.format(getString(R.string.add_biller_label), selectedBiller.billerName)));

        // Each hidden row's divider is hidden as well, so no stray separators remain.
        billerNameRow.setVisibility(View.GONE);
        addressRow.setVisibility(View.GONE);
        address1Divider.setVisibility(View.GONE);
        address2Row.setVisibility(View.GONE);
        address2Divider.setVisibility(View.GONE);
        cityRow.setVisibility(View.GONE);
        cityDivider.setVisibility(View.GONE);
        stateRow.setVisibility(View.GONE);
        stateDivider.setVisibility(View.GONE);
        phoneRow.setVisibility(View.GONE);
        phoneDivider.setVisibility(View.GONE);

        //Hide the zip row when the biller does not require it; the last visible field gets the focus listener
        if(!selectedBiller.isZipRequired) {
            zipRow.setVisibility(View.GONE);
            zipDivider.setVisibility(View.GONE);
            confirmAccountNumber.getEditText().setOnFocusChangeListener(LastRowFocus);
        } else
            zipCode.getEditText().setOnFocusChangeListener(LastRowFocus);

        // Only the visible fields get formWatcher; zip gets it even when hidden, where checkForm
        // ignores it unless the biller requires a zip.
        accountNumber.getEditText().addTextChangedListener(formWatcher);
        confirmAccountNumber.getEditText().addTextChangedListener(formWatcher);
        zipCode.getEditText().addTextChangedListener(formWatcher);
        zipCode.getEditText().addTextChangedListener(new ZipCodeExtWatcher());
        categoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, billerCategories);
        categoryAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        categorySpinner.setAdapter(categoryAdapter);
        // A category restored after recreation is kept; otherwise the uncategorized entry becomes
        // the default.
        if(!categorySelected)
            categorySpinner.setSelection(unCategorizedPosition);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The button is evaluated before categorySelected is set, so the first callback,
                // such as the initial selection, leaves it disabled, and every later pick re-runs
                // checkForm.
                continueButton.setEnabled(categorySelected && checkForm());
                categorySelected = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Method for building full form
     */
    private void fullSetupForm(){
        // Records the analytics page view for the full-details step.
        AnalyticsTracker.trackPageView(this, "m:and:bp:addbiller:addcompany:enterdetails");
        addBillerNameText.setVisibility(View.GONE);
        billerNameRow.setVisibility(View.VISIBLE);
        categoryRow.setVisibility(View.VISIBLE);
        addressRow.setVisibility(View.VISIBLE);
        address2Row.setVisibility(View.VISIBLE);
        cityRow.setVisibility(View.VISIBLE);
        stateRow.setVisibility(View.VISIBLE);
        phoneRow.setVisibility(View.VISIBLE);
        // Phone is the last row in the full form, so it receives the Go/Next focus behaviour.
        phone.getEditText().setOnFocusChangeListener(LastRowFocus);
        categoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, billerCategories);
        categoryAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        categorySpinner.setAdapter(categoryAdapter);
        // Abbreviations are loaded only here, which is the only path where moveForward reads them.
        statesAbbArray = getResources().getStringArray(R.array.state_abbreviations);
        statesNameArray = getResources().getStringArray(R.array.state_names);
        stateSpinner.setObjects(statesNameArray);
        // Picking a state or clearing the selection rechecks the form, since checkForm requires a
        // selected state.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                continueButton.setEnabled(checkForm());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent){
                continueButton.setEnabled(checkForm());
            }
        });
        if(!categorySelected)
            categorySpinner.setSelection(unCategorizedPosition);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                continueButton.setEnabled(categorySelected && checkForm());
                categorySelected = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        billerName.getEditText().addTextChangedListener(formWatcher);
        // Strips the characters < > ( ) = from the biller name as they are typed.
        billerName.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int i;
                boolean specialCharExists = false;
                String output ="";
                String RestrictedChars = "<>()=";
                for(i = 0; i < s.length(); i++) {
                    // Compares each character against the five restricted characters, building
                    // output from the characters that are allowed.
                    if (s.charAt(i) == RestrictedChars.charAt(0)||s.charAt(i) == RestrictedChars.charAt(1)||s.charAt(i) == RestrictedChars.charAt(2)||s.charAt(i) == RestrictedChars.charAt(3)||s.charAt(i) == RestrictedChars.charAt(4) ) {
                        specialCharExists = true;
                    }
                    else
                        output += s.charAt(i);
                }
                if(specialCharExists) {
                    int selection = billerName.getEditText().getSelectionStart();
                    // setText fires this watcher again, but output contains no restricted
                    // characters, so the second pass changes nothing and the recursion stops;
                    // formWatcher also runs again.
                    billerName.getEditText().setText(output);
                    // The cursor moves back one place for the removed character, capped at the new
                    // length. For example, typing "<" at the end of "Acme" gives cursor 5, so it
                    // ends at min(4, 4) = 4.
                    billerName.getEditText().setSelection(Math.min(selection==0 ? selection : selection - 1, output.length()));
                }
            }
        });
        accountNumber.getEditText().addTextChangedListener(formWatcher);
        confirmAccountNumber.getEditText().addTextChangedListener(formWatcher);
        address.getEditText().addTextChangedListener(formWatcher);
        city.getEditText().addTextChangedListener(formWatcher);
        // Removes every digit from the city field and puts the cursor at the end of the remaining
        // text.
        city.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int i;
                boolean digitExists = false;
                String output ="";
                for(i = 0; i < s.length(); i++) {
                    if (Character.isDigit(s.charAt(i))) {
                        digitExists = true;
                    }
                    else
                        output += s.charAt(i);
                }
                if(digitExists) {
                    city.getEditText().setText(output);
                    city.getEditText().setSelection(output.length());
                }
            }
        });
        zipCode.getEditText().addTextChangedListener(formWatcher);
        // The zip field has both the form watcher and ZipCodeExtWatcher in both layouts.
        zipCode.getEditText().addTextChangedListener(new ZipCodeExtWatcher());
        phone.getEditText().addTextChangedListener(formWatcher);
    }

    /**
     * Method that performs a partial check in order to show the go key
     * @return result - boolean to set the go key
     */
    private boolean partialCheck(){
        // A looser version of checkForm used only to decide whether the last field shows Go. It
        // omits the phone check in the full form and the zip check in the abbreviated form.
        boolean result = true;
        if(billerSelected){
            // With a required zip, the zip field is last, so the confirmation must already be
            // filled. Without one, the confirmation field is itself the field being checked, so
            // only the account number is tested.
            if(selectedBiller.isZipRequired){
                if(accountNumber.getETValue().length() < 2 || confirmAccountNumber.getETValue().length() < 2 || errorShowing)
                    result = false;
            } else {
                if(accountNumber.getETValue().length() < 2 || errorShowing)
                    result = false;
            }
        } else {
            // Every required field except phone must pass, including a cleaned zip length of
            // exactly 5 or 9.
            if(billerName.getETValue().length() < 2 || accountNumber.getETValue().length() < 2 || confirmAccountNumber.getETValue().length() < 2
                    || address.getETValue().length() < 2 || city.getETValue().length() < 2 || !stateSpinner.isItemSelected() || (AndroidUtils.getCleanString(zipCode.getETValue()).length() != 5
                    && AndroidUtils.getCleanString(zipCode.getETValue()).length() != 9) || errorShowing)
                result = false;
        }
        return result;
    }


    /**
     * Method for this form watcher
     * @return boolean for success of the form
     */
    private boolean checkForm(){
        // Decides whether continue is enabled. Text fields need at least two characters, and no
        // server error may be showing.
        boolean result = true;
        if(billerSelected) {
            // Zip is enforced only when the biller requires it. A cleaned zip of length 7 fails,
            // while 5 or 9 passes.
            if (accountNumber.getETValue().length() < 2 || confirmAccountNumber.getETValue().length() < 2 || errorShowing ||
                    ((AndroidUtils.getCleanString(zipCode.getETValue()).length() != 5 && AndroidUtils.getCleanString(zipCode.getETValue()).length() != 9) && selectedBiller.isZipRequired))
                result = false;
        }
        else{
            // The full form also needs a selected state and a cleaned phone value of exactly 10
            // characters.
            if(billerName.getETValue().length() < 2 || accountNumber.getETValue().length() < 2 || confirmAccountNumber.getETValue().length() < 2
                    || address.getETValue().length() < 2 || city.getETValue().length() < 2 || !stateSpinner.isItemSelected() || (AndroidUtils.getCleanString(zipCode.getETValue()).length() != 5
                    && AndroidUtils.getCleanString(zipCode.getETValue()).length() != 9) || errorShowing || AndroidUtils.getCleanString(phone.getETValue()).length()!=10)
                result = false;
        }
        return result;
    }

    /**
     * Method for checking if the account number equals confirmation account number
     * @return - boolean for success / failure
     */
    private boolean checkAccountNumber(){
        String accNum = accountNumber.getETValue();
        String confNum = confirmAccountNumber.getETValue();
        // The comparison ignores case, so "ab12" matches "AB12", and two empty fields also match.
        return accNum.equalsIgnoreCase(confNum);
    }

    /**
     * Method for clearing all errors in the form
     */
    private void clearErrorInfo(){
        // Resets errorShowing, hides the field and state errors set from server responses, and
        // evicts the stored response so onResume will not re-apply it.
        errorShowing = false;
        confirmAccountNumber.hideError();
        accountNumber.hideError();
        zipCode.hideError();
        address.hideError();
        city.hideError();
        stateError.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        manager.evictResponse(AddBillerOperation.Response.class);
    }

    /**
     * Watcher for form completion
     */
    private TextWatcher formWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // count is the number of inserted characters, so typing one character or deleting
            // clears the error, while pasting two or more characters leaves it showing.
            if(count < 2 && errorShowing){
                clearErrorInfo();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every change, so the button always reflects the current field values and
            // errorShowing.
            continueButton.setEnabled(checkForm());
        }
    };

    /**
     * Watcher that clears the account number mismatch error once either account number field changes
     */
    private TextWatcher acctNumErrorWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Removing it from both fields lets the next failed submit add it again without
            // stacking duplicate listeners.
            confirmAccountNumber.getEditText().removeTextChangedListener(this);
            accountNumber.getEditText().removeTextChangedListener(this);
            confirmAccountNumber.hideError();
            accountNumber.hideError();
            acctNumErrorShowing = false;
        }
    };
}
