/*
 * Describes the terms call. Request sends the member's MemberType, getResponseType names Response,
 * and the reply's HTML terms arrive in Response.viewTerms.data next to the status and errors of
 * ResponsePayload. Request, Response, Payload and Data are Parcelables nested inside one another.
 * Each writes its own field or child after any parent fields, and each Parcel constructor reads
 * them back in the same order.
 */
package com.ralnetra.android.deposits.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.model.MemberType;

/**
 * Fetches the mobile-deposit terms for the member's type.
 */
public interface ViewTermsOperation extends Operation {

    /**
     * Gson sends the public fields as the JSON body. writeToParcel and Request(Parcel) keep the
     * same order.
     */
    public static class Request extends OperationRequest implements Parcelable {

        /**
         * Parcelled with writeParcelable, which stores MemberType's class name first, so the
         * MemberType class loader is needed to read it back. A null member type comes back as
         * null.
         */
        public MemberType memberAccountType;

        public Request() {
        }

        public Request(Parcel in) {
            memberAccountType = in.readParcelable(MemberType.class.getClassLoader());
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(memberAccountType, flags);
        }

        /**
         * Parcel finds this by the name CREATOR. newArray returns an array of nulls of the given
         * size.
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
            // Response is the class for this request's reply.
            return Response.class;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            // Prints memberAccountType through MemberType's own toString.
            builder.append("Request [memberAccountType=").append(memberAccountType);
            builder.append(", toString()=").append(super.toString());
            builder.append("]");
            return builder.toString();
        }
    }

    /**
     * Parcels only viewTerms, the payload the callers read.
     */
    public static class Response extends OperationResponse implements Parcelable {

        /**
         * A default Payload whose Data holds null terms until Response(Parcel) replaces it.
         */
        public Payload viewTerms = new Payload();

        public Response() {
        }

        public Response(Parcel in) {
            // A null viewTerms written by writeToParcel reads back here as null, replacing the
            // default Payload.
            viewTerms = in.readParcelable(Payload.class.getClassLoader());
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(viewTerms, flags);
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
         * Returns the same object held in viewTerms.
         */
        @Override
        public ResponsePayload getPayload() {
            return viewTerms;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Response [viewTerms=").append(viewTerms);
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
             * A default Data with null terms, replaced by Payload(Parcel) with the one read from
             * the parcel.
             */
            public Data data = new Data();

            public Payload() {
            }

            public Payload(Parcel in) {
                super(in);
                // Follows super(in) because the parent's fields come first in the parcel. Reading
                // data first would misread the parent's bytes as Data.
                data = in.readParcelable(Data.class.getClassLoader());
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                super.writeToParcel(dest, flags);
                // Written after the parent's fields, where Payload(Parcel) looks for it.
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
             * terms is HTML, shown in a WebView.
             */
            public static class Data implements Parcelable {

                /**
                 * The whole HTML document goes into the parcel as one string, so its length adds
                 * directly to the parcel's size.
                 */
                public String terms;

                public Data() {
                }

                public Data(Parcel in) {
                    // The only field. It reads back what writeString stored, null included.
                    terms = in.readString();
                }

                public int describeContents() {
                    return 0;
                }

                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(terms);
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
                    // Appends the full HTML text, so the output grows with the length of the
                    // terms.
                    builder.append("Data [terms=").append(terms);
                    // This is Object's toString, since Data extends no class, so it adds the class
                    // name and hash code.
                    builder.append(", toString()=").append(super.toString());
                    builder.append("]");
                    return builder.toString();
                }
            }
        }
    }
}
