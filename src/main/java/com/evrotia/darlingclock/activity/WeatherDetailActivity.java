/*
 * Shows a detailed weather view inside a scroll view, reports which entrance opened it, and keeps
 * the view in step with the weather model. While started, it listens to WeatherModel and sets the
 * static visible flag, and onDataChanged redraws the view and stops the refresh spinner. The
 * refresh icon's tag works as a busy flag: refreshWeather clears it and starts the spinner, and
 * model callbacks set it back. Location permission is requested on create and on each refresh, and
 * a forced refresh runs when it is held. Going back opens the main screen for some entrances and
 * only finishes for the others.
 */
package com.evrotia.darlingclock.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.ABTestManager;
import com.evrotia.darlingclock.Manager.AppCleaner;
import com.evrotia.darlingclock.Utils.DataListener;
import com.evrotia.darlingclock.Utils.ScreenUtils;
import com.evrotia.darlingclock.View.WeatherDetaiView;
import com.evrotia.darlingclock.ad.AdManager2;
import com.evrotia.darlingclock.analytics.event.EventTracker;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.darlingclock.theme.ThemeManager;
import com.evrotia.darlingclock.weather.bean.WeatherData;
import com.evrotia.darlingclock.weather.data.WeatherModel;
import com.evrotia.goclockex.R;

import java.util.List;

public class WeatherDetailActivity extends Activity implements DataListener<WeatherData> {

    /**
     * True between onStart and onStop; static, so other code can read it without an instance.
     */
    public static boolean visible = false;
    private ScrollView scrollView = null;
    private WeatherDetaiView weatherView = null;
    private ImageView refreshIcon;
    private RotateAnimation refreshAnimation;
    private View navigationMask = null;
    /**
     * Entrance code from the intent, "-1" when absent; onBackPressed branches on it.
     */
    private String entranceFrom = "-1";

    /**
     * Builds an intent aimed at AlarmStartActivity rather than this class, naming this class under
     * intent_from and carrying the entrance code; each call also triggers loadNext(2466, false) on
     * AdManager2.
     */
    public static Intent createIntent(String from) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(DarlingAlarmApp.getInstance().getPackageName(), AlarmStartActivity.class.getName()));
        AppCleaner.putStringExtra(intent, "intent_from", "com.evrotia.darlingclock.activity.WeatherDetailActivity");
        intent.putExtra("entrance_extra", from);
        AdManager2.getInstance().loadNext(2466, false);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventTracker.getInstance().track("10");
        setContentView(R.layout.activity_weather_detail_layout);
        ScreenUtils.applyImmersive(this.getWindow());
        scrollView = (ScrollView) findViewById(R.id.root_view);
        navigationMask = findViewById(R.id.soft_navigation_mask);
        initWeatherView();
        // The entrance is reported before the permission request, which may itself force a weather
        // refresh.
        handleEntrance(getIntent());
        requestLocationPermission();
        // Only a layout with the mask sizes it to the navigation bar and pads the scroll content
        // by the same height, so the bottom of the content stays visible.
        if (navigationMask != null) {
            navigationMask.getLayoutParams().height = ScreenUtils.getNavigationBarHeight(this);
            scrollView.setPadding(0, 0, 0, ScreenUtils.getNavigationBarHeight(this));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance reports the new entrance too, and onBackPressed then follows the new
        // code.
        handleEntrance(intent);
    }

    private void handleEntrance(Intent intent) {
        if (intent != null) {
            entranceFrom = intent.getStringExtra("entrance_extra");
            if (entranceFrom == null) {
                entranceFrom = "-1";
            }
            String action = "c000_slider_icon";
            // A missing extra is treated as "-1". "4"
            // and any unknown value both report the slider event.
            if (entranceFrom.equals("1")) {
                action = "c000_lock_icon";
            } else if (entranceFrom.equals("2")) {
                action = "c000_lock_result";
            } else if (entranceFrom.equals("3")) {
                action = "c000_widget_icon";
            } else if (entranceFrom.equals("4")) {
                action = "c000_slider_icon";
            }
            // Each non-null intent reports exactly one event, tagged with the current theme
            // package.
            StatisticsReporter.getInstance(DarlingAlarmApp.getInstance().getApplicationContext()).
                    uploadEvent(action,"",ThemeManager.getInstance().getCurrentThemePackage());
        }
    }

    private void initWeatherView() {
        weatherView = new WeatherDetaiView(this);
        weatherView.inflateLayout();
        scrollView.addView(weatherView);
        weatherView.setNavigationClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        refreshIcon = (ImageView) weatherView.findViewById(R.id.weather_refresh);
        // A tag of true means idle; clicks while a refresh is running are ignored.
        refreshIcon.setTag(true);
        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((Boolean)refreshIcon.getTag()) {
                    refreshWeather();
                }
            }
        });
    }

    private void refreshWeather() {
        refreshIcon.setTag(false);
        startRefreshAnimation();
        // The model calls run 300 ms later on the main thread, after the spinner has started.
        DarlingAlarmApp.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                requestLocationPermission();
                WeatherModel.getInstance(DarlingAlarmApp.getInstance()).refreshWeather(DarlingAlarmApp.getInstance());
                StatisticsReporter.getInstance(DarlingAlarmApp.getInstance()).uploadEvent("c000_refresh", "", "");
            }
        }, 300);
    }

    @Override
    protected void onResume() {
        super.onResume();
            if (weatherView != null) {
                weatherView.updateWeather(true, true);
                WeatherModel.getInstance(DarlingAlarmApp.getInstance()).refreshWeather(DarlingAlarmApp.getInstance());
            }
    }

    @Override
    protected void onStart() {
        super.onStart();
        WeatherModel.getInstance(DarlingAlarmApp.getInstance()).addListener(this);
        visible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        WeatherModel.getInstance(DarlingAlarmApp.getInstance()).removeListener(this);
        // Config and ad state for 2466 are reset on every stop, not only when the activity closes.
        ABTestManager.getInstance().getConfigById(2466).setEnabled(true);
        AdManager2.getInstance().clearAd(2466);
        visible = false;
    }

    @Override
    public void onDataChanged(List<WeatherData> value, int modelType, Object... msg) {
        // Type 14 only redraws, type 13 redraws and ends the refresh, and any other type only ends
        // it; the tag is reset only once an animation exists, since refreshAnimation is null
        // before the first refresh.
        if (modelType == 14) {
            if (weatherView != null) {
                weatherView.updateWeather(false, true);
            }
        } else if (modelType == 13) {
            weatherView.updateWeather(false, false);
            if (refreshAnimation != null) {
                refreshAnimation.cancel();
                refreshIcon.setTag(true);
            }
        } else {
            if (refreshAnimation != null) {
                refreshAnimation.cancel();
                refreshIcon.setTag(true);
            }
        }
    }

    private void startRefreshAnimation() {
        // One full turn about the icon's centre every 500 ms, repeating until onDataChanged
        // cancels it.
        refreshAnimation = new RotateAnimation(
                0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        refreshAnimation.setInterpolator(new LinearInterpolator());
        refreshAnimation.setRepeatCount(Animation.INFINITE);
        refreshAnimation.setFillAfter(true);
        refreshAnimation.setDuration(500);
        refreshIcon.startAnimation(refreshAnimation);
    }

    private void requestLocationPermission() {
        // Below API 23 the permission is granted at install, so the else branch always forces a
        // refresh there; request code 1 is the one onRequestPermissionsResult checks.
        if ((ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && Build.VERSION.SDK_INT >= 23) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            WeatherModel.getInstance(DarlingAlarmApp.getInstance()).forceRefresh();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A refresh is forced only when the first result grants fine location.
        if (requestCode == 1 && permissions.length > 0 && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            WeatherModel.getInstance(DarlingAlarmApp.getInstance()).forceRefresh();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Entrances 1, 3 and 4 open the main screen with source "10"; 2, -1 and any other code
        // only finish.
        if (entranceFrom.equals("1") || entranceFrom.equals("3") || entranceFrom.equals("4")) {
            Intent intent = AlarmMainActivity.createMainIntent(this, "10");
            startActivity(intent);
            finish();
        } else if (entranceFrom.equals("2")) {
            finish();
        } else {
            finish();
        }
    }
}
