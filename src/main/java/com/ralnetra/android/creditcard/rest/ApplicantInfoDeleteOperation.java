/*
 * Defines the request and response types for removing a co-applicant, each able to cross a Parcel.
 * Request carries only userID. The response's Payload adds no fields of its own, so a reply yields
 * only what the parent ResponsePayload keeps. getPayload hands back the Payload field itself, so
 * generic callers can read it without knowing the concrete type.
 */
package com.ralnetra.android.creditcard.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;

/**
 * Provides access to the Applicant Info Delete Operation: removes the co-applicant from a credit
 * card application.
 */
public interface ApplicantInfoDeleteOperation extends Operation {

    /** Request(Parcel) reads the fields in the order writeToParcel writes them. */
    public static class Request extends OperationRequest implements Parcelable {

        /**
         * The only field sent and parcelled; a null value stays null across a Parcel.
         */
        public String userID;

        public Request() {
        }

        public Request(Parcel in) {
            userID = in.readString();
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(userID);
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
            return Response.class;
        }

        /**
         * Overrides the inherited value with 1, the same value the other two credit card requests
         * in this package return.
         */
        @Override
        public int getHttpMethod() {
            return 1;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Request [userID=").append(userID).append(", toString()=").append(super.toString()).append("]");
            return builder.toString();
        }
    }

    /** Parcels only the payload, read back with Payload's class loader. */
    public static class Response extends OperationResponse implements Parcelable {

        /**
         * Starts as an empty Payload so getPayload is non-null for a fresh Response;
         * Response(Parcel) replaces it with what was read, which can be null.
         */
        public Payload applicantInfo = new Payload();

        public Response() {
        }

        /**
         * Uses Payload's class loader so the nested class can be resolved when unparcelling.
         */
        public Response(Parcel in) {
            applicantInfo = in.readParcelable(Payload.class.getClassLoader());
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(applicantInfo, flags);
        }

        public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {
            public Response createFromParcel(Parcel in) {
                return new Response(in);
            }

            public Response[] newArray(int size) {
                return new Response[size];
            }
        };

        /** Returns the same object held in applicantInfo. */
        @Override
        public ResponsePayload getPayload() {
            return applicantInfo;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Response [applicantInfo=").append(applicantInfo).append(", toString()=").append(super.toString()).append("]");
            return builder.toString();
        }

        /** Carries only the parent's status and errors. */
        public static class Payload extends ResponsePayload implements Parcelable {

            public Payload() {
            }

            /**
             * Reads only what the parent wrote, and the inherited writeToParcel is used for
             * writing. Adding a field here would need a writeToParcel override and a matching read
             * placed after super(in).
             */
            public Payload(Parcel in) {
                super(in);
            }

            /**
             * Looked up by readParcelable in Response(Parcel) through the class name recorded by
             * writeParcelable.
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
                builder.append("Payload [toString()=").append(super.toString()).append("]");
                return builder.toString();
            }
        }
    }
}
