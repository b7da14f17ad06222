package cz.seltevex.sluzby.smartfilip.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.WindowCompat;

import cz.seltevex.sluzby.smartfilip.R;
import cz.seltevex.sluzby.smartfilip.fragments.ArticleFragment;

/**
 * Hosts ArticleFragment, which reads NEWS_URL_EXTRA, TITLE_EXTRA and DATE_EXTRA from this
 * activity's intent. An article with a header photo gets a transparent bar over the photo; with
 * HAS_NO_PHOTO_EXTRA (the default when the caller does not know) the bar is opaque.
 */
public class ArticleActivity extends BarActivity {

    public static final String NEWS_URL_EXTRA = ArticleFragment.NEWS_URL_EXTRA;
    public static final String TITLE_EXTRA = ArticleFragment.TITLE_EXTRA;
    public static final String DATE_EXTRA = ArticleFragment.DATE_EXTRA;
    public static final String HAS_NO_PHOTO_EXTRA = "HAS_NO_PHOTO_EXTRA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default is true, so an intent without the extra gets an opaque bar and no overlay.
        boolean hasNoPhoto = getIntent().getBooleanExtra(HAS_NO_PHOTO_EXTRA, true);
        if (!hasNoPhoto) {
            // must precede setContentView
            supportRequestWindowFeature(WindowCompat.FEATURE_ACTION_BAR_OVERLAY);
        }
        setContentView(R.layout.activity_smartfilip_fragment);
        BaseMenuActivity.setupBar(this, true);
        // This must come after setupBar, which has already painted the configured colour. It
        // overrides that colour only when the overlay was requested.
        if (!hasNoPhoto && getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // After a re-creation the fragment manager restores the fragment, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.smartfilipFragmentContainer, new ArticleFragment())
                    .commit();
        }
    }
}
