/*
 * A pair of latitude and longitude doubles that Java serialization can carry and that Gson writes
 * through the @Expose fields. It is built from raw degrees or copied from a maps LatLng.
 */
package cz.seltevex.sluzby.core.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * GPS position that can be passed in an intent (LatLng itself is not Serializable).
 */
public class LatLngSerializable implements Serializable {

    @Expose
    public double latitude;

    @Expose
    public double longitude;

    public LatLngSerializable(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Copies both coordinates; latLng must not be null.
     */
    public LatLngSerializable(LatLng latLng) {
        this(latLng.latitude, latLng.longitude);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
