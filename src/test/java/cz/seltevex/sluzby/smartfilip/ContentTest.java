/*
 * Tests the firm's content screens end to end. Each test opens firm 101 (or 102) from MainActivity
 * as a user would, runs the menu sync and starts the menu activity. It then taps tabs, rows and
 * buttons and checks the screens and intents that follow. The package-visible helpers chain in
 * order: openMenu, then tapTab puts a fragment in menu_content, whose list loadedList awaits
 * before row reads rows by adapter position. Some tests stop the shared backend server to provoke
 * failures, and one restarts it on the same port.
 */
package cz.seltevex.sluzby.smartfilip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorverex.autobuild.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Date;

import cz.seltevex.sluzby.BackendTestCase;
import cz.seltevex.sluzby.core.form.FormActivity;
import cz.seltevex.sluzby.core.model.orneodao.SmartMenuItem;
import cz.seltevex.sluzby.smartfilip.activity.BottomMenuActivity;
import cz.seltevex.sluzby.smartfilip.activity.ArticleActivity;
import cz.seltevex.sluzby.smartfilip.activity.GalleryActivity;
import cz.seltevex.sluzby.smartfilip.activity.OverflowMenuActivity;
import cz.seltevex.sluzby.smartfilip.activity.PhotoGalleryActivity;
import cz.seltevex.sluzby.smartfilip.activity.WebViewActivity;
import cz.seltevex.sluzby.smartfilip.fragments.ArticleFragment;
import cz.seltevex.sluzby.smartfilip.fragments.NewsListFragment;
import cz.seltevex.sluzby.smartfilip.model.Gallery;
import cz.seltevex.sluzby.smartfilip.service.MenuConfigSyncService;

/** J6–J10: the firm's content screens, reached through the bottom menu of firm 101. */
public class ContentTest extends BackendTestCase {

    /** Opens the firm as a user does (entry screen, id, sync) and returns the menu activity it opens. */
    static FragmentActivity openMenu(String firmId) {
        // The firm id is typed before the click, and the sync service is run before startNext
        // reads the activity the entry screen started.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.firmIdEditText)).setText(firmId);
        a.findViewById(R.id.firmOpenButton).performClick();
        runStartedService(MenuConfigSyncService.class);
        return (FragmentActivity) startNext(a);
    }

    /** Taps the bottom tab at {@code index}. */
    static void tapTab(Activity menu, int index) {
        // The BottomNavigationView's first child is its menu view, whose children are the tab
        // views in order, so index 0 is the leftmost tab. Idling the main looper lets the chosen
        // fragment be shown before the caller reads it.
        BottomNavigationView nav = (BottomNavigationView) menu.findViewById(R.id.bottomNavigationView);
        ((BottomNavigationMenuView) nav.getChildAt(0)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment shown(FragmentActivity a) {
        // The fragment currently in menu_content, the container the menu activities swap their
        // screens into.
        return a.getSupportFragmentManager().findFragmentById(R.id.menu_content);
    }

    /** The list of the screen shown, once it has rows. */
    static RecyclerView loadedList(View root) {
        // A visible list with at least one laid-out child means the first answer has arrived and
        // rows can be read.
        final RecyclerView list = (RecyclerView) root.findViewById(R.id.fragment_recycler_view);
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        return list;
    }

    @Test
    public void newsPagesOpenArticleAndItsGallery() {
        FragmentActivity menu = openMenu("101");
        tapTab(menu, 1);
        assertTrue(shown(menu) instanceof NewsListFragment);
        // Tab 1 is the news list.
        RecyclerView list = loadedList(shown(menu).getView());
        // five a page: the second page comes as the list nears its end
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Seven rows means the first page of five plus a second page of two.
        waitUntil(() -> list.getAdapter().getItemCount() == 7);

        row(list, 0).performClick();
        // peek leaves the intent queued, so startNext can still start it below.
        Intent open = shadowOf(menu).peekNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(baseUrl() + "/firms/101/news/1", open.getStringExtra(ArticleFragment.NEWS_URL_EXTRA));
        assertEquals("Zimní pneumatiky skladem", open.getStringExtra(ArticleFragment.TITLE_EXTRA));
        assertTrue(open.getSerializableExtra(ArticleFragment.DATE_EXTRA) instanceof Date);
        // The default is true, so false comes back only if the extra was put as false: the first
        // article has photos.
        assertFalse(open.getBooleanExtra("HAS_NO_PHOTO_EXTRA", true));

        Activity article = startNext(menu);
        LinearLayout thumbs = (LinearLayout) article.findViewById(R.id.imagesLinearLayout);
        // The article shows three thumbnails. Tapping the one at index 1 opens the gallery on page
        // 1 with all three photos.
        waitUntil(() -> thumbs.getChildCount() == 3);
        thumbs.getChildAt(1).performClick();
        Activity gallery = startNext(article);
        assertTrue(gallery instanceof GalleryActivity);
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.galleryViewPager)).getCurrentItem());
        Gallery g = (Gallery) gallery.getIntent().getSerializableExtra("gallery");
        assertEquals(3, g.items.size());
    }

    @Test
    public void newsKeepEveryPageWhenTheScreenTurns() {
        openMenu("101");
        // The activity is built through a controller so recreate() can replay a configuration
        // change; openMenu before it stores firm 101's menu.
        ActivityController<BottomMenuActivity> turning = Robolectric.buildActivity(BottomMenuActivity.class).setup();
        tapTab(turning.get(), 1);
        RecyclerView list = loadedList(shown(turning.get()).getView());
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitUntil(() -> list.getAdapter().getItemCount() == 7);
        // recreate() destroys and rebuilds the activity as a rotation does. The news must come
        // back with both pages, 7 rows, not just the first 5.
        turning.recreate();
        assertEquals(7, loadedList(shown(turning.get()).getView()).getAdapter().getItemCount());
    }

    @Test
    public void refreshWhileNextPageLoadsShowsFirstPageAgain() throws Exception {
        FragmentActivity menu = openMenu("101");
        tapTab(menu, 1);
        View news = shown(menu).getView();
        RecyclerView list = loadedList(news);
        list.scrollBy(0, 100000); // asks for the next page
        // SwipeRefreshLayout keeps its listener in the private field mListener. Reading it by
        // reflection lets the test call onRefresh directly, as a pull-down would, while the next
        // page is still loading.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(news.findViewById(R.id.swipeContainer))).onRefresh();
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() > 0);
        // Only the first page of 5 rows may remain; the page that was loading when the refresh
        // came must not be appended.
        assertEquals(5, list.getAdapter().getItemCount());
    }

    /** The price list of firm 101 (the group's second child), once it has rows. */
    private static RecyclerView priceList(FragmentActivity menu) {
        // Tab 2 is the group screen. Selecting spinner position 1 swaps in the price-list child,
        // and idling lets that switch happen before the list is read from the group's container.
        tapTab(menu, 2);
        View group = shown(menu).getView();
        ((AppCompatSpinner) group.findViewById(R.id.group_container_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        return loadedList(group.findViewById(R.id.group_container_layout));
    }

    @Test
    public void priceListItemOpensItsPhotos() {
        FragmentActivity menu = openMenu("101");
        RecyclerView list = priceList(menu);
        assertEquals("Ceník služeb", menu.getTitle().toString());
        // The 7 rows include groups: row 0 is a group and row 1 an item with photos, as the
        // recycled-row test binds them.
        assertEquals(7, list.getAdapter().getItemCount());
        TextView price = (TextView) list.getChildAt(1).findViewById(R.id.pricelist_row_price);
        assertEquals("800 Kč", price.getText().toString());

        // Tapping the item at row 1 opens a PhotoGalleryActivity titled with the item's name,
        // whose grid holds one photo. Tapping that photo opens the full gallery.
        list.getChildAt(1).performClick();
        Activity photos = startNext(menu);
        assertTrue(photos instanceof PhotoGalleryActivity);
        assertEquals("Přezutí", photos.getTitle().toString());
        RecyclerView grid = loadedList(photos.findViewById(R.id.smartfilipFragmentContainer));
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        assertTrue(startNext(photos) instanceof GalleryActivity);
    }

    @Test
    public void priceWithoutCurrencyPositionFollowsTheAmount() {
        RecyclerView list = priceList(openMenu("101"));
        // Row 4's item has no currency position, yet the currency still follows the amount, as it
        // does in row 1.
        assertEquals("350 Kč", ((TextView) row(list, 4).findViewById(R.id.pricelist_row_price)).getText().toString());
    }

    @Test
    public void groupRowInARecycledItemRowHasNoPhotoMark() {
        RecyclerView list = priceList(openMenu("101"));
        RecyclerView.Adapter adapter = list.getAdapter();
        // A holder of view type 0 is created by hand and bound twice, item then group, as a
        // RecyclerView reusing a row would do. The group binding must undo the more-info layout
        // and background the item binding may have set.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 1); // an item with photos
        adapter.bindViewHolder(holder, 0); // then a group
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.moreInfoLayout).getVisibility());
        assertNull(holder.itemView.getBackground());
    }

    @Test
    public void openingTimesShowEachDaysHours() {
        FragmentActivity menu = openMenu("101");
        tapTab(menu, 2);
        // Without a spinner choice, the group shows the opening times: seven rows, Monday first.
        RecyclerView list = loadedList(shown(menu).getView().findViewById(R.id.group_container_layout));
        assertEquals(7, list.getAdapter().getItemCount());
        LinearLayout monday = (LinearLayout) list.getChildAt(0).findViewById(R.id.timesContainer);
        // Monday has two time ranges. Each entry shows the hours, then its label on a second line.
        assertEquals(2, monday.getChildCount());
        assertEquals("07:00 - 12:00\ndopoledne", ((TextView) monday.getChildAt(0)).getText().toString());
    }

    /** The row at {@code position}, scrolled into view. */
    static View row(RecyclerView list, int position) {
        // getChildAt counts only laid-out views, so rows are reached by adapter position. The list
        // scrolls there, then the test waits for the holder to be bound, because the scroll is
        // laid out later.
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the contact row at {@code position} and returns what it started. */
    private static Intent tapContact(RecyclerView list, int position) {
        // Taps the row's clickableView rather than the row itself, and reads the started intent
        // from the application's shadow.
        row(list, position).findViewById(R.id.clickableView).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void contactsDialSendOpenWebFormAndMap() {
        FragmentActivity menu = openMenu("101");
        // Tab 4 is the overflow list; its first entry is the contact screen, started as a separate
        // activity.
        tapTab(menu, 4);
        ListView more = (ListView) shown(menu).getView().findViewById(android.R.id.list);
        shadowOf(more).performItemClick(0);
        Activity contact = startNext(menu);
        assertEquals("Kontakt", contact.getTitle().toString());
        RecyclerView list = loadedList(contact.findViewById(R.id.menu_content));
        // groups and items, without the image rows
        assertEquals(14, list.getAdapter().getItemCount());

        // Row 1 dials: ACTION_DIAL with the number as the data URI's scheme-specific part.
        Intent dial = tapContact(list, 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+420 602 111 222", dial.getData().getSchemeSpecificPart());
        // Row 3 sends mail, with the address as the first EXTRA_EMAIL entry.
        Intent mail = tapContact(list, 3);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("servis@dvorak-auto.example.cz", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Row 5 opens a web page in WebViewActivity and row 6 the contact form in FormActivity,
        // each with its URL passed as an extra.
        Intent web = tapContact(list, 5);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(baseUrl() + "/web/o-nas.html", web.getStringExtra("webUrlExtra"));
        Intent form = tapContact(list, 6);
        assertEquals(FormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(baseUrl() + "/firms/101/contact/form", form.getStringExtra("FORM_DEFINION_URL_EXTRA"));

        // the host has a maps app
        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=50.0521,14.5412(Provozovna Hostivař)")).setPackage("com.google.android.apps.maps");
        // Registering a ResolveInfo for the geo intent makes the shadow package manager report an
        // activity for it, so the row finds an app to handle the map.
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "com.google.android.apps.maps";
        maps.activityInfo.name = "Maps";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(geo, maps);
        assertEquals("Provozovna Hostivař", ((TextView) row(list, 8).findViewById(R.id.contact_row_label)).getText().toString());
        // Row 8 is the address. Its started intent must carry the same geo URI, with the
        // coordinates and the place label in the query.
        Intent map = tapContact(list, 8);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals(geo.getData(), map.getData());
    }

    @Test
    public void emptyContactGroupKeepsTheGroupsAfterIt() {
        openMenu("102");
        // openMenu stores firm 102's menu. The item at index 5 is passed straight to an
        // OverflowMenuActivity, as the overflow list would pass it.
        SmartMenuItem contact = SmartMenuItem.getMenuItems().get(5);
        Activity a = Robolectric.buildActivity(OverflowMenuActivity.class, new Intent(RuntimeEnvironment.getApplication(), OverflowMenuActivity.class)
                .putExtra(OverflowMenuActivity.MENU_ITEM_EXTRA, contact)).setup().get();
        // the empty group's title, then the next group with its four items
        assertEquals(6, loadedList(a.findViewById(R.id.menu_content)).getAdapter().getItemCount());
    }

    @Test
    public void screensLeftBeforeTheirAnswerStayQuiet() throws Exception {
        FragmentActivity menu = openMenu("101");
        // The server is stopped and a bare ServerSocket binds its port. Connections queue but
        // nothing reads or answers them, so each screen's request hangs until the socket closes at
        // the end of the try block.
        int port = server.port();
        server.stop();
        try (ServerSocket silent = new ServerSocket(port)) { // takes the requests, answers none
            tapTab(menu, 4);
            shadowOf((ListView) shown(menu).getView().findViewById(android.R.id.list)).performItemClick(0);
            Robolectric.buildActivity(OverflowMenuActivity.class, shadowOf(menu).getNextStartedActivity()).setup().pause().stop().destroy(); // contacts
            tapTab(menu, 2); // opening times
            tapTab(menu, 3); // photo gallery
            tapTab(menu, 1); // news, shown when the answers fail
        }
        View news = shown(menu).getView();
        // The news retry button shows once its request has failed after the socket closed.
        waitUntil(() -> news.findViewById(R.id.tryAgainButton).getVisibility() == View.VISIBLE);
        // The pause gives the requests of the screens already left time to fail too, and idling
        // then runs their callbacks. The test passes only if none of them throws on a screen that
        // is gone.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void photoGalleryOpensTheTappedPhoto() {
        FragmentActivity menu = openMenu("101");
        tapTab(menu, 3);
        RecyclerView grid = loadedList(shown(menu).getView());
        // The gallery tab has six photos. Tapping position 2 opens the gallery on page 2, and that
        // page's item is the third image.
        assertEquals(6, grid.getAdapter().getItemCount());
        row(grid, 2).performClick();
        Activity gallery = startNext(menu);
        assertTrue(gallery instanceof GalleryActivity);
        assertEquals("Fotogalerie", gallery.getTitle().toString());
        assertEquals(2, ((ViewPager) gallery.findViewById(R.id.galleryViewPager)).getCurrentItem());
        assertEquals(baseUrl() + "/images/gallery-101-3.png", ((Gallery) gallery.getIntent().getSerializableExtra("gallery")).items.get(2));
    }

    @Test
    public void newsWithoutConnectionOffersRetry() {
        FragmentActivity menu = openMenu("101");
        // The port is kept so the server can be restarted on it and URLs built from baseUrl()
        // still reach it.
        int port = server.port();
        server.stop();
        tapTab(menu, 1);
        View news = shown(menu).getView();
        waitUntil(() -> news.findViewById(R.id.tryAgainButton).getVisibility() == View.VISIBLE);
        // Besides the retry button, the failure raises a dialog and hides the list.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, news.findViewById(R.id.fragment_recycler_view).getVisibility());

        server = BackendServer.start(port);
        news.findViewById(R.id.tryAgainButton).performClick();
        // At least one page of five rows must load after the retry.
        assertTrue(loadedList(news).getAdapter().getItemCount() >= 5);
    }

    @Test
    public void missingArticleShowsError() {
        // openMenu stores firm 101's config before the article screen is built directly with a
        // news URL that has no article.
        openMenu("101");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class)
                .putExtra(ArticleFragment.NEWS_URL_EXTRA, baseUrl() + "/firms/101/news/99")
                .putExtra(ArticleFragment.TITLE_EXTRA, "Smazaný článek");
        Activity article = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        waitUntil(() -> article.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, article.findViewById(R.id.contentLayout).getVisibility());
    }
}
