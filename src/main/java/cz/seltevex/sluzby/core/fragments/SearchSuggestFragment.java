/*
 * Lists suggestions for the "what" field (services and categories) or the "where" field
 * (localities) and hands the chosen one back to the calling activity. The mode comes from the
 * launching intent's extras, read in onActivityCreated. Each text edit goes through search, which
 * restarts the single cursor loader only when the filter actually changes. onCreateLoader builds a
 * query from the type, the filter length and suggestWhatType, and the finished cursor is swapped
 * into the adapter. A tapped row either returns its title, type and object as the activity result
 * and finishes, or starts a full-text search that records a history entry and opens
 * SearchResultActivity.
 */
package cz.seltevex.sluzby.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import cz.seltevex.sluzby.core.PrefManager;
import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.activities.SearchResultActivity;
import cz.seltevex.sluzby.core.adapter.CategorySuggestionAdapter;
import cz.seltevex.sluzby.core.adapter.RegionSuggestionAdapter;
import cz.seltevex.sluzby.core.adapter.SuggestionAdapter;
import cz.seltevex.sluzby.core.model.dao.BaseSuggestData;
import cz.seltevex.sluzby.core.model.dao.Category;
import cz.seltevex.sluzby.core.model.dao.Locality;
import cz.seltevex.sluzby.core.model.dao.RegionHistory;
import cz.seltevex.sluzby.core.model.dao.SearchHistory;
import cz.seltevex.sluzby.core.model.dao.ServiceHistory;
import cz.seltevex.sluzby.core.model.dao.ServiceHistory_Table;
import cz.seltevex.sluzby.core.ws.SearchResultClient;

import java.util.List;

public class SearchSuggestFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * There is one loader id, so restartLoader drops the previous query and only the latest
	 * filter's cursor reaches the adapter.
	 */
	public static int LOADER_ID = 456512;

	public enum Type {
		WHAT, WHERE
	}

	public static final String SUGGEST_RETURN_TEXT_KEY = "SUGGEST_RETURN_TEXT_KEY";
	public static final String SUGGEST_RETURN_TEXT_ALTERNATIVES_KEY = "SUGGEST_RETURN_TEXT_ALTERNATIVES_KEY";
	public static final String SUGGEST_RETURN_OBJECT_KEY = "SUGGEST_RETURN_OBJECT_KEY";
	public static final String SUGGEST_TYPE_KEY = "SUGGEST_TYPE_KEY";
	public static final String SUGGEST_RETURN_TYPE_KEY = "SUGGEST_RETURN_TYPE_KEY";
	/**
	 * Intent extra holding SUGGEST_JOBS, SUGGEST_FOR_SEARCH or SUGGEST_FORM_CATEGORY; equals is
	 * called on it in onActivityCreated, so the extra must be set.
	 */
	public static final String SUGGEST_WHAT_TYPE = "SUGGEST_WHAT_TYPE";
	public static final String SUGGEST_JOBS = "SUGGEST_JOBS";
    public static final String SUGGEST_FOR_SEARCH = "SUGGEST_FOR_SEARCH";
	public static final String SUGGEST_FORM_CATEGORY = "SUGGEST_FORM_CATEGORY";
	/**
	 * Intent extra with the Category type values used in form-category mode; each entry fills one
	 * placeholder of the IN clause.
	 */
	public static final String SUGGEST_CATEGORY_TYPES = "SUGGEST_CATEGORY_TYPES";

	private EditText queryEditText;

	private SuggestionAdapter suggestionAdapter;

	private Type type;

	/**
	 * Becomes null when the field is cleared; getWhatCursorLoader turns null back into "" in
	 * form-category mode because getSelection and getArgs call equals on it.
	 */
	protected String activeSearchFilter ="";
    private List<String> categoryTypes;
	private Locality nearbyLocality;

	private String suggestWhatType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_search_suggest, null);
		queryEditText = (EditText) v.findViewById(R.id.queryEditText);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both values come from the launching intent; suggestWhatType is dereferenced on the next
		// lines, so a missing extra fails here.
		type = (Type) getActivity().getIntent().getSerializableExtra(SUGGEST_TYPE_KEY);
		suggestWhatType = getActivity().getIntent().getStringExtra(SUGGEST_WHAT_TYPE);

		if ( suggestWhatType.equals(SUGGEST_FORM_CATEGORY)) {
			categoryTypes = getActivity().getIntent().getStringArrayListExtra(SUGGEST_CATEGORY_TYPES);
		}

		if (type == Type.WHAT) {
			suggestionAdapter = new CategorySuggestionAdapter(getActivity(), null);

       		// Picking a category for a form or a job filter turns off the adapter's full-text
       		// search.
       		if (suggestWhatType.equals(SUGGEST_FORM_CATEGORY) || suggestWhatType.equals(SUGGEST_JOBS)) {
                 ((CategorySuggestionAdapter)suggestionAdapter).setFulltextSearch(false);
               	}
			queryEditText.setHint(suggestWhatType.equals(SUGGEST_JOBS) ? getString(R.string.filter_job_category_hint) : getString(R.string.what_hint));
			// Replaces the hint set just above when picking a form category.
			if (suggestWhatType.equals(SUGGEST_FORM_CATEGORY)) {
				queryEditText.setHint(getString(R.string.category_suggest_hint));
			}
		} else {
			suggestionAdapter = new RegionSuggestionAdapter(getActivity(), null);
			((RegionSuggestionAdapter)suggestionAdapter).setNearbySeach( PrefManager.getLocality());
			queryEditText.setHint(suggestWhatType.equals(SUGGEST_JOBS) ? getString(R.string.filter_job_locality_hint) : getString(R.string.where_hint));
		}

		queryEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search(s.toString());
			}
		});

		if (type == Type.WHAT) {
			queryEditText.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean handled = false;
					if ((event.getAction() == KeyEvent.ACTION_DOWN)
							&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
						// Enter takes the first suggestion row and starts a full-text search with
						// its type; with an empty list the key is left unhandled.
						Cursor cursor = suggestionAdapter.getCount() > 0 ? (Cursor)suggestionAdapter.getItem(0) : null;
                        if (cursor != null) {
                            BaseSuggestData.SuggestDataType suggestDataType = BaseSuggestData.SuggestDataType.valueOf(cursor.getString(cursor.getColumnIndex("suggestDataType")));
                            searchFulltext(cursor, suggestDataType);

                            handled = true;
                        }
                    }
					return handled;
				}
			});
		}

		// Starts the first query; the adapter has no cursor until onLoadFinished swaps one in.
		getLoaderManager().restartLoader(LOADER_ID, null, this);
		setListAdapter(suggestionAdapter);
	}

	private boolean search(String searchTerm) {
		// Empty text maps to null, so "" and null count as the same filter; clearing the field
		// twice restarts the loader only once.
		String newFilter = !TextUtils.isEmpty(searchTerm) ? searchTerm : null;

		if ((activeSearchFilter == null && newFilter == null) || (activeSearchFilter != null && activeSearchFilter.equals(newFilter))) {
			return true;
		}
		activeSearchFilter = newFilter;
		suggestionAdapter.setQuery(newFilter);
		getLoaderManager().restartLoader(LOADER_ID, null, this);
		return true;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// Every row needs a suggestDataType column holding a SuggestDataType name, or valueOf
		// throws.
		Cursor cursor = (Cursor)suggestionAdapter.getItem(position);
		BaseSuggestData.SuggestDataType suggestDataType = BaseSuggestData.SuggestDataType.valueOf(cursor.getString(cursor.getColumnIndex("suggestDataType")));

		// special list items are identified by negative ids
		if (id == -3L || suggestDataType == BaseSuggestData.SuggestDataType.FULLTEXT_HISTORY) {
			searchFulltext(cursor, suggestDataType);
		} else if (id == -1L) {
			getActivity().getIntent().putExtra(SUGGEST_RETURN_TYPE_KEY, suggestDataType);
			getActivity().getIntent().putExtra(SUGGEST_RETURN_TEXT_KEY, cursor.getString(cursor.getColumnIndex("title")));

			getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
			getActivity().finish();
		} else {
			String itemValue;

			// id -2 is the nearby row; its value comes from the adapter's stored locality, so the
			// cast assumes a "where" list.
			if (id == -2L) {
				itemValue = ((RegionSuggestionAdapter)suggestionAdapter).getNearbySearch().getValue();
			} else {
				itemValue = cursor.getString(cursor.getColumnIndex("value"));
			}
			// The object is looked up by value and list type, and its title and type replace those
			// of the row.
			BaseSuggestData baseSuggestData = BaseSuggestData.select(itemValue, type);
			String itemTitle = baseSuggestData.getTitle();
			suggestDataType = baseSuggestData.getSuggestDataType();

			getActivity().getIntent().putExtra(SUGGEST_RETURN_TEXT_KEY, itemTitle);
			getActivity().getIntent().putExtra(SUGGEST_RETURN_TYPE_KEY, suggestDataType);
			getActivity().getIntent().putExtra(SUGGEST_RETURN_OBJECT_KEY, baseSuggestData);

			// getColumnIndex gives -1 when the cursor lacks the column, so alternatives are
			// returned only for rows that carry them.
			int alternativesIndex = cursor.getColumnIndex("alternativesDb");

			if (alternativesIndex != -1) {
				String itemAlternatives = cursor.getString(alternativesIndex);
				getActivity().getIntent().putExtra(SUGGEST_RETURN_TEXT_ALTERNATIVES_KEY, itemAlternatives);
			}

			getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
			getActivity().finish();
		}
	}

	/**
	 * Uses the typed text, unless the row is a history entry, in which case its title is reused.
	 * An existing FULLTEXT_HISTORY row with the same title is updated rather than duplicated, and
	 * its new timestamp moves it to the top of the history, which is sorted by time.
	 */
	private void searchFulltext(Cursor cursor, BaseSuggestData.SuggestDataType suggestDataType) {
		String value = suggestionAdapter.getOriginalSearchText();
		if (suggestDataType == BaseSuggestData.SuggestDataType.FULLTEXT_HISTORY) {
			value = cursor.getString(cursor.getColumnIndex("title"));
		}
		ServiceHistory serviceHistory = SQLite.select()
				.from(ServiceHistory.class)
				.where(ServiceHistory_Table.suggestDataType.eq(BaseSuggestData.SuggestDataType.FULLTEXT_HISTORY.name()))
				.and(ServiceHistory_Table.title.eq(value))
				.querySingle();

		if (serviceHistory == null) {
			serviceHistory = new ServiceHistory();
		}

		serviceHistory.timestamp = System.currentTimeMillis();
		serviceHistory.setTitle(value);
		serviceHistory.setSuggestDataType(BaseSuggestData.SuggestDataType.FULLTEXT_HISTORY);
		FlowManager.getModelAdapter(ServiceHistory.class).save(serviceHistory);

		// The client's old results are cleared before the new search activity is started with the
		// query.
		SearchResultClient.getInstance().deleteSearchResults();
		Intent intent = new Intent(getActivity(), SearchResultActivity.class);
		intent.putExtra("what", value);
		intent.putExtra("or", true);
		startActivity(intent);
		SearchHistory.saveHistory(value, suggestDataType);

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return type == Type.WHAT ? getWhatCursorLoader() : getWhereCursorLoader();
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (suggestionAdapter != null) {
			suggestionAdapter.swapCursor(cursor);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (suggestionAdapter != null) {
			suggestionAdapter.swapCursor(null);
		}
	}

	protected CursorLoader getWhatCursorLoader() {
		CursorLoader cursorLoader = null;
        if (suggestWhatType.equals(SUGGEST_FORM_CATEGORY)) {
            if (activeSearchFilter == null) {
                activeSearchFilter = "";
            }

            cursorLoader = new CursorLoader(getActivity(), Category.CONTENT_URI, null, getSelection(), getArgs(), null);
        } else if (TextUtils.isEmpty(activeSearchFilter) || activeSearchFilter.length() < 3) {
			String selection = null;
			String[] selectionArgs = null;
			String sortOrder = "Timestamp DESC LIMIT 20";

			if (suggestWhatType.equals(SUGGEST_JOBS)) {
				selection = "suggestDataType = ? OR suggestDataType = ?";
				selectionArgs = new String[]{BaseSuggestData.SuggestDataType.SERVICE_HISTORY.name(), BaseSuggestData.SuggestDataType.SERVICE_SUGGEST.name()};
			}

			cursorLoader = new CursorLoader(getActivity(), ServiceHistory.CONTENT_URI, null, selection, selectionArgs, sortOrder);
        } else {
			// The selection continues into a UNION: priority 1 rows match on name, priority 2 rows
			// match only on an alternative name and are dropped if their name also matched.
			// Sorting by priority puts name matches first; filter "ele" becomes "%ele%" in all
			// three slots.
			String[] col = {"1 as priority", "Category.*"};
			String selectionString = "nameForSearch LIKE ?" +
					" UNION SELECT 2 as priority," +
					" * FROM Category where alternativesForSearch LIKE ?" +
					" AND nameForSearch NOT IN (SELECT nameForSearch FROM Category where nameForSearch LIKE ?)";

			String[] selectionArgs = new String[] {"%" + activeSearchFilter + "%", "%" + activeSearchFilter + "%", "%" + activeSearchFilter + "%"};
			cursorLoader = new CursorLoader(getActivity(), Category.CONTENT_URI, col, selectionString, selectionArgs, "priority");
		}

		return cursorLoader;
	}

	private CursorLoader getWhereCursorLoader() {
		CursorLoader cursorLoader = null;

		if (TextUtils.isEmpty(activeSearchFilter)) {
			String selection = null;
			String[] selectionArgs = null;
			String sortOrder = "Timestamp DESC LIMIT 20";
			cursorLoader = new CursorLoader(getActivity(), RegionHistory.CONTENT_URI, null, selection, selectionArgs, sortOrder);
		} else {
			String selection = "nameForSearch LIKE ?";
			// Locality names match by prefix only, unlike the substring match of the "what" query.
			String[] selectionArgs = new String[] {activeSearchFilter + "%"};
			cursorLoader = new CursorLoader(getActivity(), Locality.CONTENT_URI, null, selection, selectionArgs, null);
		}

		return cursorLoader;
	}

	private String getSelection() {
		// With an empty filter only the name prefix is matched; otherwise the name prefix or an
		// alternative substring. Either way the type must be one of categoryTypes.
		return activeSearchFilter.equals("") ? "nameForSearch LIKE ?" + " AND type IN (" + getPlaceholder() +")" : "(nameForSearch LIKE ?" +
				" OR alternativesForSearch LIKE ?" + ")" + " AND type IN (" + getPlaceholder() +")";
	}

	private String[] getArgs() {
		String[] arguments;
		// increment counts the LIKE arguments before the type values: filter "ab" with types [A,
		// B] gives ["ab%", "%ab%", "A", "B"].
		int increment = activeSearchFilter.equals("") ? 1 : 2;
		arguments = new String[categoryTypes.size() + increment];
		arguments[0] = activeSearchFilter + "%";
		if (!activeSearchFilter.equals("")) {
			arguments[1] = "%" + activeSearchFilter + "%";
		}
		for (int i = increment; i < categoryTypes.size() + increment; i++) {
			arguments[i] = categoryTypes.get(i - increment);
		}
		return arguments;
	}

	/**
	 * One ? per category type joined by commas, e.g. 3 types give "?,?,?".
	 */
	private String getPlaceholder() {
		StringBuilder sb = new StringBuilder();
		sb.append("?");
		if (categoryTypes.size() > 1) {
			for (int i = 1; i < categoryTypes.size(); i++) {
				sb.append(",?");
			}
		}
		return sb.toString();
	}
}
