/*
 * Describes the transfer-eligible-accounts call as parcelable data: an empty Request, and a
 * Response whose Payload wraps a Data holding the member's accounts and the next transfer date.
 * Every type here pairs a writeToParcel with a Parcel constructor that reads the same fields in
 * the same order. Each type also has a static CREATOR through which Parcel rebuilds it. The reply
 * travels as one nested parcel: Response writes the Payload, which writes its parent's part and
 * then the Data.
 */
package com.ralnetra.android.transfers.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.model.Account;

import java.util.Arrays;

/**
 * Provides access to the Transfer Eligible Accounts Operation: the member's own accounts that can
 * take part in a transfer.
 */
public interface TransferEligibleAccountsOperation extends Operation {

    /** Carries no fields: writeToParcel writes nothing and Request(Parcel) reads nothing. */
    public static class Request extends OperationRequest implements Parcelable {

        public Request() {
        }

        public Request(Parcel in) {
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
        }

        /**
         * Parcel finds this public static final field by name when rebuilding a Request; the
         * constructor it calls reads nothing, matching the empty write.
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
            // Names this file's Response as the class of this request's reply.
            return Response.class;
        }

        @Override
        public int getHttpMethod() {
            return 1;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            // With no fields of its own, only the base request's description appears.
            builder.append("Request [toString()=").append(super.toString()).append("]");
            return builder.toString();
        }
    }

    /** Parcels only the payload, read back with Payload's class loader. */
    public static class Response extends OperationResponse implements Parcelable {

        /**
         * An empty Payload by default, so a Response made with new never returns null from
         * getPayload. A parcel that carried null leaves this field null.
         */
        public Payload transferAccounts = new Payload();

        public Response() {
        }

        public Response(Parcel in) {
            // Payload's class loader resolves the class name that writeParcelable stored, so
            // Payload's CREATOR is found.
            transferAccounts = in.readParcelable(Payload.class.getClassLoader());
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(transferAccounts, flags);
        }

        public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {
            public Response createFromParcel(Parcel in) {
                return new Response(in);
            }

            public Response[] newArray(int size) {
                return new Response[size];
            }
        };

        /** Returns the same object held in transferAccounts. */
        @Override
        public ResponsePayload getPayload() {
            return transferAccounts;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Response [transferAccounts=").append(transferAccounts)
                    .append(", toString()=").append(super.toString()).append("]");
            return builder.toString();
        }

        /** The parent's status and errors are written first and read back first. */
        public static class Payload extends ResponsePayload implements Parcelable {

            /**
             * Starts as an empty Data; Payload(Parcel) sets it to whatever was parcelled, null
             * included.
             */
            public Data data = new Data();

            public Payload() {
            }

            public Payload(Parcel in) {
                super(in);
                // Data's class loader resolves the class name that writeParcelable put ahead of
                // the data.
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

            /** The accounts and the first date, yyyy-MM-dd, a new transfer can be made on. */
            public static class Data implements Parcelable {

                /**
                 * Empty by default, so toString prints [] rather than null until a parcel or a
                 * caller sets it.
                 */
                public Account[] accounts = new Account[0];
                /**
                 * Null until set; writeString and readString carry null through the parcel as
                 * null.
                 */
                public String nextTransferDate;

                public Data() {
                }

                public Data(Parcel in) {
                    // Reads the fields in the order writeToParcel uses; reading them in any other
                    // order would misread the parcel.
                    accounts = in.createTypedArray(Account.CREATOR);
                    nextTransferDate = in.readString();
                }

                public int describeContents() {
                    return 0;
                }

                public void writeToParcel(Parcel dest, int flags) {
                    // writeTypedArray writes the length and then each Account's own fields, which
                    // createTypedArray reads back through Account.CREATOR.
                    dest.writeTypedArray(accounts, flags);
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
                    // Arrays.toString prints each account; appending the array itself would show
                    // only its type and hash.
                    builder.append("Data [accounts=").append(Arrays.toString(accounts))
                            .append(", nextTransferDate=").append(nextTransferDate).append("]");
                    return builder.toString();
                }
            }
        }
    }
}
