/*
 * Hosts the detail of one job under a fixed title. The Job read from the intent under
 * JobDetailFragment.JOB is passed to JobDetailFragment.newInstance.
 */
package cz.seltevex.sluzby.core.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.fragments.JobDetailFragment;
import cz.seltevex.sluzby.core.model.Job;

/**
 * Hosts the detail of the job passed under JobDetailFragment.JOB.
 */
public class JobDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        setTitle(R.string.title_job_detail);

        // Only the first creation reads the job and adds the fragment; after recreation the
        // fragment manager brings back the one already added.
        if (savedInstanceState == null) {
            Job job = (Job) getIntent().getSerializableExtra(JobDetailFragment.JOB);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentHostContainer, JobDetailFragment.newInstance(job))
                    .commit();
        }
    }
}
