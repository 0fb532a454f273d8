/*
 * Robolectric tests that check how MissedAlarmManager records alarms that did not ring through.
 * Helpers build daily alarms and store them through AlarmCache, then move the stored AlarmInstance
 * times to the past or to now. The tests then either broadcast boot completion or fire the shadow
 * AlarmManager entries, running the main looper after each step. Afterwards they read the missed
 * records, the preference entry kept for each one, the notification and its intent, and the state
 * and time of each alarm's next instance. setUp and tearDown reset static state — the notifier's
 * current instance, the player and the stored records — because it is shared and would otherwise
 * carry over between tests.
 */
package com.evrotia.darlingclock.Manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evrotia.darlingclock.Utils.PrefsUtil;
import com.evrotia.darlingclock.Utils.RepeatBits;
import com.evrotia.darlingclock.activity.AlarmStartActivity;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.alarm.AlarmInstance;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.darlingclock.service.AlarmNotifier;
import com.evrotia.darlingclock.service.AlarmPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Missed alarms: an alarm whose ring passed while nothing ran, that lost the screen to an alarm
 * of higher priority, or that rang unanswered, is recorded by MissedAlarmManager and shown in its
 * notification.
 */
@RunWith(RobolectricTestRunner.class)
public class MissedAlarmTest {

    /**
     * This must equal the id under which the missed-alarm notification is posted, because the
     * shadow NotificationManager looks notifications up by id.
     */
    private static final int MISSED_NOTIFICATION_ID = 763892;

    private Application app;
    private AlarmManager alarmManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Every media source reports a 60000 ms duration and no preparation delay, so the shadow
        // MediaPlayer can prepare and play an alarm sound.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        // Clears the alarm recorded as ringing, so an alarm from an earlier test cannot take part
        // in the priority choice.
        AlarmNotifier.currentInstance = null;
        // the records outlive a test in the sandbox
        MissedAlarmManager.getInstance().clearMissedAlarms();
        AlarmCache.getInstance().reload(app, false);
    }

    @After
    public void tearDown() {
        // Stops any ringing sound so the player does not start the next test already playing.
        AlarmPlayer.getInstance(app).stop();
        AlarmNotifier.currentInstance = null;
    }

    @Test
    public void anAlarmLongPastWhenTheDeviceStartsIsMissedAndRescheduled() throws Exception {
        // Two hours ahead, at the start of the minute; this sets both the alarm's hour and minute
        // and the time its next ring is expected.
        Calendar at = minute(2);
        long id = add(alarm(AlarmType.MEDICIEN, at, "Pills"));
        // the device was off when it was due two hours ago
        AlarmInstance waiting = instanceOf(id, AlarmType.MEDICIEN);
        // Two hours before now, at the start of the minute.
        Calendar due = minute(-2);
        waiting.setAlarmTime(due);
        // Writes the changed time back to the provider, because the boot path reads the instance
        // from there.
        AlarmInstance.updateInstance(app.getContentResolver(), waiting);

        // Boot completion makes the app go over the stored instances, and this one's time has
        // already passed.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(0);

        List<MissedAlarmManager.MissedAlarmRecord> missed = MissedAlarmManager.getInstance().getMissedAlarms();
        assertEquals(1, missed.size());
        assertEquals("Pills", missed.get(0).alarmName);
        assertEquals(AlarmType.MEDICIEN.getTypeValue(), missed.get(0).alarmType);
        // The record keeps the time that was missed, not the time of the next ring.
        assertEquals(due.getTimeInMillis(), missed.get(0).triggerTime);
        // the record is kept on disk under the alarm's type and id
        assertEquals(missed.get(0).toString(), PrefsUtil.getPreferences("miss_alarm")
                .getString(AlarmType.MEDICIEN.getTypeValue() + "#" + id, null));

        Notification shown = shadowOf(notificationManager()).getNotification(MISSED_NOTIFICATION_ID);
        assertNotNull(shown);
        // The notification text is the miss_alarm_title string formatted with a count of 1.
        assertEquals(app.getString(com.evrotia.goclockex.R.string.miss_alarm_title, 1),
                shadowOf(shown).getContentText().toString());
        // The notification's PendingIntent is opened through its saved intent, to check which
        // screen it leads to and with which extra.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(AlarmStartActivity.class.getName(), open.getComponent().getClassName());
        // The intent_from extra holds AlarmMissActivity's class name as a plain string.
        assertEquals("com.evrotia.darlingclock.activity.AlarmMissActivity", open.getStringExtra("intent_from"));

        // the repeating alarm waits for its next ring again
        AlarmInstance next = instanceOf(id, AlarmType.MEDICIEN);
        assertEquals(AlarmInstance.SILENT_STATE, next.state);
        // The daily alarm is set again at its own minute two hours ahead, which is the first time
        // after now that it matches.
        assertEquals(at.getTimeInMillis(), next.getCalendar().getTimeInMillis());
        // scheduledAt throws if nothing is set at that time, so this call is itself the check.
        scheduledAt(at.getTimeInMillis());
    }

    @Test
    public void anAlarmFiringWhileOneOfHigherPriorityRingsIsMissed() throws Exception {
        Calendar at = minute(3);
        long wake = add(alarm(AlarmType.WAKEUP, at, "Rise"));
        long sleep = add(alarm(AlarmType.SLEEP, at, "Bed"));
        // The scheduled entries are taken while their instances still hold the future time. dueNow
        // changes only the stored time, so firing these entries makes the receiver find instances
        // that are due now.
        ScheduledAlarm first = scheduledFor(wake, AlarmType.WAKEUP);
        ScheduledAlarm second = scheduledFor(sleep, AlarmType.SLEEP);
        // the clock has reached both
        dueNow(wake, AlarmType.WAKEUP);
        dueNow(sleep, AlarmType.SLEEP);

        // The wake-up alarm fires first and starts ringing; the sleep alarm then fires while it is
        // still ringing.
        shadowOf(alarmManager).fireAlarm(first);
        idle(500);
        shadowOf(alarmManager).fireAlarm(second);
        idle(500);

        // The wake-up alarm stays fired and remains the notifier's current instance, so the sleep
        // alarm did not replace it on screen.
        assertEquals(AlarmInstance.FIRED_STATE, instanceOf(wake, AlarmType.WAKEUP).state);
        assertEquals(wake, (long) AlarmNotifier.currentInstance.alarmId);
        assertTrue(AlarmPlayer.getInstance(app).isPlaying());
        List<MissedAlarmManager.MissedAlarmRecord> missed = MissedAlarmManager.getInstance().getMissedAlarms();
        assertEquals(1, missed.size());
        assertEquals("Bed", missed.get(0).alarmName);
        assertNotNull(shadowOf(notificationManager()).getNotification(MISSED_NOTIFICATION_ID));
        // the missed daily alarm is set for its next ring
        AlarmInstance next = instanceOf(sleep, AlarmType.SLEEP);
        assertEquals(AlarmInstance.SILENT_STATE, next.state);
        assertEquals(at.getTimeInMillis(), next.getCalendar().getTimeInMillis());
    }

    @Test
    public void anAlarmLeftRingingPastItsRingLengthIsMissed() throws Exception {
        Calendar at = minute(2);
        AlarmGroupBean group = alarm(AlarmType.WAKEUP, at, "Rise");
        group.getAlarms().get(0).alarmBean.setSnoozeTimes(1); // ring length mode 1: one minute
        long id = add(group);
        ScheduledAlarm ring = scheduledFor(id, AlarmType.WAKEUP);
        dueNow(id, AlarmType.WAKEUP);

        // The wall-clock time at the ring, used as the reference for the end-of-ring alarm.
        long rang = System.currentTimeMillis();
        shadowOf(alarmManager).fireAlarm(ring);
        idle(500);
        assertTrue(AlarmPlayer.getInstance(app).isPlaying());
        // 61 seconds of looper time passes the one-minute ring length, so the player should have
        // stopped.
        idle(61 * 1000);
        assertFalse("quiet after its minute", AlarmPlayer.getInstance(app).isPlaying());
        // the system's alarm for the end of the ring (the wall clock does not move with idle)
        ScheduledAlarm timeout = scheduledFor(id, AlarmType.WAKEUP);
        long after = timeout.triggerAtTime - rang;
        // The end of the ring must be set one minute after the ring, with up to five seconds of
        // slack. For example, a trigger 60400 ms after rang passes.
        assertTrue("ends after " + after, after >= 60 * 1000 && after < 65 * 1000);
        // Firing the end-of-ring entry is what makes the app treat the unanswered alarm as missed.
        shadowOf(alarmManager).fireAlarm(timeout);
        idle(0);

        List<MissedAlarmManager.MissedAlarmRecord> missed = MissedAlarmManager.getInstance().getMissedAlarms();
        assertEquals(1, missed.size());
        assertEquals("Rise", missed.get(0).alarmName);
        assertNotNull(shadowOf(notificationManager()).getNotification(MISSED_NOTIFICATION_ID));
        AlarmInstance next = instanceOf(id, AlarmType.WAKEUP);
        assertEquals(AlarmInstance.SILENT_STATE, next.state);
        assertEquals(at.getTimeInMillis(), next.getCalendar().getTimeInMillis());
        scheduledAt(at.getTimeInMillis());
    }

    @Test
    public void aMissedAlarmWithAHashInItsLabelIsReadBackAfterARestart() throws Exception {
        // The label contains '#', the same character that joins type and id in the stored key, so
        // the record must keep the label whole.
        long id = add(alarm(AlarmType.MEDICIEN, minute(2), "Gym #1"));
        AlarmInstance waiting = instanceOf(id, AlarmType.MEDICIEN);
        Calendar due = minute(-2);
        waiting.setAlarmTime(due);
        AlarmInstance.updateInstance(app.getContentResolver(), waiting);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(0);

        // the app starts again and reads the records it kept
        Constructor<MissedAlarmManager> restart = MissedAlarmManager.class.getDeclaredConstructor();
        restart.setAccessible(true);
        List<MissedAlarmManager.MissedAlarmRecord> missed = restart.newInstance().getMissedAlarms();
        assertEquals(1, missed.size());
        assertEquals("Gym #1", missed.get(0).alarmName);
        // The id read back must equal the alarm's id, not the id of its instance.
        assertEquals(id, missed.get(0).id);
        assertEquals(AlarmType.MEDICIEN.getTypeValue(), missed.get(0).alarmType);
        assertEquals(due.getTimeInMillis(), missed.get(0).triggerTime);
    }

    @Test
    public void anAlarmFiringAfterTheRingingOnesSnoozeTimeRingsInItsPlace() throws Exception {
        Calendar at = minute(3);
        long wake = add(alarm(AlarmType.WAKEUP, at, "Rise"));
        long sleep = add(alarm(AlarmType.SLEEP, at, "Bed"));
        ScheduledAlarm first = scheduledFor(wake, AlarmType.WAKEUP);
        ScheduledAlarm second = scheduledFor(sleep, AlarmType.SLEEP);
        // the wake-up alarm was due a quarter of an hour before the other one
        AlarmInstance early = instanceOf(wake, AlarmType.WAKEUP);
        // Fifteen minutes before the current minute, so the wake-up alarm was due well before the
        // sleep alarm.
        Calendar before = minute(0);
        before.add(Calendar.MINUTE, -15);
        early.setAlarmTime(before);
        AlarmInstance.updateInstance(app.getContentResolver(), early);
        dueNow(sleep, AlarmType.SLEEP);

        // The wake-up alarm fires and starts ringing, and then the sleep alarm fires after it.
        shadowOf(alarmManager).fireAlarm(first);
        idle(500);
        shadowOf(alarmManager).fireAlarm(second);
        idle(500);

        // The sleep alarm takes over as the ringing one instead of being recorded as missed.
        assertEquals("the later alarm rings", sleep, (long) AlarmNotifier.currentInstance.alarmId);
        assertEquals(AlarmInstance.FIRED_STATE, instanceOf(sleep, AlarmType.SLEEP).state);
        assertTrue(AlarmPlayer.getInstance(app).isPlaying());
        // No record at all is kept, neither for the sleep alarm nor for the wake-up alarm it
        // replaced.
        assertTrue(MissedAlarmManager.getInstance().getMissedAlarms().isEmpty());
    }

    private AlarmGroupBean alarm(AlarmType type, Calendar at, String label) {
        AlarmGroupBean group = AlarmBean2.createAlarmGroup(app, type);
        // a preset with several alarms keeps just the first
        group.setAlarms(new ArrayList<Alarm>(group.getAlarms().subList(0, 1)));
        AlarmBean2 bean = group.getAlarms().get(0).alarmBean;
        bean.setHourOfDay(at.get(Calendar.HOUR_OF_DAY));
        bean.setMinute(at.get(Calendar.MINUTE));
        // Every alarm repeats daily, so after a miss the next instance is set for the same minute.
        bean.setRepeatBit(new RepeatBits(RepeatBits.EVERY_DAY));
        bean.setRemindMode(0);
        bean.setLabel(label);
        return group;
    }

    private long add(AlarmGroupBean group) {
        assertTrue(AlarmCache.getInstance().addGroup(group, app));
        idle(0);
        // Reads the alarm's id back through the group stored in the cache under the group's id
        // after the add.
        return AlarmCache.getInstance().getAlarmMap().get(group.getId()).getAlarms().get(0).alarmBean.getId();
    }

    private AlarmInstance instanceOf(long alarmId, AlarmType type) {
        List<AlarmInstance> instances = AlarmInstance.getInstancesByAlarm(app.getContentResolver(), alarmId,
                type.getTypeValue());
        // Each test alarm must have exactly one instance; any other count fails here before the
        // instance is used.
        assertEquals(1, instances.size());
        return instances.get(0);
    }

    private void dueNow(long alarmId, AlarmType type) {
        AlarmInstance instance = instanceOf(alarmId, type);
        // The start of the current minute is at or before now, so the instance is due when its
        // entry is fired.
        instance.setAlarmTime(minute(0));
        AlarmInstance.updateInstance(app.getContentResolver(), instance);
    }

    private ScheduledAlarm scheduledFor(long alarmId, AlarmType type) {
        long instanceId = instanceOf(alarmId, type).instanceId;
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // Each entry's saved intent carries the instance's URI, and parseId reads its trailing
            // number; for example, a URI ending in /7 gives 7.
            if (instanceId == ContentUris.parseId(shadowOf(alarm.operation).getSavedIntent().getData())) {
                return alarm;
            }
        }
        throw new AssertionError("instance " + instanceId + " not scheduled");
    }

    private ScheduledAlarm scheduledAt(long time) {
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (alarm.triggerAtTime == time) {
                return alarm;
            }
        }
        throw new AssertionError("nothing scheduled at " + time);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The start of the minute hours from now. */
    private static Calendar minute(int hours) {
        // For example, at 14:05:37.210 with hours of -2, this returns 12:05:00.000 on the same
        // day.
        Calendar m = Calendar.getInstance();
        m.add(Calendar.HOUR_OF_DAY, hours);
        m.set(Calendar.SECOND, 0);
        m.set(Calendar.MILLISECOND, 0);
        return m;
    }

    private static void idle(long millis) {
        // Advances the paused main looper by millis and runs the tasks due by then; with 0, only
        // tasks that are already due run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
