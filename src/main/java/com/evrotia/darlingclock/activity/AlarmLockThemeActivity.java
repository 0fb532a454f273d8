package com.evrotia.darlingclock.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.goclockex.R;

/**
 * The screen locker drawn over the current theme's wallpaper.
 */
public class AlarmLockThemeActivity extends AlarmLockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = findViewById(R.id.lock_root);
        Drawable wallpaper = AppSettings.getInstance(this).loadWallpaper(root, false);
        if (wallpaper != null) {
            root.setBackgroundDrawable(wallpaper);
        }
    }
}
