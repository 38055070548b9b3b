/*
 * Shared helpers for the Robolectric tests: they reset the ClinicBackend and the stored user, log
 * users in, and drive screens, the message service and list gestures. Requests started by the app
 * run on real background threads and post their answers to the main looper, so waitUntil idles
 * that looper and polls a condition until it holds. finishRequests builds on waitUntil to drain
 * those threads before a test ends. pull and drag send synthetic touch events to a list and wait
 * for its adapter to report new data.
 */
package com.renlelin.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.google.gson.Gson;
import com.renlelin.android.app.bean.ResponseBean;
import com.renlelin.android.app.bean.UserInfoBean;
import com.renlelin.android.app.service.MessageService;
import com.renlelin.android.app.utils.API;
import com.renlelin.android.app.utils.Caller;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import clinicbackend.ClinicBackend;

/** The tests' one helper: a fresh backend stand-in, waiting on background work, and logging in. */
public final class TestSupport {

    /**
     * Mobile numbers that login and doctorSends use; every login here sends PASSWORD with them.
     */
    public static final String PATIENT = "13800138000";
    public static final String DOCTOR = "13900139000";
    public static final String PASSWORD = "123456";

    private TestSupport() {
    }

    /** Starts the backend stand-in with its seeded store and forgets any stored user. */
    public static void freshStart() {
        ClinicBackend.start();
        ClinicBackend.reset();
        // Clearing the stored user means a test starts logged out until it calls login.
        MyApplication.setUserInfo(null);
    }

    /** Runs the main looper until the condition holds (background requests included); fails after 10 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, not looper time, because background threads run in real
        // time.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling first runs whatever background threads have posted, so the condition sees
            // their results.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A condition that throws a RuntimeException, such as a NullPointerException on a
                // view not filled yet, counts as false and is polled again rather than failing the
                // test.
                if (condition.getAsBoolean()) {
                    return;
                }
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            } catch (RuntimeException e) {
                // not there yet
            }
        }
        // Reached only after 10 s without the condition holding; fail throws an AssertionError.
        fail("timed out waiting for " + what);
    }

    /**
     * Waits until no request that the app started is still running and runs what they posted: an answer
     * left over would otherwise run in the next test's start, before Robolectric has an application again.
     */
    public static void finishRequests() {
        // A one-element array, because the lambda cannot assign a local: it counts idle polls in a
        // row.
        int[] quiet = {0};
        waitUntil("requests to finish", () -> {
            // Idle means nothing is queued on the main looper and no thread's stack holds an
            // AsyncTask, com.ab.http or com.lidroid.xutils frame; the request threads of
            // AbHttpUtil and HttpUtils carry those package names.
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && Thread.getAllStackTraces().values().stream()
                    .flatMap(Arrays::stream).map(StackTraceElement::getClassName)
                    .noneMatch(name -> name.startsWith("android.os.AsyncTask") || name.startsWith("com.ab.http.")
                            || name.startsWith("com.lidroid.xutils."));
            // Any busy poll resets the count to 0, so a request started by a posted answer is
            // still waited for.
            quiet[0] = idle ? quiet[0] + 1 : 0;
            // Three idle polls in a row are needed: idle, busy, idle, idle, idle ends on the fifth
            // poll, with at least two 20 ms sleeps between the last three.
            return quiet[0] == 3;
        });
    }

    /** Logs in through the app's login request and stores the user as LoginActivity does. */
    public static UserInfoBean login(String mobile) {
        String content = Caller.setGet(String.format(API.LoginUrl, mobile, PASSWORD, ""));
        // If the answer has no data object, response.data is null and the next line throws
        // NullPointerException.
        ResponseBean.UserLoginResponse response = new Gson().fromJson(content, ResponseBean.UserLoginResponse.class);
        // The token sits at the answer's top level and the password comes from the test; both are
        // copied onto the user bean before it is stored.
        response.data.token = response.token;
        response.data.password = PASSWORD;
        MyApplication.setUserInfo(response.data);
        return response.data;
    }

    /** The screen that {@code from} started last must be {@code screen}: builds and shows it. */
    public static <T extends Activity> T open(Activity from, Class<T> screen) {
        // getNextStartedActivity takes the intent off the queue; if nothing was started it is null
        // and the next line throws NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so the returned screen is
        // already showing.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts MessageService as the app does and waits until its push socket has logged in. */
    public static void startMessageService() {
        // create, then startCommand with flags 0 and start id 1, as a first start would arrive.
        Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
        waitUntil("push socket login", ClinicBackend::pushLoggedIn);
    }

    /** The doctor logs in over HTTP and sends a text into a chat session, as the doctor's own app would. */
    public static void doctorSends(String sessionId, String text) throws Exception {
        // The doctor logs in over a plain HttpURLConnection, leaving MyApplication's stored user
        // untouched; the token from that answer goes into the U2_TOKEN header of the send request.
        String token = new JSONObject(get(String.format(API.LoginUrl, DOCTOR, PASSWORD, ""), null)).getString("token");
        get(String.format(API.SendChatMsg2SessionUrl, sessionId, 1, text, 0), token);
    }

    private static String get(String url, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Caller.encode(url)).openConnection();
        if (token != null) {
            c.setRequestProperty("U2_TOKEN", token);
        }
        // For a 4xx or 5xx answer getInputStream throws IOException, which fails the calling test.
        try (InputStream in = c.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next() return the whole stream as one token; an empty body
            // throws NoSuchElementException.
            return scanner.useDelimiter("\\A").next();
        }
    }

    /**
     * Drags the list up at its end (next page) or down at its top (refresh, older ones), as a finger
     * would, and waits for the answer to reach the list.
     */
    public static void pull(ListView list, boolean up) {
        // Counts every onChanged after this registration, so the wait ends on the first data
        // change that follows.
        int[] changes = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // Selecting the last item for an up drag, or the first for a down drag, puts the list at
        // the end that drag needs; idling lets that selection take effect before the drag.
        list.setSelection(up ? list.getCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idle();
        drag(list, up);
        waitUntil("the pulled page", () -> changes[0] > 0);
    }

    /** One drag of a finger, up or down, over the list. */
    public static void drag(ListView list, boolean up) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int k = 0; k < 3; k++) {
            // All events share down time t, with event times t, t+1 and t+2; x stays 100 while y
            // runs 300, 200, 100 for up or 300, 400, 500 for down.
            MotionEvent e = MotionEvent.obtain(t, t + k, actions[k], 100, 300 + (up ? -100 : 100) * k, 0);
            list.dispatchTouchEvent(e);
            // recycle returns the event to the pool after dispatch, so it must not be touched
            // again.
            e.recycle();
        }
    }
}
