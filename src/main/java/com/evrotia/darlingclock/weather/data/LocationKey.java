/*
 * Mutable holder for a city id and name, set through setters after the no-argument constructor.
 */
package com.evrotia.darlingclock.weather.data;

/**
 * 最近一次取天气所用城市的标识。
 */
public class LocationKey {

    private String cityId;
    private String cityName;

    public LocationKey() {
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
