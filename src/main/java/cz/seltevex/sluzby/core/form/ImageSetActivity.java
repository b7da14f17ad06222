/*
 * Hosts the image set screen. It sets a fixed title and, on first creation only, adds
 * ImageSetFragment to the shared host container.
 */
package cz.seltevex.sluzby.core.form;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cz.seltevex.sluzby.core.R;

/**
 * Hosts ImageSetFragment, which reads the image set URL from this activity's intent
 * (ImageSetFragment.URL_EXTRA_KEY).
 */
public class ImageSetActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        setTitle(R.string.title_image_set);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentHostContainer, ImageSetFragment.newInstance())
                    .commit();
        }
    }
}
