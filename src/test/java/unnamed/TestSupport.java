/*
 * Drives the app under Robolectric against a local content server that serves stubs/content. The
 * first call to app() starts the server once on a free port, and every call writes its URL into
 * the default preferences, so each test's fresh application points at it. startMain and
 * startFromSplash call app() first, then waitFor, which alternates looper time with real sleeps so
 * network threads can finish. texts and events read back what the screen shows and what analytics
 * logged.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.solsavel.cw.crossword.MainActivity;
import com.solsavel.cw.crossword.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import contentserver.ContentServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the stubs/ content server once and drives the app as its user would. */
public final class TestSupport {
    /**
     * Shared by every test in the JVM. Port 0 lets the system pick a free port, which getPort then
     * reports.
     */
    static ContentServer server;

    static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        if (server == null) {
            try {
                server = ContentServer.start(0, new File("stubs/content"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // Written with commit, not apply, so the URL is stored before any activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(AppPreferences.SERVER_URL_KEY, "http://127.0.0.1:" + server.getPort()).commit();
        return app;
    }

    /** Runs the main looper (its clock too), letting background threads finish, until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // Gives up after 20 seconds of real time with an AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each round moves the looper clock 100 ms and then sleeps 20 ms of real time, so both
            // delayed posts and background threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // Runs whatever the last step posted before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** SplashActivity as launched, its delays elapsed; returns the MainActivity it opens, shown. */
    static MainActivity startFromSplash() {
        app();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Date(0) is the epoch, so a minimum delay measured from it has already passed.
        splash.get().minDelayTime = new java.util.Date(0);
        // Waits until the splash starts the next activity or finishes; MainActivity is then built
        // directly rather than from that intent.
        waitFor(() -> shadowOf(splash.get()).getNextStartedActivity() != null || splash.get().isFinishing());
        return startMain();
    }

    /** MainActivity started, its first pack download finished. */
    static MainActivity startMain() {
        app();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup().get();
        // Progress 100 on the main screen's bar marks the first pack download as done.
        waitFor(() -> main.currentFragment instanceof InitialFragment
                && ((InitialFragment) main.currentFragment).progressBar.getProgress() == 100);
        return main;
    }

    static List<String> events(String name) {
        List<String> items = new ArrayList<>();
        for (FirebaseAnalytics.LoggedEvent e : FirebaseAnalytics.getInstance(app()).loggedEvents) {
            // Keeps the "item" parameter of each matching event, in logged order; a missing
            // parameter becomes "null".
            if (e.name.equals(name)) items.add(String.valueOf(e.params.get("item")));
        }
        return items;
    }

    /** The texts that a view tree shows, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Views that are GONE or INVISIBLE are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return out;
        // Empty texts are left out, and a view's own text comes before its children's.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
