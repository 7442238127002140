package com.ralnetra.android.creditcard.rest;

import android.os.Parcel;
import android.os.Parcelable;

/** The role of a person on a credit card application. Parcelled by constant name. */
public enum ApplicantType implements Parcelable {
    /** A co-applicant. */
    C;

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    public static final Parcelable.Creator<ApplicantType> CREATOR = new Parcelable.Creator<ApplicantType>() {
        public ApplicantType createFromParcel(Parcel source) {
            return Enum.valueOf(ApplicantType.class, source.readString());
        }

        public ApplicantType[] newArray(int size) {
            return new ApplicantType[size];
        }
    };
}
