// Stand-in for Google Maps (play-services-maps) CameraPosition: the registry serves only AndroidX builds of
// the Maps SDK. Only the members the app calls.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        // A null target is kept here, while the real CameraPosition throws on it.
        this.target = target;
        this.zoom = zoom;
    }
}
