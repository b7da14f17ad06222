/*
 * Tests the full app's entry screen: typing a firm id, the MenuConfigSyncService that starts, and
 * which menu activity follows. Firm 101 opens a bottom menu, 102 a drawer menu with three home
 * pages, 103 has no home pages and 999 is unknown. openFirm runs the sync by hand, so each test
 * decides when it happens. goOffline removes the active network to test a start without a
 * connection, with and without a stored menu.
 */
package cz.seltevex.sluzby.smartfilip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorverex.autobuild.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cz.seltevex.sluzby.BackendTestCase;
import cz.seltevex.sluzby.core.model.orneodao.SmartMenuItem;
import cz.seltevex.sluzby.smartfilip.activity.BottomMenuActivity;
import cz.seltevex.sluzby.smartfilip.activity.DrawerMenuActivity;
import cz.seltevex.sluzby.smartfilip.adapter.HomeViewPagerAdapter;
import cz.seltevex.sluzby.smartfilip.model.MobileAppConfig;
import cz.seltevex.sluzby.smartfilip.service.MenuConfigSyncService;

/** J1: the entry screen, the firm config sync and the menu activity it opens. */
public class EntryTest extends BackendTestCase {

    /** Types the firm id, taps open and runs the sync service the screen started. */
    private static MainActivity openFirm(String firmId) {
        // The id is typed before the click. runStartedService then runs the sync service the click
        // started, so the returned entry screen has finished its sync, whether it succeeded or
        // not.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.firmIdEditText)).setText(firmId);
        a.findViewById(R.id.firmOpenButton).performClick();
        runStartedService(MenuConfigSyncService.class);
        return a;
    }

    @Test
    public void fullAppAsksForFirmIdAndOpensItsMenu() {
        MainActivity entry = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, entry.findViewById(R.id.firmIdEditText).getVisibility());
        assertEquals(View.VISIBLE, entry.findViewById(R.id.firmOpenButton).getVisibility());

        MainActivity a = openFirm("101");
        // The entry screen finishes itself once it has opened the firm's menu.
        assertTrue(a.isFinishing());
        Activity menu = startNext(a);
        assertTrue(menu instanceof BottomMenuActivity);
        assertEquals(101, MobileAppConfig.getConfig().getFirmId());
        List<SmartMenuItem> items = SmartMenuItem.getMenuItems();
        assertEquals(SmartMenuItem.Type.ABOUT, items.get(items.size() - 1).getTypeEnum());
        assertTrue(MobileAppConfig.getConfig().homeImages.size() >= 2);
        assertNotNull(MobileAppConfig.getConfig().getColors().barBackground);
    }

    @Test
    public void drawerFirmOpensDrawerMenu() {
        assertTrue(startNext(openFirm("102")) instanceof DrawerMenuActivity);
    }

    @Test
    public void secondFirmInOneRunShowsItsOwnHomePages() {
        startNext(openFirm("101"));
        // Opening 102 after 101 in the same run must replace 101's stored config: the drawer shows
        // 102's three home pages, not 101's.
        Activity drawer = startNext(openFirm("102"));
        HomeViewPagerAdapter adapter = (HomeViewPagerAdapter) ((ViewPager) drawer.findViewById(R.id.homeViewPager)).getAdapter();
        assertEquals(3, adapter.getCount());
        assertEquals("Bella", ((TextView) adapter.getView(0).findViewById(R.id.titleTextView)).getText().toString());
    }

    @Test
    public void firmWithoutHomePagesOpensItsMenu() {
        Activity drawer = startNext(openFirm("103"));
        // A firm with no home images still opens its menu, with an empty home pager.
        assertEquals(0, ((ViewPager) drawer.findViewById(R.id.homeViewPager)).getAdapter().getCount());
    }

    @Test
    public void fullAppAsksAgainOnLaterStart() {
        openFirm("101");
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A later start keeps asking: the field is shown and prefilled with the last id, and no
        // sync service starts on its own.
        assertEquals(View.VISIBLE, later.findViewById(R.id.firmIdEditText).getVisibility());
        assertEquals("101", ((EditText) later.findViewById(R.id.firmIdEditText)).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
    }

    @Test
    public void nonNumericFirmIdKeepsTheEntry() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.firmIdEditText)).setText("abc");
        a.findViewById(R.id.firmOpenButton).performClick();
        // A non-numeric id starts no sync and keeps the field on screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        assertEquals(View.VISIBLE, a.findViewById(R.id.firmIdEditText).getVisibility());
    }

    @Test
    public void unknownFirmLeavesRetry() {
        MainActivity a = openFirm("999");
        // An unknown id starts no activity. The entry shows the retry button with the generic
        // error text instead.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tryAgainButton).getVisibility());
        assertEquals(a.getString(R.string.error), ((TextView) a.findViewById(R.id.tryAgainTextView)).getText().toString());
    }

    @Test
    public void offlineWithStoredMenuOpensItStraightAway() {
        openFirm("102");
        // After a successful sync of 102, a start without a network opens the stored drawer menu
        // without asking for the id.
        goOffline();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(startNext(a) instanceof DrawerMenuActivity);
    }

    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info reads as no connection, and the change stays on the
        // application's ConnectivityManager for the rest of the test.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void offlineWithoutMenuShowsNotConnected() {
        goOffline();
        // With no stored menu and no network, the entry hides the id field and offers only the
        // retry, with the not-connected text.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView message = (TextView) a.findViewById(R.id.tryAgainTextView);
        assertEquals(a.getString(R.string.notConnected), message.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tryAgainButton).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.firmIdEditText).getVisibility());
    }
}
