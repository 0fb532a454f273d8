// Stand-in for the push SDK's com.gomo.firebasesdk.FirebaseSdk (an outside SDK over Firebase
// messaging; no registry serves it). It registers with no push server; it logs its setup.
package com.gomo.firebasesdk;

import android.app.Application;
import android.util.Log;

public class FirebaseSdk {

    private static boolean debug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void init(Application application) {
        Log.i("FirebaseSdk", "init " + application.getPackageName() + " debug=" + debug);
    }
}
