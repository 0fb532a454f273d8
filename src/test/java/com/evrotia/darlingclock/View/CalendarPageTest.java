/*
 * Adds a custom alarm dated the 10th of next month to AlarmCache, opens AlarmMainActivity and
 * switches to the calendar tab by its label. It then inspects AlarmCalendarView's title, month
 * grid and day list. Grid cells are located through MonthGrid.getFirstDayOffset, so cell() and the
 * page must agree on where the 1st falls. The event mark is recognised by the resource id its
 * drawable was created from. Because a month's alarms load on worker threads, the test polls with
 * short idles against five-second deadlines instead of idling once. setUp resets the ClickGuard
 * singleton and reloads AlarmCache so state from other tests does not carry over.
 */
package com.evrotia.darlingclock.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.darlingclock.Manager.CurCalendarManager;
import com.evrotia.darlingclock.Tap;
import com.evrotia.darlingclock.Utils.ClickGuard;
import com.evrotia.darlingclock.View.calendar.CalendarMonthView;
import com.evrotia.darlingclock.activity.AlarmMainActivity;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.bean.AheadAlarmBean;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.darlingclock.bean.MonthGrid;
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

import java.text.DateFormatSymbols;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

/**
 * The calendar page of the main screen: the month grid, an alarm marked on its day and listed
 * under it, and moving to the next month by tapping one of its days.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarPageTest {

    private Application app;
    private ActivityController<AlarmMainActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ClickGuard.getInstance().reset();
        AlarmCache.getInstance().reload(app, false);
    }

    @After
    public void tearDown() {
        // controller stays null if the test failed before building the activity. Otherwise it is
        // paused, stopped and destroyed in lifecycle order.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void showsTheMonthAndTheNextMonthWithAnAlarmOnItsDay() {
        Calendar today = Calendar.getInstance();
        Calendar alarmDay = (Calendar) today.clone();
        alarmDay.set(Calendar.DAY_OF_MONTH, 1);
        alarmDay.add(Calendar.MONTH, 1);
        // alarmDay ends as the 10th of the month after today's month, in the same year or the
        // next.
        alarmDay.set(Calendar.DAY_OF_MONTH, 10);
        AlarmGroupBean group = AlarmBean2.createAlarmGroup(app, AlarmType.CUSTOM);
        // The group's first alarm is cast to AheadAlarmBean, the dated kind, whose month runs 1 to
        // 12, hence the + 1 on Calendar's zero-based month.
        AheadAlarmBean bean = (AheadAlarmBean) group.getAlarms().get(0).alarmBean;
        bean.setYear(alarmDay.get(Calendar.YEAR));
        bean.setMonth(alarmDay.get(Calendar.MONTH) + 1);
        bean.setDayOfMonth(10);
        bean.setHourOfDay(9);
        bean.setMinute(30);
        AlarmCache.getInstance().addGroup(group, app);

        controller = Robolectric.buildActivity(AlarmMainActivity.class).setup();
        // The page shows the manager's day; it starts from today as after a fresh start.
        CurCalendarManager.getInstance().setCurCalendar(today, true);
        idle(500);
        View root = controller.get().getWindow().getDecorView();
        // The calendar tab is found by its visible label and tapped with the same visibility and
        // size checks a person's tap would pass.
        Tap.on(findByText(root, app.getString(R.string.calendar)));
        idle(500);
        AlarmCalendarView page = (AlarmCalendarView) first(root, AlarmCalendarView.class);
        TextView title = (TextView) page.findViewById(R.id.alarm_calendar_title);
        CalendarMonthView month = (CalendarMonthView) page.findViewById(R.id.alarm_calendar_month);

        // The title is the locale's short month name and the year, for example "Jan 2025" in an
        // English locale.
        assertEquals(monthTitle(today), title.getText().toString());
        // The 1st and the last day must read correctly in the cells cell() computes, which checks
        // the grid's offset against MonthGrid's.
        assertEquals("1", dayText(cell(month, today, 1)));
        int last = today.getActualMaximum(Calendar.DAY_OF_MONTH);
        assertEquals(String.valueOf(last), dayText(cell(month, today, last)));
        assertEquals(String.valueOf(today.get(Calendar.DAY_OF_MONTH)),
                ((TextView) page.findViewById(R.id.alarm_calendar_today_text)).getText().toString());

        // The grid's last cell always belongs to the next month.
        Tap.on(((ViewGroup) month.getChildAt(5)).getChildAt(6));
        // After the tap moves the page to the next month, the cell is looked up again using
        // alarmDay's offset.
        View alarmCell = cell(month, alarmDay, 10);
        waitForEventMark(alarmCell);
        assertEquals(monthTitle(alarmDay), title.getText().toString());
        // The 11th has no alarm, so its missing mark shows the mark belongs to one day and not to
        // the whole month.
        assertFalse(hasEventMark(cell(month, alarmDay, 11)));

        idle(500);
        Tap.on(alarmCell);
        idle(500);
        // The list fills asynchronously and is not laid out on its own here. Each pass therefore
        // idles, then forces a measure and layout, until the label appears or five seconds pass.
        RecyclerView dayList = (RecyclerView) page.findViewById(R.id.alarm_calendar_content);
        long deadline = System.currentTimeMillis() + 5000;
        do {
            idle(50);
            layout(root);
        } while (findByText(dayList, bean.getLabel()) == null && System.currentTimeMillis() < deadline);
        assertNotNull("the alarm is not listed under its day", findByText(dayList, bean.getLabel()));
    }

    private static String monthTitle(Calendar calendar) {
        return new DateFormatSymbols(Locale.getDefault()).getShortMonths()[calendar.get(Calendar.MONTH)]
                + " " + calendar.get(Calendar.YEAR);
    }

    /** The grid cell of the given day of the month of calendar. */
    private static View cell(CalendarMonthView month, Calendar calendar, int day) {
        // Cells are counted from the top left: the offset of the 1st plus day - 1. Rows of seven
        // give row index / 7 and column index % 7; for example, offset 2 and day 10 give index 11,
        // row 1, column 4.
        int index = MonthGrid.getFirstDayOffset(calendar) + day - 1;
        return ((ViewGroup) month.getChildAt(index / 7)).getChildAt(index % 7);
    }

    private static String dayText(View cell) {
        return ((TextView) cell.findViewById(R.id.calendar_day_name)).getText().toString();
    }

    private static boolean hasEventMark(View cell) {
        // Index 3 of getCompoundDrawables is the bottom drawable, where the day's event mark is
        // expected.
        Drawable mark = ((TextView) cell.findViewById(R.id.calendar_day_name)).getCompoundDrawables()[3];
        return mark != null && shadowOf(mark).getCreatedFromResId() == R.drawable.bg_calendar_event;
    }

    /** The page loads a month's alarms on worker threads and draws them on the main thread. */
    private static void waitForEventMark(View cell) {
        long deadline = System.currentTimeMillis() + 5000;
        // Polls in 50 ms idles until the mark appears or the five-second deadline passes, then
        // asserts once, so a slow load fails with the message and does not hang.
        while (!hasEventMark(cell) && System.currentTimeMillis() < deadline) {
            idle(50);
        }
        assertTrue("the alarm's day is not marked", hasEventMark(cell));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void layout(View root) {
        // Lays the tree out at a fixed, exact 1080 × 1920 so the RecyclerView creates rows for
        // newly bound data.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static View findByText(View view, String text) {
        // contentEquals compares the text as a CharSequence, so styled text still matches the
        // plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Searches depth first and returns the first match in child order, or null when nothing
        // matches.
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
        if (type.isInstance(view)) {
            return view;
        }
        // Same depth-first order as findByText, matching by class instead, so a subclass of type
        // also matches.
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
