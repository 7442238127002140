package com.ralnetra.android.tools.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable, so writeToParcel and the Parcel constructor must handle the fields in the same
 * order.
 */
public class Currency implements Parcelable {
    /*
     * Currency Reference Fields.
     */
    public final String currencyCode;
    public final String currencyCountry;
    public final String currencyName;
    public final String currencySymbol;
    /**
     * Stays 0.0 until setRate is called. writeToParcel unboxes it, so it must never be set to
     * null.
     */
    public Double rate = 0.0;

    /**
     * Constructor for creating a currency.
     *
     * @param code    the 3 character code for the currency
     * @param country country the currency comes from
     * @param name    the name of the currency
     * @param symbol  the 1-3 characters that make up the currency symbol
     */
    public Currency(String code, String country, String name, String symbol) {
        currencyCode = code;
        currencyCountry = country;
        currencyName = name;
        currencySymbol = symbol;
    }

    /**
     * Return a string that has a more readable version of currencyCountry and
     * currencyName used for currency conversion spinners.
     *
     * @return a readable string containing the country and name of this
     * currency
     */
    public String getReadableName() {
        return currencyCountry + " " + currencyName;
    }

    /**
     * Return a string with the 3 character code and readable name of a
     * currency.
     *
     * @return the code, readable name and symbol separated by tabs
     */
    public String getListName() {
        return currencyCode + "\t" + getReadableName() + "\t" + currencySymbol;
    }

    /**
     * Throws NumberFormatException for text that is not a number. Returns this so a lookup can be
     * chained with the rate update.
     */
    public Currency setRate(String m) {
        this.rate = Double.parseDouble(m);
        return this;
    }

    /**
     * Return a string with the currency, used for getting saved
     * currency values.
     *
     * @return String, the currency in the form of CUR-COUNTRY-NAME-SYMBOL-RATE
     * ie. USD-United States-Dollar-$-1.44870
     */
    public String toString() {
        // retrieveMap splits this on "-" and keeps only lines with exactly five parts. A field
        // containing "-" would cause the saved line to be skipped on reload.
        String mura = currencyCode + "-";
        mura += currencyCountry + "-";
        mura += currencyName + "-";
        mura += currencySymbol + "-";
        mura += rate;
        return mura;
    }

    @Override
    public int describeContents() {
        // NO-OP
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the reads in Currency(Parcel).
        dest.writeString(currencyCode);
        dest.writeString(currencyCountry);
        dest.writeString(currencyName);
        dest.writeString(currencySymbol);
        dest.writeDouble(rate);
    }

    /**
     * Reads fields in the order writeToParcel wrote them.
     */
    public Currency(Parcel in) {
        currencyCode = in.readString();
        currencyCountry = in.readString();
        currencyName = in.readString();
        currencySymbol = in.readString();
        rate = in.readDouble();
    }

    public static final Parcelable.Creator<Currency> CREATOR
            = new Parcelable.Creator<Currency>() {
        public Currency createFromParcel(Parcel in) {
            return new Currency(in);
        }

        public Currency[] newArray(int size) {
            return new Currency[size];
        }
    };
}
