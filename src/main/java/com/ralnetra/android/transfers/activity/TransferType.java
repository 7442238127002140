/*
 * Lists the account-selection and transfer kinds passed between screens and makes them Parcelable
 * by writing the constant's name, which CREATOR turns back with valueOf.
 */
package com.ralnetra.android.transfers.activity;

import android.os.Parcel;
import android.os.Parcelable;

public enum TransferType implements Parcelable {
    FROM, TO, PAYMENT, PAYMENT_MORTGAGE, TRANSFER, BILLPAY, M2MTRANSFER, ACHTRANSFER, TRANSFER_EDIT;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }
    
    public static final Parcelable.Creator<TransferType> CREATOR
            = new Parcelable.Creator<TransferType>() {
        @Override
        public TransferType createFromParcel(Parcel in) {
            // A name that matches no constant makes valueOf throw IllegalArgumentException.
            return TransferType.valueOf(in.readString());
        }

        @Override
        public TransferType[] newArray(int size) {
            return new TransferType[size];
        }
    };
}
