/*
 * Tools menu screen that builds a list from the tools_options string array, wraps its adapter in
 * DropShadowAdapterDecorator and starts the matching calculator activity when a row is tapped.
 * onItemClick maps list positions to activities by number, so the order of entries in
 * tools_options must follow the switch. The action bar title is set only once the host activity
 * has been created.
 */
package com.ralnetra.android.tools.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.adapter.DropShadowAdapterDecorator;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.tools.activity.CurrencyConverterCalcActivity;
import com.ralnetra.android.tools.activity.LoanCalculatorActivity;
import com.ralnetra.android.tools.activity.MortgageCalculatorActivity;
import com.ralnetra.android.tools.activity.SavingsCalculatorActivity;
import com.ralnetra.android.tools.activity.TipCalculatorActivity;

/**
 * Displays a list of tools.
 */
public class ToolsFragment extends NFCUFragment implements AdapterView.OnItemClickListener {

    /** {@inheritDoc} */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // A page view is recorded each time this fragment's view is created.
        AnalyticsTracker.trackPageView(getActivity(), "m:and:tools");

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.tools_view, container, false);

        ListView toolsList = (ListView) view.findViewById(R.id.list);
        // Each row inflates tools_item and puts its string into the tool_text view.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.tools_item, R.id.tool_text, getResources().getStringArray(R.array.tools_options));
        // The list gets the decorator, so click positions come from it; the switch in onItemClick
        // assumes they line up with the indices in tools_options.
        toolsList.setAdapter(new DropShadowAdapterDecorator(getActivity(), adapter));
        toolsList.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // The cast requires the host to be an ActionBarActivity, and by this point that activity
        // has finished its own creation.
        super.onActivityCreated(savedInstanceState);

        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.nav_tools);
    }

    /** {@inheritDoc} */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        // Positions outside 0 to 4 match no case and do nothing.
        switch (position) {
            case 0:
                startActivity(new Intent(getActivity(), MortgageCalculatorActivity.class));
                break;
            case 1:
                startActivity(new Intent(getActivity(), SavingsCalculatorActivity.class));
                break;
            case 2:
                startActivity(new Intent(getActivity(), LoanCalculatorActivity.class));
                break;
            case 3:
                startActivity(new Intent(getActivity(), TipCalculatorActivity.class));
                break;
            case 4:
                // Only this branch uses the local intent; it starts the activity just as the
                // inline form in the other cases does.
                intent = new Intent(getActivity(), CurrencyConverterCalcActivity.class);
                startActivity(intent);
                break;
        }
    }
}
