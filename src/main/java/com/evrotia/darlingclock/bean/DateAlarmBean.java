/*
 * Alarm bean for one stored date and time: it registers its column names as the query columns,
 * derives trigger values from its year, month, day, hour and minute together with its repeat bits,
 * and routes both clone and copy through one method that also carries over its flag.
 */
package com.evrotia.darlingclock.bean;

import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.database.model.TriggerAware;

import java.util.Calendar;

/**
 * 日期闹钟
 *
 */
public class DateAlarmBean extends AlarmBean2 implements TriggerAware {
	/**
	 * Passed to setQueryColumns by initDefaults.
	 */
	public  static final String[] COLUMNS = {
		"_id", "year", "month", "day", "hour", "minutes",
		"label", "vibrate", "ringtone","alarm_id","alarm_state","alarm_type","ringtone_length_mode","remind_mode"};
	
	private int flag = 0;

	@Override
	void initDefaults() {
		setQueryColumns(COLUMNS);
	}
	@Override
	public long getTriggerTime() {
		Calendar now = Calendar.getInstance();
		Calendar dateAlarmTime = Calendar.getInstance();
		// getMonth is 1-based and shifted to Calendar's 0-based month; seconds and milliseconds
		// stay at the current moment's values.
		dateAlarmTime.set(getYear(), getMonth() - 1, getDayOfMonth());
		dateAlarmTime.set(Calendar.HOUR_OF_DAY, getHourOfDay());
		dateAlarmTime.set(Calendar.MINUTE, getMinute());
		return AlarmUtils.getNextTriggerDelay(getRepeatBit(),now, dateAlarmTime);
	}
	@Override
	public long computeTriggerTime(long time) {
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(time);
		// Unlike getTriggerTime, both calendars start from the same given instant, so values for
		// several alarms measured against one time are comparable.
		Calendar dateAlarmTime = Calendar.getInstance();
		dateAlarmTime.setTimeInMillis(time);
		dateAlarmTime.set(getYear(), getMonth() - 1, getDayOfMonth());
		dateAlarmTime.set(Calendar.HOUR_OF_DAY, getHourOfDay());
		dateAlarmTime.set(Calendar.MINUTE, getMinute());
		return AlarmUtils.getNextTriggerDelay(getRepeatBit(),now, dateAlarmTime);
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return copyDateBean();
	}
	@Override
	public AlarmBean2 copy() throws CloneNotSupportedException {
		return copyDateBean();
	}
	
	public DateAlarmBean copyDateBean() throws CloneNotSupportedException {
		DateAlarmBean clonBean = (DateAlarmBean)super.copy();
		// flag is assigned explicitly after the parent copy so the clone keeps it.
		clonBean.flag=this.flag;
		return clonBean;
		
	}

}
