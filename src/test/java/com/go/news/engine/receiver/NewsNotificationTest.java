/*
 * Robolectric tests that push news messages through MessagingService and check the notifications
 * that reach the shadow NotificationManager: their title, picture, sound, tap target and delete
 * reports, the retry alarm set while the lock is held, and the refresh alarms DataService
 * schedules. Each test starts a local HTTP server and points the static ServerUrls.BASE_URL at it,
 * so picture and news fetches hit that server. waitFor pumps the main looper until the server's
 * answers have turned into the expected state. tearDown resets the static URL and the Firebase
 * flag so the next test starts clean.
 */
package com.go.news.engine.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrotia.darlingclock.Utils.ServerUrls;
import com.evrotia.stubserver.StubServer;
import com.go.news.AppResources;
import com.go.news.HostConsent;
import com.go.news.NewsSDK;
import com.go.news.activity.detail.NewsDetailActivity;
import com.go.news.engine.preference.SharedPrefs;
import com.go.news.engine.service.DataService;
import com.go.news.engine.service.MessagingService;
import com.go.news.utils.LockUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedLooper;

import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A pushed news message becomes a notification (MessagingService -> MessageReceiver ->
 * NotificationReceiver) whose tap opens the news and whose dismissal is reported; a news is
 * notified once; while another process holds the lock, the message is retried by an alarm. Init
 * starts the module's DataService.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsNotificationTest {

    private StubServer server;
    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port. BASE_URL is static, so every request in the
        // test goes here until tearDown nulls it.
        server = StubServer.start(0);
        ServerUrls.BASE_URL = server.getBaseUrl();
        app = RuntimeEnvironment.getApplication();
        // Global switches set before any service is built in the test. Only the Firebase flag is
        // reset in tearDown.
        HostConsent.agree();
        NewsSDK.setFirebaseInitialized(true);
        // The shadow keeps every posted notification, so tests read them back with
        // getAllNotifications instead of watching the status bar.
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        NewsSDK.setFirebaseInitialized(false);
        ServerUrls.BASE_URL = null;
        server.stop();
    }

    @Test
    public void aPushedNewsIsNotifiedAndATapOpensIt() throws Exception {
        // flag_type 3 with a picture_url served by the test server; push() also adds alarmType
        // "[2]".
        push("m1", "Goal!", "{\"type\":999,\"news_id\":\"n1003\",\"flag_type\":3,\"picture_url\":\""
                + server.getBaseUrl() + "/images/news/n1003/1.png\"}");
        // The notification appears only after main-looper work and the server's answer, so the
        // test polls rather than idling once.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !notifications.getAllNotifications().isEmpty();
            }
        });
        Notification notification = notifications.getAllNotifications().get(0);
        // Android 8 and later post a notification only on a channel
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(notification.getChannelId()));
        // Inflating the RemoteViews into a throwaway FrameLayout gives real views whose title text
        // can be read.
        View content = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("Goal!", ((TextView) content.findViewById(AppResources.IdRes.tv_title)).getText().toString());
        assertNotNull("the picture shows in the big view", notification.bigContentView);

        // getSavedIntent unwraps the PendingIntent into the Intent a tap would launch.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NewsDetailActivity.class.getName(), tap.getComponent().getClassName());
        // The detail activity is built from that same intent. Its title is filled only after the
        // news is fetched, hence the second waitFor.
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, tap).setup().get();
        final TextView title = (TextView) detail.getSupportFragmentManager()
                .findFragmentById(AppResources.IdRes.fragment).getView().findViewById(AppResources.IdRes.tv_title);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return title.getText().length() > 0;
            }
        });
        assertEquals("Late goal settles the derby", title.getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(AppResources.IdRes.save).getVisibility());
    }

    @Test
    public void aPushedNewsWithAPictureButNoAlarmTypeIsNotifiedSilently() throws Exception {
        // Built by hand rather than with push() so that it carries no alarmType extra.
        Intent message = new Intent(app, MessagingService.class);
        message.putExtra("id", "m6");
        message.putExtra("title", "Record swim");
        message.putExtra("content", "Read more");
        message.putExtra("extra", "{\"type\":999,\"news_id\":\"n1011\",\"flag_type\":2,\"picture_url\":\""
                + server.getBaseUrl() + "/images/news/n1011/1.png\"}");
        Robolectric.buildService(MessagingService.class, message).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !notifications.getAllNotifications().isEmpty();
            }
        });
        Notification notification = notifications.getAllNotifications().get(0);
        View content = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("Record swim", ((TextView) content.findViewById(AppResources.IdRes.tv_title)).getText().toString());
        assertNotNull("the picture shows in the big view", notification.bigContentView);
        // Without an alarm type the notification carries no sound, though it still has the
        // picture.
        assertNull(notification.sound);
    }

    @Test
    public void aNewsIsNotifiedOnceAndABusyLockRetriesLater() throws Exception {
        // another process is showing a notification
        FileLock busy = LockUtils.tryLock();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // the app's own alarms, set at its start
        List<ShadowAlarmManager.ScheduledAlarm> appAlarms = alarms.getScheduledAlarms();
        push("m2", "Battery news", "{\"type\":999,\"news_id\":\"n1006\",\"flag_type\":1}");
        // A single idle runs the queued work; nothing may be posted while this process holds the
        // lock.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications.getAllNotifications().isEmpty());
        List<ShadowAlarmManager.ScheduledAlarm> added = new ArrayList<ShadowAlarmManager.ScheduledAlarm>(alarms.getScheduledAlarms());
        added.removeAll(appAlarms);
        assertEquals("a retry is scheduled", 1, added.size());
        ShadowAlarmManager.ScheduledAlarm retry = added.get(0);

        LockUtils.releaseLock(busy);
        // Sending the retry's PendingIntent by hand stands in for the alarm firing, now that the
        // lock is free.
        retry.operation.send();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !notifications.getAllNotifications().isEmpty();
            }
        });
        assertEquals(1, notifications.getAllNotifications().size());

        // the same news pushed again, in another message
        push("m3", "Battery news again", "{\"type\":999,\"news_id\":\"n1006\",\"flag_type\":1}");
        // The second push of the same news_id posts nothing and adds no alarm, so the count stays
        // at the app's alarms plus the one retry.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications.getAllNotifications().size());
        assertEquals(appAlarms.size() + 1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void dismissingEachNotificationReportsItsOwnMessage() throws Exception {
        push("m4", "First", "{\"type\":999,\"news_id\":\"n1001\",\"flag_type\":1}");
        push("m5", "Second", "{\"type\":999,\"news_id\":\"n1002\",\"flag_type\":1}");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return notifications.getAllNotifications().size() == 2;
            }
        });
        // The notifications are told apart by the MSG_ID extra of their tap intent. With exactly
        // two, any that is not m4 is m5.
        Notification first = null;
        Notification second = null;
        for (Notification n : notifications.getAllNotifications()) {
            if ("m4".equals(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("MSG_ID"))) {
                first = n;
            } else {
                second = n;
            }
        }
        // the user swipes the second away, then the first
        second.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The record holds the message id between "||" separators after the event name.
        assertTrue(lastRecord().contains("c000_notification_delete||m5||"));
        first.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastRecord().contains("c000_notification_delete||m4||"));
    }

    @Test
    public void initStartsTheModulesServiceWhichSchedulesItsRefreshes() {
        // the app started the module after consent; a fresh install has refreshed nothing yet
        Intent started = shadowOf(app).getNextStartedService();
        // getNextStartedService consumes the queue, so this skips other started services until
        // DataService or the end (null).
        while (started != null && !DataService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull("DataService not started", started);
        // Clearing the config prefs makes the service see that nothing has been refreshed, so it
        // schedules both refresh alarms.
        SharedPrefs.getInstance().getPrefs("sp_go_config").edit().clear().commit();
        Robolectric.buildService(DataService.class, started).create().startCommand(0, 1);

        List<String> actions = new ArrayList<String>();
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Each alarm is identified by the action of the intent its PendingIntent wraps.
            actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        assertTrue(actions.toString(), actions.contains("com.go.news.abtest"));
        assertTrue(actions.toString(), actions.contains("com.go.news.basisconfig"));
    }

    /** The last record the statistics SDK was given. */
    private static String lastRecord() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("StatisticsManager");
        // Assumes at least one record was logged; an empty list would throw
        // IndexOutOfBoundsException.
        return logs.get(logs.size() - 1).msg;
    }

    /** A push message as the push SDK hands it to the module's messaging service. */
    private void push(String id, String title, String extra) {
        Intent message = new Intent(app, MessagingService.class);
        message.putExtra("id", id);
        message.putExtra("title", title);
        message.putExtra("content", "Read more");
        // Every message from push() carries alarmType "[2]"; the silent test builds its message
        // without it.
        message.putExtra("alarmType", "[2]");
        message.putExtra("extra", extra);
        // create() then startCommand(0, 1) runs onCreate and onStartCommand at once, with flags 0
        // and start id 1.
        Robolectric.buildService(MessagingService.class, message).create().startCommand(0, 1);
    }

    /** Runs the main looper until the condition holds, while the stand-in server answers. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Deadline of 5000 ms past the start, read from System.currentTimeMillis.
        long end = System.currentTimeMillis() + 5000;
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        while (true) {
            looper.idle();
            // The condition is checked right after idle, so a condition that already holds returns
            // before the deadline is tested.
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // poll waits up to 100 ms for work posted from another thread, such as a server
            // response; the next idle then runs it.
            looper.poll(100);
        }
    }
}
