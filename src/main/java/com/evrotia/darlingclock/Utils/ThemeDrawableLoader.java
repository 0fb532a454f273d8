package com.evrotia.darlingclock.Utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.theme.ThemeConstants;

/**
 * Loads drawables and colours by resource name from a theme: the app itself for the built-in
 * themes, an installed theme app, or a theme file on the device.
 */
public class ThemeDrawableLoader {

    private static final String APP_PACKAGE = "com.evrotia.goclockex";

    /**
     * Created when the class loads; the constructor then reads the context through
     * DarlingAlarmApp.getInstance().
     */
    private static final ThemeDrawableLoader instance = new ThemeDrawableLoader();

    private final Context context = DarlingAlarmApp.getInstance().getApplicationContext();

    private ThemeDrawableLoader() {
    }

    public static ThemeDrawableLoader getInstance() {
        return instance;
    }

    /**
     * The drawable named name in the theme package; null when the name is null or the theme has
     * no such drawable.
     */
    public Drawable loadDrawable(String themePackage, String name) {
        if (name == null) {
            return null;
        }
        String pkg = resolvePackage(themePackage);
        Resources res = getResources(pkg);
        if (res == null) {
            return null;
        }
        // getIdentifier returns 0 when the package has no drawable of that name.
        int id = res.getIdentifier(name, "drawable", pkg);
        if (id == 0) {
            return null;
        }
        try {
            return res.getDrawable(id);
        } catch (Resources.NotFoundException e) {
            LogUtils2.error("ThemeDrawableLoader", "loadDrawable " + pkg + "/" + name, e);
            return null;
        }
    }

    /**
     * As loadDrawable, with the app's drawable defaultRes when the theme has none.
     */
    public Drawable loadDrawableOrDefault(String themePackage, String name, int defaultRes) {
        Drawable drawable = loadDrawable(themePackage, name);
        if (drawable == null) {
            // defaultRes must be a drawable of this app. Resources.NotFoundException from here is
            // not caught.
            drawable = context.getResources().getDrawable(defaultRes);
        }
        return drawable;
    }

    /**
     * The colour named name in the theme package, or defaultColor when it has none.
     */
    public int getColor(String themePackage, String name, int defaultColor) {
        String pkg = resolvePackage(themePackage);
        Resources res = getResources(pkg);
        // The theme's resources are looked up before the null name check, so a null name still
        // resolves the package first.
        if (res == null || name == null) {
            return defaultColor;
        }
        int id = res.getIdentifier(name, "color", pkg);
        // The colour comes from the theme package's resources, not the app's.
        return id != 0 ? res.getColor(id) : defaultColor;
    }

    /**
     * The built-in themes "Normal" and "Lite" keep their pictures in the app itself.
     */
    private String resolvePackage(String themePackage) {
        // A null theme means the app's own pictures.
        if (themePackage == null || "Normal".equals(themePackage) || "Lite".equals(themePackage)) {
            return APP_PACKAGE;
        }
        return themePackage;
    }

    /**
     * Sources are tried in order: the app itself, an installed package, then a theme file through
     * ThemeConstants. Returns null when an installed package cannot be opened.
     */
    private Resources getResources(String pkg) {
        if (APP_PACKAGE.equals(pkg)) {
            return context.getResources();
        }
        if (UrlOpener.isAppInstalled(context, pkg)) {
            try {
                return context.getPackageManager().getResourcesForApplication(pkg);
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils2.error("ThemeDrawableLoader", "getResources " + pkg, e);
                return null;
            }
        }
        // Reached for any package not installed on the device.
        return ThemeConstants.getThemeResources(context, pkg);
    }
}
