/*
 * Screen that turns a bill amount, a tip percentage, a party size and a rounding choice into a
 * total tip, a per-person share and a grand total. setUpView binds the widgets, fills the three
 * spinners from string arrays, sets defaults and then wires the listeners. Every later input
 * change (a bill edit, any spinner selection, a state restore) goes to recalculateTip, which
 * rereads all inputs and rewrites the three result views. recalculateTip indexes the same string
 * arrays the adapters were built from by spinner position, so those arrays and the spinner
 * contents must stay aligned.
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
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.view.AtmCurrencyEditText;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.tools.adapter.CalcValuesSpinnerAdapter;
import com.ralnetra.android.tools.model.TipCalc;

import java.text.NumberFormat;

public class TipCalculatorActivity extends DrawerActivity implements AdapterView.OnItemSelectedListener {
    private static final String TAG = AndroidUtils.createTag(TipCalculatorActivity.class);
    /**
     * Bundle key for the bill field's raw text; only this value is saved by hand, and spinner
     * selections are left to the views' own saved state.
     */
    private static final String BILL_AMT_KEY = "billAmtKey";
    private AtmCurrencyEditText billAmountText;
    private Spinner tipPercentageSpinner;
    private Spinner splitBetweenSpinner;
    private Spinner roundingSpinner;
    private TextView totalTipText;
    private TextView totalPerPersonText;
    private TextView grandTotalText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); // always do this first

        setContentView(R.layout.tools_tip_calculator_view);
        getSupportActionBar().setTitle(R.string.tools_tip_calc_subheader_text);

        // Runs after setContentView because findViewById in setUpView needs the inflated layout.
        setUpView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The analytics session starts here and stops in onPause, so each visible period is
        // paired; a page view is recorded on every resume, including returns from other screens.
        AnalyticsTracker.startActivity(this);
        AnalyticsTracker.trackPageView(this, "m:and:tools:tipcalc");
    }

    @Override
    protected void onPause() {
        super.onPause();

        AnalyticsTracker.stopActivity();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the text as typed rather than a parsed number, so a restore puts the same input
        // back into the field.
        outState.putString(BILL_AMT_KEY, billAmountText.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The key is checked so that a bundle without it leaves the field untouched.
        if (savedInstanceState.containsKey(BILL_AMT_KEY)) {
            billAmountText.setText(savedInstanceState.getString(BILL_AMT_KEY));
        }
        // Recalculates once the bill text and spinner selections are back in place, so the result
        // views match the restored inputs.
        recalculateTip();
    }

    private void setUpView() {
        billAmountText = (AtmCurrencyEditText) findViewById(R.id.amountTextView);
        tipPercentageSpinner = (Spinner) findViewById(R.id.tipPercentageSpinner);
        splitBetweenSpinner = (Spinner) findViewById(R.id.splitBetweenSpinner);
        roundingSpinner = (Spinner) findViewById(R.id.roundingSpinner);
        totalTipText = (TextView) findViewById(R.id.totalTipTextView);
        totalPerPersonText = (TextView) findViewById(R.id.totalPerPersonTextView);
        grandTotalText = (TextView) findViewById(R.id.grandTotalTextView);

        // When the bill field loses focus to another view, the keyboard it opened is hidden.
        billAmountText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        // Each edit of the bill amount recomputes the results at once through cashWatcher.
        billAmountText.setCalcChangedListener(cashWatcher);

        // The tip spinner gets both values and display labels, so rows show the labels as given;
        // the values array is what recalculateTip later parses as the percentage.
        CalcValuesSpinnerAdapter tipPercentageSpinnerAdapter =
                new CalcValuesSpinnerAdapter(this, getResources().getStringArray(R.array.tip_percentages_values),
                        getResources().getStringArray(R.array.tip_percentages_labels), R.plurals.people);
        tipPercentageSpinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        tipPercentageSpinner.setAdapter(tipPercentageSpinnerAdapter);

        // No labels are given here, so each row is shown as its number followed by the plural from
        // R.plurals.people, e.g. "2" plus the form for two.
        CalcValuesSpinnerAdapter splitBetweenSpinnerAdapter =
                new CalcValuesSpinnerAdapter(this, getResources().getStringArray(R.array.people_splits), R.plurals.people);
        splitBetweenSpinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        splitBetweenSpinner.setAdapter(splitBetweenSpinnerAdapter);

        // recalculateTip treats position 0 of this array as exact and any other position as
        // rounded.
        ArrayAdapter<String> roundingAdapter =
                new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources()
                        .getStringArray(R.array.rounding_options));
        roundingAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        roundingSpinner.setAdapter(roundingAdapter);

        // Set default values
        tipPercentageSpinner.setSelection(6, false);
        // Defaults are set before the item-selected listeners are attached, and false skips the
        // selection animation; the recalculateTip call at the end of this method computes the
        // first result.
        splitBetweenSpinner.setSelection(1, false);

        // All three spinners share one touch listener and one selection handler, which is this
        // activity.
        roundingSpinner.setOnTouchListener(closeKeyboardListener);
        roundingSpinner.setOnItemSelectedListener(this);
        tipPercentageSpinner.setOnTouchListener(closeKeyboardListener);
        tipPercentageSpinner.setOnItemSelectedListener(this);
        splitBetweenSpinner.setOnTouchListener(closeKeyboardListener);
        splitBetweenSpinner.setOnItemSelectedListener(this);

        recalculateTip();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // It does not matter which spinner fired, because recalculateTip rereads every input.
        recalculateTip();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing
    }

    private final View.OnTouchListener closeKeyboardListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hideKeyboard(billAmountText);
            // Returning false leaves the touch unconsumed, so the spinner still opens its
            // drop-down.
            return false;
        }
    };

    private final AtmCurrencyEditText.CalcChangedListener cashWatcher = new AtmCurrencyEditText.CalcChangedListener() {

        @Override
        public void afterTextChanged(Editable s) {
            recalculateTip();
        }
    };

    private void recalculateTip() {
        try {
            double billAmount = billAmountText.getValue();
            // The selected position indexes the values array, not the labels; e.g. an entry of
            // "15" at that position parses to 15.0, and TipCalc decides how that number is
            // applied.
            double tipPercentage =
                    Double.parseDouble(getResources().getStringArray(R.array.tip_percentages_values)[tipPercentageSpinner
                            .getSelectedItemPosition()]);
            // Same lookup for the party size, e.g. an entry of "2" parses to 2.
            int splitBetween =
                    Integer.parseInt(getResources().getStringArray(R.array.people_splits)[splitBetweenSpinner
                            .getSelectedItemPosition()]);
            TipCalc.TipAmount tipAmount;
            if (roundingSpinner.getSelectedItemPosition() == 0) {
                tipAmount = TipCalc.calculateExactTip(billAmount, tipPercentage, splitBetween);
            } else {
                tipAmount = TipCalc.calculateRoundedTip(billAmount, tipPercentage, splitBetween);
            }
            // Currency formatting follows the device's default locale for the symbol and decimal
            // places.
            NumberFormat fmt = NumberFormat.getCurrencyInstance();
            String totalTipStr = fmt.format(tipAmount.getTotalTip());
            totalTipText.setText(totalTipStr);
            String totalPerPersonStr = fmt.format(tipAmount.getTotalPerPatron());
            totalPerPersonText.setText(totalPerPersonStr);
            String grandTotalStr = fmt.format(tipAmount.getGrandTotal());
            grandTotalText.setText(grandTotalStr);
        } catch (Exception ex) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "There was an error calculating: " + ex);
            }
        }
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags of 0 put no limit on how the keyboard was shown; the token of the passed view
        // identifies the window to hide it from.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
