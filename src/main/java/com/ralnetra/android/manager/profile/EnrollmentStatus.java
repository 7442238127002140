/*
 * Enumerates the enrollment states the profile tracks for features such as bill pay and mobile
 * deposits, and lets each state be written to and read from a Parcel.
 */
package com.ralnetra.android.manager.profile;

import android.os.Parcel;
import android.os.Parcelable;

public enum EnrollmentStatus implements Parcelable {
	UNCHECKED,
	ENROLLED,
	NOT_ENROLLED,
	NOT_ELIGIBLE,
	ENROLLED_NO_LONGER_ELIGIBLE;

	/**
	 * Reads the constant back by name, so renaming a constant breaks parcels written under the old
	 * name; an unknown name makes valueOf throw IllegalArgumentException.
	 */
	public static final Parcelable.Creator<EnrollmentStatus> CREATOR =
		new Parcelable.Creator<EnrollmentStatus>() {
		public EnrollmentStatus createFromParcel(Parcel in) {
			return Enum.valueOf(EnrollmentStatus.class, in.readString());
		}
		public EnrollmentStatus[] newArray(int size) {
			return new EnrollmentStatus[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name());
	}

}
