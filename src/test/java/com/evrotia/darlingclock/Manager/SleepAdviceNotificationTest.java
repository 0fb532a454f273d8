/*
 * Drives SystemAlarmReceiver directly with the reminder broadcast, then checks the shadow
 * NotificationManager for notification 8770 before and after the advice-time extra is added. The
 * close button is found by rebuilding its PendingIntent with FLAG_NO_CREATE, so the lookup
 * succeeds only if the shown notification registered a broadcast with that action, package and
 * request code. Sending it and idling the main looper lets the app remove the notification.
 */
package com.evrotia.darlingclock.Manager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evrotia.darlingclock.receiver.SystemAlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Sleep advice: AlarmScheduler's code-5 alarm shows the sleep-advice notification, and the close
 * button's broadcast removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepAdviceNotificationTest {

    @Test
    public void codeFiveAlarmShowsSleepAdviceAndCloseButtonCancelsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // no further reminder is planned on its own thread after this one
        AppSettings.getInstance(app).setSleepAdviseEnable(false);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // the broadcast AlarmScheduler has AlarmManager send for code 5; without an advice time
        // it shows nothing
        Intent remind = new Intent("com.evrotia.goclockex.assist");
        remind.setPackage(app.getPackageName());
        remind.putExtra("requestId", 5);
        // The receiver is called on the test thread, not through a real broadcast, so any work it
        // posts to the main looper runs only once idle() advances it.
        new SystemAlarmReceiver().onReceive(app, remind);
        idle();
        assertNull(shadowOf(nm).getNotification(8770));
        // Adding 30 × 60 × 1000 = 1,800,000 ms puts the advice time half an hour ahead. The same
        // intent now carries both extras and is delivered again.
        remind.putExtra("advise_sleep_time", System.currentTimeMillis() + 30 * 60 * 1000L);
        new SystemAlarmReceiver().onReceive(app, remind);
        idle();
        assertNotNull("sleep advice shown", shadowOf(nm).getNotification(8770));

        Intent close = new Intent("close_notification_action").setPackage(app.getPackageName());
        // FLAG_NO_CREATE returns null instead of making a new PendingIntent, so a non-null result
        // proves an existing one matches this action, package and request code.
        PendingIntent closeButton = PendingIntent.getBroadcast(app, 8770, close,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_UPDATE_CURRENT);
        assertNotNull("the close button's action", closeButton);
        // send() delivers the broadcast through the shadowed system, and the following idle() runs
        // whatever the app posts in response.
        closeButton.send();
        idle();
        assertNull("closed", shadowOf(nm).getNotification(8770));
    }

    /**
     * Advances the main looper's clock by 500 ms, running tasks posted with delays inside that
     * window as well as those already due.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
