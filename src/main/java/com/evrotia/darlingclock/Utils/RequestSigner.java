/*
 * Helpers for building request signatures: URL-safe Base64 without line breaks, and a lowercase
 * hex digest of four values joined by newlines. digestJoined builds the joined string and passes
 * it to digestHex, which hashes its bytes and renders them as two hex digits per byte.
 */
package com.evrotia.darlingclock.Utils;

import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RequestSigner {

    /**
     * URL_SAFE uses '-' and '_' in place of '+' and '/'; NO_WRAP leaves out line breaks. Padding
     * is kept because NO_PADDING is not set.
     */
    public static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * Example: ("GET", "/a", "x", "y") is hashed as "GET\n/a\nx\ny".
     */
    public static String digestJoined(String first, String second, String third, String fourth) {
        return digestHex(first + "\n" + second + "\n" + third + "\n" + fourth).toLowerCase();
    }

    public static String digestHex(String v) {
        // Null or empty input returns an empty string without hashing.
        if (TextUtils.isEmpty(v)) {
            return "";
        }

        String digestStr = "";

        try {
            MessageDigest digest = MessageDigest.getInstance("");
            // getBytes() uses the platform default charset.
            byte[] digestBs = digest.digest(v.getBytes());
            for (byte b: digestBs) {
                // Masking turns the signed byte into 0 to 255, and single digits are padded: byte
                // -1 becomes "ff" and byte 10 becomes "0a".
                int i = 0xFF & b;
                String hex = Integer.toHexString(i);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                digestStr += hex;
            }
        } catch (NoSuchAlgorithmException ex) {
            return "";
        }

        return digestStr;
    }
}
