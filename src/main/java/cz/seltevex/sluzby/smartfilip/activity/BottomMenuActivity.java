package cz.seltevex.sluzby.smartfilip.activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;

import cz.seltevex.sluzby.core.model.orneodao.SmartMenuItem;
import cz.seltevex.sluzby.smartfilip.R;
import cz.seltevex.sluzby.smartfilip.fragments.OverflowFragment;
import cz.seltevex.sluzby.smartfilip.model.MobileAppConfig;
import cz.seltevex.sluzby.smartfilip.utils.SmartMenuItemHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Main menu as bottom tabs. Up to five items get a tab each; with more, the first four get tabs
 * and a fifth "more" tab lists the rest (OverflowFragment).
 */
public class BottomMenuActivity extends BaseMenuActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * The most tabs BottomNavigationView shows.
     */
    private static final int MAX_TABS = 5;

    private List<SmartMenuItem> menuItems;
    private ArrayList<SmartMenuItem> overflowItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_bottom);

        menuItems = SmartMenuItem.getMenuItems();
        // With 5 items there are 5 tabs. With 6 items there are 4 tabs plus "more" holding items 4
        // and 5; with 7 items, "more" holds 4 to 6.
        int tabCount = menuItems.size() > MAX_TABS ? MAX_TABS - 1 : menuItems.size();

        BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottomNavigationView);
        Menu menu = bottomNavigationView.getMenu();
        boolean uppercase = MobileAppConfig.getConfig().getUppercaseMenu();
        // A tab's id is its item's index in menuItems.
        for (int i = 0; i < tabCount; i++) {
            SmartMenuItem item = menuItems.get(i);
            String title = item.getTitle();
            // The id and the order are both the item's index; onNavigationItemSelected relies on
            // this.
            menu.add(Menu.NONE, i, i, uppercase && title != null ? title.toUpperCase() : title)
                    .setIcon(SmartMenuItemHelper.getIconDrawable(this, item));
        }
        if (tabCount < menuItems.size()) {
            // addAll copies the items, so overflowItems does not depend on the subList view.
            overflowItems.addAll(menuItems.subList(tabCount, menuItems.size()));
            String more = getString(R.string.more);
            menu.add(Menu.NONE, R.id.bottom_menu_more, tabCount, uppercase ? more.toUpperCase() : more)
                    .setIcon(R.drawable.ic_menu_item_default);
        }

        // Checked tab in the accent colour, like the drawer's checked item.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{}
        };
        // ColorStateList picks the first matching state. The empty state set matches every checked
        // tab, so it must stay last.
        int accent = MobileAppConfig.getConfig().getAccentColor();
        bottomNavigationView.setItemIconTintList(new ColorStateList(states, new int[]{
                ContextCompat.getColor(this, R.color.checkable_icon), accent}));
        bottomNavigationView.setItemTextColor(new ColorStateList(states, new int[]{
                ContextCompat.getColor(this, R.color.text_primary), accent}));
        bottomNavigationView.setOnNavigationItemSelectedListener(this);

        // The first tab is the checked one at start; after a re-creation the shown screen is kept.
        if (savedInstanceState == null && menuItems.size() > 0) {
            // With an empty menu, nothing is shown.
            showMenuItem(menuItems.get(0));
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.bottom_menu_more) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.menu_content, OverflowFragment.newInstance(overflowItems))
                    .commit();
        } else {
            // The id is the index into menuItems, as set when the tabs were added.
            showMenuItem(menuItems.get(item.getItemId()));
        }
        // Returning true makes the selected tab the checked one.
        return true;
    }
}
