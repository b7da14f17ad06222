/*
 * Robolectric tests that go from the entry screen, with a typed firm id, through the config sync
 * and the menu into the web page screen, then play both the WebView host and the page. pageLoads
 * and pageShown add history entries and call the app's WebViewClient. pageScript pulls the strings
 * the served page's script would return, and callBridge hands them to the app's "JSInterface"
 * object by reflection. Each of these steps idles the main looper afterwards. Assertions read the
 * shadow WebView, the fragment's arrow items, the e-shop toolbar and the intents the page starts;
 * nextPage requires each such intent to be a WebViewActivity with a back button.
 */
package cz.seltevex.sluzby.smartfilip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.dorverex.autobuild.MainActivity;
import com.google.gson.Gson;
import com.readystatesoftware.viewbadger.BadgeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cz.seltevex.sluzby.BackendTestCase;
import cz.seltevex.sluzby.smartfilip.activity.GalleryActivity;
import cz.seltevex.sluzby.smartfilip.activity.WebViewActivity;
import cz.seltevex.sluzby.smartfilip.model.EshopData;
import cz.seltevex.sluzby.smartfilip.service.MenuConfigSyncService;

/** J11 (web page: headers, history arrows, JS bridge, gallery links) and J12 (e-shop toolbar and its dialogs). */
public class WebPageTest extends BackendTestCase {

    private static void idle() {
        // Runs the work queued on the main thread, so posted view changes and fragment commits are
        // done before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity openFirmMenu(String firmId) {
        MainActivity entry = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) entry.findViewById(R.id.firmIdEditText)).setText(firmId);
        entry.findViewById(R.id.firmOpenButton).performClick();
        // The sync service the open button started is run before the menu activity is built from
        // the entry's started intent.
        runStartedService(MenuConfigSyncService.class);
        return startNext(entry);
    }

    /** The host's part of a page load: history entry and the client callbacks. */
    private static void pageLoads(WebView web, String url) {
        // Robolectric's WebView loads nothing itself, so the history entry is added by hand; it is
        // what makes the back arrow usable once a second page loads.
        shadowOf(web).pushEntryToHistory(url);
        pageShown(web, url);
    }

    /**
     * Only the client callbacks, with no history entry, for a page reached by moving through the
     * existing history.
     */
    private static void pageShown(WebView web, String url) {
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        idle();
    }

    /** What the served page's script hands the bridge: the string its mobileApp.getMetadata()/getGalleries() returns. */
    private static String pageScript(String url, String function) throws Exception {
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Matches, for example, getMetadata:function(){return "{\"a\":1}";} and captures the
        // quoted literal lazily, up to the first ";}". Gson then reads that literal as a JSON
        // string, turning "{\"a\":1}" into {"a":1}.
        Matcher m = Pattern.compile(function + ":function\\(\\)\\{return (\".*?\");\\}").matcher(html);
        // A page without the function fails the test here instead of passing null on.
        assertTrue(m.find());
        return new Gson().fromJson(m.group(1), String.class);
    }

    /** The page's script calling JSInterface.method(value). */
    private static void callBridge(WebView web, String method, String value) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("JSInterface");
        // getMethod finds only a public method with one String parameter; setAccessible lets it be
        // invoked even when the bridge's class itself is not public.
        Method m = bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        // An exception thrown inside the bridge arrives wrapped in InvocationTargetException and
        // fails the test.
        m.invoke(bridge, value);
        idle();
    }

    private static String nextPage(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("has_back_button", false));
        return next.getStringExtra("webUrlExtra");
    }

    private static AlertDialog dialog(Fragment page, View button, String tag) {
        button.performClick();
        idle();
        // The dialogs live in the page fragment's child fragment manager, so the tag is looked up
        // there after idling.
        return (AlertDialog) ((DialogFragment) page.getChildFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void urlMenuItemShowsPageWithHistoryBridgeAndGallery() throws Exception {
        Activity menu = openFirmMenu("101");
        ((BottomNavigationView) menu.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.bottom_menu_more);
        // Idling lets the "more" tab show its list before an item is clicked.
        idle();
        ((ListView) menu.findViewById(android.R.id.list)).performItemClick(null, 1, 0); // "Web"
        FragmentActivity page = (FragmentActivity) startNext(menu);
        Fragment fragment = page.getSupportFragmentManager().findFragmentById(R.id.menu_content);
        WebView web = (WebView) page.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        String url = baseUrl() + "/web/o-nas.html";
        // The first load carries the app type and version headers.
        assertEquals(url, shadow.getLastLoadedUrl());
        assertEquals("firm", shadow.getLastAdditionalHttpHeaders().get("X-Dorverex-App-Type"));
        assertEquals("2", shadow.getLastAdditionalHttpHeaders().get("X-Dorverex-App-Version"));
        // The fragment's options menu is built into a RoboMenu by hand to get the back and forward
        // items whose state the fragment updates.
        RoboMenu arrows = new RoboMenu(page);
        fragment.onCreateOptionsMenu(arrows, page.getMenuInflater());
        MenuItem back = arrows.findItem(R.id.action_back), forward = arrows.findItem(R.id.action_forward);

        pageLoads(web, url);
        // Once a page finishes, the client asks the page for its galleries through a javascript:
        // URL, which becomes the last loaded one.
        assertEquals("javascript:JSInterface.getGalleries(mobileApp.getGalleries());", shadow.getLastLoadedUrl());
        callBridge(web, "getJSON", pageScript(url, "getMetadata"));
        callBridge(web, "getGalleries", pageScript(url, "getGalleries"));
        // With a single history entry there is nothing to go back to, so back stays hidden.
        assertFalse(back.isVisible());

        // An image link is taken over (true) instead of loading in the view, and the number after
        // # becomes the gallery's starting index: "#1" gives 1.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, baseUrl() + "/images/o-nas-2.png#1"));
        Intent gallery = shadowOf(page).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(1, gallery.getIntExtra("startingIndex", -1));

        // A page of another host loads in the view; the arrows follow the history, and its script is not heard.
        String other = baseUrl().replace("127.0.0.1", "localhost") + "/web/eshop.html";
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, other));
        pageLoads(web, other);
        // With two history entries, back is shown and usable while forward is not.
        assertTrue(back.isVisible() && back.isEnabled() && !forward.isEnabled());
        callBridge(web, "getJSON", pageScript(other, "getMetadata"));
        // The same e-shop metadata that turns the toolbar on in the last test is ignored here
        // because it comes from the other host.
        assertFalse(EshopData.getInstance().isEshop);
        assertEquals(View.GONE, page.findViewById(R.id.eshopToolbar).getVisibility());

        // Selecting back moves the shadow history one step, and the callbacks for the earlier page
        // are replayed; after that only forward is usable.
        fragment.onOptionsItemSelected(back);
        pageShown(web, url);
        assertTrue(!back.isEnabled() && forward.isEnabled());
    }

    /** The page as a push or a link opens it (not yet created). */
    private ActivityController<WebViewActivity> openPage(String url) {
        // The menu is opened first so the firm's config is in place. The page activity then gets
        // only the URL extra and is returned unbuilt, so each test picks its own lifecycle steps.
        openFirmMenu("101");
        return Robolectric.buildActivity(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.WEB_URL_EXTRA, url));
    }

    @Test
    public void turnedPageRunsItsScriptsAgain() throws Exception {
        String url = baseUrl() + "/web/o-nas.html";
        ActivityController<WebViewActivity> turning = openPage(url).setup();
        pageLoads((WebView) turning.get().findViewById(R.id.webView), url);
        // recreate stands for a rotation; the new activity has a new WebView, which is looked up
        // again.
        turning.recreate();
        WebView web = (WebView) turning.get().findViewById(R.id.webView);
        pageLoads(web, url);
        // After the new load, the galleries script is injected again and the progress bar is
        // hidden.
        assertEquals("javascript:JSInterface.getGalleries(mobileApp.getGalleries());", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, turning.get().findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void pageWithoutGalleriesOrLeftBeforeItsMetadataStaysQuiet() throws Exception {
        String url = baseUrl() + "/web/o-nas.html";
        FragmentActivity page = openPage(url).create().start().get(); // the page loads before the menu is built
        WebView web = (WebView) page.findViewById(R.id.webView);
        pageLoads(web, url);
        // A null galleries value, as from a page without galleries, must not throw.
        callBridge(web, "getGalleries", null);
        // commitNow removes the page fragment at once, so the metadata below reaches the bridge
        // after its fragment is gone. The test has no assertions and passes if neither call
        // throws.
        page.getSupportFragmentManager().beginTransaction().remove(page.getSupportFragmentManager().findFragmentById(R.id.menu_content)).commitNow();
        callBridge(web, "getJSON", pageScript(url, "getMetadata"));
    }

    @Test
    public void eshopPageFillsToolbarAndDialogsOpenTheChosenPages() throws Exception {
        Activity menu = openFirmMenu("101"); // the config sync stores the shop's categories
        ((BottomNavigationView) menu.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.bottom_menu_more);
        idle();
        ((ListView) menu.findViewById(android.R.id.list)).performItemClick(null, 2, 0); // "E-shop"
        FragmentActivity page = (FragmentActivity) startNext(menu);
        String url = baseUrl() + "/web/eshop.html";
        Fragment fragment = page.getSupportFragmentManager().findFragmentById(R.id.menu_content);
        WebView web = (WebView) page.findViewById(R.id.webView);
        pageLoads(web, url);
        // Metadata from the test host's e-shop page turns on the toolbar, whose children are, in
        // order, cart, filter, sort, user and categories.
        callBridge(web, "getJSON", pageScript(url, "getMetadata"));

        assertEquals(View.VISIBLE, page.findViewById(R.id.eshopToolbar).getVisibility());
        ViewGroup bar = (ViewGroup) page.findViewById(R.id.eshopToolbarContainer);
        assertEquals(5, bar.getChildCount());
        ViewGroup cart = (ViewGroup) bar.getChildAt(0);
        // The cart badge shows the count from the metadata, and tapping the cart icon opens the
        // cart page.
        assertEquals("2", ((BadgeView) cart.getChildAt(1)).getText().toString());
        cart.getChildAt(0).performClick();
        assertEquals(baseUrl() + "/web/kosik.html", nextPage(page));

        // Confirming the filter dialog as shown opens the shop page with the chosen filter as a
        // query parameter; idling first lets the posted navigation run.
        dialog(fragment, bar.getChildAt(1), "filterDialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(url + "?barva=modra", nextPage(page));

        // The sort option at position 1 opens the page sorted by datum.
        dialog(fragment, bar.getChildAt(2), "sortDialog").getListView().performItemClick(null, 1, 1);
        assertEquals(url + "?sort=datum", nextPage(page));

        // The first user option opens the login page.
        dialog(fragment, bar.getChildAt(3), "userDialog").getListView().performItemClick(null, 0, 0);
        assertEquals(baseUrl() + "/web/prihlaseni.html", nextPage(page));

        ListView categories = (ListView) dialog(fragment, bar.getChildAt(4), "categoriesDialog").findViewById(R.id.listView);
        // Two categories are listed. The click listener sits on a row's text view, so row 0 is
        // built through the adapter and its text view is clicked.
        assertEquals(2, categories.getAdapter().getCount());
        categories.getAdapter().getView(0, null, categories).findViewById(R.id.textView).performClick();
        assertEquals(url + "?kategorie=dily", nextPage(page));
    }
}
