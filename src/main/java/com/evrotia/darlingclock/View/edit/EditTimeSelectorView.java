/*
 * Shows hour and minute number pickers for the alarm at editIndex in the bound alarm list, plus an
 * AM/PM picker when the device uses 12-hour time. initContent seeds the pickers from that alarm.
 * After every change, valueChangeListener turns the picker values into a 24-hour selectedHour and
 * a selectedMinute, and copies them into the alarm only while canChangeBaseBean is true. Dialogs
 * that turn that flag off read selectedHour and selectedMinute when the user confirms.
 * setOriginHour and setOriginMinute preset the pickers when no alarm list is bound.
 */
package com.evrotia.darlingclock.View.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.View.numberpicker.CustomNumberPicker;
import com.evrotia.goclockex.R;

public class EditTimeSelectorView extends EditBaseView {

    CustomNumberPicker amPmPicker = null;

    CustomNumberPicker hourPicker = null;

    CustomNumberPicker minutePicker = null;

    /**
     * When false, picker changes stay in selectedHour and selectedMinute, and updating the alarm
     * is left to the caller.
     */
    private boolean canChangeBaseBean = true;

    public void setmCanChangeBaseBean(boolean mCanChangeBaseBean) {
        this.canChangeBaseBean = mCanChangeBaseBean;
    }

    public EditTimeSelectorView(Context context) {
        super(context);
    }

    public EditTimeSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTimeSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void removeContentMargins() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getContentLayout().getLayoutParams();
        params.setMargins(0, 0, 0, 0);
    }

    /**
     * Read only in initContent, so it must be set before the content is built.
     */
    boolean contentBottomLineShown = true;

    public void setContentBottomLineShow(boolean show) {
        contentBottomLineShown = show;
    }

    @Override
    void initTitleIcon() {
    }

    @Override
    void initTitleText() {
        getTitleLayout().setVisibility(View.GONE);
        getTitleBottomLine().setVisibility(View.GONE);
    }

    @Override
    void initContent() {
        FrameLayout layout = (FrameLayout) getContentLayout();
        View view = inflater.inflate(R.layout.edit_time_selector, null);
        if (!contentBottomLineShown) {
            view.findViewById(R.id.set_time_bottom_line).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.set_time_bottom_line).setVisibility(View.VISIBLE);
        }

        amPmPicker = (CustomNumberPicker) view.findViewById(R.id.edit_am_pm_selector);
        hourPicker = (CustomNumberPicker) view.findViewById(R.id.edit_time_hour_selector);
        minutePicker = (CustomNumberPicker) view.findViewById(R.id.edit_time_minute_selector);

        hourPicker.setOnValueChangedListener(valueChangeListener);
        minutePicker.setOnValueChangedListener(valueChangeListener);

        // In 24-hour mode, the AM/PM column is hidden and the hour picker spans 0..23, taking the
        // alarm's hour directly.
        if (AlarmUtils.is24HourFormat(getContext())) {
            view.findViewById(R.id.edit_am_pm_selector_layout).setVisibility(View.GONE);

            hourPicker.setMinValue(0);
            hourPicker.setMaxValue(23);
            minutePicker.setMinValue(0);
            minutePicker.setMaxValue(59);

            // The alarm is read only when editIndex lies inside the list; with a null list, as in
            // the origin-time dialog, the pickers are not seeded here.
            if (alarms != null && alarms.size() > editIndex) {
                hourPicker.setValue(alarms.get(editIndex).alarmBean.getHourOfDay());
                minutePicker.setValue(alarms.get(editIndex).alarmBean.getMinute());
                hourValue = hourPicker.getValue();
                minuteValue = minutePicker.getValue();
            }

        } else {
            view.findViewById(R.id.edit_am_pm_selector_layout).setVisibility(View.VISIBLE);
            // The AM/PM picker uses 0 for AM and 1 for PM; its listener is attached only in
            // 12-hour mode.
            amPmPicker.setDisplayedValues(new String[]{"AM", "PM"});
            amPmPicker.setOnValueChangedListener(valueChangeListener);

            amPmPicker.setMaxValue(1);
            amPmPicker.setMinValue(0);
            amPmPicker.setVisibleItemCount(3);
            hourPicker.setMinValue(0);
            hourPicker.setMaxValue(11);
            minutePicker.setMinValue(0);
            minutePicker.setMaxValue(59);

            if (alarms != null && alarms.size() > editIndex) {
                // Converts 24-hour to 12-hour: e.g. 15 becomes PM with hour picker 3. The hour
                // picker range is 0..11, where 0 shows 12, so hour 12 is PM with value 0.
                if (alarms.get(editIndex).alarmBean.getHourOfDay() >= 12) {
                    amPmPicker.setValue(1);
                    int hour = alarms.get(editIndex).alarmBean.getHourOfDay() - 12;
                    hourPicker.setValue(hour);
                } else {
                    int hour = alarms.get(editIndex).alarmBean.getHourOfDay();
                    hourPicker.setValue(hour);
                    amPmPicker.setValue(0);
                }
                minutePicker.setValue(alarms.get(editIndex).alarmBean.getMinute());
            }
        }

        hourPicker.setVisibleItemCount(3);
        minutePicker.setVisibleItemCount(3);

        // Seeds selectedHour and selectedMinute in 24-hour form in either display mode; the
        // listener call below then recomputes them from the pickers.
        if (alarms != null && alarms.size() > editIndex) {
            selectedHour = alarms.get(editIndex).alarmBean.getHourOfDay();
            selectedMinute = alarms.get(editIndex).alarmBean.getMinute();
        }

        hourPicker.setFontSize(DrawUtils.dip2px(24));
        amPmPicker.setFontSize(DrawUtils.dip2px(18));
        minutePicker.setFontSize(DrawUtils.dip2px(24));

        hourPicker.setmScaleFontSize(false);
        amPmPicker.setmScaleFontSize(false);
        minutePicker.setmScaleFontSize(false);

        // Calling the listener once with no picker recomputes selectedHour from the picker values
        // and, in 12-hour mode, applies the 12-hour labels to the hour picker, which are set
        // nowhere else; if canChangeBaseBean is still true, it also writes the time back to the
        // alarm.
        valueChangeListener.onValueChange(null, 0, 0);

        layout.addView(view);
    }

    @Override
    void initFuncIcon() {
    }

    /**
     * Returns the inflated selector, which is the content layout's first child, or null before
     * initContent has added it.
     */
    public View getTimeSelector() {
        FrameLayout layout = (FrameLayout) getContentLayout();
        if (layout.getChildCount() != 0) {
            View view = layout.getChildAt(0);
            return view;
        }
        return null;
    }

    public int hourValue = 0;

    public int minuteValue = 0;

    /**
     * Selected time in 24-hour form; it stays -1 until initContent, the listener or
     * setOriginHour/setOriginMinute sets it.
     */
    public int selectedHour = -1;

    public int selectedMinute = -1;

    // 12-hour labels; index 0 shows "12"
    private String[] displayedValues = {String.format("%02d", 12), String.format("%02d", 1), String.format("%02d", 2), String.format("%02d", 3),
            String.format("%02d", 4), String.format("%02d", 5), String.format("%02d", 6), String.format("%02d", 7), String.format("%02d", 8),
            String.format("%02d", 9), String.format("%02d", 10), String.format("%02d", 11)};

    /**
     * In 12-hour mode the hour is the picker value plus 12 for PM, e.g. PM with picker value 3
     * gives 15, and AM with picker value 0 (labeled 12) gives 0; the hour picker's labels and
     * range are reapplied on each change.
     */
    CustomNumberPicker.ValueChangeListener valueChangeListener = new CustomNumberPicker.ValueChangeListener() {
        @Override
        public void onValueChange(CustomNumberPicker picker, int oldVal, int newVal) {

            if (AlarmUtils.is24HourFormat(getContext())) {
                selectedHour = hourPicker.getValue();
                selectedMinute = minutePicker.getValue();
            } else {
                if (amPmPicker.getValue() == 0) {
                    selectedHour = hourPicker.getValue();
                    selectedMinute = minutePicker.getValue();
                    hourPicker.setDisplayedValues(displayedValues);
                    hourPicker.setMaxValue(11);
                    hourPicker.setMinValue(0);
                } else {
                    selectedHour = hourPicker.getValue() + 12;
                    selectedMinute = minutePicker.getValue();
                    hourPicker.setDisplayedValues(displayedValues);
                    hourPicker.setMaxValue(11);
                    hourPicker.setMinValue(0);
                }
            }

            // Writes through to the alarm only when one exists at editIndex and base-bean changes
            // are allowed.
            if (alarms != null && alarms.size() > editIndex && canChangeBaseBean) {
                alarms.get(editIndex).alarmBean.setHourOfDay(selectedHour);
                alarms.get(editIndex).alarmBean.setMinute(selectedMinute);
            }

        }
    };

    /**
     * Needs the pickers created by initContent; hours above 23 are clamped to 23, and in 12-hour
     * mode an hour of 18, for example, sets PM with hour picker value 6. selectedHour is set
     * directly, so it is correct even without a value-change callback.
     */
    public void setOriginHour(int hour) {

        if (hour > 23) {
            hour = 23;
        }

        selectedHour = hour;
        if (AlarmUtils.is24HourFormat(getContext())) {
            hourPicker.setValue(hour);
        } else {
            if (hour < 12) {
                amPmPicker.setValue(0);
                hourPicker.setValue(hour);
            } else {
                amPmPicker.setValue(1);
                hourPicker.setValue(hour - 12);
            }
        }
    }

    /**
     * Like setOriginHour, this needs the pickers and sets selectedMinute directly.
     */
    public void setOriginMinute(int minute) {
        minutePicker.setValue(minute);
        selectedMinute = minute;
    }

}
