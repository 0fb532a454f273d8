package com.go.news;

import android.content.Context;
import android.content.Intent;

import com.go.news.engine.AppInfo;
import com.go.news.engine.service.DataService;

/**
 * Holds what the news module needs from its host: the application context, the product ids sent
 * to the abtest server (cid, cid2) and the channel. Until init has run, getContext() is null and
 * the module's receivers do nothing.
 */
public class NewsSDK {

    /**
     * Null until init runs. Only the application context is stored here, so this static field
     * holds no Activity.
     */
    private static Context sContext;
    private static int sCid;
    private static int sCid2;
    private static boolean sFirebaseInitialized;

    /**
     * Call from the host's Application.onCreate; starts the module's DataService.
     */
    public static void init(Context context, int cid, int cid2, int channel) {
        // Calling getApplicationContext means the context passed in must not be null.
        sContext = context.getApplicationContext();
        sCid = cid;
        sCid2 = cid2;
        // The channel is handed to AppInfo's singleton and not kept here.
        AppInfo.getInstance().setChannel(channel);
        // the module's own service: its screen receivers and its abtest and config refresh alarms
        sContext.startService(new Intent(sContext, DataService.class));
    }

    /**
     * The host tells here that it has set up the push SDK; MessagingService passes push messages
     * on only after that.
     */
    public static void setFirebaseInitialized(boolean initialized) {
        sFirebaseInitialized = initialized;
    }

    public static Context getContext() {
        return sContext;
    }

    public static int getCid() {
        return sCid;
    }

    public static int getCid2() {
        return sCid2;
    }

    public static boolean isFirebaseInitialized() {
        return sFirebaseInitialized;
    }
}
