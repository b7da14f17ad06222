package cz.seltevex.sluzby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Base of the tests: starts the stand-in backend and points the app's API address setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestCase {
    protected BackendServer server;

    @Before
    public void startServer() {
        server = BackendServer.start(0);
        // Set before each test starts its activities, so the app reads this server's address.
        System.setProperty("sluzby.api.url", baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so that a later test does not reach a stopped server.
        System.clearProperty("sluzby.api.url");
    }

    protected String baseUrl() {
        return "http://127.0.0.1:" + server.port() + "/v2";
    }

    /** Runs the main looper until {@code done} holds (background REST calls answer on it), at most 10 s. */
    protected static void waitUntil(BooleanSupplier done) {
        // The deadline is checked after each idle, so done is tried at least once even when 10 s
        // have passed.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the UI");
            }
            try {
                // The pause gives the background REST threads time to answer before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the service the app started last, as the host would, and delivers its broadcasts. */
    protected static <S extends IntentService> void runStartedService(Class<S> type) {
        // Only the next started service is taken, so type must match the service in that intent.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(type, service).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that {@code from} started last (setup: created, started, resumed). */
    protected static Activity startNext(Activity from) {
        // from must have started an activity. The new one is built from that same intent.
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
