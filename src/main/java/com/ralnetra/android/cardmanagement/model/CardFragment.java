/*
 * Enum of card management steps that travels in a Parcel as its constant name and is rebuilt by
 * looking that name up.
 */
package com.ralnetra.android.cardmanagement.model;

import android.os.Parcel;
import android.os.Parcelable;

public enum CardFragment implements Parcelable {

	ADDRESS, CARD_SELECTION, CARD_ACCOUNT_SELECTION,PIN_MANAGER,PIN_EDITOR, SHIPPING_MANAGER, SHIPPING_PAYMENT, CONFIRM, CONFIRMATION;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name());

	}

	public static final Parcelable.Creator<CardFragment> CREATOR = new Parcelable.Creator<CardFragment>() {
		@Override
		public CardFragment createFromParcel(Parcel source) {
			// valueOf is case-sensitive and throws IllegalArgumentException for any name that
			// matches no constant.
			return valueOf(source.readString());
		}

		@Override
		public CardFragment[] newArray(int size) {
			return new CardFragment[size];
		}
	};
}
