// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize (the ads SDK is not served to
// this build): a banner size in dp, converted to pixels for a screen.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    /** The standard 320x50 dp banner. */
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Unlike the SDK, FULL_WIDTH and AUTO_HEIGHT aren't resolved here.
     */
    public int getWidthInPixels(Context context) {
        return (int) (width * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public int getHeightInPixels(Context context) {
        return (int) (height * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
