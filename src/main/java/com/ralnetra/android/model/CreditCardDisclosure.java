/*
 * Holds a disclosure feed as a Parcelable tree so it can travel in a Bundle or Intent: the outer
 * object carries a feed ID and an array of entries, and each entry wraps one details object with
 * title, content and entry ID. Each class writes its fields to the parcel and reads them back in
 * its Parcel constructor in the same order, and each exposes a CREATOR that its parent uses to
 * rebuild it.
 */
package com.ralnetra.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class CreditCardDisclosure implements Parcelable {

    public String feedID;
    /**
     * Starts as an empty array rather than null, so a freshly built object parcels and prints a
     * zero-length list; the Parcel constructor replaces it with whatever was written.
     */
    public Disclosure[] feedEntries = new Disclosure[0];

    public static class Disclosure implements  Parcelable {

        public DisclosureDetails fieldMapValues;

        public static class DisclosureDetails implements  Parcelable {

            public String Title;
            public String Content;
            public String feedEntryID;

            public DisclosureDetails() {

            }

            /**
             * Reads the three strings in the order writeToParcel writes them; swapping either side
             * would shift title, content and ID into the wrong fields.
             */
            public DisclosureDetails(Parcel in) {

                this.Title = in.readString();
                this.Content = in.readString();
                this.feedEntryID = in.readString();
            }

            public static final Parcelable.Creator<DisclosureDetails> CREATOR = new Parcelable.Creator<DisclosureDetails>() {

                @Override
                public DisclosureDetails createFromParcel(final Parcel source) {

                    return new DisclosureDetails(source);
                }

                @Override
                public DisclosureDetails[] newArray(final int size) {

                    return new DisclosureDetails[size];
                }
            };

            @Override
            public int describeContents() {

                return 0;
            }

            @Override
            public void writeToParcel(final Parcel dest, final int flags) {

                dest.writeString(this.Title);
                dest.writeString(this.Content);
                dest.writeString(this.feedEntryID);
            }

            @Override
            public String toString() {

                final StringBuilder builder = new StringBuilder();
                builder.append("DisclosureDetails [Title=").append(this.Title)
                        .append(", Content=").append(this.Content)
                        .append(", feedEntryID=").append(this.feedEntryID)
                        .append(", toString()=").append(super.toString()).append("]");
                return builder.toString();
            }
        }

        public Disclosure() {
        }

        public Disclosure(Parcel in) {

            // Pairs with writeParcelable, which records the class name before the fields, so the
            // details class loader is passed to let the reader find its CREATOR; a null details
            // object comes back as null.
            this.fieldMapValues = in.readParcelable(DisclosureDetails.class.getClassLoader());
        }

        public static final Parcelable.Creator<Disclosure> CREATOR = new Parcelable.Creator<Disclosure>() {

            @Override
            public Disclosure createFromParcel(final Parcel source) {

                return new Disclosure(source);
            }

            @Override
            public Disclosure[] newArray(final int size) {

                return new Disclosure[size];
            }
        };

        @Override
        public int describeContents() {

            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {

            dest.writeParcelable(this.fieldMapValues, flags);
        }

        @Override
        public String toString() {

            final StringBuilder builder = new StringBuilder();
            builder.append("Disclosure [fieldMapValues=").append(this.fieldMapValues)
                    .append(", toString()=").append(super.toString()).append("]");
            return builder.toString();
        }
    }

    public CreditCardDisclosure() {

    }

    public CreditCardDisclosure(Parcel in) {

        this.feedID = in.readString();
        // Pairs with writeTypedArray below: the length is read first, then each element is rebuilt
        // by the Disclosure creator; a null array, written as length -1, comes back null.
        this.feedEntries = in.createTypedArray(Disclosure.CREATOR);
    }

    public static final Parcelable.Creator<CreditCardDisclosure> CREATOR = new Parcelable.Creator<CreditCardDisclosure>() {

        @Override
        public CreditCardDisclosure createFromParcel(final Parcel source) {

            return new CreditCardDisclosure(source);
        }

        @Override
        public CreditCardDisclosure[] newArray(final int size) {

            return new CreditCardDisclosure[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;

    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {

        dest.writeString(this.feedID);
        // Writes no class names, unlike the nested writeParcelable, so the reader must know the
        // element type and use Disclosure.CREATOR.
        dest.writeTypedArray(this.feedEntries, flags);
    }

    @Override
    public String toString() {

        final StringBuilder builder = new StringBuilder();
        builder.append("CreditCardDisclosure [feedID=").append(this.feedID)
                .append(", feedEntries=").append(Arrays.toString(this.feedEntries))
                .append(", toString()=").append(super.toString()).append("]");
        return builder.toString();
    }
}
