/*
 * These Robolectric tests drive alarms from adding to ringing. Each test builds a group from a
 * type's preset through alarm(), adds it through AlarmCache with add(), and finds the exact alarm
 * the shadow AlarmManager holds at the expected trigger time with scheduledAt(). It then fires
 * that alarm with fire() and checks the screen started, the stored AlarmInstance, the player and
 * the notifications. Time moves only through idle(), which advances the paused main looper, so
 * delayed work such as the end of a ring runs when a test asks for it. setUp resets the static and
 * cached state that tests would otherwise share.
 */
package com.evrotia.darlingclock.Manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.evrotia.darlingclock.Tap;
import com.evrotia.darlingclock.Utils.RepeatBits;
import com.evrotia.darlingclock.activity.AlarmReminderActivity;
import com.evrotia.darlingclock.activity.AlarmReminderDialogActivity;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.alarm.AlarmInstance;
import com.evrotia.darlingclock.bean.AheadAlarmBean;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.darlingclock.service.AlarmNotifier;
import com.evrotia.darlingclock.service.AlarmPlayer;
import com.evrotia.goclockex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/**
 * An alarm rings on time: adding it puts an exact alarm into AlarmManager for its next ring by its
 * repeat rule (an early reminder moves it); when AlarmManager fires, AlarmStateManager marks the instance ringing, starts the
 * ringing screen of its remind mode and the sound; snooze and dismiss from the screen move it on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmRingsTest {

    private Application app;
    private AlarmManager alarmManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // every tone plays for a minute
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // A duration of 60000 ms and no preparation delay for any data source.
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        // A static field, so it is cleared both before and after each test so that one test's
        // ringing instance cannot reach the next.
        AlarmNotifier.currentInstance = null;
        // Rebuilds the cache from storage, so groups added by an earlier test are not assumed.
        AlarmCache.getInstance().reload(app, false);
    }

    @After
    public void tearDown() {
        // Stops the shared player, so a tone still playing does not carry into the next test.
        AlarmPlayer.getInstance(app).stop();
        AlarmNotifier.currentInstance = null;
    }

    @Test
    public void ringsOnTimeThenSnoozesAndDismissesFromTheScreen() throws Exception {
        // Seconds and milliseconds are dropped because scheduledAt compares trigger times exactly.
        // Two hours ahead keeps the ring in the future.
        Calendar at = minute(Calendar.getInstance());
        at.add(Calendar.HOUR_OF_DAY, 2);
        AlarmGroupBean group = AlarmBean2.createAlarmGroup(app, AlarmType.WAKEUP);
        AlarmBean2 bean = group.getAlarms().get(0).alarmBean;
        bean.setHourOfDay(at.get(Calendar.HOUR_OF_DAY));
        bean.setMinute(at.get(Calendar.MINUTE));
        bean.setRepeatBit(new RepeatBits(RepeatBits.EVERY_DAY));
        bean.setLabel("Rise");
        // Mode 0 rings with AlarmReminderActivity, as the remind-mode test also shows.
        bean.setRemindMode(0);
        bean.setSnoozeMinutes(1); // snooze state 1: ten minutes
        long alarmId = add(group);

        ScheduledAlarm scheduled = scheduledAt(at.getTimeInMillis());
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.type);
        // A non-null AlarmClockInfo shows the alarm was set as an alarm clock rather than as a
        // plain exact alarm.
        assertNotNull("an alarm clock, exact and shown by the system", scheduled.getAlarmClockInfo());

        AlarmReminderActivity screen = fire(scheduled, AlarmReminderActivity.class);
        AlarmInstance ringing = instanceOf(alarmId, AlarmType.WAKEUP);
        assertEquals(AlarmInstance.FIRED_STATE, ringing.state);
        assertTrue("the alarm sounds", AlarmPlayer.getInstance(app).isPlaying());
        assertEquals("Rise", ((TextView) screen.findViewById(R.id.alarm_notification_label)).getText().toString());

        // Ten minutes after the current whole minute; the check below accepts up to one minute
        // past this.
        long earliest = minute(Calendar.getInstance()).getTimeInMillis() + 10 * 60 * 1000;
        // the wake icon is dragged to the snooze side
        Tap.drag(screen.findViewById(R.id.wake_icon), -screen.getWindow().getDecorView().getWidth() / 2f);
        // Runs the work the drag posted without moving the clock.
        idle(0);
        assertTrue("snooze closes the screen", screen.isFinishing());
        AlarmInstance snoozed = instanceOf(alarmId, AlarmType.WAKEUP);
        assertEquals(AlarmInstance.SNOOZE_STATE, snoozed.state);
        assertEquals(1, snoozed.snoozeCount);
        long snoozeTime = snoozed.getCalendar().getTimeInMillis();
        assertTrue(snoozeTime >= earliest && snoozeTime <= earliest + 60 * 1000);
        assertFalse("snooze stops the sound", AlarmPlayer.getInstance(app).isPlaying());
        // The snooze notification is looked up under the instance's hashCode; after dismiss the
        // same key must be empty.
        assertNotNull(shadowOf(notificationManager()).getNotification(snoozed.hashCode()));

        // The snoozed ring is found at the snooze time and rings again from there.
        screen = fire(scheduledAt(snoozeTime), AlarmReminderActivity.class);
        assertEquals(AlarmInstance.FIRED_STATE, instanceOf(alarmId, AlarmType.WAKEUP).state);
        assertTrue(AlarmPlayer.getInstance(app).isPlaying());
        // and to the dismiss side
        Tap.drag(screen.findViewById(R.id.wake_icon), screen.getWindow().getDecorView().getWidth() / 2f);
        idle(0);
        assertTrue("dismiss closes the screen", screen.isFinishing());
        assertFalse("dismiss stops the sound", AlarmPlayer.getInstance(app).isPlaying());
        AlarmInstance next = instanceOf(alarmId, AlarmType.WAKEUP);
        assertEquals(AlarmInstance.SILENT_STATE, next.state);
        // Firing does not move the clock, which stays about two hours before at. So the next daily
        // ring worked out after dismiss is at itself, and scheduledAt then shows AlarmManager
        // holds it again.
        assertEquals(at.getTimeInMillis(), next.getCalendar().getTimeInMillis());
        scheduledAt(at.getTimeInMillis());
        assertNull(shadowOf(notificationManager()).getNotification(snoozed.hashCode()));
    }

    @Test
    public void theChosenToneRingsForTheAlarmsRingLength() throws Exception {
        Calendar at = minute(Calendar.getInstance());
        at.add(Calendar.HOUR_OF_DAY, 2);
        AlarmGroupBean group = alarm(AlarmType.WAKEUP, at, RepeatBits.EVERY_DAY, 0);
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        group.getAlarms().get(0).alarmBean.setRingtone(tone);
        // The ring length is set with setSnoozeTimes, not with setSnoozeMinutes.
        group.getAlarms().get(0).alarmBean.setSnoozeTimes(1); // ring length mode 1: one minute
        add(group);
        fire(scheduledAt(at.getTimeInMillis()), AlarmReminderActivity.class);

        // The player's data source must be the chosen tone, not the type's preset.
        assertEquals(DataSource.toDataSource(app, tone),
                shadowOf(AlarmPlayer.getInstance(app).getMediaPlayer()).getDataSource());
        idle(30 * 1000);
        assertTrue(AlarmPlayer.getInstance(app).isPlaying());
        // 30 s plus 31 s takes the clock past the one-minute ring length.
        idle(31 * 1000);
        assertFalse("quiet after its minute", AlarmPlayer.getInstance(app).isPlaying());
    }

    @Test
    public void remindModePicksTheRingingScreenOrTheReminderNotification() throws Exception {
        Calendar at = minute(Calendar.getInstance());
        at.add(Calendar.HOUR_OF_DAY, 3);
        long full = add(alarm(AlarmType.WAKEUP, at, RepeatBits.EVERY_DAY, 0));
        fire(scheduledAt(at.getTimeInMillis()), AlarmReminderActivity.class);
        // Each ringing alarm is dismissed before the next one is added.
        AlarmStateManager.dismissAlarm(app, full, AlarmType.WAKEUP.getTypeValue());
        idle(0);

        // Each alarm is one minute after the last, so every trigger time is distinct and
        // scheduledAt finds the right one.
        at.add(Calendar.MINUTE, 1);
        long dialog = add(alarm(AlarmType.SLEEP, at, RepeatBits.EVERY_DAY, 2));
        fire(scheduledAt(at.getTimeInMillis()), AlarmReminderDialogActivity.class);
        AlarmStateManager.dismissAlarm(app, dialog, AlarmType.SLEEP.getTypeValue());
        idle(0);

        at.add(Calendar.MINUTE, 1);
        add(alarm(AlarmType.RUN, at, RepeatBits.EVERY_DAY, 1));
        // Fired directly instead of through fire(), which would fail because this mode starts no
        // screen.
        shadowOf(alarmManager).fireAlarm(scheduledAt(at.getTimeInMillis()));
        idle(500);
        assertNull("no screen in notification mode", shadowOf(app).getNextStartedActivity());
        assertNotNull(shadowOf(notificationManager()).getNotification(8755));
        assertTrue(AlarmPlayer.getInstance(app).isPlaying());
    }

    @Test
    public void aSecondTapOnDismissInTheReminderDialogJustClosesIt() throws Exception {
        Calendar at = minute(Calendar.getInstance());
        at.add(Calendar.HOUR_OF_DAY, 2);
        long alarmId = add(alarm(AlarmType.SLEEP, at, RepeatBits.EVERY_DAY, 2));
        AlarmReminderDialogActivity screen = fire(scheduledAt(at.getTimeInMillis()), AlarmReminderDialogActivity.class);
        assertTrue(AlarmPlayer.getInstance(app).isPlaying());

        Tap.on(screen.findViewById(R.id.reminder_dialog_dismiss));
        // The second tap on the same button must not fail and must not change the outcome.
        Tap.on(screen.findViewById(R.id.reminder_dialog_dismiss));
        idle(0);

        assertTrue("dismiss closes the dialog", screen.isFinishing());
        assertFalse("dismiss stops the sound", AlarmPlayer.getInstance(app).isPlaying());
        // Unlike the wake-up case, where a silent instance for the next ring remains, no instance
        // of this alarm is left.
        assertTrue("the ringing is over", AlarmInstance.getInstancesByAlarm(app.getContentResolver(),
                alarmId, AlarmType.SLEEP.getTypeValue()).isEmpty());
    }

    @Test
    public void aYearlyAlarmRemindedADayEarlyIsScheduledTheDayBefore() throws Exception {
        // the rules themselves: RepeatBitsTest; here the early reminder moves the ring
        Calendar birthday = minute(Calendar.getInstance());
        // Ten days ahead, so the ring moved one day earlier is still in the future.
        birthday.add(Calendar.DAY_OF_YEAR, 10);
        AlarmGroupBean group = alarm(AlarmType.BIRTHDAY, birthday, RepeatBits.YEARLY, 0);
        ((AheadAlarmBean) group.getAlarms().get(0).alarmBean).setAheadReminderMode(5);
        add(group);
        // One day before the birthday at the same minute is where the early reminder must have put
        // the ring.
        birthday.add(Calendar.DAY_OF_YEAR, -1);
        scheduledAt(birthday.getTimeInMillis());
    }

    /** An alarm as the editor leaves it: the type's preset with the chosen date, time and rule. */
    private AlarmGroupBean alarm(AlarmType type, Calendar at, int repeat, int remindMode) {
        AlarmGroupBean group = AlarmBean2.createAlarmGroup(app, type);
        AlarmBean2 bean = group.getAlarms().get(0).alarmBean;
        bean.setYear(at.get(Calendar.YEAR));
        // Calendar counts months from 0, so March (2) is stored as 3.
        bean.setMonth(at.get(Calendar.MONTH) + 1);
        bean.setDayOfMonth(at.get(Calendar.DAY_OF_MONTH));
        bean.setHourOfDay(at.get(Calendar.HOUR_OF_DAY));
        bean.setMinute(at.get(Calendar.MINUTE));
        bean.setRepeatBit(new RepeatBits(repeat));
        bean.setRemindMode(remindMode);
        return group;
    }

    /** Adds the group as the editor does; returns the stored id of its alarm. */
    private long add(AlarmGroupBean group) {
        // addGroup must report success; idle(0) then runs whatever work the add posted.
        assertTrue(AlarmCache.getInstance().addGroup(group, app));
        idle(0);
        // Reads the alarm's id back from the cache's copy of the group, looked up by group id.
        return AlarmCache.getInstance().getAlarmMap().get(group.getId()).getAlarms().get(0).alarmBean.getId();
    }

    /** AlarmManager fires; the screen it starts is created as Android would. */
    private <T extends android.app.Activity> T fire(ScheduledAlarm scheduled, Class<T> screen) {
        shadowOf(alarmManager).fireAlarm(scheduled);
        // 500 ms lets the work posted after the alarm fires run, including the start of the
        // ringing screen.
        idle(500);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("no ringing screen started", started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // setup() takes the screen through create, start and resume with the intent that started
        // it.
        ActivityController<T> controller = Robolectric.buildActivity(screen, started).setup();
        idle(0);
        return controller.get();
    }

    private ScheduledAlarm scheduledAt(long time) {
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // Exact equality, hence the whole-minute times; the first alarm at that time is
            // returned.
            if (alarm.triggerAtTime == time) {
                return alarm;
            }
        }
        throw new AssertionError("nothing scheduled at " + time + " in " + shadowOf(alarmManager).getScheduledAlarms().size());
    }

    private AlarmInstance instanceOf(long alarmId, AlarmType type) {
        List<AlarmInstance> instances = AlarmInstance.getInstancesByAlarm(app.getContentResolver(), alarmId,
                type.getTypeValue());
        // Each alarm must have exactly one instance at every point these tests look.
        assertEquals(1, instances.size());
        return instances.get(0);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Calendar minute(Calendar c) {
        // Works on a clone, so the caller's calendar keeps its seconds.
        Calendar m = (Calendar) c.clone();
        m.set(Calendar.SECOND, 0);
        m.set(Calendar.MILLISECOND, 0);
        return m;
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given time and runs every task due by then; 0
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
