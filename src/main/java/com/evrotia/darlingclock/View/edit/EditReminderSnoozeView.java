/*
 * Edits two snooze values, the interval and the snooze count, and keeps them in step with the
 * beans. The interval appears as a value text beside the title. When mIsShowSnoozeTimes is set and
 * the edited bean is an AlarmBean, a second line below the title shows the count. Both values are
 * read from the alarm at editIndex: the interval through a clamped index, and the count through a
 * lookup in SNOOZE_TIMES. Both dialogs go through showChoiceDialog, which writes the pick to the
 * group and then calls updateSummary. The two value views stay null until their builders run, and
 * updateSummary skips any that are null, so the hooks may run in either order.
 */
package com.evrotia.darlingclock.View.edit;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.View.dialog.WarningDialog;
import com.evrotia.darlingclock.activity.fragment.AlarmEditListStyleFragment;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.darlingclock.bean.AlarmBean;
import com.evrotia.goclockex.R;

import java.util.List;

/**
 * Snooze settings of the alarm: the interval (snooze minutes index 0, 1, 2 for 5, 10, 15 minutes)
 * and, for wake-up alarms, how many times it may be snoozed (3, 5 or without limit, stored as -1).
 * Both are written to every alarm of the group.
 */
public class EditReminderSnoozeView extends EditBaseView {

    /**
     * Snooze counts in the order of AlarmEditListStyleFragment.snoozeTimesOptions.
     */
    private static final int[] SNOOZE_TIMES = {3, 5, -1};

    /**
     * Built by initFuncIcon and shows the interval option text.
     */
    private TextView intervalView = null;
    /**
     * Exists only while the snooze-count line is shown. It is null otherwise.
     */
    private TextView timesView = null;
    /**
     * Off by default, so the count line appears only after setmIsShowSnoozeTimes(true).
     */
    private boolean mIsShowSnoozeTimes = false;

    public EditReminderSnoozeView(Context context) {
        super(context);
    }

    public EditReminderSnoozeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditReminderSnoozeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * May be called after bind; the snooze-times line is added or removed at once.
     */
    public void setmIsShowSnoozeTimes(boolean show) {
        this.mIsShowSnoozeTimes = show;
        // Before alarms are set, only the flag is stored, and a later initContent reads it.
        if (alarms != null) {
            initContent();
        }
    }

    @Override
    void initTitleIcon() {
        ImageView icon = (ImageView) getTitleIconView();
        if (icon != null) {
            icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit_snooze));
        }
    }

    @Override
    void initTitleText() {
        TextView title = (TextView) getTitleTextView();
        if (title != null) {
            title.setText(getResources().getString(R.string.edit_snooze_interval_title));
            title.setTextSize(16);
            getTitleEditView().setVisibility(View.GONE);
        }
        setTitleLayoutClickListner(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The range check keeps intervalIndex from reading past the end of the alarm list.
                if (enabled && alarms != null && alarms.size() > editIndex) {
                    showIntervalDialog();
                }
            }
        });
    }

    @Override
    void initContent() {
        FrameLayout content = (FrameLayout) getContentLayout();
        if (content == null) {
            return;
        }
        content.removeAllViews();
        // Resetting timesView means updateSummary never writes to a view from an earlier build
        // once the line is hidden.
        timesView = null;
        // The line is also left out for beans that are not AlarmBean, because timesIndex casts to
        // AlarmBean to read the count.
        if (!mIsShowSnoozeTimes || alarms == null || alarms.size() <= editIndex
                || !(alarms.get(editIndex).alarmBean instanceof AlarmBean)) {
            return;
        }
        LinearLayout line = new LinearLayout(getContext());
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setGravity(Gravity.CENTER_VERTICAL);
        line.setPadding(DrawUtils.dip2px(56), 0, DrawUtils.dip2px(16), 0);
        line.setBackgroundResource(R.drawable.edit_radio_item_background);

        TextView label = new TextView(getContext());
        label.setText(getResources().getString(R.string.edit_snooze_times_title));
        label.setTextSize(16);
        label.setTextColor(getResources().getColor(R.color.textColorPrimary));
        // Zero width with weight 1 lets the label take all free space, which pushes the count text
        // to the end of the line.
        line.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        timesView = new TextView(getContext());
        timesView.setTextSize(14);
        timesView.setTextColor(getResources().getColor(R.color.colorAccent));
        line.addView(timesView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // The whole line is the touch target. While the row is disabled, taps are ignored.
        line.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enabled) {
                    showTimesDialog();
                }
            }
        });
        content.addView(line, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DrawUtils.dip2px(48)));
        // This fills in the count, and the interval too if its view is already built.
        updateSummary();
    }

    @Override
    void initFuncIcon() {
        FrameLayout layout = (FrameLayout) getFuncIconView();
        if (layout != null) {
            layout.removeAllViews();
            intervalView = new TextView(getContext());
            intervalView.setTextSize(14);
            intervalView.setTextColor(getResources().getColor(R.color.colorAccent));
            intervalView.setMaxWidth(DrawUtils.dip2px(150));
            intervalView.setSingleLine();
            intervalView.setEllipsize(TextUtils.TruncateAt.END);
            // Wraps its text, so a longer value asks for a new layout.
            layout.addView(intervalView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            // Refreshes the interval, and the count too if initContent has already built its line.
            updateSummary();
        }
    }

    private int intervalIndex() {
        // The bean stores an option index rather than minutes. It is clamped, so with three
        // options a stored 7 shows index 2 and a stored -1 shows index 0.
        int index = alarms.get(editIndex).alarmBean.getSnoozeMinutes();
        return Math.max(0, Math.min(index, AlarmEditListStyleFragment.snoozeIntervalOptions.size() - 1));
    }

    /**
     * The stored count is mapped back to its table position, so -1 (no limit) gives index 2. A
     * count not in the table, such as 4, falls back to index 0 and shows the first option.
     */
    private int timesIndex() {
        int times = ((AlarmBean) alarms.get(editIndex).alarmBean).getSnoozeTimes();
        for (int i = 0; i < SNOOZE_TIMES.length; i++) {
            if (SNOOZE_TIMES[i] == times) {
                return i;
            }
        }
        return 0;
    }

    private void updateSummary() {
        // Guards both refreshes, since intervalIndex and timesIndex index into alarms without
        // checking the range.
        if (alarms == null || alarms.size() <= editIndex) {
            return;
        }
        if (intervalView != null) {
            intervalView.setText(AlarmEditListStyleFragment.snoozeIntervalOptions.get(intervalIndex()));
        }
        if (timesView != null) {
            // trim drops surrounding spaces from the option text before it is shown in the compact
            // value view.
            timesView.setText(AlarmEditListStyleFragment.snoozeTimesOptions.get(timesIndex()).trim());
        }
    }

    private void showIntervalDialog() {
        List<String> options = AlarmEditListStyleFragment.snoozeIntervalOptions;
        showChoiceDialog(options, options.get(intervalIndex()), new EditRadioListView.OnRadioSelectListener() {
            @Override
            public void onSelected(String content, int which) {
                // The picked index is stored as it is, which matches how intervalIndex reads it
                // back.
                for (Alarm alarm : alarms) {
                    alarm.alarmBean.setSnoozeMinutes(which);
                }
            }
        });
    }

    private void showTimesDialog() {
        List<String> options = AlarmEditListStyleFragment.snoozeTimesOptions;
        showChoiceDialog(options, options.get(timesIndex()), new EditRadioListView.OnRadioSelectListener() {
            @Override
            public void onSelected(String content, int which) {
                // The picked index is mapped through SNOOZE_TIMES, so the third option stores -1.
                // The option list must not be longer than the table.
                for (Alarm alarm : alarms) {
                    if (alarm.alarmBean instanceof AlarmBean) {
                        ((AlarmBean) alarm.alarmBean).setSnoozeTimes(SNOOZE_TIMES[which]);
                    }
                }
            }
        });
    }

    /**
     * The choice is applied, the summaries refreshed, and the dialog closed.
     */
    private void showChoiceDialog(List<String> options, String selected, final EditRadioListView.OnRadioSelectListener apply) {
        // Each dialog gets a fresh radio list built from the current options and selection.
        WarningDialog.Builder builder = new WarningDialog.Builder(activity);
        EditRadioListView content = new EditRadioListView(activity);
        content.setItems(options, selected);
        builder.setCustomView(content);
        final Dialog dialog = builder.create();
        content.setOnRadioSelectListener(new EditRadioListView.OnRadioSelectListener() {
            @Override
            public void onSelected(String text, int which) {
                // The pick is written to the beans before updateSummary runs, so the summary reads
                // the new value.
                apply.onSelected(text, which);
                updateSummary();
                dialog.dismiss();
            }
        });
        // The dialog stays open until a row is picked; a pick applies the value, refreshes the
        // summaries and then dismisses it.
        dialog.show();
    }
}
