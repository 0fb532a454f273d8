/*
 * Runs against the AlarmCache singleton, which setUp reloads from its provider and hooks a
 * recording listener onto; tearDown unhooks it. The first test builds a wake-up, a dated and a
 * meal group and adds them. It then checks the recorded changes and the number of AlarmManager
 * entries, reloads, and compares each stored field with what was set. The second test edits the
 * copy the cache lists and saves it through update, which waits for the old row's deletion notice.
 * It then checks that AlarmManager holds the new ring time, both after the edit and after
 * switching the alarm off and on again.
 */
package com.evrotia.darlingclock.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Looper;

import com.evrotia.darlingclock.Utils.DataListener;
import com.evrotia.darlingclock.Utils.RepeatBits;
import com.evrotia.darlingclock.bean.AheadAlarmBean;
import com.evrotia.darlingclock.bean.AlarmBean;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.darlingclock.service.AlarmNotifier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Adding and editing alarms the way the app's screens do, through AlarmCache over the
 * AlarmProvider: what is stored comes back from a fresh cache load, the cache's listeners hear of
 * each change, and AlarmManager follows. Switching off and deleting: MainScreenAlarmTest.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmStoreTest {

    private Application app;
    private AlarmCache cache;
    /**
     * Holds one entry per change the cache reports: the change code, then its first extra or null
     * when none came. JUnit makes a new test instance for each test method, so every test starts
     * with this list empty.
     */
    private final List<Object[]> heard = new ArrayList<Object[]>();
    /**
     * The cache is a singleton that lasts across tests, so this listener must be removed in
     * tearDown; left registered, it would keep filling an old test's list with later tests'
     * changes.
     */
    private final DataListener listener = new DataListener() {
        @Override
        public void onDataChanged(List list, int what, Object... extras) {
            heard.add(new Object[] { what, extras.length > 0 ? extras[0] : null });
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AlarmNotifier.currentInstance = null;
        cache = AlarmCache.getInstance();
        // The cache outlives a test in the sandbox: it is loaded again as at app start.
        cache.reload(app, false);
        cache.addListener(listener);
    }

    @After
    public void tearDown() {
        cache.removeListener(listener);
    }

    @Test
    public void addedAlarmsOfEachKindAreStoredScheduledAndHeard() throws Exception {
        // createAlarmGroup returns a group already holding its type's default alarms; the first
        // alarm's bean is cast to the bean class used by that type before its fields are set.
        AlarmGroupBean wake = AlarmBean2.createAlarmGroup(app, AlarmType.WAKEUP);
        AlarmBean wakeBean = (AlarmBean) wake.getAlarms().get(0).alarmBean;
        wakeBean.setHourOfDay(6);
        wakeBean.setMinute(45);
        wakeBean.setLabel("Gym");
        // The bits 1, 4 and 16 OR together to 21, the value the reloaded bean must report.
        wakeBean.setRepeatBit(new RepeatBits(1 | 4 | 16));
        wakeBean.setMaxSnoozeTimes(5);
        wakeBean.setSnoozeMinutes(2);
        wakeBean.setRemindMode(2);
        wakeBean.setVibrate(false);
        // A CUSTOM group holds an AheadAlarmBean, which adds a date, a description, a
        // lead-reminder mode and a profile to the time fields.
        AlarmGroupBean dated = AlarmBean2.createAlarmGroup(app, AlarmType.CUSTOM);
        AheadAlarmBean datedBean = (AheadAlarmBean) dated.getAlarms().get(0).alarmBean;
        datedBean.setYear(2031);
        datedBean.setMonth(5);
        datedBean.setDayOfMonth(17);
        datedBean.setHourOfDay(9);
        datedBean.setMinute(5);
        datedBean.setLabel("Dentist");
        datedBean.setDescription("Bring the card");
        datedBean.setAheadReminderMode(3);
        datedBean.setProfile("1##wifiMode:1");
        AlarmGroupBean meals = AlarmBean2.createAlarmGroup(app, AlarmType.EAT);
        // A new meal group starts with three alarms, so the three groups give five alarms in all:
        // 1 + 1 + 3.
        assertEquals(3, meals.getAlarms().size());

        assertTrue(cache.addGroup(wake, app));
        assertTrue(cache.addGroup(dated, app));
        assertTrue(cache.addGroup(meals, app));
        // Runs whatever the cache posted to the main looper, so the listener calls are in before
        // the list is read.
        idle();

        // each listener heard three additions, each with its group
        assertEquals(3, heard.size());
        for (Object[] change : heard) {
            assertEquals(1, change[0]);
        }
        // The first entry carries the wake-up group and the third the meal group, so changes are
        // reported in the order the groups were added.
        assertEquals(wake.getId(), ((AlarmGroupBean) heard.get(0)[1]).getId());
        assertEquals(meals.getId(), ((AlarmGroupBean) heard.get(2)[1]).getId());
        // every enabled alarm waits in AlarmManager: one wake-up, one dated, three meals
        assertEquals(5, shadowOf(alarmManager()).getScheduledAlarms().size());

        // Reloading from the provider makes the checks below read stored rows rather than the
        // objects that were added.
        cache.reload(app, false);
        List<AlarmGroupBean> groups = cache.getSortedAlarms(app, false, false);
        assertEquals(3, groups.size());

        // groupOf looks a group up by type, because the order of the sorted groups is not part of
        // what is checked.
        AlarmBean storedWake = (AlarmBean) groupOf(groups, AlarmType.WAKEUP).getAlarms().get(0).alarmBean;
        assertEquals(6, storedWake.getHourOfDay());
        assertEquals(45, storedWake.getMinute());
        assertEquals("Gym", storedWake.getLabel());
        // 1 | 4 | 16 = 21 survives storage unchanged.
        assertEquals(21, storedWake.getRepeatBit().getValue());
        assertEquals(5, storedWake.getMaxSnoozeTimes());
        assertEquals(2, storedWake.getSnoozeMinutes());
        assertEquals(2, storedWake.getRemindMode());
        assertFalse(storedWake.isVibrate());
        // The test never enabled the alarm, so a newly created alarm must be stored enabled.
        assertTrue(storedWake.isEnable());

        AheadAlarmBean storedDated = (AheadAlarmBean) groupOf(groups, AlarmType.CUSTOM).getAlarms().get(0).alarmBean;
        assertEquals(2031, storedDated.getYear());
        assertEquals(5, storedDated.getMonth());
        assertEquals(17, storedDated.getDayOfMonth());
        assertEquals(9, storedDated.getHourOfDay());
        assertEquals(5, storedDated.getMinute());
        assertEquals("Dentist", storedDated.getLabel());
        assertEquals("Bring the card", storedDated.getDescription());
        assertEquals(3, storedDated.getAheadReminderMode());
        assertEquals("1##wifiMode:1", storedDated.getProfile());

        // the time alarms of one type come back as one group, in their order
        List<Alarm> storedMeals = groupOf(groups, AlarmType.EAT).getAlarms();
        assertEquals(3, storedMeals.size());
        // Comparing index by index checks that the three meal alarms keep their order as well as
        // their times.
        for (int i = 0; i < 3; i++) {
            AlarmBean2 before = meals.getAlarms().get(i).alarmBean;
            AlarmBean2 after = storedMeals.get(i).alarmBean;
            assertEquals(before.getHourOfDay(), after.getHourOfDay());
            assertEquals(before.getMinute(), after.getMinute());
            assertEquals(AlarmType.EAT, after.getAlarmType());
        }
    }

    @Test
    public void anEditedTimeIsRescheduledAndSwitchingBackOnSchedulesItAgain() throws Exception {
        AlarmGroupBean group = AlarmBean2.createAlarmGroup(app, AlarmType.WAKEUP);
        // The every-day repeat is set before the group is added, so the alarm has a next ring on
        // whatever weekday the test runs.
        group.getAlarms().get(0).alarmBean.setRepeatBit(new RepeatBits(RepeatBits.EVERY_DAY));
        assertTrue(cache.addGroup(group, app));
        idle();

        // the list screen edits the copy it was given by the cache
        AlarmGroupBean listed = cache.getSortedAlarms(app, true, true).get(0);
        // The old ring time is taken before the edit so the schedule can later be checked for its
        // removal.
        long oldTime = nextRing(listed);
        listed.getAlarms().get(0).alarmBean.setHourOfDay(11);
        listed.getAlarms().get(0).alarmBean.setMinute(20);
        listed.getAlarms().get(0).alarmBean.setLabel("Later");
        update(listed);
        // The last recorded change code must be 3 after an update.
        assertEquals(3, heard.get(heard.size() - 1)[0]);
        AlarmGroupBean stored = reloaded();
        assertEquals(11, stored.getAlarms().get(0).alarmBean.getHourOfDay());
        assertEquals(20, stored.getAlarms().get(0).alarmBean.getMinute());
        assertEquals("Later", stored.getAlarms().get(0).alarmBean.getLabel());
        long newTime = nextRing(stored);
        assertScheduled(newTime, true);
        // If the default time was already 11:20, old and new ring times are equal, and checking
        // the old one absent would contradict the check just made.
        if (newTime != oldTime) {
            assertScheduled(oldTime, false);
        }

        // switched off (MainScreenAlarmTest) and on again: scheduled for its next ring
        stored.setAlarmsEnabled(app, false);
        update(stored);
        stored = reloaded();
        stored.setAlarmsEnabled(app, true);
        update(stored);
        stored = reloaded();
        assertTrue(stored.getAlarms().get(0).alarmBean.isEnable());
        // Switching off and on leaves the hour and minute alone, so the alarm must be back at the
        // same ring time as after the edit.
        assertScheduled(newTime, true);
    }

    /** Saves the edited group and waits for its old row, which goes on another thread. */
    private void update(AlarmGroupBean group) throws InterruptedException {
        // Only the first alarm is watched; the groups these tests update hold one alarm.
        Alarm alarm = group.getAlarms().get(0);
        // The observer is registered before updateGroup runs, so the deletion notice cannot arrive
        // before anyone listens for it.
        CountDownLatch deleted = rowDeleted(alarm.alarmBean.getContentUri(), alarm.alarmBean.getId());
        assertTrue(cache.updateGroup(group, app, true));
        // Fails if the old row's deletion is not heard within five seconds; the idle after it runs
        // the cache's posted callbacks.
        assertTrue(deleted.await(5, TimeUnit.SECONDS));
        idle();
    }

    /**
     * Reloads from the provider and requires exactly one group holding one alarm, so the tested
     * group must be the only one stored.
     */
    private AlarmGroupBean reloaded() {
        cache.reload(app, false);
        List<AlarmGroupBean> groups = cache.getSortedAlarms(app, false, false);
        assertEquals(1, groups.size());
        assertEquals(1, groups.get(0).getAlarms().size());
        return groups.get(0);
    }

    private long nextRing(AlarmGroupBean group) {
        // getTriggerTime is a delay from now, so adding the current time gives an absolute time
        // comparable with AlarmManager entries; for example, at 10:00:30 with a delay of 4,770,000
        // ms it yields 11:20:00.
        return System.currentTimeMillis() + group.getAlarms().get(0).alarmBean.getTriggerTime();
    }

    private void assertScheduled(long time, boolean expected) {
        boolean found = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            // the trigger delay is measured from a moment within the same minute
            found |= Math.abs(alarm.triggerAtTime - time) < 60 * 1000;
        }
        // The message carries the searched time, so a failure shows which ring was missing or left
        // behind.
        assertEquals("alarm at " + time, expected, found);
    }

    private CountDownLatch rowDeleted(Uri table, long id) {
        // The row URI is the table URI with the id appended as its last segment.
        final Uri row = Uri.withAppendedPath(table, String.valueOf(id));
        final CountDownLatch latch = new CountDownLatch(1);
        // With no Handler, onChange runs on the thread that sends the notice, so the count-down
        // does not need the main looper, which is blocked in await.
        app.getContentResolver().registerContentObserver(row, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                latch.countDown();
            }
        });
        return latch;
    }

    /**
     * The AssertionError names the missing type, so a lost group shows up as a test failure rather
     * than a null dereference.
     */
    private static AlarmGroupBean groupOf(List<AlarmGroupBean> groups, AlarmType type) {
        for (AlarmGroupBean group : groups) {
            if (group.getAlarmType() == type) {
                return group;
            }
        }
        throw new AssertionError("no " + type + " group");
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Runs every task now due on the paused main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
