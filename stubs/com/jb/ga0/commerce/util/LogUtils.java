// Stand-in for the commerce SDK utilities' com.jb.ga0.commerce.util.LogUtils (an outside SDK no
// registry serves): log lines under a tag.
package com.jb.ga0.commerce.util;

import android.util.Log;

public class LogUtils {

    public static void v(String tag, String message, Throwable throwable) {
        Log.v(tag, message, throwable);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
