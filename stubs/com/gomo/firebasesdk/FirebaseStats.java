// Stand-in for the push SDK's com.gomo.firebasesdk.FirebaseStats (an outside SDK; no registry serves
// it): statistics of push messages. It sends nothing: each event is written to the log.
package com.gomo.firebasesdk;

import android.content.Context;
import android.util.Log;

public class FirebaseStats {

    private static final String TAG = "FirebaseStats";

    public static void reportShown(Context context, String messageId) {
        Log.i(TAG, "shown " + messageId);
    }

    public static void reportNotificationClick(Context context, String messageId) {
        Log.i(TAG, "notification click " + messageId);
    }
}
