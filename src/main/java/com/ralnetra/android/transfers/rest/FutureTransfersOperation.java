/*
 * Describes the request and response types for fetching the member's scheduled transfers, both
 * Parcelable. The Request has no fields, returns 0 from getHttpMethod unlike the other requests in
 * this package, and always adds the same query string. The Response asks for an ordered broadcast
 * and wraps a Payload whose Data holds the transfers plus a cut-off time and three date strings.
 * Each level writes and reads its values in the same order.
 */
package com.ralnetra.android.transfers.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;

import java.util.Arrays;

/** Provides access to the Future Transfers Operation: the member's scheduled transfers. */
public interface FutureTransfersOperation extends Operation {

    /** Carries no fields: writeToParcel writes nothing and Request(Parcel) reads nothing. */
    public static class Request extends OperationRequest implements Parcelable {

        public Request() {
        }

        /**
         * Reads nothing, matching writeToParcel, and exists so that CREATOR can build a request
         * from a parcel.
         */
        public Request(Parcel in) {
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Writes nothing, which matches the empty Parcel constructor above.
         */
        public void writeToParcel(Parcel dest, int flags) {
        }

        public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
            public Request createFromParcel(Parcel in) {
                return new Request(in);
            }

            public Request[] newArray(int size) {
                return new Request[size];
            }
        };

        @Override
        public Class<? extends OperationResponse> getResponseType() {
            return Response.class;
        }

        @Override
        public int getHttpMethod() {
            // Returns 0, while the other requests in this package return 1.
            return 0;
        }

        /** Every request adds this same fixed query string, so ACH transfers are listed too. */
        @Override
        public String getUrlExtras() {
            return "?ach=y";
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Request [toString()=").append(super.toString()).append("]");
            return builder.toString();
        }
    }

    /** Parcels only the payload, read back with Payload's class loader. */
    public static class Response extends OperationResponse implements Parcelable {

        /**
         * Non-null by default so getPayload returns an object before any parcel has been read.
         */
        public Payload scheduledTransfers = new Payload();

        public Response() {
        }

        public Response(Parcel in) {
            // Loads Payload through its own class loader; a null that was written reads back as
            // null.
            scheduledTransfers = in.readParcelable(Payload.class.getClassLoader());
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(scheduledTransfers, flags);
        }

        public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {
            public Response createFromParcel(Parcel in) {
                return new Response(in);
            }

            public Response[] newArray(int size) {
                return new Response[size];
            }
        };

        /** Returns the same object held in scheduledTransfers. */
        @Override
        public ResponsePayload getPayload() {
            return scheduledTransfers;
        }

        /**
         * Ordered, so the future transfers receiver declared in the manifest with a higher
         * priority caches the transfer list before the screens read it in the same broadcast.
         */
        @Override
        public boolean useOrderedBroadcast() {
            return true;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Response [scheduledTransfers=").append(scheduledTransfers)
                    .append(", toString()=").append(super.toString()).append("]");
            return builder.toString();
        }

        /** The parent's status and errors are written first and read back first. */
        public static class Payload extends ResponsePayload implements Parcelable {

            public Data data = new Data();

            public Payload() {
            }

            public Payload(Parcel in) {
                super(in);
                // The parent's bytes come first, so data is read from the point where
                // super.writeToParcel stopped.
                data = in.readParcelable(Data.class.getClassLoader());
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                super.writeToParcel(dest, flags);
                dest.writeParcelable(data, flags);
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
                builder.append("Payload [data=").append(data).append(", toString()=").append(super.toString()).append("]");
                return builder.toString();
            }

            /**
             * The scheduled transfers, the ACH cut-off time (yyyy-MM-dd-HH.mm.ss), and the
             * earliest ACH, next ACH and next transfer dates (yyyy-MM-dd).
             */
            public static class Data implements Parcelable {

                /**
                 * Empty by default so a fresh Data can be looped over without a null check.
                 */
                public Transfer[] transfers = new Transfer[0];
                public String cutOffTime;
                public String earliestAchDate;
                public String nextAchDate;
                /**
                 * Held as plain strings and never parsed in this class; each one is null until it
                 * is set or unparcelled.
                 */
                public String nextTransferDate;

                public Data() {
                }

                public Data(Parcel in) {
                    transfers = in.createTypedArray(Transfer.CREATOR);
                    // The four strings follow the array in exactly the order writeToParcel writes
                    // them; since all four are strings, a swap would go unnoticed and silently
                    // exchange their values.
                    cutOffTime = in.readString();
                    earliestAchDate = in.readString();
                    nextAchDate = in.readString();
                    nextTransferDate = in.readString();
                }

                public int describeContents() {
                    return 0;
                }

                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeTypedArray(transfers, flags);
                    dest.writeString(cutOffTime);
                    dest.writeString(earliestAchDate);
                    dest.writeString(nextAchDate);
                    dest.writeString(nextTransferDate);
                }

                public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
                    public Data createFromParcel(Parcel in) {
                        return new Data(in);
                    }

                    public Data[] newArray(int size) {
                        return new Data[size];
                    }
                };

                @Override
                public String toString() {
                    StringBuilder builder = new StringBuilder();
                    // Arrays.toString prints [] for the empty default array and null for a null
                    // one.
                    builder.append("Data [transfers=").append(Arrays.toString(transfers)).append(", cutOffTime=").append(cutOffTime)
                            .append(", earliestAchDate=").append(earliestAchDate).append(", nextAchDate=").append(nextAchDate)
                            .append(", nextTransferDate=").append(nextTransferDate).append("]");
                    return builder.toString();
                }
            }
        }
    }
}
