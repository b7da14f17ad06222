/*
 * Shows photos in a two-column grid, taken either from a list given to newInstance or from a
 * gallery fetched from the inherited url. onCreateView chooses between the two. With a given list,
 * the photos show at once and pull-to-refresh is off. Otherwise updateView requests the gallery,
 * and its callback fills the adapter and passes it the inherited title.
 */
package cz.seltevex.sluzby.smartfilip.fragments;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.seltevex.sluzby.core.model.Image;
import cz.seltevex.sluzby.core.utils.ErrorDialogBuilder;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.smartfilip.adapter.PhotoGalleryAdapter;
import cz.seltevex.sluzby.smartfilip.model.PhotoGallery;
import cz.seltevex.sluzby.smartfilip.ws.SmartFilipRestClientAsync;

import java.util.ArrayList;

public class PhotoGalleryFragment extends BaseFragment {

    private PhotoGalleryAdapter photoGalleryAdapter;

    public static PhotoGalleryFragment newInstance(ArrayList<Image> photos) {
        PhotoGalleryFragment fragment = new PhotoGalleryFragment();
        Bundle args = new Bundle();
        // Stored in the arguments, so the same photos are shown again after the fragment is
        // recreated.
        args.putSerializable("photos", photos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void updateView() {
        new SmartFilipRestClientAsync().getPhotoGallery(url, new RestCallback<PhotoGallery>() {
            @Override
            public void onStarting() {
                hideTryAgain();
            }

            @Override
            public void onCompleted(RestResponse<PhotoGallery> response) {
                // Once the view is gone (screen left or recreated) nothing is touched; a
                // recreated view loads again.
                if (getView() == null) {
                    return;
                }
                if (response.getException() != null) {
                    Log.d("Exception: ", response.getException().toString());
                    ErrorDialogBuilder.createAndShow(response.getException(), getActivity());
                    showTryAgain();
                } else {
                    PhotoGallery photoGallery = response.getResult();
                    photoGalleryAdapter.updateList(photoGallery.getGalleryImages());
                    // The title is handed over only after a fetch, not when the photos come from
                    // the arguments.
                    photoGalleryAdapter.setTitle(title);
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                onRefreshFinished();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited progress bar, list and swipe layout are used just below, so the base view
        // is built first.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ArrayList<Image> photos = null;
        // A "photos" key holding null still hides the progress and disables refresh, yet photos
        // stays null, so the gallery is fetched as well.
        if (getArguments() != null && getArguments().containsKey("photos")) {
            photos = (ArrayList<Image>) getArguments().getSerializable("photos");
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setEnabled(false);
        }

        photoGalleryAdapter = new PhotoGalleryAdapter(photos, getActivity());
        // Two photos per row.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(photoGalleryAdapter);
        // Nothing is kept in loadedData here, so each new view without given photos fetches again.
        if (photos == null) {
            updateView();
        }
        return view;
    }
}
