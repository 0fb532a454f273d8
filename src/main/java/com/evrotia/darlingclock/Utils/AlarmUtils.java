package com.evrotia.darlingclock.Utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.bean.AheadAlarmBean;
import com.evrotia.darlingclock.bean.AlarmBean;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.darlingclock.bean.CalendarAlarm;
import com.evrotia.darlingclock.bean.DateAlarmBean;
import com.evrotia.darlingclock.bean.TimeAlarm;
import com.evrotia.darlingclock.theme.ThemeInfo2;
import com.evrotia.darlingclock.theme.ThemeShopManager;
import com.evrotia.goclockex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Static helpers of the alarm screens and beans: time and date arithmetic and text, the next
 * trigger of a repeat rule or a calendar event, ringtones, the profile strings of the function
 * alarms, and small device and view helpers.
 */
public class AlarmUtils {

	/**
	 * 86,400,000 ms. This is a fixed length, so day arithmetic with it is only exact in UTC, where
	 * no day has 23 or 25 hours.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/** Ringtone type value of the fallback tone, used when the chosen one cannot be played. */
	private static final int FALLBACK_RINGTONE_TYPE = 99;

	/** The alarm tones that ship with the app, in the order they are offered. */
	private static final int[] BUILTIN_RINGTONES = { R.raw.darling_barcelona, R.raw.darling_kindle,
			R.raw.darling_waltz_all_night };

	/** Bean classes in the order of their type ids (getBeanTypeId). */
	private static final List<String> BEAN_CLASSES = Arrays.asList(AlarmBean.class.getName(),
			AheadAlarmBean.class.getName(), TimeAlarm.class.getName(), CalendarAlarm.class.getName(),
			DateAlarmBean.class.getName());

	/** Names of the switches in a silent-mode profile, by index (see parseSilentModes). */
	private static final String[] SWITCH_NAMES = { "flightMode", "wifiMode", "bluetooth", "silentMode", "vibrate" };

	// ------------------------------------------------------------------ time format

	/** The app's 12/24-hour setting. */
	public static boolean is24HourFormat(Context context) {
		return AppSettings.getInstance(context).isHourFormat24();
	}

	/** The system's time format: "24" or "12". */
	public static String getTimeFormatSetting(Context context) {
		// The system value may be unset or hold something else; then the system's DateFormat
		// answer decides.
		String value = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
		if ("12".equals(value) || "24".equals(value)) {
			return value;
		}
		return android.text.format.DateFormat.is24HourFormat(context) ? "24" : "12";
	}

	/** Hour and minute of calendar, "7:05" or "19:05" as the app's setting says; no AM/PM. */
	public static String formatClock(Context context, Calendar calendar) {
		return formatCalendar(is24HourFormat(context) ? "H:mm" : "h:mm", calendar);
	}

	/** "AM" or "PM" (localized) in 12-hour mode; empty in 24-hour mode. */
	public static String getAmPmLabel(Context context, Calendar calendar) {
		if (is24HourFormat(context)) {
			return "";
		}
		// AM_PM is 0 or 1, the index into the two localized strings.
		return new DateFormatSymbols().getAmPmStrings()[calendar.get(Calendar.AM_PM)];
	}

	public static String formatCalendar(String pattern, Calendar calendar) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
		// The text shows the calendar's own wall time, even when its zone differs from the
		// device's.
		format.setTimeZone(calendar.getTimeZone());
		return format.format(calendar.getTime());
	}

	/** A time given as minutes after midnight (e.g. 450 = 7:30), with AM/PM in 12-hour mode. */
	public static String formatMinuteOfDay(Context context, int minuteOfDay) {
		Calendar calendar = Calendar.getInstance();
		// Hours past a day wrap: 1500 minutes gives 1:00. The date and seconds stay those of now.
		calendar.set(Calendar.HOUR_OF_DAY, (minuteOfDay / 60) % 24);
		calendar.set(Calendar.MINUTE, minuteOfDay % 60);
		return appendAmPm(context, formatClock(context, calendar), calendar);
	}

	/** Short weekday and time, e.g. "Mon 7:30 AM". */
	public static String formatDayTime(Context context, Calendar calendar) {
		return formatCalendar("EEE", calendar) + " "
				+ appendAmPm(context, formatClock(context, calendar), calendar);
	}

	private static String appendAmPm(Context context, String time, Calendar calendar) {
		String amPm = getAmPmLabel(context, calendar);
		return amPm.length() == 0 ? time : time + " " + amPm;
	}

	/** "07:05" for 7, 5. */
	public static String formatHourMinute(int hour, int minute) {
		// Locale.US keeps the digits ASCII whatever the device language.
		return String.format(Locale.US, "%02d:%02d", hour, minute);
	}

	/** "01:02:03" for 1 h 2 min 3 s. */
	public static String formatDuration(int hours, int minutes, int seconds) {
		return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
	}

	/** "2024-03-09". */
	public static String formatIsoDate(Calendar calendar) {
		return String.format(Locale.US, "%04d-%02d-%02d", calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
	}

	/** Short weekday name of a moment, e.g. "Tue". */
	public static String getShortWeekday(long millis) {
		return new SimpleDateFormat("EEE", Locale.getDefault()).format(millis);
	}

	// ------------------------------------------------------------------ dates

	/** False when either is null, e.g. the calendar page's selected day before the first tap. */
	public static boolean isSameDay(Calendar a, Calendar b) {
		// Two calendars in different zones compare by their own local dates.
		return a != null && b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	public static boolean isSameDay(long a, long b) {
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(a);
		Calendar cb = Calendar.getInstance();
		cb.setTimeInMillis(b);
		return isSameDay(ca, cb);
	}

	/** A copy of calendar at 00:00:00.000 of its day. */
	public static Calendar truncateToDay(Calendar calendar) {
		Calendar day = (Calendar) calendar.clone();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}

	/** Number of the calendar's local date counted in days from 1970-01-01 (day 0). */
	public static int getEpochDay(Calendar calendar) {
		// Rebuilt in UTC so every day is exactly DAY_MILLIS long and DST cannot shift the count.
		// floor makes earlier dates negative: 1970-01-02 is 1, 1969-12-31 is -1.
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		return (int) Math.floor(utc.getTimeInMillis() / (double) DAY_MILLIS);
	}

	/** Local midnight of the date numbered epochDay (see getEpochDay). */
	public static Calendar getDateFromEpochDay(int epochDay) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// epochDay is widened to long before the product, so far dates do not overflow. Example: 1
		// gives local 1970-01-02 00:00.
		utc.setTimeInMillis(epochDay * DAY_MILLIS);
		Calendar local = Calendar.getInstance();
		local.clear();
		local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
		return local;
	}

	/** Whole calendar months from from's month to to's month (negative when to is earlier). */
	public static int monthsBetween(Calendar from, Calendar to) {
		// Days are ignored: Jan 31 to Feb 1 gives 1; Nov 2023 to Feb 2024 gives 12 + 1 - 10 = 3.
		return (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12 + to.get(Calendar.MONTH)
				- from.get(Calendar.MONTH);
	}

	/** Days in the month (1 to 12) of the year. */
	public static int getDaysInMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// Calendar months start at 0; February 2024 gives 29.
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** Whether timeB is nearer to target than timeA (used to sort alarms by closeness to now). */
	public static boolean isMovingTowardTarget(long timeA, long timeB, long target) {
		// Equal distances give false.
		return Math.abs(timeB - target) < Math.abs(timeA - target);
	}

	// ------------------------------------------------------------------ repeat rules

	/**
	 * Milliseconds from now to the next ring of an alarm at time (its hour and minute; for a
	 * monthly, yearly or one-off rule also its date) under repeat. A passed one-off alarm of
	 * another day gives a negative delay.
	 */
	public static long getNextTriggerDelay(RepeatBits repeat, Calendar now, Calendar time) {
		// Every repeat rule returns a time not before now, so only a passed one-off can make this
		// negative.
		return nextTrigger(repeat, now, time).getTimeInMillis() - now.getTimeInMillis();
	}

	/** The next ring from now of an alarm at time under repeat (see getNextTriggerDelay). */
	public static Calendar getNextTriggerTime(RepeatBits repeat, Calendar time) {
		return nextTrigger(repeat, Calendar.getInstance(), time);
	}

	/**
	 * Weekday rules ring on the first set weekday at or after now; monthly on time's day of the
	 * month (months without that day are skipped), yearly on time's month and day. A one-off
	 * alarm keeps time's date, except that one set for earlier today moves to tomorrow.
	 */
	private static Calendar nextTrigger(RepeatBits repeat, Calendar now, Calendar time) {
		// A null repeat is a one-off.
		int value = repeat == null ? 0 : repeat.getValue();
		Calendar next = (Calendar) time.clone();
		// Seconds are dropped so the ring falls on the whole minute; a ring at exactly now counts
		// as next.
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		int hour = next.get(Calendar.HOUR_OF_DAY);
		int minute = next.get(Calendar.MINUTE);
		// When several bits are set, yearly wins over monthly, and both win over the weekday bits.
		if ((value & RepeatBits.YEARLY) != 0) {
			int month = next.get(Calendar.MONTH);
			int day = next.get(Calendar.DAY_OF_MONTH);
			// Ends within the next year, or within 8 years for Feb 29 (a century year such as 2100
			// skips a leap year).
			for (int year = now.get(Calendar.YEAR); ; year++) {
				// Cleared and set on day 1 first, so a day from an earlier pass cannot roll into
				// the next month.
				next.clear();
				next.set(year, month, 1, hour, minute);
				// Feb 29 only exists in leap years
				if (day <= next.getActualMaximum(Calendar.DAY_OF_MONTH)) {
					next.set(Calendar.DAY_OF_MONTH, day);
					if (!next.before(now)) {
						return next;
					}
				}
			}
		}
		// Day 31 set in April: April is skipped and May 31 comes next. No two months in a row lack
		// a day, so the walk ends within three tries.
		if ((value & RepeatBits.MONTHLY) != 0) {
			int day = next.get(Calendar.DAY_OF_MONTH);
			Calendar month = (Calendar) now.clone();
			// Walks month by month from now's month.
			month.set(Calendar.DAY_OF_MONTH, 1);
			while (true) {
				next.clear();
				next.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, hour, minute);
				if (day <= next.getActualMaximum(Calendar.DAY_OF_MONTH)) {
					next.set(Calendar.DAY_OF_MONTH, day);
					if (!next.before(now)) {
						return next;
					}
				}
				month.add(Calendar.MONTH, 1);
			}
		}
		// Only the weekday bits, the part of the value within EVERY_DAY, count here.
		RepeatBits weekdays = new RepeatBits(value & RepeatBits.EVERY_DAY);
		if (weekdays.isRepeating()) {
			// Starts from today at time's hour and minute.
			next.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
			// Eight days, because today's time may have passed and its weekday then comes again a
			// week later.
			for (int i = 0; i < 8; i++) {
				if (!next.before(now)
						&& weekdays.isSet(RepeatBits.indexOfDayOfWeek(next.get(Calendar.DAY_OF_WEEK)))) {
					return next;
				}
				next.add(Calendar.DAY_OF_YEAR, 1);
			}
		}
		// A passed one-off moves to tomorrow only when it was set for today; one of an earlier day
		// stays in the past.
		if (next.before(now) && isSameDay(next, now)) {
			next.add(Calendar.DAY_OF_YEAR, 1);
		}
		return next;
	}

	/**
	 * Weekday mask of the repeat editor's selected tags: 0 to 6 are Monday to Sunday, 7 is
	 * "every month", 8 "every year" and 9 "every day".
	 */
	public static int toWeekMask(List<Integer> tags, Context context) {
		// Bit n for tag n: Monday 1, Tuesday 2, up to Sunday 64. Unknown or null tags are skipped;
		// repeated tags change nothing.
		int mask = 0;
		for (Integer tag : tags) {
			if (tag == null) {
				continue;
			}
			if (tag >= 0 && tag < 7) {
				mask |= 1 << tag;
			} else if (tag == 7) {
				mask |= RepeatBits.MONTHLY;
			} else if (tag == 8) {
				mask |= RepeatBits.YEARLY;
			} else if (tag == 9) {
				mask |= RepeatBits.EVERY_DAY;
			}
		}
		return mask;
	}

	// ------------------------------------------------------------------ calendar events

	/**
	 * Time of the event's next alarm: the reminder's minuteEarly minutes before the first
	 * occurrence whose alarm is at or after now, or null as for nextOccurrence.
	 */
	public static Calendar computeNextAlarmTime(Calendar now, CalendarAlarm alarm) {
		// Shifted so the search finds the first occurrence whose alarm, not whose start, is at or
		// after now. Example: now 9:00, 30 minutes early: an event at 9:20 is skipped (its alarm
		// was 8:50), and one at 9:40 gives 9:10.
		Calendar from = (Calendar) now.clone();
		from.add(Calendar.MINUTE, alarm.getMinuteEarly());
		Calendar occurrence = nextOccurrence(from, alarm);
		if (occurrence != null) {
			occurrence.add(Calendar.MINUTE, -alarm.getMinuteEarly());
		}
		return occurrence;
	}

	/**
	 * Start of the first occurrence of the event at or after now, or null when it does not
	 * repeat and has passed, or its repeat has ended (count or end date).
	 */
	private static Calendar nextOccurrence(Calendar now, CalendarAlarm alarm) {
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(alarm.getStartTime());
		// reserved 0 is taken as no repeat.
		if (alarm.recurrenceModel.reserved == 0) {
			return start.before(now) ? null : start;
		}
		EventRecurrence rule = alarm.eventRecurrence;
		// An interval of 0 or 1 steps one period at a time.
		int interval = rule.interval <= 1 ? 1 : rule.interval;
		// Counts from the first occurrence, past ones included, so a count end covers the whole
		// series.
		int count = 0;
		Calendar period = (Calendar) start.clone();
		// walks the occurrences period by period (day, week, month or year) from the first one
		for (int guard = 0; guard < 100000; guard++) {
			// The guard of 100000 periods bounds the walk. Every call walks from the start, so an
			// old daily event costs one pass per day since it began.
			List<Calendar> occurrences = occurrencesInPeriod(rule, start, period);
			for (Calendar occurrence : occurrences) {
				// Days of the first period before the start (e.g. earlier weekdays of its week)
				// are not part of the series.
				if (occurrence.before(start)) {
					continue;
				}
				count++;
				// The end is tested before now, so an ended series gives null even though later
				// dates exist.
				if (!alarm.isWithinRepeatEnd(occurrence, count)) {
					return null;
				}
				if (!occurrence.before(now)) {
					return occurrence;
				}
			}
			switch (rule.freq) {
				case EventRecurrence.DAILY:
					period.add(Calendar.DAY_OF_YEAR, interval);
					break;
				case EventRecurrence.WEEKLY:
					period.add(Calendar.WEEK_OF_YEAR, interval);
					break;
				case EventRecurrence.MONTHLY:
					period.add(Calendar.MONTH, interval);
					break;
				case EventRecurrence.YEARLY:
					period.add(Calendar.YEAR, interval);
					break;
				// Any other frequency has no next occurrence.
				default:
					return null;
			}
		}
		return null;
	}

	/** The occurrences (at start's time of day, in order) of rule in the period holding period. */
	private static List<Calendar> occurrencesInPeriod(EventRecurrence rule, Calendar start, Calendar period) {
		List<Calendar> result = new ArrayList<Calendar>();
		if (rule.freq == EventRecurrence.WEEKLY && rule.bydayCount > 0) {
			// the week (Sunday first) that holds period
			Calendar day = (Calendar) period.clone();
			// Back to the Sunday of period's week. The loop index i is the weekday counted from
			// Sunday as 0, the scale dayToIndex is compared on.
			day.add(Calendar.DAY_OF_YEAR, -(day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
			for (int i = 0; i < 7; i++) {
				// Occurrences come out in weekday order; a day listed twice is added once.
				for (int j = 0; j < rule.bydayCount; j++) {
					if (EventRecurrence.dayToIndex(rule.byday[j]) == i) {
						result.add((Calendar) day.clone());
						break;
					}
				}
				day.add(Calendar.DAY_OF_YEAR, 1);
			}
		} else if (rule.freq == EventRecurrence.MONTHLY && rule.bydayCount > 0) {
			// Only the first byday entry is used; a missing or 0 count means the first such
			// weekday.
			Calendar day = nthWeekdayOfMonth(period, EventRecurrence.dayToIndex(rule.byday[0]),
					rule.bydayNum == null ? 0 : rule.bydayNum[0]);
			if (day != null) {
				result.add(day);
			}
		} else if (rule.freq == EventRecurrence.MONTHLY) {
			// Only the first bymonthday is used, else the start's date. Days the month lacks (31
			// in April, -31 in a 30-day month) give no occurrence there.
			int dayOfMonth = rule.bymonthdayCount > 0 ? rule.bymonthday[0] : start.get(Calendar.DAY_OF_MONTH);
			int max = period.getActualMaximum(Calendar.DAY_OF_MONTH);
			// negative days count from the end of the month (-1 = the last day)
			int day = dayOfMonth > 0 ? dayOfMonth : max + dayOfMonth + 1;
			if (day >= 1 && day <= max) {
				Calendar c = (Calendar) period.clone();
				c.set(Calendar.DAY_OF_MONTH, day);
				result.add(c);
			}
		} else if (rule.freq == EventRecurrence.YEARLY) {
			Calendar c = (Calendar) period.clone();
			// The day is set to 1 before the month, so a day 31 cannot roll the month over; Feb 29
			// only yields in leap years.
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.MONTH, start.get(Calendar.MONTH));
			int day = start.get(Calendar.DAY_OF_MONTH);
			if (day <= c.getActualMaximum(Calendar.DAY_OF_MONTH)) {
				c.set(Calendar.DAY_OF_MONTH, day);
				result.add(c);
			}
		} else {
			// Daily, or weekly with no days listed: the period itself, at start's time of day.
			result.add((Calendar) period.clone());
		}
		return result;
	}

	/** The nth (1 to 5, or -1 for the last) weekday (0 = Sunday) of period's month, or null. */
	private static Calendar nthWeekdayOfMonth(Calendar period, int weekday, int nth) {
		Calendar day = (Calendar) period.clone();
		int max = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Any negative nth means the last.
		if (nth < 0) {
			day.set(Calendar.DAY_OF_MONTH, max);
			while (day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY != weekday) {
				day.add(Calendar.DAY_OF_YEAR, -1);
			}
			return day;
		}
		day.set(Calendar.DAY_OF_MONTH, 1);
		while (day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY != weekday) {
			day.add(Calendar.DAY_OF_YEAR, 1);
		}
		// Example: for a 5th Monday when the first is on day 3, this lands on day 31. In a 30-day
		// month that rolls into the next month and null is returned.
		day.add(Calendar.DAY_OF_YEAR, 7 * (Math.max(nth, 1) - 1));
		return day.get(Calendar.DAY_OF_MONTH) <= max && day.get(Calendar.MONTH) == period.get(Calendar.MONTH)
				? day : null;
	}

	/**
	 * Whether the event's repeat is one the simple repeat list offers: none, or every day, week
	 * (on the start's weekday), month (on the start's date) or year, with no end.
	 */
	public static boolean isSingleShot(CalendarAlarm alarm) {
		if (alarm.recurrenceModel.reserved == 0) {
			return true;
		}
		EventRecurrence rule = alarm.eventRecurrence;
		// Any interval above 1, a count or an until date rules it out.
		if (rule.interval > 1 || rule.count > 0 || !TextUtils.isEmpty(rule.until)) {
			return false;
		}
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(alarm.getStartTime());
		switch (rule.freq) {
			case EventRecurrence.DAILY:
			case EventRecurrence.YEARLY:
				return rule.bydayCount == 0 && rule.bymonthdayCount == 0;
			case EventRecurrence.WEEKLY:
				// A single listed day counts only when it is the start's own weekday.
				return rule.bydayCount == 0 || (rule.bydayCount == 1
						&& EventRecurrence.dayToIndex(rule.byday[0]) == start.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
			case EventRecurrence.MONTHLY:
				return rule.bydayCount == 0 && (rule.bymonthdayCount == 0 || (rule.bymonthdayCount == 1
						&& rule.bymonthday[0] == start.get(Calendar.DAY_OF_MONTH)));
			default:
				return false;
		}
	}

	/** Schedules the alarm's next instance again, after a change of its time or repeat. */
	public static void updateAlarmInstances(Context context, Alarm alarm) {
		alarm.scheduleAlarm(context);
	}

	/**
	 * The first wake-up alarm ringing on day (from its start), to place the sleep reminder
	 * before it. Null when no wake-up alarm rings that day; a calendar set to the year 1969 when
	 * there is no enabled wake-up alarm at all.
	 */
	public static Calendar adjustForSleepAlarm(Calendar day) {
		Calendar dayStart = truncateToDay(day);
		boolean anyWakeup = false;
		Calendar first = null;
		for (AlarmGroupBean group : AlarmCache.getInstance().getAlarmMap().values()) {
			for (Alarm alarm : group.alarms) {
				AlarmBean2 bean = alarm.alarmBean;
				if (bean.getAlarmType() != AlarmType.WAKEUP || !bean.isEnable()) {
					continue;
				}
				anyWakeup = true;
				// Each wake-up alarm's next ring is computed from the day's midnight; a delay in
				// [0, DAY_MILLIS) means it rings that day.
				long delay = getNextTriggerDelay(bean.getRepeatBit(), dayStart, bean.getCalendar());
				// Passed one-offs (negative) and rings on later days fall outside.
				if (delay >= 0 && delay < DAY_MILLIS) {
					Calendar ring = (Calendar) dayStart.clone();
					ring.setTimeInMillis(dayStart.getTimeInMillis() + delay);
					if (first == null || ring.before(first)) {
						first = ring;
					}
				}
			}
		}
		if (!anyWakeup) {
			Calendar none = Calendar.getInstance();
			// The year 1969 lets callers tell "no enabled wake-up alarm" apart from null, "none
			// rings today"; the other fields stay those of now.
			none.set(Calendar.YEAR, 1969);
			return none;
		}
		return first;
	}

	// ------------------------------------------------------------------ alarm text

	/**
	 * The alarm of the id in the table of its type's bean; calendar alarms (and alarms of no known
	 * type) from the calendar cache. Null when there is none.
	 */
	private static Alarm findAlarm(Context context, Long alarmId, AlarmType type) {
		if (alarmId == null) {
			return null;
		}
		// Calendar alarms and a null type come from the cache, not from a query.
		if (type == null || type.getBeanClassName().equals(CalendarAlarm.class.getName())) {
			return Alarm.findCachedAlarm(alarmId);
		}
		// An unknown bean class throws IllegalArgumentException.
		AlarmBean2 bean = createBeanByClassName(type.getBeanClassName());
		return Alarm.queryAlarm(context.getContentResolver(), alarmId, bean.getQueryColumns(), bean.getContentUri());
	}

	/** The alarm's own label, else the type's name. */
	public static String getAlarmTitle(Context context, Long alarmId, AlarmType type) {
		Alarm alarm = findAlarm(context, alarmId, type);
		if (alarm != null && !TextUtils.isEmpty(alarm.alarmBean.getLabel())) {
			return alarm.alarmBean.getLabel();
		}
		return type == null ? context.getString(R.string.default_label) : context.getString(type.getEditTile());
	}

	/** The alarm's note (e.g. the app it opens), else the type's reminder text. */
	public static String getAlarmMessage(Context context, Long alarmId, AlarmType type) {
		Alarm alarm = findAlarm(context, alarmId, type);
		if (alarm != null && !TextUtils.isEmpty(alarm.alarmBean.getDescription())) {
			return alarm.alarmBean.getDescription();
		}
		return type == null ? "" : context.getString(type.getEditTip());
	}

	// ------------------------------------------------------------------ ringtones

	private static Uri rawUri(Context context, int resId) {
		return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
	}

	/** A readable name of a raw tone: "darling_waltz_all_night" gives "Waltz All Night". */
	private static String rawTitle(Context context, int resId) {
		String name = context.getResources().getResourceEntryName(resId);
		if (name.startsWith("darling_")) {
			name = name.substring("darling_".length());
		}
		StringBuilder title = new StringBuilder();
		for (String word : name.split("_")) {
			// Empty pieces from doubled underscores are dropped.
			if (word.length() == 0) {
				continue;
			}
			if (title.length() > 0) {
				title.append(' ');
			}
			title.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
		}
		return title.toString();
	}

	/**
	 * The tone an alarm of the type gets when none is chosen: the timer tone for the timer, a
	 * bundled tone as the fallback (99), else the system's alarm tone, or a bundled one when the
	 * system has none.
	 */
	public static Uri getDefaultRingtoneUri(Context context, int type) {
		if (type == AlarmType.TIMER.getTypeValue()) {
			return rawUri(context, R.raw.darling_timer);
		}
		// The fallback type never asks the system, so it always gets the first bundled tone.
		if (type != FALLBACK_RINGTONE_TYPE) {
			Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
			if (uri != null) {
				return uri;
			}
		}
		// The first bundled tone is the last resort for every type.
		return rawUri(context, BUILTIN_RINGTONES[0]);
	}

	/** The name to show for a ringtone; for no ringtone, the name of the type's default. */
	public static String getRingtoneTitle(Context context, Uri ringtone, int type) {
		// A null or empty uri stands for the type's default tone.
		Uri uri = ringtone == null || Uri.EMPTY.equals(ringtone) ? getDefaultRingtoneUri(context, type) : ringtone;
		Map<Uri, String> builtin = getBuiltinRingtones(context);
		// Lookup order: bundled, shop, system title, the uri's last segment, then the whole uri.
		if (builtin.containsKey(uri)) {
			return builtin.get(uri);
		}
		// a ringtone downloaded from the shop goes by its shop name, as in the ringtone list
		for (ThemeInfo2 theme : ThemeShopManager.getInstance().reloadThemes()) {
			// Shop ringtones match by iconPath, not path.
			if (theme.iconPath != null && Uri.parse(theme.iconPath).equals(uri)) {
				return theme.name;
			}
		}
		Ringtone tone = RingtoneManager.getRingtone(context, uri);
		if (tone != null) {
			String title = tone.getTitle(context);
			if (!TextUtils.isEmpty(title)) {
				return title;
			}
		}
		String last = uri.getLastPathSegment();
		return last == null ? uri.toString() : last;
	}

	/** The tones that ship with the app, by uri. */
	public static Map<Uri, String> getBuiltinRingtones(Context context) {
		// Keeps the order of BUILTIN_RINGTONES.
		Map<Uri, String> result = new LinkedHashMap<Uri, String>();
		for (int resId : BUILTIN_RINGTONES) {
			result.put(rawUri(context, resId), rawTitle(context, resId));
		}
		return result;
	}

	/** The system's alarm tones, by uri. */
	public static Map<Uri, String> getRingtoneOptions(Context context) {
		Map<Uri, String> result = new LinkedHashMap<Uri, String>();
		RingtoneManager manager = new RingtoneManager(context);
		manager.setType(RingtoneManager.TYPE_ALARM);
		Cursor cursor = manager.getCursor();
		if (cursor == null) {
			return result;
		}
		try {
			while (cursor.moveToNext()) {
				result.put(manager.getRingtoneUri(cursor.getPosition()),
						cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * themes with the bundled tones added at the end as installed, free ringtones for every alarm
	 * type ("99"). The list given is not changed.
	 */
	public static List<ThemeInfo2> appendBuiltinRingtones(Context context, List<ThemeInfo2> themes) {
		List<ThemeInfo2> result = new ArrayList<ThemeInfo2>();
		if (themes != null) {
			result.addAll(themes);
		}
		for (Map.Entry<Uri, String> entry : getBuiltinRingtones(context).entrySet()) {
			ThemeInfo2 info = new ThemeInfo2();
			// ".mp3" is only in the shown name. path and iconPath both hold the raw uri, the form
			// getRingtoneTitle matches.
			info.name = entry.getValue() + ".mp3";
			info.path = entry.getKey().toString();
			info.iconPath = entry.getKey().toString();
			info.packageName = context.getPackageName();
			info.tags = new ArrayList<String>();
			// Tag "99" marks the tone as free for every alarm type.
			info.tags.add(String.valueOf(FALLBACK_RINGTONE_TYPE));
			info.screenshots = new ArrayList<String>();
			info.position = -1;
			info.selected = true;
			result.add(info);
		}
		return result;
	}

	/** The title tag of an audio file, else its name without the extension. */
	public static String getMusicInfo(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// A bad path or unreadable file throws a RuntimeException; the file name is then used.
			retriever.setDataSource(path);
			String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
			if (!TextUtils.isEmpty(title)) {
				return title;
			}
		} catch (RuntimeException e) {
			LogUtils2.logError("AlarmUtils", "no metadata in " + path, e);
		} finally {
			try {
				// Released in its own try, so a failing release cannot throw away the result.
				retriever.release();
			} catch (Exception e) {
				// nothing to release
			}
		}
		String name = new File(path).getName();
		// "/music/Wake.up.mp3" gives "Wake.up"; ".ogg" keeps its whole name, since its dot is at
		// 0.
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** Copies a raw resource to the file at path. */
	public static void copyRawResource(Context context, int resId, String path) throws IOException {
		// Opened before the try, so if it fails no file is created. An existing file at path is
		// overwritten.
		InputStream in = context.getResources().openRawResource(resId);
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}

	// ------------------------------------------------------------------ alarm beans and profiles

	/**
	 * The type at the start of a profile string "type##settings" (1 scene, 2 app, 11 and 12 their
	 * automatic forms); 0 when there is none.
	 */
	public static int getProfileType(String profile) {
		if (TextUtils.isEmpty(profile)) {
			return 0;
		}
		int end = profile.indexOf("##");
		// Without "##" the whole string is the type: "11##x" gives 11, "2" gives 2, "abc" gives 0.
		String type = end < 0 ? profile : profile.substring(0, end);
		try {
			return Integer.parseInt(type.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The switches of a silent-mode profile "type##flightMode:1;wifiMode:0;...", by index (0
	 * flight mode, 1 Wi-Fi, 2 Bluetooth, 3 silent, 4 vibrate): true to turn on, false to turn
	 * off. Switches not named are left out.
	 */
	public static Map<Integer, Boolean> parseSilentModes(String profile) {
		Map<Integer, Boolean> result = new LinkedHashMap<Integer, Boolean>();
		if (TextUtils.isEmpty(profile)) {
			return result;
		}
		int start = profile.indexOf("##");
		// Without "##" the whole string is read as settings. Example: "1##flightMode:1;wifiMode:0"
		// gives {0=true, 1=false}.
		String settings = start < 0 ? profile : profile.substring(start + 2);
		for (String pair : settings.split(";")) {
			int colon = pair.indexOf(':');
			// Pieces with no name before ':' are skipped.
			if (colon <= 0) {
				continue;
			}
			int index = Arrays.asList(SWITCH_NAMES).indexOf(pair.substring(0, colon).trim());
			if (index >= 0) {
				// Any value but "1" turns off; a name given twice keeps its last value.
				result.put(index, "1".equals(pair.substring(colon + 1).trim()));
			}
		}
		return result;
	}

	/** Index of a bean class (AlarmBean 0, AheadAlarmBean 1, TimeAlarm 2, CalendarAlarm 3, DateAlarmBean 4); -1 if unknown. */
	public static int getBeanTypeId(String className) {
		return BEAN_CLASSES.indexOf(className);
	}

	/** A new bean of the named AlarmBean2 subclass. */
	public static AlarmBean2 createBeanByClassName(String className) {
		try {
			// Needs a public no-argument constructor. Any failure, including a class that is no
			// AlarmBean2, comes out as IllegalArgumentException.
			return (AlarmBean2) Class.forName(className).newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("no alarm bean class " + className, e);
		}
	}

	// ------------------------------------------------------------------ device and views

	/** A tinted copy of drawable. */
	public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
		// mutate keeps the tint off other drawables sharing the same resource state.
		Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
		DrawableCompat.setTintList(wrapped, colors);
		return wrapped;
	}

	/** The colour fraction (0 to 1) of the way from one ARGB colour to another. */
	public static int blendColor(float fraction, int from, int to) {
		// >>> keeps the alpha from sign extension; the other channels are masked. Halfway from
		// 0xFF000000 to 0xFFFFFFFF gives 0xFF7F7F7F, as the cast truncates 127.5.
		int a = (int) ((from >>> 24) + ((to >>> 24) - (from >>> 24)) * fraction);
		int r = (int) (((from >> 16) & 0xff) + (((to >> 16) & 0xff) - ((from >> 16) & 0xff)) * fraction);
		int g = (int) (((from >> 8) & 0xff) + (((to >> 8) & 0xff) - ((from >> 8) & 0xff)) * fraction);
		int b = (int) ((from & 0xff) + ((to & 0xff) - (from & 0xff)) * fraction);
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	/** Shows the image in grey. */
	public static void setGrayscale(ImageView view) {
		ColorMatrix matrix = new ColorMatrix();
		// Saturation 0 leaves only brightness, which shows as grey.
		matrix.setSaturation(0);
		view.setColorFilter(new ColorMatrixColorFilter(matrix));
	}

	public static void clearGrayscale(ImageView view) {
		view.clearColorFilter();
	}

	public static boolean isKeyguardLocked(Context context) {
		KeyguardManager manager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// A missing keyguard service gives false.
		return manager != null && manager.isKeyguardLocked();
	}

	public static void hideKeyboard(Context context, IBinder windowToken) {
		InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null) {
			manager.hideSoftInputFromWindow(windowToken, 0);
		}
	}

	public static boolean isSamsungDevice() {
		return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/** Opens the app's page in the market app, or in the browser when there is none. */
	public static void openMarketPage(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		// NEW_TASK lets a context that is no activity start it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			UrlOpener.openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
		}
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// 0 and "" when the package info cannot be read.
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** The connection in use: 1 Wi-Fi, 2 2G, 3 3G, 4 4G, 0 none or unknown. */
	public static int getNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return 0;
		}
		// Every other mobile subtype, unknown and newer ones included, counts as 3.
		switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return 2;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return 4;
			default:
				return 3;
		}
	}

	/** Whether the device has no calendar to sync with. */
	public static boolean isCalendarUnavailable() {
		Context context = DarlingAlarmApp.getInstance();
		// True when no provider answers the calendar authority.
		return context.getPackageManager().resolveContentProvider(CalendarContract.AUTHORITY, 0) == null;
	}

	/** The system screen brightness, 0 to 255. */
	public static int getScreenBrightness(Activity activity) {
		// 255 when the setting is absent.
		return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
	}

	public static boolean isAutoBrightnessEnabled(ContentResolver resolver) {
		return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
	}

	public static void disableAutoBrightness(Activity activity) {
		putSystemInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	public static void enableAutoBrightness(Activity activity) {
		putSystemInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}

	/** Sets the system brightness (0 to 255); needs the write-settings permission. */
	public static void setSystemBrightness(ContentResolver resolver, int brightness) {
		// Clamped: 300 gives 255, -5 gives 0.
		putSystemInt(resolver, Settings.System.SCREEN_BRIGHTNESS, Math.max(0, Math.min(255, brightness)));
	}

	/** Sets this window's brightness (0 to 255), leaving the system setting alone. */
	public static void setWindowBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		// The window wants 0 to 1, so 128 gives about 0.5. 0 gives full dark, not the system value
		// (that would be -1).
		params.screenBrightness = Math.max(0, Math.min(255, brightness)) / 255f;
		activity.getWindow().setAttributes(params);
	}

	private static void putSystemInt(ContentResolver resolver, String name, int value) {
		try {
			// Without the write-settings permission this throws; the error is logged and the
			// setting stays as it was.
			Settings.System.putInt(resolver, name, value);
		} catch (SecurityException e) {
			LogUtils2.logError("AlarmUtils", "cannot write " + name, e);
		}
	}
}
