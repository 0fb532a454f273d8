/*
 * Builds a readable summary of an EventRecurrence from localized resources. getRecurrenceText
 * picks a phrase by the numeric freq value and scales it by the interval. When detail is
 * requested, it appends end-by-date and end-by-count text. Weekly day lists go through
 * getDayOfWeekName and weekDayToIndex, which turn the recurrence's day flag values into DateUtils
 * day names. Monthly text reads week-of-month names that loadNthWeekArrays caches on demand in two
 * static arrays shared across calls.
 */
package com.evrotia.darlingclock.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.TimeFormatException;

import com.evrotia.goclockex.R;

public class RecurrenceTextFormatter {

    /**
     * Cache of week-of-month name arrays indexed by Time week day (0 to 6); each row is filled the
     * first time that day is needed and then kept.
     */
    static private String[][] sNthWeekNames;
    /**
     * Resource ids of the seven name arrays, indexed by Time.SUNDAY through Time.SATURDAY and
     * built once by loadNthWeekArrays.
     */
    static private int[] sNthWeekArrayIds;

    /**
     * Returns null for a freq value other than 4, 5, 6 or 7. It also returns null for case 5 when
     * no days are listed and there is no start date. The end text is joined directly after the
     * repeat phrase, so any separator must come from the string resources.
     */
    public static String getRecurrenceText(Context ctx, Resources res,
            EventRecurrence recurrence,boolean isShowDetail) {
        String repeatString = null;
        String endString = "";
        // Both end parts can apply: a parseable until value together with count 3 gives the date
        // text followed by the count text.
        if(isShowDetail) {
            StringBuilder endSb = new StringBuilder();
            if (recurrence.until != null) {
                try {
                    // Parse the ending string
                    Time endDate = new Time();
                    endDate.parse(recurrence.until);
                    endSb.append(res.getString(R.string.endByDate,
                            DateUtils.formatDateTime(ctx, endDate.toMillis(false),
                                    DateUtils.FORMAT_NUMERIC_DATE)));
                } catch (TimeFormatException e) {
                    // An invalid end date is ignored.
                }
            }
            if (recurrence.count > 0) {
                String countString = res.getQuantityString(R.plurals.endByCount,
                        recurrence.count, recurrence.count);
                endSb.append(countString);
            }
            endString = endSb.toString();
        }

        int interval;
        // Intervals of 0 or below count as 1, so the plural quantity stays positive; interval 3
        // with freq 4 picks the daily plural for quantity 3.
        if (recurrence.interval <= 1) {
            interval = 1;
        } else {
            interval = recurrence.interval;
        }

        switch (recurrence.freq) {
            case 4:
                repeatString = res.getQuantityString(R.plurals.daily, interval, interval)
                        + endString;
                break;
            case 5: {
                // A recurrence on every weekday gets the fixed weekday phrase, which ignores both
                // the day list and the interval.
                if (recurrence.repeatsOnEveryWeekDay()) {
                    repeatString = res.getString(R.string.every_weekday)
                            + endString;
                    break;
                }

                // Full day names when a single day is listed, shorter ones otherwise.
                int maxDayLength = 20;
                if (recurrence.bydayCount == 1) {
                    maxDayLength = 10;
                }
                int day;
                String dayListString;
                if (recurrence.bydayCount > 0) {
                    StringBuilder dayListSb = new StringBuilder();
                    int i;
                    // Joins all but the last day with ", ". For bydayCount 3 the loop appends
                    // entries 0 and 1, and i ends at 2 for the final append.
                    for (i = 0; i < recurrence.bydayCount - 1; i++) {
                        dayListSb.append(getDayOfWeekName(recurrence.byday[i], maxDayLength));
                        dayListSb.append(", ");
                    }
                    // Add the last day without a trailing ", "
                    dayListSb.append(getDayOfWeekName(recurrence.byday[i], maxDayLength));
                    dayListString = dayListSb.toString();
                } else {
                    // With no listed days the start date's weekday is shown, converted from Time
                    // numbering to the flag value getDayOfWeekName expects.
                    if (recurrence.startDate != null) {
                        day = EventRecurrence.timeDay2Day(recurrence.startDate.weekDay);
                        dayListString = getDayOfWeekName(day, 10);
                    } else {
                        break;
                    }
                }

                String dayString = res.getQuantityString(R.plurals.weekly, interval, interval,
                        dayListString);
                repeatString = dayString + endString;
                break;
            }
            case 6: {
                // Only a single listed day gets the week-of-month suffix. The suffix comes from
                // startDate, not byday, so startDate must be set.
                if (recurrence.bydayCount == 1) {
                    int weekNum;
                    int dayOfWeek;

                    dayOfWeek = recurrence.startDate.weekDay;
                    loadNthWeekArrays(res, dayOfWeek);
                    // Week index within the month: monthDay 1 to 7 gives 0, and monthDay 15 gives
                    // (15 - 1) / 7 = 2, the third name in the loaded array.
                    weekNum = (recurrence.startDate.monthDay - 1) / 7;
                    repeatString = res.getString(R.string.monthly) + " ("
                            + sNthWeekNames[dayOfWeek][weekNum] + ")"
                            + endString;
                } else {
                    repeatString = res.getString(R.string.monthly)
                            + endString;
                }
                break;
            }
            case 7: {
                repeatString = res.getString(R.string.yearly_plain)
                        + endString;
                break;
            }
        }
        return repeatString;
    }

    /**
     * Loads and caches the week-of-month names (e.g. "second Tuesday") for the given week day.
     *
     * @param r   resources
     * @param day i.e. Time.SUNDAY etc
     */
    private static void loadNthWeekArrays(Resources r, int day) {
        if (sNthWeekArrayIds == null) {
            sNthWeekArrayIds = new int[7];
            sNthWeekArrayIds[Time.SUNDAY] = R.array.repeat_by_nth_sun;
            sNthWeekArrayIds[Time.MONDAY] = R.array.repeat_by_nth_mon;
            sNthWeekArrayIds[Time.TUESDAY] = R.array.repeat_by_nth_tues;
            sNthWeekArrayIds[Time.WEDNESDAY] = R.array.repeat_by_nth_wed;
            sNthWeekArrayIds[Time.THURSDAY] = R.array.repeat_by_nth_thurs;
            sNthWeekArrayIds[Time.FRIDAY] = R.array.repeat_by_nth_fri;
            sNthWeekArrayIds[Time.SATURDAY] = R.array.repeat_by_nth_sat;
        }

        // Load nthWeek arrays.
        if (sNthWeekNames == null) {
            sNthWeekNames = new String[7][];
        }
        // A day's array is read from resources only on first request; later calls reuse it
        // whatever Resources they pass.
        if (sNthWeekNames[day] == null) {
            sNthWeekNames[day] = r.getStringArray(sNthWeekArrayIds[day]);
        }
    }

    private static String getDayOfWeekName(int day, int maxDayLength) {
        return DateUtils.getDayOfWeekString(weekDayToIndex(day), maxDayLength);
    }

    /**
     * Maps the seven accepted flag values, each double the one before starting at 65536, in
     * ascending order to 1 through 7, the range DateUtils.getDayOfWeekString takes. Any other
     * value throws IllegalArgumentException.
     */
    private static int weekDayToIndex(int day) {
        int weekDay;
        switch (day) {
            case 65536:
                weekDay = 1;
                break;
            case 131072:
                weekDay = 2;
                break;
            case 262144:
                weekDay = 3;
                break;
            case 524288:
                weekDay = 4;
                break;
            case 1048576:
                weekDay = 5;
                break;
            case 2097152:
                weekDay = 6;
                break;
            case 4194304:
                weekDay = 7;
                break;
            default:
                throw new IllegalArgumentException("bad day argument: " + day);
        }
        return weekDay;
    }
}
