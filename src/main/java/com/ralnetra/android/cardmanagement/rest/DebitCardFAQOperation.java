/*
 * Defines the request and response types for fetching FAQ content, each able to cross a Parcel.
 * The Request carries an optional since value, and getResponseType pairs it with Response.
 * Response's Payload holds an array of FAQContent feeds, each feed an array of FAQ entries, and
 * each entry one DisclosureDetails. Parceling descends through these levels: Payload writes its
 * parent's fields and then the feeds as a typed array, each feed writes its entries the same way,
 * and each entry writes its DisclosureDetails with a class name. Reading retraces that order
 * exactly.
 */
package com.ralnetra.android.cardmanagement.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.model.CreditCardDisclosure.Disclosure.DisclosureDetails;

import java.util.Arrays;

/**
 * Provides access to the Debit Card FAQ Operation: the card FAQ and disclosure texts. The response
 * is also saved and read back with Gson.
 */
public interface DebitCardFAQOperation extends Operation {

    /**
     * since is the date of the copy the app already holds, or null. Request(Parcel) reads the
     * fields in the order writeToParcel writes them.
     */
    public static class Request extends OperationRequest implements Parcelable {

        public String since;

        public Request() {
        }

        public Request(Parcel in) {
            // readString returns null when null was written, so a missing since value stays
            // missing after a round trip.
            since = in.readString();
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(since);
        }

        /**
         * Android finds this field by its exact name when rebuilding a Request.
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
            return Response.class;
        }

        @Override
        public int getHttpMethod() {
            // Returns 1, the constant shared by every request in this package.
            return 1;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Request [since=").append(since).append(", toString()=").append(super.toString()).append("]");
            return builder.toString();
        }
    }

    /** Parcels only the payload, read back with Payload's class loader. */
    public static class Response extends OperationResponse implements Parcelable {

        /**
         * Non-null on a fresh Response. After unparceling, it is null if null was written.
         */
        public Payload engagementContentDetail = new Payload();

        public Response() {
        }

        public Response(Parcel in) {
            // Payload's loader lets readParcelable resolve the app class name that writeParcelable
            // stored.
            engagementContentDetail = in.readParcelable(Payload.class.getClassLoader());
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(engagementContentDetail, flags);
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
         * Ordered, so the FAQ receiver declared in the manifest with a higher priority caches the answers
         * before the screens read them in the same broadcast.
         */
        @Override
        public boolean useOrderedBroadcast() {
            return true;
        }

        /** Returns the same object held in engagementContentDetail. */
        @Override
        public ResponsePayload getPayload() {
            return engagementContentDetail;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Response [engagementContentDetail=").append(engagementContentDetail)
                    .append(", toString()=").append(super.toString()).append("]");
            return builder.toString();
        }

        /** The parent's status and errors are written first and read back first. */
        public static class Payload extends ResponsePayload implements Parcelable {

            /**
             * Empty rather than null on a fresh Payload, so callers can iterate the feeds at once.
             * After unparceling, it is null only if a null array was written.
             */
            public FAQContent[] feeds = new FAQContent[0];

            public Payload() {
            }

            public Payload(Parcel in) {
                // The parent's fields come first, matching the order in writeToParcel. Reading the
                // feeds first would misread every byte after them.
                super(in);
                // No class name is stored per element, so each feed is rebuilt through
                // FAQContent.CREATOR as a plain FAQContent. For example, three feeds written come
                // back as a FAQContent[3] in the same order.
                feeds = in.createTypedArray(FAQContent.CREATOR);
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                super.writeToParcel(dest, flags);
                // Any new field goes after this write and needs a read at the same position in the
                // constructor.
                dest.writeTypedArray(feeds, flags);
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
                // Arrays.toString calls each FAQContent's toString, which prints its entries,
                // which print their DisclosureDetails. The whole tree therefore appears in one
                // string.
                builder.append("Payload [feeds=").append(Arrays.toString(feeds))
                        .append(", toString()=").append(super.toString()).append("]");
                return builder.toString();
            }

            /** One feed of FAQ entries. */
            public static class FAQContent implements Parcelable {

                /**
                 * A zero-length default, so a fresh feed has no entries rather than a null array.
                 */
                public FAQ[] feedEntries = new FAQ[0];

                public FAQContent() {
                }

                public FAQContent(Parcel in) {
                    // Each entry is rebuilt through FAQ.CREATOR with no stored class name, so
                    // every element comes back as a plain FAQ, and a null element comes back null.
                    feedEntries = in.createTypedArray(FAQ.CREATOR);
                }

                public int describeContents() {
                    return 0;
                }

                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeTypedArray(feedEntries, flags);
                }

                public static final Parcelable.Creator<FAQContent> CREATOR = new Parcelable.Creator<FAQContent>() {
                    public FAQContent createFromParcel(Parcel in) {
                        return new FAQContent(in);
                    }

                    public FAQContent[] newArray(int size) {
                        return new FAQContent[size];
                    }
                };

                @Override
                public String toString() {
                    StringBuilder builder = new StringBuilder();
                    builder.append("FAQContent [feedEntries=").append(Arrays.toString(feedEntries)).append("]");
                    return builder.toString();
                }

                /** One FAQ or disclosure entry; its fields sit in fieldMapValues. */
                public static class FAQ implements Parcelable {

                    /**
                     * There is no initialiser, so this field is null on a new FAQ. writeParcelable
                     * stores a null marker for it, and readParcelable then returns null.
                     */
                    public DisclosureDetails fieldMapValues;

                    public FAQ() {
                    }

                    public FAQ(Parcel in) {
                        // Unlike the arrays above, this value carries its class name.
                        // DisclosureDetails' loader is passed so that name can be resolved.
                        fieldMapValues = in.readParcelable(DisclosureDetails.class.getClassLoader());
                    }

                    public int describeContents() {
                        return 0;
                    }

                    public void writeToParcel(Parcel dest, int flags) {
                        dest.writeParcelable(fieldMapValues, flags);
                    }

                    public static final Parcelable.Creator<FAQ> CREATOR = new Parcelable.Creator<FAQ>() {
                        public FAQ createFromParcel(Parcel in) {
                            return new FAQ(in);
                        }

                        public FAQ[] newArray(int size) {
                            return new FAQ[size];
                        }
                    };

                    @Override
                    public String toString() {
                        StringBuilder builder = new StringBuilder();
                        // A null fieldMapValues prints as the word null.
                        builder.append("FAQ [fieldMapValues=").append(fieldMapValues).append("]");
                        return builder.toString();
                    }
                }
            }
        }
    }
}
