/*
 * Pages through the details of a list of search results with a ViewPager. The list comes from the
 * "data" extra and the start page from "pos", which is 0 when absent. SearchDetailViewPagerAdapter
 * both supplies the pages and is registered as the pager's page change listener. The up arrow
 * finishes the activity.
 */
package cz.seltevex.sluzby.core.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.adapter.SearchDetailViewPagerAdapter;
import cz.seltevex.sluzby.core.model.SearchResult;

import java.util.ArrayList;

/**
 * Swipes through the details of the search results in "data", starting at "pos".
 */
public class SearchResultBrowserActivity extends AppCompatActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result_browser);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The extra arrives as a Serializable, so the cast to a typed ArrayList is unchecked.
        ArrayList<SearchResult> data = (ArrayList<SearchResult>) getIntent().getSerializableExtra("data");
        int pos = getIntent().getIntExtra("pos", 0);

        // The adapter is rebuilt from the intent on every creation, including after a rotation,
        // while the pager itself restores its page.
        SearchDetailViewPagerAdapter adapter = new SearchDetailViewPagerAdapter(getSupportFragmentManager(), data);
        ViewPager viewPager = (ViewPager) findViewById(R.id.searchResultViewPager);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(adapter);
        // After recreation the pager restores the page it was on.
        if (savedInstanceState == null) {
            viewPager.setCurrentItem(pos);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
