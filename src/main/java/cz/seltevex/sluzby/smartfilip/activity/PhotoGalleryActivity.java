package cz.seltevex.sluzby.smartfilip.activity;

import android.os.Bundle;

import cz.seltevex.sluzby.core.model.Image;
import cz.seltevex.sluzby.smartfilip.R;
import cz.seltevex.sluzby.smartfilip.fragments.PhotoGalleryFragment;

import java.util.ArrayList;

/**
 * Grid of the given photos ("photos", ArrayList of Image) under the given title ("title").
 */
public class PhotoGalleryActivity extends BarActivity {

    public static final String PHOTOS_EXTRA = "photos";
    public static final String TITLE_EXTRA = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smartfilip_fragment);
        BaseMenuActivity.setupBar(this, true);

        if (savedInstanceState == null) {
            // The extra must be an ArrayList of Image. A missing extra reaches the fragment as
            // null.
            ArrayList<Image> photos = (ArrayList<Image>) getIntent().getSerializableExtra(PHOTOS_EXTRA);
            // Run now: the fragment's onCreate clears the title, which is set after it.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.smartfilipFragmentContainer, PhotoGalleryFragment.newInstance(photos))
                    .commitNow();
        }
        // Runs on every creation, recreations included. The fragment, by contrast, is added only
        // on the first creation.
        setTitle(getIntent().getStringExtra(TITLE_EXTRA));
    }
}
