/*
 * Remote views for the digital widget layout. create inflates the layout for the app package,
 * writes the current time and weekday plus date, then wires the four click targets under style
 * "4". bindAlarm adds the next alarm's label and formatted time when an alarm is given.
 */
package com.evrotia.darlingclock.appWidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.RemoteViews;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.alarm.AlarmInstance;
import com.evrotia.goclockex.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("ParcelCreator")
public class AnalogNumberWidgetRemoteViews extends BaseWidgetAlarmRemoteViews {
    public AnalogNumberWidgetRemoteViews(String aplicationName, int type) {
        super(aplicationName, type);
    }

    /**
     * Each button opens the main activity in a different mode. Style "4" selects that style's
     * request codes in the base class.
     */
    public void setupClickIntents() {
        Context context = DarlingAlarmApp.getInstance().getApplicationContext();
        setAddAlarmClick(context, R.id.widget_add_alarm_button, "4");
        setTimerClick(context, R.id.widget_timer_button, "4");
        setStopwatchClick(context, R.id.widget_stopwatch_button, "4");
        setMainClick(context, R.id.widget_analog_panel_view, "4");
    }

    public void bindAlarm(AlarmInstance alarm) {
        if(alarm != null){
            setTextViewText(R.id.next_alarm_label, alarm.label);
            // formatAlarmTime shows a clock time, adds a weekday when the alarm is not today, or
            // shows only a date when it is more than a week ahead.
            setTextViewText(R.id.widget_next_alarm, formatAlarmTime(alarm.getCalendar()));
        }
    }


    /**
     * The Calendar argument is not read. All text comes from a new Date taken at call time.
     */
    public void bindCurrentTime(Calendar currentTime) {
        String timeTxt;
         String dateTxt;
         String dateTxt2;
        Context context = DarlingAlarmApp.getInstance().getApplicationContext();
        Date currentDate = new Date();
        String datePattern = "E";
        String timePattern = "HH:mm";

        // Follows the device 12/24-hour setting. At 19:05, "HH:mm" gives 19:05, while "hh:mm a"
        // gives 07:05 PM in an English locale.
        if (AlarmUtils.is24HourFormat(context)) {
            timeTxt = new SimpleDateFormat(timePattern, Locale.getDefault())
                    .format(currentDate);
        } else {
            timePattern = "hh:mm a";
            timeTxt = new SimpleDateFormat(timePattern, Locale.getDefault())
                    .format(currentDate);
        }
        // The default locale's default date style, which is joined after the short weekday from
        // "E" with two spaces.
        dateTxt = DateFormat.getDateInstance().format(currentDate);
        dateTxt2 = new SimpleDateFormat(datePattern, Locale.getDefault())
                .format(currentDate);
        setTextViewText(R.id.widget_current_time, timeTxt);
        setTextViewText(R.id.widget_current_date, dateTxt2 + "  " + dateTxt);
    }


    /**
     * Builds a complete view set on each call. The return type is plain RemoteViews, so
     * AnalogNumberWidget casts it back.
     */
    public static RemoteViews create() {
        Context context = DarlingAlarmApp.getInstance().getApplicationContext();
        AnalogNumberWidgetRemoteViews remoteViews = new AnalogNumberWidgetRemoteViews(context.getPackageName(), R.layout.widget_analog_numberic);
        Calendar calendar = Calendar.getInstance();
        remoteViews.bindCurrentTime(calendar);
        remoteViews.setupClickIntents();
        return remoteViews;
    }
}
