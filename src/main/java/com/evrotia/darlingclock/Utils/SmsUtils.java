/*
 * Formats alarm timestamps for display relative to today and starts the messaging app through
 * ACTION_SENDTO intents with an smsto: URI. SmsMessage is a read-only holder for a message's
 * title, body, number, time, count and index.
 */
package com.evrotia.darlingclock.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextThemeWrapper;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.goclockex.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class SmsUtils {
	public static void ignoreIndex(int ignore) {

	}

	/**
	 * Chooses a format from the time's offset against the reference returned by
	 * AlarmUtils.truncateToDay for now: clock time for the next 24 hours, "yesterday" plus clock
	 * time for up to 24 hours before, a days-ago phrase for up to 5 days before, and a full date
	 * otherwise.
	 */
	public static String formatAlarmTime(long time) {
		String alarmTime = "";
		Context context = DarlingAlarmApp.getInstance();
		long todayTime = AlarmUtils.truncateToDay(Calendar.getInstance()).getTimeInMillis();

		Calendar alarm = Calendar.getInstance();
		alarm.setTimeInMillis(time);
		long timeDifference = alarm.getTimeInMillis() - todayTime;

		// An offset of exactly 0 matches none of the first three branches and falls through to the
		// full date.
		if (timeDifference > 0 && timeDifference <= 86400000) {
			alarmTime = AlarmUtils.formatHourMinute(alarm.get(Calendar.HOUR_OF_DAY), alarm.get(Calendar.MINUTE));
		} else if (timeDifference < 0 && timeDifference >= -86400000) {
			String aTime = AlarmUtils.formatHourMinute(alarm.get(Calendar.HOUR_OF_DAY),
					alarm.get(Calendar.MINUTE));
			alarmTime = context.getResources().getString(R.string.sms_yesterday) + "," + aTime;
		} else if (timeDifference < 0 && timeDifference >= -86400000 * 5) {
			// The divisions are done on longs, so the value is already truncated toward zero: -2.5
			// days gives -2, shown as 2.
			int days = (int) Math.ceil(timeDifference / 86400L / 1000L);
			String expr = context.getResources().getString(R.string.sms_days_ago);
			alarmTime = expr.toUpperCase().replace("", "" + Math.abs(days));
		} else {
			// Uses the default locale's date format for times beyond these ranges.
			alarmTime = DateFormat.getDateInstance().format(new Date(time)).toString();
		}
		return alarmTime;
	}

	public static class SmsMessage {
		private String title;
		private String body;
		private String number;
		private long time;
		private int count;
		private int index;

		public String getTitle() {
			return title;
		}

		public String getBody() {
			return body;
		}

		public String getNumber() {
			return number;
		}

		public long getTime() {
			return time;
		}

		public int getCount() {
			return count;
		}

		public int getIndex() {
			return index;
		}
	}

	/**
	 * If no activity handles the intent, the exception is caught and logged so the caller is not
	 * interrupted.
	 */
	public static void composeNewSms(ContextThemeWrapper context) {
		Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
		smsIntent.setData(Uri.parse("smsto:" + "new"));
		try {
			context.startActivity(smsIntent);
		} catch (Exception e) {
			LogUtils2.log("", "");
		}
	}

	public static void sendSms(ContextThemeWrapper context, String address) {
		Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
		smsIntent.setData(Uri.parse("smsto:" + address));
		try {
			context.startActivity(smsIntent);
		} catch (Exception e) {
			LogUtils2.log("", "");
		}
	}

}
