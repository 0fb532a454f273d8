/*
 * Saves the chosen theme package name to the private SharedPreferences file "opend_theme_file"
 * under "current_theme_key"; the constructor opens that file.
 */
package com.evrotia.darlingclock.theme;

import android.content.Context;
import android.content.SharedPreferences;

import com.gau.go.gostaticsdk.utiltool.Machine;

public class ThemePreferences {

    private SharedPreferences preferences;

    public ThemePreferences(Context context) {
        if (Machine.isTablet(context)) {
            this.preferences = context.getSharedPreferences("opend_theme_file", Context
                .MODE_PRIVATE);
        } else {
            this.preferences = context.getSharedPreferences("opend_theme_file", Context
                .MODE_PRIVATE);
        }
    }

    public void saveCurrentTheme(String themePackageName) {
        // commit() writes synchronously on the calling thread, and each save replaces the previous
        // name under the same key.
        this.preferences.edit().putString("current_theme_key",
            themePackageName).commit();
    }
}
