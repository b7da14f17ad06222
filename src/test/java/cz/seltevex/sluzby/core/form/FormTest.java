/*
 * Drives FormActivity under Robolectric against the test backend's form URLs and checks how
 * server-defined forms are built, filled, validated, sent and kept across back presses and
 * recreation. The static helpers form a small pipeline: start builds the activity from an Intent
 * and waits until the topmost visible FormFragment holds a Form, step finds that fragment, type
 * and submit fill and send the form, and message and ok read and confirm the answer's dialog. Each
 * test opens its own activity. The only state the tests share is what the backend keeps and
 * Robolectric's latest-dialog record, which submit compares against.
 */
package cz.seltevex.sluzby.core.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

import cz.seltevex.sluzby.BackendTestCase;
import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.model.dao.Category;

/** J16: server forms in FormActivity, started with the Intent its callers send. */
public class FormTest extends BackendTestCase {

    /**
     * Returns the activity once its first form is built; tests that need to recreate the activity
     * use start for its controller instead.
     */
    static FormActivity open(String url) {
        return start(url).get();
    }

    /** Starts FormActivity as ContactAdapter does (URL and bar colours) and waits until the form is built. */
    static ActivityController<FormActivity> start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FormActivity.class);
        intent.putExtra(FormActivity.FORM_DEFINION_URL_EXTRA, url);
        intent.putExtra(FormActivity.STATUS_BAR_COLOR, 0xff303f9f);
        intent.putExtra(FormActivity.ACTION_BAR_COLOR, 0xff3f51b5);
        // The Intent is built on the application context, and Android requires
        // FLAG_ACTIVITY_NEW_TASK on activity starts from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setup() only creates, starts and resumes the activity; the form definition arrives
        // later, so the next line polls until the top step holds a Form.
        final ActivityController<FormActivity> c = Robolectric.buildActivity(FormActivity.class, intent).setup();
        waitUntil(() -> step(c.get()).getForm() != null);
        return c;
    }

    /** The form step on top (the last shown FormFragment). */
    static FormFragment step(FormActivity a) {
        // The loop overwrites top on every match, so the last non-hidden FormFragment in the
        // manager's order wins, and null is returned when there is none. After the first step of a
        // two-step form has been sent and then backed out of, only the first step is visible, so
        // that is the one returned.
        FormFragment top = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof FormFragment && !f.isHidden()) top = (FormFragment) f;
        }
        return top;
    }

    /**
     * The cast requires the named item to be a TextFormItem, which is why the integer item is
     * filled through IntegerFormItem directly.
     */
    static void type(Form form, String name, String text) {
        ((TextFormItem) form.getItem(name)).getEditText().setText(text);
    }

    /** Taps the submit button and waits for the answer's dialog. */
    static AlertDialog submit(Form form) {
        // Remembers the dialog shown before the click, so the wait below passes only for a new
        // dialog and not for one left from an earlier step. The cast on the return assumes the
        // answer dialog is an AlertDialog.
        Dialog before = ShadowDialog.getLatestDialog();
        form.getSubmitButton().performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the dialog's positive button. */
    static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click posts the dialog's callbacks to the main looper; idling runs them, so callers
        // can check isFinishing and the result right after ok returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static String error(FormActivity a) {
        // Returns null while the error view is hidden, so tests can wait for it to appear and
        // compare its text in a single call.
        TextView t = (TextView) step(a).getView().findViewById(R.id.errorTextView);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
    }

    /**
     * Fills every field of firm 101's contact form, ticks the consent item by clicking its view,
     * sends the form and follows the answer through to the activity's result.
     */
    @Test
    public void contactFormIsSentAndShowsTheServersMessage() throws Exception {
        FormActivity a = open(baseUrl() + "/firms/101/contact/form");
        Form form = step(a).getForm();
        assertEquals("Napište nám", a.getTitle().toString());
        type(form, "name", "Jan Novák");
        type(form, "email", "jan@example.cz");
        type(form, "text", "Dobrý den, máte volno v pondělí?");
        form.getItem("agree").getView().performClick();

        AlertDialog d = submit(form);
        assertTrue(message(d), message(d).startsWith("Zpráva pro firmu"));
        ok(d);

        // Confirming the answer finishes the activity with RESULT_OK. The raw JSON response
        // travels in the FORM_JSON_RESPONSE extra, and its message field is the text the dialog
        // showed.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JSONObject json = new JSONObject(shadowOf(a).getResultIntent().getStringExtra(FormFragment.FORM_JSON_RESPONSE));
        assertEquals(message(d), json.getString("message"));
    }

    @Test
    public void everyItemTypeIsBuiltAndSent() {
        FormActivity a = open(baseUrl() + "/dev/test-form");
        Form form = step(a).getForm();
        // The key set must match exactly, so any item added to or removed from the test form has
        // to be changed here as well.
        assertEquals(new HashSet<>(Arrays.asList("text", "textarea", "email", "password", "int", "float", "phone", "hidden",
                "checkbox", "select", "town", "color", "shade", "radio", "checkboxList", "service", "delivery", "payment", "category",
                "date", "gps", "imageList", "imageSingle", "image", "file", "webview", "html")), form.getItems().keySet());
        assertTrue(form.getItem("int") instanceof IntegerFormItem);
        assertTrue(form.getItem("float") instanceof FloatFormItem);
        assertTrue(form.getItem("shade") instanceof ColorChoiceItem);
        assertTrue(form.getItem("date") instanceof DateFormItem);
        assertTrue(form.getItem("gps") instanceof MapFormItem);
        assertTrue(form.getItem("imageList") instanceof ImageListFormItem);
        assertTrue(form.getItem("file") instanceof FileFormItem);
        assertTrue(form.getItem("service") instanceof SmartGroupedChoiceFormItem);
        assertTrue(form.getItem("category") instanceof CategoryFormItem);
        assertTrue(form.getItem("html") instanceof WysiwygFormItem);

        // a select's choices from its URL
        Spinner towns = ((SpinnerFormItem) form.getItem("town")).getSpinner();
        // The town select loads its choices from a URL after the form is built, so the test waits
        // for all three entries before reading the one at position 1.
        waitUntil(() -> towns.getCount() == 3);
        assertEquals("brno", ((ChoiceItem) towns.getItemAtPosition(1)).k);

        type(form, "text", "Ahoj");
        ((IntegerFormItem) form.getItem("int")).getEditText().setText("42");
        // the second and third row of the checkbox list
        ViewGroup rows = (ViewGroup) form.getItem("checkboxList").getView().findViewById(R.id.checkboxLinearLayout);
        // Child indexes are 0-based, so rows 1 and 2 are the second and third boxes; the item
        // reports them as the string list ['b','c'].
        rows.getChildAt(1).performClick();
        rows.getChildAt(2).performClick();
        assertEquals("['b','c']", form.getItem("checkboxList").getValue());
        // the sectional colour select offers the shades of the chosen colour
        assertEquals("light-red", form.getItem("shade").getValue());
        // the web item is ready once its page has loaded (the host's WebView reports it)
        WebView web = (WebView) form.getItem("webview").getView().findViewById(R.id.webView);
        // Calls the WebViewClient's onPageFinished directly with the last loaded URL, because
        // Robolectric's WebView never finishes a page by itself.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());

        AlertDialog d = submit(form);
        assertTrue(message(d), message(d).startsWith("Formulář byl přijat"));
    }

    /**
     * An empty float field shows an empty string rather than a zero, and an untouched date is left
     * out of getValuesForPost entirely rather than sent empty.
     */
    @Test
    public void fieldsLeftEmptyShowAndSendNothing() {
        Form form = step(open(baseUrl() + "/dev/test-form")).getForm();
        assertEquals("", ((FloatFormItem) form.getItem("float")).getEditText().getText().toString());
        assertFalse(form.getValuesForPost().containsKey("date"));
    }

    @Test
    public void webItemHandsItsValueToThePage() {
        Form form = step(open(baseUrl() + "/dev/test-form")).getForm();
        WebView web = (WebView) form.getItem("webview").getView().findViewById(R.id.webView);
        // Once the page reports it has finished, the item loads a javascript: URL that calls
        // formItem.setValue with its current value, so that call becomes the last loaded URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals("javascript:formItem.setValue(\"Dobrý den\")", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void emptyRequiredFieldsAreMarkedAndNothingIsSent() {
        FormActivity a = open(baseUrl() + "/firms/101/contact/form");
        Form form = step(a).getForm();
        type(form, "name", "Jan Novák");
        Dialog before = ShadowDialog.getLatestDialog();

        // Only the name is filled. The main looper is idled instead of waited on because the
        // required-field check runs locally and no request should go out.
        form.getSubmitButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The summary names the labels of the empty required fields, and only those fields get the
        // required error; name has none.
        assertEquals("Opravte prosím pole: E-mail, Zpráva", error(a));
        assertEquals("Toto pole je povinné.", String.valueOf(((TextFormItem) form.getItem("email")).textInputLayout.getError()));
        assertNull(((TextFormItem) form.getItem("name")).textInputLayout.getError());
        // The latest dialog is still the one from before the click, which proves no answer dialog
        // appeared.
        assertTrue(ShadowDialog.getLatestDialog() == before);
        assertFalse(a.isFinishing());
    }

    @Test
    public void serverViolationsAreShownOnTheirFields() {
        FormActivity a = open(baseUrl() + "/firms/101/contact/form");
        Form form = step(a).getForm();
        type(form, "name", "Jan Novák");
        // The address has no top-level domain and the consent is left unticked; both are passed to
        // the server, which answers with field violations.
        type(form, "email", "jan@example");
        type(form, "text", "Dobrý den");

        form.getSubmitButton().performClick();
        // The violations come back asynchronously, so the test waits for the error summary to
        // become visible.
        waitUntil(() -> error(a) != null);

        // the e-mail is malformed and the consent is not given
        assertEquals("Neplatná e-mailová adresa.", String.valueOf(((TextFormItem) form.getItem("email")).textInputLayout.getError()));
        assertTrue(error(a), error(a).startsWith("Opravte prosím pole: "));
        assertTrue(error(a), error(a).contains("E-mail") && error(a).contains("Souhlasím se zpracováním údajů"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void noConnectionOnSubmitShowsAnErrorAndKeepsTheForm() {
        FormActivity a = open(baseUrl() + "/firms/101/contact/form");
        Form form = step(a).getForm();
        type(form, "name", "Jan Novák");
        type(form, "email", "jan@example.cz");
        type(form, "text", "Dobrý den");
        // Stopping the backend makes the send fail. The test expects an error dialog, an activity
        // that stays open and typed values that survive.
        server.stop();

        AlertDialog d = submit(form);
        assertNotNull(message(d));
        assertFalse(a.isFinishing());
        assertEquals("Jan Novák", form.getItem("name").getValue());
    }

    @Test
    public void firmRegistrationGoesThroughTwoStepsAndBack() throws Exception {
        // The params query value reaches the form as the value of its params item.
        FormActivity a = open(baseUrl() + "/firms/form?params=internetCard");
        Form first = step(a).getForm();
        assertTrue(first.hasNextStep());
        assertEquals("internetCard", first.getItem("params").getValue());
        type(first, "name", "Nová firma s.r.o.");
        Category category = new Category("Instalatér");
        category.setValue("instalater");
        // Feeds a category back by calling onActivityResult directly, with the request code and
        // extras the fragment expects from the category picker.
        Intent chosen = new Intent().putExtra("CATEGORY_FORM_ITEM_NAME", "category").putExtra("SUGGEST_RETURN_OBJECT_KEY", category);
        step(a).onActivityResult(FormFragment.CATEGORY_SELECT_REQUEST_CODE, Activity.RESULT_OK, chosen);

        first.getSubmitButton().performClick();
        // Waits until a different form is on top, which means the server accepted the first step
        // and sent the second.
        waitUntil(() -> step(a).getForm() != first && step(a).getForm() != null);
        Form second = step(a).getForm();
        assertEquals("Registrace firmy (2/2)", a.getTitle().toString());
        assertTrue(second.hasPreviousStep());

        // back shows the first step again, forward sends it once more
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back restores the very same first-step Form object, and sending it again brings a second
        // step, which is then filled and sent.
        assertEquals(first, step(a).getForm());
        first.getSubmitButton().performClick();
        waitUntil(() -> step(a).getForm() != first && step(a).getForm() != null);
        Form again = step(a).getForm();

        type(again, "phone", "+420 777 123 456");
        type(again, "email", "info@novafirma.cz");
        type(again, "adminPassword", "tajneheslo");
        AlertDialog d = submit(again);
        ok(d);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void turnedFormShowsItsRowsWithWhatWasTyped() {
        ActivityController<FormActivity> c = start(baseUrl() + "/firms/101/contact/form");
        Form form = step(c.get()).getForm();
        type(form, "name", "Jan Novák");
        type(form, "email", "jan@example.cz");

        // recreate() rebuilds the activity as on a rotation. The same Form object survives, its
        // item views are reattached into the new formContainer, and the typed text stays.
        c.recreate();
        assertEquals(form, step(c.get()).getForm());
        assertEquals(c.get().findViewById(R.id.formContainer), form.getItem("name").getView().getParent());
        assertEquals("Jan Novák", form.getItem("name").getValue());
        assertEquals("jan@example.cz", form.getItem("email").getValue());
    }

    @Test
    public void backOnATurnedFormAsksAndLeaves() {
        ActivityController<FormActivity> c = start(baseUrl() + "/firms/101/contact/form");
        // Even with nothing typed, back on a recreated form shows a dialog, and its positive
        // button finishes the activity.
        c.recreate();
        c.get().onBackPressed();
        ok((AlertDialog) ShadowDialog.getLatestDialog());
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void leavingAChangedFormAsksFirst() {
        FormActivity a = open(baseUrl() + "/firms/101/contact/form");
        type(step(a).getForm(), "name", "Jan");

        // The name was changed, so back shows the confirmation dialog and the activity keeps
        // running until the dialog is confirmed. It then finishes with RESULT_CANCELED.
        a.onBackPressed();

        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.on_back_pressed_dialog_message), message(d));
        assertFalse(a.isFinishing());
        ok(d);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
