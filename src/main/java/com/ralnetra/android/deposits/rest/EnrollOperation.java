/*
 * Describes the enrolment call as a request and reply pair: Request carries the terms flag and the
 * fee account out, and getResponseType points the caller at Response, whose enroll payload holds
 * the reply's status and errors. Both classes also travel as Parcelables. Each constructor that
 * takes a Parcel must read its fields in the order its writeToParcel wrote them, because a Parcel
 * keeps no field names.
 */
package com.ralnetra.android.deposits.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;

/**
 * Enrols the member in mobile deposits, accepting new terms and choosing the fee account.
 */
public interface EnrollOperation extends Operation {

    /**
     * Gson sends the public fields as the JSON body. writeToParcel and Request(Parcel) keep the
     * same order.
     */
    public static class Request extends OperationRequest implements Parcelable {

        /**
         * Parcelled as an int rather than a boolean: 1 for true, 0 for false.
         */
        public boolean termsUpdate;
        public String svcFeeAccountId;

        public Request() {
        }

        public Request(Parcel in) {
            // Any int other than 1 reads back as false. writeToParcel only writes 1 or 0 here, so
            // true goes out as 1 and comes back as true.
            termsUpdate = in.readInt() == 1;
            // writeString and readString carry null, so a missing fee account is still null after
            // the round trip.
            svcFeeAccountId = in.readString();
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(termsUpdate ? 1 : 0);
            dest.writeString(svcFeeAccountId);
        }

        /**
         * Parcel finds this creator by the exact name CREATOR when it rebuilds a Request, so it
         * must stay public, static and final under that name.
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
            // Names Response as the class for this request's reply, which ties the pair together.
            return Response.class;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Request [termsUpdate=").append(termsUpdate);
            builder.append(", svcFeeAccountId=").append(svcFeeAccountId);
            builder.append(", toString()=").append(super.toString());
            builder.append("]");
            return builder.toString();
        }
    }

    /**
     * Parcels only enroll, the payload the callers read.
     */
    public static class Response extends OperationResponse implements Parcelable {

        /**
         * Starts as an empty Payload, so getPayload has an object before anything else is set.
         * Response(Parcel) replaces it.
         */
        public Payload enroll = new Payload();

        public Response() {
        }

        public Response(Parcel in) {
            // writeParcelable stores Payload's class name ahead of its fields, and the Payload
            // class loader lets readParcelable resolve that name to Payload.CREATOR. A null enroll
            // written by writeToParcel comes back here as null, replacing the default.
            enroll = in.readParcelable(Payload.class.getClassLoader());
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            // flags is passed on, so the nested Payload sees the same write flags.
            dest.writeParcelable(enroll, flags);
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
         * Returns the same object held in enroll.
         */
        @Override
        public ResponsePayload getPayload() {
            return enroll;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Response [enroll=").append(enroll);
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

            public Payload(Parcel in) {
                // Reads only what ResponsePayload's writeToParcel wrote, because Payload adds no
                // fields of its own.
                super(in);
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Writes just the parent's fields. A field added later must be written after this
                // call and read after super(in).
                super.writeToParcel(dest, flags);
            }

            /**
             * Declared here so that a parcel naming Payload's class is rebuilt as a Payload, not
             * as a plain ResponsePayload.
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
