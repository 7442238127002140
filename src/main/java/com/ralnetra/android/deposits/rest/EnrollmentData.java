/*
 * Carries a member's enrollment state, deposit limit and fee settings between components as a
 * Parcel. writeToParcel and the Parcel constructor mirror each other field by field. Booleans
 * travel as 1/0 ints and the member type is nested through writeParcelable. The nullable
 * isFeeApplicable travels as a string so that its unset state survives the trip.
 */
package com.ralnetra.android.deposits.rest;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralnetra.android.model.MemberType;

public class EnrollmentData implements Parcelable
{
    public boolean isEnrolled = false;
    public MemberType memberAccountType = null;
    public double depositLimitAmount = 0;
    /**
     * Three-state flag: null means not known, which is kept apart from true and false, so it is a
     * Boolean and not a boolean.
     */
    public Boolean isFeeApplicable = null;
    public double feeAmount = 0;
    public boolean isUpdateFee = false;
    public boolean isUpdateTerms = false;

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

        dest.writeInt( isEnrolled ? 1 : 0 );
        dest.writeParcelable( memberAccountType, flags );
        dest.writeDouble( depositLimitAmount );
        // Null is written as a null string so the reader can tell unset apart from false, while
        // true and false are written as their text.
        dest.writeString( isFeeApplicable != null ? isFeeApplicable.toString() : null );
        dest.writeDouble( feeAmount );
        dest.writeInt( isUpdateFee ? 1 : 0 );
        dest.writeInt( isUpdateTerms ? 1 : 0 );
    }

    public static final Parcelable.Creator<EnrollmentData> CREATOR = new Parcelable.Creator<EnrollmentData>() {
        @Override
        public EnrollmentData createFromParcel( Parcel source ) {
            return new EnrollmentData( source );
        }

        @Override
        public EnrollmentData[] newArray( int size ) {
            return new EnrollmentData[size];
        }
    };

    public EnrollmentData() {}

    public EnrollmentData( Parcel source ) {
        isEnrolled = ((source.readInt() == 1) ? true : false);
        // readParcelable gives back null when null was written, matching a null memberAccountType
        // on the writing side.
        memberAccountType = source.readParcelable( MemberType.class.getClassLoader() );
        depositLimitAmount = source.readDouble();
        String isFeeApplicableString = source.readString();
        // An empty or null string restores null. Otherwise parseBoolean gives true only for the
        // text true, ignoring case, so a value such as yes becomes false.
        isFeeApplicable = (!TextUtils.isEmpty( isFeeApplicableString ) ? Boolean.parseBoolean( isFeeApplicableString ) : null);
        feeAmount = source.readDouble();
        isUpdateFee = ((source.readInt() == 1) ? true : false);
        isUpdateTerms = ((source.readInt() == 1) ? true : false);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append( "Data [isEnrolled=" ).append( isEnrolled )
            .append( ", memberAccountType=" ).append( memberAccountType )
            .append( ", depositLimitAmount=" ).append( depositLimitAmount )
            .append( ", isFeeApplicable=" ).append( isFeeApplicable )
            .append( ", feeAmount=" ).append( feeAmount )
            .append( ", isUpdateFee=" ).append( isUpdateFee )
            .append( ", isUpdateTerms=" ).append( isUpdateTerms )
            .append( "]" );

        return sb.toString();
    }
}
