package com.evrotia.darlingclock.alarm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import java.util.Calendar;
import java.util.TimeZone;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ZzProbeTest {
    @Test
    public void probe() {
        System.out.println("PROBE sys=" + System.currentTimeMillis() + " cal=" + Calendar.getInstance().getTimeInMillis() + " tz=" + TimeZone.getDefault().getID());
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("PROBE sys=" + System.currentTimeMillis() + " cal=" + Calendar.getInstance().getTimeInMillis());
        System.out.println("PROBE state=" + com.evrotia.darlingclock.data.user.UserState.getState() + " started=" + com.evrotia.darlingclock.DarlingAlarmApp.appStarted);
    }
}
