/*
 * Enum of applicant housing types in which each constant is tied to a string resource. It is
 * written to a Parcel as its constant name and can be turned back into a constant from its
 * displayed text. getHousingType calls initMap to fill the static resource-id map on first use. It
 * then returns the constant whose resource text in the given Context equals the input exactly, or
 * null for empty or unmatched input.
 */
package com.ralnetra.android.creditcard.rest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum containing the applicant's housing type.
 */
public enum HousingType implements Parcelable {
	// The resource class is fully qualified because the constant R below shadows it.
	/* Residence is paying for own home. */
	B(com.ralnetra.android.R.string.own_home_paying),
	/* Residence is owned outright. */
	O(com.ralnetra.android.R.string.own_home_outright),
	/* Residence is rented. */
	R(com.ralnetra.android.R.string.renting),
	/* Residence is government quarters. */
	G(com.ralnetra.android.R.string.government_quarters),
	/* Has No Responsibility */
	N(com.ralnetra.android.R.string.not_responsible);
	
	/**
	 * String resource id whose text is shown for this housing type.
	 */
	private int resourceId;
	/**
	 * Shared lookup table keyed by resource id and built lazily by initMap.
	 */
	private static HashMap<Integer , HousingType> housingTypeMap;
	
	private HousingType(int resourceId) {
		this.resourceId = resourceId;
	}
	
	public static final Parcelable.Creator<HousingType> CREATOR = new Parcelable.Creator<HousingType>() {
		
		@Override
		public HousingType createFromParcel(Parcel source) {
			// Reads the name that writeToParcel wrote; an unknown name makes valueOf throw
			// IllegalArgumentException.
			return HousingType.valueOf(source.readString());
		}

		@Override
		public HousingType[] newArray(int size) {
			return new HousingType[size];
		}
		
    };

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name());
	}
	
	/**
	 * Text is resolved through the passed Context, so the input must match that Context's
	 * localized string exactly, with the same case and spacing.
	 */
	public static HousingType getHousingType(Context context, String housingType) {
		HousingType housingTypeObj = null;
		if(!TextUtils.isEmpty(housingType)) {
			// Makes sure the map exists before the loop; every call after the first finds it
			// already built.
			initMap();
			// HashMap iteration order is unspecified, so if two resources resolved to the same
			// text, either constant could be returned.
			for(Map.Entry<Integer , HousingType> entry : housingTypeMap.entrySet()) {
				String type = context.getString(entry.getKey());
				if(housingType.equals(type)) {
					housingTypeObj = entry.getValue();
					break;
				}
			}
		}
		
		return housingTypeObj;
	}
	
	public int getResourceId() {
		return resourceId;
	}
	
	@SuppressLint("UseSparseArrays")
	public static void initMap() {
		// After the first call the map is reused, so later calls do nothing.
		if(housingTypeMap == null) {
			housingTypeMap = new HashMap<Integer , HousingType>();
			for(HousingType address : values()) {
				housingTypeMap.put(address.resourceId , address);
			}
		}
	}
}
