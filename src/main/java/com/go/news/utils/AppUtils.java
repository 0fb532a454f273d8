package com.go.news.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.WindowManager;

public class AppUtils {

    /**
     * Lets the activity show over the lock screen when it is opened from there. Must run before
     * the content view is set.
     */
    public static void setupLockerWindow(Activity activity, boolean showInLocker) {
        if (showInLocker) {
            // When showInLocker is false nothing is cleared, so a flag set earlier stays on the
            // window.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    /**
     * @return the version name of the host app, "" when it cannot be read
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        // A package that is not found and a null version name both give "".
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /**
     * @return the version code of the host app, 0 when it cannot be read
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        // Also gives 0 when the package cannot be found.
        return info != null ? info.versionCode : 0;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            // Flags 0 asks only for the basic package info.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed ends here, so isAppInstalled answers false.
            return null;
        }
    }
}
