// Stand-in for the push SDK's com.gomo.firebasesdk.firebase.FirebaseSdkMessagingService (an outside
// SDK over Firebase messaging; no registry serves it): the service a push message is delivered
// to. With no push server, a message arrives as the string extras of the intent that starts the
// service; each one goes to onMessage and onMessageModel.
package com.gomo.firebasesdk.firebase;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.gomo.firebasesdk.model.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public abstract class FirebaseSdkMessagingService extends Service {

    public abstract void onMessage(Map<String, String> messageData);

    public abstract void onMessageModel(RemoteMessage remoteMessage);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            Map<String, String> messageData = new HashMap<String, String>();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String) {
                    messageData.put(key, (String) value);
                }
            }
            onMessage(messageData);
            onMessageModel(new RemoteMessage(messageData, this));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
