/*
 * Lets Robolectric tests drive the app as a user would. AsyncTasks are routed onto one
 * single-threaded pool, and settle() alternates main-looper idling with polling that pool. start,
 * follow and launch chain screens by taking each activity the app asked to start and building it.
 * Store wraps the local StoreServer as a JUnit rule, so every test gets a freshly started server.
 * screen() flattens a window into its class name and visible texts for string assertions.
 */
package com.food.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.food.service.ced_mageNative_activity.MainActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import store.StoreServer;

/** Drives the app as a user would: starts screens, lets their requests finish, follows the screens they open. */
public final class AppDriver {
    /**
     * One core thread and an unbounded queue mean request tasks run one at a time, in submission
     * order.
     */
    private static final ThreadPoolExecutor POOL =
            new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>());

    private AppDriver() {
    }

    /** Runs the store stand-in on 127.0.0.1:8791 around each test, from its seed each time. */
    public static final class Store extends ExternalResource {
        public StoreServer server;

        @Override
        protected void before() throws Exception {
            // A fresh server per test keeps state changed by one test out of the next.
            server = StoreServer.start(8791);
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /** Runs the main looper and the request tasks until neither has work left. */
    public static void settle() {
        // Installed here as well as in start(), so settle() also routes tasks for screens a test
        // started some other way.
        ShadowPausedAsyncTask.overrideExecutor(POOL);
        // A twenty-second cap stops a task that never ends, or a screen that keeps posting work,
        // from hanging the test.
        long end = System.currentTimeMillis() + 20000;
        // Counts consecutive idle rounds. Three in a row are required because a finished task's
        // onPostExecute may post work that starts another task. For example, the sequence busy,
        // idle, busy, idle, idle, idle ends after the sixth round.
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = POOL.getActiveCount() > 0 || !POOL.getQueue().isEmpty();
            quiet = busy ? 0 : quiet + 1;
            try {
                // Sleeps longer while busy to give the worker thread time to progress before the
                // looper is idled again.
                Thread.sleep(busy ? 20 : 5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Starts a screen with an intent (null for none), as the system would, and settles. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ShadowPausedAsyncTask.overrideExecutor(POOL);
        // With no intent given, builds an explicit one for the class, as a launcher would.
        Intent i = intent == null ? new Intent(RuntimeEnvironment.getApplication(), screen) : intent;
        // setup() takes the activity through create, start, post-create, resume and visible.
        T activity = Robolectric.buildActivity(screen, i).setup().get();
        settle();
        return activity;
    }

    /** Starts the app from its launcher and follows it to the screen that it settles on. */
    public static Activity launch() throws ClassNotFoundException {
        Activity screen = start(MainActivity.class, null);
        // Each followed screen may start another, so the loop runs until none is pending and
        // returns the last one built.
        for (Activity next = follow(); next != null; next = follow()) {
            screen = next;
        }
        return screen;
    }

    /** The next screen that the app asked to start, or null. */
    public static Intent nextStarted() {
        // Takes the intent off Robolectric's queue, so a second call returns the one after it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the next screen that the app asked for, and settles. */
    @SuppressWarnings("unchecked")
    public static Activity follow() throws ClassNotFoundException {
        Intent next = nextStarted();
        // An intent without a component cannot be built as a class, so it ends the chain.
        if (next == null || next.getComponent() == null) {
            return null;
        }
        // Loads the named class by reflection and starts it with the app's own intent, so its
        // extras reach the screen.
        return start((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
    }

    /** The class of a screen and the texts that it shows. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName());
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // Skips hidden or gone subtrees entirely, so their texts never appear.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each non-empty text goes on its own line in depth-first order, which the tests'
            // regexes and contains checks rely on.
            out.append('\n').append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
