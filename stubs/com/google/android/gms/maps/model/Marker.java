// Stand-in for Google Maps (play-services-maps) Marker: the registry serves only AndroidX builds of the
// Maps SDK. Made by GoogleMap.addMarker; equality is identity (the app keys a HashMap by marker).
// getTitle/getSnippet are for the app's InfoWindowAdapter, which renders them.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    private final LatLng position;
    private final String title;
    private final String snippet;

    /** Used by GoogleMap.addMarker; a position is required, as in the real map. */
    public Marker(GoogleMap map, MarkerOptions options) {
        if (options.position == null) {
            throw new IllegalArgumentException("no position in MarkerOptions");
        }
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
