package com.ralnetra.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Whose account a transfer account is: another member's or one at another institution (ACH). Parcelled by constant name.
 */
public enum AccountType implements Parcelable {
    Member, ACH;

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    public static final Parcelable.Creator<AccountType> CREATOR = new Parcelable.Creator<AccountType>() {
        public AccountType createFromParcel(Parcel source) {
            return Enum.valueOf(AccountType.class, source.readString());
        }

        public AccountType[] newArray(int size) {
            return new AccountType[size];
        }
    };
}
