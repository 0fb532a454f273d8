package com.evrotia.darlingclock.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrotia.darlingclock.Manager.ScreenLockManager;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.View.LockerNotificationView;
import com.evrotia.darlingclock.View.SmsInboxView;
import com.evrotia.goclockex.R;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * The screen locker: the time over the lock screen, with the notification list and the message
 * inbox. A tap on "unlock" leaves it for the system unlock; an ad or a notification opened from
 * it closes it, so what was opened shows once the device is unlocked.
 */
public class AlarmLockActivity extends Activity {

    private TextView timeView;
    private TextView dateView;
    private LockerNotificationView notificationPanel;
    private SmsInboxView smsPanel;
    private boolean launchedExternal = false;

    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_alarm_lock);
        timeView = (TextView) findViewById(R.id.lock_time);
        dateView = (TextView) findViewById(R.id.lock_date);
        notificationPanel = (LockerNotificationView) findViewById(R.id.lock_notification_panel);
        smsPanel = (SmsInboxView) findViewById(R.id.lock_sms_panel);

        notificationPanel.setLockNotificationListener(new LockerNotificationView.LockNotificationListener() {
            @Override
            public void onBackClicked() {
                notificationPanel.setVisibility(View.GONE);
            }
        });
        smsPanel.setSmsClickListener(new SmsInboxView.OnGoBackListener() {
            @Override
            public void onGoBack() {
                smsPanel.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.lock_notifications).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationPanel.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.lock_messages).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smsPanel.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.lock_unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unlock();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        launchedExternal = false;
        updateTime();
        registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(timeReceiver);
    }

    @Override
    public void onBackPressed() {
        if (notificationPanel.getVisibility() == View.VISIBLE) {
            notificationPanel.setVisibility(View.GONE);
        } else if (smsPanel.getVisibility() == View.VISIBLE) {
            smsPanel.setVisibility(View.GONE);
        }
    }

    private void updateTime() {
        Calendar now = Calendar.getInstance();
        timeView.setText(AlarmUtils.formatClock(this, now) + AlarmUtils.getAmPmLabel(this, now));
        dateView.setText(DateFormat.getDateInstance(DateFormat.FULL).format(now.getTime()));
    }

    /**
     * Leaves the locker for the system unlock.
     */
    private void unlock() {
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
        if (launchedExternal) {
            unlock();
        }
    }
}
