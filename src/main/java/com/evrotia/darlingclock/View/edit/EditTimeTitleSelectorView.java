/*
 * Shows the first alarm's time from an alarm list as a title row that opens a time-picking dialog,
 * and offers two static dialogs built around EditTimeSelectorView. showTimeDialog edits the alarm
 * at an index of a list. Its selector only records picks; on confirm, the time is checked against
 * the other alarms and written to the chosen alarm, and the title of the last initialized instance
 * is refreshed. showOriginTimeDialog edits a bare hour and minute and hands the result to a
 * TimeSetListener. Both dialogs act on their confirm button 150 ms after the tap, then dismiss
 * themselves unless the duplicate check fails.
 */
package com.evrotia.darlingclock.View.edit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.View.RippleTextView;
import com.evrotia.darlingclock.View.dialog.WarningDialog;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.goclockex.R;

import java.util.List;

public class EditTimeTitleSelectorView extends EditBaseView {
    public EditTimeTitleSelectorView(Context context) {
        super(context);
    }

    public EditTimeTitleSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTimeTitleSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    void initTitleIcon() {
        ImageView view = (ImageView) getTitleIconView();
        if (view != null) {
            view.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_edit_timeset));
        }
        // Records this view in a static field so that showTimeDialog can refresh its title after a
        // confirm; each later instance that runs initTitleIcon replaces it.
        currentInstance = this;
    }

    @Override
    void initTitleText() {
        TextView view = (TextView) getTitleTextView();
        // Only the first alarm's hour and minute appear in the title; with a null or empty list,
        // the title text is left unchanged and no click listener is set.
        if (view != null && alarms != null && alarms.size() > 0) {
            String time = AlarmUtils.formatHourMinute(alarms.get(0).alarmBean.getHourOfDay(), alarms.get(0).alarmBean.getMinute());
            view.setText(time);
            view.setTextSize(16);
            getTitleEditView().setVisibility(GONE);
        }
        if (alarms != null && alarms.size() > 0) {
            setTitleLayoutClickListner(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Alarms of MATCH type open no dialog, so their time can't be changed from
                    // here.
                    if (alarms.get(0).alarmBean.getAlarmType().getTypeValue() != AlarmType.MATCH.getTypeValue()) {
                        EditTimeTitleSelectorView.showTimeDialog(activity, alarmGroup, alarms, 0);
                    }
                }
            });
        }
    }

    @Override
    void initContent() {

    }

    @Override
    void initFuncIcon() {

    }

    /**
     * Static, so it points to the most recently initialized instance, which may not be the one
     * whose alarms were edited.
     */
    private static EditTimeTitleSelectorView currentInstance = null;

    public static Dialog showTimeDialog(final Activity activity, AlarmGroupBean group, final List<Alarm> alarms, final int editIndex) {
        WarningDialog.Builder builder = new WarningDialog.Builder(activity);

        // The selector is bound to the same list, so its initial values come from the alarm at
        // editIndex; turning off base-bean changes afterwards keeps picks out of the alarm until
        // the confirm below.
        final EditTimeSelectorView timeSelector = new EditTimeSelectorView(activity);
        timeSelector.setEditIndex(editIndex);
        timeSelector.bind(activity, group, alarms);
        timeSelector.setmCanChangeBaseBean(false);

        RippleTextView textView = new RippleTextView(activity);
        textView.getEffect().setColor(DarlingAlarmApp.getInstance().getResources().getColor(R.color.main_button_selected));
        textView.setText(activity.getResources().getString(R.string.dialog_timer_ok));
        textView.setTextColor(activity.getResources().getColor(R.color.colorAccent));
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER);
        // The confirm button is added after the selector's own children and fixed at 56 dp tall.
        timeSelector.addView(textView);
        textView.getLayoutParams().height = DrawUtils.dip2px(56);
        textView.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
        textView.setBackgroundColor(0xfff8f8f8);


        builder.setCustomView(timeSelector);
        timeSelector.setPadding(timeSelector.getPaddingLeft(), DrawUtils.dip2px(8), timeSelector.getPaddingRight(), timeSelector.getPaddingBottom());
        final Dialog dialog = builder.create();

        //调整样式

        builder.dialogView.setPadding(0, builder.dialogView.getPaddingTop(), 0, builder.dialogView.getPaddingTop());
        // Fixes the content area's height at 56 dp plus 150 dp and its top margin at 8 dp.
        timeSelector.getContentLayout().getLayoutParams().height = DrawUtils.dip2px(56) + DrawUtils.dip2px(150);
        ((LinearLayout.LayoutParams) timeSelector.getContentLayout().getLayoutParams()).setMargins(0, DrawUtils.dip2px(8), 0, 0);
        timeSelector.getTimeSelector();

        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                DarlingAlarmApp.getInstance().postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int hour = timeSelector.selectedHour;
                        int minute = timeSelector.selectedMinute;
                        // selectedHour and selectedMinute are in 24-hour form; a duplicate keeps
                        // the dialog open with a toast, so the user must pick another time.
                        boolean isDuplicate = hasDuplicateAlarm(alarms, editIndex, hour, minute);
                        if (isDuplicate) {
                            Toast.makeText(activity, activity.getResources().getString(R.string.toast_duplicate_healthy_alarm), Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            // The list is changed only when editIndex is inside it; once the
                            // duplicate check passes, the dialog closes either way.
                            if (alarms != null && alarms.size() > editIndex) {
                                alarms.get(editIndex).alarmBean.setHourOfDay(hour);
                                alarms.get(editIndex).alarmBean.setMinute(minute);
                                if (currentInstance != null) {
                                    currentInstance.initTitleText();
                                }
                            }
                            dialog.dismiss();
                        }
                    }
                }, 150);
            }
        });
        dialog.show();
        return dialog;
    }


    /**
     * Binds the selector with no group and no alarms, so the pickers start from the given hour and
     * minute and only the listener receives the result.
     */
    public static Dialog showOriginTimeDialog(final Activity activity, int hour, int minute, final TimeSetListener listener) {
        WarningDialog.Builder builder = new WarningDialog.Builder(activity);

        final EditTimeSelectorView timeSelector = new EditTimeSelectorView(activity);
        timeSelector.bind(activity, null, null);
        timeSelector.setOriginHour(hour);
        timeSelector.setOriginMinute(minute);
        timeSelector.setmCanChangeBaseBean(false);

        RippleTextView textView = new RippleTextView(activity);
        textView.getEffect().setColor(DarlingAlarmApp.getInstance().getResources().getColor(R.color.main_button_selected));
        textView.setText(activity.getResources().getString(R.string.dialog_timer_ok));
        textView.setTextColor(activity.getResources().getColor(R.color.colorAccent));
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER);
        timeSelector.addView(textView);
        textView.getLayoutParams().height = DrawUtils.dip2px(56);
        textView.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
        textView.setBackgroundColor(0xfff8f8f8);


        builder.setCustomView(timeSelector);
        timeSelector.setPadding(timeSelector.getPaddingLeft(), DrawUtils.dip2px(8), timeSelector.getPaddingRight(), timeSelector.getPaddingBottom());
        final Dialog dialog = builder.create();

        //调整样式

        builder.dialogView.setPadding(0, builder.dialogView.getPaddingTop(), 0, 0);
        timeSelector.getContentLayout().getLayoutParams().height = DrawUtils.dip2px(56) + DrawUtils.dip2px(150);
        ((LinearLayout.LayoutParams) timeSelector.getContentLayout().getLayoutParams()).setMargins(0, 0, 0, 0);


        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                DarlingAlarmApp.getInstance().postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reports the selector's 24-hour hour and minute, then closes the dialog.
                        listener.onTimeSet(timeSelector.selectedHour, timeSelector.selectedMinute);
                        dialog.dismiss();
                    }
                }, 150);
            }
        });
        dialog.show();
        return dialog;
    }

    public interface TimeSetListener {
        public void onTimeSet(int hour, int minute);
    }

    /**
     * Compares only the hour and minute against every alarm except the one at editIndex, e.g.
     * alarms at 07:00 and 08:00, with index 1 set to 07:00, give true; a list with one alarm is
     * never a duplicate.
     */
    private static boolean hasDuplicateAlarm(List<Alarm> alarms, int editIndex, int hour, int minute) {
        if (alarms.size() == 1) {
            return false;
        }
        int index = 0;
        for (Alarm alarm : alarms) {
            if (alarm.alarmBean.getHourOfDay() == hour && alarm.alarmBean.getMinute() == minute && editIndex != index) {
                return true;
            }
            index++;
        }
        return false;
    }
}
