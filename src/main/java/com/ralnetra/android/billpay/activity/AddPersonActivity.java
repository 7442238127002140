/*
 * Collects a person payee's name, optional note, category, street address, city, state, ZIP and
 * phone, and once they pass validation, sends them as intent extras to AddPersonConfirmActivity.
 * The category choices come from a billers response cached in the RestManager, or from a cached
 * local billers response when that is absent. On first creation the fields are prefilled from the
 * launching intent's extras, and text watchers keep the Continue button's enabled state in step
 * with checkForm. On resume, an error in the cached add-biller response marks the matching field,
 * sets errorShowing and disables Continue. clearErrorInfo later resets the flag and evicts that
 * cached response.
 */
package com.ralnetra.android.billpay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.rest.AddBillerOperation;
import com.ralnetra.android.billpay.rest.BillersOperation;
import com.ralnetra.android.billpay.rest.LocalBillersOperation;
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
import com.ralnetra.android.manager.rest.RestManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddPersonActivity extends DrawerActivity {
    private RestManager manager;
    private BillersOperation.Response billersResponse;
    private LocalBillersOperation.Response localResponse;
    private AddBillerOperation.Response response;
    private SearchErrorEditText personName;
    private SearchErrorEditText idNote;
    private SearchErrorEditText address1;
    private SearchErrorEditText address2;
    private SearchErrorEditText city;
    private SearchErrorEditText zipCode;
    private SearchErrorEditText phone;
    private Spinner categorySpinner;
    private TextView errorText;
    private Button continueButton;
    private ArrayAdapter<String> categoryAdapter;
    private String[] statesAbbArray;
    private String[] statesNameArray;
    private SpinnerWithHint stateSpinner;
    private String personNameVal;
    private String idNoteVal;
    private String address1Val;
    private String address2Val;
    private String cityVal;
    private String stateVal;
    private String zipCodeVal;
    private String phoneVal;
    /**
     * True while an error from the add-biller response is on screen. checkForm and partialCheck
     * both return false while it is set, so Continue stays disabled until clearErrorInfo resets
     * it. It is read back from the saved-state bundle under ERROR_SHOWING in onCreate.
     */
    private boolean errorShowing = false;
    private static final String ERROR_SHOWING = "ERROR_SHOWING";
    /**
     * Filled once in onCreate. When it stays empty, the category spinner gets no adapter and
     * moveForward sends "uncategorized" instead of reading the spinner.
     */
    private List<String> billerCategories = new ArrayList<String>();
    private TextView stateError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_person_activity);
        getSupportActionBar().setTitle(getString(R.string.billpay_add_person_label));

        manager = ((NFCUApplication) getApplicationContext()).getRestManager();

        // The full billers response is preferred. The local billers response is consulted only
        // when that one is absent, and it adds its categories only if its payload status is
        // SUCCESS.
        billersResponse = (BillersOperation.Response) manager.getResponse(BillersOperation.Response.class);
        if (billersResponse != null) {
            billerCategories.addAll(Arrays.asList(billersResponse.billers.data.billerCategories));
        } else {
            localResponse = (LocalBillersOperation.Response) manager.getResponse(LocalBillersOperation.Response.class);
            if (localResponse.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                billerCategories.addAll(Arrays.asList(localResponse.localBillers.data.billerCategories));
            }
        }

        personName = (SearchErrorEditText) findViewById(R.id.personNameText);
        idNote = (SearchErrorEditText) findViewById(R.id.noteText);
        categorySpinner = (Spinner) findViewById(R.id.categorySpinner);
        address1 = (SearchErrorEditText) findViewById(R.id.address1Text);
        address2 = (SearchErrorEditText) findViewById(R.id.address2Text);
        city = (SearchErrorEditText) findViewById(R.id.cityText);
        zipCode = (SearchErrorEditText) findViewById(R.id.zipText);
        phone = (SearchErrorEditText) findViewById(R.id.phoneText);
        stateError = (TextView) findViewById(R.id.stateError);
        errorText = (TextView) findViewById(R.id.error_text);
        stateSpinner = (SpinnerWithHint) findViewById(R.id.stateSpinner);
        continueButton = (Button) findViewById(R.id.positiveButton);
        continueButton.setText(getString(R.string.continue_text));
        personName.getEditText().addTextChangedListener(formWatcher);
        // Strips each of the five characters < > ( ) = from the name as it is typed. Calling
        // setText runs this watcher again, but the second pass finds nothing to remove and makes
        // no change, so the recursion stops.
        personName.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean specialCharExists = false;
                String output = "";
                String RestrictedChars = "<>()=";

                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == RestrictedChars.charAt(0) ||
                            s.charAt(i) == RestrictedChars.charAt(1) ||
                            s.charAt(i) == RestrictedChars.charAt(2) ||
                            s.charAt(i) == RestrictedChars.charAt(3) ||
                            s.charAt(i) == RestrictedChars.charAt(4)) {
                        specialCharExists = true;
                    } else {
                        output += s.charAt(i);
                    }
                }

                if (specialCharExists) {
                    // Example: typing "<" after "Ann" leaves the cursor at 4. The text becomes
                    // "Ann", and the cursor moves back to min(3, 3) = 3, right after the kept
                    // characters.
                    int selection = personName.getEditText().getSelectionStart();
                    personName.getEditText().setText(output);
                    // The cursor steps back one place for the removed character and is clamped to
                    // the new length. A cursor at 0 stays at 0 rather than going negative.
                    personName.getEditText().setSelection(Math.min(selection != 0 ? selection - 1 : selection, output.length()));
                }
            }
        });
        address1.getEditText().addTextChangedListener(formWatcher);
        city.getEditText().addTextChangedListener(formWatcher);
        // Removes any digit from the city as it is typed and puts the cursor at the end. Example:
        // "Bo5ton" becomes "Boton" with the cursor at 5. As with the name, the re-entrant call
        // finds no digit and stops.
        city.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean digitExists = false;
                String output = "";

                for (int i = 0; i < s.length(); i++) {
                    if (Character.isDigit(s.charAt(i))) {
                        digitExists = true;
                    } else {
                        output += s.charAt(i);
                    }
                }

                if (digitExists) {
                    city.getEditText().setText(output);
                    city.getEditText().setSelection(output.length());
                }
            }
        });

        zipCode.getEditText().addTextChangedListener(formWatcher);
        zipCode.getEditText().addTextChangedListener(new ZipCodeExtWatcher());
        phone.getEditText().addTextChangedListener(new PhoneWatcher());
        phone.getEditText().addTextChangedListener(formWatcher);
        // Phone is the last field, so its focus listener decides whether the keyboard action
        // submits the form or moves on.
        phone.getEditText().setOnFocusChangeListener(LastRowFocus);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The optional address 2 and note fields reject exactly one character; empty or
                // two or more characters pass. Only when neither field is one character long are
                // errors cleared and the form forwarded.
                if (address2.getETValue().length() == 1 || idNote.getETValue().length() == 1) {
                    if (address2.getETValue().length() == 1) {
                        address2.showError(getResources().getString(R.string.billpay_add_biller_option_field_error));
                    }
                    if (idNote.getETValue().length() == 1) {
                        idNote.showError(getResources().getString(R.string.billpay_add_biller_option_field_error));
                    }
                } else {
                    clearErrorInfo();
                    moveForward();
                }
            }
        });

        // Prefill values are read from the intent extras only on first creation. On recreation,
        // only errorShowing is restored here.
        if (savedInstanceState != null) {
            errorShowing = savedInstanceState.getBoolean(ERROR_SHOWING, false);
        } else {
            Bundle extras = getIntent().getExtras();
            personNameVal = extras.getString("com.ralnetra.android.EXTRA_BP_PERSON_NAME");
            idNoteVal = extras.getString("com.ralnetra.android.EXTRA_BP_NOTE");
            address1Val = extras.getString("com.ralnetra.android.EXTRA_ADDRESS1");
            address2Val = extras.getString("com.ralnetra.android.EXTRA_ADDRESS2");
            cityVal = extras.getString("com.ralnetra.android.EXTRA_CITY");
            stateVal = extras.getString("com.ralnetra.android.EXTRA_STATE");
            zipCodeVal = extras.getString("com.ralnetra.android.EXTRA_ZIP");
            // A contact's ZIP+4 comes split; its extension follows the five digits.
            if (extras.getString("com.ralnetra.android.EXTRA_BP_ZIP_EXT") != null) {
                // Example: ZIP "12345" plus extension "6789" gives "123456789", nine characters, a
                // length that checkForm accepts.
                zipCodeVal += extras.getString("com.ralnetra.android.EXTRA_BP_ZIP_EXT");
            }
            phoneVal = extras.getString("com.ralnetra.android.EXTRA_BP_PHONE");
        }

        // The adapter is attached only when categories exist. moveForward tests the same condition
        // before it reads the category spinner's selected item.
        if (billerCategories != null && billerCategories.size() > 0) {
            categoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, billerCategories);
            categoryAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
            categorySpinner.setAdapter(categoryAdapter);
        }
        statesAbbArray = getResources().getStringArray(R.array.state_abbreviations);
        statesNameArray = getResources().getStringArray(R.array.state_names);
        // The spinner shows full state names. moveForward reads the abbreviation at the same
        // index, so the two resource arrays must stay parallel, entry for entry.
        stateSpinner.setObjects(statesNameArray);
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Any change of state selection, or none, re-runs checkForm, because the state is
                // part of the form's validity.
                continueButton.setEnabled(checkForm());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                continueButton.setEnabled(checkForm());
            }
        });

        // Setting saved values in the appropriate fields.
        personName.setETValue(personNameVal);
        idNote.setETValue(idNoteVal);
        address1.setETValue(address1Val);
        address2.setETValue(address2Val);
        city.setETValue(cityVal);
        // A value longer than two characters is matched, ignoring case, against the full names,
        // such as "Texas"; a shorter one is matched against the abbreviations. If nothing matches,
        // position stays 0, the first entry.
        if (stateVal != null) {
            int position = 0;
            if (stateVal.length() > 2) {
                for (int i = 0; i < statesNameArray.length; i++) {
                    if (stateVal.equalsIgnoreCase(statesNameArray[i])) {
                        position = i;
                        break;
                    }
                }
            } else {
                for (int i = 0; i < statesAbbArray.length; i++) {
                    if (stateVal.equalsIgnoreCase(statesAbbArray[i])) {
                        position = i;
                        break;
                    }
                }
            }
            stateSpinner.setSelection(position);
        }
        zipCode.setETValue(AndroidUtils.getCleanString(zipCodeVal));
        // The stored phoneVal is replaced by its cleaned form before it is shown.
        phoneVal = AndroidUtils.getCleanPhone(phoneVal);
        phone.setETValue(phoneVal);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageView(this, "m:and:bp:addbiller:addperson:details");
        // The cached add-biller response is read again on every resume, and only its first error
        // is acted on. An evicted response does not show again.
        response = OperationIntentFactory.getRestResponse((NFCUApplication) getApplicationContext(), AddBillerOperation.Response.class);
        if (response != null && response.addBiller.errors != null && response.addBiller.errors.length > 0) {
            Operation.ResponsePayload.Error error = response.addBiller.errors[0];
            // A BP32 error marks both the ZIP field and the state line, and it moves focus to the
            // ZIP.
            if (error.errorCode.equalsIgnoreCase("BP32")) {
                zipCode.showError(error.errorMsg);
                zipCode.getEditText().requestFocus();
                stateError.setText(error.errorMsg);
                stateError.setVisibility(View.VISIBLE);
                // This replaces the listener set in onCreate. From now on, picking any state calls
                // clearErrorInfo, which resets errorShowing and evicts the cached response, before
                // the form is checked again.
                stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        clearErrorInfo();
                        continueButton.setEnabled(checkForm());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                continueButton.setEnabled(false);

                errorShowing = true;
            } else if (error.errorCode.equalsIgnoreCase("BP34")) {
                address1.showError(error.errorMsg);
                address1.getEditText().requestFocus();
                continueButton.setEnabled(false);

                errorShowing = true;
            } else if (error.errorCode.equalsIgnoreCase("BP35")) {
                city.showError(error.errorMsg);
                city.getEditText().requestFocus();
                continueButton.setEnabled(false);

                errorShowing = true;
            } else if (error.errorCode.equalsIgnoreCase("BP36")) {
                stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        clearErrorInfo();
                        continueButton.setEnabled(checkForm());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                continueButton.setEnabled(false);

                errorShowing = true;
                stateError.setText(error.errorMsg);
                stateError.setVisibility(View.VISIBLE);
            } else if (error.errorCode.equalsIgnoreCase("BP39")) {
                errorShowing = true;
                errorText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Editor-action handler attached to the phone field. NEXT sends focus back to the name field.
     * GO submits when checkForm passes; otherwise it shows an OK dialog saying the form is
     * incomplete. It returns true only when it acted.
     */
    private TextView.OnEditorActionListener actionList = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            boolean actionHandled = false;

            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                actionHandled = true;
                personName.getEditText().requestFocus();
            } else if (actionId == EditorInfo.IME_ACTION_GO) {
                if (checkForm()) {
                    actionHandled = true;
                    moveForward();
                } else {
                    Bundle args = new Bundle();
                    args.putString("dialog_fragment_title", getString(R.string.profile_invalid_character_dialog_title));
                    args.putString("dialog_fragment_message", getString(R.string.add_biller_form_not_complete_message));

                    DialogFragment frag = (DialogFragment) Fragment.instantiate(AddPersonActivity.this, OkDialogFragment.class.getName(), args);
                    frag.show(getSupportFragmentManager(), "alert");
                }
            }
            return actionHandled;
        }
    };

    /**
     * When the phone field gains focus and every other field already passes partialCheck, the
     * keyboard shows GO; otherwise it shows NEXT with focus moving down to the name field. The
     * editor-action listener is attached on each focus change.
     */
    private View.OnFocusChangeListener LastRowFocus = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b && partialCheck()) {
                phone.getEditText().setImeOptions(EditorInfo.IME_ACTION_GO);
            } else {
                phone.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
                phone.getEditText().setNextFocusDownId(personName.getEditText().getId());
            }
            phone.getEditText().setOnEditorActionListener(actionList);
        }
    };

    /**
     * Shared by the name, address 1, city, ZIP and phone fields. A pending error is cleared when a
     * change inserts fewer than two characters, such as a single keystroke or a deletion.
     * Inserting several characters at once, as a paste does, leaves it. Every edit then recomputes
     * Continue.
     */
    private TextWatcher formWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (count < 2 && errorShowing) {
                clearErrorInfo();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            continueButton.setEnabled(checkForm());
        }
    };

    /**
     * Hides the general and state error texts and the ZIP field's error. It also evicts the cached
     * add-biller response, so onResume will not show the same error again.
     */
    private void clearErrorInfo() {
        errorShowing = false;
        errorText.setVisibility(View.GONE);
        stateError.setVisibility(View.GONE);
        zipCode.hideError();
        manager.evictResponse(AddBillerOperation.Response.class);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cancel_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returned;
        switch (item.getItemId()) {
            // Cancel clears any error and returns to AddBillerActivity. CLEAR_TOP removes the
            // activities above an existing instance of it from the back stack.
            case R.id.cancel_item:
                clearErrorInfo();

                Intent intent = new Intent(this, AddBillerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                returned = true;
                break;
            default:
                returned = super.onOptionsItemSelected(item);
        }
        return returned;
    }

    /**
     * The name, address 1 and city need at least two characters each; "Al" passes and "A" fails.
     * The cleaned ZIP must be 5 or 9 characters and the cleaned phone 10, a state must be
     * selected, and no server error may be showing.
     */
    private boolean checkForm() {
        return (personName.getETValue().length() >= 2 &&
                address1.getETValue().length() >= 2 &&
                city.getETValue().length() >= 2 &&
                (AndroidUtils.getCleanString(zipCode.getETValue()).length() == 5 ||
                        AndroidUtils.getCleanString((zipCode.getETValue())).length() == 9)) &&
                (AndroidUtils.getCleanString(phone.getETValue()).length() == 10) &&
                stateSpinner.isItemSelected() && !errorShowing;
    }

    /**
     * The same rules as checkForm but without the phone, and the ZIP length is taken from the raw
     * value rather than the cleaned one. It is used only to pick the phone field's keyboard
     * action.
     */
    private boolean partialCheck() {
        return (personName.getETValue().length() >= 2 &&
                address1.getETValue().length() >= 2 &&
                city.getETValue().length() >= 2 &&
                (zipCode.getETValue().length() == 5 ||
                        (zipCode.getETValue().length() == 9))) &&
                stateSpinner.isItemSelected() && !errorShowing;
    }

    /**
     * Sends the full state name for display and the abbreviation at the same spinner position for
     * the request. ZIP and phone go as entered, and the confirm screen cleans them when it builds
     * the request.
     */
    private void moveForward() {
        Intent forward = new Intent(this, AddPersonConfirmActivity.class);
        forward.putExtra("com.ralnetra.android.EXTRA_BP_PERSON_NAME", personName.getETValue());
        forward.putExtra("com.ralnetra.android.EXTRA_BP_NOTE", idNote.getETValue());
        if (billerCategories != null && billerCategories.size() > 0) {
            forward.putExtra("com.ralnetra.android.EXTRA_BP_CATEGORY", categorySpinner.getSelectedItem().toString());
        } else {
            forward.putExtra("com.ralnetra.android.EXTRA_BP_CATEGORY", "uncategorized");
        }
        forward.putExtra("com.ralnetra.android.EXTRA_ADDRESS1", address1.getETValue());
        forward.putExtra("com.ralnetra.android.EXTRA_ADDRESS2", address2.getETValue());
        forward.putExtra("com.ralnetra.android.EXTRA_CITY", city.getETValue());
        forward.putExtra("com.ralnetra.android.EXTRA_FULL_STATE", stateSpinner.getSelectedItem().toString());
        forward.putExtra("com.ralnetra.android.EXTRA_STATE", statesAbbArray[stateSpinner.getSelectedItemPosition()]);
        forward.putExtra("com.ralnetra.android.EXTRA_ZIP", zipCode.getETValue());
        forward.putExtra("com.ralnetra.android.EXTRA_BP_PHONE", phone.getETValue());
        startActivity(forward);
    }
}
