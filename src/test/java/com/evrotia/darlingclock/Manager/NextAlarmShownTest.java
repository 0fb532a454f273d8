/*
 * Robolectric tests checking that a newly set alarm's label and time reach AppService's tool-bar
 * notification and two home-screen widgets. setUp clears static state so each test starts with no
 * alarm, and fixes the target time two hours ahead. addAlarm builds a daily wake-up group at that
 * time, adds it to AlarmCache, then drains the main looper so the refreshes it triggers have run
 * before any assertion. toolBar and text inflate and read the views those refreshes produce.
 */
package com.evrotia.darlingclock.Manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrotia.darlingclock.AppService;
import com.evrotia.darlingclock.Tap;
import com.evrotia.darlingclock.Utils.RepeatBits;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.appWidget.BaseWidgetAlarmRemoteViews;
import com.evrotia.darlingclock.appWidget.ColorfulWidgetProvider;
import com.evrotia.darlingclock.appWidget.NormalAnalogWidget;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.darlingclock.service.AlarmNotifier;
import com.evrotia.goclockex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Calendar;

/**
 * The next alarm is shown where the user looks without opening the app: in AppService's tool-bar
 * notification and in the home-screen widgets, both refreshed when an alarm is set.
 */
@RunWith(RobolectricTestRunner.class)
public class NextAlarmShownTest {

    private Application app;
    /**
     * Target alarm time, with seconds and milliseconds zeroed because the alarm stores only hour
     * and minute; e.g. at 09:41:27 this becomes 11:41:00, which is what formatAlarmTime must
     * match.
     */
    private Calendar at;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Static fields outlive a single test in the same JVM, so they are reset here before every
        // test.
        AlarmNotifier.currentInstance = null;
        // a fresh process knows of no next alarm until one is scheduled
        AlarmStateManager.nextAlarm = null;
        // Resyncs the shared cache with the application before each test; only the call is shown
        // here, not what the false argument selects.
        AlarmCache.getInstance().reload(app, false);
        at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
    }

    @Test
    public void theToolBarNotificationShowsTheNextAlarm() {
        AppSettings settings = AppSettings.getInstance(app);
        // The AppSettings singleton is shared, so the original mode is saved here and restored in
        // the finally block to keep it from leaking into other tests.
        int mode = settings.getNotificationShowMode();
        settings.setNotificationShowMode(0);
        ServiceController<AppService> service = Robolectric.buildService(AppService.class).create();
        try {
            // Runs work the service posted to the main looper during create, so the notification
            // exists before toolBar() looks it up.
            idle();
            assertEquals(app.getString(R.string.no_alarm_set), text(toolBar(), R.id.tool_bar_title));

            addAlarm("Rise");
            String title = text(toolBar(), R.id.tool_bar_title);
            // Only containment is checked, so the title may carry text beyond the label and time.
            assertTrue(title, title.contains("Rise"));
            assertTrue(title, title.contains(BaseWidgetAlarmRemoteViews.formatAlarmTime(at)));
        } finally {
            service.destroy();
            settings.setNotificationShowMode(mode);
        }
    }

    @Test
    public void aStoppedServiceNoLongerPostsTheToolBarNotification() {
        AppSettings settings = AppSettings.getInstance(app);
        int mode = settings.getNotificationShowMode();
        settings.setNotificationShowMode(0);
        try {
            // The service is created and destroyed at once, so it is gone before the missed alarms
            // change below.
            Robolectric.buildService(AppService.class).create().destroy();
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Clears whatever was posted while the service lived, so any notification found
            // afterwards must have been posted after destroy.
            nm.cancelAll();
            // the missed alarms change after the service is gone, as when the user clears them
            MissedAlarmManager.getInstance().clearMissedAlarms();
            idle();
            // Same notification id that toolBar() reads.
            assertNull(shadowOf(nm).getNotification(4661));
        } finally {
            settings.setNotificationShowMode(mode);
        }
    }

    @Test
    public void aWidgetShowsTheNextAlarm() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int id = shadowOf(widgets).createWidget(ColorfulWidgetProvider.class, R.layout.widget_color_layout);
        int analog = shadowOf(widgets).createWidget(NormalAnalogWidget.class, R.layout.widget_normal_analog);
        idle();
        // Only the colorful widget is checked before an alarm exists; the analog one is checked
        // after.
        assertEquals(app.getString(R.string.no_alarm_set), text(shadowOf(widgets).getViewFor(id), R.id.widget_alarm_title));

        addAlarm("Rise");
        View widget = shadowOf(widgets).getViewFor(id);
        assertEquals("Rise", text(widget, R.id.widget_alarm_title));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_alarm_time).getVisibility());
        assertEquals(BaseWidgetAlarmRemoteViews.formatAlarmTime(at), text(widget, R.id.widget_alarm_time));
        // the simple analog widget, at its provider's minimum size (110dp), shows it under the dial
        widget = shadowOf(widgets).getViewFor(analog);
        // Converts 110dp to pixels; at density 1.0 this is 110, at 1.5 it is round(165.0) = 165.
        int size = Math.round(110 * app.getResources().getDisplayMetrics().density);
        // Attaching the widget view to a running activity gives it a layout pass at that size;
        // idle() then lets the layout run.
        Robolectric.buildActivity(Activity.class).setup().get()
                .setContentView(widget, new ViewGroup.LayoutParams(size, size));
        idle();
        assertEquals(BaseWidgetAlarmRemoteViews.formatAlarmTime(at),
                ((TextView) Tap.seen(widget.findViewById(R.id.widget_analog_next_alarm_txt))).getText().toString());
    }

    private void addAlarm(String label) {
        AlarmGroupBean group = AlarmBean2.createAlarmGroup(app, AlarmType.WAKEUP);
        // A new group holds at least one alarm; only the first is configured.
        AlarmBean2 bean = group.getAlarms().get(0).alarmBean;
        bean.setHourOfDay(at.get(Calendar.HOUR_OF_DAY));
        bean.setMinute(at.get(Calendar.MINUTE));
        bean.setRepeatBit(new RepeatBits(RepeatBits.EVERY_DAY));
        bean.setLabel(label);
        // addGroup must report success, otherwise later assertions would fail for an unrelated
        // reason.
        assertTrue(AlarmCache.getInstance().addGroup(group, app));
        idle();
    }

    /** The tool-bar notification's content, as the status bar inflates it. */
    private View toolBar() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(4661);
        assertNotNull("no tool-bar notification", notification);
        // RemoteViews carry no view tree, so apply inflates one into a throwaway FrameLayout
        // parent for lookups.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task already queued on the main looper, which is how posted refreshes become
        // visible synchronously in these tests.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
