/*
 * Shows the first alarm's date as a title row on the alarm edit screen, and opens a date picker
 * when the row is tapped, except for alarms of MATCH type. Two static helpers build that picker as
 * a WarningDialog around an EditCalendarSelectorView with an OK button added below it.
 * showDateDialog hands the picked year, month and day to a listener. showCalendarDialog writes
 * them into one alarm's bean and then redraws the title of the view saved in the static instance
 * field. That field is set in initTitleIcon, so the redraw reaches whichever view last ran it, and
 * nothing is redrawn if none has.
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

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.View.RippleTextView;
import com.evrotia.darlingclock.View.dialog.WarningDialog;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.goclockex.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class EditCalendarTitleSelectorView extends EditBaseView {

    /**
     * One shared slot for every instance, so a newer view replaces an older one;
     * showCalendarDialog uses it to refresh the title after a date is written.
     */
    private static EditCalendarTitleSelectorView instance = null;

    public EditCalendarTitleSelectorView(Context context) {
        super(context);
    }

    public EditCalendarTitleSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditCalendarTitleSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    void initTitleIcon() {
        // Saved here so the static dialog callback can call initTitleText on this view.
        instance = this;
        ImageView icon = (ImageView) getTitleIconView();
        if (icon != null) {
            icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_edit_date));
        }
    }

    @Override
    void initTitleText() {
        TextView title = (TextView) getTitleTextView();
        if (title != null && alarms != null && alarms.size() > 0) {
            // The date comes from the first alarm's calendar and is formatted in the default
            // locale's date style.
            title.setText(DateFormat.getDateInstance().format(new Date(
                    alarms.get(0).alarmBean.getCalendar().getTimeInMillis())));
            title.setTextSize(16);
            // The date is picked from a dialog rather than typed, so the editable title field is
            // hidden.
            getTitleEditView().setVisibility(View.GONE);
        }
        // With no alarms there is no date to change, so no click handler is attached and taps do
        // nothing.
        if (alarms == null || alarms.size() <= 0) {
            return;
        }
        setTitleLayoutClickListner(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are ignored for alarms of MATCH type, so their date cannot be changed here.
                if (alarms.get(0).alarmBean.getAlarmType().getTypeValue() == AlarmType.MATCH
                        .getTypeValue()) {
                    return;
                }
                // The dialog opens 150 ms after the tap, on the main thread, and it always edits
                // the first alarm (index 0).
                DarlingAlarmApp.getInstance().postToMainThreadDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showCalendarDialog(activity, alarmGroup, alarms, 0);
                    }
                }, 150);
            }
        });
    }

    @Override
    void initContent() {
    }

    @Override
    void initFuncIcon() {
    }

    public interface OnDateSelectedListener {
        public void onDateSelected(int year, int month, int day);
    }

    /**
     * Builds a date picker that is not bound to any alarm (null group and list), preset to the
     * given date. On OK, after 150 ms, it passes the selector's current year, month and day to the
     * listener and then dismisses. The listener must not be null. The returned dialog is already
     * showing.
     */
    public static Dialog showDateDialog(Activity activity, int year, int month, int day,
            final OnDateSelectedListener listener) {
        WarningDialog.Builder builder = new WarningDialog.Builder(activity);
        final EditCalendarSelectorView selector = new EditCalendarSelectorView(activity);
        selector.bind(activity, null, null);
        selector.setDate(year, month, day);
        RippleTextView okButton = new RippleTextView(activity);
        okButton.getEffect().setColor(
                DarlingAlarmApp.getInstance().getResources().getColor(R.color.main_button_selected));
        okButton.setText(activity.getResources().getString(R.string.dialog_timer_ok));
        okButton.setTextColor(activity.getResources().getColor(R.color.colorAccent));
        okButton.setTextSize(16);
        okButton.setGravity(Gravity.CENTER);
        selector.addView(okButton);
        // A view's layout params exist only after addView, so the button is sized after it is
        // added.
        okButton.getLayoutParams().height = DrawUtils.dip2px(56);
        okButton.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        okButton.setBackgroundColor(0xfff8f8f8);
        builder.setCustomView(selector);
        final Dialog dialog = builder.create();
        // Left, right and bottom padding are cleared so the selector and button span the dialog's
        // width; the top padding is kept.
        builder.dialogView.setPadding(0, builder.dialogView.getPaddingTop(), 0, 0);
        // Each dp value is converted separately, so the height is the pixel size of 56 dp plus
        // that of 150 dp.
        selector.getContentLayout().getLayoutParams().height = DrawUtils.dip2px(56)
                + DrawUtils.dip2px(150);
        ((LinearLayout.LayoutParams) selector.getContentLayout().getLayoutParams()).setMargins(
                DrawUtils.dip2px(8), DrawUtils.dip2px(12), DrawUtils.dip2px(8),
                DrawUtils.dip2px(0));
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DarlingAlarmApp.getInstance().postToMainThreadDelayed(new Runnable() {

                    @Override
                    public void run() {
                        LogUtils2.log("MyLog", String.format("传回 = Year = %d, Month = %d, day = %d",
                                selector.selectedYear, selector.selectedMonth, selector.selectedDay));
                        // The values are read when the delayed task runs, not at the moment of the
                        // tap.
                        listener.onDateSelected(selector.selectedYear, selector.selectedMonth,
                                selector.selectedDay);
                        dialog.dismiss();
                    }
                }, 150);
            }
        });

        dialog.show();
        return dialog;
    }

    /**
     * Same dialog as showDateDialog, but bound to the group and alarms, with
     * setmCanChangeBaseBaen(false). OK writes the picked date into alarms.get(index). For example,
     * with one alarm, index 0 is updated, while index 1 fails the bounds check and the dialog only
     * closes.
     */
    public static Dialog showCalendarDialog(Activity activity, AlarmGroupBean alarmGroup,
            final List<Alarm> alarms, final int index) {
        WarningDialog.Builder builder = new WarningDialog.Builder(activity);
        final EditCalendarSelectorView selector = new EditCalendarSelectorView(activity);
        selector.setmCanChangeBaseBaen(false);
        selector.bind(activity, alarmGroup, alarms);
        RippleTextView okButton = new RippleTextView(activity);
        okButton.getEffect().setColor(
                DarlingAlarmApp.getInstance().getResources().getColor(R.color.main_button_selected));
        okButton.setText(activity.getResources().getString(R.string.dialog_timer_ok));
        okButton.setTextColor(activity.getResources().getColor(R.color.colorAccent));
        okButton.setTextSize(16);
        okButton.setGravity(Gravity.CENTER);
        selector.addView(okButton);
        okButton.getLayoutParams().height = DrawUtils.dip2px(56);
        okButton.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        okButton.setBackgroundColor(0xfff8f8f8);
        builder.setCustomView(selector);
        // Only the top padding changes, to 8 dp; the other sides keep their current values.
        selector.setPadding(selector.getPaddingLeft(), DrawUtils.dip2px(8),
                selector.getPaddingRight(), selector.getPaddingBottom());
        final Dialog dialog = builder.create();
        builder.dialogView.setPadding(0, builder.dialogView.getPaddingTop(), 0, 0);
        selector.getContentLayout().getLayoutParams().height = DrawUtils.dip2px(56)
                + DrawUtils.dip2px(150);
        ((LinearLayout.LayoutParams) selector.getContentLayout().getLayoutParams()).setMargins(0,
                0, 0, 0);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DarlingAlarmApp.getInstance().postToMainThreadDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (alarms != null && alarms.size() > index) {
                            // Year, month and day are set separately on the bean, so the alarm's
                            // time of day is not touched here.
                            alarms.get(index).alarmBean.setYear(selector.selectedYear);
                            alarms.get(index).alarmBean.setMonth(selector.selectedMonth);
                            alarms.get(index).alarmBean.setDayOfMonth(selector.selectedDay);
                            // Redraws the title so it shows the new date. If no view has set
                            // instance, the bean still changes.
                            if (instance != null) {
                                instance.initTitleText();
                            }
                        }
                        dialog.dismiss();
                    }
                }, 150);
            }
        });
        dialog.show();
        return dialog;
    }
}
