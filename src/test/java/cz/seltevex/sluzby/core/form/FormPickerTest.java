/*
 * Robolectric tests that open the backend's test form and work each picker row: date dialog, map
 * screen, gallery and camera image with crop and upload, file screen, image grid and pager,
 * grouped choice dialog, category suggestions and WYSIWYG editor. Most tests click a row, read the
 * intent it started from the activity's shadow, build that activity or make up its answer, and
 * pass the result back with receiveResult using the same intent, then check the row's value and
 * views. The Gallery provider answers media store calls through a static path that the camera and
 * file tests set or read. open and step come from FormTest.
 */
package cz.seltevex.sluzby.core.form;

import static cz.seltevex.sluzby.core.form.FormTest.open;
import static cz.seltevex.sluzby.core.form.FormTest.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.imageio.ImageIO;

import cz.seltevex.sluzby.BackendTestCase;
import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.activities.ImageListFormGridItemActivity;
import cz.seltevex.sluzby.core.activities.ImageListFormSingleItemActivity;
import cz.seltevex.sluzby.core.activities.SearchSuggestActivity;
import cz.seltevex.sluzby.core.fragments.DatePickerDialogFragment;
import cz.seltevex.sluzby.core.fragments.MapFormFragment;
import cz.seltevex.sluzby.core.model.dao.Category;
import cz.seltevex.sluzby.core.utils.AccountManager;
import cz.seltevex.sluzby.core.utils.DateHelper;

/** J17: the pickers of the test form's rows, with the host's camera, gallery and crop results supplied as a host would. */
public class FormPickerTest extends BackendTestCase {

    /**
     * Runs the work posted to the main thread, such as dialogs shown through fragment
     * transactions, before the test reads them.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FormActivity openTestForm() {
        return open(baseUrl() + "/dev/test-form");
    }

    /** A PNG of the given size, as the gallery, camera or crop screen leaves it. */
    private static File png(File file, int w, int h) throws Exception {
        // The cache or crop output folder may not exist yet, and ImageIO does not create parent
        // folders.
        file.getParentFile().mkdirs();
        // Only the size matters: a blank RGB image of w by h, written as PNG.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** The host's media store: answers the file path of a picked gallery image and scans the camera's output file. */
    public static class Gallery extends ContentProvider {
        /**
         * Shared across calls: call() stores the camera output path here,
         * fileIsUploadedWithItsTitle sets it directly, and query() returns it, so it has to be set
         * before query runs.
         */
        static String path;

        /**
         * The argument is taken as the file path and a fixed media URI is returned in
         * EXTRA_STREAM; the camera test later writes its photo to that stored path.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            path = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        /**
         * Each query returns one row holding the stored path, whatever the URI; it expects a
         * one-column projection, since MatrixCursor rejects a row whose length differs from the
         * column count.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{path});
            return c;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void datePickedInTheDialogFillsTheRowAndIsSent() {
        FormActivity a = openTestForm();
        Form form = step(a).getForm();
        DateFormItem date = (DateFormItem) form.getItem("date");

        date.getEditText().performClick();
        idle();
        DialogFragment picker = (DialogFragment) step(a).getChildFragmentManager().findFragmentByTag("date_dialog");
        assertTrue(picker instanceof DatePickerDialogFragment);
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        // Calendar months are zero-based, so the named constant is used instead of a number.
        dialog.updateDate(2027, Calendar.MARCH, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(DateHelper.dateFormat(new GregorianCalendar(2027, Calendar.MARCH, 15).getTime()), date.getEditText().getText().toString());
        // The row shows the date in the app's display format, while the posted value uses the
        // year-month-day form.
        assertEquals("2027-03-15", form.getValuesForPost().get("date"));
    }

    @Test
    public void mapPositionComesBackToTheGpsRow() {
        FormActivity a = openTestForm();
        MapFormItem gps = (MapFormItem) step(a).getForm().getItem("gps");

        gps.getRow().performClick();
        // Clicking the row starts the map screen without building it, so the test builds it from
        // the started intent.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(MapFormActivity.class.getName(), started.getComponent().getClassName());
        final MapFormActivity map = Robolectric.buildActivity(MapFormActivity.class, started).setup().get();
        idle();
        MapFormFragment fragment = (MapFormFragment) map.getSupportFragmentManager().findFragmentById(R.id.fragmentHostContainer);
        // the user moves the map to Brno
        fragment.getMapAsync(m -> m.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(49.1951, 16.6068))));
        idle();
        // Both sides use String.format with the default locale, so the decimal separator matches
        // whatever that locale is.
        assertEquals(String.format("%.4f; %.4f", 49.1951, 16.6068),
                ((TextView) fragment.getView().findViewById(R.id.coordinatesTextView)).getText().toString());
        map.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
        idle();

        assertTrue(map.isFinishing());
        // The original intent is passed so the result reaches the request that opened the map; the
        // value keeps a comma and no space, while the row shows the "; " form.
        shadowOf(a).receiveResult(started, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("49.1951,16.6068", gps.getValue());
        assertEquals(String.format("%.4f; %.4f", 49.1951, 16.6068),
                ((TextView) gps.getRow().findViewById(R.id.valueTextView)).getText().toString());
    }

    /** Taps the image row, picks the gallery and returns a picked image; answers the crop screen's intent. */
    private Intent pickFromGallery(FormActivity a, FileFormItem image) throws Exception {
        image.getRow().performClick();
        // Item 1 of the chooser is the gallery; item 0 is the camera, used in
        // cameraPhotoGoesToTheCropScreen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = png(new File(a.getCacheDir(), "gallery.png"), 1600, 1200);
        // A file URI is handed back as the picked image, and the form is expected to send that
        // same URI on to the crop screen.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(Uri.fromFile(picked), crop.getData());
        return crop;
    }

    /** The crop screen's answer: the cropped (tall) image written to the output it was given. */
    private static Intent cropped(Intent crop) throws Exception {
        // The form chooses where the crop is written; the answer writes a 900 x 1200 image there
        // and returns that URI.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        png(new File(output.getPath()), 900, 1200);
        return new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output);
    }

    @Test
    public void galleryImageIsCroppedUploadedAndShownWithTheServersId() throws Exception {
        FormActivity a = openTestForm();
        final FileFormItem image = (FileFormItem) step(a).getForm().getItem("image");

        Intent crop = pickFromGallery(a, image);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, cropped(crop));
        // The upload runs off the main thread, so the test waits until the row holds the id the
        // server returned.
        waitUntil(() -> image.getValue() != null);

        HttpURLConnection stored = (HttpURLConnection) new URL(baseUrl() + "/uploads/" + image.getValue().id).openConnection();
        assertEquals(200, stored.getResponseCode());
        // The 900 x 1200 crop is scaled by min(600 / 900, 800 / 1200) = 2/3 on both sides, giving
        // exactly 600 x 800.
        BufferedImage sent = ImageIO.read(stored.getInputStream()); // a tall picture fills the item's 600 x 800 at most
        assertEquals(600, sent.getWidth());
        assertEquals(800, sent.getHeight());
        // After a successful upload the hint is hidden and the picture is shown.
        assertEquals(View.GONE, image.getRow().findViewById(R.id.hintTextView).getVisibility());
        assertEquals(View.VISIBLE, image.getRow().findViewById(R.id.imageView).getVisibility());
    }

    @Test
    public void uploadWithoutConnectionShowsAnErrorAndKeepsNoValue() throws Exception {
        FormActivity a = openTestForm();
        FileFormItem image = (FileFormItem) step(a).getForm().getItem("image");
        // The gallery pick and crop request happen while the server still runs; only the upload
        // meets the stopped server.
        Intent crop = pickFromGallery(a, image);
        server.stop();

        // The latest dialog before the upload is remembered, so a different one afterwards marks
        // the error being shown.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, cropped(crop));
        waitUntil(() -> ShadowDialog.getLatestDialog() != before);

        assertNull(image.getValue());
        // The loading view is hidden again after the failure, and no value is kept.
        assertEquals(View.GONE, step(a).getView().findViewById(R.id.loadingView).getVisibility());
    }

    @Test
    public void cameraPhotoGoesToTheCropScreen() throws Exception {
        // With both permissions already granted, choosing the camera starts the capture intent at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers Gallery under the "media" authority, so the form's media store calls reach it
        // and set Gallery.path.
        Robolectric.buildContentProvider(Gallery.class).create("media");
        FormActivity a = openTestForm();
        FileFormItem image = (FileFormItem) step(a).getForm().getItem("image");

        image.getRow().performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent capture = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera app writes the photo to the output file the media store scanned
        File photo = png(new File(Gallery.path), 1600, 1200);
        // The camera returns no data intent, so the form must use the output file it prepared
        // itself.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);

        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(Uri.fromFile(photo), crop.getData());
    }

    @Test
    public void fileIsUploadedWithItsTitle() throws Exception {
        FormActivity a = openTestForm();
        final FileFormItem file = (FileFormItem) step(a).getForm().getItem("file");

        file.getRow().performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(FileFormActivity.class.getName(), started.getComponent().getClassName());
        final FileFormActivity screen = Robolectric.buildActivity(FileFormActivity.class, started).setup().get();
        ((TextView) screen.findViewById(R.id.descriptionEditText)).setText("Ceník 2027");
        screen.findViewById(R.id.fileButton).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // The path is set before the content URI is resolved, because query() returns it for any
        // URI.
        Gallery.path = png(new File(screen.getCacheDir(), "cenik.png"), 640, 480).getPath();
        Robolectric.buildContentProvider(Gallery.class).create("media");
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        screen.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
        // Finishing waits on the upload, so the test polls until the screen closes.
        waitUntil(screen::isFinishing);

        shadowOf(a).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // A positive id shows that the server stored the file.
        assertTrue(file.getValue().id > 0);
        assertEquals("Ceník 2027", file.getValue().title);
    }

    @Test
    public void imageChosenInTheGridComesBackToItsRow() {
        FormActivity a = openTestForm();
        ImageListFormItem list = (ImageListFormItem) step(a).getForm().getItem("imageList");

        list.getRow().performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageListFormGridItemActivity.class.getName(), started.getComponent().getClassName());
        AppCompatActivity grid = Robolectric.buildActivity(ImageListFormGridItemActivity.class, started).setup().get();
        // The screen's title comes from the form row, here "Vzor".
        assertEquals("Vzor", grid.getTitle().toString());
        GridView view = (GridView) grid.findViewById(R.id.imageListGridView);
        // Position 1 is the second image, whose value is expected as "2".
        view.performItemClick(null, 1, 1);

        assertTrue(grid.isFinishing());
        shadowOf(a).receiveResult(started, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        assertEquals("2", list.getValue());
        assertEquals(View.VISIBLE, list.getRow().findViewById(R.id.imageView).getVisibility());
    }

    @Test
    public void imageChosenOneByOneComesBackToItsRow() {
        FormActivity a = openTestForm();
        ImageListFormItem list = (ImageListFormItem) step(a).getForm().getItem("imageSingle");

        list.getRow().performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageListFormSingleItemActivity.class.getName(), started.getComponent().getClassName());
        AppCompatActivity single = Robolectric.buildActivity(ImageListFormSingleItemActivity.class, started).setup().get();
        ((ViewPager) single.findViewById(R.id.imageListViewPager)).setCurrentItem(1);
        Button choose = (Button) single.findViewById(R.id.imageListChooseButton);
        assertEquals("Vybrat tento vzor", choose.getText().toString());
        choose.performClick();

        assertTrue(single.isFinishing());
        shadowOf(a).receiveResult(started, shadowOf(single).getResultCode(), shadowOf(single).getResultIntent());
        assertEquals("2", list.getValue());
    }

    @Test
    public void groupedChoicesLoadFromTheServerAndAChoiceFillsTheRow() {
        FormActivity a = openTestForm();
        final SmartGroupedChoiceFormItem service = (SmartGroupedChoiceFormItem) step(a).getForm().getItem("service");
        final SmartGroupedChoiceFormItem payment = (SmartGroupedChoiceFormItem) step(a).getForm().getItem("payment");
        // each item's groups load; the delivery list between them is missing on the server
        waitUntil(() -> service.groups != null && payment.groups != null);

        service.getView().findViewById(R.id.valueTextView).performClick();
        idle();
        // Unlike the date picker, this dialog is added to the activity's fragment manager, not the
        // step's child manager.
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("groupedChoiceDialog");
        ListView rows = (ListView) dialog.getDialog().findViewById(R.id.listView);
        // The top level shows 2 rows, and opening a group replaces them with that group's 5 rows.
        assertEquals(2, rows.getAdapter().getCount());
        rows.performItemClick(null, 1, 0); // opens "Řemesla"
        assertEquals(5, rows.getAdapter().getCount());
        rows.performItemClick(null, 3, 0); // its second choice
        idle();

        // The row keeps the choice's numeric id as its value and shows its name.
        assertEquals(Integer.valueOf(5), service.getValue());
        assertEquals("Elektroinstalace", ((TextView) service.getView().findViewById(R.id.valueTextView)).getText().toString());
    }

    @Test
    public void categoryRowOpensTheCategorySuggestionsAndShowsTheChoice() {
        FormActivity a = openTestForm();
        CategoryFormItem category = (CategoryFormItem) step(a).getForm().getItem("category");

        category.getView().findViewById(R.id.valueTextView).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchSuggestActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("SUGGEST_FORM_CATEGORY", started.getStringExtra("SUGGEST_WHAT_TYPE"));
        // The row asks the suggestion screen for form categories only, limited to the "category"
        // type.
        assertEquals(Arrays.asList("category"), started.getStringArrayListExtra("SUGGEST_CATEGORY_TYPES"));

        Category chosen = new Category("Elektrikář");
        chosen.setValue("elektrikar");
        // The reply copies the started intent and adds the chosen Category, which the row reads
        // back by its key.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent(started).putExtra("SUGGEST_RETURN_OBJECT_KEY", chosen));
        assertEquals("elektrikar", category.getValue());
        assertEquals("Elektrikář", ((TextView) category.getView().findViewById(R.id.valueTextView)).getText().toString());
    }

    @Test
    public void htmlTextFromTheEditorComesBackToItsRow() {
        // Credentials are stored before the form opens; the rest of the test expects the editor
        // URL for firm 101.
        AccountManager.saveCredentials("jan.novak@example.cz", "heslo123");
        FormActivity a = openTestForm();
        WysiwygFormItem html = (WysiwygFormItem) step(a).getForm().getItem("html");

        html.getRow().performClick();
        final Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(WysiwygActivity.class.getName(), started.getComponent().getClassName());
        WysiwygActivity editor = Robolectric.buildActivity(WysiwygActivity.class, started).setup().get();
        final WebView web = (WebView) editor.findViewById(R.id.webView);
        final String url = baseUrl() + "/firms/101/description/editor";
        // The editor loads its page asynchronously, so the test waits until the WebView has been
        // asked for that URL.
        waitUntil(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
        // the host's WebView has loaded the editor page
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        editor.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
        // Done asks the page for its content by running a script that reports it through alert().
        assertEquals("javascript:alert(getWysiwygContent())", shadowOf(web).getLastLoadedUrl());
        // the page answers the script with the edited HTML
        shadowOf(web).getWebChromeClient().onJsAlert(web, url, "<p>Nový popis</p>", new JsResult(r -> { }));

        assertTrue(editor.isFinishing());
        shadowOf(a).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("<p>Nový popis</p>", html.getValue());
    }
}
