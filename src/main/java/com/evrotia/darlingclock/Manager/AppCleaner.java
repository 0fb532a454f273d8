/*
 * Clears the app's data and exits the app. Both public paths first stop services. clearAppData
 * then wipes user data through ActivityManager on API 19 and above, and falls back to the shell pm
 * clear command when that call returns false or on older systems. exitApp ends by finishing the
 * given activity.
 */
package com.evrotia.darlingclock.Manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cs.bd.daemon.a_2;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.darlingclock.DarlingAlarmApp;

import java.io.IOException;

public class AppCleaner {

    /**
     * 清除应用数据
     */
    public static void clearAppData(Context context) {
        stopServices(context);
        if (Build.VERSION.SDK_INT >= 19) {
            // Android4.4以上的系统，使用系统提供的api：ActivityManager.clearApplicationUserData().
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // When this succeeds, the system also stops the app's process, so code after it may
            // not run.
            boolean success = activityManager.clearApplicationUserData();
            if (!success) {
                // 如果系统api清除数据失败，那么，使用shell指令强制清除应用数据
                clearDataByShell(context);
            }
        } else {
            // Android4.3及以下的系统，使用shell指令强制清除应用数据
            clearDataByShell(context);
        }
    }

    private static void stopServices(Context context) {
        a_2.a().a(context, false);
        AdSdkApi.configIntelligentPreload(context, false);// 停广告智能预出服务
    }

    /**
     * Runs pm clear with the app's own package name; the process is not waited on, and an
     * IOException is only printed.
     */
    private static void clearDataByShell(Context context) {
        // shell命令： pm clear packageName
        final StringBuilder builder = new StringBuilder();
        final String pkgName = context.getPackageName();
        builder.append("pm clear").append(" ").append(pkgName);

        try {
            Runtime.getRuntime().exec(builder.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止服务后结束传入的Activity
     */
    public static void exitApp(Activity activity) {

        // Before the app has finished starting, only the first service stop runs, and the ad
        // preload shutdown is skipped.
        if (!DarlingAlarmApp.appStarted) {
            a_2.a().a(activity, false);
        } else {
            stopServices(activity);
        }
        activity.finish();
    }

    public static void putStringExtra(Intent intent, String key, String value) {
        intent.putExtra(key, value);
    }
}
