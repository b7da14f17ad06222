package cz.seltevex.sluzby.core.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.fragments.SearchSuggestFragment;
import cz.seltevex.sluzby.core.service.SuggestionDataService;

/**
 * Hosts SearchSuggestFragment, which reads the mode (SUGGEST_TYPE_KEY, SUGGEST_WHAT_TYPE,
 * SUGGEST_CATEGORY_TYPES) from this activity's intent, writes the choice onto that intent and
 * returns it with setResult.
 */
public class SearchSuggestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_suggest);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Only on first creation, so a rotation neither restarts the data service nor adds a
        // second fragment.
        if (savedInstanceState == null) {
            // fills or refreshes the Category and Locality tables the suggestions are read from
            startService(new Intent(this, SuggestionDataService.class));

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.searchSuggestContainer, new SearchSuggestFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes without a choice. The caller gets RESULT_CANCELED unless the fragment has
        // already set a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
