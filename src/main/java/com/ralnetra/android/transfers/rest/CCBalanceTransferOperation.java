/*
 * Describes the request and response types for moving a balance onto a member credit card, both
 * Parcelable so they can be passed between components. The Request parcels its nine fields in one
 * fixed order and names Response as the reply type. The Response holds a Payload that declares
 * nothing beyond what ResponsePayload itself parcels. Any field added to the request must be
 * written and read at the same position.
 */
package com.ralnetra.android.transfers.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;

/**
 * Provides access to the Credit Card Balance Transfer Operation: moves a balance from another
 * bank's card to a member credit card.
 */
public interface CCBalanceTransferOperation extends Operation {

    /**
     * accountId is the member card that takes the balance; the other fields name the other bank's
     * card and its billing address. Request(Parcel) reads the fields in the order writeToParcel
     * writes them.
     */
    public static class Request extends OperationRequest implements Parcelable {

        public String accountId;
        /**
         * A primitive double, so it cannot be unset: a request built without setting it parcels
         * 0.0.
         */
        public double transferAmt;
        public String accountNumber;
        public String institutionName;
        public String streetAddress1;
        /**
         * Like every String field here, a null value is written by writeString and read back as
         * null.
         */
        public String streetAddress2;
        public String city;
        public String state;
        public String zipCode;

        public Request() {
        }

        public Request(Parcel in) {
            accountId = in.readString();
            // Read with readDouble right after the first string to match the write order; reading
            // it as a string would shift every field after it.
            transferAmt = in.readDouble();
            accountNumber = in.readString();
            institutionName = in.readString();
            streetAddress1 = in.readString();
            streetAddress2 = in.readString();
            city = in.readString();
            state = in.readString();
            zipCode = in.readString();
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(accountId);
            dest.writeDouble(transferAmt);
            dest.writeString(accountNumber);
            dest.writeString(institutionName);
            dest.writeString(streetAddress1);
            dest.writeString(streetAddress2);
            dest.writeString(city);
            dest.writeString(state);
            dest.writeString(zipCode);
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
            // Names the nested Response as the reply class for this operation.
            return Response.class;
        }

        @Override
        public int getHttpMethod() {
            // Returns 1, as the remove, delete and update requests do; only the list request
            // returns 0.
            return 1;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            // transferAmt is appended as Java's double text, so an amount of 250 prints as 250.0.
            builder.append("Request [accountId=").append(accountId).append(", transferAmt=").append(transferAmt)
                    .append(", accountNumber=").append(accountNumber).append(", institutionName=").append(institutionName)
                    .append(", streetAddress1=").append(streetAddress1).append(", streetAddress2=").append(streetAddress2)
                    .append(", city=").append(city).append(", state=").append(state).append(", zipCode=").append(zipCode)
                    .append(", toString()=").append(super.toString()).append("]");
            return builder.toString();
        }
    }

    /** Parcels only the payload, read back with Payload's class loader. */
    public static class Response extends OperationResponse implements Parcelable {

        /**
         * Non-null by default so getPayload has an object to return before any parcel is read.
         */
        public Payload ccBalanceTransfer = new Payload();

        public Response() {
        }

        public Response(Parcel in) {
            // Loads Payload through its own class loader, after the class name that
            // writeParcelable stored; null written comes back as null.
            ccBalanceTransfer = in.readParcelable(Payload.class.getClassLoader());
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(ccBalanceTransfer, flags);
        }

        public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {
            public Response createFromParcel(Parcel in) {
                return new Response(in);
            }

            public Response[] newArray(int size) {
                return new Response[size];
            }
        };

        /** Returns the same object held in ccBalanceTransfer. */
        @Override
        public ResponsePayload getPayload() {
            return ccBalanceTransfer;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Response [ccBalanceTransfer=").append(ccBalanceTransfer)
                    .append(", toString()=").append(super.toString()).append("]");
            return builder.toString();
        }

        /** Carries only the parent's status and errors. */
        public static class Payload extends ResponsePayload implements Parcelable {

            public Payload() {
            }

            /**
             * Reads only what the parent constructor reads; because this class has no
             * writeToParcel of its own, the inherited writer defines the bytes, so a field added
             * here needs both a write override and a read here.
             */
            public Payload(Parcel in) {
                super(in);
            }

            /**
             * Needed even without fields of its own, since Response's readParcelable looks up this
             * class's CREATOR rather than the parent's.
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
                // Shows only the parent's toString inside the brackets, because this class holds
                // no fields of its own.
                builder.append("Payload [toString()=").append(super.toString()).append("]");
                return builder.toString();
            }
        }
    }
}
