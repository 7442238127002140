/*
 * Describes the REST call that sets a new PIN on a debit card. A Request names the account, the
 * card and the PIN. Its reply is parsed into the Response type the Request names, whose one
 * Payload holds the service's status, errors and the card data. Each nested class can be passed in
 * a Parcel and writes and reads its fields in the same order. The payload's parent fields go into
 * the Parcel before the card data.
 */
package com.ralnetra.android.cardmanagement.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.cardmanagement.model.DebitCardData;
import com.ralnetra.android.common.rest.Operation;

/** Provides access to the Update Debit Pin Operation: sets a new PIN on a debit card. */
public interface UpdateDebitPinOperation extends Operation {

    /** Request(Parcel) reads the fields in the order writeToParcel writes them. */
    public static class Request extends OperationRequest implements Parcelable {

        /**
         * Select the card whose PIN is changed; each string, null included, is written to the
         * Parcel as it is.
         */
        public String accountId;
        public String cardId;
        /**
         * The new PIN is parcelled as written, but toString masks it.
         */
        public String pin;

        public Request() {
        }

        /**
         * Must read accountId, cardId and pin in exactly the order writeToParcel writes them; an
         * added field goes at the same position on both sides.
         */
        public Request(Parcel in) {
            accountId = in.readString();
            cardId = in.readString();
            pin = in.readString();
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(accountId);
            dest.writeString(cardId);
            dest.writeString(pin);
        }

        /**
         * Android finds this field by name when it rebuilds a Request from a Parcel.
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
            // Makes the caller parse the reply into this operation's Response.
            return Response.class;
        }

        @Override
        public int getHttpMethod() {
            // Replaces the base default with 1, which the caller reads as a Volley Method
            // constant.
            return 1;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            // Prints **** for a set pin and null for an unset one, so logs show whether a PIN was
            // given but never its value.
            builder.append("Request [accountId=").append(accountId).append(", cardId=").append(cardId).append(", pin=").append(pin == null ? null : "****")
                    .append(", toString()=").append(super.toString()).append("]");
            return builder.toString();
        }
    }

    /** Parcels only the payload, read back with Payload's class loader. */
    public static class Response extends OperationResponse implements Parcelable {

        /**
         * Initialized so that getPayload returns an object even for a Response that was never
         * filled.
         */
        public Payload updateDebitPin = new Payload();

        public Response() {
        }

        public Response(Parcel in) {
            // Overwrites the initial Payload; a null written to the Parcel reads back as null.
            updateDebitPin = in.readParcelable(Payload.class.getClassLoader());
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            // Only the payload is written; Response has no fields of its own to parcel.
            dest.writeParcelable(updateDebitPin, flags);
        }

        public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {
            public Response createFromParcel(Parcel in) {
                return new Response(in);
            }

            public Response[] newArray(int size) {
                return new Response[size];
            }
        };

        /** Returns the same object held in updateDebitPin. */
        @Override
        public ResponsePayload getPayload() {
            return updateDebitPin;
        }

        /**
         * Ordered, so the card receiver declared in the manifest with a higher priority caches the
         * card data before the screens read it in the same broadcast.
         */
        @Override
        public boolean useOrderedBroadcast() {
            return true;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Response [updateDebitPin=").append(updateDebitPin).append(", toString()=").append(super.toString()).append("]");
            return builder.toString();
        }

        /** The parent's status and errors are written first and read back first. */
        public static class Payload extends ResponsePayload implements Parcelable {

            /**
             * Starts as an empty DebitCardData, so a new Payload never has a null data.
             */
            public DebitCardData data = new DebitCardData();

            public Payload() {
            }

            public Payload(Parcel in) {
                // Reads the status and errors first, because writeToParcel writes them before
                // data; reversing the order would misread the stream.
                super(in);
                data = in.readParcelable(DebitCardData.class.getClassLoader());
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The parent's status and errors must precede data to match Payload(Parcel).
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
        }
    }
}
