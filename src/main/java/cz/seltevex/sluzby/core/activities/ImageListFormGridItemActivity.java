package cz.seltevex.sluzby.core.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.fragments.ImageListFormGridItemFragment;

/**
 * Picks an image of a form's image list from a grid; the result is returned like
 * ImageListFormSingleItemActivity's.
 */
public class ImageListFormGridItemActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);

        // Added only on first creation, because the fragment manager restores it after a rotation.
        // The fragment reads its choices from this activity's intent.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentHostContainer, new ImageListFormGridItemFragment())
                    .commit();
        }
    }
}
