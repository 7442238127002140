package com.ralnetra.android.common.util;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

/**
 * Provides a utility for adding views to a ListView footer.
 * Works around footer dividers not displaying correctly on API level 18 and below.
 */
public class LayoutUtils {

    /**
     * Adds a view resource as a ListView footer.
     * @param inflater layout inflater
     * @param listView view
     * @param resource id of resource
     */
    public static void addListViewFooter(LayoutInflater inflater, ListView listView, int resource) {
        // Inflate the view with a null parent.
        View v = inflater.inflate(resource, null, false);

        // This delegates so inflated footers get the same API-level handling as views passed in
        // directly.
        addListViewFooter(listView, v);
    }

    /**
     * Adds a view as a ListView footer.
     * @param listView view
     * @param v footer view
     */
    public static void addListViewFooter(ListView listView, View v) {
        // Workaround for API level 18 and below
        if (Build.VERSION.SDK_INT <= 18) {
            // Set footer dividers to be enabled
            listView.setFooterDividersEnabled(true);

            // Add a view to span the full screen width. (This is needed for some reason.)
            listView.addFooterView(new View(listView.getContext(), null, 0), null, true);

            // Set the dividers to not be drawn around our footer view. (This is needed for some reason.)
            listView.addFooterView(v, null, false);
        } else {
            // On API 19 and above, the footer is added once with the selectable flag true and no
            // spacer view. This differs from the older path, where the real footer is added as not
            // selectable.
            listView.addFooterView(v, null, true);
        }
    }
}
