/*
 * Receives the in-app push broadcast "com.go.news.message" and routes it by the type in its nested
 * "extra" JSON. Type 999 marks news: while holding a file lock, the receiver checks whether that
 * news id's notification was already shown, and if not it rebroadcasts the message as
 * "com.go.news.notification" for the notification receiver. When the lock cannot be taken, it
 * re-sends the same extras to this same action through an alarm one second later, so the message
 * is tried again. Every other message is forwarded to NonNewsMessageReceiver's action.
 */
package com.go.news.engine.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.go.news.entity.message.ExtraInfo;
import com.go.news.utils.LockUtils;
import com.go.news.utils.Logger;
import com.google.gson.Gson;

import java.nio.channels.FileLock;
import java.util.Map;

/**
 * 接收推送消息，根据消息的类型判断是否是新闻消息：
 * <b>只处理本进程发出的广播</b>
 */
public class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("MessageReceiver onReceive");
        // The sender stamps its pid under "process"; a missing extra reads as 0, so broadcasts
        // from other processes or without the stamp are ignored.
        if (android.os.Process.myPid() == intent.getIntExtra("process", 0)) {
            String message = intent.getStringExtra("message");
            // "message" is a JSON object of string fields, and its "extra" field is itself a JSON
            // string that decodes to ExtraInfo.
            Map<String, String> messageData = new Gson().fromJson(message, Map.class);
            ExtraInfo extraInfo = new Gson().fromJson(messageData.get("extra"), ExtraInfo.class);

            if (extraInfo != null && extraInfo.getType() == 999) {
                // A null lock means it could not be taken now; the alarm branch schedules this
                // receiver to try again.
                FileLock fl = LockUtils.tryLock();
                // 被锁住
                if (fl == null) {
                    Logger.log("locked");
                    // set alarm to process data
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    Intent alarmIntent = new Intent("com.go.news.message");
                    alarmIntent.setPackage(context.getPackageName());
                    // put data
                    alarmIntent.putExtra("message", message);
                    int notificationId = intent.getIntExtra("notification_id", 0);
                    alarmIntent.putExtra("notification_id", notificationId);
                    alarmIntent.putExtra("process", intent.getIntExtra("process", 0));
                    // Request code is the notification id with FLAG_UPDATE_CURRENT, so repeated
                    // retries for one message refresh a single pending alarm instead of adding new
                    // ones.
                    PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, notificationId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, alarmPendingIntent);
                } else {
                    Logger.log("read file");
                    // Runs only while the lock is held, which serializes this check with other
                    // lock holders.
                    boolean received = LockUtils.isNotificationShown(extraInfo.getNewsId());
                    if (received) {
                        Logger.log("notification is showed");
                    } else {
                        // show notification
                        Intent showNotificationIntent = new Intent("com.go.news.notification");
                        showNotificationIntent.setPackage(context.getPackageName());
                        showNotificationIntent.putExtra("message", intent.getStringExtra("message"));
                        showNotificationIntent.putExtra("notification_id", intent.getIntExtra("notification_id", 0));
                        showNotificationIntent.putExtra("process", intent.getIntExtra("process", 0));
                        context.sendBroadcast(showNotificationIntent);
                    }
                    // Released after either outcome of the check so the next message can take the
                    // lock.
                    LockUtils.releaseLock(fl);
                }
            } else {
                Intent messageIntent = new Intent(NonNewsMessageReceiver.ACTION_RECEIVE_NON_NEWS_MESSAGE);
                messageIntent.setPackage(context.getPackageName());
                // All original extras, including the pid stamp, are copied to the non-news
                // broadcast.
                messageIntent.putExtras(intent.getExtras());
                context.sendBroadcast(messageIntent);
            }
        }
    }
}
