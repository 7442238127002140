/*
 * Carries one payment: source bank account id, transaction id, amount, payment date, e-bill and
 * biller ids, and a memo. It parcels these field by field. Reading and writing follow the same
 * seven-step order, with the amount as a double between transId and paymentDate.
 */
package com.ralnetra.android.billpay.rest;

import android.os.Parcel;
import android.os.Parcelable;

public class CrudPayment implements Parcelable {
	
	/**
	 * A field left at its null default is written as a null string and reads back as null.
	 */
	public String bankAccountId = null;
	
	public String transId = null;
	
	/**
	 * Parceled with writeDouble and readDouble, so the exact double value round-trips.
	 */
	public double amount = 0;
	
	public String paymentDate = null;
	
	public String eBillId = null;
	
	public String billerId = null;
	
	public String paymentMemo = null;
	
	public CrudPayment() {
		
	}
	
	/**
	 * Must mirror writeToParcel; any change to the order or type of a write needs the same change
	 * here.
	 */
	public CrudPayment(Parcel source) {
		bankAccountId = source.readString();
		transId = source.readString();
		amount = source.readDouble();
		paymentDate = source.readString();
		eBillId = source.readString();
		billerId = source.readString();
		paymentMemo = source.readString();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(bankAccountId);
		dest.writeString(transId);
		dest.writeDouble(amount);
		dest.writeString(paymentDate);
		dest.writeString(eBillId);
		dest.writeString(billerId);
		dest.writeString(paymentMemo);

	}
	
	public static final Parcelable.Creator<CrudPayment> CREATOR = new Parcelable.Creator<CrudPayment>() {
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public CrudPayment createFromParcel(Parcel source) {
			return new CrudPayment(source);
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public CrudPayment[] newArray(int size) {
			return new CrudPayment[size];
		}
	};
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Payment [bankAccountId=");
		builder.append(bankAccountId);
		builder.append(", transId=");
		builder.append(transId);
		builder.append(", amount=");
		builder.append(amount);
		builder.append(", paymentDate=");
		builder.append(paymentDate);
		builder.append(", eBillId=");
		builder.append(eBillId);
		builder.append(", billerId=");
		builder.append(billerId);
		builder.append(", paymentMemo=");
		builder.append(paymentMemo);
		builder.append("]");
		return builder.toString();
	}

}
