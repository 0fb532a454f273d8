/*
 * One static field shared across the process; null until assigned.
 */
package com.evrotia.darlingclock.weather.data;

import com.evrotia.darlingclock.weather.model.City;

/**
 * 当前天气城市的内存缓存，为空时由 WeatherCityManager 从存储中读取。
 */
public class CurrentCityCache {
    public static City city;
}
