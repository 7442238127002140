/*
 * Defines the request and response types for listing eligible deposit accounts, and both can be
 * sent across a Parcel. The Request carries one flag, written as an int, and names Response as its
 * reply type. The Response holds one Payload, and that Payload holds one Data with the account
 * array and a deposit limit. Unlike the other responses here, this Response overrides
 * useOrderedBroadcast to return true. Unparceling mirrors writing at each level: Response reads
 * Payload, Payload reads its parent's fields and then Data, and Data reads the account array and
 * then the limit.
 */
package com.ralnetra.android.deposits.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;

import java.util.Arrays;

/**
 * Lists the accounts a check may be deposited to, or with isFeeEligible those that may pay the fee.
 */
public interface EligibleAccountsOperation extends Operation {

    /**
     * Gson sends isFeeEligible as the JSON body. FeeEligibleAccountsOperation.Request extends this
     * class and shares its Response.
     */
    public static class Request extends OperationRequest implements Parcelable {

        /**
         * Defaults to false until a caller sets it.
         */
        public boolean isFeeEligible;

        public Request() {
        }

        public Request(Parcel in) {
            // writeToParcel stores true as 1 and false as 0. Any value read other than 1 becomes
            // false, so 0 gives false and 1 gives true.
            isFeeEligible = in.readInt() == 1;
        }

        /**
         * Returns 0 because no field is a file descriptor.
         */
        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(isFeeEligible ? 1 : 0);
        }

        /**
         * Android finds this public static CREATOR by name to rebuild a Request.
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
         * Names the nested Response, whose Data holds the account array and the limit.
         */
        @Override
        public Class<? extends OperationResponse> getResponseType() {
            return Response.class;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Request [isFeeEligible=").append(isFeeEligible);
            builder.append(", toString()=").append(super.toString());
            builder.append("]");
            return builder.toString();
        }
    }

    /**
     * Parcels only eligibleAccounts, the payload the callers read.
     */
    public static class Response extends OperationResponse implements Parcelable {

        /**
         * Starts as an empty Payload, so getPayload on a new Response is not null. After
         * unparceling it holds whatever was written, and that can be null.
         */
        public Payload eligibleAccounts = new Payload();

        public Response() {
        }

        public Response(Parcel in) {
            // readParcelable uses Payload's class loader to resolve the class name that
            // writeParcelable stored.
            eligibleAccounts = in.readParcelable(Payload.class.getClassLoader());
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(eligibleAccounts, flags);
        }

        public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {
            public Response createFromParcel(Parcel in) {
                return new Response(in);
            }

            public Response[] newArray(int size) {
                return new Response[size];
            }
        };

        /**
         * Ordered, so the profile receiver declared in the manifest with a higher priority stores the enrollment status
         * before the screens read them in the same broadcast.
         */
        @Override
        public boolean useOrderedBroadcast() {
            return true;
        }

        /**
         * Returns the same object held in eligibleAccounts.
         */
        @Override
        public ResponsePayload getPayload() {
            // Returns the field itself rather than a copy, so a change made through either path is
            // seen by both.
            return eligibleAccounts;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Response [eligibleAccounts=").append(eligibleAccounts);
            builder.append(", toString()=").append(super.toString());
            builder.append("]");
            return builder.toString();
        }

        /**
         * The parent's fields are written first and read back first in Payload(Parcel); data
         * follows.
         */
        public static class Payload extends ResponsePayload implements Parcelable {

            /**
             * Starts as a new Data with an empty account array and a limit of 0.0.
             */
            public Data data = new Data();

            public Payload() {
            }

            public Payload(Parcel in) {
                super(in);
                // Must follow super(in), because writeToParcel writes the parent's fields before
                // data.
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
                builder.append("Payload [data=").append(data);
                builder.append(", toString()=").append(super.toString());
                builder.append("]");
                return builder.toString();
            }

            /**
             * The reply's data, as the callers read it.
             */
            public static class Data implements Parcelable {

                /**
                 * Starts as a zero-length array. After a parcel round trip it is null if null was
                 * written, because createTypedArray returns null for a length of -1.
                 */
                public EligibleAccount[] account = new EligibleAccount[0];
                /**
                 * Is 0.0 until set. It is written as a double after the account array, so it keeps
                 * its full value across a parcel.
                 */
                public double depositLimitAmount;

                public Data() {
                }

                public Data(Parcel in) {
                    account = in.createTypedArray(EligibleAccount.CREATOR);
                    // Must come after the account array, because writeToParcel writes the array
                    // first and the limit second.
                    depositLimitAmount = in.readDouble();
                }

                public int describeContents() {
                    return 0;
                }

                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeTypedArray(account, flags);
                    dest.writeDouble(depositLimitAmount);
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
                    builder.append("Data [account=").append(Arrays.toString(account));
                    builder.append(", depositLimitAmount=").append(depositLimitAmount);
                    // Data extends only Object, so super.toString() appends the class name and
                    // hash code rather than any parent fields.
                    builder.append(", toString()=").append(super.toString());
                    builder.append("]");
                    return builder.toString();
                }
            }
        }
    }
}
