package com.evrotia.darlingclock.Utils;

/**
 * Codec of the request parameters and response bodies of the weather and city servers.
 * <p>
 * The code does not show the servers' wire encoding, so this is a plain pass-through: encode and
 * decode return the text unchanged, and the servers are expected to speak plain text (JSON).
 */
public class PayloadCodec {

    /** Pass-through: returns the text as it is. */
    public static String encode(String text) {
        // Both directions return the same reference, null included, so decode(encode(x)) is always
        // x.
        return text;
    }

    /** Pass-through: returns the text as it is. */
    public static String decode(String text) {
        return text;
    }
}
