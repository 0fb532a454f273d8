/*
 * Keeps one cache slot per ad module id and drives the loading and handing out of ads through
 * those slots. Each slot is an AdSlot subclass that getModule picks by id, and it holds a primary
 * ad (the one handed out) and a secondary ad (a prefetched next one). showAd and getAD move the
 * secondary into the primary and may start a background load of a new secondary. loadAd sends the
 * request to AdManager, stores the answer in one of the two places, then fetches the banner and
 * icon images and reports to an AdCallback on the main thread. Per-module ABTestManager configs,
 * network state, screen state and time of day gate both showing and loading.
 */
package com.evrotia.darlingclock.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.evrotia.commerce.buychannel.BuyChannelApi;
import com.evrotia.darlingclock.weather.utils.NetworkUtils2;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.ABTestManager;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.PrefsUtil;
import com.evrotia.darlingclock.Utils.ScreenUtils2;
import com.evrotia.darlingclock.Utils.image.ImageLoader;
import com.evrotia.darlingclock.model.AdConfig;
import com.mopub.mobileads.MoPubView;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 广告管理类，用作广告的加载和显示管理
 *
 */
public class AdManager2 {
    /**
     * Listener for one foreground request. onAdClicked2 is called when an ad is handed over,
     * either from cache in showAd or when a foreground load finishes, before its images load.
     * onAdReady comes later, once the item reports isPicComplete, or at once for a full-screen ad.
     * onAdClosed2 and onAdFailed are sent only for foreground loads, never for background
     * prefetches.
     */
    public interface AdCallback {
        /** 当广告可用时回调 */
        void onAdReady(AdCacheItem ad);

        /** 当获取到广告时回调 */
        void onAdClicked2(AdCacheItem ad);

        /** 当广告关闭或不能展示时的回调 */
        void onAdClosed2();

        /** 当广告加载失败时回调 */
        void onAdFailed();
    }

    /** 使用静态内部类持有AdManager的单例 */
    private static class SingletonHolder {
        /**
         * Created the first time getInstance touches SingletonHolder; the constructor reads the
         * application context through DarlingAlarmApp.getInstance(), so that must be usable by
         * then.
         */
        private static final AdManager2 INSTANCE = new AdManager2();
    }

    /**
     * Application-level context, used for the network check in loadAd.
     */
    private Context appContext;

    /**
     * Slots created lazily by getModule and keyed by module id; once created, a slot and its
     * primary and secondary ads stay for the life of the singleton.
     */
    private Map<Integer, AdSlot> modules;
    /**
     * Last Activity given to rememberActivity for each module, held weakly so the map does not
     * keep it alive; loadAd passes it to the request, or null once it has been collected.
     */
    private Map<Integer, WeakReference<Activity>> activityRefs;

    /** 所有广告Id */
    public static final int[] moduleIds = {
            5794, 4032, 4034, 4038, 4042,
            4042, 4030, 4036, 3024, 4040
    };

    /** 默认构造函数，不允许外部获得该实例实例 */
    private AdManager2() {
        this.appContext = DarlingAlarmApp.getInstance().getApplicationContext();
        this.modules = new HashMap<Integer, AdSlot>();
        this.activityRefs = new HashMap<Integer, WeakReference<Activity>>();
    }

    /** 获取AdManager类的单例 */
    public static AdManager2 getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Serves the slot's prefetched secondary ad to callback and returns false on every path, so
     * callers learn the outcome only through the callback. With no usable secondary it starts a
     * foreground loadAd that reports through the same callback. In both cases a background
     * prefetch follows when the slot's canShow allows it.
     */
    public boolean showAd(int moduleId, AdCallback callback) {
        if (isAdDisabled()) {
            return false;
        }
        AdSlot controller = getModule(moduleId);
        if (controller == null || !controller.isEnabled()) {
            return false;
        }
        // canShow with a null ad consults only the module config's shouldShowAd; a refusal is
        // reported as onAdClosed2 so the caller can go on without an ad.
        if (!canShow(moduleId, null, true)) {
            if (callback != null) {
                callback.onAdClosed2();
            }
            return false;
        }
        AdCacheItem ad = controller.getSecondaryAd();
        // A secondary for which the slot's canLoad returns true is dropped and a fresh foreground
        // load is made instead; the subclasses here answer canLoad with ad.isValid().
        if (ad != null && controller.canLoad(ad)) {
            ad = null;
        }
        if (ad != null) {
            if (callback != null) {
                // Sent before any image has loaded; onAdReady follows from the image listeners
                // below.
                callback.onAdClicked2(ad);
            }
            // Images are fetched here only for ads that carry an fb native object, on a slot whose
            // isReady is true; other ads are handed over without their bitmaps being requested
            // here.
            if (ad.getFbNativeAd() != null && controller.isReady()) {
                final AdCacheItem item = ad;
                final AdCallback callback2 = callback;
                String bannerUrl = item.getBannerUrl();
                String iconUrl = item.getIconUrl();
                if (bannerUrl != null && !bannerUrl.isEmpty()) {
                    // Banner and icon load in parallel, and each listener posts to the main thread
                    // before touching the item. Whichever completion finds isPicComplete true
                    // fires onAdReady. A failed load only marks the item rendered and sends no
                    // callback.
                    ImageLoader.getInstance().loadImage(bannerUrl, controller.getDisplaySize(),
                            controller.getMainImageConfig(), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

                                @Override
                                public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                                    super.onLoadingFailed(imageUri, view, failReason);
                                    DarlingAlarmApp.postToMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            item.setRendered(true);
                                        }
                                    });
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    final Bitmap bitmap = loadedImage;
                                    DarlingAlarmApp.postToMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            item.setBannerBitmap(bitmap);
                                            if (item.isPicComplete() && callback2 != null) {
                                                callback2.onAdReady(item);
                                            }
                                        }
                                    });
                                }
                            });
                }
                if (iconUrl != null && !iconUrl.isEmpty()) {
                    // The icon goes through the slot's icon processor with no target size, while
                    // the banner is decoded to getDisplaySize.
                    ImageLoader.getInstance().loadImage(iconUrl, null,
                            controller.getIconImageConfig(),
                            new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

                                @Override
                                public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                                    super.onLoadingFailed(imageUri, view, failReason);
                                    DarlingAlarmApp.postToMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            item.setRendered(true);
                                        }
                                    });
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    final Bitmap bitmap = loadedImage;
                                    DarlingAlarmApp.postToMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            item.setIconBitmap(bitmap);
                                            if (item.isPicComplete() && callback2 != null) {
                                                callback2.onAdReady(item);
                                            }
                                        }
                                    });
                                }
                            });
                }
            }
            // The served ad becomes the primary and the secondary is cleared, so the same cached
            // item is not served twice; this does not wait for the image loads started above.
            controller.setPrimaryAd(ad);
            controller.setSecondaryAd(null);
        } else {
            loadAd(false, controller, callback);
        }
        // Refills the secondary in the background; loadAd drops this background request while the
        // slot reports isExpired.
        if (controller.canShow()) {
            loadAd(true, controller, null);
        }
        return false;
    }

    /**
     * Returns a constant false, so the early exits it guards in this class are not taken.
     */
    private boolean isAdDisabled() {
        return false;
    }

    /**
     * Returns the ad to display for a module, or null. A primary that canLoad does not reject is
     * returned as is, so repeated calls keep returning the same ad. Otherwise the secondary is
     * promoted if canShow allows it, and whatever is chosen, null included, is stored as the new
     * primary. inc is passed on as isDl.
     */
    public AdCacheItem getAD(int moduleId, boolean inc) {
        if (isAdDisabled()) {
            return null;
        }
        AdSlot controller = getModule(moduleId);
        Log.d("zxc", "getAD: " + controller.isEnabled());
        if (controller == null || !controller.isEnabled()) {
            return null;
        }
        AdCacheItem ad = controller.getPrimaryAd();
        // Example: with a primary whose canLoad is false, the method returns here without touching
        // the secondary or starting any load.
        if (ad != null && !controller.canLoad(ad)) {
            return ad;
        }

        AdCacheItem nextAd = controller.getSecondaryAd();
        // A rejected secondary is removed from the slot, not just ignored, so the later
        // getSecondaryAd check sees null and a refill can start.
        if (nextAd != null && controller.canLoad(nextAd)) {
            LogUtils2.info("Ad_SDK", "DL " + moduleId + " getAD but next ad is invalid " + moduleId + " ");
            nextAd = null;
            controller.setSecondaryAd(null);
        }
        // With nextAd null this reduces to the config's shouldShowAd(inc); with an ad it also
        // depends on showInterstitial and isPicComplete, as laid out in canShow.
        boolean canShowAd = canShow(moduleId, nextAd, inc);
        LogUtils2.debug("Ad_SDK", "DL " + moduleId + " getAD canShow " + canShowAd);
        if (!canShowAd) {
            // Refused: prefetch only when nothing is cached. The null stored below also clears the
            // primary, so the next call goes straight to the secondary.
            if (controller.canShow() && controller.getSecondaryAd() == null) {
                loadAd(true, controller, null);
            }
            ad = null;
        } else {
            // Allowed: hand out the secondary, which is null if none was cached, and start a
            // refill when the slot permits.
            ad = nextAd;
            controller.setSecondaryAd(null);
            if (controller.canShow()) {
                loadAd(true, controller, null);
            }
        }
        controller.setPrimaryAd(ad);
        return ad;
    }

    /**
     * Stores a weak reference to the Activity for later loads of this module, replacing any
     * earlier one; null and non-Activity contexts are ignored and leave the previous entry in
     * place.
     */
    public void rememberActivity(int moduleId, Context context) {
        if (context == null || !(context instanceof Activity)) {
            return;
        }
        WeakReference<Activity> activityRef = new WeakReference<Activity>((Activity) context);
        activityRefs.put(moduleId, activityRef);
    }

    public AdCacheItem getAd(int moduleId) {
        // Same as getAD with inc set to true.
        return getAD(moduleId, true);
    }

    /**
     * Requests a background refill of a module's secondary. Module 4028 and modules whose config
     * has the ad switch off are skipped; a module with no config still loads. The load starts when
     * isReplace is set, when nothing is cached, or when canLoad rejects the cached secondary;
     * otherwise the cached one is kept.
     */
    public void loadNext(int moduleId, boolean isReplace) {
        if (moduleId == 4028 || isAdDisabled()) {
            return;
        }

        AdConfig config = ABTestManager.getInstance().getConfigById(moduleId);
        if (config != null && !config.isAdSwitchOn()) {
            LogUtils2.error("Ad_SDK", "DL loadNext ad " + moduleId + " is disable " + config);
            return;
        }

        AdSlot controller = getModule(moduleId);
        if (controller == null) {
            return;
        }
        AdCacheItem nextAd = controller.getSecondaryAd();
        if (isReplace || nextAd == null || controller.canLoad(nextAd)) {
            loadAd(true, controller, null);
        }
    }

    /**
     * Drops only the primary, so the next getAD cannot return it and moves on to the secondary;
     * the secondary is kept.
     */
    public void clearAd(int moduleId) {
        AdSlot controller = getModule(moduleId);
        if (controller != null) {
            controller.setPrimaryAd(null);
        }
    }

    /**
     * Issues one ad request for a slot and stores the answer as its secondary when isLoadNext is
     * true, or as its primary, reported to callback, when it is false. The gate checks, the
     * request and the setShown(true) after it all run under the slot's lock.
     */
    private void loadAd(final boolean isLoadNext, final AdSlot slot,
            final AdCallback callback) {
        synchronized (slot.getLock()) {
            // No network: returns silently, with no callback even for a foreground request.
            if (!NetworkUtils2.isNetworkAvailable(appContext)) {
                return;
            }
            LogUtils2.error("Ad_SDK", "DL loadAD " + slot.getType()
                    + " isnext " + isLoadNext + " loading " + slot.isExpired());
            // Positions that AdManager marks as no-ad are skipped, also without a callback.
            if (AdManager.getInstance().isNoAdPosition(slot.getType())) {
                LogUtils2.warn("isNoAd", "针对敏感国家进行屏蔽" + slot.getType());
                return;
            }
            // A background request is dropped while the slot reports isExpired; foreground
            // requests skip this check.
            if (isLoadNext && slot.isExpired()) {
                LogUtils2.warn(slot.getType() + "",
                        "isNext && controller.isNextLoading() FbController");
                return;
            }
            // For lock modules the buy channel bean's b() flag picks the rule. When it is true,
            // loading is blocked only when the screen is off during isMidnight hours; when false,
            // it is blocked whenever the screen is off. Example: at 02:00 with the screen on both
            // load; at 15:00 with the screen off only the true case loads.
            if (isLockAdModule(slot.getType())) {
                LogUtils2.info("IsScreenOn = " + ScreenUtils2.isScreenOn2(DarlingAlarmApp.getInstance().getApplicationContext()) + " is user buy = " + BuyChannelApi.getBuyChannelBean(DarlingAlarmApp.getInstance().getApplicationContext()).b());
                if (BuyChannelApi.getBuyChannelBean(DarlingAlarmApp.getInstance().getApplicationContext()).b()) {
                    //付费用户屏幕熄灭的时候，睡眠时间不能加载广告
                    if (isMidnight() && !ScreenUtils2.isScreenOn2(DarlingAlarmApp.getInstance().getApplicationContext())) {
                        LogUtils2.info("user buy in midnight disable ad");
                        return;
                    }
                } else {
                    //免费用户屏幕熄灭时禁用广告
                    if (!ScreenUtils2.isScreenOn2(DarlingAlarmApp.getInstance().getApplicationContext())) {
                        LogUtils2.info("user origin disable ad");
                        return;
                    }
                }
            }
            final int moduleId = slot.getType();
            // The weak reference may be missing or cleared, in which case null is passed to the
            // request.
            Activity activity = activityRefs.get(moduleId) == null ? null : activityRefs.get(moduleId).get();
            // The request carries 2 for a background load and 1 for a foreground one, plus the
            // slot's getPriority value, which the subclasses here return as a layout resource id.
            AdManager.getInstance().loadAd(moduleId, 0,
                    new AdSdkManager.ILoadAdvertDataListener() {
                        @Override
                        public void onAdShowed(Object ad) {
                        }

                        @Override
                        public void onAdInfoFinish(boolean isSuccess, AdModuleInfoBean adModuleInfoBean) {
                            if (slot != null) {
                                // setShown(false) on both finish and failure undoes the
                                // setShown(true) made once the request was issued.
                                slot.setShown(false);
                            }
                            // The item is stamped with the current time and the slot's type even
                            // when adModuleInfoBean is null; the MoPub step below is then skipped,
                            // but the item is still stored.
                            final AdCacheItem item = new AdCacheItem(adModuleInfoBean, System.currentTimeMillis(), slot.getType());
                            if (adModuleInfoBean != null && item != null) {
                                // For MoPubView ads auto refresh is turned off during isMidnight
                                // hours, and at other hours when the buy channel bean's b() is
                                // false; otherwise it is left as the SDK set it.
                                if (item.isMoPubViewAd()) {
                                    Object sdkAdObject = item.getSdkAdObject(adModuleInfoBean);
                                    if (sdkAdObject != null && sdkAdObject instanceof MoPubView) {
                                        //午夜禁用m广告刷新
                                        if (isMidnight()) {
                                            LogUtils2.info("midnight disable mopub refresh");
                                            ((MoPubView) sdkAdObject).setAutorefreshEnabled(false);
                                        } else if (!BuyChannelApi.getBuyChannelBean(DarlingAlarmApp.getInstance().getApplicationContext()).b()) {
                                            LogUtils2.info("user origin disable mopub refresh");
                                            ((MoPubView) sdkAdObject).setAutorefreshEnabled(false);
                                        }
                                    }
                                }
                            }
                            // A background result replaces the secondary; a foreground result
                            // replaces the primary and is announced with onAdClicked2 before any
                            // image is loaded.
                            if (isLoadNext) {
                                slot.setSecondaryAd(item);
                                LogUtils2.error("Ad_SDK", "DL loadFinished next " + item.getAdPosition() + " " + item.toString());
                            } else {
                                slot.setPrimaryAd(item);
                                LogUtils2.error("Ad_SDK", "DL loadFinished" + item.getAdPosition() + " " + item.toString());
                                if (callback != null) {
                                    callback.onAdClicked2(item);
                                }
                            }

                            // Slots whose isReady is false, such as MinimalAd, stop here: the item
                            // stays cached, but no images are fetched and onAdReady is not sent.
                            if (!slot.isReady()) {
                                return;
                            }
                            // Full-screen ads need no image fetch, so onAdReady fires at once;
                            // without a callback they fall through to the image loads.
                            if (item.isFullScreenAd() && callback != null) {
                                callback.onAdReady(item);
                                return;
                            }

                            String bannerUrl = item.getBannerUrl();
                            String iconUrl = item.getIconUrl();
                            // Same image steps as in showAd: parallel banner and icon loads,
                            // results applied on the main thread, onAdReady once isPicComplete,
                            // and failures only mark the item rendered. For a background load
                            // callback is null, so the bitmaps are only attached to the cached
                            // item.
                            if (bannerUrl != null && !bannerUrl.isEmpty()) {
                                ImageLoader.getInstance().loadImage(bannerUrl,
                                        slot.getDisplaySize(),
                                        slot.getMainImageConfig(),
                                        new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

                                            @Override
                                            public void onLoadingFailed(
                                                    String imageUri,
                                                    View view,
                                                    FailReason failReason) {
                                                super.onLoadingFailed(imageUri, view, failReason);
                                                DarlingAlarmApp.postToMainThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        item.setRendered(true);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onLoadingComplete(
                                                    String imageUri, View view,
                                                    Bitmap loadedImage) {
                                                final Bitmap bitmap = loadedImage;
                                                DarlingAlarmApp.postToMainThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        item.setBannerBitmap(bitmap);
                                                        if (item.isPicComplete() && callback != null) {
                                                            callback.onAdReady(item);
                                                        }
                                                    }
                                                });
                                            }
                                        });
                            }
                            if (iconUrl != null && !iconUrl.isEmpty()) {
                                ImageLoader.getInstance().loadImage(iconUrl, null,
                                        slot.getIconImageConfig(),
                                        new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

                                            @Override
                                            public void onLoadingFailed(
                                                    String imageUri, View view,
                                                    FailReason failReason) {
                                                super.onLoadingFailed(imageUri, view, failReason);
                                                DarlingAlarmApp.postToMainThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        item.setRendered(true);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onLoadingComplete(
                                                    String imageUri, View view,
                                                    Bitmap loadedImage) {
                                                final Bitmap bitmap = loadedImage;
                                                DarlingAlarmApp.postToMainThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        item.setIconBitmap(bitmap);
                                                        if (item.isPicComplete() && callback != null) {
                                                            callback.onAdReady(item);
                                                        }
                                                    }
                                                });
                                            }
                                        });
                            }
                        }

                        @Override
                        public void onAdImageFinish(AdModuleInfoBean adModuleInfoBean) {
                        }

                        @Override
                        public void onAdFail(int falicode) {
                            LogUtils2.error("Ad_SDK", "DL onAdFail isnext " + isLoadNext + " " + slot.getType() + " falicode " + falicode);
                            // Background failures are only logged; a foreground failure is
                            // reported through onAdFailed.
                            if (!isLoadNext && callback != null) {
                                callback.onAdFailed();
                            }
                            if (slot != null) {
                                slot.setShown(false);
                            }
                        }

                        @Override
                        public void onAdClosed(Object ad) {
                            LogUtils2.error("Ad_SDK", "DL onAdClosed isnext " + isLoadNext + " " + slot.getType());
                            // Close events are forwarded only for foreground loads.
                            if (!isLoadNext && callback != null) {
                                callback.onAdClosed2();
                            }
                        }

                        @Override
                        public void onAdClicked(Object ad) {
                        }
                    }, isLoadNext ? 2 : 1, slot.getPriority(), activity);
            if (slot != null) {
                LogUtils2.warn(slot.getType() + "",
                        "loadAD: controller.setNextLoading(true);   FbController");
                // Marks the slot once the request is issued; the listener clears the mark on
                // finish or failure.
                slot.setShown(true);
            }
        }
    }

    /**
     * Enables or disables a slot, creating it if needed; showAd and getAD then hand out nothing
     * for a disabled slot. A subclass that overrides isEnabled, as ReminderAd does, is not
     * affected.
     */
    public void setAdState(int moduleId, boolean adState) {
        AdSlot controller = getModule(moduleId);
        if (controller != null) {
            controller.setEnabled(adState);
        }
    }

    /**
     * Returns the cached slot for an id, creating it on first use. Several ids share one class but
     * each id gets its own instance; for example 2164, 2712 and 4028 each get a separate
     * UnlockScreenAd. Any id not listed, such as 4042 from moduleIds, falls to the default and
     * gets a MopubLockStyle.
     */
    private AdSlot getModule(int moduleId) {
        AdSlot module = modules.get(moduleId);
        if (module == null) {
            switch (moduleId) {
                case 1996:
                    module = new ReminderAd(1996);
                    break;
                case 2054:
                    module = new InterstitialAd(2054);
                    break;
                case 2068:
                    module = new FullscreenAd(2068);
                    break;
                case 2184:
                    module = new MopubMainStyle(2184);
                    break;
                case 2186:
                    module = new MopubMainStyle(2186);
                    break;
                case 2164:
                case 2712:
                case 4028:
                    module = new UnlockScreenAd(moduleId);
                    break;
                case 2468:
                    module = new MopubListStyle(moduleId);
                    break;
                case 2714:
                case 2986:
                case 9875:
                    module = new MinimalAd(moduleId);
                    break;
                case 3284:
                    module = new MopubThemeStyle(moduleId);
                    break;
                case 4026:
                    module = new MopubMainStyle(4026);
                    break;
                case 4048:
                    module = new MopubMainStyle(4048);
                    break;
                case 4032:
                    module = new ReminderAd(4032);
                    break;
                case 3024:
                    module = new MopubDialogStyle(3024);
                    break;
                case 4040:
                    module = new MopubSmsStyle(moduleId);
                    break;
                case 4030:
                    module = new CleanMopubStyle(moduleId);
                    break;
                case 4034:
                case 4036:
                    module = new ExitAppAdStrategy(moduleId);
                    break;
                case 4038:
                    module = new FullscreenBAd(moduleId);
                    break;
                case 4044:
                    module = new ExitAppAd(moduleId);
                    break;
                case 4384:
                    module = new MopubThemeDetailStyle(moduleId);
                    break;
                default:
                    module = new MopubLockStyle(moduleId);
            }
            if (module == null) {
                throw new IllegalArgumentException("unknow moduleId : "
                        + moduleId);
            }
            // Cached so later calls share this slot and its primary and secondary ads.
            modules.put(moduleId, module);
        }
        return module;
    }

    /**
     * Decides from the module's config alone; unlike canShow, a module without a config counts as
     * disabled here. Example: an id with no config gives false.
     */
    public boolean isAdEnabled(int moduleId, boolean isDl) {
        if (isAdDisabled()) {
            return false;
        }
        AdConfig configById = ABTestManager.getInstance().getConfigById(moduleId);
        if (configById != null) {
            return configById.shouldShowAd(isDl);
        } else {
            LogUtils2.info("ABConfig", "虚拟模块ID：" + moduleId + "，找不到相关配置");
        }
        return false;
    }

    public long getFakeAdLastShowTime() {
        // Gives -1 when no time was ever stored.
        long lastShowTime = PrefsUtil.getInstance("AD_SP").getLongWithDefault("fake_ad_last_show_time", -1L);
        return lastShowTime;
    }

    public void setFakeAdLastShowTime(long time) {
        PrefsUtil.getInstance("AD_SP").putLong("fake_ad_last_show_time", time);
    }

    /**
     * Gate used by showAd and getAD. A missing config allows showing. With a config and no ad,
     * shouldShowAd(isDl) decides. With an ad, the config counts only when showInterstitial(false)
     * or isPicComplete is true; otherwise the answer is true. Example: if the config refuses, an
     * ad with neither flag gives true, and the same ad once its pictures are complete gives false.
     */
    public boolean canShow(int moduleId, AdCacheItem ad, boolean isDl) {
        if (isAdDisabled()) {
            return false;
        }
        boolean result = true;
        final AdConfig config = ABTestManager.getInstance().getConfigById(moduleId);
        if (config == null || ad == null) {
            if (ad == null && config != null) {
                result = config.shouldShowAd(isDl);
            }
            return result;
        }
        if (ad.showInterstitial(false)) {
            if (!config.shouldShowAd(isDl)) {
                result = false;
            }
        } else if (ad.isPicComplete()) {
            if (!config.shouldShowAd(isDl)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Asks the module's config to update its last show time; a module without a config is ignored.
     */
    public void refreshConfig(int moduleId) {
        AdConfig config = ABTestManager.getInstance().getConfigById(moduleId);
        if (config != null) {
            config.updateLastShowTime();
        }
    }

    /**
     * Lock modules get the screen-state checks in loadAd. Besides 4042 and 4040, an id equal to
     * the primary config's getShowInterval value also counts.
     */
    private boolean isLockAdModule(int moduleId) {
        if (moduleId == 4042
                || moduleId == 4040
                || moduleId == ABTestManager.getInstance().getPrimaryConfig().getShowInterval()) {
            LogUtils2.info("isLockAdModuleId and moduleID = " + moduleId);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否为下面两种区间 0 表示0点 7 表示早上7点<br/> 1、（(HOUR_OF_DAY)： 0-7点）<br/>
     * 2、（(HOUR_OF_DAY)： 23-24点）<br/>
     *
     */
    public static boolean isMidnight() {
        boolean isMidnight;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        LogUtils2.info("current hour of day : " + c.get(Calendar.HOUR_OF_DAY));
        // True for hours 23 and 0 to 6 of local time, so 23:30 and 06:59 count while 07:00 and
        // 22:59 do not.
        isMidnight = ((c.get(Calendar.HOUR_OF_DAY) >= 23) || ((c.get(Calendar.HOUR_OF_DAY) >= 0) && (c
                .get(Calendar.HOUR_OF_DAY) < 7)));
        return isMidnight;
    }
}
