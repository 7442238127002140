package com.ralnetra.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The product group of an account, as the service codes it. Parcelled by constant name.
 */
public enum ProductGroup implements Parcelable {
    SH, SK, OS, SC, IR, NV, VS, MC, IL, MT, HE, AC, VL;

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    public static final Parcelable.Creator<ProductGroup> CREATOR = new Parcelable.Creator<ProductGroup>() {
        public ProductGroup createFromParcel(Parcel source) {
            return Enum.valueOf(ProductGroup.class, source.readString());
        }

        public ProductGroup[] newArray(int size) {
            return new ProductGroup[size];
        }
    };
}
