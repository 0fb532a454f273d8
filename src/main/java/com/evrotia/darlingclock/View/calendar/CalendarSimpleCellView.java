/*
 * A single calendar day: it shows the day number, colors it from the theme or from fixed app
 * colors, draws an event dot under the number and a selection background behind it, and reports a
 * tap as a date change. updateTextColor stores the in-month flag that setHasEvent reads, so it has
 * to run first. The useTheme flag is read by the color, dot and background methods on their next
 * call.
 */
package com.evrotia.darlingclock.View.calendar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.darlingclock.Manager.CurCalendarManager;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.ClickGuard;
import com.evrotia.darlingclock.Utils.ThemeDrawableLoader;
import com.evrotia.darlingclock.theme.ThemeManager;
import com.evrotia.darlingclock.theme.style.ThemeStyle;
import com.evrotia.darlingclock.theme.style.ThemeStyle2;
import com.evrotia.goclockex.R;

import java.util.Calendar;
import java.util.Locale;

public class CalendarSimpleCellView extends RelativeLayout {

    private TextView dayNameView;
    /**
     * Holds the value setDay received; a tap turns it into a date through
     * AlarmUtils.getDateFromEpochDay.
     */
    private int dayMillis;
    private boolean inCurrentMonth;
    boolean useTheme = true;

    public CalendarSimpleCellView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        dayNameView = (TextView) findViewById(R.id.calendar_day_name);

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // ClickGuard gates the tap. When it passes, listeners are notified of the new date
                // first, and then that date becomes the current calendar.
                if (ClickGuard.getInstance().canClick()) {
                    Calendar selectDay = AlarmUtils.getDateFromEpochDay(dayMillis);
                    CurCalendarManager.getInstance().notifyDateChanged(selectDay);
                    CurCalendarManager.getInstance().setCurCalendar(selectDay, false);
                }
            }
        });
    }

    /**
     * Formatting uses the default locale, so the digits follow the device language.
     */
    public void setDay(int dayMillis, int dayOfMonth) {
        this.dayMillis = dayMillis;
        String dayNum = String.format(Locale.getDefault(), "%d", dayOfMonth);
        dayNameView.setText(dayNum);
    }

    /**
     * Three cases: today within the month gets the highlight color, other in-month days get the
     * normal day color, and days outside the month are dimmed. Each case uses the theme color or a
     * fixed resource color depending on useTheme.
     */
    public void updateTextColor(boolean inCurrentMonth, boolean todayFlag) {
        ThemeStyle.ThemeColors themeStyle = ThemeManager.getInstance().getResourceBundle().getStyle().calendarView;

        this.inCurrentMonth = inCurrentMonth;
        if (this.inCurrentMonth) {

            if (todayFlag) {
                if (useTheme) {
                    dayNameView.setTextColor(themeStyle.colorDayHighlight);
                } else {
                    dayNameView.setTextColor(getResources().getColor(R.color.accent_color));
                }
            } else {
                if (useTheme) {
                    dayNameView.setTextColor(themeStyle.colorDay);
                } else {
                    dayNameView.setTextColor(getResources().getColor(R.color.white));
                }
            }

        } else {
            if (useTheme) {
                dayNameView.setTextColor(themeStyle.colorDayUnselected);
            } else {
                dayNameView.setTextColor(getResources().getColor(R.color.calendar_not_current));
            }
        }
    }

    /**
     * Only stores the flag; nothing is redrawn until the binding methods run again.
     */
    public void setUseTheme(boolean use) {
        this.useTheme = use;
    }

    public void setHasEvent(boolean hasEvent) {
        ThemeStyle.ThemeColors themeStyle = ThemeManager.getInstance().getResourceBundle().getStyle().calendarView;

        Drawable drawable;
        // Only themed in-month dots are tinted; out-of-month dots use their own drawable untinted,
        // and days without events get a transparent drawable, so a bottom drawable is set in every
        // case.
        if (hasEvent) {
            if (inCurrentMonth) {
                drawable = getResources().getDrawable(R.drawable.bg_calendar_event);
                if (useTheme) {
                    drawable.setColorFilter(themeStyle.colorDay, PorterDuff.Mode.SRC_ATOP);
                }
            } else {
                drawable = getResources().getDrawable(R.drawable.bg_calendar_event_not_current);
            }
        } else {
            drawable = getResources().getDrawable(R.drawable.bg_calendar_event_transparent);
        }
        // The bounds move the drawable up by a little more than its own height: with an intrinsic
        // height of 8 it spans y -10 to -2 relative to the bottom compound slot.
        drawable.setBounds(0, (int) (-drawable.getIntrinsicHeight() * 1.25f),
                drawable.getIntrinsicWidth(),
                (int) (-drawable.getIntrinsicHeight() * 0.25f));
        dayNameView.setCompoundDrawables(null, null, null, drawable);
    }

    public void setSelecting(boolean isSelecting) {
        ThemeStyle2 themeStyle2 = ThemeManager.getInstance().getResourceBundle();

        // A themed selection background is loaded by name from the theme's package, falling back
        // to the bundled drawable; the unthemed case always uses the bundled one, and not
        // selecting removes the background.
        if (isSelecting) {
            if (useTheme) {
                Drawable dr = ThemeDrawableLoader
                        .getInstance()
                        .loadDrawableOrDefault(
                                themeStyle2.getPackageName(),
                                themeStyle2.getStyle().calendarView.picDayBg,
                                R.drawable.bg_calendar_select);
                dayNameView.setBackgroundDrawable(dr);
            } else {
                dayNameView.setBackgroundResource(R.drawable.bg_calendar_select);
            }
        } else {
            dayNameView.setBackgroundDrawable(null);
        }
    }
}
