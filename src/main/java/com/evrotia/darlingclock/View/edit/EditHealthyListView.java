/*
 * Fills the edit row's content area with one 48dp line per entry of the inherited alarms list,
 * after choosing the title icon and text from the type of the first alarm. Each line shows either
 * a calendar reminder's lead-time text or the bean's hour and minute. When the row is enabled, a
 * tap hands the alarm list and the tapped index to a static dialog helper of a sibling title view.
 * Closing that dialog rebuilds every line from the current beans, so the list itself keeps no
 * state between builds.
 */
package com.evrotia.darlingclock.View.edit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.bean.CalendarAlarm;
import com.evrotia.goclockex.R;

import java.util.ArrayList;

/**
 * One line per alarm of the group. For the daily health alarms (drink, eat...) a line is one of
 * the day's times and opens the time dialog; for a calendar event it is one of its reminders and
 * opens the lead-time dialog.
 */
public class EditHealthyListView extends EditBaseView {

    public EditHealthyListView(Context context) {
        super(context);
    }

    public EditHealthyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditHealthyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only the first alarm decides, so a null or empty list counts as a health list, and a mixed
     * list takes its title from the first bean while each line still follows its own bean.
     */
    private boolean isCalendarList() {
        return alarms != null && alarms.size() > 0 && alarms.get(0).alarmBean instanceof CalendarAlarm;
    }

    @Override
    void initTitleIcon() {
        ImageView icon = (ImageView) getTitleIconView();
        if (icon != null) {
            icon.setImageDrawable(getResources().getDrawable(
                    isCalendarList() ? R.drawable.ic_edit_alarm : R.drawable.ic_edit_time));
        }
    }

    @Override
    void initTitleText() {
        TextView title = (TextView) getTitleTextView();
        if (title != null) {
            title.setText(getResources().getString(
                    isCalendarList() ? R.string.edit_calendar_reminders_title : R.string.edit_healthy_times_title));
            title.setTextSize(16);
            title.setVisibility(View.VISIBLE);
            getTitleEditView().setVisibility(View.GONE);
        }
    }

    @Override
    void initContent() {
        FrameLayout content = (FrameLayout) getContentLayout();
        if (content == null) {
            return;
        }
        // Clearing first lets initContent run again after a dialog closes, replacing the lines
        // instead of appending a second set.
        content.removeAllViews();
        // With no alarms the content area stays empty, but the title still shows.
        if (alarms == null) {
            return;
        }
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < alarms.size(); i++) {
            // The loop variable is copied into a final so each click listener keeps its own line's
            // index.
            final int index = i;
            TextView line = new TextView(getContext());
            line.setText(lineText(alarms.get(i).alarmBean));
            line.setTextSize(16);
            // A disabled row gets grey lines with no click listener and no pressed background, so
            // its lines are shown but cannot be tapped.
            line.setTextColor(getResources().getColor(enabled ? R.color.colorAccent : R.color.textColorSecondary));
            line.setGravity(Gravity.CENTER_VERTICAL);
            line.setPadding(DrawUtils.dip2px(56), 0, DrawUtils.dip2px(16), 0);
            if (enabled) {
                line.setBackgroundResource(R.drawable.edit_radio_item_background);
                line.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editLine(index);
                    }
                });
            }
            list.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DrawUtils.dip2px(48)));
        }
        content.addView(list, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    void initFuncIcon() {
    }

    /**
     * Calendar beans show their lead-time text. Any other bean shows its time of day through
     * AlarmUtils.formatHourMinute.
     */
    private String lineText(AlarmBean2 bean) {
        if (bean instanceof CalendarAlarm) {
            return ((CalendarAlarm) bean).getAheadText();
        }
        return AlarmUtils.formatHourMinute(bean.getHourOfDay(), bean.getMinute());
    }

    /**
     * The line is redrawn when its dialog closes, whatever was picked.
     */
    private void editLine(int index) {
        Dialog dialog;
        // The dialog is chosen by the tapped bean's own type, not by isCalendarList, so in a mixed
        // list each line opens the dialog that matches its bean.
        if (alarms.get(index).alarmBean instanceof CalendarAlarm) {
            dialog = EditRepeateTitleView.showReminderDialog(activity, alarmGroup,
                    new ArrayList<String>(EditRepeateTitleView.reminderOptions), alarms, index);
        } else {
            dialog = EditTimeTitleSelectorView.showTimeDialog(activity, alarmGroup, alarms, index);
        }
        // If a helper returns no dialog, no dismiss hook is set and the lines are not redrawn.
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // All lines are rebuilt, not just the tapped one, because the dialog may have
                    // changed any bean in the list.
                    initContent();
                }
            });
        }
    }
}
