/*
 * Base for the Robolectric tests. Before each test it starts an ApiServer seeded from
 * stubs/seed.tsv and points JSONParser's property at that server's port, so the app's requests go
 * to it; after each test it stops the server and clears the property. waitFor drives the main
 * looper while background requests finish. openMain, shown and text give tests a signed-in
 * MainActivity, its current fragment and the text of a view.
 */
package com.cymevo.anroid.mycity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.cymevo.anroid.mycity.activity.MainActivity;
import com.cymevo.anroid.mycity.json.JSONParser;
import com.cymevo.anroid.mycity.util.BMSPrefs;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ApiServer;

/** Starts the stand-in backend for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ApiServer api;
    protected Context context;

    @Before
    public void startBackend() throws Exception {
        api = new ApiServer(Paths.get("stubs/seed.tsv"));
        System.setProperty(JSONParser.API_PROPERTY, "http://127.0.0.1:" + api.start(0));
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() {
        api.stop();
        // Cleared so that a later test does not inherit this server's address.
        System.clearProperty(JSONParser.API_PROPERTY);
    }

    /**
     * Runs the main looper, where AsyncTask results arrive from their real threads, and advances its
     * clock for animations, until the condition holds.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Deadline of 15 seconds. The condition is checked before the assert, so a condition that
        // becomes true on the last pass still succeeds.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // Sleeps outside the looper so that background threads can post their results before
            // the next idle.
            Thread.sleep(10);
        }
    }

    /** Signs the seed user in, as Login_activity stores it, and opens MainActivity with Home loaded. */
    protected MainActivity openMain() throws InterruptedException {
        // Stored before the activity is built, so MainActivity starts with a user already signed
        // in.
        BMSPrefs.putString(context, "unique_id", "U1001");
        BMSPrefs.putString(context, "emailId", "jane@mycity.test");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits on the toolbar's count, which the tests use as the sign that Home's first load has
        // finished.
        waitFor(() -> !text(main, R.id.txt_count).isEmpty());
        return main;
    }

    protected static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    protected static String text(MainActivity main, int id) {
        // Searches only the toolbar, so an id that also exists in a fragment, such as txt_count,
        // reads the toolbar's copy; the View overload reads from any other view.
        return ((TextView) main.toolbar.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
