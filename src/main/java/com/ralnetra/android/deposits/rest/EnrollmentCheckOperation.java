/*
 * Describes the enrolment-check call: an empty Request goes out, and the reply lands in
 * Response.enrollmentCheck. That Payload adds EnrollmentData to the status and errors kept by
 * ResponsePayload, and getResponseType links Request to Response. Response and Payload are nested
 * Parcelables. Each writeToParcel writes its child with writeParcelable, and each Parcel
 * constructor reads the child back at the same point.
 */
package com.ralnetra.android.deposits.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;

/**
 * Checks the member's mobile-deposit enrolment and fee.
 */
public interface EnrollmentCheckOperation extends Operation {

    /**
     * Carries no fields: Gson sends {} as the body, writeToParcel writes nothing and
     * Request(Parcel) reads nothing.
     */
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
         * createFromParcel returns a fresh Request with nothing to read. newArray returns an array
         * of nulls of the given size.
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
            // Tells the caller to build a Response for this request's reply.
            return Response.class;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Request [toString()=").append(super.toString());
            builder.append("]");
            return builder.toString();
        }
    }

    /**
     * Parcels only enrollmentCheck, the payload the callers read.
     */
    public static class Response extends OperationResponse implements Parcelable {

        /**
         * Starts as a Payload holding a default EnrollmentData, so a Response made with the
         * no-argument constructor already has a payload to return.
         */
        public Payload enrollmentCheck = new Payload();

        public Response() {
        }

        public Response(Parcel in) {
            // The Payload class loader lets readParcelable resolve the class name that
            // writeParcelable stored. This replaces the default Payload, and a null written by
            // writeToParcel comes back as null.
            enrollmentCheck = in.readParcelable(Payload.class.getClassLoader());
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            // flags is passed on to the nested Payload.
            dest.writeParcelable(enrollmentCheck, flags);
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
         * Ordered, so the profile receiver declared in the manifest with a higher priority stores the enrollment status
         * before the screens read them in the same broadcast.
         */
        @Override
        public boolean useOrderedBroadcast() {
            return true;
        }

        /**
         * Returns the same object held in enrollmentCheck.
         */
        @Override
        public ResponsePayload getPayload() {
            return enrollmentCheck;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Response [enrollmentCheck=").append(enrollmentCheck);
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
             * A default EnrollmentData, replaced in Payload(Parcel) by the one read from the
             * parcel.
             */
            public EnrollmentData data = new EnrollmentData();

            public Payload() {
            }

            public Payload(Parcel in) {
                super(in);
                // Must follow super(in). The parent's fields sit first in the parcel, and reading
                // data earlier would take their bytes as EnrollmentData.
                data = in.readParcelable(EnrollmentData.class.getClassLoader());
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                super.writeToParcel(dest, flags);
                // Written after the parent's fields, at the position where Payload(Parcel) reads
                // it.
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
                // Prints data through EnrollmentData's own toString, then appends
                // ResponsePayload's text.
                builder.append("Payload [data=").append(data);
                builder.append(", toString()=").append(super.toString());
                builder.append("]");
                return builder.toString();
            }
        }
    }
}
