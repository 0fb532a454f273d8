/*
 * Opens the stopwatch page the way a user does, from the main activity's add button and its
 * stopwatch menu entry, then drives it with taps while the paused main looper is advanced by fixed
 * amounts, and the expected times are counted in that looper time. One test works the page's own
 * buttons; the other leaves the page while running and controls the StopwatchManager singleton
 * through the broadcast actions.
 */
package com.evrotia.darlingclock.stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.darlingclock.Tap;
import com.evrotia.darlingclock.Utils.ClickGuard;
import com.evrotia.darlingclock.View.StopwatchMainLayout;
import com.evrotia.darlingclock.activity.AlarmMainActivity;
import com.evrotia.goclockex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The stopwatch page as the main screen's add menu opens it: start, lap, pause, reset; running
 * behind the screen it moves to a notification whose buttons still work.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StopwatchPageTest {

    private Application app;
    private ActivityController<AlarmMainActivity> controller;
    private View root;
    private StopwatchMainLayout page;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The manager is a process-wide singleton bound to the Application; each test has its own.
        Field instance = StopwatchManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Clears state from earlier taps so they do not hold back this test's.
        ClickGuard.getInstance().reset();
        controller = Robolectric.buildActivity(AlarmMainActivity.class).setup();
        // The idle steps give the main screen, its add menu and then the page time to settle
        // before the next tap.
        idle(500);
        root = controller.get().getWindow().getDecorView();
        Tap.on(root.findViewById(R.id.btn_add_alarm));
        idle(300);
        Tap.on(root.findViewById(R.id.add_menu_stopwatch));
        idle(800);
        // Found by type anywhere under the decor view; isShown confirms it and its ancestors are
        // visible.
        page = (StopwatchMainLayout) first(root, StopwatchMainLayout.class);
        assertNotNull(page);
        assertTrue(page.isShown());
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void startsLapsPausesAndResets() {
        TextView shown = (TextView) page.findViewById(R.id.stopwatch_time_min_sec);
        RecyclerView laps = (RecyclerView) page.findViewById(R.id.stopwatch_lap_list);
        View startPause = page.findViewById(R.id.timer_start_button);

        Tap.on(startPause);
        // 1.5 s of looper time shows as 00:01, whole seconds only.
        idle(1500);
        assertEquals("00:01", shown.getText().toString());
        // While running, this button records a lap: one entry in the lap list.
        Tap.on(page.findViewById(R.id.timer_delete_button));
        assertEquals(1, laps.getAdapter().getItemCount());

        // The start button again, now pausing; a further second leaves the display at 00:01.
        Tap.on(startPause);
        idle(1000);
        assertEquals("00:01", shown.getText().toString());
        assertTrue(page.findViewById(R.id.timer_reset_button_layout).isShown());

        // Reset clears time and laps at once; the idle after it shows nothing keeps counting.
        Tap.on(page.findViewById(R.id.timer_reset_botton));
        assertEquals("00:00", shown.getText().toString());
        assertEquals(0, laps.getAdapter().getItemCount());
        idle(1000);
        assertEquals("00:00", shown.getText().toString());
    }

    @Test
    public void runsOnInANotificationWhoseButtonsWork() {
        Tap.on(page.findViewById(R.id.timer_start_button));
        // 200 ms here plus 1200 ms after leaving give 1.4 s of looper time, enough for the
        // at-least-1000 ms check.
        idle(200);
        Tap.on(root.findViewById(R.id.btn_back));
        idle(1200);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The running stopwatch is now posted as notification 18579.
        assertNotNull("no stopwatch notification", shadowOf(notifications).getNotification(18579));
        StopwatchManager manager = StopwatchManager.getInstance(app);
        assertTrue(manager.getTime().totalMillis >= 1000);

        // Sends the pause action directly, then idles so its receiver runs.
        app.sendBroadcast(new Intent("stopwatch_brocast_pause_action"));
        idle(100);
        assertEquals(2, manager.getState());
        long stopped = manager.getTime().totalMillis;
        idle(1000);
        // A further second leaves the total unchanged, so the pause holds.
        assertEquals(stopped, manager.getTime().totalMillis);

        app.sendBroadcast(new Intent("stopwatch_brocast_reset_action"));
        idle(100);
        assertEquals(0, manager.getState());
        assertEquals(0, manager.getTime().totalMillis);
        // Reset from the broadcast also removes the notification.
        assertNull(shadowOf(notifications).getNotification(18579));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Depth-first, pre-order: returns the first view of the type, the root included, or null.
     */
    private static View first(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
