/*
 * Lists the scheduling choices a transfer can carry, each tied to a string resource holding its
 * display text. The resource id links both directions of conversion. getFrequency with a constant
 * returns that constant's localized label. getFrequency with a label scans a lazily built map from
 * resource id to constant and compares each resolved string. Constants cross parcels by name.
 */
package com.ralnetra.android.transfers.rest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralnetra.android.R;

import java.util.HashMap;
import java.util.Map;

public enum TransferFrequency implements Parcelable {
    Now(R.string.transfer_frequency_now), EarliestAvailable(R.string.transfer_frequency_earliest_available), Manually(
        R.string.transfer_frequency_later), Weekly(R.string.transfer_frequency_weekly), BiWeekly(
            R.string.transfer_frequency_biweekly), Monthly(R.string.transfer_frequency_monthly), TwiceMonthly(
                R.string.transfer_frequency_twice_monthly), EveryXDays(R.string.transfer_frequency_every_x_days), FourWeeks(
                    R.string.transfer_frequency_four_weeks), BiMonthly(R.string.transfer_frequency_bimonthly), Quarterly(
                        R.string.transfer_frequency_quarterly), SemiMonthly(R.string.transfer_frequency_semimonthly), Annually(
                            R.string.transfer_frequency_Annually), SemiAnnually(R.string.transfer_frequency_semiAnnually);

    public static final Parcelable.Creator<TransferFrequency> CREATOR = new Parcelable.Creator<TransferFrequency>() {
        @Override
        public TransferFrequency createFromParcel(final Parcel source) {
            // Rebuilds the constant from the name written by writeToParcel. Enum.valueOf throws
            // IllegalArgumentException if the name matches no constant, so renaming a constant
            // breaks reading any parcel written with the old name.
            return TransferFrequency.valueOf(TransferFrequency.class, source.readString());
        }

        @Override
        public TransferFrequency[] newArray(final int size) {
            return new TransferFrequency[size];
        }
    };

    /**
     * static reference to the HashMap that does the reverse lookup for this enum.
     */
    private static HashMap<Integer, TransferFrequency> frequencyMap;

    public int resourceId;

    TransferFrequency(final int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Returns null for a null or empty label and for a label that matches no resource text in the
     * current locale. The match uses equals, so a label differing only in case does not match.
     */
    public static TransferFrequency getFrequency(final Context context, final String localizedFreq) {

        if (!TextUtils.isEmpty(localizedFreq)) {

            // The map is built on first use rather than when the class loads.
            initMap();

            for (final Map.Entry<Integer, TransferFrequency> entry : frequencyMap.entrySet()) {
                if (localizedFreq.equals(context.getString(entry.getKey()))) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    public static String getFrequency(final Context context, final TransferFrequency frequency) {
        if (frequency == null) {
            // A null frequency yields an empty string instead of a resource lookup.
            return "";
        }
        return context.getString(frequency.resourceId);
    }

    public int getResourceId() {
        return this.resourceId;
    }

    /**
     * The lint suggestion of a SparseArray is suppressed here; the map stays a HashMap keyed by
     * the boxed resource id.
     */
    @SuppressLint("UseSparseArrays")
    public static void initMap() {
        if (frequencyMap == null) {
            frequencyMap = new HashMap<Integer, TransferFrequency>();
            for (final TransferFrequency enumVal : TransferFrequency.values()) {
                frequencyMap.put(enumVal.resourceId, enumVal);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Writes the constant's name, which CREATOR turns back into the same constant.
        dest.writeString(this.name());
    }
}
