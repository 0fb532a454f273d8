package com.go.news.engine.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.go.news.engine.statistics.StatisticsReporter;
import com.go.news.utils.Logger;

/**
 * Told when the user swipes a news notification away; reports the dismissal of the push message
 * in the "msgId" extra.
 */
public class NotificationDeleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives null, which the reporter writes as -1.
        String msgId = intent.getStringExtra("msgId");
        Logger.log("notification deleted: " + msgId);
        // Fields in order: message id, package of this app, then four unset fields.
        StatisticsReporter.getInstance().reportEvent("c000_notification_delete", msgId,
                context.getPackageName(), "-1", "-1", "-1", "-1");
    }
}
