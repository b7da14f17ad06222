/*
 * Lets the user pick one image from a form's image list shown as a grid. The grid is found in
 * onViewCreated. onActivityCreated runs after the superclass has filled choiceItems and
 * selectedItemIndex; it then sets the adapter, scrolls to the current choice and routes each tap
 * to chooseSelected with the tapped item's key and value. ImageGridAdapter reads the same
 * choiceItems list and frames the selected position.
 */
package cz.seltevex.sluzby.core.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.form.ChoiceItem;

/**
 * Shows the images of the choice list in a grid (ChoiceItem.v is the image URL); the current
 * choice is framed and a tap picks an image.
 */
public class ImageListFormGridItemFragment extends ImageListFormItemFragment {

    /**
     * Assigned in onViewCreated and first used in onActivityCreated, which runs after it.
     */
    private GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_list_grid_item, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = (GridView) view.findViewById(R.id.imageListGridView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The superclass reads the choices, the selected index and the label from the intent.
        super.onActivityCreated(savedInstanceState);

        // The adapter must be set after the superclass call; set before it, the adapter would read
        // choiceItems before they are filled.
        gridView.setAdapter(new ImageGridAdapter());
        // Scrolls the grid so that the current choice is in view; the accent frame itself comes
        // from getView.
        gridView.setSelection(selectedItemIndex);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes choiceItems directly, the same list and order the
                // adapter shows.
                ChoiceItem item = choiceItems.get(position);
                chooseSelected(item.k, item.v);
            }
        });
    }

    private class ImageGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return choiceItems.size();
        }

        @Override
        public Object getItem(int position) {
            return choiceItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The ids are just the positions; the grid has no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is always one that this method created, so the cast holds.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(parent.getContext());
                imageView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Converts 4 dp to pixels; for example, a density of 2.0 gives 8 px of padding on
                // each side.
                int padding = (int) (4 * parent.getResources().getDisplayMetrics().density);
                imageView.setPadding(padding, padding, padding, padding);
            }
            // The selected image gets an accent frame.
            imageView.setBackgroundColor(position == selectedItemIndex
                    ? ContextCompat.getColor(parent.getContext(), R.color.accent) : Color.TRANSPARENT);
            // Picasso is called on every bind, so a recycled ImageView takes the new URL's request
            // in place of any earlier one.
            Picasso.with(parent.getContext()).load(choiceItems.get(position).v).into(imageView);
            return imageView;
        }
    }
}
