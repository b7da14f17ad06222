/*
 * Robolectric tests for the search screens: the suggestion screen, which either returns a choice
 * or starts a search, the result screen with its list and map fragments and paging, and the
 * history fragment. Each helper builds an activity from an intent, runs the service that activity
 * started, and waits for an adapter cursor, a row count or a map to appear before the test
 * asserts. The shared `results` controller keeps the latest result activity so that the @After
 * method can tear it down. The paging tests expect a first page of 5 results and 6 in total, so
 * counts move from 5 to 6 after one more page.
 */
package cz.seltevex.sluzby.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;

import cz.seltevex.sluzby.BackendTestCase;
import cz.seltevex.sluzby.core.activities.SearchResultActivity;
import cz.seltevex.sluzby.core.activities.SearchResultBrowserActivity;
import cz.seltevex.sluzby.core.activities.SearchSuggestActivity;
import cz.seltevex.sluzby.core.fragments.HistoryFragment;
import cz.seltevex.sluzby.core.fragments.SearchResultListFragment;
import cz.seltevex.sluzby.core.fragments.SearchResultMapFragment;
import cz.seltevex.sluzby.core.fragments.SearchSuggestFragment;
import cz.seltevex.sluzby.core.model.dao.Category;
import cz.seltevex.sluzby.core.model.dao.Locality;
import cz.seltevex.sluzby.core.model.dao.SearchHistory;
import cz.seltevex.sluzby.core.service.SearchResultService;
import cz.seltevex.sluzby.core.service.SuggestionDataService;
import cz.seltevex.sluzby.core.ws.SearchResultClient;

/** J18 suggestions, J19 search results (list, paging, map) and J20 search history. */
public class SearchTest extends BackendTestCase {

    /**
     * Set only by search(); each new search replaces it, so teardown acts on the latest result
     * activity and never on an earlier one.
     */
    private ActivityController<SearchResultActivity> results;

    /** The user leaves the results: their fragments stop hearing the search broadcasts. */
    @After
    public void leaveResults() {
        // Tests that never open the results leave this null, so the teardown skips them.
        if (results != null) {
            // Robolectric walks the lifecycle only in this order, so destroy is reached through
            // onPause and onStop just as on a device.
            results.pause().stop().destroy();
        }
    }

    /** Opens the suggestions for the field and mode and runs the suggestion data sync they started. */
    private static SearchSuggestActivity openSuggestions(SearchSuggestFragment.Type field, String whatType) {
        // The fragment reads both extras: the field chooses WHAT or WHERE data, and the mode
        // decides whether a chosen row is returned to the caller or starts a search.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchSuggestActivity.class)
                .putExtra(SearchSuggestFragment.SUGGEST_TYPE_KEY, field)
                .putExtra(SearchSuggestFragment.SUGGEST_WHAT_TYPE, whatType);
        // setup() takes the activity through create, start and resume, so the list and query field
        // exist when this returns.
        SearchSuggestActivity a = Robolectric.buildActivity(SearchSuggestActivity.class, intent).setup().get();
        // The sync runs before any typing, so queries issued by type() see rows that are already
        // in the tables.
        runStartedService(SuggestionDataService.class);
        return a;
    }

    /** Types the query and waits for the suggestion list of its rows. */
    private static ListView type(Activity a, String query, int rows) {
        ListView list = (ListView) a.findViewById(android.R.id.list);
        // The adapter is given a new cursor when the filtered query finishes, so a change of
        // cursor identity, not of row count, marks the answer; typing "Dv" with 0 rows before and
        // after would otherwise pass before the query ran.
        Cursor before = ((CursorAdapter) list.getAdapter()).getCursor();
        ((EditText) a.findViewById(R.id.queryEditText)).setText(query);
        waitUntil(() -> ((CursorAdapter) list.getAdapter()).getCursor() != before);
        // The expected row count is checked only after the swap, e.g. "auto" in the WHAT field
        // gives 1 row.
        assertEquals(rows, list.getAdapter().getCount());
        return list;
    }

    /** Starts the results for the intent's search, as the callers do, and runs the first page. */
    private SearchResultActivity search(Intent intent) {
        // The client is a singleton whose list lives across tests, so it is emptied first; the 5
        // and 6 counts below assume each search starts from nothing.
        SearchResultClient.getInstance().deleteSearchResults();
        // setClass lets callers pass a bare intent of extras only, and the controller is kept so
        // the teardown can destroy the activity.
        results = Robolectric.buildActivity(SearchResultActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), SearchResultActivity.class)).setup();
        // Runs the service the activity started in setup, which loads the first page into the
        // client's list.
        runStartedService(SearchResultService.class);
        return results.get();
    }

    /** Autoservis in Praha: 6 firms, the backend pages by 5. */
    private SearchResultActivity searchAutoservisInPraha() {
        // The display name and the value are set separately, and the tests compare the returned
        // value ("autoservis", "praha") rather than the name.
        Category category = new Category("Autoservis");
        category.setValue("autoservis");
        Locality locality = new Locality("Praha");
        locality.setValue("praha");
        return search(new Intent().putExtra("category", category).putExtra("locality", locality));
    }

    @Test
    public void suggestionsFromSyncedTablesAreReturned() {
        // In jobs mode a picked row is handed back to the caller instead of starting a search.
        SearchSuggestActivity a = openSuggestions(SearchSuggestFragment.Type.WHAT, SearchSuggestFragment.SUGGEST_JOBS);
        shadowOf(type(a, "auto", 1)).performItemClick(0);

        // A finishing activity with RESULT_OK shows that the click returned the choice rather than
        // opening a new screen.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("Autoservis", result.getStringExtra(SearchSuggestFragment.SUGGEST_RETURN_TEXT_KEY));
        // The chosen row comes back as a serialized Category whose value is the lowercase key,
        // alongside its display text.
        assertEquals("autoservis", ((Category) result.getSerializableExtra(SearchSuggestFragment.SUGGEST_RETURN_OBJECT_KEY)).getValue());

        // The WHERE field in the same mode returns a Locality, so one fragment serves both the
        // category and the place lookups.
        SearchSuggestActivity where = openSuggestions(SearchSuggestFragment.Type.WHERE, SearchSuggestFragment.SUGGEST_JOBS);
        shadowOf(type(where, "Pra", 1)).performItemClick(0);
        result = shadowOf(where).getResultIntent();
        assertEquals("praha", ((Locality) result.getSerializableExtra(SearchSuggestFragment.SUGGEST_RETURN_OBJECT_KEY)).getValue());
    }

    @Test
    public void enterTakesTheFirstSuggestionOnlyWhenThereIsOne() {
        // In for-search mode, Enter on the query field can start a search directly.
        SearchSuggestActivity a = openSuggestions(SearchSuggestFragment.Type.WHAT, SearchSuggestFragment.SUGGEST_FOR_SEARCH);
        EditText query = (EditText) a.findViewById(R.id.queryEditText);
        // "Dv" matches no rows, and the null next activity shows that Enter does nothing then.
        type(a, "Dv", 0);
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertNull(shadowOf(a).getNextStartedActivity());

        // With exactly one matching row, Enter starts the search, and its "what" extra carries the
        // typed query text.
        type(a, "Dvořák", 1);
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("Dvořák", shadowOf(a).getNextStartedActivity().getStringExtra("what"));
    }

    @Test
    public void resultsShowAsListAndMapAndOpenTheBrowser() {
        SearchResultActivity a = searchAutoservisInPraha();
        ListView list = (ListView) a.findViewById(android.R.id.list);
        // Only the first page is loaded so far: 5 of the 6 results.
        assertEquals(5, SearchResultClient.getInstance().searchResults.size());

        // The clicked list position is passed to the browser, which opens its pager on the same
        // index, here 1.
        shadowOf(list).performItemClick(1);
        Activity browser = startNext(a);
        assertTrue(browser instanceof SearchResultBrowserActivity);
        assertEquals(1, ((ViewPager) browser.findViewById(R.id.searchResultViewPager)).getCurrentItem());

        shadowOf(a).clickMenuItem(R.id.action_search_result_map);
        // The load-more button belongs to the map fragment's layout, so its appearance shows that
        // the menu item has swapped the list for the map.
        waitUntil(() -> a.findViewById(R.id.loadMoreButton) != null);
        TextView count = (TextView) a.findViewById(R.id.searchResultCountTextView);
        // The count text is formatted with the number shown and the total, here 5 of 6.
        assertEquals(a.getString(R.string.sr_map_count_info, 5, 6), count.getText().toString());
        a.findViewById(R.id.loadMoreButton).performClick();
        // The button starts the next-page service; once it has run, the map counts 6 of 6 and no
        // further page remains.
        runStartedService(SearchResultService.class);
        assertEquals(a.getString(R.string.sr_map_count_info, 6, 6), count.getText().toString());
        // A one-element array lets the callback lambda store the map, since it cannot assign a
        // local variable.
        GoogleMap[] map = new GoogleMap[1];
        ((SearchResultMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.searchResultContainer)).getMapAsync(m -> map[0] = m);
        waitUntil(() -> map[0] != null);
        // A tolerance of 0.1 degrees only checks that the camera sits over the Praha results, not
        // on any single firm.
        assertEquals(50.05, map[0].getCameraPosition().target.latitude, 0.1);
    }

    /** Shows the current results on a map fragment with these arguments and returns its map. */
    private static GoogleMap showMap(SearchResultActivity a, SearchResultMapFragment fragment) {
        // commitNow attaches the fragment synchronously, so getMapAsync below runs on a fragment
        // that has been created.
        a.getSupportFragmentManager().beginTransaction().replace(R.id.searchResultContainer, fragment).commitNow();
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        waitUntil(() -> map[0] != null);
        return map[0];
    }

    @Test
    public void mapOpensFittedToTheResults() {
        SearchResultActivity a = searchAutoservisInPraha();
        // Only the results list is passed, with no selection, so the camera fits all located
        // results.
        GoogleMap map = showMap(a, SearchResultMapFragment.newInstance(SearchResultClient.getInstance().searchResults));
        assertEquals(50.05, map.getCameraPosition().target.latitude, 0.1);
    }

    @Test
    public void selectedResultIsShownAndOpensItselfWhenAnEarlierOneHasNoGps() {
        SearchResultActivity a = searchAutoservisInPraha();
        // With result 0 lacking GPS, results and markers no longer pair up one to one, and the
        // checks below confirm that index 2 still means the third result and not the third marker.
        SearchResultClient.getInstance().searchResults.get(0).gps = null;
        SearchResultMapFragment fragment = SearchResultMapFragment.newInstance(SearchResultClient.getInstance().searchResults);
        // The selection is added to the arguments before the fragment is shown, while its
        // arguments can still be read at creation.
        fragment.getArguments().putInt(SearchResultMapFragment.ARG_SELECTED, 2);
        GoogleMap map = showMap(a, fragment);
        String name = SearchResultClient.getInstance().searchResults.get(2).name;
        // The info window of the selected result is open, showing that result's name.
        assertEquals(name, ((TextView) a.findViewById(R.id.infoWindowTitleTextView)).getText().toString());
        // The tighter 0.001 tolerance checks that the camera is centred on the selected result
        // itself.
        assertEquals(SearchResultClient.getInstance().searchResults.get(2).gps.lat, map.getCameraPosition().target.latitude, 0.001);

        // The first child of the map root is the map view, and its last child is the shown info
        // window; clicking that opens the selected result.
        ViewGroup mapView = (ViewGroup) ((ViewGroup) a.findViewById(R.id.layMapRoot)).getChildAt(0);
        mapView.getChildAt(mapView.getChildCount() - 1).performClick();
        // A default of -1 makes a missing "pos" extra fail the check instead of reading as 0.
        assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("pos", -1));
    }

    /** A finger taps the list at the row (the list itself decides what the tap selects). */
    private static void tap(ListView list, View row) {
        long t = SystemClock.uptimeMillis();
        // getTop is relative to the list, so y is the row's vertical middle in the list's own
        // coordinates, and x = 10 lies inside any row.
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        // ListView handles a tap through posted, delayed callbacks, so the looper clock is moved
        // on by 1 s for the click to be performed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void tapOnTheLoadingFooterOpensNoResult() {
        SearchResultActivity a = searchAutoservisInPraha();
        SearchResultListFragment f = (SearchResultListFragment) a.getSupportFragmentManager().findFragmentById(R.id.searchResultContainer);
        ListView list = f.getListView();
        // Position 4 is the last row of the 5-row first page, so the list reaches its end.
        list.setSelection(4);
        // Idling lets layout place the rows before the scroll callback checks which rows are
        // visible.
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment's scroll listener is called directly, as if a fling had just stopped, which
        // starts the next-page load and adds the loading footer as the last child.
        f.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        // The footer is tapped with real touch events so that the list, not the test, decides
        // whether a row is hit; no activity must start.
        tap(list, list.getChildAt(list.getChildCount() - 1));
        assertNull(shadowOf(a).getNextStartedActivity());
        tap(list, list.getChildAt(list.getChildCount() - 2));
        // The row above the footer is result 4, and it opens the browser at that position.
        assertEquals(4, shadowOf(a).getNextStartedActivity().getIntExtra("pos", -1));
        // Runs the next-page load the scroll started, so it does not stay pending after the test.
        runStartedService(SearchResultService.class);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageOnce() {
        SearchResultActivity a = searchAutoservisInPraha();
        SearchResultListFragment list = (SearchResultListFragment) a.getSupportFragmentManager().findFragmentById(R.id.searchResultContainer);
        list.getListView().setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        // Two idle callbacks in a row must still start the page service only once.
        list.onScrollStateChanged(list.getListView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        list.onScrollStateChanged(list.getListView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        runStartedService(SearchResultService.class);
        // After the one started service has been run, none remains queued, which proves the second
        // callback started nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(6, SearchResultClient.getInstance().searchResults.size());

        // With all 6 results loaded, reaching the end again starts no service.
        list.onScrollStateChanged(list.getListView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void emptyQueryShowsTheServerMessage() {
        // An empty query with "or" set returns no results, and the server's message fills the
        // list's empty view.
        SearchResultActivity a = search(new Intent().putExtra("what", "").putExtra("or", true));
        TextView empty = (TextView) a.findViewById(android.R.id.empty);
        assertEquals("Zadejte, co nebo kde hledáte.", empty.getText().toString());
    }

    @Test
    public void resultsRotatedThenLeftHearNoLaterSearch() {
        searchAutoservisInPraha();
        // Recreating stands for a rotation: a new activity and fragments replace the old ones
        // under the same controller.
        results.recreate();
        // Called directly so the later search runs with the rotated screen already gone; search()
        // then replaces the field, so @After destroys only the new screen.
        leaveResults();
        // The second search has to finish and show its message while the destroyed instances
        // exist.
        emptyQueryShowsTheServerMessage();
    }

    /** Shows the history in a plain host, as a caller would, with its one row. */
    private static ListView showHistory() {
        // A plain FragmentActivity host shows that the history fragment needs no particular
        // activity.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, HistoryFragment.newInstance()).commitNow();
        ListView history = (ListView) host.findViewById(android.R.id.list);
        // The rows load after the fragment is added, so the test waits for a non-empty adapter
        // before checking that there is exactly one row.
        waitUntil(() -> history.getAdapter() != null && history.getAdapter().getCount() > 0);
        assertEquals(1, history.getAdapter().getCount());
        return history;
    }

    /** Shows the history and taps its newest row. */
    private static Intent tapNewestHistoryRow() {
        ListView history = showHistory();
        shadowOf(history).performItemClick(0);
        // The list's context is the host activity, whose shadow records the activity started by
        // the row click.
        return shadowOf((Activity) history.getContext()).getNextStartedActivity();
    }

    @Test
    public void historyShowsAnAfternoonSearchOnThe24HourClock() {
        // One entry is saved through the model's own method, then read back so its stored
        // timestamp can be replaced.
        SearchHistory.saveHistory("Dvořák", null);
        SearchHistory entry = SQLite.select().from(SearchHistory.class).querySingle();
        // The timestamp is set to an afternoon local time, so a 12-hour format would show 2 and
        // not 14.
        entry.timestamp = new GregorianCalendar(2026, Calendar.MARCH, 2, 14, 5).getTimeInMillis();
        FlowManager.getModelAdapter(SearchHistory.class).save(entry);
        ListView history = showHistory();
        // getView with no recycled view builds a fresh row; tvWhere is the view that holds the
        // date and time text.
        TextView date = (TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.tvWhere);
        // Day and month carry no leading zero, and the time follows after four spaces in 24-hour
        // form.
        assertEquals("2. 3. 2026    14:05", date.getText().toString());
    }

    @Test
    public void historyShowsTheSearchAndATapRunsItAgain() {
        SearchSuggestActivity suggest = openSuggestions(SearchSuggestFragment.Type.WHAT, SearchSuggestFragment.SUGGEST_FOR_SEARCH);
        // Picking the row in for-search mode starts the search and leaves one history entry.
        shadowOf(type(suggest, "Dvořák", 1)).performItemClick(0);
        assertEquals("Dvořák", shadowOf(suggest).getNextStartedActivity().getStringExtra("what"));

        // Each pass builds a new host; the second confirms that history still holds one row after
        // the first tap and gives the same intent.
        for (int visit = 0; visit < 2; visit++) {
            Intent search = tapNewestHistoryRow();
            assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
            assertEquals("Dvořák", search.getStringExtra("what"));
            // The rerun intent sets "or" to true, the same flag the empty-query search passes.
            assertTrue(search.getBooleanExtra("or", false));
        }
    }
}
