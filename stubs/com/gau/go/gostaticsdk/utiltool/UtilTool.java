// Stand-in for the statistics SDK's com.gau.go.gostaticsdk.utiltool.UtilTool (an outside SDK no
// registry serves): the time stamps of its records, in Beijing time.
package com.gau.go.gostaticsdk.utiltool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UtilTool {

    public static String getBeiJinTime() {
        return getBeiJinTime(System.currentTimeMillis());
    }

    /** The time as "yyyy-MM-dd HH:mm:ss" in Beijing time (GMT+8). */
    public static String getBeiJinTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return format.format(new Date(time));
    }
}
