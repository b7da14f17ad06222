/*
 * Lists up to twenty recent searches from the SearchHistory content provider, loaded through a
 * CursorLoader into a CursorAdapter. Tapping a row rebuilds the category and locality from the
 * row's columns, clears the stored search results, opens SearchResultActivity and records the
 * search in history again. Each row shows the search text and the time it was made.
 */
package cz.seltevex.sluzby.core.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.activities.SearchResultActivity;
import cz.seltevex.sluzby.core.model.dao.BaseSuggestData;
import cz.seltevex.sluzby.core.model.dao.Category;
import cz.seltevex.sluzby.core.model.dao.Locality;
import cz.seltevex.sluzby.core.model.dao.SearchHistory;
import cz.seltevex.sluzby.core.ws.SearchResultClient;

import java.util.Calendar;
import java.util.Locale;

/**
 * Fragment for list search history
 */
public class HistoryFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private SearchHistoryAdapter adapter;

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.search_history);
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter starts with no cursor; onLoadFinished supplies one later.
        adapter = new SearchHistoryAdapter(getActivity(), null);
        setListAdapter(adapter);

        // Loader id 0. initLoader reuses an existing loader with that id, so recreation does not
        // query again from scratch.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The LIMIT clause is carried inside the sort-order argument, so the provider returns only
        // the twenty newest rows.
        String order = "timestamp DESC LIMIT 20";
        return new CursorLoader(getActivity(), SearchHistory.CONTENT_URI, null, null, null, order);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // swapCursor does not close the old cursor; the loader manages the cursors' lifetime.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the reference when the loader's data becomes unavailable.
        adapter.swapCursor(null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Category category;
        // getItem returns the adapter's cursor moved to the tapped position.
        Cursor cursor = (Cursor) adapter.getItem(position);
        String category_value = cursor.getString(cursor
                .getColumnIndex("category_value"));
        String locality_value = cursor.getString(cursor
                .getColumnIndex("locality_value"));

        // valueOf throws if the stored type is not the exact name of an enum constant.
        BaseSuggestData.SuggestDataType dataType = BaseSuggestData.SuggestDataType.valueOf(cursor.getString(cursor
                .getColumnIndex("type")));

        // A stored category value is resolved through BaseSuggestData.select. Without one, a
        // category is built from the stored title alone.
        if (category_value != null) {
            category = (Category) BaseSuggestData.select(category_value, SearchSuggestFragment.Type.WHAT);
        } else {
            String category_title = cursor.getString(cursor
                    .getColumnIndex("category_title"));
            category = new Category(category_title);
        }

        Locality locality = (Locality) BaseSuggestData.select(locality_value, SearchSuggestFragment.Type.WHERE);

        Intent intent = new Intent(getActivity(), SearchResultActivity.class);

        intent.putExtra("category", category);
        intent.putExtra("where_type", dataType);
        // A category with no value is sent as free text, with "or" set to true and its title
        // passed as "what".
        if (category.getValue() == null) {
            intent.putExtra("or", true);
            intent.putExtra("what", category.getTitle());
        }

        if (locality != null) {
            intent.putExtra("locality", locality);
        }
        // clear dao search results before set new
        SearchResultClient.getInstance().deleteSearchResults();

        startActivity(intent);

        // add to database search locality for history search
        SearchHistory.saveHistory(category, locality);

    }

    private class SearchHistoryAdapter extends CursorAdapter {
        private LayoutInflater inflater;

        public SearchHistoryAdapter(Context context, Cursor c) {
            // The third argument enables auto-requery.
            super(context, c, true);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Each row's text views are looked up once and kept in a ViewHolder tag, so bindView
            // does not search the layout again.
            View rowView = inflater.inflate(R.layout.item_search_history, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.contentTextView = (TextView) rowView.findViewById(R.id.tvWhat);
            viewHolder.dateTextView = (TextView) rowView.findViewById(R.id.tvWhere);
            rowView.setTag(viewHolder);
            return rowView;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            String title = cursor.getString(cursor
                    .getColumnIndex("category_title"));
            String localityValue = cursor.getString(cursor
                    .getColumnIndex("locality_value"));
            String text;
            Locality locality = (Locality) BaseSuggestData.select(localityValue, SearchSuggestFragment.Type.WHERE);
            // The category title alone is shown when there is no locality or the locality is
            // REGION_ANYWHERE. Otherwise the locality title is appended, or shown alone when the
            // title is null. For example, "Plumber" with locality "Brno" shows "Plumber Brno".
            if (locality == null || locality.equals("") || locality.getSuggestDataType() == BaseSuggestData.SuggestDataType.REGION_ANYWHERE) {
                text = title;
            } else {
                if (title == null) {
                    text = locality.getTitle();
                } else {
                    text = title + " " + locality.getTitle();
                }
            }

            Calendar cal = Calendar.getInstance(Locale.getDefault());
            // The timestamp column is parsed as epoch milliseconds from its string form, and a
            // non-numeric value throws NumberFormatException.
            cal.setTimeInMillis(Long.parseLong(cursor.getString(cursor
                    .getColumnIndex("timestamp"))));
            // "HH" is the 24-hour clock, so 14:05 shows as 14:05.
            String date = DateFormat.format("d. M. yyyy    HH:mm", cal).toString();

            holder.contentTextView.setText(text);
            holder.dateTextView.setText(date);
        }

        class ViewHolder {
            public TextView contentTextView;
            public TextView dateTextView;
        }

    }
}
