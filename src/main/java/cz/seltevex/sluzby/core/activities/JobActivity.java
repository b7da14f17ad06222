package cz.seltevex.sluzby.core.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.fragments.JobListFragment;

/**
 * Hosts the job list. COMMISSION_URL, when given, is the URL of the first page.
 */
public class JobActivity extends AppCompatActivity {

    public static final String COMMISSION_URL = "COMMISSION_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);

        // The fragment is retained (its url is a plain field), so it is added only once.
        if (savedInstanceState == null) {
            String url = getIntent().getStringExtra(COMMISSION_URL);
            // TextUtils.isEmpty treats null and "" alike, so a missing or empty URL opens the
            // default first page.
            JobListFragment fragment = TextUtils.isEmpty(url) ? JobListFragment.newInstance() : JobListFragment.newInstance(url);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentHostContainer, fragment)
                    .commit();
        }
    }
}
