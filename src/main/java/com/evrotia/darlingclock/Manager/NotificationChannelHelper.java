package com.evrotia.darlingclock.Manager;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

/**
 * Notification channels, needed to post on Android 8 and later.
 */
public class NotificationChannelHelper {

    /**
     * Creates the channel if it does not exist yet; does nothing before Android 8. The channel
     * makes no sound of its own: alarms, timers and reminders play theirs through the app.
     */
    public static void ensureChannel(NotificationManager manager, String id, String name) {
        // A null manager is ignored, as on an old system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            createIfMissing(manager, id, name);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void createIfMissing(NotificationManager manager, String id, String name) {
        // A channel that exists is left as it is, its name included, so a new name under the same
        // id is never applied.
        if (manager.getNotificationChannel(id) != null) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(id, name,
                NotificationManager.IMPORTANCE_DEFAULT);
        // With no sound and no vibration the channel's notifications stay silent; the app's own
        // playback is the only sound.
        channel.setSound(null, null);
        channel.enableVibration(false);
        manager.createNotificationChannel(channel);
    }
}
