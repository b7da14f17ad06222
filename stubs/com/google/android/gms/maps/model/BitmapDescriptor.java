// Stand-in for Google Maps (play-services-maps) BitmapDescriptor: the registry serves only AndroidX builds
// of the Maps SDK. Opaque marker icon, made by BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
