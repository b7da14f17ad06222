package cz.seltevex.sluzby.core.form;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.fragments.MapFormFragment;

/**
 * Hosts MapFormFragment, which reads the start position (GPS_POSITION_TAG) from this activity's
 * intent and returns that same intent, so MAP_ITEM_NAME_EXTRA goes back to the form unchanged.
 * The fragment puts its Done/Cancel view into the action bar, so the theme must have one.
 */
public class MapFormActivity extends AppCompatActivity {

    /**
     * Same key as the fragment's constant, so callers may use either one.
     */
    public static final String GPS_POSITION_TAG = MapFormFragment.GPS_POSITION_TAG;
    /**
     * Not read here; it rides along on the intent that the fragment returns.
     */
    public static final String MAP_ITEM_NAME_EXTRA = "MAP_ITEM_NAME_EXTRA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentHostContainer, new MapFormFragment())
                    .commit();
        }
    }
}
