/*
 * Shows one web page in the layout's WebView, with JavaScript enabled. The title comes from
 * WEB_TITLE_EXTRA and the address from WEB_URL_EXTRA. The page loads again on every creation,
 * because no WebView state is saved or restored here.
 */
package cz.seltevex.sluzby.core.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cz.seltevex.sluzby.core.R;

/**
 * Shows the web page from WEB_URL_EXTRA, titled with WEB_TITLE_EXTRA.
 */
public class SearchResultWebViewActivity extends AppCompatActivity {

    public static final String WEB_URL_EXTRA = "WEB_URL_EXTRA";
    public static final String WEB_TITLE_EXTRA = "WEB_TITLE_EXTRA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result_web_view);
        setTitle(getIntent().getStringExtra(WEB_TITLE_EXTRA));

        WebView webView = (WebView) findViewById(R.id.searchResultWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view, not in an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(WEB_URL_EXTRA));
    }
}
