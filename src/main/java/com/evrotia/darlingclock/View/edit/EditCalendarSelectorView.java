/*
 * A date editor made of three number pickers for year, month and day, shown without a title row.
 * Every change goes through valueChangeListener, which clamps the day to the month's length,
 * records selectedYear, selectedMonth and selectedDay, and starts a DateQueryTask. That task
 * computes the month's day count and weekday name. Back on the main thread it resizes the day
 * picker, shows the weekday and, unless setmCanChangeBaseBaen(false) was called, writes the
 * selected date into the alarm at editIndex. A task still pending when the next change arrives is
 * cancelled, so its results are never applied.
 */
package com.evrotia.darlingclock.View.edit;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.View.numberpicker.CustomNumberPicker;
import com.evrotia.goclockex.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EditCalendarSelectorView extends EditBaseView {

    private TextView weekIndicator = null;
    CustomNumberPicker yearPicker = null;
    CustomNumberPicker monthPicker = null;
    CustomNumberPicker dayPicker = null;
    public int selectedYear = -1;
    public int selectedMonth = -1;
    public int selectedDay = -1;
    /**
     * When false, the pickers and the weekday label still update, but the alarm is left untouched.
     */
    private boolean canChangeBaseBean = true;

    public EditCalendarSelectorView(Context context) {
        super(context);
    }

    public EditCalendarSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditCalendarSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmCanChangeBaseBaen(boolean mCanChangeBaseBean) {
        this.canChangeBaseBean = mCanChangeBaseBean;
    }

    /**
     * 该控件没有TitleView, 重写, 为空
     */
    @Override
    void initTitleIcon() {

    }

    /**
     * 该控件没有TitleView, 重写, 隐藏
     */
    @Override
    void initTitleText() {
        getTitleLayout().setVisibility(View.GONE);
        getTitleBottomLine().setVisibility(View.GONE);
    }

    @Override
    void initContent() {
        FrameLayout content = (FrameLayout) getContentLayout();

        View rootView = (View) inflater.inflate(R.layout.edit_time_selector, null);
        yearPicker = (CustomNumberPicker) rootView.findViewById(R.id.edit_am_pm_selector);
        monthPicker = (CustomNumberPicker) rootView.findViewById(R.id.edit_time_hour_selector);
        dayPicker = (CustomNumberPicker) rootView.findViewById(R.id.edit_time_minute_selector);
        weekIndicator = (TextView) rootView.findViewById(R.id.edit_calendar_week_indicator);
        
        // 显示周标记
        weekIndicator.setVisibility(View.VISIBLE);
        
        // Years run from 1900 to 2035 and months from 1 to 12, the same one-based month the alarm
        // stores; Calendar's zero-based month is converted only where a Calendar is built.
        yearPicker.setMaxValue(2035);
        yearPicker.setMinValue(1900);
        yearPicker.setFormatType(3);

        monthPicker.setMaxValue(12);
        monthPicker.setMinValue(1);
        monthPicker.setFormatType(3);

        dayPicker.setMinValue(1);

        // This first maximum is computed from whatever the pickers hold before their values are
        // set; it is corrected when the first DateQueryTask completes.
        int maxDay = AlarmUtils.getDaysInMonth(yearPicker.getValue(), monthPicker.getValue());
        Calendar calendarStart = Calendar.getInstance();
        dayPicker.setMaxValue(maxDay);
        dayPicker.setFormatType(3);

        yearPicker.setOnValueChangedListener(valueChangeListener);
        monthPicker.setOnValueChangedListener(valueChangeListener);
        dayPicker.setOnValueChangedListener(valueChangeListener);

        yearPicker.setFontSize(DrawUtils.dip2px(24));
        monthPicker.setFontSize(DrawUtils.dip2px(24));
        dayPicker.setFontSize(DrawUtils.dip2px(24));
        // 不缩放数字字体
        yearPicker.setmScaleFontSize(false);
        monthPicker.setmScaleFontSize(false);
        dayPicker.setmScaleFontSize(false);

        if (alarms != null && alarms.size() > editIndex) {
            // Fills from the edited alarm, the same one DateQueryTask writes to.
            monthPicker.setValue(alarms.get(editIndex).alarmBean.getMonth());
            yearPicker.setValue(alarms.get(editIndex).alarmBean.getYear());
            dayPicker.setValue(alarms.get(editIndex).alarmBean.getDayOfMonth());
        }
        else {
            // 没有闹钟数据时使用当前日期
            monthPicker.setValue(calendarStart.get(Calendar.MONTH) + 1);
            yearPicker.setValue(calendarStart.get(Calendar.YEAR));
            dayPicker.setValue(calendarStart.get(Calendar.DAY_OF_MONTH));
        }

        if (alarms != null) {
            if (alarms.size() > editIndex) {
                selectedYear = yearPicker.getValue();
                selectedMonth = monthPicker.getValue();
                selectedDay = dayPicker.getValue();
            }
        }
        // Calling the listener directly sets the selected fields, clamps the day and starts the
        // first query, so the weekday label and day range are filled on first display even though
        // no picker has changed. It does this even when there is no alarm to fill from.
        valueChangeListener.onValueChange(null, 0, 0);
        content.addView(rootView);
    }

    @Override
    void initFuncIcon() {

    }

    CustomNumberPicker.ValueChangeListener valueChangeListener = new CustomNumberPicker.ValueChangeListener() {

        private DateQueryTask queryTask = null;

        @Override
        public void onValueChange(CustomNumberPicker picker, int oldVal, int newVal) {
            // Cancelling a task that is still running means its onPostExecute never runs, so a
            // slower, older result cannot overwrite a later choice.
            if (queryTask != null) {
                queryTask.cancel(true);
            }
            int year = yearPicker.getValue();
            int month = monthPicker.getValue();
            // Example: year 2023, month 2 and day 31 on the picker give day 28; the clamped value
            // is what the task and the selected fields receive.
            int day = Math.min(dayPicker.getValue(), AlarmUtils.getDaysInMonth(year, month));
            queryTask = new DateQueryTask();
            queryTask.execute(year, month, day);
            selectedYear = year;
            selectedMonth = month;
            selectedDay = day;

        }
    };

    /**
     * The pickers are null before bind, so the calls are skipped then. This method does not itself
     * touch the selected fields or the alarm.
     */
    public void setDate(int year, int month, int day) {
        LogUtils2.log("MyLog",String.format("Year = %d, Month = %d, day = %d", year, month, day));
        if (yearPicker != null) {
            yearPicker.setValue(year);
        }
        if (monthPicker != null) {
            monthPicker.setValue(month);
        }
        if (dayPicker != null) {
            dayPicker.setValue(day);
        }
    }

    /**
     * Takes year, month and day as Integers. The result array holds year, month, day, the month's
     * day count and the weekday name, in that order.
     */
    class DateQueryTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            int year = (Integer) params[0];
            int month = (Integer) params[1];
            int day = (Integer) params[2];
            int maxDay = AlarmUtils.getDaysInMonth(year, month);
            // Calendar.getInstance keeps the current time of day and only the date fields are set.
            // The day is already clamped, so setting it cannot roll over into the next month.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month - 1);
            cal.set(Calendar.DAY_OF_MONTH, day);
            int firstDayOffset = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            SimpleDateFormat dateFormat = new SimpleDateFormat("E", Locale.getDefault());
            String weekStr = dateFormat.format(new Date(cal.getTimeInMillis()));
            return new Object[] {
                    year, month, day, maxDay, weekStr
            };
        }

        @Override
        protected void onPostExecute(Object result) {
            Object[] results = (Object[]) result;
            int maxDay = (Integer) results[3];
            int year = (Integer) results[0];
            int month = (Integer) results[1];
            int day = (Integer) results[2];
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month - 1);
            cal.set(Calendar.DAY_OF_MONTH, day);
            SimpleDateFormat dateFormat = new SimpleDateFormat("E", Locale.getDefault());
            String weekStr = dateFormat.format(new Date(cal.getTimeInMillis()));

            // The day picker's upper bound becomes the length of the chosen month.
            dayPicker.setMinValue(1);
            dayPicker.setMaxValue(maxDay);
            weekIndicator.setText(weekStr);

            // 异步结束赋值
            if (alarms != null && alarms.size() > editIndex && canChangeBaseBean) {
                alarms.get(editIndex).alarmBean.setYear(selectedYear);
                alarms.get(editIndex).alarmBean.setMonth(selectedMonth);
                alarms.get(editIndex).alarmBean.setDayOfMonth(selectedDay);
            }
        }
    }
}
