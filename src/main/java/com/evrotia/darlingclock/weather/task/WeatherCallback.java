package com.evrotia.darlingclock.weather.task;

import com.evrotia.darlingclock.weather.bean.WeatherData;
import com.evrotia.darlingclock.weather.http.RequestState;

import java.util.List;

/**
 * Results of a WeatherFetchTask, each with the states of the requests it made.
 */
public interface WeatherCallback {

    /** The fetch ended with weather (after onWeatherReady). */
    void onSuccess(List<RequestState> requestStateList);

    /** No network, the server could not be reached, or its answer was not understood. */
    void onFailure(List<RequestState> requestStateList);

    /** The weather of the city, filled into the task's WeatherData. */
    void onWeatherReady(WeatherData weatherData, List<RequestState> requestStateList);

    /** The server answered but has no weather for the city. */
    void onNoResult(List<RequestState> requestStateList);
}
