/*
 * Binds a month of day cells into a fixed grid of six CalendarRowView children, each holding seven
 * CalendarSimpleCellView children, and animates that grid while it scrolls. setSelectedCalendar
 * records which row holds the selected date. applyScrollOffset then shifts that row down by the
 * scroll amount and fades the rows below it, and resetRows undoes both. Child clipping is off, so
 * a shifted row can draw outside its own slot.
 */
package com.evrotia.darlingclock.View.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evrotia.darlingclock.bean.DayCell;
import com.evrotia.darlingclock.bean.MonthGrid;

import java.util.Calendar;

public class CalendarMonthView extends LinearLayout {
    private int selectedRowIndex = -1;
    private CalendarRowView currentRow;

    public CalendarMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    /**
     * Requires cells to be at least 6 by 7 and the children to be laid out as described; a shorter
     * array or fewer children throws. updateTextColor runs before setHasEvent because the event
     * dot reads the in-month flag that call stores.
     */
    public void bindDateCells(DayCell[][] cells, boolean useTheme) {
        for (int i = 0; i < 6; ++i) {
            CalendarRowView calendarRowView = (CalendarRowView) getChildAt(i);
            for (int j = 0; j < 7; ++j) {
                CalendarSimpleCellView dateCell = (CalendarSimpleCellView) calendarRowView
                        .getChildAt(j);
                DayCell dayCell = cells[i][j];
                dateCell.setDay(dayCell.dayMillis, dayCell.dayOfMonth);
                dateCell.updateTextColor(dayCell.inCurrentMonth, dayCell.isToday);
                dateCell.setHasEvent(dayCell.hasEvent);
                dateCell.setSelecting(dayCell.isSelecting);
            }
        }
    }

    /**
     * Refreshes only the event markers and leaves day numbers, colors and selection as they were.
     */
    public void setDateEvents(DayCell[][] cells) {
        for (int i = 0; i < 6; ++i) {
            CalendarRowView calendarRowView = (CalendarRowView) getChildAt(i);
            for (int j = 0; j < 7; ++j) {
                CalendarSimpleCellView dateCell = (CalendarSimpleCellView) calendarRowView
                        .getChildAt(j);
                DayCell dayCell = cells[i][j];
                dateCell.setHasEvent(dayCell.hasEvent);
            }
        }
    }

    /**
     * The row is the cell position divided by seven: with a leading offset of 3, day 10 sits at
     * cell 12, which is row 1. The child view is looked up again only when the row changes.
     */
    public void setSelectedCalendar(Calendar cal) {
        int offset = MonthGrid.getFirstDayOffset(cal);
        int startDay = offset + cal.get(Calendar.DAY_OF_MONTH) - 1;
        int whichRow = startDay / 7;
        if (whichRow != selectedRowIndex) {
            selectedRowIndex = whichRow;
            currentRow = (CalendarRowView) getChildAt(selectedRowIndex);
        }
    }

    /**
     * Does nothing until setSelectedCalendar has chosen a row. The selected row is translated by
     * how far scrollY has passed its top, never below zero, so it appears to stay in place. Rows
     * up to it are forced opaque and visible. Each later row fades by scrollY over its top:
     * scrollY 50 against a top of 200 leaves alpha 0.75, and once scrollY reaches the top the row
     * is fully transparent.
     */
    public void applyScrollOffset(int dest, int scrollY) {
        if (currentRow != null) {
            int offest = scrollY - currentRow.getTop();
            if (offest >= 0) {
                currentRow.setOffest(offest);
            } else {
                currentRow.setOffest(0);
            }

            for (int i = 0; i <= selectedRowIndex; ++i) {
                CalendarRowView row = (CalendarRowView) getChildAt(i);
                row.setAlpha(1.0f);
                row.setVisibility(View.VISIBLE);
            }
            for (int i = selectedRowIndex + 1; i < 6; i++) {
                CalendarRowView row = (CalendarRowView) getChildAt(i);
                float alpha = (scrollY + 0.01f) / row.getTop();
                if (alpha > 1) {
                    alpha = 1;
                }
                row.setAlpha(1 - alpha);
            }
        }
    }

    /**
     * Returns all six rows to opaque, unshifted and visible.
     */
    public void resetRows() {
        for (int i = 0; i < 6; ++i) {
            CalendarRowView row = (CalendarRowView) getChildAt(i);
            row.setAlpha(1.0f);
            row.setOffest(0);
            row.setVisibility(View.VISIBLE);
        }
    }

}
