/*
 * Exercises the firm detail screen and the screens reached from it against the test backend: entry
 * through the firm app's bottom menu, direct starts as from favourites, ratings, per-account
 * favourites, the ARES data screen, firm login for editing and the result browser pager.
 * waitForDetail is the shared gate, treating visible detail content with a non-empty phone text as
 * the sign that the firm's data has arrived. openFirm sends only an id with hasBasicData false, so
 * the screen has to load everything itself. Sub-screens are reached either through startNext or by
 * rebuilding a recorded next Intent with Robolectric.
 */
package cz.seltevex.sluzby.core.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorverex.autobuild.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import cz.seltevex.sluzby.BackendTestCase;
import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.activities.FirmDetailActivity;
import cz.seltevex.sluzby.core.activities.FirmEditActivity;
import cz.seltevex.sluzby.core.activities.SearchResultBrowserActivity;
import cz.seltevex.sluzby.core.form.FormActivity;
import cz.seltevex.sluzby.core.model.SearchResult;
import cz.seltevex.sluzby.core.utils.AccountManager;
import cz.seltevex.sluzby.smartfilip.activity.BottomMenuActivity;
import cz.seltevex.sluzby.smartfilip.fragments.FirmDetailFragment;
import cz.seltevex.sluzby.smartfilip.service.MenuConfigSyncService;

/** J15: the firm detail (from the firm app's about item, the favourites' intent and the result browser) and its sub-screens. */
public class FirmDetailTest extends BackendTestCase {

    private static TextView text(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    private static Activity waitForDetail(Activity a) {
        // Visibility alone could come before the data is bound; a non-empty phone text shows the
        // firm's fields have been filled in.
        waitUntil(() -> a.findViewById(R.id.detailContentView).getVisibility() == View.VISIBLE
                && text(a, R.id.detailPhoneTextView).getText().length() > 0);
        return a;
    }

    /** FirmDetailActivity as the favourites list starts it: only id and name are known. */
    private static Activity openFirm(int id) {
        // Only sluzbyId is set and hasBasicData is false, so the screen cannot show anything until
        // it loads the firm from the backend.
        SearchResult firm = new SearchResult();
        firm.sluzbyId = id;
        firm.hasBasicData = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirmDetailActivity.class)
                .putExtra("ARG_RESULT", firm).putExtra("ARG_IS_FROM_FAVORITE", true);
        return waitForDetail(Robolectric.buildActivity(FirmDetailActivity.class, intent).setup().get());
    }

    @Test
    public void aboutItemShowsFirmDetailAndItsRatings() {
        MainActivity entry = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) entry.findViewById(R.id.firmIdEditText)).setText("101");
        entry.findViewById(R.id.firmOpenButton).performClick();
        // Runs the MenuConfigSyncService that the open button started, so the bottom menu activity
        // starts after the menu configuration has been synced.
        runStartedService(MenuConfigSyncService.class);
        BottomMenuActivity menu = (BottomMenuActivity) startNext(entry);
        ((BottomNavigationView) menu.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.bottom_menu_more);
        shadowOf(Looper.getMainLooper()).idle();
        ListView more = (ListView) menu.findViewById(android.R.id.list);
        // Clicks the last row of the More list, which this test treats as the about item.
        more.performItemClick(null, more.getCount() - 1, 0);

        Activity about = waitForDetail(startNext(menu));
        assertTrue(((android.support.v4.app.FragmentActivity) about).getSupportFragmentManager().findFragmentById(
                cz.seltevex.sluzby.smartfilip.R.id.menu_content) instanceof FirmDetailFragment);
        assertEquals("Autoservis Dvořák s.r.o.", text(about, R.id.detailNameTextView).getText().toString());
        assertEquals("+420 602 111 222", text(about, R.id.detailPhoneTextView).getText().toString());
        assertTrue(text(about, R.id.detailIcTextView).getText().toString().contains("27074358"));

        about.findViewById(R.id.detailRatingsCountTextView).performClick();
        Activity ratings = startNext(about);
        ListView list = (ListView) ratings.findViewById(android.R.id.list);
        // The adapter count includes the footer, so two ratings give a count of 3. The row at
        // position 1 is built straight through the adapter, without any layout pass.
        assertEquals(2 + 1, list.getAdapter().getCount()); // two ratings and the "new rating" footer
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Lucie M.", ((TextView) row.findViewById(R.id.ratingAuthorTextView)).getText().toString());

        ratings.findViewById(R.id.btnSubmit).performClick();
        // Only the Intent is checked: it must target FormActivity with firm 101's ratings form
        // URL.
        Intent form = shadowOf(ratings).getNextStartedActivity();
        assertEquals(FormActivity.class.getName(), form.getComponent().getClassName());
        assertTrue(form.getStringExtra(FormActivity.FORM_DEFINION_URL_EXTRA).endsWith("/firms/101/ratings/form"));
    }

    @Test
    public void newRatingIsStoredAndShown() {
        Activity a = openFirm(103);
        // Firm 103 starts with no ratings. The form items are found by view tags equal to their
        // names, and the test waits until the text item exists.
        assertEquals(a.getString(R.string.detail_ratings_count, 0), text(a, R.id.detailRatingsCountTextView).getText().toString());
        a.findViewById(R.id.detailRateButton).performClick();
        Activity form = startNext(a);
        ViewGroup items = (ViewGroup) form.findViewById(R.id.formContainer);
        waitUntil(() -> items.findViewWithTag("text") != null);
        ((TextInputLayout) items.findViewWithTag("name")).getEditText().setText("Jana");
        ((TextInputLayout) items.findViewWithTag("email")).getEditText().setText("jana@example.cz");
        ((TextInputLayout) items.findViewWithTag("text")).getEditText().setText("Vše v pořádku.");
        // Clicks the container's last child as the send control, then waits for the answer dialog
        // to show.
        items.getChildAt(items.getChildCount() - 1).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // Reopening the firm loads it from the backend again, so the count of 1 proves the rating
        // was stored.
        Activity again = openFirm(103);
        assertEquals(a.getString(R.string.detail_ratings_count, 1), text(again, R.id.detailRatingsCountTextView).getText().toString());
    }

    @Test
    public void favouriteNeedsLoginThenChangesPerAccount() {
        Activity a = openFirm(104);
        Button favourite = (Button) a.findViewById(R.id.detailFavoriteButton);
        // With no account saved, the favourite button shows a dialog, and its positive button
        // starts LoginActivity.
        favourite.performClick();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cz.seltevex.sluzby.core.activities.LoginActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Jan Novák has 104 among his favourites: the detail says so, and removing it sticks.
        AccountManager.saveCredentials("jan.novak@example.cz", "heslo123");
        Button button = (Button) openFirm(104).findViewById(R.id.detailFavoriteButton);
        String add = a.getString(R.string.detail_add_favorite), remove = a.getString(R.string.detail_remove_favorite);
        assertEquals(remove, button.getText().toString());
        button.performClick();
        // The wait needs both an enabled button and the new label, so it passes only after the
        // change has finished. Reopening firm 104 then shows that the removal was stored for the
        // account.
        waitUntil(() -> button.isEnabled() && button.getText().toString().equals(add));
        assertEquals(add, ((Button) openFirm(104).findViewById(R.id.detailFavoriteButton)).getText().toString());
        // Adding the firm back returns 104 to this account's favourites, the state the test
        // started from.
        button.performClick();
        waitUntil(() -> button.isEnabled() && button.getText().toString().equals(remove));
    }

    @Test
    public void aresDataOrEmptyWhenRegisterHasNoRecord() {
        Activity a = openFirm(101);
        a.findViewById(R.id.detailAresButton).performClick();
        Activity ares = startNext(a);
        // For firm 101 the ARES data view becomes visible with at least two children under root.
        waitUntil(() -> ares.findViewById(R.id.data).getVisibility() == View.VISIBLE);
        assertTrue(((ViewGroup) ares.findViewById(R.id.root)).getChildCount() >= 2);

        // Copies the ARES Intent and replaces its id with an identification number that has no
        // record, so the rebuilt screen must show its empty view.
        Intent unknown = new Intent(ares.getIntent()).putExtra("id", "11111111");
        Activity none = Robolectric.buildActivity(FirmDetailActivity.class, unknown).setup().get();
        waitUntil(() -> none.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aresDataOrEmptyStayAfterRotation() {
        Activity a = openFirm(101);
        a.findViewById(R.id.detailAresButton).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        ActivityController<FirmDetailActivity> ares = Robolectric.buildActivity(FirmDetailActivity.class, intent).setup();
        waitUntil(() -> ares.get().findViewById(R.id.data).getVisibility() == View.VISIBLE);
        ares.recreate();
        // Checked without waiting, so the loaded data has to be visible straight after recreation.
        // The empty case below waits again after recreate.
        assertEquals(View.VISIBLE, ares.get().findViewById(R.id.data).getVisibility());
        assertTrue(((ViewGroup) ares.get().findViewById(R.id.root)).getChildCount() >= 2);

        // putExtra changes the recorded Intent itself before it is used to build the second
        // screen.
        ActivityController<FirmDetailActivity> none = Robolectric.buildActivity(FirmDetailActivity.class, intent.putExtra("id", "11111111")).setup();
        waitUntil(() -> none.get().findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
        none.recreate();
        waitUntil(() -> none.get().findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void firmLoginUnlocksEditingOrShowsWrongPassword() {
        Activity a = openFirm(102);
        // Edit records a login Intent, which is rebuilt here in a FirmDetailActivity, so what that
        // screen shows depends only on the Intent's extras.
        a.findViewById(R.id.detailEditButton).performClick();
        Intent loginIntent = shadowOf(a).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(FirmDetailActivity.class, loginIntent).setup().get();
        // Confirming the forgot-password dialog sends the password and shows the support view
        // along with the server's reply.
        login.findViewById(R.id.forgotPassword).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> login.findViewById(R.id.sluzbySupportView).getVisibility() == View.VISIBLE);
        assertTrue(text(login, R.id.responseTextView).getText().toString().startsWith("Heslo bylo odesláno na "));

        EditText password = (EditText) login.findViewById(R.id.passwordEditText);
        password.setText("spatne");
        login.findViewById(R.id.submitButton).performClick();
        waitUntil(() -> password.getError() != null);
        // A wrong password comes back as an error on the password field, and the login screen
        // stays open.
        assertEquals("Nesprávné heslo.", password.getError().toString());

        password.setText("bella102");
        login.findViewById(R.id.submitButton).performClick();
        // The right password finishes the login screen with a result whose detail_edit_url carries
        // the firm's edit-menu key.
        waitUntil(login::isFinishing);
        Intent result = shadowOf(login).getResultIntent();
        assertTrue(result.getStringExtra("detail_edit_url").contains("/firms/102/edit-menu?key="));

        // Hands the login result back to the detail, which then starts FirmEditActivity with the
        // same URL.
        shadowOf(a).receiveResult(loginIntent, Activity.RESULT_OK, result);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(FirmEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(result.getStringExtra("detail_edit_url"), edit.getStringExtra(FirmEditActivity.FIMR_LANGUAGE_URL_EXTRA));
    }

    @Test
    public void browserShowsTheChosenResult() {
        ArrayList<SearchResult> data = new ArrayList<>();
        // Both results carry only ids, so each page of the pager has to load its own firm.
        for (int id : new int[]{101, 102}) {
            SearchResult r = new SearchResult();
            r.sluzbyId = id;
            r.hasBasicData = false;
            data.add(r);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultBrowserActivity.class)
                .putExtra("data", data).putExtra("pos", 1);
        SearchResultBrowserActivity a = Robolectric.buildActivity(SearchResultBrowserActivity.class, intent).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) a.findViewById(R.id.searchResultViewPager);
        assertEquals(1, pager.getCurrentItem());
        // FragmentPagerAdapter tags its fragments as "android:switcher:" plus the pager's view id
        // and the position, so this finds the page at position 1.
        View page = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.searchResultViewPager + ":1").getView();
        TextView name = (TextView) page.findViewById(R.id.detailNameTextView);
        waitUntil(() -> "Kadeřnictví Bella".equals(name.getText().toString()));

        // Moving the pager back to position 0 shows that the first firm's page loads its own data
        // as well.
        pager.setCurrentItem(0); // swiped back to the first firm
        View first = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.searchResultViewPager + ":0").getView();
        TextView firstName = (TextView) first.findViewById(R.id.detailNameTextView);
        waitUntil(() -> "Autoservis Dvořák s.r.o.".equals(firstName.getText().toString()));
    }
}
