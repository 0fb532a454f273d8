/*
 * Converts dp to pixels by the screen density, rounded: 10 dp at density 1.5 gives 15.
 */
package com.go.news.utils;

import android.content.Context;

public class DensityUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
