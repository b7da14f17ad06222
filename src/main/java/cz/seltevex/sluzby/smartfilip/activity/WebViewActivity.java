package cz.seltevex.sluzby.smartfilip.activity;

import android.os.Bundle;

import cz.seltevex.sluzby.smartfilip.R;
import cz.seltevex.sluzby.smartfilip.fragments.WebViewFragment;

/**
 * Shows the page webUrlExtra in WebViewFragment, titled by the page. With has_back_button the bar
 * has an up arrow. The layout has the shared eshop toolbar for shop pages.
 */
public class WebViewActivity extends BarActivity {

    public static final String WEB_URL_EXTRA = "webUrlExtra";
    public static final String HAS_BACK_BUTTON_EXTRA = "has_back_button";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_content);
        // The up arrow defaults to off. The same flag goes to the fragment, so the bar and the
        // page agree. A missing url extra reaches the fragment as null.
        boolean hasBackButton = getIntent().getBooleanExtra(HAS_BACK_BUTTON_EXTRA, false);
        BaseMenuActivity.setupBar(this, hasBackButton);

        // The fragment is retained, so it is added only once.
        if (savedInstanceState == null) {
            // A null title lets the page's own title show.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.menu_content, WebViewFragment.newInstance(
                            getIntent().getStringExtra(WEB_URL_EXTRA), null, hasBackButton))
                    .commit();
        }
    }
}
