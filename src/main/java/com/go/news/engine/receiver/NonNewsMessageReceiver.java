/*
 * Base receiver for messages that are not treated as news: it decodes the "message" JSON extra
 * into a string map and passes it to subclasses twice, first as the raw map through onMessage,
 * then wrapped as a RemoteMessage through onMessageModel. Missing or empty messages are dropped.
 */
package com.go.news.engine.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.go.news.utils.StringUtils;
import com.gomo.firebasesdk.model.RemoteMessage;
import com.google.gson.Gson;

import java.util.Map;

public abstract class NonNewsMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_NON_NEWS_MESSAGE = "com.go.news.non_news_message";

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        if (!StringUtils.isEmpty(message)) {
            Map<String, String> messageData = new Gson().fromJson(message, Map.class);
            onMessage(messageData);
            RemoteMessage remoteMessage = new RemoteMessage(messageData, context);
            onMessageModel(remoteMessage);
        }
    }

    public abstract void onMessage(Map<String, String> messageData);

    public abstract void onMessageModel(RemoteMessage remoteMessage);
}
