/*
 * Exercises the job screens against the test backend: the paged job list, its filter screen with
 * suggestions and a stored filter, and the job detail, whose contact is unlocked by a server form
 * or by logging in. Helpers build JobActivity, take its JobListFragment from the host container
 * and wait for a given job count. They also make the scroll listener calls that trigger paging and
 * read a row's status by building its view. Results of started activities are handed back by hand
 * with receiveResult, and find walks a view tree to reach form fields that have no known ids.
 */
package cz.seltevex.sluzby.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Predicate;

import cz.seltevex.sluzby.BackendTestCase;
import cz.seltevex.sluzby.core.activities.JobActivity;
import cz.seltevex.sluzby.core.activities.JobDetailActivity;
import cz.seltevex.sluzby.core.activities.JobFilterActivity;
import cz.seltevex.sluzby.core.activities.LoginActivity;
import cz.seltevex.sluzby.core.activities.SearchSuggestActivity;
import cz.seltevex.sluzby.core.form.FormActivity;
import cz.seltevex.sluzby.core.fragments.JobListFragment;
import cz.seltevex.sluzby.core.model.Job;
import cz.seltevex.sluzby.core.model.dao.Category;
import cz.seltevex.sluzby.core.model.dao.Locality;

/** J24: the job list, its filter and the job detail with the contact. */
public class JobsTest extends BackendTestCase {

    private static JobActivity jobs(Intent intent) {
        return Robolectric.buildActivity(JobActivity.class, intent).setup().get();
    }

    private static JobListFragment list(Activity a) {
        // setup() in jobs has already attached the fragment, so it can be fetched from the host
        // container straight away.
        return (JobListFragment) ((JobActivity) a).getSupportFragmentManager().findFragmentById(R.id.fragmentHostContainer);
    }

    /** Waits until the list has {@code count} jobs and returns the list view. */
    private static ListView shows(JobListFragment f, int count) {
        // Both the fragment's jobList and the adapter count are checked, so the wait ends only
        // once the data and what the adapter reports agree.
        waitUntil(() -> f.getListAdapter() != null && f.jobList.size() == count && f.getListAdapter().getCount() == count);
        return f.getListView();
    }

    /** The user scrolls to the end of the list (the list view reports it to its scroll listener). */
    private static void scrollToEnd(JobListFragment f, ListView list) {
        // Reports the last three of N rows as visible; for example, 5 rows gives first visible 2,
        // three visible and 5 in total, which is the end of the list. The idle state that follows
        // is the step the tests expect to start the next page.
        f.onScroll(list, list.getAdapter().getCount() - 3, 3, list.getAdapter().getCount());
        f.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static String status(ListView list, int position) {
        // Builds a fresh row for the position, with no view to reuse, so rows beyond the screen
        // can be read too.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.statusTextView)).getText().toString();
    }

    @Test
    public void listPagesWithActiveAndInactiveJobs() {
        // Opened without filter extras. The first page holds five jobs, the first active and the
        // last inactive.
        JobActivity a = jobs(new Intent(RuntimeEnvironment.getApplication(), JobActivity.class));
        JobListFragment f = list(a);
        ListView list = shows(f, 5);
        assertEquals(a.getString(R.string.job_is_active), status(list, 0));
        assertEquals(a.getString(R.string.job_is_not_active), status(list, 4));
        assertEquals("Instalatér, Praha", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.categoryTextView)).getText().toString());

        // the user scrolls to the end: the list loads the next page
        scrollToEnd(f, list);
        // The next page adds five more, giving ten.
        shows(f, 10);
    }

    @Test
    public void filterByCategoryAndLocality() {
        JobActivity a = jobs(new Intent(RuntimeEnvironment.getApplication(), JobActivity.class));
        JobListFragment f = list(a);
        shows(f, 5);
        // The filter menu item starts JobFilterActivity, which is built from the captured intent.
        shadowOf(a).clickMenuItem(R.id.action_filter);
        Intent filterIntent = shadowOf(a).getNextStartedActivity();
        JobFilterActivity filter = Robolectric.buildActivity(JobFilterActivity.class, filterIntent).setup().get();

        // category and locality come from the suggestion screen in jobs mode (its result supplied as the host would)
        filter.findViewById(R.id.categoryFilterTextView).performClick();
        Intent suggest = shadowOf(filter).getNextStartedActivity();
        assertEquals(SearchSuggestActivity.class.getName(), suggest.getComponent().getClassName());
        assertEquals("SUGGEST_JOBS", suggest.getStringExtra("SUGGEST_WHAT_TYPE"));
        Category category = new Category();
        category.setTitle("Instalatér");
        category.setValue("instalater");
        // The result is shaped as the suggestion screen would return it: the chosen Category
        // object and its display text.
        shadowOf(filter).receiveResult(suggest, Activity.RESULT_OK, suggestion(suggest, category, "Instalatér"));
        filter.findViewById(R.id.localityFilterTextView).performClick();
        suggest = shadowOf(filter).getNextStartedActivity();
        Locality locality = new Locality();
        locality.setTitle("Praha");
        locality.setValue("praha");
        shadowOf(filter).receiveResult(suggest, Activity.RESULT_OK, suggestion(suggest, locality, "Praha"));
        // The locality field shows the text returned with the suggestion.
        assertEquals("Praha", ((TextView) filter.findViewById(R.id.localityFilterTextView)).getText().toString());

        filter.findViewById(R.id.jobFilterButton).performClick();
        // The filter button finishes at once. Its result goes back to the job list, which reloads
        // with the filter applied.
        assertTrue(filter.isFinishing());
        shadowOf(a).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        ListView list = shows(f, 5);
        assertEquals("Oprava kapajícího kohoutku", ((Job) list.getAdapter().getItem(1)).title);
        // the next page keeps the filter: six plumber jobs in Prague
        scrollToEnd(f, list);
        shows(f, 6);
        assertEquals("Montáž sprchového koutu", ((Job) list.getAdapter().getItem(5)).title);

        // the filter is kept: the list opened again shows the same jobs
        JobListFragment again = list(jobs(new Intent(RuntimeEnvironment.getApplication(), JobActivity.class)));
        assertEquals("Oprava kapajícího kohoutku", ((Job) shows(again, 5).getAdapter().getItem(1)).title);
    }

    @Test
    public void defaultFilterShowsAllJobsAgain() {
        Category category = new Category();
        category.setTitle("Instalatér");
        category.setValue("instalater");
        // The filter is stored in advance through PrefManager, so the list opens already filtered.
        // The second argument is null.
        PrefManager.setCommissionFilter(category, null);
        JobActivity a = jobs(new Intent(RuntimeEnvironment.getApplication(), JobActivity.class));
        JobListFragment f = list(a);
        assertEquals("Oprava kapajícího kohoutku", ((Job) shows(f, 5).getAdapter().getItem(1)).title);

        shadowOf(a).clickMenuItem(R.id.action_filter);
        Intent filterIntent = shadowOf(a).getNextStartedActivity();
        JobFilterActivity filter = Robolectric.buildActivity(JobFilterActivity.class, filterIntent).setup().get();
        TextView categoryView = (TextView) filter.findViewById(R.id.categoryFilterTextView);
        // The filter screen shows the stored category.
        assertEquals("Instalatér", categoryView.getText().toString());
        // The default-filter menu item clears the category text to empty.
        shadowOf(filter).clickMenuItem(R.id.defaultFilter);
        assertEquals("", categoryView.getText().toString());
        filter.findViewById(R.id.jobFilterButton).performClick();
        shadowOf(a).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // After the reset, the second job differs from the filtered one, showing the unfiltered
        // first page again.
        waitUntil(() -> f.jobList.size() == 5 && "Revize elektroinstalace rodinného domu".equals(f.jobList.get(1).title));
    }

    @Test
    public void emptyFilteredListCanBeTouched() {
        Category category = new Category("Tesař");
        category.setValue("tesar");
        // The server has no jobs for this category, so the first load returns none.
        PrefManager.setCommissionFilter(category, null);
        JobListFragment f = list(jobs(new Intent(RuntimeEnvironment.getApplication(), JobActivity.class)));
        waitUntil(() -> f.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // A touch-scroll state change on the empty list must leave it empty.
        f.onScrollStateChanged(f.getListView(), AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        assertEquals(0, f.jobList.size());
    }

    private static Intent suggestion(Intent request, java.io.Serializable choice, String text) {
        // Copies the request intent so the result keeps its extras, then adds the chosen object
        // and its text under the two suggestion keys.
        Intent result = new Intent(request);
        result.putExtra("SUGGEST_RETURN_OBJECT_KEY", choice);
        result.putExtra("SUGGEST_RETURN_TEXT_KEY", text);
        return result;
    }

    /** Opens the detail of the job at {@code position} of the first page, as a tap on the list does. */
    private static JobDetailActivity detail(int position) {
        JobActivity a = jobs(new Intent(RuntimeEnvironment.getApplication(), JobActivity.class));
        JobListFragment f = list(a);
        // A click on the list row opens the detail, which is then started from the list's
        // activity.
        shows(f, 5).performItemClick(null, position, 0);
        return (JobDetailActivity) startNext(a);
    }

    @Test
    public void keyFormUnlocksContact() {
        JobDetailActivity d = detail(1);
        View getContact = d.findViewById(R.id.getContactButton);
        // The get-contact button appears once the detail has loaded. The contact stays hidden, and
        // login is offered as well.
        waitUntil(() -> getContact.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, d.findViewById(R.id.emailTextView).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.loginButton).getVisibility());

        getContact.performClick();
        Intent formIntent = shadowOf(d).getNextStartedActivity();
        assertEquals(FormActivity.class.getName(), formIntent.getComponent().getClassName());
        FormActivity form = Robolectric.buildActivity(FormActivity.class, formIntent).setup().get();
        ViewGroup fields = (ViewGroup) form.findViewById(R.id.formContainer);
        // Form fields are built at run time without known ids, so find picks the first EditText
        // and the first switch to fill.
        waitUntil(() -> fields.getChildCount() > 0);
        ((EditText) find(fields, v -> v instanceof EditText)).setText("zajemce@example.cz");
        ((SwitchCompat) find(fields, v -> v instanceof SwitchCompat)).setChecked(true);
        // CompoundButton is excluded because switches and checkboxes are Buttons too. The first
        // plain Button is the submit button.
        find(fields, v -> v instanceof Button && !(v instanceof CompoundButton)).performClick();
        // Submitting shows a confirmation dialog, and its positive button confirms.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(form::isFinishing);

        // Handing the form's result back makes the detail show the phone number and hide the
        // get-contact button.
        shadowOf(d).receiveResult(formIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        TextView phone = (TextView) d.findViewById(R.id.phoneTextView);
        waitUntil(() -> phone.getVisibility() == View.VISIBLE);
        assertEquals("+420 601 000 002", phone.getText().toString());
        assertEquals(View.GONE, getContact.getVisibility());
    }

    @Test
    public void loginShowsContactThatSendsMailOrDials() {
        JobDetailActivity d = detail(0);
        View loginButton = d.findViewById(R.id.loginButton);
        waitUntil(() -> loginButton.getVisibility() == View.VISIBLE);
        loginButton.performClick();
        Intent loginIntent = shadowOf(d).getNextStartedActivity();
        // The job detail marks its login intent with IS_JOB_LOGIN.
        assertTrue(loginIntent.getBooleanExtra("IS_JOB_LOGIN", false));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        // the job login offers the firm registration form instead of a personal account
        login.findViewById(R.id.createAccountTextView).performClick();
        assertEquals(baseUrl() + "/firms/form?params=internetCard", shadowOf(login).getNextStartedActivity().getStringExtra("FORM_DEFINION_URL_EXTRA"));
        ((EditText) login.findViewById(R.id.loginEditText)).setText("eva.svobodova@example.cz");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("tajne456");
        login.findViewById(R.id.btnSubmit).performClick();
        // A successful login finishes the activity, and its result is then handed to the detail by
        // hand.
        waitUntil(login::isFinishing);
        shadowOf(d).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        TextView email = (TextView) d.findViewById(R.id.emailTextView);
        waitUntil(() -> email.getVisibility() == View.VISIBLE);
        assertEquals("poptavka1@example.cz", email.getText().toString());
        assertEquals(View.GONE, d.findViewById(R.id.getContactButton).getVisibility());

        // Tapping the email starts a chooser that wraps the send intent in EXTRA_INTENT.
        email.performClick();
        Intent chooser = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("poptavka1@example.cz", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Tapping the phone opens the dialer with a tel: URI of the number as shown, spaces kept.
        d.findViewById(R.id.phoneTextView).performClick();
        Intent dial = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+420 601 000 001", dial.getData().toString());
    }

    /** First view under {@code root} (depth first) that {@code what} accepts. */
    private static View find(View root, Predicate<View> what) {
        // The root is tested before its children, so a matching ViewGroup is returned itself.
        // Children are searched in index order, and null means nothing in the tree matched.
        if (what.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), what);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
