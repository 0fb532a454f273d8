package com.evrotia.darlingclock.weather.location;

import android.location.Location;

import com.evrotia.darlingclock.weather.model.City;

/**
 * Events of one locating process: the providers report fixes and errors, LocationConfig reports
 * a stage that ended without a fix, and CityLookupTask reports the city of a fix.
 */
public interface LocationCallback {

    /**
     * A provider started listening: 1 network in stage 1, 3 GPS in stage 1, 2 GPS in stage 2,
     * 4 network in stage 3.
     */
    void onRequestStarted(int code);

    /**
     * A provider cannot be used: 1 provider problem, 2 provider switched off in the settings,
     * 3 no location permission.
     */
    void onRequestError(int code);

    /**
     * A provider got a fix.
     */
    void onLocationObtained(Location location);

    /**
     * The stage ended without a fix: 6 timed out, 7 no provider could be used.
     */
    void onLocationFailed(int code);

    /**
     * The city server gave the city of the fix.
     */
    void onCityObtained(City city, Location location);

    /**
     * The city server gave no city for the fix.
     */
    void onCityFailed();
}
