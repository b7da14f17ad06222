/*
 * Shows the search results held by the SearchResultClient singleton as map markers, and loads more
 * pages on request. onCreate takes the shared result list and total count and registers a receiver
 * for the local search-result broadcast. Several getMapAsync callbacks call setUpMap, which adds
 * markers only for results not yet in mDataMap, so calling it again is harmless for markers
 * already placed. The first camera move either centres the selected marker or fits all markers,
 * and wasZoomed makes sure only one of them happens. The load-more button asks the client for the
 * next page; each broadcast re-reads the list, adds markers, refits the camera and re-enables the
 * button. Tapping an info window opens SearchResultBrowserActivity at that result.
 */
package cz.seltevex.sluzby.core.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.activities.SearchResultBrowserActivity;
import cz.seltevex.sluzby.core.adapter.MapInfoWidowAdapter;
import cz.seltevex.sluzby.core.model.SearchResult;
import cz.seltevex.sluzby.core.ws.SearchResultClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchResultMapFragment extends SupportMapFragment {

	/**
	 * Argument key for an index into the result list; when present, the marker at that index is
	 * opened and centred once the map is ready.
	 */
	public static final String ARG_SELECTED = "selected";
	public static final String ARG_DATA = "data";

	/**
	 * Maps each marker to the index of its result in mData; results without a GPS position get no
	 * marker.
	 */
	private HashMap<Marker, Integer> mDataMap = new HashMap<>();
	private ArrayList<SearchResult> mData;
	/**
	 * Total result count reported by the client, shown beside the loaded count; read once in
	 * onCreate and not refreshed by the receiver.
	 */
	private Integer itemsCount;
	private TextView searchResultCountTextView;
	private Button loadMoreButton;

	/**
	 * Markers split by result.isRecommended; zoomToAllMarkers fits the camera to the union of
	 * these lists.
	 */
	private List<Marker> listRecommended = new ArrayList<>();
	private List<Marker> listActual = new ArrayList<>();
	private List<Marker> listOthers = new ArrayList<>();
	private LinearLayout mapBottomBar;

	private static final int NO_DATA = -1;
	/**
	 * NO_DATA (-1) can never equal the loop position in setUpMap, which starts at 0, so no marker
	 * is selected.
	 */
	private int selected = NO_DATA;

	/**
	 * Set by setUpMap to the marker at index selected; stays null when there is no selection or
	 * that result has no GPS position.
	 */
	Marker selMarker = null;

	/**
	 * Lets only one initial camera move run: the selected-marker move or the fit-to-all move in
	 * onViewCreated.
	 */
	boolean wasZoomed = false;

	private SearchResultReciever searchResultReciever;

	/**
	 * No ARG_SELECTED is put here, so selected stays NO_DATA unless the caller adds that key to
	 * the arguments before onCreate.
	 */
	public static SearchResultMapFragment newInstance(ArrayList<SearchResult> data) {
		SearchResultMapFragment fragment = new SearchResultMapFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(ARG_DATA, data);
		fragment.setArguments(bundle);
		return fragment;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list is read from the client rather than from the ARG_DATA argument; the receiver
		// re-reads it after each load.
		itemsCount = SearchResultClient.getInstance().itemsTotalCount;
		mData = SearchResultClient.getInstance().searchResults;

		searchResultReciever = new SearchResultReciever();
		IntentFilter searchResultIntentFilter = new IntentFilter(
				"cz.seltevex.sluzby.core.SEARCH_RESULT_BROADCAST");
		// Registered with the activity's LocalBroadcastManager until onDestroy; each broadcast
		// reloads mData and adds the markers of new results.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				searchResultReciever, searchResultIntentFilter);

		// getArguments() must be non-null here, as it is for a fragment made by newInstance.
		if (getArguments().containsKey(ARG_SELECTED))
			selected = getArguments().getInt(ARG_SELECTED, NO_DATA);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout root = (FrameLayout) inflater.inflate(
				R.layout.fragment_search_result_map, container, false);
		final FrameLayout layMapRoot = (FrameLayout) root.findViewById(R.id.layMapRoot);

		// The map view is nested inside the inflated layout, so that layout with its bottom bar
		// becomes the fragment's root view.
		View mapView = super.onCreateView(inflater, root, savedInstanceState);
		layMapRoot.addView(mapView);

		mapBottomBar = (LinearLayout) root.findViewById(R.id.mapBottomBar);

		getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(final GoogleMap googleMap) {
				// This callback runs before the ones of onViewCreated and onStart, so it sets up the
				// markers, and with them selMarker, itself.
				setUpMap(googleMap);
				if (selMarker != null) {
					// The selected marker takes the camera; the fit-to-markers zoom is skipped.
					wasZoomed = true;
					selMarker.showInfoWindow();

					// Jumps to zoom 10 on the marker; the two animations after it start one level
					// closer and ease back to 10.
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
							selMarker.getPosition(), 10));

					googleMap.animateCamera(CameraUpdateFactory.zoomIn());

					// Zoom out to zoom level 10, animating with a duration of 2
					// seconds.
					googleMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000,
							null);
				}
			}
		});

		return root;
	}
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		loadMoreButton = (Button) view.findViewById(R.id.loadMoreButton);
		searchResultCountTextView = (TextView) view.findViewById(R.id.searchResultCountTextView);

		loadMoreButton.setText(R.string.load_more);
		// The format gets the loaded size and the total as its two arguments, e.g. 20 and 57.
		searchResultCountTextView.setText(getString(R.string.sr_map_count_info, mData.size(), itemsCount));

		getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(final GoogleMap googleMap) {
				// Skipped when the selected-marker callback already moved the camera, so the fit
				// does not override an explicit selection.
				if (!wasZoomed) {
					zoomToAllMarkers(googleMap);
					wasZoomed = true;
				}
			}});

		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Re-enabled only in the receiver's onReceive, so the button stays off while a
				// page is loading.
				loadMoreButton.setEnabled(false);
				SearchResultClient.getInstance().getMoreSearchResults(getActivity());

			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(searchResultReciever);
	}

	private class SearchResultReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			mData = SearchResultClient.getInstance().searchResults;

			// With no attached activity, getString and the map callbacks cannot run, so the update
			// is skipped; mData is still reassigned.
			if (getActivity() != null)
			{
				getMapAsync(new OnMapReadyCallback() {
					@Override
					public void onMapReady(GoogleMap googleMap) {
						// setUpMap adds markers only for the results that have none yet.
						setUpMap(googleMap);
						// Unlike the first fit, this ignores wasZoomed, so every load refits the
						// camera and replaces a selected-marker view.
						zoomToAllMarkers(googleMap);
					}
				});

				searchResultCountTextView.setText(getString(R.string.sr_map_count_info, mData.size(), itemsCount));
				loadMoreButton.setEnabled(true);
			}
		}

	}

	@Override
	public void onStart() {
		super.onStart();

		getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				// Each call also sets the info-window adapter and click listener again, replacing
				// the previous ones.
				setUpMap(googleMap);
			}
		});

		searchResultCountTextView.setText(getString(R.string.sr_map_count_info, mData.size(), itemsCount));
	}

	private void setUpMap(GoogleMap map) {

		// The bar is only ever hidden here, never shown again, once the client reports no further
		// pages.
		if (!SearchResultClient.getInstance().canGetMoreResults) {
			mapBottomBar.setVisibility(View.GONE);
		}

		// pos is incremented before the skip check, so skipped results still use up an index and
		// mDataMap values match positions in mData.
		int pos = -1;

		for (SearchResult result : mData) {
			pos++;
			// A result without GPS gets no marker, and one already on the map no second one.
			if (result.getGpsPos() == null || mDataMap.containsValue(pos))
				continue;
			int resId = result.getMapIconResourceId();
			// A marker that fails to add is logged and left out of mDataMap, so a later setUpMap
			// call tries it again.
			try {
				Marker currentMarker = map.addMarker(new MarkerOptions()
						.position(result.getGpsPos()).title(result.name)
						.snippet(result.simpleAddress)
						.icon(BitmapDescriptorFactory.fromResource(resId)));


				if (result.isRecommended) {
					listRecommended.add(currentMarker);
				} else {
					listOthers.add(currentMarker);
				}

				// selected and pos are both indexes in mData.
				if (pos == selected) {

					Log.d("sel marker", "" + pos);
					selMarker = currentMarker;
				}

				mDataMap.put(currentMarker, pos);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		map.setInfoWindowAdapter(new MapInfoWidowAdapter(getActivity()));
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				// The index from mDataMap is passed as "pos" with the whole mData list.
				int pos = mDataMap.get(marker);

				Intent intDetail = new Intent(getActivity(), SearchResultBrowserActivity.class);
				intDetail.putExtra("data", mData);
				intDetail.putExtra("pos", pos);
				startActivity(intDetail);
			}
		});

	}

	private void zoomToAllMarkers(GoogleMap map) {
		// LatLngBounds.Builder.build() needs at least one point, so with no markers the camera is
		// left unmoved.
		if (listActual.isEmpty() && listOthers.isEmpty()
				&& listRecommended.isEmpty())
			return;

		LatLngBounds.Builder builder = new LatLngBounds.Builder();

		for (Marker m : listActual)
			builder.include(m.getPosition());
		for (Marker m : listOthers)
			builder.include(m.getPosition());
		for (Marker m : listRecommended)
			builder.include(m.getPosition());

		LatLngBounds bounds = builder.build();
		int padding = 46; // offset from edges of the map in pixels

		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

		// With a single result, a bounds of one point is replaced by centring that result at zoom
		// 15; otherwise the bounds are fitted with 46 px padding.
		if (map != null) {
			if (mData.size() > 1)
				map.moveCamera(cu);
			else
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(mData.get(0).getGpsPos(), 15f));
		}

	}
}
