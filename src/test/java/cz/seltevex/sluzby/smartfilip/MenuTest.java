/*
 * Tests the menu activities that follow the entry screen. These are the drawer menu of firm 102,
 * the bottom menu of firm 101 with its overflow list, the home pager, and the group screen whose
 * spinner picks a child fragment. Every test starts from openMenu, which repeats the entry, sync
 * and start steps a user triggers. It then reads the stored items through
 * SmartMenuItem.getMenuItems() and compares them with what the menus show. Screens are changed
 * through menu actions, with the main looper idled or advanced afterwards so the swap has happened
 * before the content is read.
 */
package cz.seltevex.sluzby.smartfilip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatSpinner;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorverex.autobuild.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cz.seltevex.sluzby.BackendTestCase;
import cz.seltevex.sluzby.core.model.orneodao.SmartMenuItem;
import cz.seltevex.sluzby.smartfilip.activity.BottomMenuActivity;
import cz.seltevex.sluzby.smartfilip.activity.DrawerMenuActivity;
import cz.seltevex.sluzby.smartfilip.activity.OverflowMenuActivity;
import cz.seltevex.sluzby.smartfilip.activity.WebViewActivity;
import cz.seltevex.sluzby.smartfilip.adapter.HomeViewPagerAdapter;
import cz.seltevex.sluzby.smartfilip.fragments.ContactFragment;
import cz.seltevex.sluzby.smartfilip.fragments.FirmDetailFragment;
import cz.seltevex.sluzby.smartfilip.fragments.GroupContainerFragment;
import cz.seltevex.sluzby.smartfilip.fragments.HomeFragment;
import cz.seltevex.sluzby.smartfilip.fragments.NewsListFragment;
import cz.seltevex.sluzby.smartfilip.fragments.OpeningTimeFragment;
import cz.seltevex.sluzby.smartfilip.fragments.OverflowFragment;
import cz.seltevex.sluzby.smartfilip.fragments.PhotoGalleryFragment;
import cz.seltevex.sluzby.smartfilip.fragments.PriceListFragment;
import cz.seltevex.sluzby.smartfilip.fragments.WebViewFragment;
import cz.seltevex.sluzby.smartfilip.model.MobileAppConfig;
import cz.seltevex.sluzby.smartfilip.service.MenuConfigSyncService;

/** J2–J5: the drawer and bottom menus, the screen of each menu item, the home pages and the group. */
public class MenuTest extends BackendTestCase {

    /** From MainActivity: types the firm id, taps open, runs the sync and starts the menu it opens. */
    private static Activity openMenu(String firmId) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.firmIdEditText)).setText(firmId);
        a.findViewById(R.id.firmOpenButton).performClick();
        runStartedService(MenuConfigSyncService.class);
        // startNext returns the activity the entry screen started, a DrawerMenuActivity or a
        // BottomMenuActivity depending on the firm, so callers cast it.
        return startNext(a);
    }

    private static Fragment content(FragmentActivity a) {
        // The fragment in menu_content is the screen of the chosen item.
        return a.getSupportFragmentManager().findFragmentById(R.id.menu_content);
    }

    /** Taps the drawer item at {@code position} and lets the drawer's delay pass. */
    private static void chooseInDrawer(DrawerMenuActivity a, int position) {
        Menu menu = ((NavigationView) a.findViewById(R.id.navigation)).getMenu();
        // performIdentifierAction fires the item as a tap in the NavigationView would. position is
        // the item's index in the menu, which matches its index in the stored items.
        menu.performIdentifierAction(menu.getItem(position).getItemId(), 0);
        // Advancing the paused main-looper clock by 300 ms lets the drawer's delayed screen switch
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static List<String> titles(List<SmartMenuItem> items) {
        // Titles in stored order, so they can be compared with menu titles and looked up by
        // indexOf.
        List<String> titles = new ArrayList<>();
        for (SmartMenuItem item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void drawerListsStoredItemsAndShowsChosenScreen() {
        DrawerMenuActivity a = (DrawerMenuActivity) openMenu("102");
        List<String> items = titles(SmartMenuItem.getMenuItems());
        assertFalse(items.contains("Akce")); // stored without a type, so hidden
        Menu menu = ((NavigationView) a.findViewById(R.id.navigation)).getMenu();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            shown.add(menu.getItem(i).getTitle().toString());
            assertTrue(menu.getItem(i).getIcon() instanceof BitmapDrawable); // the item's icon from the assets
        }
        // The drawer lists the stored items in the same order, each with its icon.
        assertEquals(items, shown);
        // the header shows the firm's logo (its name only when the logo does not load)
        TextView name = (TextView) a.findViewById(R.id.firmTitleTextView);
        ImageView logo = (ImageView) a.findViewById(R.id.firmLogoImageView);
        // (Picasso batches its results after 200 ms of the paused clock)
        waitUntil(() -> {
            // Each check advances the paused clock by 50 ms, so the batched image result is
            // delivered while the condition is polled. The header then shows the logo and hides
            // the name.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return logo.getVisibility() == View.VISIBLE && logo.getDrawable() != null && name.getVisibility() == View.GONE;
        });

        assertTrue(content(a) instanceof HomeFragment);
        // The drawer opens on the home screen. Choosing Kontakt swaps in the contact screen and
        // sets the activity title to the item's title.
        chooseInDrawer(a, items.indexOf("Kontakt"));
        assertTrue(content(a) instanceof ContactFragment);
        assertEquals("Kontakt", a.getTitle().toString());
    }

    /** Every kind of item gets its screen: api by action, group, home, url and the generated about item. */
    @Test
    public void eachMenuItemShowsItsScreen() {
        DrawerMenuActivity a = (DrawerMenuActivity) openMenu("102");
        List<String> items = titles(SmartMenuItem.getMenuItems());
        // Each pair is a title and the fragment class its screen must use. The about item's title
        // comes from resources because that item is generated, not stored.
        Object[][] expected = {
                {"Domů", HomeFragment.class}, {"Aktuality", NewsListFragment.class},
                {"Služby", GroupContainerFragment.class}, {"Fotogalerie", PhotoGalleryFragment.class},
                {"Kontakt", ContactFragment.class}, {"Web", WebViewFragment.class},
                {a.getString(R.string.about), FirmDetailFragment.class}};
        for (Object[] e : expected) {
            chooseInDrawer(a, items.indexOf((String) e[0]));
            // The title is the assertion message, so a failure names the item.
            assertEquals(e[0].toString(), e[1], content(a).getClass());
        }
    }

    @Test
    public void bottomTabsAndMoreOpenItemScreens() {
        BottomMenuActivity a = (BottomMenuActivity) openMenu("101");
        List<String> items = titles(SmartMenuItem.getMenuItems());
        Menu tabs = ((BottomNavigationView) a.findViewById(R.id.bottomNavigationView)).getMenu();
        // There are five tabs: the first four items, then one more tab for the rest. The loop
        // checks the four item tabs, whose titles are upper-cased.
        assertEquals(5, tabs.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(items.get(i).toUpperCase(), tabs.getItem(i).getTitle().toString());
            assertNotNull(tabs.getItem(i).getIcon());
        }
        assertTrue(content(a) instanceof HomeFragment);
        tabs.performIdentifierAction(tabs.getItem(1).getItemId(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(a) instanceof NewsListFragment);

        // Tab 4 shows an OverflowFragment listing items from index 4 on. With n items, the tabs
        // show items 0 to 3 and the list shows items 4 to n-1.
        tabs.performIdentifierAction(tabs.getItem(4).getItemId(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) ((OverflowFragment) content(a)).getView().findViewById(android.R.id.list);
        List<String> more = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            more.add(((SmartMenuItem) list.getAdapter().getItem(i)).getTitle());
        }
        assertEquals(items.subList(4, items.size()), more);

        int web = more.indexOf("Web");
        // performItemClick needs a view, so the adapter builds one for the Web row. The click
        // starts an OverflowMenuActivity carrying the Web item, and that activity shows a
        // WebViewFragment.
        list.performItemClick(list.getAdapter().getView(web, null, list), web, web);
        Intent next = shadowOf(a).peekNextStartedActivity();
        assertEquals(OverflowMenuActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Web", ((SmartMenuItem) next.getSerializableExtra(OverflowMenuActivity.MENU_ITEM_EXTRA)).getTitle());
        assertTrue(content((FragmentActivity) startNext(a)) instanceof WebViewFragment);
    }

    @Test
    public void homePagesOpenTheirTarget() {
        BottomMenuActivity a = (BottomMenuActivity) openMenu("101");
        HomeViewPagerAdapter adapter = (HomeViewPagerAdapter) ((ViewPager) a.findViewById(R.id.homeViewPager)).getAdapter();
        // Firm 101 has two home images, one pager page each. Tapping page 0 opens its targetUrl in
        // WebViewActivity.
        assertEquals(2, MobileAppConfig.getConfig().homeImages.size());
        assertEquals(2, adapter.getCount());

        adapter.getView(0).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(MobileAppConfig.getConfig().homeImages.get(0).targetUrl, web.getStringExtra(WebViewActivity.WEB_URL_EXTRA));
    }

    @Test
    public void groupShowsChosenChildAndRemembersIt() {
        DrawerMenuActivity a = (DrawerMenuActivity) openMenu("102");
        List<String> items = titles(SmartMenuItem.getMenuItems());
        chooseInDrawer(a, items.indexOf("Služby"));
        GroupContainerFragment group = (GroupContainerFragment) content(a);
        AppCompatSpinner spinner = (AppCompatSpinner) group.getView().findViewById(R.id.group_container_spinner);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            shown.add(((TextView) spinner.getAdapter().getView(i, null, spinner)).getText().toString());
        }
        // The spinner lists the group's children in order, and the group opens on the first, the
        // opening times.
        assertEquals(Arrays.asList("Otevírací doba", "Ceník"), shown);
        assertTrue(child(group) instanceof OpeningTimeFragment);

        spinner.setSelection(1);
        // Idling the main looper lets the child fragment be swapped after the selection.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(child(group) instanceof PriceListFragment);

        // away and back: the group opens on the remembered child
        chooseInDrawer(a, items.indexOf("Kontakt"));
        // After a trip to Kontakt and back, the group must open on the price list chosen before,
        // not on its first child.
        chooseInDrawer(a, items.indexOf("Služby"));
        assertTrue(child(content(a)) instanceof PriceListFragment);
    }

    private static Fragment child(Fragment group) {
        // The group's current child lives in its own child fragment manager, in
        // group_container_layout.
        return group.getChildFragmentManager().findFragmentById(R.id.group_container_layout);
    }
}
