/*
 * Parses RRULE text with EventRecurrence and passes it through AlarmCacheManager, whose
 * parseRecurrence fills a RecurrenceModel and whose buildRecurrence writes a model back into a
 * fresh EventRecurrence, read through toString. The helpers chain these for round trips. They also
 * build CalendarAlarm events for next-ring checks through Alarm.computeInstance and read
 * getRepeatDescription for the editor's text. Instants are built with Calendar in the default time
 * zone, so expected and computed times share that zone.
 */
package com.evrotia.darlingclock.Utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.evrotia.darlingclock.Manager.AlarmCacheManager;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.darlingclock.alarm.AlarmInstance;
import com.evrotia.darlingclock.bean.CalendarAlarm;
import com.evrotia.darlingclock.model.RecurrenceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * The repeat rule of a calendar event (EventRecurrence, RFC 2445 RRULE) as the app uses it: read
 * into the editor's model and written back by AlarmCacheManager, rules the editor cannot hold
 * refused, the event's next ring, and the rule's text in the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class EventRecurrenceTest {

    @Test
    public void rulesPassThroughTheEditorsModelUnchanged() throws Exception {
        // Going by the expected array, the model keeps weekdays in seven slots where index 1 is
        // Monday and index 3 is Wednesday.
        RecurrenceModel weekly = model("FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;COUNT=10");
        assertEquals(RecurrenceModel.FREQ_WEEKLY, weekly.frequency);
        assertEquals(2, weekly.interval);
        assertEquals(RecurrenceModel.END_BY_COUNT, weekly.end);
        assertEquals(10, weekly.endCount);
        assertArrayEquals(new boolean[] { false, true, false, true, false, false, false }, weekly.weeklyByDayOfWeek);
        // Written back, COUNT comes before INTERVAL whatever order the input had, so the expected
        // text follows EventRecurrence's own field order.
        assertEquals("FREQ=WEEKLY;COUNT=10;INTERVAL=2;BYDAY=MO,WE", rule(weekly));

        RecurrenceModel lastFriday = model("FREQ=MONTHLY;BYDAY=-1FR");
        assertEquals(RecurrenceModel.MONTHLY_BY_NTH_DOW, lastFriday.monthlyRepeat);
        // -1 selects the last matching weekday of the month, and Friday is 5, the same slot it has
        // in the weekly array above.
        assertEquals(-1, lastFriday.monthlyByNthDayOfWeek);
        assertEquals(5, lastFriday.monthlyByDayOfWeek);
        assertEquals("FREQ=MONTHLY;BYDAY=-1FR", rule(lastFriday));

        assertEquals("FREQ=MONTHLY;BYMONTHDAY=15", rule(model("FREQ=MONTHLY;BYMONTHDAY=15")));
        // an interval of one is the default and is not written
        assertEquals("FREQ=DAILY", rule(model("RRULE:FREQ=DAILY;INTERVAL=1")));
        assertEquals("FREQ=YEARLY", rule(model("FREQ=YEARLY")));
    }

    @Test
    public void rulesTheEditorCannotHoldAreRefused() throws Exception {
        // model() throws IllegalStateException for rules that parse but do not fit the model: two
        // monthly weekdays, a monthly weekday without an ordinal, an hourly frequency, and COUNT
        // together with UNTIL.
        for (String text : new String[] { "FREQ=MONTHLY;BYDAY=MO,TU", "FREQ=MONTHLY;BYDAY=TU",
                "FREQ=HOURLY", "FREQ=WEEKLY;COUNT=3;UNTIL=20250101T000000Z" }) {
            try {
                model(text);
                fail("accepted " + text);
            } catch (IllegalStateException expected) {
                // refused
            }
        }
        // parse() itself throws IllegalArgumentException here: no FREQ, an unknown frequency, an
        // unknown day code, and a non-numeric COUNT.
        for (String text : new String[] { "BYDAY=MO", "FREQ=FORTNIGHTLY", "FREQ=WEEKLY;BYDAY=XY",
                "FREQ=DAILY;COUNT=many" }) {
            try {
                new EventRecurrence().parse(text);
                fail("parsed " + text);
            } catch (IllegalArgumentException expected) {
                // not a rule
            }
        }
    }

    @Test
    public void aRepeatingEventRingsAtItsNextOccurrenceUntilItsEnd() throws Exception {
        // Mondays and Wednesdays from Monday 6 January 2025, three times: the 6th, 8th and 13th
        CalendarAlarm event = event(at(2025, Calendar.JANUARY, 6, 9, 0), "FREQ=WEEKLY;BYDAY=MO,WE;COUNT=3");
        // At 08:00 on the 6th, that day's 09:00 occurrence is still ahead, so it is the ring.
        assertEquals(at(2025, Calendar.JANUARY, 6, 9, 0), ring(event, at(2025, Calendar.JANUARY, 6, 8, 0)));
        // From noon on the 9th, past the 8th's occurrence, the next and third one is Monday the
        // 13th.
        assertEquals(at(2025, Calendar.JANUARY, 13, 9, 0), ring(event, at(2025, Calendar.JANUARY, 9, 12, 0)));
        // After the third occurrence COUNT is used up, so computeInstance returns null instead of
        // an instance.
        assertNull(new Alarm(event).computeInstance(calendar(at(2025, Calendar.JANUARY, 14, 0, 0))));

        // the last Friday of each month, every second month
        event = event(at(2025, Calendar.JANUARY, 31, 18, 30), "FREQ=MONTHLY;INTERVAL=2;BYDAY=-1FR");
        // January 31 is January's last Friday. INTERVAL=2 skips February, so the next is March's
        // last Friday, the 28th.
        assertEquals(at(2025, Calendar.MARCH, 28, 18, 30), ring(event, at(2025, Calendar.FEBRUARY, 1, 0, 0)));
        // every day until the 3rd
        event = event(at(2025, Calendar.JANUARY, 1, 7, 0), "FREQ=DAILY;UNTIL=20250103T235959Z");
        // By 08:00 on the 2nd that day's 07:00 has passed, so the 3rd is next.
        assertEquals(at(2025, Calendar.JANUARY, 3, 7, 0), ring(event, at(2025, Calendar.JANUARY, 2, 8, 0)));
        // By 08:00 on the 3rd its 07:00 has passed and UNTIL allows no later day, so there is no
        // instance.
        assertNull(new Alarm(event).computeInstance(calendar(at(2025, Calendar.JANUARY, 3, 8, 0))));
    }

    @Test
    public void theEditorReadsTheRuleAsText() throws Exception {
        // The five days Monday to Friday get the weekday wording instead of a list of days.
        assertEquals("Every weekday (Mon–Fri)",
                event(at(2025, Calendar.JANUARY, 6, 9, 0), "FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR").getRepeatDescription());
        assertEquals("Every 2 weeks on Mon, Wed",
                event(at(2025, Calendar.JANUARY, 6, 9, 0), "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE").getRepeatDescription());
        assertEquals("Daily; for 5 times",
                event(at(2025, Calendar.JANUARY, 6, 9, 0), "FREQ=DAILY;COUNT=5").getRepeatDescription());
        // rules that take their day from the event's start
        assertEquals("Weekly on Tuesday",
                event(at(2025, Calendar.JANUARY, 14, 9, 0), "FREQ=WEEKLY").getRepeatDescription());
        // The 14th of January 2025 is that month's second Tuesday, which is what 2TU names.
        assertEquals("Monthly (on every second Tuesday)",
                event(at(2025, Calendar.JANUARY, 14, 9, 0), "FREQ=MONTHLY;BYDAY=2TU").getRepeatDescription());
    }

    /**
     * A rule the model cannot hold surfaces here as IllegalStateException from parseRecurrence,
     * while text that is not a rule fails earlier in parse().
     */
    private static RecurrenceModel model(String text) throws Exception {
        EventRecurrence recurrence = new EventRecurrence();
        recurrence.parse(text);
        RecurrenceModel model = new RecurrenceModel();
        AlarmCacheManager.getInstance().parseRecurrence(recurrence, model);
        return model;
    }

    /**
     * Builds a fresh EventRecurrence from the model and returns its text, so model() followed by
     * rule() is a full round trip.
     */
    private static String rule(RecurrenceModel model) {
        EventRecurrence out = new EventRecurrence();
        AlarmCacheManager.getInstance().buildRecurrence(model, out);
        return out.toString();
    }

    /** A calendar event starting at start with the rule, as the calendar cache reads it. */
    private static CalendarAlarm event(long start, String rule) throws Exception {
        CalendarAlarm event = new CalendarAlarm();
        // The start is set and synced before the rule is parsed and converted into the event's own
        // model.
        event.setStartTime(start);
        event.syncCalendarFields();
        event.eventRecurrence.parse(rule);
        AlarmCacheManager.getInstance().parseRecurrence(event.eventRecurrence, event.recurrenceModel);
        return event;
    }

    private static long ring(CalendarAlarm event, long now) {
        // computeInstance returns null once the rule has ended, so ring() is used only where an
        // occurrence is expected; a null would throw here.
        AlarmInstance instance = new Alarm(event).computeInstance(calendar(now));
        return instance.getCalendar().getTimeInMillis();
    }

    private static Calendar calendar(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear() drops the seconds and milliseconds of the current time, so two at() calls with
        // the same fields give equal millis and exact assertEquals holds.
        c.clear();
        c.set(year, month, day, hour, minute);
        return c.getTimeInMillis();
    }
}
