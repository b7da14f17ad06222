/*
 * Shows the results of one search, as a list or on a map, in searchResultContainer. On first
 * creation onCreate asks the shared SearchResultClient for results and shows the list. The isMap
 * flag, kept across recreation under STATE_IS_MAP, decides which fragment showResults puts in. The
 * title is built from the intent's "what", "category", "locality" and "or" extras. The options
 * menu shows only the toggle that leads to the hidden view; choosing it swaps the fragment and
 * rebuilds the menu.
 */
package cz.seltevex.sluzby.core.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.fragments.SearchResultListFragment;
import cz.seltevex.sluzby.core.fragments.SearchResultMapFragment;
import cz.seltevex.sluzby.core.model.dao.Category;
import cz.seltevex.sluzby.core.model.dao.Locality;
import cz.seltevex.sluzby.core.ws.SearchResultClient;

/**
 * Results of one search: "what" with "or" (fulltext) or "category", and "locality" /
 * "where_type". SearchResultClient reads the search from this activity's intent and starts
 * SearchResultService for each page; the results show as a list or on a map.
 */
public class SearchResultActivity extends AppCompatActivity {

    /**
     * Bundle key that carries isMap across recreation.
     */
    private static final String STATE_IS_MAP = "STATE_IS_MAP";

    /**
     * True while the map is shown; it starts false, so the list is the first view.
     */
    private boolean isMap = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getSearchTitle());

        if (savedInstanceState == null) {
            // The callers clear the old results first, so this requests the first page.
            SearchResultClient.getInstance().getMoreSearchResults(this);
            showResults();
        } else {
            // Only the flag is restored. The fragment in the container comes back through the
            // fragment manager, so showResults is not called again here.
            isMap = savedInstanceState.getBoolean(STATE_IS_MAP, false);
        }
    }

    /**
     * "what" for a fulltext search, else the category title, followed by the locality title.
     */
    private String getSearchTitle() {
        // Example: with "or" true, "what" "plumber" and a locality titled "Brno", the title is
        // "plumber, Brno". With "or" false, a category titled "Plumbing" and no locality, it is
        // "Plumbing". With "or" false and no category, "what" stays the base of the title.
        String title = getIntent().getStringExtra("what");
        Category category = (Category) getIntent().getSerializableExtra("category");
        Locality locality = (Locality) getIntent().getSerializableExtra("locality");

        if (!getIntent().getBooleanExtra("or", false) && category != null) {
            title = category.getTitle();
        }
        if (locality != null && locality.getTitle() != null) {
            title = title != null ? title + ", " + locality.getTitle() : locality.getTitle();
        }
        // With none of the values present, the title is empty rather than null.
        return title != null ? title : "";
    }

    /**
     * Uses replace, not add, so each toggle swaps the single fragment in the container. The map
     * fragment gets the client's current searchResults, while the list fragment gets only the "or"
     * flag in its arguments.
     */
    private void showResults() {
        Fragment fragment;
        if (isMap) {
            fragment = SearchResultMapFragment.newInstance(SearchResultClient.getInstance().searchResults);
        } else {
            fragment = new SearchResultListFragment();
            Bundle args = new Bundle();
            args.putBoolean("or", getIntent().getBooleanExtra("or", false));
            fragment.setArguments(args);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.searchResultContainer, fragment)
                .commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_IS_MAP, isMap);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_result, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Exactly one toggle is visible: the one that switches away from the current view.
        menu.findItem(R.id.action_search_result_map).setVisible(!isMap);
        menu.findItem(R.id.action_search_result_list).setVisible(isMap);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_search_result_map || id == R.id.action_search_result_list) {
            // Both toggle items share this branch. The flag is taken from which item was tapped,
            // then the fragment is swapped, and supportInvalidateOptionsMenu makes
            // onPrepareOptionsMenu run again to flip the toggles.
            isMap = id == R.id.action_search_result_map;
            showResults();
            supportInvalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
