package com.ralnetra.android.billpay.view;

import android.util.Log;

import com.google.gson.Gson;
import com.ralnetra.android.common.util.AndroidUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utilities for bill pay views
 */
public final class Utils {
    private final static String TAG = AndroidUtils.createTag(Utils.class);

    private Utils() {
        /* prevent instantiation */
    }

    /**
     * Takes in a String[] of dates and returns the JSON string representing it.
     */
    public static String datesToJson(String[] dates) {
        Gson gson = new Gson();
        // A null array serializes to the text "null".
        return gson.toJson(dates);
    }

    /**
     * Converts a JSON array of yyyy-MM-dd date strings to a Date[]
     */
    public static Date[] jsonToDates(String json) {
        Gson gson = new Gson();
        String[] temp = gson.fromJson(json, String[].class);
        // The output always has the same length as the input. An entry that fails to parse stays
        // null at its index.
        Date[] dates = new Date[temp.length];
        for (int i = 0; i < temp.length; i++) {
            SimpleDateFormat fromSdf = new SimpleDateFormat("yyyy-MM-dd");

            try {
                dates[i] = fromSdf.parse(temp[i]);
            } catch (ParseException e) {
                Log.w(TAG, "Problems parsing date field '" + temp[i] + "'");
            }
        }

        return dates;
    }
}
