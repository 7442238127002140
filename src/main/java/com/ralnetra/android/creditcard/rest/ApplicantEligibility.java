/*
 * Parcelable holder for an applicant's ID, first and last name and applicant type, so the object
 * can be passed between Android components in an Intent or Bundle. The Parcel constructor reads
 * the fields in the same order that writeToParcel writes them, and CREATOR sends unparceling
 * through that constructor.
 */
package com.ralnetra.android.creditcard.rest;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds an applicant's identifying data and applicant type.
 */
public class ApplicantEligibility implements Parcelable {

	public String userID;
	public String userFirstName;
	public String userLastName;
	public ApplicantType applicantType;
	
	public ApplicantEligibility() {
	}
	
	/**
	 * Must read in exactly the order writeToParcel writes; moving a line on either side shifts
	 * every later field into the wrong slot.
	 */
	public ApplicantEligibility(Parcel in) {
		userID = in.readString();
		userFirstName = in.readString();
		userLastName = in.readString();
		// ApplicantType's class loader is passed so the nested Parcelable can be rebuilt.
		applicantType = in.readParcelable(ApplicantType.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userID);
		dest.writeString(userFirstName);
		dest.writeString(userLastName);
		dest.writeParcelable(applicantType, flags);
   	}

	public static final Parcelable.Creator<ApplicantEligibility> CREATOR = new Parcelable.Creator<ApplicantEligibility>() {
		
		@Override
		public ApplicantEligibility createFromParcel(Parcel source) {
			return new ApplicantEligibility(source);
		}

		@Override
		public ApplicantEligibility[] newArray(int size) {
			return new ApplicantEligibility[size];
		}
	};

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ApplicantEligibility [userID=");
		builder.append(userID);
		builder.append(", userFirstName=");
		builder.append(userFirstName);
		builder.append(", userLastName=");
		builder.append(userLastName);
		builder.append(", applicantType=");
		builder.append(applicantType);
		builder.append(", toString()=");
		// Because the class only implements Parcelable, this is Object.toString, which adds the
		// class name and identity hash code.
		builder.append(super.toString());
		builder.append("]");
		return builder.toString();
	}
}
