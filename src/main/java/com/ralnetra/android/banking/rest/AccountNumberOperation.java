/*
 * Fetches the full number of one account named by accountId. Request points to Response through
 * getResponseType and returns 1 from getHttpMethod. Response exposes its accountNumber Payload via
 * getPayload, and the Payload holds the inherited status and errors followed by a Data object with
 * the number as a string. Every level writes and reads its fields in matching order through its
 * own CREATOR, so adding a field means changing both writeToParcel and the Parcel constructor at
 * that level.
 */
package com.ralnetra.android.banking.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;

/** Provides access to the Account Number Operation: the full number of one account. */
public interface AccountNumberOperation extends Operation {

    /** Request(Parcel) reads the fields in the order writeToParcel writes them. */
    public static class Request extends OperationRequest implements Parcelable {

        /**
         * Sent as the only input; a null here survives parcelling as null.
         */
        public String accountId;

        public Request() {
        }

        public Request(Parcel in) {
            accountId = in.readString();
        }

        public int describeContents() {
            // Zero means the parcel carries no file descriptors.
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(accountId);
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
            // Ties this request to the nested Response for reading the reply.
            return Response.class;
        }

        @Override
        public int getHttpMethod() {
            return 1;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Request [accountId=").append(accountId).append(", toString()=").append(super.toString()).append("]");
            return builder.toString();
        }
    }

    /** Parcels only the payload, read back with Payload's class loader. */
    public static class Response extends OperationResponse implements Parcelable {

        /**
         * The default instance keeps getPayload from returning null on a new Response;
         * readParcelable can replace it with null if null was written.
         */
        public Payload accountNumber = new Payload();

        public Response() {
        }

        public Response(Parcel in) {
            accountNumber = in.readParcelable(Payload.class.getClassLoader());
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(accountNumber, flags);
        }

        public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {
            public Response createFromParcel(Parcel in) {
                return new Response(in);
            }

            public Response[] newArray(int size) {
                return new Response[size];
            }
        };

        /** Returns the same object held in accountNumber. */
        @Override
        public ResponsePayload getPayload() {
            return accountNumber;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Response [accountNumber=").append(accountNumber).append(", toString()=").append(super.toString()).append("]");
            return builder.toString();
        }

        /** The parent's status and errors are written first and read back first. */
        public static class Payload extends ResponsePayload implements Parcelable {

            public Data data = new Data();

            public Payload() {
            }

            /**
             * Reads the parent's status and errors through super(in) before data, mirroring
             * writeToParcel; swapping the two steps would misread every following value.
             */
            public Payload(Parcel in) {
                super(in);
                data = in.readParcelable(Data.class.getClassLoader());
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                super.writeToParcel(dest, flags);
                dest.writeParcelable(data, flags);
            }

            /**
             * readParcelable locates this CREATOR on the class written into the parcel, so a
             * Payload, not the parent type, comes back.
             */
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

            /** The unmasked account number. */
            public static class Data implements Parcelable {

                /**
                 * Held as text, so leading zeros in a value such as 000123 are kept as they are.
                 */
                public String accountNumber;

                public Data() {
                }

                /**
                 * Reads the single string writeToParcel writes; a second field would have to be
                 * added to both methods in the same position.
                 */
                public Data(Parcel in) {
                    accountNumber = in.readString();
                }

                public int describeContents() {
                    return 0;
                }

                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(accountNumber);
                }

                /**
                 * Required so the payload's readParcelable call, given Data's class loader, can
                 * rebuild a Data.
                 */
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
                    builder.append("Data [accountNumber=").append(accountNumber).append("]");
                    return builder.toString();
                }
            }
        }
    }
}
