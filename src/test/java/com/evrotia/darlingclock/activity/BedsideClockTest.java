/*
 * Robolectric tests for the bedside clock screen and for its launch on charging. setUp reads the
 * alarm cache again and makes the battery monitor update, after which a power broadcast can reach
 * it. Display tests build FullscreenClockActivity from its createIntent and read its views. The
 * launch tests set AppSettings, send ACTION_POWER_CONNECTED or ACTION_POWER_DISCONNECTED, and read
 * which activity the app started next from the application's shadow. AppSettings is shared by all
 * tests, and the one test that changes the hour format puts it back.
 */
package com.evrotia.darlingclock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evrotia.darlingclock.Manager.AlarmStateManager;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Manager.BatteryMonitor;
import com.evrotia.darlingclock.Tap;
import com.evrotia.darlingclock.Utils.PrefsUtil;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.appWidget.BaseWidgetAlarmRemoteViews;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.goclockex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The bedside clock: it shows the date and the next alarm, and plugging the charger in within the
 * bedside hours opens it (or, with auto start off, offers it once in two days).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BedsideClockTest {

    /**
     * Shared by setUp and every test; settings is the app-wide singleton, so what a test sets
     * stays for later tests.
     */
    private Application app;
    private AppSettings settings;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        settings = AppSettings.getInstance(app);
        AlarmCache.getInstance().reload(app, false);
        // As at app start: the battery monitor listens for the charger.
        BatteryMonitor.getInstance().updateBatteryState();
    }

    @Test
    public void showsTheDateAndTheNextAlarm() {
        AlarmCache.getInstance().addGroup(AlarmBean2.createAlarmGroup(app, AlarmType.CUSTOM), app);
        // Adding an enabled custom alarm must give AlarmStateManager a next alarm for the clock to
        // show.
        assertNotNull(AlarmStateManager.nextAlarm);
        ActivityController<FullscreenClockActivity> clock = Robolectric.buildActivity(FullscreenClockActivity.class,
                FullscreenClockActivity.createIntent(app, "5")).setup();
        idle(500);
        TextView nextAlarm = (TextView) clock.get().findViewById(R.id.next_alarm);
        // The clock must show the next alarm in the same form the widgets use.
        assertEquals(BaseWidgetAlarmRemoteViews.formatAlarmTime(AlarmStateManager.nextAlarm.getCalendar()),
                nextAlarm.getText().toString());
        String date = ((TextView) clock.get().findViewById(R.id.date)).getText().toString();
        // endsWith allows text before the date; the date part must match today's medium date
        // format.
        assertTrue(date, date.endsWith(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date())));
        clock.pause().stop().destroy();
    }

    @Test
    public void opensInTheHourAfterMidnightWithBothHourDigits() {
        // The hour format and default zone are saved here and restored in the finally block, since
        // both outlive the test.
        boolean was24 = settings.isHourFormat24();
        settings.setHourFormat24(true);
        TimeZone zone = TimeZone.getDefault();
        // a zone in which it is now ten past midnight: the hour reads 00
        int offset = (int) (10 * 60000L - System.currentTimeMillis() % (24 * 3600000L));
        TimeZone.setDefault(new SimpleTimeZone(offset < -12 * 3600000 ? offset + 24 * 3600000 : offset, "Test"));
        try {
            ActivityController<FullscreenClockActivity> clock = Robolectric.buildActivity(FullscreenClockActivity.class,
                    FullscreenClockActivity.createIntent(app, "5")).setup();
            idle(500);
            View hour = clock.get().findViewById(R.id.hour_layout);
            // Each of the hour's two frames must show both digit views, so midnight reads 00 and
            // not a single 0.
            for (int frame : new int[] {R.id.frame_top, R.id.frame_bottom}) {
                Tap.seen(hour.findViewById(frame).findViewById(R.id.num_1));
                Tap.seen(hour.findViewById(frame).findViewById(R.id.num_2));
            }
            clock.pause().stop().destroy();
        } finally {
            TimeZone.setDefault(zone);
            settings.setHourFormat24(was24);
        }
    }

    @Test
    public void chargingInTheBedsideHoursOpensTheClock() {
        settings.setBedsideStartTime(0);
        settings.setBedsideAutoLaunch(true);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(100);
        // The connect broadcast alone must start the clock; the extra names the entrance it was
        // opened from.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("the bedside clock did not open", started);
        assertEquals(FullscreenClockActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("13", started.getStringExtra("click_entrance"));
        assertTrue(BatteryMonitor.getInstance().isCharging());
    }

    @Test
    public void withAutoStartOffChargingOffersTheClockOnceInTwoDays() {
        settings.setBedsideStartTime(0);
        settings.setBedsideAutoLaunch(false);
        // Clearing the date of the last offer makes the next connection eligible for one.
        settings.setBedsideLastTipYear(0);
        settings.setBedsideLastTipDay(0);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(100);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("no bedside offer", started);
        assertEquals(BedsideAutoEnterActivity.class.getName(), started.getComponent().getClassName());

        // An unplug and replug straight after the offer must not offer again, and auto start must
        // stay off without the user's answer.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(100);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(settings.isBedsideAutoLaunch());
    }

    @Test
    public void acceptingTheOfferKeepsAutoStartOn() {
        settings.setBedsideStartTime(0);
        settings.setBedsideAutoLaunch(false);
        settings.setBedsideLastTipYear(0);
        settings.setBedsideLastTipDay(0);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(100);
        // The offer activity is built from the very intent the app started, then its dialog's OK
        // is tapped.
        Robolectric.buildActivity(BedsideAutoEnterActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Tap.on(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_warning_ok));
        idle(200);

        assertEquals(FullscreenClockActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // stored, so the next start of the app still has it
        assertTrue(PrefsUtil.getPreferences("settings").getBoolean("bedside_auto_launch", false));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
