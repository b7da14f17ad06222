package cz.seltevex.sluzby.core.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.fragments.JobFilterFragment;

/**
 * Hosts JobFilterFragment, which returns the chosen filter on this activity's intent and finishes
 * it on the home (up) button.
 */
public class JobFilterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        setTitle(R.string.title_job_filter);
        // The theme must give this activity an action bar, because the result of
        // getSupportActionBar() is used without a null check.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentHostContainer, new JobFilterFragment())
                    .commit();
        }
    }
}
