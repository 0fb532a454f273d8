/*
 * Checks the 12/24-hour switch end to end. The test first stores a one-time alarm for 21:30
 * tomorrow and checks that the main list shows it in the current format. It then opens the
 * settings screen through the drawer and taps the switch. It checks the in-memory setting and the
 * "settings" preferences entry "hour_format". Last, it restarts the main activity and searches its
 * list again for the other format. Activities that Robolectric only records as started are built
 * by hand from the recorded intents. listed forces a fixed 1080×1920 layout before a depth-first
 * text search.
 */
package com.evrotia.darlingclock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Tap;
import com.evrotia.darlingclock.Utils.PrefsUtil;
import com.evrotia.darlingclock.View.switchButton.SwitchButton;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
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

import java.time.Duration;
import java.util.Calendar;

/**
 * The settings screen as the main screen's drawer opens it: its hour-format switch changes and
 * stores the setting, and the main screen's alarm list shows times in the new format.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsScreenTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AlarmCache.getInstance().reload(app, false);
    }

    @Test
    public void hourFormatSwitchIsStoredAndTheMainScreenFollows() {
        AlarmGroupBean group = AlarmBean2.createAlarmGroup(app, AlarmType.CUSTOM);
        AlarmBean2 bean = group.getAlarms().get(0).alarmBean;
        // Tomorrow's date keeps the one-time alarm in the future whatever the current time is.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        bean.setYear(tomorrow.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so one is added; for example, January's 0 is passed as 1.
        bean.setMonth(tomorrow.get(Calendar.MONTH) + 1);
        bean.setDayOfMonth(tomorrow.get(Calendar.DAY_OF_MONTH));
        // 21:30 reads "21:30" in 24-hour form and "9:30" in 12-hour form, the two strings searched
        // for below.
        bean.setHourOfDay(21);
        bean.setMinute(30);
        AlarmCache.getInstance().addGroup(group, app);
        ActivityController<AlarmMainActivity> main = Robolectric.buildActivity(AlarmMainActivity.class).setup();
        idle(500);
        View mainRoot = main.get().getWindow().getDecorView();
        // The starting format is read rather than assumed, so every later check holds from either
        // starting state.
        boolean was24 = AppSettings.getInstance(app).isHourFormat24();
        assertNotNull(listed(mainRoot, was24 ? "21:30" : "9:30"));

        Tap.on(mainRoot.findViewById(R.id.btn_setting));
        // the drawer slides in as the window draws its frames
        idle(500);
        // A software draw into a 1080×1920 bitmap, followed by another idle, gives the drawer the
        // frame it needs before its entry is tapped.
        mainRoot.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        idle(500);
        Tap.on(mainRoot.findViewById(R.id.drawer_setting));
        // The drawer entry's start is only recorded, so the settings activity is built from this
        // intent below.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmSettingActivity.class.getName(), opened.getComponent().getClassName());
        // The main screen is paused and stopped as it would be behind the settings screen, so it
        // can be restarted later.
        main.pause().stop();
        ActivityController<AlarmSettingActivity> settings = Robolectric.buildActivity(AlarmSettingActivity.class, opened).setup();
        SwitchButton hourFormat = (SwitchButton) settings.get().findViewById(R.id.alarm_setting_hour_format);
        // The switch opens showing the stored setting.
        assertEquals(was24, hourFormat.isChecked());
        Tap.on(hourFormat);
        // The setting changes on the tap alone, before the settings screen is closed.
        assertEquals(!was24, AppSettings.getInstance(app).isHourFormat24());
        settings.get().finish();
        settings.pause().stop().destroy();
        // Stored in the preferences the settings are read from at the next start.
        assertEquals(!was24, PrefsUtil.getInstance("settings").getPrefs().getBoolean("hour_format", was24));

        // Restart and then resume is the path back to the main screen; the same decor view is
        // searched again.
        main.restart().resume();
        idle(500);
        assertNotNull("the list keeps the old hour format", listed(mainRoot, was24 ? "9:30" : "21:30"));
        main.pause().stop().destroy();
    }

    /** The text on the main page's alarm list, after a layout pass. */
    private static View listed(View root, String text) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Without a measure and layout pass, the RecyclerView would not have bound rows to search.
        root.layout(0, 0, 1080, 1920);
        return findByText((RecyclerView) root.findViewById(R.id.alarm_main_list), text);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static View findByText(View view, String text) {
        // contentEquals compares any CharSequence, so styled text matches too. The search is
        // depth-first and returns the first match, or null when there is none.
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
}
