/*
 * Builds the views for the transparent widget: an alarm area, a clock with AM/PM, weather for the
 * current city, a rotatable refresh icon and the date. It also adds tap targets for the main
 * screen, stopwatch, timer, new alarm, weather refresh and weather details. Callers create an
 * instance, fill it with setAlarmInfo and setTime, bind tap actions with bindWidgetActions, then
 * hand it to AppWidgetManager. startRefreshAnimation steps a shared static angle from 0 to 360 and
 * broadcasts a widget update on each frame, and setTime reads that angle when it draws the refresh
 * icon.
 */
package com.evrotia.darlingclock.appWidget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.view.View;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.AnimationUtils2;
import com.evrotia.darlingclock.Utils.BitmapUtils;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.activity.WeatherDetailActivity;
import com.evrotia.darlingclock.alarm.AlarmInstance;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.darlingclock.weather.bean.WeatherData;
import com.evrotia.darlingclock.weather.utils.TemperatureFormatter;
import com.evrotia.darlingclock.weather.data.WeatherModel;
import com.evrotia.darlingclock.weather.icon.WeatherIcons;
import com.evrotia.goclockex.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * RemoteViews is Parcelable and this subclass declares no CREATOR of its own; the annotation
 * silences the lint check for that.
 */
@SuppressLint("ParcelCreator")
public class TransparentWidgetRemoteViews extends BaseWidgetAlarmRemoteViews {
    /**
     * Angle in degrees for the refresh icon, written by startRefreshAnimation (0 to 360) and read
     * by setTime; being static, it is shared by every instance.
     */
    public static float refreshRotation = 0;
    /**
     * Overwritten by each constructor call, so it holds the most recently built instance.
     */
    public static TransparentWidgetRemoteViews current = null;

    public TransparentWidgetRemoteViews(String packageName, int layoutId) {
        super(packageName, layoutId);
        current = this;
    }

    public void bindWidgetActions() {
        Context context = DarlingAlarmApp.getInstance().getApplicationContext();
        setMainClick(context, R.id.widget_main, "2");
        setStopwatchClick(context, R.id.widget_icon_stopwatch, "2");
        setTimerClick(context, R.id.widget_icon_timer, "2");
        setAddAlarmClick(context, R.id.widget_icon_add_alarm, "2");

        // The refresh icon and the temperature text get equal PendingIntents (same action and
        // request code), so tapping either sends the same weather refresh broadcast.
        setOnClickPendingIntent(R.id.widget_refresh, createRefreshIntent());
        setOnClickPendingIntent(R.id.widget_temporary, createRefreshIntent());
        setOnClickPendingIntent(R.id.widget_city, createCityIntent());
        setOnClickPendingIntent(R.id.widget_weaher_icon, createWeatherIntent());

    }

    public void setAlarmInfo(AlarmInstance instance) {
        // alarmType stays null when there is no alarm or when produceAlarmType yields null; in
        // either case the background falls back to dl_bg_add.
        AlarmType alarmType = null;
        if (instance != null) {
            setViewVisibility(R.id.widget_alarm_time, View.VISIBLE);
            setTextViewText(R.id.widget_alarm_title, instance.getLabel(DarlingAlarmApp.getInstance().getApplicationContext()));
            setTextViewText(R.id.widget_alarm_time, BaseWidgetAlarmRemoteViews.
                    formatAlarmTime(instance.getCalendar()));
            alarmType = AlarmType.produceAlarmType(instance.alarmType);
        } else {
            // With no alarm, the time line is hidden and the title shows the no_alarm_set text.
            setViewVisibility(R.id.widget_alarm_time, View.GONE);
            setTextViewText(R.id.widget_alarm_title, DarlingAlarmApp.getInstance().getApplicationContext().getResources().getString(R.string.no_alarm_set));
        }
        setImageViewResource(R.id.widget_bg,alarmType == null ? R.drawable.dl_bg_add : alarmType.getBG());
    }

    public void setTime(Calendar now) {
        // A null Calendar leaves every field unchanged.
        if (now == null) {
            return;
        }
        long curtime = now.getTimeInMillis();
        Date date = new Date(curtime);
        int rowID = R.id.widget_time;
        String time = AlarmUtils.formatClock(DarlingAlarmApp.getInstance().getApplicationContext(), now);
        setTextViewText(rowID, time);
        setTextViewText(R.id.widget_ampm, AlarmUtils.getAmPmLabel(DarlingAlarmApp.getInstance().getApplicationContext(), now));


        // City, icon and temperature are set only when weather data exists; otherwise they keep
        // whatever the layout defines.
        WeatherData weatherData = WeatherModel.getInstance(DarlingAlarmApp.getInstance().getApplicationContext()).getCurrentWeather(DarlingAlarmApp.getInstance().getApplicationContext());
        if (weatherData != null) {
            LogUtils2.debug("WeatherWidget", "更新Widget");
            float currentTemperature = weatherData.getCurrentCondition().getTemperature();
            int weatherIconId = WeatherIcons.getWeatherIcon(weatherData.getCurrentCondition().getWeatherType());
            setTextViewText(R.id.widget_city, weatherData.getCityName());
            setImageViewResource(R.id.widget_weaher_icon, weatherIconId);
            setTextViewText(R.id.widget_temporary, TemperatureFormatter.formatTemperature(currentTemperature));
        }
        // The decoded icon is copied to a mutable ARGB_8888 bitmap and rotated by refreshRotation;
        // midway through the animation that angle is about 180, so the icon is drawn upside down.
        Bitmap refresh = BitmapUtils.rotateBitmap(BitmapFactory.decodeResource(DarlingAlarmApp.getInstance().getResources(), R.drawable.ic_widget_refresh).copy(Bitmap.Config.ARGB_8888, true), refreshRotation);
        if (refresh != null) {
            // The result of scaleBitmap is discarded, so the rotated bitmap set below keeps its
            // own size.
            BitmapUtils.scaleBitmap(refresh, DrawUtils.dip2px(20), DrawUtils.dip2px(20), false);
        }
        setImageViewBitmap(R.id.widget_refresh, refresh);

        // The locale's short date is followed directly, with no separator, by the abbreviated
        // weekday from SimpleDateFormat in the default locale.
        setTextViewText(R.id.widget_date_E, DateFormat.getDateFormat(DarlingAlarmApp.getInstance().getApplicationContext()).format(date) + new SimpleDateFormat("E").format(date));

    }

    /**
     * The request code is the hash of the id's decimal string, so every call returns the same
     * broadcast PendingIntent, with FLAG_UPDATE_CURRENT refreshing its extras.
     */
    private PendingIntent createRefreshIntent() {
        Intent intent = new Intent("action_start_refresh_weather");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(DarlingAlarmApp.getInstance().getApplicationContext(), String.valueOf(R.id.widget_refresh).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Intent matching ignores extras, so if the intents from createIntent differ only in their
     * tag, the city and icon PendingIntents need these distinct request codes. Otherwise both
     * would resolve to one PendingIntent, and FLAG_UPDATE_CURRENT would keep only the last tag,
     * "2" or "3".
     */
    private PendingIntent createCityIntent() {
        Intent intent = WeatherDetailActivity.createIntent("2");
        return PendingIntent.getActivity(DarlingAlarmApp.getInstance().getApplicationContext(), String.valueOf(R.id.widget_city).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createWeatherIntent() {
        Intent intent = WeatherDetailActivity.createIntent("3");
        return PendingIntent.getActivity(DarlingAlarmApp.getInstance().getApplicationContext(), String.valueOf(R.id.widget_weaher_icon).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Animates from 0 to 360 with 500 passed as the duration. Each frame stores the angle and
     * sends the same update action the scheduler uses, ending at 360, a full turn back to upright.
     */
    public static void startRefreshAnimation() {
        final Intent intent = new Intent("action_update_darling_widget");
        AnimationUtils2.animateFloat(0, 360, 500, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                refreshRotation = (float) animation.getAnimatedValue();
                DarlingAlarmApp.getInstance().getApplicationContext().sendBroadcast(intent);
            }
        });
    }
}
