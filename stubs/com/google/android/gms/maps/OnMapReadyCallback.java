// Stand-in for Google Maps (play-services-maps) OnMapReadyCallback: the registry serves only AndroidX builds
// of the Maps SDK, and the app needs a SupportMapFragment on android.support.v4. Only the members the app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
