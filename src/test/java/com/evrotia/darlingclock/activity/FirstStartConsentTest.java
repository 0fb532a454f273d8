/*
 * Robolectric tests of the first start and of the launcher's forwarding. setUp clears the
 * "user_state" preferences and DarlingAlarmApp.appStarted, so each test begins as a fresh install
 * with no consent. The first test checks the permission page, then consent. Consent must set the
 * user state, run the deferred start once (AppService started exactly once), open the main screen
 * and finish the page. A later start must skip the page and not run the deferred start again. The
 * second test checks that "intent_from" opens a declared screen with the other extras, and that an
 * unknown class name falls back to the main screen.
 */
package com.evrotia.darlingclock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Tap;
import com.evrotia.darlingclock.Utils.PrefsUtil;
import com.evrotia.darlingclock.data.user.UserState;
import com.evrotia.darlingclock.AppService;
import com.evrotia.goclockex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * First start: the permission page, consent, the Application's deferred start once, and the
 * launcher's forwarding by "intent_from".
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartConsentTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A static flag lives as long as the sandbox, so an earlier test may have left it true.
        DarlingAlarmApp.appStarted = false;
        // a fresh install: no consent kept from an earlier test
        PrefsUtil.getPreferences("user_state").edit().clear().commit();
    }

    @Test
    public void consentOnPermissionPageStartsAppOnceThenNextStartGoesToMain() {
        ShadowApplication shadowApp = shadowOf(app);
        AlarmStartActivity first = Robolectric.buildActivity(AlarmStartActivity.class).setup().get();
        assertNotNull("fresh install shows the permission page", first.findViewById(R.id.permission_agree));
        assertNull(shadowApp.getNextStartedActivity());
        // State 0 means no consent is stored; after agreeing it must be above 0.
        assertEquals(0, UserState.getState());

        Tap.on(first.findViewById(R.id.permission_agree));
        // The deferred start is posted to the main looper and runs only when the looper is idled.
        ShadowLooper.idleMainLooper();
        assertTrue(UserState.getState() > 0);
        assertTrue(DarlingAlarmApp.appStarted);
        assertEquals(AlarmMainActivity.class.getName(),
                shadowApp.getNextStartedActivity().getComponent().getClassName());
        boolean appService = false;
        Intent started;
        // Drains every service start recorded so far and counts only AppService; a second start of
        // it fails the assertion inside the loop.
        while ((started = shadowApp.getNextStartedService()) != null) {
            if (started.getComponent() != null
                    && AppService.class.getName().equals(started.getComponent().getClassName())) {
                assertTrue("AppService started once", !appService);
                appService = true;
            }
        }
        assertTrue("deferred start runs AppService", appService);
        assertTrue(first.isFinishing());

        AlarmStartActivity second = Robolectric.buildActivity(AlarmStartActivity.class).setup().get();
        assertNull("no permission page once consent is given", second.findViewById(R.id.permission_agree));
        assertEquals(AlarmMainActivity.class.getName(),
                shadowApp.getNextStartedActivity().getComponent().getClassName());
        ShadowLooper.idleMainLooper();
        // Idling again must not start any service: the deferred start ran in the first launch
        // only.
        assertNull("the deferred start does not run again", shadowApp.getNextStartedService());
    }

    @Test
    public void intentFromOpensDeclaredScreenWithExtrasElseMain() {
        ShadowApplication shadowApp = shadowOf(app);
        Tap.on(Robolectric.buildActivity(AlarmStartActivity.class).setup().get()
                .findViewById(R.id.permission_agree));
        ShadowLooper.idleMainLooper();
        // Clears the main activity started after consent, so the next read is the forwarding's.
        shadowApp.clearNextStartedActivities();

        Intent declared = new Intent(app, AlarmStartActivity.class)
                .putExtra("intent_from", WallPaperSettingActivity.class.getName())
                .putExtra("some_extra", 7);
        Robolectric.buildActivity(AlarmStartActivity.class, declared).setup();
        Intent next = shadowApp.getNextStartedActivity();
        assertEquals(WallPaperSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("some_extra", 0));
        // The forwarded intent keeps the other extras but not "intent_from" itself.
        assertNull(next.getStringExtra("intent_from"));

        Intent undeclared = new Intent(app, AlarmStartActivity.class)
                .putExtra("intent_from", "com.evrotia.darlingclock.activity.NoSuchActivity");
        Robolectric.buildActivity(AlarmStartActivity.class, undeclared).setup();
        assertEquals(AlarmMainActivity.class.getName(),
                shadowApp.getNextStartedActivity().getComponent().getClassName());
    }
}
