/*
 * Describes the request and response types for cancelling a scheduled transfer, each Parcelable.
 * The Request identifies the transfer by type, id, date, amount, amount type, the two account ids
 * and a frequency, and parcels them in one order that its Parcel constructor repeats. The Response
 * asks for an ordered broadcast and wraps a Payload whose Data holds transfers and status details.
 * At each payload level the parent's part is written and read before the subclass's own.
 */
package com.ralnetra.android.transfers.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.banking.rest.TransAmountType;
import com.ralnetra.android.banking.rest.TransactionType;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.StatusDetail;

import java.util.Arrays;

/** Provides access to the Future Transfers Delete Operation: cancels a scheduled transfer. */
public interface FutureTransfersDeleteOperation extends Operation {

    /**
     * transFreq is sent for ACH transfers only. Request(Parcel) reads the fields in the order
     * writeToParcel writes them.
     */
    public static class Request extends OperationRequest implements Parcelable {

        /**
         * Written with writeParcelable like the other enum-typed fields here, so null is allowed
         * and read back as null.
         */
        public TransactionType transType;
        public String transId;
        public String transDate;
        /**
         * A boxed Double, unlike the primitive amounts in the other requests, so the amount can be
         * absent; writeValue stores a type tag with the value.
         */
        public Double transAmt;
        public TransAmountType transAmtType;
        public String fromAccountId;
        public String toAccountId;
        /**
         * When unset, writeParcelable writes a null marker that readParcelable turns back into
         * null.
         */
        public TransferFrequency transFreq;

        public Request() {
        }

        public Request(Parcel in) {
            transType = in.readParcelable(TransactionType.class.getClassLoader());
            transId = in.readString();
            transDate = in.readString();
            // The cast is needed because readValue returns Object; a null written by writeValue
            // reads back as null and casts cleanly.
            transAmt = (Double) in.readValue(Double.class.getClassLoader());
            transAmtType = in.readParcelable(TransAmountType.class.getClassLoader());
            fromAccountId = in.readString();
            toAccountId = in.readString();
            // Read last, as it is written last; a new field must take the same position in
            // writeToParcel.
            transFreq = in.readParcelable(TransferFrequency.class.getClassLoader());
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(transType, flags);
            dest.writeString(transId);
            dest.writeString(transDate);
            dest.writeValue(transAmt);
            dest.writeParcelable(transAmtType, flags);
            dest.writeString(fromAccountId);
            dest.writeString(toAccountId);
            dest.writeParcelable(transFreq, flags);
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
            // Names the nested Response as the reply class.
            return Response.class;
        }

        @Override
        public int getHttpMethod() {
            // Returns 1, the same value as the remove, balance transfer and update requests.
            return 1;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Request [transType=").append(transType).append(", transId=").append(transId)
                    .append(", transDate=").append(transDate).append(", transAmt=").append(transAmt)
                    .append(", transAmtType=").append(transAmtType).append(", fromAccountId=").append(fromAccountId)
                    .append(", toAccountId=").append(toAccountId).append(", transFreq=").append(transFreq)
                    .append(", toString()=").append(super.toString()).append("]");
            return builder.toString();
        }
    }

    /** Parcels only the payload, read back with Payload's class loader. */
    public static class Response extends OperationResponse implements Parcelable {

        /**
         * Non-null by default so getPayload returns an object before any parcel has been read.
         */
        public Payload deleteTransfer = new Payload();

        public Response() {
        }

        public Response(Parcel in) {
            // Loads Payload through its own class loader; a null written on the other side is read
            // as null.
            deleteTransfer = in.readParcelable(Payload.class.getClassLoader());
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(deleteTransfer, flags);
        }

        public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {
            public Response createFromParcel(Parcel in) {
                return new Response(in);
            }

            public Response[] newArray(int size) {
                return new Response[size];
            }
        };

        /** Returns the same object held in deleteTransfer. */
        @Override
        public ResponsePayload getPayload() {
            return deleteTransfer;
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
            builder.append("Response [deleteTransfer=").append(deleteTransfer).append(", toString()=").append(super.toString()).append("]");
            return builder.toString();
        }

        /** The parent's status and errors are written first and read back first. */
        public static class Payload extends ResponsePayload implements Parcelable {

            public Data data = new Data();

            public Payload() {
            }

            public Payload(Parcel in) {
                // The parent constructor consumes the parent's bytes first, so data reads from the
                // point where super.writeToParcel stopped writing.
                super(in);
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
             * The scheduled transfers left, or status details when the service did not return the
             * list.
             */
            public static class Data implements Parcelable {

                /**
                 * Empty by default so code can loop without a null check on a fresh Data;
                 * statusDetails starts as null.
                 */
                public Transfer[] transfers = new Transfer[0];
                public StatusDetail[] statusDetails;

                public Data() {
                }

                public Data(Parcel in) {
                    transfers = in.createTypedArray(Transfer.CREATOR);
                    // createTypedArray gives null back for a null array that was written, so null
                    // and empty stay distinct after parcelling.
                    statusDetails = in.createTypedArray(StatusDetail.CREATOR);
                }

                public int describeContents() {
                    return 0;
                }

                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeTypedArray(transfers, flags);
                    dest.writeTypedArray(statusDetails, flags);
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
                    // Arrays.toString prints null for a null array and [] for an empty one, which
                    // keeps the two cases distinct in logs.
                    builder.append("Data [transfers=").append(Arrays.toString(transfers))
                            .append(", statusDetails=").append(Arrays.toString(statusDetails)).append("]");
                    return builder.toString();
                }
            }
        }
    }
}
