/*
 * Map screen used to pick a position for a form. It returns that position to the calling activity.
 * onCreateView places the map inside its own layout next to a coordinates label and takes the
 * start position from the launch intent, or a fixed fallback. Once the map is ready, the callback
 * installs a Done/Cancel action bar, centres and zooms the camera, and updates the label on every
 * camera move. Done reads the current camera target and returns it under GPS_POSITION_TAG. Cancel
 * returns RESULT_CANCELED. The host activity must be an AppCompatActivity with a support action
 * bar.
 */
package cz.seltevex.sluzby.core.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.model.LatLngSerializable;

public class MapFormFragment extends SupportMapFragment {

    /**
     * One key used both to read the start position from the launch intent and to return the chosen
     * position in the result.
     */
    public static final String GPS_POSITION_TAG = "GPS_POSITION_TAG";

    private TextView coordinatesTextView;
    /**
     * Only sets the first camera position; the saved result comes from the live camera target
     * instead.
     */
    private LatLngSerializable latLngSerializable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.fragment_form_map, container, false);

        // The map view from SupportMapFragment is created and then inserted into layMapRoot, so
        // the returned view is this fragment's own layout with the label.
        View mapView = super.onCreateView(inflater, root, savedInstanceState);

        coordinatesTextView = (TextView) root.findViewById(R.id.coordinatesTextView);
        FrameLayout layMapRoot = (FrameLayout) root.findViewById(R.id.layMapRoot);
        layMapRoot.addView(mapView);

        // pouzij predanou pozici, jinak vychozi
        latLngSerializable = (LatLngSerializable) getActivity().getIntent().getSerializableExtra(GPS_POSITION_TAG);
        // The fixed coordinates apply only when the intent has no position under GPS_POSITION_TAG.
        if (latLngSerializable == null) {
            double lat = 50.0816841;
            double lng = 14.4268399;

            latLngSerializable = new LatLngSerializable(lat, lng);
        }

        getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.setMyLocationEnabled(true);
                // The Done/Cancel bar is installed only from the map-ready callback, not at view
                // creation.
                initActionBar();

                // Centre and zoom are two separate camera moves; the zoom to level 15 keeps the
                // target set just before it.
                CameraUpdate center = CameraUpdateFactory.newLatLng(
                        new LatLng(latLngSerializable.latitude, latLngSerializable.longitude));
                googleMap.moveCamera(center);

                CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);
                googleMap.moveCamera(zoom);

                // Each camera change rewrites the label with four decimals; the fallback start
                // shows as 50.0817; 14.4268 (decimal mark follows the default locale).
                googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        coordinatesTextView.setText(String.format("%.4f; %.4f", cameraPosition.target.latitude, cameraPosition.target.longitude));
                    }
                });
            }
        });

        return root;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Swaps the action bar content for an inflated Done/Cancel view that fills the whole bar.
     */
    private void initActionBar() {
        /**
         * inflate custom view
         */
        LayoutInflater inflater = (LayoutInflater) getSupportActionBar().getThemedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customActionBarView = inflater.inflate(R.layout.actionbar_custom_view_done_cancel, null);

        /**
         * click listener for "Done"
         */
        customActionBarView.findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        /**
         * click listener for "Cancel"
         */
        customActionBarView.findViewById(R.id.actionbar_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel sets RESULT_CANCELED with no data before closing.
                        getActivity().setResult(Activity.RESULT_CANCELED);
                        getActivity().finish();
                    }
                });

        /**
         * "manual" layout of out custom view
         */
        ActionBar actionBar = getSupportActionBar();
        // The mask covers custom, home and title, but only custom is in the value, so home and
        // title are switched off and the custom view is shown.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setCustomView(customActionBarView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    /**
     * getMapAsync supplies the map instance, so the position saved is wherever the camera stands
     * when Done is pressed.
     */
    private void save() {
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The launch intent is reused as the result, so its extras travel back with
                // GPS_POSITION_TAG replaced by the chosen position.
                Intent resultIntent = getActivity().getIntent();
                Bundle bundle = new Bundle();
                bundle.putSerializable(GPS_POSITION_TAG, new LatLngSerializable(googleMap.getCameraPosition().target));

                resultIntent.putExtras(bundle);
                getActivity().setResult(Activity.RESULT_OK, resultIntent);
                getActivity().finish();
            }
        });
    }

    /**
     * The cast throws ClassCastException if the host activity is not an AppCompatActivity.
     */
    private ActionBar getSupportActionBar() {
        return ((AppCompatActivity)getActivity()).getSupportActionBar();
    }
}
