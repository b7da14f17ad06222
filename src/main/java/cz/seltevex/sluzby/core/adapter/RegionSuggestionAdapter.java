/*
 * Shows region suggestions as single-line rows. For an empty query, it puts fixed rows ahead of
 * the cursor: an anywhere row, plus a nearby row when a GPS value is stored in preferences.
 * Incoming cursors pass through getExtendedCursor, which also records in containsNearbySearch
 * whether the nearby row was added; bindView uses that flag to place the history header. A
 * locality set through setNearbySeach switches the nearby row to a two-line form, with that
 * locality's title as subtext.
 */
package cz.seltevex.sluzby.core.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.text.TextUtils;
import android.view.View;

import cz.seltevex.sluzby.core.PrefManager;
import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.model.dao.BaseSuggestData;
import cz.seltevex.sluzby.core.model.dao.Locality;

public class RegionSuggestionAdapter extends SuggestionAdapter {

    /**
     * Stays null until setNearbySeach receives a locality with a non-empty value. Null or empty
     * values are ignored and leave any earlier locality in place.
     */
    private Locality nearbySearch;
    /**
     * Written by getExtendedCursor only for an empty query, so a non-empty query keeps the value
     * from the last empty-query wrap.
     */
    private boolean containsNearbySearch;

    public RegionSuggestionAdapter(Context context, Cursor c) {
        super(context, c);
    }

    public void setNearbySeach(Locality nearbySeach) {
        if (nearbySeach == null || TextUtils.isEmpty(nearbySeach.getValue())) {
            return;
        }
        this.nearbySearch = nearbySeach;
        // Rebinds the visible rows so the nearby row takes the two-line form without needing a new
        // cursor.
        notifyDataSetChanged();
    }

    public Locality getNearbySearch() {
        return nearbySearch;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(getExtendedCursor(cursor));
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        return super.swapCursor(getExtendedCursor(cursor));
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        //bind viewholder
        ViewHolder holder = (ViewHolder) view.getTag();

        String title = cursor.getString(cursor.getColumnIndex("title"));
        String stringType = cursor.getString(cursor.getColumnIndex("suggestDataType"));

        // An unknown type name makes valueOf throw IllegalArgumentException out of bindView.
        BaseSuggestData.SuggestDataType type = BaseSuggestData.SuggestDataType.valueOf(stringType);

        // Resets the row to single-line with no header before the type branches, so a recycled row
        // does not keep an earlier two-line form or header.
        holder.twoLineLinearLayout.setVisibility(View.GONE);
        holder.sectionTitleTextView.setVisibility(View.GONE);
        holder.singlelineTextView.setVisibility(View.VISIBLE);

        holder.singlelineTextView.setText(highlight(query, title));


        if (type == BaseSuggestData.SuggestDataType.REGION_HISTORY) {
            // The first history row comes after the fixed rows. With the anywhere and nearby rows
            // at 0 and 1, the header shows at 2; with only the anywhere row, it shows at 1.
            boolean isHeaderVisible = (this.containsNearbySearch && cursor.getPosition() == 2)
                    || (!containsNearbySearch && cursor.getPosition() == 1);

            holder.sectionTitleTextView.setVisibility((isHeaderVisible ? View.VISIBLE : View.GONE));
            holder.sectionTitleTextView.setText(R.string.search_history);
            holder.singlelineTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_history, 0, 0, 0);
            holder.singlelineTextView.setTextColor(context.getResources().getColor(R.color.primary_text_dark));
        } else if (type == BaseSuggestData.SuggestDataType.REGION_ANYWHERE) {
            holder.singlelineTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_explore, 0, 0, 0);
            holder.singlelineTextView.setTextColor(context.getResources().getColor(R.color.my_location));
        } else if (type == BaseSuggestData.SuggestDataType.REGION_NEARBY) {
            if (nearbySearch == null) {
                holder.singlelineTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_my_location, 0, 0, 0);
                holder.singlelineTextView.setTextColor(context.getResources().getColor(R.color.my_location));
            } else {
                // Switches to the two-line layout. The title is still highlighted, and the subtext
                // shows the stored locality's title.
                holder.singlelineTextView.setVisibility(View.GONE);
                holder.twoLineLinearLayout.setVisibility(View.VISIBLE);
                holder.mainTextView.setTextColor(context.getResources().getColor(R.color.my_location));
                holder.mainTextView.setText(highlight(query, title));
                holder.subtextTextView.setText(nearbySearch.getTitle());
                holder.imageView.setImageResource(R.drawable.ic_my_location);
            }
        } else {
            holder.singlelineTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_form_search, 0, 0, 0);
            holder.singlelineTextView.setTextColor(context.getResources().getColor(R.color.primary_text_dark));
        }

    }

    private Cursor getExtendedCursor(Cursor cursor) {
        // Only a null or empty query gets the fixed rows; a typed query passes the cursor through
        // unchanged.
        if (TextUtils.isEmpty(query)) {
            MatrixCursor matrixCursor = new MatrixCursor(new String[]{"_id", "title", "suggestDataType"});
            containsNearbySearch = false;
            matrixCursor.addRow(new String[]{"-1", "Kdekoliv", "REGION_ANYWHERE"});
            // Whether the nearby row appears depends on the stored GPS value, not on nearbySearch.
            if (!TextUtils.isEmpty(PrefManager.getGPS())) {
                matrixCursor.addRow(new String[]{"-2", "Moje poloha", "REGION_NEARBY"});
                containsNearbySearch = true;
            }
            Cursor[] cursors = new Cursor[]{matrixCursor, cursor};
            // The fixed rows come first, so anywhere sits at position 0 and nearby, when present,
            // at 1.
            return new MergeCursor(cursors);
        } else
            return cursor;
    }

}
