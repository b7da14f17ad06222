package cz.seltevex.sluzby.core.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.fragments.ImageListFormSingleItemFragment;

/**
 * Picks an image of a form's image list one image at a time. The choice comes back on this
 * activity's intent (ImageListFormItemFragment.SELECTED_KEY_KEY / SELECTED_KEY_VALUE), together
 * with IMAGE_LIST_ITEM_NAME_EXTRA.
 */
public class ImageListFormSingleItemActivity extends AppCompatActivity {

    /**
     * Request code of both image list pickers; differs from the other codes FormFragment uses.
     */
    public static final int REGISTRATION_FEATURE_REQUEST_KEY = 301;
    /**
     * The caller sets this on the launching intent. Because the choice comes back on that same
     * intent, the form can tell which item it belongs to.
     */
    public static final String IMAGE_LIST_ITEM_NAME_EXTRA = "IMAGE_LIST_ITEM_NAME_EXTRA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentHostContainer, new ImageListFormSingleItemFragment())
                    .commit();
        }
    }
}
