package cz.seltevex.sluzby.smartfilip.activity;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import cz.seltevex.sluzby.core.model.orneodao.SmartMenuItem;
import cz.seltevex.sluzby.smartfilip.R;
import cz.seltevex.sluzby.smartfilip.fragments.NavigationDrawerFragment;

import java.util.List;

/**
 * Main menu as a navigation drawer: the drawer lists the stored menu items and the chosen item's
 * screen fills the content.
 */
public class DrawerMenuActivity extends BaseMenuActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    private NavigationDrawerFragment navigationDrawerFragment;
    private List<SmartMenuItem> menuItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drawer fragment is looked up after this layout is set.
        setContentView(R.layout.activity_menu_drawer);

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            // the drawer toggle's icon
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
        }

        // Loaded before setUp, which selects the current position and so calls back at once.
        menuItems = SmartMenuItem.getMenuItems();
        navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        navigationDrawerFragment.setUp(R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout), menuItems);
    }

    /**
     * @param position index in SmartMenuItem.getMenuItems()
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Positions match menuItems because setUp received this same list.
        showMenuItem(menuItems.get(position));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the drawer here instead of BarActivity's finish.
        if (item.getItemId() == android.R.id.home) {
            navigationDrawerFragment.toggleDrawer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only then leaves the screen.
        if (navigationDrawerFragment.isDrawerOpen()) {
            navigationDrawerFragment.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }
}
