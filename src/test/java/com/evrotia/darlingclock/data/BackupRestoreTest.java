/*
 * Checks a full backup-and-restore round trip on the Robolectric main looper. Two alarms and one
 * setting are stored and a backup is taken. The alarms are then deleted, a third alarm is added
 * and the setting is changed, and a restore must bring back the stored state. setUp reloads the
 * shared AlarmCache singleton and hooks a progress listener that appends to one list, so the
 * phases can be checked in order. Content observers on alarm rows and joins on the named worker
 * threads let the test wait for work that leaves the main thread before it idles the looper and
 * asserts.
 */
package com.evrotia.darlingclock.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Looper;

import com.evrotia.darlingclock.Utils.PrefsUtil;
import com.evrotia.darlingclock.Utils.RepeatBits;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.darlingclock.alarm.AlarmCache;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Backing up the alarms and settings to the backup file and restoring them later replaces what
 * was set in between.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    private Application app;
    private AlarmCache cache;
    /**
     * Phase names in the order the listener receives them, compared as one string after the
     * restore.
     */
    private final List<String> progress = new ArrayList<String>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears the static notifier reference, since static fields outlive a single test in the
        // sandbox.
        AlarmNotifier.currentInstance = null;
        cache = AlarmCache.getInstance();
        // AlarmCache is a singleton, so it is reloaded to match this test's storage rather than
        // keep groups from an earlier test.
        cache.reload(app, false);
        // The listener is set before any backup starts so it records every phase; tearDown
        // releases the manager afterwards.
        backup.getManager().setProgressListener(new backup.BackupProgressListener() {
            public void onBackupStart() { progress.add("backup start"); }
            public void onBackupFinish() { progress.add("backup finish"); }
            public void onRestoreStart() { progress.add("restore start"); }
            public void onRestoreFinish() { progress.add("restore finish"); }
        });
    }

    @After
    public void tearDown() {
        backup.getManager().release();
    }

    @Test
    public void restoringBringsBackTheBackedUpAlarmsAndSettings() throws Exception {
        AlarmGroupBean wake = AlarmBean2.createAlarmGroup(app, AlarmType.WAKEUP);
        AlarmBean wakeBean = (AlarmBean) wake.getAlarms().get(0).alarmBean;
        wakeBean.setHourOfDay(6);
        wakeBean.setMinute(45);
        wakeBean.setLabel("Gym");
        // Bits 1, 4 and 16 combine to 21, the value the restored repeat bits must report.
        wakeBean.setRepeatBit(new RepeatBits(1 | 4 | 16));
        wakeBean.setMaxSnoozeTimes(5);
        wakeBean.setSnoozeMinutes(2);
        // switched off, silent, with a chosen tone
        wakeBean.setEnable(false);
        wakeBean.setVibrate(false);
        wakeBean.setRingtone(Uri.parse("content://media/internal/audio/media/7"));
        AlarmGroupBean dated = AlarmBean2.createAlarmGroup(app, AlarmType.CUSTOM);
        AheadAlarmBean datedBean = (AheadAlarmBean) dated.getAlarms().get(0).alarmBean;
        datedBean.setYear(2031);
        datedBean.setMonth(5);
        datedBean.setDayOfMonth(17);
        datedBean.setHourOfDay(9);
        datedBean.setMinute(5);
        datedBean.setLabel("Dentist");
        datedBean.setAheadReminderMode(3);
        // Both adds must succeed before the backup, or the restored list would hold fewer than two
        // groups.
        assertTrue(cache.addGroup(wake, app));
        assertTrue(cache.addGroup(dated, app));
        SharedPreferences settings = PrefsUtil.getPreferences("settings");
        // commit writes synchronously, so the value 2 is stored before the backup begins.
        settings.edit().putInt("sp_calendar_week_start", 2).commit();
        // Runs the main-looper tasks queued by the adds before the backup starts.
        idle();

        // startBackup returns before the work ends; join waits up to five seconds for the thread
        // named alarm-backup, and idle then runs whatever it posted to the main looper.
        backup.getManager().startBackup();
        join("alarm-backup");
        idle();
        assertTrue(backup.getManager().isAvailable());

        // later: both alarms deleted, another one set, a setting changed
        List<Long> gone = new ArrayList<Long>();
        // Each removal is awaited through a latch whose observer is registered before removeGroup,
        // so the delete notice cannot arrive before anyone listens.
        for (AlarmGroupBean group : cache.getSortedAlarms(app, false, false)) {
            gone.add(group.getAlarms().get(0).alarmBean.getId());
            CountDownLatch deleted = rowDeleted(group.getAlarms().get(0));
            assertTrue(cache.removeGroup(group, app));
            assertTrue(deleted.await(5, TimeUnit.SECONDS));
        }
        AlarmGroupBean nap = AlarmBean2.createAlarmGroup(app, AlarmType.SLEEP);
        nap.getAlarms().get(0).alarmBean.setLabel("Nap");
        assertTrue(cache.addGroup(nap, app));
        // 7 differs from the backed-up 2, so the later read shows whether the restore replaced it.
        settings.edit().putInt("sp_calendar_week_start", 7).commit();
        idle();

        // Looked up by group id in the cache map to get the Alarm whose row the restore is
        // expected to delete.
        Alarm napAlarm = cache.getAlarmMap().get(nap.getId()).getAlarms().get(0);
        CountDownLatch napDeleted = rowDeleted(napAlarm);
        backup.getManager().startRestore();
        join("alarm-restore");
        // The nap was added after the backup, so the delete notice for its row shows the restore
        // removed alarms the backup does not hold.
        assertTrue(napDeleted.await(5, TimeUnit.SECONDS));
        idle();
        // The four phases must arrive exactly once each and in this order.
        assertEquals("[backup start, backup finish, restore start, restore finish]", progress.toString());
        assertEquals(2, settings.getInt("sp_calendar_week_start", 0));

        // Reloaded so the list reflects the restored rows, not the cache state from before the
        // restore.
        cache.reload(app, false);
        List<AlarmGroupBean> restored = cache.getSortedAlarms(app, false, false);
        assertEquals(2, restored.size());
        AlarmBean restoredWake = null;
        AheadAlarmBean restoredDated = null;
        // Each group holds one alarm; anything that is not an AlarmBean is cast to AheadAlarmBean,
        // so a third bean type would throw ClassCastException here.
        for (AlarmGroupBean group : restored) {
            AlarmBean2 bean = group.getAlarms().get(0).alarmBean;
            if (bean instanceof AlarmBean) {
                restoredWake = (AlarmBean) bean;
            } else {
                restoredDated = (AheadAlarmBean) bean;
            }
        }
        assertEquals("Gym", restoredWake.getLabel());
        assertEquals(AlarmType.WAKEUP, restoredWake.getAlarmType());
        assertEquals(6, restoredWake.getHourOfDay());
        assertEquals(45, restoredWake.getMinute());
        assertEquals(21, restoredWake.getRepeatBit().getValue());
        assertEquals(5, restoredWake.getMaxSnoozeTimes());
        assertEquals(2, restoredWake.getSnoozeMinutes());
        assertFalse(restoredWake.isEnable());
        assertFalse(restoredWake.isVibrate());
        assertEquals(Uri.parse("content://media/internal/audio/media/7"), restoredWake.getRingtone());
        // The dated alarm was never switched off, so it must come back enabled.
        assertTrue(restoredDated.isEnable());
        assertEquals("Dentist", restoredDated.getLabel());
        assertEquals(2031, restoredDated.getYear());
        assertEquals(5, restoredDated.getMonth());
        assertEquals(17, restoredDated.getDayOfMonth());
        assertEquals(9, restoredDated.getHourOfDay());
        assertEquals(5, restoredDated.getMinute());
        assertEquals(3, restoredDated.getAheadReminderMode());
    }

    /**
     * Returns a latch that counts down on the first change notice for the alarm's own row URI,
     * which is the content URI plus the row id; notifyForDescendants is false, so only that exact
     * URI triggers it.
     */
    private CountDownLatch rowDeleted(Alarm alarm) {
        final Uri row = Uri.withAppendedPath(alarm.alarmBean.getContentUri(), String.valueOf(alarm.alarmBean.getId()));
        final CountDownLatch latch = new CountDownLatch(1);
        // A null handler makes onChange run on the notifying thread, so the latch can open while
        // the test thread is blocked in await.
        app.getContentResolver().registerContentObserver(row, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                latch.countDown();
            }
        });
        return latch;
    }

    /** Waits for the backup's own worker thread to end. */
    private static void join(String name) throws InterruptedException {
        // Joins every live thread with a matching name, each with a five-second cap; if none
        // exists, because it already ended or never started, the loop returns at once.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (name.equals(thread.getName())) {
                thread.join(5000);
            }
        }
    }

    /**
     * Runs the tasks due now on the paused main looper without moving its clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
