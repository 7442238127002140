/*
 * Spinner adapter over string values that either shows labels supplied by the caller or builds
 * each label as the value followed by a plural word from a quantity-string resource. getView and
 * getDropDownView compute the label in the same way and differ only in the row layout they inflate
 * when no view can be reused. When a labels array is given it is indexed by the same position as
 * the values, so it must be at least as long.
 */
package com.ralnetra.android.tools.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralnetra.android.R;

public class CalcValuesSpinnerAdapter extends ArrayAdapter<String> {
    private final Resources res;
    private final int postfixPluralId;
    private static final String TAG = CalcValuesSpinnerAdapter.class.getSimpleName();
    /**
     * Stays null when the three-argument constructor is used, and that null switches label
     * building to the plural form.
     */
    private String[] labels;

    public CalcValuesSpinnerAdapter(Context context, String[] values, int postfixPluralId) {
        super(context, android.R.id.text1, values);
        this.postfixPluralId = postfixPluralId;
        this.res = context.getResources();
    }

    public CalcValuesSpinnerAdapter(Context context, String[] values, String[] labels, int postfixPluralId) {
        this(context, values, postfixPluralId);
        this.labels = labels;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            // convertView is reused when offered; otherwise the platform's simple spinner row is
            // inflated, whose text view has the id android.R.id.text1.
            view = View.inflate(getContext(), android.R.layout.simple_spinner_item, null);
        }

        TextView tv = (TextView) view.findViewById(android.R.id.text1);
        String label;
        try {
            int value;
            if (labels != null) {
                // When labels exist, the parse result never changes the label: a non-numeric label
                // only reaches the catch branch, which yields that same label.
                value = Integer.parseInt(labels[position]);
            } else {
                value = Integer.parseInt(getItem(position));
            }
            if (labels != null) {
                label = labels[position];
            } else {
                // E.g. the value "3" gives "3 " followed by the plural string for quantity 3.
                label = getItem(position) + " " + res.getQuantityString(postfixPluralId, value);
            }
        } catch (NumberFormatException e) {
            Log.d(TAG, "Failed to parse int from string value");
            if (labels != null) {
                label = labels[position];
            } else {
                // When the value is not an integer, position + 1 is used as the count, so the
                // first row takes the quantity-1 form.
                label = getItem(position) + " " + res.getQuantityString(postfixPluralId, position + 1);
            }
        }
        tv.setText(label);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            // Drop-down rows use the app's own simple_spinner_item layout instead of the platform
            // layout used for the closed view.
            view = View.inflate(getContext(), R.layout.simple_spinner_item, null);
        }

        TextView tv = (TextView) view.findViewById(android.R.id.text1);
        String label;
        try {
            int value;
            if (labels != null) {
                value = Integer.parseInt(labels[position]);
            } else {
                value = Integer.parseInt(getItem(position));
            }
            if (labels != null) {
                label = labels[position];
            } else {
                label = getItem(position) + " " + res.getQuantityString(postfixPluralId, value);
            }
        } catch (NumberFormatException e) {
            Log.d(TAG, "Failed to parse int from string value");
            if (labels != null) {
                label = labels[position];
            } else {
                label = getItem(position) + " " + res.getQuantityString(postfixPluralId, position + 1);
            }
        }
        tv.setText(label);
        return view;
    }
}
