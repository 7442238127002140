/*
 * Stand-in for Google Play services maps (removed from every served version), written for this
 * app: only the members its code calls. It keeps the markers and camera but draws no map.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the markers, the camera target and the listeners; nothing is drawn. getMarkers,
 * getShownInfoWindow and clickInfoWindow let the device's side see the map and tap its window.
 */
public class GoogleMap implements Marker.Host {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private Marker shownMarker;
    private View shownInfoWindow;
    private LatLng target;
    private int nextId;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
    }

    public void stopAnimation() {
    }

    public void animateCamera(CameraUpdate update) {
        target = update.target;
    }

    public void clear() {
        markers.clear();
        shownMarker = null;
        shownInfoWindow = null;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + (nextId++), options, this);
        markers.add(marker);
        return marker;
    }

    public void showInfoWindow(Marker marker) {
        shownMarker = marker;
        shownInfoWindow = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (infoWindowAdapter != null && shownInfoWindow == null) {
            shownInfoWindow = infoWindowAdapter.getInfoContents(marker);
        }
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    /** The view of the info window on show (null for the map's default window, or none). */
    public View getShownInfoWindow() {
        return shownInfoWindow;
    }

    /** A tap on the info window on show. */
    public void clickInfoWindow() {
        if (shownMarker != null && infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(shownMarker);
        }
    }
}
