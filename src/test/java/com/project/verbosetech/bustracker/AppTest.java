/*
 * Base for Robolectric tests that drive the real app against a BusServer, started before each test
 * and stopped after it. startServer points ApiUtils at that server through the system property, so
 * getClient rebuilds its client for each test. The helpers sign in over the network the way
 * MainActivity does, start the activity, open drawer screens, and run the main looper until
 * answers arrive, since the client posts its callbacks there. Tests can also add log entries
 * straight into the server's data.
 */
package com.project.verbosetech.bustracker;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.project.verbosetech.bustracker.activity.MainActivity;
import com.project.verbosetech.bustracker.helper.Helper;
import com.project.verbosetech.bustracker.helper.SharedPreferenceUtil;
import com.project.verbosetech.bustracker.model.LoginResponse;
import com.project.verbosetech.bustracker.network.ApiUtils;
import com.project.verbosetech.bustracker.network.BusService;
import com.project.verbosetech.bustracker.server.BusServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against a fresh server stand-in on 127.0.0.1 for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BusServer server;
    protected SharedPreferenceUtil prefs;

    @Before
    public void startServer() throws IOException {
        // Each test gets a new server loaded from the same stubs file.
        server = new BusServer(BusServer.load("stubs/data.json"), 0);
        // getClient compares this address with its current client's base URL and rebuilds when the
        // port differs, so a client from an earlier test is not reused.
        System.setProperty("bustracker.server", "http://127.0.0.1:" + server.getPort() + "/");
        // Opens the same preferences file as the app's own SharedPreferenceUtil, so values written
        // here are what MainActivity reads.
        prefs = new SharedPreferenceUtil(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs in as the start does: key, guardian and settings stored. */
    protected void signIn(String mobileNumber) throws IOException {
        BusService busService = ApiUtils.getClient().create(BusService.class);
        HashMap<String, String> request = new HashMap<>();
        request.put("mobile_number", mobileNumber);
        // execute runs synchronously on the test thread, unlike enqueue, so no looper needs to run
        // here; a refused number gives a null body, which fails on the next line.
        LoginResponse login = busService.login(request).execute().body();
        // MainActivity checks this same key, so its onCreate skips sign-in and opens the main
        // screen.
        prefs.setStringPreference("tpapi key", login.getToken());
        Helper.setGuardian(prefs, login.getGuardian());
        // Stored before the activity starts, so the activity's own settings fetch only refreshes
        // them.
        Helper.setSettings(prefs, busService.settings().execute().body());
    }

    /** The main guardian signed in, the launcher started and home shown. */
    protected MainActivity startMain() throws IOException {
        return startMain("5550101");
    }

    protected MainActivity startMain(String mobileNumber) throws IOException {
        signIn(mobileNumber);
        // setup runs create, start, resume and visible, but home appears only once the settings
        // call answers, which needs the looper to run.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the settings callback has put HomeFragment into the container.
        waitFor(() -> current(activity) != null);
        return activity;
    }

    protected static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Opens a screen from the drawer. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T open(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // commit only schedules the transaction posted by show, so the looper has to run before
        // the container holds the new screen.
        idle();
        return (T) current(activity);
    }

    protected static void idle() {
        // Runs everything queued on the main looper now, including any Retrofit callbacks already
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as the server's answers arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        // Allows five seconds of wall time and checks every 10 ms, running the looper before each
        // check so that posted callbacks have run.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, so the loop ends here.
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Leaves half a second for answers to requests that may have been sent. */
    protected static void waitAWhile() {
        // Keeps the looper running for 500 ms so late callbacks can land; meant for tests that
        // check that nothing changed.
        final long answered = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > answered);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static View row(RecyclerView list, int position) {
        // Forces a measure and layout at 480 by 800 pixels so that view holders exist for the
        // visible positions; a position off that area gives null, and the next line throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String today(String time) {
        // Today's date in the server's yyyy-MM-dd form plus the given time, so that Helper.isToday
        // counts a value such as today("07:45:00") as today.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " " + time;
    }

    protected void addLog(int studentId, String status, String place, String createdAt) {
        JsonObject log = new JsonObject();
        log.addProperty("student_id", studentId);
        log.addProperty("bus_status", status);
        log.addProperty("location_text", place);
        log.addProperty("created_at", createdAt);
        // Appended to the logs array of the loaded data that the server answers from; nothing here
        // sends a request.
        server.data.getAsJsonArray("logs").add(log);
    }
}
