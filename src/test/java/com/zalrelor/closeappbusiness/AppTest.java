package com.zalrelor.closeappbusiness;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalrelor.closeappbusiness.other.Functions;
import com.zalrelor.closeappbusiness.other.PushMessagingService;
import com.zalrelor.closeappbusiness.other.SQLiteHandler;
import com.zalrelor.closeappbusiness.other.SessionManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the stand-in server started in-process and reset, and helpers to wait for screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        server.reset();
    }

    /** Points the app at a local port where nothing answers, as when its server can't be reached. */
    protected static void unreachable() {
        System.setProperty("closeapp.server", "http://127.0.0.1:1/");
    }

    /**
     * Waits until no AsyncTask (the serial ones run on this pool too) is left and their results, and the tasks those
     * start, have reached the screen; after each test too, so that none ends in the next test.
     */
    @After
    public void settle() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        do {
            waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
            shadowOf(Looper.getMainLooper()).idle();
        } while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty());
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs the seeded business in through the server and stores the session as LoginActivity does. */
    protected String login() throws Exception {
        Functions f = new Functions();
        JSONObject json = f.loginUser("demo", "demo1234");
        String session = f.decrypt(json.getString("id"));
        new SQLiteHandler(context()).addSession(f.decrypt(json.getString("name")), f.decrypt(json.getString("logo")),
                f.decrypt(json.getString("phone")), f.decrypt(json.getString("cid")), f.decrypt(json.getString("uid")), "", session);
        new SessionManager(context()).setLogin(true);
        return session;
    }

    /** The app's messaging service, for a test that plays the push host and calls its callbacks. */
    protected static PushMessagingService push() {
        return Robolectric.buildService(PushMessagingService.class).create().get();
    }

    protected static <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(context(), activity));
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Runs the main looper until the condition holds: AsyncTasks and the server run on real threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** The activity that a started one opened next, or null. */
    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean shown(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
