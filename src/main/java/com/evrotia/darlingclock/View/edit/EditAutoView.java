/*
 * An edit row with a switch that toggles an automatic mode stored inside the edited alarm's
 * profile string. Turning the switch on rewrites a type 1 profile to 11 and a type 2 profile to
 * 12, and turning it off reverses that. Each toggle also tells EditNotificationSettingView whether
 * its setting may be edited. A static instance lets other code grey out or restore the switch
 * through setEditble; it is set during bind and cleared on detach. The alarms and editIndex must
 * be valid before bind, because initFuncIcon reads the profile.
 */
package com.evrotia.darlingclock.View.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.View.switchButton.SwitchButton;
import com.evrotia.darlingclock.bean.AheadAlarmBean;
import com.evrotia.goclockex.R;

public class EditAutoView extends EditBaseView {

    /**
     * 提供静态实例，供控制自动按钮状态逻辑访问
     */
    private static EditAutoView instance = null;

    private TextView titleText = null;

    private SwitchButton switchButton = null;

    public EditAutoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditAutoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditAutoView(Context context) {
        super(context);
    }

    /**
     * EditBaseView.initAll calls this hook before initFuncIcon, so the static instance is already
     * set when initFuncIcon calls setEditble.
     */
    @Override
    void initTitleIcon() {
        ImageView titleIcon = (ImageView) getTitleIconView();
        if (titleIcon != null) {
            titleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit_auto));
        }
        // 赋静态实例
        instance = this;
    }

    /**
     * The title is set only when there is at least one alarm, and the title edit field is hidden
     * so the plain label shows instead.
     */
    @Override
    void initTitleText() {
        TextView titleText = (TextView) getTitleTextView();
        if (titleText != null) {
            if (alarms != null && alarms.size() > 0) {
                titleText.setText(getResources().getString(R.string.alarm_auto));
                titleText.setTextColor(getResources().getColor(R.color.textColorPrimary));
                titleText.setTextSize(16);
                titleText.setVisibility(View.VISIBLE);
                getTitleEditView().setVisibility(View.GONE);
            }
        }
    }

    /**
     * 重写, 该控件无内容
     */
    @Override
    void initContent() {
    }

    @Override
    void initFuncIcon() {
        FrameLayout funcIconLayout = (FrameLayout) getFuncIconView();
        if (funcIconLayout != null) {
            FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.custom_switch_button,
                    null);
            switchButton = (SwitchButton) layout.findViewById(R.id.custom_swichbutton);
            String profile = ((AheadAlarmBean) alarms.get(editIndex).alarmBean).getProfile();
            int profileType = AlarmUtils.getProfileType(profile);
            // Profile types 11 and 12 start with the switch on and lock the notification setting;
            // any other type starts with it off and unlocked.
            if (profileType == 11 || profileType == 12) {
                switchButton.setChecked(true);
                // 档位不可编辑
                EditNotificationSettingView.setEditableWidthWaiting(false);
            } else {
                switchButton.setChecked(false);
                // 档位可编辑
                EditNotificationSettingView.setEditableWidthWaiting(true);
            }
            // For types 1 and 11, a profile containing "flightMode" greys out the switch through
            // setEditble(false), which also unchecks it.
            if (profileType == 1 || profileType == 11) { // 档位是的情景模式
                // 如果是景模式是飞行模式，自动按钮变灰，否则正常
                if (profile.contains("flightMode")) {
                    setEditble(false);
                } else {
                    setEditble(true);
                }
            }
            // The listener is attached after the initial setChecked calls, so setting up the
            // switch does not rewrite the profile.
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean arg1) {
                    if (switchButton.isChecked()) {
                        // 档位不可编辑
                        EditNotificationSettingView.setEditableWidthWaiting(false);
                        String profile = ((AheadAlarmBean) alarms.get(editIndex).alarmBean)
                                .getProfile();
                        int profileType = AlarmUtils.getProfileType(profile);
                        // Example: a profile starting with "1##" becomes "11##"; String.replace
                        // changes every match in the string. Profiles of any other type are
                        // written back unchanged.
                        if (profileType == 1) {
                            profile = profile.replace("1##", "11##");
                        } else if (profileType == 2) {
                            profile = profile.replace("2##", "12##");
                        }
                        ((AheadAlarmBean) alarms.get(editIndex).alarmBean).setProfile(profile);
                        Toast.makeText(getContext(),
                                getResources().getString(R.string.toast_auto_func),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // 档位可编辑
                        EditNotificationSettingView.setEditableWidthWaiting(true);
                        String profile = ((AheadAlarmBean) alarms.get(editIndex).alarmBean)
                                .getProfile();
                        int profileType = AlarmUtils.getProfileType(profile);
                        // Reverses the rewrite made when switching on: 11 goes back to 1 and 12 to
                        // 2, and other types are stored unchanged.
                        if (profileType == 11) {
                            profile = profile.replace("11##", "1##");
                        } else if (profileType == 12) {
                            profile = profile.replace("12##", "2##");
                        }
                        ((AheadAlarmBean) alarms.get(editIndex).alarmBean).setProfile(profile);
                    }
                }
            });
            funcIconLayout.addView(layout);
        }
    }

    /**
     * Acts on the most recently bound view that is still attached, and does nothing when there is
     * none. Disabling unchecks the switch, makes it unclickable and turns a tap on the title into
     * a toast. Enabling makes the switch clickable again and removes the title listener.
     */
    public static void setEditble(boolean enble) {
        if (instance != null) {
            if (!enble) {// 设置为不可编辑状态
                ((TextView) instance.getTitleTextView()).setText(DarlingAlarmApp.getInstance()
                        .getResources().getString(R.string.alarm_auto));

                ((TextView) instance.getTitleTextView()).setTextSize(16);
                instance.switchButton.setChecked(false);
                instance.switchButton.setClickable(false);
                instance.getTitleLayout().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Toast.makeText(DarlingAlarmApp.getInstance(),
                                DarlingAlarmApp.getInstance().getString(R.string.alarm_cannot_auto),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            } else {// 设置为可编辑状态
                instance.switchButton.setEnabled(true);
                instance.switchButton.setClickable(true);
                ((TextView) instance.getTitleTextView()).setTextSize(16);
                ((TextView) instance.getTitleTextView()).setText(DarlingAlarmApp.getInstance()
                        .getResources().getString(R.string.alarm_auto));
                instance.getTitleLayout().setOnClickListener(null);
            }
        }
    }

    /**
     * Clearing the static reference stops setEditble from reaching a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        instance = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

}
