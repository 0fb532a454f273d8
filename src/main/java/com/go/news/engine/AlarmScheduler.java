package com.go.news.engine;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Repeating alarms that send an in-package broadcast.
 */
public class AlarmScheduler {

    /**
     * Sends the action at once and then every interval, waking the device. A second call with the
     * same request code replaces the alarm.
     */
    public static void schedule(Context context, int requestCode, long interval, String action) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(action);
        // Setting the package means only receivers in this app get the broadcast.
        intent.setPackage(context.getPackageName());
        // With FLAG_UPDATE_CURRENT, the same request code and action reuse one PendingIntent, so a
        // new call replaces the earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, pendingIntent);
    }
}
