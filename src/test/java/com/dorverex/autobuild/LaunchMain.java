/*
 * Runs the app's start screen against a local BackendServer and prints the visible text of each
 * screen it reaches. main passes the optional firm id through a system property and runs
 * Program.run through JUnit, so Robolectric's runner builds the activities. run does the same
 * steps as BackendTestCase.runStartedService and startNext inline, then print walks the window's
 * view tree.
 */
package com.dorverex.autobuild;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import cz.seltevex.sluzby.smartfilip.service.MenuConfigSyncService;

/**
 * Not a test: starts the stand-in backend, then the app's MainActivity under Robolectric (the host),
 * and prints what the screen shows. With a firm id argument it types the id, taps open, runs the
 * started sync service as the host would and prints the screen that opens.
 */
public class LaunchMain {

    @RunWith(RobolectricTestRunner.class)
    public static class Program {
        @org.junit.Test public void run() throws Exception {
            // Port 0 lets the server pick a free port, which is read back through port().
            BackendServer server = BackendServer.start(0);
            // Set before MainActivity is built so the app's calls go to this server.
            System.setProperty("sluzby.api.url", "http://127.0.0.1:" + server.port() + "/v2");
            String firmId = System.getProperty("launch.firmId");
            try {
                Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
                print(a);
                if (firmId != null) {
                    ((EditText) a.findViewById(cz.seltevex.sluzby.smartfilip.R.id.firmIdEditText)).setText(firmId);
                    a.findViewById(cz.seltevex.sluzby.smartfilip.R.id.firmOpenButton).performClick();
                    // Tapping open only queues the service start. The start is taken here and run
                    // on this thread, then idling the main looper delivers what the service
                    // posted.
                    Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                    Robolectric.buildIntentService(MenuConfigSyncService.class, service).create().handleIntent();
                    shadowOf(Looper.getMainLooper()).idle();
                    Intent next = shadowOf(a).getNextStartedActivity();
                    // No new activity started, so the main screen is printed again in its new
                    // state.
                    if (next == null) {
                        print(a);
                    } else {
                        // Builds whatever activity the main screen started, with its intent, and
                        // idles so posted work shows.
                        Activity menu = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                        shadowOf(Looper.getMainLooper()).idle();
                        print(menu);
                    }
                }
            } finally {
                // Stops the server even when a step throws.
                server.stop();
            }
        }
    }

    static void print(Activity a) {
        System.out.println("=== " + a.getClass().getSimpleName() + " \"" + a.getTitle() + "\"");
        print(a.getWindow().getDecorView(), "");
    }

    static void print(View v, String indent) {
        // A hidden view is skipped along with all its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Empty text falls back to the hint in brackets. A view with neither prints nothing,
            // but its children are still visited.
            CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint() == null ? "" : "[" + t.getHint() + "]";
            if (text.length() > 0) {
                System.out.println(indent + v.getClass().getSimpleName() + ": " + text);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + " ");
            }
        }
    }

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("launch.firmId", args[0]); // the program runs in Robolectric's class loader
        }
        Result r = new JUnitCore().run(Request.method(Program.class, "run"));
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // Exit code is 0 when run passed and 1 otherwise, after the failure traces are printed.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
