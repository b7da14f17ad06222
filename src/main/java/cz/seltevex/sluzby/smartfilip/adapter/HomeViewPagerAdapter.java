/*
 * Builds the home screen pager with one page per HomeImage from the app config. instantiateItem
 * inflates a page, loads the photo and logo with Glide, fills the title and description, shows the
 * opening status from the listener, and defers the style-specific layout until the page has been
 * laid out. Each created page is stored in views by position so that getView can return it. The
 * config is read through MobileAppConfig.getConfig() both at construction and while building each
 * page.
 */
package cz.seltevex.sluzby.smartfilip.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import cz.seltevex.sluzby.core.model.orneodao.HomeImage;
import cz.seltevex.sluzby.smartfilip.R;
import cz.seltevex.sluzby.smartfilip.fragments.HomeFragment;
import cz.seltevex.sluzby.smartfilip.model.MobileAppConfig;

import java.util.List;

public class HomeViewPagerAdapter extends PagerAdapter {

    /**
     * A null from isOpen means the status is not known yet; isOpenWebServiceCalled then decides
     * how the progress bar is shown.
     */
    public interface OpeningHoursListener {
        Boolean isOpen();
        Boolean isOpenWebServiceCalled();
    }

    private List<HomeImage> homeImages;
    private LayoutInflater layoutInflater;
    private HomeFragment.MainPageClickListener mainPageClickListener;
    private OpeningHoursListener openingHoursListener;
    private Context context;
    /**
     * The array is only created when homeImages is non-null; getCount then gives 0 pages.
     */
    private View[] views;


    public HomeViewPagerAdapter(final Context context,
                                HomeFragment.MainPageClickListener mainPageClickListener,
                                OpeningHoursListener openingHoursListener) {

        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        // The list is read once here, so a later reassignment of the config field is not seen by
        // this adapter.
        this.homeImages = MobileAppConfig.getConfig().homeImages;
        this.openingHoursListener = openingHoursListener;
        this.mainPageClickListener = mainPageClickListener;

        // Turns on logging for the Picasso instance of this context, although the images below are
        // loaded with Glide.
        Picasso.with(context).setLoggingEnabled(true);

        if(homeImages != null)
            this.views = new View[homeImages.size()];
    }

    @Override
    public int getCount() {
        return homeImages != null ? homeImages.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page's key is its own root view, which instantiateItem returns.
        return view == o;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {

        final HomeImage homeImage = homeImages.get(position);

        final View itemView = layoutInflater.inflate(R.layout.viewpager_home_item, container, false);

        ImageView photoImageView  = (ImageView) itemView.findViewById(R.id.photoImageView);
        final TextView titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
        final TextView subtitleTextView = (TextView) itemView.findViewById(R.id.subtitleTextView);
        final ImageView logoImageView = (ImageView) itemView.findViewById(R.id.logoImageView);
        TextView openStatusTextView = (TextView) itemView.findViewById(R.id.openStatusTextView);
        ProgressBar openStatusProgressBar = (ProgressBar) itemView.findViewById(R.id.openStatusProgressBar);
        final FrameLayout contentContainer = (FrameLayout) itemView.findViewById(R.id.contentContainer);

        // The status is drawn once, when the page is built; setOpenStatus is public so it can be
        // called again with fresh views.
        setOpenStatus(openStatusTextView, openStatusProgressBar);

        Glide.with(context).load(homeImage.url).into(photoImageView);
        // With no title, description or logo, the text block stays hidden, no click listener is
        // set and no style layout runs. Otherwise the container starts hidden until
        // setLayoutForStyle shows it.
        if(TextUtils.isEmpty(homeImage.title)
            && TextUtils.isEmpty(homeImage.description)
                && TextUtils.isEmpty(homeImage.logoUrl)) {
            contentContainer.setVisibility(View.GONE);
        } else {
            contentContainer.setVisibility(View.GONE);
            // the style layout needs the measured container size
            itemView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removing the listener first makes it fire once; later layout passes,
                            // such as those caused by the setLayoutParams calls, would otherwise
                            // run the style setup again and move openStatusContainer again.
                            itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            setLayoutForStyle(MobileAppConfig.getConfig().getStyle(), itemView, container);
                        }
                    });


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only pages with some content get a click handler, which passes the image's
                    // target URL on.
                    mainPageClickListener.onMainPageClick(homeImage.targetUrl);
                }
            });

            // The logo view's visibility is changed only when a URL is present; otherwise the
            // layout's own setting stays.
            if(!TextUtils.isEmpty(homeImage.logoUrl)) {
                logoImageView.setVisibility(View.VISIBLE);
                Glide.with(context).load(homeImage.logoUrl).into(logoImageView);
            }

            if(!TextUtils.isEmpty(homeImage.title)) {
                titleTextView.setText(homeImage.title);
                titleTextView.setTextColor(MobileAppConfig.getConfig().getHomeTitleColor());
            } else {
                titleTextView.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(homeImage.description)) {
                subtitleTextView.setText(homeImage.description);
                subtitleTextView.setTextColor(MobileAppConfig.getConfig().getHomeDescriptionColor());
            } else {
                subtitleTextView.setVisibility(View.GONE);
            }

        }
        container.addView(itemView);

        // destroyItem does not clear this entry, so getView keeps returning the last view built
        // for that position.
        views[position] = itemView;
        return itemView;
    }

    private void setLayoutForStyle(String style, View itemView, ViewGroup viewGroup) {

        View openStatusContainer =  itemView.findViewById(R.id.openStatusContainer);
        final FrameLayout contentContainer = (FrameLayout) itemView.findViewById(R.id.contentContainer);
        final FloatingActionButton floatingLogoView = (FloatingActionButton) itemView.findViewById(R.id.floatingLogoView);

        TextView titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
        TextView subtitleTextView = (TextView) itemView.findViewById(R.id.subtitleTextView);

        contentContainer.setVisibility(View.VISIBLE);

        // With a null style the container is shown with its layout's own background and nothing
        // else changes.
        if (style != null) {

            // The straight background is used for every style other than bevel and circle,
            // including "full" and "center", which only change placement.
            int backgroundResource = R.drawable.home_background_straight;
            if (style.equals("bevel")) {
                backgroundResource = R.drawable.home_background_bevel;

            } else if (style.equals("circle")) {

                backgroundResource = R.drawable.home_background_circle;

                // For example, on a 1080px wide container at density 3 the margin is 60px and the
                // height 1080 - 120 = 960. While the container is unmeasured its width is 0, the
                // height comes out negative, and the params are not applied.
                int margin = dpToPx(20);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentContainer.getLayoutParams();
                layoutParams.setMargins(margin, 0, margin, 0);
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.height = viewGroup.getMeasuredWidth() - (margin*2);
                if(layoutParams.height > 0 ) {
                    contentContainer.setLayoutParams(layoutParams);
                }

                floatingLogoView.setVisibility(View.VISIBLE);
                floatingLogoView.setBackgroundTintList(ColorStateList.valueOf(MobileAppConfig.getConfig().getHomeBackgroundColor()));

                // move the open status below the other content
                LinearLayout parentLayout = (LinearLayout) openStatusContainer.getParent();
                // Removing the view and adding it back appends it as the last child of the
                // LinearLayout.
                parentLayout.removeView(openStatusContainer);
                parentLayout.addView(openStatusContainer);

                LinearLayout.LayoutParams openStatusLayoutParams = (LinearLayout.LayoutParams) openStatusContainer.getLayoutParams();
                openStatusLayoutParams.gravity = Gravity.CENTER;
                openStatusLayoutParams.setMargins(0, dpToPx(16), 0, 0);
                openStatusContainer.setLayoutParams(openStatusLayoutParams);

                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
                subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                PackageManager packageManager = context.getPackageManager();
                try {
                    // The floating button shows the app's launcher icon; any failure is printed
                    // and the button is left without an image.
                    Drawable icon = packageManager.getApplicationIcon(context.getApplicationInfo());
                    floatingLogoView.setImageDrawable(icon);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (style.equals("full")) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentContainer.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, dpToPx(16));
                layoutParams.gravity = Gravity.BOTTOM;
                contentContainer.setLayoutParams(layoutParams);
            } else if(style.equals("center")) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentContainer.getLayoutParams();
                layoutParams.gravity = Gravity.CENTER;
                contentContainer.setLayoutParams(layoutParams);
            }

            Drawable drawable = ContextCompat.getDrawable(context, backgroundResource);
            Drawable wrapDrawable = DrawableCompat.wrap(drawable);

            // The tint is applied only when the config defines a home background colour; SRC_ATOP
            // recolours the drawable's opaque pixels and keeps its shape. An alpha of 216 out of
            // 255 gives about 85% opacity.
            if(MobileAppConfig.getConfig().getColors().homeBackground != null) {
                drawable.setColorFilter(MobileAppConfig.getConfig().getHomeBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

                if(MobileAppConfig.getConfig().getColors().isHomeBackgroundTransparent)
                    wrapDrawable.setAlpha(216);

            }

            contentContainer.setBackground(wrapDrawable);
        }
    }

    public void setOpenStatus(TextView openStatusTextView,  ProgressBar openStatusProgressBar) {
        // Three states: hidden entirely when opening hours are turned off; text shown when the
        // result is known; otherwise the text is hidden and the spinner is visible until the web
        // service has been called, then made INVISIBLE so it keeps its space.
        if(!MobileAppConfig.getConfig().getShowOpeningHours()) {
            openStatusTextView.setVisibility(View.GONE);
            openStatusProgressBar.setVisibility(View.GONE);

        } else if(openingHoursListener.isOpen() != null){

            openStatusTextView.setVisibility(View.VISIBLE);
            openStatusProgressBar.setVisibility(View.GONE);

            // After the null check above, the Boolean unboxes here without risk of a
            // NullPointerException.
            if(openingHoursListener.isOpen()) {
                openStatusTextView.setText(R.string.open);
                openStatusTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.clock, 0, 0, 0);
                openStatusTextView.setTextColor(ContextCompat.getColor(context, R.color.open));

            } else {
                openStatusTextView.setText(R.string.close);
                openStatusTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.clock_closed, 0, 0, 0);
                openStatusTextView.setTextColor(ContextCompat.getColor(context, R.color.close));
            }

        } else {
            MobileAppConfig.getConfig();
            openStatusTextView.setVisibility(View.GONE);
            openStatusProgressBar.setVisibility(openingHoursListener.isOpenWebServiceCalled() ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * applyDimension returns a float and the cast truncates, e.g. 20dp at density 2.625 gives
     * 52.5, which becomes 52.
     */
    private int dpToPx(int dp) {
        Resources r = context.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    private int psToPx(int sp) {
        Resources r = context.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, r.getDisplayMetrics());
    }


    /**
     * Returns the page built for this position, or null if that position has not been instantiated
     * yet.
     */
    public View getView(int position) {
        return views[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is only detached from the pager; its entry in views stays.
        container.removeView((View) object);
    }

}
