/*
 * Plain mutable holder with public fields and no logic; a new cell starts at zero and false, with
 * a null alarm list until it is filled.
 */
package com.evrotia.darlingclock.bean;

import java.util.List;

/**
 * 月历中的一个格子（一天），由 MonthGrid 填写，日历视图读取。
 */
public class DayCell {
    /** 这一天的纪元日序号（AlarmUtils.getEpochDay） */
    public int dayMillis;
    public int dayOfMonth;
    /** 是否属于当前显示的月份 */
    public boolean inCurrentMonth;
    public boolean isToday;
    /** 是否为选中的日期 */
    public boolean isSelecting;
    /** 这一天会提醒的闹钟组 */
    public List<AlarmGroupBean> alarms;
    /** 这一天是否有提醒 */
    public boolean hasEvent;

    public DayCell() {

    }
}
