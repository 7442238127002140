/*
 * Shows a savings calculator. Deposit, monthly savings and rate fields, plus a year-term spinner,
 * feed recalculateYearTotal, which asks SavingsCalc for the total after the chosen years. It shows
 * that total in local currency with a matching "N Year Total" label. setUpView runs from onCreate:
 * it binds views, prefills the rate from the Intent, picks the default term and wires every input
 * to recalculate. The three field texts are saved and restored across recreation, and the keyboard
 * is hidden when a field loses focus or the spinner is touched. Analytics tracking runs from each
 * resume until the next pause.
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
import com.ralnetra.android.tools.model.SavingsCalc;

import java.text.NumberFormat;

public class SavingsCalculatorActivity extends DrawerActivity implements View.OnFocusChangeListener {
    private static final String TAG = AndroidUtils.createTag(SavingsCalculatorActivity.class);
    private Spinner termSpinner;
    private AtmCurrencyEditText depositAmount;
    private AtmCurrencyEditText monthlySavings;
    private AtmCurrencyEditText ratePercentage;
    private TextView yearTotalText;
    private TextView yearTotalTextLabel;

    /**
     * Bundle keys for the raw text of the three input fields; each key is read back into the same
     * field it was saved from.
     */
    private static final String DEPOSIT_AMT_KEY = "depositAmtKey";
    private static final String MONTHLY_SAV_KEY = "monthlySavKey";
    private static final String SAVINGS_RATE_KEY = "savingsRateKey";

    /**
     * Shared by all three currency fields, so any edit refreshes both the total and its label.
     */
    private final AtmCurrencyEditText.CalcChangedListener cashWatcher = new AtmCurrencyEditText.CalcChangedListener() {

        @Override
        public void afterTextChanged(Editable edt) {
            recalculateYearTotal();
        }
    };

    /**
     * Hides the keyboard of whichever of the three fields has focus, checking them in a fixed
     * order. Returning false lets the spinner still handle the touch and open.
     */
    private final View.OnTouchListener closeKeyboardListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (depositAmount.hasFocus()) {
                hideKeyboard(depositAmount);
            } else if (ratePercentage.hasFocus()) {
                hideKeyboard(ratePercentage);
            } else if (monthlySavings.hasFocus()) {
                hideKeyboard(monthlySavings);
            }
            return false;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_savings_calculator);
        getSupportActionBar().setTitle(R.string.tools_savings_calc_subheader_text);
        setUpView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.startActivity(this);
        AnalyticsTracker.trackPageView(this, "m:and:tools:savecalc");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.stopActivity();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the text as typed. The pairing of keys and fields here must match
        // onRestoreInstanceState.
        outState.putString(DEPOSIT_AMT_KEY, depositAmount.getText().toString());
        outState.putString(MONTHLY_SAV_KEY, ratePercentage.getText().toString());
        outState.putString(SAVINGS_RATE_KEY, monthlySavings.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey(DEPOSIT_AMT_KEY)) {
            depositAmount.setText(savedInstanceState.getString(DEPOSIT_AMT_KEY));
        }

        if (savedInstanceState.containsKey(MONTHLY_SAV_KEY)) {
            ratePercentage.setText(savedInstanceState.getString(MONTHLY_SAV_KEY));
        }

        if (savedInstanceState.containsKey(SAVINGS_RATE_KEY)) {
            monthlySavings.setText(savedInstanceState.getString(SAVINGS_RATE_KEY));
        }

        // Recalculates after all three fields are restored, so the label and total reflect them.
        recalculateYearTotal();
    }

    /**
     * Inits the view components.
     */
    private void setUpView() {

        depositAmount = (AtmCurrencyEditText) findViewById(R.id.amountTextView);
        ratePercentage = (AtmCurrencyEditText) findViewById(R.id.rateTextView);
        termSpinner = (Spinner) findViewById(R.id.savingsTermSpinner);
        monthlySavings = (AtmCurrencyEditText) findViewById(R.id.savingsTextView);
        yearTotalTextLabel = (TextView) findViewById(R.id.yearTotalTextViewLabel);
        yearTotalText = (TextView) findViewById(R.id.yearTotalTextView);

        // When the starting Intent carries extras, its rate string prefills the rate field.
        if (getIntent().getExtras() != null) {
            ratePercentage.setText(getIntent().getExtras().getString("com.ralnetra.android.EXTRA_RATE"));
        }

        depositAmount.setOnFocusChangeListener(this);
        ratePercentage.setOnFocusChangeListener(this);
        monthlySavings.setOnFocusChangeListener(this);

        // Shows the savings_durations entries with the years plural. recalculateYearTotal indexes
        // the same array by selected position, so both must use it.
        CalcValuesSpinnerAdapter yearsSpinnerAdapter =
                new CalcValuesSpinnerAdapter(this, getResources().getStringArray(
                        R.array.savings_durations), R.plurals.years);
        termSpinner.setAdapter(yearsSpinnerAdapter);

        // add listener to close keyboard on spinner touch
        termSpinner.setOnTouchListener(closeKeyboardListener);

        // set default selection to spinner position 2
        termSpinner.setSelection(2, false);

        // These listeners are added after the default selection, and the explicit call at the end
        // of setUpView produces the first total.
        ratePercentage.setCalcChangedListener(cashWatcher);

        depositAmount.setCalcChangedListener(cashWatcher);

        monthlySavings.setCalcChangedListener(cashWatcher);

        // Both selection callbacks recalculate, so the label and total follow the spinner.
        termSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                recalculateYearTotal();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                recalculateYearTotal();
            }

        });

        // Fills the label and total once setup completes.
        recalculateYearTotal();
    }

    /**
     * Recalculates the year total.
     */
    private void recalculateYearTotal() {
        try {
            double depositAmountDouble = depositAmount.getValue();
            // Converts the percentage to a fraction, so 3 becomes 0.03.
            double ratePercentageDouble = ratePercentage.getValue() / 100.0;
            // With the selected entry "10" this gives 10 years. A position of -1, when nothing is
            // selected, throws on the array lookup and is caught below.
            int years = Integer.parseInt(getResources().getStringArray(R.array.savings_durations)[termSpinner
                            .getSelectedItemPosition()]);

            double monthlySavingsDouble = monthlySavings.getValue();
            // SavingsCalc takes deposit, monthly amount, rate fraction and years in that order,
            // with the monthly amount before the rate.
            double yearTotal =
                    SavingsCalc.calculateSavingsTotal(depositAmountDouble, monthlySavingsDouble,
                            ratePercentageDouble, years);
            NumberFormat fmt = NumberFormat.getCurrencyInstance();
            // The label tracks the term, so 5 years gives "5 Year Total".
            String yearTotalLabelStr = String.format("%d Year Total", years);
            yearTotalTextLabel.setText(yearTotalLabelStr);
            String yearTotalStr = fmt.format(yearTotal);
            yearTotalText.setText(yearTotalStr);
        } catch (Exception ex) {
            // On any failure the label and total keep their previous text. The error is logged
            // only when debug logging is enabled for the tag.
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "There was an error calculating: " + ex);
            }
        }

    }

    /**
     * Hides the keyboard.
     */
    private void hideKeyboard(View v) {
        // Uses the view's window token to close the soft keyboard for that window.
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only focus loss hides the keyboard; gaining focus leaves it as it is.
        if (!hasFocus) {
            hideKeyboard(v);
        }

    }
}
