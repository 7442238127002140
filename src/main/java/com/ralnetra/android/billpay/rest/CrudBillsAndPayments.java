/*
 * Bundles a refresh flag, two date ranges, a list of e-bills and a list of pending payments, and
 * parcels them as one unit. The two arrays are written as typed arrays and rebuilt through
 * Ebill.CREATOR and Payment.CREATOR, so each element type handles its own parceling.
 */
package com.ralnetra.android.billpay.rest;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class CrudBillsAndPayments implements Parcelable {

	public boolean refreshCompleted = false;
	
	public String eBillStartDate = null;
	
	public String eBillEndDate = null;
	
	public String pendingStartDate = null;
	
	public String pendingEndDate = null;
	
	/**
	 * Fresh instances start with empty arrays, not null.
	 */
	public Ebill[] eBills = new Ebill[0];
	
	public Payment[] pendingPayments = new Payment[0];
	
	public CrudBillsAndPayments() {
		
	}
	
	/**
	 * Reads in the same order as writeToParcel: the flag, the four date strings, then the two
	 * typed arrays. Only 1 makes refreshCompleted true.
	 */
	public CrudBillsAndPayments(Parcel source) {
		refreshCompleted = (1 == source.readInt());
		eBillStartDate = source.readString();
		eBillEndDate = source.readString();
		pendingStartDate = source.readString();
		pendingEndDate = source.readString();
		// createTypedArray returns null when a null array was written, so these fields can be null
		// after a round trip.
		eBills = source.createTypedArray(Ebill.CREATOR);
		pendingPayments = source.createTypedArray(Payment.CREATOR);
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
		dest.writeInt((refreshCompleted) ? 1 : 0);
		dest.writeString(eBillStartDate);
		dest.writeString(eBillEndDate);
		dest.writeString(pendingStartDate);
		dest.writeString(pendingEndDate);
		dest.writeTypedArray(eBills, flags);
		dest.writeTypedArray(pendingPayments, flags);
	}
	
	public static final Parcelable.Creator<CrudBillsAndPayments> CREATOR = new Parcelable.Creator<CrudBillsAndPayments>() {
		
		@Override
		public CrudBillsAndPayments createFromParcel(Parcel source) {
			return new CrudBillsAndPayments(source);
		}
		
		@Override
		public CrudBillsAndPayments[] newArray(int size) {
			return new CrudBillsAndPayments[size];
		}
	};

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("BillsAndPayments [refreshCompleted=");
		builder.append(refreshCompleted);
		builder.append(", eBillStartDate=");
		builder.append(eBillStartDate);
		builder.append(", eBillEndDate=");
		builder.append(eBillEndDate);
		builder.append(", pendingStartDate=");
		builder.append(pendingStartDate);
		builder.append(", pendingEndDate=");
		builder.append(pendingEndDate);
		builder.append(", eBills=");
		// Arrays.toString uses each element's toString, so the nested Ebill output, including its
		// billerDetail, ends up in this string.
		builder.append(Arrays.toString(eBills));
		builder.append(", pendingPayments=");
		builder.append(Arrays.toString(pendingPayments));
		builder.append(", toString()=");
		// With no declared superclass, this is Object's class-name-and-hash form.
		builder.append(super.toString());
		builder.append("]");
		return builder.toString();
	}

	
	
}
