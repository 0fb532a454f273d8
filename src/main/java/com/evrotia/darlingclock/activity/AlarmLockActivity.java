package com.evrotia.darlingclock.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AlarmStateManager;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Manager.ScreenLockManager;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.View.LockerNotificationView;
import com.evrotia.darlingclock.View.SmsInboxView;
import com.evrotia.darlingclock.alarm.AlarmInstance;
import com.evrotia.darlingclock.appWidget.BaseWidgetAlarmRemoteViews;
import com.evrotia.darlingclock.event.MessageEvent;
import com.evrotia.darlingclock.service.NLService;
import com.evrotia.darlingclock.theme.ThemeManager;
import com.evrotia.goclockex.R;

import java.text.DateFormat;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The screen locker: the time and the next alarm over the lock screen, with the notification list
 * and the message inbox. Sliding "unlock" leaves it for the system unlock; an ad or a notification
 * opened from it closes it, so what was opened shows once the device is unlocked. Started by
 * ScreenLockManager when the screen goes off.
 */
public class AlarmLockActivity extends Activity {

    private TextView timeView;
    private TextView dateView;
    private TextView nextAlarmView;
    private TextView notificationsButton;
    private LockerNotificationView notificationPanel;
    private SmsInboxView smsPanel;
    /**
     * Cleared on every resume, so it is true only from a notification opened in the list until the
     * locker is shown again.
     */
    private boolean launchedExternal = false;

    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    /**
     * The locker of the current theme: the plain one for a built-in theme when no other wallpaper
     * was chosen for the lock screen, else the one over that wallpaper.
     */
    public static Intent createIntent(Context context) {
        String theme = ThemeManager.getInstance().getCurrentThemePackage();
        String lockWallpaper = AppSettings.getInstance(context).getLockWallpaper();
        // Example: with theme "a", an empty lock wallpaper or "theme#a#bg" opens this plain
        // locker; "theme#b#bg", a picture's uri, or a theme that is not built in opens
        // AlarmLockThemeActivity.
        boolean builtIn = ThemeManager.getInstance().isBuiltIn(theme) && (lockWallpaper.length() == 0
                || lockWallpaper.startsWith("theme#" + theme + "#"));
        Intent intent = new Intent(context, builtIn ? AlarmLockActivity.class : AlarmLockThemeActivity.class);
        // NEW_TASK lets it be started from a non-activity context; it is kept out of the recent
        // screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started while the screen goes off, so it does not turn the screen on itself.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_alarm_lock);
        timeView = (TextView) findViewById(R.id.lock_time);
        dateView = (TextView) findViewById(R.id.lock_date);
        nextAlarmView = (TextView) findViewById(R.id.lock_next_alarm);
        notificationsButton = (TextView) findViewById(R.id.lock_notifications);
        notificationPanel = (LockerNotificationView) findViewById(R.id.lock_notification_panel);
        smsPanel = new SmsInboxView(this, null);
        smsPanel.setVisibility(View.GONE);
        ((ViewGroup) findViewById(R.id.lock_root)).addView(smsPanel, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Paired with unregister in onDestroy. EventBus rejects registering a class with no
        // @Subscribe method, so onUnreadChanged must stay.
        EventBus.getDefault().register(this);

        notificationPanel.setLockNotificationListener(new LockerNotificationView.LockNotificationListener() {
            @Override
            public void onBackClicked() {
                hideNotificationPanel();
            }
        });
        smsPanel.setSmsClickListener(new SmsInboxView.OnGoBackListener() {
            @Override
            public void onGoBack() {
                smsPanel.setVisibility(View.GONE);
            }
        });
        notificationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotificationPanel();
            }
        });
        findViewById(R.id.lock_messages).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smsPanel.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.lock_unlock).setOnTouchListener(new View.OnTouchListener() {
            private float downX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates, because the view itself moves under the finger;
                        // view-relative x would shift with each translation.
                        downX = event.getRawX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Only a slide to the right; dragging left keeps the handle at 0.
                        v.setTranslationX(Math.max(0, event.getRawX() - downX));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Slid past a third of its width: unlocked; otherwise it slides back.
                        if (event.getAction() == MotionEvent.ACTION_UP
                                && v.getTranslationX() > v.getWidth() / 3) {
                            unlock();
                        } else {
                            v.animate().translationX(0).setDuration(200).start();
                        }
                        break;
                }
                // Consuming ACTION_DOWN is what makes the MOVE and UP events of the gesture arrive
                // here.
                return true;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Locked again: back to the main page.
        hideNotificationPanel();
        smsPanel.setVisibility(View.GONE);
        findViewById(R.id.lock_unlock).setTranslationX(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        launchedExternal = false;
        updateTime();
        // Registered only while resumed and paired with unregisterReceiver in onPause;
        // unregistering a receiver that is not registered throws. TIME_TICK comes once a minute.
        registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        // Back from the notification-access settings opened in the list: show the list again.
        if (DarlingAlarmApp.getInstance().isOpenedPermissionSettings()) {
            // Cleared first, so the list is reopened once per visit to the settings.
            DarlingAlarmApp.getInstance().setOpenedPermissionSettings(false);
            showNotificationPanel();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(timeReceiver);
    }

    @Override
    public void onBackPressed() {
        if (notificationPanel.getVisibility() == View.VISIBLE) {
            hideNotificationPanel();
        } else if (smsPanel.getVisibility() == View.VISIBLE) {
            smsPanel.setVisibility(View.GONE);
        }
    }

    private void updateTime() {
        Calendar now = Calendar.getInstance();
        timeView.setText(AlarmUtils.formatClock(this, now) + AlarmUtils.getAmPmLabel(this, now));
        dateView.setText(DateFormat.getDateInstance(DateFormat.FULL).format(now.getTime()));
        AlarmInstance next = AlarmStateManager.getNextAlarm(this);
        // With no next alarm, the "no alarm set" text is shown instead.
        nextAlarmView.setText(next == null ? getString(R.string.no_alarm_set)
                : BaseWidgetAlarmRemoteViews.formatAlarmTime(next.getCalendar()));
    }

    /**
     * Opens the notification list, with the access banner while access is off, and asks the
     * listener service for the notifications already posted.
     */
    private void showNotificationPanel() {
        notificationPanel.setVisibility(View.VISIBLE);
        notificationPanel.permissionLayout.setVisibility(
                notificationPanel.isNotificationListenerEnabled() ? View.GONE : View.VISIBLE);
        EventBus.getDefault().post(new NLService.LockerNotificationRequest());
    }

    private void hideNotificationPanel() {
        // Posts only when the list was open, so back presses and a repeated lock do not post
        // again.
        if (notificationPanel.getVisibility() == View.VISIBLE) {
            notificationPanel.setVisibility(View.GONE);
            // The list marks what was shown as read.
            EventBus.getDefault().post(new MessageEvent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnreadChanged(LockerNotificationView.UnreadEvent event) {
        String label = getString(R.string.lock_notifications);
        // Example: count 3 gives "<label> (3)"; 0 or less gives the bare label.
        notificationsButton.setText(event.count > 0 ? label + " (" + event.count + ")" : label);
    }

    /**
     * Leaves the locker for the system unlock.
     */
    private void unlock() {
        // requestDismissKeyguard exists from API 26; below that the locker only finishes and the
        // system lock screen stays up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null) {
                keyguardManager.requestDismissKeyguard(this, null);
            }
        }
        finish();
    }

    /**
     * An ad was tapped in the locker: it opens after the unlock (ScreenLockManager), so the
     * locker steps aside unless keepLocker.
     */
    public void onAdClicked(boolean keepLocker) {
        // Set even when the locker stays open.
        ScreenLockManager.unlockAdShown = true;
        if (!keepLocker) {
            unlock();
        }
    }

    /**
     * A notification's own screen was opened from the locker list; the locker steps aside so it
     * shows after the unlock.
     */
    public void setLaunchedExternal(boolean launched) {
        launchedExternal = launched;
        // false only records the state; the locker stays.
        if (launchedExternal) {
            unlock();
        }
    }
}
