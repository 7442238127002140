/*
 * Stand-in for Google Play services maps (removed from every served version), written for this
 * app: only the members its code calls. It keeps the markers and camera but draws no map.
 */
package com.google.android.gms.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
