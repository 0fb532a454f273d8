/*
 * Holds the single process-wide weather model that listeners observe. Refresh requests go to
 * WeatherCityManager, and every outcome returns through notifyDataChanged(), which clears the busy
 * flags, stores a received WeatherData and passes the event on to BaseCache's listeners. It also
 * keeps up to five recently chosen cities, sorted by last use, when auto location is off. The
 * refreshing and locating flags, with a 30-second timeout, keep a second refresh from starting
 * while one is in progress.
 */
package com.evrotia.darlingclock.weather.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrotia.darlingclock.Utils.BaseCache;
import com.evrotia.darlingclock.Utils.DataListener;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.config.ConfigManager;
import com.evrotia.darlingclock.weather.model.City;
import com.evrotia.darlingclock.weather.bean.WeatherData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 天气数据统一管理类
 */
public class WeatherModel extends BaseCache<WeatherData> {

    /**
     * Created lazily by getInstance() and set back to null by clear(), so the next getInstance()
     * builds a fresh model, city manager and history.
     */
    private static WeatherModel instance;
    private WeatherCityManager cityManager;
    private WeatherData currentWeather;
    private boolean locating;

    /**
     * Set when a refresh starts and cleared by any result other than 14; refreshWeather() also
     * clears it once 30 s have passed without a result.
     */
    private boolean refreshing;     // 是否正在刷新天气，切换/长时间无刷新时恢复为false

    private long lastRefreshTime = 0; // 上一次调用刷新接口的时间，用于判断是否需要重置refreshing——true
    private Context context;
    /**
     * 历史，缓存5条历史
     */
    private List<City> cityHistory = new ArrayList<City>();
    public Locale locale;

    private WeatherModel(Context context) {
        cityManager = new WeatherCityManager(context);
        this.context = context;
        cityHistory = cityManager.loadHistory();
        sortHistory(cityHistory);
    }

    /**
     * 获取单例实例
     *
     * @return
     */

    public static synchronized WeatherModel getInstance(Context context) {
        if (instance == null) {
            instance = new WeatherModel(context);
        }
        return instance;
    }

    public WeatherData getCurrentWeather(Context pContext) {
        if (currentWeather != null) {
            LogUtils2.d("WeatherModel", "getCurrentCompleteWeather: " + (System.currentTimeMillis() - currentWeather.getUpdateTime()));
        }
        // Data older than 3,600,000 ms (one hour), or stamped in the future, triggers a refresh;
        // the old value, or null, is still returned at once and the new data reaches listeners
        // later.
        if (null == currentWeather
                || !currentWeather.loaded
                || (System.currentTimeMillis() - currentWeather.getUpdateTime() < 0)
                || (System.currentTimeMillis() - currentWeather.getUpdateTime() > 3600000)) {
            refreshWeather(pContext);
        }

        return currentWeather;
    }

    @Override
    public void notifyDataChanged(List<WeatherData> dataList, int resultType, Object extra) {
        // Code 14 is the only result that leaves a refresh in progress; every other code, errors
        // included, frees the model for the next refresh.
        if (resultType != 14) {
            // 天气结果、报错时更新状态
            refreshing = false;
            locating = false;
        }

        if (dataList != null && !dataList.isEmpty()) {
            // Only the first entry is kept; it is marked loaded, which stops getCurrentWeather()
            // from refreshing again until it ages, and it is written to preferences.
            currentWeather = dataList.get(0);
            currentWeather.loaded = true;
            saveWeatherCache(currentWeather, context);
        }

        LogUtils2.d("WeatherModel", "notifyDataChange resultType " + resultType);

        super.notifyDataChanged(dataList, resultType, extra);
    }

    public void refreshWeather(Context pContext) {
        LogUtils2.d("WeatherModel", "updataWeather");
        if (ConfigManager.getInstance(pContext).isEnabled()) {
            long deltaTime = (System.currentTimeMillis() - lastRefreshTime);
            // For example, with the last refresh 12,000 ms ago and still unanswered, both flags
            // stay set and the call does nothing; after 31,000 ms they are cleared and a new
            // refresh starts.
            if (lastRefreshTime == 0 || deltaTime < 0 || deltaTime > 30000) {
                // 如果超30s没有后续结果
                refreshing = false;
                locating = false;
            }

            // The timestamp is taken only when a refresh really starts, so repeated blocked calls
            // do not push the timeout back.
            if (null != cityManager && !refreshing && !locating) {
                cityManager.refreshWeather();
                refreshing = true;
                lastRefreshTime = System.currentTimeMillis();
            }
        }
    }

    public void forceRefresh() {
        if (cityManager != null) {
            cityManager.locateNow();
        }
    }

    public void saveWeatherCache(WeatherData weatherData, Context pContext) {
        // city formart: city name#city id#weatherdata update time#todayHighTemp#todayLowTemp#currentTemp#description
        if (pContext == null || weatherData == null) {
            return;
        }
        SharedPreferences pref = pContext.getSharedPreferences("Weather", Context.MODE_PRIVATE);
        // Every field is joined with '#', so a field that contains '#' shifts the fields after it
        // when the string is split again.
        StringBuffer weatherString = new StringBuffer(weatherData.cityName)
                .append("#")
                .append(weatherData.cityId)
                .append("#")
                .append(weatherData.updateTime)
                .append("#")
                .append(weatherData.weather.getTempHigh())
                .append("#")
                .append(weatherData.weather.getTempLow())
                .append("#")
                .append(weatherData.weather.getTemperature())
                .append("#")
                .append(weatherData.weather.getWeatherDescription());
        pref.edit().putString("weather_widget_weather", weatherString.toString()).commit();
    }

    @Override
    public void addListener(DataListener<WeatherData> listener) {
        super.addListener(listener);
        // 没有监听者时，清空数据
        if (size() <= 0) {
            clear();
        }
    }

    @Override
    public void clear() {
        // Also stops any location in progress and clears the shared city cache, so the next access
        // reads the city from preferences again.
        super.clear();
        currentWeather = null;
        if (cityManager != null) {
            cityManager.stopLocating();
        }
        locale = null;
        instance = null;
        CurrentCityCache.city = null;

    }

    public void setAutoLocation(boolean enabled) {
        if (cityManager != null) {
            cityManager.setAutoLocation(enabled);
        }
    }

    public boolean isAutoLocation() {
        boolean result = false;
        if (cityManager != null) {
            result = cityManager.isAutoLocation();
        }

        return result;
    }

    /**
     * 如果不是自动定位模式，维护历史城市列表
     *
     * @param city
     */
    public void updateCity(City city) {
        if (null != cityManager) {
            cityManager.saveCurrentCity(city);
            if (!isAutoLocation()) {
                // Stamped before the history update, so after sorting the newly chosen city is
                // first.
                city.setLastUsed(System.currentTimeMillis());
                // 更新历史列表：
                // 记录中存在city？移到头部: 原列表是否已满？是:移除lastused最旧记录移到头部；
                City stub = null;
                City oldest = null;
                // The scan stops at the first id match; only when no match exists does it cover
                // the whole list, so oldest is then the entry with the smallest lastUsed.
                for (City item : cityHistory) {
                    if (item.getId().equals(city.getId())) {
                        stub = item;
                        break;
                    }

                    if (oldest == null || oldest.getLastUsed() > item.getLastUsed()) {
                        // 记录最旧的item
                        oldest = item;
                    }

                }

                if (stub != null) {
                    cityHistory.remove(stub);
                } else {
                    if (cityHistory.size() >= 5) {
                        // 删除最旧记录
                        cityHistory.remove(oldest);
                    }
                }
                // For example, with five entries and a new id, the least recently used entry is
                // removed and the new city added, leaving five, which are then sorted and saved.
                cityHistory.add(city);
                // 依据最近使用排序
                sortHistory(cityHistory);
                cityManager.saveHistory(cityHistory);
            }
            CurrentCityCache.city = city;

        }

    }

    // 历史记录按照使用时间降序排列
    private void sortHistory(List<City> list) {
        Collections.sort(list, new Comparator() {

            @Override
            public int compare(Object lhs, Object rhs) {

                return compareCities((City) lhs, (City) rhs);
            }

            public int compareCities(City o1, City o2) {
                // Larger lastUsed values sort first, so the list runs from most to least recently
                // used; equal times keep their order, since Collections.sort is stable.
                return o1.getLastUsed() > o2.getLastUsed() ? -1 : o1.getLastUsed() < o2.getLastUsed() ? 1 : 0;
            }

        });
    }

    /**
     * 获取当前城市，未加载时从存储中读取。
     *
     * @return
     */
    public City getCurrentCity() {
        // cityManager is always set by the constructor, so this lazy read is safe to call on any
        // instance.
        if (CurrentCityCache.city == null) {
            CurrentCityCache.city = cityManager.loadCurrentCity();
        }
        return CurrentCityCache.city;
    }

    // 历史城市管理

    /**
     * 获取历史
     *
     * @return
     */
    public List<City> getHistory() {
        return cityHistory;
    }
}
