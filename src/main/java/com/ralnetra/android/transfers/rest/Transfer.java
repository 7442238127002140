/*
 * Holds one transfer as the REST layer describes it: its type, id, dates, recurrence settings,
 * amount and status, plus id, name, nickname, product group and number for both the source and the
 * destination account. The object moves between Android components as a Parcelable. writeToParcel
 * flattens the fields, and the Parcel constructor, reached through CREATOR, reads them back in the
 * same order. The getters turn the flat account fields into display names and into Account objects
 * for code that works with accounts.
 */
package com.ralnetra.android.transfers.rest;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralnetra.android.banking.rest.TransAmountType;
import com.ralnetra.android.banking.rest.TransactionStatus;
import com.ralnetra.android.banking.rest.TransactionType;
import com.ralnetra.android.model.Account;
import com.ralnetra.android.model.ProductGroup;

public class Transfer implements Parcelable {

    public TransactionType transType;

    public String transId;

    public String transDate;

    public String startDate;

    /**
     * Sent through a parcel as the int 1 for true or 0 for false.
     */
    public boolean transRecurring;

    public TransferFrequency transFreq;

    public int everyXDays;

    /**
     * Boxed Double in memory, but the parcel stores it with writeDouble and reads it back with
     * readDouble as a primitive double.
     */
    public Double transAmt;

    public TransAmountType transAmtType;

    public String dayMonth1;

    public String dayMonth2;

    public TransactionStatus transStatus;

    public String fromAccountId;

    public String fromAccountName;

    public String fromNickname;

    public ProductGroup fromProductGroup;

    public String fromAccountNumber;

    public String toAccountId;

    public String toAccountName;

    public String toNickname;

    public ProductGroup toProductGroup;

    public String toAccountNumber;

    /**
     * Lets Android rebuild Transfer objects, and arrays of them, from a parcel; createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<Transfer> CREATOR = new Parcelable.Creator<Transfer>() {
        @Override
        public Transfer createFromParcel(final Parcel in) {
            return new Transfer(in);
        }

        @Override
        public Transfer[] newArray(final int size) {
            return new Transfer[size];
        }
    };

    /**
     * Leaves every field at its Java default, for code that fills the public fields directly.
     */
    public Transfer() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A parcel carries no field
     * names, so changing one method without the other shifts every later value into the wrong
     * field. Each nested Parcelable is read with its own class loader so that its CREATOR can be
     * found.
     */
    public Transfer(final Parcel in) {
        this.transType = in.readParcelable(TransactionType.class.getClassLoader());
        this.transId = in.readString();
        this.transDate = in.readString();
        this.startDate = in.readString();
        // Any value other than 1 becomes false, matching the 1/0 encoding used when writing.
        this.transRecurring = in.readInt() == 1;
        this.transFreq = in.readParcelable(TransferFrequency.class.getClassLoader());
        this.everyXDays = in.readInt();
        this.transAmt = in.readDouble();
        this.transAmtType = in.readParcelable(TransAmountType.class.getClassLoader());
        this.dayMonth1 = in.readString();
        this.dayMonth2 = in.readString();
        this.transStatus = in.readParcelable(TransactionStatus.class.getClassLoader());
        this.fromAccountId = in.readString();
        this.fromAccountName = in.readString();
        this.fromNickname = in.readString();
        this.fromProductGroup = in.readParcelable(ProductGroup.class.getClassLoader());
        this.fromAccountNumber = in.readString();
        this.toAccountId = in.readString();
        this.toAccountName = in.readString();
        this.toNickname = in.readString();
        this.toProductGroup = in.readParcelable(ProductGroup.class.getClassLoader());
        this.toAccountNumber = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // This write order is the contract with the Parcel constructor. A new field must be added
        // at the same position in both methods.
        dest.writeParcelable(this.transType, flags);
        dest.writeString(this.transId);
        dest.writeString(this.transDate);
        dest.writeString(this.startDate);
        dest.writeInt(this.transRecurring ? 1 : 0);
        dest.writeParcelable(this.transFreq, flags);
        dest.writeInt(this.everyXDays);
        dest.writeDouble(this.transAmt);
        dest.writeParcelable(this.transAmtType, flags);
        dest.writeString(this.dayMonth1);
        dest.writeString(this.dayMonth2);
        dest.writeParcelable(this.transStatus, flags);
        dest.writeString(this.fromAccountId);
        dest.writeString(this.fromAccountName);
        dest.writeString(this.fromNickname);
        dest.writeParcelable(this.fromProductGroup, flags);
        dest.writeString(this.fromAccountNumber);
        dest.writeString(this.toAccountId);
        dest.writeString(this.toAccountName);
        dest.writeString(this.toNickname);
        dest.writeParcelable(this.toProductGroup, flags);
        dest.writeString(this.toAccountNumber);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Lists every field and ends with Object's own toString, which adds the class name and
        // hash code.
        sb.append("Transfer [transType=").append(this.transType).append(", transId=").append(this.transId)
            .append(", transDate=").append(this.transDate).append(", startDate=").append(this.startDate)
            .append(", transRecurring=").append(this.transRecurring).append(", transFreq=")
            .append(this.transFreq).append(", everyXDays=").append(this.everyXDays).append(", transAmt=")
            .append(this.transAmt).append(", transAmtType=").append(this.transAmtType).append(", dayMonth1=")
            .append(this.dayMonth1).append(", dayMonth2=").append(this.dayMonth2).append(", transStatus=")
            .append(this.transStatus).append(", fromAccountId=").append(this.fromAccountId)
            .append(", fromAccountName=").append(this.fromAccountName).append(", fromNickname=")
            .append(this.fromNickname).append(", fromProductGroup=").append(this.fromProductGroup)
            .append(", fromAccountNumber=").append(this.fromAccountNumber).append(", toAccountId=")
            .append(this.toAccountId).append(", toAccountName=").append(this.toAccountName)
            .append(", toNickname=").append(this.toNickname).append(", toProductGroup=")
            .append(this.toProductGroup).append(", toAccountNumber=").append(this.toAccountNumber)
            .append(", toString()=").append(super.toString()).append("]");
        return sb.toString();
    }

    /**
     * This uses the nickname if it exists.
     */
    public String getFromAccountName() {
        // TextUtils.isEmpty treats both null and an empty string as missing. For example, a
        // nickname of "" falls back to fromAccountName, which may itself be null.
        return !TextUtils.isEmpty(this.fromNickname) ? this.fromNickname : this.fromAccountName;
    }

    /**
     * This uses the nickname if it exists.
     */
    public String getToAccountName() {
        // Same rule as getFromAccountName, applied to the destination fields.
        return !TextUtils.isEmpty(this.toNickname) ? this.toNickname : this.toAccountName;
    }

    /**
     * This returns an account for this transfer's "from account". The object will
     * only include the id, name, nickname, product group and account number
     * known to this transfer.
     *
     * @return The from account for this transfer
     */
    public Account getFromAccount() {
        // A new Account is built on every call, so reassigning its fields does not change this
        // transfer. The stored account name goes into productName.
        final Account account = new Account();
        account.accountId = this.fromAccountId;
        account.productName = this.fromAccountName;
        account.nickname = this.fromNickname;
        account.productGroup = this.fromProductGroup;
        account.accountNumber = this.fromAccountNumber;
        return account;
    }

    /**
     * This returns an account for this transfer's "to account". The object will
     * only include the id, name, nickname, product group and account number
     * known to this transfer.
     *
     * @return The to account for this transfer
     */
    public Account getToAccount() {
        // Mirrors getFromAccount using the destination fields.
        final Account account = new Account();
        account.accountId = this.toAccountId;
        account.productName = this.toAccountName;
        account.nickname = this.toNickname;
        account.productGroup = this.toProductGroup;
        account.accountNumber = this.toAccountNumber;
        return account;
    }

}
