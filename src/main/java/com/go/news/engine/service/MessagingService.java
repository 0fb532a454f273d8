/*
 * Receives Firebase push data and, once the SDK reports Firebase initialized, rebroadcasts any
 * non-empty map as "com.go.news.message" inside this package. The map is serialized to JSON, its
 * hashCode becomes the notification id, and the current pid is stamped so that only receivers in
 * this process act on it.
 */
package com.go.news.engine.service;

import android.content.Intent;

import com.go.news.NewsSDK;
import com.go.news.utils.Logger;
import com.gomo.firebasesdk.firebase.FirebaseSdkMessagingService;
import com.gomo.firebasesdk.model.RemoteMessage;
import com.google.gson.Gson;

import java.util.Map;

public class MessagingService extends FirebaseSdkMessagingService {

    @Override
    public void onMessage(Map<String, String> messageData) {
        if (!NewsSDK.isFirebaseInitialized()) {
            Logger.log("Firebase hasn't initialize");
        } else if (messageData.size() > 0) {
            Logger.log("onMessage:" + messageData.toString());
            Intent intent = new Intent("com.go.news.message");
            intent.setPackage(getPackageName());
            intent.putExtra("message", new Gson().toJson(messageData));
            // Equal maps give equal ids, so a repeated identical message reuses one notification
            // slot.
            intent.putExtra("notification_id", messageData.hashCode());
            intent.putExtra("process", android.os.Process.myPid());
            sendBroadcast(intent);
        }
    }

    @Override
    public void onMessageModel(RemoteMessage remoteMessage) {
        if (!NewsSDK.isFirebaseInitialized()) {
            Logger.log("Firebase hasn't initialize");
        } else {
            Logger.log("onMessageModel:" + remoteMessage);
        }
    }
}
