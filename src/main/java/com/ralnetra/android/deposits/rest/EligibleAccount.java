/*
 * Extends an Account with two fee flags and parcels them after whatever the Account part writes.
 * Both the Parcel constructor and writeToParcel call the superclass first, so the two flag ints
 * follow the Account data in the same order on both sides.
 */
package com.ralnetra.android.deposits.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.model.Account;

public class EligibleAccount extends Account
{
    public EligibleAccount() {}

    /**
     * super(source) must read exactly what super.writeToParcel wrote, or the two flag reads below
     * pick up the wrong values.
     */
    public EligibleAccount( Parcel source ) {
        super( source );
        // Flags travel as ints, and only 1 reads back as true; any other value reads as false.
        this.feeSelected = ((source.readInt() == 1) ? true : false);
        this.isFeeEligible = ((source.readInt() == 1) ? true : false);
    }

    public boolean feeSelected = false;
    public boolean isFeeEligible = false;

    public static final Parcelable.Creator<EligibleAccount> CREATOR = new Parcelable.Creator<EligibleAccount>() {

        @Override
        public EligibleAccount createFromParcel( Parcel source ) {
            return new EligibleAccount( source );
        }

        @Override
        public EligibleAccount[] newArray( int size ) {
            return new EligibleAccount[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        // Superclass data goes first to match the constructor, which reads it first.
        super.writeToParcel( dest, flags );
        dest.writeInt( feeSelected ? 1 : 0 );
        dest.writeInt( isFeeEligible ? 1 : 0 );
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();

        sb.append( "EligibleAccount [feeSelected=" ).append( feeSelected )
            .append( ", isFeeEligible=" ).append( isFeeEligible )
            .append( ", toString()=" ).append( super.toString() ).append( "]" );
        return sb.toString();
    }

}
