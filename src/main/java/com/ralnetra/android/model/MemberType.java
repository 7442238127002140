package com.ralnetra.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The member's type as the login reply gives it: personal, business or association. Parcelled by constant name.
 */
public enum MemberType implements Parcelable {
    P, B, A;

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    public static final Parcelable.Creator<MemberType> CREATOR = new Parcelable.Creator<MemberType>() {
        public MemberType createFromParcel(Parcel source) {
            return Enum.valueOf(MemberType.class, source.readString());
        }

        public MemberType[] newArray(int size) {
            return new MemberType[size];
        }
    };
}
