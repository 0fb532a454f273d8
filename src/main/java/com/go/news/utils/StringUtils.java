package com.go.news.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        // Null and "" count as empty; a string of spaces does not.
        return text == null || text.length() == 0;
    }

    /**
     * Puts text from outside (ad titles) on one line: runs of white space, line breaks included,
     * become one space and the ends are trimmed. Null gives "".
     */
    public static String cleanText(String text) {
        if (text == null) {
            return "";
        }
        // For example, "  Big\n\tsale  " becomes "Big sale".
        return text.replaceAll("\\s+", " ").trim();
    }

    /**
     * @return the current time as HH:mm, shown on the news notification
     */
    public static String getCurrentTimeText() {
        // Uses the default locale, unlike getToday, so the digits follow the device language.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }
}
