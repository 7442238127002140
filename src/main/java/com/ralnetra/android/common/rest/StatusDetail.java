/*
 * Holds a status code and its message, and passes them between components in a Parcel, writing and
 * reading the two strings in the same order.
 */
package com.ralnetra.android.common.rest;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A status code with its message that a successful reply may carry.
 */
public class StatusDetail implements Parcelable {

    public String statusCode;
    public String statusMsg;

    public StatusDetail() {
    }

    /**
     * Reads statusCode before statusMsg, as writeToParcel writes them; swapping either side would
     * swap the two values.
     */
    public StatusDetail(Parcel in) {
        statusCode = in.readString();
        statusMsg = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(statusCode);
        dest.writeString(statusMsg);
    }

    /**
     * Android finds this field by name when it rebuilds a StatusDetail from a Parcel.
     */
    public static final Parcelable.Creator<StatusDetail> CREATOR = new Parcelable.Creator<StatusDetail>() {
        public StatusDetail createFromParcel(Parcel in) {
            return new StatusDetail(in);
        }

        public StatusDetail[] newArray(int size) {
            return new StatusDetail[size];
        }
    };

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Both fields print as null when unset.
        builder.append("StatusDetail [statusCode=").append(statusCode).append(", statusMsg=").append(statusMsg).append("]");
        return builder.toString();
    }
}
