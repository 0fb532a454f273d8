package com.go.news.entity;

import com.go.news.engine.preference.SharedPrefs;

/**
 * The font size the user picked for the news detail, as an index into the names_font_size array.
 */
public class FontSizeSetting {

    private static final String PREFS_NAME = "news_sdk_font_size";
    private static final String KEY_FONT_SIZE_INDEX = "font_size_index";
    /**
     * The second entry, the normal size.
     */
    private static final int DEFAULT_FONT_SIZE_INDEX = 1;

    private static final class InstanceHolder {
        private static final FontSizeSetting INSTANCE = new FontSizeSetting();
    }

    private FontSizeSetting() {

    }

    public static FontSizeSetting getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Nothing stored yet gives DEFAULT_FONT_SIZE_INDEX. The value is not range-checked here, so
     * callers index names_font_size with it as stored.
     */
    public int getFontSizeIndex() {
        return SharedPrefs.getInstance().getPrefs(PREFS_NAME).getInt(KEY_FONT_SIZE_INDEX, DEFAULT_FONT_SIZE_INDEX);
    }

    /**
     * Stores the index as given. Bounds are the caller's to keep.
     */
    public void setFontSizeIndex(int index) {
        SharedPrefs prefs = SharedPrefs.getInstance().getPrefs(PREFS_NAME);
        prefs.putInt(KEY_FONT_SIZE_INDEX, index);
        prefs.apply();
    }
}
