/*
 * Defines the request and reply for checking a credential's status. Request carries only
 * credentialId and names Response as its reply type. The reply nests Response, Payload and Data;
 * Data holds the passcode flag, a UserStatus constant and an array of StatusDetail. Each level
 * writes itself to a Parcel and rebuilds from one in the same field order. getPayload hands the
 * Payload out as a ResponsePayload.
 */
package com.ralnetra.android.profile.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.StatusDetail;

import java.util.Arrays;

/**
 * Checks a remembered user's credential: whether a passcode is set and its status.
 */
public interface CheckStatusOperation extends Operation {

    /**
     * Gson sends the public fields as the JSON body. writeToParcel and Request(Parcel) keep the
     * same order.
     */
    public static class Request extends OperationRequest implements Parcelable {

        /**
         * The only field parcelled; unlike a secret, it is also printed by toString.
         */
        public String credentialId;

        public Request() {
        }

        /**
         * Reads the single string written by writeToParcel; null round-trips as null.
         */
        public Request(Parcel in) {
            credentialId = in.readString();
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(credentialId);
        }

        public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
            public Request createFromParcel(Parcel in) {
                return new Request(in);
            }

            public Request[] newArray(int size) {
                return new Request[size];
            }
        };

        /**
         * Pairs this request with CheckStatusOperation.Response as the type its reply is built as.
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
     * Parcels only checkStatus, the payload the callers read.
     */
    public static class Response extends OperationResponse implements Parcelable {

        /**
         * Starts as an empty Payload so getPayload returns non-null before any reply is read.
         * Reading a parcel that held null replaces it with null.
         */
        public Payload checkStatus = new Payload();

        public Response() {
        }

        public Response(Parcel in) {
            // Payload's class loader lets readParcelable load the Payload class named in the
            // parcel and find its CREATOR.
            checkStatus = in.readParcelable(Payload.class.getClassLoader());
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(checkStatus, flags);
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
         * Returns the same object held in checkStatus.
         */
        @Override
        public ResponsePayload getPayload() {
            return checkStatus;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Response [checkStatus=").append(checkStatus);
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
             * Starts as an empty Data. Reading a parcel that held null data leaves this null, so
             * code reading data.passcode after a round trip must allow for that.
             */
            public Data data = new Data();

            public Payload() {
            }

            /**
             * super(in) must run first because writeToParcel writes the parent's fields before
             * data. Reading data first would treat the parent's bytes as a Parcelable.
             */
            public Payload(Parcel in) {
                super(in);
                data = in.readParcelable(Data.class.getClassLoader());
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                super.writeToParcel(dest, flags);
                // Written after the parent's fields; writeParcelable stores the Data class name,
                // then Data.writeToParcel writes passcode, userStatus and statusDetails in that
                // order.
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

            /**
             * statusDetails starts empty; a reply may replace it with null.
             */
            public static class Data implements Parcelable {

                /**
                 * Parcelled as an int, with true as 1 and false as 0.
                 */
                public boolean passcode;
                public UserStatus userStatus;
                /**
                 * Starts as an empty array, so Arrays.toString prints [] instead of null and
                 * writeTypedArray writes a length of zero.
                 */
                public StatusDetail[] statusDetails = new StatusDetail[]{};

                public Data() {
                }

                public Data(Parcel in) {
                    // Any int other than 1 reads as false, so only the exact value written for
                    // true restores true.
                    passcode = in.readInt() == 1;
                    userStatus = in.readParcelable(UserStatus.class.getClassLoader());
                    // createTypedArray rebuilds each element through StatusDetail.CREATOR. A null
                    // array comes back as null and an empty one as empty; for example, an array of
                    // two details is written as length 2 followed by each element and read back as
                    // a new array of two.
                    statusDetails = in.createTypedArray(StatusDetail.CREATOR);
                }

                public int describeContents() {
                    return 0;
                }

                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeInt(passcode ? 1 : 0);
                    // writeParcelable records the UserStatus class, then calls its writeToParcel,
                    // which writes the constant's name. A null userStatus is written as null and
                    // read back as null.
                    dest.writeParcelable(userStatus, flags);
                    dest.writeTypedArray(statusDetails, flags);
                }

                public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
                    public Data createFromParcel(Parcel in) {
                        return new Data(in);
                    }

                    public Data[] newArray(int size) {
                        return new Data[size];
                    }
                };

                /**
                 * super.toString() here is Object's, giving the class name and hash code, since
                 * Data extends no other class. Arrays.toString prints "null" for a null
                 * statusDetails.
                 */
                @Override
                public String toString() {
                    StringBuilder builder = new StringBuilder();
                    builder.append("Data [passcode=").append(passcode);
                    builder.append(", userStatus=").append(userStatus);
                    builder.append(", statusDetails=").append(Arrays.toString(statusDetails));
                    builder.append(", toString()=").append(super.toString());
                    builder.append("]");
                    return builder.toString();
                }

                /**
                 * The remembered user's passcode status. Parcelled by constant name, so
                 * StandardLoginFragment can keep it in its arguments.
                 */
                public static enum UserStatus implements Parcelable {
                    /**
                     * The constant names are the parcel format, because writeToParcel writes
                     * name() and CREATOR looks that same name up. Renaming a constant changes what
                     * is written and what can be read.
                     */
                    ACTIVE, DISABLED;

                    public int describeContents() {
                        return 0;
                    }

                    public void writeToParcel(Parcel dest, int flags) {
                        dest.writeString(name());
                    }

                    public static final Parcelable.Creator<UserStatus> CREATOR = new Parcelable.Creator<UserStatus>() {
                        public UserStatus createFromParcel(Parcel source) {
                            // Enum.valueOf throws IllegalArgumentException for a name with no
                            // matching constant and NullPointerException for null, so a parcel
                            // holding such a name cannot be read. Example: "DISABLED" yields
                            // DISABLED.
                            return Enum.valueOf(UserStatus.class, source.readString());
                        }

                        public UserStatus[] newArray(int size) {
                            return new UserStatus[size];
                        }
                    };
                }
            }
        }
    }
}
