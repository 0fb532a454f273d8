package com.go.news;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Tap;
import com.evrotia.darlingclock.Utils.PrefsUtil;
import com.evrotia.darlingclock.activity.AlarmStartActivity;
import com.evrotia.goclockex.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * How the news module is started in the app: on a fresh install the user agrees on the start
 * page, and DarlingAlarmApp's deferred start initialises the module.
 */
public class HostConsent {

    /**
     * Leaves the app as if the user had just agreed on a fresh install, with the news module
     * started.
     */
    public static void agree() {
        Application app = RuntimeEnvironment.getApplication();
        // the sandbox keeps the last test's start and consent: a fresh install again
        DarlingAlarmApp.appStarted = false;
        // Cleared so consent kept from an earlier test does not count and the start page asks
        // again.
        PrefsUtil.getPreferences("user_state").edit().clear().commit();
        Tap.on(Robolectric.buildActivity(AlarmStartActivity.class).setup().get()
                .findViewById(R.id.permission_agree));
        // Runs the deferred start that agreeing posts to the main looper, before the check below.
        ShadowLooper.idleMainLooper();
        assertSame("the app started the news module", app, NewsSDK.getContext());
        // Drops what the start page launched, so a test's next started activity is its own.
        shadowOf(app).clearNextStartedActivities();
    }
}
