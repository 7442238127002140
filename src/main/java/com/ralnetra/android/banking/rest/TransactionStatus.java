package com.ralnetra.android.banking.rest;

import android.os.Parcel;
import android.os.Parcelable;

/** The state of a scheduled transaction or transfer. Parcelled by constant name. */
public enum TransactionStatus implements Parcelable {
    /** Being processed; it can no longer be changed. */
    InProcess,
    /** Waiting for its date; it can still be changed or cancelled. */
    Pending;

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    public static final Parcelable.Creator<TransactionStatus> CREATOR = new Parcelable.Creator<TransactionStatus>() {
        public TransactionStatus createFromParcel(Parcel source) {
            return Enum.valueOf(TransactionStatus.class, source.readString());
        }

        public TransactionStatus[] newArray(int size) {
            return new TransactionStatus[size];
        }
    };
}
