/*
 * Static device, display and process queries. Android version flags are fixed at class load.
 * supportsCallFeature and isFullScreen are also computed once, when the class initialises, from
 * the application singleton, so they are false if the class loads before that instance exists.
 * Screen width and height are measured on first request and then cached in static fields, with 0
 * meaning not yet measured.
 */
package com.evrotia.darlingclock.Utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.evrotia.darlingclock.DarlingAlarmApp;

import java.util.List;

public class ScreenUtils2 {
    /**
     * Once a nonzero value is stored, it is never re-measured, so later rotations or display
     * changes do not update it.
     */
    private static int cachedScreenWidth = 0;
    private static int cachedScreenHeight = 0;

    /**
     * Read from SDK_INT once, when the class loads.
     */
    public static final int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
    public static final boolean HAS_JELLY_BEAN_MR2 = SDK_VERSION >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2;
    public static final boolean HAS_ICE_CREAM_SANDWICH = SDK_VERSION >= 14;
    public static final boolean HAS_HONEYCOMB = SDK_VERSION >= 11;

    public static final boolean HAS_KITKAT = Build.VERSION.SDK_INT >= 19;

    public static final boolean HAS_LOLLIPOP = Build.VERSION.SDK_INT >= 21;
    public static final boolean HAS_LOLLIPOP_MR1 = Build.VERSION.SDK_INT >= 22;
    public static final boolean HAS_MARSHMALLOW = Build.VERSION.SDK_INT >= 23;
    public static final boolean HAS_NOUGAT = Build.VERSION.SDK_INT >= 24;

    /**
     * True on a phone: the call reminder and call flash need telephony.
     */
    public static final boolean supportsCallFeature = DarlingAlarmApp.getInstance() != null
            && DarlingAlarmApp.getInstance().getPackageManager()
            .hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

    /**
     * True on a full-screen (tall, 18:9 or longer) display, measured once with the real size of
     * the default display.
     */
    public static final boolean isFullScreen = DarlingAlarmApp.getInstance() != null
            && isTallDisplay(DarlingAlarmApp.getInstance());

    private static boolean isTallDisplay(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // From API 17, getRealMetrics includes the area taken by system bars. Older versions fall
        // back to getMetrics, which excludes window decorations.
        if (Build.VERSION.SDK_INT >= 17) {
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        // Taking max and min makes the ratio independent of orientation. For example, 1080 x 2160
        // gives 2.0 and passes, while 1080 x 1920 gives about 1.78 and fails.
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        // 18:9 is 2.0; a little less allows for rounded sizes such as 2160 x 1080 minus bars.
        return shortSide > 0 && (float) longSide / shortSide >= 1.95f;
    }

    @SuppressWarnings("deprecation")
    public static boolean isScreenOn2(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Uses the deprecated isScreenOn; the annotation silences the warning.
        return powerManager.isScreenOn();
    }

    /**
     * Returns null when the process list is null, no entry has this pid, or the lookup throws.
     */
    public static String getCurrentProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = mActivityManager
                    .getRunningAppProcesses();
            if (runningProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo info : runningProcesses) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static boolean isDebuggable(Context context) {
        boolean isDebugable = false;
        try {
            // Tests the FLAG_DEBUGGABLE bit of the running app's ApplicationInfo flags.
            isDebugable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isDebugable;
    }

    public static int getScreenWidth(Context context) {
        // Takes the width in whatever orientation the first call sees; getMetrics excludes system
        // decorations.
        if (cachedScreenWidth == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            cachedScreenWidth = metrics.widthPixels;
        }
        return cachedScreenWidth;
    }

    public static int getScreenHeight(Context context) {
        // Same caching as the width: the height from the first call is kept for the life of the
        // process.
        if (cachedScreenHeight == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            cachedScreenHeight = metrics.heightPixels;
        }
        return cachedScreenHeight;
    }

    /**
     * 存在MIUI权限编辑器，或品牌为小米时返回true
     *
     * @param context context
     */
    public static boolean isMiuiPermissionEditorPresent(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.android.settings", "com.miui.securitycenter.permission.AppPermissionsEditor");
        // True when the explicit editor activity resolves, or when the lowercased brand string
        // contains the checked name, even if the activity is absent.
        return isIntentResolvable(context, intent) || (Build.BRAND != null && Build.BRAND.toLowerCase().contains("xiaomi"));
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        try {
            // Any exception from the query is treated as not resolvable.
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(
                    intent, PackageManager.GET_ACTIVITIES);
            return list != null && list.size() > 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
