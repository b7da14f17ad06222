/*
 * Shows a gallery's images as swipeable full-screen pages. onCreate reads the Gallery from the
 * intent into a field, then attaches an inner pager adapter that reads that same field for its
 * page count and image urls. For each page the adapter builds one ImageView and has Picasso load
 * the url into it, and that view is also the key the pager uses to track the page.
 */
package cz.seltevex.sluzby.smartfilip.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import cz.seltevex.sluzby.smartfilip.R;
import cz.seltevex.sluzby.smartfilip.model.Gallery;

/**
 * Full-screen pager over the gallery's images ("gallery", item urls), opened at "startingIndex",
 * titled by GALLERY_TITLE_EXTRA when given.
 */
public class GalleryActivity extends BarActivity {

    public static final String GALLERY_EXTRA = "gallery";
    public static final String STARTING_INDEX_EXTRA = "startingIndex";
    public static final String GALLERY_TITLE_EXTRA = "GALLERY_TITLE_EXTRA";

    private Gallery gallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        BaseMenuActivity.setupBar(this, true);

        // Must be set before the adapter is attached below, since getCount reads it; a missing
        // extra leaves it null and gives zero pages.
        gallery = (Gallery) getIntent().getSerializableExtra(GALLERY_EXTRA);
        String title = getIntent().getStringExtra(GALLERY_TITLE_EXTRA);
        setTitle(title != null ? title : "");

        ViewPager viewPager = (ViewPager) findViewById(R.id.galleryViewPager);
        viewPager.setAdapter(new GalleryPagerAdapter());
        // the pager keeps its own page after a re-creation
        if (savedInstanceState == null) {
            // Without the extra the pager opens the first image; ViewPager clamps an index past
            // the last page to the last one.
            viewPager.setCurrentItem(getIntent().getIntExtra(STARTING_INDEX_EXTRA, 0));
        }
    }

    /**
     * One image view per gallery url.
     */
    private class GalleryPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return gallery == null || gallery.items == null ? 0 : gallery.items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(GalleryActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // getCount is zero when gallery or items is null, so the pager never asks for a page
            // then.
            Picasso.with(GalleryActivity.this).load(gallery.items.get(position)).into(imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the ImageView that instantiateItem added.
            container.removeView((View) object);
        }
    }
}
