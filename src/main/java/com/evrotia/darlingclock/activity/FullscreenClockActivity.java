/*
 * Runs a full-screen bedside clock that shows the time, date and next alarm, with Wi-Fi,
 * mobile-data, flashlight, color and sleep buttons that fade out after five seconds idle while an
 * optional ad fades in. A vertical slide on the clock changes this window's brightness and saves
 * it in AppSettings, and a first-launch tip animation drives brightness itself while it plays.
 * Sleep mode locks portrait and swaps the bedside layout for a sleep layout with a motion view and
 * music. FLAG_KEEP_SCREEN_ON is re-armed on each user action and released after a timeout chosen
 * from the sleep, charging and battery state. Listeners and receivers are registered in onResume
 * and dropped in onPause, and onStop posts a notification that reopens the clock unless the user
 * chose to exit.
 */
package com.evrotia.darlingclock.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.Bedside.SleepTipLayout;
import com.evrotia.darlingclock.Bedside.SleepView;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.ABTestManager;
import com.evrotia.darlingclock.Manager.AlarmStateManager;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Manager.BatteryMonitor;
import com.evrotia.darlingclock.Manager.BehaviorManager;
import com.evrotia.darlingclock.Manager.NotificationChannelHelper;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.BitmapUtils;
import com.evrotia.darlingclock.Utils.ClickGuard;
import com.evrotia.darlingclock.Utils.DataListener;
import com.evrotia.darlingclock.Utils.MusicControl;
import com.evrotia.darlingclock.Utils.bitmap.BitmapTransform;
import com.evrotia.darlingclock.View.ClockNumberView;
import com.evrotia.darlingclock.View.FullscreenClockView;
import com.evrotia.darlingclock.View.animation.AnimFrame;
import com.evrotia.darlingclock.View.animation.AnimationViewListener;
import com.evrotia.darlingclock.View.animation.BaseAnimation;
import com.evrotia.darlingclock.View.animation.CustomAnimationView;
import com.evrotia.darlingclock.View.dialog.WarningDialog;
import com.evrotia.darlingclock.ad.ADLayout;
import com.evrotia.darlingclock.ad.AdCacheItem;
import com.evrotia.darlingclock.ad.AdManager2;
import com.evrotia.darlingclock.alarm.AlarmInstance;
import com.evrotia.darlingclock.analytics.event.EventTracker;
import com.evrotia.darlingclock.appWidget.BaseWidgetAlarmRemoteViews;
import com.evrotia.darlingclock.event.AlarmEventBus;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.darlingclock.switches.DataItem;
import com.evrotia.darlingclock.switches.IconLoader;
import com.evrotia.darlingclock.switches.NetworkSwitch;
import com.evrotia.darlingclock.switches.flashlight.FlashlightManager;
import com.evrotia.goclockex.R;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 床头时钟页面，全屏显示
 */
public class FullscreenClockActivity extends Activity
        implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener,
        BatteryMonitor.Listener, MusicControl.MusicListener, DataListener<DataItem>, ADLayout.AdClickListener,
        AdManager2.AdCallback, AlarmEventBus.MessageListener {

    /** 时钟及按钮颜色 */
    private static int[] colors = new int[5];

    static {
        // Read once when the class loads, through the application context, so every instance
        // shares these five tints; colorIndex selects one, and nextColor cycles through the array,
        // so its length sets the cycle.
        Context context = DarlingAlarmApp.getInstance().getApplicationContext();
        Resources resources = context.getResources();
        colors[0] = resources.getColor(R.color.fullscreen_clock_color_A);
        colors[1] = resources.getColor(R.color.fullscreen_clock_color_B);
        colors[2] = resources.getColor(R.color.fullscreen_clock_color_C);
        colors[3] = resources.getColor(R.color.fullscreen_clock_color_D);
        colors[4] = resources.getColor(R.color.fullscreen_clock_color_E);
    }

    // tips动画关键帧
    private final static float[][] tipKeyframes = {
        {
            0f, 0f, 200f, 158f, 158f, 298f, 298f, 0f, 0f, 0f, 0f, 1f, 1f, 0f, 0.4f, 0f, 0f
        },
        {
            0f, 200f, 300f, 158f, 158f, 298f, 298f, 0f, 0f, 0f, 0f, 1f, 0.8f, 0.4f, 1f, 0f,
            0f
        },
        {
            0f, 500f, 700f, 158f, 158f, 298f, 143f, 0f, 0f, 0f, 0f, 0.8f, 0.8f, 1f, 1f,
            1f, 0f
        },
        {
            0f, 1200f, 500f, 158f, 158f, 143f, 143f, 0f, 0f, 0f, 0f, 0.8f, 0.8f, 1f, 0f, 0f,
            0f
        },
        {
            0f, 1700f, 200f, 158f, 158f, 298f, 298f, 0f, 0f, 0f, 0f, 1f, 1f, 0f, 0.4f, 0f,
            0f
        },
        {
            0f, 1900f, 300f, 158f, 158f, 298f, 298f, 0f, 0f, 0f, 0f, 1f, 0.8f, 0.4f, 1f,
            0f, 0f
        },
        {
            0f, 2200f, 700f, 158f, 158f, 298f, 453f, 0f, 0f, 0f, 0f, 0.8f, 0.8f, 1f, 1f, 1f,
            0f
        },
        {
            0f, 2900f, 500f, 158f, 158f, 453f, 453f, 0f, 0f, 0f, 0f, 0.8f, 0.8f, 1f, 0f, 0f,
            0f
        }
    };

    // 横屏时使用的tips动画关键帧
    private final static float[][] tipKeyframesAlt = {
        {
                0f, 0f, 200f, 298f, 298f, 158f, 158f, 0f, 0f, 0f, 0f, 1f, 1f, 0f, 0.4f, 0f, 0f
        },
        {
                0f, 200f, 300f, 298f, 298f, 158f, 158f, 0f, 0f, 0f, 0f, 1f, 0.8f, 0.4f, 1f, 0f, 0f
        },
        {
                0f, 500f, 700f, 298f, 298f, 158f, 68f, 0f, 0f, 0f, 0f, 0.8f, 0.8f, 1f, 1f, 1f, 0f
        },
        {
                0f, 1200f, 500f, 298f, 298f, 68f, 68f, 0f, 0f, 0f, 0f, 0.8f, 0.8f, 1f, 0f, 0f, 0f
        },
        {
                0f, 1700f, 200f, 298f, 298f, 158f, 158f, 0f, 0f, 0f, 0f, 1f, 1f, 0f, 0.4f, 0f, 0f
        },
        {
                0f, 1900f, 300f, 298f, 298f, 158f, 158f, 0f, 0f, 0f, 0f, 1f, 0.8f, 0.4f, 1f, 0f, 0f
        },
        {
                0f, 2200f, 700f, 298f, 298f, 158f, 238f, 0f, 0f, 0f, 0f, 0.8f, 0.8f, 1f, 1f, 1f, 0f
        },
        {
                0f, 2900f, 500f, 298f, 298f, 238f, 238f, 0f, 0f, 0f, 0f, 0.8f, 0.8f, 1f, 0f, 0f, 0f
        }
    };

    /**
     * Launches the clock from any context; FLAG_ACTIVITY_NEW_TASK is required when the caller is
     * not an activity. The entrance string travels as "click_entrance", is reported by
     * handleIntent and is checked in onStart.
     */
    public static void start(Context context, String entrance) {
        Intent intent = new Intent(context, FullscreenClockActivity.class);
        intent.putExtra("click_entrance", entrance);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Builds the same intent as start without launching it, so it can be wrapped in a
     * PendingIntent, as postBedsideNotification does with entrance "0".
     */
    public static Intent createIntent(Context context, String entrance) {
        Intent intent = new Intent(context, FullscreenClockActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("click_entrance", entrance);
        return intent;
    }

    /** 省电模式弹窗中确认后置为true */
    private boolean forceExit = false;
    /** 当前电池状态，只关注是否是省电模式 */
    private int powerSaveState = 2;
    /** 时钟颜色index */
    private int colorIndex = -1;
    /** 是否显示省电模式下弹出的提示框 */
    private boolean showPowerTip = true;

    /** 控件淡入淡出动画 */
    private AlphaAnimation fadeOutAnim;
    /**
     * Kept apart from fadeOutAnim because hideControlsTask attaches a listener to fadeOutAnim that
     * hides every control when it starts; if the ad faded out with that instance while the
     * controls were fading in, that listener would hide them again.
     */
    private AlphaAnimation adFadeOutAnim;
    private AlphaAnimation fadeInAnim;

    /**
     * Every view field below is re-bound by initViews, which runs in onCreate and again after each
     * configuration change, so references from the old layout are dropped.
     */
    private FullscreenClockView clockView;
    private TextView amPmView;
    private TextView dateView;
    private ImageView exitButton;
    private ClockNumberView hourView;
    private ClockNumberView minuteView;
    private ImageView lightButton;
    private TextView nextAlarmView;
    private ImageView gprsButton;
    private ImageView wifiButton;
    private ImageView alarmIconView;
    private CustomAnimationView tipAnimView;
    private ADLayout adView;
    /** 滑动调节亮度时参照的高度 */
    private int bedsideHeight = 0;
    /** 是否播放首次启动的tips动画 */
    private boolean showTipAnim = false;

    private RelativeLayout bedsideLayout;
    private RelativeLayout sleepLayout;
    private SleepView sleepView;
    /** 切换按钮 */
    private ImageView sleepChangeButton;
    /** 后退按钮 */
    private ImageView sleepBackButton;
    private TextView sleepTimeView;
    private ImageView sleepMusicButton;
    private ImageView sleepSpeedButton;
    private SleepTipLayout sleepTipView;

    /**
     * Created while the activity is constructed, so its tasks run on the main thread; onStop
     * removes every pending callback and message from it.
     */
    private Handler handler = new Handler();

    /**
     * 延时取消屏幕常亮
     */
    private final Runnable releaseScreenOnTask = new Runnable() {

        @Override
        public void run() {
            clearKeepScreenOn();
        }
    };

    /**
     * Runs five seconds after showControls or a tap, fading all controls out and the ad in; it
     * does nothing unless the controls are currently visible, which isLightOn reports.
     */
    private final Runnable hideControlsTask = new Runnable() {

        @Override
        public void run() {
            if (clockView != null && isLightOn()) {
                // The listener is set on the shared animation each time the task runs, replacing
                // the one from the previous run.
                fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Controls become INVISIBLE as the fade starts, so they remain hidden when
                        // it ends; Android still draws a child while an animation is attached to
                        // it, so the fade-out itself stays visible.
                        if (clockView != null) {
                            exitButton.setVisibility(View.INVISIBLE);
                            lightButton.setVisibility(View.INVISIBLE);
                            gprsButton.setVisibility(View.INVISIBLE);
                            wifiButton.setVisibility(View.INVISIBLE);
                            dateView.setVisibility(View.INVISIBLE);
                            nextAlarmView.setVisibility(View.INVISIBLE);
                            alarmIconView.setVisibility(View.INVISIBLE);
                            colorButton.setVisibility(View.INVISIBLE);
                            sleepButton.setVisibility(View.INVISIBLE);
                            // The ad is only revealed when its position is allowed in this
                            // orientation and an ad item has been loaded; it then fades in below.
                            if (isAdAllowed() && hasAd()) {
                                adView.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });

                // All controls share one Animation instance, so they fade in step with each other.
                wifiButton.startAnimation(fadeOutAnim);
                exitButton.startAnimation(fadeOutAnim);
                gprsButton.startAnimation(fadeOutAnim);
                lightButton.startAnimation(fadeOutAnim);
                dateView.startAnimation(fadeOutAnim);
                nextAlarmView.startAnimation(fadeOutAnim);
                alarmIconView.startAnimation(fadeOutAnim);
                colorButton.startAnimation(fadeOutAnim);
                sleepButton.startAnimation(fadeOutAnim);
                if (isAdAllowed() && hasAd()) {
                    adView.startAnimation(fadeInAnim);
                }
            }
        }
    };

    private NetworkSwitch networkSwitch;
    private IconLoader iconLoader;
    private FlashlightManager flashlightManager;
    // 消息处理者id
    private long handlerId;
    private boolean sleeping;
    private boolean firstSleepTip = true;

    private AdCacheItem adBean;

    /*
     * 退出Activity
     */
    private boolean exitRequested = false;

    private static boolean running = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_clock);

        // A stored value of -1 means no color was chosen; it becomes 0 before initViews, because
        // applyColors and refreshAd both index colors with it and -1 would be out of range.
        colorIndex = AppSettings.getInstance(getApplicationContext()).getFullClockColor();
        colorIndex = colorIndex == -1 ? 0 : colorIndex;
        // Animations are created before initViews, which posts showControls and relies on
        // fadeInAnim and adFadeOutAnim existing.
        initAnimations();

        showTipAnim = AppSettings.getInstance(getApplicationContext())
                .isFullClockShowTip();
        initViews();
        // This id is returned from getMessageHandlerId for AlarmEventBus routing; the actual
        // registration happens in onResume.
        handlerId = AlarmEventBus.getInstance().getHandlerId();

        networkSwitch = NetworkSwitch.getInstance(getApplicationContext());
        // The activity receives onDataChanged when Wi-Fi or mobile-data state changes; the
        // listener is removed in onDestroy.
        networkSwitch.addListener(this);
        iconLoader = new IconLoader(this);
        flashlightManager = FlashlightManager.getInstance(getApplicationContext());

        // Handled after the views exist, because a "start_sleep" extra calls enterSleepMode, which
        // shows the sleep layout.
        handleIntent(getIntent());

        // Requests an ad for position 2714 with this activity as callback; a loaded item arrives
        // through onAdReady.
        registerAdCallback();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A launch that reaches an existing instance still reports its entrance and can switch
        // into sleep mode.
        handleIntent(intent);
    }

    /**
     * Each animation runs for 500 ms; the ad uses its own fade-out instance, for the reason noted
     * on adFadeOutAnim.
     */
    private void initAnimations() {
        fadeOutAnim = new AlphaAnimation(1, 0);
        fadeOutAnim.setDuration(500);
        adFadeOutAnim = new AlphaAnimation(1, 0);
        adFadeOutAnim.setDuration(500);
        fadeInAnim = new AlphaAnimation(0, 1);
        fadeInAnim.setDuration(500);
    }

    private boolean isLightOn() {
        // Tests only whether the light button is visible; since showControls and hideControlsTask
        // toggle all controls together, this stands for controls shown, not for the flashlight
        // state.
        return lightButton != null && lightButton.getVisibility() == View.VISIBLE;
    }

    private ImageView colorButton;
    private ImageView sleepButton;// 睡眠按钮

    private void nextColor() {
        // Steps through the five colors and wraps, e.g. index 3 becomes 4 and 4 becomes 0; the new
        // index is saved before the views are tinted.
        colorIndex = colorIndex == colors.length - 1 ? 0 : colorIndex + 1;
        AppSettings.getInstance(getApplicationContext()).setFullClockColor(colorIndex);
        applyColors();
    }

    private void showControls() {
        if (clockView != null) {
            // The hide countdown restarts on every call, even when the controls are already
            // visible, so each tap keeps them up for another five seconds.
            handler.removeCallbacks(hideControlsTask);
            scheduleHide();
            // Visibility and fade-in only change when the controls are hidden, so repeated taps do
            // not restart the fade.
            if (!isLightOn()) {
                exitButton.setVisibility(View.VISIBLE);
                lightButton.setVisibility(View.VISIBLE);
                gprsButton.setVisibility(View.VISIBLE);
                wifiButton.setVisibility(View.VISIBLE);
                dateView.setVisibility(View.VISIBLE);
                nextAlarmView.setVisibility(View.VISIBLE);
                alarmIconView.setVisibility(View.VISIBLE);
                colorButton.setVisibility(View.VISIBLE);
                sleepButton.setVisibility(View.VISIBLE);
                // The ad is hidden at once and then shown fading out below, mirroring how
                // hideControlsTask fades it in.
                if (isAdAllowed()) {
                    adView.setVisibility(View.INVISIBLE);
                }

                exitButton.clearAnimation();
                lightButton.clearAnimation();
                gprsButton.clearAnimation();
                wifiButton.clearAnimation();
                dateView.clearAnimation();
                nextAlarmView.clearAnimation();
                alarmIconView.clearAnimation();
                colorButton.clearAnimation();
                sleepButton.clearAnimation();
                // Any running fade is cleared before the new one starts, so a half-finished
                // fade-out cannot end after the controls have reappeared.
                adView.clearAnimation();

                exitButton.startAnimation(fadeInAnim);
                lightButton.startAnimation(fadeInAnim);
                gprsButton.startAnimation(fadeInAnim);
                wifiButton.startAnimation(fadeInAnim);
                dateView.startAnimation(fadeInAnim);
                nextAlarmView.startAnimation(fadeInAnim);
                alarmIconView.startAnimation(fadeInAnim);
                colorButton.startAnimation(fadeInAnim);
                sleepButton.startAnimation(fadeInAnim);
                // The ad fade-out runs only when an ad item is present, matching the condition
                // used to fade it in.
                if (isAdAllowed() && hasAd()) {
                    adView.startAnimation(adFadeOutAnim);
                }
            }
        }
    }

    private void scheduleHide() {
        // Removing first keeps at most one hide task queued.
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, 5000);
    }

    private void initViews() {
        clockView = (FullscreenClockView)findViewById(R.id.fullscreen_content);
        // Hides the status and navigation bars; sticky immersive mode lets a swipe reveal them
        // briefly before they hide again.
        clockView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        amPmView = (TextView)findViewById(R.id.amPm);
        dateView = (TextView)findViewById(R.id.date);
        exitButton = (ImageView)findViewById(R.id.btn_exit);
        gprsButton = (ImageView)findViewById(R.id.btn_gprs);
        lightButton = (ImageView)findViewById(R.id.btn_light);
        nextAlarmView = (TextView)findViewById(R.id.next_alarm);
        hourView = (ClockNumberView)findViewById(R.id.hour_layout);
        minuteView = (ClockNumberView)findViewById(R.id.minute_layout);
        wifiButton = (ImageView)findViewById(R.id.btn_wifi);
        alarmIconView = (ImageView)findViewById(R.id.alarm_icon);
        tipAnimView = (CustomAnimationView)findViewById(R.id.tip_anim_layout);
        adView = (ADLayout)findViewById(R.id.ad_layout);
        // Loaded ad images get rounded corners through BitmapUtils, with sizes converted from dp
        // to pixels.
        adView.setImageOptions(true, new BitmapTransform() {
            @Override
            public Bitmap transform(Bitmap b) {
                return BitmapUtils.createRoundedBitmap(b, DrawUtils.dip2px(18), DrawUtils.dip2px(36),
                        DrawUtils.dip2px(36));
            }
        }, null);
        adView.setListener(this);

        bedsideLayout = (RelativeLayout)findViewById(R.id.bedside_layout);
        sleepLayout = (RelativeLayout)findViewById(R.id.sleep_layout);
        sleepBackButton = (ImageView)findViewById(R.id.sleep_back);
        sleepChangeButton = (ImageView)findViewById(R.id.sleep_change);
        sleepTimeView = (TextView)findViewById(R.id.sleep_time);
        sleepMusicButton = (ImageView)findViewById(R.id.sleep_music);
        sleepView = (SleepView)findViewById(R.id.sleep_view);
        sleepSpeedButton = (ImageView)findViewById(R.id.sleep_speed);
        sleepTipView = (SleepTipLayout)findViewById(R.id.sleep_tip_layout);
        // findViewById gives null when the inflated layout has no sleep_layout, so the sleep
        // buttons are only wired when it exists; other sleep code checks sleepLayout or sleepView
        // for the same reason.
        if (sleepLayout != null) {
            sleepBackButton.setOnClickListener(this);
            sleepChangeButton.setOnClickListener(this);
            sleepMusicButton.setOnClickListener(this);
            sleepTimeView.setOnClickListener(this);
            sleepSpeedButton.setOnClickListener(this);

            sleepView.setMusicView(sleepMusicButton);
        }

        // Applies any ad loaded earlier to the freshly inflated ad view, which matters after a
        // configuration change rebuilds the layout.
        refreshAd();

        // Orientation picks the digit size resources for the hour and minute views and is reported
        // as "0" for landscape, "1" for portrait.
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        colorButton = (ImageView)findViewById(R.id.btn_color);
        sleepButton = (ImageView)findViewById(R.id.btn_sleep);

        int width = getResources().getDimensionPixelSize(
                landscape ? R.dimen.time_width_land : R.dimen.time_width);
        int height = getResources().getDimensionPixelSize(
                landscape ? R.dimen.time_height_land : R.dimen.time_height);

        StatisticsReporter.getInstance(getApplicationContext())
                .uploadEvent("f000_alr_scr", "", landscape ? "0" : "1");

        hourView.setDigitSize(width, height);
        minuteView.setDigitSize(width, height);

        wifiButton.setOnClickListener(this);
        gprsButton.setOnClickListener(this);
        lightButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        tipAnimView.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        sleepButton.setOnClickListener(this);

        clockView.setFullscreenclockListener(new FullscreenClockView.FullscreenClockListener() {
            @Override
            public void onBlankClick() {
                // A tap on empty space shows the controls and restarts the screen-on timeout.
                showControls();
                resetHideTimer();
            }

            @Override
            public void onDoubleClick() {
            }

            @Override
            public void onDimming() {
                // Only reported; the brightness change itself arrives through onSlide.
                StatisticsReporter.getInstance(getApplicationContext()).uploadEvent("bed_dimming", "", "");
            }

            @Override
            public void onClockClick() {
                toggleFlashlight();
            }

            @Override
            public void onSlide(float y) {
                // The slide distance y is passed as given; adjustBrightness turns it into a
                // brightness step.
                adjustBrightness(y);
            }
        });

        // The type passed is the current orientation constant, which TipAnimation compares with 2,
        // the value of Configuration.ORIENTATION_LANDSCAPE.
        tipAnimView.setAnimStatus(new TipAnimation(
                getApplicationContext(),
                getResources().getConfiguration().orientation));// 首次启动时的tips动画

        tipAnimView.setAnimationViewListener(new AnimationViewListener() {

            @Override
            public void onAnimEnd() {
                // Saving false means the tip plays once; the window then goes back to the system
                // brightness and the tip view is removed.
                showTipAnim = false;
                AppSettings.getInstance(getApplicationContext()).setFullClockShowTip(
                        showTipAnim);
                setWindowBrightness(-1);
                tipAnimView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimProgress(long offset) {
                // Brightness rises from 135 to 255 between 500 and 1200 ms, e.g. at 850 ms it is
                // 135 + 350 * 120 / 700 = 195, and falls again from 135 starting at 1900 ms, e.g.
                // at 2600 ms it is 135 - 700 * 120 / 700 = 15.
                if (offset >= 500 && offset <= 1200) {
                    int brightness = (int)((offset - 500) * 120 / 700 + 135);
                    setWindowBrightness(brightness);
                } else if (offset >= 1900 && offset <= 2700) {
                    int brightness = (int)(135 - (offset - 1900) * 120 / 700);
                    setWindowBrightness(brightness);
                }
            }

            @Override
            public void onAnimStart() {
                // The tip begins from a fixed mid brightness of 135 out of 255.
                setWindowBrightness(135);
            }
        });

        // Resetting to 0 makes adjustBrightness measure the clock view again, which matters after
        // re-inflation in another orientation.
        bedsideHeight = 0;
        tipAnimView.setVisibility(View.GONE);

        if (showTipAnim) {
            // Playback waits 500 ms after the views are set up; the null check covers the view
            // being gone by then.
            clockView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (tipAnimView != null) {
                        tipAnimView.setVisibility(View.VISIBLE);
                        tipAnimView.play();
                    }
                }
            }, 500);
        }
        // Posted rather than called, so the controls fade in once the current setup has finished
        // and the five-second hide countdown starts from there.
        handler.post(new Runnable() {

            @Override
            public void run() {
                showControls();
            }
        });

        // Runs last because it tints every control, including colorButton and sleepButton, which
        // are found only a few steps above.
        applyColors();
    }

    /**
     * 根据存储的颜色索引应用所有按钮的颜色
     */
    private void applyColors() {
        // colorIndex must already be in 0..4; onCreate turns a stored -1 into 0 before any call
        // reaches here.
        int color = colors[colorIndex];
        exitButton.setColorFilter(color);
        gprsButton.setColorFilter(color);
        lightButton.setColorFilter(color);
        wifiButton.setColorFilter(color);
        alarmIconView.setColorFilter(color);
        dateView.setTextColor(color);
        amPmView.setTextColor(color);
        nextAlarmView.setTextColor(color);
        colorButton.setColorFilter(color);
        sleepButton.setColorFilter(color);
        hourView.setColorFilter(color);
        minuteView.setColorFilter(color);
        if (adView != null) {
            adView.setColorFilter(color);
        }
    }

    /**
     * 上下滑动调节屏幕亮度，仅针对全屏时钟界面
     */
    private void adjustBrightness(float y) {
        // 上下滑动 以全屏高度的1/3对应一次全屏幕亮度调节
        if (bedsideHeight == 0) {
            // The reference height is two thirds of the clock view, measured lazily; before layout
            // the measured height is 0, so nothing happens and it is measured again on the next
            // slide.
            bedsideHeight = clockView.getMeasuredHeight() * 2 / 3;
        }
        if (bedsideHeight > 0) {
            // A slide over half the reference height, one third of the full view, moves brightness
            // by 255; e.g. with a 1800 px view the reference is 1200, so y = 600 gives 255 and y =
            // 60 gives 25.
            int offset = (int)(255 * y * 2 / bedsideHeight);

            int currentBrightness = AppSettings.getInstance(getApplicationContext())
                    .getFullClockBrightness();
            // -1 means no brightness saved yet, so the step starts from the system brightness, or
            // from 255 when that cannot be read.
            if (currentBrightness == -1) {
                currentBrightness = readScreenBrightness();
            }

            // 应用新亮度，记录到app settings
            currentBrightness += offset;
            // Clamped to 1..255, so a long slide down stops at 1 rather than turning the screen
            // fully dark, e.g. 20 - 40 becomes 1.
            currentBrightness = currentBrightness > 255 ? 255 : currentBrightness;
            currentBrightness = currentBrightness < 1 ? 1 : currentBrightness;
            AppSettings.getInstance(getApplicationContext())
                    .setFullClockBrightness(currentBrightness);
            // The new value is applied by reading it back from settings, so what is shown and what
            // is saved cannot differ.
            initBrightnessFromSettings();
        }
    }

    private void refreshUi(boolean isTimeDirty) {
        // Item 1 drives the Wi-Fi button and item 2 the mobile-data button, as the switch in
        // setIconDrawable maps them.
        setIconDrawable(1, networkSwitch.getItem(1).state);
        setIconDrawable(2, networkSwitch.getItem(2).state);
        lightButton.setImageResource(flashlightManager.on ? R.drawable.dl_switch_clock_light_on
                : R.drawable.dl_switch_clock_light_off);
        // The flag is passed on as the fancy argument to the digit views; onMessage passes true
        // when the bus reports a time change.
        updateClockTime(isTimeDirty);
        updateNextAlarm();
        // Re-showing the sleep layout here restores it after onResume or a configuration change
        // while sleeping.
        showSleepLayout();
    }

    private void onMusicStateChange() {
    }

    /*
     * 配置变化后重新setContentView()
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilding the content picks the layout resource for the new configuration; initViews
        // then re-binds all views and listeners, and refreshUi refills their state.
        setContentView(R.layout.activity_fullscreen_clock);
        initViews();
        refreshUi(false);
        applySystemUi();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Lets the clock show above the lock screen and dismiss a non-secure keyguard; onStop
        // clears these flags again when the screen is on.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // A new visible session starts with no exit requested, so leaving without the exit dialog
        // posts the notification again.
        exitRequested = false;
        if (!AppSettings.getInstance(this).isRateUsDone()) {
            // Until Rate Us is done, the value saved is -1 when the clock was opened with entrance
            // "35" and 3 otherwise.
            int NeedShowRateUs = getIntent() != null && "35".equals(getIntent().getStringExtra("click_entrance")) ? -1 : 3;
            AppSettings.getInstance(this).setNeedShowRateUs(NeedShowRateUs);

        }
    }

    private void registerAdCallback() {
        AdManager2.getInstance().showAd(2714, this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Same window flags and reset as onStart, for returning from the stopped state.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        exitRequested = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshing first makes icons, time, next alarm and sleep layout current before listeners
        // start delivering updates.
        refreshUi(false);

        registerAlarmReceiver();
        AlarmEventBus.getInstance().register(this);
        BatteryMonitor.getInstance().addListener(this);

        // Runs before resetHideTimer so the timeout is chosen from the current battery state.
        checkPowerSaveMode();
        resetHideTimer();
        initBrightnessFromSettings();
        applySystemUi();

        NotificationManager notificationManager = (NotificationManager)DarlingAlarmApp
                .getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // While the clock is in front, the notification posted by onStop to return to it is
        // removed.
        notificationManager.cancel(R.id.notifi_bedside);

        running = true;
    }

    private void resetHideTimer() {
        // Each user action or state change keeps the screen on again and tells the sleep view
        // about user activity.
        keepScreenOn();
        if (sleepView != null) {
            sleepView.notifyUserActive();
        }

        // Only one release task is pending at a time; a timeout of 0 posts none, so the screen
        // stays on until onStop clears the flag.
        handler.removeCallbacks(releaseScreenOnTask);
        long timeout = getTimeoutMillis();
        if (timeout != 0) {
            handler.postDelayed(releaseScreenOnTask, timeout);
        }
    }

    private void showSleepLayout() {
        // Does nothing unless in sleep mode with a sleep layout inflated, so refreshUi can call it
        // at any time.
        if (sleeping && sleepLayout != null) {
            sleepLayout.setVisibility(View.VISIBLE);

            if (firstSleepTip) {
                // The tips run only while the tip view is INVISIBLE, so a call while they are
                // already showing, such as from onResume, does not start them twice.
                if (sleepTipView != null
                        && sleepTipView.getVisibility() == View.INVISIBLE) {
                    sleepTipView.setVisibility(View.VISIBLE);
                    sleepView.setVisibility(View.INVISIBLE);
                    sleepSpeedButton.setVisibility(View.INVISIBLE);
                    sleepChangeButton.setVisibility(View.INVISIBLE);
                    sleepTipView.showTips(new Runnable() {

                        @Override
                        public void run() {
                            // After the first tips finish, later calls skip them and go straight
                            // to showSleepView.
                            firstSleepTip = false;
                            // Local one-second fade for the sleep view; it shadows the 500 ms
                            // fadeInAnim field, which stays untouched.
                            AlphaAnimation fadeInAnim = new AlphaAnimation(0, 1);
                            fadeInAnim.setDuration(1000);
                            fadeInAnim.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                    // Starting the motion as the fade begins makes the sleep view
                                    // visible from the first frame of the fade-in.
                                    showSleepView();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                }
                            });
                            if (sleepView != null) {
                                sleepView.startAnimation(fadeInAnim);
                            }
                            if (sleepTipView != null) {
                                sleepTipView.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
            } else {
                showSleepView();
            }

            if (bedsideLayout != null) {
                // The bedside clock layout is hidden while the sleep layout covers the screen.
                bedsideLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void enterSleepMode() {
        EventTracker.getInstance().track("16");
        sleeping = true;
        // Sleep mode is held in portrait; if the rotation reaches onConfigurationChanged, the
        // rebuilt layout shows the sleep layout again through refreshUi.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (sleepView != null) {
            // Playback is enabled on the sleep view before showSleepLayout starts its motion and
            // music.
            sleepView.setCanPlay(true);
        }
        showSleepLayout();
        // The screen-on timeout is re-chosen here, since sleeping switches it to the sleep cartoon
        // time.
        resetHideTimer();
    }

    private void exitSleepMode() {
        sleeping = false;
        // Orientation is released back to the default chosen by the system and manifest.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if (sleepLayout != null) {
            sleepLayout.setVisibility(View.INVISIBLE);
            // Motion is ended with true here but with false in onPause.
            sleepView.endMotion(true);
        }
        if (bedsideLayout != null) {
            bedsideLayout.setVisibility(View.VISIBLE);
        }
        // The bedside controls return visible and start their five-second hide countdown.
        showControls();
    }

    private void applySystemUi() {
        // Applied again on resume and after re-inflation so the bars stay hidden, since the system
        // can clear these flags while the activity is away.
        clockView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Everything registered in onResume is released here, so no updates reach a paused
        // activity.
        unregisterAlarmReceiver();
        AlarmEventBus.getInstance().unregister(this);
        BatteryMonitor.getInstance().removeListener(this);
        // The window returns to system brightness while not in front; onResume applies the saved
        // value again.
        restoreBrightness();
        if (sleepView != null) {
            sleepView.endMotion(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops the pending hide, screen-release and posted tasks so none runs while stopped.
        handler.removeCallbacksAndMessages(null);
        clearKeepScreenOn();

        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // With the screen still on, the activity was left rather than the display turned off; only
        // then are lock-screen flags removed and, unless the user exited, the return notification
        // posted.
        boolean screenOn = pm.isScreenOn();
        if (screenOn) {
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

            if (!exitRequested) {
                postBedsideNotification();
            }
        }
    }

    private void postBedsideNotification() {
        Context context = DarlingAlarmApp.getInstance().getApplicationContext();
        // The notification reopens the clock with entrance "0", which handleIntent reports.
        Intent intent = createIntent(context, "0");

        RemoteViews oneButtonContentView = new RemoteViews(context.getPackageName(),
                R.layout.notification_one_buttom);

        String title = context.getResources().getString(R.string.bedside_clock);
        oneButtonContentView.setTextViewText(R.id.notifi_title, title);

        String content = context.getResources()
                .getString(R.string.bedside_notification_content);
        oneButtonContentView.setTextViewText(R.id.notifi_descr, content);

        oneButtonContentView.setImageViewResource(R.id.notifi_icon_bg,
                R.drawable.notifi_navigation_bedsideclock);

        oneButtonContentView.setViewVisibility(R.id.notifi_icon, View.GONE);

        // The intent's hash code serves as request code; FLAG_UPDATE_CURRENT refreshes extras of a
        // matching pending intent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
                intent.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The close button sends this action as a broadcast; it is handled by a receiver outside
        // this activity.
        Intent intent_close = new Intent("action_notification_close_bedside");
        PendingIntent resultPendingIntent_close = PendingIntent.getBroadcast(context,
                intent_close.hashCode(), intent_close, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(
                context, "darlingClock_notification_channel_id_bedside_clock");
        // Not ongoing and auto-cancelling, so the user can swipe it away and a tap removes it.
        notiBuilder.setOngoing(false).setContent(oneButtonContentView)
                .setSmallIcon(R.drawable.dl_icon_alarm).setAutoCancel(true);

        oneButtonContentView.setOnClickPendingIntent(R.id.notifi_button,
                resultPendingIntent_close);
        notiBuilder.setContentIntent(resultPendingIntent);

        Notification rawNotification = notiBuilder.build();
        NotificationManager notificationManager = (NotificationManager)context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Channel setup and the reflective priority write share one try block; any exception is
        // only printed and the notification is still posted.
        try {
            NotificationChannelHelper
                    .ensureChannel(notificationManager, "darlingClock_notification_channel_id_bedside_clock", "bedside_clock");
            rawNotification.getClass().getField("priority")
                    .setInt(rawNotification, Notification.PRIORITY_MAX);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cancelling first replaces any earlier copy under the same id.
        notificationManager.cancel(R.id.notifi_bedside);
        notificationManager.notify(R.id.notifi_bedside, rawNotification);
    }

    private void handleIntent(Intent intent) {
        System.gc();
        String clickEntrance = intent.getStringExtra("click_entrance");
        // A missing entrance becomes an empty string so the equals check below cannot fail on
        // null.
        clickEntrance = clickEntrance == null ? "" : clickEntrance;
        // Entry is reported unless the caller sets "upload_entry_stastic" to false.
        boolean uploadEvent = intent.getBooleanExtra("upload_entry_stastic", true);
        boolean goSleep = intent.getBooleanExtra("start_sleep", false);

        if (uploadEvent) {
            StatisticsReporter.getInstance(getApplicationContext()).uploadEvent("bed_enter", "", clickEntrance);
        }

        // Entrance "14" also cancels the notification with id 8770 and reports its own event.
        if (clickEntrance.equals("14")) {
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(8770);
            StatisticsReporter.getInstance(getApplicationContext()).uploadEvent("c000_sleep_click", "", "");
        }
        if (goSleep) {
            // Only launches asking for "start_sleep" enter sleep mode; other launches track event
            // "15" instead.
            enterSleepMode();
        } else {
            EventTracker.getInstance().track("15");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the listener added in onCreate on the shared NetworkSwitch instance.
        NetworkSwitch.getInstance(getApplicationContext()).removeListener(this);

        running = false;
    }

    private void checkPowerSaveMode() {
        // 1 means battery low and 2 not low; nothing happens unless this differs from the stored
        // state.
        int currentState = BatteryMonitor.getInstance().isBatteryLow() ? 1 : 2;
        if (powerSaveState != currentState) {
            if (currentState == 1) {
                // While sleeping, a low battery only shows a toast and the state stays 2, so the
                // sleep timeout still applies and the toast repeats on later checks.
                if (sleeping) {
                    Toast.makeText(getApplicationContext(), R.string.sleep_low_power_tip, Toast.LENGTH_LONG).show();
                } else {
                    // The dialog appears once per activity instance; afterwards, a low battery
                    // switches to state 1 only if the user confirmed it earlier.
                    if (showPowerTip) {
                        showPowerSaveDialog(this);

                    } else {
                        markPowerSaveDismissed();
                    }
                }

            } else {
                // Returning to normal battery always resets the state to 2, restoring the standby
                // timeouts.
                powerSaveState = currentState;
            }
        }
    }

    /**
     * 省电模式提醒弹窗
     */
    public void showPowerSaveDialog(final Context context) {
        // Cleared before showing so later checks in this instance never open a second dialog.
        showPowerTip = false;
        WarningDialog.Builder builder = new WarningDialog.Builder(context);
        builder.setContent(context.getString(R.string.powersave_mode_dialog_content));
        builder.setTitle(context.getString(R.string.dialog_delete_title));
        builder.setOkButton(context.getString(R.string.dialog_delete_sure),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatisticsReporter.getInstance(context).uploadEvent("bed_win_suc", "", "2");
                        // Confirming sets forceExit so markPowerSaveDismissed moves to state 1,
                        // and resetHideTimer then uses the short 10 s timeout.
                        forceExit = true;
                        markPowerSaveDismissed();
                        resetHideTimer();
                        dialog.dismiss();
                    }
                });
        builder.setCancelButton(context.getString(R.string.dialog_delete_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling leaves the state at 2, so normal standby timeouts continue
                        // while the battery is low.
                        StatisticsReporter.getInstance(context).uploadEvent("bed_win_cancel", "", "2");
                        dialog.dismiss();
                    }
                });

        StatisticsReporter.getInstance(context).uploadEvent("bed_win_show", "", "2");
        builder.create().show();
    }

    /**
     * 退出床头时钟弹窗
     */
    public void showExitDialog(final Context context) {
        // 未开启自动进入且允许询问时弹窗询问，否则直接退出
        boolean autoEnterAllowed = !AppSettings.getInstance(getApplicationContext()).isBedsideAutoLaunch() && !BehaviorManager.getInstance().isShown(2);

        // The dialog opens only when auto launch is off and behavior 2 has not been shown; it is
        // marked shown first, so it is offered once, and otherwise the activity exits at once.
        if (autoEnterAllowed) {
            BehaviorManager.getInstance().markShown(2);

            // Inside this branch the flag is true, so tag "4" and the auto-enter texts are used.
            boolean askForAutoEnter = autoEnterAllowed;

            String tag = askForAutoEnter ? "4" : "3";

            WarningDialog.Builder builder = new WarningDialog.Builder(context);
            builder.setContent(context.getString(askForAutoEnter ? R.string.exit_dialog_content_with_tip : R.string.exit_dialog_content));
            builder.setTitle(context.getString(R.string.dialog_delete_title));
            builder.setOkButton(context.getString(askForAutoEnter ? R.string.bedside_auto_enter_sure : R.string.dialog_delete_sure),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StatisticsReporter.getInstance(context).uploadEvent("bed_win_suc", "", tag);

                            if (askForAutoEnter) {
                                // Confirming turns on bedside auto launch before exiting.
                                AppSettings.getInstance(getApplicationContext()).setBedsideAutoLaunch(true);
                            }

                            dialog.dismiss();
                            // Marked before finish so onStop does not post the return
                            // notification.
                            exitRequested = true;
                            finish();
                        }
                    });
            builder.setCancelButton(context.getString(askForAutoEnter ? R.string.bedside_auto_enter_cancel : R.string.dialog_delete_cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StatisticsReporter.getInstance(context).uploadEvent("bed_win_cancel", "", tag);
                            if (askForAutoEnter) {
                                // Cancel also exits in this case, after a toast.
                                Toast.makeText(getApplicationContext(), R.string.exit_cancel_toast, Toast.LENGTH_SHORT).show();
                                exitRequested = true;
                                finish();
                            }
                            dialog.dismiss();
                        }
                    });

            StatisticsReporter.getInstance(context).uploadEvent("bed_win_show", "", tag);

            builder.create().show();
        } else {
            // No dialog needed: exit straight away without a return notification.
            exitRequested = true;
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // Back first leaves sleep mode; only from the bedside clock does it lead to the exit
        // dialog.
        if (sleeping) {
            exitSleepMode();
        } else {
            exitWithConfirm();
        }
    }

    private void exitWithConfirm() {
        showExitDialog(this);
    }

    private void markPowerSaveDismissed() {
        // State 1, which selects the 10 s timeout, is only entered after the user confirmed the
        // power-save dialog.
        if (forceExit) {
            powerSaveState = 1;
        }
    }

    /**
     * 根据当前状态（普通床头/睡眠漫画/省电模式）拿到超时时长
     */
    private long getTimeoutMillis() {
        AppSettings settings = AppSettings.getInstance(getApplicationContext());
        // Minutes from settings become milliseconds: sleeping uses the sleep cartoon time, normal
        // battery uses the charging or standby time, e.g. 5 minutes gives 300000 ms, and
        // acknowledged low battery uses a fixed 10000 ms.
        return sleeping ? settings.getSleepCartoonTime() * 60000L
                : powerSaveState == 2 ? (BatteryMonitor
                        .getInstance().isCharging() ? settings.getBedsideStandbyChargeTime()
                        : settings.getBedsideStandbyTime()) * 60000L : 10000L;
    }

    private void clearKeepScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void setIconDrawable(int iconType, int state) {
        // Icons come from IconLoader by type; an unknown type returns null and leaves the buttons
        // unchanged.
        IconLoader.IconEntry entry = iconLoader.getEntry(iconType);
        if (entry != null) {
            // A state beyond the icon array gives a null drawable, which clears the button image.
            Drawable drawable = state < entry.icons.length ? entry.icons[state] : null;
            if (drawable != null) {
                // Alpha is reset to fully opaque before the drawable is shown.
                drawable.setAlpha(255);
            }
            switch (iconType) {
                case 1:
                    wifiButton.setImageDrawable(drawable);
                    break;
                case 2:
                    gprsButton.setImageDrawable(drawable);
                    break;
                default:
                    break;
            }
        }
    }

    private void updateClockTime(boolean fancy) {
        Context appContext = getApplicationContext();
        // Clock digits, date and sleep-screen time all come from one Calendar snapshot, so they
        // agree.
        Calendar c = Calendar.getInstance();
        int[] time = new int[4];
        int hour;
        if (AlarmUtils.is24HourFormat(appContext)) {
            hour = c.get(Calendar.HOUR_OF_DAY);
        } else {
            hour = c.get(Calendar.HOUR);
            // In 12-hour mode Calendar.HOUR gives 0 for midnight and noon, shown as 12.
            if (hour == 0) {
                hour = 12;
            }
        }
        // Splits hour and minute into digits, e.g. 9:05 becomes 0, 9, 0, 5 and 21:37 in 24-hour
        // mode becomes 2, 1, 3, 7.
        time[0] = hour / 10;
        time[1] = hour % 10;
        int min = c.get(Calendar.MINUTE);
        time[2] = min / 10;
        time[3] = min % 10;
        String amPm = AlarmUtils.getAmPmLabel(appContext, c);
        amPmView.setText(amPm);
        hourView.setNumbers(time[0], time[1], fancy);
        minuteView.setNumbers(time[2], time[3], fancy);

        Date date = new Date(c.getTimeInMillis());
        // "E" gives the short weekday name for the default locale; it is joined to the medium date
        // with a comma.
        SimpleDateFormat sdf = new SimpleDateFormat("E");
        String weekStr = sdf.format((date));
        String formatDate = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
        String time_date = weekStr + "," + formatDate;
        dateView.setText(time_date);
        // The sleep screen shows the formatted clock text plus the AM/PM label in one line.
        String timeText = AlarmUtils.formatClock(appContext, c) + " " + amPm;
        if (sleepTimeView != null) {
            sleepTimeView.setText(timeText);
        }
    }

    private void updateNextAlarm() {
        // Reads the shared next-alarm value; with none, the text and alarm icon are cleared.
        AlarmInstance instance = AlarmStateManager.nextAlarm;
        Context context = getApplicationContext();
        if (instance != null) {
            String alarmTime = BaseWidgetAlarmRemoteViews.formatAlarmTime(instance.getCalendar());

            nextAlarmView.setText(alarmTime);
            alarmIconView.setImageResource(R.drawable.dl_icon_alarm);

        } else {
            nextAlarmView.setText("");
            alarmIconView.setImageDrawable(null);
        }
    }

    @Override
    public boolean onMessage(Object sender, int what, int code, Object... args) {
        // Message codes 1, 2 and 3 redraw the time with the fancy flag; other codes are ignored.
        switch (what) {
            case 1:
            case 2:
            case 3:
                updateClockTime(true);
                break;
            default:
                break;
        }
        // Returning false leaves the message unconsumed.
        return false;
    }

    @Override
    public long getMessageHandlerId() {
        return handlerId;
    }

    @Override
    public long getMessageGroupId() {
        // All instances report group 1 to the bus.
        return 1L;
    }

    /**
     * Non-null only while registered, which lets onResume and onPause pair registration safely.
     */
    private BroadcastReceiver dismissReceiver;

    private void registerAlarmReceiver() {
        // The null guard stops a second registration; onPause unregisters and nulls it so the next
        // onResume registers again.
        if (dismissReceiver == null) {
            dismissReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // Any broadcast with this action re-reads the next alarm.
                    updateNextAlarm();
                }
            };
            IntentFilter filter = new IntentFilter("action_widget_update_next_alarm");
            registerReceiver(dismissReceiver, filter);
        }
    }

    private void unregisterAlarmReceiver() {
        if (dismissReceiver != null) {
            unregisterReceiver(dismissReceiver);
            dismissReceiver = null;
        }
    }

    @Override
    public void onDataChanged(List<DataItem> data, int idx, Object... objects) {
        // Only updates with index 1 and a non-empty list change icons, one call per item by its
        // type and state.
        if (idx == 1 && data != null && !data.isEmpty()) {
            for (DataItem item : data) {
                setIconDrawable(item.type, item.state);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Runs before the click guard, so even a rejected click extends the screen-on time.
        resetHideTimer();
        // ClickGuard decides whether this click proceeds; when it declines, no action runs.
        if (ClickGuard.getInstance().canClick()) {
            switch (view.getId()) {
                case R.id.btn_wifi:
                    StatisticsReporter.getInstance(getApplicationContext()).uploadEvent("bed_wifi_cli","","");
                    // Index 1 toggles Wi-Fi and index 2 mobile data, matching the icon types used
                    // in refreshUi; the new state returns through onDataChanged.
                    NetworkSwitch.getInstance(this).toggle(1);
                    break;
                case R.id.btn_gprs:
                    StatisticsReporter.getInstance(getApplicationContext()).uploadEvent("bed_net_cli","","");
                    NetworkSwitch.getInstance(this).toggle(2);
                    break;
                case R.id.btn_light:
                    toggleFlashlight();
                    break;
                case R.id.btn_sleep:
                    // Behavior 10 is recorded as shown before sleep mode starts.
                    BehaviorManager.getInstance().markShown(10);
                    StatisticsReporter.getInstance(getApplicationContext()).uploadEvent("c000_sleep_in", "", "15");
                    enterSleepMode();
                    break;
                case R.id.btn_color:
                    StatisticsReporter.getInstance(getApplicationContext()).uploadEvent("c000_col_change", "", "");
                    nextColor();
                    break;
                case R.id.btn_exit:
                    exitWithConfirm();
                    break;
                case R.id.sleep_back:
                    StatisticsReporter.getInstance(getApplicationContext()).uploadEvent("c000_sleep_back", "", "");
                    exitSleepMode();
                    // exitSleepMode already showed the controls; this also re-arms the screen-on
                    // timeout.
                    resetHideTimer();
                    break;
                case R.id.sleep_music:
                    // Music buttons only act in sleep mode.
                    if (sleeping) {
                        boolean musicPlaying = MusicControl.isRingDirEmpty();
                        // Until the sleep music is downloaded it cannot play: the download starts
                        // (on Wi-Fi) with the activity as listener through a WeakReference, so the
                        // registration does not keep it alive.
                        if (musicPlaying) {
                            MusicControl.startDownload(false, new WeakReference<MusicControl.MusicListener>(
                                    FullscreenClockActivity.this));
                            Toast.makeText(getApplicationContext(), R.string.sleep_music_tip, Toast.LENGTH_SHORT)
                                    .show();
                            StatisticsReporter.getInstance(getApplicationContext()).uploadEvent("c000_sleep_music", "", "-1");
                            break;
                        }
                        // toggleMusic returns whether music is now on, and that result picks the
                        // reported value, "1" or "0".
                        boolean on = sleepView.toggleMusic(sleepMusicButton);
                        if (on) {
                            onMusicStateChange();
                            StatisticsReporter.getInstance(getApplicationContext()).uploadEvent("c000_sleep_music", "", "1");
                        } else {
                            StatisticsReporter.getInstance(getApplicationContext()).uploadEvent("c000_sleep_music", "", "0");
                        }
                    }
                    break;
                case R.id.sleep_change:
                    if (sleeping && sleepView != null) {
                        // The value returned by switchEffect is reported; showSleepView then
                        // restarts the motion with the new effect.
                        int strength = sleepView.switchEffect();
                        showSleepView();
                        StatisticsReporter.getInstance(getApplicationContext()).uploadEvent("c000_sleep_move_change", "", String.valueOf(strength));
                    }
                    break;
                case R.id.sleep_speed:
                    if (sleeping && sleepView != null) {
                        // Cycles the strength, updates the button icon through the passed view and
                        // reports the new value.
                        int speed = sleepView.cycleStrength(sleepSpeedButton);
                        StatisticsReporter.getInstance(getApplicationContext()).uploadEvent("c000_sleep_move_speed", "", String.valueOf(speed));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void showSleepView() {
        // Only acts in sleep mode with a sleep view; restores the controls that showSleepLayout
        // hides while the first tips run.
        if (sleeping && sleepView != null) {
            sleepView.setVisibility(View.VISIBLE);
            sleepSpeedButton.setVisibility(View.VISIBLE);
            sleepChangeButton.setVisibility(View.VISIBLE);

            // The speed icon follows the saved sleep speed, so it matches after re-inflation.
            int iconSpeed = SleepView.iconForStrength(AppSettings
                    .getInstance(getApplicationContext()).getSleepSpeed());
            sleepSpeedButton.setImageResource(iconSpeed);
            sleepView.startSleepMotion();

            // With music files present, playback starts; otherwise the music button is greyed and
            // a download starts, and onSuccess or onFailure later updates the button.
            if (!MusicControl.isRingDirEmpty()) {
                boolean musicPlaying = sleepView.playMusic();
                if (musicPlaying) {
                    onMusicStateChange();
                }
            } else {
                AlarmUtils.setGrayscale(sleepMusicButton);
                MusicControl.startDownload(false, new WeakReference<MusicControl.MusicListener>(
                        FullscreenClockActivity.this));
            }
        }
    }

    private void toggleFlashlight() {
        StatisticsReporter.getInstance(getApplicationContext()).uploadEvent("bed_flashlight_cli","","");
        // Below Android M runtime permissions do not apply; from M on the camera permission must
        // be granted before the flash can be toggled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // The toggle returns the new flash state, which picks the button image.
            boolean flashlightOn = flashlightManager.toggle();
            lightButton.setImageResource(flashlightOn ? R.drawable.dl_switch_clock_light_on
                    : R.drawable.dl_switch_clock_light_off);
        } else {
            // Request code 1 is the one onRequestPermissionsResult checks.
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA},
                    1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission of request 1 is checked, and only CAMERA; a grant toggles the
        // flash at once, a denial shows a toast.
        if (requestCode == 1 && permissions.length > 0) {
            String permission = permissions[0];
            if (permission.equals(Manifest.permission.CAMERA)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    boolean flashlightOn = flashlightManager.toggle();
                    lightButton.setImageResource(flashlightOn ? R.drawable.dl_switch_clock_light_on
                            : R.drawable.dl_switch_clock_light_off);
                } else {
                    Toast.makeText(this, R.string.tip_no_carame_permission, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onPowerDisconnected() {
        // Losing power or recovering battery can change the power state, so it is re-checked
        // before the timeout is re-armed.
        checkPowerSaveMode();
        resetHideTimer();
    }

    @Override
    public void onBatteryOkay() {
        // A recovered battery returns the state to 2 through checkPowerSaveMode, restoring the
        // longer standby timeouts.
        checkPowerSaveMode();
        resetHideTimer();
    }

    @Override
    public void onPowerConnected() {
        // Charging switches the timeout to the charging standby time, so only the timer is
        // re-armed.
        resetHideTimer();
    }

    @Override
    public void onBatteryLow() {
        // Only re-arms the timer; the low state itself is picked up by the next
        // checkPowerSaveMode, run from onResume, onPowerDisconnected or onBatteryOkay.
        resetHideTimer();
    }

    /**
     * 根据上次调节的亮度恢复
     */
    private void initBrightnessFromSettings() {
        int brightness = AppSettings.getInstance(getApplicationContext())
                .getFullClockBrightness();

        // With no saved brightness, the window keeps whatever brightness it already has.
        if (brightness != -1) {
            setWindowBrightness(brightness);
        }
    }

    private void restoreBrightness() {
        setWindowBrightness(-1);
    }

    private int readScreenBrightness() {
        try {
            // Any failure to read the system setting falls back to 255, full brightness.
            return Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            return 255;
        }
    }

    /**
     * 设置当前window亮度
     *
     * @param brightness 设置-1为默认
     */
    private void setWindowBrightness(int brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // -1 clears the window override so system brightness applies; other values are scaled to
        // 0..1, e.g. 135 gives about 0.53.
        lp.screenBrightness = brightness == -1 ? -1f : brightness / 255f;
        window.setAttributes(lp);
    }

    /**
     * The tip animation for first launch: one circle drawable moved through keyframes for the
     * orientation given at creation.
     */
    public class TipAnimation extends BaseAnimation {
        private Drawable[] tipDrawables;
        private List<AnimFrame> frames;
        private boolean tipStarted = false;

        public TipAnimation(Context context, int type) {
            super(context, type);
        }

        private boolean isLandscape() {
            // The type is the orientation passed from initViews, and 2 is
            // Configuration.ORIENTATION_LANDSCAPE.
            return getType() == 2;
        }

        @Override
        public void init() {
            // The circle is bounded by its intrinsic size before the frames are built from it.
            tipDrawables = new Drawable[1];
            tipDrawables[0] = FullscreenClockActivity.this.getApplicationContext().getResources().getDrawable(
                    R.drawable.tip_circle);
            tipDrawables[0].setBounds(0, 0, tipDrawables[0].getIntrinsicWidth(),
                    tipDrawables[0].getIntrinsicHeight());
            frames = new ArrayList<AnimFrame>();
            // Landscape uses the alternate keyframe table; both tables have eight rows laid out
            // alike.
            fillFrames(isLandscape() ? tipKeyframesAlt : tipKeyframes, tipDrawables, frames);
        }

        @Override
        public void configure(Object arg0, String arg1) {
            // Both arguments are ignored; configuring just rebuilds the drawable and frames.
            this.init();
        }

        @Override
        public List<AnimFrame> getFrames() {
            return frames;
        }

        @Override
        public Drawable getDrawable2() {
            return null;
        }

        @Override
        public boolean isReady() {
            // Always ready, since the drawable and frames are built synchronously in init.
            return true;
        }

        @Override
        protected int getWidth() {
            // The canvas is 640 by 360 dp in landscape and the reverse in portrait, converted to
            // pixels.
            return isLandscape() ? DrawUtils.dip2px(640.0f) : DrawUtils.dip2px(360.0f);
        }

        @Override
        protected int getHeight() {
            return isLandscape() ? DrawUtils.dip2px(360.0f) : DrawUtils.dip2px(640.0f);
        }
    }

    public void onAdLoaded(AdCacheItem adInfoBean) {
        // A null item leaves any earlier ad in place.
        if (adInfoBean != null) {
            this.adBean = adInfoBean;
            refreshAd();
        }
    }

    @Override
    public void onAdClosed2() {

    }

    private void refreshAd() {
        if (adView != null) {
            // The ad view is given the current item, null included, before visibility is decided.
            adView.setAdBean(adBean);
            if (!hasAd()) {
                adView.setVisibility(View.INVISIBLE);
            } else {
                // With an ad loaded, it shows only when ads are allowed in this orientation and
                // the controls are hidden. In portrait this depends on the AB test config for
                // position 2714.
                adView.setVisibility(isAdAllowed() && !isLightOn() ? View.VISIBLE : View.INVISIBLE);
            }
            // The ad is tinted with the current clock color, like the other controls.
            adView.setColorFilter(colors[colorIndex]);
        }
    }

    private boolean hasAd() {
        return adBean != null;
    }

    private boolean isAdAllowed() {
        // Landscape always allows the ad; portrait follows the AB test switch for position 2714.
        return getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? true
                : ABTestManager.getInstance()
                        .getConfigById(2714).isAdSwitchOn();// 竖屏时由AB test配置控制
    }

    @Override
    public void onAdFailed() {

    }

    @Override
    public void onAdReady(AdCacheItem adInfoBean) {
        // A ready ad goes through the same path as a loaded one.
        onAdLoaded(adInfoBean);
    }

    @Override
    public void onAdClicked2(AdCacheItem adInfoBean) {
        // After a click the ad is dropped, its cache entry cleared and the view hidden.
        adBean = null;
        AdManager2.getInstance().clearAd(adInfoBean.getAdPosition());
        refreshAd();
    }

    @Override
    public void onAdClose(AdCacheItem item) {
        // Closing does the same as a click and also reports the close.
        adBean = null;
        AdManager2.getInstance().clearAd(item.getAdPosition());
        refreshAd();
        StatisticsReporter.getInstance(getApplicationContext()).uploadEvent("c000_alr_ad_close", "", "");
    }

    @Override
    public void onSuccess() {
        // A finished music download removes the grey tint from the music button; a failure sets it
        // again.
        if (sleepMusicButton != null) {
            AlarmUtils.clearGrayscale(sleepMusicButton);
        }
    }

    @Override
    public void onFailure() {
        if (sleepMusicButton != null) {
            AlarmUtils.setGrayscale(sleepMusicButton);
        }
    }

}
