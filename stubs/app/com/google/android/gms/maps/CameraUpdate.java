/*
 * Stand-in for Google Play services maps (removed from every served version), written for this
 * app: only the members its code calls. It keeps the markers and camera but draws no map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Where the camera is to go. */
public final class CameraUpdate {
    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }

    static CameraUpdate of(CameraPosition position) {
        return new CameraUpdate(position.target);
    }

    static CameraUpdate of(LatLngBounds bounds) {
        return new CameraUpdate(new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2));
    }
}
