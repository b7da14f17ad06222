/*
 * Shows category suggestions from a cursor and, when fulltext search is on and the query is longer
 * than two characters, puts one extra fulltext-search row in front of them. swapCursor wraps each
 * incoming cursor in a MergeCursor whose first part is a MatrixCursor holding that optional row,
 * so bindView sees the extra row at position 0 ahead of the real rows. bindView reads each row's
 * suggestDataType and styles the shared view holder as a fulltext, history or category row. The
 * header checks in bindView depend on cursor positions, so the row layout built by
 * getExtendedCursor and those checks must change together.
 */
package cz.seltevex.sluzby.core.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.model.dao.BaseSuggestData;
import cz.seltevex.sluzby.core.utils.ErrorDialogBuilder;

public class CategorySuggestionAdapter extends SuggestionAdapter {

    /**
     * Defaults to true. When false, getExtendedCursor returns the cursor unwrapped and category
     * rows never show the section header. Changing it does not rebuild the current cursor, so it
     * takes effect on the next swap.
     */
    private boolean isFulltextSearch = true;

    public CategorySuggestionAdapter(Context context, Cursor c) {
        super(context, c);
    }

    /**
     * Both cursor entry points add the extra row however the cursor is replaced; changeCursor
     * goes through swapCursor, which wraps the incoming cursor once.
     */
    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // Reads the inherited query at swap time, so the query must be updated before the new
        // cursor arrives; otherwise the extra row is decided by the previous query.
        return super.swapCursor(getExtendedCursor(cursor, query));
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        super.bindView(view, context, cursor);

        //bind viewholder
        ViewHolder holder = (ViewHolder) view.getTag();

        // Every row needs a title column, the extra row included. The extra row's title is not
        // displayed, because the fulltext branch shows getOriginalSearchText instead.
        String serviceName = cursor.getString(cursor.getColumnIndex("title"));

        //Check alternatives
        int aDbColumnIndex = cursor.getColumnIndex("alternativesDb");
        String alternatives = "";
        // Rows from a cursor without this column, such as the extra fulltext row, keep the empty
        // alternatives value.
        if (aDbColumnIndex != -1) {
            alternatives = cursor.getString(cursor.getColumnIndex("alternativesDb"));
        }
        BaseSuggestData.SuggestDataType type;
        // An unknown type name makes valueOf throw IllegalArgumentException. The method then shows
        // an error dialog and returns before styling the row.
        try {
            int typeColumn = cursor.getColumnIndex("suggestDataType");

            String typeString = cursor.getString(typeColumn);
            type = BaseSuggestData.SuggestDataType.valueOf(typeString);
        } catch (IllegalArgumentException e) {
            Log.d("Ex: ", e.toString());
            ErrorDialogBuilder.createAndShow(e, context);
            return;
        }

        if (type == BaseSuggestData.SuggestDataType.FULLTEXT_SUGGEST) {
            holder.sectionTitleTextView.setVisibility(View.VISIBLE);
            holder.twoLineLinearLayout.setVisibility(View.VISIBLE);
            holder.singlelineTextView.setVisibility(View.GONE);
            holder.singlelineTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_form_search, 0, 0, 0);
            holder.mainTextView.setText(getOriginalSearchText());
            holder.subtextTextView.setText(R.string.search_over_the_country);
            // Any query that Double.parseDouble accepts gets the firm-ID section title. For
            // example, "12345678" picks search_in_firm_ic, while "abc" picks search_in_firm_names.
            if (isNumeric(query))
                holder.sectionTitleTextView.setText(context.getString(R.string.search_in_firm_ic));
            else
                holder.sectionTitleTextView.setText(context.getString(R.string.search_in_firm_names));

        } else if (type == BaseSuggestData.SuggestDataType.SERVICE_HISTORY || type == BaseSuggestData.SuggestDataType.FULLTEXT_HISTORY) {

            // The history header appears only when the history row sits at position 0 of the
            // merged cursor.
            holder.sectionTitleTextView.setVisibility((cursor.getPosition() == 0 ? View.VISIBLE : View.GONE));
            holder.sectionTitleTextView.setText(R.string.search_history);
            holder.twoLineLinearLayout.setVisibility(View.VISIBLE);
            holder.singlelineTextView.setVisibility(View.GONE);
            holder.mainTextView.setText(serviceName);
            if (alternatives != null) {
                holder.subtextTextView.setText(alternatives);
            } else {
                holder.subtextTextView.setText(R.string.search_firm_history_subtitle);
            }
        } else {
            // Position 1 is the first category row when the fulltext row sits at position 0, else
            // position 0; with fulltext off no header is shown.
            boolean showSectionTitle = (cursor.getPosition() == (query != null && query.length() > 2 ? 1 : 0) && isFulltextSearch);
            holder.sectionTitleTextView.setVisibility((showSectionTitle ? View.VISIBLE : View.GONE));
            holder.sectionTitleTextView.setText(R.string.category_title);
            holder.twoLineLinearLayout.setVisibility(View.VISIBLE);
            holder.singlelineTextView.setVisibility(View.GONE);
            holder.mainTextView.setText(highlight(query, serviceName));
            holder.subtextTextView.setText(highlight(query, alternatives));
        }
    }

    /**
     * Returns true for anything Double.parseDouble accepts, including decimals, signs, exponents
     * such as "1.5e3" and the words NaN and Infinity. parseDouble also ignores leading and
     * trailing whitespace.
     */
    public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    private Cursor getExtendedCursor(Cursor cursor, String query) {
        // A null or empty query, or fulltext turned off, passes the cursor through unchanged.
        if (!TextUtils.isEmpty(query) && isFulltextSearch) {
            // The columns mirror what bindView reads for this row. Because alternativesDb is
            // absent, the merged cursor reports -1 for that column while on this row.
            MatrixCursor matrixCursor = new MatrixCursor(new String[]{"_id", "title", "suggestDataType"});
            // A query of one or two characters still gets a MergeCursor, but its MatrixCursor
            // stays empty. For example, "ka" puts the first category row at position 0, while
            // "kad" puts the fulltext row at 0 and the first category at 1.
            if (query.length() > 2)
                matrixCursor.addRow(new String[]{"-3", "query", "FULLTEXT_SUGGEST"});
            Cursor[] cursors = new Cursor[]{matrixCursor, cursor};
            // MergeCursor yields the MatrixCursor's row first and then the incoming cursor's rows,
            // so the fulltext row takes position 0.
            return new MergeCursor(cursors);
        } else {
            return cursor;
        }
    }

    public void setFulltextSearch(boolean isFulltextSearch) {
        this.isFulltextSearch = isFulltextSearch;
    }
}
