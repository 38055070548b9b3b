/*
 * Tests the app's background messaging: the push reader MessageService, the polling
 * NewMessageService and ConnectionChangeReceiver, all against ClinicBackend with a user logged in
 * through TestSupport. Services are built directly with Robolectric. Their effects are read from
 * shadows: started and stopped services, broadcasts, notifications, scheduled alarms and shared
 * preferences. The static flag MessageService.isRunning is polled to learn when the push reader
 * has ended, and tearDown logs out and waits on it so that no reader outlives a test.
 */
package com.renlelin.android.app;

import static com.renlelin.android.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.renlelin.android.app.activity.MainActivity;
import com.renlelin.android.app.bean.UserInfoBean;
import com.renlelin.android.app.broadcast.ConnectionChangeReceiver;
import com.renlelin.android.app.service.MessageService;
import com.renlelin.android.app.service.NewMessageService;
import com.renlelin.android.app.utils.API;
import com.renlelin.android.app.utils.Caller;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import clinicbackend.ClinicBackend;


@RunWith(RobolectricTestRunner.class)
public class MessageServicesTest {

    /**
     * The shadow of this application records the services started and the broadcasts sent during a
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        freshStart();
    }

    @After
    public void tearDown() {
        // Logging out comes before the wait, because clearing the user ends the reader, as the
        // logout test shows.
        MyApplication.setUserInfo(null);
        waitUntil("the push reader to end", () -> !MessageService.isRunning);
        TestSupport.finishRequests();
    }

    // Job 1: resumed with a stored user, MainActivity logs in again and starts both services
    @Test
    public void resumeWithStoredUserLogsInAgainAndStartsServices() {
        // The token from the first login is kept so the test can prove that resuming logged in
        // again.
        String oldToken = login(PATIENT).token;
        Robolectric.buildActivity(MainActivity.class).setup();
        // Services may start after setup returns, so the test waits for the first one to be
        // recorded.
        waitUntil("services started", () -> shadowOf(app).peekNextStartedService() != null);
        assertNotEquals(oldToken, MyApplication.getUserInfo().token);
        // MessageService is started first and NewMessageService second. Each getNextStartedService
        // call consumes one entry.
        assertEquals(MessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(NewMessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    // Job 22: new messages fetched, socket login, a pushed line broadcast; the reader ends on logout
    @Test
    public void messageServiceBroadcastsPushedMessageUntilLogout() throws Exception {
        login(PATIENT);
        // Before the service runs, the server reports one session with new messages.
        assertEquals(1, data(Caller.setGet(API.SERVER_ADDR + "/chat/querySessionWithNewMessage.htm")).length());
        startMessageService();
        // Once the service has started, the same query returns none. Starting it therefore fetches
        // those messages.
        assertEquals(0, data(Caller.setGet(API.SERVER_ADDR + "/chat/querySessionWithNewMessage.htm")).length());
        doctorSends("9023", "请按时复诊");
        // Every recorded broadcast is scanned for one with the consulting screen's action and a
        // message carrying the doctor's text.
        waitUntil("the pushed line broadcast", () -> {
            for (Intent i : shadowOf(app).getBroadcastIntents())
                if ("com.renlelin.android.app.activity.ConsultingActivity.message_receiver".equals(i.getAction())
                        && i.getStringExtra("message").contains("请按时复诊"))
                    return true;
            return false;
        });
        ClinicBackend.reset(); // the server closes the push connection
        waitUntil("reader ends with the connection", () -> !MessageService.isRunning);
        // After a fresh login, a second start must connect again and set the flag anew.
        login(PATIENT);
        startMessageService(); // the next start connects again
        MyApplication.setUserInfo(null);
        waitUntil("reader ends on logout", () -> !MessageService.isRunning);
    }

    // Job 23: one notification, updated with each new message (the answer's last one shows); new begin time kept, re-armed in 10 min
    @Test
    public void newMessageServicePostsTheLatestMessageAndRearms() {
        login(PATIENT);
        // Stores a begin time in preferences "push1" under key "time". The service is expected to
        // replace it with a later one.
        app.getSharedPreferences("push1", 0).edit().putLong("time", 1434560000000L).commit();
        startNewMessageService();
        // The stored time must move past a value later than the one just stored.
        waitUntil("new begin time", () -> app.getSharedPreferences("push1", 0).getLong("time", 0) > 1434675600000L);
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertEquals("优兔", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您的预约已被医生确认。", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // The alarm must fire between 590000 and 600000 ms from now, which is ten minutes with up
        // to ten seconds lost to the test's own run time.
        long in = alarms().getNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        assertTrue(in > 590000 && in <= 600000);
        ClinicBackend.addMessage("1", "王芳回答了您的提问。");
        // A second run after the backend gains a message must update the same notification, not
        // add a second one.
        startNewMessageService();
        waitUntil("the new message", () -> "王芳回答了您的提问。".equals(
                notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
        assertEquals(1, notifications().size());
    }

    // Job 23: an unknown token (1002) makes it log in again with the stored login, then post
    @Test
    public void newMessageServiceLogsInAgainOnUnknownToken() {
        UserInfoBean user = login(PATIENT);
        // A token the server does not know makes the service log in again with the stored login.
        user.token = "bogus";
        MyApplication.setUserInfo(user);
        startNewMessageService();
        waitUntil("the notification", () -> notifications().size() == 1);
        // The replaced token shows that the login happened before the notification was posted.
        assertNotEquals("bogus", MyApplication.getUserInfo().token);
    }

    // Job 23: the manifest's receiver starts the service when a network is up
    @Test
    public void connectivityReceiverStartsServiceWhenNetworkUp() {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals(ConnectionChangeReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(change, 0).get(0).activityInfo.name);
        app.sendBroadcast(change);
        // Broadcasts are delivered on the main looper, so it is idled before the started service
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NewMessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    // Job 23: with no network it stops the service and cancels its alarm
    @Test
    public void connectivityReceiverStopsServiceAndCancelsAlarmWhenNoNetwork() {
        // Starting the service arms its alarm, which the test later expects to be cancelled.
        startNewMessageService();
        assertNotNull(alarms().peekNextScheduledAlarm());
        // With the active network set to null, the receiver sees no network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NewMessageService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(alarms().peekNextScheduledAlarm());
    }

    private static void startNewMessageService() {
        // Creates the service and calls onStartCommand with flags 0 and start id 1 on the test
        // thread.
        Robolectric.buildService(NewMessageService.class).create().startCommand(0, 1);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Reads the "data" array from a server response. A body without one throws, which fails the
     * test.
     */
    private static org.json.JSONArray data(String content) throws Exception {
        return new JSONObject(content).getJSONArray("data");
    }
}
