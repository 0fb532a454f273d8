/*
 * Edits an alarm's label in the title row and, for some alarm types, a free-text remark in the
 * content area, writing each change straight into the alarm beans. Both initTitleText and
 * initContent pick the bean to edit: the group's base calendar bean if there is one, otherwise the
 * first alarm's bean. A single TextWatcher listens to both the title and the remark fields, so a
 * change in either one runs the full label and remark sync. contentVisible and isAddAlarmEdit are
 * read by the init methods, so they must be set before those run.
 */
package com.evrotia.darlingclock.View.edit;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.AnimationUtils2;
import com.evrotia.darlingclock.View.RippleImageView;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.darlingclock.bean.CalendarAlarm;
import com.evrotia.darlingclock.bean.TimeAlarm;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.goclockex.R;

public class EditCustomRemarkView extends EditBaseView {

    /**
     * Static, so it is shared by every instance and lasts across edit screens. It holds the last
     * label text written to the alarms.
     */
    private static String lastLabel = "";

    /**
     * Same idea as lastLabel, but for the remark text.
     */
    private static String lastRemark = "";

    EditText titleEdit = null;

    View functionIcon = null;

    EditText remarkEdit = null;

    private AlarmBean2 alarmBean = null;

    /**
     * When false, the remark field is never inflated, so the watcher checks this flag before
     * touching remarkEdit.
     */
    boolean contentVisible = true;

    boolean isAddAlarmEdit = false;

    public EditCustomRemarkView(Context context) {
        super(context);
    }

    public EditCustomRemarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditCustomRemarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void removeContentMargins() {
        ((LinearLayout.LayoutParams) getContentLayout().getLayoutParams()).setMargins(0, 0, 0, 0);
    }

    public void setContentVisibility(boolean visible) {
        contentVisible = visible;
    }

    public void setIconVisibility(int visibility) {
        getTitleIconView().setVisibility(visibility);
        // Without the icon, the title field's margins are zeroed so it starts at the row's edge.
        if (visibility == View.GONE) {
            ((RelativeLayout.LayoutParams) getTitleEditView().getLayoutParams()).setMargins(0, 0,
                    0, 0);
        }
    }

    @Override
    void initTitleIcon() {
        ImageView icon = (ImageView) getTitleIconView();
        if (icon != null) {
            // The date icon is used only when the base bean's type maps to the CalendarAlarm
            // class. All other cases, including no base bean, get the alarm icon.
            if (alarmGroup.hasBaseCalendarBean()
                    && alarmGroup.getBaseCalendarBean().getAlarmType().getBeanClassName().equals(CalendarAlarm.class.getName())) {
                icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_edit_date));
            } else {
                icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_edit_alarm));
            }
        }
    }

    @Override
    void initTitleText() {
        titleEdit = (EditText) getTitleEditView();
        functionIcon = (ImageView) getEditTextFunctionIcon();
        if (titleEdit != null) {
            // Same bean choice as initContent: the base calendar bean first, then the first alarm.
            if (alarmGroup.hasBaseCalendarBean()) {
                alarmBean = alarmGroup.getBaseCalendarBean();
            } else if (alarms != null && alarms.size() > 0) {
                alarmBean = alarms.get(0).alarmBean;
            }
            if (alarmBean != null) {
                String title = alarmBean.getLabel();
                String hint = getContext().getResources().getString(AlarmType
                        .produceAlarmType(alarmBean.getAlarmType().getTypeValue()).getEditTile());
                // For switch and open-app alarms, a label still equal to the type's default edit
                // title is replaced by a more specific string. That string also becomes the hint.
                if (alarmBean.getAlarmType() == AlarmType.FUNC_SWITH) {
                    if (title.equals(hint)) {
                        title = getContext().getString(R.string.alarm_time_switch);
                        alarmBean.setLabel(title);
                    }
                    hint = getContext().getString(R.string.alarm_time_switch);
                } else if (alarmBean.getAlarmType() == AlarmType.OPEN_APP) {
                    if (title.equals(hint)) {
                        title = getContext().getString(R.string.alarm_time_app);
                        alarmBean.setLabel(title);
                    }
                    hint = getContext().getString(R.string.alarm_time_app);
                }
                // Captured here so the focus listener reports the label as it was when the view
                // was set up, not the edited text.
                final String originalLabel = title;
                final int typeValue = alarmBean.getAlarmType().getTypeValue();

                // While adding an alarm, the cursor and clear icon stay hidden until the
                // field is tapped.
                if (isAddAlarmEdit && titleEdit != null && functionIcon != null) {
                    titleEdit.setCursorVisible(false);
                    functionIcon.setVisibility(View.INVISIBLE);
                    AnimationUtils2.hideView(functionIcon, 0, 0);
                    titleEdit.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            titleEdit.setCursorVisible(true);
                            functionIcon.setVisibility(View.VISIBLE);
                            AnimationUtils2.showView(functionIcon, 0, 0);
                        }
                    });
                }

                titleEdit.setText(title);
                titleEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                titleEdit.addTextChangedListener(textWatcher);
                titleEdit.setHint(hint);
                titleEdit.setHintTextColor(
                        getResources().getColor(R.color.textColorSecondary));
                titleEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            // Sent each time the field gains focus, with the original label and
                            // the alarm's type value.
                            StatisticsReporter.getInstance(getContext()).uploadEventWithExtra(
                                    "alr_click_edit_name",
                                    originalLabel, "2", "", String.valueOf(typeValue));
                            updateFunctionIconVisibility();
                        }
                    }

                });
                // When enabled, the cursor is moved to the end of the text.
                titleEdit.setEnabled(enabled);
                if (enabled)
                    titleEdit.setSelection(titleEdit.getText().toString().length()); // 将光标移至文本框末尾
            }
        }
        // Fetched again so the clear button is wired even when titleEdit is null.
        functionIcon = (ImageView) getEditTextFunctionIcon();
        if (functionIcon != null) {
            functionIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the bean label first. setText("") then fires the watcher, which
                    // writes the empty label to the alarms and hides this icon.
                    alarmBean.setLabel("");
                    titleEdit.setText("");
                    StatisticsReporter.getInstance(DarlingAlarmApp.getInstance()).uploadEvent("c000_input_cancel", "", "");
                }
            });
            ((RippleImageView) functionIcon).getEffect().setColor(Color.GRAY);
            // With no remark area below, the icon gets a 14 dp right margin.
            if (!contentVisible)
                ((RelativeLayout.LayoutParams) functionIcon.getLayoutParams()).setMargins(0, 0,
                        DrawUtils.dip2px(14), 0);
        }
    }

    @SuppressWarnings("FieldCanBeLocal")
    TextWatcher textWatcher = new TextWatcher() {

        // A label longer than this is reverted to the bean's current label.
        final int maxLabelLength = 999;

        // A text length is an int, so the remark has no practical length limit.
        final int maxRemarkLength = Integer.MAX_VALUE;

        @Override
        public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {

        }

        @Override
        public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
            // Adjust the titled label.
            if (titleEdit.getText().length() > maxLabelLength) {
                titleEdit.setText(alarmBean.getLabel());
            } else if (!titleEdit.getText().toString().equals(lastLabel)) {
                setAlarmLabel(titleEdit.getText().toString());
                lastLabel = titleEdit.getText().toString();
            } else if (!titleEdit.getText().toString().equals(alarmBean.getLabel())) {
                titleEdit.setText(alarmBean.getLabel());
            }

            // Adjust the remark.
            if (contentVisible && (alarmBean.getAlarmType().getTypeValue() == AlarmType.CUSTOM
                    .getTypeValue() || alarmBean.getAlarmType().getTypeValue() == AlarmType.CALENDAR
                    .getTypeValue() || alarmBean.getAlarmType().getTypeValue() == AlarmType.MEDICIEN
                    .getTypeValue())) {
                if (remarkEdit.getText().length() > maxRemarkLength) {
                    remarkEdit.setText(alarmBean.getDescription());
                } else if (!remarkEdit.getText().toString().equals(lastRemark)) {
                    alarmBean.setDescription(remarkEdit.getText().toString());
                    lastRemark = remarkEdit.getText().toString();
                } else if (!remarkEdit.getText().toString().equals(alarmBean.getDescription())) {
                    remarkEdit.setText(alarmBean.getDescription());
                }
            }
            // The label is then written to the bean unconditionally. For types backed by
            // TimeAlarm, it is also copied to every alarm in the list.
            if (alarmBean != null) {
                alarmBean.setLabel(titleEdit.getText().toString());
                if (alarmBean.getAlarmType().getBeanClassName().equals(TimeAlarm.class.getName())) {
                    for (Alarm alarm : alarms) {
                        alarm.alarmBean.setLabel(titleEdit.getText().toString());
                    }
                    // For medicine alarms, the remark is copied to every alarm in the whole group,
                    // not just to the alarms list.
                    if (contentVisible && alarmBean.getAlarmType().getTypeValue() == AlarmType.MEDICIEN
                            .getTypeValue()) {
                        for (Alarm alarm : alarmGroup.alarms)
                            alarm.alarmBean.setDescription(remarkEdit.getText().toString());
                    }
                }
                if (contentVisible && (alarmBean.getAlarmType().getTypeValue() == AlarmType.CUSTOM
                        .getTypeValue() || alarmBean.getAlarmType().getTypeValue() == AlarmType
                        .CALENDAR.getTypeValue())) { // 自定义类型的闹钟需要同时保存label与remark
                    alarmBean.setDescription(remarkEdit.getText().toString());
                    // Label and remark go to every alarm in the group, so all of them match the
                    // edited bean.
                    for (Alarm alarm : alarmGroup.alarms) {
                        alarm.alarmBean.setLabel(alarmBean.getLabel());
                        alarm.alarmBean.setDescription(alarmBean.getDescription());
                    }
                }
                // The clear icon is shown or hidden after every change, following whether the
                // label is empty.
                updateFunctionIconVisibility();
            }
        }

        @Override
        public void afterTextChanged(Editable p1) {

        }
    };

    @Override
    void initContent() {
        if (!contentVisible) {
            getContentLayout().setVisibility(View.GONE);
            return;
        } else {
            // With no alarms and no base calendar bean, there is nothing to describe, so the area
            // is hidden.
            if (alarms == null || alarms.size() <= 0) {
                if (!alarmGroup.hasBaseCalendarBean()) {
                    getContentLayout().setVisibility(View.GONE);
                    return;
                }
            }
            // The bean choice for the remark is the base calendar bean, else the first alarm if it
            // is CUSTOM or MEDICIEN. Any other type hides the area.
            if (alarmGroup.hasBaseCalendarBean()) {
                alarmBean = alarmGroup.getBaseCalendarBean();
            } else if (alarms != null && alarms.size() > 0 && alarms.get(0).alarmBean
                    .getAlarmType().getTypeValue() == AlarmType.CUSTOM.getTypeValue()) {
                alarmBean = alarms.get(0).alarmBean;
            } else if (alarms != null && alarms.size() > 0 && alarms.get(0).alarmBean
                    .getAlarmType().getTypeValue() == AlarmType.MEDICIEN.getTypeValue()) {
                alarmBean = alarms.get(0).alarmBean;
            } else {
                getContentLayout().setVisibility(View.GONE);
            }
            if (alarmBean != null) {
                // Inflated without a parent, then added to the content layout, which must be a
                // FrameLayout for the cast to hold.
                View child = inflater.inflate(R.layout.edit_custom_reminder, null);
                remarkEdit = (EditText) child.findViewById(R.id.edit_custom_reminder);
                View remarkBottomLine = child.findViewById(R.id.edit_content_bottom_line);
                remarkEdit.setText(alarmBean.getDescription());
                // Shares the title's watcher, so typing a remark also runs the label sync.
                remarkEdit.addTextChangedListener(textWatcher);
                ((FrameLayout) getContentLayout()).addView(child);
                remarkEdit.setEnabled(enabled);
                // The underline is shown only while the remark can be edited.
                remarkBottomLine.setVisibility(enabled ? VISIBLE : GONE);
                if (enabled) {
                    if (alarmBean.getAlarmType().getTypeValue() == AlarmType.MEDICIEN
                            .getTypeValue()) {
                        remarkEdit.setHint(getContext().getString(R.string.alarm_medicine_hint));
                    } else {
                        remarkEdit.setHint(getResources().getString(
                                R.string.edit_custom_describe_describe));
                    }
                    remarkEdit.setHintTextColor(0xffbababa);
                } else if (!enabled && alarmBean.getDescription().equals("")) {
                    getContentLayout().setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    void initFuncIcon() {
        // This row has no function icon.
        View func = getFuncIconView();
        if (func != null) {
            func.setVisibility(View.GONE);
        }
    }

    private void setAlarmLabel(String string) {
        // Null or empty lists are skipped. Otherwise every alarm gets the same label.
        if (alarms == null || alarms.isEmpty()) {
            return;
        }
        for (Alarm a : alarms) {
            a.alarmBean.setLabel(string);
        }
    }

    /**
     * Animates only when the state changes: the icon is hidden for an empty label unless already
     * GONE, and shown for a non-empty label only when it is GONE. INVISIBLE counts as not GONE.
     */
    private void updateFunctionIconVisibility() {
        if (titleEdit.getText().toString().equals("") && functionIcon
                .getVisibility() != View.GONE) {
            AnimationUtils2.hideView(functionIcon, 0, 0);
        } else if (!titleEdit.getText().toString().equals("") && functionIcon.getVisibility() ==
                View.GONE) {
            AnimationUtils2.showView(functionIcon, 0, 0);
        }
    }

    /**
     * Read by initTitleText, so it must be set before that runs.
     */
    public void setIsAddAlarmEdit(boolean isAddAlarmEdit) {
        this.isAddAlarmEdit = isAddAlarmEdit;
    }
}
