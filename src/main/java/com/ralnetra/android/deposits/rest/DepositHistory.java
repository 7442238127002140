/*
 * Holds one deposit history record and moves it between Android components as a Parcel.
 * writeToParcel and the Parcel constructor must keep the same field order, because values are read
 * back by position with no tags. The nested Status enum is parceled by its constant name and
 * nested inside the record through writeParcelable and readParcelable. Amounts are doubles, and
 * the submitted and modified times are kept as the strings supplied.
 */
package com.ralnetra.android.deposits.rest;

import android.os.Parcel;
import android.os.Parcelable;

public class DepositHistory implements Parcelable
{
    public DepositHistory() {}

    /**
     * Deposit state that is parceled as its constant name, so renaming a constant stops any parcel
     * written under the old name from being read.
     */
    public enum Status implements Parcelable
    {
        Submitted,
        Approved,
        Declined;

        public static final Creator<Status> CREATOR = new Creator<Status>() {

            @Override
            public Status createFromParcel( Parcel source ) {
                // Enum.valueOf throws IllegalArgumentException when the name matches no constant,
                // so the string read here must be one that writeToParcel below produced.
                return Enum.valueOf( Status.class, source.readString() );
            }

            @Override
            public Status[] newArray( int size ) {
                return new Status[size];
            }
        };

        /* (non-Javadoc)
         * @see android.os.Parcelable#describeContents() */
        @Override
        public int describeContents() {
            return 0;
        }

        /* (non-Javadoc)
         * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int) */
        @Override
        public void writeToParcel( Parcel dest, int flags ) {
            // Only the name is written, so the constant's ordinal position does not matter when
            // the record is read back.
            dest.writeString( this.name() );

        }
    }

    public long depositId;
    public String accountName;
    public String accountType;
    public String accountNumber;
    public String description;
    public Status depositStatus;
    public String detailStatus;
    public String submittedDateTime;
    public String modifiedDateTime;
    public double amount;
    public double originalAmount;

    public static final Creator<DepositHistory> CREATOR = new Creator<DepositHistory>() {

        @Override
        public DepositHistory createFromParcel( Parcel source ) {
            return new DepositHistory( source );
        }

        @Override
        public DepositHistory[] newArray( int size ) {
            return new DepositHistory[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes: a long, four strings, the status, three
     * strings, then two doubles. Adding or moving a field on one side only shifts every later
     * read.
     */
    public DepositHistory( Parcel source ) {
        depositId = source.readLong();
        accountName = source.readString();
        accountType = source.readString();
        accountNumber = source.readString();
        description = source.readString();
        // The Status class loader lets readParcelable find the Status CREATOR, and a null status
        // written by writeParcelable comes back as null.
        depositStatus = source.readParcelable( Status.class.getClassLoader() );
        detailStatus = source.readString();
        submittedDateTime = source.readString();
        modifiedDateTime = source.readString();
        amount = source.readDouble();
        originalAmount = source.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        dest.writeLong( depositId );
        dest.writeString( accountName );
        dest.writeString( accountType );
        dest.writeString( accountNumber );
        dest.writeString( description );
        // Nests the enum with its own writeToParcel, which matches the readParcelable call in the
        // constructor.
        dest.writeParcelable( depositStatus, flags );
        dest.writeString( detailStatus );
        dest.writeString( submittedDateTime );
        dest.writeString( modifiedDateTime );
        dest.writeDouble( amount );
        dest.writeDouble( originalAmount );
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append( "Data [depositId=" ).append( depositId )
            .append( ", accountName=" ).append( accountName )
            .append( ", accountType=" ).append( accountType )
            .append( ", accountNumber=" ).append( accountNumber )
            .append( ", description=" ).append( description )
            .append( ", depositStatus=" ).append( depositStatus )
            .append( ", detailStatus=" ).append( detailStatus )
            .append( ", submittedDateTime=" ).append( submittedDateTime )
            .append( ", modifiedDateTime=" ).append( modifiedDateTime )
            .append( ", amount=" ).append( amount )
            .append( ", originalAmount=" ).append( originalAmount )
            .append( "]" );
        return sb.toString();
    }
}
