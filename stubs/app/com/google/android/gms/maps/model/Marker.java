/*
 * Stand-in for Google Play services maps (removed from every served version), written for this
 * app: only the members its code calls. It keeps the markers and camera but draws no map.
 */
package com.google.android.gms.maps.model;

/** A marker placed on a map; showInfoWindow asks the map's adapter for its window. */
public class Marker {
    public interface Host {
        void showInfoWindow(Marker marker);
    }

    private final String id;
    private final MarkerOptions options;
    private final Host host;

    public Marker(String id, MarkerOptions options, Host host) {
        this.id = id;
        this.options = options;
        this.host = host;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public LatLng getPosition() {
        return options.position;
    }

    /** The drawable the marker shows (the stand-in draws nothing), or 0 for the default pin. */
    public int getIconResourceId() {
        return options.icon == null ? 0 : options.icon.resourceId;
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }
}
