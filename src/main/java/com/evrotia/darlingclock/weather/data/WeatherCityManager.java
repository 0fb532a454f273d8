/*
 * Decides which city the weather should be shown for and drives the locate-then-fetch cycle.
 * refreshWeather() either reuses the stored city or starts a staged location request through
 * WeatherLocator; location and weather outcomes come back as Handler messages and are forwarded to
 * WeatherModel as result codes. The current city and up to five history cities are stored as
 * '#'-joined strings in the "Weather" preferences, and CurrentCityCache.city is the in-memory copy
 * shared with WeatherModel. init() must run on a thread that has a Looper.
 */
package com.evrotia.darlingclock.weather.data;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;

import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.ScreenUtils2;
import com.evrotia.darlingclock.weather.model.City;
import com.evrotia.darlingclock.weather.bean.WeatherData;

import java.util.ArrayList;
import java.util.List;

public class WeatherCityManager {
    public static City currentCity = null;
    private Context context;

    /**
     * All locator callbacks arrive here as messages, so city selection and notification run on the
     * thread whose Looper this handler was created on.
     */
    public Handler handler;
    /**
     * 位置缓存，数据有效期：2小时
     */
    final int locationCacheMillis = 2 * 60 * 60 * 1000;
    public WeatherLocator locationHelper;
    /**
     * Set only by refreshWeather() when it starts locating; it allows one automatic re-locate when
     * the first attempt fails and no stored city exists, and is then cleared.
     */
    private boolean locatePending; // 当前有未完成的定位流程
    private LocationKey cachedLocationKey;
    private boolean updating;
    /**
     * Starts at 0, so the first refreshWeather() call always sees the cache as expired.
     */
    private long lastLocateTime;   // 上一次开始定位的时间点
    /**
     * 是否开启了自动同步城市
     */
    private boolean autoLocation = true;

    public WeatherCityManager(Context con) {
        context = con;
        init();
    }

    public void init() {
        // The auto-location flag survives restarts in the "Weather" file and defaults to on.
        SharedPreferences pref = context.getSharedPreferences("Weather", Context.MODE_PRIVATE);
        autoLocation = pref.getBoolean("weather_widget_auto_location", true);

        updating = false;
        // The no-argument Handler constructor binds to the current thread's Looper and fails if
        // there is none.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 2:
                    case 3:
                    // Codes 2, 3 and 5 all mean locating gave no city. The stored city is used if
                    // one exists; otherwise a first failure during refreshWeather() triggers one
                    // more locate, and later failures are passed on as they are.
                    case 5: //定位失败，尝试返回缓存数据
                        if (CurrentCityCache.city == null) {
                            CurrentCityCache.city = loadCurrentCity();
                        }
                        if (CurrentCityCache.city != null) {
                            applyCity(CurrentCityCache.city);
                            notifyResult(msg.what, null);
                        } else if (locatePending) {
                            locatePending = false;
                            // 仍没有缓存城市时重新定位
                            if (!hasCachedCity()) {
                                if (locationHelper != null) {
                                    locationHelper.startLocating(10);
                                }
                            }
                        } else {
                            notifyResult(msg.what, null);
                        }
                        break;
                    // The located city is forwarded first. It replaces the current city only when
                    // auto location is on or nothing is stored yet; a city without an id is
                    // reported as code 11 instead of being saved or used.
                    case 4: //定位成功，成功返回数据
                        notifyResult(msg.what, msg.obj);
                        if (autoLocation
                                || !hasCachedCity()
                                ) {
                            City city = (City) msg.obj;
                            if (city != null && city.getId() != null && !city.getId().isEmpty()) {
                                // A copy is cached, so later changes to the message's City object
                                // do not alter the cached current city.
                                CurrentCityCache.city = new City(city.getId(), city.getCity(), city.getState(), city.getCountry(), city.getTimeZone(), city.getDisplayName());
                            }
                            if (city == null
                                    || city.getId() == null
                                    || city.getId().isEmpty()) {
                                // City ID為空，定位未成功
                                notifyResult(11, null);
                            } else {
                                saveCurrentCity(city);
                                applyCity(city);
                            }
                        }

                        break;

                    case 10: //取天气成功
                        notifyResult(msg.what, null);
                        break;
                    case 11: //取天气失败
                        notifyResult(msg.what, null);
                        break;
                    case 12: //天气结果为空
                        notifyResult(msg.what, null);
                        break;
                    case 13: {
                        if (msg.obj != null && msg.obj instanceof WeatherData) {
                            notifyResult(msg.what, (WeatherData) msg.obj);
                        }
                        break;
                    }
                }
            }
        };
        locationHelper = new WeatherLocator(context, handler);

    }

    /**
     * Records the city's id and name in the cache key, then starts a weather fetch whose outcome
     * returns as codes 10 to 13.
     */
    private void applyCity(City city) {
        if (cachedLocationKey == null) {
            cachedLocationKey = new LocationKey();
        }
        cachedLocationKey.setCityId(city.getId());
        cachedLocationKey.setCityName(city.getCity());
        locationHelper.fetchWeatherFor(city);

    }

    /**
     * 通过定位，自动更新天气城市
     */
    public void refreshWeather() {
        if (locationHelper != null) {
            long deltaMillis = System.currentTimeMillis() - lastLocateTime;
            LogUtils2.i("WeatherModel", "WeatherDataManager updataWeather: 距离上次定位时间：" + deltaMillis);
            // A negative gap means the wall clock moved backwards and is treated as expired too;
            // for example, 3,000,000 ms after the last locate the cache is still fresh.
            boolean expired = deltaMillis > locationCacheMillis || deltaMillis < 0;

            // 1、未开启自动定位并且天气城市缓存不空时，无需重新定位
            // 2、已开启自动定位并且在缓存区内时，无需重新定位
            if (hasCachedCity() && (!autoLocation || !expired)) {
                // 使用缓存中的城市天气
                if (cachedLocationKey == null) {
                    cachedLocationKey = new LocationKey();
                }
                cachedLocationKey.setCityId(CurrentCityCache.city.getId());
                cachedLocationKey.setCityName(CurrentCityCache.city.getCity());
                locationHelper.fetchWeatherFor(CurrentCityCache.city);
            } else {
                // 重新定位
                this.locatePending = true;
                lastLocateTime = System.currentTimeMillis();
                locationHelper.startLocating(10);
            }
        } else {

            notifyResult(11, null);

        }

    }

    /**
     * 强制及时定位刷新
     */
    public void locateNow() {
        // 1 检查定位权限
        if (ScreenUtils2.HAS_MARSHMALLOW) {
            // On devices where ScreenUtils2.HAS_MARSHMALLOW holds, a missing fine-location
            // permission makes this return silently with no result code sent.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        // 2 检查可用性
        if (locationHelper != null) {
            // Restarts the two-hour window, but leaves locatePending untouched, so a failed forced
            // locate gets no automatic retry.
            lastLocateTime = System.currentTimeMillis();
            locationHelper.startLocating(10);
        }
    }

    public void stopLocating() {
        if (locationHelper != null) {
            locationHelper.stopLocating();
        }
    }

    /**
     * 判断是否有缓存的当前城市
     */
    private boolean hasCachedCity() {
        boolean result = false;
        // Also acts as a lazy load: the stored city is read from preferences into the shared cache
        // when the cache is empty.
        if (CurrentCityCache.city == null) {
            CurrentCityCache.city = loadCurrentCity();
        }
        result = (CurrentCityCache.city != null);
        return result;
    }

    /**
     * Only code 13 with a WeatherData payload is sent as a one-element data list, so the model
     * stores it; every other code goes out with a null list and the payload as extra.
     */
    private void notifyResult(int resultType, Object extra) {
        if (resultType == 13 && extra instanceof WeatherData) {
            List<WeatherData> cacheData = new ArrayList<>();
            cacheData.add((WeatherData) extra);
            WeatherModel.getInstance(context).notifyDataChanged(cacheData, resultType, null);
        } else {
            WeatherModel.getInstance(context).notifyDataChanged(null, resultType, extra);
        }

    }

    ///// Persistence

    public boolean isAutoLocation() {
        return autoLocation;
    }

    /**
     * Writes to preferences only when the value really changes.
     */
    public void setAutoLocation(boolean pAutoLocation) {
        if (autoLocation != pAutoLocation) {
            autoLocation = pAutoLocation;
            SharedPreferences pref = context.getSharedPreferences("Weather", Context.MODE_PRIVATE);
            if (pref != null) {
                pref.edit().putBoolean("weather_widget_auto_location", autoLocation).commit();
            }
        }
    }

    // 加载当前城市，如果没有存储的城市，返回null
    public City loadCurrentCity() {
        SharedPreferences pref = context.getSharedPreferences("Weather", Context.MODE_PRIVATE);
        City result = null;
        if (pref != null) {
            String cityStr = pref.getString("weather_widget_city", "");
            result = parseCity(cityStr);
        }

        return result;
    }

    /**
     * Expects at least six '#'-separated fields in the order written by serializeCity(); a seventh
     * field, when present, is parsed as the lastUsed time in milliseconds.
     */
    private City parseCity(String cityStr) {
        City result;
        if (cityStr == null || cityStr.isEmpty()) {
            return null;
        }

        String[] arr = cityStr.split("#");
        result = new City(arr[0], arr[1], arr[2], arr[3], arr[4], arr[5]);
        if (arr.length >= 7 && arr[6] != null) {
            result.setLastUsed(Long.parseLong(arr[6]));
        }
        return result;
    }

    /**
     * Produces id#city#state#country#timeZone#displayName#lastUsed, for example
     * "42#Springfield#IL#US#America/Chicago#Springfield, IL, (US)#0".
     */
    private String serializeCity(City city) {
        //将一个城市转换成字符串
        StringBuffer cityString = new StringBuffer(city.getId())
                .append("#")
                .append(city.getCity())
                .append("#")
                .append(city.getState())
                .append("#")
                .append(city.getCountry())
                .append("#")
                .append(city.getTimeZone())
                .append("#")
                .append(city.getDisplayName())
                .append("#")
                .append(city.getLastUsed());
        return cityString.toString();
    }

    /***
     * 将当前城市持久化，支持重启不丢失缓存;
     * 当前城市缓存只有一个
     */
    public void saveCurrentCity(City city) {
        if (context == null || city == null) {
            return;
        }
        // apply() writes asynchronously, whereas the history and the auto-location flag use
        // commit().
        SharedPreferences pref = context.getSharedPreferences("Weather", Context.MODE_MULTI_PROCESS);
        String cityStr = serializeCity(city);
        pref.edit().putString("weather_widget_city", cityStr).apply();

    }

    /**
     * 存储历史城市
     *
     * @param list
     */
    public void saveHistory(List<City> list) {
        if (context == null || list == null || list.isEmpty()) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("Weather", Context.MODE_MULTI_PROCESS).edit();
        // Only the first five entries are stored, under keys history_city_0 to history_city_4 in
        // list order.
        int size = (list.size() > 5) ? 5 : list.size();
        for (int i = 0; i < size; i++) {
            City city = list.get(i);
            editor.putString("history_city_" + i, serializeCity(city));
        }
        editor.commit();

    }

    public List<City> loadHistory() {
        List<City> list = new ArrayList<City>();
        SharedPreferences pref = context.getSharedPreferences("Weather", Context.MODE_MULTI_PROCESS);
        // Empty slots are skipped, so the returned list holds between zero and five cities.
        for (int i = 0; i < 5; i++) {
            String cityStr = pref.getString("history_city_" + i, "");

            if (!cityStr.isEmpty()) {
                list.add(parseCity(cityStr));
            }
        }

        return list;
    }

}
