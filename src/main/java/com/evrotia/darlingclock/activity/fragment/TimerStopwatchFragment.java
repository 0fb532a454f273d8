/*
 * Hosts the timer and stopwatch screens in one page and shows one at a time: mode 1 shows the
 * timer, any other mode the stopwatch, each with a matching title. The view is inflated once and
 * cached. onViewCreated then sets visibility, adds the two child layouts and applies the theme
 * colours and back icon. While the page is resumed or unhidden, the stopwatch is dismissed and the
 * timer notification cancelled; when the page stops or is hidden, the timer notification is shown
 * and the stopwatch enters the background.
 */
package com.evrotia.darlingclock.activity.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.TimerManager;
import com.evrotia.darlingclock.Utils.ScreenUtils;
import com.evrotia.darlingclock.Utils.ThemeDrawableLoader;
import com.evrotia.darlingclock.View.StopwatchMainLayout;
import com.evrotia.darlingclock.View.TimerMainLayout;
import com.evrotia.darlingclock.activity.AlarmMainActivity;
import com.evrotia.darlingclock.stopwatch.StopwatchManager;
import com.evrotia.darlingclock.theme.ThemeManager;
import com.evrotia.darlingclock.theme.style.ThemeStyle2;
import com.evrotia.goclockex.R;

public class TimerStopwatchFragment extends Fragment {

    private View rootView = null;
    private FrameLayout timerContainer = null;
    private FrameLayout stopwatchContainer = null;
    private TimerMainLayout timerLayout = null;
    private StopwatchMainLayout stopwatchLayout = null;
    private View titleLayout = null;
    private View backButton = null;
    private TextView titleView = null;
    /**
     * 1 selects the timer; any other value selects the stopwatch.
     */
    private int mode = 1;

    /**
     * Only stores the mode; unlike updateMode it does not touch the views.
     */
    public void setMode ( int mode ) {
        this.mode = mode;
    }

    public static TimerStopwatchFragment newInstance(int mode) {
        TimerStopwatchFragment fragment = new TimerStopwatchFragment();
        fragment.setMode(mode);
        return fragment;
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reverse of onStop: the stopwatch's background state and the timer notification are
        // dropped while the page is on screen.
        StopwatchManager.getInstance(DarlingAlarmApp.getInstance().getApplicationContext()).dismiss();
        TimerManager.getInstance().cancelNotification();
    }

    @Override
    public void onStop() {
        super.onStop();
        TimerManager.getInstance().showNotification();
        StopwatchManager.getInstance( DarlingAlarmApp.getInstance().getApplicationContext()).enterBackground();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding triggers the same pair of calls as onStop, and showing the same pair as onResume.
        if (hidden) {
            TimerManager.getInstance().showNotification();
            StopwatchManager.getInstance(DarlingAlarmApp.getInstance().getApplicationContext()).enterBackground();
        } else {
            StopwatchManager.getInstance(DarlingAlarmApp.getInstance().getApplicationContext()).dismiss();
            TimerManager.getInstance().cancelNotification();
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in rootView and returned again on later calls, so containers, listener
        // and sizes are set up only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_function_layout, container, false);

            timerContainer = (FrameLayout) rootView.findViewById(R.id.timer_content_view);
            stopwatchContainer = (FrameLayout) rootView.findViewById(R.id.stopwatch_content_view);
            backButton = rootView.findViewById(R.id.btn_back);
            titleView = (TextView) rootView.findViewById(R.id.title);
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // goBack runs 150 ms after the click rather than at once.
                    DarlingAlarmApp.getInstance().postToMainThreadDelayed(new Runnable() {

                        @Override
                        public void run() {
                            goBack();
                        }
                    },150);
                }
            });

            int statusBarHeight = ScreenUtils.getStatusBarHeight();
            int navigationBarHeight = ScreenUtils.getNavigationBarHeight(getActivity());
            // Bottom padding equals the navigation bar height, so content sits above that bar.
            rootView.setPadding(0, 0, 0, navigationBarHeight);

            titleLayout = rootView.findViewById(R.id.fragment_function_title_layout);
            ViewGroup.LayoutParams lp = titleLayout.getLayoutParams();
            // Title bar height is the status bar plus 56 dp; with a 72 px status bar and 56 dp
            // converted to 168 px, the height is 240 px.
            lp.height = statusBarHeight + DrawUtils.dip2px(56.0F);
        }

        return rootView;
    }

    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Visibility is set before the child layouts are added, and the theme is applied last so
        // that it also reaches the new child layouts.
        updateVisibility();
        initLayouts();
        applyTheme();
    }

    /**
     * Can be called before the view exists; the stored mode is then applied by onViewCreated.
     */
    public void updateMode(int mode) {
        this.mode = mode;
        if (rootView != null) {
            updateVisibility();
            applyTheme();
        }
    }

    /**
     * Requires the host to be an AlarmMainActivity; does nothing once the fragment is detached.
     */
    public void goBack() {
        if (getActivity() != null) {
            ((AlarmMainActivity)getActivity()).openMainPage(null);
        }
    }
    /**
     * Each child layout is inflated only while its field is null, so repeated calls add nothing;
     * both are inflated without a parent and then added to their containers.
     */
    private void initLayouts() {
        if (getActivity() == null) {
            return;
        }
        LayoutInflater inflater = getActivity().getLayoutInflater();
        if (timerLayout == null) {
            timerLayout = (TimerMainLayout) inflater.inflate(R.layout.layout_timer_main, null);
            if (timerContainer != null) {
                timerContainer.addView(timerLayout);
            }
        }
        if (stopwatchLayout == null) {
            stopwatchLayout = (StopwatchMainLayout) inflater.inflate(R.layout.dl_stopwatch_main_layout, null);
            // The stopwatch view is bound to the StopwatchManager instance and themed as soon as
            // it is created.
            stopwatchLayout.setManager(StopwatchManager.getInstance(null));
            stopwatchLayout.refreshTheme();
            if (stopwatchContainer != null) {
                stopwatchContainer.addView(stopwatchLayout);
            }
        }
    }

    private void updateVisibility() {
        // Hides the other container and sets the title string for the one shown.
        if (mode == 1) {
            if (stopwatchContainer != null) {
                stopwatchContainer.setVisibility(View.GONE);
            }
            timerContainer.setVisibility(View.VISIBLE);
            if (titleView != null) {
                titleView.setText(R.string.dialog_timer_done_title);
            }
        } else {
            if (timerContainer != null) {
                timerContainer.setVisibility(View.GONE);
            }
            stopwatchContainer.setVisibility(View.VISIBLE);
            if (titleView != null) {
                titleView.setText(R.string.tab_title_stopwatch);
            }
        }
    }

    /**
     * Takes the title colour, back-button image and page background from the current theme's
     * style, skipping them when titleView or the style bundle is missing; the stopwatch and timer
     * layouts are refreshed in either case.
     */
    public void applyTheme() {
        if (titleView != null) {
            ThemeStyle2 bundle = ThemeManager.getInstance().getResourceBundle();
            if (bundle != null) {
                titleView.setTextColor(bundle.getStyle().colorClockView.alarmAddTitleColor);

                Drawable drawable = ThemeDrawableLoader.getInstance().loadDrawable(
                                    ThemeManager.getInstance().currentTheme, bundle.getStyle().colorClockView.alarmAddToolBarBackPic);
                ((ImageView)backButton).setImageDrawable(drawable);
                if (rootView != null) {
                    rootView.setBackgroundColor(bundle.getStyle().colorMask);
                }
            }
        }
        if (stopwatchLayout != null) {
            stopwatchLayout.refreshTheme();
        }

        if ( timerLayout != null) {
            timerLayout.applyTheme();
        }
    }
}
