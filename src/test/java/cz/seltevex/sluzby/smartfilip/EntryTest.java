package cz.seltevex.sluzby.smartfilip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorverex.autobuild.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.BackendServer;
import cz.seltevex.sluzby.core.model.orneodao.SmartMenuItem;
import cz.seltevex.sluzby.smartfilip.activity.BottomMenuActivity;
import cz.seltevex.sluzby.smartfilip.activity.DrawerMenuActivity;
import cz.seltevex.sluzby.smartfilip.model.MobileAppConfig;
import cz.seltevex.sluzby.smartfilip.service.MenuConfigSyncService;

/** J1: the entry screen, the firm config sync and the menu activity it opens. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {
    private BackendServer server;

    @Before
    public void startServer() {
        server = BackendServer.start(0);
        System.setProperty("sluzby.api.url", "http://127.0.0.1:" + server.port() + "/v2");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Types the firm id, taps open and runs the service the screen started; returns the next activity. */
    private Intent openFirm(MainActivity a, String firmId) {
        ((EditText) a.findViewById(R.id.firmIdEditText)).setText(firmId);
        a.findViewById(R.id.firmOpenButton).performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MenuConfigSyncService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(MenuConfigSyncService.class, service).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void fullAppAsksForFirmIdAndOpensItsMenu() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.firmIdEditText).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.firmOpenButton).getVisibility());

        Intent next = openFirm(a, "101");
        assertEquals(BottomMenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals(101, MobileAppConfig.getConfig().getFirmId());
        List<SmartMenuItem> menu = SmartMenuItem.getMenuItems();
        assertEquals(SmartMenuItem.Type.ABOUT, menu.get(menu.size() - 1).getTypeEnum());
        assertTrue(MobileAppConfig.getConfig().homeImages.size() >= 2);
        Robolectric.buildActivity(BottomMenuActivity.class, next).setup();
    }

    @Test
    public void drawerFirmOpensDrawerMenu() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = openFirm(a, "102");
        assertEquals(DrawerMenuActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(DrawerMenuActivity.class, next).setup();
    }

    @Test
    public void unknownFirmLeavesRetry() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(openFirm(a, "999"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tryAgainButton).getVisibility());
    }

    @Test
    public void offlineWithoutMenuShowsNotConnected() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView message = (TextView) a.findViewById(R.id.tryAgainTextView);
        assertEquals(a.getString(R.string.notConnected), message.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tryAgainButton).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.firmIdEditText).getVisibility());
    }
}
