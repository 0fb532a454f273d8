package com.evrotia.darlingclock.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Utils.BitmapUtils;
import com.evrotia.darlingclock.Utils.FileUtils;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.ThemeDrawableLoader;
import com.evrotia.goclockex.R;

/**
 * The screen locker drawn over the wallpaper chosen for the lock screen, else the current
 * theme's wallpaper.
 */
public class AlarmLockThemeActivity extends AlarmLockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The super call sets the content view, so lock_root exists from here on.
        super.onCreate(savedInstanceState);
        View root = findViewById(R.id.lock_root);
        Drawable wallpaper = loadLockWallpaper();
        if (wallpaper == null) {
            // No lock wallpaper loaded: fall back to the current theme's wallpaper.
            wallpaper = AppSettings.getInstance(this).loadWallpaper(root, false);
        }
        if (wallpaper != null) {
            root.setBackgroundDrawable(wallpaper);
        }
    }

    /**
     * The lock wallpaper as WallPaperSettingActivity stores it: "theme#package#wallpaper", or a
     * picture's uri with the copy cut to the screen kept as "locker_wallpaper"; null when none
     * loads.
     */
    private Drawable loadLockWallpaper() {
        String lockWallpaper = AppSettings.getInstance(this).getLockWallpaper();
        if (lockWallpaper.startsWith("theme")) {
            String[] data = lockWallpaper.split("#");
            // "theme#pkg#bg" splits into 3 parts; any other count gives null. A theme entry never
            // falls back to the saved copy.
            return data.length == 3 ? ThemeDrawableLoader.getInstance().loadDrawable(data[1], data[2]) : null;
        }
        Bitmap bitmap = null;
        try {
            bitmap = BitmapUtils.decodeUri(Uri.parse(lockWallpaper));
        } catch (Exception e) {
            LogUtils2.debug("AlarmLockThemeActivity", "lock wallpaper: " + e);
        }
        if (bitmap == null) {
            // the picture is gone or no longer readable: its copy
            bitmap = BitmapFactory.decodeFile(FileUtils.BASE_PATH + "locker_wallpaper");
        }
        return bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
    }
}
