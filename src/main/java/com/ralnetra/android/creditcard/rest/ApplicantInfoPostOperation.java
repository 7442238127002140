/*
 * Defines the request and response types for adding a co-applicant to a credit card application,
 * each able to cross a Parcel. Request holds the applicant's details, with applicantType parcelled
 * as a nested Parcelable and the member flag as an int. The reply nests three levels, Response to
 * Payload to Data. Data lists status details and the added users as ApplicantEligibility entries.
 * Each level writes and reads its fields in one fixed order, and Payload puts the parent
 * ResponsePayload's fields before data.
 */
package com.ralnetra.android.creditcard.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.StatusDetail;

import java.util.Arrays;

/**
 * Provides access to the Applicant Info Post Operation: adds a co-applicant to a credit card
 * application.
 */
public interface ApplicantInfoPostOperation extends Operation {

    /**
     * dateOfBirth is yyyy-MM-dd. Request(Parcel) reads the fields in the order writeToParcel
     * writes them.
     */
    public static class Request extends OperationRequest implements Parcelable {

        public String applicationID;
        /**
         * Parcelled through ApplicantType's own CREATOR, which stores the constant name; a null
         * value is written as null and read back as null.
         */
        public ApplicantType applicantType;
        public String firstName;
        public String lastName;
        public String accessNumber;
        public String dateOfBirth;
        public String coAppEmployer;
        public String coAppIncome;
        /**
         * Parcels as an int: true as 1, false as 0.
         */
        public boolean nfcuMember;

        public Request() {
        }

        /**
         * Field order must match writeToParcel exactly. For example, swapping firstName and
         * lastName in only one method would silently swap the names after a round trip, since both
         * are strings.
         */
        public Request(Parcel in) {
            applicationID = in.readString();
            // Needs ApplicantType's class loader to find its CREATOR; an unknown constant name in
            // the parcel makes Enum.valueOf throw IllegalArgumentException.
            applicantType = in.readParcelable(ApplicantType.class.getClassLoader());
            firstName = in.readString();
            lastName = in.readString();
            accessNumber = in.readString();
            dateOfBirth = in.readString();
            coAppEmployer = in.readString();
            coAppIncome = in.readString();
            // Any value other than 1 reads as false.
            nfcuMember = (in.readInt() == 1);
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(applicationID);
            dest.writeParcelable(applicantType, flags);
            dest.writeString(firstName);
            dest.writeString(lastName);
            dest.writeString(accessNumber);
            dest.writeString(dateOfBirth);
            dest.writeString(coAppEmployer);
            dest.writeString(coAppIncome);
            dest.writeInt(nfcuMember ? 1 : 0);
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
         * Overrides the inherited value with 1, matching the other credit card requests here.
         */
        @Override
        public int getHttpMethod() {
            return 1;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Request [applicationID=").append(applicationID).append(", applicantType=").append(applicantType)
                    .append(", firstName=").append(firstName).append(", lastName=").append(lastName)
                    .append(", accessNumber=").append(accessNumber).append(", dateOfBirth=").append(dateOfBirth)
                    .append(", coAppEmployer=").append(coAppEmployer).append(", coAppIncome=").append(coAppIncome)
                    .append(", nfcuMember=").append(nfcuMember).append(", toString()=").append(super.toString()).append("]");
            return builder.toString();
        }
    }

    /** Parcels only the payload, read back with Payload's class loader. */
    public static class Response extends OperationResponse implements Parcelable {

        /**
         * Fresh empty Payload so getPayload is non-null before any parcel round trip.
         */
        public Payload applicantInfo = new Payload();

        public Response() {
        }

        public Response(Parcel in) {
            applicantInfo = in.readParcelable(Payload.class.getClassLoader());
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Writes the class name with the payload, which Response(Parcel) needs to pick Payload's
         * CREATOR.
         */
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

        /** The parent's status and errors are written first and read back first. */
        public static class Payload extends ResponsePayload implements Parcelable {

            public Data data = new Data();

            public Payload() {
            }

            /**
             * super(in) comes first to match writeToParcel; reversing either call would read the
             * parent's fields as data.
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
             * The applicants now on the application, and status details (CC16 added, CC14 locked
             * out).
             */
            public static class Data implements Parcelable {

                /**
                 * Null by default, unlike addedUsers; createTypedArray gives null back when null
                 * was written, so callers must handle a null array.
                 */
                public StatusDetail[] statusDetails;
                /**
                 * Starts as an empty array so a fresh Data can be looped over without a null
                 * check; after unparcelling it is null if null was written.
                 */
                public ApplicantEligibility[] addedUsers = new ApplicantEligibility[0];

                public Data() {
                }

                /**
                 * Reads the two arrays in write order. Each element is rebuilt by its type's
                 * CREATOR, because writeTypedArray stores no per-element class name.
                 */
                public Data(Parcel in) {
                    statusDetails = in.createTypedArray(StatusDetail.CREATOR);
                    addedUsers = in.createTypedArray(ApplicantEligibility.CREATOR);
                }

                public int describeContents() {
                    return 0;
                }

                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeTypedArray(statusDetails, flags);
                    dest.writeTypedArray(addedUsers, flags);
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
                    // Arrays.toString prints null for a null array rather than throwing.
                    builder.append("Data [statusDetails=").append(Arrays.toString(statusDetails))
                            .append(", addedUsers=").append(Arrays.toString(addedUsers)).append("]");
                    return builder.toString();
                }
            }
        }
    }
}
