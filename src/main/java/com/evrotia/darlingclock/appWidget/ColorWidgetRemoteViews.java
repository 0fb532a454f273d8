/*
 * Remote views for the colourful widget of style "3". The constructor wires the four click
 * intents. bindCurrentTime writes the clock, AM/PM label, weekday and medium date. bindAlarm fills
 * the alarm title, time, background and icon. A missing alarm hides the time, shows the no-alarm
 * text and uses the default background and icon drawables.
 */
package com.evrotia.darlingclock.appWidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.alarm.AlarmInstance;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.goclockex.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("ParcelCreator")
public class ColorWidgetRemoteViews extends BaseWidgetAlarmRemoteViews {

    public ColorWidgetRemoteViews(String aplicationName, int type) {
        super(aplicationName, type);
        // Click intents are set in the constructor, so every instance is clickable without a
        // separate call.
        setupClickIntents();
    }

    public void setupClickIntents() {
        Context context = DarlingAlarmApp.getInstance().getApplicationContext();
        setMainClick(context, R.id.widget_main, "3");
        setStopwatchClick(context, R.id.widget_icon_stopwatch, "3");
        setTimerClick(context, R.id.widget_icon_timer, "3");
        setAddAlarmClick(context, R.id.widget_icon_add_alarm, "3");
    }

    public void bindAlarm(AlarmInstance alarm) {
        AlarmType type = null;
        if (alarm != null) {
            setViewVisibility(R.id.widget_alarm_time, View.VISIBLE);
            // The title comes from getLabel with a context, not from the raw label field the
            // digital widget uses.
            setTextViewText(R.id.widget_alarm_title, alarm.getLabel(DarlingAlarmApp.getInstance().getApplicationContext()));
            setTextViewText(R.id.widget_alarm_time, formatAlarmTime(alarm.getCalendar()));
            alarm.getCalendar();
            // The alarm's type selects the background and icon drawables set below.
            type = AlarmType.produceAlarmType(alarm.alarmType);
        } else {
            setViewVisibility(R.id.widget_alarm_time, View.GONE);
            setTextViewText(R.id.widget_alarm_title, DarlingAlarmApp.getInstance().getApplicationContext()
                    .getResources().getString(R.string.no_alarm_set));
        }
        // A null type selects the default drawables. The type is always null when no alarm is
        // given.
        setImageViewResource(R.id.widget_bg, type == null ? R.drawable.dl_bg_add : type.getBG());
        setImageViewResource(R.id.widget_alarm_icon, type == null ? R.drawable.dl_icon_widget_default
                : type.getIcon());

    }


    public void bindCurrentTime(Calendar currentTime) {
        // A null calendar leaves the time and date views unset.
        if (currentTime != null) {
            Date currentDate = new Date(currentTime.getTimeInMillis());
            setTextViewText(R.id.widget_ampm,
                    AlarmUtils.getAmPmLabel(DarlingAlarmApp.getInstance().getApplicationContext(), currentTime));
            setTextViewText(R.id.widget_time,
                    AlarmUtils.formatClock(DarlingAlarmApp.getInstance().getApplicationContext(), currentTime));
            // The date line is the short weekday from "E", one space, then the locale's medium
            // date style.
            setTextViewText(
                    R.id.widget_date,
                    new SimpleDateFormat("E").format(currentDate) + " "
                            + DateFormat.getDateInstance(DateFormat.MEDIUM).format(currentDate));

        }
    }
}
