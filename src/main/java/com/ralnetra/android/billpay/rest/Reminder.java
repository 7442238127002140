/*
 * Holds one reminder tied to a biller: an e-bill id, a due date, an amount and a type that marks
 * it as an e-bill or a payment reminder. It parcels the nested biller and the type enum through
 * their own CREATORs. The enum uses the same name-based scheme as Ebill's status.
 */
package com.ralnetra.android.billpay.rest;

import android.os.Parcel;
import android.os.Parcelable;

public class Reminder implements Parcelable {

	public BillerDetail biller = null;
	
	public String eBillId = null;
	
	public String dueDate = null;
	
	public double amountDue = 0;
	
	public ReminderType reminderType = null;
	
	public Reminder() {
		
	}
	
	/**
	 * Mirrors writeToParcel: the biller first, then the e-bill id, due date and amount, then the
	 * type. A null biller or type written on the other side reads back as null.
	 */
	public Reminder(Parcel source) {
		biller = source.readParcelable(BillerDetail.class.getClassLoader());
		eBillId = source.readString();
		dueDate = source.readString();
		amountDue = source.readDouble();
		reminderType = source.readParcelable(ReminderType.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(biller, flags);
		dest.writeString(eBillId);
		dest.writeString(dueDate);
		dest.writeDouble(amountDue);
		dest.writeParcelable(reminderType, flags);
	}
	
	public static final Parcelable.Creator<Reminder> CREATOR = new Parcelable.Creator<Reminder>() {
		
		@Override
		public Reminder createFromParcel(Parcel source) {
			return new Reminder(source);
		}
		
		@Override
		public Reminder[] newArray(int size) {
			return new Reminder[size];
		}
	};
	
	/**
	 * Written as its constant name and restored with Enum.valueOf. Renaming EBill or Payment
	 * changes what is written, and an unknown name throws IllegalArgumentException on read.
	 */
	public enum ReminderType implements Parcelable {
		EBill, Payment;
		public static final Parcelable.Creator<ReminderType> CREATOR = new Parcelable.Creator<ReminderType>() {

			@Override
			public ReminderType createFromParcel(Parcel source) {
				return Enum.valueOf(ReminderType.class, source.readString());
			}

			@Override
			public ReminderType[] newArray(int size) {
				return new ReminderType[size];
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

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Reminder [biller=");
		// Nests the full BillerDetail toString inside this one.
		builder.append(biller);
		builder.append(", eBillId=");
		builder.append(eBillId);
		builder.append(", dueDate=");
		builder.append(dueDate);
		builder.append(", amountDue=");
		builder.append(amountDue);
		builder.append(", reminderType=");
		builder.append(reminderType);
		builder.append("]");
		return builder.toString();
	}
	
	

}
