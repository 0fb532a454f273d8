// Part of the stand-in for the app's outside servers: the theme store's data set, the themes and
// ringtones it sells, which the store, the upgrade check and the download server all read.
package com.evrotia.stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class Catalog {

    /** Package names of shop themes start with this, as the app's theme scan expects. */
    static final String THEME_PACKAGE_PREFIX = "com.evrotia.darlingclock.theme.";

    static final class Theme {
        final int mapId;
        final String name;
        final String key;
        final int versionCode;
        final String versionName;
        final int color;
        final int praises;
        /** -1 free, otherwise the pay type */
        final int payType;
        /** Shown in the store's banner row. */
        final boolean banner;
        /** When the theme was put in the store, epoch milliseconds. */
        final long added;

        Theme(int mapId, String name, String key, int versionCode, String versionName, int color,
                int praises, int payType, boolean banner, long added) {
            this.mapId = mapId;
            this.name = name;
            this.key = key;
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.color = color;
            this.praises = praises;
            this.payType = payType;
            this.banner = banner;
            this.added = added;
        }

        String packageName() {
            return THEME_PACKAGE_PREFIX + key;
        }
    }

    static final class Ringtone {
        final int mapId;
        final String name;
        final String description;
        final List<String> types;
        /** 0 free, 1 paid */
        final int chargeType;
        /** -1 free, otherwise the pay type */
        final int payType;
        final long downloads;
        final long comments;
        final double score;
        final int color;
        /** The notes of the tone, in Hz; 0 is a rest. */
        final double[] notes;
        final int noteMillis;
        final long added;

        Ringtone(int mapId, String name, String description, List<String> types, int payType,
                long downloads, long comments, double score, int color, double[] notes,
                int noteMillis, long added) {
            this.mapId = mapId;
            this.name = name;
            this.description = description;
            this.types = types;
            this.chargeType = payType == -1 ? 0 : 1;
            this.payType = payType;
            this.downloads = downloads;
            this.comments = comments;
            this.score = score;
            this.color = color;
            this.notes = notes;
            this.noteMillis = noteMillis;
            this.added = added;
        }

        /** The audio file's name in the ringtone's zip. */
        String audioName() {
            return name.toLowerCase().replaceAll("[^a-z0-9]+", "_") + ".wav";
        }
    }

    static final List<Theme> THEMES = Collections.unmodifiableList(Arrays.asList(
            new Theme(5101, "Aurora", "aurora", 12, "1.2", 0x2E7D6B, 1840, -1, true, 1688169600000L),
            new Theme(5102, "Midnight", "midnight", 7, "1.0.7", 0x1A237E, 2310, 1, true, 1690848000000L),
            new Theme(5103, "Sakura", "sakura", 3, "1.0.3", 0xE91E63, 1502, -1, true, 1693526400000L),
            new Theme(5104, "Ocean Blue", "oceanblue", 5, "1.1", 0x0277BD, 980, -1, false, 1696118400000L),
            new Theme(5105, "Desert Sun", "desertsun", 2, "1.0.2", 0xEF6C00, 640, 1, false, 1698796800000L),
            new Theme(5106, "Neon", "neon", 9, "2.0", 0x6A1B9A, 2755, -1, true, 1701388800000L),
            new Theme(5107, "Forest", "forest", 4, "1.0.4", 0x33691E, 1123, -1, false, 1704067200000L),
            new Theme(5108, "Marble", "marble", 1, "1.0", 0x607D8B, 412, 1, false, 1706745600000L)));

    static final List<Ringtone> RINGTONES = Collections.unmodifiableList(Arrays.asList(
            new Ringtone(6201, "Morning Birds", "Bright chirps for an easy start",
                    Arrays.asList("Nature", "Gentle"), -1, 52340, 311, 4.6, 0x8BC34A,
                    new double[]{2637, 3136, 0, 2637, 3520, 0}, 140, 1688169600000L),
            new Ringtone(6202, "Soft Piano", "A slow rising chord",
                    Arrays.asList("Music", "Gentle"), -1, 40122, 205, 4.4, 0x795548,
                    new double[]{262, 330, 392, 523, 392, 330}, 320, 1693526400000L),
            new Ringtone(6203, "Digital Beep", "The classic alarm clock beep",
                    Arrays.asList("Classic"), -1, 88710, 502, 4.1, 0x9E9E9E,
                    new double[]{1000, 0, 1000, 0, 1000, 0, 1000, 0}, 120, 1696118400000L),
            new Ringtone(6204, "Harbor Bell", "A deep bell across the water",
                    Arrays.asList("Classic", "Nature"), 1, 15670, 98, 4.8, 0x3F51B5,
                    new double[]{196, 0, 196, 0}, 600, 1701388800000L),
            new Ringtone(6205, "Wake Up March", "A brisk march that gets you going",
                    Arrays.asList("Music", "Loud"), 1, 21004, 130, 4.3, 0xF44336,
                    new double[]{392, 392, 523, 0, 523, 659, 784, 0}, 180, 1704067200000L),
            new Ringtone(6206, "Wind Chimes", "Light chimes swaying in the breeze",
                    Arrays.asList("Nature", "Gentle"), -1, 33218, 187, 4.5, 0x00BCD4,
                    new double[]{1568, 1760, 2093, 1760, 1319, 0}, 260, 1706745600000L)));

    private Catalog() {
    }

    static Theme theme(int mapId) {
        for (Theme theme : THEMES) {
            if (theme.mapId == mapId) {
                return theme;
            }
        }
        return null;
    }

    static Ringtone ringtone(int mapId) {
        for (Ringtone ringtone : RINGTONES) {
            if (ringtone.mapId == mapId) {
                return ringtone;
            }
        }
        return null;
    }

    /** The themes, most praised first. */
    static List<Theme> themesByPraise() {
        List<Theme> themes = new ArrayList<Theme>(THEMES);
        Collections.sort(themes, new java.util.Comparator<Theme>() {
            @Override
            public int compare(Theme a, Theme b) {
                return b.praises - a.praises;
            }
        });
        return themes;
    }

    /** When the store's content last changed: the newest theme or ringtone. */
    static long lastUpdate() {
        long last = 0;
        for (Theme theme : THEMES) {
            last = Math.max(last, theme.added);
        }
        for (Ringtone ringtone : RINGTONES) {
            last = Math.max(last, ringtone.added);
        }
        return last;
    }

    // Addresses of the files the download server makes for the catalog.

    static String themeFileUrl(String base, Theme theme) {
        return base + "/files/themes/" + theme.mapId + ".go";
    }

    static String ringtoneFileUrl(String base, Ringtone ringtone) {
        return base + "/files/rings/" + ringtone.mapId + ".zip";
    }

    /** kind: icon, preview, banner, shot1, shot2 or shot3 */
    static String themeImageUrl(String base, Theme theme, String kind) {
        return base + "/images/theme/" + theme.mapId + "/" + kind + ".png";
    }

    static String ringtoneImageUrl(String base, Ringtone ringtone) {
        return base + "/images/ring/" + ringtone.mapId + "/cover.png";
    }

    /**
     * A theme as the store's contentInfo (ThemeShopManager.parseAppItem) and the upgrade
     * answer's theme list (ThemeListLoader) read it.
     */
    static java.util.Map<String, Object> themeInfo(String base, Theme theme) {
        return Json.obj(
                "name", theme.name,
                "mapid", theme.mapId,
                "pkgname", theme.packageName(),
                "versionNumber", String.valueOf(theme.versionCode),
                "versionName", theme.versionName,
                "icon", themeImageUrl(base, theme, "icon"),
                "preview", themeImageUrl(base, theme, "preview"),
                "downurl", themeFileUrl(base, theme),
                "praises", theme.praises,
                "paytype", theme.payType,
                "images", themeImageUrl(base, theme, "shot1") + "##"
                        + themeImageUrl(base, theme, "shot2") + "##"
                        + themeImageUrl(base, theme, "shot3"));
    }
}
