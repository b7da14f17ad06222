/*
 * Embeds a web page as a form field and trades its value through JavaScript. The code calls a
 * page-global formItem with setValue and getValue, and registers a Java object as JSInterface for
 * the page to call back. When loading finishes, the initial value is pushed into the page and a
 * method queued by handleJSMethod is run. getValue injects a request for formItem.getValue(), then
 * sleeps in 100 ms steps, up to 20 times, until getReturnValue sets JSDidLoad, and returns
 * whatever value holds at that point.
 */
package cz.seltevex.sluzby.core.form;

import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.gson.annotations.Expose;

import cz.seltevex.sluzby.core.R;
import cz.msebera.android.httpclient.util.TextUtils;

import org.json.JSONObject;

public class WebViewItem extends FormItem<String> {

    private boolean pageDidload = false;
    @Expose
    private String value;
    @Expose
    private String method;
    @Expose
    public String url;
    @Expose
    public View view;
    private WebView webView;
    private ProgressBar progressBar;
    private boolean JSDidLoad;

    public WebViewItem(FormDefinition.FormItem item, View view, WebView webView) {
        url = item.webviewUrl;
        // The cast requires item.value to be a String or null.
        value = (String) item.value;
        this.view = view;
        this.name = item.name;
        this.webView = webView;
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        this.webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebViewFormItemJSInterface(), "JSInterface");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                WebViewItem.this.webView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                pageDidload = true;
                // JSONObject.quote makes a JavaScript string literal, so the value a"b is passed
                // as "a\"b", a single argument.
                if(!TextUtils.isEmpty(value)) {
                    loadJSMethod("javascript:formItem.setValue(" + JSONObject.quote(value) + ")");
                }
                // Only the last call queued before loading finished is kept and run here.
                if( method != null ) {
                    loadJSMethod(method);
                }
            }
        });
        if( Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP ) {
            this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public String getValue() {
        // Before the page has loaded, it returns null without asking the page.
        if(pageDidload) {
            loadJSMethod("javascript:JSInterface.getReturnValue(formItem.getValue());");
            // The flag is cleared after the request is issued. getReturnValue sets it from the
            // JavaScript bridge, which runs on its own thread.
            JSDidLoad = false;
            int i = 0;
            // wait up to two seconds for the page to report its value back
            while( !JSDidLoad && i < 20 ) {
                i++;
                try {
                    System.out.println(i);
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            // If no reply came within the 20 tries, this is the last value seen, which may still
            // be the initial one.
            return value;
        }

        return null;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public boolean isValid() {
        // Only completed loading is checked, not the page's content.
        return pageDidload;
    }

    @Override
    public void setErrorString(String errorString) {

    }

    /**
     * Before loading finishes, the call is stored for onPageFinished and replaces any earlier one.
     * After that it runs at once, and the page is then asked to report back through getValue,
     * which updates value but does not set JSDidLoad.
     */
    public void handleJSMethod(String methodName, String methodValue) {
        String escapedValue = JSONObject.quote(methodValue);
        if(!pageDidload) {
            this.method = "javascript:" + methodName + "(" + escapedValue + ")";
        } else {
            loadJSMethod("javascript:" + methodName + "(" + escapedValue + ")");
            loadJSMethod("javascript:JSInterface.getValue(formItem.getValue());");
        }
    }

    private void loadJSMethod(String method) {
        webView.loadUrl(method);
    }

    class WebViewFormItemJSInterface {

        @JavascriptInterface         //must add this annotation before the javascript's method
        public void getValue(String value) {
            WebViewItem.this.value = value;
        }

        @JavascriptInterface         //must add this annotation before the javascript's method
        public void getReturnValue(String value) {
            WebViewItem.this.value = value;
            JSDidLoad = true;
        }
    }
}
