/*
 * Shows a full-screen reminder for one alarm instance over the lock screen; handleIntent loads the
 * instance named by the "id" extra from onCreate or onNewIntent and fills the icon, title, message
 * and, when a cached ad is ready, an ad view that slides in. The dismiss and snooze buttons
 * broadcast a state change for that instance, stop AlarmPlayer and finish. A null alarm field
 * marks the reminder as handled, so later dismiss calls, onPause and onStop skip their alarm work.
 * A receiver registered on the first resume refreshes the clock every minute and, on
 * "alarm_klaxon_stop", lets the screen turn off again.
 */
package com.evrotia.darlingclock.activity;

import android.animation.ValueAnimator;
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
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AlarmStateManager;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Manager.ClickTracker;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.View.CircleColorView;
import com.evrotia.darlingclock.ad.AdCacheItem;
import com.evrotia.darlingclock.ad.AdManager2;
import com.evrotia.darlingclock.alarm.AlarmInstance;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.darlingclock.config.ConfigManager;
import com.evrotia.darlingclock.headsUp.HeadsUpManager;
import com.evrotia.darlingclock.service.AlarmNotifier;
import com.evrotia.darlingclock.service.AlarmPlayer;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.goclockex.R;

import java.util.Calendar;

public class AlarmReminderDialogActivity extends Activity {
    /**
     * Read from the "id" extra, 0 when absent; the snooze and dismiss broadcasts send this value.
     */
    private long                 alarmId;
    /**
     * Non-null only while the reminder is unhandled; snooze and dismissAndMaybeFinish set it to
     * null.
     */
    private AlarmInstance        alarm;
    private TextView             timeView;
    private ImageView            iconView;
    private CircleColorView      iconBackground;
    private TextView             typeView;
    private TextView             hintView;
    private LinearLayout         contentLayout;
    private IntentFilter         timeTickFilter;
    private ReminderReceiver     reminderReceiver;
    private String               typeText;
    /**
     * From the "is_screen_on" extra, defaulting to true; only a false value makes the klaxon-stop
     * handler shorten the system screen timeout.
     */
    private boolean              isScreenOn;
    /**
     * onResume runs on every return to the foreground, so this flag keeps the receiver from being
     * registered twice.
     */
    private boolean              receiverRegistered;
    private TextView             ampmView;

    private ImageView            folderView;
    private RelativeLayout       adLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DarlingAlarmApp.setScreenMode(getTaskId());
        DarlingAlarmApp.setForegroundActivity(this);
        // These flags show the dialog over the keyguard and wake the screen; the klaxon-stop
        // handler later clears FLAG_KEEP_SCREEN_ON.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        setContentView(R.layout.activity_alarm_reminder_dialog);

        initViews();

        // One filter carries both the system minute tick and the app's klaxon-stop action, so a
        // single receiver serves both.
        timeTickFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        timeTickFilter.addAction("alarm_klaxon_stop");
        reminderReceiver = new ReminderReceiver();

        // handleIntent writes into the views, so it must run after initViews.
        handleIntent(getIntent());
    }

    private void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.reminder_dialog_content);
        timeView = (TextView) findViewById(R.id.reminder_dialog_time);
        ampmView = (TextView) findViewById(R.id.reminder_dialog_ampm);
        iconView = (ImageView) findViewById(R.id.reminder_dialog_icon);
        iconBackground = (CircleColorView) findViewById(R.id.reminder_dialog_icon_bg);
        typeView = (TextView) findViewById(R.id.reminder_dialog_type);
        hintView = (TextView) findViewById(R.id.reminder_dialog_hint);

        folderView = (ImageView) findViewById(R.id.reminder_dialog_folder);
        adLayout = (RelativeLayout) findViewById(R.id.ad_all);

        findViewById(R.id.reminder_dialog_dismiss).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickTracker.reset();
                dismiss();
            }
        });
        findViewById(R.id.reminder_dialog_snooze).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Snooze does nothing once the alarm is handled, for example after dismiss has
                // already run.
                if (alarm == null) {
                    return;
                }
                StatisticsReporter.getInstance(AlarmReminderDialogActivity.this)
                        .uploadEventWithExtra("alert_click_later", typeText, "",
                                "", "" + alarm.alarmType);
                Intent spinIntent = AlarmStateManager.createStateChangeIntent(AlarmReminderDialogActivity.this,
                        "SNOOZE_TAG", alarmId, AlarmInstance.SNOOZE_STATE);
                sendBroadcast(spinIntent);

                AlarmPlayer.getInstance(AlarmReminderDialogActivity.this).stop();
                ClickTracker.reset();
                // Nulling alarm before finish stops onStop from posting the alarm notification for
                // an alarm that was just snoozed.
                alarm = null;

                finish();
            }
        });
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "time.ttf");
        timeView.setTypeface(typeFace);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Each new intent replaces alarm and alarmId, so a second alarm delivered while this is
     * showing takes over the dialog. When the query finds no instance, the activity finishes
     * without touching any view.
     */
    private synchronized void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        alarmId = intent.getLongExtra("id", 0L);
        isScreenOn = intent.getBooleanExtra("is_screen_on", true);

        LogUtils2.log("Kestrel", "AlarmReminderDialogActivity receive InstanceID:" + alarmId);
        AlarmInstance mInstance = AlarmInstance.queryInstance(getContentResolver(), alarmId);
        if (mInstance == null) {
            finish();
            return;
        } else {
            alarm = mInstance;
        }
        AlarmType type = AlarmType.produceAlarmType(alarm.alarmType);
        int color = type.getBGColor();
        iconBackground.setColor(color);
        if (type.getTypeValue() == AlarmType.MATCH.getTypeValue()) { // 赛程通知不显示图标
            iconView.setImageDrawable(null);
        } else {
            iconView.setImageResource(type.getIcon());
        }

        // 处理广告
        AdCacheItem adItem = AdManager2.getInstance().getAd(3024);
        // The ad appears only when a cached item exists and its picture is complete; it is then
        // cleared through clearAd, so this screen consumes it.
        if (adItem != null && adItem.isPicComplete()) {
            final ClickTracker.OnCloseListener listener = new ClickTracker.OnCloseListener() {

                @Override
                public void onClose() {
                    // Closing the ad dismisses the alarm exactly as the dismiss button does.
                    dismiss();
                }
            };
            View mAdView = ClickTracker.createAdView(this, adItem, listener,
                    getResources().getColor(R.color.white), 1, color);

            // Views are cleared first so a later intent replaces the ad instead of stacking a
            // second one.
            adLayout.removeAllViews();
            if (mAdView != null) {
                RelativeLayout.LayoutParams mImageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                mImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                adLayout.addView(mAdView,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            adLayout.setVisibility(View.VISIBLE);
            AdManager2.getInstance().clearAd(3024);
            startSlideAnimation();
        } else {
            // Without an ad the folder view is hidden too, because only the ad path runs the
            // animation that scales it.
            folderView.setVisibility(View.GONE);
            adLayout.setVisibility(View.GONE);
        }

        hintView.setText(AlarmUtils.getAlarmMessage(this, alarm.alarmId, type));
        typeText = AlarmUtils.getAlarmTitle(this, alarm.alarmId, type);
        typeView.setText(typeText);

        // The display event is reported on each successful intent, so a repeated intent reports
        // again.
        StatisticsReporter.getInstance(this).uploadEventWithExtra("alert_disp", typeText, "1", "", ""+alarm.alarmType);
        if (alarm.alarmType == AlarmType.TIMER.getTypeValue()) {
            StatisticsReporter.getInstance(this).uploadEvent("timer_end_show", "", "1");
        }

        updateDisplayCount();
    }
    private void startSlideAnimation() {
        // Keyframes 0, 28, 21, 26, 23 and 24 dp overshoot and settle, which gives the ad a bounce
        // that ends 24 dp down.
        ValueAnimator slideAnimator = ValueAnimator.ofInt(0, DrawUtils.dip2px(28),DrawUtils.dip2px(21),DrawUtils.dip2px(26),DrawUtils.dip2px(23),DrawUtils.dip2px(24));
        slideAnimator.setInterpolator(new DecelerateInterpolator());
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                adLayout.setTranslationY(value);
                // Folder scale is the offset divided by 24 dp, so it ends at exactly 1.0 and peaks
                // near 1.17 at the 28 dp keyframe.
                float rate = (float) value / DrawUtils.dip2px(24);
                folderView.setScaleY(rate);
            }
        });
        // The bounce runs 1.5 s and starts 200 ms after start() is called.
        slideAnimator.setDuration(1500);
        slideAnimator.setStartDelay(200);
        slideAnimator.start();

    }
    @Override
    protected void onResume() {
        super.onResume();
        // The clock is set here at once, because the tick broadcast only arrives on minute
        // boundaries.
        Calendar curTime = Calendar.getInstance();
        timeView.setText(AlarmUtils.formatClock(getApplicationContext(), curTime));
        ampmView.setText(AlarmUtils.getAmPmLabel(this, curTime));
        // Registered on the first resume only and unregistered only in onDestroy.
        if (!receiverRegistered) {
            registerReceiver(reminderReceiver, timeTickFilter);
            receiverRegistered = true;
        }

        // The full-screen reminder is now visible, so the heads-up view is dismissed.
        HeadsUpManager.getInstance(AlarmReminderDialogActivity.this).dismiss();

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // 不管是哪种闹钟，都取消该通知
        manager.cancel(8755);
    }

    @Override
    protected void onPause() {
        // Every type except WAKEUP stops sound when the dialog loses focus; a wake-up alarm keeps
        // ringing until snoozed or dismissed.
        if (alarm != null && alarm.alarmType != AlarmType.WAKEUP.getTypeValue()) {
            AlarmPlayer.getInstance(this).stop();
        }
        super.onPause();
    }

    /**
     * Always finishes, even when the alarm was already handled.
     */
    public void dismiss() {
        dismissAndMaybeFinish(true);
    }

    /**
     * Reports and dismisses only while an alarm is loaded; after it runs, alarm is null and a
     * second call only finishes when asked to.
     */
    public void dismissAndMaybeFinish(boolean kill) {
        // With no alarm loaded nothing is reported or broadcast; only the kill flag decides
        // whether to finish.
        if (alarm == null) {
            if (kill) {
                finish();
            }
            return;
        }
        {
            StatisticsReporter.getInstance(this).uploadEventWithExtra("alert_click_close", typeText, "", "", ""+alarm.alarmType);
        }

        Intent intent = AlarmStateManager.createStateChangeIntent(this,
                "DISMISS_TAG", alarmId, AlarmInstance.DISMISSED_STATE);
        sendBroadcast(intent);
        AlarmPlayer.getInstance(this).stop();

        // Reported only for non-wake-up alarms that showed no ad; the value is "1" when
        // ConfigManager is enabled, otherwise "2".
        if (alarm.alarmType != AlarmType.WAKEUP.getTypeValue() && adLayout.getVisibility() != View.VISIBLE) {
            StatisticsReporter.getInstance(this).uploadEvent("f000_alert_ad_disp", "",
                    (ConfigManager.getInstance(this).isEnabled()) ? "1" : "2");
        }

        // Cleared so that onStop and any repeated dismiss skip this alarm.
        alarm = null;

        if (kill) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Finishing also closes whatever activity the app reports as current, when there is one.
        Activity c = DarlingAlarmApp.getCurrentActivity();
        if (c != null) {
            c.finish();
        }
    }

    /**
     * Returning true consumes every key, including back and volume, so only the buttons or the
     * ad's close control leave the screen.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 拦截所有按键
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the activity stops with the alarm still unhandled, for example after the home
        // button, the alarm is reported and its notification is posted.
        if (alarm != null) {
            StatisticsReporter.getInstance(DarlingAlarmApp.getInstance()).uploadEvent("c000_clock_click_home", "", alarm.alarmType+"");
            AlarmNotifier.showAlarmNotification(this, alarm);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the app-wide screen mode and foreground activity that onCreate set.
        DarlingAlarmApp.setScreenMode(-1);
        DarlingAlarmApp.setForegroundActivity((Activity) null);
        AlarmPlayer.getInstance(AlarmReminderDialogActivity.this).stop();
        // The receiver is registered only in onResume, so it may not be registered, for example
        // when handleIntent finished during onCreate; unregisterReceiver then throws, and that is
        // caught here.
        try {
            unregisterReceiver(reminderReceiver);
        } catch (Exception ex) {

        }
        super.onDestroy();
    }

    private class ReminderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Minute ticks redraw the time and AM/PM label, using the same formatting as onResume.
            if (action.equals(Intent.ACTION_TIME_TICK)) {
                Calendar curTime = Calendar.getInstance();
                timeView.setText(AlarmUtils.formatClock(getApplicationContext(), curTime));
                ampmView.setText(AlarmUtils.getAmPmLabel(context, curTime));
            } else if (action.equals("alarm_klaxon_stop")) {
                // When the screen was off at alarm time, the system timeout is set to 15 s and
                // restored after 20 s on the task thread. Because 20 s is longer than 15 s, the
                // short timeout takes effect before the restore. Writing the setting can fail, and
                // the exception is printed.
                if (!isScreenOn) {
                    try {
                        final int timeout = Settings.System.getInt(getContentResolver(),
                                Settings.System.SCREEN_OFF_TIMEOUT);
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                                15000);
                        DarlingAlarmApp.postToTaskThreadDelayed(new Runnable() {

                            @Override
                            public void run() {
                                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                                        timeout);
                            }
                        }, 20000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The keep-on flag is cleared whether or not the timeout was changed, so the
                // screen can sleep normally.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    private void updateDisplayCount() {
        // With the count at 2 or more and rate-us not done, the rate-us flag is set, e.g. the
        // second non-wake-up reminder raises the count to 2 and sets it. Wake-up alarms do not
        // raise the count but still run the check.
        if (alarm != null && alarm.alarmType != AlarmType.WAKEUP.getTypeValue()) { // 起床闹铃以外的闹铃累加到显示次数中
            AppSettings.getInstance(this).incrementAlarmReminderTimes();
        }
        LogUtils2.log("MyLog111", "提醒页的展示次数= "
                + AppSettings.getInstance(this).getAlarmReminderTimes());
        if (AppSettings.getInstance(this).getAlarmReminderTimes() >= 2 && !AppSettings.getInstance(this).isRateUsDone()) {
            AppSettings.getInstance(this).setNeedShowRateUs(2);
        }
    }
}
