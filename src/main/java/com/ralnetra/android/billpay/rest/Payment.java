package com.ralnetra.android.billpay.rest;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A scheduled or past bill payment as the service lists it. Payments sort by paymentDate.
 */
public class Payment implements Parcelable, Comparable<Payment> {

	public double amount = 0;

	/**
	 * The date as yyyy-MM-dd, so the string order is the date order.
	 */
	public String paymentDate = null;

	public BankAccount bankAccount = null;

	public BillerDetail biller = null;

	public String transId = null;

	public String eBillId = null;

	public String confirmationNum = null;

	public boolean isEBill = false;

	public boolean isAutoRecurring = false;

	public Status paymentStatus = null;

	public Payment() {

	}

	/**
	 * Reads in writeToParcel's order. The parcelable fields come back null if null was written.
	 */
	public Payment(Parcel source) {
		amount = source.readDouble();
		paymentDate = source.readString();
		bankAccount = source.readParcelable(BankAccount.class.getClassLoader());
		biller = source.readParcelable(BillerDetail.class.getClassLoader());
		transId = source.readString();
		eBillId = source.readString();
		confirmationNum = source.readString();
		isEBill = source.readInt() == 1;
		isAutoRecurring = source.readInt() == 1;
		paymentStatus = source.readParcelable(Status.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(amount);
		dest.writeString(paymentDate);
		dest.writeParcelable(bankAccount, flags);
		dest.writeParcelable(biller, flags);
		dest.writeString(transId);
		dest.writeString(eBillId);
		dest.writeString(confirmationNum);
		dest.writeInt(isEBill ? 1 : 0);
		dest.writeInt(isAutoRecurring ? 1 : 0);
		dest.writeParcelable(paymentStatus, flags);
	}

	public static final Parcelable.Creator<Payment> CREATOR = new Parcelable.Creator<Payment>() {

		@Override
		public Payment createFromParcel(Parcel source) {
			return new Payment(source);
		}

		@Override
		public Payment[] newArray(int size) {
			return new Payment[size];
		}
	};

	/**
	 * Orders by paymentDate, earliest first, so the calendar can group a sorted array by date.
	 * Both dates must be non-null.
	 */
	@Override
	public int compareTo(Payment another) {
		return this.paymentDate.compareTo(another.paymentDate);
	}

	/**
	 * The state of a payment. The constant names are the service's words and are shown to the
	 * user as they are. Parcelled by name.
	 */
	public enum Status implements Parcelable {
		InProcess, Pending, Processed, Filed, Cancelled, Unapproved;

		public static final Parcelable.Creator<Status> CREATOR = new Parcelable.Creator<Status>() {

			@Override
			public Status createFromParcel(Parcel source) {
				return Enum.valueOf(Status.class, source.readString());
			}

			@Override
			public Status[] newArray(int size) {
				return new Status[size];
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
		builder.append("Payment [amount=");
		builder.append(amount);
		builder.append(", paymentDate=");
		builder.append(paymentDate);
		builder.append(", bankAccount=");
		builder.append(bankAccount);
		builder.append(", biller=");
		builder.append(biller);
		builder.append(", transId=");
		builder.append(transId);
		builder.append(", eBillId=");
		builder.append(eBillId);
		builder.append(", confirmationNum=");
		builder.append(confirmationNum);
		builder.append(", isEBill=");
		builder.append(isEBill);
		builder.append(", isAutoRecurring=");
		builder.append(isAutoRecurring);
		builder.append(", paymentStatus=");
		builder.append(paymentStatus);
		builder.append("]");
		return builder.toString();
	}
}
