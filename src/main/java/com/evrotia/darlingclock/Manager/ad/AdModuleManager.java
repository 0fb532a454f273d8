package com.evrotia.darlingclock.Manager.ad;

import android.app.Activity;
import android.content.Context;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.ad.AdManager;
import com.evrotia.darlingclock.ad.MopubThemeDetailStyle;
import com.evrotia.darlingclock.bean.NativeAdBean;
import com.evrotia.darlingclock.event.ad.AdClickEvent;
import com.evrotia.darlingclock.event.ad.AdLoadEvent;
import com.evrotia.darlingclock.event.ad.AdLoadFailEvent;
import com.evrotia.darlingclock.event.ad.AdmobInterstitialShowEvent;
import com.evrotia.darlingclock.event.ad.FbDilutionAdLoadEvent;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.InterstitialAd;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads the theme shop's ads by entrance (the screen spot an ad is for) and tells the screens
 * through the EventBus: AdLoadEvent or AdLoadFailEvent when a load ends, then
 * FbDilutionAdLoadEvent when Facebook ads dilute the entrance, AdClickEvent on a click and
 * AdmobInterstitialShowEvent when an AdMob interstitial shows. A preloaded ad is also kept until
 * a screen takes it.
 */
public class AdModuleManager {

    private static final AdModuleManager instance = new AdModuleManager();

    /**
     * cachedAds, cachedDilutionAds and preloading are guarded by this instance's monitor, also
     * when the load callback writes them.
     */
    private final Map<Integer, AdModuleInfoBean> cachedAds = new HashMap<Integer, AdModuleInfoBean>();

    /**
     * Filled only by a preload whose ads include Facebook native ones under a dilution style.
     */
    private final Map<Integer, NativeAdBean> cachedDilutionAds = new HashMap<Integer, NativeAdBean>();

    /**
     * Entrances with a preload under way, so a second preload does not start another.
     */
    private final Set<Integer> preloading = new HashSet<Integer>();

    private AdModuleManager() {
    }

    public static AdModuleManager getInstance() {
        return instance;
    }

    /**
     * Loads an ad to show now; the result arrives only as events and is not kept.
     */
    public void loadAd(Context context, int entrance) {
        // Bypasses the preloading mark, so it may run alongside a preload of the same entrance;
        // its result never enters the cache.
        load(context, entrance, false);
    }

    /**
     * Loads an ad to keep for later, unless one is kept or already loading.
     */
    public void preloadAd(Context context, int entrance) {
        // Tested and marked in one lock, so two callers cannot both start a load; the load itself
        // runs outside the lock. The mark is dropped when the load ends, failed or not, so a
        // failed preload can be tried again.
        synchronized (this) {
            // A kept ad blocks new preloads until clearAdModule drops it.
            if (cachedAds.containsKey(entrance) || preloading.contains(entrance)) {
                return;
            }
            preloading.add(entrance);
        }
        load(context, entrance, true);
    }

    public synchronized boolean hasCachedAd(int entrance) {
        return cachedAds.containsKey(entrance);
    }

    public synchronized AdModuleInfoBean getAdModule(int entrance) {
        return cachedAds.get(entrance);
    }

    public synchronized NativeAdBean getCachedDilutionAd(int entrance) {
        return cachedDilutionAds.get(entrance);
    }

    public synchronized void clearAdModule(int entrance) {
        cachedAds.remove(entrance);
        cachedDilutionAds.remove(entrance);
    }

    private void load(Context context, final int entrance, final boolean keep) {
        final int moduleId = AdModuleIdHelper.getModuleId(entrance);
        // An entrance with no module still ends in AdLoadFailEvent and frees its preloading mark,
        // so waiting screens and later preloads are not left hanging.
        if (moduleId <= 0) {
            LogUtils2.warn("AdModuleManager", "entrance " + entrance + " has no ad module");
            onLoadFailed(entrance, keep);
            return;
        }
        // A MoPub ad is rendered into the entrance's layout, which needs the activity.
        int mopubLayout = getMoPubLayout(entrance);
        // Any other entrance, or a context that is no activity, passes null.
        Activity activity = mopubLayout != -1 && context instanceof Activity ? (Activity) context : null;
        AdManager.getInstance().loadAd(moduleId, 1, new AdSdkManager.ILoadAdvertDataListener() {
            @Override
            public void onAdShowed(Object ad) {
                if (ad instanceof InterstitialAd) {
                    EventBus.getDefault().post(new AdmobInterstitialShowEvent(entrance));
                }
            }

            @Override
            public void onAdInfoFinish(boolean isCache, AdModuleInfoBean adModuleInfoBean) {
                // No module info counts as a failed load.
                if (adModuleInfoBean == null) {
                    onLoadFailed(entrance, keep);
                    return;
                }
                // Worked out outside the lock; it reads the settings.
                ArrayList<NativeAd> dilutionAds = getDilutionAds(moduleId, adModuleInfoBean);
                if (keep) {
                    // The ad is cached before the events post, so a screen reacting to AdLoadEvent
                    // can already take it with getAdModule.
                    synchronized (AdModuleManager.this) {
                        preloading.remove(entrance);
                        cachedAds.put(entrance, adModuleInfoBean);
                        if (dilutionAds != null) {
                            NativeAdBean nativeAdBean = new NativeAdBean();
                            nativeAdBean.setNativeAds(dilutionAds);
                            // The dilution ads carry their load time.
                            nativeAdBean.setLoadTime(System.currentTimeMillis());
                            cachedDilutionAds.put(entrance, nativeAdBean);
                        }
                    }
                }
                // AdLoadEvent always comes first; FbDilutionAdLoadEvent follows only when dilution
                // ads were found.
                EventBus.getDefault().post(new AdLoadEvent(entrance, adModuleInfoBean));
                if (dilutionAds != null) {
                    EventBus.getDefault().post(new FbDilutionAdLoadEvent(entrance, dilutionAds));
                }
            }

            @Override
            public void onAdImageFinish(AdModuleInfoBean adModuleInfoBean) {
            }

            @Override
            public void onAdFail(int statusCode) {
                LogUtils2.info("AdModuleManager", "entrance " + entrance + " module " + moduleId
                        + " load failed " + statusCode);
                onLoadFailed(entrance, keep);
            }

            @Override
            public void onAdClosed(Object ad) {
            }

            @Override
            public void onAdClicked(Object ad) {
                EventBus.getDefault().post(new AdClickEvent(entrance));
            }
        }, 2, mopubLayout, activity);
    }

    /**
     * A plain load never set the preloading mark, so only a preload removes it.
     */
    private void onLoadFailed(int entrance, boolean keep) {
        if (keep) {
            synchronized (this) {
                preloading.remove(entrance);
            }
        }
        EventBus.getDefault().post(new AdLoadFailEvent(entrance));
    }

    /**
     * The layout MoPub renders an entrance's native ad into; -1 where the entrance has none.
     */
    private int getMoPubLayout(int entrance) {
        switch (entrance) {
            case 30:
            case 33:
                return AppSettings.getInstance(DarlingAlarmApp.getInstance()).getThemeShopMopubLayout(entrance);
            case 36:
                // Entrance 36 takes its layout from MopubThemeDetailStyle of its own module.
                return new MopubThemeDetailStyle(AdModuleIdHelper.getModuleId(36)).getPriority();
            default:
                return -1;
        }
    }

    /**
     * The Facebook native ads of a load, when the user's ad style for the module is a dilution
     * style (AppSettings.getAdStyle other than 0); null otherwise.
     */
    private ArrayList<NativeAd> getDilutionAds(int moduleId, AdModuleInfoBean adModuleInfoBean) {
        SdkAdSourceAdInfoBean sourceInfo = adModuleInfoBean.getSdkAdSourceAdInfoBean();
        List<SdkAdSourceAdWrapper> wrappers = sourceInfo != null ? sourceInfo.getAdViewList() : null;
        if (wrappers == null || wrappers.isEmpty()) {
            return null;
        }
        ArrayList<NativeAd> ads = new ArrayList<NativeAd>();
        for (SdkAdSourceAdWrapper wrapper : wrappers) {
            // Wrappers of other ad types are skipped.
            if (wrapper.getAdObject() instanceof NativeAd) {
                ads.add((NativeAd) wrapper.getAdObject());
            }
        }
        // The style is only read once Facebook ads were found. Style 0 drops them, and the load
        // then goes out without dilution.
        if (ads.isEmpty()
                || AppSettings.getInstance(DarlingAlarmApp.getInstance()).getAdStyle(moduleId, false) == 0) {
            return null;
        }
        return ads;
    }
}
