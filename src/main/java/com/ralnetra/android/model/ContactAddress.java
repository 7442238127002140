/*
 * Extends the platform Address so a contact's address can carry two extras, an address type and
 * the raw formatted text, inside the Address extras bundle. The setters create that bundle on
 * demand and the getters read from it. isStructured decides whether the keyed structured bundle
 * can be built or only the raw text is available.
 */
package com.ralnetra.android.model;

import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Locale;

public class ContactAddress extends Address {

    private final static String EXTRA_ADDRESS_TYPE = "extra_address_type";
    private final static String EXTRA_FORMATTED_ADDRESS = "extra_formatted_address";

    public ContactAddress(final Locale locale) {
        super(locale);
    }

    public ContactAddress(Locale locale, final Address address) {
        super(locale);
        this.setAddressLine(0, address.getAddressLine(0));
        this.setLocality(address.getLocality());
        this.setAdminArea(address.getAdminArea());
        this.setPostalCode(address.getPostalCode());
    }

    /**
     * True only when all four fields read by getStructuredBundle are non-empty.
     */
    public boolean isStructured() {
        return !TextUtils.isEmpty(this.getAddressLine(0))
                && !TextUtils.isEmpty(this.getLocality())
                && !TextUtils.isEmpty(this.getAdminArea())
                && !TextUtils.isEmpty(this.getPostalCode());
    }

    public int getAddressType() {
        return this.getExtras().getInt(EXTRA_ADDRESS_TYPE);
    }

    public String getFormattedAddress() {
        return this.getExtras().getString(EXTRA_FORMATTED_ADDRESS);
    }

    public Bundle getFormattedBundle() {
        String address1 = this.getExtras().getString(EXTRA_FORMATTED_ADDRESS);
        final Bundle bundle = new Bundle();
        bundle.putString("com.ralnetra.android.EXTRA_ADDRESS1", address1);
        return bundle;
    }

    public Bundle getStructuredBundle() {
        final Bundle bundle = new Bundle();
        bundle.putString("com.ralnetra.android.EXTRA_ADDRESS1", this.getAddressLine(0));
        bundle.putString("com.ralnetra.android.EXTRA_CITY", this.getLocality());
        bundle.putString("com.ralnetra.android.EXTRA_STATE", this.getAdminArea());
        final String postalCodeWhole = this.getPostalCode();
        if (postalCodeWhole != null) {
            // Split a ZIP+4 code into its base and extension.
            final String[] postalCodePieces = postalCodeWhole.split("-");
            // For example 12345-6789 yields ZIP 12345 and extension 6789, while 12345 yields only
            // the ZIP key.
            bundle.putString("com.ralnetra.android.EXTRA_ZIP", postalCodePieces[0]);
            if (postalCodePieces.length > 1) {
                bundle.putString("com.ralnetra.android.EXTRA_BP_ZIP_EXT", postalCodePieces[1]);
            }
        }
        return bundle;
    }

    public void setAddressType(int addressType) {
        checkForExtras();
        this.getExtras().putInt(EXTRA_ADDRESS_TYPE, addressType);
    }

    public void setFormattedAddress(String formattedAddress) {
        checkForExtras();
        this.getExtras().putString(EXTRA_FORMATTED_ADDRESS, formattedAddress);
    }

    /**
     * Creates an empty bundle only when none exists, so setting the type after the formatted text
     * keeps both values.
     */
    private void checkForExtras() {
        final Bundle extras = this.getExtras();
        if (extras == null) {
            this.setExtras(new Bundle());
        }
    }
}
