/*
 * Card brand enum in which each constant is tied to a string resource. It is written to a Parcel
 * as its constant name and can be looked up from its localized display text. getBrandType builds
 * the shared resource-id map on first use through initMap. It then compares the input with each
 * resource's text in the given Context and returns null for empty input or when nothing matches.
 */
package com.ralnetra.android.creditcard.rest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralnetra.android.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum containing the brand type of the applicant's credit card.
 */
public enum BrandType implements Parcelable {
	/** VISA */
	VS(R.string.visa),
	/** MASTER CARD */
	MC(R.string.mastercard);
	
	/**
	 * String resource id whose text is the display name of this brand.
	 */
	private int resourceId;
	/**
	 * Stays null until initMap fills it and is keyed by resource id.
	 */
	private static HashMap<Integer , BrandType> brandTypeMap;

	private BrandType(int resourceId) {
		this.resourceId = resourceId;
	}
	
    public static final Parcelable.Creator<BrandType> CREATOR = new Parcelable.Creator<BrandType>() {
		
		@Override
		public BrandType createFromParcel(Parcel source) {
			// valueOf throws IllegalArgumentException if the name read is not one of the
			// constants.
			return BrandType.valueOf(source.readString());
		}

		@Override
		public BrandType[] newArray(int size) {
			return new BrandType[size];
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
	 * Matching is exact and case-sensitive against the resolved text, so input equal to the text
	 * of R.string.visa gives VS, and other casing gives null.
	 */
	public static BrandType getBrandType(Context context, String brandType) {
		BrandType brandTypeObj = null;
		if(!TextUtils.isEmpty(brandType)) {
			initMap();
			for(Map.Entry<Integer , BrandType> entry : brandTypeMap.entrySet()) {
				String type = context.getString(entry.getKey());
				if(brandType.equals(type)) {
					brandTypeObj = entry.getValue();
					break;
				}
			}
		}
		
		return brandTypeObj;
	}
	
	public int getResourceId() {
		return resourceId;
	}
	
	@SuppressLint("UseSparseArrays")
	public static void initMap() {
		// The null check builds the map only once, however often lookups run.
		if(brandTypeMap == null) {
			brandTypeMap = new HashMap<Integer , BrandType>();
			for(BrandType address : values()) {
				brandTypeMap.put(address.resourceId , address);
			}
		}
	}
}
