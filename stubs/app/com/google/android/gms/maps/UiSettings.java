/*
 * Stand-in for Google Play services maps (removed from every served version), written for this
 * app: only the members its code calls. It keeps the markers and camera but draws no map.
 */
package com.google.android.gms.maps;

public class UiSettings {
    boolean compassEnabled = true;
    boolean zoomControlsEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
