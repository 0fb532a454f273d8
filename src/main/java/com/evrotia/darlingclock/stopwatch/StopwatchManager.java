/*
 * Runs one app-wide stopwatch. It adds elapsed real time into a StopwatchTime, records laps, and
 * pushes the running time to a bound display and state listener. A Handler ticker adds the time
 * since the last tick on each run, about every 16 ms in the foreground or once a second in the
 * background, where it also refreshes an ongoing notification. enterBackground shows that
 * notification and registers a receiver for its pause, start, lap and reset buttons, and dismiss
 * removes both. State moves between reset, running and paused; reset takes effect only from
 * paused, and start always restarts the tick baseline so paused time is not counted.
 */
package com.evrotia.darlingclock.stopwatch;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.listener.ClockListener;
import com.evrotia.darlingclock.Manager.NotificationChannelHelper;
import com.evrotia.darlingclock.activity.AlarmMainActivity;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.goclockex.R;

import java.util.ArrayList;

public class StopwatchManager {


    private static StopwatchManager instance;

    private Context context;

    // 0 = reset, 1 = running, 2 = paused
    private int state;

    /**
     * Running total that only this manager changes; getTime hands out copies.
     */
    private StopwatchTime time;
    /**
     * Cumulative time snapshots, one per lap, capped at 100 by lap().
     */
    private ArrayList<StopwatchTime> laps;

    private ClockListener display;
    private StopwatchListener listener;

    /**
     * Realtime of the last moment already added to time. Every reader adds now minus this value
     * and then moves it to now, so no interval is counted twice.
     */
    private long lastTick;

    private Handler handler;
    private Runnable ticker;
    private NotificationManager notificationManager;
    private RemoteViews remoteViews;
    private Notification notification;

    /**
     * True while the notification is showing; it switches the ticker into its slow,
     * notification-only mode.
     */
    private boolean inBackground;


    private StopwatchManager(Context context) {
        this.context = context;

        state = 0;

        time = new StopwatchTime();

        handler = new Handler();

        ticker = new Runnable() {
            @Override
            public void run() {

                // elapsedRealtime keeps counting through deep sleep and ignores wall-clock
                // changes, so a late tick still adds the true gap.
                long thisTick = SystemClock.elapsedRealtime();
                time.addMillis(thisTick - lastTick);
                lastTick = thisTick;

                if (display != null) {
                    display.setHundredths("." + time.getHundredths());
                    display.setTime(time.formatTime());
                }

                // in background only the notification is refreshed, once a second
                if (inBackground) {
                    updateNotification(true);
                    handler.postDelayed(this, 1000);
                } else {
                    // About 16 ms gives roughly one display update per 60 Hz frame.
                    handler.postDelayed(this, 16);
                }
            }
        };

        laps = new ArrayList<>();


        notificationManager = (NotificationManager) this.context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.stopwatch_notification_layout);

        // The channel id must match the one ensured in updateNotification before notifying.
        // Ongoing and not auto-cancel keep the notification in place until dismiss cancels it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, "darlingClock_notification_channel_id_stop_watch")
                .setSmallIcon(R.drawable.ic_stopwatch_notification)
                .setOngoing(true)
                .setAutoCancel(false);

        // Tapping the body opens the stopwatch screen; FLAG_UPDATE_CURRENT reuses the
        // PendingIntent for this request code and refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this.context, handler.hashCode(), AlarmMainActivity.createStopwatchIntent(this.context, ""), PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.stopwatch_body_content, pendingIntent);

        // Priority and bigContentView exist only from Jelly Bean, so older devices get just the
        // compact view through getNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            notification = builder.build();
            notification.bigContentView = remoteViews;
        } else {
            notification = builder.getNotification();
        }

        notification.contentView = remoteViews;

        inBackground = false;
    }

    /**
     * Ignores the argument and always uses the application context, so the long-lived singleton
     * holds no activity.
     */
    public static StopwatchManager getInstance(Context context) {
        if (instance == null) {
            synchronized (StopwatchManager.class) {
                if (instance == null) {
                    instance = new StopwatchManager(DarlingAlarmApp.getInstance().getApplicationContext());
                }
            }
        }
        return instance;
    }

    public StopwatchTime getTime() {
        // Returns a copy so callers cannot alter the running total.
        return time.copy();
    }

    /**
     * Narrowed to int, so the value is correct only while totalMillis fits, which is about 24.8
     * days.
     */
    public int getElapsedTime() {
        return (int) time.totalMillis;
    }

    public void setDisplay(ClockListener display) {
        this.display = display;
    }

    public void setListener(StopwatchListener listener) {
        this.listener = listener;
    }

    /**
     * Replays the current state to the new listener at once so a recreated screen matches it;
     * listener must be non-null. When paused the ticker is stopped, so the display is filled here,
     * while a running stopwatch fills it on its next tick.
     */
    public void bind(ClockListener display, StopwatchListener listener) {
        setDisplay(display);
        setListener(listener);

        switch (state) {
            case 0:
                listener.onReset();
                break;
            case 1:
                listener.onStart();
                break;
            case 2:
                listener.onPause();

                if (display != null) {
                    display.setHundredths("." + time.getHundredths());
                    display.setTime(time.formatTime());
                }
                break;
            default:
                break;
        }
    }

    public void reset() {
        // Only a paused stopwatch can be reset; calls while running or already reset are ignored.
        if (state == 2) {
            state = 0;

            time.reset();
            laps.clear();

            inBackground = false;
            handler.removeCallbacks(ticker);

            if (listener != null) {
                listener.onReset();
            }
        }
    }

    /**
     * Any state other than running leads to start, so the same call begins timing from reset and
     * continues it from paused.
     */
    public void toggle() {
        if (state == 1) {
            pause();
        } else {
            start();
        }
    }

    public void start() {
        // The baseline is set before posting, so the first tick adds only time from now and the
        // paused interval is skipped.
        lastTick = SystemClock.elapsedRealtime();
        state = 1;

        handler.post(ticker);

        if (listener != null) {
            listener.onStart();
        }

        StatisticsReporter.getInstance(context).uploadEvent("stopwatch_start_cli", "", "");
    }

    public void pause() {
        handler.removeCallbacks(ticker);

        state = 2;

        if (listener != null) {
            listener.onPause();
        }
    }

    public void lap() {

        // Laps are taken only while running; time is first brought up to this instant so the lap
        // is not up to one tick stale.
        if (state == 1) {

            // At most 100 laps; further calls are ignored without notice.
            if (laps.size() < 100) {
                long thisTick = SystemClock.elapsedRealtime();
                time.addMillis(thisTick - lastTick);
                lastTick = thisTick;

                laps.add(time.copy());
                if (listener != null) {
                    listener.onLap();
                }

                StatisticsReporter.getInstance(context).uploadEvent("stopwatch_lap_cli", "", "");
            }

        }
    }

    /**
     * Stops only the refresh loop. State stays running and lastTick is left unchanged, so the
     * first tick after resumeTicker adds the whole gap and no time is lost.
     */
    public void pauseTicker() {
        if (state == 1) {
            handler.removeCallbacks(ticker);
        }
    }

    public void resumeTicker() {
        if (state == 1) {
            handler.post(ticker);
        }
    }

    public ArrayList<StopwatchTime> getLaps() {
        return laps;
    }

    /**
     * Only a running stopwatch gets a notification; paused or reset ones show nothing in the
     * background.
     */
    public void enterBackground() {
        if (state == 1) {

            inBackground = true;

            StatisticsReporter.getInstance(context).uploadEvent("f000_notice_show", "", "1");

            updateNotification(true);
            registerReceiver();
        }
    }

    /**
     * Refreshes the display once with time as of the last tick, then leaves background mode so a
     * ticker that is still running returns to the fast rate.
     */
    public void dismiss() {
        if (display != null) {
            display.setHundredths("." + time.getHundredths());
            display.setTime(time.formatTime());
        }

        inBackground = false;
        if (notificationManager != null) {
            // Same id as the notify call in updateNotification, so this removes that notification.
            notificationManager.cancel(18579);
        }

        unregisterReceiver();
    }

    public int getState() {
        return state;
    }

    /**
     * @param start true shows the pause and lap buttons, false the start and reset buttons
     */
    public void updateNotification(boolean start) {

        // Brings time up to now so the text matches this moment, including when called right after
        // pause.
        long thisTick = SystemClock.elapsedRealtime();
        time.addMillis(thisTick - lastTick);
        lastTick = thisTick;

        // Replaces the views made in the constructor, which is why the body click intent is set
        // again below.
        remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.stopwatch_notification_layout);

        remoteViews.setTextViewText(R.id.notification_detail, time.formatTime());


        if (start) {
            remoteViews.setTextViewText(R.id.stopwatch_start_button, this.context.getResources().getString(R.string.pause));
            remoteViews.setOnClickPendingIntent(R.id.stopwatch_start_button, pausePendingIntent());

            remoteViews.setTextViewText(R.id.stopwatch_stop_button, this.context.getResources().getString(R.string.lap));
            remoteViews.setOnClickPendingIntent(R.id.stopwatch_stop_button, lapPendingIntent());
        } else {
            remoteViews.setTextViewText(R.id.stopwatch_start_button, this.context.getResources().getString(R.string.start));
            remoteViews.setOnClickPendingIntent(R.id.stopwatch_start_button, startPendingIntent());

            remoteViews.setTextViewText(R.id.stopwatch_stop_button, this.context.getResources().getString(R.string.reset));
            remoteViews.setOnClickPendingIntent(R.id.stopwatch_stop_button, resetPendingIntent());
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(this.context, handler.hashCode(), AlarmMainActivity.createStopwatchIntent(context, ""), PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notification_icon, pendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.stopwatch_body_content, pendingIntent);

        // The heads-up view is set from Lollipop and the expanded view from Jelly Bean; the
        // compact view is set on all versions.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notification.headsUpContentView = remoteViews;
            }
            notification.bigContentView = remoteViews;
        }

        notification.contentView = remoteViews;


        // Called before every notify so the channel the builder names is in place.
        NotificationChannelHelper.ensureChannel(notificationManager, "darlingClock_notification_channel_id_stop_watch", "stop_watch");
        notificationManager.notify(18579, notification);

    }

    /**
     * Each button broadcasts its own action with its own request code, and these actions match the
     * filter in registerReceiver.
     */
    private PendingIntent startPendingIntent() {
        Intent intent = new Intent("stopwatch_brocast_start_action");
        return PendingIntent.getBroadcast(this.context, 189360, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent pausePendingIntent() {
        Intent intent = new Intent("stopwatch_brocast_pause_action");
        return PendingIntent.getBroadcast(this.context, 189358, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent lapPendingIntent() {
        Intent intent = new Intent("stopwatch_brocast_lap_action");
        return PendingIntent.getBroadcast(this.context, 189359, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent resetPendingIntent() {
        Intent intent = new Intent("stopwatch_brocast_reset_action");
        return PendingIntent.getBroadcast(this.context, 189361, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Registered on the manager's application context, and only from enterBackground.
     */
    private void registerReceiver() {

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("stopwatch_brocast_pause_action");
        iFilter.addAction("stopwatch_brocast_start_action");
        iFilter.addAction("stopwatch_brocast_lap_action");
        iFilter.addAction("stopwatch_brocast_reset_action");

        this.context.registerReceiver(actionReceiver, iFilter);
    }

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Pause swaps the notification buttons to start and reset, and start swaps them back
            // to pause and lap.
            if (intent.getAction().equals("stopwatch_brocast_pause_action")) {
                pause();
                updateNotification(false);

            } else if (intent.getAction().equals("stopwatch_brocast_start_action")) {
                start();
                updateNotification(true);

            } else if (intent.getAction().equals("stopwatch_brocast_lap_action")) {
                // The notification text catches up on the next background tick.
                lap();

            } else if (intent.getAction().equals("stopwatch_brocast_reset_action")) {
                // reset acts only when paused, which matches the buttons shown after pause;
                // dismiss then clears the notification and the receiver.
                reset();

                dismiss();
            }
        }
    };

    /**
     * Unregistering a receiver that is not registered throws, which happens when dismiss runs
     * without an earlier enterBackground, so the exception is ignored.
     */
    private void unregisterReceiver() {
        try {
            this.context.unregisterReceiver(actionReceiver);
        } catch (Exception ignored) {

        }
    }

    /**
     * Callbacks the bound screen receives on state changes and laps; bind replays the current
     * state through them.
     */
    public interface StopwatchListener {
        void onStart();

        void onPause();

        void onReset();

        void onLap();
    }
}
