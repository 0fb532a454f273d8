package com.evrotia.darlingclock.notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrotia.darlingclock.AppService;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.switches.flashlight.FlashlightManager;
import com.evrotia.goclockex.R;

/**
 * AppService's receiver for the buttons of its tool-bar notification and of the bedside
 * notification, and for the next-alarm change. Each action ends with the tool bar rebuilt, so it
 * shows the state after the action.
 */
public class NotificationReciver extends BroadcastReceiver {
    /**
     * The service that registered this receiver; its tool bar is rebuilt after every action.
     */
    private final AppService service;

    public NotificationReciver(AppService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // An intent without an action does nothing, not even a rebuild.
        if (action == null) {
            return;
        }
        LogUtils2.debug("NotificationReciver", "onReceive: " + action);
        if (action.equals("action_notification_close_bedside")) {
            // The bedside notification is posted under its view id by FullscreenClockActivity.
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(R.id.notifi_bedside);
        } else if (action.equals("action_notification_close_flashlight")) {
            FlashlightManager flashlightManager = FlashlightManager.getInstance(context.getApplicationContext());
            // Only turns the light off: a tap while it is already off leaves it off.
            if (flashlightManager.on) {
                flashlightManager.toggle();
            }
        } else if (action.equals("action_notification_open_locker")) {
            // Turns the locker on; the rebuilt tool bar then hides the locker button.
            AppSettings.getInstance(context.getApplicationContext()).setScreenLocker(true, true);
        }
        // "action_widget_update_next_alarm" and "action_start_refresh_weather" only need the
        // tool bar rebuilt: the next alarm changed, or a weather refresh started.
        service.refreshNotification();
    }
}
