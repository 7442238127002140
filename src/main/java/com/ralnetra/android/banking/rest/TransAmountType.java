package com.ralnetra.android.banking.rest;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a payment amount is chosen: F a fixed amount, M the minimum payment due, S the statement
 * balance. Parcelled by constant name.
 */
public enum TransAmountType implements Parcelable {
    /** A fixed amount. */
    F,
    /** The minimum payment due. */
    M,
    /** The statement balance. */
    S;

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    public static final Parcelable.Creator<TransAmountType> CREATOR = new Parcelable.Creator<TransAmountType>() {
        public TransAmountType createFromParcel(Parcel source) {
            return Enum.valueOf(TransAmountType.class, source.readString());
        }

        public TransAmountType[] newArray(int size) {
            return new TransAmountType[size];
        }
    };
}
