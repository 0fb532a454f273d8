/*
 * Runs device location in up to three stages and fetches weather for a city, reporting every
 * outcome as a numbered message on the Handler from WeatherCityManager. startLocating() begins
 * stage 1; each failure callback moves to the next stage through advanceLocationStrategy(), and
 * after stage 3 it sends code 5. fetchWeatherFor() starts a WeatherFetchTask on a new thread, and
 * its callback maps success, failure, data and empty results to codes 10, 11, 13 and 12.
 */
package com.evrotia.darlingclock.weather.data;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.weather.http.RequestState;
import com.evrotia.darlingclock.weather.location.LocationCallback;
import com.evrotia.darlingclock.weather.location.LocationConfig;
import com.evrotia.darlingclock.weather.model.City;
import com.evrotia.darlingclock.weather.bean.WeatherData;
import com.evrotia.darlingclock.weather.task.WeatherCallback;
import com.evrotia.darlingclock.weather.task.WeatherFetchTask;
import com.evrotia.darlingclock.weather.utils.AppParams;

import java.util.List;

public class WeatherLocator {

    private LocationConfig locationProvider;
    Context context;
    private Handler handler;

    public WeatherLocator(Context con, Handler handler) {
        context = con;
        this.handler = handler;
        // The location config is built once from the shared AppParams and reused by every stage
        // and by stop.
        locationProvider = new LocationConfig(context, AppParams.getParams(con));
    }

    /**
     * 定位操作入口
     */
    public void startLocating(int mode) {
        try {
            LogUtils2.d("WeatherModel", "开始定位");
            // Stage 1 always starts with a modify-mode flag of 0; the mode argument is passed
            // through as the third locate parameter.
            requestLocation(0, 1, mode);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求定位
     *
     * @param stage 定位阶段：1、2、3，失败后进入下一阶段
     */
    private void requestLocation(final int modifyModeFlag, final int stage, final int openFix) {
        //获取定位
        locationProvider.locate(modifyModeFlag, stage, openFix, new LocationCallback() {
            /**
             * 定位结果
             */
            @Override
            public void onCityObtained(City location, android.location.Location gpsLocation) {
                //定位成功
                Message msg = Message.obtain();
                // A located city, possibly null, is sent as code 4; the handler decides whether to
                // use it.
                msg.obj = location;
                msg.what = 4;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }


            @Override
            public void onLocationObtained(android.location.Location location) {
                try {
                    // A raw fix is handed back to the config; any exception is only printed, so it
                    // never interrupts the stage sequence.
                    locationProvider.updateLocation(location);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * 定位失败，进入下一定位阶段
             */
            @Override
            public void onLocationFailed(int code) {
                advanceLocationStrategy(modifyModeFlag, stage, code);
            }

            @Override
            public void onRequestError(int code) {
                // Error code 3 ends locating at once with message 2; any other request error moves
                // on to the next stage as if failure code 2 had occurred.
                if (code == 3) {
                    if (handler != null) {
                        handler.sendEmptyMessage(2);
                    }
                } else {
                    advanceLocationStrategy(modifyModeFlag, stage, 2);
                }
            }

            @Override
            public void onCityFailed() {
                if (handler != null) {
                    handler.sendEmptyMessage(3);
                }
            }

            @Override
            public void onRequestStarted(int provider) {

            }
        });
    }

    /**
     * Stage 1 goes to stage 2 with 15 as the third parameter, stage 2 to stage 3 with 50, and
     * stage 3 ends with message 5. When the error does not match the listed codes, the current
     * stage number is passed as the first argument in place of the incoming flag; for example,
     * stage 1 failing with code 4 calls requestLocation(1, 2, 15). Any other stage value does
     * nothing.
     */
    private void advanceLocationStrategy(int modeFlag, int stage, int err) {
        switch (stage) {
            case 1: {
                //定位失败，进入下一定位阶段
                if (err == 6
                        || err == 7) {
                    requestLocation(modeFlag, 2, 15);
                } else {
                    requestLocation(stage, 2, 15);
                }
            }
            break;
            case 2: {
                //定位失败，进入下一定位阶段
                if (err == 2
                        || err == 1) {
                    requestLocation(modeFlag, 3, 50);
                } else {
                    requestLocation(stage, 3, 50);
                }
            }
            break;
            case 3: {
                if (handler != null) {
                    handler.sendEmptyMessage(5);
                }
            }
            break;
        }
    }

    /**
     * 在新线程中获取指定城市的天气
     *
     * @param city 城市信息
     */
    public void fetchWeatherFor(final City city) {
        // Each call starts its own thread, so overlapping calls run overlapping fetches, and their
        // results reach the handler in whatever order they finish.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The fetch starts from a WeatherData holding only the city's name and id with an
                // update time of 0.
                WeatherFetchCallback callback = new WeatherFetchCallback(new WeatherData(city.getCity(), city.getId(), 0L));
                callback.startFetch();
            }
        }).start();

    }

    private class WeatherFetchCallback implements WeatherCallback {
        private WeatherData weatherData;

        /**
         * Fixed at false, so each fetch runs with the task's cache turned off.
         */
        private final boolean cacheEnabled = false;

        public WeatherFetchCallback(WeatherData weatherData) {

            this.weatherData = weatherData;
        }

        public void startFetch() {
            WeatherFetchTask fetchTask = new WeatherFetchTask(context, weatherData, this);
            fetchTask.setParams(AppParams.getParams(context));
            fetchTask.setCacheEnabled(cacheEnabled);
            fetchTask.execute();
        }

        /**
         * Success and failure carry no data, only codes 10 and 11; the weather itself arrives
         * separately through onWeatherReady.
         */
        @Override
        public void onSuccess(List<RequestState> requestStateList) {
            if (handler != null) {
                handler.sendEmptyMessage(10);
            }
        }

        @Override
        public void onFailure(List<RequestState> requestStateList) {
            if (handler != null) {
                handler.sendEmptyMessage(11);
            }
        }

        @Override
        public void onWeatherReady(WeatherData weatherData, List<RequestState> requestStateList) {
            Message msg = Message.obtain();
            // The fetched data travels as code 13 and ends up stored as the model's current
            // weather.
            msg.obj = weatherData;
            msg.what = 13;
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onNoResult(List<RequestState> requestStateList) {
            if (handler != null) {
                handler.sendEmptyMessage(12);
            }
        }

    }

    public void stopLocating() {
        if (locationProvider != null) {
            locationProvider.stop();
        }
    }
}
