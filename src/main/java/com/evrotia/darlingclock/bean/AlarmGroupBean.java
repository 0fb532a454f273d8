/*
 * Groups alarms for display and transfer: a group holds a list of Alarm objects and, for calendar
 * events, an extra CalendarAlarm describing the event itself, while the static factories create
 * entries that carry only a type code, an ad item or a name. getNextAlarm picks the alarm with the
 * smallest positive computed trigger value, and getAlarmDate and formatAlarmDate turn that alarm
 * into a date string, also refreshing its scheduled instances through AlarmUtils. copy and clone
 * deep-copy the alarm list and calendar bean, while copyFrom shares the source's list. toJson and
 * fromJson encode and rebuild a group, with the "flag" key choosing between the calendar layout
 * and the plain alarm layout.
 */
package com.evrotia.darlingclock.bean;

import android.content.Context;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.ad.AdCacheItem;
import com.evrotia.darlingclock.alarm.Alarm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Type codes set in this class: 1 for groups built from one alarm or a list, 3 to 7 by the static
 * factories, and the default 0 for groups built from a CalendarAlarm.
 */
public class AlarmGroupBean implements Cloneable {
	/** 组名 **/
	public String name;
	/** 组内的闹钟 **/
	public List<Alarm> alarms;

	/** 组ID **/
	private int mId;

	/**
	 * 广告Bean
	 */
	private AdCacheItem adInfo;

	/**
	 * 开关
	 */
	private boolean enabled = false;
	/**
	 * 日历闹钟Bean
	 */
	private CalendarAlarm baseCalendarBean = null;

	/**
	 * Bean类型
	 */
	private int type;

	/**
	 * 创建一个类型
	 */
	private AlarmGroupBean(int type) {
		// Leaves alarms null; addAlarm creates the list on first use, so factory-made entries can
		// still receive alarms.
		this.type = type;
		this.alarms = null;
		this.baseCalendarBean = null;
	}

	/**
	 * 创建普通闹钟组
	 */
	public AlarmGroupBean(Alarm group) {
		this.type = 1;
		this.alarms = new ArrayList<Alarm>();
		this.alarms.add(group);
	}

	/**
	 * 创建日历
	 */
	public AlarmGroupBean(CalendarAlarm calendar) {
		// type is left at its default 0 here, unlike the single-alarm and list constructors that
		// set 1; the alarm list starts empty and is filled by the caller.
		this.baseCalendarBean = calendar;
		this.alarms = new ArrayList<Alarm>();
		this.mId = -1;
	}

	/**
	 * 由闹钟列表创建闹钟组
	 */
	public AlarmGroupBean(List<Alarm> list) {
		this.type = 1;
		this.alarms = list;
		this.mId = -1;
	}

	public int getId() {
		return mId;
	}

	public void setId(int mid) {
		this.mId = mid;
	}

	public AdCacheItem getAdInfo() {
		return adInfo;
	}

	/**
	 * Shares the source's alarm list object rather than copying it, so later edits through either
	 * group show in both; name, baseCalendarBean and the enabled flag are not copied.
	 */
	public void copyFrom(AlarmGroupBean group) {
		this.type = group.type;
		this.mId = group.mId;
		this.alarms = group.getAlarms();
		this.adInfo = group.getAdInfo();
	}

	public Alarm getNextAlarm() {
		Alarm result = null;
		if (alarms != null && !alarms.isEmpty()) {
			if (alarms.size() == 1) {
				result = alarms.get(0);
			} else {
				// One reference time is taken for the whole loop so every alarm is measured
				// against the same instant.
				long tmpTime = System.currentTimeMillis();
				for (Alarm alarm : alarms) {
					long thisNum = alarm.alarmBean.computeTriggerTime(tmpTime);
					// Only positive values count; the first one seeds result and later ones
					// replace it when smaller, so values 300, -5 and 120 pick the third alarm.
					if (result == null && thisNum > 0) {
						result = alarm;
					} else if (result != null && thisNum < result.alarmBean.computeTriggerTime(tmpTime)
							&& thisNum > 0) {
						result = alarm;
					}
				}
				// When no alarm has a positive value the first alarm is returned, so a non-empty
				// list never yields null.
				if (result == null) {
					result = alarms.get(0);
				}
			}
		}
		return result;
	}

	public void addAlarm(Alarm alarm) {
		if (this.alarms == null) {
			this.alarms = new ArrayList<Alarm>();
		}
		this.alarms.add(alarm);
	}

	public List<Alarm> getAlarms() {
		return this.alarms;
	}

	public List<AlarmBean2> getAlarmBeans() {
		List<AlarmBean2> list = new ArrayList<AlarmBean2>();
		// alarms must be non-null here; unlike addAlarm, this loop does not create the list.
		for (Alarm alarm : this.alarms) {
			AlarmBean2 alarmBean = alarm.alarmBean;
			list.add(alarmBean);
		}
		return list;
	}

	public void setAlarms(List<Alarm> list) {
		this.alarms = list;
	}

	public void setAlarmsEnabled(Context context, boolean enabled) {
		if (this.alarms != null && !this.alarms.isEmpty()) {
			// Only each alarm bean's enable flag changes; the group's own enabled field and the
			// Context are not used.
			for (Alarm alarm : alarms) {
				AlarmBean2 alarmBean = alarm.alarmBean;
				alarmBean.setEnable(enabled);
			}
		}
	}

	public String getAlarmDate() {
		// Starts from the current moment so fields not set below keep their present values.
		Calendar calendar = Calendar.getInstance();
		Alarm triggerNextAlarm = getNextAlarm();
		if (triggerNextAlarm != null) {
			// Only ahead-type beans supply their own date; a year of 0 keeps the current year, and
			// the stored 1-based month is shifted to Calendar's 0-based one, so month 3 becomes
			// Calendar.MONTH 2.
			if (triggerNextAlarm.alarmBean instanceof AheadAlarmBean) {
				if (triggerNextAlarm.alarmBean.getYear() != 0) {
					calendar.set(Calendar.YEAR, triggerNextAlarm.alarmBean.getYear());
				}
				calendar.set(Calendar.MONTH, triggerNextAlarm.alarmBean.getMonth() - 1);
				calendar.set(Calendar.DAY_OF_MONTH, triggerNextAlarm.alarmBean.getDayOfMonth());
			}
			calendar.set(Calendar.HOUR_OF_DAY, triggerNextAlarm.alarmBean.getHourOfDay());
			calendar.set(Calendar.MINUTE, triggerNextAlarm.alarmBean.getMinute());
			// Calendar-event alarms use the event's next occurrence, falling back to the bean's
			// own calendar when none is found; all other alarms are advanced by their repeat bits.
			if (triggerNextAlarm.alarmBean.getAlarmType().getBeanClassName()
					.equals(CalendarAlarm.class.getName())) {
				Calendar nextAlarmTime = AlarmUtils.computeNextAlarmTime(Calendar
						.getInstance(), (CalendarAlarm) triggerNextAlarm.alarmBean);
				if (nextAlarmTime != null) {
					calendar = nextAlarmTime;
				} else {
					calendar = triggerNextAlarm.alarmBean.getCalendar();
				}
			} else {
				calendar = AlarmUtils.getNextTriggerTime(triggerNextAlarm.alarmBean.getRepeatBit(),
						 calendar);
				// Side effect: reading the date also refreshes this alarm's scheduled instances
				// through the application context.
				AlarmUtils.updateAlarmInstances(DarlingAlarmApp.getInstance()
						.getApplicationContext(), triggerNextAlarm);
			}
		}
		return AlarmUtils.formatIsoDate(calendar);
	}
	/**
	 * 格式化后获取闹钟组显示的时间
	 */
	public String formatAlarmDate(String formatString,Calendar nowCal) {
		// Follows the same steps as getAlarmDate, including the instance refresh, but formats the
		// result as yyyy-MM-dd.
		Calendar calendar = Calendar.getInstance();
		Alarm triggerNextAlarm = getNextAlarm();
		// formatString is the result only for a group with no alarm; it is never used as a date
		// pattern.
		String time = formatString;
		if (triggerNextAlarm != null) {
			if (triggerNextAlarm.alarmBean instanceof AheadAlarmBean) {
				if (triggerNextAlarm.alarmBean.getYear() != 0) {
					calendar.set(Calendar.YEAR, triggerNextAlarm.alarmBean.getYear());
				}
				calendar.set(Calendar.MONTH, triggerNextAlarm.alarmBean.getMonth() - 1);
				calendar.set(Calendar.DAY_OF_MONTH, triggerNextAlarm.alarmBean.getDayOfMonth());
			}
			calendar.set(Calendar.HOUR_OF_DAY, triggerNextAlarm.alarmBean.getHourOfDay());
			calendar.set(Calendar.MINUTE, triggerNextAlarm.alarmBean.getMinute());
			if (triggerNextAlarm.alarmBean.getAlarmType().getBeanClassName()
					.equals(CalendarAlarm.class.getName())) {
				Calendar nextAlarmTime = AlarmUtils.computeNextAlarmTime(Calendar
						.getInstance(), (CalendarAlarm) triggerNextAlarm.alarmBean);
				if (nextAlarmTime != null) {
					calendar = nextAlarmTime;
				} else {
					calendar = triggerNextAlarm.alarmBean.getCalendar();
				}
			} else {
				calendar = AlarmUtils.getNextTriggerTime(triggerNextAlarm.alarmBean.getRepeatBit(),
						 calendar);
				AlarmUtils.updateAlarmInstances(DarlingAlarmApp.getInstance()
						.getApplicationContext(), triggerNextAlarm);
			}
			time = formatDate(calendar);
		}
		return time;
	}

	public static String formatDate(Calendar calendar) {
        // A new formatter is built on each call; it uses the default locale and time zone and
        // drops the time of day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = calendar.getTime();
        
        return sdf.format(date);
    }

	/**
	 * 全天日历的开始时间、结束时间只保留日期，设为 0点0分
	 */
	public void normalizeTimes() {
		// Only all-day calendar groups (getAllDay() == 1) are changed; other groups are left as
		// they are.
		if (hasBaseCalendarBean() && getBaseCalendarBean().getAllDay() ==1) {

			Calendar startCal = Calendar.getInstance();
			startCal.setTimeInMillis(getBaseCalendarBean().getStartTime());
			Calendar endCal = Calendar.getInstance();
			endCal.setTimeInMillis(getBaseCalendarBean().getEndTime());
			// Both day-of-year and year are compared so the same day in different years is not
			// treated as one day.
			if (endCal.get(Calendar.DAY_OF_YEAR) == startCal.get(Calendar.DAY_OF_YEAR)
					&& endCal.get(Calendar.YEAR) == startCal.get(Calendar.YEAR)) {
				// 开始时间和结束时间为同一天，结束时间加1天
				endCal.add(Calendar.DAY_OF_YEAR, 1);
			}
			// 结束时间天计算到0点
			endCal.set(Calendar.HOUR_OF_DAY, 0);
			// Only hour and minute are cleared; seconds and milliseconds of the original times are
			// kept.
			endCal.set(Calendar.MINUTE, 0);

			// 开始时间天计算到0点
			startCal.set(Calendar.HOUR_OF_DAY, 0);
			startCal.set(Calendar.MINUTE, 0);
			// For an event from 09:00 to 17:00 on one day, start becomes 00:00 that day and end
			// 00:00 the next day, a one-day span.
			getBaseCalendarBean().setStartTime(startCal.getTimeInMillis());
			getBaseCalendarBean().setEndTime(endCal.getTimeInMillis());

			// Every alarm in the group must hold a CalendarAlarm, since each is cast; all of them
			// receive the same normalized times.
			for (Alarm alarm : alarms) {
				((CalendarAlarm) alarm.alarmBean).setStartTime(startCal.getTimeInMillis());
				((CalendarAlarm) alarm.alarmBean).setEndTime(endCal.getTimeInMillis());
			}
		}
	}

	/**
	 * 深复制当前Bean
	 */
	public AlarmGroupBean copy() throws CloneNotSupportedException {
		// super.clone gives a shallow copy, so type, adInfo and the enabled flag carry over as is;
		// the list and calendar bean are replaced with copies below.
		AlarmGroupBean cloneBean = (AlarmGroupBean) super.clone();
		if (alarms != null) {
			List<Alarm> cloneList = new ArrayList<Alarm>();
			for (Alarm alarm : alarms) {
				cloneList.add(alarm.copy());
			}
			cloneBean.setAlarms(cloneList);
		}
		cloneBean.mId = this.mId;
		if (this.hasBaseCalendarBean()) {
			cloneBean.setBaseCalendarBean(this.baseCalendarBean.duplicate());
		}
		cloneBean.name = this.name;
		return cloneBean;
	}

	public int getBeanType() {
		return type;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("mId = " + mId);
		if (this.baseCalendarBean == null) {
			sb.append("baseCalendarBean = null");
		} else {
			sb.append("baseCalendarBean = " + this.baseCalendarBean.toString());
		}
		if (alarms != null && !alarms.isEmpty()) {
			for (Iterator iterator = alarms.iterator(); iterator.hasNext();) {
				Alarm alarm = (Alarm) iterator.next();

				sb.append("\n" + alarm.alarmBean.toString());
			}
		} else {
			sb.append("\n sub alarm is null");
		}

		return sb.toString();
	}

	/**
	 * 判断两个闹钟组是否相同（包括子闹钟Alarm的内容）
	 * 
	 * @return boolean 相等返回true
	 */
	public boolean isSameAs(AlarmGroupBean bean) {
		// Unequal sizes set false but the loop still runs; matching is not one-to-one, so with
		// equal sizes [A, A] against [A, B] passes this loop because both A entries find A.
		boolean result = this.alarms.size() == bean.alarms.size();
		for (Iterator iterator = this.alarms.iterator(); iterator.hasNext();) {
			boolean sameFlag = false;
			Alarm oldAlarm = (Alarm) iterator.next();

			for (Iterator iterator2 = bean.alarms.iterator(); iterator2.hasNext();) {
				Alarm newAlarm = (Alarm) iterator2.next();

				// Alarms in both groups must hold CalendarAlarm beans, since each is cast before
				// comparing.
				if (((CalendarAlarm) oldAlarm.alarmBean).isSameAs((CalendarAlarm) newAlarm.alarmBean)) {
					sameFlag = true;
					break;
				}
			}

			if (!sameFlag) {
				result = false;
				break;
			}
		}

		// Base calendar beans must be both null or both present and equal; when both are null this
		// check leaves result unchanged.
		if (this.baseCalendarBean == null && bean.baseCalendarBean != null) {
			result = false;
		} else if (this.baseCalendarBean != null && bean.baseCalendarBean == null) {
			result = false;
		} else if ((this.baseCalendarBean != null || bean.baseCalendarBean != null)
				&& !this.baseCalendarBean.isSameAs(bean.baseCalendarBean)) {
			result = false;
		}

		return result;
	}

	/**
	 * 添加一个广告Bean,TypeFive = 5;
	 */
	public static AlarmGroupBean createWithAdInfo(AdCacheItem bean) {
		// The private constructor leaves alarms null, so this entry has no alarms until addAlarm
		// is called.
		AlarmGroupBean groupBean = new AlarmGroupBean(5);
		groupBean.setId(-1);
		groupBean.adInfo = bean;

		return groupBean;
	}

	/**
	 * 添加一个三种类型Bean,TypeThree = 3;
	 */
	public static AlarmGroupBean createTypeThree() {
		AlarmGroupBean groupBean = new AlarmGroupBean(3);
		groupBean.setId(-1);

		return groupBean;
	}

	/**
	 * 创建一个Bean
	 */
	public static AlarmGroupBean createWithName(String name) {
		AlarmGroupBean groupBean = new AlarmGroupBean(6);
		groupBean.setId(-1);
		groupBean.name = name;

		return groupBean;
	}

	/**
	 * 创建一个Bean
	 */
	public static AlarmGroupBean createTypeSeven() {
		AlarmGroupBean groupBean = new AlarmGroupBean(7);
		groupBean.setId(-1);

		return groupBean;
	}

	/**
	 * 创建一个Bean
	 */
	public static AlarmGroupBean createTypeFour() {
		AlarmGroupBean groupBean = new AlarmGroupBean(4);
		groupBean.setId(-1);

		return groupBean;
	}

	public boolean isTypeFiveOrThree() {
		return type == 5 || type == 3;
	}

	public boolean isTypeFour() {
		return type == 4;
	}

	public CalendarAlarm getBaseCalendarBean() {
		return baseCalendarBean;
	}

	public void setBaseCalendarBean(CalendarAlarm baseCalendarBean) {
		this.baseCalendarBean = baseCalendarBean;
	}

	public boolean isTypeThree() {
		return type == 3;
	}

	public boolean isTypeSix() {
		return type == 6;
	}

	public boolean hasBaseCalendarBean() {
		return baseCalendarBean != null;
	}

	/**
	 * A group counts as a holiday only when it has a base calendar bean that is not of calendar
	 * type.
	 */
	public boolean isHoliday() {
		return hasBaseCalendarBean() && !baseCalendarBean.isCalendarType();
	}
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Routes clone through copy so callers of clone also get copies of the alarms and calendar
		// bean.
		return copy();
	}

	public AlarmType getAlarmType() {
		// Order of checks: base calendar bean first, then WAKEUP for a missing or empty list,
		// otherwise the first alarm's type.
		if (hasBaseCalendarBean()) {
			return baseCalendarBean.isCalendarType() ? AlarmType.CALENDAR : AlarmType.HOLIDAY;
		} else {
			if (this.alarms == null || this.alarms.size() == 0) {
				return AlarmType.WAKEUP;
			}
			return this.alarms.get(0).alarmBean.getAlarmType();
		}
	}

	public String getAlarmName() {
		if (hasBaseCalendarBean()) {
			return baseCalendarBean.getLabel();
		} else {
			if (this.alarms == null || this.alarms.size() == 0) {
				// An empty label is returned rather than null when there are no alarms.
				return "";
			}
			return this.alarms.get(0).alarmBean.getLabel();
		}
	}
	/**
	 * 转换为json
	 */
	public static JSONObject toJson(AlarmGroupBean group) throws JSONException {
		JSONObject json = new JSONObject();
		JSONObject alarmJson;
		// Calendar groups store the event fields at the top level; plain groups get their
		// top-level type from the first alarm after the list is built.
		if (group.hasBaseCalendarBean()) {
			json.put("flag", true);// 是否是日历日程，如果是，就是另一种结构

			json.put("start", group.baseCalendarBean.getStartTime());
			json.put("end", group.baseCalendarBean.getEndTime());
			json.put("name", group.baseCalendarBean.getLabel());
			json.put("descr", group.baseCalendarBean.getDescription());
			json.put("repeate", group.baseCalendarBean.eventRecurrence.toString());
			json.put("type", group.baseCalendarBean.getAlarmType().getTypeValue());
		} else {
			json.put("flag", false);
		}
		// sender_id is fetched from the statistics SDK with the application context on every
		// encode.
		json.put("sender_id", StatisticsManager.getGOID(DarlingAlarmApp
				.getInstance().getApplicationContext()));
		JSONArray jsonList = new JSONArray();
		if (group.alarms != null) {
			for (Alarm alarm : group.alarms) {
				alarmJson = new JSONObject();
				// For calendar groups each entry repeats the event's start, end, recurrence, name
				// and description and adds only the alarm's own minutes-early value.
				if (group.hasBaseCalendarBean()) {
					CalendarAlarm alarmBean = (CalendarAlarm) alarm.alarmBean;
					alarmJson.put("start", group.baseCalendarBean.getStartTime());
					alarmJson.put("end", group.baseCalendarBean.getEndTime());
					alarmJson.put("repeate", group.baseCalendarBean.eventRecurrence.toString());
					/** 提前提醒的分钟数 */
					alarmJson.put("ahead_minutes", alarmBean.getMinuteEarly());
					alarmJson.put("name", group.baseCalendarBean.getLabel());
					alarmJson.put("descr", group.baseCalendarBean.getDescription());
				} else {
					// Ahead-type beans write their reminder mode; otherwise only wakeup-type beans
					// write a maximum snooze count, and those must be AlarmBean instances for the
					// cast.
					if (alarm.alarmBean instanceof AheadAlarmBean) {
						alarmJson.put("ahead_mode", ((AheadAlarmBean) alarm.alarmBean).getAheadReminderMode());

					} else {
						if (alarm.alarmBean.getAlarmType().getTypeValue() == AlarmType.WAKEUP
								.getTypeValue()) {
							alarmJson.put("snooze_times", ((AlarmBean) alarm.alarmBean).getMaxSnoozeTimes());
						}
					}
					alarmJson.put("snooze", alarm.alarmBean.getSnoozeMinutes());
					alarmJson.put("start", alarm.alarmBean.getCalendar().getTimeInMillis());
					alarmJson.put("name", alarm.alarmBean.getLabel());
					alarmJson.put("descr", alarm.alarmBean.getDescription());
					alarmJson.put("type", alarm.alarmBean.getAlarmType().getTypeValue());

					// Here repeate holds the repeat bits' integer value, while calendar entries
					// hold the recurrence text.
					alarmJson.put("repeate", alarm.alarmBean.getRepeatBit().getValue());
					alarmJson.put("reminde_mode", alarm.alarmBean.getRemindMode());

				}
				jsonList.put(alarmJson);
			}
			// Skipped for calendar groups, whose type came from the base bean, and for empty
			// lists, which then carry no top-level type.
			if (group.alarms.size() != 0&&!group.hasBaseCalendarBean()) {
				json.put("type", group.getAlarms().get(0).alarmBean.getAlarmType().getTypeValue());
			}
		}
		json.put("list", jsonList);
		LogUtils2.log("AlarmBindBean", "Json 编码长度 = " + json.toString().length());
		return json;
	}

	public static AlarmGroupBean fromJson(JSONObject json) throws JSONException {
		// flag must be present and a Boolean; org.json's get throws JSONException for a missing
		// key, and the cast fails for any other type.
		boolean flag = (Boolean) json.get("flag");
		if (flag) {
			// With flag true the top-level object itself is read as the base CalendarAlarm, and
			// each list entry as the CalendarAlarm of one alarm.
			CalendarAlarm superBean = CalendarAlarm.fromJson2(json);
			List<Alarm> alarms = new ArrayList<Alarm>();
			JSONArray jsonList = json.getJSONArray("list");
			if (jsonList != null) {
				for (int i = 0; i < jsonList.length(); i++) {
					CalendarAlarm bean = CalendarAlarm.fromJson2(jsonList.getJSONObject(i));
					Alarm alarm = new Alarm(bean);
					alarms.add(alarm);
				}
			}
			// The rebuilt group keeps id -1 and type 0 from the calendar constructor.
			AlarmGroupBean group = new AlarmGroupBean(superBean);
			group.setAlarms(alarms);
			return group;
		} else {
			List<Alarm> alarms = new ArrayList<Alarm>();
			JSONArray jsonList = json.getJSONArray("list");
			if (jsonList != null) {
				for (int i = 0; i < jsonList.length(); i++) {
					AlarmBean2 bean = AlarmBean2.fromJson(jsonList.getJSONObject(i));
					Alarm alarm = new Alarm(bean);
					alarms.add(alarm);
				}
			}
			// Plain groups get type 1 and id -1 from the list constructor; name, base calendar
			// bean and ad item stay unset.
			AlarmGroupBean group = new AlarmGroupBean(alarms);
			return group;

		}
	}

}
