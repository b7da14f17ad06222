// Stand-in for Google Maps (play-services-maps) CameraUpdateFactory: the registry serves only AndroidX
// builds of the Maps SDK. Only the factory methods the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(latLng, current.zoom);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(latLng, zoom);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(current.target, zoom);
            }
        };
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(current.target, current.zoom + 1);
            }
        };
    }

    /**
     * Centres the bounds; when the map view has a size, zooms so the bounds fit inside it less the
     * padding (a 256 px world tile at zoom 0, Mercator latitude), else keeps the zoom.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                LatLng sw = bounds.southwest;
                LatLng ne = bounds.northeast;
                LatLng center = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
                int w = width - 2 * padding;
                int h = height - 2 * padding;
                // When the padded view has no size, this stub only centres and keeps the current
                // zoom; the real Maps SDK throws IllegalStateException if this update is applied
                // before the map view has been laid out.
                if (w <= 0 || h <= 0) {
                    return new CameraPosition(center, current.zoom);
                }
                double lngFraction = (ne.longitude - sw.longitude) / 360.0;
                double latFraction = (mercatorY(ne.latitude) - mercatorY(sw.latitude)) / (2 * Math.PI);
                double zoomLng = lngFraction > 0 ? log2(w / 256.0 / lngFraction) : 21;
                double zoomLat = latFraction > 0 ? log2(h / 256.0 / latFraction) : 21;
                return new CameraPosition(center, (float) Math.min(21, Math.min(zoomLng, zoomLat)));
            }
        };
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return Math.log((1 + sin) / (1 - sin)) / 2;
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
