// Part of the stand-in for the app's outside servers (theme store, downloads, sports, weather and
// city search, upgrade check, news): makes the files the download server hands out from the data
// it holds: PNG images, WAV tones, zip archives and package archives (a zip whose binary
// AndroidManifest.xml names the package). The same input always gives the same bytes, so a
// resumed download and the MD5 header stay true.
package com.evrotia.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class FileMaker {

    /** Time stamp of every zip entry, so the archives do not change from run to run. */
    private static final long ENTRY_TIME = 1500000000000L;

    private static final int SAMPLE_RATE = 8000;

    private FileMaker() {
    }

    /**
     * A PNG of the given size, shading from the colour at the top to a darker one at the bottom.
     */
    static byte[] png(int width, int height, int rgb) {
        int r = (rgb >> 16) & 0xff;
        int g = (rgb >> 8) & 0xff;
        int b = rgb & 0xff;
        byte[] raw = new byte[height * (1 + width * 3)];
        int p = 0;
        for (int y = 0; y < height; y++) {
            double shade = 1.0 - 0.4 * y / Math.max(1, height - 1);
            raw[p++] = 0;
            for (int x = 0; x < width; x++) {
                raw[p++] = (byte) (r * shade);
                raw[p++] = (byte) (g * shade);
                raw[p++] = (byte) (b * shade);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        Bytes header = new Bytes(false);
        header.u32(width).u32(height).u8(8).u8(2).u8(0).u8(0).u8(0);
        pngChunk(out, "IHDR", header.toByteArray());
        pngChunk(out, "IDAT", compressed.toByteArray());
        pngChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) {
        Bytes chunk = new Bytes(false);
        chunk.u32(data.length);
        byte[] typeBytes = type.getBytes(Charset.forName("US-ASCII"));
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        chunk.raw(typeBytes).raw(data).u32((int) crc.getValue());
        byte[] bytes = chunk.toByteArray();
        out.write(bytes, 0, bytes.length);
    }

    /**
     * A mono 16-bit WAV playing the notes one after another, each noteMillis long and faded in
     * and out; a frequency of 0 is a rest.
     */
    static byte[] tone(double[] frequencies, int noteMillis) {
        int noteSamples = SAMPLE_RATE * noteMillis / 1000;
        int samples = noteSamples * frequencies.length;
        Bytes wav = new Bytes(true);
        wav.raw("RIFF".getBytes(Charset.forName("US-ASCII"))).u32(36 + samples * 2)
                .raw("WAVE".getBytes(Charset.forName("US-ASCII")))
                .raw("fmt ".getBytes(Charset.forName("US-ASCII"))).u32(16).u16(1).u16(1)
                .u32(SAMPLE_RATE).u32(SAMPLE_RATE * 2).u16(2).u16(16)
                .raw("data".getBytes(Charset.forName("US-ASCII"))).u32(samples * 2);
        int fade = Math.max(1, noteSamples / 10);
        for (double frequency : frequencies) {
            for (int i = 0; i < noteSamples; i++) {
                double envelope = Math.min(1.0, Math.min(i, noteSamples - 1 - i) / (double) fade);
                double value = Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE) * envelope;
                wav.u16((int) Math.round(value * 12000));
            }
        }
        return wav.toByteArray();
    }

    /**
     * A zip holding the given entries (name to content) in their order; names ending in "/" are
     * folders.
     */
    static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            ZipEntry zipEntry = new ZipEntry(entry.getKey());
            zipEntry.setTime(ENTRY_TIME);
            zip.putNextEntry(zipEntry);
            if (entry.getValue() != null) {
                zip.write(entry.getValue());
            }
            zip.closeEntry();
        }
        zip.close();
        return out.toByteArray();
    }

    /**
     * A package archive: a zip whose compiled AndroidManifest.xml declares the package, its
     * version and an application without code.
     */
    static byte[] packageArchive(String packageName, int versionCode, String versionName)
            throws IOException {
        return packageArchive(packageName, versionCode, versionName, new java.util.LinkedHashMap<String, byte[]>());
    }

    /**
     * A package archive with more entries (e.g. "assets/...") after its manifest.
     */
    static byte[] packageArchive(String packageName, int versionCode, String versionName,
            Map<String, byte[]> more) throws IOException {
        Map<String, byte[]> entries = new java.util.LinkedHashMap<String, byte[]>();
        entries.put("AndroidManifest.xml", binaryManifest(packageName, versionCode, versionName));
        entries.putAll(more);
        return zip(entries);
    }

    /**
     * The compiled (binary XML) form of
     * {@code <manifest package=".." android:versionCode=".." android:versionName="..">
     * <application android:hasCode="false"/></manifest>}.
     */
    static byte[] binaryManifest(String packageName, int versionCode, String versionName) {
        // Attribute names with a resource id come first, in the order of the resource map.
        List<String> strings = new ArrayList<String>();
        String[] names = {"versionCode", "versionName", "hasCode", "android",
                "http://schemas.android.com/apk/res/android", "package", "manifest", "application",
                packageName, versionName};
        for (String name : names) {
            strings.add(name);
        }
        int[] resourceIds = {0x0101021b, 0x0101021c, 0x0101000c};
        int versionCodeName = 0;
        int versionNameName = 1;
        int hasCodeName = 2;
        int prefix = 3;
        int uri = 4;
        int packageAttr = 5;
        int manifest = 6;
        int application = 7;
        int packageValue = 8;
        int versionNameValue = 9;

        Bytes pool = new Bytes(true);
        Bytes data = new Bytes(true);
        int[] offsets = new int[strings.size()];
        for (int i = 0; i < strings.size(); i++) {
            offsets[i] = data.size();
            String s = strings.get(i);
            data.u16(s.length());
            for (int c = 0; c < s.length(); c++) {
                data.u16(s.charAt(c));
            }
            data.u16(0);
        }
        while (data.size() % 4 != 0) {
            data.u8(0);
        }
        int poolHeader = 28;
        int stringsStart = poolHeader + 4 * strings.size();
        pool.u16(0x0001).u16(poolHeader).u32(stringsStart + data.size())
                .u32(strings.size()).u32(0).u32(0).u32(stringsStart).u32(0);
        for (int offset : offsets) {
            pool.u32(offset);
        }
        pool.raw(data.toByteArray());

        Bytes map = new Bytes(true);
        map.u16(0x0180).u16(8).u32(8 + 4 * resourceIds.length);
        for (int id : resourceIds) {
            map.u32(id);
        }

        Bytes nodes = new Bytes(true);
        nodes.u16(0x0100).u16(16).u32(24).u32(1).u32(-1).u32(prefix).u32(uri);
        startElement(nodes, manifest, 1, new int[][]{
                {uri, versionCodeName, -1, 0x10, versionCode},
                {uri, versionNameName, versionNameValue, 0x03, versionNameValue},
                {-1, packageAttr, packageValue, 0x03, packageValue}});
        startElement(nodes, application, 2, new int[][]{{uri, hasCodeName, -1, 0x12, 0}});
        nodes.u16(0x0103).u16(16).u32(24).u32(2).u32(-1).u32(-1).u32(application);
        nodes.u16(0x0103).u16(16).u32(24).u32(3).u32(-1).u32(-1).u32(manifest);
        nodes.u16(0x0101).u16(16).u32(24).u32(3).u32(-1).u32(prefix).u32(uri);

        byte[] poolBytes = pool.toByteArray();
        byte[] mapBytes = map.toByteArray();
        byte[] nodeBytes = nodes.toByteArray();
        Bytes file = new Bytes(true);
        file.u16(0x0003).u16(8).u32(8 + poolBytes.length + mapBytes.length + nodeBytes.length)
                .raw(poolBytes).raw(mapBytes).raw(nodeBytes);
        return file.toByteArray();
    }

    /**
     * One start tag; each attribute is {namespace, name, raw value, value type, value data}.
     */
    private static void startElement(Bytes out, int name, int line, int[][] attributes) {
        out.u16(0x0102).u16(16).u32(36 + 20 * attributes.length).u32(line).u32(-1)
                .u32(-1).u32(name).u16(20).u16(20).u16(attributes.length).u16(0).u16(0).u16(0);
        for (int[] attribute : attributes) {
            out.u32(attribute[0]).u32(attribute[1]).u32(attribute[2])
                    .u16(8).u8(0).u8(attribute[3]).u32(attribute[4]);
        }
    }

    /**
     * Lower-case hex MD5 of the bytes, as the download code compares it.
     */
    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A growing byte buffer with little- or big-endian integer writes. */
    private static final class Bytes {

        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private final boolean littleEndian;

        Bytes(boolean littleEndian) {
            this.littleEndian = littleEndian;
        }

        Bytes u8(int v) {
            out.write(v & 0xff);
            return this;
        }

        Bytes u16(int v) {
            if (littleEndian) {
                return u8(v).u8(v >> 8);
            }
            return u8(v >> 8).u8(v);
        }

        Bytes u32(int v) {
            if (littleEndian) {
                return u16(v).u16(v >>> 16);
            }
            return u16(v >>> 16).u16(v);
        }

        Bytes raw(byte[] bytes) {
            out.write(bytes, 0, bytes.length);
            return this;
        }

        int size() {
            return out.size();
        }

        byte[] toByteArray() {
            return out.toByteArray();
        }
    }
}
