/*
 * Collects the device's launchable activities into AppInfo entries, loading them off the main
 * thread with the support AsyncTaskLoader. onStartLoading forces a fresh load every time. The load
 * runs getApps, which calls loadApps with no exclusions and with icons and labels enabled, then
 * keeps the result in mApps. findLauncherActivity looks up a single package and activity pair with
 * the same launcher query. buildAppKey produces the "package;activity" string that loadApps uses
 * both for removing duplicates and for marking entries.
 */
package com.evrotia.darlingclock.Manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.content.AsyncTaskLoader;

import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.app.AppInfo;
import com.evrotia.darlingclock.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class AppsLoader extends AsyncTaskLoader {
    private Context mContext;
    private List<AppInfo> mApps;

    /**
     * Returns the same List<AppInfo> that getApps stores in mApps.
     */
    @Override
    public Object loadInBackground() {
        return getApps();
    }

    public AppsLoader(final Context context) {
        super(context);
        mContext = context;
    }

    public List<AppInfo> getApps() {
        mApps = loadApps(null, true);
        return mApps;
    }

    /**
     * forceLoad runs on every start, with no check for earlier results, so each start queries the
     * package manager again.
     */
    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        forceLoad();
    }

    /**
     * Queries only the launcher activities of packageName and returns the first one whose class
     * name equals activityName. It returns null when none match or when the loop throws before a
     * match.
     */
    public static AppInfo findLauncherActivity(final Context context, final String packageName, final String activityName) {

        AppInfo app = null;
        PackageManager packageManager = context.getPackageManager();
        final Intent intentLauncher = new Intent(Intent.ACTION_MAIN,
                null);
        intentLauncher.addCategory(Intent.CATEGORY_LAUNCHER);
        intentLauncher.setPackage(packageName);
        final List<ResolveInfo> applications = packageManager
                .queryIntentActivities(intentLauncher, 0);
        try {
            for (ResolveInfo resolveInfo : applications) {
                if (resolveInfo.activityInfo.name.equals(activityName)) {
                    app = new AppInfo();
                    app.packageName = resolveInfo.activityInfo.packageName;
                    app.activityName = resolveInfo.activityInfo.name;
                    app.setIcon(resolveInfo.loadIcon(
                            packageManager));
                    CharSequence title = resolveInfo.loadLabel(packageManager);
                    if (title != null) {
                        app.label = title.toString();
                    } else {
                        // Falls back to three spaces when the label is null, so the label is never
                        // null.
                        app.label = "   ";
                    }
                    break;
                }
            }
        } catch (Exception e) {
            LogUtils2.logError("AppsLoader", "", e);
        }
        return app;
    }

    /**
     * Theme packages are left out, and a component seen before is skipped by its key. Keys found
     * in excludedKeys are flagged with selected = true rather than removed. When uploadIcon is
     * false, icon and label are not loaded. A null mContext returns an empty list, and an
     * exception part way through returns the entries gathered so far.
     */
    public List<AppInfo> loadApps(
            final List<String> excludedKeys, final boolean uploadIcon) {
        final List<AppInfo> apps = new ArrayList<AppInfo>();
        if (mContext != null) {
            final List<String> packagesKeyList = new ArrayList<String>();
            PackageManager packageManager = mContext.getPackageManager();
            final Intent intentLauncher = new Intent(Intent.ACTION_MAIN,
                    null);
            intentLauncher.addCategory(Intent.CATEGORY_LAUNCHER);
            final List<ResolveInfo> applications = packageManager
                    .queryIntentActivities(intentLauncher, 0);
            if (null != applications) {
                try {
                    for (ResolveInfo resolveInfo : applications) {
                        if (ThemeManager
                                .isThemePackage(resolveInfo.activityInfo.packageName)) {
                            // 不显示Theme应用程序
                            continue;
                        }
                        AppInfo app = new AppInfo();
                        app.packageName = resolveInfo.activityInfo.packageName;
                        app.activityName = resolveInfo.activityInfo.name;
                        final String key = AppsLoader.buildAppKey(
                                app.packageName, app.activityName);

                        // 跳过重复的组件
                        if (packagesKeyList.contains(key)) {
                            continue;
                        }

                        if (uploadIcon) {
                            app.setIcon(resolveInfo.loadIcon(
                                    packageManager));
                            CharSequence title = resolveInfo.loadLabel(packageManager);
                            if (title != null) {
                                app.label = title.toString();
                            } else {
                                app.label = "   ";
                            }
                        }

                        if (null != excludedKeys) {
                            if (excludedKeys.contains(key)) {
                                app.selected = true;
                            }
                        }
                        packagesKeyList.add(key);
                        // Each entry is inserted at the front, so the list comes out in the
                        // reverse of the package manager's order.
                        apps.add(0, app);
                    }
                } catch (Exception e) {
                    LogUtils2.logError("AppsLoader", "", e);
                }
            }
        }
        return apps;
    }

    /**
     * For example, "com.a" with ".Main" gives "com.a;.Main". Keys built here must match those
     * stored in excludedKeys for selection to work.
     */
    public static String buildAppKey(final String packageName,
                                     final String activityName) {
        return packageName + ";" + activityName;
    }
}
