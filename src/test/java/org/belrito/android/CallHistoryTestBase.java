/*
 * Shared setup for the call-history tests. Before each test, an XsiServer is started for user
 * alice with password secret and call logs read from an XML file, and the xsi_url preference is
 * pointed at its port. After each test the server is stopped. Subclasses call launch() to build
 * the activity and wait until its progress bar is gone, then read what is shown with list(), row()
 * and text(). waitUntil drives the main looper while background threads do their work.
 */
package org.belrito.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrito.xsi.XsiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The launcher activity with the XSI stand-in behind it, on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class CallHistoryTestBase {

    protected XsiServer server;
    protected ActivityController<CallHistoryActivity> controller;
    protected CallHistoryActivity activity;

    @Before
    public void startServer() throws Exception {
        server = new XsiServer(0, "alice", "secret", new File("stubs/com/belrito/xsi/call-logs.xml"));
        setSetting("xsi_url", "http://127.0.0.1:" + server.getPort() + "/xsi-actions/v2.0");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void setSetting(String key, String value) {
        // commit writes synchronously, so an activity built afterwards reads the new value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    protected void launch() {
        // setup takes the activity through creation to a resumed, visible state before loading is
        // awaited.
        controller = Robolectric.buildActivity(CallHistoryActivity.class).setup();
        activity = controller.get();
        waitForLoad(activity);
    }

    /** Runs the main looper until the condition holds, 10 s at most. */
    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            // Idling advances the main looper's clock and runs due messages, so results posted by
            // worker threads get delivered. The sleep gives those threads real time to run. An
            // interrupt ends the waiting and falls through to the failure.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        fail("timed out");
    }

    static void waitForLoad(Activity activity) {
        // The progress bar becomes GONE once loading has ended, whether it succeeded or not.
        waitUntil(() -> activity.findViewById(R.id.loadingprogressbarwidget).getVisibility() == View.GONE);
    }

    protected ListView list() {
        return activity.findViewById(R.id.callloglist);
    }

    protected View row(int position) {
        // Builds a fresh row each call, with no view to recycle.
        return list().getAdapter().getView(position, null, list());
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
