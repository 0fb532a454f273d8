// Stand-in for the statistics SDK's com.gau.go.gostaticsdk.StatisticsManager (an outside SDK no
// registry serves). It sends nothing: every record it is given is written to the log. The
// install's GOID (the SDK's per-install user id) and whether the user is new are kept in
// SharedPreferences, as the SDK keeps them.
package com.gau.go.gostaticsdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.gau.go.gostaticsdk.beans.OptionBean;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class StatisticsManager {

    private static final String TAG = "StatisticsManager";
    private static final String PREFS = "gostaticsdk";
    private static final String KEY_GOID = "goid";
    private static final String KEY_BASIC_INFO_SENT = "basic_info_sent";

    /** Told when a record has been stored for upload. */
    public interface OnInsertDBListener {
        void onInsertToDBFinish();
    }

    private static StatisticsManager instance;

    private final SharedPreferences prefs;
    private boolean logEnabled;

    private StatisticsManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized StatisticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsManager(context);
        }
        return instance;
    }

    /** Sets the process, product id and content-provider authority the records are kept under. */
    public static void initBasicInfo(String processName, int productId, String providerAuthority) {
        Log.i(TAG, "initBasicInfo process=" + processName + " product=" + productId
                + " provider=" + providerAuthority);
    }

    /** The name of the calling process, or null if the system does not list it. */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    /** The install's user id, made once and then kept. */
    public static synchronized String getGOID(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS,
                Context.MODE_PRIVATE);
        String goId = prefs.getString(KEY_GOID, null);
        if (goId == null) {
            goId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_GOID, goId).apply();
        }
        return goId;
    }

    public void enableLog(boolean enable) {
        logEnabled = enable;
    }

    /** Whether the basic info of this install has not been recorded yet. */
    public boolean userIsNew() {
        return !prefs.getBoolean(KEY_BASIC_INFO_SENT, false);
    }

    public void upLoadBasicInfoStaticData(String channel, boolean isFromGoLauncher, boolean isUpgrade,
                                          String abTestUser, boolean isNewUser, String userInfo) {
        record("basic channel=" + channel + " launcher=" + isFromGoLauncher + " upgrade=" + isUpgrade
                + " abUser=" + abTestUser + " new=" + isNewUser + " info=" + userInfo);
        prefs.edit().putBoolean(KEY_BASIC_INFO_SENT, true).apply();
    }

    public void uploadStaticDataForOptions(int logId, int funId, String data,
                                           OnInsertDBListener listener, OptionBean... options) {
        record(logId + "/" + funId + " " + data + " options=" + Arrays.toString(options));
        if (listener != null) {
            listener.onInsertToDBFinish();
        }
    }

    public void uploadStaticData(int logId, int funId, String data) {
        record(logId + "/" + funId + " " + data);
    }

    public void upLoadStaticData(String data) {
        record(data);
    }

    private void record(String record) {
        // Kept at verbose level unless the app enabled the SDK's log.
        Log.println(logEnabled ? Log.INFO : Log.VERBOSE, TAG, "record: " + record);
    }
}
