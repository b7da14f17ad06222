/*
 * Opens one of four screens about a firm in a single container: the firm detail, its ratings, the
 * business register data or the edit-info login. onCreate reads the Screen from SCREEN_EXTRA and
 * the SearchResult from SearchResultDetailFragment.ARG_RESULT. It then sets a title that matches
 * the screen and, on a first creation only, adds the fragment built by createFragment. The up
 * arrow finishes the activity and returns to the caller.
 */
package cz.seltevex.sluzby.core.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.fragments.AddDetailInfoFragment;
import cz.seltevex.sluzby.core.fragments.AresDetailFragment;
import cz.seltevex.sluzby.core.fragments.RatingDetailFragment;
import cz.seltevex.sluzby.core.fragments.SearchResultDetailFragment;
import cz.seltevex.sluzby.core.model.Rating;
import cz.seltevex.sluzby.core.model.SearchResult;

/**
 * Firm detail (SearchResultDetailFragment, extras "ARG_RESULT", "ARG_IS_FROM_FAVORITE",
 * "ARG_IS_OWNER") and, chosen by SCREEN_EXTRA, the detail's sub-screens: the ratings list, the
 * business register data (extras "id", "type") and the login for editing ("detail_sluzby_id",
 * returns "detail_edit_url").
 */
public class FirmDetailActivity extends AppCompatActivity {

    /**
     * Intent extra holding a Screen value; it is read back with getSerializableExtra, which works
     * because every enum is Serializable.
     */
    public static final String SCREEN_EXTRA = "SCREEN_EXTRA";

    public enum Screen {
        DETAIL, RATINGS, ARES, ADD_DETAIL_INFO
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firm_detail);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A missing extra means the plain detail, so a caller that passes only a result gets
        // DETAIL.
        Screen screen = (Screen) getIntent().getSerializableExtra(SCREEN_EXTRA);
        if (screen == null) {
            screen = Screen.DETAIL;
        }
        // Read for every screen, but only RATINGS and DETAIL use it; the ARES and ADD_DETAIL_INFO
        // fragments are built without it.
        SearchResult result = (SearchResult) getIntent().getSerializableExtra(SearchResultDetailFragment.ARG_RESULT);

        switch (screen) {
            case RATINGS:
                setTitle(R.string.detail_ratings_title);
                break;
            case ARES:
                setTitle(R.string.detail_ares_title);
                break;
            case ADD_DETAIL_INFO:
                setTitle(R.string.detail_edit_info_title);
                break;
            default:
                // A stub made from a link has no name yet.
                setTitle(result.name != null ? result.name : "");
                break;
        }

        // After recreation the fragment manager restores the fragment already in
        // firmDetailContainer, so adding it again would stack a second copy on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.firmDetailContainer, createFragment(screen, result))
                    .commit();
        }
    }

    /**
     * Maps each Screen to its fragment. DETAIL falls to the default branch, which also passes the
     * favorite and owner flags from the intent; each flag is false when absent.
     */
    private Fragment createFragment(Screen screen, SearchResult result) {
        switch (screen) {
            case RATINGS:
                // The list needs an array even without ratings, or its "new rating" footer is not shown.
                return RatingDetailFragment.newInstance(result.sluzbyId, result.ratings != null ? result.ratings : new Rating[0]);
            case ARES:
                return AresDetailFragment.getInstance();
            case ADD_DETAIL_INFO:
                return AddDetailInfoFragment.newInstance();
            default:
                return SearchResultDetailFragment.newInstance(result,
                        getIntent().getBooleanExtra(SearchResultDetailFragment.ARG_IS_FROM_FAVORITE, false),
                        getIntent().getBooleanExtra(SearchResultDetailFragment.ARG_IS_OWNER, false));
        }
    }

    /**
     * The up arrow closes this activity, so the user returns to whichever screen opened it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
