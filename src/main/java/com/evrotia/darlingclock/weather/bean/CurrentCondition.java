/*
 * Immutable current-weather values, set once by the constructor and read through getters.
 * WeatherFetchTask builds it, passing temp for high and low when the server omits them, and 0 for
 * a missing type, which falls under unknown.
 */
package com.evrotia.darlingclock.weather.bean;

/**
 * 当前天气。温度为摄氏度，显示时由 TemperatureFormatter 换算成用户选择的单位。
 */
public class CurrentCondition {

    private float temperature;
    private float tempHigh;
    private float tempLow;
    /**
     * 天气类型，见 WeatherIcons：2 晴，3 多云，4 阴，5 雪，6 雾，7 雨，8 雷雨，其他为未知
     */
    private int weatherType;
    private String weatherDescription;

    public CurrentCondition(float temperature, float tempHigh, float tempLow, int weatherType,
            String weatherDescription) {
        this.temperature = temperature;
        this.tempHigh = tempHigh;
        this.tempLow = tempLow;
        this.weatherType = weatherType;
        this.weatherDescription = weatherDescription;
    }

    public float getTemperature() {
        return temperature;
    }

    public float getTempHigh() {
        return tempHigh;
    }

    public float getTempLow() {
        return tempLow;
    }

    public int getWeatherType() {
        return weatherType;
    }

    public String getWeatherDescription() {
        return weatherDescription;
    }
}
