/*
 * Drives a one-time alarm from being scheduled to being dismissed, under Robolectric. The test
 * adds a custom alarm group, fires the single AlarmManager entry, builds the activity that firing
 * starts and drags its wake icon. It then checks three things: no alarm instance rows remain, no
 * state-change entry is left in AlarmManager, and the stored alarm is disabled. setUp refreshes
 * the alarm cache and gives the shadow media player info for every data source. instancesSet keeps
 * only the AlarmManager entries whose saved intent carries the state-change action.
 */
package com.evrotia.darlingclock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evrotia.darlingclock.Manager.AlarmRepository;
import com.evrotia.darlingclock.Manager.AlarmStateManager;
import com.evrotia.darlingclock.Tap;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.alarm.AlarmInstance;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.goclockex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The ringing screen's dismiss of a one-time alarm, opened the way a fired alarm opens it: the
 * alarm is switched off and nothing is left to ring (a repeating one rings again:
 * AlarmRingsTest, which also snoozes).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RingingScreenTest {

    private Application app;
    private AlarmManager alarmManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Refreshes the singleton cache against this test's application before anything is added
        // to it.
        AlarmCache.getInstance().reload(app, false);
        // Every tone plays as a one-minute sound.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // 60000 ms is the duration and 0 ms is the preparation delay, so any tone the
                // ringing code loads can be prepared at once.
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
    }

    @Test
    public void dismissSwitchesAOneTimeAlarmOff() throws Exception {
        // Adding the group is what schedules it; the next assertion expects exactly one
        // state-change entry as a result.
        AlarmCache.getInstance().addGroup(AlarmBean2.createAlarmGroup(app, AlarmType.CUSTOM), app);
        assertEquals(1, instancesSet(alarmManager).size());
        // fireAlarm sends that entry's PendingIntent the way the system would at its trigger time.
        shadowOf(alarmManager).fireAlarm(instancesSet(alarmManager).get(0));
        // Running the main looper for 600 ms lets the broadcast handling run far enough to start
        // the ringing activity.
        idle(600);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmReminderActivity.class.getName(), started.getComponent().getClassName());
        // The screen is built from the recorded intent, so it gets the same extras the fired alarm
        // gave it.
        AlarmReminderActivity screen = Robolectric.buildActivity(AlarmReminderActivity.class, started).setup().get();
        idle(100);
        // the wake icon is dragged to the dismiss side
        Tap.drag(screen.findViewById(R.id.wake_icon), screen.getWindow().getDecorView().getWidth() / 2f);
        idle(100);

        // With a null selection and null arguments, every instance row counts, so the list must be
        // fully empty.
        assertTrue(AlarmInstance.getInstances(app.getContentResolver(), null, (String[]) null).isEmpty());
        assertTrue(instancesSet(alarmManager).isEmpty());
        // Reads back through the repository rather than the cache, so this checks what was stored.
        assertFalse(AlarmRepository.getInstance().loadAllAlarms(app, false).get(0).getAlarms().get(0).alarmBean.isEnable());
    }

    /** What AlarmManager holds for alarm instances, leaving out the app's other timers. */
    private static List<ShadowAlarmManager.ScheduledAlarm> instancesSet(AlarmManager alarmManager) {
        List<ShadowAlarmManager.ScheduledAlarm> set = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarmManager).getScheduledAlarms()) {
            // getSavedIntent gives the intent the PendingIntent was made from; entries with any
            // other action are skipped.
            if (AlarmStateManager.CHANGE_STATE_ACTION.equals(shadowOf(scheduled.operation).getSavedIntent().getAction())) {
                set.add(scheduled);
            }
        }
        return set;
    }

    private static void idle(long millis) {
        // idleFor moves the main looper's clock forward and runs every task that falls due,
        // including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
