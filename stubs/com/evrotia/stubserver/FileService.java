// Stand-in for the download servers the app fetches files from (download.DownloadThread through
// DownloadServiceClient, and the image loaders), serving files made from the data the stand-in
// server holds:
//   /rings/sleep/sleepmusic.zip          the sleep sounds (Utils.MusicControl): a zip of
//                                        sleep_ring/<name>.mp3, short tones (WAV data)
//   /files/themes/<mapid>.go             a store theme's file: a package archive naming its package,
//                                        with its assets/themecfg.xml
//   /files/rings/<mapid>.zip             a store ringtone: config.txt, the tone, a cover image
//   /files/app/<package>/<version>.apk   a release's package archive (upgrade check)
//   /images/theme/<mapid>/<kind>.png     theme icon, preview, banner, shot1-3
//   /images/ring/<mapid>/cover.png, /images/team/<id>/<logo|icon|background>.png,
//   /images/news/<id>/<n>.png, /images/news/user-<id>/avatar.png   pictures in the item's colour
// Downloads carry the headers DownloadThread checks: a file Content-Type (never text/html, see
// ContentTypeChecker), "MD5" (lower-case hex of the whole file), and for "Range: bytes=N-" with
// N > 0 a 206 answer with "Content-Range: bytes N-M/total".
package com.evrotia.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class FileService {

    static final String SLEEP_MUSIC_PATH = "/rings/sleep/sleepmusic.zip";

    /** The sleep sounds in the zip: file name and its slow notes (Hz, 0 a rest). */
    private static final Object[][] SLEEP_SOUNDS = {
            {"circle.mp3", new double[]{220, 277, 330, 277}},
            {"wave.mp3", new double[]{196, 247, 294, 247, 196, 0}},
            {"creep.mp3", new double[]{165, 0, 175, 0}},
            {"spread.mp3", new double[]{262, 330, 392, 494}},
            {"sheep.mp3", new double[]{349, 0, 349, 392}}};

    private static final int SLEEP_NOTE_MILLIS = 700;

    private static final Pattern THEME_FILE = Pattern.compile("/files/themes/(\\d+)\\.go");
    private static final Pattern RING_FILE = Pattern.compile("/files/rings/(\\d+)\\.zip");
    private static final Pattern APP_FILE = Pattern.compile("/files/app/([\\w.]+)/(\\d+)\\.apk");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final Pattern IMAGE = Pattern.compile("/images/(theme|ring|team|news)/([\\w-]+)/(\\w+)\\.png");

    /** Files already made, by path; the same path always gives the same bytes. */
    private static final Map<String, byte[]> made = new ConcurrentHashMap<String, byte[]>();

    private FileService() {
    }

    static final StubHandler FILES = new StubHandler() {
        @Override
        protected void serve(HttpExchange exchange) throws Exception {
            if (!"GET".equals(exchange.getRequestMethod())) {
                sendText(exchange, 405, "GET only");
                return;
            }
            String path = exchange.getRequestURI().getPath();
            byte[] file = made.get(path);
            if (file == null) {
                file = make(path);
                if (file == null) {
                    sendText(exchange, 404, "no file " + path);
                    return;
                }
                made.put(path, file);
            }
            exchange.getResponseHeaders().set("Content-Type", contentType(path));
            exchange.getResponseHeaders().set("MD5", FileMaker.md5(file));
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");

            int start = 0;
            int end = file.length - 1;
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher m = range == null ? null : RANGE.matcher(range.trim());
            if (m != null && m.matches()) {
                start = (int) Math.min(Integer.MAX_VALUE, parseLong(m.group(1), 0));
                if (!m.group(2).isEmpty()) {
                    end = (int) Math.min(end, parseLong(m.group(2), end));
                }
                if (start >= file.length || end < start) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
                    exchange.sendResponseHeaders(416, -1);
                    return;
                }
            }
            // a range from 0 to the end is the whole file: a plain 200
            boolean partial = start > 0 || end < file.length - 1;
            int length = end - start + 1;
            if (partial) {
                exchange.getResponseHeaders().set("Content-Range",
                        "bytes " + start + "-" + end + "/" + file.length);
            }
            exchange.sendResponseHeaders(partial ? 206 : 200, length);
            OutputStream out = exchange.getResponseBody();
            out.write(file, start, length);
            out.close();
        }
    };

    private static String contentType(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        }
        if (path.endsWith(".apk") || path.endsWith(".go")) {
            return "application/vnd.android.package-archive";
        }
        if (path.endsWith(".zip")) {
            return "application/zip";
        }
        return "application/octet-stream";
    }

    /** The file at the path, made from the data; null when the data hold no such file. */
    static byte[] make(String path) throws Exception {
        if (SLEEP_MUSIC_PATH.equals(path)) {
            Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
            entries.put("sleep_ring/", null);
            for (Object[] sound : SLEEP_SOUNDS) {
                entries.put("sleep_ring/" + sound[0], FileMaker.tone((double[]) sound[1], SLEEP_NOTE_MILLIS));
            }
            return FileMaker.zip(entries);
        }
        Matcher m = THEME_FILE.matcher(path);
        if (m.matches()) {
            Catalog.Theme theme = Catalog.theme(Integer.parseInt(m.group(1)));
            if (theme == null) {
                return null;
            }
            // the theme's description, which the app's theme parser reads from the archive's assets
            Map<String, byte[]> assets = new LinkedHashMap<String, byte[]>();
            assets.put("assets/themecfg.xml", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<theme>\n"
                    + "  <themeName>" + theme.name + "</themeName>\n"
                    + "  <previewItem>preview</previewItem>\n"
                    + "  <hasSkin>false</hasSkin>\n"
                    + "  <needPaid>" + (theme.payType != -1) + "</needPaid>\n"
                    + "</theme>\n").getBytes("UTF-8"));
            return FileMaker.packageArchive(theme.packageName(), theme.versionCode, theme.versionName, assets);
        }
        m = RING_FILE.matcher(path);
        if (m.matches()) {
            Catalog.Ringtone ringtone = Catalog.ringtone(Integer.parseInt(m.group(1)));
            if (ringtone == null) {
                return null;
            }
            java.util.List<Object> types = new java.util.ArrayList<Object>();
            for (String type : ringtone.types) {
                types.add(Json.obj("RingType", type));
            }
            // the app's ringtone scan wants a "config" file; a .txt one is read as the ring's info
            Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
            entries.put("config.txt", Json.write(Json.obj(
                    "RingName", ringtone.name,
                    "RingDescribe", ringtone.description,
                    "RingTypes", types)).getBytes("UTF-8"));
            entries.put(ringtone.audioName(), FileMaker.tone(ringtone.notes, ringtone.noteMillis));
            entries.put("cover.png", FileMaker.png(200, 200, ringtone.color));
            return FileMaker.zip(entries);
        }
        m = APP_FILE.matcher(path);
        if (m.matches()) {
            UpgradeService.Release release = UpgradeService.release(m.group(1), Integer.parseInt(m.group(2)));
            return release == null ? null
                    : FileMaker.packageArchive(release.packageName, release.versionCode, release.versionName);
        }
        m = IMAGE.matcher(path);
        if (m.matches()) {
            return image(m.group(1), m.group(2), m.group(3));
        }
        return null;
    }

    private static byte[] image(String owner, String id, String kind) {
        int color = -1;
        if ("theme".equals(owner)) {
            Catalog.Theme theme = Catalog.theme(StubHandler.parseInt(id, -1));
            if (theme != null && kind.matches("icon|preview|banner|shot[123]")) {
                color = theme.color;
            }
        } else if ("ring".equals(owner)) {
            Catalog.Ringtone ringtone = Catalog.ringtone(StubHandler.parseInt(id, -1));
            if (ringtone != null && "cover".equals(kind)) {
                color = ringtone.color;
            }
        } else if ("team".equals(owner)) {
            if (kind.matches("logo|icon|background")) {
                color = SportsService.teamColor(StubHandler.parseInt(id, -1));
            }
        } else if ("news".equals(owner)) {
            color = NewsService.imageColor(id, kind);
        }
        if (color == -1) {
            return null;
        }
        if (kind.equals("banner") || kind.equals("background")) {
            return FileMaker.png(720, 300, color);
        }
        if (kind.equals("preview") || kind.startsWith("shot")) {
            return FileMaker.png(270, 480, color);
        }
        if ("news".equals(owner)) {
            return FileMaker.png(320, 200, color);
        }
        return FileMaker.png(128, 128, color);
    }
}
