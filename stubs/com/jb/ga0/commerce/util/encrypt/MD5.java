// Stand-in for the commerce SDK utilities' com.jb.ga0.commerce.util.encrypt.MD5 (an outside SDK no
// registry serves): hex text of digest bytes.
package com.jb.ga0.commerce.util.encrypt;

public class MD5 {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** The bytes as upper-case hex pairs, with separator between pairs (none if null). */
    public static String toHexAscii(byte[] bytes, String separator) {
        StringBuilder text = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0 && separator != null) {
                text.append(separator);
            }
            text.append(HEX[(bytes[i] >> 4) & 0x0f]).append(HEX[bytes[i] & 0x0f]);
        }
        return text.toString();
    }
}
