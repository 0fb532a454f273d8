package com.evrotia.darlingclock.Utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.evrotia.goclockex.R;

/**
 * The repeat rule of a plain alarm as one int. Bits 0 to 6 are the weekdays Monday to Sunday
 * (1 = Monday ... 64 = Sunday, 127 = every day, 31 = Monday to Friday); 128 repeats monthly on the
 * alarm's day and 256 yearly on its date. Zero means the alarm does not repeat.
 */
public class RepeatBits {

	public static final int EVERY_DAY = 127;
	public static final int MONTHLY = 128;
	public static final int YEARLY = 256;

	private int value;

	public RepeatBits(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	/** Whether weekday bit index (0 = Monday ... 6 = Sunday) is set. */
	public boolean isSet(int index) {
		// Index 7 tests MONTHLY and 8 tests YEARLY, so weekday callers keep to 0..6.
		return (value & (1 << index)) != 0;
	}

	public boolean isRepeating() {
		// Any set bit counts, including MONTHLY, YEARLY and bits above them.
		return value != 0;
	}

	/** Weekday index of a Calendar.DAY_OF_WEEK value: Monday = 0 ... Sunday = 6. */
	public static int indexOfDayOfWeek(int calendarDayOfWeek) {
		// E.g. Calendar.SUNDAY 1 gives (1 + 5) % 7 = 6; MONDAY 2 gives 0; SATURDAY 7 gives 5.
		return (calendarDayOfWeek + 5) % 7;
	}

	/** Short text of the rule: "Every month", "Every year", or the short weekday names. */
	public String toDisplayText(Context context) {
		// When several are set, yearly wins over monthly and both win over the weekday bits.
		if ((value & YEARLY) != 0) {
			return context.getString(R.string.alarm_every_year);
		}
		if ((value & MONTHLY) != 0) {
			return context.getString(R.string.alarm_every_month);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			if (isSet(i)) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				// index 0 is Monday; DateUtils counts Sunday = 1 ... Saturday = 7
				sb.append(DateUtils.getDayOfWeekString((i + 1) % 7 + 1, DateUtils.LENGTH_SHORT));
			}
		}
		// Empty when no weekday bit is set.
		return sb.toString();
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
