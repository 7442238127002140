package com.ralnetra.android.banking.rest;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Whether a scheduled amount is credited to or debited from the account. Parcelled by constant
 * name.
 */
public enum AmountType implements Parcelable {
    Credit,
    Debit;

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    public static final Parcelable.Creator<AmountType> CREATOR = new Parcelable.Creator<AmountType>() {
        public AmountType createFromParcel(Parcel source) {
            return Enum.valueOf(AmountType.class, source.readString());
        }

        public AmountType[] newArray(int size) {
            return new AmountType[size];
        }
    };
}
