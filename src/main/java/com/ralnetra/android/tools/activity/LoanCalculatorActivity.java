/*
 * Shows a loan calculator screen. An amount field, a rate field and a month-term spinner feed
 * recalculateMonthlyPayment, which asks LoanCalc for the monthly payment and writes it as local
 * currency into the result view. setUpView runs once from onCreate: it binds the views and wires
 * every input so that any edit or term selection triggers the recalculation. The two field texts
 * survive recreation through the saved instance state. The keyboard is hidden when a field loses
 * focus or the spinner is touched, and analytics tracking starts on each resume and stops on each
 * pause.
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
import com.ralnetra.android.tools.model.LoanCalc;

import java.text.NumberFormat;

public class LoanCalculatorActivity extends DrawerActivity implements View.OnFocusChangeListener {

    /**
     * Bundle keys under which the raw text of the amount and rate fields is saved and read back.
     */
    private static final String LOAN_AMOUNT_KEY = "loanAmountKey";
    private static final String INTEREST_RATE_KEY = "interestRateKey";
    private static final String TAG = AndroidUtils.createTag(LoanCalculatorActivity.class);
    private Spinner termSpinner;
    private AtmCurrencyEditText loanAmount;
    private TextView monthlyPayment;
    private AtmCurrencyEditText interestRate;

    /**
     * Shared by both currency fields, so an edit in either one recomputes the payment at once.
     */
    private final AtmCurrencyEditText.CalcChangedListener cashWatcher = new AtmCurrencyEditText.CalcChangedListener() {

        @Override
        public void afterTextChanged(Editable edt) {
            recalculateMonthlyPayment();

        }
    };

    /**
     * Only the field that currently holds focus has its keyboard hidden. Returning false leaves
     * the touch unconsumed, so the spinner still opens its list.
     */
    private final View.OnTouchListener closeKeyboardListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (loanAmount.hasFocus()) {
                hideKeyboard(loanAmount);
            } else if (interestRate.hasFocus()) {
                hideKeyboard(interestRate);
            }
            return false;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_loan_calculator_view);
        getSupportActionBar().setTitle(R.string.tools_loan_calc_subheader_text);
        setUpView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.startActivity(this);
        AnalyticsTracker.trackPageView(this, "m:and:tools:loancalc");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.stopActivity();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The text is stored as typed rather than parsed, so the restored field shows exactly what
        // the user entered.
        outState.putString(LOAN_AMOUNT_KEY, loanAmount.getText().toString());
        outState.putString(INTEREST_RATE_KEY, interestRate.getText().toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey(LOAN_AMOUNT_KEY)) {
            loanAmount.setText(savedInstanceState.getString(LOAN_AMOUNT_KEY));
        }

        if (savedInstanceState.containsKey(INTEREST_RATE_KEY)) {
            interestRate.setText(savedInstanceState.getString(INTEREST_RATE_KEY));
        }

        // Runs after both fields are restored, so the shown payment matches the restored inputs
        // and the current term.
        recalculateMonthlyPayment();
    }

    /**
     * Inits the view components.
     */
    private void setUpView() {
        loanAmount = (AtmCurrencyEditText) findViewById(R.id.amountTextView);
        interestRate = (AtmCurrencyEditText) findViewById(R.id.rateTextView);
        termSpinner = (Spinner) findViewById(R.id.loanTermSpinner);
        monthlyPayment = (TextView) findViewById(R.id.monthlyPaymentTextView);

        // A rate passed by the starting Intent prefills the rate field.
        if (getIntent().getExtras() != null) {
            interestRate.setText(getIntent().getExtras().getString("com.ralnetra.android.EXTRA_RATE"));
        }

        loanAmount.setOnFocusChangeListener(this);
        interestRate.setOnFocusChangeListener(this);

        termSpinner.setOnTouchListener(closeKeyboardListener);

        // The adapter displays the loan_durations entries with the months plural.
        // recalculateMonthlyPayment reads the same array by selected position to get the month
        // count, so both must use that array.
        CalcValuesSpinnerAdapter monthsSpinnerAdapter =
                new CalcValuesSpinnerAdapter(this, getResources().getStringArray(
                        R.array.loan_durations), R.plurals.months);
        termSpinner.setAdapter(monthsSpinnerAdapter);
        // set default selection to spinner position 9
        termSpinner.setSelection(9, false);

        loanAmount.setCalcChangedListener(cashWatcher);

        interestRate.setCalcChangedListener(cashWatcher);

        // Both callbacks recalculate. When nothing is selected the position is -1, the array
        // lookup throws, and the catch leaves the last payment shown.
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
        // Fills the result as soon as setup is done, without waiting for a selection callback.
        recalculateMonthlyPayment();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The keyboard is hidden only when a field loses focus, not when it gains it.
        if (!hasFocus) {
            hideKeyboard(v);
        }
    }

    /**
     * Recalculates the monthly payment.
     */
    private void recalculateMonthlyPayment() {
        try {
            double principle = loanAmount.getValue();
            // The field holds a percentage, so 6.5 becomes 0.065 before it goes to LoanCalc.
            double ratePercentage = interestRate.getValue() / 100.0;
            // Indexes the same loan_durations array the adapter shows, so an entry of "60" at the
            // selected position yields 60 months.
            int months =
                    Integer.parseInt(getResources().getStringArray(R.array.loan_durations)[termSpinner
                            .getSelectedItemPosition()]);
            double monthlyPaymentDouble =
                    LoanCalc.calculateMonthlyPayment(principle, ratePercentage, months);
            // Uses the default locale's currency style, so 1234.5 shows as $1,234.50 in a US
            // locale.
            NumberFormat fmt = NumberFormat.getCurrencyInstance();
            String monthlyPaymentStr = fmt.format(monthlyPaymentDouble);
            // Skips setText when the formatted text is unchanged, which avoids a redundant update
            // of the result view.
            if (!monthlyPaymentStr.equals(monthlyPayment.getText().toString())) {
                monthlyPayment.setText(monthlyPaymentStr);
            }

        } catch (Exception ex) {

            // A failure such as a parse error or a missing selection is only logged, and only when
            // debug logging is enabled for the tag. The previous result stays on screen.
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "There was an error calculating: " + ex);
            }
        }

    }

    /**
     * Hides the keyboard.
     */
    private void hideKeyboard(View v) {
        // The view's window token tells the input method which window to close the keyboard for.
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
