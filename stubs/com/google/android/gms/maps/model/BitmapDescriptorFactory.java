// Stand-in for Google Maps (play-services-maps) BitmapDescriptorFactory: the registry serves only AndroidX
// builds of the Maps SDK. Only the members the app calls.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
