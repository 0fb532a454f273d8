/*
 * Turns the app's own alarm broadcasts into calls on AlarmScheduler, and lays a flashing colour
 * layer over the screen while the platform clock's alarm rings. A single runtime registration on
 * the application context covers both kinds of broadcast, and onReceive sends each action to its
 * branch. The overlay's view, animator and timeout are shared fields that are only changed on the
 * main thread. They are set together in showColorLight and cleared together in hideColorLight,
 * which runs on an end broadcast, on the timeout, or when the setting is turned off.
 */
package com.evrotia.darlingclock.receiver;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.evrotia.darlingclock.Manager.AlarmScheduler;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.goclockex.R;

/**
 * Receives the app's own AlarmManager broadcasts ("com.evrotia.goclockex.assist", with the
 * request code in "requestId") and hands them to AlarmScheduler. It also follows the alarms of
 * the system clock: while one rings and the colour light setting is on, a flashing colour layer
 * is laid over the screen; touches pass through it to the clock below.
 */
public class SystemAlarmReceiver extends BroadcastReceiver {
    private static final String ACTION_ASSIST = "com.evrotia.goclockex.assist";

    // Broadcasts of the platform clock app when its alarm starts and ends.
    private static final String[] ALARM_ALERT_ACTIONS = {
            "com.android.deskclock.ALARM_ALERT",
            "com.android.alarmclock.ALARM_ALERT"
    };
    private static final String[] ALARM_END_ACTIONS = {
            "com.android.deskclock.ALARM_DONE",
            "com.android.deskclock.ALARM_SNOOZE",
            "com.android.deskclock.ALARM_DISMISS",
            "com.android.alarmclock.ALARM_DONE"
    };

    /**
     * The light goes off by itself after 10 minutes, in case the clock never sends its end
     * broadcast.
     */
    private static final long LIGHT_TIMEOUT = 10 * 60 * 1000L;
    /**
     * Time per colour. The whole run lasts this times the colour count, so with four colours one
     * pass takes 2000 ms over three changes, about 667 ms each.
     */
    private static final long COLOR_STEP_DURATION = 500L;

    /**
     * Shared copy handed out by getInstance; register's guard works per instance, so registering
     * through this one copy keeps it to a single registration.
     */
    private static SystemAlarmReceiver instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by the synchronized register so the receiver is never added twice.
     */
    private boolean registered = false;
    /**
     * Application context, so the receiver holds no activity.
     */
    private Context appContext;
    private View lightView;
    private ValueAnimator lightAnimator;

    private final Runnable lightTimeoutTask = new Runnable() {
        @Override
        public void run() {
            hideColorLight();
        }
    };

    public SystemAlarmReceiver() {
    }

    public static synchronized SystemAlarmReceiver getInstance() {
        if (instance == null) {
            instance = new SystemAlarmReceiver();
        }
        return instance;
    }

    /**
     * Registers the receiver once for the process; later calls do nothing.
     */
    public synchronized void register(Context context) {
        if (registered) {
            return;
        }
        appContext = context.getApplicationContext();
        IntentFilter assistFilter = new IntentFilter(ACTION_ASSIST);
        IntentFilter filter = new IntentFilter();
        for (String action : ALARM_ALERT_ACTIONS) {
            filter.addAction(action);
        }
        for (String action : ALARM_END_ACTIONS) {
            filter.addAction(action);
        }
        // From API 33 a runtime registration must say whether other apps may send to it. The app's
        // own broadcast is kept private, while the clock's broadcasts come from another app and so
        // must be exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(this, assistFilter, Context.RECEIVER_NOT_EXPORTED);
            appContext.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(this, assistFilter);
            appContext.registerReceiver(this, filter);
        }
        registered = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (ACTION_ASSIST.equals(action)) {
            // Without the extra, -1 is passed on unchanged to the scheduler.
            int requestId = intent.getIntExtra("requestId", -1);
            LogUtils2.log("alarmTask", "onAlarmTriggered requestId=" + requestId);
            AlarmScheduler.getInstance(context.getApplicationContext()).onAlarmTriggered(requestId, intent);
        } else if (contains(ALARM_ALERT_ACTIONS, action)) {
            // The setting is read at each alert, so turning it on or off takes effect from the
            // next alarm.
            if (AppSettings.getInstance(context.getApplicationContext()).isColorLight()) {
                showColorLight(context.getApplicationContext());
            }
        } else if (contains(ALARM_END_ACTIONS, action)) {
            // Ends hide the light whatever the setting, so a light shown before the setting
            // changed still goes off.
            hideColorLight();
        }
    }

    /**
     * Called when the user turns the colour light setting off; a light on screen goes off at once.
     */
    public void onColorLightDisabled() {
        // May be called from any thread; hideColorLight moves itself to the main thread.
        hideColorLight();
    }

    private void showColorLight(Context context) {
        // A second alert while the light is on adds no second layer and does not restart the
        // timeout.
        if (lightView != null) {
            return;
        }
        // From API 23 overlay access is a user grant checked at run time. Below that, no check is
        // made here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            LogUtils2.log("SystemAlarmReceiver", "no overlay permission, colour light not shown");
            return;
        }
        final View view = new View(context);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            // If the window is refused, lightView stays null, so the next alert tries again.
            windowManager.addView(view, createLayoutParams());
        } catch (RuntimeException e) {
            LogUtils2.error("SystemAlarmReceiver", "colour light refused", e);
            return;
        }
        lightView = view;
        int[] colors = context.getResources().getIntArray(R.array.system_alarm_light_colors);
        // ValueAnimator.ofObject takes Objects, so the colour ints are boxed as Integers. The
        // update listener casts them back.
        Object[] values = new Object[colors.length];
        for (int i = 0; i < colors.length; i++) {
            values[i] = colors[i];
        }
        lightAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), values);
        lightAnimator.setDuration(COLOR_STEP_DURATION * colors.length);
        lightAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // Running back and forth avoids a jump from the last colour to the first.
        lightAnimator.setRepeatMode(ValueAnimator.REVERSE);
        lightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        lightAnimator.start();
        handler.postDelayed(lightTimeoutTask, LIGHT_TIMEOUT);
    }

    private void hideColorLight() {
        // The view and animator belong to the main thread, so a call from elsewhere reposts itself
        // there and returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideColorLight();
                }
            });
            return;
        }
        // Removing the pending timeout keeps it from firing against a later light.
        handler.removeCallbacks(lightTimeoutTask);
        if (lightAnimator != null) {
            lightAnimator.cancel();
            lightAnimator = null;
        }
        if (lightView != null) {
            // The view's own context yields the same window manager that added it.
            WindowManager windowManager = (WindowManager) lightView.getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            try {
                windowManager.removeView(lightView);
            } catch (RuntimeException e) {
                LogUtils2.error("SystemAlarmReceiver", "colour light already gone", e);
            }
            // Cleared even when removal fails, so the next alert can show a fresh layer.
            lightView = null;
        }
    }

    @SuppressWarnings("deprecation")
    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // From API 26 app overlays must use TYPE_APPLICATION_OVERLAY; earlier releases use the
        // system alert type.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // Not touchable: every touch reaches the clock's own alarm screen below.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        // Translucent format lets any alpha in the colours show the clock screen beneath.
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        return params;
    }

    private static boolean contains(String[] actions, String action) {
        for (String item : actions) {
            // The action is never null here, because onReceive returns early on null.
            if (item.equals(action)) {
                return true;
            }
        }
        return false;
    }
}
