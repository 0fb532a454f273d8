package com.evrotia.darlingclock.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evrotia.darlingclock.bean.AheadAlarmBean;
import com.evrotia.darlingclock.bean.AlarmBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * The repeat rule of an alarm (RepeatBits) as the beans apply it to find the next ring: weekday
 * bits, monthly and yearly dates, one-off alarms; and the rule's text in the alarm list.
 */
@RunWith(RobolectricTestRunner.class)
public class RepeatBitsTest {

    /**
     * One bit per day from Monday: 1 Mon, 2 Tue, 4 Wed, 8 Thu, 16 Fri, 32 Sat, 64 Sun.
     */
    private static final int MON = 1, WED = 4, FRI = 16, SAT = 32, SUN = 64;

    @Test
    public void weekdayBitsRingOnTheNextSetDayAtOrAfterNow() {
        long now = at(2025, Calendar.JANUARY, 15, 10, 0); // a Wednesday
        // Monday to Friday, 2 and 8 being Tuesday and Thursday: 31 in all.
        int weekdays = MON | 2 | WED | 8 | FRI;
        // passed today: the next weekday
        assertEquals(at(2025, Calendar.JANUARY, 16, 7, 30) - now, plain(7, 30, weekdays).computeTriggerTime(now));
        // still to come today
        assertEquals(at(2025, Calendar.JANUARY, 15, 12, 0) - now, plain(12, 0, weekdays).computeTriggerTime(now));
        // From Wednesday the 15th, the next weekend day is Saturday the 18th.
        assertEquals(at(2025, Calendar.JANUARY, 18, 7, 30) - now, plain(7, 30, SAT | SUN).computeTriggerTime(now));
        // only today's weekday, passed: a week on
        assertEquals(at(2025, Calendar.JANUARY, 22, 9, 0) - now, plain(9, 0, WED).computeTriggerTime(now));
        // due this very minute: rings now
        assertEquals(0, plain(10, 0, RepeatBits.EVERY_DAY).computeTriggerTime(now));
        // no bits: a one-off time already passed today is tomorrow's
        assertEquals(at(2025, Calendar.JANUARY, 16, 8, 0) - now, plain(8, 0, 0).computeTriggerTime(now));
    }

    @Test
    public void monthlyAndYearlyDatesSkipMonthsAndYearsWithoutThatDay() {
        long now = at(2025, Calendar.FEBRUARY, 5, 12, 0);
        // the 31st: February has none, so March
        assertEquals(at(2025, Calendar.MARCH, 31, 9, 0) - now,
                dated(2025, 1, 31, 9, 0, RepeatBits.MONTHLY).computeTriggerTime(now));
        assertEquals(at(2025, Calendar.FEBRUARY, 10, 9, 0) - now,
                dated(2024, 11, 10, 9, 0, RepeatBits.MONTHLY).computeTriggerTime(now));
        // the 29th of February: the next leap year
        assertEquals(at(2028, Calendar.FEBRUARY, 29, 8, 0) - now,
                dated(2024, 2, 29, 8, 0, RepeatBits.YEARLY).computeTriggerTime(now));
        // 20 January 2025 has passed, so the next ring is in 2026.
        assertEquals(at(2026, Calendar.JANUARY, 20, 8, 0) - now,
                dated(2020, 1, 20, 8, 0, RepeatBits.YEARLY).computeTriggerTime(now));
        // a one-off date of an earlier day stays behind: the list hides it
        assertTrue(dated(2025, 1, 20, 9, 0, 0).computeTriggerTime(now) < 0);
        assertEquals(at(2025, Calendar.MARCH, 1, 9, 0) - now,
                dated(2025, 3, 1, 9, 0, 0).computeTriggerTime(now));
    }

    @Test
    public void theRuleReadsAsItsDaysOrItsPeriod() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("Mon Wed Fri", new RepeatBits(MON | WED | FRI).toDisplayText(app));
        // The days are listed from Monday whatever order the bits are combined in, so Sunday comes
        // last.
        assertEquals("Mon Sun", new RepeatBits(SUN | MON).toDisplayText(app));
        assertEquals(app.getString(com.evrotia.goclockex.R.string.alarm_every_month),
                new RepeatBits(RepeatBits.MONTHLY).toDisplayText(app));
        assertEquals(app.getString(com.evrotia.goclockex.R.string.alarm_every_year),
                new RepeatBits(RepeatBits.YEARLY).toDisplayText(app));
    }

    private static AlarmBean plain(int hour, int minute, int repeat) {
        AlarmBean bean = new AlarmBean();
        bean.setHourOfDay(hour);
        bean.setMinute(minute);
        bean.setRepeatBit(new RepeatBits(repeat));
        return bean;
    }

    /** A dated alarm; month 1 to 12 as the bean keeps it. */
    private static AheadAlarmBean dated(int year, int month, int day, int hour, int minute, int repeat) {
        AheadAlarmBean bean = new AheadAlarmBean();
        bean.setYear(year);
        bean.setMonth(month);
        bean.setDayOfMonth(day);
        bean.setHourOfDay(hour);
        bean.setMinute(minute);
        bean.setRepeatBit(new RepeatBits(repeat));
        return bean;
    }

    /**
     * Here the month is a zero-based Calendar constant, unlike dated's.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, minute);
        return c.getTimeInMillis();
    }
}
