package com.go.news.engine.cache;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdInfoBean;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.evrotia.commerce.ad.params.AdSdkParamsBuilder;
import com.go.news.AppResources;
import com.go.news.NewsSDK;
import com.go.news.engine.image.ImageLoader;
import com.go.news.engine.preference.SharedPrefs;
import com.go.news.entity.event.AdClickedEvent;
import com.go.news.entity.event.AdFailedEvent;
import com.go.news.entity.event.AdFinishedEvent;
import com.go.news.utils.HandlerUtils;
import com.go.news.utils.Logger;
import com.go.news.utils.StringUtils;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

/**
 * Loads the news module's ads through the ad SDK and binds them to views. Each ad place has its
 * own id, which the events posted on the EventBus carry: 4097 the recommend screen, 4099 the news
 * view list, 4101 the module list. The ad SDK's module id of a place comes from the abtest config
 * (PRE_RECOMMENDLIST_AD_ID, PRE_NEWSLIST_AD_ID); a place without one fails at once.
 */
public class AdManager {

    /**
     * Place ids carried by the ad events and used as AdActionManager keys. They are not the ad
     * SDK's module ids, which come from the config.
     */
    public static final int RECOMMEND_AD = 4097;
    public static final int NEWS_VIEW_LIST_AD = 4099;
    public static final int MODULE_LIST_AD = 4101;

    /**
     * Written only from the answer to a RECOMMEND_AD load and cleared by release; read and written
     * under this object's lock.
     */
    private AdModuleInfoBean mRecommendAdModule;
    /**
     * A news view list ad loaded ahead by cacheAd and not shown yet.
     */
    private AdModuleInfoBean mCachedListAd;

    private static final class InstanceHolder {
        private static final AdManager INSTANCE = new AdManager();
    }

    private AdManager() {

    }

    public static AdManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Loads the module list ad (4101).
     */
    public void loadNewsListAd() {
        load(MODULE_LIST_AD, "PRE_NEWSLIST_AD_ID", false);
    }

    /**
     * Loads the news view list ad (4099); an ad cached by cacheAd is delivered at once instead.
     */
    public void loadAd() {
        AdModuleInfoBean cached;
        // Take and clear the cached ad in one locked step, so that a cached ad is delivered only
        // once even if two callers race.
        synchronized (this) {
            cached = mCachedListAd;
            mCachedListAd = null;
        }
        if (cached != null) {
            // Delivering the cached ad counts as a new load of the place, so it lifts an earlier
            // cancel just as load does.
            AdActionManager.getInstance().resumeAd(NEWS_VIEW_LIST_AD);
            HandlerUtils.postEvent(new AdFinishedEvent(NEWS_VIEW_LIST_AD, cached));
        } else {
            load(NEWS_VIEW_LIST_AD, "PRE_NEWSLIST_AD_ID", false);
        }
    }

    /**
     * Loads a news view list ad ahead and keeps it for the next loadAd.
     */
    public void cacheAd() {
        // A cache load posts no event, not even on failure. Its result is kept only if the place
        // is not cancelled when the answer arrives.
        load(NEWS_VIEW_LIST_AD, "PRE_NEWSLIST_AD_ID", true);
    }

    /**
     * Loads the recommend screen's ad (4097) ahead; getRecommendAdModule gives it afterwards.
     */
    public void requestData() {
        load(RECOMMEND_AD, "PRE_RECOMMENDLIST_AD_ID", false);
    }

    /**
     * @return the last ad loaded by requestData, or null
     */
    public synchronized AdModuleInfoBean getRecommendAdModule() {
        return mRecommendAdModule;
    }

    /**
     * Drops the ads held for later.
     */
    public synchronized void release() {
        mCachedListAd = null;
        mRecommendAdModule = null;
    }

    private void load(int adModuleId, String adIdKey, boolean cache) {
        // The cancel is per place, not per load: this lifts it for every load of the place still
        // pending, a cache load included.
        AdActionManager.getInstance().resumeAd(adModuleId);
        Context context = NewsSDK.getContext();
        // Without a context the id reads as 0, and the place fails like one with no configured id.
        int virtualModuleId = context == null ? 0 : SharedPrefs.getInstance().getPrefs("sp_go_config").getInt(adIdKey, 0);
        if (virtualModuleId <= 0) {
            Logger.debug("no ad id for ad " + adModuleId);
            // Cache loads fail silently; only a load the caller waits on posts AdFailedEvent.
            if (!cache) {
                HandlerUtils.postEvent(new AdFailedEvent(adModuleId));
            }
            return;
        }
        // The listener keeps the place and the cache flag, because the SDK's answer carries
        // neither.
        AdSdkApi.loadAdBean(new AdSdkParamsBuilder.Builder(context, virtualModuleId,
                String.valueOf(virtualModuleId), new LoadListener(adModuleId, cache))
                .returnAdCount(1)
                .build());
    }

    /**
     * Only the recommend ad is kept for getRecommendAdModule; the other places are handed out
     * through events alone.
     */
    private synchronized void onLoaded(int adModuleId, AdModuleInfoBean adModuleInfoBean) {
        if (adModuleId == RECOMMEND_AD) {
            mRecommendAdModule = adModuleInfoBean;
        }
    }

    private synchronized void onCached(AdModuleInfoBean adModuleInfoBean) {
        mCachedListAd = adModuleInfoBean;
    }

    /**
     * Turns the SDK's answer for one place into events. The answer of a cancelled place is
     * dropped; an ad loaded for the cache is only kept.
     */
    private class LoadListener implements AdSdkManager.ILoadAdvertDataListener {

        private final int mAdModuleId;
        private final boolean mCache;

        LoadListener(int adModuleId, boolean cache) {
            mAdModuleId = adModuleId;
            mCache = cache;
        }

        @Override
        public void onAdInfoFinish(boolean isCache, AdModuleInfoBean adModuleInfoBean) {
            // The cancel is checked when the answer arrives, not when the load started.
            if (AdActionManager.getInstance().isCancelled(mAdModuleId)) {
                return;
            }
            if (mCache) {
                onCached(adModuleInfoBean);
            } else {
                onLoaded(mAdModuleId, adModuleInfoBean);
                HandlerUtils.postEvent(new AdFinishedEvent(mAdModuleId, adModuleInfoBean));
            }
        }

        @Override
        public void onAdFail(int statusCode) {
            Logger.debug("ad " + mAdModuleId + " failed: " + statusCode);
            if (!mCache && !AdActionManager.getInstance().isCancelled(mAdModuleId)) {
                HandlerUtils.postEvent(new AdFailedEvent(mAdModuleId));
            }
        }

        @Override
        public void onAdClicked(Object ad) {
            HandlerUtils.postEvent(new AdClickedEvent(mAdModuleId));
        }

        @Override
        public void onAdImageFinish(AdModuleInfoBean adModuleInfoBean) {
        }

        @Override
        public void onAdShowed(Object ad) {
        }

        @Override
        public void onAdClosed(Object ad) {
        }
    }

    /**
     * Shows an ad of the SDK's own (offline) ads in the ad layout (ad_title, ad_content, ad_banner,
     * ad_icon; views the layout lacks are skipped), reports its show, and opens it on a click
     * before calling the listener.
     */
    public static void showAdInfo(final AdInfoBean adInfo, View adView, final View.OnClickListener listener) {
        final Context context = adView.getContext();
        setText(adView, AppResources.IdRes.ad_title, StringUtils.cleanText(adInfo.getBannerTitle()));
        setText(adView, AppResources.IdRes.ad_content, adInfo.getBannerDescribe());
        loadImage(adView, AppResources.IdRes.ad_banner, adInfo.getBanner());
        loadImage(adView, AppResources.IdRes.ad_icon, adInfo.getIcon());
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SDK opens the ad first; the caller's listener runs after it, and a null
                // listener is skipped.
                AdSdkApi.clickAdvertWithToast(context, adInfo, "", "", false);
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        // The show is reported on every call, at bind time.
        AdSdkApi.showAdvert(context, adInfo, "", "");
    }

    /**
     * Fills the ad layout inflated inside the Google ad view and registers its views as the ad's
     * assets.
     */
    public static void bindAd(NativeContentAd ad, NativeContentAdView adView, View.OnClickListener listener) {
        View title = setText(adView, AppResources.IdRes.ad_title, ad.getHeadline());
        View body = setText(adView, AppResources.IdRes.ad_content, ad.getBody());
        View action = setText(adView, AppResources.IdRes.ad_action, ad.getCallToAction());
        View banner = loadImage(adView, AppResources.IdRes.ad_banner, firstImageUrl(ad.getImages()));
        View logo = loadImage(adView, AppResources.IdRes.ad_icon, imageUrl(ad.getLogo()));
        // An asset view is registered as found, null included when the layout lacks its id.
        adView.setHeadlineView(title);
        adView.setBodyView(body);
        adView.setCallToActionView(action);
        adView.setImageView(banner);
        adView.setLogoView(logo);
        // setNativeAd comes after the asset views are set, so that the Google view registers them
        // with this ad.
        adView.setNativeAd(ad);
        if (listener != null) {
            adView.setOnClickListener(listener);
        }
    }

    /**
     * As for a content ad, with the app icon in ad_icon.
     */
    public static void bindAd(NativeAppInstallAd ad, NativeAppInstallAdView adView, View.OnClickListener listener) {
        View title = setText(adView, AppResources.IdRes.ad_title, ad.getHeadline());
        View body = setText(adView, AppResources.IdRes.ad_content, ad.getBody());
        View action = setText(adView, AppResources.IdRes.ad_action, ad.getCallToAction());
        View banner = loadImage(adView, AppResources.IdRes.ad_banner, firstImageUrl(ad.getImages()));
        View icon = loadImage(adView, AppResources.IdRes.ad_icon, imageUrl(ad.getIcon()));
        adView.setHeadlineView(title);
        adView.setBodyView(body);
        adView.setCallToActionView(action);
        adView.setImageView(banner);
        adView.setIconView(icon);
        adView.setNativeAd(ad);
        if (listener != null) {
            adView.setOnClickListener(listener);
        }
    }

    /**
     * @return the MoPub native ad rendered into the view its renderer makes
     */
    public static View bindAd(Context context, com.mopub.nativeads.NativeAd ad) {
        // Create, render, then prepare: prepare hooks MoPub's impression and click tracking to the
        // rendered view.
        View adView = ad.createAdView(context, null);
        ad.renderAdView(adView);
        ad.prepare(adView);
        return adView;
    }

    private static String firstImageUrl(List<NativeAd.Image> images) {
        // Only the first image is shown. A null or empty list gives null, and loadImage then
        // leaves the view unchanged.
        return images == null || images.isEmpty() ? null : imageUrl(images.get(0));
    }

    private static String imageUrl(NativeAd.Image image) {
        return image == null || image.getUri() == null ? null : image.getUri().toString();
    }

    private static View setText(View adView, int id, CharSequence text) {
        View view = adView.findViewById(id);
        // A view of another type, or one missing from the layout, is skipped but still returned as
        // found.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return view;
    }

    private static View loadImage(View adView, int id, String url) {
        View view = adView.findViewById(id);
        // A null or empty url keeps whatever image the view already shows.
        if (view instanceof ImageView && !StringUtils.isEmpty(url)) {
            ImageLoader.with(adView.getContext()).load(url).into((ImageView) view);
        }
        return view;
    }
}
