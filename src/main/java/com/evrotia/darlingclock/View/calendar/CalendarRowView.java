/*
 * A week row whose children can be drawn shifted vertically as a group by a stored offset, without
 * changing the row's layout; it also passes day data, the theme choice and event flags on to its
 * seven cells.
 */
package com.evrotia.darlingclock.View.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evrotia.darlingclock.bean.DayCell;

public class CalendarRowView extends LinearLayout {
    private float offset;

    public CalendarRowView(Context context) {
        this(context, null);
    }

    public CalendarRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    /**
     * Takes a pixel shift and redraws; CalendarMonthView feeds it the scroll distance, with zero
     * restoring the normal position.
     */
    public void setOffest(float y) {
        offset = y;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The translation wraps only the drawing of the children and is reversed afterwards, so
        // anything drawn on the canvas later stays unshifted.
        canvas.translate(0, offset);
        super.dispatchDraw(canvas);
        canvas.translate(0, -offset);
    }

    /**
     * Colors every cell as in-month, whatever the day. It needs seven child cells and at least
     * seven entries in dayCells.
     */
    public void bindDays(DayCell[] dayCells, boolean useTheme) {
        for (int i = 0; i < 7; ++i) {
            CalendarSimpleCellView calendarCellView = (CalendarSimpleCellView) getChildAt(i);
            calendarCellView.setDay(dayCells[i].dayMillis, dayCells[i].dayOfMonth);
            calendarCellView.updateTextColor(true, dayCells[i].isToday);

            calendarCellView.setHasEvent(dayCells[i].hasEvent);
            calendarCellView.setSelecting(dayCells[i].isSelecting);
        }
    }

    public void setUseTheme(boolean useTheme) {
        for (int i = 0; i < 7; ++i) {
            CalendarSimpleCellView calendarCellView = (CalendarSimpleCellView) getChildAt(i);
            calendarCellView.setUseTheme(useTheme);
        }
    }

    public void setDateEvents(DayCell[] dayCells) {
        for (int i = 0; i < 7; ++i) {
            CalendarSimpleCellView calendarCellView = (CalendarSimpleCellView) getChildAt(i);
            calendarCellView.setHasEvent(dayCells[i].hasEvent);
        }
    }

}
