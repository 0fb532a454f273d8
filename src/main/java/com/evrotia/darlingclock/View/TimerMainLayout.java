/*
 * Runs the countdown-timer screen. Hour, minute and second wheels set a duration, a count panel
 * and a circle show the countdown, and start/pause, reset and delete buttons drive TimerManager. A
 * result panel with an optional native ad appears while paused. onFinishInflate calls initViews,
 * which binds and styles the views, loads the stored wheel values and hands TimerMessageHandler to
 * TimerManager; after 200 ms it applies the theme and rebuilds the screen from stored timer state.
 * TimerManager then sends messages with what = 1 (counts "h;m;s"), 2 (progress "percent;tail") or
 * 3 (start the circle animation). While the view is attached, a broadcast receiver replays pause,
 * start and stop actions through the same click listeners. The start button's tag (1 = next click
 * starts or resumes, 0 = next click pauses) is shared state that setPlayState keeps in step with
 * the button icon.
 */
package com.evrotia.darlingclock.View;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.NativeAd;
import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AlarmStateManager;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Manager.TimerManager;
import com.evrotia.darlingclock.Utils.AnimationUtils2;
import com.evrotia.darlingclock.Utils.BitmapUtils;
import com.evrotia.darlingclock.Utils.ScreenUtils;
import com.evrotia.darlingclock.Utils.ThemeDrawableLoader;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.RepeatBits;
import com.evrotia.darlingclock.View.numberpicker.CustomNumberPicker;
import com.evrotia.darlingclock.activity.fragment.AlarmMainFragment;
import com.evrotia.darlingclock.ad.AdCacheItem;
import com.evrotia.darlingclock.ad.AdManager2;
import com.evrotia.darlingclock.alarm.AlarmInstance;
import com.evrotia.darlingclock.bean.AlarmBean;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.darlingclock.service.AlarmPlayer;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.darlingclock.theme.ThemeManager;
import com.evrotia.darlingclock.theme.style.ThemeStyle2;
import com.evrotia.goclockex.R;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * Timer page layout; every child is looked up by id, so the inflated XML must contain all the ids
 * read in initViews or the casts and calls there fail.
 */
public class TimerMainLayout extends RelativeLayout {
    private AlarmMainFragment fragment = null;
    /**
     * Static, so it is shared by every instance; onVisibilityChanged writes it and setPlayState
     * reads it so the result panel is only shown while the last reported visibility was VISIBLE.
     */
    private static int lastVisibility = View.VISIBLE;
    private View placeholderView = null;
    private TextView hourCountText = null;
    private TextView minuteCountText = null;
    private TextView secondCountText = null;
    private View hourCountPanel = null;
    private View minuteCountPanel = null;
    private Handler messageHandler = null;
    private View startButton = null;
    private View resetButton = null;
    private View deleteButton = null;
    private View startButtonLayout = null;
    private View resetButtonLayout = null;
    private View deleteButtonLayout = null;
    private View bottomFuncPanel = null;
    private View setWheelPanel = null;
    private View setCountPanel = null;
    private CustomNumberPicker hourPicker = null;
    private CustomNumberPicker minutePicker = null;
    private CustomNumberPicker secondPicker = null;
    private TimerCircleView circleView = null;
    private float resetTranslationX = 0;
    private float deleteTranslationX = 0;
    /**
     * Holds the fired timer alarm built in TimerMessageHandler when the countdown reaches zero; it
     * is replaced by the instance that AlarmInstance.addInstance returns.
     */
    private AlarmInstance timerAlarm = null;
    private RelativeLayout hourLayout = null;
    private RelativeLayout minuteLayout = null;
    private RelativeLayout secondLayout = null;
    private TextView hourIndicator = null;
    private TextView minuteIndicator = null;
    private TextView secondIndicator = null;
    private TextView hourSetIndicator = null;
    private TextView minuteSetIndicator = null;
    private TextView secondSetIndicator = null;
    private View contentLayout = null;
    private LinearLayout adLayout = null;
    private ViewGroup adContentLayout = null;
    /**
     * Top margin given to contentLayout in the white style, computed once in initViews from the
     * screen height.
     */
    private int panelOffset = 0;
    /**
     * Taken from AppSettings.isThemeDark(); when true the pickers are taller, texts use the
     * primary/secondary text colours, and the circle stays GONE until the start button is clicked.
     */
    private boolean whiteStyle = false;
    private TextView timerStateText = null;
    private TextView timeStateText = null;

    public TimerMainLayout(Context context) {
        super(context);
    }

    public TimerMainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimerMainLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TimerMainLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        // The receiver is registered on attach and unregistered on detach, so broadcasts only
        // reach the layout while it is in a window.
        super.onAttachedToWindow();
        LogUtils2.log("MyLog", "OnAttach");
        registerTimerReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Must use the same application context as registerTimerReceiver, since a receiver has to
        // be unregistered from the context it was registered with.
        DarlingAlarmApp.getInstance().getApplicationContext().unregisterReceiver(timerReceiver);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        LogUtils2.log("MyLog", "visibility = " + visibility);
        // Stores the new visibility in the static field so a later setPlayState(true) can skip the
        // result panel when the page is not visible.
        lastVisibility = visibility;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
    }

    /**
     * Binds and styles all child views, then restores the last wheel values and starts the message
     * link to TimerManager; the order matters because the style branches read layout params of
     * views fetched just before.
     */
    private void initViews() {
        whiteStyle = AppSettings.getInstance(getContext()).isThemeDark();
        LogUtils2.log("MyLog", "Initial Timer View = ");
        timerStateText = (TextView) findViewById(R.id.timer_state_txt);
        // Shows the state label in upper case whatever case the resource text uses.
        timerStateText.setText(timerStateText.getText().toString().toUpperCase());
        hourPicker = (CustomNumberPicker) findViewById(R.id.timer_hour_set);
        minutePicker = (CustomNumberPicker) findViewById(R.id.timer_minute_set);
        secondPicker = (CustomNumberPicker) findViewById(R.id.timer_second_set);
        // Hours run 0..23 and minutes and seconds 0..59 below, so the longest settable duration is
        // 23:59:59.
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        contentLayout = findViewById(R.id.timer_content_layout);
        adLayout = (LinearLayout) findViewById(R.id.timer_ad_layout);
        timeStateText = (TextView) adLayout.findViewById(R.id.timer_time_state_txt);
        adContentLayout = (ViewGroup) findViewById(R.id.timer_ad_content_layout);
        if (whiteStyle) {
            hourPicker.setFontColor(getResources().getColor(R.color.textColorPrimary));
            hourPicker.getLayoutParams().height = DrawUtils.dip2px(260);
            // Centres the content vertically. For example, if the screen is 1920 px tall and
            // dip2px gives 432, 354 and 42 for 144, 118 and 14, the offset is (1920 - 432) / 2 -
            // 354 - 42 = 348 px.
            panelOffset = (DrawUtils.sHeightPixels - DrawUtils.dip2px(144)) / 2 - DrawUtils
                    .dip2px(118) - DrawUtils.dip2px(14);
            ((RelativeLayout.LayoutParams) contentLayout.getLayoutParams()).setMargins(0,
                    panelOffset, 0, 0);
        } else {
            // Dark style: white thin digits and a fixed 16 dp top margin in place of the computed
            // offset.
            hourPicker.setFontColor(Color.WHITE);
            hourPicker.setFontTypeFace(Typeface.create("sans-serif-thin", Typeface.NORMAL));
            ((RelativeLayout.LayoutParams) contentLayout.getLayoutParams()).setMargins(0,
                    DrawUtils.dip2px(16), 0, 0);
        }
        hourPicker.setFontSize(DrawUtils.dip2px(40));
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        if (whiteStyle) {
            minutePicker.getLayoutParams().height = DrawUtils.dip2px(260);
            minutePicker.setFontColor(getResources().getColor(R.color.textColorPrimary));
        } else {
            minutePicker.setFontColor(Color.WHITE);
            minutePicker.setFontTypeFace(Typeface.create("sans-serif-thin", Typeface.NORMAL));
        }
        minutePicker.setFontSize(DrawUtils.dip2px(40));
        secondPicker.setMaxValue(59);
        secondPicker.setMinValue(0);
        if (whiteStyle) {
            secondPicker.setFontColor(getResources().getColor(R.color.textColorPrimary));
            secondPicker.getLayoutParams().height = DrawUtils.dip2px(260);
        } else {
            secondPicker.setFontColor(Color.WHITE);
            secondPicker.setFontTypeFace(Typeface.create("sans-serif-thin", Typeface.NORMAL));
        }
        secondPicker.setFontSize(DrawUtils.dip2px(40));
        hourPicker.setPickerStyle(3);
        minutePicker.setPickerStyle(3);
        secondPicker.setPickerStyle(3);
        // Last duration the user set; -1 means nothing has been stored yet.
        int timerStoredHour = AppSettings.getInstance(DarlingAlarmApp.getInstance()
                .getApplicationContext()).getTimerHour();
        int timerStoredMinute = AppSettings.getInstance(DarlingAlarmApp.getInstance()
                .getApplicationContext()).getTimerMinute();
        int timerStoredSecond = AppSettings.getInstance(DarlingAlarmApp.getInstance()
                .getApplicationContext()).getTimerSecond();
        // Missing values fall back to 0 h 1 min 0 s, so the first launch shows a one-minute timer;
        // a stored 0 stays 0.
        timerStoredHour = (timerStoredHour == -1) ? 0 : timerStoredHour;
        timerStoredMinute = (timerStoredMinute == -1) ? 1 : timerStoredMinute;
        timerStoredSecond = (timerStoredSecond == -1) ? 0 : timerStoredSecond;
        hourPicker.setValue(timerStoredHour);
        minutePicker.setValue(timerStoredMinute);
        secondPicker.setValue(timerStoredSecond);
        hourCountText = (TextView) findViewById(R.id.timer_hour_count);
        hourCountPanel = findViewById(R.id.timer_hour_count_panel);
        minuteCountText = (TextView) findViewById(R.id.timer_minute_count);
        minuteCountPanel = findViewById(R.id.timer_minute_count_panel);
        secondCountText = (TextView) findViewById(R.id.timer_second_count);
        hourIndicator = (TextView) findViewById(R.id.timer_indicator_hour);
        minuteIndicator = (TextView) findViewById(R.id.timer_indicator_minute);
        secondIndicator = (TextView) findViewById(R.id.timer_indicator_second);
        hourSetIndicator = (TextView) findViewById(R.id.timer_indicator_hour_set);
        minuteSetIndicator = (TextView) findViewById(R.id.timer_indicator_minute_set);
        secondSetIndicator = (TextView) findViewById(R.id.timer_indicator_second_set);
        circleView = (TimerCircleView) findViewById(R.id.timer_circle_view);
        if (whiteStyle) {
            hourCountText.setTextColor(getResources().getColor(R.color.textColorPrimary));
            minuteCountText.setTextColor(getResources().getColor(R.color.textColorPrimary));
            secondCountText.setTextColor(getResources().getColor(R.color.textColorPrimary));
            hourCountText.setTypeface(null);
            minuteCountText.setTypeface(null);
            secondCountText.setTypeface(null);
            hourIndicator.setTextColor(getResources().getColor(R.color.textColorSecondary));
            minuteIndicator.setTextColor(getResources().getColor(R.color.textColorSecondary));
            secondIndicator.setTextColor(getResources().getColor(R.color.textColorSecondary));
            hourSetIndicator.setTextColor(getResources().getColor(R.color.textColorSecondary));
            minuteSetIndicator.setTextColor(getResources().getColor(R.color.textColorSecondary));
            secondSetIndicator.setTextColor(getResources().getColor(R.color.textColorSecondary));
        }
        setWheelPanel = findViewById(R.id.timer_set_wheel_panel);
        setCountPanel = findViewById(R.id.timer_set_count_panel);
        bottomFuncPanel = findViewById(R.id.timer_bottom_func_panel);
        startButton = findViewById(R.id.timer_start_button);
        resetButton = findViewById(R.id.timer_reset_botton);
        deleteButton = findViewById(R.id.timer_delete_button);
        startButtonLayout = findViewById(R.id.timer_start_button_layout);
        resetButtonLayout = findViewById(R.id.timer_reset_button_layout);
        deleteButtonLayout = findViewById(R.id.timer_delete_button_layout);
        hourLayout = (RelativeLayout) findViewById(R.id.timer_hour_layout);
        minuteLayout = (RelativeLayout) findViewById(R.id.timer_minute_layout);
        secondLayout = (RelativeLayout) findViewById(R.id.timer_second_layout);
        // Records the inflated translations of the reset and delete buttons before any animation
        // changes them.
        resetTranslationX = resetButton.getTranslationX();
        deleteTranslationX = deleteButton.getTranslationX();
        //button logic
        startButton.setTag(1);
        // The tag set just above starts at 1, so the first click goes down the start branch of
        // startClickListener.
        startButton.setOnClickListener(startClickListener);
        if (whiteStyle) {
            startButton.setBackgroundResource(R.drawable.bg_start_pause_white_style);
            resetButton.setBackgroundResource(R.drawable.bg_reset_white_style);
            deleteButton.setBackgroundResource(R.drawable.bg_lap_white_style);
            circleView.setmCircleIndicatorColor(getResources().getColor(R.color.colorAccent));
            // In the white style the circle stays hidden on the wheel screen; startClickListener
            // shows it and reset/delete hide it again.
            circleView.setVisibility(View.GONE);
            int margin = DrawUtils.dip2px(14);
            ((LinearLayout.LayoutParams) hourLayout.getLayoutParams()).setMargins(0, margin, DrawUtils.dip2px(30), 0);
            ((LinearLayout.LayoutParams) secondLayout.getLayoutParams()).setMargins(DrawUtils.dip2px(30), margin, 0, 0);
        } else {
            startButton.setBackgroundResource(R.drawable.bg_start_pause);
            resetButton.setBackgroundResource(0);
            deleteButton.setBackgroundResource(0);
            circleView.setmCircleIndicatorColor(getResources().getColor(R.color.accent_color));
        }
        resetButton.setOnClickListener(resetClickListener);
        deleteButton.setOnClickListener(deleteClickListener);
        // A no-argument Handler binds to the looper of the current thread, here the UI thread
        // running onFinishInflate, so TimerManager's messages update views on that thread.
        messageHandler = new TimerMessageHandler(this);
        TimerManager.getInstance().setHandler(messageHandler);
        // Posted to this view's queue, so theming and state restore run after initViews has
        // returned and the pickers hold their stored values.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                applyTheme();
                restoreTimerState();
            }
        }, 200);
    }

    /**
     * Rebuilds the screen from the persisted start time and remaining time. With no saved run and
     * no pause, it tells TimerManager to stop any paused timer. Otherwise it splits the remaining
     * seconds into h/m/s, and unless the saved run has already passed its end, it switches to the
     * count panel and, when paused, fills the count and circle.
     */
    public void restoreTimerState() {
        long timerStartTime = AppSettings.getInstance(getContext()).getTimerStartTime();
        // Stored in milliseconds; divided here so the rest of the method works in whole seconds.
        long timerLeftTime = AppSettings.getInstance(getContext()).getTimerLeftTime() / 1000;
        if ((timerStartTime == 0 || timerLeftTime == 0) && !TimerManager.getInstance().isPaused()) {
            TimerManager.getInstance().stopPausedTimer();
        } else {
            Calendar cl = Calendar.getInstance();
            // No stored remaining time: take it from the TimerManager
            if (TimerManager.getInstance().isPaused() && timerLeftTime == 0) {
                timerLeftTime = TimerManager.getInstance().getRemainingSeconds();
                timerStartTime = cl.getTimeInMillis();
            }
            // Example: 3725 s gives 3725 / 3600 = 1 h, (3725 - 3600) / 60 = 2 min and 3725 - 3600
            // - 120 = 5 s.
            int persistedRemainingHour = (int) (timerLeftTime / 3600);
            int persistedRemainingMinute = (int) ((timerLeftTime - persistedRemainingHour * 3600)
                    / 60);
            int persistedRemainingSecond = (int) (timerLeftTime - persistedRemainingHour * 3600
                    - persistedRemainingMinute * 60);
            // The saved run's end time (start + remaining * 1000 ms) is already behind now; the
            // calendar is moved to that end and the panels are left as they are.
            if (cl.getTimeInMillis() > timerStartTime + timerLeftTime * 1000) {
                cl.setTimeInMillis(timerStartTime + timerLeftTime * 1000);
            } else {
                // Still counting: show the count panel and the expanded dot, coloured for the
                // current style.
                setTimerShowState(false);
                circleView.expandDot();
                if (whiteStyle) {
                    circleView.setCirclrColor(getResources().getColor(
                            R.color.stopwatch_circle_bg_lite));
                } else {
                    // ARGB colour: white at alpha 0x4C, about 30 % opacity.
                    circleView.setCirclrColor(0x4CFFFFFF);
                }
                // Only a paused timer needs its numbers filled here; a running one gets fresh
                // values from the next handler message.
                if (TimerManager.getInstance().isPaused()) {
                    updateCountDisplay(persistedRemainingHour, persistedRemainingMinute,
                            persistedRemainingSecond);
                    circleView.setProgress(timerLeftTime, TimerManager.getInstance().getEndTime());
                }
            }
            // Syncs the start button's tag, icon and result panel with TimerManager's paused flag.
            updatePlayState();
        }
    }

    /**
     * Paused maps to the start state (tag 1, start icon); any other state maps to the running
     * state (tag 0, pause icon).
     */
    public void updatePlayState() {
        if (TimerManager.getInstance().isPaused()) {
            setPlayState(true);
        } else {
            setPlayState(false);
        }

    }

    /**
     * Holds the layout weakly, so the receiver registered on the application context does not keep
     * a detached layout alive; once it is collected, broadcasts are ignored.
     */
    private static class TimerActionReceiver extends BroadcastReceiver {
        private WeakReference<TimerMainLayout> layoutRef = null;

        public TimerActionReceiver(TimerMainLayout layout) {
            layoutRef = new WeakReference<TimerMainLayout>(layout);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            TimerMainLayout layout = layoutRef.get();
            if (layout == null) {
                return;
            }

            // The filter in registerTimerReceiver admits only these three actions. For pause, the
            // tag is forced to 0 first so the click below takes the pause branch, which then calls
            // setPlayState(true); for start, the tag is forced to 1 so the click starts or
            // resumes.
            if (intent.getAction().equals("timer_brocast_pause_action")) {
                layout.setPlayState(false);
                layout.startClickListener.onClick(layout.startButton);
                TimerManager.getInstance().showNotification();
            } else if (intent.getAction().equals("timer_brocast_start_action")) {
                layout.setPlayState(true);
                layout.startClickListener.onClick(layout.startButton);
                TimerManager.getInstance().showNotification();
            } else if (intent.getAction().equals("timer_brocast_stop_action")) {
                // Stop reuses the reset button's logic, then removes the notification that pause
                // and start refresh.
                layout.resetClickListener.onClick(layout.resetButton);
                TimerManager.getInstance().cancelNotification();
            }
        }
    }

    /**
     * Created as a field initializer, so it exists before onFinishInflate and before the first
     * onAttachedToWindow registers it.
     */
    private BroadcastReceiver timerReceiver = new TimerActionReceiver(this);

    /**
     * Listens on the application context for the three timer actions; onDetachedFromWindow undoes
     * this.
     */
    private void registerTimerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("timer_brocast_pause_action");
        filter.addAction("timer_brocast_start_action");
        filter.addAction("timer_brocast_stop_action");
        DarlingAlarmApp.getInstance().getApplicationContext().registerReceiver(timerReceiver,
                filter);
    }

    /**
     * Receives TimerManager's updates; holds the layout weakly so a pending message cannot keep it
     * alive and is dropped once it is collected.
     */
    private static class TimerMessageHandler extends Handler {
        private WeakReference<TimerMainLayout> layoutRef = null;

        private TimerMessageHandler(TimerMainLayout timerMainLayout) {
            layoutRef = new WeakReference<TimerMainLayout>(timerMainLayout);
        }

        @Override
        public void handleMessage(Message msg) {
            TimerMainLayout layout = layoutRef.get();
            if (layout == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // obj carries "h;m;s" as text and arg1 is a flag; when the counts reach zero
                    // and arg1 is 1, the timer's alarm is fired from here.
                    String stateCount = (String) msg.obj;
                    int notifyResult = msg.arg1;
                    // Messages with other than three parts, or arriving before the views are
                    // bound, are ignored; a non-numeric part would make parseInt throw
                    // NumberFormatException.
                    if (stateCount.split(";").length == 3 && layout.hourCountPanel != null && layout
                            .minuteCountText != null && layout.secondCountText != null) {
                        int hourCount = Integer.parseInt(stateCount.split(";")[0]);
                        int minuteCount = Integer.parseInt(stateCount.split(";")[1]);
                        int secondCount = Integer.parseInt(stateCount.split(";")[2]);
                        layout.updateCountDisplay(hourCount, minuteCount, secondCount);
                        // A zero count means the countdown has finished; the circle collapses
                        // whatever arg1 is.
                        if (hourCount + minuteCount + secondCount == 0) {
                            layout.circleView.collapse();
                            //restore original state
                            if (notifyResult == 1) {
                                // The reset listener does not read its view, so null is passed; it
                                // resets TimerManager, stops AlarmPlayer and returns the UI to the
                                // start state before the alarm is posted.
                                layout.resetClickListener.onClick(null);
                                // Removes any earlier timer instance with the fixed id -10, the
                                // same id given to the bean below, so at most one timer alarm
                                // instance is left.
                                AlarmStateManager.deleteInstances(layout.getContext(),
                                        -10L,
                                        AlarmType.TIMER.getTypeValue());
                                // All three counts are zero on this path, so the calendar stays at
                                // the current time and the alarm is stamped with now.
                                Calendar cl = Calendar.getInstance();
                                cl.add(Calendar.HOUR_OF_DAY, hourCount);
                                cl.add(Calendar.MINUTE, minuteCount);
                                cl.add(Calendar.SECOND, secondCount);
                                AlarmBean alarm = new AlarmBean();
                                alarm.setAlarmType(AlarmType.TIMER.getTypeValue());
                                alarm.setId(-10L);
                                alarm.setHourOfDay(cl.get(Calendar.HOUR_OF_DAY));
                                alarm.setMinute(cl.get(Calendar.MINUTE));
                                alarm.setRepeatBit(new RepeatBits(0));
                                alarm.setEnable(true);
                                layout.timerAlarm = new AlarmInstance(cl, alarm);
                                layout.timerAlarm.label = layout.getResources().getString(AlarmType
                                        .TIMER.getEditTile());
                                // Marked FIRED before it is stored, so the inserted row is already
                                // in the fired state when registerInstance hands it to
                                // AlarmStateManager.
                                layout.timerAlarm.state = AlarmInstance.FIRED_STATE;
                                layout.timerAlarm = AlarmInstance.addInstance(layout.getContext()
                                                .getContentResolver(),
                                        layout.timerAlarm);
                                AlarmStateManager.registerInstance(layout.getContext(), layout.timerAlarm);
                                // Zeroing the stored times makes the next restoreTimerState see no
                                // saved run.
                                resetTimerPrefs();
                            }
                        }
                    }
                    break;
                case 2:
                    // obj carries "percent;tail" as two decimals passed straight to the circle;
                    // any other shape is ignored.
                    String progress = (String) msg.obj;
                    if (progress.split(";").length == 2 && layout.circleView != null) {
                        double percent = Double.parseDouble(progress.split(";")[0]);
                        double tail = Double.parseDouble(progress.split(";")[1]);
                        layout.circleView.setProgress(percent, tail);
                    }
                    break;
                // Starts the circle's own animation; skipped if the circle has not been bound.
                case 3:
                    if (layout.circleView != null) {
                        layout.circleView.startAnimation();
                    }
                    break;
            }
        }

        private void resetTimerPrefs() {
            AppSettings.getInstance(DarlingAlarmApp.getInstance().getApplicationContext())
                    .setTimerStartTime(0);
            AppSettings.getInstance(DarlingAlarmApp.getInstance().getApplicationContext())
                    .setTimerLeftTime(0);
        }
    }

    /**
     * Start/pause button. Tag 1 either resumes a timer TimerManager still reports as running or
     * starts a new one from the wheels; tag 0 pauses. The cast unboxes the tag, which initViews
     * and setPlayState always set.
     */
    OnClickListener startClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = (int) v.getTag();
            if (tag == 1) {
                int hourCount = hourPicker.getValue();
                int minuteCount = minutePicker.getValue();
                int secondCount = secondPicker.getValue();
                // A timer that is already running is only unpaused; the wheel values are not used.
                if (TimerManager.getInstance().isRunning()) {
                    TimerManager.getInstance().setPaused(false);
                    TimerManager.getInstance().getRemainingSeconds();
                } else {
                    // A zero duration shows a toast and returns before any state changes, so the
                    // tag stays 1.
                    if (hourCount + minuteCount + secondCount == 0) {
                        Toast.makeText(getContext(), getResources().getString(R.string
                                        .timer_set_time_toast),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // New run: switch to the count panel and expand the dot; the count is shown at
                    // once instead of waiting for the first handler message.
                    setTimerShowState(false);
                    circleView.expandDot();
                    if (whiteStyle) {
                        circleView.setCirclrColor(getResources().getColor(R.color
                                .stopwatch_circle_bg_lite));
                    } else {
                        circleView.setCirclrColor(0x4CFFFFFF);
                    }
                    TimerManager.getInstance().startTimer(hourCount, minuteCount, secondCount);
                    updateCountDisplay(hourCount, minuteCount, secondCount);
                }
                // Both the start and resume paths end in the running state: tag 0, pause icon,
                // reset and delete faded in.
                setPlayState(false);
            } else {
                // Pause: TimerManager is told first so setPlayState(true) sees isPaused() and can
                // show the result panel.
                TimerManager.getInstance().setPaused(true);
                setPlayState(true);
            }
            if (whiteStyle) {
                circleView.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Reset stops the timer and any sound AlarmPlayer is playing, returns to the wheels and
     * restores the start state; the wheels and stored wheel values are left unchanged, so the same
     * duration can be started again.
     */
    OnClickListener resetClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TimerManager.getInstance().reset();
            AlarmPlayer.getInstance(DarlingAlarmApp.getInstance()).stop();
            setTimerShowState(true);
            circleView.collapse();
            if (whiteStyle) {
                circleView.setVisibility(View.GONE);
            }
            setPlayState(true);
        }
    };
    /**
     * Delete clears the duration as well: the stored wheel values become 0, not -1, so the next
     * initViews shows 0:00:00 instead of the one-minute default.
     */
    OnClickListener deleteClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            AppSettings.getInstance(DarlingAlarmApp.getInstance().getApplicationContext())
                    .setTimerHour(0);
            AppSettings.getInstance(DarlingAlarmApp.getInstance().getApplicationContext())
                    .setTimerMinute(0);
            AppSettings.getInstance(DarlingAlarmApp.getInstance().getApplicationContext())
                    .setTimerSecond(0);
            hourPicker.setValue(0);
            minutePicker.setValue(0);
            secondPicker.setValue(0);
            // The paused flag is cleared before reset because setPlayState(true) shows the result
            // panel only while isPaused() is true.
            TimerManager.getInstance().setPaused(false);
            TimerManager.getInstance().reset();
            setPlayState(true);
            setTimerShowState(true);
            circleView.collapse();
            if (whiteStyle) {
                circleView.setVisibility(View.GONE);
            }
            // Fades the reset and delete buttons out; setPlayState(false) fades them back in on
            // the next start.
            com.evrotia.darlingclock.Utils.AnimationUtils2.fadeView(resetButtonLayout, 1.0f, 0.0f, View.VISIBLE);
            com.evrotia.darlingclock.Utils.AnimationUtils2.fadeView(deleteButtonLayout, 1.0f, 0.0f, View.VISIBLE);
        }
    };

    /**
     * true gives the idle/paused state (tag 1, start icon, result panel when paused, not stopped
     * and visible); false gives the running state (tag 0, pause icon). Icons are only changed when
     * a theme bundle is loaded.
     */
    private void setPlayState(boolean state) {
        ThemeStyle2 resourceBundle = ThemeManager.getInstance().getResourceBundle();
        if (state) {
            startButton.setTag(1);
            if (resourceBundle != null) {
                String controlStartRes = resourceBundle.getStyle().timerView.picStart;
                ((ImageView) startButton).setImageDrawable(ThemeDrawableLoader.getInstance().loadDrawable
                        (resourceBundle.getPackageName(), controlStartRes));
            }
            if (TimerManager.getInstance().isPaused() && !TimerManager.getInstance().isStopped()
                    && lastVisibility == View.VISIBLE) {
                showTimerResultPanel();
            } else {
                hideTimerResultPanel();
            }
        } else {
            startButton.setTag(0);
            if (resourceBundle != null) {
                String pauseStartRes = resourceBundle.getStyle().timerView.picPause;
                ((ImageView) startButton).setImageDrawable(ThemeDrawableLoader.getInstance().loadDrawable
                        (resourceBundle.getPackageName(), pauseStartRes));
            }
            // Only fades the side buttons in when they are hidden, so repeated calls while running
            // do not restart the fade.
            if (resetButtonLayout.getAlpha() == 0 || resetButtonLayout.getVisibility() == View
                    .GONE) {
                AnimationUtils2.fadeView(resetButtonLayout, 0.0f, 1.0f, View.VISIBLE);
                AnimationUtils2.fadeView(deleteButtonLayout, 0.0f, 1.0f, View.VISIBLE);
            }
            if (TimerManager.getInstance().isRunning()) {
                hideTimerResultPanel();
                // While running, the result panel is closed and the next ad for slot 2468 is
                // requested, the slot createAdView reads when the timer is paused again.
                AdManager2.getInstance().loadNext(2468, false);
            }
        }
    }

    /**
     * true is passed by reset and delete, false by start and restore; the two cases only swap
     * which panel goes first in switchPanels.
     */
    private void setTimerShowState(boolean isCountState) {
        if (isCountState) {
            AnimationUtils2.switchPanels(setWheelPanel, setCountPanel, 0.8f, 1.0f, 0.8f, 1.0f);
        } else {
            AnimationUtils2.switchPanels(setCountPanel, setWheelPanel, 0.8f, 1.0f, 0.8f, 1.0f);
        }
    }

    /**
     * With zero hours the hour panel is hidden and minutes and seconds grow from 40 to 48 sp.
     * Example: (0, 5, 7) shows "05" "07"; (1, 0, 3) shows "01" "00" "03" at 40 sp.
     */
    private void updateCountDisplay(int hour, int min, int sec) {
        if (hour == 0) {
            hourCountPanel.setVisibility(GONE);
            minuteCountText.setTextSize(48);
            secondCountText.setTextSize(48);
        } else {
            hourCountPanel.setVisibility(View.VISIBLE);
            minuteCountText.setTextSize(40);
            secondCountText.setTextSize(40);
        }
        hourCountText.setText(String.format("%02d", hour));
        minuteCountText.setText(String.format("%02d", min));
        secondCountText.setText(String.format("%02d", sec));
    }

    /**
     * Does nothing until ThemeManager has a bundle. It recolours the circle, pickers, counts and
     * labels and loads the reset and delete icons. The start icon follows the same rule as
     * setPlayState: start icon when paused or not running, pause icon otherwise.
     */
    public void applyTheme() {
        ThemeStyle2 bundle = ThemeManager.getInstance().getResourceBundle();
        if (bundle != null) {
            int circleColor = bundle.getStyle().timerView.colorCircleBg;
            int indicatorColor = bundle.getStyle().timerView.colorCircleFg;
            int fontColor = bundle.getStyle().timerView.colorCircleTextNum;
            int subFontColor = bundle.getStyle().timerView.colorCircleTextNotation;
            String deleteRes = bundle.getStyle().timerView.picDelete;
            String resetRes = bundle.getStyle().timerView.picReset;
            String pauseStartRes = bundle.getStyle().timerView.picPause;
            String controlStartRes = bundle.getStyle().timerView.picStart;
            circleView.setCirclrColor(circleColor);
            circleView.setmCircleIndicatorColor(indicatorColor);
            hourPicker.setFontColor(fontColor);
            minutePicker.setFontColor(fontColor);
            secondPicker.setFontColor(fontColor);
            hourCountText.setTextColor(fontColor);
            minuteCountText.setTextColor(fontColor);
            secondCountText.setTextColor(fontColor);
            hourSetIndicator.setTextColor(subFontColor);
            minuteSetIndicator.setTextColor(subFontColor);
            secondSetIndicator.setTextColor(subFontColor);
            hourIndicator.setTextColor(subFontColor);
            minuteIndicator.setTextColor(subFontColor);
            secondIndicator.setTextColor(subFontColor);
            timerStateText.setTextColor(fontColor);
            timeStateText.setTextColor(fontColor);
            ((ImageView) resetButton).setImageDrawable(ThemeDrawableLoader.getInstance().loadDrawable(bundle.getPackageName(),
                    resetRes));
            ((ImageView) deleteButton).setImageDrawable(ThemeDrawableLoader.getInstance().loadDrawable(bundle.getPackageName(),
                    deleteRes));
            if (TimerManager.getInstance().isPaused() || !TimerManager.getInstance().isRunning()) {
                ((ImageView) startButton).setImageDrawable(ThemeDrawableLoader.getInstance().loadDrawable(bundle.getPackageName(),
                        controlStartRes));
            } else {
                ((ImageView) startButton).setImageDrawable(ThemeDrawableLoader.getInstance().loadDrawable(bundle.getPackageName(),
                        pauseStartRes));
            }
        }
    }

    public void setFragment(AlarmMainFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Radius for the circle when the bottom area is bottomHeight px tall: what is left of the
     * screen after fixed paddings (116 + 16 + 46 + 32 dp), the status bar and that area, halved,
     * but never more than half of TimerCircleView.circleSize.
     */
    private float computeCircleRadius(float bottomHeight) {
        int availableHeight = DrawUtils.sHeightPixels - (int) (DrawUtils.dip2px(116) +
                bottomHeight + DrawUtils.dip2px(16) + DrawUtils.dip2px(46) + ScreenUtils.getStatusBarHeight() +
                DrawUtils.dip2px(32));
        LogUtils2.log("TimerMainLayout", "残留的距离='" + availableHeight + ",原始的大小=" +
                TimerCircleView.circleSize);
        if (availableHeight < TimerCircleView.circleSize) {
            // Integer division: 901 px left gives a radius of 450.
            return availableHeight / 2;
        }
        return TimerCircleView.circleSize / 2;
    }

    /**
     * Shown when the timer is paused. The bottom buttons and result panel slide up by 83 dp, or
     * 193 dp when an ad is present, over 350 ms. The circle and fonts shrink to fit, and a
     * statistics event is sent.
     */
    private void showTimerResultPanel() {
        View adView = createAdView();
        adContentLayout.removeAllViews();
        float contentHeight = 0;
        if (adView == null) {
            contentHeight = DrawUtils.dip2px(83);
        } else {
            contentHeight = DrawUtils.dip2px(193);
            adContentLayout.addView(adView);
        }
        // Elapsed is the value from getEndTime() minus the remaining seconds, both formatted as
        // seconds. Example: 300 and 125 give "02m 55s" elapsed and "02m 05s" remaining.
        long alreadyEplased = TimerManager.getInstance().getEndTime() - TimerManager
                .getInstance().getRemainingSeconds();
        long alreadyRemained = TimerManager.getInstance().getRemainingSeconds();
        StringBuffer alreadyEplasedString = new StringBuffer(getResources().getString(R.string
                .timer_already_eplased));
        alreadyEplasedString = new StringBuffer(formatElapsed(alreadyEplasedString,
                alreadyEplased));
        StringBuffer alreadyRemainedString = new StringBuffer(getResources().getString(R.string
                .timer_already_remained));
        alreadyRemainedString = new StringBuffer(formatElapsed(alreadyRemainedString,
                alreadyRemained));
        String timeState = alreadyEplasedString + "  " + alreadyRemainedString;
        timeStateText.setText(timeState);
        timeStateText.setMaxWidth(DrawUtils.sWidthPixels - DrawUtils.dip2px(12));
        // Made visible before the slide so the panel is seen moving in.
        adLayout.setVisibility(VISIBLE);
        AnimationUtils2.animateValue(0, contentHeight, 350, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bottomFuncPanel.setTranslationY(-(float) animation.getAnimatedValue());
                adLayout.setTranslationY(-(float) animation.getAnimatedValue());
            }
        });
        animateCircleTo(0, contentHeight);
        StatisticsReporter.getInstance(DarlingAlarmApp.getInstance().getApplicationContext())
                .uploadEvent("f000_timing_result", "", "");
    }

    /**
     * Reverses showTimerResultPanel only when the panel is up. The start height is inferred from
     * whether an ad view is still inside (193 dp) or not (83 dp, also the case after hideAdPanel
     * removed it). The panel is set GONE only when the slide ends.
     */
    private void hideTimerResultPanel() {
        if (adLayout.getVisibility() == VISIBLE) {
            float contentHeight = DrawUtils.dip2px(193);
            if (adContentLayout.getChildCount() == 0) {
                contentHeight = DrawUtils.dip2px(83);
            }
            AnimationUtils2.animateValueWithListener(contentHeight, 0, 350, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    bottomFuncPanel.setTranslationY(-(float) animation.getAnimatedValue());
                    adLayout.setTranslationY(-(float) animation.getAnimatedValue());
                }
            }, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    adLayout.setVisibility(GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animateCircleTo(contentHeight, 0);
        }
    }

    /**
     * Moves the circle between the sizes it has for two bottom-area heights over 350 ms. It
     * animates the content's vertical offset, the inner circle radius and the digit sizes
     * together. Nothing runs when both offsets are zero, that is when both radii are full size.
     */
    private void animateCircleTo(float fromHeight, float toHeight) {
        float fromRadius = computeCircleRadius(fromHeight);
        float toRadius = computeCircleRadius(toHeight);
        // Scale is the radius relative to full size divided by 1.2; a scale exactly equal to the
        // literal below, about 1/1.2 and what a full-size radius gives, is replaced by 1 so an
        // unshrunk circle keeps the base font size.
        float toScale = toRadius / (TimerCircleView.circleSize / 2) / 1.2f;
        float fromScale = fromRadius / (TimerCircleView.circleSize / 2) / 1.2f;
        fromScale = (fromScale == 0.83333333333333337f) ? 1 : fromScale;
        toScale = (toScale != 0.83333333333333337f) ? toScale : 1;
        // Negative when the circle shrinks, which lifts the content. Example: circleSize 600 and
        // radius 240 give (240 - 300) * 1.2 = -72 px and a scale of 240 / 300 / 1.2 ≈ 0.67.
        float fromTransY = (fromRadius - TimerCircleView.circleSize / 2) * 1.2f;
        float toTransY = (toRadius - TimerCircleView.circleSize / 2) * 1.2f;
        if (toTransY != 0 || fromTransY != 0) {
            AnimationUtils2.animateValue(fromTransY, toTransY, 350, new ValueAnimator.AnimatorUpdateListener
                    () {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    contentLayout.setTranslationY((float) animation.getAnimatedValue());
                }
            });
            AnimationUtils2.animateValue(fromRadius, toRadius, 350, new ValueAnimator.AnimatorUpdateListener
                    () {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    circleView.setmInnerCircleR((int) ((float) animation.getAnimatedValue()));
                    circleView.invalidate();
                }
            });
            AnimationUtils2.animateValue(fromScale, toScale, 350, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    hourPicker.setFontSize((int) ((float) animation.getAnimatedValue() * DrawUtils
                            .dip2px(40)));
                    minutePicker.setFontSize((int) ((float) animation.getAnimatedValue() *
                            DrawUtils.dip2px(40)));
                    secondPicker.setFontSize((int) ((float) animation.getAnimatedValue() *
                            DrawUtils.dip2px(40)));
                    // setTextSize takes sp here, so a scale of 0.67 turns 40 sp into 26 sp after
                    // the int cast.
                    hourCountText.setTextSize((int) ((float) animation.getAnimatedValue() * 40));
                    minuteCountText.setTextSize((int) ((float) animation.getAnimatedValue() * 40));
                    secondCountText.setTextSize((int) ((float) animation.getAnimatedValue() * 40));
                }
            });
        }
    }

    /**
     * Drops the ad part of the result panel: the buttons slide from 193 dp down to 78 dp, the ad
     * views are removed when the slide ends, and adLayout stays visible so the elapsed/remaining
     * text remains.
     */
    void hideAdPanel() {
        float from = DrawUtils.dip2px(78);
        float to = DrawUtils.dip2px(193);
        AnimationUtils2.animateValueWithListener(to, from, 350, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bottomFuncPanel.setTranslationY(-(float) animation.getAnimatedValue());
                adLayout.setTranslationY(-(float) animation.getAnimatedValue());
            }
        }, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                adContentLayout.removeAllViews();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // The circle grows from its 193 dp size to the size for a bottom height of dip2px(193) -
        // dip2px(78).
        animateCircleTo(to, to - from);
    }

    /**
     * Builds a view for the cached native ad of slot 2468, or returns null. With pictures loaded,
     * a Facebook ad is preferred, then an AdMob content ad, then an AdMob install ad. An item
     * without pictures is dropped when its banner or icon URL is empty. Inflating casts
     * getContext() to Activity, so the layout must live in an Activity.
     */
    private View createAdView() {
        boolean adSetuped = false;
        final AdCacheItem cacheItem = AdManager2.getInstance().getAd(2468);
        View adView = null;
        if (cacheItem != null && cacheItem.isNativeAd()) {
            boolean isAdMobAd = false;
            boolean isContentAd = false;
            boolean isInstallAd = false;
            String adBodyText = "";
            if (cacheItem.isPicComplete()) {
                NativeAd ad = cacheItem.getFbNativeAd();
                if (ad == null) {
                    NativeContentAd nativeContentAd = cacheItem.getAdMobContentAd();
                    if (nativeContentAd != null) {
                        adView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout
                                .dl_admob_content_ad_item_layout, null);
                        adSetuped = true;
                        isAdMobAd = true;
                        isContentAd = true;
                        ((NativeContentAdView) adView).setNativeAd(nativeContentAd);
                        adBodyText = nativeContentAd.getBody() != null ? (String) nativeContentAd
                                .getBody() : "";
                    } else {
                        NativeAppInstallAd nativeInstallAd = cacheItem.getAdMobInstallAd();
                        if (nativeInstallAd != null) {
                            adView = ((Activity) getContext()).getLayoutInflater().inflate(R
                                    .layout.dl_admob_app_ad_item_layout, null);
                            ((NativeAppInstallAdView) adView).setNativeAd(nativeInstallAd);
                            adSetuped = true;
                            isAdMobAd = true;
                            isInstallAd = true;
                            adBodyText = nativeInstallAd.getBody() != null ? (String) nativeInstallAd
                                    .getBody() : "";
                        }
                    }
                } else {
                    adSetuped = true;
                    adView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout
                            .dl_fb_ad_item_layout, null);
                    adBodyText = ad.getAdBody();
                    // Facebook ads register the inner click_view, which the banner click listener
                    // below forwards taps to.
                    cacheItem.registerView(adView.findViewById(R.id.click_view));
                }
            } else {
                if (cacheItem.getBannerUrl().isEmpty() || cacheItem.getIconUrl().isEmpty()) {
                    AdManager2.getInstance().clearAd(2468);
                }
            }
            if (adSetuped) {
                TextView adTitle = (TextView) adView.findViewById(R.id.title);
                TextView adBody = (TextView) adView.findViewById(R.id.body);
                ImageView adBanner = (ImageView) adView.findViewById(R.id.banner);
                ImageView adIcon = (ImageView) adView.findViewById(R.id.icon);
                ImageView adEnter = (ImageView) adView.findViewById(R.id.enter);
                ImageView adEnterGrey = (ImageView) adView.findViewById(R.id.enter_grey);
                ImageView adMask = (ImageView) adView.findViewById(R.id.back_mask);
                ImageView adICon = (ImageView) adView.findViewById(R.id.ad_icon_position2);
                TextView adSign = (TextView) adView.findViewById(R.id.ad);
                final View clickView = adView.findViewById(R.id.click_view);
                // Every AdMob asset view is mapped to the single click_view, the view the banner
                // click is forwarded to.
                if (isAdMobAd) {
                    if (isContentAd) {
                        NativeContentAdView contentAdView = (NativeContentAdView) adView;
                        contentAdView.setBodyView(clickView);
                        contentAdView.setHeadlineView(clickView);
                        contentAdView.setLogoView(clickView);
                        contentAdView.setImageView(clickView);
                    } else if (isInstallAd) {
                        NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) adView;
                        appInstallAdView.setBodyView(clickView);
                        appInstallAdView.setHeadlineView(clickView);
                        appInstallAdView.setImageView(clickView);
                        appInstallAdView.setIconView(clickView);
                    }
                }
                // Shared look for every ad: the position icon is shown, the text marker hidden,
                // and a grey enter arrow and grey rounded mask are used; title and body are capped
                // at screen width minus 180 dp and end with an ellipsis.
                adICon.setVisibility(VISIBLE);
                adSign.setVisibility(GONE);
                int maxWidth = DrawUtils.sWidthPixels - DrawUtils.dip2px(180);
                adTitle.setMaxWidth(maxWidth);
                adTitle.setEllipsize(TextUtils.TruncateAt.END);
                adBody.setMaxWidth(maxWidth);
                adBody.setEllipsize(TextUtils.TruncateAt.END);
                adEnter.setVisibility(View.GONE);
                adEnterGrey.setVisibility(View.VISIBLE);
                adMask.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable
                        .bg_ad_grey_rounded_rect));
                // The close button is moved to the top-right corner with 4 dp margins and wired to
                // hideAdPanel, but it is set GONE below, so here only the banner click calls
                // hideAdPanel.
                View adClose = adView.findViewById(R.id.close);
                ((RelativeLayout.LayoutParams) adClose.getLayoutParams()).addRule(RelativeLayout
                        .ALIGN_PARENT_RIGHT);
                ((RelativeLayout.LayoutParams) adClose.getLayoutParams()).setMargins(0, DrawUtils
                        .dip2px(4), DrawUtils.dip2px(4), 0);
                adIcon.setImageBitmap(BitmapUtils.scale(cacheItem.getIconBitmap(), DrawUtils.dip2px
                        (42)));
                adTitle.setText(cacheItem.getTitle());
                adBody.setText(adBodyText);
                adClose.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideAdPanel();
                    }
                });
                adClose.setVisibility(GONE);
                adBanner.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the click, collapses the ad panel and replays the tap on
                        // click_view so the ad's own click handling runs.
                        cacheItem.recordClick(cacheItem.getAdPosition(), getContext());
                        hideAdPanel();
                        clickView.performClick();
                    }
                });
            }
        }
        // A built ad is counted as shown and removed from the cache, so each cached ad appears at
        // most once; anything else returns null, which the caller treats as the 83 dp panel.
        if (adSetuped) {
            cacheItem.recordShow(2468, getContext());
            AdManager2.getInstance().clearAd(2468);
        } else {
            adView = null;
        }
        return adView;
    }

    /**
     * Appends to the given buffer and returns its text. Hours and minutes are omitted when zero,
     * seconds are always written, and each part is two-digit zero-padded with a trailing space.
     * Examples: 3725 gives "01h 02m 05s ", 3600 gives "01h 00s ", 0 gives "00s ".
     */
    private String formatElapsed(StringBuffer alreadyEplasedString, long eplasedLong) {
        StringBuffer stringBuffer = alreadyEplasedString;
        int hourPart = (int) (eplasedLong / 60 / 60);
        int minutePart = (int) (eplasedLong / 60 - hourPart * 60);
        // Same as eplasedLong - hours * 3600 - minutes * 60 for non-negative input.
        int secondPart = (int) (eplasedLong % 60);
        String string;
        if (hourPart != 0) {
            string = String.format("%02d", hourPart) + "h ";
            stringBuffer.append(string);
        }
        if (minutePart != 0) {
            string = String.format("%02d", minutePart) + "m ";
            stringBuffer.append(string);
        }
        string = String.format("%02d", secondPart) + "s ";
        stringBuffer.append(string);
        return alreadyEplasedString.toString();
    }
}
