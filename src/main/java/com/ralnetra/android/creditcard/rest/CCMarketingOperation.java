/*
 * Defines the request and response types for fetching credit card marketing offers, and both can
 * be sent across a Parcel. A Request holds an optional since value, and getResponseType names
 * Response as the type for its reply. The Response wraps one Payload, which writes its parent's
 * fields and then an array of CreditCardMarketing. At each level the Parcel constructor mirrors
 * writeToParcel field by field and in the same order.
 */
package com.ralnetra.android.creditcard.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.model.CreditCardMarketing;

import java.util.Arrays;

/**
 * Provides access to the Credit Card Marketing Operation: the card offers. The response is also
 * saved and read back with Gson.
 */
public interface CCMarketingOperation extends Operation {

    /**
     * since is the date of the copy the app already holds, or null. Request(Parcel) reads the
     * fields in the order writeToParcel writes them.
     */
    public static class Request extends OperationRequest implements Parcelable {

        /**
         * A null value survives a parcel round trip as null, because writeString and readString
         * both carry null.
         */
        public String since;

        /**
         * Leaves since null, which is how a request without a held copy is expressed.
         */
        public Request() {
        }

        public Request(Parcel in) {
            since = in.readString();
        }

        /**
         * Returns 0 because no field is a file descriptor.
         */
        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(since);
        }

        /**
         * Android needs this public static field named CREATOR to rebuild a Request from a Parcel.
         */
        public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
            public Request createFromParcel(Parcel in) {
                return new Request(in);
            }

            public Request[] newArray(int size) {
                return new Request[size];
            }
        };

        /**
         * Links this request to the nested Response, whose Payload holds the marketing array.
         */
        @Override
        public Class<? extends OperationResponse> getResponseType() {
            return Response.class;
        }

        @Override
        public int getHttpMethod() {
            return 1;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Request [since=").append(since).append(", toString()=").append(super.toString()).append("]");
            return builder.toString();
        }
    }

    /** Parcels only the payload, read back with Payload's class loader. */
    public static class Response extends OperationResponse implements Parcelable {

        /**
         * Starts as an empty Payload, so getPayload on a new Response is not null. After
         * unparceling it can be null if null was written.
         */
        public Payload engagementContentDetail = new Payload();

        public Response() {
        }

        public Response(Parcel in) {
            // readParcelable uses Payload's class loader to resolve the class name that
            // writeParcelable stored in front of the contents.
            engagementContentDetail = in.readParcelable(Payload.class.getClassLoader());
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(engagementContentDetail, flags);
        }

        public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {
            public Response createFromParcel(Parcel in) {
                return new Response(in);
            }

            public Response[] newArray(int size) {
                return new Response[size];
            }
        };

        /** Returns the same object held in engagementContentDetail. */
        @Override
        public ResponsePayload getPayload() {
            return engagementContentDetail;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Response [engagementContentDetail=").append(engagementContentDetail)
                    .append(", toString()=").append(super.toString()).append("]");
            return builder.toString();
        }

        /** The parent's status and errors are written first and read back first. */
        public static class Payload extends ResponsePayload implements Parcelable {

            /**
             * Starts as a zero-length array, so loops see no offers rather than null until the
             * array is replaced. A null written to the parcel comes back from createTypedArray as
             * null.
             */
            public CreditCardMarketing[] feeds = new CreditCardMarketing[0];

            public Payload() {
            }

            public Payload(Parcel in) {
                // Runs first because writeToParcel writes the parent's fields before feeds.
                // Swapping the order would misread every value after it.
                super(in);
                feeds = in.createTypedArray(CreditCardMarketing.CREATOR);
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                super.writeToParcel(dest, flags);
                dest.writeTypedArray(feeds, flags);
            }

            public static final Parcelable.Creator<Payload> CREATOR = new Parcelable.Creator<Payload>() {
                public Payload createFromParcel(Parcel in) {
                    return new Payload(in);
                }

                public Payload[] newArray(int size) {
                    return new Payload[size];
                }
            };

            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                // Prints "null" when feeds is null; otherwise it uses each offer's own toString.
                builder.append("Payload [feeds=").append(Arrays.toString(feeds))
                        .append(", toString()=").append(super.toString()).append("]");
                return builder.toString();
            }
        }
    }
}
