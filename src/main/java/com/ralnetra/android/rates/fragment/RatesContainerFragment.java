/*
 * Hosts the rates list inside a child container. On view creation, if the child fragment manager
 * reports no fragments, it places a RatesListFragment for the tab position taken from its own
 * arguments, with no product group.
 */
package com.ralnetra.android.rates.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnetra.android.R;
import com.ralnetra.android.common.fragment.NFCUFragment;

public class RatesContainerFragment extends NFCUFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.rates_container_view, container,
                false);

        // Set the initial fragment for the selected tab
        if (getChildFragmentManager().getFragments() == null) {
            RatesListFragment fragment = RatesListFragment.newInstance(
                    getArguments().getInt("extra_rates_position"), null);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.container_view, fragment).commit();
        }

        return view;
    }

}
