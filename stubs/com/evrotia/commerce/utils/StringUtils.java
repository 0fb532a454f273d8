// Stand-in for the commerce SDK's com.evrotia.commerce.utils.StringUtils (an outside SDK no
// registry serves; the first commit holds only SimpleCryptoUtils of this package): string checks.
package com.evrotia.commerce.utils;

public class StringUtils {

    /** Whether the text is a whole number that fits an int. */
    public static boolean isInt(String text) {
        if (text == null) {
            return false;
        }
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
