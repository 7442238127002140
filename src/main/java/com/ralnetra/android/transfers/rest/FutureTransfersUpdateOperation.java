/*
 * Describes the request and response types for changing a scheduled transfer, all Parcelable. The
 * Request carries the new transfer details, dayMonth1 and dayMonth2, and the original amount type,
 * amount and date, all in one fixed parcel order. It also has its own TransferType enum, which is
 * parcelled by constant name. The Response asks for an ordered broadcast and wraps a Payload whose
 * Data returns transfers with a transfer date and amount. At each level the write and read methods
 * must keep the same field order.
 */
package com.ralnetra.android.transfers.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.banking.rest.TransAmountType;
import com.ralnetra.android.common.rest.Operation;

import java.util.Arrays;

/** Provides access to the Future Transfers Update Operation: changes a scheduled transfer. */
public interface FutureTransfersUpdateOperation extends Operation {

    /**
     * The *Orig fields carry the transfer as it was before the change; they are set only for a
     * credit card target. Request(Parcel) reads the fields in the order writeToParcel writes them.
     */
    public static class Request extends OperationRequest implements Parcelable {

        public String transId;
        /**
         * Parcelled through TransferType's own writeToParcel, which writes the constant name, so
         * renaming a constant makes parcels written with the old name fail to read.
         */
        public TransferType transType;
        public String fromAccountId;
        public String toAccountId;
        /**
         * A primitive, unlike the delete request's boxed amount, so it cannot be null and defaults
         * to 0.0.
         */
        public double transAmt;
        public TransAmountType transAmtType;
        public String transDate;
        public TransferFrequency transFreq;
        /**
         * dayMonth1 and dayMonth2 are both strings parcelled back to back; swapping their order on
         * one side alone would silently exchange their values instead of failing.
         */
        public String dayMonth1;
        public String dayMonth2;
        /**
         * When not set, these keep their defaults of null type, 0.0 amount and null date, and they
         * are still parcelled.
         */
        public TransAmountType transAmtTypeOrig;
        public double transAmtOrig;
        public String transDateOrig;

        public Request() {
        }

        public Request(Parcel in) {
            transId = in.readString();
            transType = in.readParcelable(TransferType.class.getClassLoader());
            fromAccountId = in.readString();
            toAccountId = in.readString();
            // readDouble at the fifth position, matching writeDouble in writeToParcel; a mismatch
            // here would misread every field after it.
            transAmt = in.readDouble();
            transAmtType = in.readParcelable(TransAmountType.class.getClassLoader());
            transDate = in.readString();
            transFreq = in.readParcelable(TransferFrequency.class.getClassLoader());
            dayMonth1 = in.readString();
            dayMonth2 = in.readString();
            transAmtTypeOrig = in.readParcelable(TransAmountType.class.getClassLoader());
            transAmtOrig = in.readDouble();
            // Read last, as it is written last; new fields must take the same position on both
            // sides.
            transDateOrig = in.readString();
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(transId);
            dest.writeParcelable(transType, flags);
            dest.writeString(fromAccountId);
            dest.writeString(toAccountId);
            dest.writeDouble(transAmt);
            dest.writeParcelable(transAmtType, flags);
            dest.writeString(transDate);
            dest.writeParcelable(transFreq, flags);
            dest.writeString(dayMonth1);
            dest.writeString(dayMonth2);
            dest.writeParcelable(transAmtTypeOrig, flags);
            dest.writeDouble(transAmtOrig);
            dest.writeString(transDateOrig);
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
            // Returns 1, as the remove, balance transfer and delete requests do.
            return 1;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Request [transId=").append(transId).append(", transType=").append(transType)
                    .append(", fromAccountId=").append(fromAccountId).append(", toAccountId=").append(toAccountId)
                    .append(", transAmt=").append(transAmt).append(", transAmtType=").append(transAmtType)
                    .append(", transDate=").append(transDate).append(", transFreq=").append(transFreq)
                    .append(", dayMonth1=").append(dayMonth1).append(", dayMonth2=").append(dayMonth2)
                    .append(", transAmtTypeOrig=").append(transAmtTypeOrig).append(", transAmtOrig=").append(transAmtOrig)
                    .append(", transDateOrig=").append(transDateOrig).append(", toString()=").append(super.toString()).append("]");
            return builder.toString();
        }

        /** The kind of the scheduled transfer being changed. Parcelled by constant name. */
        public static enum TransferType implements Parcelable {
            /**
             * The parcelled form of each constant is its name, so these identifiers must match the
             * strings that createFromParcel receives.
             */
            ACHTransfer,
            MemberTransfer,
            InternalTransfer;

            public int describeContents() {
                return 0;
            }

            public void writeToParcel(Parcel dest, int flags) {
                // Writes name(), so MemberTransfer travels as the string MemberTransfer; the
                // ordinal is not used, so reordering the constants leaves parcels readable.
                dest.writeString(name());
            }

            public static final Parcelable.Creator<TransferType> CREATOR = new Parcelable.Creator<TransferType>() {
                public TransferType createFromParcel(Parcel source) {
                    // Enum.valueOf throws IllegalArgumentException for a name that no constant
                    // has, and NullPointerException if the string read is null.
                    return Enum.valueOf(TransferType.class, source.readString());
                }

                public TransferType[] newArray(int size) {
                    return new TransferType[size];
                }
            };
        }
    }

    /** Parcels only the payload, read back with Payload's class loader. */
    public static class Response extends OperationResponse implements Parcelable {

        /**
         * Non-null by default so getPayload returns an object before any parcel has been read.
         */
        public Payload updateTransfer = new Payload();

        public Response() {
        }

        public Response(Parcel in) {
            // Loads Payload through its own class loader; a null that was written comes back as
            // null.
            updateTransfer = in.readParcelable(Payload.class.getClassLoader());
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(updateTransfer, flags);
        }

        public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {
            public Response createFromParcel(Parcel in) {
                return new Response(in);
            }

            public Response[] newArray(int size) {
                return new Response[size];
            }
        };

        /** Returns the same object held in updateTransfer. */
        @Override
        public ResponsePayload getPayload() {
            return updateTransfer;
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
            builder.append("Response [updateTransfer=").append(updateTransfer).append(", toString()=").append(super.toString()).append("]");
            return builder.toString();
        }

        /** The parent's status and errors are written first and read back first. */
        public static class Payload extends ResponsePayload implements Parcelable {

            public Data data = new Data();

            public Payload() {
            }

            public Payload(Parcel in) {
                // The parent's bytes come first, so data is read from the point where
                // super.writeToParcel stopped.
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
             * The scheduled transfers after the change, and the date and amount the service
             * booked.
             */
            public static class Data implements Parcelable {

                /**
                 * Empty by default so a fresh Data can be looped over without a null check.
                 */
                public Transfer[] transfers = new Transfer[0];
                public String transferDate;
                /**
                 * A primitive, so it defaults to 0.0 and cannot mark an amount as absent.
                 */
                public double transferAmount;

                public Data() {
                }

                public Data(Parcel in) {
                    transfers = in.createTypedArray(Transfer.CREATOR);
                    transferDate = in.readString();
                    // Read with readDouble after the date string, matching the write order in
                    // writeToParcel.
                    transferAmount = in.readDouble();
                }

                public int describeContents() {
                    return 0;
                }

                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeTypedArray(transfers, flags);
                    dest.writeString(transferDate);
                    dest.writeDouble(transferAmount);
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
                    // transferAmount prints as Java's double text, so 75 shows as 75.0.
                    builder.append("Data [transfers=").append(Arrays.toString(transfers)).append(", transferDate=").append(transferDate)
                            .append(", transferAmount=").append(transferAmount).append("]");
                    return builder.toString();
                }
            }
        }
    }
}
