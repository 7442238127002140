/*
 * Defines the request and response types for submitting a credit card application, each able to
 * cross a Parcel. Request gathers the product, brand, contact, income, housing and statement
 * choices. brand, housingType and stmtDelivery are parcelled as nested Parcelables through their
 * own CREATORs. The reply nests Response, Payload and Data, where Data holds the decision as an
 * AppStatus plus the APR and credit limit as doubles. At every level the parcel constructor reads
 * fields in the order writeToParcel writes them, and Payload puts the parent ResponsePayload's
 * fields before data.
 */
package com.ralnetra.android.creditcard.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;

/** Provides access to the Apply Credit Card Operation: submits a credit card application. */
public interface ApplyCreditCardOperation extends Operation {

    /** Request(Parcel) reads the fields in the order writeToParcel writes them. */
    public static class Request extends OperationRequest implements Parcelable {

        public String applicationID;
        public String productID;
        /**
         * Read with BrandType's class loader; a null brand is written and read back as null.
         */
        public BrandType brand;
        public String contactNumber;
        public String employer;
        /**
         * Held as strings, like housingPmt, so no number parsing happens here.
         */
        public String income;
        public HousingType housingType;
        public String housingPmt;
        public String maidenName;
        /**
         * Parcelled last, after maidenName, in both writeToParcel and Request(Parcel).
         */
        public StatmentDeliveryType stmtDelivery;

        public Request() {
        }

        /**
         * The ten fields come back in write order, with Parcelables in positions 3, 7 and 10 and
         * strings elsewhere; inserting a field in only one method shifts every read after it.
         */
        public Request(Parcel in) {
            applicationID = in.readString();
            productID = in.readString();
            brand = in.readParcelable(BrandType.class.getClassLoader());
            contactNumber = in.readString();
            employer = in.readString();
            income = in.readString();
            housingType = in.readParcelable(HousingType.class.getClassLoader());
            housingPmt = in.readString();
            maidenName = in.readString();
            stmtDelivery = in.readParcelable(StatmentDeliveryType.class.getClassLoader());
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(applicationID);
            dest.writeString(productID);
            dest.writeParcelable(brand, flags);
            dest.writeString(contactNumber);
            dest.writeString(employer);
            dest.writeString(income);
            dest.writeParcelable(housingType, flags);
            dest.writeString(housingPmt);
            dest.writeString(maidenName);
            dest.writeParcelable(stmtDelivery, flags);
        }

        /**
         * Lets Parcel readers rebuild a Request; newArray returns an array whose slots are all
         * null.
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

        /**
         * Overrides the inherited value with 1, as the co-applicant requests in this package do.
         */
        @Override
        public int getHttpMethod() {
            return 1;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Request [applicationID=").append(applicationID).append(", productID=").append(productID)
                    .append(", brand=").append(brand).append(", contactNumber=").append(contactNumber)
                    .append(", employer=").append(employer).append(", income=").append(income).append(", housingType=").append(housingType)
                    .append(", housingPmt=").append(housingPmt).append(", maidenName=").append(maidenName)
                    .append(", stmtDelivery=").append(stmtDelivery).append(", toString()=").append(super.toString()).append("]");
            return builder.toString();
        }

        /** How statements are delivered. Parcelled by constant name. */
        public static enum StatmentDeliveryType implements Parcelable {
            Mail,
            Online;

            public int describeContents() {
                return 0;
            }

            /**
             * Writes name(), so renaming a constant breaks reading parcels written with the old
             * name, while reordering constants does not.
             */
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(name());
            }

            public static final Parcelable.Creator<StatmentDeliveryType> CREATOR = new Parcelable.Creator<StatmentDeliveryType>() {
                public StatmentDeliveryType createFromParcel(Parcel source) {
                    // Enum.valueOf throws IllegalArgumentException for a name with no matching
                    // constant and NullPointerException when the string read is null.
                    return Enum.valueOf(StatmentDeliveryType.class, source.readString());
                }

                public StatmentDeliveryType[] newArray(int size) {
                    return new StatmentDeliveryType[size];
                }
            };
        }
    }

    /** Parcels only the payload, read back with Payload's class loader. */
    public static class Response extends OperationResponse implements Parcelable {

        /**
         * Empty Payload by default so getPayload is non-null for a newly built Response.
         */
        public Payload applyCreditCard = new Payload();

        public Response() {
        }

        /**
         * Reads with Payload's class loader so the nested class resolves; yields null if null was
         * written.
         */
        public Response(Parcel in) {
            applyCreditCard = in.readParcelable(Payload.class.getClassLoader());
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(applyCreditCard, flags);
        }

        public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {
            public Response createFromParcel(Parcel in) {
                return new Response(in);
            }

            public Response[] newArray(int size) {
                return new Response[size];
            }
        };

        /** Returns the same object held in applyCreditCard. */
        @Override
        public ResponsePayload getPayload() {
            return applyCreditCard;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            // super.toString() is appended so inherited state appears in logs too.
            builder.append("Response [applyCreditCard=").append(applyCreditCard)
                    .append(", toString()=").append(super.toString()).append("]");
            return builder.toString();
        }

        /** The parent's status and errors are written first and read back first. */
        public static class Payload extends ResponsePayload implements Parcelable {

            /**
             * Starts empty so a fresh Payload always carries a Data; after unparcelling it can be
             * null if null was written.
             */
            public Data data = new Data();

            public Payload() {
            }

            /**
             * super(in) first, mirroring writeToParcel, which writes the parent's fields before
             * data.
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
                builder.append("Payload [data=").append(data).append(", toString()=").append(super.toString()).append("]");
                return builder.toString();
            }

            /**
             * The decision and, when approved, the APR in percent and the credit limit in dollars.
             */
            public static class Data implements Parcelable {

                /**
                 * Null until set; writeParcelable writes null for it and readParcelable gives null
                 * back.
                 */
                public AppStatus appStatus;
                public double cardAPR;
                public double creditLimit;

                public Data() {
                }

                /**
                 * Reads appStatus, then cardAPR, then creditLimit. The two doubles are told apart
                 * only by position, so swapping them in one method would silently swap the APR and
                 * the limit.
                 */
                public Data(Parcel in) {
                    appStatus = in.readParcelable(AppStatus.class.getClassLoader());
                    cardAPR = in.readDouble();
                    creditLimit = in.readDouble();
                }

                public int describeContents() {
                    return 0;
                }

                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeParcelable(appStatus, flags);
                    dest.writeDouble(cardAPR);
                    dest.writeDouble(creditLimit);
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
                    // Doubles print with Java's default formatting, for example 2500.0 rather than
                    // 2500.
                    builder.append("Data [appStatus=").append(appStatus).append(", cardAPR=").append(cardAPR)
                            .append(", creditLimit=").append(creditLimit).append("]");
                    return builder.toString();
                }

                /** The decision on an application. Parcelled by constant name. */
                public static enum AppStatus implements Parcelable {
                    /**
                     * Matched by name when unparcelled, so these spellings must stay fixed while
                     * parcels written with them may still be read.
                     */
                    APPROVED,
                    DECLINED,
                    REVIEW;

                    public int describeContents() {
                        return 0;
                    }

                    public void writeToParcel(Parcel dest, int flags) {
                        dest.writeString(name());
                    }

                    public static final Parcelable.Creator<AppStatus> CREATOR = new Parcelable.Creator<AppStatus>() {
                        public AppStatus createFromParcel(Parcel source) {
                            // Uses the same by-name lookup as StatmentDeliveryType, so an unknown
                            // or null name throws instead of yielding a default.
                            return Enum.valueOf(AppStatus.class, source.readString());
                        }

                        public AppStatus[] newArray(int size) {
                            return new AppStatus[size];
                        }
                    };
                }
            }
        }
    }
}
