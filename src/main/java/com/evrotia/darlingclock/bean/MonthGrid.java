/*
 * Builds a 6x7 month grid of DayCell objects. buildGrid lays out days starting from the configured
 * week start, marks today and the selected day, and loads events for the visible range.
 * refreshEvents then gives each cell its own alarms. refreshEvents relies on the cells and events
 * set by buildGrid, so buildGrid must run first; it also clears the dirty flag so that the next
 * refreshEvents recomputes.
 */
package com.evrotia.darlingclock.bean;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AlarmCacheManager;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Utils.AlarmUtils;

import java.util.Calendar;
import java.util.List;

/**
 * 一个数据模型，代表一个月的日历视图。
 * 
 */
public class MonthGrid {
    // 6行7列的格子，每一个格子一天
    public DayCell[][] cells = new DayCell[6][7];
    // 显示范围内的事件集合
    public List<AlarmGroupBean> events;

    /**
     * Holds the epoch day number of the month's first day, not an offset; lastDay is the epoch day
     * of its last day.
     */
    public int firstDayOffset;

    public int lastDay;
    /**
     * Set after refreshEvents has filled the cells; a later unforced refreshEvents then does
     * nothing until buildGrid clears it.
     */
    private boolean dirty;

    public MonthGrid() {
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 7; col++) {
                cells[row][col] = new DayCell();
            }
        }
        dirty = false;
    }

    public void buildGrid(final Calendar calendar) {
        final Calendar tempCalendar = (Calendar) calendar.clone();

        tempCalendar.set(Calendar.DAY_OF_MONTH, 1);
        tempCalendar.set(Calendar.HOUR_OF_DAY, 0);
        tempCalendar.set(Calendar.MINUTE, 0);
        tempCalendar.set(Calendar.SECOND, 0);
        tempCalendar.set(Calendar.MILLISECOND, 0);

        // getFirstDayOfWeek返回1表示星期日
        final int firstDayOfWeek = tempCalendar.get(Calendar.DAY_OF_WEEK);
        final int daysInMonth = tempCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The number of leading cells taken by days of the previous month.
        final int calendarStartDay = getFirstDayOffset(tempCalendar);

        final Calendar today = Calendar.getInstance();
        final int todayIndex;
        if (AlarmUtils.monthsBetween(tempCalendar, today) == 0) {
            // The cell index of today. For example, 3 leading cells and today on the 10th give
            // index 12, which is row 1, column 5.
            todayIndex = today.get(Calendar.DAY_OF_MONTH) + calendarStartDay - 1;
        } else {
            todayIndex = -1;
        }
        final int selectedDayIndex = calendar.get(Calendar.DAY_OF_MONTH) + calendarStartDay - 1;

        // 记录时间指向起始日期
        firstDayOffset = AlarmUtils.getEpochDay(tempCalendar);
        lastDay = firstDayOffset + daysInMonth - 1;
        int dayIndex = firstDayOffset - calendarStartDay;

        tempCalendar.add(Calendar.DAY_OF_MONTH, -calendarStartDay);

        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 7; col++) {
                // Stores an epoch day number, which later calls turn back into dates through
                // getDateFromEpochDay.
                cells[row][col].dayMillis = dayIndex;
                cells[row][col].dayOfMonth = tempCalendar.get(Calendar.DAY_OF_MONTH);

                if (dayIndex >= firstDayOffset && dayIndex <= lastDay) {
                    cells[row][col].inCurrentMonth = true;
                } else {
                    cells[row][col].inCurrentMonth = false;
                }
                cells[row][col].isToday = false;
                cells[row][col].isSelecting = false;
                tempCalendar.add(Calendar.DAY_OF_MONTH, 1);
                dayIndex++;
            }
        }

        if (todayIndex != -1) {
            final int todayRow = todayIndex / 7;
            final int todayCol = todayIndex % 7;
            cells[todayRow][todayCol].isToday = true;
        }

        final int selectedDayRow = selectedDayIndex / 7;
        final int selectedDayCol = selectedDayIndex % 7;
        cells[selectedDayRow][selectedDayCol].isSelecting = true;

        // The event range covers every visible cell, including the days of the months before and
        // after.
        final Calendar startDate = AlarmUtils.getDateFromEpochDay(cells[0][0].dayMillis);
        final Calendar endDate = AlarmUtils.getDateFromEpochDay(cells[5][6].dayMillis);

        // 获取这个月份有哪些事件集合
        events = AlarmCacheManager.getInstance().getAlarmsInRange(startDate, endDate);
        dirty = false;
    }

    /**
     * Counts days from the configured week start to the month's first weekday. For example, a
     * Wednesday first (4) with a Monday start (2) gives 2; with a Saturday start (7), it gives 4 -
     * 7 + 7 = 4.
     */
    public static int getFirstDayOffset(final Calendar calendar) {
        Calendar tempCalendar = (Calendar) calendar.clone();
        tempCalendar.set(Calendar.DAY_OF_MONTH, 1);
        final int firstDayOfWeek = tempCalendar.get(Calendar.DAY_OF_WEEK);
        // 美国的一周从周日开始，周一对应2。
        final int alarmFirstDayOfWeek = AppSettings.getInstance(DarlingAlarmApp.getInstance().getApplicationContext()).getCalendarWeekStart();

        final int firstDayOffset;
        if (alarmFirstDayOfWeek - firstDayOfWeek <= 0) {
            firstDayOffset = firstDayOfWeek - alarmFirstDayOfWeek;
        } else {
            firstDayOffset = firstDayOfWeek - alarmFirstDayOfWeek + 7;
        }
        return firstDayOffset;
    }

    public DayCell[][] getCells() {
        return cells;
    }

    public DayCell[] getCellRow(final Calendar calendar) {
        // Assumes the calendar lies in the month last built; the index maps that day to its row.
        int index = getFirstDayOffset(calendar) + calendar.get(Calendar.DAY_OF_MONTH) - 1;
        int row = index / 7;
        return cells[row];
    }

    public void refreshEvents(final boolean force) {
        if (!dirty || force) {
            // Walks day by day from the first cell, filtering the cached range events for each
            // date in turn.
            final Calendar startDate = AlarmUtils.getDateFromEpochDay(cells[0][0].dayMillis);
            for (int row = 0; row < 6; row++) {
                for (int col = 0; col < 7; col++) {
                    cells[row][col].alarms = AlarmCacheManager.getInstance().filterAlarmsForDate(startDate, events);
                    cells[row][col].hasEvent = !cells[row][col].alarms.isEmpty();
                    startDate.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
            dirty = true;
        }
    }
}
