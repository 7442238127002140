/*
 * Collects the details of a credit card balance transfer (the issuing bank, external account
 * number, amount and billing address) and passes them to BalanceTransferConfirmActivity. onCreate
 * restores saved state, reads the minimum and maximum transfer amounts from the ProfileManager,
 * then looks up the views, wires them according to how many credit card accounts TransferUtils
 * returns, and sets the initial state of the Continue button. Each watched text change, state
 * selection and returned account selection re-runs verifyFormCompletness, which enables Continue
 * only when every required field passes its check. Submitting checks the minimum amount and then
 * sends every field as an Intent extra. A receiver from CreditCardApplicationRedirector is
 * registered in onResume and unregistered in onPause.
 */
package com.ralnetra.android.transfers.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.view.AtmCurrencyEditText;
import com.ralnetra.android.common.view.SpinnerWithHint;
import com.ralnetra.android.creditcard.view.CreditCardApplicationRedirector;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.manager.profile.ProfileManager;
import com.ralnetra.android.model.Account;
import com.ralnetra.android.transfers.util.TransferUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class BalanceTransferDetailsActivity extends DrawerActivity implements TextView.OnEditorActionListener {
    /**
     * Request code for BalanceTransferAccountSelectionActivity; onActivityResult reads a chosen
     * account only for this code and hands every other code to the superclass.
     */
    private static final int ACTIVITY_CC_SELECTION_CODE = 100;
    private static final String TAG = AndroidUtils.createTag(BalanceTransferDetailsActivity.class);
    private static final String EXTRA_ONE_CARD = "com.ralnetra.android.EXTRA_ONE_CARD";
    private CreditCardApplicationRedirector ccRedirector;

    private View tableFormLayout;
    private View applyCreditCardLayout;
    private View buttonLayout;

    private Button cancelButton;
    private Button continueButton;

    private SpinnerWithHint stateSpinner;

    private Account selectedAccount;

    private EditText issuingBankValue;
    private EditText externalAccountNumberValue;
    private AtmCurrencyEditText cardBalanceValue;
    private EditText address1Value;
    private EditText address2Value;
    private EditText cityValue;
    private EditText zipCodeValue;

    private TextView amountDescriptionTextView;

    private View toArrow;
    private View toCardLayout;
    private View issuingBankLayout;
    private TextView accountNameTextView;

    /**
     * Bounds read once in onCreate from the ProfileManager. Both are shown in the amount hint, and
     * the minimum is enforced on submit.
     */
    private double minCCBalanceTransAmt;
    private double maxCCBalanceTransAmt;

    /**
     * Formats the amount bounds in dialogs and the hint with US currency formatting, for example
     * 5000.0 as "$5,000.00".
     */
    private NumberFormat currency = NumberFormat.getCurrencyInstance(Locale.US);

    /**
     * One shared watcher instance is attached to every required text field, so any edit re-checks
     * the whole form.
     */
    private TextWatcher formCheckTextWatcher = new FormCheckTextWatcher();

    /**
     * True when exactly one credit card account exists. It is saved and restored so that a
     * recreated activity still hides the selection arrow.
     */
    private boolean onlyOneCard;

    private BroadcastReceiver creditCardReceiver;
    private IntentFilter creditCardFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_balance_view);
        getSupportActionBar().setTitle(getString(R.string.balance_transfer_title));

        // A restored account makes addBuisnessRulestoWidgets show it directly and skip its
        // card-count branches.
        if (savedInstanceState != null) {
            selectedAccount = (Account) savedInstanceState.getParcelable("com.navyfedral.android.EXTRA_ACCOUNT");
            onlyOneCard = savedInstanceState.getBoolean(EXTRA_ONE_CARD, false);
        }

        ProfileManager profileManager = ((NFCUApplication) getApplicationContext()).getProfileManager();
        minCCBalanceTransAmt = profileManager.getMinCCBalTransAmt();
        maxCCBalanceTransAmt = profileManager.getMaxCCBalTransAmt();

        // The order matters: the views must be looked up before the rules use them, and the button
        // state can only be set after the listeners and the amount cap exist.
        setupWidgets();
        addBuisnessRulestoWidgets();
        verifyFormCompletness();
        // Created after the widgets are wired; the apply-card click listener only reads
        // ccRedirector when tapped, which happens after onCreate returns.
        ccRedirector = new CreditCardApplicationRedirector(this);
        creditCardReceiver = ccRedirector.getInstanceCreditCardReceiver();
        creditCardFilter = ccRedirector.getCreditCardFilter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageView(this, "m:and:trnsfr:baltransfer");
        // The receiver is registered with a permission string, so only senders holding that
        // permission reach it. It is paired with the unregister in onPause so that each resume
        // registers it exactly once.
        registerReceiver(creditCardReceiver, creditCardFilter, "com.ralnetra.android.perm.USES_REST", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(creditCardReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
        case ACTIVITY_CC_SELECTION_CODE:
            // A cancelled selection leaves the previous account, cap and button state unchanged.
            if (resultCode == Activity.RESULT_OK) {
                selectedAccount = (Account) data.getParcelableExtra("com.navyfedral.android.EXTRA_ACCOUNT");
                setSelectedAccountDisplay();
                // The amount cap depends on the new account's available balance, so it is
                // recomputed before the form is re-checked.
                setMaxTransferAmount();
                verifyFormCompletness();
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("com.navyfedral.android.EXTRA_ACCOUNT", selectedAccount);
        outState.putBoolean(EXTRA_ONE_CARD, onlyOneCard);
    }

    /**
     * Only caches view references; no listeners are attached here, so it must run before
     * addBuisnessRulestoWidgets.
     */
    private void setupWidgets() {
        tableFormLayout = findViewById(R.id.tableFormLayout);
        toArrow = findViewById(R.id.toArrowImage);
        toCardLayout = findViewById(R.id.toCreditCardLayout);
        accountNameTextView = (TextView) findViewById(R.id.toCCAccountNameTextView);

        issuingBankLayout = findViewById(R.id.issuingBankLayout);
        issuingBankValue = (EditText) findViewById(R.id.issuingBankValue);
        cardBalanceValue = (AtmCurrencyEditText) findViewById(R.id.cardBalanceValue);
        amountDescriptionTextView = (TextView) findViewById(R.id.amountDescriptionTextView);
        externalAccountNumberValue = (EditText) findViewById(R.id.accountNumberValue);
        address1Value = (EditText) findViewById(R.id.address1Value);
        address2Value = (EditText) findViewById(R.id.address2Value);
        cityValue = (EditText) findViewById(R.id.cityValue);
        stateSpinner = (SpinnerWithHint) findViewById(R.id.stateSpinner);
        zipCodeValue = (EditText) findViewById(R.id.zipValue);
        applyCreditCardLayout = findViewById(R.id.applyCreditCardLayout);
        buttonLayout = findViewById(R.id.buttonLayout);

        continueButton = (Button) findViewById(R.id.positiveButton);
        cancelButton = (Button) findViewById(R.id.negativeButton);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addBuisnessRulestoWidgets() {

        // Chooses among three layouts: an account that is already selected (restored) is
        // displayed, no cards shows the apply-for-a-card panel instead of the form, and exactly
        // one card is preselected. With two or more cards nothing is selected until the user picks
        // one.
        final Account[] ccAccounts = TransferUtils.getCCAccounts(this);

        if (selectedAccount != null) {
            setSelectedAccountDisplay();
        } else if (ccAccounts == null || ccAccounts.length == 0) {
            AnalyticsTracker.trackPageView(this, "m:and:trnsfr:baltransfernocard");
            tableFormLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            applyCreditCardLayout.setVisibility(View.VISIBLE);

            applyCreditCardLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ccRedirector.updateContent();
                }
            });
        } else if (ccAccounts.length == 1) {
            onlyOneCard = true;
            accountNameTextView.setText(ccAccounts[0].getDisplayNameWithAccountNumber());
            selectedAccount = ccAccounts[0];
        }

        // Listeners are wired whenever an account is selected or ccAccounts is non-null. That
        // includes an empty array, in which case the form stays wired but hidden.
        if (selectedAccount != null || ccAccounts != null) {

            issuingBankValue.addTextChangedListener(formCheckTextWatcher);
            cardBalanceValue.addTextChangedListener(formCheckTextWatcher);
            externalAccountNumberValue.addTextChangedListener(formCheckTextWatcher);
            address1Value.addTextChangedListener(formCheckTextWatcher);
            cityValue.addTextChangedListener(formCheckTextWatcher);
            // address2Value gets no watcher because the completeness check does not look at it.
            zipCodeValue.addTextChangedListener(formCheckTextWatcher);

            // Only the zip field handles the keyboard action, so pressing Go there can submit the
            // form.
            zipCodeValue.setOnEditorActionListener(this);

            issuingBankLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putString("dialog_fragment_title", getString(R.string.dialog_balance_tansfer_issuing_bank_title));
                    // The dialog message embeds the maximum transfer amount from the profile,
                    // formatted as currency.
                    args.putString("dialog_fragment_message", getString(R.string.dialog_balance_tansfer_issuing_bank_text, currency.format(maxCCBalanceTransAmt)));
                    DialogFragment fragment = (DialogFragment) Fragment.instantiate(BalanceTransferDetailsActivity.this, OkDialogFragment.class.getName(), args);
                    fragment.show(getSupportFragmentManager(), "alert");
                }
            });

            setMaxTransferAmount();

            // With a single card the selection screen is never offered: the arrow is hidden and
            // toCardLayout gets no click listener.
            if (onlyOneCard) {
                toArrow.setVisibility(View.GONE);
            } else {
                toCardLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AnalyticsTracker.trackPageView(BalanceTransferDetailsActivity.this, "m:and:trnsfr:baltransfer:selectcreditcard");
                        Intent intent = new Intent(BalanceTransferDetailsActivity.this, BalanceTransferAccountSelectionActivity.class);
                        // The whole card array is passed on, and the chosen account comes back
                        // through onActivityResult under ACTIVITY_CC_SELECTION_CODE.
                        intent.putExtra("com.navyfedral.android.EXTRA_ACCOUNTS", ccAccounts);
                        startActivityForResult(intent, ACTIVITY_CC_SELECTION_CODE);
                    }
                });
            }

            String[] statesNameArray = getStateArray();
            // The spinner shows the filtered names, whose positions must line up with the filtered
            // abbreviations that submitForm indexes.
            stateSpinner.setObjects(statesNameArray);
            stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    verifyFormCompletness();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    verifyFormCompletness();
                }

            });

            continueButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    submitForm();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private boolean verifyFormCompletness() {
        boolean completeForm = false;

        if (selectedAccount != null && !issuingBankValue.getText().toString().isEmpty()
                && !cardBalanceValue.getText().toString().isEmpty() && !externalAccountNumberValue.getText().toString().isEmpty()
                && externalAccountNumberValue.getText().toString().length() > 6 && !address1Value.getText().toString().isEmpty() && !cityValue.getText().toString().isEmpty()
                && stateSpinner.isItemSelected() && AndroidUtils.getCleanString(zipCodeValue.getText().toString()).length() == 5) {

            completeForm = true;
            continueButton.setEnabled(true);
        } else {
            continueButton.setEnabled(false);
        }

        return completeForm;
    }

    /**
     * Only the lower bound is checked here. If the amount is below the minimum, a dialog shows
     * both bounds and nothing is sent; otherwise each field goes to the confirm screen as an
     * Intent extra.
     */
    public void submitForm() {
        if (!validMinAmount()) {
            Bundle args = new Bundle();
            args.putString("dialog_fragment_title", getString(R.string.dialog_transfer_amount_warning_dialog_title));
            args.putString("dialog_fragment_message", getString(R.string.balance_transfer_min_ammount_dialog_text,
                    currency.format(minCCBalanceTransAmt), currency.format(maxCCBalanceTransAmt)));
            DialogFragment fragment = (DialogFragment) Fragment.instantiate(this, OkDialogFragment.class.getName(), args);
            fragment.show(getSupportFragmentManager(), "alert");
        } else {
            String[] statesAbbArray = getStateAbbArray();
            Intent intent = new Intent(this, BalanceTransferConfirmActivity.class);
            intent.putExtra("com.navyfedral.android.EXTRA_ACCOUNT", selectedAccount);
            intent.putExtra("com.ralnetra.android.EXTRA_ISSUING_CARD_BANK", issuingBankValue.getText().toString());
            intent.putExtra("com.navyfedral.android.EXTRA_AMOUNT", cardBalanceValue.getValue());
            intent.putExtra("com.ralnetra.android.EXTRA_ACCT_NUM", externalAccountNumberValue.getText().toString());
            intent.putExtra("com.ralnetra.android.EXTRA_ADDRESS1", address1Value.getText().toString());
            intent.putExtra("com.ralnetra.android.EXTRA_ADDRESS2", address2Value.getText().toString());
            intent.putExtra("com.ralnetra.android.EXTRA_CITY", cityValue.getText().toString());
            intent.putExtra("com.ralnetra.android.EXTRA_FULL_STATE", stateSpinner.getSelectedItem().toString());
            // The abbreviation is looked up by spinner position, so getStateAbbArray must return
            // the same length and order as getStateArray, or the wrong code or an out-of-range
            // index results.
            intent.putExtra("com.ralnetra.android.EXTRA_STATE", statesAbbArray[stateSpinner.getSelectedItemPosition()]);
            intent.putExtra("com.ralnetra.android.EXTRA_ZIP", zipCodeValue.getText().toString());
            startActivity(intent);
        }
    }

    /**
     * Compares the parsed amount with minCCBalanceTransAmt. For example, with a minimum of 100.0,
     * an amount of 50.0 fails and 100.0 passes, because only a value strictly below the minimum is
     * rejected.
     */
    private boolean validMinAmount() {
        boolean validAmount = true;
        Double amount = Double.valueOf(cardBalanceValue.getValue());
        if (amount < minCCBalanceTransAmt) {
            validAmount = false;
        }
        return validAmount;
    }

    private void setSelectedAccountDisplay() {
        accountNameTextView.setText(selectedAccount.getDisplayNameWithAccountNumber());
    }

    /**
     * Copies the resource array into an ArrayList because Arrays.asList alone returns a fixed-size
     * list that rejects remove. Each remove drops the first matching name and does nothing if it
     * is absent.
     */
    private String[] getStateArray() {
        String[] statesArray = getResources().getStringArray(R.array.state_names);

        List<String> stateList = new ArrayList<String>(Arrays.asList(statesArray));

        stateList.remove("Armed Forces Africa");
        stateList.remove("Armed Forces Americas");
        stateList.remove("Armed Forces Pacific");

        return stateList.toArray(new String[stateList.size()]);
    }

    /**
     * Removes the three abbreviations that mirror the three names removed in getStateArray,
     * keeping both lists the same length and order.
     */
    private String[] getStateAbbArray() {
        String[] statesAbbrArray = getResources().getStringArray(R.array.state_abbreviations);

        List<String> stateAbbrList = new ArrayList<String>(Arrays.asList(statesAbbrArray));

        stateAbbrList.remove("AE");
        stateAbbrList.remove("AA");
        stateAbbrList.remove("AP");

        return stateAbbrList.toArray(new String[stateAbbrList.size()]);
    }

    /**
     * The cap is the smaller of the selected account's available balance and the profile maximum,
     * and with no selected account it is the profile maximum. For example, a balance of 300.0
     * against a maximum of 5000.0 caps the field at 300.0 and the hint shows the minimum to
     * "$300.00". A balance equal to the maximum takes the else branch, which gives the same value.
     */
    public void setMaxTransferAmount() {

        if (selectedAccount != null && selectedAccount.availableBalance < maxCCBalanceTransAmt) {
            cardBalanceValue.setMaxValue(selectedAccount.availableBalance);
            amountDescriptionTextView.setText(getString(R.string.transfer_amount_inline, currency.format(minCCBalanceTransAmt),
                    currency.format(selectedAccount.availableBalance)));
        } else {
            cardBalanceValue.setMaxValue(maxCCBalanceTransAmt);
            amountDescriptionTextView.setText(getString(R.string.transfer_amount_inline, currency.format(minCCBalanceTransAmt),
                    currency.format(maxCCBalanceTransAmt)));
        }
    }

    /**
     * Only afterTextChanged does work, so the check sees the final text of each edit.
     */
    private class FormCheckTextWatcher implements TextWatcher {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            verifyFormCompletness();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Pressing Go on a complete form submits and consumes the event. On an incomplete form it
        // shows a dialog and returns false, as it does for any other action, so the default
        // handling still runs.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            if (verifyFormCompletness()) {
                submitForm();
                return true;
            }
            Bundle args = new Bundle();
            args.putString("dialog_fragment_title", getString(R.string.profile_invalid_character_dialog_title));
            args.putString("dialog_fragment_message", getString(R.string.dialog_balance_transfer_incomplete_input_text));
            DialogFragment fragment = (DialogFragment) Fragment.instantiate(this, OkDialogFragment.class.getName(), args);
            fragment.show(getSupportFragmentManager(), "alert");
        }

        return false;
    }
}
