/*
 * Resolves the city for a location on AsyncTask's background thread and reports the outcome on the
 * main thread. It calls CityApi.fetchCities up to three times until it gets a non-empty list, then
 * passes the first city, or a failure, to the LocationCallback.
 */
package com.evrotia.darlingclock.weather.location;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.evrotia.darlingclock.weather.model.City;
import com.evrotia.darlingclock.weather.http.RequestState;

import java.util.List;

/**
 * The city look for task.
 */
public class CityLookupTask extends AsyncTask<Location, Void, City> {

    private Context context;
    private LocationCallback callback;
    private RequestState cityHelper;
    private Location location;
    private String lang;
    /**
     * Counts fetch calls in the retry loop; starting at 0, this caps the task at three requests.
     */
    private int attempts;

    public CityLookupTask(Context context, LocationCallback callback,
            Location location, String lang) {
        this.context = context;
        this.callback = callback;
        this.location = location;
        this.cityHelper = new RequestState();
        this.lang = lang;
        attempts = 0;
    }

    @Override
    protected City doInBackground(Location... params) {

        // The location passed to execute is used for the request, while the constructor's location
        // is the one handed back to the callback.
        Location location = params[0];
        List<City> fetchRes = null;

        // A null list (no response) and an empty list (no city) both lead to another attempt.
        while (fetchRes == null || fetchRes.size() <= 0) {

            if (attempts >= 3) break;
            fetchRes = CityApi.fetchCities(context, location, cityHelper, lang);
            attempts++;
        }

        if (fetchRes == null || fetchRes.size() <= 0) return null;

        return fetchRes.get(0);
    }

    @Override
    protected void onPostExecute(City result) {
        deliverResult(result);
    }

    /**
     * A null result, after all attempts fail, goes to onCityFailed.
     */
    protected void deliverResult(City result) {
        if (null != result) {
            callback.onCityObtained(result, location);
        } else {
            callback.onCityFailed();
        }
    }
}
