/*
 * Shows a web page in a retained fragment, with a progress bar and back/forward arrows in the
 * options menu. onViewCreated loads the URL with app headers. SmartFilipWebViewClient tracks the
 * current page URL, and when the first page finishes it records that page's host and injects
 * JavaScript that returns page metadata and gallery lists through MyJavaScriptInterface. The
 * bridge accepts calls only while the current page's host matches the recorded host. Links of the
 * form "….png#uid" open GalleryActivity, and results from the eshop dialogs open the chosen item's
 * URL.
 */
package cz.seltevex.sluzby.smartfilip.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.gson.Gson;

import cz.seltevex.sluzby.core.PrefManager;
import cz.seltevex.sluzby.core.form.FormActivity;
import cz.seltevex.sluzby.core.model.orneodao.CategoryItem;
import cz.seltevex.sluzby.smartfilip.R;
import cz.seltevex.sluzby.smartfilip.activity.GalleryActivity;
import cz.seltevex.sluzby.smartfilip.model.EshopData;
import cz.seltevex.sluzby.smartfilip.model.Gallery;
import cz.seltevex.sluzby.smartfilip.model.SortItem;
import cz.seltevex.sluzby.smartfilip.model.UserItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Fragment pro WebView
 */

public class WebViewFragment extends BaseEshopFragment {
    private WebView webView;
    private ProgressBar progressBar;
    private Menu actionMenu;
    private MenuItem forwardItem;
    private MenuItem backItem;

    private static final String TITLE_PARAM = "TITLE_PARAM";
    private static final String URL_PARAM = "URL_PARAM";
    private static final String ESHOP_META = "dorverex-mobile-app";
    private static final String ESHOP_GALLERY = "data-dorverex-tpl-gallery";
    /**
     * Written by getGalleries on the WebView's bridge thread and read by shouldOverrideUrlLoading
     * on the UI thread, so it is volatile; it stays null until the page reports its galleries.
     */
    private volatile Gallery[] gallery;
    private String url;
    private String title;
    /**
     * Stays true until the first onPageFinished. While it is true, shouldOverrideUrlLoading lets
     * every non-image navigation load in place, and the host of the page that finishes is recorded
     * as appHost.
     */
    private boolean isFirstLoad = true;
    private boolean hasBackButton = false;
    /**
     * Set in both onPageStarted and onPageFinished, and read by isAppPage from the bridge thread.
     */
    private volatile String pageUrl;
    /**
     * Host of the first page that finished in the current web view; while it is null, isAppPage
     * rejects every bridge call.
     */
    private volatile String appHost;

    /**
     * The arguments are read back in onCreate; a null or empty title lets onReceivedTitle show the
     * page's own title instead.
     */
    public static WebViewFragment newInstance(String url, String title) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(URL_PARAM, url);
        args.putString(TITLE_PARAM, title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds the flag to the bundle created by the two-argument factory, so all three values travel
     * together in the arguments.
     */
    public static WebViewFragment newInstance(String url, String title, boolean hasBackButton) {
        WebViewFragment fragment = newInstance(url, title);
        fragment.getArguments().putBoolean("has_back_button", hasBackButton);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps the parsed gallery data and the learned host across
        // configuration changes; each new web view counts as a first load again.
        this.setRetainInstance(true);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            url = getArguments().getString(URL_PARAM);
            title = getArguments().getString(TITLE_PARAM);
            hasBackButton = getArguments().getBoolean("has_back_button");
        }
        // May set a null title here; SmartFilipChromeClient then replaces it with the web page
        // title once that title arrives.
        getActivity().setTitle(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        webView = (WebView) view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        isFirstLoad = true;
        // Registered under "JSInterface", the name the javascript: calls in onPageFinished use,
        // and added before loadUrl so the first page can already reach it.
        webView.addJavascriptInterface(new MyJavaScriptInterface(), "JSInterface");

        // Set up WebView clients
        webView.setWebViewClient(new SmartFilipWebViewClient());

        webView.setWebChromeClient(new SmartFilipChromeClient());

        // Prepare headers
        Map<String, String> headers = new HashMap<>();
        // These headers are passed only with this initial loadUrl request; navigations the page
        // makes afterwards are loaded by the WebView itself.
        headers.put("Accept-Language", Locale.getDefault().getLanguage());
        headers.put("X-Dorverex-App-Device", Build.MODEL);
        headers.put("X-Dorverex-App-System", "android");
        headers.put("X-Dorverex-App-System-Version", Build.VERSION.RELEASE);
        headers.put("X-Dorverex-App-Version", String.valueOf(2));
        headers.put("X-Dorverex-App-Type", "firm");
        // The stored GPS value from PrefManager is sent as-is with the first request.
        headers.put("X-Dorverex-App-Gps", PrefManager.getGPS());

        // Load web view

        webView.loadUrl(url, headers);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_web_view, menu);
        forwardItem = menu.findItem(R.id.action_forward);
        backItem = menu.findItem(R.id.action_back);
        // The page may already have history by the time the menu is built, so the arrows are set
        // here as well as after each finished page.
        setDisplayNavigationArrows();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_back) {
            // The arrows can be visible while disabled, so each direction is checked again before
            // navigating.
            if (webView.canGoBack()) {
                webView.goBack();
            }
        } else if (item.getItemId() == R.id.action_forward) {
            if (webView.canGoForward()) {
                webView.goForward();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Results of the eshop dialogs (1 categories, 2 user, 3 filter, 4 sort): the chosen item's URL
     * opens as a page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Request code 1 comes from CategoriesDialogFragment and 4 from SortDialogFragment;
            // resultCode is not checked, only the request code picks the extra to read.
            openUrl(((CategoryItem) data.getSerializableExtra("category_item_selected")).url);
        } else if (requestCode == 2) {
            openUrl(((UserItem) data.getSerializableExtra("user_item_selected")).url);
        } else if (requestCode == 3) {
            // The filter result carries the URL as a plain string extra rather than as an item
            // object.
            openUrl(data.getStringExtra("filter_url"));
        } else if (requestCode == 4) {
            openUrl(((SortItem) data.getSerializableExtra("sort_item_selected")).url);
        }
    }

    /**
     * Runs on the UI thread, posted from getJSON once the page metadata has been parsed.
     */
    public void initWebView() {
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Compares the host of the latest page URL with the host recorded on the first load, ignoring
     * case. It is false while either value is still null, so bridge calls made before the first
     * page finishes are dropped. A page on any other host also makes it false.
     */
    private boolean isAppPage() {
        String host = appHost;
        String current = pageUrl;
        if (host == null || current == null) {
            return false;
        }
        return host.equalsIgnoreCase(Uri.parse(current).getHost());
    }

    private void setDisplayNavigationArrows() {
        if (backItem == null) {
            return; // the menu is not built yet; onCreateOptionsMenu sets the arrows
        }
        // Both arrows are shown together when either direction is possible, and each is enabled
        // only for its own direction. For example, after one link is followed, back is enabled and
        // forward is visible but disabled.
        boolean isDisplay = webView.canGoBack() || webView.canGoForward();
        if (isDisplay) {
            backItem.setVisible(true);
            forwardItem.setVisible(true);
        } else {
            backItem.setVisible(false);
            forwardItem.setVisible(false);
        }
        backItem.setEnabled(webView.canGoBack());
        forwardItem.setEnabled(webView.canGoForward());
    }

    class MyJavaScriptInterface {

        @JavascriptInterface
        public void getJSON(String json) {
            // Ignored when the current page is on another host or the fragment is no longer
            // attached to an activity.
            if (!isAppPage() || getActivity() == null) {
                return;
            }
            Gson gson = new Gson();
            final EshopData data = gson.fromJson(json, EshopData.class);
            // The parsed metadata is stored in the EshopData singleton before the UI is updated,
            // so initBottomMenu on the UI thread runs after it is set.
            EshopData.initSingleton(data);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initWebView();
                    initBottomMenu();
                }
            });
        }

        @JavascriptInterface
        public void getGalleries(String galleries) {
            if (!isAppPage()) {
                return;
            }
            Log.d("Galleries: ", String.valueOf(galleries));
            Gson gson = new Gson();
            // Replaces the whole array on each call; a JSON null from the page makes gallery null,
            // which shouldOverrideUrlLoading treats as having no galleries.
            gallery = gson.fromJson(galleries, Gallery[].class);
            Log.d("Galleries: ", String.valueOf(gallery));
        }

    }

    class SmartFilipChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView webView, int progress) {
            super.onProgressChanged(webView, progress);
            // Update progress bar
            progressBar.setProgress(progress);
        }

        @Override
        public void onReceivedTitle(final WebView webView, final String webTitle) {
            super.onReceivedTitle(webView, webTitle);
            // The web page title is shown only when no title argument was given; the argument
            // title always takes priority.
            if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(webTitle)) {
                getActivity().setTitle(webTitle);
            }
        }
    }


    private class SmartFilipWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlName) {
            boolean result = true;
            String extension = null;

            if (urlName.lastIndexOf(".") > -1 && urlName.lastIndexOf("#") > urlName.lastIndexOf(".")) {
                extension = urlName.substring(urlName.lastIndexOf(".") + 1, urlName.lastIndexOf("#"));
            }
            // A png link is always consumed, because result stays true; if gallery is null or no
            // gallery item matches, nothing opens.
            if (extension != null && extension.equals("png")) {
                if (gallery != null) {
                    boolean found = false;
                    int j = 0;
                    String galleryUid = "";
                    int i;
                    for (i = 0; i < gallery.length; i++) {
                        // The uid is the text after the last "#". Within the gallery whose uid
                        // matches, the first item containing the full link URL gives the starting
                        // index.
                        String galeryName = urlName.substring(urlName.lastIndexOf("#") + 1);
                        if (galeryName.equals(gallery[i].uid)) {
                            for (String item : gallery[i].items) {
                                if (item.contains(urlName)) {
                                    found = true;
                                    galleryUid = gallery[i].uid;
                                    j = gallery[i].items.indexOf(item);
                                    break;
                                }
                            }
                        }
                        if (found)
                            break;
                    }
                    // galleryUid is set only when a match was found, and the loop breaks right
                    // then, so i still indexes the matching gallery.
                    if (!galleryUid.equals("")) {
                        Intent intent = new Intent(getActivity(), GalleryActivity.class);
                        intent.putExtra("gallery", gallery[i]);
                        intent.putExtra("startingIndex", j);
                        startActivity(intent);
                    }
                }
            } else {
                // During the first load, redirects and navigations stay inside the web view.
                if (isFirstLoad) {
                    // Ignore first url loading
                    result = false;
                } else if (urlName.equals("https://api.service.example/v2/dev/test-form")) {
                    // This one fixed address is handled natively: it opens FormActivity with the
                    // same address as the form definition and consumes the navigation.
                    Intent intent = new Intent(getActivity(), FormActivity.class);
                    intent.putExtra("FORM_DEFINION_URL_EXTRA", "https://api.service.example/v2/dev/test-form");
                    startActivity(intent);
                } else {
                    // All others will be opened directly in webView
                    result = false;
                }
            }
            return result;
        }

        @Override
        public void onPageFinished(WebView view, String urlName) {
            // The history may have changed with this page, so the arrow state is refreshed.
            setDisplayNavigationArrows();
            // pageUrl is updated before the injected calls below run, so isAppPage checks them
            // against this page.
            pageUrl = urlName;
            progressBar.setVisibility(View.GONE);
            // Runs once per web view. The host of the first page loaded becomes the only host
            // allowed to call the bridge.
            if (isFirstLoad) {
                isFirstLoad = false;
                if (urlName != null) {
                    // A null URL leaves appHost null, which keeps isAppPage false for the rest of
                    // this web view's life.
                    appHost = Uri.parse(urlName).getHost();
                }
                // The work is posted to run after this callback returns. It loads two javascript:
                // URLs that call the page's mobileApp object and hand the results to getJSON and
                // getGalleries, in that order.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        progressBar.setProgress(100);
                        webView.loadUrl("javascript:JSInterface.getJSON(mobileApp.getMetadata());");
                        webView.loadUrl("javascript:JSInterface.getGalleries(mobileApp.getGalleries());");
                    }
                });
            }
        }

        @Override
        public void onPageStarted(WebView view, String urlName, Bitmap favicon) {
            super.onPageStarted(view, urlName, favicon);
            // Updated when a load starts as well, so a bridge call made during a new load is
            // checked against the page being loaded.
            pageUrl = urlName;
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }
    }
}
