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
import com.evrotia.goclockex.R;

import java.util.List;

/**
 * How the alarm reminds: remind mode 0 opens the full screen page, 1 shows a notification. The
 * choice is written to every alarm of the group.
 */
public class EditNotificationSettingView extends EditBaseView {

    /**
     * Latest state asked for by setEditableWidthWaiting; a row built later takes it too.
     */
    private static boolean editable = true;
    /**
     * This is the row currently built. It is set in initTitleIcon and cleared on detach, so
     * setEditableWidthWaiting reaches at most one row.
     */
    private static EditNotificationSettingView instance = null;

    private TextView modeView = null;

    public EditNotificationSettingView(Context context) {
        super(context);
    }

    public EditNotificationSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditNotificationSettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Locks or unlocks the row, now if it is shown and otherwise once it is built (the automatic
     * switch row is set up before this one).
     */
    public static void setEditableWidthWaiting(boolean isEditable) {
        // Stored first, so a row built later picks it up in initTitleText.
        editable = isEditable;
        if (instance != null) {
            instance.applyEditable();
        }
    }

    @Override
    void initTitleIcon() {
        ImageView icon = (ImageView) getTitleIconView();
        if (icon != null) {
            icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit_notification));
        }
        // Registered here, before initTitleText applies the stored lock.
        instance = this;
    }

    @Override
    void initTitleText() {
        TextView title = (TextView) getTitleTextView();
        if (title != null) {
            title.setText(getResources().getString(R.string.edit_reminder_mode_title));
            title.setTextSize(16);
            getTitleEditView().setVisibility(View.GONE);
        }
        setTitleLayoutClickListner(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A locked row stays visible but ignores taps. The size check keeps editIndex
                // inside the list.
                if (enabled && editable && alarms != null && alarms.size() > editIndex) {
                    showModeDialog();
                }
            }
        });
        // Applies a lock that was asked for before this row existed.
        applyEditable();
    }

    @Override
    void initContent() {
    }

    @Override
    void initFuncIcon() {
        FrameLayout layout = (FrameLayout) getFuncIconView();
        if (layout != null) {
            layout.removeAllViews();
            modeView = new TextView(getContext());
            modeView.setTextSize(14);
            modeView.setTextColor(getResources().getColor(R.color.colorAccent));
            modeView.setMaxWidth(DrawUtils.dip2px(150));
            modeView.setSingleLine();
            modeView.setEllipsize(TextUtils.TruncateAt.END);
            // Wraps its text, so a longer value asks for a new layout.
            layout.addView(modeView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            updateMode();
        }
    }

    private void updateMode() {
        if (modeView != null && alarms != null && alarms.size() > editIndex) {
            // reminderTypeOptions needs at least two entries: index 0 for full screen and 1 for
            // the notification.
            modeView.setText(AlarmEditListStyleFragment.reminderTypeOptions.get(modeIndex()));
        }
    }

    /**
     * Mode 1 is the notification; every other mode shows a page, listed as full screen.
     */
    private int modeIndex() {
        // For example, a stored mode of 2 shows as full screen.
        return alarms.get(editIndex).alarmBean.getRemindMode() == 1 ? 1 : 0;
    }

    private void applyEditable() {
        if (getTitleLayout() != null) {
            // A locked row is dimmed to 40% alpha rather than hidden.
            getTitleLayout().setAlpha(editable ? 1f : 0.4f);
        }
    }

    private void showModeDialog() {
        List<String> options = AlarmEditListStyleFragment.reminderTypeOptions;
        WarningDialog.Builder builder = new WarningDialog.Builder(activity);
        EditRadioListView content = new EditRadioListView(activity);
        content.setItems(options, options.get(modeIndex()));
        builder.setCustomView(content);
        final Dialog dialog = builder.create();
        content.setOnRadioSelectListener(new EditRadioListView.OnRadioSelectListener() {
            @Override
            public void onSelected(String text, int which) {
                for (Alarm alarm : alarms) {
                    // The row index is stored as the remind mode as it is, so the option order
                    // must match modes 0 and 1. Every alarm of the group gets it, not just the one
                    // at editIndex.
                    alarm.alarmBean.setRemindMode(which);
                }
                updateMode();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the registered row clears the shared state. An older row detaching after a newer
        // one was built leaves it alone.
        if (instance == this) {
            instance = null;
            // The lock belongs to the alarm being edited; the next editor starts unlocked.
            editable = true;
        }
    }
}
