package com.evrotia.darlingclock.headsUp;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.view.View;

/**
 * One in-app heads-up: the view shown at the top of the screen, how long it stays and what a tap
 * on it does. The same settings also build a plain notification, which HeadsUpManager posts when
 * the app may not draw over other apps.
 */
public class HeadsUpNotification {

    private View contentView;
    /**
     * Seconds the heads-up stays on screen; 0 keeps it until it is dismissed.
     */
    private long duration;
    private PendingIntent contentIntent;
    private boolean autoCancel;
    private Notification notification;

    /**
     * Instances come only from HeadsUpBuilder. contentView and duration are set on the result
     * afterwards.
     */
    private HeadsUpNotification() {
    }

    /**
     * Without a content view, HeadsUpManager always posts the plain notification instead.
     */
    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * @param duration seconds
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public PendingIntent getContentIntent() {
        return contentIntent;
    }

    public boolean isAutoCancel() {
        return autoCancel;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class HeadsUpBuilder {
        private NotificationCompat.Builder builder;
        private PendingIntent contentIntent;
        private boolean autoCancel;

        public HeadsUpBuilder(Context context, String channelId) {
            // High priority applies to the fallback notification; on Android 8.0 and later the
            // channel's importance decides instead.
            builder = new NotificationCompat.Builder(context, channelId)
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        public HeadsUpBuilder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /**
         * Kept in two places: HeadsUpManager sends it on a tap on the view, and the notification
         * sends it on a tap in the bar.
         */
        public HeadsUpBuilder setContentIntent(PendingIntent intent) {
            contentIntent = intent;
            builder.setContentIntent(intent);
            return this;
        }

        public HeadsUpBuilder setAutoCancel(boolean autoCancel) {
            this.autoCancel = autoCancel;
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public HeadsUpNotification build() {
            HeadsUpNotification headsUp = new HeadsUpNotification();
            headsUp.contentIntent = contentIntent;
            headsUp.autoCancel = autoCancel;
            // The notification is fixed here; builder calls made after build do not change it.
            headsUp.notification = builder.build();
            return headsUp;
        }
    }
}
