/*
 * Shows short toast messages about cleared notifications and upcoming alarms, and builds the text
 * for the alarm toast. A single lazily created instance holds one Toast, which every method
 * re-texts and shows again, so a new message replaces the previous one instead of stacking. The
 * alarm text turns the alarm's trigger value, read as milliseconds, into day, hour and minute
 * phrases built from plural resources.
 */
package com.evrotia.darlingclock.Utils;

import android.content.Context;
import android.widget.Toast;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.UnreadNotificationManager;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.goclockex.R;

import java.util.Locale;

public class NotificationStatsTracker {

	/**
	 * Created once in the constructor and reused by every show call.
	 */
	private Toast toast;
	private String[] languageCodes;
	private Context appContext;

	/**
	 * The holder class is initialized only on the first getInstance call, and the JVM runs that
	 * initialization once even if several threads call it.
	 */
	private static class SingletonHolder {
		private static final NotificationStatsTracker INSTANCE = new NotificationStatsTracker();
	}

	/**
	 * Requires DarlingAlarmApp.getInstance() to be available, because both the toast and the
	 * stored context come from it.
	 */
	private NotificationStatsTracker() {
		languageCodes = new String[]{"", "", "", ""};
		toast = Toast.makeText(DarlingAlarmApp.getInstance(), "", Toast.LENGTH_SHORT);
		appContext = DarlingAlarmApp.getInstance().getApplicationContext();
	}

	public static NotificationStatsTracker getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/** BEGIN various Toasts */

	public void showClearedToast(int clearAllCounter) {

		// 判断监听权限是否打开
		UnreadNotificationManager uNM = UnreadNotificationManager.getInstance();
		boolean isNotificationListenerOpen = uNM.isNotificationListenerEnabled();
		// The "messages cleared" text appears only when the notification listener is enabled and
		// at least one message was cleared; in every other case the list is reported as already
		// clear.
		if (isNotificationListenerOpen) {
			if (clearAllCounter > 0) {
				toast.setText(appContext.getResources().getString(R.string.messages_has_clear));
			} else {
				toast.setText(appContext.getResources().getString(R.string.list_is_already_clear));
			}
		} else {
			toast.setText(appContext.getResources().getString(R.string.list_is_already_clear));
		}
		toast.show();
	}

	/**
	 * Does nothing unless isLower19 is true. The detailed countdown text is shown when the default
	 * locale's language equals the language of any entry in languageCodes; otherwise a generic
	 * "alarm on" string is shown.
	 */
	public void showAlarmToast(Alarm currentAlarm, Context appContext, boolean isLower19) {
		if (isLower19) {
			boolean enableToast = false;

			// Stops at the first matching entry; if none match, enableToast keeps the false value
			// from the last comparison.
			for (int i = 0; i < languageCodes.length; ++i) {
				enableToast = Locale.getDefault().getLanguage().equals(new Locale(languageCodes[i]).getLanguage());
				if (enableToast)
					break;
			}
			if (enableToast) {
				String awakeTime = buildAwakeText(currentAlarm, DarlingAlarmApp.getInstance().getApplicationContext());
				toast.setText(awakeTime);
				toast.show();
			} else {
				String awakeText = DarlingAlarmApp.getInstance().getApplicationContext().getResources().getString(R.string.turn_on_alarm);
				toast.setText(awakeText);
				toast.show();
			}

		}

	}

	/**
	 * 构造文字
	 * @param context
	 * @param alarm
	 * @return
	 */
	public String buildAwakeText(Alarm alarm, Context context) {
		long timeInterval;
		if (alarm == null) {
			return "";
		} else {
			timeInterval = alarm.alarmBean.getTriggerTime();
			// Example for the day branch: 90,061,000 ms gives 1 day, 3,661,000 ms left, so 1 hour
			// and 1 minute. Each part is passed to getQuantityString both to choose the plural
			// form and to fill in the number.
			if (timeInterval >= 24 * 60 * 60 * 1000) {
				int days = (int) (timeInterval / (1000 * 60 * 60 * 24));
				int hours = (int) (timeInterval % (1000 * 60 * 60 * 24) / (1000 * 60 * 60));
				int minutes = (int) (timeInterval % (1000 * 60 * 60) / (1000 * 60));
				return context.getResources().getString(R.string.alarm_will_awake_after)
						+ context.getResources().getQuantityString(R.plurals.alarm_day, days, days)
						+ context.getResources().getQuantityString(R.plurals.alarm_hour, hours, hours)
						+ context.getResources().getQuantityString(R.plurals.alarm_minute, minutes, minutes)
						+ context.getResources().getString(R.string.alarm_awake);
			} else if (timeInterval >= 60 * 60 * 1000) {
				// Covers 1 hour up to just under 24 hours; leftover seconds are dropped, so
				// 3,659,000 ms reads as 1 hour 0 minutes.
				int hours = (int) (timeInterval % (1000 * 60 * 60 * 24) / (1000 * 60 * 60));
				int minutes = (int) (timeInterval % (1000 * 60 * 60) / (1000 * 60));
				return context.getResources().getString(R.string.alarm_will_awake_after)
						+ context.getResources().getQuantityString(R.plurals.alarm_hour, hours, hours)
						+ context.getResources().getQuantityString(R.plurals.alarm_minute, minutes, minutes)
						+ context.getResources().getString(R.string.alarm_awake);
			} else if (timeInterval >= 60 * 1000) {
				// Adds one minute so the partial minute is counted: 150,000 ms gives 2 + 1 = 3
				// minutes, and an exact 120,000 ms also gives 3.
				int minutes = (int) (timeInterval % (1000 * 60 * 60) / (1000 * 60)) + 1;
				return context.getResources().getString(R.string.alarm_will_awake_after)
						+ context.getResources().getQuantityString(R.plurals.alarm_minute, minutes, minutes)
						+ context.getResources().getString(R.string.alarm_awake);
			} else {
				// Anything under one minute, including zero or negative values, is shown as 1
				// minute.
				int minutes = 1;
				return context.getResources().getString(R.string.alarm_will_awake_after)
						+ context.getResources().getQuantityString(R.plurals.alarm_minute, minutes, minutes)
						+ context.getResources().getString(R.string.alarm_awake);
			}
		}
	}

	/** END various Toasts */

}
