/*
 * Holds one BackendServer and PushServer for the whole test JVM, plus helpers that turn the app's
 * asynchronous replies into blocking test steps. The static block starts both servers and points
 * the app at them the first time any member is used, so every test reaching signIn or a wait is
 * already wired. waitUntil drives the main looper by hand. awaitAsyncTasks builds on it, and
 * signIn stores the session preferences that the screens read.
 */
package com.alberix.ManupatraAndroid;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.alberix.ManupatraAndroid.Utils.ApiService;
import com.alberix.ManupatraAndroid.Utils.PrefsUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubs.BackendServer;
import stubs.PushServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stand-ins every test talks to, started once, and the waits that AsyncTask replies need. */
public final class TestSupport {
    public static final BackendServer BACKEND;
    public static final PushServer PUSH;

    static {
        try {
            BACKEND = BackendServer.start();
            PUSH = PushServer.start();
        } catch (IOException e) {
            // A failed start fails class initialisation; any later use of the class then gets
            // NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
        BACKEND.useForApp();
        PUSH.useForApp();
    }

    /**
     * Static helpers only; never instantiated.
     */
    private TestSupport() {
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling first runs posted callbacks, such as onPostExecute, before the condition is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that holds on the last
            // pass still succeeds; the time spent sleeping counts toward the ten seconds.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * AsyncTasks run one after another: once a task started now has posted its result, every
     * task started before it has posted too.
     */
    public static void awaitAsyncTasks() {
        // A one-element array lets the anonymous task set a flag the lambda reads, since captured
        // locals must be effectively final.
        boolean[] done = new boolean[1];
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }

            @Override
            protected void onPostExecute(Void none) {
                done[0] = true;
            }
        }.execute();
        waitUntil(() -> done[0]);
    }

    /**
     * Registers the user with result code "4" on the back-end stand-in, signs in through
     * ApiService and stores the session the way LoginActivity does. Returns the LoginData.
     */
    public static JSONObject signIn(Context context, String user) throws Exception {
        BACKEND.registerAccount(user, "secret", "4");
        JSONObject request = new JSONObject();
        request.put("stUserId", user);
        request.put("stPasswd", "secret");
        request.put("userip", "127.0.0.1");
        request.put("stdetails", "Android test");
        // The login call runs directly on the test thread with no AsyncTask; the three session
        // values are read from the reply's LoginData object.
        JSONObject login = new ApiService().loginMobile(request).getJSONObject("LoginData");
        PrefsUtils.setGuid(context, login.getString("guid"));
        PrefsUtils.setSecretKey(context, login.getString("Secretkey"));
        PrefsUtils.setTimeout(context, login.getString("Timeout"));
        return login;
    }
}
