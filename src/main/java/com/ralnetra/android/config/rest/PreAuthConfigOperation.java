/*
 * Defines the request and response types for the pre-sign-in configuration call, each able to
 * cross a Parcel. A caller fills Request.appVersion, and getResponseType pairs the request with
 * Response. Response has a single Payload field, which carries the returned Data after the
 * parent's fields. Response starts with an empty Payload and Payload starts with an empty Data, so
 * a newly built Response always yields non-null objects. One read back from a Parcel holds
 * whatever was written, including null.
 */
package com.ralnetra.android.config.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;

/**
 * Fetches the configuration needed before sign-in: the service endpoints.
 */
public interface PreAuthConfigOperation extends Operation {

    /**
     * Gson sends the public fields as the JSON body. writeToParcel and Request(Parcel) keep the
     * same order.
     */
    public static class Request extends OperationRequest implements Parcelable {

        /**
         * Null unless the caller sets it; writeString and readString carry a null through a Parcel
         * as null.
         */
        public String appVersion;

        public Request() {
        }

        /**
         * Must read exactly what writeToParcel writes, in the same order; a field added to only
         * one of the two would shift every later read.
         */
        public Request(Parcel in) {
            appVersion = in.readString();
        }

        /**
         * Zero because no file descriptors are written.
         */
        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(appVersion);
        }

        /**
         * Lets Parcel readers rebuild a Request; newArray only allocates, leaving every slot null.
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
         * Pairs this request with this file's Response as the reply type.
         */
        @Override
        public Class<? extends OperationResponse> getResponseType() {
            return Response.class;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Request [appVersion=").append(appVersion);
            // Appends the parent's own text so the log line also shows inherited state.
            builder.append(", toString()=").append(super.toString());
            builder.append("]");
            return builder.toString();
        }
    }

    /**
     * Parcels only preAuthConfig, the payload the callers read.
     */
    public static class Response extends OperationResponse implements Parcelable {

        /**
         * Starts as an empty Payload so getPayload is non-null for a fresh Response;
         * Response(Parcel) replaces it with what was read.
         */
        public Payload preAuthConfig = new Payload();

        public Response() {
        }

        /**
         * Uses Payload's class loader so the nested class can be resolved; gives null back when
         * null was written.
         */
        public Response(Parcel in) {
            preAuthConfig = in.readParcelable(Payload.class.getClassLoader());
        }

        public int describeContents() {
            return 0;
        }

        /**
         * writeParcelable records the class name before the Payload's fields, which lets
         * Response(Parcel) pick Payload's CREATOR.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(preAuthConfig, flags);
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
         * Ordered, so the configuration receiver declared in the manifest with a higher priority stores the endpoints
         * before the screens read them in the same broadcast.
         */
        @Override
        public boolean useOrderedBroadcast() {
            return true;
        }

        /**
         * Returns the same object held in preAuthConfig.
         */
        @Override
        public ResponsePayload getPayload() {
            return preAuthConfig;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Response [preAuthConfig=").append(preAuthConfig);
            builder.append(", toString()=").append(super.toString());
            builder.append("]");
            return builder.toString();
        }

        /**
         * The parent's fields are written first and read back first in Payload(Parcel); data, the
         * shared config Data, follows.
         */
        public static class Payload extends ResponsePayload implements Parcelable {

            public Data data = new Data();

            public Payload() {
            }

            /**
             * super(in) must run first because writeToParcel writes the parent's fields before
             * data; reading data first would misread the stream.
             */
            public Payload(Parcel in) {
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
                builder.append("Payload [data=").append(data);
                builder.append(", toString()=").append(super.toString());
                builder.append("]");
                return builder.toString();
            }
        }
    }
}
