/*
 * Shows which app an AheadAlarmBean alarm opens, using a profile string of the form
 * "type##package:activity", and lets the user pick another app. Tapping the row launches
 * ChoiceAppActivity, and the choice returns as event 7 on AlarmEventBus, which this view listens
 * for between attach and detach. The handler rewrites the profile and the title. inflateRoot
 * parses the profile when the title is set up and copies the app label into the first alarm's
 * description, clearing it when no valid app is found.
 */
package com.evrotia.darlingclock.View.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AppsLoader;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.app.AppInfo;
import com.evrotia.darlingclock.app.ChoiceAppActivity;
import com.evrotia.darlingclock.bean.AheadAlarmBean;
import com.evrotia.darlingclock.event.AlarmEventBus;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.goclockex.R;

/**
 * 提前启动的APP
 */
public class EditStartAPPView extends EditBaseView implements AlarmEventBus.MessageListener {
    private TextView nameView = null;


    /**
     * Set in initTitleIcon and cleared on detach.
     */
    private static EditStartAPPView instance = null;

    public EditStartAPPView(Context context) {
        super(context);
    }

    public EditStartAPPView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditStartAPPView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    void initTitleIcon() {
        ImageView imageView = (ImageView) getTitleIconView();
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }

        instance = this;
    }

    @Override
    void initTitleText() {
        TextView textView = (TextView) getTitleTextView();
        ImageView imgView = (ImageView) getTitleSubIconView();
        // Setup runs only when there is an alarm: the title may wrap, and the sub icon gets 36dp
        // square with a 12dp right margin before inflateRoot fills it.
        if (textView != null && alarms != null && alarms.size() > 0) {
            textView.setSingleLine(false);
            textView.setTextSize(16);
            textView.setTextColor(getResources().getColor(R.color.textColorSecondary));

            imgView.setVisibility(View.VISIBLE);
            imgView.setImageDrawable(null);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
            ((RelativeLayout.LayoutParams) imgView.getLayoutParams()).setMargins(layoutParams.leftMargin, layoutParams.topMargin, DrawUtils.dip2px(12), layoutParams.bottomMargin);
            imgView.getLayoutParams().width = DrawUtils.dip2px(36);
            imgView.getLayoutParams().height = DrawUtils.dip2px(36);
            getTitleEditView().setVisibility(View.GONE);

            inflateRoot();

        }

        // Logs the tap and opens the app chooser; the result arrives through onMessage, not as a
        // return value.
        setTitleLayoutClickListner(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsReporter.getInstance(DarlingAlarmApp.getInstance()).uploadEvent("c000_app_select", "", "");
                ChoiceAppActivity.launch(getContext(), "");

            }
        });
    }

    @Override
    void initContent() {
    }

    @Override
    void initFuncIcon() {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        instance = null;
        AlarmEventBus.getInstance().unregister(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        AlarmEventBus.getInstance().register(this);
    }

    /**
     * Example: "12##pkg:act" splits into type 12 and "pkg:act", then into package and activity.
     * "2##" splits to one part, because split drops trailing empty strings, so it counts as no
     * app. Only profile types 12 and 2 with exactly two parts are read; otherwise the icon
     * collapses to 1px wide, the description is cleared and the placeholder text is shown.
     */
    private void inflateRoot() {
        String strProfile = ((AheadAlarmBean) alarms.get(editIndex).alarmBean).getProfile();
        String default_profile[] = strProfile.split("##");
        int profileType = AlarmUtils.getProfileType(strProfile);
        if (default_profile.length != 2 ||
                !(profileType == 12 || profileType == 2)
                ) {       //没有APP
            getTitleSubIconView().getLayoutParams().width = 1;
            // The description goes to the first alarm in the list, whereas the profile is read
            // from editIndex.
            alarms.get(0).alarmBean.setDescription("");
            ((TextView) getTitleTextView()).setText(getResources().getString(R.string.alarm_selected_app));
            return;
        }
        //有APP打开
        String[] row_activityInfo = default_profile[1].split(":");
        if (row_activityInfo.length == 2) {
            String packageName = row_activityInfo[0];
            String activityName = row_activityInfo[1];

            //显示 APP 及其图标
            AppInfo appInfo = AppsLoader.findLauncherActivity(getContext(), packageName, activityName);
            if (appInfo != null) {
                ((TextView) getTitleTextView()).setText(appInfo.label);
                getTitleSubIconView().getLayoutParams().width = DrawUtils.dip2px(36);
                getTitleSubIconView().getLayoutParams().height = DrawUtils.dip2px(36);
                ((ImageView) getTitleSubIconView()).setImageDrawable(appInfo.icon);
                alarms.get(0).alarmBean.setDescription(appInfo.label);

            } else {
                getTitleSubIconView().getLayoutParams().width = 1;
                alarms.get(0).alarmBean.setDescription("");
                ((TextView) getTitleTextView()).setText(getResources().getString(R.string.alarm_selected_app));
                //APP未安装的无效显示

            }
        } else {
            getTitleSubIconView().getLayoutParams().width = 1;
            alarms.get(0).alarmBean.setDescription("");

            ((TextView) getTitleTextView()).setText(getResources().getString(R.string.alarm_selected_app));
        }
    }


    @Override
    public boolean onMessage(Object sender, int eventCode, int postCode, Object... args) {
        // Event 7 is the result of app selection. No app in args means the selection was cleared,
        // so the profile keeps only its type prefix.
        if (eventCode == 7) { //程序选择;
            // Clearing keeps the type prefix, for example "12##pkg:act" becomes "12##"; re-running
            // initTitleText then sends that profile through inflateRoot, which shows the
            // placeholder.
            if (args == null || args.length == 0 || args[0] == null) {
                //无APP选择
                if (alarms != null && alarms.size() > editIndex) {
                    int profileType = AlarmUtils.getProfileType(((AheadAlarmBean) alarms.get(editIndex).alarmBean).getProfile());
                    String strSelectedApp = profileType + "##";
                    ((AheadAlarmBean) alarms.get(editIndex).alarmBean).setProfile(strSelectedApp);
                }
                initTitleText();

                return true;
            }

            // An AppInfo argument updates the title, icon and first alarm's description, then
            // stores "type##package:activity" with the type taken from the existing profile. True
            // is returned even when editIndex is out of range and nothing changes.
            if (args.length > 0 && args[0] != null && args[0] instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) args[0];
                //设置默认应用
                if (alarms != null && alarms.size() > editIndex) {
                    ((TextView) getTitleTextView()).setText(appInfo.label);
                    ((ImageView) getTitleSubIconView()).setImageDrawable(appInfo.icon);
                    getTitleSubIconView().getLayoutParams().width = DrawUtils.dip2px(36);
                    getTitleSubIconView().getLayoutParams().height = DrawUtils.dip2px(36);
                    alarms.get(0).alarmBean.setDescription(appInfo.label);
                    int profileType = AlarmUtils.getProfileType(((AheadAlarmBean) alarms.get(editIndex).alarmBean).getProfile());
                    String strSelectedApp = profileType + "##";
                    strSelectedApp += appInfo.packageName + ":" + appInfo.activityName;
                    ((AheadAlarmBean) alarms.get(editIndex).alarmBean).setProfile(strSelectedApp);

                }
                return true;
            }
            return false;

        }

        return false;
    }

    /**
     * The bus identifies this listener by a fixed id of -3, which is the same for every instance.
     */
    @Override
    public long getMessageHandlerId() {
        return -3L;
    }

    @Override
    public long getMessageGroupId() {
        return -3L;
    }
}
