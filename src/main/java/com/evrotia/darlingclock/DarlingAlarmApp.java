/*
 * Application class that sets up each process and holds app-wide shared state. attachBaseContext
 * installs MultiDex and configures a two-process daemon. onCreate initialises statistics in every
 * process. In the main process it then sets theme defaults, consent, the buy SDK and config, and
 * starts the heavy SDK setup through startDeferredInit. That method can be triggered by the user
 * state, a consent callback or a 1001 ActionEvent, and the appStarted flag lets only the first
 * trigger run it. Other processes, except the security process, get only crash reporting. Static
 * helpers post work to a main-thread Handler or a background TaskThread.
 */
package com.evrotia.darlingclock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.view.WindowManager;

import com.cs.bd.daemon.DaemonConfiguration;
import com.cs.bd.daemon.DaemonManager;
import com.cs.bd.gdpr.api.GdprApi;
import com.cs.bd.gdpr.core.GdprCallbacks;
import com.cs.bd.gdpr.core.GdprConfig;
import com.gau.go.gostaticsdk.StatisticsManager;
import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.buychannel.BuyChannelApi;
import com.evrotia.commerce.dyload.manager.DyManager;
import com.evrotia.commerce.dyload.update.AbsClientParams;
import com.evrotia.darlingclock.Manager.ABTestManager;
import com.evrotia.darlingclock.Manager.AlarmScheduler;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Manager.BatteryMonitor;
import com.evrotia.darlingclock.Manager.BuySdkInitializer;
import com.evrotia.darlingclock.Manager.ScreenLockManager;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.ChannelUtils;
import com.evrotia.darlingclock.Utils.DebugConfig;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.ScreenUtils2;
import com.evrotia.darlingclock.Utils.image.ImageLoader;
import com.evrotia.darlingclock.ad.AdManager;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.config.ConfigManager;
import com.evrotia.darlingclock.module.channel.ChannelKeys.ChannelConfig;
import com.evrotia.darlingclock.analytics.event.EventTracker;
import com.evrotia.darlingclock.module.statistics.InstallTimeUtils;
import com.evrotia.darlingclock.data.user.UserState;
import com.evrotia.darlingclock.download.DownloadServiceClient;
import com.evrotia.darlingclock.event.ActionEvent;
import com.evrotia.darlingclock.notification.ContinuesPushTask;
import com.evrotia.darlingclock.process_security.Receiver1;
import com.evrotia.darlingclock.process_security.Receiver2;
import com.evrotia.darlingclock.process_security.Service1;
import com.evrotia.darlingclock.process_security.Service2;
import com.evrotia.darlingclock.receiver.SystemAlarmReceiver;
import com.evrotia.darlingclock.service.NotificationCollectorMonitorService;
import com.evrotia.darlingclock.task.TaskRunnable;
import com.evrotia.darlingclock.task.TaskThread;
import com.evrotia.darlingclock.theme.ThemeConstants;
import com.evrotia.goclockex.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DarlingAlarmApp extends Application {
    private static final String GO_CLOCK_PACKAGE = "com.evrotia.goclockex";
    /**
     * isMainProcess and isSecurityProcess compare the running process name against these two names
     * exactly.
     */
    private static final String SECURITY_PROCESS_NAME = "com.evrotia.goclockex:processSecurity";
    /**
     * Set in the constructor, so it is available before attachBaseContext and onCreate run.
     */
    private static DarlingAlarmApp instance;

    private static Activity foregroundActivity;
    private static Activity currentActivity;

    /**
     * Bound to the main looper however the class is loaded, so posts always run on the main
     * thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static int screenMode = -1;
    private static boolean appVisible = false;
    private boolean openedPermissionSettings = false;

    private static TaskThread taskThread = new TaskThread();
    static {
        // Started when the class is first loaded, once per process, before any work is posted to
        // it.
        taskThread.start();
    }

    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public DarlingAlarmApp() {
        instance = this;
    }

    /**
     * Pairs the main process with the security process, each given a service and a receiver class.
     * Used by DaemonManager in attachBaseContext.
     */
    private DaemonConfiguration createDaemonConfig() {
        DaemonConfiguration.ProcessConfig mainConfig = new DaemonConfiguration.ProcessConfig(
                GO_CLOCK_PACKAGE,
                Service1.class.getCanonicalName(),
                Receiver1.class.getCanonicalName()
        );

        DaemonConfiguration.ProcessConfig daemonConfig = new DaemonConfiguration.ProcessConfig(
                SECURITY_PROCESS_NAME,
                Service2.class.getCanonicalName(),
                Receiver2.class.getCanonicalName()
        );
        DaemonConfiguration sConfig = new DaemonConfiguration(mainConfig, daemonConfig);
        sConfig.setEnabled(true);
        return sConfig;
    }

    @Override
    public void onCreate() {
        try {
            // early make sure AsyncTask class is loaded in main thread
            Class.forName("android.os.AsyncTask");
        } catch (Throwable t) {
            t.printStackTrace();
        }
        super.onCreate();
        // Subscribes the init method to ActionEvents.
        EventBus.getDefault().register(this);

        // Runs in every process, before the process-name checks.
        initStatistics();

        if (isMainProcess()) {
            InstallTimeUtils.init(this);
            initThemes();

            initGdpr();
            BuySdkInitializer.preInitBuySdk(this);
            ConfigManager.init(this);
            // State 42 and above waits for the consent callback and starts only when it passes
            // false. States 1 to 41 start at once: state 10 starts immediately. State 0 or below
            // starts nothing here and is left to the 1001 event.
            if (UserState.getState() >= 42) {
                GdprApi.getInstance().addDecideListener(new GdprCallbacks.DecideListener() {
                    @Override
                    public void onDecide(boolean hasDecide) {
                        if (!hasDecide) {
                            startDeferredInit();
                        }
                    }
                });
            } else if (UserState.getState() < 42 && UserState.getState() > 0) {
                startDeferredInit();
            }
        } else if (!isSecurityProcess()) {
            // Processes other than the main and security processes get only crash reporting.
            initCrashReport();
        }
    }

    private void startDeferredInit() {
        // The guard makes this run once per process. onCreate, the consent callback and the 1001
        // event may each call it, and only the first proceeds.
        if (!appStarted) {
            appStarted = true;
            startTime = System.currentTimeMillis();
            initCrashReport();
            initSdks();
        }
    }

    /**
     * EventBus calls this on the main thread for each posted ActionEvent. Only type 1001 starts
     * the deferred setup.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void init(ActionEvent event) {
        int type = event.getType();
        switch (type) {
            case 1001://权限页面：约定的同意按钮的action
                startDeferredInit();
                break;
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        EventBus.getDefault().unregister(this);
    }

    private void initGdpr() {
        GdprConfig config = new GdprConfig();
        config.setFunctionId(92);
        // Test mode is on only for channel "999", the same check setDebugMode uses. Auto-show is
        // off, so init does not show the consent UI itself.
        config.setTestMode("999".equals(ChannelUtils.getChannel()));
        config.setRegion(UserState.getRegion());
        config.setAutoShow(false);
        GdprApi.getInstance().init(this, config);
    }

    private long startTime = 0;
    private void initStatistics() {
        StatisticsManager.initBasicInfo(StatisticsManager.getCurProcessName(this), ChannelConfig.STATISTICS_ID, "com.evrotia.goclockex.staticsdkprovider");
    }

    public boolean isMainProcess() {
        String curProcess = ScreenUtils2.getCurrentProcessName(getApplicationContext());
        // A null process name counts as neither process.
        return null != curProcess && curProcess.equals(GO_CLOCK_PACKAGE);
    }

    public boolean isSecurityProcess() {
        String curProcess = ScreenUtils2.getCurrentProcessName(getApplicationContext());
        return null != curProcess && curProcess.equals(SECURITY_PROCESS_NAME);
    }

    private void setDebugMode() {
        if ("999".equals(ChannelUtils.getChannel())) {
            DebugConfig.isDebug = true;
        }
    }

    private void initCrashReport() {
        com.evrotia.darlingclock.crashreport.CrashReporter crashReport = new com.evrotia.darlingclock.crashreport.CrashReporter();
        crashReport.init(this);
    }

    private void initSdks() {
        // Must come before initFirebase, which passes DebugConfig.isDebug to the Firebase SDK.
        setDebugMode();

        BuySdkInitializer.initBuySdk(this);

        initClientParams();
        if (isNightMode()) {
            com.evrotia.darlingclock.test.ABTestManager.getInstance().resetUser();
        }

        initFirebase();
        delayedInit();

        DrawUtils.resetDensity(this);
        BatteryMonitor.getInstance().updateBatteryState();

        AlarmScheduler.getInstance(this).scheduleAllAlarms();

        AdManager.getInstance().initSdk();

        // The config refresh runs only once the buy channel is confirmed, while polling starts
        // either way.
        if (BuyChannelApi.getBuyChannelBean(getApplicationContext()).isConfirmed()) {
            ABTestManager.getInstance().refreshConfig();
        }
        ABTestManager.getInstance().startPolling();
        ScreenLockManager.getInstance();
        pushContinuousTask();

        DownloadServiceClient.getInstance(this, null);

        SystemAlarmReceiver.getInstance().register(this);

        EventTracker.getInstance().start();

        // 6291456 equals 6 × 1024 × 1024.
        ImageLoader.getInstance().init(this, 0, 6291456, "");

        try {
            // Any failure here is swallowed, so the ad SDK and Firebase token steps still run.
            startBackgroundServices();
        } catch (Throwable ex) {
            // ignore
        }
        initAdSdk();
        initFirebaseToken();
    }

    private void initAdSdk() {
        com.evrotia.commerce.buychannel.buyChannel.bean.BuyChannelBean bean = BuyChannelApi.getBuyChannelBean(this);
        com.jb.commerce.fwad.api.config.FwAdConfig adConfig = new com.jb.commerce.fwad.api.config.FwAdConfig();
        adConfig
                .setInstallTime(InstallTimeUtils.getInstallTime(getApplicationContext()))
                .setUpgrade(InstallTimeUtils.isUpgrade(getApplicationContext()));
        com.jb.commerce.fwad.api.FwAdApi.init(getApplicationContext(), adConfig);
        // The user type and the buy channel come from the same bean read above. The channel string
        // is added as a third value.
        com.jb.commerce.fwad.api.FwAdApi.setUserInfo(getApplicationContext(), bean.getBuyChannel(), bean.getUserType(), ChannelUtils.getChannel());
    }


    /**
     * firebase信息获取
     */
    private void initFirebaseToken() {
        try {
            String firebaseToken = FirebaseInstanceId.getInstance().getToken();
            // Only whether a token exists is logged, not the token itself. Any throwable is
            // ignored.
            LogUtils2.info("firebaseToken", "FirebaseToken:" + (firebaseToken != null));
        } catch (Throwable ignore) {
        }
    }

    private void delayedInit() {
        long delayTime = 0;
        if (isAlarmMode()) {
            // Alarm mode waits 8000 ms. Otherwise a delay of 0 still posts, so the task runs after
            // the current main-thread work.
            delayTime = 8 * 1000;
        }
        postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // Alarm mode turns calendar sync off and the reminder on when the calendar is
                // unavailable, or the reverse when it is available. Night mode turns sync on. Any
                // other mode leaves both settings unchanged. The cache reload runs in every case.
                if (AlarmUtils.isCalendarUnavailable() && isAlarmMode()) {
                    AppSettings.getInstance(DarlingAlarmApp.getInstance()).setSyncGoogleCalendar(false);
                    AppSettings.getInstance(DarlingAlarmApp.getInstance()).setNeedShowCalendarReminder(true);
                } else if (isAlarmMode()) {
                    AppSettings.getInstance(DarlingAlarmApp.getInstance()).setSyncGoogleCalendar(true);
                    AppSettings.getInstance(DarlingAlarmApp.getInstance()).setNeedShowCalendarReminder(false);
                } else if (isNightMode()) {
                    AppSettings.getInstance(DarlingAlarmApp.getInstance()).setSyncGoogleCalendar(true);
                    AppSettings.getInstance(DarlingAlarmApp.getInstance()).setNeedShowCalendarReminder(false);
                }

                AlarmCache.getInstance().reload(getApplicationContext(), true);
            }
        }, delayTime);

    }

    private void pushContinuousTask() {
        if (ContinuesPushTask.isEnabled()) {
            // Prepares the task, then registers a new instance as an AlarmCache listener.
            ContinuesPushTask.prepare(getApplicationContext());
            AlarmCache.getInstance().addListener(new ContinuesPushTask());
        }
    }

    private void startBackgroundServices() {
        // The monitor service starts only on API 18 and above, while AppService starts on every
        // level.
        if (Build.VERSION.SDK_INT >= 18) {
            Intent listener = new Intent(this, NotificationCollectorMonitorService.class);
            startService(listener);
        }
        Intent appService = new Intent(this, AppService.class);
        startService(appService);
    }

    private void initThemes() {
        // Stores the default theme under key 0 and theme package 1 under key 1. This runs on every
        // main-process start.
        ThemeConstants.saveTheme(this, ThemeConstants.DEFAULT_THEME, ThemeConstants.THEME_KEYS[0]);
        ThemeConstants.saveTheme(this, ThemeConstants.THEME_PACKAGES[1], ThemeConstants.THEME_KEYS[1]);
    }

    private void initFirebase() {
        try {
            com.gomo.firebasesdk.FirebaseSdk.setDebug(DebugConfig.isDebug);
            com.gomo.firebasesdk.FirebaseSdk.init(this);
            // The news module is told its host's ids and that pushes may be passed on to it.
            com.go.news.NewsSDK.init(this, ChannelConfig.STATISTICS_ID, 1, Integer.parseInt(ChannelConfig.CHANNEL));
            com.go.news.NewsSDK.setFirebaseInitialized(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static DarlingAlarmApp getInstance() {
        return instance;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every activity started through the application context is also passed to AdSdkApi after
        // the normal start.
        AdSdkApi.startActivity(this, intent);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate. MultiDex must be installed before classes in secondary dex files
        // are used, so it comes before the daemon calls.
        MultiDex.install(this);
        DaemonManager.getInstance().setConfiguration(createDaemonConfig());
        DaemonManager.getInstance().attach(base);
        MultiDex.install(this);
    }

    public static void setScreenMode(int screenMode) {
        DarlingAlarmApp.screenMode = screenMode;
    }

    public static int getScreenMode() {
        return screenMode;
    }

    public static void setForegroundActivity(Activity activity) {
        foregroundActivity = activity;
    }

    public static Activity getForegroundActivity() {
        return foregroundActivity;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static boolean isAppVisible() {
        return appVisible;
    }

    public static void setAppVisible(boolean appVisible) {
        DarlingAlarmApp.appVisible = appVisible;
    }

    /**
     * Set while the user is away from the locker in the notification-access settings.
     */
    public boolean isOpenedPermissionSettings() {
        return openedPermissionSettings;
    }

    public void setOpenedPermissionSettings(boolean opened) {
        openedPermissionSettings = opened;
    }

    public static void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postToMainThreadDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * This and cancelMainThreadTask do the same thing: they drop pending posts of this runnable
     * that have not run yet.
     */
    public static void removeFromMainThread(Runnable runnable){
        mainHandler.removeCallbacks(runnable);
    }

    public static void cancelMainThreadTask(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    public static void postToTaskThread(Runnable runnable) {
        // A plain runnable is wrapped in a new TaskRunnable, while one that is already a
        // TaskRunnable is posted as it is.
        TaskRunnable l = runnable instanceof TaskRunnable ? (TaskRunnable) runnable
                : new TaskRunnable(runnable);
        taskThread.post(l, 0);
    }

    public static void postToTaskThreadDelayed(Runnable runnable, long delayed) {
        TaskRunnable l = runnable instanceof TaskRunnable ? (TaskRunnable) runnable
                : new TaskRunnable(runnable);
        taskThread.post(l, delayed);
    }

    /**
     * Read and set only by startDeferredInit among the shown code. It stays true for the life of
     * the process.
     */
    public static boolean appStarted = false;
    private static int counterOne = 999;
    private static int counterTwo = 1;
    private static String emptyText = "";
    private static int sizeLarge = 44;
    private static int sizeSmall = 22;
    public static int counterThree = 0;
    public static int counterFour = 0;
    public static int counterFive = 0;
    public static int counterSix = 0;
    public static int counterSeven = 0;

    public static boolean isAlarmMode() {
        return InstallTimeUtils.isAlarmMode(getInstance());
    }

    public static boolean isNightMode() {
        return InstallTimeUtils.isNightMode(getInstance());
    }

    public static boolean isDayMode() {
        return InstallTimeUtils.isUpgrade(getInstance());
    }

    private void initClientParams() {
        AbsClientParams params = new ClientParams();
        com.evrotia.commerce.buychannel.buyChannel.bean.BuyChannelBean buyChannelBean = BuyChannelApi
                .getBuyChannelBean(this);
        // The int user type is turned into text by concatenation, so 2 becomes "2".
        params.setUserFrom(buyChannelBean.getBuyChannel(), (buyChannelBean.getUserType() + ""));
        DyManager.getInstance(getApplicationContext()).setClientParams(params);
    }

    /**
     * Each answer is computed on every call from InstallTimeUtils or resources rather than stored.
     */
    private class ClientParams extends AbsClientParams {

        @Override
        public boolean getIsUpgrade() {
            return InstallTimeUtils.isUpgrade(getApplicationContext());
        }

        @Override
        public long getInstalledTime() {
            return InstallTimeUtils.getInstallTime(getApplicationContext());
        }

        @Override
        public String getCid() {
            return DarlingAlarmApp.this.getString(R.string.cfg_commerce_cid);
        }

        @Override
        public String getEntranceId() {
            return "1";
        }
    }
}
