/*
 * Receives loaded themes, either as a TreeMap sorted by its String keys or as a single ThemeInfo3.
 */
package com.evrotia.darlingclock.theme;

import java.util.TreeMap;

public interface ThemeCallback {

    void onThemesLoaded(TreeMap<String, ThemeInfo3> themes);

    void onThemeLoaded(ThemeInfo3 theme);
}
