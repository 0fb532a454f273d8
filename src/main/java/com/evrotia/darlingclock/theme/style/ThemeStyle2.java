package com.evrotia.darlingclock.theme.style;

/**
 * One theme's panel as PanelParser reads it: the Panel tag's version fields and background, and
 * the MainView style that the screens take their colours and picture names from. The picture
 * names are resolved in the theme package given here.
 */
public class ThemeStyle2 {

    public float version;

    public int versionCode;

    public String picBg;

    private final String packageName;

    /**
     * Created with the panel and never replaced, so callers of getStyle can keep the object and
     * fill it in.
     */
    private final ThemeStyle mainView = new ThemeStyle();

    public ThemeStyle2(String packageName) {
        this.packageName = packageName;
    }

    /**
     * The package whose resources hold this theme's pictures.
     */
    public String getPackageName() {
        return packageName;
    }

    public ThemeStyle getStyle() {
        return mainView;
    }
}
