/*
 * A single Robolectric test of the to-do list row layout. It gives consent on the start page if
 * asked and adds a custom alarm two minutes ahead on the same date. It then opens the start
 * activity with "intent_from" naming the to-do list and builds the list from the intent that
 * activity forwards to. With the list laid out at 1080 by 1920, the first row must show its icon,
 * then its text, then its time at the right edge, with the alarm's label as the name.
 */
package com.evrotia.darlingclock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.darlingclock.Tap;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.goclockex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

/**
 * The to-do list, as the to-do heads-up opens it through the start page: each of today's alarms
 * still to ring shows its icon, its name and, at the right, its time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmTodoListTest {

    @Test
    public void aRowShowsTheIconTheNameAndTheTimeAtTheRight() throws InterruptedException {
        // an alarm two minutes from now rings later today (in the day's last minutes, tomorrow's)
        Calendar now = Calendar.getInstance();
        // From 23:57 the two-minute-later time would fall on the next day, so the test sleeps
        // until the hour turns. At 23:58 it sleeps (60 - 58) × 60 000 = 120 000 ms, which lands
        // just past midnight.
        if (now.get(Calendar.HOUR_OF_DAY) == 23 && now.get(Calendar.MINUTE) >= 57) {
            Thread.sleep((60 - now.get(Calendar.MINUTE)) * 60 * 1000L);
        }
        Calendar later = Calendar.getInstance();
        later.add(Calendar.MINUTE, 2);
        Application app = RuntimeEnvironment.getApplication();
        // On a sandbox with no consent yet the start page shows the permission page; agreeing once
        // lets the later start below forward instead of stopping there.
        View agree = Robolectric.buildActivity(AlarmStartActivity.class).setup().get()
                .findViewById(R.id.permission_agree);
        if (agree != null) {
            Tap.on(agree);
        }
        // The cache is a singleton that outlives a test, so it is read again from storage first.
        AlarmCache.getInstance().reload(app, false);
        AlarmGroupBean group = AlarmBean2.createAlarmGroup(app, AlarmType.CUSTOM);
        // on the day of that time: a preset made in the day's last 20 minutes is dated tomorrow
        group.getAlarms().get(0).alarmBean.setYear(later.get(Calendar.YEAR));
        // Calendar counts months from 0 and the bean from 1, hence the + 1: January is 0 in
        // Calendar and 1 in the bean.
        group.getAlarms().get(0).alarmBean.setMonth(later.get(Calendar.MONTH) + 1);
        group.getAlarms().get(0).alarmBean.setDayOfMonth(later.get(Calendar.DAY_OF_MONTH));
        group.getAlarms().get(0).alarmBean.setHourOfDay(later.get(Calendar.HOUR_OF_DAY));
        group.getAlarms().get(0).alarmBean.setMinute(later.get(Calendar.MINUTE));
        AlarmCache.getInstance().addGroup(group, app);
        // Runs the main-thread work that adding the group posted.
        shadowOf(Looper.getMainLooper()).idle();

        Intent headsUp = new Intent(app, AlarmStartActivity.class)
                .putExtra("intent_from", AlarmTodoListActivity.class.getName());
        // The start activity forwards to the class named in "intent_from"; the intent it started
        // is taken from the shadow and used to build the list.
        Intent next = shadowOf(Robolectric.buildActivity(AlarmStartActivity.class, headsUp).setup().get())
                .getNextStartedActivity();
        AlarmTodoListActivity list = Robolectric.buildActivity(AlarmTodoListActivity.class, next).setup().get();
        View root = list.getWindow().getDecorView();
        // The window is laid out at a fixed size; without it every position read below is 0.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);

        ViewGroup row = (ViewGroup) ((ViewGroup) list.findViewById(R.id.todo_list_content)).getChildAt(0);
        View icon = Tap.seen(row.findViewById(R.id.title_image));
        TextView name = (TextView) Tap.seen(row.findViewById(R.id.alarm_title));
        assertEquals(group.getAlarms().get(0).alarmBean.getLabel(), name.getText().toString());
        View time = Tap.seen(row.findViewById(R.id.alarm_time));
        View text = row.findViewById(R.id.item_text_layout);
        // Left to right: icon, then text block, then time, with no overlap.
        assertTrue(icon.getRight() <= text.getLeft() && text.getRight() <= time.getLeft());
        // The third argument is a tolerance, so the time's right edge must lie within one
        // time-width of the row's inner right edge.
        assertEquals(row.getWidth() - row.getPaddingRight(), time.getRight(), time.getWidth());
    }
}
