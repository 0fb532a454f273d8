package com.evrotia.darlingclock.weather.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    /**
     * Reads the whole stream as text in the given charset. The stream is not closed.
     */
    public static String readString(InputStream inputStream, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        // The charset is applied only once at the end, so characters split across reads decode
        // correctly.
        return out.toString(charset);
    }
}
