/*
 * Registers NLService as an enabled listener, rebuilds ScreenLockManager and switches the locker
 * on; each test then sends screen-off, builds the locker from the intent that started, taps its
 * notifications button and inspects the list. Notifications reach the list through
 * onNotificationPosted on the created service. Rows are found by laying the locker's window out at
 * 1080x1920 and searching each row for an exact text, with the main looper advanced in 500 ms
 * steps so posted work runs.
 */
package com.evrotia.darlingclock.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Manager.ScreenLockManager;
import com.evrotia.darlingclock.Tap;
import com.evrotia.darlingclock.activity.AlarmLockActivity;
import com.evrotia.goclockex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The locker's message list: the screen going off opens the locker, whose notifications button
 * lists what NLService holds; swiping a row away there has NLService cancel it. Notifications
 * posted while the list is open follow NLService's rules.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockerMessageListTest {

    private Application app;
    private ServiceController<NLService> service;
    /**
     * Set by openList; null in a test that never opens the locker, hence the check in tearDown.
     */
    private ActivityController<AlarmLockActivity> locker;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the user let the app read notifications, so the system binds its listener
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NLService.class).flattenToString());
        service = Robolectric.buildService(NLService.class).create();
        // the locker is on; the manager made at app start hears the screen go off
        Field instance = ScreenLockManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ScreenLockManager.getInstance();
        AppSettings.getInstance(app).setScreenLocker(true, true);
    }

    @After
    public void tearDown() {
        // Switches the locker back off so the stored setting does not carry into later tests.
        AppSettings.getInstance(app).setScreenLocker(false, true);
        if (locker != null) {
            locker.pause().stop().destroy();
        }
        service.destroy();
    }

    @Test
    public void aPostedNotificationIsListedOnTheLockerAndSwipingItCancelsIt() throws Exception {
        StatusBarNotification sbn = sbn(42, notification().setContentTitle("Anna").setContentText("See you at eight"));
        // Registering it as active makes getActiveNotifications return it, so the count after the
        // swipe can fall to zero.
        shadowOf(service.get()).addActiveNotification(sbn);
        service.get().onNotificationPosted(sbn);
        RecyclerView list = openList();
        View row = null;
        // Polls for up to five seconds of wall time, each pass advancing the looper 500 ms and
        // laying the list out again, since the row may appear only after several rounds of posted
        // work.
        for (long end = System.currentTimeMillis() + 5000; row == null && System.currentTimeMillis() < end; ) {
            idle();
            row = rowWithText(list, "Anna");
        }
        assertNotNull("the notification is listed", row);
        assertNotNull(rowWithText(list, "See you at eight"));

        // a finger drags the row to the left across the list and lets go
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() * 0.9f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // From 90% of the width, eight moves 50 ms apart, each a tenth of the width further left,
        // end at 10%; the up event at 450 ms lands there too, a drag of 80% of the width.
        for (int i = 1; i <= 8; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x - i * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 450, MotionEvent.ACTION_UP, x - list.getWidth() * 0.8f, y, 0));
        idle();

        assertEquals("NLService cancelled it", 0, service.get().getActiveNotifications().length);
        assertFalse("a swipe is no tap: the locker stays", locker.get().isFinishing());
        layout();
        assertEquals(null, rowWithText(list, "Anna"));
    }

    @Test
    public void tickerStandsInForTitleUpdatesReplaceTheirRowAndUnopenableOnesAreLeftOut() throws Exception {
        RecyclerView list = openList();
        NLService listener = service.get();
        // No content title, only a ticker.
        listener.onNotificationPosted(sbn(1, notification().setTicker("Ticker only")));
        // Both posts share package, id 2 and a null tag, so the second updates the first; only its
        // newer text should remain.
        listener.onNotificationPosted(sbn(2, notification().setContentTitle("Draft").setContentText("old")));
        listener.onNotificationPosted(sbn(2, notification().setContentTitle("Draft").setContentText("new")));
        // Null overrides the default content intent that notification() sets.
        listener.onNotificationPosted(sbn(3, notification().setContentTitle("No way to open").setContentIntent(null)));
        idle();

        assertNotNull("the ticker is the title", rowWithText(list, "Ticker only"));
        assertNotNull(rowWithText(list, "new"));
        assertEquals("an update replaces its row", null, rowWithText(list, "old"));
        assertEquals("no content intent, not listed", null, rowWithText(list, "No way to open"));
    }

    /** The screen goes off; the locker that opens has its notifications button tapped. */
    private RecyclerView openList() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // The started activity is only recorded by the shadow application; the next line builds it
        // from that intent so it gets the same extras.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmLockActivity.class.getName(), started.getComponent().getClassName());
        locker = Robolectric.buildActivity(AlarmLockActivity.class, started).setup();
        Tap.on(locker.get().findViewById(R.id.lock_notifications));
        View panel = locker.get().findViewById(R.id.lock_notification_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The permission prompt stays hidden because setUp listed this listener in
        // enabled_notification_listeners.
        assertEquals(View.GONE, panel.findViewById(R.id.lock_notification_permission).getVisibility());
        return (RecyclerView) panel.findViewById(R.id.locker_notification_recyclerview);
    }

    /**
     * Openable by default, through an immutable PendingIntent on an empty intent, on the chat
     * channel.
     */
    private Notification.Builder notification() {
        return new Notification.Builder(app, "chat").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentIntent(PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * Posted as com.example.chat under this process's uid and user, with a null tag and the
     * current post time.
     */
    private static StatusBarNotification sbn(int id, Notification.Builder notification) {
        return new StatusBarNotification("com.example.chat", "com.example.chat", id, null,
                Process.myUid(), 0, 0, notification.build(), Process.myUserHandle(), System.currentTimeMillis());
    }

    /**
     * Lays out first so the list has its rows attached as children, then returns the first direct
     * child holding a view with exactly this text, or null.
     */
    private View rowWithText(RecyclerView recycler, String text) {
        layout();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (hasText(recycler.getChildAt(i), text)) {
                return recycler.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Depth-first; matches only a TextView whose whole text equals the string.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void layout() {
        View root = locker.get().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static void idle() {
        // Advances the main looper's clock 500 ms, running each task due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
