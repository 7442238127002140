/*
 * Carries the card offers between components as three nested Parcelables: a feed holding an array
 * of entries, each entry holding one details record. The feed writes its entries as a typed array
 * without class names, while each entry writes its details with writeParcelable, which records the
 * class name and allows null. Each class must read its fields in the same order and types that its
 * writeToParcel uses, since a Parcel holds no field names.
 */
package com.ralnetra.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/** Parcelable marketing feed: the credit card offers shown on the products screen. */
public class CreditCardMarketing implements Parcelable {

    /**
     * Starts empty so a feed built without entries lists nothing rather than failing; it becomes
     * null after a parcel round trip only if null was written.
     */
    public CreditCard[] feedEntries = new CreditCard[0];

    public CreditCardMarketing() {
    }

    public CreditCardMarketing(Parcel in) {
        // Uses CreditCard.CREATOR directly because writeTypedArray stores no class names; a
        // subclass of CreditCard would come back as a plain CreditCard.
        feedEntries = in.createTypedArray(CreditCard.CREATOR);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(feedEntries, flags);
    }

    public static final Parcelable.Creator<CreditCardMarketing> CREATOR = new Parcelable.Creator<CreditCardMarketing>() {
        public CreditCardMarketing createFromParcel(Parcel in) {
            return new CreditCardMarketing(in);
        }

        public CreditCardMarketing[] newArray(int size) {
            return new CreditCardMarketing[size];
        }
    };

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("CreditCardMarketing [feedEntries=").append(Arrays.toString(feedEntries)).append("]");
        return builder.toString();
    }

    /** One card offer; its fields sit in fieldMapValues. */
    public static class CreditCard implements Parcelable {

        /**
         * Has no default, unlike feedEntries; an entry without details stays null, and
         * writeParcelable and readParcelable carry that null through a round trip.
         */
        public CreditCardDetails fieldMapValues;

        public CreditCard() {
        }

        public CreditCard(Parcel in) {
            // CreditCardDetails' class loader is passed so the class name stored by
            // writeParcelable can be resolved.
            fieldMapValues = in.readParcelable(CreditCardDetails.class.getClassLoader());
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(fieldMapValues, flags);
        }

        public static final Parcelable.Creator<CreditCard> CREATOR = new Parcelable.Creator<CreditCard>() {
            public CreditCard createFromParcel(Parcel in) {
                return new CreditCard(in);
            }

            public CreditCard[] newArray(int size) {
                return new CreditCard[size];
            }
        };

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("CreditCard [fieldMapValues=").append(fieldMapValues).append("]");
            return builder.toString();
        }

        /**
         * The fields of one offer: product ids, card brands (VS, MC), title, name, HTML
         * description, image URL and list position.
         */
        public static class CreditCardDetails implements Parcelable {

            /**
             * createStringArray returns null for a null array that was written, so either array
             * may be null after a round trip.
             */
            public String[] productID;
            public String[] brand;
            public String title;
            public String name;
            public String descriptionContent;
            public String image;
            /**
             * Defaults to 0 when not set, so offers with no order given all share position 0.
             */
            public int displayOrder;

            public CreditCardDetails() {
            }

            /**
             * Reads the two string arrays, the four strings and the int in exactly the order
             * writeToParcel writes them; adding a field means changing both methods at the same
             * spot.
             */
            public CreditCardDetails(Parcel in) {
                productID = in.createStringArray();
                brand = in.createStringArray();
                title = in.readString();
                name = in.readString();
                descriptionContent = in.readString();
                image = in.readString();
                displayOrder = in.readInt();
            }

            public int describeContents() {
                return 0;
            }

            public void writeToParcel(Parcel dest, int flags) {
                dest.writeStringArray(productID);
                dest.writeStringArray(brand);
                dest.writeString(title);
                dest.writeString(name);
                dest.writeString(descriptionContent);
                dest.writeString(image);
                dest.writeInt(displayOrder);
            }

            public static final Parcelable.Creator<CreditCardDetails> CREATOR = new Parcelable.Creator<CreditCardDetails>() {
                public CreditCardDetails createFromParcel(Parcel in) {
                    return new CreditCardDetails(in);
                }

                public CreditCardDetails[] newArray(int size) {
                    return new CreditCardDetails[size];
                }
            };

            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                // Arrays.toString prints "null" for a null productID or brand, so logging an offer
                // with missing arrays does not throw.
                builder.append("CreditCardDetails [productID=").append(Arrays.toString(productID))
                        .append(", brand=").append(Arrays.toString(brand)).append(", title=").append(title).append(", name=").append(name)
                        .append(", descriptionContent=").append(descriptionContent).append(", image=").append(image)
                        .append(", displayOrder=").append(displayOrder).append("]");
                return builder.toString();
            }
        }
    }
}
