package cz.seltevex.sluzby.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.utils.UIM;

/**
 * Info window of a search result marker: the firm name (marker title) and its address (marker
 * snippet) inside the map's default window frame.
 */
public class MapInfoWidowAdapter implements GoogleMap.InfoWindowAdapter {

    private Context mContext;

    /**
     * The map fragment may set the adapter from a map callback that arrives after it was
     * detached, with a null context; the views are only inflated when a window is shown.
     */
    public MapInfoWidowAdapter(Context context) {
        mContext = context;
    }

    /**
     * Null keeps the default window frame; the contents come from getInfoContents.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Inflated without a parent because the map draws the returned view itself. mContext must
        // be non-null by the time a window is shown.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_map_info_window, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.infoWindowTitleTextView);
        TextView snippetTextView = (TextView) view.findViewById(R.id.infoWindowSnippetTextView);

        titleTextView.setText(marker.getTitle());
        // An empty address hides the snippet line, leaving only the name.
        UIM.hideOnEmptyTextView(snippetTextView, marker.getSnippet());

        return view;
    }
}
