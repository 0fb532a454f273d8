package com.go.news.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClickUtils {

    /**
     * Two clicks closer together than this count as one.
     */
    private static final long FAST_CLICK_INTERVAL = 500;

    private static final String NEWS_APP_PACKAGE = "com.g3.news";

    /**
     * One value shared by every caller, so a click anywhere within 500 ms of the last accepted one
     * counts as fast. It starts at 0.
     */
    private static long sLastClickTime;

    /**
     * @return true when the previous accepted click was less than 500 ms ago; such a click is
     * not remembered, so a run of quick taps is measured from the first one
     */
    public static boolean isFastClick() {
        // elapsedRealtime is not moved by wall-clock changes, so setting the clock back cannot
        // block clicks.
        long now = SystemClock.elapsedRealtime();
        if (now - sLastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    /**
     * @return today's date as yyyy-MM-dd in the device time zone
     */
    public static String getToday() {
        // Locale.US keeps the digits ASCII in any device language. A new formatter is made per
        // call because SimpleDateFormat is not thread safe.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * Opens the store page of the news app; the web page when no store app is installed.
     */
    public static void openDownloadPage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + NEWS_APP_PACKAGE));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The same intent is reused with only its data swapped for the web address.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + NEWS_APP_PACKAGE));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Logger.e("no app opens the download page");
            }
        }
    }
}
