package com.evrotia.darlingclock.Utils;

import android.text.format.Time;

/**
 * A calendar event's repeat rule in RFC 2445 RRULE form, e.g. "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE".
 * parse reads the rule text into the public fields and toString writes them back. Days are flags
 * (SU = 0x10000 ... SA = 0x400000); bydayNum holds the week number of each day for monthly rules
 * (0 = every week, -1 = the last one).
 */
public class EventRecurrence {

	/**
	 * freq is the 1-based index into FREQ_NAMES. MINUTELY (2) and HOURLY (3) parse but have no
	 * constant.
	 */
	public static final int SECONDLY = 1;
	public static final int DAILY = 4;
	public static final int WEEKLY = 5;
	public static final int MONTHLY = 6;
	public static final int YEARLY = 7;

	/**
	 * SU << i is the flag of DAY_NAMES[i]; dayToIndex, indexToDay and parseDay all rely on that
	 * order.
	 */
	public static final int SU = 0x010000;
	public static final int MO = 0x020000;
	public static final int TU = 0x040000;
	public static final int WE = 0x080000;
	public static final int TH = 0x100000;
	public static final int FR = 0x200000;
	public static final int SA = 0x400000;

	private static final String[] FREQ_NAMES = { "SECONDLY", "MINUTELY", "HOURLY", "DAILY", "WEEKLY",
			"MONTHLY", "YEARLY" };
	private static final String[] DAY_NAMES = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };

	/** The first occurrence; only read for text (weekday, day of month), never parsed. */
	public Time startDate;
	public int freq;
	public String until;
	public int count;
	public int interval;
	public int wkst;

	public int[] byday;
	public int[] bydayNum;
	public int bydayCount;
	public int[] bymonthday;
	public int bymonthdayCount;
	public int[] bymonth;
	public int bymonthCount;

	/**
	 * Reads an RRULE ("RRULE:" prefix allowed). Every field is reset first. Unknown parts are
	 * skipped; a missing or unknown FREQ, or a malformed number or day, throws
	 * IllegalArgumentException.
	 */
	public void parse(String recur) {
		// Reset before anything can throw, so a failed parse leaves empty fields rather than the
		// previous rule.
		freq = 0;
		until = null;
		count = 0;
		interval = 0;
		wkst = 0;
		byday = null;
		bydayNum = null;
		bydayCount = 0;
		bymonthday = null;
		bymonthdayCount = 0;
		bymonth = null;
		bymonthCount = 0;

		if (recur == null) {
			throw new IllegalArgumentException("null rule");
		}
		String rule = recur.trim();
		if (rule.toUpperCase().startsWith("RRULE:")) {
			// 6 is the length of "RRULE:".
			rule = rule.substring(6);
		}
		// Empty parts from ";;" or a trailing ';' are skipped.
		for (String part : rule.split(";")) {
			if (part.length() == 0) {
				continue;
			}
			int eq = part.indexOf('=');
			// Rejects both a part without '=' and an empty name.
			if (eq <= 0) {
				throw new IllegalArgumentException("bad part: " + part);
			}
			String name = part.substring(0, eq).toUpperCase();
			String value = part.substring(eq + 1);
			if (name.equals("FREQ")) {
				// A repeated FREQ replaces the earlier one.
				freq = 0;
				for (int i = 0; i < FREQ_NAMES.length; i++) {
					if (FREQ_NAMES[i].equalsIgnoreCase(value)) {
						freq = i + 1;
					}
				}
				if (freq == 0) {
					throw new IllegalArgumentException("bad FREQ: " + value);
				}
			} else if (name.equals("UNTIL")) {
				// Kept as text and not checked.
				until = value;
			} else if (name.equals("COUNT")) {
				count = parseNumber(value);
			} else if (name.equals("INTERVAL")) {
				interval = parseNumber(value);
			} else if (name.equals("WKST")) {
				wkst = parseDay(value);
			} else if (name.equals("BYDAY")) {
				String[] days = value.split(",");
				// A repeated BYDAY replaces the earlier days completely.
				byday = new int[days.length];
				bydayNum = new int[days.length];
				for (int i = 0; i < days.length; i++) {
					String day = days[i].trim();
					// an optional signed week number precedes the two-letter day, e.g. "-1FR"
					int split = day.length() - 2;
					if (split < 0) {
						throw new IllegalArgumentException("bad BYDAY: " + value);
					}
					byday[i] = parseDay(day.substring(split));
					// "MO" gives 0; "+2TU" gives 2, since parseNumber drops the '+'.
					bydayNum[i] = split == 0 ? 0 : parseNumber(day.substring(0, split));
				}
				bydayCount = days.length;
			} else if (name.equals("BYMONTHDAY")) {
				bymonthday = parseNumberList(value);
				bymonthdayCount = bymonthday.length;
			} else if (name.equals("BYMONTH")) {
				bymonth = parseNumberList(value);
				bymonthCount = bymonth.length;
			}
		}
		if (freq == 0) {
			throw new IllegalArgumentException("no FREQ in " + recur);
		}
	}

	/** The rule text, without the "RRULE:" prefix; empty when no frequency is set. */
	@Override
	public String toString() {
		// Also empty after a failed parse, which leaves freq at 0.
		if (freq < SECONDLY || freq > YEARLY) {
			return "";
		}
		StringBuilder s = new StringBuilder();
		s.append("FREQ=").append(FREQ_NAMES[freq - 1]);
		if (until != null && until.length() > 0) {
			s.append(";UNTIL=").append(until);
		}
		// 0 means unset for count, interval and wkst, so "COUNT=0" is not written back. Day flags
		// are never 0, so wkst cannot clash.
		if (count != 0) {
			s.append(";COUNT=").append(count);
		}
		if (interval != 0) {
			s.append(";INTERVAL=").append(interval);
		}
		if (wkst != 0) {
			s.append(";WKST=").append(dayName(wkst));
		}
		if (bydayCount > 0) {
			s.append(";BYDAY=");
			for (int i = 0; i < bydayCount; i++) {
				if (i > 0) {
					s.append(',');
				}
				// Week number 0 is written as the bare day.
				if (bydayNum != null && bydayNum[i] != 0) {
					s.append(bydayNum[i]);
				}
				s.append(dayName(byday[i]));
			}
		}
		appendNumbers(s, ";BYMONTHDAY=", bymonthday, bymonthdayCount);
		appendNumbers(s, ";BYMONTH=", bymonth, bymonthCount);
		return s.toString();
	}

	/** A weekly rule on exactly Monday to Friday, every week. */
	public boolean repeatsOnEveryWeekDay() {
		// interval 0 (unset) and 1 both mean every week.
		if (freq != WEEKLY || interval > 1 || bydayCount != 5) {
			return false;
		}
		int days = 0;
		for (int i = 0; i < bydayCount; i++) {
			// A numbered day such as "1MO" is not every week.
			if (bydayNum != null && bydayNum[i] != 0) {
				return false;
			}
			days |= byday[i];
		}
		// Flags are ORed, so "MO,MO,TU,WE,TH" covers only four days and fails.
		return days == (MO | TU | WE | TH | FR);
	}

	/** Day flag to its index, Sunday = 0 ... Saturday = 6 (the Time.weekDay numbering). */
	public static int dayToIndex(int day) {
		for (int i = 0; i < 7; i++) {
			// Only a single flag matches; combined flags such as MO | TU throw.
			if (day == (SU << i)) {
				return i;
			}
		}
		throw new IllegalArgumentException("bad day: " + day);
	}

	/** Index Sunday = 0 ... Saturday = 6 to its day flag. */
	public static int indexToDay(int index) {
		if (index < 0 || index > 6) {
			throw new IllegalArgumentException("bad day index: " + index);
		}
		return SU << index;
	}

	/** Time.weekDay (Time.SUNDAY = 0 ... Time.SATURDAY = 6) to its day flag. */
	public static int timeDay2Day(int timeDay) {
		return indexToDay(timeDay);
	}

	private static String dayName(int day) {
		return DAY_NAMES[dayToIndex(day)];
	}

	private static int parseDay(String name) {
		for (int i = 0; i < DAY_NAMES.length; i++) {
			if (DAY_NAMES[i].equalsIgnoreCase(name)) {
				return SU << i;
			}
		}
		throw new IllegalArgumentException("bad day: " + name);
	}

	private static int parseNumber(String value) {
		String v = value.trim();
		// RRULE numbers may carry a '+', as in "+1MO".
		if (v.startsWith("+")) {
			v = v.substring(1);
		}
		try {
			return Integer.parseInt(v);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("bad number: " + value);
		}
	}

	private static int[] parseNumberList(String value) {
		// "1,,2" has an empty middle part, which makes parseNumber throw.
		String[] parts = value.split(",");
		int[] result = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			result[i] = parseNumber(parts[i]);
		}
		return result;
	}

	private static void appendNumbers(StringBuilder s, String name, int[] values, int count) {
		if (count > 0 && values != null) {
			s.append(name);
			for (int i = 0; i < count; i++) {
				if (i > 0) {
					s.append(',');
				}
				s.append(values[i]);
			}
		}
	}
}
