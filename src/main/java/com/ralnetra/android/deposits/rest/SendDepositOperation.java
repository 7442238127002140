/*
 * Describes the check-deposit call. Request carries the account, the amount and two Base64 images
 * out. The reply lands in Response.sendDeposit, whose Data holds an amount and a deposit id next
 * to the status and errors of ResponsePayload, and getResponseType ties Request to Response. All
 * the classes here are Parcelables. Each Parcel constructor reads its fields in the order its
 * writeToParcel writes them: strings and doubles in Request and Data, and a nested Parcelable in
 * Response and Payload.
 */
package com.ralnetra.android.deposits.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;

/**
 * Deposits a check: the account, the amount and both sides of the check as Base64 JPEG.
 */
public interface SendDepositOperation extends Operation {

    /**
     * Gson sends the public fields as the JSON body. writeToParcel and Request(Parcel) keep the
     * same order; the two images are left out of toString because of their size.
     */
    public static class Request extends OperationRequest implements Parcelable {

        public String accountId;
        /**
         * A binary double, so a value such as 10.10 is held as the nearest double. writeDouble and
         * readDouble carry that exact value through the parcel.
         */
        public double amount;
        /**
         * Base64 turns every 3 bytes of JPEG into 4 characters. A 300,000-byte image becomes a
         * 400,000-character string, and that string is carried both in the JSON body and in the
         * parcel.
         */
        public String frontImage;
        public String backImage;

        public Request() {
        }

        /**
         * Reads accountId, amount, frontImage and backImage in that order. Swapping any two reads
         * would shift every later one, since Parcel stores no field names.
         */
        public Request(Parcel in) {
            accountId = in.readString();
            amount = in.readDouble();
            frontImage = in.readString();
            backImage = in.readString();
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(accountId);
            dest.writeDouble(amount);
            dest.writeString(frontImage);
            dest.writeString(backImage);
        }

        /**
         * Parcel finds this by the name CREATOR. newArray returns an array of nulls of the given
         * size.
         */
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
            // Names Response as the class for this request's reply.
            return Response.class;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Request [accountId=").append(accountId);
            builder.append(", amount=").append(amount);
            // Appends OperationRequest's own toString text after the two printed fields.
            builder.append(", toString()=").append(super.toString());
            builder.append("]");
            return builder.toString();
        }
    }

    /**
     * Parcels only sendDeposit, the payload the callers read.
     */
    public static class Response extends OperationResponse implements Parcelable {

        /**
         * Starts as an empty Payload whose Data has amount 0.0 and a null depositId, until
         * Response(Parcel) replaces it.
         */
        public Payload sendDeposit = new Payload();

        public Response() {
        }

        public Response(Parcel in) {
            // The Payload class loader resolves the class name that writeParcelable stored. A null
            // sendDeposit written by writeToParcel is read back here as null.
            sendDeposit = in.readParcelable(Payload.class.getClassLoader());
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(sendDeposit, flags);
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
         * Returns the same object held in sendDeposit.
         */
        @Override
        public ResponsePayload getPayload() {
            return sendDeposit;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Response [sendDeposit=").append(sendDeposit);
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
             * A default Data, replaced by Payload(Parcel) with the one read from the parcel.
             */
            public Data data = new Data();

            public Payload() {
            }

            public Payload(Parcel in) {
                super(in);
                // Read after super(in) because writeToParcel puts the parent's fields ahead of
                // data. The Data class loader resolves the stored class name.
                data = in.readParcelable(Data.class.getClassLoader());
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                super.writeToParcel(dest, flags);
                // Must stay after super.writeToParcel to match the read order in Payload(Parcel).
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
                 * A double field, so it holds 0.0 until something sets it.
                 */
                public double amount;
                public String depositId;

                public Data() {
                }

                /**
                 * Reads amount, then depositId, the same order writeToParcel uses.
                 */
                public Data(Parcel in) {
                    amount = in.readDouble();
                    depositId = in.readString();
                }

                public int describeContents() {
                    return 0;
                }

                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeDouble(amount);
                    dest.writeString(depositId);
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
                    builder.append("Data [amount=").append(amount);
                    builder.append(", depositId=").append(depositId);
                    // super is Object here, since Data extends no other class, so this appends the
                    // class name and hash code.
                    builder.append(", toString()=").append(super.toString());
                    builder.append("]");
                    return builder.toString();
                }
            }
        }
    }
}
