/*
 * Describes the transfer call as parcelable data: a Request with the accounts, amount, date,
 * frequency and type of one transfer, and a Response whose Payload wraps a Data with what the
 * service booked. Each type writes its fields in writeToParcel in one fixed order and reads them
 * back in that order in its Parcel constructor. Parcel rebuilds each type through its static
 * CREATOR. The nested enum TransferType parcels itself by name, so the request can carry it with
 * writeParcelable like its other objects. Response answers true to useOrderedBroadcast.
 */
package com.ralnetra.android.transfers.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.banking.rest.TransAmountType;
import com.ralnetra.android.common.rest.Operation;

import java.util.Arrays;

/** Provides access to the Transfer Operation: makes or schedules one transfer. */
public interface TransferOperation extends Operation {

    /**
     * transferDate is yyyy-MM-dd; dayMonth1 and dayMonth2 are the two days of a twice-monthly
     * transfer. Request(Parcel) reads the fields in the order writeToParcel writes them.
     */
    public static class Request extends OperationRequest implements Parcelable {

        /**
         * Either id may be null, and writeString and readString carry a null through as null.
         */
        public String fromAccountId;
        public String toAccountId;
        /**
         * Parcelled with writeDouble and read with readDouble, so the value crosses the parcel bit
         * for bit.
         */
        public double transferAmount;
        public String transferDate;
        /**
         * transFreq, transAmtType and transferType travel through writeParcelable, which writes
         * their class name ahead of them. A null one writes a null marker and reads back as null.
         */
        public TransferFrequency transFreq;
        public String dayMonth1;
        public String dayMonth2;
        public TransAmountType transAmtType;
        public TransferType transferType;
        public boolean ach;

        public Request() {
        }

        public Request(Parcel in) {
            fromAccountId = in.readString();
            toAccountId = in.readString();
            // Each read here mirrors the write at the same position in writeToParcel. A new field
            // must go into both at the same place, or every later field reads the wrong bytes.
            transferAmount = in.readDouble();
            transferDate = in.readString();
            // The class loader lets readParcelable find TransferFrequency's CREATOR from the class
            // name written ahead of the value.
            transFreq = in.readParcelable(TransferFrequency.class.getClassLoader());
            dayMonth1 = in.readString();
            dayMonth2 = in.readString();
            transAmtType = in.readParcelable(TransAmountType.class.getClassLoader());
            transferType = in.readParcelable(TransferType.class.getClassLoader());
            // Rebuilt from the int that writeToParcel stores, 1 for true and 0 for false; any
            // other value would read as false.
            ach = (in.readInt() == 1);
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(fromAccountId);
            dest.writeString(toAccountId);
            dest.writeDouble(transferAmount);
            dest.writeString(transferDate);
            dest.writeParcelable(transFreq, flags);
            dest.writeString(dayMonth1);
            dest.writeString(dayMonth2);
            dest.writeParcelable(transAmtType, flags);
            dest.writeParcelable(transferType, flags);
            dest.writeInt(ach ? 1 : 0);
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
            // Names this file's Response as the class of the reply to a transfer request.
            return Response.class;
        }

        @Override
        public int getHttpMethod() {
            return 1;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            // Lists every field, then the base request's description.
            builder.append("Request [fromAccountId=").append(fromAccountId).append(", toAccountId=").append(toAccountId)
                    .append(", transferAmount=").append(transferAmount).append(", transferDate=").append(transferDate)
                    .append(", transFreq=").append(transFreq).append(", dayMonth1=").append(dayMonth1)
                    .append(", dayMonth2=").append(dayMonth2).append(", transAmtType=").append(transAmtType)
                    .append(", transferType=").append(transferType).append(", ach=").append(ach)
                    .append(", toString()=").append(super.toString()).append("]");
            return builder.toString();
        }

        /** Which kind of transfer is made. Parcelled by constant name. */
        public static enum TransferType implements Parcelable {
            /** To another member's account. */
            M2M,
            /** To or from an account at another institution. */
            ACHTransfer,
            /** Between the member's own accounts, payments included. */
            INTERNAL;

            public int describeContents() {
                return 0;
            }

            /**
             * Writes only the constant's name, so a parcel stays readable if the constants are
             * reordered, but not if they are renamed.
             */
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(name());
            }

            public static final Parcelable.Creator<TransferType> CREATOR = new Parcelable.Creator<TransferType>() {
                public TransferType createFromParcel(Parcel source) {
                    // Enum.valueOf turns the name back into the constant, for example
                    // "ACHTransfer" into ACHTransfer. A name with no matching constant throws
                    // IllegalArgumentException, and a null one throws NullPointerException.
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
         * An empty Payload by default; Response(Parcel) replaces it with what was parcelled, which
         * may be null.
         */
        public Payload transfer = new Payload();

        public Response() {
        }

        public Response(Parcel in) {
            // Payload's class loader resolves the class name that writeParcelable stored, so
            // Payload's CREATOR rebuilds it.
            transfer = in.readParcelable(Payload.class.getClassLoader());
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(transfer, flags);
        }

        public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {
            public Response createFromParcel(Parcel in) {
                return new Response(in);
            }

            public Response[] newArray(int size) {
                return new Response[size];
            }
        };

        /** Returns the same object held in transfer. */
        @Override
        public ResponsePayload getPayload() {
            return transfer;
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
            builder.append("Response [transfer=").append(transfer).append(", toString()=").append(super.toString()).append("]");
            return builder.toString();
        }

        /** The parent's status and errors are written first and read back first. */
        public static class Payload extends ResponsePayload implements Parcelable {

            public Data data = new Data();

            public Payload() {
            }

            public Payload(Parcel in) {
                super(in);
                // Data's class loader finds Data's CREATOR from the class name that
                // writeParcelable put ahead of it.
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
             * The amount and date the service booked, its confirmation number, and the scheduled
             * transfers list when it changed.
             */
            public static class Data implements Parcelable {

                /**
                 * Empty by default, so a new Data holds no transfers rather than null;
                 * createTypedArray sets it to null if null was written.
                 */
                public Transfer[] transfers = new Transfer[0];
                /**
                 * 0 until set or read from a parcel; the two strings below start as null.
                 */
                public double transferAmount;
                public String transferDate;
                public String confirmationNumber;

                public Data() {
                }

                public Data(Parcel in) {
                    // Reads transfers, amount, date and confirmation number in the order
                    // writeToParcel writes them. The typed array comes through Transfer.CREATOR
                    // one element at a time.
                    transfers = in.createTypedArray(Transfer.CREATOR);
                    transferAmount = in.readDouble();
                    transferDate = in.readString();
                    confirmationNumber = in.readString();
                }

                public int describeContents() {
                    return 0;
                }

                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeTypedArray(transfers, flags);
                    dest.writeDouble(transferAmount);
                    dest.writeString(transferDate);
                    dest.writeString(confirmationNumber);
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
                    // Arrays.toString lists each transfer, where the array's own toString would
                    // give only its type and hash.
                    builder.append("Data [transfers=").append(Arrays.toString(transfers)).append(", transferAmount=").append(transferAmount)
                            .append(", transferDate=").append(transferDate).append(", confirmationNumber=").append(confirmationNumber)
                            .append("]");
                    return builder.toString();
                }
            }
        }
    }
}
