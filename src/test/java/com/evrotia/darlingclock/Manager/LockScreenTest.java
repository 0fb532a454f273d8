/*
 * A Robolectric test that checks the screen-locker setting and the screen it opens. It resets the
 * ScreenLockManager singleton by reflection so a new instance registers against this sandbox, then
 * sends ACTION_SCREEN_OFF once with the setting off and once with it on, checking whether
 * AlarmLockActivity starts. It then builds that activity from the captured intent and compares its
 * time and next-alarm text with what AlarmUtils and BaseWidgetAlarmRemoteViews format for the same
 * moment and alarm.
 */
package com.evrotia.darlingclock.Manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evrotia.darlingclock.activity.AlarmLockActivity;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.appWidget.BaseWidgetAlarmRemoteViews;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.goclockex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

/**
 * The screen locker: with its setting on, the screen going off opens the locker, which shows the
 * time and the next alarm; with the setting off nothing opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    @Test
    public void screenOffOpensTheLockerOnlyWhenTheSettingIsOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmCache.getInstance().reload(app, false);
        // A custom alarm is stored so that getNextAlarm has an alarm to return for the locker's
        // next-alarm line.
        AlarmCache.getInstance().addGroup(AlarmBean2.createAlarmGroup(app, AlarmType.CUSTOM), app);
        // The manager is made at app start and watches the screen from the Application.
        Field instance = ScreenLockManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field drops any instance left from earlier, so the next getInstance
        // call builds a new manager in this sandbox.
        instance.set(null, null);
        // The result is not used; the call is made only to create the manager.
        ScreenLockManager.getInstance();
        AppSettings settings = AppSettings.getInstance(app);

        settings.setScreenLocker(false, true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // Null means no activity was started while the setting was off.
        assertNull(shadowOf(app).getNextStartedActivity());

        settings.setScreenLocker(true, true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("the locker did not open", started);
        // The class name is compared as a string, taken from the started intent's component.
        assertEquals(AlarmLockActivity.class.getName(), started.getComponent().getClassName());

        // setup runs the activity through create, start and resume, so its views are filled in
        // before they are read.
        ActivityController<AlarmLockActivity> locker = Robolectric.buildActivity(AlarmLockActivity.class, started).setup();
        Calendar now = Calendar.getInstance();
        // The expected time is the clock text followed directly by the AM/PM label, with no space
        // between them.
        assertEquals(AlarmUtils.formatClock(app, now) + AlarmUtils.getAmPmLabel(app, now),
                ((TextView) locker.get().findViewById(R.id.lock_time)).getText().toString());
        assertEquals(BaseWidgetAlarmRemoteViews.formatAlarmTime(AlarmStateManager.getNextAlarm(app).getCalendar()),
                ((TextView) locker.get().findViewById(R.id.lock_next_alarm)).getText().toString());
        // The activity is taken through its remaining lifecycle steps, and the setting is then
        // switched back off.
        locker.pause().stop().destroy();
        settings.setScreenLocker(false, true);
    }

    private static void idle() {
        // 100 ms of looper time lets the broadcast receivers run and post the activity start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
