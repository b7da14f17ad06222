/*
 * Drives the app's account screens under Robolectric against the test backend: the favourite firms
 * list, login, the server-defined account forms, the account screen, and the edit menu of a user's
 * own firm with its form, description editor, image set, detail, jobs and web page. Helpers store
 * credentials so a test starts logged in, host a fragment in a bare FragmentActivity under
 * R.id.container, and cut the network. Each test builds its screens, clicks views and waits for
 * the asynchronous loads to settle. Where a screen starts another, the test builds the next
 * activity from the captured intent, or hands its result back by hand. A plain HTTP GET reads the
 * server directly, so a test can check what a save stored.
 */
package cz.seltevex.sluzby.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import cz.seltevex.sluzby.BackendTestCase;
import cz.seltevex.sluzby.core.activities.FirmDetailActivity;
import cz.seltevex.sluzby.core.activities.FirmEditActivity;
import cz.seltevex.sluzby.core.activities.JobActivity;
import cz.seltevex.sluzby.core.activities.LoginActivity;
import cz.seltevex.sluzby.core.activities.SearchResultWebViewActivity;
import cz.seltevex.sluzby.core.form.FormActivity;
import cz.seltevex.sluzby.core.form.ImageSetActivity;
import cz.seltevex.sluzby.core.form.ImageSetFragment;
import cz.seltevex.sluzby.core.form.WysiwygActivity;
import cz.seltevex.sluzby.core.fragments.AccountFragment;
import cz.seltevex.sluzby.core.fragments.FavoriteFirmsFragment;
import cz.seltevex.sluzby.core.fragments.FirmEditFragment;
import cz.seltevex.sluzby.core.fragments.JobListFragment;
import cz.seltevex.sluzby.core.fragments.LoginAccountFragment;
import cz.seltevex.sluzby.core.model.SearchResult;
import cz.seltevex.sluzby.core.utils.AccountManager;
import cz.seltevex.sluzby.core.utils.BusProvider;

/** J21 favourite firms, J22 login, new account and forgotten password, J23 my account and firm editing. */
public class AccountTest extends BackendTestCase {

    /** A user who logged in before: credentials stored, token expired (the first secured call renews it). */
    private static void loggedIn(String email, String password) {
        // Only credentials are saved, not a token. favouritesListRemoveAndOpenDetail later asserts
        // isTokenValid, so that holds only after the screen's own request has logged in again.
        AccountManager.saveCredentials(email, password);
    }

    /** Hosts a library fragment in a plain support FragmentActivity, in a container R.id.container. */
    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity a = hosted(fragment).get();
        // Drains tasks queued on the main looper during creation, so the caller sees their effect.
        // Network answers may still be pending, which is why the tests also wait.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** As host, and returns the activity's controller at once. */
    private static ActivityController<FragmentActivity> hosted(Fragment fragment) {
        // setup() takes the activity through create, start and resume, so the container is set and
        // the fragment added to an already resumed activity.
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        FrameLayout container = new FrameLayout(c.get());
        // The id must be R.id.container, because ownFirmMenu and
        // accountLeftForAnotherAppStillOpensOwnFirm look up the fragment that replaces the account
        // in this container by that id.
        container.setId(R.id.container);
        c.get().setContentView(container);
        // commitNow attaches the fragment synchronously, so its view exists when this returns. A
        // plain commit would leave it pending.
        c.get().getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitNow();
        return c;
    }

    /** Takes the device offline; returns the network to restore. */
    private static NetworkInfo setOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so a test can restore it with setActiveNetworkInfo. With
        // null, the app sees no active network.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        return online;
    }

    private static boolean formLoaded(Activity form) {
        ViewGroup c = (ViewGroup) form.findViewById(R.id.formContainer);
        // A server form counts as loaded once its container holds at least one view. A missing
        // container and an empty one both mean not yet.
        return c != null && c.getChildCount() > 0;
    }

    /** A public GET on the backend (plain HTTP, no app code), to see what the server stored. */
    private String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        // Statuses of 400 and above are read from the error stream, since getInputStream throws
        // for them. The body is still returned, so a contains check fails rather than erroring.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // J21 ---------------------------------------------------------------------------------------

    @Test
    public void favouritesListRemoveAndOpenDetail() {
        loggedIn("jan.novak@example.cz", "heslo123");
        FavoriteFirmsFragment f = FavoriteFirmsFragment.newInstance();
        host(f);
        ListView list = f.getListView();
        // This user has two favourites. The adapter is null until the first answer arrives, hence
        // the null check before the count.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, f.getView().findViewById(R.id.loadingView).getVisibility());
        // The list request needed a token, so a valid one here shows the screen renewed the
        // expired login set up by loggedIn.
        assertTrue(AccountManager.isTokenValid());

        // The list starts at the top, so child 0 is position 0.
        View row = list.getChildAt(0);
        assertEquals("Autoservis Dvořák s.r.o.", ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());
        row.findViewById(R.id.removeButton).performClick();
        // The remove button deletes on the server and drops the row from the adapter, taking the
        // count from 2 to 1.
        waitUntil(() -> list.getAdapter().getCount() == 1);

        // After the first firm is removed, position 0 holds the remaining firm, so the detail
        // intent must carry its id 104 and the from-favourite flag.
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(FirmDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(104, ((SearchResult) detail.getSerializableExtra("ARG_RESULT")).sluzbyId);
        assertTrue(detail.getBooleanExtra("ARG_IS_FROM_FAVORITE", false));

        // the server removed it: a new screen lists only the other firm
        FavoriteFirmsFragment again = FavoriteFirmsFragment.newInstance();
        host(again);
        waitUntil(() -> again.getListView().getAdapter() != null && again.getListView().getAdapter().getCount() == 1);
    }

    @Test
    public void favouriteRemovedAfterRotation() {
        loggedIn("jan.novak@example.cz", "heslo123");
        FavoriteFirmsFragment f = FavoriteFirmsFragment.newInstance();
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        // Unlike host, the fragment goes straight into the activity's content view, with no custom
        // container id.
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        waitUntil(() -> f.getListView().getAdapter() != null && f.getListView().getChildCount() == 2);
        // recreate destroys and rebuilds the activity. The test keeps the reference f and expects
        // its list to refill and accept a removal afterwards.
        c.recreate();
        ListView list = f.getListView();
        waitUntil(() -> list.getChildCount() == 2);
        list.getChildAt(0).findViewById(R.id.removeButton).performClick();
        waitUntil(() -> list.getChildCount() == 1);
        // With the first of the two rows removed, the row left must be the second favourite.
        assertEquals("Elektro Horák", ((TextView) list.getChildAt(0).findViewById(R.id.nameTextView)).getText().toString());
    }

    @Test
    public void favouritesAskForLoginThenList() {
        FavoriteFirmsFragment f = FavoriteFirmsFragment.newInstance();
        FragmentActivity a = host(f);
        // With no credentials stored, the fragment shows its info panel with the sign-in text
        // instead of loading.
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.infoFrameLayout).getVisibility());
        assertEquals(a.getString(R.string.text_must_be_sing_in), ((TextView) f.getView().findViewById(R.id.infoTextView)).getText().toString());
        f.getView().findViewById(R.id.infoButton).performClick();
        Intent loginIntent = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        // The login activity is built from the captured intent, as the system would start it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.loginEditText)).setText("jan.novak@example.cz");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("heslo123");
        login.findViewById(R.id.btnSubmit).performClick();
        waitUntil(login::isFinishing);
        // Robolectric does not pass results between these activities by itself, so the login's
        // code and intent are handed to the host. The list then loading shows that the fragment
        // reacted to the result.
        shadowOf(a).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        waitUntil(() -> f.getListView().getAdapter() != null && f.getListView().getAdapter().getCount() == 2);
        assertEquals(View.GONE, f.getView().findViewById(R.id.infoFrameLayout).getVisibility());
    }

    @Test
    public void favouritesOfflineOfferRefresh() {
        loggedIn("jan.novak@example.cz", "heslo123");
        // The network is cut before the fragment is created, so its first load finds no
        // connection.
        NetworkInfo online = setOffline();
        FavoriteFirmsFragment f = FavoriteFirmsFragment.newInstance();
        FragmentActivity a = host(f);
        assertEquals(a.getString(R.string.no_internet_connection), ((TextView) f.getView().findViewById(R.id.infoTextView)).getText().toString());
        // back online, refresh loads the list
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online);
        // The same info button that opened login in the signed-out case retries the load here.
        f.getView().findViewById(R.id.infoButton).performClick();
        waitUntil(() -> f.getListView().getAdapter() != null && f.getListView().getAdapter().getCount() == 2);
    }

    // J22 ---------------------------------------------------------------------------------------

    /** Collects the events the app posts on its bus. */
    public static class BusEvents {
        final List<BusProvider.BusEvent> events = new ArrayList<>();

        @Subscribe
        public void on(BusProvider.BusEvent e) {
            events.add(e);
        }
    }

    private static LoginActivity login(String email, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        // The flag marks the login as started for a result. loginStoresTokenAndReturnsResult
        // checks the result code and intent it then sets.
        intent.putExtra(LoginActivity.IS_ACTIVITY_FOR_RESULT_TAG, true);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) a.findViewById(R.id.loginEditText)).setText(email);
        ((EditText) a.findViewById(R.id.passwordEditText)).setText(password);
        // Submits at once. The request runs asynchronously, so callers wait for the activity to
        // finish or for a dialog.
        a.findViewById(R.id.btnSubmit).performClick();
        return a;
    }

    @Test
    public void loginStoresTokenAndReturnsResult() {
        BusEvents bus = new BusEvents();
        // Registered before login so the login event is caught. The finally block unregisters it
        // even when an assertion fails.
        BusProvider.getInstance().register(bus);
        try {
            LoginActivity a = login("jan.novak@example.cz", "heslo123");
            waitUntil(a::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            assertEquals(BusProvider.BusEvent.LOGIN_EVENT, shadowOf(a).getResultIntent().getSerializableExtra(LoginAccountFragment.LOGIN_EVENT_EXTRA));
            // Exactly one event: a second post of the login event would fail here.
            assertEquals(1, bus.events.size());
            assertTrue(AccountManager.isAnyUserLogedIn());
            assertTrue(AccountManager.isTokenValid());
            // The token id comes from the server's answer for this user.
            assertEquals(1, AccountManager.getToken().id);
        } finally {
            BusProvider.getInstance().unregister(bus);
        }
    }

    @Test
    public void wrongPasswordShowsError() {
        LoginActivity a = login("jan.novak@example.cz", "spatne");
        // A failed login shows a dialog instead of finishing the activity.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertFalse(a.isFinishing());
        assertFalse(AccountManager.isAnyUserLogedIn());
        // android.R.id.message is the message view of the platform alert dialog, which shows the
        // server's error text.
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Nesprávný e-mail nebo heslo.", message.getText().toString());
        // The loading indicator must be hidden again after the error.
        assertEquals(View.GONE, a.findViewById(R.id.loadingView).getVisibility());
    }

    @Test
    public void createAccountAndForgottenPasswordOpenServerForms() {
        // Built without the for-result flag, as a plain login screen.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.createAccountTextView).performClick();
        // Each link starts a FormActivity whose definition comes from the server, so the test
        // waits until fields appear.
        Activity create = startNext(a);
        assertTrue(create instanceof FormActivity);
        waitUntil(() -> formLoaded(create));
        a.findViewById(R.id.forgottenPasswordTextView).performClick();
        Activity password = startNext(a);
        assertTrue(password instanceof FormActivity);
        waitUntil(() -> formLoaded(password));
    }

    // J23 ---------------------------------------------------------------------------------------

    /** Opens the account of a user with one firm: the account swaps that firm's edit menu into the container. */
    private static FirmEditFragment ownFirmMenu() {
        loggedIn("jan.novak@example.cz", "heslo123");
        FragmentActivity a = host(AccountFragment.newInstance());
        // The account swaps itself for the edit menu in the same container. The wait therefore
        // polls the container for a FirmEditFragment that already has its adapter; checking the
        // type alone would return before the menu has loaded.
        waitUntil(() -> a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FirmEditFragment
                && ((FirmEditFragment) a.getSupportFragmentManager().findFragmentById(R.id.container)).getListAdapter() != null);
        return (FirmEditFragment) a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps row {@code position} of the firm edit menu and returns the intent it started. */
    private static Intent tap(FirmEditFragment menu, int position) {
        // A null view is enough for performItemClick to fire the item click listener at that
        // position. The shadow returns the next started intent, or null if none was started.
        menu.getListView().performItemClick(null, position, 0);
        return shadowOf(menu.getActivity()).getNextStartedActivity();
    }

    @Test
    public void accountOpensOwnFirmEditMenu() {
        FirmEditFragment menu = ownFirmMenu();
        assertEquals("Autoservis Dvořák s.r.o.", menu.getActivity().getTitle().toString());
        assertEquals("Jan Novák", AccountManager.getUserFullName());
        // five items, the language row, then the language menu
        assertEquals(7, menu.getListAdapter().getCount());
        // Every URL the menu passes on is built from this firm's detail URL.
        String firm = baseUrl() + "/firms/101";

        // Row 0 opens the basic form. The form activity is also built to show that its definition
        // URL really loads.
        Intent form = tap(menu, 0);
        assertEquals(FormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(firm + "/forms/basic", form.getStringExtra("FORM_DEFINION_URL_EXTRA"));
        Activity basic = Robolectric.buildActivity(FormActivity.class, form).setup().get();
        waitUntil(() -> formLoaded(basic));

        Intent description = tap(menu, 1);
        assertEquals(WysiwygActivity.class.getName(), description.getComponent().getClassName());
        assertEquals(firm + "/description", description.getStringExtra("SUBMIT_URL_EXTRA"));
        Intent images = tap(menu, 2);
        assertEquals(ImageSetActivity.class.getName(), images.getComponent().getClassName());
        assertEquals(firm + "/images", images.getStringExtra(ImageSetFragment.URL_EXTRA_KEY));
        // ARG_IS_OWNER marks the detail as the owner's view, and the built detail must then hide
        // the rate button.
        Intent detail = tap(menu, 3);
        assertEquals(FirmDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getBooleanExtra("ARG_IS_OWNER", false));
        assertEquals(firm, ((SearchResult) detail.getSerializableExtra("ARG_RESULT")).detailUrl);
        Activity owner = Robolectric.buildActivity(FirmDetailActivity.class, detail).setup().get();
        TextView name = (TextView) owner.findViewById(R.id.detailNameTextView);
        // contentEquals is used because getText returns a CharSequence that need not be a String.
        waitUntil(() -> "Autoservis Dvořák s.r.o.".contentEquals(name.getText()));
        assertEquals(View.GONE, owner.findViewById(R.id.detailRateButton).getVisibility());
        Intent jobs = tap(menu, 4);
        assertEquals(JobActivity.class.getName(), jobs.getComponent().getClassName());
        assertEquals(firm + "/commissions", jobs.getStringExtra(JobActivity.COMMISSION_URL));
        // The firm's job list lives in JobActivity's host container and must load this firm's two
        // commissions.
        JobListFragment firmJobs = (JobListFragment) Robolectric.buildActivity(JobActivity.class, jobs).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.fragmentHostContainer);
        waitUntil(() -> firmJobs.getListAdapter() != null && firmJobs.getListAdapter().getCount() == 2);
        // Row 5, the language row, is skipped. Row 6 opens the firm's web page, titled with the
        // firm name.
        Intent web = tap(menu, 6);
        assertEquals(SearchResultWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("Autoservis Dvořák s.r.o.", web.getStringExtra(SearchResultWebViewActivity.WEB_TITLE_EXTRA));
        SearchResultWebViewActivity page = Robolectric.buildActivity(SearchResultWebViewActivity.class, web).setup().get();
        // The WebView shadow's last loaded URL shows which page the activity opened during setup.
        assertEquals(firm + "/web", shadowOf((WebView) page.findViewById(R.id.searchResultWebView)).getLastLoadedUrl());
    }

    @Test
    public void firmEditMenuKeepsItsLanguageRowWhenScrolled() {
        ListView list = ownFirmMenu().getListView();
        // Measured and laid out at 480 by 100 pixels so the list creates only a few rows. Without
        // a layout it has no children and nothing to reuse.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100); // a list two rows high: rows that scroll off are reused for the next ones
        // Scrolls 40 pixels at a time until position 5, the language row, is on screen. By then
        // the adapter may be handed views of other rows to reuse for it.
        while (list.getLastVisiblePosition() < 5) {
            list.scrollListBy(40);
        }
        // The child index is the position minus the first visible one; for example, first visible
        // 4 gives child 1. That row must still hold its spinner.
        assertNotNull(list.getChildAt(5 - list.getFirstVisiblePosition()).findViewById(R.id.spinner));
    }

    @Test
    public void accountWithSeveralFirmsOpensFirmEditActivity() {
        loggedIn("eva.svobodova@example.cz", "tajne456");
        AccountFragment account = AccountFragment.newInstance();
        FragmentActivity a = host(account);
        LinearLayout firms = (LinearLayout) account.getView().findViewById(R.id.myFirmsLinearLayout);
        // With more than one firm, the account lists them as rows instead of switching to an edit
        // menu. This user has two.
        waitUntil(() -> firms.getChildCount() == 2);
        assertEquals(View.GONE, account.getView().findViewById(R.id.loadingView).getVisibility());
        assertEquals("Restaurace U Zlatého lva", ((TextView) firms.getChildAt(1)).getText().toString());
        // Clicking the second firm's row opens FirmEditActivity for that firm.
        firms.getChildAt(1).performClick();
        Activity edit = startNext(a);
        assertTrue(edit instanceof FirmEditActivity);
        assertEquals("Restaurace U Zlatého lva", edit.getTitle().toString());
        // The firm id extra must be that firm's id, 105. The 0 default would show a missing extra.
        assertEquals(105, edit.getIntent().getIntExtra(FirmEditActivity.FIRM_ID_EXTRA, 0));
        FirmEditFragment menu = (FirmEditFragment) ((FirmEditActivity) edit).getSupportFragmentManager().findFragmentById(R.id.fragmentHostContainer);
        // The edit activity hosts the same seven-row menu in its own container.
        waitUntil(() -> menu.getListAdapter() != null && menu.getListAdapter().getCount() == 7);
    }

    @Test
    public void accountInLastFirmModeWithoutFirmsShowsEmptyList() {
        loggedIn("petr.maly@example.cz", "heslo789");
        // The true argument selects the mode under test. With no firms, loading must still end
        // with the indicator hidden and the list empty.
        AccountFragment account = AccountFragment.newInstance(true);
        host(account);
        waitUntil(() -> account.getView().findViewById(R.id.loadingView).getVisibility() == View.GONE);
        assertEquals(0, ((LinearLayout) account.getView().findViewById(R.id.myFirmsLinearLayout)).getChildCount());
    }

    @Test
    public void accountLeftForAnotherAppStillOpensOwnFirm() {
        loggedIn("jan.novak@example.cz", "heslo123");
        ActivityController<FragmentActivity> c = hosted(AccountFragment.newInstance());
        // The activity is paused, its state saved and stopped before the firm data arrives. The
        // swap to the edit menu therefore comes after state is saved, when the support library
        // rejects a plain fragment commit, and the test requires the menu to appear anyway.
        c.pause().saveInstanceState(new Bundle()).stop();
        waitUntil(() -> c.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof FirmEditFragment);
    }

    @Test
    public void accountWithoutLoginShowsUnauthorized() {
        AccountFragment account = AccountFragment.newInstance();
        FragmentActivity a = host(account);
        TextView empty = (TextView) account.getView().findViewById(android.R.id.empty);
        // Without credentials, the account load ends as unauthorized, and that message shows in
        // the list's empty view.
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.error_unauthorized), empty.getText().toString());
        assertEquals(View.GONE, account.getView().findViewById(R.id.loadingView).getVisibility());
    }

    @Test
    public void descriptionEditorSavesByPut() throws Exception {
        Intent description = tap(ownFirmMenu(), 1);
        WysiwygActivity editor = Robolectric.buildActivity(WysiwygActivity.class, description).setup().get();
        WebView webView = (WebView) editor.findViewById(R.id.webView);
        // The editor loads its page asynchronously, so the test waits for any URL before checking
        // which one.
        waitUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        assertEquals(baseUrl() + "/firms/101/description/editor", shadowOf(webView).getLastLoadedUrl());
        // the WebView (host) finishes the page, then runs the save script, whose alert carries the text
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        // Submit loads a javascript: URL that alerts the editor's content. Robolectric runs no
        // JavaScript, so the test checks that URL and calls onJsAlert itself with the text the
        // page would return.
        editor.findViewById(R.id.submitButton).performClick();
        assertEquals("javascript:alert(getWysiwygContent())", shadowOf(webView).getLastLoadedUrl());
        // The JsResult callback does nothing. The editor takes the alert message as the new
        // description and sends it to the server.
        shadowOf(webView).getWebChromeClient().onJsAlert(webView, description.getStringExtra("WYSIWYG_URL_EXTRA"),
                "<p>Nový popis dílny</p>", new JsResult(result -> { }));
        waitUntil(editor::isFinishing);
        // The public firm detail, read straight from the server, must now contain the new HTML.
        assertTrue(get("/firms/101").contains("<p>Nový popis dílny</p>"));
    }

    @Test
    public void imageSetListsAddsAndDeletes() {
        Intent images = tap(ownFirmMenu(), 2);
        ImageSetActivity a = Robolectric.buildActivity(ImageSetActivity.class, images).setup().get();
        GridView grid = (GridView) a.findViewById(R.id.gridview);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

        // The add button opens a server form for the image set, checked by its definition URL.
        a.findViewById(R.id.fab).performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(FormActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(baseUrl() + "/firms/101/images/form", add.getStringExtra("FORM_DEFINION_URL_EXTRA"));

        // Each delete hits the first cell. After the first removal, the second image has moved up
        // to child 0.
        grid.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        waitUntil(() -> grid.getAdapter().getCount() == 1);
        grid.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        waitUntil(() -> grid.getAdapter().getCount() == 0);
        // the server removed both: the set opened again is empty
        GridView again = (GridView) Robolectric.buildActivity(ImageSetActivity.class, images).setup().get().findViewById(R.id.gridview);
        waitUntil(() -> again.getAdapter() != null && again.getAdapter().getCount() == 0);
    }

    @Test
    public void imageSetDeletesTwoImagesTappedOneAfterTheOther() throws Exception {
        ImageSetActivity a = Robolectric.buildActivity(ImageSetActivity.class, tap(ownFirmMenu(), 2)).setup().get();
        GridView grid = (GridView) a.findViewById(R.id.gridview);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

        grid.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        // the second is tapped while the first delete's answer still waits
        while (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(20);
        // The first image is not yet gone from the grid, so child 1 is still the second image.
        grid.getChildAt(1).findViewById(R.id.deleteButton).performClick();
        waitUntil(() -> grid.getAdapter().getCount() == 0);
    }

    @Test
    public void imageSetNotLoadedIgnoresAdd() {
        Intent images = tap(ownFirmMenu(), 2);
        // The server is stopped after the menu is open, so the image set's own load fails and the
        // set is never loaded.
        server.stop();
        ImageSetActivity a = Robolectric.buildActivity(ImageSetActivity.class, images).setup().get();
        a.findViewById(R.id.fab).performClick();
        // The add button must start nothing here.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
