/*
 * Supplies rows for a cursor of search suggestions and can bold the typed query inside suggestion
 * text. newView inflates item_suggestion and caches its child views in a ViewHolder tag. bindView
 * reads the suggestDataType column, parses it as a BaseSuggestData.SuggestDataType, and picks a
 * history icon for the two history types or a category icon for all others. setQuery keeps both
 * the raw text and its normalized form.
 */
package cz.seltevex.sluzby.core.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.model.dao.BaseSuggestData;
import cz.seltevex.sluzby.core.utils.Strings;

public class SuggestionAdapter extends CursorAdapter {

	protected Context context;
	protected LayoutInflater layoutInflater;

	protected String query;
	protected String originalSearchText;

	public SuggestionAdapter(Context context, Cursor c) {
		// The third argument, true, turns on automatic requery of the cursor when its content
		// changes.
		super(context, c, true);
		this.context = context;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setQuery(String query) {
		originalSearchText = query;
		this.query = Strings.prepareForSearch(query);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = layoutInflater.inflate(R.layout.item_suggestion, parent, false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.singlelineTextView = (TextView) view.findViewById(R.id.singleLineTextView);
		viewHolder.twoLineLinearLayout = (LinearLayout) view.findViewById(R.id.twoLineLinearLayout);
		viewHolder.mainTextView = (TextView) view.findViewById(R.id.mainTextView);
		viewHolder.subtextTextView = (TextView) view.findViewById(R.id.subtextTextView);
		viewHolder.sectionTitleTextView = (TextView) view.findViewById(R.id.sectionTitleTextView);
		viewHolder.imageView = (ImageView) view.findViewById(R.id.imageView);
		view.setTag(viewHolder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();

		int indexOfSuggestDataTypeColumn = cursor.getColumnIndex("suggestDataType");
		String suggestDataTypeStr = cursor.getString(indexOfSuggestDataTypeColumn);
		// valueOf throws if the stored text is not exactly the name of a SuggestDataType constant.
		BaseSuggestData.SuggestDataType suggestDataType = BaseSuggestData.SuggestDataType.valueOf(suggestDataTypeStr);
		
		if(suggestDataType == BaseSuggestData.SuggestDataType.REGION_HISTORY || suggestDataType == BaseSuggestData.SuggestDataType.SERVICE_HISTORY){
			viewHolder.singlelineTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_history, 0, 0, 0);
		}else{
			viewHolder.singlelineTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_category, 0, 0, 0);
		}
	}

	// Bolds every occurrence of the normalized query, matched against the normalized source text
	public CharSequence highlight(String query, String source) {
		CharSequence result = source;
		// The query is expected in normalized form, as setQuery stores it. An empty or null query
		// returns the source unchanged.
		if (!TextUtils.isEmpty(query)) {
			String workingString = Strings.prepareForSearch(source);
			// Matches are found in the normalized text but spans are set on the original source,
			// so the indices assume both have the same length. min and max are clamped to the
			// source length in case they differ.
			int idx = workingString.indexOf(query);
			if (idx >= 0) {
				Spannable spanRange = new SpannableString(source);
				while (idx >= 0) {
					int min = Math.min(idx, source.length());
					int max = Math.min(query.length() + idx, source.length());
					spanRange.setSpan(new StyleSpan(Typeface.BOLD), min, max, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Searching resumes at the end of the last match, so matches never overlap:
					// query "aa" in normalized "aaaa" bolds ranges 0–2 and 2–4.
					idx = workingString.indexOf(query, max);
				}
				result = spanRange;
			}
		}
		return result;
	}

	static class ViewHolder {

		TextView singlelineTextView;
		LinearLayout twoLineLinearLayout;
		TextView mainTextView;
		TextView subtextTextView;
		TextView sectionTitleTextView;
		ImageView imageView;
	}

	public String getQuery() {
		return query;
	}

	public String getOriginalSearchText() {
		return originalSearchText;
	}
}
