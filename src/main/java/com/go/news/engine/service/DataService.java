/*
 * Service that, on creation, registers a runtime receiver for screen on, screen off and unlock,
 * and schedules two 8-hour jobs, AB test and basis config, through AlarmScheduler. Turning the
 * screen on launches a recommend activity when the remote config enables it, and turning it off
 * refreshes ads and config when the current hour falls in a stored recommend window. The receiver
 * lives as long as the service and is unregistered in onDestroy. Timestamps, style and window
 * values all come from the "sp_go_config" preferences.
 */
package com.go.news.engine.service;

import android.app.AlarmManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.go.news.activity.recommend.RecommendActivity;
import com.go.news.activity.recommend.RecommendDialogActivity;
import com.go.news.engine.AlarmScheduler;
import com.go.news.engine.BasisConfigApi;
import com.go.news.engine.cache.AdManager;
import com.go.news.engine.preference.SharedPrefs;
import com.go.news.utils.Logger;

import java.util.Calendar;

public class DataService extends Service {

    private ScreenReceiver screenReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //注册屏幕广播
        registerScreenReceiver();

        scheduleAbTestUpdate();

        scheduleConfigUpdate();
    }

    /**
     * Schedules the config alarm at most once per 8 hours of wall time, because the stamp is saved
     * before scheduling. For example, with a stamp at 09:00 a service created at 15:00 (6 h later)
     * skips it, while one created at 17:30 (8.5 h) stores the new time and schedules. The 0
     * default lets the first creation always pass.
     */
    private void scheduleConfigUpdate(){
        SharedPrefs sp = SharedPrefs.getInstance().getPrefs("sp_go_config");
        long getConfigTime = sp.getLong("news_sdk_get_config_time", 0L);
        long now = System.currentTimeMillis();
        long delta = 8 * 60 * 60 * 1000;
        if(now - getConfigTime >= delta){
            sp.putLong("news_sdk_get_config_time",now);
            sp.commit();
            // Interval matches the 8-hour gate above; the two jobs use different ids and actions.
            AlarmScheduler.schedule(this,65538,AlarmManager.INTERVAL_HOUR * 8,"com.go.news.basisconfig");
        }
    }

    /**
     * Same gate and stamp scheme as scheduleConfigUpdate, with its own preference key, so the two
     * jobs are throttled independently.
     */
    private void scheduleAbTestUpdate() {
        SharedPrefs sp = SharedPrefs.getInstance().getPrefs("sp_go_config");
        long getAbTestTime = sp.getLong("news_sdk_get_abtest_time", 0L);
        long now = System.currentTimeMillis();
        long delta = 8 * 60 * 60 * 1000;
        if (now - getAbTestTime >= delta) {
            sp.putLong("news_sdk_get_abtest_time", now);
            sp.commit();
            AlarmScheduler.schedule(this, 65537, AlarmManager.INTERVAL_HOUR * 8, "com.go.news.abtest");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterScreenReceiver();
    }

    public void unregisterScreenReceiver() {
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
    }

    //代码注册锁屏广播
    private void registerScreenReceiver() {
        screenReceiver = new ScreenReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, intentFilter);
    }

    /**
     * Calls back into the service: screen on shows a recommendation and screen off may refresh
     * data; unlock is registered but does nothing.
     */
    private class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                showRecommend(context);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                handleScreenOff(context);
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {

            }
        }
    }

    /**
     * 显示推荐
     */
    private void showRecommend(Context context) {
        // RecommendActivity is the default; a stored style of 2 swaps in the dialog variant, and a
        // missing value reads as 1. NEW_TASK is needed because the activity is started from a
        // service.
        if (BasisConfigApi.getInstance().isRecommendEnabled()) {
            Intent intent = new Intent(getApplicationContext(), RecommendActivity.class);
            // new style = 2
            SharedPrefs sp = SharedPrefs.getInstance().getPrefs("sp_go_config");
            int newStyle = sp.getInt("PRE_RECOMMENDSTYLE", 1);
            if (newStyle == 2) {
                Logger.log("show recommend");
                intent = new Intent(getApplicationContext(), RecommendDialogActivity.class);
            } else {
                Logger.log("new style is not recommend");
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Evaluated only when the stored switch is false; it is then true when the current hour lies
     * strictly inside either window. For example, with START1=8 and END1=12, hours 9 to 11 match
     * but 8 and 12 do not. With every bound at its 0 default, no hour matches.
     */
    private boolean isInRecommendTime() {
        boolean state = false;
        SharedPrefs sp = SharedPrefs.getInstance().getPrefs("sp_go_config");

        if (!sp.getBoolean("PRE_RECOMMEND" + "SWITCH", false)) {
            int startTime1 = sp.getInt("PRE_RECOMMEND" + "START1", 0);
            int endTime1 = sp.getInt("PRE_RECOMMEND" + "END1", 0);
            int startTime2 = sp.getInt("PRE_RECOMMEND" + "START2", 0);
            int endTime2 = sp.getInt("PRE_RECOMMEND" + "END2", 0);

            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);

            if ((hour > startTime1 && hour < endTime1) || (hour > startTime2 && hour < endTime2)) state = true;
        }
        return state;
    }

    /**
     * 在推荐时段内重新请求数据
     */
    private void handleScreenOff(Context context) {
        if (isInRecommendTime()) {
            AdManager.getInstance().requestData();
            BasisConfigApi.getInstance().refresh();
        }
    }
}
