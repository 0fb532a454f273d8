/*
 * Shared base for widget remote views. Four helpers attach click intents that open
 * AlarmMainActivity in main, stopwatch, timer or home mode. formatAlarmTime renders an alarm's
 * time relative to now. Each helper maps widget style "1" to "4" to a distinct resource id used as
 * the PendingIntent request code. This gives each style and button its own pending intent rather
 * than one shared and rewritten by FLAG_UPDATE_CURRENT.
 */
package com.evrotia.darlingclock.appWidget;

import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.activity.AlarmMainActivity;
import com.evrotia.goclockex.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class BaseWidgetAlarmRemoteViews extends RemoteViews {


    public BaseWidgetAlarmRemoteViews(String aplicationName, int type) {
        super(aplicationName, type);
    }

    protected void setMainClick(Context context, int rid, String widgetStyle) {
        // A style outside "1" to "4" leaves the request code at 0. Two PendingIntents that match
        // in request code and intent are the same one.
        int aid = 0;
        if (widgetStyle.equals("4")) {
            aid = R.id.widget_main4;
        } else if (widgetStyle.equals("3")) {
            aid = R.id.widget_main3;
        } else if (widgetStyle.equals("2")) {
            aid = R.id.widget_main2;
        } else if (widgetStyle.equals("1")) {
            aid = R.id.widget_main1;
        }
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing pending intent with this
        // intent's, so the style passed in is the one delivered.
        PendingIntent intent = PendingIntent.getActivity(context, aid, AlarmMainActivity.createMainIntent(context, widgetStyle),
                PendingIntent.FLAG_UPDATE_CURRENT);
        this.setOnClickPendingIntent(rid, intent);
    }

    protected void setStopwatchClick(Context context, int rid, String widgetStyle) {
        int aid = 0;
        if (widgetStyle.equals("4")) {
            aid = R.id.widget_stopwatch4;
        } else if (widgetStyle.equals("3")) {
            aid = R.id.widget_stopwatch3;
        } else if (widgetStyle.equals("2")) {
            aid = R.id.widget_stopwatch2;
        } else if (widgetStyle.equals("1")) {
            aid = R.id.widget_stopwatch1;
        }
        // Same request-code scheme as setMainClick, with its own ids so the stopwatch button never
        // shares the main button's pending intent.
        PendingIntent intent = PendingIntent.getActivity(context, aid, AlarmMainActivity.createStopwatchIntent(context, widgetStyle),
                PendingIntent.FLAG_UPDATE_CURRENT);
        this.setOnClickPendingIntent(rid, intent);
    }

    protected void setTimerClick(Context context, int rid, String widgetStyle) {
        int aid = 0;
        if (widgetStyle.equals("4")) {
            aid = R.id.widget_timer4;
        } else if (widgetStyle.equals("3")) {
            aid = R.id.widget_timer3;
        } else if (widgetStyle.equals("2")) {
            aid = R.id.widget_timer2;
        } else if (widgetStyle.equals("1")) {
            aid = R.id.widget_timer1;
        }
        // Timer button, again with per-style request codes distinct from the other buttons'.
        PendingIntent intent = PendingIntent.getActivity(context, aid, AlarmMainActivity.createTimerIntent(context, widgetStyle),
                PendingIntent.FLAG_UPDATE_CURRENT);
        this.setOnClickPendingIntent(rid, intent);
    }

    protected void setAddAlarmClick(Context context, int rid, String widgetStyle) {
        int aid = 0;
        if (widgetStyle.equals("4")) {
            aid = R.id.widget_addalarm4;
        } else if (widgetStyle.equals("3")) {
            aid = R.id.widget_addalarm3;
        } else if (widgetStyle.equals("2")) {
            aid = R.id.widget_addalarm2;
        } else if (widgetStyle.equals("1")) {
            aid = R.id.widget_addalarm1;
        }
        // The add-alarm button opens the intent from createHomeIntent, with request codes from its
        // own per-style set.
        PendingIntent intent = PendingIntent.getActivity(context, aid, AlarmMainActivity.createHomeIntent(context, widgetStyle),
                PendingIntent.FLAG_UPDATE_CURRENT);
        this.setOnClickPendingIntent(rid, intent);
    }

    /**
     * Builds the alarm text relative to now. An alarm today at 7:30 gives the clock text followed
     * by the AM/PM label. The same alarm tomorrow also gets a short weekday appended. An alarm ten
     * days out gives only the abbreviated month and day.
     */
    public static String formatAlarmTime(Calendar alarmTime) {
        Context context = DarlingAlarmApp.getInstance().getApplicationContext();
        String formatTxt;
        Calendar currentTime = Calendar.getInstance();
        Date alarmDate = new Date(alarmTime.getTimeInMillis());
        // more than a week ahead: show the date only
        if ((alarmTime.getTimeInMillis() - currentTime.getTimeInMillis()) > 604800000L) {
            // Without an explicit locale, SimpleDateFormat uses the default locale's month names.
            formatTxt = new SimpleDateFormat("MMM d").format(alarmDate);
        } else {
            formatTxt = AlarmUtils.formatClock(context, alarmTime) + AlarmUtils.getAmPmLabel(context, alarmTime);
            // Same year and same day of year means today. Any other day within the week, including
            // a past one, gets the short weekday appended.
            if (!((alarmTime.get(Calendar.YEAR) == currentTime.get(Calendar.YEAR))
                    && (alarmTime.get(Calendar.DAY_OF_YEAR) == currentTime.get(Calendar.DAY_OF_YEAR)))) {
                formatTxt += " " + new SimpleDateFormat("E").format(alarmDate);
            }
        }
        return formatTxt;
    }
}
