/*
 * Immutable forecast for one day. WeatherFetchTask creates one per entry of the server's forecasts
 * array, using type 0 when the entry has none.
 */
package com.evrotia.darlingclock.weather.bean;

/**
 * 一天的天气预报。温度为摄氏度。
 */
public class DailyWeather {

    /**
     * 日期，格式 yyyy/MM/dd
     */
    private String date;
    private float highTemp;
    private float lowTemp;
    private int weatherType;

    public DailyWeather(String date, float highTemp, float lowTemp, int weatherType) {
        this.date = date;
        this.highTemp = highTemp;
        this.lowTemp = lowTemp;
        this.weatherType = weatherType;
    }

    public String getDate() {
        return date;
    }

    public float getHighTemp() {
        return highTemp;
    }

    public float getLowTemp() {
        return lowTemp;
    }

    public int getWeatherType() {
        return weatherType;
    }
}
