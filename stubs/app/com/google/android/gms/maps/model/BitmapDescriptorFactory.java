/*
 * Stand-in for Google Play services maps (removed from every served version), written for this
 * app: only the members its code calls. It keeps the markers and camera but draws no map.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
