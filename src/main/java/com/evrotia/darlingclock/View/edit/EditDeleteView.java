/*
 * Shows a delete row on the alarm edit screen. Tapping it opens a confirmation dialog whose
 * message depends on whether the group has a base calendar bean and on that bean's
 * recurrenceModel.reserved value. Confirming removes the group from AlarmCache, then asks the
 * owning fragment to saveAndExit(false). Opening, confirming and cancelling each send a statistics
 * event with the fragment's snooze-interval text and the next alarm's id and type. The statistics
 * calls read belongFragment directly, so setBelongFragment must be called before the dialog opens.
 */
package com.evrotia.darlingclock.View.edit;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.darlingclock.View.dialog.WarningDialog;
import com.evrotia.darlingclock.activity.fragment.AlarmEditListStyleFragment;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.bean.CalendarAlarm;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.goclockex.R;

/**
 * 用于在闹钟编辑界面展示的删除区
 * */
public class EditDeleteView extends EditBaseView {

    private static EditDeleteView instance = null;

    private TextView titleText = null;

    /**
     * The fragment that owns this row. It supplies the snooze text for statistics and performs the
     * exit after deletion.
     */
    private AlarmEditListStyleFragment belongFragment = null;

    public EditDeleteView(Context context) {
        super(context);
    }

    public EditDeleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditDeleteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBelongFragment(AlarmEditListStyleFragment fragment) {
        belongFragment = fragment;
    }

    @Override
    void initTitleIcon() {
        ImageView icon = (ImageView) getTitleIconView();
        if (icon != null) {
            icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_edit_delete_alarm));
        }
        // Shared static slot; each view that runs initTitleIcon replaces the previous one.
        instance = this;
    }

    @Override
    void initTitleText() {
        TextView title = (TextView) getTitleTextView();
        if (title != null) {
            title.setText(getContext().getResources().getString(R.string.btn_del));
            title.setTextColor(getResources().getColor(R.color.textColorPrimary));
            title.setTextSize(16);
            getTitleEditView().setVisibility(View.GONE);
        }
        // The whole title row acts as the delete button.
        setTitleLayoutClickListner(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showDeleteDialog(getContext());
            }
        });
    }

    @Override
    void initContent() {
    }

    @Override
    void initFuncIcon() {
    }

    public void showDeleteDialog(final Context context) {
        WarningDialog.Builder builder = new WarningDialog.Builder(context);
        Alarm nextAlarm = alarmGroup.getNextAlarm();
        // With no next alarm, the id and type sent with each event are empty strings.
        final String idText = nextAlarm != null ? String.valueOf(nextAlarm.alarmBean.getId()) : "";
        final String typeText = nextAlarm != null ? String.valueOf(nextAlarm.alarmBean
                .getAlarmType().getTypeValue()) : "";
        CalendarAlarm baseBean = alarmGroup.getBaseCalendarBean();
        // Message choice: a base bean with reserved == 1 gets the calendar message, a base bean
        // with any other value gets the simple calendar message, and no base bean gets the generic
        // message.
        builder.setContent(baseBean != null ? (baseBean.recurrenceModel
                .reserved == 1 ? context.getResources().getString(
                R.string.dialog_delete_message_for_calendar) : context.getResources().getString(
                R.string.dialog_delete_message_for_simple_calendar)) : context.getResources()
                .getString(R.string.dialog_delete_message));
        builder.setTitle(context.getString(R.string.dialog_delete_title));
        builder.setOkButton(context.getString(R.string.dialog_delete_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StatisticsReporter.getInstance(context).uploadEventWithExtra("MAIN_DEL_SURE",
                        "", belongFragment.getSnoozeIntervalText(), idText, typeText);

                // The group is removed only if one is bound, but the fragment is still asked to
                // exit.
                if(alarmGroup != null){
                    AlarmCache.getInstance().removeGroup(alarmGroup, getContext());
                }
                dialog.dismiss();
                if (belongFragment != null) {
                    // false is passed through to the fragment's saveAndExit after the dialog
                    // closes.
                    belongFragment.saveAndExit(false);
                }
            }
        });
        builder.setCancelButton(context.getString(R.string.dialog_delete_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StatisticsReporter.getInstance(context).uploadEventWithExtra("MAIN_DEL_CANCEL",
                        "", belongFragment.getSnoozeIntervalText(), idText, typeText);
                dialog.dismiss();
            }
        });
        builder.create().show();

        // The confirm event is sent right after the dialog is shown, before the user answers.
        StatisticsReporter.getInstance(context).uploadEventWithExtra("MAIN_DEL_CONFIRM",
                "", belongFragment.getSnoozeIntervalText(), idText, typeText);
    }
}
