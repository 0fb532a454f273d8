/*
 * Singleton that fetches theme-store modules from a server, caches the raw response bodies in
 * preferences, and scans theme folders on disk into ThemeInfo2 objects. requestModule registers a
 * listener under a tag in pendingRequests. It then either serves a fresh cached body or sends a
 * signed GET whose successful body writeCache stores. Either way, parseModuleResponse removes the
 * listener and hands it theme and banner lists. cancelRequest drops a tag so that a later result
 * reaches no one. On the disk side, reloadThemes clears cachedThemes and themeList, rescans the
 * theme folder and rebuilds the sorted list that getThemeList returns.
 */
package com.evrotia.darlingclock.theme;

import android.content.Context;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.gau.go.gostaticsdk.utiltool.Machine;
import com.gomo.http.HttpCallback;
import com.gomo.http.HttpDispatcher;
import com.gomo.http.HttpRequests;
import com.gomo.http.call.HttpCall;
import com.gomo.http.request.Request;
import com.gomo.http.response.Response;
import com.evrotia.darlingclock.weather.utils.NetworkUtils2;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.FileUtils;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.PrefsUtil;
import com.evrotia.darlingclock.Utils.RequestSigner;
import com.evrotia.darlingclock.Utils.ServerUrls;
import com.evrotia.darlingclock.ad.AdManager;
import com.evrotia.darlingclock.module.channel.ChannelKeys;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeShopManager {

  /**
   * Set once by getInstance, the first time it is called.
   */
  private static ThemeShopManager instance;
  /**
   * Held by readCache and writeCache so their two preference accesses, time and body, do not
   * interleave.
   */
  private final Object lock = new Object();
  /**
   * Maps each in-flight request tag to its listener. A tag present here blocks a second request
   * with that tag. Whoever removes it (a response, a failure or cancelRequest) decides who, if
   * anyone, is notified.
   */
  private final ArrayMap<String, ShopListener> pendingRequests = new ArrayMap<>();
  /**
   * Type 3 items from the latest parsed module response. parseModuleResponse clears and refills it
   * and getBanners copies it, both under this object's monitor.
   */
  private List<ThemeInfo3> banners = new ArrayList<>();
  /**
   * Themes found on disk by scanDirectory, keyed by folder name.
   */
  private Map<String, ThemeInfo2> cachedThemes = new HashMap<>();
  /**
   * Sorted list built on demand from cachedThemes; null means it must be rebuilt.
   */
  private List<ThemeInfo2> themeList;
  private Context context;

  /**
   * DarlingAlarmApp's instance must exist before the first getInstance call.
   */
  private ThemeShopManager() {
    this.context = DarlingAlarmApp.getInstance().getApplicationContext();
  }

  public static ThemeShopManager getInstance() {
    if (instance == null) {
      synchronized (ThemeShopManager.class) {
        if (instance == null) {
          instance = new ThemeShopManager();
        }
      }
    }
    return instance;
  }

  /**
   * POSTs the update parameters and passes the raw response body to the callback, or -1 on any
   * failure; a null callback is allowed.
   */
  public void requestUpdateTime(final UpdateTimeCallback callback) {
    String requestAddress = ServerUrls.of("https://redpoint.example/microtss/red/business/updateTime");
    LogUtils2.info("requestUpdateTime", "request url: " + requestAddress);
    Request.Builder builder = HttpRequests.post().url(requestAddress)
        .connectTimeout(Request.DEFAULT_CONNECT_TIMEOUT)
        .readTimeout(Request.DEFAULT_READ_TIMEOUT);

    // The update parameters JSON is encoded as UTF-8, Base64-encoded by RequestSigner, then
    // URL-encoded into the phead form field.
    try {
      String pHeadParams = "cid=18&businessId=reddot&phead=" + URLEncoder.encode(
          RequestSigner.encodeBase64(buildUpdateParams().toString().getBytes("utf-8")), "utf-8");
      builder.postBody(pHeadParams);
    } catch (UnsupportedEncodingException e) {
      LogUtils2.info("requestUpdateTime", "unsupportedEncoding", e);
    }

    final Request request = builder.build();
    final HttpCall _requestCall = new HttpCall(request,
        new HttpCallback() {
          @Override
          public void onResponse(Response response) {

            // A non-success status or an empty body is reported exactly like a network failure,
            // with -1.
            if (response != null && response.isSuccessful() && response.body() != null) {
              LogUtils2.info("requestUpdateTime", "更新时间 onFinish" + response.body());
              if (callback != null) {
                callback.onSuccess("" + response.body());
              }
            } else {
              LogUtils2.info("requestUpdateTime", "更新时间 onComplete not succeed i = -1");
              if (callback != null) {
                callback.onError(-1);
              }
            }
          }

          @Override
          public void onFailure(Exception i) {
            LogUtils2.info("requestUpdateTime", "更新时间 onError = -1: " + i);
            if (callback != null) {
              callback.onError(-1);
            }
          }
        });
    HttpDispatcher.getInstance().enqueue(_requestCall);
  }

  /**
   * Returns the stored body only when a cache time exists and, while the network is available, is
   * no more than 30 minutes old. Offline, any stored body is returned whatever its age. Any
   * exception yields null, which requestModule treats as a cache miss.
   */
  private String readCache(int moduleId) {
    synchronized (lock) {
      try {
        String keyCacheTime = String
            .format(Locale.ENGLISH, "sp_key_theme_shop_cache_time_module%d", moduleId);
        long cacheTime;
        cacheTime = PrefsUtil.getInstance("sp_user").getLong(keyCacheTime);

        boolean isValid = true;
        // A stored time of -1 is taken to mean no cache has been written.
        if (cacheTime == -1) {
          isValid = false;
        }
        // With a network connection the cache expires after 30 minutes
        if (isValid && NetworkUtils2.isNetworkAvailable(context)) {
          // 3 * 60 * 10 * 1000 = 1,800,000 ms. Because of abs, a stamp more than that far in the
          // future is also rejected, as after the clock is moved back.
          if (Math.abs(System.currentTimeMillis() - cacheTime) > 3 * 60 * 10 * 1000) {
            isValid = false;
          }
        }
        if (isValid) {
          String key = String.format(Locale.ENGLISH, "theme_shop_cache_module%d", moduleId);
          // Each module's body lives in its own preferences file, e.g. module 5 in
          // theme_shop_cache_module5.
          return PrefsUtil.getInstance(key).getString("sp_key_theme_shop_cache");
        }

      } catch (Throwable e) {
        return null;
      }
    }
    return null;
  }

  /**
   * Stamps the current time in sp_user and stores the body under the module's own file name.
   */
  private void writeCache(int moduleId, String response) {
    synchronized (lock) {
      String keyCacheTime = String
          .format(Locale.ENGLISH, "sp_key_theme_shop_cache_time_module%d", moduleId);
      PrefsUtil.getInstance("sp_user").putLong(keyCacheTime, System.currentTimeMillis());
      String key = String.format(Locale.ENGLISH, "theme_shop_cache_module%d", moduleId);
      PrefsUtil.getInstance(key).putString("sp_key_theme_shop_cache", response);
    }
  }

  /**
   * Returns 0 when the request is queued, answered from cache, or dropped as a duplicate. Returns
   * -1 only when UTF-8 encoding fails.
   */
  public int requestModule(final int moduleId, ShopListener listener, final String requestTag) {
    LogUtils2.debug("ClockShopServerManager", "tag " + requestTag + " " + listener + " is about to do.");
    synchronized (pendingRequests) {
      LogUtils2.debug("ClockShopServerManager", "contains key: " + requestTag + " > " + pendingRequests.containsKey(requestTag));
      // Check and put share one synchronized block, so two callers with the same tag cannot both
      // start a request. A duplicate's listener is never stored and never called.
      if (pendingRequests.containsKey(requestTag)) {
        LogUtils2.debug("ClockShopServerManager", "the request "+requestTag+" is running.");
        return 0;
      }
      pendingRequests.put(requestTag, listener);
      LogUtils2.debug("ClockShopServerManager", "listeners count: " + pendingRequests + " > " + pendingRequests.size());
    }

    // 先读取缓存
    String cacheContent = readCache(moduleId);
    // On a cache hit the listener is called before requestModule returns, on the caller's own
    // thread.
    if (!TextUtils.isEmpty(cacheContent)) {
      LogUtils2.debug("ClockShopServerManager", "read data of theme shop from cache for module ID: " + moduleId);
      synchronized (pendingRequests) {
        parseModuleResponse(cacheContent, moduleId, requestTag);
      }
    } else {
      LogUtils2.debug("ClockShopServerManager", "no cache for module ID: " + moduleId);
      String queryUrl;
      String queryParams;
      try {
        // Module 5 gives the path /launcherzthemestore/rest/store/module/5. The query holds the
        // URL-encoded Base64 common parameters followed by pageId=0.
        queryUrl = String.format("/launcherzthemestore/rest/store/module/%s", moduleId);
        queryParams = String.format("phead=%s&pageId=0", URLEncoder.encode(RequestSigner.encodeBase64(buildCommonParams().toString().getBytes("utf-8")), "utf-8"));
        String requestAddress = ServerUrls.of("https://themestore.example");
        String queryAddress = requestAddress + queryUrl + "?" + queryParams;
        LogUtils2.debug("ClockShopServerManager", "request url: " + queryAddress);
        // The signature is built from the same path and query strings that form the URL, so
        // editing one without the other makes the header describe a different request.
        final String signature = RequestSigner.digestJoined("GET", queryUrl, queryParams, "");
        LogUtils2.debug("ClockShopServerManager", "X-Signature: " + signature);

        Request request = HttpRequests.get().url(queryAddress)
            .addHeader("X-Signature", signature)
            .connectTimeout(Request.DEFAULT_CONNECT_TIMEOUT)
            .readTimeout(Request.DEFAULT_READ_TIMEOUT)
            .build();

        final HttpCall _requestCall = new HttpCall(request, new HttpCallback() {
          @Override
          public void onResponse(Response response) {
            try {
              if (response != null && response.isSuccessful() && response.body() != null) {
                String responseData = response.body();
                LogUtils2.debug("ClockShopServerManager", "response body: " + responseData);
                if (!TextUtils.isEmpty(responseData) && isSuccessResponse(responseData)) {
                  // Written before parsing, only when the body's errorCode is SUCCESS.
                  writeCache(moduleId, responseData);
                }
                // Parsing under pendingRequests orders it against cancelRequest: a tag cancelled
                // before this point is already gone, and its listener is not called.
                synchronized (pendingRequests) {
                  if (!TextUtils.isEmpty(responseData)) {
                    LogUtils2.debug("ClockShopServerManager", "has responseData, thread: " + Thread.currentThread().getName());
                    parseModuleResponse(responseData, moduleId, requestTag);
                  } else {
                    LogUtils2.debug("ClockShopServerManager", "responseData is empty, thread: " + Thread.currentThread().getName());
                    ShopListener failedListener = pendingRequests.remove(requestTag);
                    if (failedListener != null) {
                      failedListener.onRequestFailed();
                    }
                  }
                }
              } else {
                LogUtils2.debug("ClockShopServerManager", "Not succeed, thread: " + Thread.currentThread().getName());
                synchronized (pendingRequests) {
                  ShopListener failListener = pendingRequests.remove(requestTag);
                  if (failListener != null) {
                    failListener.onRequestFailed();
                  }
                }
              }
            } catch (Exception e) {
              LogUtils2.debug("ClockShopServerManager", "Exception: " + e + " thread: " + Thread.currentThread().getName());
              synchronized (pendingRequests) {
                ShopListener failListener = pendingRequests.remove(requestTag);
                if (failListener != null) {
                  failListener.onRequestFailed();
                }
              }
            }
          }

          @Override
          public void onFailure(Exception i) {
            LogUtils2.debug("ClockShopServerManager", "onError: " + i + " thread: " + Thread.currentThread().getName());
            synchronized (pendingRequests) {
              ShopListener failListener = pendingRequests.remove(requestTag);
              if (failListener != null) {
                failListener.onRequestFailed();
              }
            }
          }
        });
        HttpDispatcher.getInstance().enqueue(_requestCall);
      } catch (UnsupportedEncodingException e) {
        return -1;
      }
    }
    return 0;
  }

  /**
   * Removing the tag means a later response notifies no one, and it frees the tag for a new
   * requestModule. The HTTP call itself is left to finish.
   */
  public void cancelRequest(String requestTag) {
    synchronized (pendingRequests) {
      LogUtils2.debug("ClockShopServerManager", "cancel request: " + requestTag);
      pendingRequests.remove(requestTag);
    }
  }

  /**
   * True only for a JSON object whose errorResult.errorCode equals SUCCESS. Malformed JSON gives
   * false, so such a body is never cached.
   */
  private boolean isSuccessResponse(String responseData) {
    try {
      JSONObject errorResultObj = new JSONObject(responseData).optJSONObject("errorResult");
      return errorResultObj != null && "SUCCESS".equals(errorResultObj.optString("errorCode"));
    } catch (JSONException e) {
      return false;
    }
  }

  /**
   * Callers hold pendingRequests before this object's monitor is taken, so the remove here is
   * guarded by the same lock as the other accesses.
   */
  private synchronized void parseModuleResponse(String responseData, int moduleId, String requestTag) {
    // Removing first lets each response notify a listener at most once. A null here means the tag
    // was cancelled or already answered.
    ShopListener shopListener = pendingRequests.remove(requestTag);
    if (shopListener != null) {
      try {
        LogUtils2.info("ClockShopServerManager", responseData);
        JSONObject resultObj = new JSONObject(responseData);
        JSONObject errorResultObj = resultObj.optJSONObject("errorResult");
        // A missing errorResult makes this throw, and the outer catch turns that into
        // onRequestFailed.
        String errorCode = errorResultObj.optString("errorCode");
        if (!"SUCCESS".equals(errorCode)) {
          shopListener.onRequestFailed();
          return;
        }

        JSONObject dataObj = resultObj.optJSONObject("data");
        JSONObject moduleObj = dataObj.optJSONObject(String.valueOf(moduleId));
        // The module is looked up under data by its id as a string, e.g. data["5"]. Only dataType
        // 2 is accepted.
        int dataType = moduleObj.optInt("dataType");
        if (dataType != 2) {
          shopListener.onRequestFailed();
          return;
        }
        JSONArray contentArr = moduleObj.optJSONArray("contents");
        String contents = contentArr.toString();
        List<ThemeInfo3> appList = null;
        List<ThemeInfo2> themeList = null;
        if (!TextUtils.isEmpty(contents)) {
          try {
            appList = new ArrayList<>();
            themeList = new ArrayList<>();
            // banners is emptied before the loop, so an exception partway leaves it holding only
            // the items parsed so far.
            banners.clear();
            JSONArray contentsArr = new JSONArray(contents);
            for (int i = 0; i < contentsArr.length(); i++) {
              JSONObject appObj = contentsArr.getJSONObject(i);
              int type = appObj.optInt("type");
              // Type 10 items become ThemeInfo2 themes and type 3 items become ThemeInfo3 banners;
              // any other type is skipped.
              if (type == 10) {
                ThemeInfo2 theme = parseThemeItem(appObj);
                themeList.add(theme);
              } else if (type == 3) {
                ThemeInfo3 appBanner = parseAppItem(appObj, true);
                banners.add(appBanner);
                appList.add(appBanner);
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        // Once parsing gets here both lists are non-null, because contents is at least "[]". So
        // onBannersLoaded runs before onThemesLoaded even when a list is empty.
        if (appList != null) {
          // The second list is the subset of items whose banner string is non-empty.
          List<ThemeInfo3> filterBanners = filterByBanner(appList);
          shopListener.onBannersLoaded(appList, filterBanners);
        }

        if (themeList != null) {
          shopListener.onThemesLoaded(themeList);
        }
      } catch (Exception e) {
        shopListener.onRequestFailed();
        LogUtils2.info("ClockShopServerManager", e);
      }
    }
  }

  /**
   * Builds the phead JSON for store requests. With a null context, or if a put throws, the result
   * is empty or partly filled rather than an error.
   */
  private JSONObject buildCommonParams() {
    JSONObject obj = new JSONObject();
    String language;
    String localCountry;
    if (context != null) {
      try {
        localCountry = Machine.getSimCountryIso(context, true);
        if (TextUtils.isEmpty(localCountry)) {
          localCountry = "us";
        }
        // The local field gets the SIM country code, falling back to "us" when empty; lang is read
        // separately from the device language.
        language = localCountry;

        obj.put("pversion", 1);
        obj.put("aid", Machine.getAndroidId(context));
        obj.put("gadid", AdManager.deviceKey);
        obj.put("goid", StatisticsManager.getGOID(context));
        obj.put("uid", "");
        obj.put("cid", 18);
        obj.put("cversion", AlarmUtils.getVersionCode(context));
        obj.put("cversionname", AlarmUtils.getVersionName(context));
        obj.put("channel", ChannelKeys.ChannelConfig.CHANNEL);
        obj.put("local", language);
        obj.put("lang", Machine.getLanguage(context));
        obj.put("dpi", DrawUtils.sWidthPixels + "*" + DrawUtils.sHeightPixels);
        obj.put("sdk", Build.VERSION.SDK_INT);
        obj.put("sys", Build.VERSION.SDK);
        obj.put("model", Build.MODEL);
        // Epoch milliseconds as a string, whereas buildUpdateParams sends a formatted date here.
        obj.put("requesttime", "" + System.currentTimeMillis());
        obj.put("entranceId", 1);
        obj.put("official", "0");
        obj.put("hasmarket", 1);
        obj.put("net", AlarmUtils.getNetworkType(context));
        obj.put("coordinates", "");
        obj.put("positions", "");
        obj.put("installtime", "0");
        obj.put("oinstalltime", "0");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return obj;
  }

  /**
   * Sends the same device fields as buildCommonParams but with cid 24, a formatted requesttime and
   * official as a number. It has no empty-country fallback and none of the net, coordinates or
   * install fields.
   */
  public JSONObject buildUpdateParams() {
    JSONObject obj = new JSONObject();
    if (context != null) {
      try {
        obj.put("pversion", 1);
        obj.put("aid", Machine.getAndroidId(context));
        obj.put("gadid", AdManager.deviceKey);
        obj.put("goid", StatisticsManager.getGOID(context));
        obj.put("uid", "");
        obj.put("cid", 24);
        obj.put("cversion", AlarmUtils.getVersionCode(context));
        obj.put("cversionname", AlarmUtils.getVersionName(context));
        obj.put("channel", ChannelKeys.ChannelConfig.CHANNEL);
        obj.put("local", Machine.getSimCountryIso(context, true));
        obj.put("lang", Machine.getLanguage(context));
        obj.put("dpi", DrawUtils.sWidthPixels + "*" + DrawUtils.sHeightPixels);
        obj.put("sdk", Build.VERSION.SDK_INT);
        obj.put("sys", Build.VERSION.SDK);
        obj.put("model", Build.MODEL);
        String requesttime = "" + formatTime(System.currentTimeMillis());
        obj.put("requesttime", requesttime);
        obj.put("entranceId", 1);
        obj.put("official", 0);
        obj.put("hasmarket", 1);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    LogUtils2.debug("time", formatTime(1502432090000L));
    return obj;
  }

  /**
   * A new SimpleDateFormat is made on each call, so concurrent callers share no formatter state.
   * The output follows the device's default locale and time zone.
   */
  public String formatTime(long time) {
    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    String resultTime = sf.format(time);
    LogUtils2.debug("SimpleDateFormat", resultTime);
    return resultTime;
  }

  /**
   * Copies contentInfo values into ThemeInfo2 under the names shown, e.g. mapid into versionCode
   * and score into rating, and packageName from the outer banner field. A missing contentInfo
   * throws, which the caller's loop catches.
   */
  private ThemeInfo2 parseThemeItem(JSONObject obj) {
    LogUtils2.verbose("ClockShopServerManager", obj.toString());

    ThemeInfo2 theme = new ThemeInfo2();


    theme.packageName = obj.optString("banner");
    JSONObject contentInfo = obj.optJSONObject("contentInfo");

    theme.versionCode = contentInfo.optInt("mapid");
    theme.name = contentInfo.optString("name");
    theme.author = contentInfo.optString("url");
    theme.priority = contentInfo.optInt("chargeType");
    // Defaults to -1 when paytype is absent; store items always start unselected.
    theme.position = contentInfo.optInt("paytype", -1);
    theme.fileSize = contentInfo.optLong("downloadCount");
    theme.lastModified = contentInfo.optLong("commentCount");
    theme.rating = (float)contentInfo.optDouble("score");
    theme.path = contentInfo.optString("tags");

    theme.selected = false;
    return theme;
  }

  /**
   * For banner items, the outer banner string goes into description2 and every other field is read
   * from contentInfo. Otherwise obj itself is read and description2 is empty.
   */
  private ThemeInfo3 parseAppItem(JSONObject obj, boolean isFromBanner) {
    String banner = isFromBanner ? obj.optString("banner") : "";
    if (isFromBanner) {
      obj = obj.optJSONObject("contentInfo");
    }
    ThemeInfo3 localWallpaper = new ThemeInfo3();
    localWallpaper.title = obj.optString("name");
    localWallpaper.type = obj.optInt("mapid");
    localWallpaper.description = obj.optString("pkgname");
    localWallpaper.versionCode = obj.optString("versionNumber");
    localWallpaper.versionName = obj.optString("versionName");
    localWallpaper.iconName = obj.optString("icon");
    localWallpaper.mainViewPath = obj.optString("preview");
    localWallpaper.path = obj.optString("downurl");
    localWallpaper.widthPx = obj.optInt("praises");
    // optInt gives 0 when paytype is absent, so only an explicit -1 yields needPaid false.
    boolean needPaid = obj.optInt("paytype") != -1;
    localWallpaper.needPaid = needPaid;
    String imagesStr = obj.optString("images");
    localWallpaper.previews.clear();
    // "a.png##b.png" gives two previews, while an empty or missing images field gives one
    // empty-string entry.
    String[] imageArray = imagesStr.split("##");
    for (String image : imageArray) {
      localWallpaper.previews.add(image);
    }
    localWallpaper.description2 = banner;
    return localWallpaper;
  }

  /**
   * Keeps, in their original order, the items whose description2, the banner string, is non-empty.
   */
  private List<ThemeInfo3> filterByBanner(List<ThemeInfo3> src) {
    List<ThemeInfo3> dest = new ArrayList<>();
    for (ThemeInfo3 abs : src) {
      if (!TextUtils.isEmpty(abs.description2)) {
        dest.add(abs);
      }
    }
    return dest;
  }

  /**
   * Reads RingName, RingDescribe and each RingTypes[i].RingType. Any exception, such as invalid
   * JSON or a missing RingTypes array, returns null, which both scanners treat as no info.
   */
  private ThemeInfo2 parseRingInfo(String content) {
    ThemeInfo2 ring = null;
    try {
      ring = new ThemeInfo2();
      List<String> ringTypes = new ArrayList<>();

      JSONObject jsonObject = new JSONObject(content);
      ring.name = jsonObject.optString("RingName");

      ring.description = jsonObject.optString("RingDescribe");
      JSONArray jsonArray = jsonObject.optJSONArray("RingTypes");
      int len = jsonArray.length();
      for (int i = 0; i < len; i++) {
        JSONObject object = jsonArray.getJSONObject(i);
        ringTypes.add(object.optString("RingType"));
      }
      ring.tags = ringTypes;
    } catch (Exception e) {
      e.printStackTrace();
      ring = null;
    }
    return ring;
  }

  /**
   * Nulling themeList forces the next getThemeList to rebuild it from cachedThemes.
   */
  public void clearCache() {
    cachedThemes.clear();
    themeList = null;
  }

  /**
   * Adds or updates an entry for each subfolder whose name is all digits and that holds a file
   * with base name config. For example, folder 1024 holding config.txt, tone.mp3 and a.png gives
   * key 1024 with iconPath pointing at tone.mp3 and screenshots holding a.png. If config.txt
   * parses as ring info, versionCode becomes 1024.
   */
  public void scanDirectory(File dir) {
    if (dir.exists()) {
      // Matches names with exactly one dot, group 1 the base and group 2 the extension; names like
      // a.b.c or with no dot are ignored.
      Pattern p = Pattern.compile("([^\\.]*)\\.([^\\.]*)");
      String[] files = dir.list();
      for (int i = 0; i < files.length; i++) {
        File file = new File(dir, files[i]);
        if (!file.isDirectory()) {
          continue;
        }

        if (!isNumeric(file.getName())) {
          continue;
        }

        String[] cursors = file.list();
        if (!hasConfigFile(cursors, p, file)) {
          continue;
        }

        // An existing entry is updated in place rather than replaced; new entries start selected.
        if (cachedThemes.get(file.getName()) == null) {
          cachedThemes.put(file.getName(), new ThemeInfo2());
          cachedThemes.get(file.getName()).selected = true;
        }
        for (int j = 0; j < cursors.length; j++) {
          Matcher m = p.matcher(cursors[j]);
          if (m.matches()) {
            String name = m.group(1);
            String ext = m.group(2);

            String path = file.getAbsolutePath() + "/" + cursors[j];
            String key = file.getName();
            if (isAudioFile(ext)) {
              // With several audio files, the last one in listing order wins.
              cachedThemes.get(key).iconPath = path;
            }

            if (isImageFile(ext)) {
              if (cachedThemes.get(key).screenshots == null) {
                cachedThemes.get(key).screenshots = new ArrayList<>();
              }
              cachedThemes.get(key).screenshots.add(path);
            }

            if (isTxtFile(ext)) {
              ThemeInfo2 ti = cachedThemes.get(key);
              ThemeInfo2 nti = parseRingInfo(FileUtils.readString(path));
              if (nti != null) {
                // A digit string beyond int range makes parseInt throw NumberFormatException out
                // of this method.
                ti.versionCode = Integer.parseInt(key);
                ti.name = nti.name;
                ti.description = nti.description;
                ti.position = nti.position;
                ti.tags = nti.tags;
                // timestamp is the .txt file's modification time.
                ti.timestamp = new File(path).lastModified();
              }
            }
          }
        }
      }
    }
  }

  /**
   * The match on config is case-sensitive and needs exactly one extension, so config.json counts
   * but Config.txt and config do not.
   */
  private boolean hasConfigFile(String[] cursors, Pattern p, File file) {
    for (int j = 0; j < cursors.length; j++) {
      Matcher m = p.matcher(cursors[j]);
      if (m.matches()) {
        String name = m.group(1);
        String ext = m.group(2);

        String path = file.getAbsolutePath() + "/" + cursors[j];
        if (name.equals("config")) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Whole-string match of [0-9]*, so "" and "0042" count as numeric while "-1" and "12a" do not.
   */
  public boolean isNumeric(String str) {
    Pattern pat = Pattern.compile("[0-9]*");
    Matcher matcher = pat.matcher(str);
    if (matcher.matches()) {
      return true;
    }
    return false;
  }

  private boolean isTxtFile(String ext) {
    if (ext != null) {
      ext = ext.toLowerCase();
      if (ext.equals("txt")) {
        return true;
      }
    }
    return false;
  }

  /**
   * Case-insensitive exact match against the listed extensions; null gives false.
   */
  public static boolean isAudioFile(String ext) {
    if (ext != null) {
      ext = ext.toLowerCase();
      if (ext.equals("mp3") ||
          ext.equals("m4a") ||
          ext.equals("wav") ||
          ext.equals("amr") ||
          ext.equals("awb") ||
          ext.equals("aac") ||
          ext.equals("flac") ||
          ext.equals("mid") ||
          ext.equals("midi") ||
          ext.equals("xmf") ||
          ext.equals("rtttl") ||
          ext.equals("rtx") ||
          ext.equals("ota") ||
          ext.equals("wma") ||
          ext.equals("ra") ||
          ext.equals("mka") ||
          ext.equals("m3u") ||
          ext.equals("pls")) {
        return true;
      }
    }
    return false;
  }

  /**
   * Uses endsWith after lowercasing, so "PNG" and "apng" are both accepted.
   */
  public static boolean isImageFile(String ext) {
    if (ext != null) {
      ext = ext.toLowerCase();
      if (ext.endsWith("jpg") ||
          ext.endsWith("jpeg") ||
          ext.endsWith("gif") ||
          ext.endsWith("png") ||
          ext.endsWith("bmp") ||
          ext.endsWith("wbmp")) {
        return true;
      }
    }
    return false;
  }

  /**
   * Synchronized on this object like parseModuleResponse, and returns a copy, so a later parse
   * clearing banners leaves the caller's list unchanged.
   */
  public synchronized List<ThemeInfo3> getBanners() {
    return new ArrayList<>(banners);
  }

  /**
   * Builds the list only when it is null and sorts it in place on every call, using ThemeInfo2's
   * natural order. The shared field is returned, not a copy, and it is empty until a scan has run.
   */
  public List<ThemeInfo2> getThemeList() {
    if (themeList == null) {
      themeList = new ArrayList<>(cachedThemes.values());
    }

    Collections.sort(themeList);
    return themeList;
  }

  /**
   * clearCache leaves themeList null, so after rescanning FileUtils.themeDir the list is always
   * rebuilt from disk.
   */
  public List<ThemeInfo2> reloadThemes() {
    clearCache();
    scanDirectory(new File(FileUtils.themeDir));
    if (themeList == null) {
      themeList = new ArrayList<>(cachedThemes.values());
    }

    Collections.sort(themeList);
    return themeList;
  }

  /**
   * Rescans disk on each call and returns the first theme with an equal versionCode, or null.
   */
  public ThemeInfo2 findTheme(ThemeInfo2 theme) {
    for (ThemeInfo2 t : reloadThemes()) {
      if (t.versionCode == theme.versionCode) {
        return t;
      }
    }
    return null;
  }

  /**
   * Same scan as scanDirectory, but over subfolders whose names start with cache, into a fresh map
   * that leaves cachedThemes untouched. position is not copied.
   */
  public Map<String, ThemeInfo2> scanCacheDirectory(File dir) {
    Map<String, ThemeInfo2> cached = new HashMap<>();
    if (dir.exists()) {
      Pattern p = Pattern.compile("([^\\.]*)\\.([^\\.]*)");
      String[] files = dir.list();
      for (int i = 0; i < files.length; i++) {
        File file = new File(dir, files[i]);
        if (!file.isDirectory()) {
          continue;
        }

        if (!file.getName().startsWith("cache")) {
          continue;
        }

        String[] cursors = file.list();
        if (!hasConfigFile(cursors, p, file)) {
          continue;
        }

        if (cached.get(file.getName()) == null) {
          cached.put(file.getName(), new ThemeInfo2());
          cached.get(file.getName()).selected = true;
        }
        for (int j = 0; j < cursors.length; j++) {
          Matcher m = p.matcher(cursors[j]);
          if (m.matches()) {
            String name = m.group(1);
            String ext = m.group(2);

            String path = file.getAbsolutePath() + "/" + cursors[j];
            String key = file.getName();
            if (isAudioFile(ext)) {
              cached.get(key).iconPath = path;
            }

            if (isImageFile(ext)) {
              if (cached.get(key).screenshots == null) {
                cached.get(key).screenshots = new ArrayList<>();
              }
              cached.get(key).screenshots.add(path);
            }

            if (isTxtFile(ext)) {
              ThemeInfo2 ti = cached.get(key);
              ThemeInfo2 nti = parseRingInfo(FileUtils.readString(path));
              if (nti != null) {
                // Only the cache_ prefix is stripped, so cache_42 gives 42 while cache42 makes
                // parseInt throw.
                ti.versionCode = Integer.parseInt(key.replace("cache_", ""));
                ti.name = nti.name;
                ti.description = nti.description;
                ti.tags = nti.tags;
                ti.timestamp = new File(path).lastModified();
              }
            }
          }
        }
      }
    }
    return cached;
  }

  /**
   * Returns the bare file name, not the path, of the first audio file in listing order, or "" when
   * there is none.
   */
  public static String findAudioFile(String path) {
    String[] cursors = new File(path).list();
    Pattern p = Pattern.compile("([^\\.]*)\\.([^\\.]*)");
    for (int j = 0; j < cursors.length; j++) {
      Matcher m = p.matcher(cursors[j]);
      if (m.matches()) {
        String name = m.group(1);
        String ext = m.group(2);

        if (isAudioFile(ext)) {
          return cursors[j];
        }
      }
    }
    return "";
  }

  /**
   * On success a listener gets onBannersLoaded then onThemesLoaded; on failure it gets
   * onRequestFailed. Calls arrive with pendingRequests and this manager's monitor held.
   */
  public interface ShopListener {

    void onThemesLoaded(List<ThemeInfo2> themeInfo2s);

    void onBannersLoaded(List<ThemeInfo3> banners, List<ThemeInfo3> filterBanners);

    void onRequestFailed();
  }

  /**
   * onSuccess receives the raw response body; onError is given -1 for every failure.
   */
  public interface UpdateTimeCallback {

    void onSuccess(String time);

    void onError(int errorCode);
  }
}
