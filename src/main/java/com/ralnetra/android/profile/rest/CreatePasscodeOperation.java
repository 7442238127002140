/*
 * Defines the request and reply for setting the passcode of a credential. Request carries
 * credentialId and passcode and names Response as its reply type. Response wraps one Payload that
 * adds no fields to ResponsePayload. Every type writes its fields to a Parcel and reads them back
 * in the same order.
 */
package com.ralnetra.android.profile.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;

/**
 * Sets the passcode of the remembered user's credential.
 */
public interface CreatePasscodeOperation extends Operation {

    /**
     * Gson sends the public fields as the JSON body. writeToParcel and Request(Parcel) keep the
     * same order; passcode is left out of toString so it never reaches the log.
     */
    public static class Request extends OperationRequest implements Parcelable {

        /**
         * Written before passcode and read back before it. Both are strings, so swapping the order
         * on one side only would exchange the two values without any error.
         */
        public String credentialId;
        public String passcode;

        public Request() {
        }

        /**
         * Reads credentialId, then passcode, matching writeToParcel. A null written by writeString
         * reads back as null.
         */
        public Request(Parcel in) {
            credentialId = in.readString();
            passcode = in.readString();
        }

        /**
         * Returns 0 because neither field is a file descriptor.
         */
        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(credentialId);
            dest.writeString(passcode);
        }

        /**
         * Parcel calls createFromParcel to rebuild a Request; newArray only allocates an array of
         * nulls of the requested size.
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
         * Pairs this request with CreatePasscodeOperation.Response as the type its reply is built
         * as.
         */
        @Override
        public Class<? extends OperationResponse> getResponseType() {
            return Response.class;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Request [credentialId=").append(credentialId);
            builder.append(", toString()=").append(super.toString());
            builder.append("]");
            return builder.toString();
        }
    }

    /**
     * Parcels only storePasscode, the payload the callers read.
     */
    public static class Response extends OperationResponse implements Parcelable {

        /**
         * The reply's only payload. It starts non-null, but a parcel that carried null replaces it
         * with null, and getPayload then returns null.
         */
        public Payload storePasscode = new Payload();

        public Response() {
        }

        public Response(Parcel in) {
            // Payload's class loader lets readParcelable load the Payload class recorded in the
            // parcel and reach its CREATOR.
            storePasscode = in.readParcelable(Payload.class.getClassLoader());
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            // writeParcelable stores the class name before the contents, which Response(Parcel)
            // relies on to rebuild the payload.
            dest.writeParcelable(storePasscode, flags);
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
         * Returns the same object held in storePasscode.
         */
        @Override
        public ResponsePayload getPayload() {
            return storePasscode;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Response [storePasscode=").append(storePasscode);
            builder.append(", toString()=").append(super.toString());
            builder.append("]");
            return builder.toString();
        }

        /**
         * Carries only the status and errors of ResponsePayload.
         */
        public static class Payload extends ResponsePayload implements Parcelable {

            public Payload() {
            }

            /**
             * Delegates wholly to ResponsePayload(Parcel), so the layout read here is exactly the
             * parent's and stays matched with writeToParcel below.
             */
            public Payload(Parcel in) {
                super(in);
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                super.writeToParcel(dest, flags);
            }

            /**
             * Used by readParcelable in Response(Parcel) to rebuild the payload.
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
                builder.append("Payload [toString()=").append(super.toString());
                builder.append("]");
                return builder.toString();
            }
        }
    }
}
