/*
 * Maps a numeric weather code to a drawable resource id, in a full-size set and a small set. Both
 * methods switch on the same codes, 2 to 8, and fall back to a "not available" drawable for any
 * other code. A new code therefore has to be added to both switches to keep the two icon sets in
 * step.
 */
package com.evrotia.darlingclock.weather.icon;

import com.evrotia.goclockex.R;

/**
 * The weather icons.
 */
public class WeatherIcons {

    /**
     * The result starts as the n/a drawable, so any unmatched code (0, 1, 9 and up, or a negative
     * value) keeps it. For example, code 5 yields ic_weather_snow and code 9 yields ic_weather_na.
     */
    public static int getWeatherIcon(int weatherCode) {
        int result = R.drawable.ic_weather_na;
        switch (weatherCode) {
            case 2:
                result = R.drawable.ic_weather_sunny;
                break;
            case 3:
                result = R.drawable.ic_weather_cloudy;
                break;
            case 4:
                result = R.drawable.ic_weather_overcast;
                break;
            case 7:
                result = R.drawable.ic_weather_rainy;
                break;
            case 5:
                result = R.drawable.ic_weather_snow;
                break;
            case 8:
                result = R.drawable.ic_weather_thunder;
                break;
            case 6:
                result = R.drawable.ic_weather_fog;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Uses the same code table as getWeatherIcon but returns the little icon set, where code 6
     * maps to the drawable named foggy rather than fog.
     */
    public static int getWeatherLittleIcon(int weatherCode) {
        int result = R.drawable.ic_weatherlittle_na;
        switch (weatherCode) {
            case 2:
                result = R.drawable.ic_weatherlittle_sunny;
                break;
            case 3:
                result = R.drawable.ic_weatherlittle_cloudy;
                break;
            case 4:
                result = R.drawable.ic_weatherlittle_overcast;
                break;
            case 7:
                result = R.drawable.ic_weatherlittle_rainy;
                break;
            case 5:
                result = R.drawable.ic_weatherlittle_snow;
                break;
            case 8:
                result = R.drawable.ic_weatherlittle_thunder;
                break;
            case 6:
                result = R.drawable.ic_weatherlittle_foggy;
                break;
            default:
                break;
        }
        return result;
    }
}
