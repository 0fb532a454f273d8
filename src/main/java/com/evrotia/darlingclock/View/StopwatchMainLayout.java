/*
 * Stopwatch screen: after inflation it looks up its child views and routes the start, reset and
 * lap buttons to StopwatchManager. After setManager, manager callbacks update the time text,
 * button states, lap list and ring. setManager must run before any click, tick or refreshTheme,
 * since they all call the manager. When isThemeDark() is true, reset slides the clock down and
 * hides the lap list, and the first lap after a reset slides it back and shows the list when the
 * slide ends. refreshTheme swaps colours and button images from the current theme bundle.
 */
package com.evrotia.darlingclock.View;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Utils.ThemeDrawableLoader;
import com.evrotia.darlingclock.listener.ClockListener;
import com.evrotia.darlingclock.stopwatch.LapAdapter;
import com.evrotia.darlingclock.stopwatch.StopwatchManager;
import com.evrotia.darlingclock.theme.ThemeManager;
import com.evrotia.darlingclock.theme.style.ThemeStyle2;
import com.evrotia.goclockex.R;

public class StopwatchMainLayout extends RelativeLayout
        implements View.OnClickListener, ClockListener, StopwatchManager.StopwatchListener {

    private View mainView;
    private RelativeLayout clockContainer;
    private StopwatchClockView clockView;
    private View lessHourTimeView;
    private TextView moreHourText;
    private TextView minSecText;
    private TextView hundredthsText;
    private ImageView startButton;
    private ImageView resetButton;
    private ImageView deleteButton;
    private RecyclerView lapList;

    private View startButtonLayout, resetButtonLayout, deleteButtonLayout;
    private Drawable startDrawable;
    private Drawable stopDrawable;

    private LapAdapter lapAdapter;
    private StopwatchManager manager;

    /**
     * The locale's digit zero, used to build "00:00" and ".00" on reset.
     */
    private String zeroText;
    private Context context;

    /**
     * Copied from isThemeDark() once at inflation; the slide animations and layout changes happen
     * only when it is true.
     */
    private boolean liteTheme;
    /**
     * Pixels the clock container moves down on reset. It is computed only when liteTheme is true
     * and stays 0 otherwise.
     */
    private int slideDistance;
    /**
     * Set only by the first lap after a reset and cleared by onReset, so it marks that a lap has
     * been recorded since the last reset.
     */
    private boolean running;

    public StopwatchMainLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        startButtonLayout = null;
        resetButtonLayout = null;
        deleteButtonLayout = null;

        // Formatting uses the default locale, so the zero matches the digits the locale displays.
        zeroText = String.format("%d", 0);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mainView = findViewById(R.id.stopwatch_main);
        clockContainer = (RelativeLayout) findViewById(R.id.stopwatch_clock_main);
        clockView = (StopwatchClockView)findViewById(R.id.stopwatch_clock);
        lessHourTimeView = findViewById(R.id.stopwatch_time_less_hour);
        moreHourText = (TextView)findViewById(R.id.stopwatch_time_more_hour);
        minSecText = (TextView)findViewById(R.id.stopwatch_time_min_sec);
        hundredthsText = (TextView)findViewById(R.id.stopwatch_time_ten_mil_sec);
        startButton = (ImageView)findViewById(R.id.timer_start_button);
        resetButton = (ImageView)findViewById(R.id.timer_reset_botton);
        deleteButton = (ImageView)findViewById(R.id.timer_delete_button);

        startButtonLayout = findViewById(R.id.timer_start_button_layout);
        resetButtonLayout = findViewById(R.id.timer_reset_button_layout);
        deleteButtonLayout = findViewById(R.id.timer_delete_button_layout);

        lapList = (RecyclerView)findViewById(R.id.stopwatch_lap_list);
        lapList.setLayoutManager(new LinearLayoutManager(context));
        lapAdapter = new LapAdapter(context);
        lapList.setAdapter(lapAdapter);

        startButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // One ring round per 30000 of the elapsed values passed to setElapsed.
        clockView.setSecACircle(30 * 1000);
        deleteButton.setImageResource(R.drawable.ic_lap);
        startDrawable = getResources().getDrawable(R.drawable.ic_fab_start);
        stopDrawable = getResources().getDrawable(R.drawable.ic_fab_stop);

        liteTheme = AppSettings.getInstance(context).isThemeDark();
        if(liteTheme) {
            // move the clock down by 24 dp
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)clockContainer.getLayoutParams();
            params.setMargins(0, DrawUtils.dip2px(24), 0, 0);
            clockContainer.setLayoutParams(params);

            moreHourText.setTextColor(getResources().getColor(R.color.textColorPrimaryLite));
            hundredthsText.setTextColor(getResources().getColor(R.color.textColorPrimaryLite));
            minSecText.setTextColor(getResources().getColor(R.color.textColorPrimaryLite));
            moreHourText.setTypeface(null);
            hundredthsText.setTypeface(null);
            minSecText.setTypeface(null);

            // If the screen is 1920 px high and dip2px returns 432, 354 and 102 px for 144, 118
            // and 34, slideDistance is (1920 - 432) / 2 - 354 - 102 = 288.
            slideDistance =  (DrawUtils.sHeightPixels - DrawUtils.dip2px(144)) / 2  - DrawUtils.dip2px(118);
            slideDistance -= DrawUtils.dip2px(34);
        }

        startButton.setBackgroundResource(R.drawable.bg_start_pause);
    }

    /**
     * Binds this view for callbacks, then adds the manager's existing laps so the list shows them
     * right away.
     */
    public void setManager(StopwatchManager manager) {
        this.manager = manager;
        this.manager.bind(this, this);
        lapAdapter.addLaps(this.manager.getLaps());
    }

    @Override
    public void setHundredths(String hundreds) {
        hundredthsText.setText(hundreds);
        clockView.setElapsed(manager.getElapsedTime());
    }

    @Override
    public void setTime(String time) {
        if (time.length() == 5) {
            lessHourTimeView.setVisibility(View.VISIBLE);
            moreHourText.setVisibility(View.GONE);
            minSecText.setText(time);
        } else {
            lessHourTimeView.setVisibility(View.GONE);
            moreHourText.setVisibility(View.VISIBLE);
            moreHourText.setText(time);
        }
    }

    @Override
    public void onClick(View v) {
        // The delete button's id records a lap.
        switch (v.getId()) {
            case R.id.timer_reset_botton:
                manager.reset();
                break;
            case R.id.timer_delete_button:
                manager.lap();
                break;
            case R.id.timer_start_button:
                manager.toggle();
                break;
            default:
                break;
        }
    }

    @Override
    public void onReset() {
        startButton.setImageDrawable(startDrawable);
        resetButtonLayout.setVisibility(GONE);
        deleteButtonLayout.setVisibility(GONE);
        lessHourTimeView.setVisibility(VISIBLE);
        moreHourText.setVisibility(INVISIBLE);
        minSecText.setText(zeroText + zeroText + ":" + zeroText + zeroText);
        hundredthsText.setText("." + zeroText + zeroText);
        clockView.reset();
        lapAdapter.clear();
        running = false;

        if(liteTheme) {
            slideOutClock();
            // The list is hidden at once, while onLap's slide-in shows it only after the clock is
            // back in place.
            lapList.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onStart() {
        startButton.setImageDrawable(stopDrawable);
        resetButtonLayout.setVisibility(GONE);
        deleteButtonLayout.setVisibility(VISIBLE);
    }

    @Override
    public void onPause() {
        startButton.setImageDrawable(startDrawable);
        resetButtonLayout.setVisibility(VISIBLE);
        deleteButtonLayout.setVisibility(GONE);
    }

    @Override
    public void onLap() {
        if(!running) {
            running = true;

            if(liteTheme) {
                 slideInClock();
            }
        }

        lapAdapter.addLap(manager.getTime());
        clockView.start();
    }

    private void slideOutClock() {
        if(liteTheme) {
            // Moves the clock down from its laid-out position by slideDistance over 500 ms.
            ObjectAnimator outAnim = ObjectAnimator.ofFloat(clockContainer, "translationY", 0, slideDistance);
            outAnim.setDuration(500);
            outAnim.start();
        }
    }

    private void slideInClock() {
        if(liteTheme) {
            // Reverses slideOutClock, returning the clock from slideDistance to 0 over 500 ms.
            ObjectAnimator inAnim = ObjectAnimator.ofFloat(clockContainer, "translationY", slideDistance, 0);
            inAnim.setDuration(500);
            inAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(final Animator animator) {
                }

                @Override
                public void onAnimationEnd(final Animator animator) {
                    // Revealed only once the clock has finished moving.
                    lapList.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationCancel(final Animator animator) {
                }

                @Override
                public void onAnimationRepeat(final Animator animator) {
                }
            });
            inAnim.start();
        }
    }


    /**
     * Nothing changes when no theme bundle is available.
     */
    public void refreshTheme(){
        ThemeStyle2 s2 = ThemeManager.getInstance().getResourceBundle();
        if(s2 != null){
            minSecText.setTextColor(s2.getStyle().timerView.colorCircleTextNum);
            hundredthsText.setTextColor(s2.getStyle().timerView.colorCircleTextNum);
            moreHourText.setTextColor(s2.getStyle().timerView.colorCircleTextNum);
            // Rebinds every lap row so it picks up the new theme.
            lapAdapter.notifyDataSetChanged();

            Drawable drawable = ThemeDrawableLoader.getInstance().loadDrawable(ThemeManager.getInstance().currentTheme, s2.getStyle().timerView.picLap);
            deleteButton.setImageDrawable(drawable);
            drawable = ThemeDrawableLoader.getInstance().loadDrawable(ThemeManager.getInstance().currentTheme, s2.getStyle().timerView.picReset);
            resetButton.setImageDrawable(drawable);

            startDrawable = (ThemeDrawableLoader.getInstance().loadDrawable(ThemeManager.getInstance().currentTheme, s2.getStyle().timerView.picStart));
            // Stored so that later onStart, onPause and onReset calls use the themed images too.
            stopDrawable = (ThemeDrawableLoader.getInstance().loadDrawable(ThemeManager.getInstance().currentTheme, s2.getStyle().timerView.picPause));

            // When getState() returns 1, the themed pause image is shown; for any other state, the
            // start image.
            if(manager.getState() == 1) startButton.setImageDrawable(stopDrawable);
            else                        startButton.setImageDrawable(startDrawable);
            clockView.applyTheme();

        }
    }

}
