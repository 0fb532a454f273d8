/*
 * Robolectric tests for the timer page, reached the way a user reaches it: setUp starts the main
 * activity, taps the add button and then the timer entry, and finds the first TimerMainLayout in
 * the window. It then lays the window out at 1080 by 1920 so the wheels have real heights, because
 * setOneSecond turns them by dragging in pixel steps of one row. Each test sets the wheels to one
 * second and starts the countdown. waitForTheEnd then runs the main looper until TimerManager
 * stops running. TimerManager and ClickGuard are singletons that outlive a test, so setUp and
 * tearDown reset them.
 */
package com.evrotia.darlingclock.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.darlingclock.Manager.TimerManager;
import com.evrotia.darlingclock.Tap;
import com.evrotia.darlingclock.Utils.ClickGuard;
import com.evrotia.darlingclock.View.numberpicker.CustomNumberPicker;
import com.evrotia.darlingclock.activity.AlarmMainActivity;
import com.evrotia.darlingclock.activity.AlarmReminderActivity;
import com.evrotia.darlingclock.alarm.AlarmInstance;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.darlingclock.service.AlarmPlayer;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * The timer page as the main screen's add menu opens it: set a time on the wheels, start (the
 * countdown shows in their place), pause, resume, and the end of the countdown rings (done dialog
 * in front, ringing screen behind).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimerPageTest {

    /**
     * Shared by setUp, both tests and the helpers; setUp fills all three before any test runs.
     */
    private Application app;
    private ActivityController<AlarmMainActivity> controller;
    /**
     * The page found in setUp; every wheel and button lookup in the tests goes through it.
     */
    private TimerMainLayout timer;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The guard's state outlives a test in the same sandbox, so it is reset before this test's
        // taps.
        ClickGuard.getInstance().reset();
        // Robolectric's shadow player needs media info for each data source it is given. This
        // provider answers every source with 60 s of length and no preparation delay, so the
        // ringing at the countdown's end can play whatever sound it is handed.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        // setup() runs the activity through create, start and resume. The idles after each tap
        // give the menu and the page time to open on the looper's clock.
        controller = Robolectric.buildActivity(AlarmMainActivity.class).setup();
        idle(500);
        View root = controller.get().getWindow().getDecorView();
        Tap.on(root.findViewById(R.id.btn_add_alarm));
        idle(300);
        Tap.on(root.findViewById(R.id.add_menu_timer));
        idle(800);
        // Depth-first search of the window; the assertions below fail the test if the page is
        // missing or hidden.
        timer = (TimerMainLayout) first(root, TimerMainLayout.class);
        assertNotNull(timer);
        assertTrue(timer.isShown());
        // Without this layout every view would be 0 pixels high, rowHeight would be 0 and the
        // wheel drags would not move.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    @After
    public void tearDown() {
        // Stops a countdown that is still running or paused so it cannot reach the next test.
        TimerManager.getInstance().reset();
        idle(500);
        controller.pause().stop().destroy();
    }

    @Test
    public void countsDownPausesResumesAndShowsTheDoneDialog() throws Exception {
        // One button serves as start, pause and resume in turn; the wake lock is held only while
        // the countdown runs.
        setOneSecond();
        View start = timer.findViewById(R.id.timer_start_button);
        Tap.on(start);
        assertTrue(TimerManager.getInstance().isRunning());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // the wheels give way to the countdown
        idle(500);
        // Half a second on the looper's clock lets the page switch from the wheels to the
        // countdown.
        assertTrue(timer.findViewById(R.id.timer_set_count_panel).isShown());
        assertFalse(timer.findViewById(R.id.timer_set_wheel_panel).isShown());

        Tap.on(start);
        assertTrue(TimerManager.getInstance().isPaused());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The countdown's own thread counts real time, not the looper's idled clock, so the 500 ms
        // idle above hardly moves it and the full second is still left at the pause.
        assertEquals(1, TimerManager.getInstance().getRemainingSeconds());

        Tap.on(start);
        assertFalse(TimerManager.getInstance().isPaused());
        waitForTheEnd();

        // The latest dialog is the one shown when the countdown ends; its title identifies it as
        // the done dialog.
        Dialog done = ShadowDialog.getLatestDialog();
        assertNotNull("no done dialog", done);
        assertTrue(done.isShowing());
        assertNotNull(findByText(done.getWindow().getDecorView(), app.getString(R.string.dialog_timer_done_title)));
        assertTrue(AlarmPlayer.getInstance(app).isPlaying());

        // OK both closes the dialog and stops the sound. The test then queries the stored alarm
        // instances of the timer type under the id -10L and expects none.
        Tap.on(done.findViewById(R.id.dialog_warning_ok));
        idle(300);
        assertFalse(done.isShowing());
        assertFalse(AlarmPlayer.getInstance(app).isPlaying());
        assertTrue(AlarmInstance.getInstancesByAlarm(app.getContentResolver(), -10L,
                AlarmType.TIMER.getTypeValue()).isEmpty());
    }

    @Test
    public void endingBehindTheScreenShowsANotificationThenTheRingingScreen() throws Exception {
        // The activity is paused and stopped right after the start, so the countdown ends with the
        // app behind the screen. A notification with the asserted id is expected while it counts.
        setOneSecond();
        Tap.on(timer.findViewById(R.id.timer_start_button));
        controller.pause().stop();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(159357));

        waitForTheEnd();
        // At the end the ringing screen is started and the notification is taken away.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("the ringing screen was not started", started);
        assertEquals(AlarmReminderActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(null, shadowOf(notifications).getNotification(159357));
        // Brings the activity back to resumed, the state from which tearDown's pause, stop and
        // destroy run.
        controller.start().resume();
    }

    /** Turns the wheels from what they show (the preset 0:01:00, or the last time set) to 0:00:01. */
    private void setOneSecond() {
        CustomNumberPicker hours = (CustomNumberPicker) timer.findViewById(R.id.timer_hour_set);
        CustomNumberPicker minutes = (CustomNumberPicker) timer.findViewById(R.id.timer_minute_set);
        CustomNumberPicker seconds = (CustomNumberPicker) timer.findViewById(R.id.timer_second_set);
        // Dragging down by n rows lowers a wheel's value by n; a negative drag raises it. From the
        // preset 0:01:00 the hour wheel gets no drag, the minute wheel one row down (1 to 0), and
        // the second wheel minus one row, up (0 to 1).
        drag(hours, rowHeight(hours) * hours.getValue());
        drag(minutes, rowHeight(minutes) * minutes.getValue());
        drag(seconds, rowHeight(seconds) * (seconds.getValue() - 1));
        // Lets the wheels settle onto a row before their values are read.
        idle(1000);
        assertEquals(0, hours.getValue());
        assertEquals(0, minutes.getValue());
        assertEquals(1, seconds.getValue());
    }

    /** The countdown runs on its own thread in real time; its end is handled on the main thread. */
    private static void waitForTheEnd() {
        // The deadline is in real time because the countdown thread runs in real time. Each 16 ms
        // idle lets the main thread handle the end once the count reaches zero.
        long deadline = System.currentTimeMillis() + 5000;
        while (TimerManager.getInstance().isRunning() && System.currentTimeMillis() < deadline) {
            idle(16);
        }
        assertFalse("the timer did not end", TimerManager.getInstance().isRunning());
        // Gives the done dialog, the ringing screen and the sound time to appear after the count
        // stops.
        idle(1000);
    }

    private static float rowHeight(CustomNumberPicker picker) {
        // The timer wheels show five rows.
        return picker.getHeight() / 5f;
    }

    /** A finger drag over the view by dy pixels, slow enough not to fling. */
    private static void drag(View view, float dy) {
        // The events span three seconds, with a move halfway and a move at the end. The velocity
        // stays low, so the wheel or list tracks the finger and settles rather than flinging. A
        // positive dy moves the finger down.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task that falls due within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static View findByText(View view, String text) {
        // contentEquals compares the CharSequence text, spans included, with the plain string. The
        // search is depth-first and returns the first match, or null if no TextView matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View first(View view, Class<?> type) {
        // Pre-order search: the view itself counts, then its children left to right; null when
        // nothing in the tree has the type.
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
