/*
 * Singleton that starts ad loads through the ad SDK and holds them back until the SDK is
 * initialized. Each load first skips modules that isNoAdPosition rejects. It then either queues
 * the request, keeping one per module, or builds the SDK parameters on a new thread and calls
 * loadAdBean. initSdk fetches the device key on a background thread, initializes the SDK on the
 * main thread, marks it ready and then replays the queued requests on another thread. Loads with
 * an activity or a layout id go through loadAdWithActivity, which adds a MoPub view binder for
 * that layout.
 */
package com.evrotia.darlingclock.ad;

import android.app.Activity;
import android.content.Context;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.evrotia.commerce.ad.params.AdSdkParamsBuilder;
import com.evrotia.commerce.ad.params.ClientParams;
import com.evrotia.commerce.ad.sdk.MoPubAdConfig;
import com.evrotia.commerce.ad.sdk.MoPubNativeConfig;
import com.evrotia.commerce.ad.sdk.SdkAdContext;
import com.evrotia.commerce.buychannel.BuyChannelApi;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Utils.DebugConfig;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.config.ConfigManager;
import com.evrotia.darlingclock.module.channel.ChannelKeys;
import com.evrotia.darlingclock.module.statistics.InstallTimeUtils;
import com.evrotia.goclockex.R;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.List;

public class AdManager {

    private static AdManager instance = null;

    /**
     * This is set on the main thread inside initSdk once the SDK is initialized; until then, loads
     * are queued.
     */
    private boolean sdkInitialized = false;

    /**
     * Holds requests made before initialization, at most one per module id. The list is also the
     * lock that guards itself.
     */
    private List<AdRequest> pendingRequests = new ArrayList<>();

    private String appId = "84";

    /**
     * Filled in by fetchDeviceKey and passed to the SDK on initialization.
     */
    public static String deviceKey;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void loadAd(int moduleId, int adCount, AdSdkManager.ILoadAdvertDataListener listener,
                       int poolFlag, int resId, Activity activity) {
        if (isNoAdPosition(moduleId)) {
            LogUtils2.warn("isNoAd", "针对敏感国家屏蔽广告" + moduleId);
            return;
        }
        // Only a request with no layout id (-1) and no activity takes the plain path. A layout id
        // without an activity still goes through loadAdWithActivity, which then uses the
        // application context.
        if (resId == -1 && activity == null) {
            loadAd(moduleId, adCount, String.valueOf(moduleId), listener, poolFlag);
        } else {
            loadAdWithActivity(moduleId, adCount, String.valueOf(moduleId), listener, poolFlag, resId, activity);
        }
    }

    public void loadAd(final int moduleId, final int adCount, final String sdkKey, final AdSdkManager.ILoadAdvertDataListener listener,final int threadPoolFlag) {
        final Context appContext = DarlingAlarmApp.getInstance().getApplicationContext();
        if (!sdkInitialized) {
            // Queue the request until the SDK is initialized, once per module
            synchronized (pendingRequests) {
                // A second request for a module that is already queued is dropped along with its
                // listener, so that listener gets no callback from this call.
                for (AdRequest request : pendingRequests) {
                    if (request.getModuleId() == moduleId) {
                        return;
                    }
                }
                pendingRequests.add(new AdRequest(moduleId, adCount, listener,threadPoolFlag));
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Builds are serialized on the singleton, which is the same lock initSdk holds
                // while it fetches the device key.
                synchronized (instance) {
                    AdSdkApi.setSdkThreadPool(3);
                    AdSdkParamsBuilder.Builder builder = new AdSdkParamsBuilder.Builder(
                            appContext, moduleId, sdkKey, listener)
                            .returnAdCount(adCount)
                            .buyuserchannel(
                                    AppSettings.getInstance(
                                            appContext)
                                            .getBuyChannel())
                            .userFrom(
                                    BuyChannelApi.getBuyChannelBean(
                                            DarlingAlarmApp
                                                    .getInstance()).c())
                                        .isNeedDownloadBanner(false)
                            .isNeedDownloadIcon(false)
                         .isNeedPreResolve(true)
                            .isPreResolveBeforeShow(true)
                            .cdays(InstallTimeUtils.getInstallDays(appContext));
                    // Flag 1 turns the SDK thread pool off; any other value, such as 0, turns it
                    // on.
                    if (threadPoolFlag == 1) {
                        builder.useThreadPool(false);
                    } else {
                        builder.useThreadPool(true);
                    }
                    AdSdkParamsBuilder mPrams = builder.build();
                    AdSdkApi.loadAdBean(mPrams);
                }
            }
        }).start();
    }

    public void loadAdWithActivity(final int moduleId,
                                   final int adCount, final String sdkKey,
                                   final AdSdkManager.ILoadAdvertDataListener listener, final int threadPoolFlag,
                                   final int resId, Activity activity) {
        // With an activity, the SDK gets a context that also carries the activity and asks for it
        // to be passed to Facebook native ads. Without one, the application context is used.
        final Context appContext = activity != null ? new SdkAdContext(
                DarlingAlarmApp.getInstance().getApplicationContext(), activity) {
            @Override
            public boolean needPassActivity2FbNativeAd() {
                return true;
            }
        } : DarlingAlarmApp.getInstance().getApplicationContext();
        if (!sdkInitialized) {
            // Queue the request until the SDK is initialized, once per module
            synchronized (pendingRequests) {
                for (AdRequest request : pendingRequests) {
                    if (request.getModuleId() == moduleId) {
                        return;
                    }
                }
                pendingRequests.add(new AdRequest(moduleId, adCount, listener,threadPoolFlag, resId, activity));
                return;
            }
        }
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        synchronized (instance) {
                            AdSdkApi.setSdkThreadPool(3);
                            // MoPub native ads are rendered into layout resId, using these view
                            // ids for the title, text, icon, image, call to action and privacy
                            // icon.
                            ViewBinder.Builder builder = new ViewBinder.Builder(resId).titleId(R.id.mopub_title)
                                    .textId(R.id.mopub_text).iconImageId(R.id.mopub_icon)
                                    .mainImageId(R.id.mopub_image)
                                    .callToActionId(R.id.mopub_enter)
                                    .privacyInformationIconImageId(R.id.mopub_privacy_image);

                            ViewBinder viewBinder = builder.build();
                            AdSdkParamsBuilder.Builder build = new AdSdkParamsBuilder.Builder(
                                    appContext, moduleId, sdkKey, listener).moPubAdConfig(new MoPubAdConfig()
                                    .moPubNativeConfig(new MoPubNativeConfig(new MoPubStaticNativeAdRenderer(viewBinder), null)))
                                    .returnAdCount(adCount)
                                    .buyuserchannel(
                                            AppSettings.getInstance(
                                                    appContext)
                                                    .getBuyChannel())
                                    .userFrom(
                                            BuyChannelApi.getBuyChannelBean(
                                                    DarlingAlarmApp
                                                            .getInstance()).c())
                                   .isNeedDownloadBanner(false)
                                    .isNeedDownloadIcon(false)
                                    .isNeedPreResolve(true)
                                    .isPreResolveBeforeShow(true)
                                                            .cdays(InstallTimeUtils.getInstallDays(appContext));
                            if (threadPoolFlag == 1) {
                                build.useThreadPool(false);
                            } else {
                                build.useThreadPool(true);
                            }
                            AdSdkParamsBuilder mPrams = build.build();
                            AdSdkApi.loadAdBean(mPrams);
                        }
                    }
                }
        ).start();
    }

    public void initSdk() {
        final Context appContext = DarlingAlarmApp.getInstance().getApplicationContext();
        if (!sdkInitialized) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (instance) {
                        // The device key is fetched off the main thread, and the SDK is then
                        // initialized with it on the main thread.
                        AdManager.deviceKey = fetchDeviceKey();
                        DarlingAlarmApp.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (DebugConfig.isDebug) {
                                    AdSdkApi.setEnableLog(true);
                                }
                                AdSdkApi.setSdkThreadPool(3);
                                ClientParams clientParams = new ClientParams(
                                        BuyChannelApi.getBuyChannelBean(appContext).f(),
                                        InstallTimeUtils.getInstallTime(appContext), InstallTimeUtils
                                        .isUpgrade(appContext));
                                clientParams.setUseFrom(
                                        String.valueOf(BuyChannelApi.getBuyChannelBean(appContext).c()));
                                AdSdkApi.initSDK(appContext, appContext.getPackageName(),
                                        StatisticsManager.getGOID(appContext), deviceKey,
                                        ChannelKeys.ChannelConfig.CHANNEL_KEY, clientParams);
                                AdSdkApi.configIntelligentPreload(appContext, false);
                                // This is set before the replay starts, so loads from now on go
                                // straight to the SDK instead of into the queue.
                                sdkInitialized = true;
                                // Replay the requests queued before initialization
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized (pendingRequests) {
                                            if (pendingRequests.size() != 0) {
                                                // When the config is disabled, the queued requests
                                                // are discarded without loading; the queue is
                                                // cleared in both cases.
                                                if (ConfigManager.getInstance(appContext).isEnabled()) {
                                                    for (AdRequest request : pendingRequests) {
                                                        // Replays go through the six-argument loadAd, so
                                                        // isNoAdPosition is checked again and the path is
                                                        // chosen by the stored layout id and activity.
                                                        loadAd(request.getModuleId(), request.getAdCount(),
                                                                request.getListener(), request.getThreadPoolFlag(), request.getLayoutId(), request.getActivity());
                                                    }
                                                }
                                                pendingRequests.clear();
                                            }
                                        }
                                    }
                                }).start();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    public String fetchDeviceKey() {
        // The key is fetched again while it is null or holds the UNABLE-TO-RETRIEVE marker; any
        // other value is kept and returned.
        if (deviceKey == null || deviceKey != null && deviceKey.equals("UNABLE-TO-RETRIEVE")) {
            deviceKey = DeviceInfo.getInstance(DarlingAlarmApp.getInstance().getApplicationContext())
                    .getDeviceKey();
        }
        return deviceKey;
    }

    public boolean isNoAdPosition(int position) {
        boolean isNoAd = false;

        // A position is blocked only if it is in AdManager2.moduleIds and the SDK reports no-ad
        // for this app; other positions are never blocked here.
        for (int anAdModuleList : AdManager2.moduleIds) {
            if (position == anAdModuleList && AdSdkApi.isNoad(DarlingAlarmApp.getInstance())) {
                isNoAd = true;
                break;
            }
        }

        return isNoAd;
    }
}
