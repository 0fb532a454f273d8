/*
 * Mutable holder whose public fields WeatherFetchTask writes directly. The getters cover only the
 * name, the update time and the current weather.
 */
package com.evrotia.darlingclock.weather.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个城市的天气：当前天气和每日预报，由 WeatherFetchTask 从天气服务器取回。
 */
public class WeatherData {

    public String cityName;
    public String cityId;
    /**
     * 取回数据的时间，0 表示还没有取到
     */
    public long updateTime;
    /**
     * 数据已取回并交给 WeatherModel
     */
    public boolean loaded;
    /**
     * 当前天气
     */
    public CurrentCondition weather;
    /**
     * 每日预报，从今天开始
     */
    public List<DailyWeather> forecasts = new ArrayList<DailyWeather>();

    /**
     * weather starts null and forecasts starts empty. loaded stays false until some caller sets
     * it.
     */
    public WeatherData(String cityName, String cityId, long updateTime) {
        this.cityName = cityName;
        this.cityId = cityId;
        this.updateTime = updateTime;
    }

    public String getCityName() {
        return cityName;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public CurrentCondition getCurrentCondition() {
        return weather;
    }
}
