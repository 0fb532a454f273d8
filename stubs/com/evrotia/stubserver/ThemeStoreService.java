// Stand-in for the theme store server the app calls (ThemeShopManager): the store's modules
// (GET /launcherzthemestore/rest/store/module/<id>?phead=..&pageId=..) and the red-point update
// time (POST /microtss/red/business/updateTime with cid, businessId and phead), answered from the
// Catalog in the JSON shape ThemeShopManager parses.
package com.evrotia.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class ThemeStoreService {

    static final String MODULE_PATH = "/launcherzthemestore/rest/store/module";
    static final String UPDATE_TIME_PATH = "/microtss/red/business/updateTime";

    /** Module of the store's theme list (banners and themes). */
    static final int MODULE_THEMES = 333;
    /** Module of the store's ringtones. */
    static final int MODULE_RINGTONES = 334;
    /** Module of the recommended themes screen. */
    static final int MODULE_RECOMMENDED = 102182;

    private static final int PAGE_SIZE = 20;
    private static final int RECOMMENDED_COUNT = 5;

    private ThemeStoreService() {
    }

    static final StubHandler MODULE = new StubHandler() {
        @Override
        protected void serve(HttpExchange exchange) throws Exception {
            if (!"GET".equals(exchange.getRequestMethod())) {
                sendText(exchange, 405, "GET only");
                return;
            }
            int moduleId = parseInt(subPath(exchange), -1);
            Map<String, String> params = params(exchange);
            if (readPhead(params.get("phead")) == null) {
                sendJson(exchange, 200, error("PARAM_ERROR", "phead is missing or not Base64 JSON"));
                return;
            }
            int pageId = parseInt(params.containsKey("pageId") ? params.get("pageId") : "0", -1);
            if (pageId < 0) {
                sendJson(exchange, 200, error("PARAM_ERROR", "bad pageId"));
                return;
            }
            List<Object> contents = contents(moduleId, baseUrl(exchange));
            if (contents == null) {
                sendJson(exchange, 200, error("MODULE_NOT_FOUND", "no module " + moduleId));
                return;
            }
            int pages = Math.max(1, (contents.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            int from = Math.min(contents.size(), pageId * PAGE_SIZE);
            int to = Math.min(contents.size(), from + PAGE_SIZE);
            Map<String, Object> module = Json.obj(
                    "moduleId", moduleId,
                    "dataType", 2,
                    "pageId", pageId,
                    "pages", pages,
                    "contents", new ArrayList<Object>(contents.subList(from, to)));
            sendJson(exchange, 200, Json.obj(
                    "errorResult", Json.obj("errorCode", "SUCCESS"),
                    "data", Json.obj(String.valueOf(moduleId), module)));
        }
    };

    static final StubHandler UPDATE_TIME = new StubHandler() {
        @Override
        protected void serve(HttpExchange exchange) throws Exception {
            if (!"POST".equals(exchange.getRequestMethod())) {
                sendText(exchange, 405, "POST only");
                return;
            }
            Map<String, String> params = params(exchange);
            if (readPhead(params.get("phead")) == null) {
                sendJson(exchange, 200, error("PARAM_ERROR", "phead is missing or not Base64 JSON"));
                return;
            }
            if (!"reddot".equals(params.get("businessId"))) {
                sendJson(exchange, 200, error("BUSINESS_NOT_FOUND",
                        "no business " + params.get("businessId")));
                return;
            }
            sendJson(exchange, 200, Json.obj(
                    "errorResult", Json.obj("errorCode", "SUCCESS"),
                    "data", Catalog.lastUpdate()));
        }
    };

    /**
     * The client description sent as URL-safe Base64 of a JSON object; null when it is not one.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> readPhead(String phead) {
        if (phead == null || phead.isEmpty()) {
            return null;
        }
        try {
            Object json = Json.parse(new String(Base64.getUrlDecoder().decode(phead.trim()), "UTF-8"));
            return json instanceof Map ? (Map<String, Object>) json : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, Object> error(String code, String message) {
        return Json.obj("errorResult", Json.obj("errorCode", code, "errorMsg", message));
    }

    /**
     * The items of a module, or null when the store has no such module.
     */
    private static List<Object> contents(int moduleId, String base) {
        List<Object> contents = new ArrayList<Object>();
        if (moduleId == MODULE_THEMES) {
            List<Catalog.Theme> themes = new ArrayList<Catalog.Theme>(Catalog.THEMES);
            // newest first
            Collections.sort(themes, new Comparator<Catalog.Theme>() {
                @Override
                public int compare(Catalog.Theme a, Catalog.Theme b) {
                    return Long.compare(b.added, a.added);
                }
            });
            for (Catalog.Theme theme : themes) {
                contents.add(themeItem(base, theme,
                        theme.banner ? Catalog.themeImageUrl(base, theme, "banner") : ""));
            }
        } else if (moduleId == MODULE_RECOMMENDED) {
            List<Catalog.Theme> themes = Catalog.themesByPraise();
            for (Catalog.Theme theme : themes.subList(0, Math.min(RECOMMENDED_COUNT, themes.size()))) {
                contents.add(themeItem(base, theme, Catalog.themeImageUrl(base, theme, "banner")));
            }
        } else if (moduleId == MODULE_RINGTONES) {
            for (Catalog.Ringtone ringtone : Catalog.RINGTONES) {
                // the app shows this field as the tone's length in whole seconds (RingtoneAdapter
                // counts it down while a preview plays); the types come with the tone's config.txt
                int seconds = (int) Math.ceil(ringtone.notes.length * ringtone.noteMillis / 1000.0);
                contents.add(Json.obj(
                        "type", 10,
                        "banner", Catalog.ringtoneImageUrl(base, ringtone),
                        "contentInfo", Json.obj(
                                "mapid", ringtone.mapId,
                                "name", ringtone.name,
                                "url", Catalog.ringtoneFileUrl(base, ringtone),
                                "chargeType", ringtone.chargeType,
                                "paytype", ringtone.payType,
                                "downloadCount", ringtone.downloads,
                                "commentCount", ringtone.comments,
                                "score", ringtone.score,
                                "tags", String.valueOf(seconds))));
            }
        } else {
            return null;
        }
        return contents;
    }

    /** A theme as a store item of type 3 (an app/theme card). */
    private static Map<String, Object> themeItem(String base, Catalog.Theme theme, String banner) {
        return Json.obj("type", 3, "banner", banner, "contentInfo", Catalog.themeInfo(base, theme));
    }
}
