// Stand-in for Google Maps (play-services-maps) CameraUpdate: the registry serves only AndroidX builds of
// the Maps SDK. An opaque camera change made by CameraUpdateFactory and applied by GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /** The camera position after this update, from the current one and the map view's size in pixels. */
    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
