/*
 * Represents one electronic bill with its due date, amounts, balance, status and biller, and
 * parcels it together with the nested status and biller. The status enum parcels itself by
 * constant name and rebuilds the constant with Enum.valueOf. The biller goes through
 * BillerDetail's own parcel format. Reads and writes share one fixed order.
 */
package com.ralnetra.android.billpay.rest;

import android.os.Parcel;
import android.os.Parcelable;

public class Ebill implements Parcelable {

	public String eBillId = null;
	
	public String dueDate = null;
	
	public double amountDue = 0;
	
	public double minAmountDue = -1;
	
	public String dueDateText = null;
	
	public double balance = -1;
	
	public EbillStatusType eBillStatus = null;
	
	public BillerDetail billerDetail = null;
	
	public Ebill() {
		
	}
	
	/**
	 * Follows the writeToParcel order: strings and doubles interleaved as written, then the
	 * status, then the biller.
	 */
	public Ebill(Parcel source) {
		eBillId = source.readString();
		dueDate = source.readString();
		amountDue = source.readDouble();
		minAmountDue = source.readDouble();
		dueDateText = source.readString();
		balance = source.readDouble();
		// readParcelable uses this class loader to resolve EbillStatusType.CREATOR from the
		// written class name; a status written as null reads back as null.
		eBillStatus = source.readParcelable(EbillStatusType.class
				.getClassLoader());
		billerDetail = source.readParcelable(BillerDetail.class.getClassLoader());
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
		dest.writeString(eBillId);
		dest.writeString(dueDate);
		dest.writeDouble(amountDue);
		dest.writeDouble(minAmountDue);
		dest.writeString(dueDateText);
		dest.writeDouble(balance);
		dest.writeParcelable(eBillStatus, flags);
		dest.writeParcelable(billerDetail, flags);
	}
	
	public static final Parcelable.Creator<Ebill> CREATOR = new Parcelable.Creator<Ebill>() {
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public Ebill createFromParcel(Parcel source) {
			return new Ebill(source);
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public Ebill[] newArray(int size) {
			return new Ebill[size];
		}
	};
	
	/**
	 * Parcels by constant name, so reordering the constants keeps old parcels readable, but
	 * renaming a constant breaks them.
	 */
	public enum EbillStatusType implements Parcelable {
		Filed, Unpaid, Payment_Cancelled, Paid;
		public static final Parcelable.Creator<EbillStatusType> CREATOR = new Parcelable.Creator<EbillStatusType>() {

			@Override
			public EbillStatusType createFromParcel(Parcel source) {
				// valueOf throws IllegalArgumentException for a name that is not one of the four
				// constants, such as "Pending".
				return Enum.valueOf(EbillStatusType.class, source.readString());
			}

			@Override
			public EbillStatusType[] newArray(int size) {
				return new EbillStatusType[size];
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

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Ebill [eBillId=");
		builder.append(eBillId);
		builder.append(", dueDate=");
		builder.append(dueDate);
		builder.append(", amountDue=");
		builder.append(amountDue);
		builder.append(", minAmountDue=");
		builder.append(minAmountDue);
		builder.append(", dueDateText=");
		builder.append(dueDateText);
		builder.append(", balance=");
		builder.append(balance);
		builder.append(", eBillStatus=");
		builder.append(eBillStatus);
		builder.append(", billerDetail=");
		// Appends the full BillerDetail toString, which includes the biller's account number.
		builder.append(billerDetail);
		builder.append(", toString()=");
		builder.append(super.toString());
		builder.append("]");
		return builder.toString();
	}
	
	

}
