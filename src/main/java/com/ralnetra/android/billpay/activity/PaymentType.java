package com.ralnetra.android.billpay.activity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the payment form pays: an eBill, a pending payment being edited, or a plain biller.
 */
public enum PaymentType implements Parcelable {
	EBILL, PENDING, REGULARBILLER;

	/**
	 * Parcelled by name, so renaming a constant breaks reading a parcel that holds the old name.
	 */
	public static final Parcelable.Creator<PaymentType> CREATOR = new Parcelable.Creator<PaymentType>() {

		@Override
		public PaymentType createFromParcel(Parcel source) {
			return Enum.valueOf(PaymentType.class, source.readString());
		}

		@Override
		public PaymentType[] newArray(int size) {
			return new PaymentType[size];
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
