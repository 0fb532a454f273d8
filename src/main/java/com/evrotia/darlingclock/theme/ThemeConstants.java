package com.evrotia.darlingclock.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.FileUtils;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.UrlOpener;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Names of the bundled themes and the handling of theme files. A theme that is not installed as
 * an app lives in a ".go" file (the theme's package archive): the bundled ones are copied into
 * the app's files directory, downloaded ones are saved in THEME_FILE_DIR. ThemeManager scans both
 * places, and the theme's resources are read straight from the archive.
 */
public class ThemeConstants {

    public static final String SUBMARINER_THEME = "com.evrotia.darlingclock.theme.submariner";

    /**
     * The two themes that ship with the app, in the order of THEME_KEYS.
     */
    public static final String[] THEME_PACKAGES = {
            SUBMARINER_THEME, "com.evrotia.darlingclock.theme.niello"
    };

    /**
     * Asset names of the bundled theme files, one per entry of THEME_PACKAGES.
     */
    public static final String[] THEME_KEYS = {
            "submariner.go", "niello.go"
    };

    /**
     * This is the first entry. Reordering THEME_PACKAGES changes the default, and THEME_KEYS must
     * follow the same order.
     */
    public static final String DEFAULT_THEME = THEME_PACKAGES[0];

    /**
     * First-run themes: ThemeManager gives a US locale US_DEFAULT_THEME and any other country the
     * second entry.
     */
    public static final String[] DEFAULT_THEMES = THEME_PACKAGES;

    /**
     * Equal to DEFAULT_THEME, so US users get the first bundled theme.
     */
    public static final String US_DEFAULT_THEME = DEFAULT_THEME;

    /**
     * Where downloaded theme files are kept and scanned; downloads are written here directly.
     */
    public static final String THEME_FILE_DIR = FileUtils.BASE_PATH + "themefiles/";

    /**
     * The same directory as THEME_FILE_DIR, so a finished download is already where the scan
     * looks.
     */
    public static final String DOWNLOAD_DIR = THEME_FILE_DIR;

    private static final String THEME_FILE_SUFFIX = ".go";

    private static final String PREFS_NAME = "theme_files";

    /**
     * Resources read from theme files, by package, so an archive is opened once per package.
     */
    private static final Map<String, Resources> resourcesCache = new HashMap<String, Resources>();

    /**
     * Copies a bundled theme file from the assets into the files directory as
     * "packageName.go", unless the theme is installed as an app or was copied before. A missing
     * asset is logged and nothing is copied.
     */
    public static void saveTheme(Context context, String packageName, String key) {
        // Named packageName.go, the name that findThemeFile tries first without opening the
        // archive.
        File target = new File(context.getFilesDir(), packageName + THEME_FILE_SUFFIX);
        // An existing copy is never overwritten, and no copy is made while the theme app is
        // installed.
        if (target.exists() || UrlOpener.isAppInstalled(context, packageName)) {
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        // Kept in the same directory so the rename stays on one file system; the .tmp suffix keeps
        // scans, which look for .go, from seeing it.
        File temp = new File(context.getFilesDir(), packageName + ".tmp");
        try {
            in = context.getAssets().open(key);
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Closed before the rename so all bytes are written under the final name; setting out
            // to null keeps finally from closing it again.
            out.close();
            out = null;
            // Written to a temporary name first, so a half copy is never scanned as a theme.
            if (!temp.renameTo(target)) {
                // A failed rename drops the copy. target still does not exist, so the next call
                // copies again.
                temp.delete();
            }
        } catch (IOException e) {
            LogUtils2.warn("ThemeConstants", "no bundled theme " + key + ": " + e.getMessage());
            temp.delete();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * The resources of a theme that exists only as a file; null when no file holds the package
     * or the archive cannot be read.
     */
    public static Resources getThemeResources(Context context, String packageName) {
        // The whole lookup holds the cache lock, so one archive is opened at a time and each
        // package is cached once.
        synchronized (resourcesCache) {
            Resources resources = resourcesCache.get(packageName);
            if (resources != null) {
                return resources;
            }
            File file = findThemeFile(context, packageName);
            if (file == null) {
                return null;
            }
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(file.getPath(), 0);
            if (info == null || info.applicationInfo == null) {
                return null;
            }
            ApplicationInfo appInfo = info.applicationInfo;
            // getResourcesForApplication loads from these paths, so both must point at the
            // archive, which is not installed.
            appInfo.sourceDir = file.getPath();
            appInfo.publicSourceDir = file.getPath();
            try {
                resources = pm.getResourcesForApplication(appInfo);
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils2.error("ThemeConstants", "getThemeResources " + packageName, e);
                return null;
            }
            // Only successes are cached; a missing or unreadable file is searched again on every
            // call.
            resourcesCache.put(packageName, resources);
            return resources;
        }
    }

    /**
     * Whether a theme file for the package is on the device, bundled or downloaded.
     */
    public static boolean isLocalTheme(String packageName) {
        // Each call may open every .go file in both directories to read its package.
        return packageName != null && findThemeFile(getContext(), packageName) != null;
    }

    /**
     * The package name inside a theme file; null when the file is no readable package archive.
     */
    public static String getPackageNameFromFile(String fileName) {
        PackageInfo info = getContext().getPackageManager().getPackageArchiveInfo(fileName, 0);
        return info != null ? info.packageName : null;
    }

    /**
     * Records when the download of a shop theme was asked for.
     */
    public static void markDownloadRequested(int themeId) {
        SharedPreferences prefs = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // One key per shop theme id, holding the request time in epoch milliseconds; a new request
        // overwrites the old time.
        prefs.edit().putLong("download_requested_" + themeId, System.currentTimeMillis()).apply();
    }

    /**
     * Deletes every theme file, bundled or downloaded, that holds the package.
     */
    public static void deleteThemeFiles(String packageName) {
        synchronized (resourcesCache) {
            // Dropped first, so a later getThemeResources looks the file up again instead of
            // returning resources of a deleted archive.
            resourcesCache.remove(packageName);
        }
        for (File dir : getThemeDirs(getContext())) {
            File[] files = dir.listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                // Every matching file in both directories is deleted, not only the first, so
                // bundled and downloaded copies both go.
                if (file.getName().endsWith(THEME_FILE_SUFFIX)
                        && packageName.equals(getPackageNameFromFile(file.getPath()))) {
                    if (!file.delete()) {
                        LogUtils2.warn("ThemeConstants", "cannot delete " + file);
                    }
                }
            }
        }
    }

    /**
     * A bundled file is named after its package, so that name is tried first; downloaded files
     * are named by shop id, so the other files are opened to read their package.
     */
    private static File findThemeFile(Context context, String packageName) {
        // Only the name is checked here; the package inside a bundled file is not read.
        File bundled = new File(context.getFilesDir(), packageName + THEME_FILE_SUFFIX);
        if (bundled.isFile()) {
            return bundled;
        }
        for (File dir : getThemeDirs(context)) {
            File[] files = dir.listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                // listFiles gives no order, so when two files hold the same package either one may
                // be returned.
                if (file.isFile() && file.getName().endsWith(THEME_FILE_SUFFIX)
                        && packageName.equals(getPackageNameFromFile(file.getPath()))) {
                    return file;
                }
            }
        }
        return null;
    }

    private static File[] getThemeDirs(Context context) {
        // The files directory comes first, so a bundled copy is found before a download.
        return new File[]{context.getFilesDir(), new File(THEME_FILE_DIR)};
    }

    private static Context getContext() {
        // Needs the application object to exist, because these helpers take no Context argument.
        return DarlingAlarmApp.getInstance().getApplicationContext();
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
