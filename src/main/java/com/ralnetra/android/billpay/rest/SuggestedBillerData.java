/*
 * Bundles suggested billers, status details and category names, and parcels them as three arrays.
 * Element types parcel themselves through their CREATORs, while the categories go through Parcel's
 * string-array support.
 */
package com.ralnetra.android.billpay.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.StatusDetail;

import java.util.Arrays;

public class SuggestedBillerData implements Parcelable {

	public SuggestedBiller[] billers = new SuggestedBiller[0];

	public String[] billerCategories = new String[0];

	/**
	 * Uses C-style brackets but is an ordinary StatusDetail array like the other two fields.
	 */
	public StatusDetail statusDetails[] = new StatusDetail[0];

	public SuggestedBillerData() {

	}

	/**
	 * Reads billers, then status details, then categories, which matches writeToParcel even though
	 * the fields are declared in a different order.
	 */
	public SuggestedBillerData(Parcel source) {
		billers = source.createTypedArray(SuggestedBiller.CREATOR);
		statusDetails = source.createTypedArray(StatusDetail.CREATOR);
		// createStringArray returns null if a null array was written, replacing the empty default.
		billerCategories = source.createStringArray();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedArray(billers, flags);
		dest.writeTypedArray(statusDetails, flags);
		dest.writeStringArray(billerCategories);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Data [biller = ");
		builder.append(Arrays.toString(billers));
		builder.append(", Status Details= ");
		builder.append(Arrays.toString(statusDetails));
		builder.append(", biller categories = ");
		builder.append(Arrays.toString(billerCategories));
		builder.append(", toString()=");
		builder.append(super.toString());
		builder.append("]");
		return builder.toString();
	}

	public static final Parcelable.Creator<SuggestedBillerData> CREATOR = new Parcelable.Creator<SuggestedBillerData>() {

		@Override
		public SuggestedBillerData createFromParcel(Parcel source) {
			return new SuggestedBillerData(source);
		}

		@Override
		public SuggestedBillerData[] newArray(int size) {
			return new SuggestedBillerData[size];
		}
	};

}
