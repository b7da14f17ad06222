// Stand-in for Google Maps (play-services-maps) SupportMapFragment: the registry serves only AndroidX builds
// of the Maps SDK (their SupportMapFragment extends androidx Fragment), and the app extends it as an
// android.support.v4 Fragment. A plain view stands in for the rendered map; only the members the app calls.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout mapView = new FrameLayout(inflater.getContext());
        mapView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (map == null) {
            map = new GoogleMap();
        }
        map.setView(mapView);
        // callbacks asked for before the map existed are delivered now that it does
        for (OnMapReadyCallback callback : pending) {
            post(callback);
        }
        pending.clear();
        return mapView;
    }

    /**
     * Calls back on the main thread with this fragment's map, once its view exists.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        // Any thread is accepted here, while the real getMapAsync throws when it is called off the
        // main thread.
        if (map == null) {
            pending.add(callback);
        } else {
            post(callback);
        }
    }

    private void post(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
