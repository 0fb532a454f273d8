/*
 * Shows a full-screen alarm page over the lock screen and turns the user's slide gestures into
 * snooze or dismiss actions for one alarm instance. onCreate binds the views and builds the
 * broadcast filter, then loadAlarmFromIntent looks up the instance by the intent's id and sets
 * colours, icon, button roles, an optional cached ad, the text and the statistics. onNewIntent
 * runs the same setup again, so one activity is reused for each new alarm. The snooze and dismiss
 * paths broadcast a state change for instanceId, stop AlarmPlayer, set alarm to null and finish.
 * The lifecycle methods then treat a null alarm as handled and a non-null alarm as still pending.
 */
package com.evrotia.darlingclock.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AlarmStateManager;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Manager.ClickTracker;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.View.CustomWakeView;
import com.evrotia.darlingclock.View.DrinkReminderView;
import com.evrotia.darlingclock.View.animation.ColorfulLampView;
import com.evrotia.darlingclock.ad.AdCacheItem;
import com.evrotia.darlingclock.ad.AdManager2;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.darlingclock.alarm.AlarmInstance;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.darlingclock.config.ConfigManager;
import com.evrotia.darlingclock.headsUp.HeadsUpManager;
import com.evrotia.darlingclock.service.AlarmNotifier;
import com.evrotia.darlingclock.service.AlarmPlayer;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.goclockex.R;

import java.util.Calendar;

public class AlarmReminderActivity extends Activity {
    /**
     * Read from the "id" extra, with 0 when the extra is missing, and sent in both the snooze and
     * the dismiss state-change broadcasts.
     */
    private long instanceId;
    /**
     * Read from "is_screen_on", with true as the default; when false, the klaxon-stop broadcast
     * briefly shortens the system screen timeout.
     */
    private boolean screenOn;
    /**
     * Set once the receiver is first registered, so later onResume calls do not register it again.
     */
    private boolean receiverRegistered;
    private TextView hourText;
    private TextView minuteText;
    private TextView ampmText;
    private TextView noteText;
    private TextView labelText;
    private View mainLayout;
    private IntentFilter intentFilter;
    private ReminderReceiver timeTickReceiver;
    private CustomWakeView wakeView;
    private ImageView alarmIcon;

    /**
     * loadAlarmFromIntent sets this to false, which shows the main layout, hides the drink view
     * and skips the back-key branch in dispatchKeyEvent.
     */
    private boolean drinkMode;
    /**
     * Set from the alarm type; in this mode and in funcSwitchMode, both slide actions take other
     * meanings (see initViews).
     */
    private boolean openAppMode;
    private boolean funcSwitchMode;
    private DrinkReminderView drinkView;
    private RelativeLayout adContainer;
    /**
     * The instance being shown. Snooze and dismiss set it to null, and onPause, onStop and
     * dismissAlarm check it to decide whether sound, statistics and the notification still apply.
     */
    private AlarmInstance alarm;
    /**
     * The ad item taken from the cache; its MoPub view is destroyed when dismissAlarm finishes the
     * page.
     */
    private AdCacheItem adData;

    /**
     * The alarm title from AlarmUtils.getAlarmTitle, which is shown on screen and sent with the
     * click and display statistics.
     */
    private String alarmLabel;

    /**
     * Removed from the main-thread queue and cleared in onResume and onStop.
     */
    private Runnable restoreTimeoutTask = null;

    private ColorfulLampView lampView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this task and activity with the app; onDestroy resets them to -1 and null.
        DarlingAlarmApp.setScreenMode(getTaskId());
        DarlingAlarmApp.setForegroundActivity(this);
        // Lets the page appear over the keyguard, wakes the screen and keeps it on; the receiver
        // clears keep-screen-on when the klaxon stops.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                |WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                |WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                |WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        setContentView(R.layout.activity_alarm_notification_new);

        // Must run before loadAlarmFromIntent, which uses mainLayout, drinkView, wakeView and the
        // text views.
        initViews();
        // Minute ticks refresh the clock and "alarm_klaxon_stop" changes screen behaviour; the
        // receiver is only registered later, in onResume.
        intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        intentFilter.addAction("alarm_klaxon_stop");
        timeTickReceiver = new ReminderReceiver();

        // Can finish the page straight away if the instance is not found.
        loadAlarmFromIntent(getIntent());
    }

    /**
     * Spacing is halved when hasAd is true: hour top is 30dp instead of 60dp, label top 14dp
     * instead of 28dp, note bottom 15dp instead of 30dp and icon top 24dp instead of 48dp. The
     * caller passes isMoPubView, so other ad kinds keep the full spacing.
     */
    private void adjustMargins(boolean hasAd) {
        int hourMarginTop = hasAd ? DrawUtils.dip2px(30f) : DrawUtils.dip2px(60f);
        int labelMarginTop = hasAd ? DrawUtils.dip2px(14f) : DrawUtils.dip2px(28f);
        int noteMarginBottom = hasAd ? DrawUtils.dip2px(15f) : DrawUtils.dip2px(30f);
        int alarmMarginTop = hasAd ? DrawUtils.dip2px(24f) : DrawUtils.dip2px(48f);

        RelativeLayout.LayoutParams lp;
        if (hourText != null) {
            lp = (RelativeLayout.LayoutParams) hourText.getLayoutParams();
            lp.topMargin = hourMarginTop;
        }
        if (labelText != null) {
            lp = (RelativeLayout.LayoutParams) labelText.getLayoutParams();
            lp.topMargin = labelMarginTop;
        }
        if (noteText != null) {
            lp = (RelativeLayout.LayoutParams) noteText.getLayoutParams();
            lp.bottomMargin = noteMarginBottom;
        }
        if (alarmIcon != null) {
            lp = (RelativeLayout.LayoutParams) alarmIcon.getLayoutParams();
            lp.topMargin = alarmMarginTop;
        }
    }

    /**
     * Only non-wakeup alarms increase the stored display count, but the rate-us check always runs
     * against the stored total. Once that total is at least 2 and rate-us is not done, the flag is
     * set to 2. For example, the second display of a reminder alarm raises the count from 1 to 2
     * and sets the flag.
     */
    private void recordDisplayCount() {
        // 计数
        if (alarm != null) {
            if (alarm.alarmType != AlarmType.WAKEUP.getTypeValue()) {
                AppSettings.getInstance(AlarmReminderActivity.this).incrementAlarmReminderTimes();
            }
        }

        LogUtils2.log("MyLog111", "提醒页的展示次数= " + AppSettings.getInstance(AlarmReminderActivity.this).getAlarmReminderTimes());
        // 增加评分展示逻辑的判断，符合条件将此结果保存
        if (AppSettings.getInstance(AlarmReminderActivity.this).getAlarmReminderTimes() >= 2
            && !AppSettings.getInstance(AlarmReminderActivity.this).isRateUsDone()) {
            AppSettings.getInstance(AlarmReminderActivity.this).setNeedShowRateUs(2);
        }
    }

    private void initViews() {
        mainLayout = findViewById(R.id.main_layout);
        noteText = (TextView) findViewById(R.id.alarm_notification_note);
        labelText = (TextView) findViewById(R.id.alarm_notification_label);
        hourText = (TextView) findViewById(R.id.time_hour);
        minuteText = (TextView) findViewById(R.id.time_minute);
        ampmText = (TextView) findViewById(R.id.alarm_notification_ampm);
        adContainer = (RelativeLayout) findViewById(R.id.ad_all);
        wakeView = (CustomWakeView) findViewById(R.id.wake_layout);
        alarmIcon = (ImageView) findViewById(R.id.alarm_icon);
        lampView = (ColorfulLampView) findViewById(R.id.colorful_view);

        // In open-app and func-switch modes, the snooze slot closes the alarm and the dismiss slot
        // launches the app or turns on the switch. This matches the button labels set in
        // loadAlarmFromIntent. Only normal alarms really snooze.
        wakeView.setOnSlideListener(new CustomWakeView.OnSlideListener() {

            @Override
            public void onSnooze() {
                if (openAppMode) {
                    silenceAlarm(true);
                } else if (funcSwitchMode) {
                    silenceAlarm(true);
                } else {
                    snoozeAlarm();
                }
            }

            @Override
            public void onDismiss() {
                if (openAppMode) {
                    launchAppAndClose();
                } else if (funcSwitchMode) {
                    turnOnSwitchAndClose();
                } else {
                    closeAlarm();
                }
            }
        });

        // The same asset font is used for the hour and minute text and for the drink view's clock.
        Typeface tface = Typeface.createFromAsset(getAssets(), "time.ttf");
        minuteText.setTypeface(tface);
        hourText.setTypeface(tface);

        drinkView = (DrinkReminderView) findViewById(R.id.drink_reminder_layout);
        drinkView.setTypeface(tface);
        drinkView.setActivity(AlarmReminderActivity.this);
    }

    /**
     * Runs the alarm's app launch before silencing. silenceAlarm(false) still finishes the page,
     * because dismissAlarm finishes whenever immediate is true, and silenceAlarm always passes
     * true.
     */
    private void launchAppAndClose() {
        if (alarm != null) {
            alarm.launchApp(AlarmReminderActivity.this);
            StatisticsReporter.getInstance(getApplicationContext()).uploadEventWithExtra("c000_auto_open",
                    alarm.getLabel(getApplicationContext()), "12", "", String.valueOf(alarm.alarmType));
        }
        silenceAlarm(false);
    }

    /**
     * Same flow as launchAppAndClose, but it turns the alarm's switch on, and it reports the same
     * "c000_auto_open" event.
     */
    private void turnOnSwitchAndClose() {
        if (alarm != null) {
            alarm.turnOnSwitch(AlarmReminderActivity.this);
            StatisticsReporter.getInstance(getApplicationContext()).uploadEventWithExtra("c000_auto_open",
                    alarm.getLabel(getApplicationContext()), "12", "", String.valueOf(alarm.alarmType));
        }
        silenceAlarm(false);
    }

    /**
     * Sends SNOOZE_STATE for instanceId rather than calling the state manager directly, then stops
     * the sound and closes the page.
     */
    private void snoozeAlarm() {
        // 统计：点击稍后提醒
        if (alarm != null) {
            StatisticsReporter.getInstance(AlarmReminderActivity.this).uploadEventWithExtra
                    ("alert_click_later",
                    alarmLabel, "", "", ""+alarm.alarmType);
        }
        Intent intent = AlarmStateManager.createStateChangeIntent(
                this, "SNOOZE_TAG", instanceId, AlarmInstance.SNOOZE_STATE);
        sendBroadcast(intent);

        AlarmPlayer.getInstance(this).stop();
        ClickTracker.reset();
        // Clearing alarm before finish stops onStop from posting the alarm notification for an
        // alarm that is already snoozed.
        alarm = null;
        finish();
    }

    private void closeAlarm() {
        silenceAlarm(true);
    }

    /**
     * Resets the click tracker and dismisses with immediate set to true. The closeActivity flag is
     * passed through but does not affect finishing.
     */
    private void silenceAlarm(boolean closeActivity) {
        ClickTracker.reset();
        dismissAlarm(true, closeActivity);
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // A repeat launch reuses this activity and runs the full setup again with the new instance
        // id.
        loadAlarmFromIntent(newIntent);
    }

    /**
     * Synchronized on the activity. A null intent leaves the current state unchanged, and an
     * unknown id finishes the page before any view or statistic is touched.
     */
    private synchronized void loadAlarmFromIntent(Intent newIntent) {
        if (newIntent == null) {
            return;
        }
        instanceId = newIntent.getLongExtra("id", 0);
        screenOn = newIntent.getBooleanExtra("is_screen_on", true);
        if (newIntent.getBooleanExtra("is_from_notification", false)) {
            StatisticsReporter.getInstance(AlarmReminderActivity.this).uploadEvent
                    ("notice_remind_news", "", "");
        }
        LogUtils2.log("DevLog", "AlarmReminderActivity receive InstanceID:" + instanceId);
        // The instance comes from the content provider, so a dismissed or deleted instance gives
        // null here.
        AlarmInstance newInstance = AlarmInstance.queryInstance(this.getContentResolver(), instanceId);
        if (newInstance == null) {
            // Close quietly if the instance no longer exists.
            finish();
            return;
        }
        alarm = newInstance;
        // 判断是否为打喝水过来的
        drinkMode = false;
        mainLayout.setVisibility(drinkMode ? View.GONE : View.VISIBLE);
        drinkView.setVisibility(drinkMode ? View.VISIBLE : View.GONE);
        // Maps the stored integer type to an AlarmType, which supplies the background colour, icon
        // and type value used below.
        AlarmType type = AlarmType.produceAlarmType(alarm.alarmType);
        int color = type.getBGColor();
        int typeValue = type.getTypeValue();
        mainLayout.setBackgroundColor(color);
        // MATCH alarms hide the icon; every other type only swaps the image resource.
        if (typeValue == AlarmType.MATCH.getTypeValue()) {
            alarmIcon.setVisibility(View.GONE);
        } else {
            alarmIcon.setImageResource(type.getIcon());
        }

        // Only one of these two flags can be true, because each compares typeValue with a
        // different type.
        openAppMode = typeValue == AlarmType.OPEN_APP.getTypeValue();
        funcSwitchMode = typeValue == AlarmType.FUNC_SWITH.getTypeValue();
        if (openAppMode) {
            wakeView.setCloseButton(R.drawable.ic_alarm_app, R.drawable.ic_alarm_app_l, R.string.reminder_launch_app);
            wakeView.setSnoozeButton(R.drawable.ic_alarm_dismiss, R.drawable.ic_alarm_dismiss_l, R.string.reminder_close_clock);
        } else if (funcSwitchMode) {
            wakeView.setCloseButton(R.drawable.ic_alarm_turnon, R.drawable.ic_alarm_turnon_l, R.string.reminder_turn_on_switch);
            wakeView.setSnoozeButton(R.drawable.ic_alarm_dismiss, R.drawable.ic_alarm_dismiss_l, R.string.reminder_close_clock);
        } else {
            wakeView.setCloseButton(R.drawable.ic_alarm_dismiss, R.drawable.ic_alarm_dismiss_l, R.string.reminder_close_clock);
            wakeView.setSnoozeButton(R.drawable.ic_alarm_snooze, R.drawable.ic_alarm_snooze_l, R.string.reminder_snooze);
        }

        // Timer alarms show the slide control without its snooze action.
        wakeView.setSnoozeEnabled(!type.equals(AlarmType.TIMER));

        // 统计：起床闹钟点击数据
        int snoozeState = AlarmStateManager.getSnoozeCount(this, alarm);
        // Statistics flag: "1" by default. For wakeup alarms it becomes "2" once the snooze count
        // reaches the alarm's limit, and -1 means no limit. For example, limit 3 and count 3 gives
        // "2", while limit -1 keeps "1". Non-wakeup alarms reset it to "" below.
        String isSnooze = "1";
        if (alarm.alarmType == AlarmType.WAKEUP.getTypeValue()) {
            int limitType = Alarm.getSnoozeTimes(this, alarm.alarmId);
            if (snoozeState >= limitType && limitType != -1) {
                isSnooze = "2";
            }
        }

        // show the ad
        boolean isMoPubView = false;
        // Ads only appear for non-wakeup alarms outside drink mode, and only when the cached item
        // for slot 4032 has its picture fully loaded.
        if (alarm.alarmType != AlarmType.WAKEUP.getTypeValue()) {
            isSnooze = "";
            if (!drinkMode) {
                AdCacheItem item = AdManager2.getInstance().getAd(4032);
                if (item != null && item.isPicComplete()) {
                    adData = item;
                    // Closing through the ad view dismisses the alarm and finishes the page. The
                    // inner close button below only hides the ad container.
                    View adView = ClickTracker.createAdView(this, item, new ClickTracker.OnCloseListener() {
                        @Override
                        public void onClose() {
                            dismissAlarm(true, true);
                        }
                    }, getResources().getColor(R.color.textColorPrimary), 1, color);
                    adContainer.removeAllViews();
                    isMoPubView = item.isMoPubViewAd();
                    if (adView != null) {
                        final View closeInner = adView.findViewById(R.id.ad_close_inner);
                        if (closeInner != null) {
                            closeInner.setVisibility(View.VISIBLE);
                            closeInner.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    closeInner.setVisibility(View.GONE);
                                    adContainer.setVisibility(View.GONE);
                                }
                            });
                        }
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

                        // The ad view fills the container's width and wraps its height;
                        // removeAllViews above drops any ad from an earlier intent.
                        adContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    adContainer.setVisibility(View.VISIBLE);
                    // Clears the slot after use so a cached item is shown once.
                    AdManager2.getInstance().clearAd(4032);
                }
            }
        }
        // For open-app and func-switch alarms, the label shows the message and the note shows the
        // title; other types swap these. alarmLabel always holds the title.
        if (alarm.alarmType == AlarmType.OPEN_APP.getTypeValue()
                || alarm.alarmType == AlarmType.FUNC_SWITH.getTypeValue()) {
            labelText.setText(AlarmUtils.getAlarmMessage(this, alarm.alarmId, type));
            alarmLabel = AlarmUtils.getAlarmTitle(this, alarm.alarmId, type);
            noteText.setText(alarmLabel);
        } else {
            noteText.setText(AlarmUtils.getAlarmMessage(this, alarm.alarmId, type));
            alarmLabel = AlarmUtils.getAlarmTitle(this, alarm.alarmId, type);
            labelText.setText(alarmLabel);
        }

        // 统计：闹钟提醒去到页面的点击数据
        StatisticsReporter.getInstance(AlarmReminderActivity.this).uploadEventWithExtra
                ("alert_disp",
                alarmLabel, isSnooze, "", ""+alarm.alarmType);

        // 统计：计时结束去到页面
        if (alarm.alarmType == AlarmType.TIMER.getTypeValue()) {
            // Reported only for TIMER alarms, in addition to the general display event above.
            StatisticsReporter.getInstance(AlarmReminderActivity.this).uploadEvent
                    ("timer_end_show", "", "1");
        }

        // 计数
        recordDisplayCount();

        // according to ad show/hide
        adjustMargins(isMoPubView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes at once, because ACTION_TIME_TICK only arrives at the next minute boundary.
        refreshClock();
        if (!receiverRegistered) {
            registerReceiver(timeTickReceiver, intentFilter);
            receiverRegistered = true;
        }

        if (wakeView != null) {
            wakeView.toggleRipple();
        }

        if (drinkView != null) {
            drinkView.resumeDrink();
        }

        // 关闭 head's up
        HeadsUpManager.getInstance(this).dismiss();

        //取消通知栏消息
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification with this id when the page comes to the front.
        mNotificationManager.cancel(8755);


        DarlingAlarmApp.getInstance();

        // Drops any pending restore task so it does not run while the page is visible.
        DarlingAlarmApp.removeFromMainThread(restoreTimeoutTask);
        restoreTimeoutTask = null;

        // The lamp animation runs only when the light setting is on; onStop stops and hides it.
        if (AppSettings.getInstance(DarlingAlarmApp.getInstance()).isReminderLightEnabled()) {
            lampView.setAnimating(true, "12");
            lampView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onPause() {
        // Non-wakeup alarms go quiet once the page loses focus, while a wakeup alarm keeps
        // ringing.
        if (alarm != null && (alarm.alarmType != AlarmType.WAKEUP.getTypeValue())) {
            AlarmPlayer.getInstance(this).stop();
        }
        if (wakeView != null) {
            wakeView.stopRipple();
        }

        if (drinkView != null) {
            drinkView.pauseDrink();
        }
        super.onPause();

    }

    /**
     * this is called when a alarm is being dismissed.
     */
    public void dismissAlarm(boolean immediate, boolean closeActivity) {

        // Work tied to the instance runs only while alarm is set, so a second dismiss does not
        // broadcast again.
        if (alarm != null) {
            // 统计：点击忽略闹钟
            StatisticsReporter.getInstance(AlarmReminderActivity.this).uploadEventWithExtra
                    ("alert_click_close",
                    alarmLabel, "", "", ""+alarm.alarmType);
            Intent intent = AlarmStateManager.createStateChangeIntent(this, "DISMISS_TAG", instanceId, AlarmInstance.DISMISSED_STATE);
            sendBroadcast(intent);
            AlarmPlayer.getInstance(this).stop();
            // Reports the ad-display event when no ad container is visible, with "1" or "2"
            // depending on whether ConfigManager is enabled.
            if ((alarm.alarmType != AlarmType.WAKEUP.getTypeValue()) && (adContainer.getVisibility() != View.VISIBLE)) {
                StatisticsReporter.getInstance(AlarmReminderActivity.this).uploadEvent
                        ("f000_alert_ad_disp", "", ConfigManager.getInstance(this).isEnabled() ? "1" : "2");
            }
        }
        AppSettings.getInstance(DarlingAlarmApp.getInstance());
        // Cleared even when immediate is false, so onStop will not post the notification for this
        // alarm.
        alarm = null;
        // Finishing depends only on immediate; closeActivity is not read here.
        if (immediate) {
            if (adData != null) {
                adData.destroyMoPubView();
            }
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Also finishes the activity that the app reports as current, if there is one.
        Activity main = DarlingAlarmApp.getCurrentActivity();
        if (main != null) {
            main.finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returns true for every key, so back, volume and all other keys are consumed. Back
        // finishes the page only in drink mode after the drink result is shown.
        switch(event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (drinkMode) {
                    if (drinkView.isResultShown()) {
                        finish();
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes a pending restore task when the page leaves the screen, as onResume also does.
        if (restoreTimeoutTask != null) {
            DarlingAlarmApp.getInstance();
            DarlingAlarmApp.removeFromMainThread(restoreTimeoutTask);
            restoreTimeoutTask = null;
        }

        // A non-null alarm here means the user left without snoozing or dismissing. The alarm
        // notification is posted, and both events are reported.
        if (alarm != null) {
            StatisticsReporter.getInstance(DarlingAlarmApp.getInstance()).
                    uploadEvent("c000_clock_click_home", "", ""+alarm.alarmType);

            AlarmNotifier.showAlarmNotification(AlarmReminderActivity.this, alarm);
            StatisticsReporter.getInstance(DarlingAlarmApp.getInstance()).
                    uploadEvent("f000_notice_clock_show", "", "12");
        }
        if (lampView != null) {
            lampView.setAnimating(false, "12");
            lampView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        DarlingAlarmApp.setScreenMode(-1);
        DarlingAlarmApp.setForegroundActivity((Activity) null);
        // unregisterReceiver throws for a receiver that was never registered, which happens if
        // onResume never ran; the exception is ignored.
        try {
            unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    private void refreshClock() {
        final Context context = getApplicationContext();
        Calendar calendar = Calendar.getInstance();
        // Picks 24-hour or 12-hour hours. For example, 14:05 shows "14" and ":05" in 24-hour mode,
        // and "02", ":05" and the AM/PM label in 12-hour mode.
        final String hourFormat = AlarmUtils.is24HourFormat(context) ? "HH" : "hh";
        String hour = AlarmUtils.formatCalendar(hourFormat, calendar);
        String ampm = AlarmUtils.getAmPmLabel(this, calendar);
        hourText.setText(hour);
        minuteText.setText(AlarmUtils.formatCalendar(":mm", calendar));
        ampmText.setText(ampm);

        // The drink view gets the same hour and AM/PM strings so both clocks match.
        drinkView.setTime(hour, ampm);
    }

    private class ReminderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_TIME_TICK)) {
                refreshClock();
            } else if (action.equals("alarm_klaxon_stop")) {
                // When the page was launched with the screen off, the current timeout is saved,
                // set to 15000 ms, and restored from the saved value 20000 ms later on the task
                // thread. Writing system settings can throw, for example without WRITE_SETTINGS,
                // so errors are caught and printed.
                if (!screenOn) {
                    try {
                        // Shorten the screen timeout for a while, then restore the previous value
                        final int timeout = Settings.System.getInt(
                                AlarmReminderActivity.this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
                        Settings.System.putInt(AlarmReminderActivity.this.getContentResolver(),
                                Settings.System.SCREEN_OFF_TIMEOUT,
                                15000);
                        DarlingAlarmApp.postToTaskThreadDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Settings.System.putInt(AlarmReminderActivity.this.getContentResolver(),
                                                Settings.System.SCREEN_OFF_TIMEOUT, timeout);
                                    }
                                },
                                20000L);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Runs whether or not the screen was on. It lets the screen turn off normally once
                // the alarm sound has stopped.
                AlarmReminderActivity.this.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }
}
