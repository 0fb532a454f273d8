package com.go.news.utils;

import android.util.Log;

/**
 * Log output of the news module. Everything goes under one tag; a sub-tag given by the caller
 * is put in front of the message.
 */
public class Logger {

    private static final String TAG = "NewsSDK";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String tag, String msg) {
        // For example, log("LockUtils", "x") writes "LockUtils: x" under the NewsSDK tag.
        Log.i(TAG, tag + ": " + msg);
    }

    public static void log(String tag, Throwable throwable) {
        // The sub-tag is the whole message here, followed by the throwable's stack trace.
        Log.w(TAG, tag, throwable);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
