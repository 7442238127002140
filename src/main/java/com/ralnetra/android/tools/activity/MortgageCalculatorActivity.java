/*
 * Shows a mortgage calculator. Loan amount, rate, annual property tax and annual insurance fields,
 * plus a year-term spinner, feed recalculateMonthlyPayment, which asks MortgageCalc for a monthly
 * payment and writes it in local currency. setUpView runs from onCreate: it binds all views,
 * prefills the rate from the Intent, selects the default term and attaches listeners so that each
 * field edit or term change recalculates. The four field texts survive recreation via the saved
 * instance state. The keyboard is hidden when a field loses focus or the spinner is touched, and
 * analytics tracking starts on each resume and stops on each pause.
 */
package com.ralnetra.android.tools.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.view.AtmCurrencyEditText;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.tools.adapter.CalcValuesSpinnerAdapter;
import com.ralnetra.android.tools.model.MortgageCalc;

import java.text.NumberFormat;

public class MortgageCalculatorActivity extends DrawerActivity implements View.OnFocusChangeListener {
    private static final String TAG = AndroidUtils.createTag(MortgageCalculatorActivity.class);
    private AtmCurrencyEditText mortgageAmount;
    private AtmCurrencyEditText mortgageRate;
    private Spinner termSpinner;
    private AtmCurrencyEditText annualPropTax;
    private AtmCurrencyEditText annualInsurance;
    private TextView monthlyPayment;

    /**
     * Bundle keys for the raw text of the four input fields; each key is read back into the same
     * field it was written from.
     */
    private static final String MORTGAGE_AMT_KEY = "mortgageAmtKey";
    private static final String MORTGAGE_RATE_KEY = "mortgageRateKey";
    private static final String PROPERTY_TAX_KEY = "propertyTaxKey";
    private static final String INSURANCE_KEY = "annualInsuranceKey";

    /**
     * One listener serves all four currency fields, so editing any of them recomputes the payment.
     */
    private final AtmCurrencyEditText.CalcChangedListener cashWatcher = new AtmCurrencyEditText.CalcChangedListener() {

        @Override
        public void afterTextChanged(Editable edt) {
            recalculateMonthlyPayment();

        }
    };

    /**
     * Checks the four fields in a fixed order and hides the keyboard for the first one found
     * focused. Returning false leaves the touch unconsumed, so the spinner still opens.
     */
    private final View.OnTouchListener closeKeyboardListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mortgageAmount.hasFocus()) {
                hideKeyboard(mortgageAmount);
            } else if (mortgageRate.hasFocus()) {
                hideKeyboard(mortgageRate);
            } else if (annualPropTax.hasFocus()) {
                hideKeyboard(annualPropTax);
            } else if (annualInsurance.hasFocus()) {
                hideKeyboard(annualInsurance);
            }
            return false;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_mortgage_calculator);
        getSupportActionBar().setTitle(R.string.tools_mortgage_calc_subheader_text);
        setUpView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.startActivity(this);
        AnalyticsTracker.trackPageView(this, "m:and:tools:mortcalc");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.stopActivity();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Field text is saved as typed rather than parsed, so restoring shows the same entry. The
        // pairing of keys and fields here must mirror onRestoreInstanceState.
        outState.putString(MORTGAGE_AMT_KEY, mortgageAmount.getText().toString());
        outState.putString(MORTGAGE_RATE_KEY, mortgageRate.getText().toString());
        outState.putString(INSURANCE_KEY, annualPropTax.getText().toString());
        outState.putString(PROPERTY_TAX_KEY, annualInsurance.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey(MORTGAGE_AMT_KEY)) {
            mortgageAmount.setText(savedInstanceState.getString(MORTGAGE_AMT_KEY));
        }

        if (savedInstanceState.containsKey(MORTGAGE_RATE_KEY)) {
            mortgageRate.setText(savedInstanceState.getString(MORTGAGE_RATE_KEY));
        }

        if (savedInstanceState.containsKey(INSURANCE_KEY)) {
            annualPropTax.setText(savedInstanceState.getString(INSURANCE_KEY));
        }

        if (savedInstanceState.containsKey(PROPERTY_TAX_KEY)) {
            annualInsurance.setText(savedInstanceState.getString(PROPERTY_TAX_KEY));
        }

        // Recomputes once all four fields are restored, so the payment matches them.
        recalculateMonthlyPayment();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only focus loss hides the keyboard; gaining focus leaves it as it is.
        if (!hasFocus) {
            hideKeyboard(v);
        }
    }

    /**
     * Inits the view components.
     */
    private void setUpView() {

        mortgageAmount = (AtmCurrencyEditText) findViewById(R.id.amountTextView);
        mortgageRate = (AtmCurrencyEditText) findViewById(R.id.rateTextView);
        termSpinner = (Spinner) findViewById(R.id.mortgageTermSpinner);
        annualPropTax = (AtmCurrencyEditText) findViewById(R.id.propTaxTextView);
        annualInsurance = (AtmCurrencyEditText) findViewById(R.id.insuranceTextView);
        monthlyPayment = (TextView) findViewById(R.id.monthlyPaymentTextView);


        // When the starting Intent carries extras, its rate string prefills the rate field.
        if (getIntent().getExtras() != null) {
            mortgageRate.setText(getIntent().getExtras().getString("com.ralnetra.android.EXTRA_RATE"));
        }
        
        // The mortgage_durations entries are shown with the years plural.
        // recalculateMonthlyPayment reads the term back through this adapter's items.
        CalcValuesSpinnerAdapter termSpinnerAdapter =
                new CalcValuesSpinnerAdapter(this, getResources().getStringArray(
                        R.array.mortgage_durations), R.plurals.years);
        termSpinner.setAdapter(termSpinnerAdapter);

        // Each input field reports focus changes to onFocusChange, so the keyboard closes when the
        // user leaves it.
        mortgageAmount.setOnFocusChangeListener(this);
        mortgageRate.setOnFocusChangeListener(this);
        annualPropTax.setOnFocusChangeListener(this);
        annualInsurance.setOnFocusChangeListener(this);
        // set default selection to spinner position 5
        termSpinner.setSelection(5, false);

        // add listener to close keyboard on spinner touch
        termSpinner.setOnTouchListener(closeKeyboardListener);

        // These listeners are attached after the default term is selected. The explicit call at
        // the end of setUpView gives the initial result.
        mortgageRate.setCalcChangedListener(cashWatcher);

        mortgageAmount.setCalcChangedListener(cashWatcher);

        annualPropTax.setCalcChangedListener(cashWatcher);

        annualInsurance.setCalcChangedListener(cashWatcher);

        // A new selection and a cleared selection both recalculate, so the shown payment follows
        // the spinner. Any exception from the term lookup is caught in recalculateMonthlyPayment.
        termSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                recalculateMonthlyPayment();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                recalculateMonthlyPayment();
            }

        });

        // Shows a payment as soon as setup finishes.
        recalculateMonthlyPayment();
    }

    /**
     * Recalculates the monthly payment.
     */
    private void recalculateMonthlyPayment() {
        try {
            double principle = mortgageAmount.getValue();
            // Converts the percentage to a fraction, so 4.25 becomes 0.0425.
            double ratePercentage = mortgageRate.getValue() / 100.0;
            // Takes the selected entry from the adapter, casts it to String and parses it as whole
            // years, so "30" gives 30. A non-numeric entry throws and is caught below.
            int years = Integer.parseInt((String) termSpinner.getAdapter().getItem(
                    termSpinner.getSelectedItemPosition()));
            // Tax and insurance are entered as annual amounts and passed unchanged to MortgageCalc
            // along with principal, rate and term.
            double taxAmount = annualPropTax.getValue();
            double insuranceAmount = annualInsurance.getValue();
            double monthlyPaymentDoub =
                    MortgageCalc.calculateMonthlyPayment(principle, ratePercentage, years,
                            taxAmount, insuranceAmount);
            // Formats in the default locale's currency style. The result text is replaced on every
            // call.
            NumberFormat fmt = NumberFormat.getCurrencyInstance();
            String monthlyPaymentStr = fmt.format(monthlyPaymentDoub);
            monthlyPayment.setText(monthlyPaymentStr);
        } catch (Exception ex) {
            // Failures such as a parse error are logged at debug level, and the previous payment
            // stays on screen.
            Log.d(TAG, "There was an error calculating: " + ex);
        }

    }

    /**
     * Hides the keyboard.
     */
    private void hideKeyboard(View v) {
        // Closes the soft keyboard for the window that holds the given view.
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
