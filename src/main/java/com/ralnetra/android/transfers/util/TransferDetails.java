/*
 * Collects the choices made while setting up a transfer: source and destination accounts, date,
 * amount and its type, frequency, transfer type and up to two payment days. It is a Parcelable so
 * the whole set can be passed between Android components. writeToParcel and the Parcel constructor
 * must handle the fields in the same order.
 */
package com.ralnetra.android.transfers.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.banking.rest.TransAmountType;
import com.ralnetra.android.model.Account;
import com.ralnetra.android.transfers.activity.TransferType;
import com.ralnetra.android.transfers.rest.TransferFrequency;

import java.util.Date;

public class TransferDetails implements Parcelable {

    /**
     * Zero marks a payment day that has not been chosen; both payment-day fields start with it.
     */
    public static int PAYMENT_DAY_NO_VALUE = 0;

    /**
     * Default values for the first and second payment day.
     */
    public static int PAYMENT_DAY_1_DEFAULT_VALUE = 1;

    public static int PAYMENT_DAY_2_DEFAULT_VALUE = 15;

    public Account fromAccount = null;

    public Account toAccount = null;

    /**
     * Starts at the moment the object is constructed.
     */
    public Date date = new Date();

    public TransAmountType transAmountType = null;

    public TransferFrequency transferFrequency = null;

    public TransferType transferType = null;

    public double amount = 0;

    public int paymentDay1 = PAYMENT_DAY_NO_VALUE;

    public int paymentDay2 = PAYMENT_DAY_NO_VALUE;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(this.fromAccount, flags);
        dest.writeParcelable(this.toAccount, flags);
        // The date is flattened to its epoch milliseconds and rebuilt with new Date in the Parcel
        // constructor.
        dest.writeLong(this.date.getTime());
        dest.writeParcelable(this.transAmountType, flags);
        dest.writeParcelable(this.transferFrequency, flags);
        dest.writeParcelable(this.transferType, flags);
        dest.writeDouble(this.amount);
        dest.writeInt(this.paymentDay1);
        dest.writeInt(this.paymentDay2);
    }

    public static final Parcelable.Creator<TransferDetails> CREATOR = new Parcelable.Creator<TransferDetails>() {

        @Override
        public TransferDetails createFromParcel(final Parcel source) {
            return new TransferDetails(source);
        }

        @Override
        public TransferDetails[] newArray(final int size) {
            return new TransferDetails[size];
        }
    };

    public TransferDetails() {
        super();
    }

    /**
     * Reads back in writeToParcel's order. Nested values use their own class loader so that their
     * CREATOR can be found.
     */
    public TransferDetails(final Parcel in) {
        super();
        this.fromAccount = in.readParcelable(Account.class.getClassLoader());
        this.toAccount = in.readParcelable(Account.class.getClassLoader());
        this.date = new Date(in.readLong());
        this.transAmountType = in.readParcelable(TransAmountType.class.getClassLoader());
        this.transferFrequency = in.readParcelable(TransferFrequency.class.getClassLoader());
        this.transferType = in.readParcelable(TransferType.class.getClassLoader());
        this.amount = in.readDouble();
        this.paymentDay1 = in.readInt();
        this.paymentDay2 = in.readInt();
    }
}
