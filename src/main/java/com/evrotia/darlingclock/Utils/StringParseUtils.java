/*
 * Converts optional string values to null, an int, a float, a boolean or a color. Null and empty
 * input become null, zero, false or a caller default.
 */
package com.evrotia.darlingclock.Utils;

import android.graphics.Color;

public class StringParseUtils {
    public static String emptyToNull(String in) {
        if (in == null) {
            return null;
        }

        if (in.length() == 0) {
            return null;
        }

        return in;
    }

    /**
     * Only null and empty give 0; other non-numeric text such as "abc" throws
     * NumberFormatException, as in the float variant below.
     */
    public static int parseIntOrZero(String in) {
        if (in == null || in.length() == 0) {
            return 0;
        }

        return Integer.parseInt(in);
    }

    public static float parseFloatOrZero(String in) {
        if (in == null || in.length() == 0) {
            return 0;
        }

        return Float.parseFloat(in);
    }

    /** Identifies true as "true", "TRUE" or "1". */
    public static boolean isTrueString(String in) {
        if (in == null) {
            return false;
        }

        // Matching is exact, so "True" or " 1" returns false.
        return in.equals("1")
                || in.equals("true")
                || in.equals("TRUE");
    }

    public static int parseColorOrZero(String in) {
        int out = 0;
        if (in == null || in.length() == 0) {
            return out;
        }

        // Color.parseColor throws IllegalArgumentException for text it cannot read; the exception
        // is swallowed and the result stays at its starting value.
        try {
            out = Color.parseColor(in);
        } catch (IllegalArgumentException iae) {
        }

        return out;
    }

    public static int parseColorOrDefault(String in, int parseDefault) {
        int out = parseDefault;

        if (in == null || in.length() == 0) {
            return out;
        }

        try {
            out = Color.parseColor(in);
        } catch (IllegalArgumentException iae) {
        }

        return out;
    }
}
