/*
 * Shows a calendar group's start and end as two rows of date and time fields, with an all-day
 * switch in the function slot. initFuncIcon creates the switch, whose listener hides or shows both
 * time fields and sets the all-day flag on the base calendar bean and on every alarm in the group.
 * initContent rebuilds the rows through inflateRoot, which reads the base bean's start and end
 * times and, when editing is enabled, wires all four fields to timeClickListener. That listener
 * edits a copy of the group in a date or time dialog. When the dialog is dismissed, it writes the
 * chosen value back, keeps the end after the start, copies both to every alarm and calls
 * initContent again.
 */
package com.evrotia.darlingclock.View.edit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.View.RippleTextView;
import com.evrotia.darlingclock.View.switchButton.SwitchButton;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.CalendarAlarm;
import com.evrotia.goclockex.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EditTimeAndDateTitleView extends EditBaseView {

    /**
     * Created by initFuncIcon; inflateRoot calls setChecked on it whenever the group has a base
     * calendar bean, so initFuncIcon must have run before initContent in that case.
     */
    private SwitchButton switchButton = null;

    /**
     * The first row holds the start time and the second row the end time; all four fields are
     * replaced each time inflateRoot runs, and the click listener tells start from end and date
     * from time by comparing the clicked view against them.
     */
    private RippleTextView firstDateView = null;

    private RippleTextView firstTimeView = null;

    private RippleTextView secondDateView = null;

    private RippleTextView secondTimeView = null;

    public EditTimeAndDateTitleView(Context context) {
        super(context);
    }

    public EditTimeAndDateTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTimeAndDateTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shared by all four fields; the real work runs 150 ms after the tap on the main thread
     * through the app's delayed post.
     */
    View.OnClickListener timeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            DarlingAlarmApp.getInstance().postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The dialog edits a copy so that its single temporary alarm never
                        // replaces the real group's alarm list; if copying throws
                        // CloneNotSupportedException, the trace is printed and no dialog opens.
                        final AlarmGroupBean alarmGroup = EditTimeAndDateTitleView.this.alarmGroup.copy();
                        CalendarAlarm alarmBean = new CalendarAlarm();
                        // A start-row field seeds the temporary alarm with the group's start time,
                        // an end-row field with its end time.
                        if (view == firstDateView || view == firstTimeView) {
                            alarmBean.setStartTime(EditTimeAndDateTitleView.this.alarmGroup.getBaseCalendarBean().getStartTime());
                        } else {
                            alarmBean.setStartTime(EditTimeAndDateTitleView.this.alarmGroup.getBaseCalendarBean().getEndTime());
                        }
                        alarmGroup.alarms.clear();
                        alarmGroup.alarms.add(new Alarm(alarmBean));

                        // Date fields open the calendar dialog and time fields open the time
                        // dialog, both editing index 0 of the copy's one-alarm list.
                        Dialog showTimeDialog = (view == firstDateView || view == secondDateView) ? EditCalendarTitleSelectorView
                                .showCalendarDialog(activity, alarmGroup,
                                        alarmGroup.getAlarms(), 0) : EditTimeTitleSelectorView
                                .showTimeDialog(activity, alarmGroup,
                                        alarmGroup.getAlarms(), 0);
                        // Runs on every dismissal, however the dialog was closed, so whatever time
                        // the copy's alarm holds at that point is written back to the real group.
                        showTimeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (view == firstDateView || view == firstTimeView) {
                                    EditTimeAndDateTitleView.this.alarmGroup.getBaseCalendarBean().setStartTime(
                                            alarmGroup.alarms.get(0).alarmBean.getCalendar().getTimeInMillis());
                                } else {
                                    EditTimeAndDateTitleView.this.alarmGroup.getBaseCalendarBean().setEndTime(
                                            alarmGroup.alarms.get(0).alarmBean.getCalendar().getTimeInMillis());
                                }
                                // Keeps the end strictly after the start: if an edit leaves the
                                // end at or before the start, the end becomes the start plus one
                                // hour (3600000 ms), e.g. a start of 10:00 with an end of 09:30
                                // gives an end of 11:00.
                                while (EditTimeAndDateTitleView.this.alarmGroup.getBaseCalendarBean().getEndTime()
                                        <= EditTimeAndDateTitleView.this.alarmGroup.getBaseCalendarBean().getStartTime()) {
                                    EditTimeAndDateTitleView.this.alarmGroup.getBaseCalendarBean().setEndTime(
                                            EditTimeAndDateTitleView.this.alarmGroup.getBaseCalendarBean().getStartTime() + 3600000L);
                                }
                                EditTimeAndDateTitleView.this.alarmGroup.getBaseCalendarBean().syncCalendarFields();
                                // Each alarm in the real group is cast to CalendarAlarm and given
                                // the settled start and end, keeping the alarms in step with the
                                // base bean.
                                for (Alarm alarm : EditTimeAndDateTitleView.this.alarmGroup.alarms) {
                                    ((CalendarAlarm) alarm.alarmBean).setStartTime(
                                            EditTimeAndDateTitleView.this.alarmGroup.getBaseCalendarBean().getStartTime());
                                    ((CalendarAlarm) alarm.alarmBean).setEndTime(
                                            EditTimeAndDateTitleView.this.alarmGroup.getBaseCalendarBean().getEndTime());
                                }
                                // Rebuilds both rows so the new date and time texts are shown.
                                initContent();
                            }
                        });
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }, 150);
        }
    };

    @Override
    void initTitleIcon() {
        ImageView view = (ImageView) getTitleIconView();
        if (view != null) {
            view.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_edit_time));
        }
    }

    @Override
    void initTitleText() {
        TextView view = (TextView) getTitleTextView();
        if (view != null) {
            // The title shows the all-day label, with the text view forced visible and the edit
            // field hidden.
            view.setText(getResources().getString(R.string.edit_all_day));
            view.setTextSize(16);
            getTitleEditView().setVisibility(GONE);
            getTitleTextView().setVisibility(VISIBLE);
        }
    }

    @Override
    void initContent() {
        FrameLayout layout = (FrameLayout) getContentLayout();
        if (layout != null) {
            // Clearing first means that repeated calls, such as the one after each dialog closes,
            // replace the rows instead of stacking new ones.
            layout.removeAllViews();
            View view = inflateRoot();
            layout.addView(view);
            // The width and height are set after addView because the new LinearLayout has no
            // layout params until the FrameLayout gives it defaults on adding.
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        }
    }

    @Override
    void initFuncIcon() {
        FrameLayout layout = (FrameLayout) getFuncIconView();
        if (layout != null) {
            FrameLayout switchBtnLayout = (FrameLayout) inflater.inflate(R.layout.custom_switch_button, null);
            switchButton = (SwitchButton) switchBtnLayout.findViewById(R.id.custom_swichbutton);
            // The switch follows this view's enabled flag, so a disabled view shows the all-day
            // state without letting it change.
            switchButton.setEnabled(this.enabled);
            CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Reads the switch's own state rather than the callback argument; checked
                    // means all-day, which hides both time fields and sets the flag to 1 on the
                    // base bean and every alarm, while unchecked shows them and sets 0.
                    if (switchButton.isChecked()) {
                        if (firstTimeView != null) {
                            firstTimeView.setVisibility(GONE);
                        }
                        if (secondTimeView != null) {
                            secondTimeView.setVisibility(GONE);
                        }
                        // Without a base calendar bean, only the visibility of the time fields
                        // changes.
                        if (alarmGroup.hasBaseCalendarBean()) {
                            alarmGroup.getBaseCalendarBean().setAllDay(1);
                            for (Alarm alarm : alarmGroup.alarms) {
                                ((CalendarAlarm) alarm.alarmBean).setAllDay(1);
                            }
                        }
                    } else {
                        if (firstTimeView != null) {
                            firstTimeView.setVisibility(VISIBLE);
                        }
                        if (secondTimeView != null) {
                            secondTimeView.setVisibility(VISIBLE);
                        }
                        if (alarmGroup.hasBaseCalendarBean()) {
                            alarmGroup.getBaseCalendarBean().setAllDay(0);
                            for (Alarm alarm : alarmGroup.alarms) {
                                ((CalendarAlarm) alarm.alarmBean).setAllDay(0);
                            }
                        }
                    }
                }
            };
            switchButton.setOnCheckedChangeListener(onCheckedChangeListener);
            layout.addView(switchBtnLayout);
        }
    }

    /**
     * Builds a vertical layout from two copies of the same row layout, start first and end second,
     * and fills them from the base calendar bean.
     */
    private View inflateRoot() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);

        View firstRow = inflater.inflate(R.layout.edit_date_time_view, null);
        View secondRow = inflater.inflate(R.layout.edit_date_time_view, null);
        root.addView(firstRow);
        root.addView(secondRow);

        firstDateView = (RippleTextView) firstRow.findViewById(R.id.edit_date);
        firstDateView.getEffect().setColor(DarlingAlarmApp.getInstance().getResources().getColor(R.color.main_button_selected));
        firstTimeView = (RippleTextView) firstRow.findViewById(R.id.edit_time);
        firstTimeView.getEffect().setColor(DarlingAlarmApp.getInstance().getResources().getColor(R.color.main_button_selected));
        secondDateView = (RippleTextView) secondRow.findViewById(R.id.edit_date);
        secondDateView.getEffect().setColor(DarlingAlarmApp.getInstance().getResources().getColor(R.color.main_button_selected));
        secondTimeView = (RippleTextView) secondRow.findViewById(R.id.edit_time);
        secondTimeView.getEffect().setColor(DarlingAlarmApp.getInstance().getResources().getColor(R.color.main_button_selected));

        // Without a base calendar bean, the rows stay blank, get no click listeners and the switch
        // is left as it is.
        if (alarmGroup.hasBaseCalendarBean()) {
            Calendar firstCalendar = Calendar.getInstance();
            firstCalendar.setTimeInMillis(alarmGroup.getBaseCalendarBean().getStartTime());
            long startTime = alarmGroup.getBaseCalendarBean().getStartTime();
            long endTime = alarmGroup.getBaseCalendarBean().getEndTime();
            Calendar secondCalendar = Calendar.getInstance();
            secondCalendar.setTimeInMillis(alarmGroup.getBaseCalendarBean().getEndTime());

            // Dates show the default-locale abbreviated weekday, a comma and the default-style
            // date; times use the hour and minute of each instant in the device's default time
            // zone.
            String firstDateString = DateFormat.getDateInstance().format(new Date(startTime));
            String firstWeekString = new SimpleDateFormat("E", Locale.getDefault()).format(new Date(startTime));
            String secondDateString = DateFormat.getDateInstance().format(new Date(endTime));
            String secondWeekString = new SimpleDateFormat("E", Locale.getDefault()).format(new Date(endTime));

            firstDateView.setText(firstWeekString + "," + firstDateString);
            secondDateView.setText(secondWeekString + "," + secondDateString);

            firstTimeView.setText(AlarmUtils.formatHourMinute(firstCalendar.get(Calendar.HOUR_OF_DAY), firstCalendar.get(Calendar.MINUTE)));
            secondTimeView.setText(AlarmUtils.formatHourMinute(secondCalendar.get(Calendar.HOUR_OF_DAY), secondCalendar.get(Calendar.MINUTE)));

            // Listeners are attached only when enabled, so a disabled view shows the times without
            // opening dialogs.
            if (this.enabled) {
                firstDateView.setOnClickListener(timeClickListener);
                secondDateView.setOnClickListener(timeClickListener);
                firstTimeView.setOnClickListener(timeClickListener);
                secondTimeView.setOnClickListener(timeClickListener);
            }

            // an all-day value of 1 hides the time fields
            if (alarmGroup.getBaseCalendarBean().getAllDay() == 1) {
                firstTimeView.setVisibility(GONE);
                secondTimeView.setVisibility(GONE);
            } else {
                firstTimeView.setVisibility(VISIBLE);
                secondTimeView.setVisibility(VISIBLE);
            }
        }
        root.setEnabled(this.enabled);
        if (alarmGroup.hasBaseCalendarBean()) {
            // Setting the switch from the bean on every rebuild keeps it in line with the all-day
            // flag after each edit.
            switchButton.setChecked(alarmGroup.getBaseCalendarBean().getAllDay() == 1);
        }
        return root;
    }
}
