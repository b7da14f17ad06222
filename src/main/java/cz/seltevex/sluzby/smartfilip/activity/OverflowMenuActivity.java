package cz.seltevex.sluzby.smartfilip.activity;

import android.os.Bundle;

import cz.seltevex.sluzby.core.model.orneodao.SmartMenuItem;
import cz.seltevex.sluzby.smartfilip.R;

/**
 * Shows the screen of one menu item, given as MENU_ITEM_EXTRA (from the "more" list or from a
 * message), with an up arrow back.
 */
public class OverflowMenuActivity extends BaseMenuActivity {

    public static final String MENU_ITEM_EXTRA = "MENU_ITEM_EXTRA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_content);
        // The bar may be absent, so the up arrow is set only when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The item is shown from the intent only on first creation. After a recreation it is not
        // shown a second time.
        if (savedInstanceState == null) {
            showMenuItem((SmartMenuItem) getIntent().getSerializableExtra(MENU_ITEM_EXTRA));
        }
    }
}
