/*
 * Robolectric tests of the firm's messages and of push notifications. The menu activity's messages
 * action opens a dialog whose list loads from the test backend, and each row is checked by the
 * activity intent its tap starts. Push messages go straight to PushFirebaseService and are checked
 * through the notification it posts and the intent that notification would launch.
 * BaseMenuActivity.messages is a static cache shared by the menu, the dialog and the push service,
 * so tests that depend on it set it first. The last test stops the server and restarts it on the
 * same port to reach the retry path.
 */
package cz.seltevex.sluzby.smartfilip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.Collections;

import cz.seltevex.sluzby.BackendTestCase;
import cz.seltevex.sluzby.core.model.orneodao.SmartMenuItem;
import cz.seltevex.sluzby.smartfilip.activity.ArticleActivity;
import cz.seltevex.sluzby.smartfilip.activity.BaseMenuActivity;
import cz.seltevex.sluzby.smartfilip.activity.NotificationDetailActivity;
import cz.seltevex.sluzby.smartfilip.activity.OverflowMenuActivity;
import cz.seltevex.sluzby.smartfilip.activity.WebViewActivity;
import cz.seltevex.sluzby.smartfilip.fragments.ArticleFragment;
import cz.seltevex.sluzby.smartfilip.fragments.PriceListFragment;
import cz.seltevex.sluzby.smartfilip.model.NotificationList;
import cz.seltevex.sluzby.smartfilip.model.PrefManager;
import cz.seltevex.sluzby.smartfilip.service.PushFirebaseService;

/** J13: the firm's messages opened from the menu; J14: a push message and the screen it opens. */
public class NotificationTest extends BackendTestCase {

    /** Taps the menu activity's messages action and returns the dialog it shows. */
    private static Dialog showMessages(FragmentActivity menu) {
        // Idling the main looper runs the work the tap posted, so the dialog fragment is in place
        // under its tag before the lookup; otherwise the lookup could give null.
        shadowOf(menu).clickMenuItem(R.id.action_notifications);
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("notificationsDialog")).getDialog();
    }

    /** Opens the messages from the menu activity's action and returns the dialog's list once loaded. */
    private static RecyclerView openMessages(FragmentActivity menu) {
        Dialog dialog = showMessages(menu);
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.fragment_recycler_view);
        // The rows appear only once the messages have arrived, so the test polls for a visible
        // list with laid-out children instead of asserting at once.
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        return list;
    }

    /**
     * Clicks the row's content container and returns the next intent the menu activity started.
     * Robolectric removes that intent from its queue and gives null when nothing started, so each
     * tap is checked on its own.
     */
    private static Intent tapMessage(FragmentActivity menu, RecyclerView list, int position) {
        ContentTest.row(list, position).findViewById(R.id.contentContainer).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void messagesOfTheTypedFirmOpenTheirTargets() {
        // The field is static and outlives each test; null makes the dialog fetch from the
        // backend.
        BaseMenuActivity.messages = null; // a new process: nothing cached
        FragmentActivity menu = ContentTest.openMenu("101");
        RecyclerView list = openMessages(menu);
        // the configured info first, then the firm's four messages, newest first
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Vítejte", ((TextView) list.getChildAt(0).findViewById(R.id.titleTextView)).getText().toString());
        // Showing the list also updates the text PrefManager keeps as last viewed.
        assertEquals("Zimní pneumatiky jsou skladem.", PrefManager.getLastViewedNotificationText());

        // Rows 1 to 3 hold three link kinds, each routed to its own activity and extra: a news
        // article of firm 101, a menu item carrying its action, and a web page.
        Intent article = tapMessage(menu, list, 1);
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(baseUrl() + "/firms/101/news/1", article.getStringExtra(ArticleFragment.NEWS_URL_EXTRA));
        Intent item = tapMessage(menu, list, 2);
        assertEquals(OverflowMenuActivity.class.getName(), item.getComponent().getClassName());
        assertEquals(SmartMenuItem.Action.PRICE_LIST, ((SmartMenuItem) item.getSerializableExtra("MENU_ITEM_EXTRA")).getActionEnum());
        Intent web = tapMessage(menu, list, 3);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(baseUrl() + "/web/o-nas.html", web.getStringExtra("webUrlExtra"));
        assertNull(tapMessage(menu, list, 4)); // a message without a link

        // Building the activity from the intent row 2 started checks that the serialized
        // PRICE_LIST item ends up as a PriceListFragment in menu_content.
        FragmentActivity priceList = (FragmentActivity) Robolectric.buildActivity(OverflowMenuActivity.class, item).setup().get();
        assertTrue(priceList.getSupportFragmentManager().findFragmentById(R.id.menu_content) instanceof PriceListFragment);
    }

    /**
     * The data map holds a "url" entry only when a url is given. The notification is read back
     * under id 123; if none was posted, callers reading contentIntent would throw.
     */
    private static Notification push(String url, String body) {
        PushFirebaseService service = Robolectric.buildService(PushFirebaseService.class).create().get();
        service.onMessageReceived(new RemoteMessage(url == null ? null : Collections.singletonMap("url", url), body));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(123);
    }

    @Test
    public void pushShowsNotificationThatOpensMessageOrPage() {
        // An empty but non-null cache lets the next assertion prove that the push cleared it.
        BaseMenuActivity.messages = new ArrayList<NotificationList.Message>();
        Notification n = push(null, "Zítra máme zavřeno.");
        assertNull(BaseMenuActivity.messages); // loaded again with the new message
        assertEquals("Zítra máme zavřeno.", shadowOf(n).getContentText().toString());
        // getSavedIntent gives the intent the notification's PendingIntent would launch; without a
        // url that is NotificationDetailActivity, built from it to check the title and body.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotificationDetailActivity.class.getName(), open.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(NotificationDetailActivity.class, open).setup().get();
        assertEquals("Oznámení", detail.getTitle().toString());
        assertEquals("Zítra máme zavřeno.", ((TextView) detail.findViewById(R.id.notificationBodyTextView)).getText().toString());

        // With a url, the push opens WebViewActivity for that page with a back button.
        Intent page = shadowOf(push(baseUrl() + "/web/o-nas.html", "Podívejte se na náš web.").contentIntent).getSavedIntent();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(baseUrl() + "/web/o-nas.html", page.getStringExtra("webUrlExtra"));
        assertTrue(page.getBooleanExtra("has_back_button", false));
    }

    @Test
    public void dataOnlyPushShowsNotificationToo() {
        // A null body stands for a data-only message; it must still post a notification, or this
        // line would throw.
        Intent page = shadowOf(push(baseUrl() + "/web/o-nas.html", null).contentIntent).getSavedIntent();
        assertEquals(baseUrl() + "/web/o-nas.html", page.getStringExtra("webUrlExtra"));
        Intent message = shadowOf(push(null, null).contentIntent).getSavedIntent();
        assertEquals(NotificationDetailActivity.class.getName(), message.getComponent().getClassName());
    }

    @Test
    public void messagesWithoutConnectionOfferRetry() {
        BaseMenuActivity.messages = null;
        FragmentActivity menu = ContentTest.openMenu("101");
        // Waits until opening the menu has cached the messages, so the push below has something to
        // drop.
        waitUntil(() -> BaseMenuActivity.messages != null);
        push(null, "Nová zpráva"); // drops the cached messages
        // The port is kept so the restarted server answers at the same address the app already
        // uses.
        int port = server.port();
        server.stop();
        Dialog dialog = showMessages(menu);
        waitUntil(() -> dialog.findViewById(R.id.tryAgainButton).getVisibility() == View.VISIBLE);
        // The latest dialog is a different one from the messages dialog and is showing, so an
        // error dialog appeared next to the retry button.
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error != dialog && error.isShowing());

        server = BackendServer.start(port);
        // Retry fetches from the restarted server, and the list again holds the five entries of a
        // fresh load.
        dialog.findViewById(R.id.tryAgainButton).performClick();
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.fragment_recycler_view);
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        assertEquals(5, list.getAdapter().getItemCount());
    }
}
