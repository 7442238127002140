/*
 * Holds configuration data: an array of endpoints, each a service name and url pair, plus eleven
 * double limits and one int count. It moves between components as an Android Parcelable. The
 * Parcel constructor reads values in exactly the order writeToParcel writes them, so both methods
 * must change together or every later value is read into the wrong field.
 */
package com.ralnetra.android.config.rest;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Data model for the configuration data: service endpoints and transfer limits.
 */
public class Data implements Parcelable {
    /**
     * Maps a service name to a base url; UrlFactoryFromService scans these pairs and returns the
     * url of the first one whose serviceName equals the requested key.
     */
    public static class Endpoint implements Parcelable {
        public String serviceName;
        public String url;

        /**
         * Leaves both serviceName and url null until they are assigned.
         */
        public Endpoint() {
        }

        /**
         * Reads serviceName first and url second, matching the order in writeToParcel.
         */
        public Endpoint(Parcel in) {
            serviceName = in.readString();
            url = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(serviceName);
            dest.writeString(url);
        }

        /**
         * Used by Data(Parcel) through createTypedArray to rebuild each element of the endpoints
         * array.
         */
        public static final Parcelable.Creator<Endpoint> CREATOR = new Parcelable.Creator<Endpoint>() {
            @Override
            public Endpoint createFromParcel(Parcel in) {
                return new Endpoint(in);
            }

            @Override
            public Endpoint[] newArray(int size) {
                return new Endpoint[size];
            }
        };

        @Override
        public String toString() {
            return "Endpoint [serviceName=" + serviceName + ", url=" + url + "]";
        }
    }

    /**
     * UrlFactoryFromService.addUrls passes this array to Arrays.asList, so it must not be null
     * there; the no-arg constructor starts it as an empty array.
     */
    public Endpoint[] endpoints;

    /**
     * These limits stay 0 unless they are assigned or read from a Parcel.
     */
    public double minCCTransAmt;
    public double maxInternalTransAmt;
    public double minInternalTransAmt;
    public int maxRegulationDCount;
    public double maxM2MTransAmt;
    public double minM2MTransAmt;
    public double minAchTransAmt;
    public double maxInMtAchAmt;
    public double maxInAchAmt;
    public double maxOutAchAmt;
    public double minCCBalTransAmt;
    public double maxCCBalTransAmt;

    public Data() {
        // Default values
        endpoints = new Endpoint[0];
    }

    /**
     * The endpoints array comes first, then the scalar values, with maxRegulationDCount read as an
     * int in fourth place among them; reading a double where the int was written would misalign
     * every value after it.
     */
    public Data(Parcel in) {
        endpoints = in.createTypedArray(Endpoint.CREATOR);

        minCCTransAmt = in.readDouble();
        maxInternalTransAmt = in.readDouble();
        minInternalTransAmt = in.readDouble();
        maxRegulationDCount = in.readInt();
        maxM2MTransAmt = in.readDouble();
        minM2MTransAmt = in.readDouble();
        minAchTransAmt = in.readDouble();
        maxInMtAchAmt = in.readDouble();
        maxInAchAmt = in.readDouble();
        maxOutAchAmt = in.readDouble();
        minCCBalTransAmt = in.readDouble();
        maxCCBalTransAmt = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedArray records the array length and then each Endpoint through its own
        // writeToParcel, which createTypedArray reverses.
        dest.writeTypedArray(endpoints, flags);

        dest.writeDouble(minCCTransAmt);
        dest.writeDouble(maxInternalTransAmt);
        dest.writeDouble(minInternalTransAmt);
        dest.writeInt(maxRegulationDCount);
        dest.writeDouble(maxM2MTransAmt);
        dest.writeDouble(minM2MTransAmt);
        dest.writeDouble(minAchTransAmt);
        dest.writeDouble(maxInMtAchAmt);
        dest.writeDouble(maxInAchAmt);
        dest.writeDouble(maxOutAchAmt);
        dest.writeDouble(minCCBalTransAmt);
        dest.writeDouble(maxCCBalTransAmt);
    }

    public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
        @Override
        public Data createFromParcel(Parcel in) {
            return new Data(in);
        }

        @Override
        public Data[] newArray(int size) {
            return new Data[size];
        }
    };

    /**
     * The final part appends Object.toString, which gives the class name and hash code.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Data [endpoints=").append(Arrays.toString(endpoints)).append(", minCCTransAmt=").append(minCCTransAmt).append(", maxInternalTransAmt=").append(maxInternalTransAmt)
                .append(", minInternalTransAmt=").append(minInternalTransAmt).append(", maxRegulationDCount=").append(maxRegulationDCount).append(", maxM2MTransAmt=").append(maxM2MTransAmt)
                .append(", minM2MTransAmt=").append(minM2MTransAmt).append(", minAchTransAmt=").append(minAchTransAmt).append(", maxInMtAchAmt=").append(maxInMtAchAmt).append(", maxInAchAmt=")
                .append(maxInAchAmt).append(", maxOutAchAmt=").append(maxOutAchAmt).append(", minCCBalTransAmt=").append(minCCBalTransAmt).append(", maxCCBalTransAmt=").append(maxCCBalTransAmt)
                .append(", toString()=").append(super.toString()).append("]");
        return builder.toString();
    }

}
