// Stand-in for the statistics SDK's com.gau.go.gostaticsdk.utiltool.DrawUtils (an outside SDK no
// registry serves): the screen's density and size, and dp/sp/px conversions. The values are read
// from the system's display metrics at first use and again by resetDensity.
package com.gau.go.gostaticsdk.utiltool;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DrawUtils {

    public static float sDensity = 1.0f;
    public static float sFontDensity = 1.0f;
    public static int sWidthPixels;
    public static int sHeightPixels;
    /** The density a launcher or theme forces on the app, or -1 when none is set. */
    public static float sVirtualDensity = -1;

    static {
        setMetrics(Resources.getSystem().getDisplayMetrics());
    }

    private static void setMetrics(DisplayMetrics metrics) {
        sDensity = metrics.density;
        sFontDensity = metrics.scaledDensity;
        sWidthPixels = metrics.widthPixels;
        sHeightPixels = metrics.heightPixels;
    }

    /** Reads the metrics again from the context's resources (after a configuration change). */
    public static void resetDensity(Context context) {
        if (context != null && context.getResources() != null) {
            setMetrics(context.getResources().getDisplayMetrics());
        }
    }

    public static int dip2px(float dipValue) {
        return (int) (dipValue * sDensity + 0.5f);
    }

    public static int px2dip(float pxValue) {
        return (int) (pxValue / sDensity + 0.5f);
    }

    public static int sp2px(float spValue) {
        return (int) (spValue * sFontDensity + 0.5f);
    }
}
