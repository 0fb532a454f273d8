/*
 * Shows the dated alarm's ahead mode as a value text at the end of the title row. A tap on the
 * title opens a single-choice dialog of the advance options. The mode is read from the alarm at
 * editIndex and clamped to the option range. A pick is written to every AheadAlarmBean in the
 * group, and the value text is then refreshed. If the edited bean is not an AheadAlarmBean, the
 * value stays blank and taps do nothing.
 */
package com.evrotia.darlingclock.View.edit;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.View.dialog.WarningDialog;
import com.evrotia.darlingclock.activity.fragment.AlarmEditListStyleFragment;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.darlingclock.bean.AheadAlarmBean;
import com.evrotia.goclockex.R;

import java.util.List;

/**
 * How long before the date a dated alarm (birthday, anniversary, credit card...) reminds. The
 * ahead mode is the index into AlarmEditListStyleFragment.advanceReminderOptions, from "0 min
 * before" to "5 days before"; it is written to every alarm of the group.
 */
public class EditReminderAdvanceView extends EditBaseView {

    /**
     * Stays null until initFuncIcon builds it, and updateAdvance skips the refresh until then.
     */
    private TextView advanceView = null;

    public EditReminderAdvanceView(Context context) {
        super(context);
    }

    public EditReminderAdvanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditReminderAdvanceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    void initTitleIcon() {
        ImageView icon = (ImageView) getTitleIconView();
        if (icon != null) {
            icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit_advance));
        }
    }

    @Override
    void initTitleText() {
        TextView title = (TextView) getTitleTextView();
        if (title != null) {
            title.setText(getResources().getString(R.string.edit_advance_title));
            title.setTextSize(16);
            getTitleEditView().setVisibility(View.GONE);
        }
        setTitleLayoutClickListner(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking hasAheadAlarm here keeps the cast in advanceIndex safe and editIndex
                // within the list.
                if (enabled && hasAheadAlarm()) {
                    showAdvanceDialog();
                }
            }
        });
    }

    /**
     * This row has nothing below its title; the whole setting lives in the title line and its
     * value text.
     */
    @Override
    void initContent() {
    }

    @Override
    void initFuncIcon() {
        FrameLayout layout = (FrameLayout) getFuncIconView();
        if (layout != null) {
            layout.removeAllViews();
            advanceView = new TextView(getContext());
            advanceView.setTextSize(14);
            advanceView.setTextColor(getResources().getColor(R.color.colorAccent));
            advanceView.setMaxWidth(DrawUtils.dip2px(150));
            advanceView.setSingleLine();
            advanceView.setEllipsize(TextUtils.TruncateAt.END);
            // Wraps its text, so a longer value asks for a new layout.
            layout.addView(advanceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            updateAdvance();
        }
    }

    /**
     * Checks both that editIndex is in range and that the bean's type has an ahead mode; every
     * read of the mode goes through this check first.
     */
    private boolean hasAheadAlarm() {
        return alarms != null && alarms.size() > editIndex
                && alarms.get(editIndex).alarmBean instanceof AheadAlarmBean;
    }

    /**
     * The stored mode is clamped into the option list. With six options, for example, a mode of 9
     * shows the last entry (index 5) and a mode of -1 shows the first.
     */
    private int advanceIndex() {
        int mode = ((AheadAlarmBean) alarms.get(editIndex).alarmBean).getAheadReminderMode();
        return Math.max(0, Math.min(mode, AlarmEditListStyleFragment.advanceReminderOptions.size() - 1));
    }

    private void updateAdvance() {
        if (advanceView != null && hasAheadAlarm()) {
            advanceView.setText(AlarmEditListStyleFragment.advanceReminderOptions.get(advanceIndex()));
        }
    }

    private void showAdvanceDialog() {
        List<String> options = AlarmEditListStyleFragment.advanceReminderOptions;
        WarningDialog.Builder builder = new WarningDialog.Builder(activity);
        EditRadioListView content = new EditRadioListView(activity);
        // The current option is preselected by its text, so if two options had the same text, the
        // first of them would be marked.
        content.setItems(options, options.get(advanceIndex()));
        builder.setCustomView(content);
        final Dialog dialog = builder.create();
        content.setOnRadioSelectListener(new EditRadioListView.OnRadioSelectListener() {
            @Override
            public void onSelected(String text, int which) {
                // Beans without an ahead mode are skipped, so a group may mix types without
                // failing on the cast.
                for (Alarm alarm : alarms) {
                    if (alarm.alarmBean instanceof AheadAlarmBean) {
                        ((AheadAlarmBean) alarm.alarmBean).setAheadReminderMode(which);
                    }
                }
                // The value text is refreshed before the dialog closes, so the row already shows
                // the new choice.
                updateAdvance();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
