// Stand-in for the upgrade server the app calls (upgrade.UpgradeManager, its answer kept by
// data.UpgradeCache and read by theme.ThemeListLoader):
// GET /api/v1/check?pkg=..&versionCode=..&channel=..&lang=.. answers the newest release of the
// package, {"versionCode","versionName","detail","url","themes":[{"contentInfo":{..}}]}, where
// detail lists what changed since the asking version and themes are the store's recommended
// themes. The url is the release's package archive on the download server.
package com.evrotia.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class UpgradeService {

    static final String PATH = "/api/v1/check";

    static final class Release {
        final String packageName;
        final int versionCode;
        final String versionName;
        final String notes;

        Release(String packageName, int versionCode, String versionName, String notes) {
            this.packageName = packageName;
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.notes = notes;
        }
    }

    /** Every release, oldest first. */
    static final List<Release> RELEASES = Arrays.asList(
            new Release("com.evrotia.goclockex", 100, "1.0.0", "First release."),
            new Release("com.evrotia.goclockex", 110, "1.1.0",
                    "Match alarms for your teams; weather on the bedside clock."),
            new Release("com.evrotia.goclockex", 120, "1.2.0",
                    "A new theme store with ringtones; sleep sounds."));

    private UpgradeService() {
    }

    /** The newest release of the package; null when the server knows no such package. */
    static Release newest(String packageName) {
        Release newest = null;
        for (Release release : RELEASES) {
            if (release.packageName.equals(packageName)
                    && (newest == null || release.versionCode > newest.versionCode)) {
                newest = release;
            }
        }
        return newest;
    }

    static Release release(String packageName, int versionCode) {
        for (Release release : RELEASES) {
            if (release.packageName.equals(packageName) && release.versionCode == versionCode) {
                return release;
            }
        }
        return null;
    }

    static String releaseFileUrl(String base, Release release) {
        return base + "/files/app/" + release.packageName + "/" + release.versionCode + ".apk";
    }

    static final StubHandler CHECK = new StubHandler() {
        @Override
        protected void serve(HttpExchange exchange) throws Exception {
            Map<String, String> params = params(exchange);
            String packageName = params.get("pkg");
            Release newest = newest(packageName);
            if (newest == null) {
                sendJson(exchange, 404, Json.obj("error", "unknown package " + packageName));
                return;
            }
            int clientVersion = parseInt(params.containsKey("versionCode") ? params.get("versionCode") : "0", 0);
            StringBuilder detail = new StringBuilder();
            for (int i = RELEASES.size() - 1; i >= 0; i--) {
                Release release = RELEASES.get(i);
                if (release.packageName.equals(packageName) && release.versionCode > clientVersion) {
                    if (detail.length() > 0) {
                        detail.append('\n');
                    }
                    detail.append(release.versionName).append(": ").append(release.notes);
                }
            }
            String base = baseUrl(exchange);
            List<Object> themes = new ArrayList<Object>();
            for (Catalog.Theme theme : Catalog.themesByPraise()) {
                themes.add(Json.obj("contentInfo", Catalog.themeInfo(base, theme)));
            }
            sendJson(exchange, 200, Json.obj(
                    "versionCode", newest.versionCode,
                    "versionName", newest.versionName,
                    "detail", detail.toString(),
                    "url", releaseFileUrl(base, newest),
                    "themes", themes));
        }
    };
}
