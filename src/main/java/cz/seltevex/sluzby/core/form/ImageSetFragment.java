/*
 * Shows the images of one image set in a grid and lets the user add and delete them. Once the host
 * activity exists, refreshGallery reads the set URL from the activity's intent and fetches an
 * ImageSet with a secured GET. It then builds the grid adapter, shows the empty view, or shows an
 * error dialog. The floating button opens FormActivity with the set's add URL, and a successful
 * result reloads the whole set. Each cell's delete button sends a secured DELETE and, on success,
 * drops that entry and redraws. The loaded imageSet is the state shared by the adapter, addImage
 * and deleteImage.
 */
package cz.seltevex.sluzby.core.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.gson.annotations.Expose;
import com.squareup.picasso.Picasso;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.model.ImageSet;
import cz.seltevex.sluzby.core.utils.ErrorDialogBuilder;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClient;

import java.util.Objects;

public class ImageSetFragment extends Fragment implements View.OnClickListener {

    /**
     * Key of the image set URL in the host activity's intent; refreshGallery reads it from there,
     * not from the fragment arguments.
     */
    public static final String URL_EXTRA_KEY = "URL_EXTRA_KEY";

    @Expose
    String url;

    @Expose
    ImageSet imageSet;

    GridView gridView;
    ImageAdapter imageAdapter;
    FloatingActionButton floatingActionButton;
    FrameLayout loadingView;
    View emptyView;

    /**
     * The arguments bundle stays empty; the URL has to come from the host activity's intent.
     */
    public static ImageSetFragment newInstance() {
        ImageSetFragment fragment = new ImageSetFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views found here are used by showLoading and the load callbacks, so this must run
        // before refreshGallery; the fragment lifecycle calls onActivityCreated after
        // onCreateView.
        final View view = inflater.inflate(R.layout.fragment_image_set, container, false);
        gridView = (GridView) view.findViewById(R.id.gridview);
        loadingView = (FrameLayout) view.findViewById(R.id.loadingView);
        emptyView = view.findViewById(android.R.id.empty);
        floatingActionButton = (FloatingActionButton) view.findViewById(R.id.fab);
        floatingActionButton.setOnClickListener(this);
        return view;
    }

    /**
     * true hides the grid and shows the loading view, and false does the reverse. The empty view
     * is hidden in both cases, and only the load callback shows it again.
     */
    private void showLoading(boolean loading) {
        gridView.setVisibility(loading ? View.GONE : View.VISIBLE);
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshGallery();
    }

    private void refreshGallery() {
        showLoading(true);
        // Read on every load, so a reload after adding an image uses the same intent extra.
        url = getActivity().getIntent().getStringExtra(URL_EXTRA_KEY);

        SluzbyRestClient sluzbyRestClient = new SluzbyRestClient();
        sluzbyRestClient.getSecuredAsync(
                url,
                new RestCallback<ImageSet>() {

                    @Override
                    public void onStarting() {
                        showLoading(true);
                    }

                    @Override
                    public void onCompleted(RestResponse<ImageSet> response) {
                        showLoading(false);
                        if (response.isValid()) {
                            imageSet = response.getResult();
                            // A null set or null item list shows the empty view. An empty but
                            // present list still builds an adapter with no cells and leaves the
                            // empty view hidden.
                            if (imageSet != null && imageSet.items != null) {
                                initGridView();
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ErrorDialogBuilder.createAndShow(response.getException(), getActivity());
                        }
                    }
                },
                ImageSet.class,
                null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FORM_ELEMENT_REQUEST_CODE is the request code used in addImage; a successful add reloads
        // the whole set from the server.
        if (requestCode == FormActivity.FORM_ELEMENT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            refreshGallery();
        }
    }

    private void initGridView() {
        // A new adapter is made on each load. It reads imageSet directly, not a copy, so later
        // removals show after notifyDataSetChanged.
        imageAdapter = new ImageAdapter(getActivity().getApplicationContext());
        gridView.setAdapter(imageAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v == floatingActionButton) {
            addImage();
        }
    }

    /**
     * Needs imageSet to be loaded first; a tap before it is loaded does nothing.
     */
    private void addImage() {
        if (imageSet == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), FormActivity.class);
        intent.putExtra(FormActivity.FORM_DEFINION_URL_EXTRA, imageSet.addUrl);
        intent.putExtra(FormActivity.FORM_IS_ADD_PICTURE_EXTRA, true);
        intent.putExtra(FormActivity.MUST_BE_SECURED, true);
        startActivityForResult(intent, FormActivity.FORM_ELEMENT_REQUEST_CODE);
    }

    /**
     * The list entry shown at the tapped position is removed as an entry, not by its position, so
     * a second delete that finishes after an earlier one still removes its own entry.
     */
    private void deleteImage(String url, final int position) {
        final ImageSet.Item item = imageSet.items.get(position);
        SluzbyRestClient sluzbyRestClient = new SluzbyRestClient();
        // The url passed here is the item's deleteUrl and shadows the fragment's url field.
        sluzbyRestClient.deleteSecuredAsync(
                url,
                new RestCallback<Objects>() {

                    @Override
                    public void onStarting() {
                    }

                    @Override
                    public void onCompleted(RestResponse<Objects> response) {
                        if (response.isValid()) {
                            // item is an ImageSet.Item, so List.remove(Object) is called rather
                            // than the index overload.
                            imageSet.items.remove(item);
                            imageAdapter.notifyDataSetChanged();
                        } else {
                            ErrorDialogBuilder.createAndShow(response.getException(), getActivity());
                        }
                    }
                },
                Objects.class,
                null);
    }

    public class ImageAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;

        public ImageAdapter(Context c) {
            layoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return imageSet.items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the ImageSet.Item.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ImageSet.Item item = imageSet.items.get(position);
            ViewHolder holder;

            // A new cell is inflated and its child views looked up once; a recycled cell takes
            // them back from its tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.gallery_image, null);

                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                holder.deleteButton = (ImageButton) convertView.findViewById(R.id.deleteButton);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Set on every bind, not only on inflate, because a recycled cell would otherwise keep
            // the listener, item and position of the cell it showed before.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteImage(item.deleteUrl, position);
                }
            });


            Picasso.with(getActivity().getApplicationContext())
                    .load(item.url)
                    .into(holder.imageView);

            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            ImageButton deleteButton;
        }
    }
}
