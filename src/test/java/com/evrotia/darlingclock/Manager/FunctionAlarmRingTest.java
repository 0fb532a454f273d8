/*
 * Robolectric tests that check what happens when a function alarm fires. Each test first puts the
 * shadow services in a known state: it registers a launchable activity, or it turns Wi-Fi,
 * Bluetooth and the ringer off. It then calls ring, which adds a daily alarm two hours ahead
 * through AlarmCache, finds that entry in the shadow AlarmManager and fires it. The test then
 * checks the effect: which activity was started, or what state each switch is in. The main looper
 * is run after every step, so receivers and posted work finish before the asserts read anything.
 */
package com.evrotia.darlingclock.Manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.evrotia.darlingclock.Utils.RepeatBits;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.bean.AheadAlarmBean;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.AlarmType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;
import java.util.Calendar;

/**
 * Function alarms set to run by themselves: when an open-app alarm rings the chosen app starts;
 * when a switch alarm rings its Wi-Fi, Bluetooth and vibrate switches are applied.
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionAlarmRingTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The cache is reloaded against this test's Application before any group is added.
        AlarmCache.getInstance().reload(app, false);
    }

    @Test
    public void openAppAlarmStartsTheChosenAppWhenItRings() {
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        // Registering the activity with a MAIN/LAUNCHER filter makes the package manager list it
        // as the app's launchable entry.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(notes, launcher);

        // The text after "##" names the package and the activity class, with a colon between them.
        ring(AlarmType.OPEN_APP, "12##com.example.notes:com.example.notes.Main");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(notes, started.getComponent());
        // A start from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, so the ring path must
        // set it.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void openAppAlarmWhoseActivityIsGoneStartsTheAppsLaunchActivity() {
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(notes, launcher);
        // With activity checking on, a start for a component that is not registered fails. The
        // test can only pass if the code falls back to the package's launcher activity.
        shadowOf(app).checkActivities(true);

        // OldMain was never registered; only Home exists in the package.
        ring(AlarmType.OPEN_APP, "12##com.example.notes:com.example.notes.OldMain");

        assertEquals(notes, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void switchAlarmAppliesItsSwitchesWhenItRings() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Every switch starts in the opposite state from what the profile asks for, so each assert
        // after the ring shows a real change.
        wifi.setWifiEnabled(false);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        bluetooth.disable();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // Confirms that the shadow accepted the disable before the alarm runs.
        assertFalse(wifi.isWifiEnabled());

        // Each key:value setting is separated from the next by a semicolon.
        ring(AlarmType.FUNC_SWITH, "11##wifiMode:1;bluetooth:1;vibrate:1");

        assertTrue("Wi-Fi turned on", wifi.isWifiEnabled());
        assertTrue("Bluetooth turned on", bluetooth.isEnabled());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    /** Adds the alarm as the editor leaves it, two hours ahead, and lets AlarmManager fire it. */
    private void ring(AlarmType type, String profile) {
        // Seconds and milliseconds are zeroed so the scheduled trigger time can be matched by
        // exact equality. For example, 09:41:27.350 becomes 11:41:00.000.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        at.add(Calendar.HOUR_OF_DAY, 2);
        AlarmGroupBean group = AlarmBean2.createAlarmGroup(app, type);
        AlarmBean2 bean = group.getAlarms().get(0).alarmBean;
        // The date comes from `at` as well, so a time two hours ahead that crosses midnight still
        // lands on the right day.
        bean.setYear(at.get(Calendar.YEAR));
        // Adding one turns Calendar's zero-based month (0 for January) into a 1-based month.
        bean.setMonth(at.get(Calendar.MONTH) + 1);
        bean.setDayOfMonth(at.get(Calendar.DAY_OF_MONTH));
        bean.setHourOfDay(at.get(Calendar.HOUR_OF_DAY));
        bean.setMinute(at.get(Calendar.MINUTE));
        bean.setRepeatBit(new RepeatBits(RepeatBits.EVERY_DAY));
        ((AheadAlarmBean) bean).setProfile(profile);
        // addGroup returns false if the add failed, which would fail the test here.
        assertTrue(AlarmCache.getInstance().addGroup(group, app));
        // Runs the posted work that sets the system alarm, so it is on the shadow's list before
        // the search.
        idle(0);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm scheduled : shadowOf(alarmManager).getScheduledAlarms()) {
            // Other stored alarms may be scheduled too, so only the entry at this exact minute is
            // fired.
            if (scheduled.triggerAtTime == at.getTimeInMillis()) {
                shadowOf(alarmManager).fireAlarm(scheduled);
                // 500 ms of looper time lets the alarm receiver and any delayed handlers apply the
                // profile.
                idle(500);
                return;
            }
        }
        throw new AssertionError("nothing scheduled at " + at.getTime());
    }

    private static void idle(long millis) {
        // Moves the paused main looper's clock forward by millis and runs every task due by then.
        // With 0, only tasks that are already due run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
