/*
 * Shows a single article whose URL, title and date come from the host activity's intent. The title
 * and date are shown at once, then the full article is fetched asynchronously and fills the header
 * image, the HTML body in a WebView and a row of gallery thumbnails. A failed fetch swaps the
 * content for an error layout. The isRunning flag, kept by onStart and onStop, makes the fetch
 * callback drop results that arrive while the fragment is stopped. The header frame height is
 * fixed from the image width after the first layout pass.
 */
package cz.seltevex.sluzby.smartfilip.fragments;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.seltevex.sluzby.core.model.Image;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.smartfilip.R;
import cz.seltevex.sluzby.smartfilip.activity.GalleryActivity;
import cz.seltevex.sluzby.smartfilip.model.Gallery;
import cz.seltevex.sluzby.smartfilip.model.MobileAppConfig;
import cz.seltevex.sluzby.smartfilip.model.article.Article;
import cz.seltevex.sluzby.smartfilip.ws.SmartFilipRestClientAsync;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ArticleFragment extends Fragment {

    /**
     * Keys are read from the activity's intent in onActivityCreated, not from fragment arguments,
     * so the launching activity must carry these extras.
     */
    public static String NEWS_URL_EXTRA = "NEWS_URL_EXTRA";
    public static String TITLE_EXTRA = "TITLE_EXTRA";
    public static String DATE_EXTRA = "DATE_EXTRA";


    Article article;
    View loadingView;
    View bevelBackground;
    TextView dateTextView;
    TextView titleTextView;
    FrameLayout imageFrameView;
    FrameLayout errorLayout;
    LinearLayout imagesLinearLayout;
    LinearLayout contentLayout;
    ImageView imageView;
    WebView webView;

    String articleUrl;
    /**
     * Medium style in the device locale, used for both the intent date and the fetched article
     * date.
     */
    DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
    /**
     * True only between onStart and onStop. onCompleted ignores any response while this is false,
     * leaving the loading view shown.
     */
    boolean isRunning;

    /**
     * MIME type and encoding passed to loadDataWithBaseURL when the article body is rendered.
     */
    String mime = "text/html";
    String encoding = "utf-8";

    public ArticleFragment() {
        // Required empty public constructor
    }

    /**
     * Only inflates and binds views. Loading starts in onActivityCreated, because it needs the
     * activity's intent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_article, container, false);
        webView = (WebView) view.findViewById(R.id.descriptionWebView);
        imagesLinearLayout = (LinearLayout) view.findViewById(R.id.imagesLinearLayout);
        imageView = (ImageView) view.findViewById(R.id.photoImageView);
        loadingView = view.findViewById(R.id.loadingView);
        dateTextView = (TextView) view.findViewById(R.id.dateTextView);
        titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        bevelBackground = view.findViewById(R.id.bevelBackgroundView);
        imageFrameView = (FrameLayout) view.findViewById(R.id.imageFrameView);
        contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);
        errorLayout = (FrameLayout) view.findViewById(R.id.errorLayout);

        return view;
    }

    /**
     * Exactly one of the error layout and the content layout is visible after each call.
     */
    private void showErrorLayout(boolean show) {
            if (show) {
                errorLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            } else {
                errorLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(null);

        // Resets to the content state before loading, so an earlier error layout does not stay
        // visible.
        showErrorLayout(false);

        articleUrl = getActivity().getIntent().getStringExtra(NEWS_URL_EXTRA);
        String title = getActivity().getIntent().getStringExtra(TITLE_EXTRA);
        // DATE_EXTRA must hold a serialized Date or be absent; any other type fails this cast.
        Date date = (Date) getActivity().getIntent().getSerializableExtra(DATE_EXTRA);

        titleTextView.setText(title);

        // A missing date clears the text rather than leaving layout placeholder text.
        if (date != null) {
            dateTextView.setText(dateFormat.format(date));
        } else {
            dateTextView.setText(null);
        }

        dateTextView.setTextColor(MobileAppConfig.getConfig().getAccentColor());

        // articleUrl must already be assigned above, because initData reads it to build the
        // request.
        initData();
        // The image width is 0 until the view has been laid out, so sizing waits for the first
        // global layout.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call so the height is computed only once.
                imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageFrameView.getLayoutParams();
                // Gives a 4:3 frame, e.g. width 1080 px gives height 810 px.
                params.height = (int) (imageView.getWidth() * .75);
                if (MobileAppConfig.getConfig().isBevelStyle()) {
                    // In bevel style, a -30 dp bottom margin pulls the following content up over
                    // the image, e.g. -90 px at density 3.
                    float offset = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, -30, getResources().getDisplayMetrics()
                    );
                    params.setMargins(0, 0, 0, (int) offset);
                }
                imageFrameView.setLayoutParams(params);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        isRunning = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isRunning = false;
    }

    private void initData(){
        SmartFilipRestClientAsync restClientAsync = new SmartFilipRestClientAsync();
        restClientAsync.getArticle(articleUrl, new RestCallback<Article>() {

            @Override
            public void onStarting() {
                // While the request runs, the body is hidden and the loading view is shown.
                webView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted(RestResponse<Article> response) {

                // A response arriving after onStop is discarded without touching the views.
                if (isRunning) {
                    if (response.getException() == null && response.getResult() != null) {
                        article = response.getResult();
                        webView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        // Fetched title and date replace the values taken from the intent.
                        titleTextView.setText(article.getTitle());
                        dateTextView.setText(dateFormat.format(article.getDate()));

                        // An empty body leaves the WebView visible but blank.
                        if (!TextUtils.isEmpty(article.getBody())) {
                            WebSettings settings = webView.getSettings();
                            settings.setJavaScriptEnabled(true);
                            settings.setDefaultFontSize(14);
                            // Wraps the body fragment in a full HTML document with grey body text.
                            String summary = "<html><head><style type=\"text/css\">body{color: #666666;}</style></head><body>" +
                                    article.getBody() + "</body></html>";
                            webView.loadDataWithBaseURL(null, summary, mime, encoding, null);
                        }
                        // Show gallery images
                        for (int i = 0; i < article.getGalleryImages().size(); i++) {
                            Image image = article.getGalleryImages().get(i);
                            // Index i is bound to the thumbnail so a click opens the gallery at
                            // that image.
                            View articleImageView = getImageView(image, imagesLinearLayout, i);
                            imagesLinearLayout.addView(articleImageView);
                        }

                        // With a header image it is loaded into the header, and the bevel
                        // background shows only in bevel style. Without one, the action bar gets
                        // the solid configured color and the header frame is hidden.
                        if (article.getImage() != null) {
                            Picasso.with(getContext()).load(article.getImage().url).into(imageView);
                            if (MobileAppConfig.getConfig().isBevelStyle()) {
                                bevelBackground.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ((AppCompatActivity) getActivity()).getSupportActionBar()
                                    .setBackgroundDrawable(
                                            new ColorDrawable(MobileAppConfig.getConfig().getBarBackgroundColor()));
                            imageFrameView.setVisibility(View.GONE);
                        }

                    } else {
                        showErrorLayout(true);
                    }
                }
            }
        });
    }

    /**
     * Inflates one thumbnail without attaching it (the caller adds it). A click builds a Gallery
     * from every gallery image URL of the article and starts GalleryActivity at the given
     * position.
     */
    private View getImageView(Image image, ViewGroup parentView, final int position) {
        View articleImageView = getActivity().getLayoutInflater().inflate(R.layout.image_article_gallery, parentView, false);
        ImageView imageView = (ImageView) articleImageView.findViewById(R.id.imageView);

        articleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gallery gallery = new Gallery();
                gallery.items = new ArrayList<>();
                // Reads the article field at click time, which is set before any thumbnail exists.
                for (Image img : article.getGalleryImages()) {
                    gallery.items.add(img.url);
                }
                Intent intent = new Intent(getActivity(), GalleryActivity.class);
                intent.putExtra("gallery", gallery);
                intent.putExtra("startingIndex", position);
                startActivity(intent);
            }
        });

        Picasso.with(getContext()).load(image.thumbnailUrl).into(imageView);
        return articleImageView;
    }
}
