package com.ralnetra.android.common.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.Request.Method;

import java.util.Arrays;

/**
 * A REST operation. Each operation is an interface extending this one, with a static nested
 * Request sent to the service as JSON and a Response that Gson fills from the reply.
 */
public interface Operation {

    /**
     * The request body. Gson writes every field of the subclass, so the base holds none.
     */
    public abstract static class OperationRequest implements Parcelable {

        /** Seconds a request waits for its reply. */
        private static final int DEFAULT_SOCKET_TIMEOUT = 30;

        public OperationRequest() {
        }

        /**
         * @return the class the reply is parsed into, an OperationResponse subclass. Raw, so that
         *         it can be handed to the typed NFCUGsonRequest constructor.
         */
        @SuppressWarnings("rawtypes")
        public abstract Class getResponseType();

        /**
         * @return a Volley {@link Method} constant; POST unless the operation says otherwise
         */
        public int getHttpMethod() {
            return Method.POST;
        }

        /**
         * @return a URL of the request's own, or null to let the UrlFactory find it
         */
        public String getUrl() {
            return null;
        }

        /**
         * @return text appended to the URL as it is, or null
         */
        public String getUrlExtras() {
            return null;
        }

        /**
         * @return the socket timeout in seconds
         */
        public int getSocketTimeout() {
            return DEFAULT_SOCKET_TIMEOUT;
        }

        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return getClass().getName();
        }
    }

    /**
     * The parsed reply. Its payload sits in a field named by each operation.
     */
    public abstract static class OperationResponse implements Parcelable {

        public OperationResponse() {
        }

        /**
         * @return the payload field of this response
         */
        public abstract ResponsePayload getPayload();

        /**
         * @return true when the result is broadcast in order, so a receiver may abort it
         */
        public boolean useOrderedBroadcast() {
            return false;
        }

        public int describeContents() {
            return 0;
        }
    }

    /**
     * The status and errors every payload carries. Subclasses write these first and read them
     * back first through {@link #ResponsePayload(Parcel)}.
     */
    public static class ResponsePayload implements Parcelable {

        public Status status;
        public Error[] errors;

        public ResponsePayload() {
        }

        public ResponsePayload(Parcel in) {
            status = in.readParcelable(Status.class.getClassLoader());
            errors = in.createTypedArray(Error.CREATOR);
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(status, flags);
            dest.writeTypedArray(errors, flags);
        }

        public static final Parcelable.Creator<ResponsePayload> CREATOR = new Parcelable.Creator<ResponsePayload>() {
            public ResponsePayload createFromParcel(Parcel in) {
                return new ResponsePayload(in);
            }

            public ResponsePayload[] newArray(int size) {
                return new ResponsePayload[size];
            }
        };

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("ResponsePayload [status=").append(status).append(", errors=").append(Arrays.toString(errors)).append("]");
            return builder.toString();
        }

        /**
         * Parcelled by constant name.
         */
        public static enum Status implements Parcelable {
            SUCCESS, FAILED;

            public int describeContents() {
                return 0;
            }

            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(name());
            }

            public static final Parcelable.Creator<Status> CREATOR = new Parcelable.Creator<Status>() {
                public Status createFromParcel(Parcel source) {
                    return Enum.valueOf(Status.class, source.readString());
                }

                public Status[] newArray(int size) {
                    return new Status[size];
                }
            };
        }

        /**
         * An error code with its message, as the service sends it.
         */
        public static class Error implements Parcelable {

            public String errorCode;
            public String errorMsg;

            public Error() {
            }

            public Error(Parcel in) {
                errorCode = in.readString();
                errorMsg = in.readString();
            }

            public int describeContents() {
                return 0;
            }

            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(errorCode);
                dest.writeString(errorMsg);
            }

            public static final Parcelable.Creator<Error> CREATOR = new Parcelable.Creator<Error>() {
                public Error createFromParcel(Parcel in) {
                    return new Error(in);
                }

                public Error[] newArray(int size) {
                    return new Error[size];
                }
            };

            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                builder.append("Error [errorCode=").append(errorCode).append(", errorMsg=").append(errorMsg).append("]");
                return builder.toString();
            }
        }
    }
}
