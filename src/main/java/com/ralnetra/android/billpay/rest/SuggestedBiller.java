package com.ralnetra.android.billpay.rest;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A company biller the service suggests or finds by name, to be added with its merchantNum.
 */
public class SuggestedBiller implements Parcelable {

	public String billerName = null;

	public int merchantNum = 0;

	/**
	 * True when the biller needs the member's ZIP code to be added.
	 */
	public boolean isZipRequired = false;

	public SuggestedBiller() {

	}

	/**
	 * Reads in writeToParcel's order.
	 */
	public SuggestedBiller(Parcel source) {
		billerName = source.readString();
		merchantNum = source.readInt();
		isZipRequired = source.readInt() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(billerName);
		dest.writeInt(merchantNum);
		dest.writeInt(isZipRequired ? 1 : 0);
	}

	public static final Parcelable.Creator<SuggestedBiller> CREATOR = new Parcelable.Creator<SuggestedBiller>() {

		@Override
		public SuggestedBiller createFromParcel(Parcel source) {
			return new SuggestedBiller(source);
		}

		@Override
		public SuggestedBiller[] newArray(int size) {
			return new SuggestedBiller[size];
		}
	};

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("SuggestedBiller [billerName=");
		builder.append(billerName);
		builder.append(", merchantNum=");
		builder.append(merchantNum);
		builder.append(", isZipRequired=");
		builder.append(isZipRequired);
		builder.append("]");
		return builder.toString();
	}
}
