/*
 * Drives the screens through the REST backend's failure paths and checks what the user is shown.
 * It covers the empty-view text of a form or search screen, the update dialog with its store link,
 * and the per-field errors of a submitted form. Each test builds real activities with Robolectric
 * against the test backend. Failures are provoked through the URL opened and through the system
 * properties backend.minAppVersion and sluzby.api.url. A search started by search() is kept in
 * results so that cleanUp can end it.
 */
package cz.seltevex.sluzby.core.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cz.seltevex.sluzby.BackendTestCase;
import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.activities.LoginActivity;
import cz.seltevex.sluzby.core.activities.SearchResultActivity;
import cz.seltevex.sluzby.core.form.FormActivity;
import cz.seltevex.sluzby.core.service.SearchResultService;

/** The REST error paths as the screens meet them: no connection, 401, 403 (new app version), 404, 422. */
public class RestErrorTest extends BackendTestCase {

    /**
     * Controller of the last search screen, kept so cleanUp can pause, stop and destroy it; null
     * when the test ran no search.
     */
    private ActivityController<SearchResultActivity> results;

    @After
    public void cleanUp() {
        // The minimum version is cleared after every test, so only oldAppVersionAsksForTheUpdate
        // runs with it set.
        System.clearProperty("backend.minAppVersion");
        if (results != null) {
            // Taking the controller through pause, stop and destroy ends the search activity's
            // lifecycle before the next test starts.
            results.pause().stop().destroy();
        }
    }

    /** Runs a fulltext search for "servis" as the suggestion screen starts it. */
    private SearchResultActivity search() {
        // Any results stored by an earlier search are deleted before this one starts.
        SearchResultClient.getInstance().deleteSearchResults();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                .putExtra("what", "servis").putExtra("or", true);
        // setup() takes the activity through create, start and resume. runStartedService then runs
        // the SearchResultService the activity started, so by the return the search has finished
        // or failed.
        results = Robolectric.buildActivity(SearchResultActivity.class, intent).setup();
        runStartedService(SearchResultService.class);
        return results.get();
    }

    /**
     * Opens the form screen for a form-definition URL and returns it only once the loading view is
     * gone, whether the load succeeded or failed, so callers can read the result at once.
     */
    private static FormActivity openForm(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FormActivity.class)
                .putExtra(FormActivity.FORM_DEFINION_URL_EXTRA, url);
        FormActivity a = Robolectric.buildActivity(FormActivity.class, intent).setup().get();
        waitUntil(() -> a.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        return a;
    }

    /**
     * Text of the activity's android.R.id.empty view, where these screens put the reason a load
     * failed.
     */
    private static String emptyText(Activity a) {
        return ((TextView) a.findViewById(android.R.id.empty)).getText().toString();
    }

    @Test
    public void failedLoadsTellWhy() {
        // No form exists at /forms/none, so the empty view gets the not-found text.
        FormActivity missing = openForm(baseUrl() + "/forms/none");
        assertEquals(missing.getString(R.string.error_not_found), emptyText(missing));
        // The firm's basic form is secured and this test has not logged in, so the load ends with
        // the unauthorized text.
        FormActivity secured = openForm(baseUrl() + "/firms/101/forms/basic");
        assertEquals(secured.getString(R.string.error_unauthorized), emptyText(secured));

        // The .invalid top-level domain is reserved and never resolves, so the search cannot
        // connect and the screen shows the no-connection text.
        System.setProperty("sluzby.api.url", "http://backend.invalid/v2");
        SearchResultActivity offline = search();
        assertEquals(offline.getString(R.string.error_no_connection), emptyText(offline));
    }

    @Test
    public void oldAppVersionAsksForTheUpdate() {
        // With a minimum app version of 3 set, the search is answered with the new-version error
        // and the screen raises the update dialog.
        System.setProperty("backend.minAppVersion", "3");
        SearchResultActivity a = search();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog must not be cancelable, so back or a tap outside cannot close it.
        assertFalse(shadowOf((Dialog) dialog).isCancelable());
        assertEquals(a.getString(R.string.error_old_app), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button starts a store intent for the app's own package from the search
        // activity.
        assertEquals("market://details?id=cz.seltevex.sluzbycz", shadowOf(a).getNextStartedActivity().getDataString());

        // the login shows the error itself and opens the store from the application context
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Submitting the login meets the same version error. Waiting until the latest dialog
        // differs from the search's dialog makes sure the login's own dialog is the one clicked
        // next.
        login.findViewById(R.id.btnSubmit).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The store is started from the application context, so the intent is read from the
        // application's shadow, not the login activity's.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=cz.seltevex.sluzbycz", store.getDataString());
        // An activity started from a non-activity context needs FLAG_ACTIVITY_NEW_TASK; the mask
        // is non-zero only when that bit is set.
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * Collects into found, depth first and in child order, every view under root that is an
     * instance of type, and returns found. The children of a matching view are not searched. The
     * tests pick views by index in this order, so fields.get(1) is the second EditText met in the
     * layout.
     */
    private static <V extends View> List<V> find(View root, Class<V> type, List<V> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                find(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    @Test
    public void serverViolationsMarkTheirFields() {
        FormActivity a = openForm(baseUrl() + "/firms/101/contact/form");
        View form = a.findViewById(R.id.formContainer);
        List<EditText> fields = find(form, EditText.class, new ArrayList<>());
        // Fields 0, 1 and 3 are filled and field 2 is left empty. Field 1 gets an address without
        // an at sign, which the asserts below expect the server to reject.
        fields.get(0).setText("Jana Nová");
        fields.get(1).setText("jana-bez-zavinace");
        fields.get(3).setText("Dobrý den, máte volný termín?");
        find(form, SwitchCompat.class, new ArrayList<>()).get(0).setChecked(true);
        List<Button> buttons = find(form, Button.class, new ArrayList<>());
        // The last button in the form is taken as the submit button.
        buttons.get(buttons.size() - 1).performClick();

        TextView summary = (TextView) a.findViewById(R.id.errorTextView);
        // The summary appears only once the server's 422 answer has been handled, so the test
        // waits for it to become visible.
        waitUntil(() -> summary.getVisibility() == View.VISIBLE);
        // The summary ends with the label of the rejected field, here the e-mail field.
        assertTrue(summary.getText().toString().endsWith(" E-mail"));
        // The second TextInputLayout in layout order matches the e-mail field and carries the
        // server's message for it.
        assertEquals("Neplatná e-mailová adresa.", find(form, TextInputLayout.class, new ArrayList<>()).get(1).getError().toString());
    }
}
