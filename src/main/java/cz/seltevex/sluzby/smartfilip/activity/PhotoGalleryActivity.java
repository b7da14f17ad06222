package cz.seltevex.sluzby.smartfilip.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import cz.seltevex.sluzby.core.model.Image;
import cz.seltevex.sluzby.smartfilip.R;
import cz.seltevex.sluzby.smartfilip.fragments.PhotoGalleryFragment;

import java.util.ArrayList;

/**
 * Grid of the given photos ("photos", ArrayList of Image) under the given title ("title").
 */
public class PhotoGalleryActivity extends AppCompatActivity {

    public static final String PHOTOS_EXTRA = "photos";
    public static final String TITLE_EXTRA = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smartfilip_fragment);
        BaseMenuActivity.setupBar(this, true);

        if (savedInstanceState == null) {
            ArrayList<Image> photos = (ArrayList<Image>) getIntent().getSerializableExtra(PHOTOS_EXTRA);
            // Run now: the fragment's onCreate clears the title, which is set after it.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.smartfilipFragmentContainer, PhotoGalleryFragment.newInstance(photos))
                    .commitNow();
        }
        setTitle(getIntent().getStringExtra(TITLE_EXTRA));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(BaseMenuActivity.coloredTitle(title), color);
    }
}
