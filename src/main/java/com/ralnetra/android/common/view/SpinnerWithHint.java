package com.ralnetra.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Spinner that shows its prompt as a hint, and reports no choice, until an item is selected.
 */
public class SpinnerWithHint extends Spinner {

    /**
     * False until the user picks an item or the code selects one with setSelection.
     */
    private boolean itemSelected = false;

    public SpinnerWithHint(Context context) {
        super(context);
    }

    public SpinnerWithHint(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fills the spinner with the given texts. No item counts as chosen until one is selected.
     */
    public void setObjects(String[] objects) {
        itemSelected = false;
        setAdapter(new HintAdapter(getContext(), objects));
    }

    /**
     * @return true once an item has been chosen
     */
    public boolean isItemSelected() {
        return itemSelected;
    }

    /**
     * A pick from the drop-down list comes through here as well.
     */
    @Override
    public void setSelection(int position) {
        markSelected();
        super.setSelection(position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        markSelected();
        super.setSelection(position, animate);
    }

    /**
     * Redraws the closed spinner so that the chosen item replaces the hint.
     */
    private void markSelected() {
        if (!itemSelected) {
            itemSelected = true;
            if (getAdapter() instanceof BaseAdapter) {
                ((BaseAdapter) getAdapter()).notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows the prompt in place of the current item while nothing is chosen; the drop-down list
     * always shows the items.
     */
    private class HintAdapter extends ArrayAdapter<String> {

        HintAdapter(Context context, String[] objects) {
            super(context, android.R.layout.simple_spinner_item, objects);
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            if (!itemSelected && getPrompt() != null && view instanceof TextView) {
                ((TextView) view).setText(getPrompt());
            }
            return view;
        }
    }
}
