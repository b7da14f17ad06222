/*
 * Shows an editing page in a WebView and either returns its content to the caller or sends it to a
 * server. onCreate reads the page URL and an optional submit URL from the intent. Without a submit
 * URL, the action bar becomes Done/Cancel and the content comes back under WYSIWYG_DATA_EXTRA.
 * With one, the form title and a submit button appear, and the content goes to that URL through
 * putSecuredAsync. Loading first secures an account token, logging in with stored credentials when
 * the cached one is not valid. Saving asks the page to alert its content, and MyWebChromeClient
 * receives it and delivers it.
 */
package cz.seltevex.sluzby.core.form;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.model.AccountToken;
import cz.seltevex.sluzby.core.utils.AccountManager;
import cz.seltevex.sluzby.core.utils.ErrorDialogBuilder;
import cz.seltevex.sluzby.core.ws.RequestProperty;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClient;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WysiwygActivity extends AppCompatActivity {
    /**
     * Intent extra keys shared with callers. The result intent carries the edited text under
     * WYSIWYG_DATA_EXTRA.
     */
    public static final String WYSIWYG_URL_EXTRA = "WYSIWYG_URL_EXTRA";
    public static final String WYSIWYG_DATA_EXTRA = "WYSIWYG_DATA_EXTRA";
    public static final String FORM_TITLE_EXTRA = "FORM_TITLE_EXTRA";
    public static final String WYSIWYG_ITEM_NAME_EXTRA = "WYSIWYG_ITEM_NAME_EXTRA";
    public static final String SUBMIT_METHOD_EXTRA = "SUBMIT_METHOD_EXTRA";
    public static final String SUBMIT_URL_EXTRA = "SUBMIT_URL_EXTRA";
    public static final int WYSIWYG_REQUEST_KEY = 48;

    private WebView webView;
    private ProgressBar progressBar;
    private String url;
    private Button submitButton;
    private String submitUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wysiwyg);
        // This needs a theme that provides a support action bar, since the result is used without
        // a null check.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = (WebView)findViewById(R.id.webView);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        submitButton = (Button) findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        url = getIntent().getStringExtra(WYSIWYG_URL_EXTRA);
        submitUrl = getIntent().getStringExtra(SUBMIT_URL_EXTRA);
        // An empty or missing submit URL selects return-to-caller mode.
        if( TextUtils.isEmpty(submitUrl)) {
            initActionBar();
        } else {
            getSupportActionBar().setTitle(getIntent().getStringExtra(FORM_TITLE_EXTRA));
        }
        loadForm();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like Back, which finishes without calling setResult, so the caller
                // receives RESULT_CANCELED.
                onBackPressed();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }


    private void initActionBar() {
        LayoutInflater inflater = (LayoutInflater) getSupportActionBar().getThemedContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View customActionBarView = inflater.inflate(
                R.layout.actionbar_custom_view_done_cancel, null);

        // "Done"
        customActionBarView.findViewById(R.id.actionbar_done).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        save();
                    }
                });

        // "Cancel"
        customActionBarView.findViewById(R.id.actionbar_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });

        // Show the custom action bar view and hide the normal Home icon and title.
        ActionBar actionBar = getSupportActionBar();
        // The first argument holds the flags to set and the second the mask of flags affected.
        // SHOW_CUSTOM is turned on and SHOW_HOME and SHOW_TITLE are turned off.
        actionBar.setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME
                        | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setCustomView(customActionBarView,
                new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                        ActionBar.LayoutParams.MATCH_PARENT));
        // This turns off the up arrow that onCreate enabled, so Cancel or Back closes the screen.
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    private void loadForm() {
        // A valid cached token skips the login request.
        if( AccountManager.isTokenValid() ) {
            loadForm(AccountManager.getToken());
        } else {
            String username = AccountManager.getUsername();
            String password = AccountManager.getPassword();

            SluzbyRestClient client = new SluzbyRestClient();
            // The login runs asynchronously. On failure the progress bar is hidden, an error
            // dialog is shown, and the page is never loaded.
            client.getAccountToken(username, password, new RestCallback<AccountToken>() {
                @Override
                public void onStarting() {
                }

                @Override
                public void onCompleted(RestResponse<AccountToken> response) {
                    if( response.isValid()) {
                        loadForm(response.getResult());
                    } else  {
                        progressBar.setVisibility(View.GONE);
                        ErrorDialogBuilder.createAndShow(response.getException(), WysiwygActivity.this);
                    }
                }
            });
        }
    }

    private void loadForm(final AccountToken token) {
        // With no URL, nothing loads and the submit button stays hidden.
        if( TextUtils.isEmpty(url)) {
            progressBar.setVisibility(View.GONE);
        } else {
            // JavaScript must be enabled for save(), which runs a script inside the page.
            webView.getSettings().setJavaScriptEnabled(true);
            // The chrome client receives the alert that save() triggers.
            webView.setWebChromeClient(new MyWebChromeClient());
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url)
                {
                    progressBar.setVisibility(View.GONE);
                    // In submit-URL mode the button appears only after the page has finished
                    // loading.
                    if( !TextUtils.isEmpty(submitUrl)) {
                        submitButton.setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public void onReceivedHttpAuthRequest (WebView view,
                                                       HttpAuthHandler handler, String host, String realm) {
                    // the account token goes only to the app's own API host
                    if (SluzbyRestClient.isApiHost(host)) {
                        // The token's id is sent as the user name and its token string as the
                        // password.
                        handler.proceed(String.valueOf(token.id), token.token);
                    } else {
                        handler.cancel();
                    }
                }
            });

            // Headers passed to loadUrl go with this page request. The API key comes from
            // RequestProperty.
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("X-Dorverex-Api-Key", RequestProperty.getApiKey());
            webView.loadUrl(url, headers);
        }
    }

    /**
     * The page must define getWysiwygContent(). Its result reaches onJsAlert as the alert message.
     * If the function is missing, no alert fires and nothing is saved.
     */
    private void save() {
        // the page's content comes back through onJsAlert
        webView.loadUrl("javascript:alert(getWysiwygContent())");
    }

    /**
     * Builds a UTF-8 JSON body such as {"value":"Hello"} and sends it to submitUrl. Success closes
     * the activity without setting a result. Failure shows an error dialog and keeps the editor
     * open. An exception while building the body is only printed.
     */
    private void saveDirectlyToServer(String wysiwygContent) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("value", wysiwygContent);
            StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
            se.setContentType("application/json");

            SluzbyRestClient client = new SluzbyRestClient();
            client.putSecuredAsync(submitUrl, new RestCallback<Void>() {
                @Override
                public void onStarting() {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onCompleted(RestResponse<Void> response) {
                    progressBar.setVisibility(View.GONE);
                    if( response.isValid()) {
                        finish();
                    } else {
                        ErrorDialogBuilder.createAndShow(response.getException(), WysiwygActivity.this);
                    }
                }
            }, Void.class, se);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Every alert from the page is treated as content to save, not only the one save() triggers.
     */
    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.d("LogTag", message);

            // Confirming right away lets the page's script continue without a dialog.
            result.confirm();

            if( TextUtils.isEmpty(submitUrl)) {
                // The launching intent is reused as the result, so the caller gets its own extras
                // back plus the content.
                Intent data = getIntent();
                data.putExtra(WYSIWYG_DATA_EXTRA, message);
                setResult(RESULT_OK, data);
                finish();
            } else {
                saveDirectlyToServer(message);
            }

            // Returning true marks the alert as handled, so the WebView shows no dialog of its
            // own.
            return true;
        }
    }
}
