/*
 * Wraps one loaded ad module with its load time and slot position, and answers questions about it:
 * how old it is, which network and format sits in it, and where its title, banner and icon images
 * come from. Almost every query starts from the module's first SDK ad object or its first offline
 * AdInfoBean, and picks a branch by checking that object's type. Callers load bitmaps through
 * setBannerBitmap and setIconBitmap and then check isPicComplete before display. recordShow,
 * recordClick, showInterstitial and registerView report impressions and clicks back through
 * AdSdkApi. destroyMoPubView and releaseView free MoPub banner views.
 */
package com.evrotia.darlingclock.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd.Image;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdInfoBean;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.NativeAd;

import java.util.List;

public class AdCacheItem {

    /**
     * Source of every lookup in this class; most methods check it for null, but getOfflineAdInfo
     * and getSdkAdObject read it directly.
     */
    private AdModuleInfoBean adModuleInfo;

    /**
     * Filled in from outside after the images load; isPicComplete needs both of these for ads that
     * do not render as their own views.
     */
    private Bitmap bannerBitmap;
    private Bitmap iconBitmap;
    /**
     * -1 marks "never loaded", and isExpired treats it as expired whatever the window.
     */
    private long loadTime = -1;
    private long lastShowTime = -1;
    /**
     * One-shot latch for recordShow, so only the first call on an item reports a show.
     */
    private boolean canShow = true;

    /**
     * Written only by setRendered.
     */
    private boolean clickable = false;
    /**
     * Kept by registerView, which also hands this view to the Facebook native ad.
     */
    private View adView;
    private int adPosition;

    /**
     * loadTime is in the same milliseconds as System.currentTimeMillis, because isExpired
     * subtracts it from that clock.
     */
    public AdCacheItem(AdModuleInfoBean info, long loadTime, int adPosition) {
        this.adModuleInfo = info;
        this.loadTime = loadTime;
        this.adPosition = adPosition;
    }

    /**
     * Counts the item as expired when it was never loaded, when it is older than invalidTime
     * milliseconds, or when the clock reads earlier than loadTime. For example, with loadTime
     * 1,000 and now 3,601,001, the interval is 3,600,001, which is past a 3,600,000 window.
     */
    public boolean isExpired(long invalidTime) {
        long currentTime = System.currentTimeMillis();
        long interval = currentTime - this.loadTime;
        // The negative check also covers a device clock moved backwards after loading.
        boolean result = loadTime == -1 || interval > invalidTime || interval < 0;
        return result;
    }

    /**
     * Picks the age window by network and returns isExpired for it. Facebook and MoPub get one
     * hour (3,600,000 ms), AdMob gets two hours (7,200,000 ms), and anything else, including
     * offline ads, gets twelve hours (43,200,000 ms).
     */
    public boolean isValid() {
        // The base window is one hour in milliseconds.
        long time = 1000 * 60 * 60;
        if (!isFaceBookAd()) {
            if (isAdMobAd()) {
                time *= 2;
            } else if (!isMoPubAd()) {
                time *= 12;
            }
        }
        boolean isExpired = isExpired(time);
        com.evrotia.darlingclock.Utils.LogUtils2
                .log(getAdPosition(), "the invalid time is " + time + " this is invalid " + isExpired);
        return isExpired;
    }

    public int getAdPosition() {
        return adPosition;
    }

    public void setBannerBitmap(Bitmap bitmap) {
        bannerBitmap = bitmap;
    }

    public void setIconBitmap(Bitmap bitmap) {
        iconBitmap = bitmap;
    }

    /**
     * MoPub banners, MoPub natives and Google AdViews draw their own content, so they count as
     * complete at once. Every other kind needs both bitmaps set.
     */
    public boolean isPicComplete() {
        if (adModuleInfo != null) {
            Object adObject = getSdkAdObject(adModuleInfo);
            if (adObject != null && (adObject instanceof MoPubView || adObject instanceof NativeAd
                    || adObject instanceof AdView)) {
                return true;
            }
        }
        com.evrotia.darlingclock.Utils.LogUtils2.logDebug(getAdPosition(),
                "pic isComplete: banner " + bannerBitmap + " icon " + iconBitmap);
        // The null checks follow setBannerBitmap and setIconBitmap, so reloading an image with
        // null makes the item incomplete again.
        boolean isComplete = bannerBitmap != null && iconBitmap != null;
        return isComplete;
    }

    public Bitmap getBannerBitmap() {
        return bannerBitmap;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    /**
     * Returns an empty string when the module or its SDK object is missing. Otherwise the title
     * comes from the first ad object read as a Facebook native ad.
     */
    public String getTitle() {
        String title = "";
        if (adModuleInfo != null) {
            com.facebook.ads.NativeAd FBNativeAd = (com.facebook.ads.NativeAd) AdObjectHelper.getAdObject(adModuleInfo);
            if (FBNativeAd != null) {
                title = FBNativeAd.getAdTitle();
            }
        }
        return title;
    }

    /**
     * For native ads, tries Facebook's cover image first, then the first image of an AdMob content
     * or app-install ad. A native ad with none of these gives an empty string. Non-native ads use
     * the offline bean's banner, which may be null.
     */
    public String getBannerUrl() {
        String banner = "";
        if (adModuleInfo != null) {
            if (isNativeAd()) {
                com.facebook.ads.NativeAd FBNativeAd = getFbNativeAd();
                if (FBNativeAd != null) {
                    return FBNativeAd.getAdCoverImage().getUrl();
                }
                // Content ads are checked before app-install ads, and getAdMobContentAd and
                // getAdMobInstallAd are exclusive, so at most one image list is read.
                NativeContentAd AdMobContentAd = getAdMobContentAd();
                List<Image> AdMobImage = null;
                if (AdMobContentAd != null) {
                    AdMobImage = AdMobContentAd.getImages();
                } else {
                    NativeAppInstallAd AdMobInstallAd = getAdMobInstallAd();
                    if (AdMobInstallAd != null) {
                        AdMobImage = AdMobInstallAd.getImages();
                    }
                }
                // Only the first image is used. An empty list falls through to the empty default.
                if (AdMobImage != null && !AdMobImage.isEmpty()) {
                    return AdMobImage.get(0).getUri().toString();
                }
            } else {
                // Non-native modules, such as offline ones, take the banner text straight from the
                // first AdInfoBean.
                AdInfoBean bean = getOfflineAdInfo();
                if (bean != null) {
                    banner = bean.getBanner();
                }
            }
        }
        return banner;
    }

    /**
     * Follows the same order as getBannerUrl, but reads Facebook's ad icon, the content ad's logo
     * or the app-install ad's icon. Non-native ads use the offline bean's icon.
     */
    public String getIconUrl() {
        String icon = "";
        if (adModuleInfo != null) {
            if (isNativeAd()) {
                com.facebook.ads.NativeAd FBNativeAd = getFbNativeAd();
                if (FBNativeAd != null) {
                    return FBNativeAd.getAdIcon().getUrl();
                }
                // Content ads expose a logo rather than an icon, so the two AdMob formats read
                // different fields.
                NativeContentAd AdMobContentAd = getAdMobContentAd();
                Image AdMobImage = null;
                if (AdMobContentAd != null) {
                    AdMobImage = AdMobContentAd.getLogo();
                } else {
                    NativeAppInstallAd AdMobInstallAd = getAdMobInstallAd();
                    if (AdMobInstallAd != null) {
                        AdMobImage = AdMobInstallAd.getIcon();
                    }
                }
                if (AdMobImage != null) {
                    return AdMobImage.getUri().toString();
                }
            } else {
                AdInfoBean bean = getOfflineAdInfo();
                if (bean != null) {
                    icon = bean.getIcon();
                }
            }
        }
        return icon;
    }

    /**
     * Returns the MoPub native ad only when isNativeAd holds and the first SDK object is a MoPub
     * NativeAd. Otherwise it returns null.
     */
    public NativeAd getMoPubNativeAd() {
        if (adModuleInfo != null && isNativeAd()) {
            Object adObject = getSdkAdObject(adModuleInfo);
            if (adObject instanceof NativeAd) {
                NativeAd MoPubNativeAd = (NativeAd) adObject;
                return MoPubNativeAd;
            }
        }
        return null;
    }

    /**
     * Unlike getMoPubNativeAd, this checks only the object type and does not require isNativeAd,
     * so the two can disagree when the online type is not native.
     */
    public boolean isMoPubNative() {
        boolean isMoPubNative = false;
        if (adModuleInfo != null) {
            Object adObject = getSdkAdObject(adModuleInfo);
            if (adObject != null && adObject instanceof NativeAd) {
                isMoPubNative = true;
            }
        }
        return isMoPubNative;
    }

    /**
     * Requires isNativeAd and a Facebook NativeAd as the first SDK object. Otherwise it returns
     * null.
     */
    public com.facebook.ads.NativeAd getFbNativeAd() {
        if (adModuleInfo != null && isNativeAd()) {
            Object adObject = getSdkAdObject(adModuleInfo);
            if (adObject instanceof com.facebook.ads.NativeAd) {
                com.facebook.ads.NativeAd FBNativeAd = (com.facebook.ads.NativeAd) adObject;
                return FBNativeAd;
            }
        }
        return null;
    }

    /**
     * Narrows getAdMobNativeAd to the content-ad format, so it returns null for app-install ads.
     */
    public NativeContentAd getAdMobContentAd() {
        com.google.android.gms.ads.formats.NativeAd NativeAd = getAdMobNativeAd();
        if (NativeAd != null && NativeAd instanceof NativeContentAd) {
            NativeContentAd AdMobContentAd = (NativeContentAd) NativeAd;
            return AdMobContentAd;
        }
        return null;
    }

    public NativeAppInstallAd getAdMobInstallAd() {
        com.google.android.gms.ads.formats.NativeAd NativeAd = getAdMobNativeAd();
        if (NativeAd != null && NativeAd instanceof NativeAppInstallAd) {
            NativeAppInstallAd AdMobModelAd = (NativeAppInstallAd) NativeAd;
            return AdMobModelAd;
        }
        return null;
    }

    /**
     * Accepts only the two AdMob native formats, content and app-install, and only on a native
     * online type.
     */
    public com.google.android.gms.ads.formats.NativeAd getAdMobNativeAd() {
        if (adModuleInfo != null && isNativeAd()) {
            Object adObject = getSdkAdObject(adModuleInfo);
            if (adObject instanceof NativeContentAd || adObject instanceof NativeAppInstallAd) {
                com.google.android.gms.ads.formats.NativeAd AdMobNativeAd = (com.google.android.gms.ads.formats.NativeAd) adObject;
                return AdMobNativeAd;
            }
        }
        return null;
    }

    /**
     * Reads only the first wrapper's ad object. It returns null when the source info is missing or
     * the list is empty, and it expects moduleInfo to be non-null.
     */
    public Object getSdkAdObject(AdModuleInfoBean moduleInfo) {
        Object SdkAdObject = null;
        SdkAdSourceAdInfoBean sdkAdSourceAdInfo = moduleInfo.getSdkAdSourceAdInfoBean();
        if (sdkAdSourceAdInfo != null) {
            List<SdkAdSourceAdWrapper> adViewList = sdkAdSourceAdInfo.getAdViewList();
            if (adViewList != null && !adViewList.isEmpty()) {
                SdkAdSourceAdWrapper SdkAdInfo = adViewList.get(0);
                SdkAdObject = SdkAdInfo.getAdObject();
            }
        }
        return SdkAdObject;
    }

    public AdModuleInfoBean getAdModuleInfo() {
        return adModuleInfo;
    }

    /**
     * Builds a debug description. Ad type 2 is the SDK case, and its online type chooses banner,
     * full screen or native. Other ad types describe the first offline bean.
     */
    @Override
    public String toString() {
        String result = "";
        if (adModuleInfo == null) {
            return "error AdModuleInfoBean is null";
        } else if (adModuleInfo.getAdType() == 2) {
            BaseModuleDataItemBean moduleDataItemBean = adModuleInfo.getModuleDataItemBean();
            if (moduleDataItemBean == null) {
                result = "AD is AD_TYPE_SDK but moduleData is null";
            } else {
                int advType = moduleDataItemBean.getOnlineAdvType();
                // Online type 1 is banner, 2 is full screen and 3 is native, which matches
                // isFullScreenAd and isNativeAd.
                switch (advType) {
                    case 1:
                        result = "ad is banner";
                        break;
                    case 2:
                        result = "ad is full screen" + getSdkAdObject(adModuleInfo);
                        break;
                    // Native ads are probed in the order Facebook, AdMob content, AdMob
                    // app-install, then MoPub, and the first match wins.
                    case 3:
                        com.facebook.ads.NativeAd FBNativeAd = getFbNativeAd();
                        if (FBNativeAd != null) {
                            result = "ad is fb native " + FBNativeAd.getAdTitle() + " " + FBNativeAd.getAdBody();
                            break;
                        }
                        NativeContentAd AdMobContentAd = getAdMobContentAd();
                        if (AdMobContentAd != null) {
                            result = "ad is admob native content ad. Headline " + AdMobContentAd.getHeadline() + " body "
                                    + AdMobContentAd.getBody() + " CallToAction " + AdMobContentAd.getCallToAction();
                            break;
                        }
                        NativeAppInstallAd AdMobInstallAd = getAdMobInstallAd();
                        if (AdMobInstallAd != null) {
                            result = "ad is admob native content ad. headline" + AdMobInstallAd.getHeadline()
                                    + " body "
                                    + AdMobInstallAd.getBody() + " CallToAction " + AdMobInstallAd.getCallToAction()
                                    + " Price " + AdMobInstallAd.getPrice() + " Store " + AdMobInstallAd.getStore();
                            break;
                        }
                        NativeAd MoPubNativeAd = getMoPubNativeAd();
                        if (MoPubNativeAd != null) {
                            result = "ad is mopub native ad";
                        } else {
                            result = "ad is native but type error";
                        }
                        break;
                    default:
                        result = "unknown ad show type";
                        break;
                }
            }
        } else {
            // Non-SDK modules without an offline bean fall through to this generic label.
            AdInfoBean bean = getOfflineAdInfo();
            if (bean != null) {
                result = "Ad is offline icon " + bean.getIcon() + " banner " + bean.getBanner() + " title "
                        + bean.getDetail();
            } else {
                result = "AD is OnLineApi Or OffLineAds";
            }
        }
        return result;
    }

    /**
     * Reports the impression at most once per item, because canShow is cleared before reporting.
     * Offline ads go through showAdvert and SDK ads through sdkAdShowStatistic with the location
     * as a string. Either way, AdManager2 is then asked to refresh config for that location.
     */
    public void recordShow(int location, Context context) {
        if (canShow && adModuleInfo != null) {
            canShow = false;
            // The first offline AdInfoBean decides the path, and an SDK wrapper is used only when
            // no offline bean exists.
            if (getOfflineAdInfo() != null) {
                AdSdkApi.showAdvert(context, getOfflineAdInfo(), "", null);
            } else {
                SdkAdSourceAdWrapper adWrapper = AdObjectHelper.getFirstAdWrapper(adModuleInfo);
                // Without a first wrapper, no SDK statistic is sent, but the config refresh below
                // still runs.
                if (adWrapper != null) {
                    AdSdkApi.sdkAdShowStatistic(context,
                            adModuleInfo.getModuleDataItemBean(), adWrapper, String.valueOf(location));
                }
                com.evrotia.darlingclock.Utils.LogUtils2.log(getAdPosition(),
                        "sdkAdShowStatistic " + this + " " + adModuleInfo.getModuleDataItemBean() + " wrapper\uff1a"
                                + adWrapper);
            }
            AdManager2.getInstance().refreshConfig(location);
        }
    }

    /**
     * Unlike recordShow, there is no latch here, so each call sends another click statistic when a
     * first wrapper exists.
     */
    public void recordClick(int location, Context context) {
        if (adModuleInfo != null) {
            if (AdObjectHelper.getFirstAdWrapper(adModuleInfo) != null) {
                AdSdkApi.sdkAdClickStatistic(context,
                        adModuleInfo.getModuleDataItemBean(),
                        AdObjectHelper.getFirstAdWrapper(adModuleInfo), String.valueOf(location));
            }
            com.evrotia.darlingclock.Utils.LogUtils2.log(getAdPosition(),
                    "sdkAdClickStatistic " + this + " " + adModuleInfo.getModuleDataItemBean() + " wrapper\uff1a"
                            + AdObjectHelper.getFirstAdWrapper(adModuleInfo));
        }
    }

    /**
     * Only Facebook native ads are registered. For other kinds, the view is neither stored nor
     * registered.
     */
    public void registerView(View view) {
        com.facebook.ads.NativeAd FBNativeAd = getFbNativeAd();
        if (FBNativeAd != null) {
            adView = view;
            FBNativeAd.registerViewForInteraction(adView);
        }
    }

    /**
     * Stores the rendered flag in clickable.
     */
    public void setRendered(boolean rendered) {
        this.clickable = rendered;
    }

    /**
     * Only offline beans have a banner title. A null title, or no bean, gives an empty string.
     */
    public String getBannerTitle() {
        String title = "";
        AdInfoBean bean = getOfflineAdInfo();
        if (bean != null) {
            title = bean.getBannerTitle();
            if (title == null) {
                title = "";
            }
        }
        return title;
    }

    /**
     * Prefers the bean's recommend message, falls back to its banner description, and ends with an
     * empty string when both are null.
     */
    public String getDescription() {
        String title = "";
        AdInfoBean bean = getOfflineAdInfo();
        if (bean != null) {
            title = bean.getRemdMsg();
            if (title == null) {
                title = bean.getBannerDescribe();
            }
            if (title == null) {
                title = "";
            }

        }
        return title;
    }

    /**
     * Takes the first entry of the list, or null when it is empty, and requires adModuleInfo to
     * be non-null.
     */
    public AdInfoBean getOfflineAdInfo() {
        AdInfoBean bean = null;
        if (adModuleInfo.getAdInfoList() != null && !adModuleInfo.getAdInfoList().isEmpty()) {
            com.evrotia.darlingclock.Utils.LogUtils2.logDebug("vmId:3700",
                    "getOfflineAds: " + String.valueOf(adModuleInfo.getAdInfoList().get(0)));
            bean = (AdInfoBean) adModuleInfo.getAdInfoList().get(0);
        }
        return bean;
    }

    /**
     * True only for SDK modules (type 2) whose online type is 3. It reads getModuleDataItemBean
     * without a null check.
     */
    public boolean isNativeAd() {
        return adModuleInfo != null && adModuleInfo.getAdType() == 2
                && adModuleInfo.getModuleDataItemBean().getOnlineAdvType() == 3;
    }

    /**
     * Network checks apply only to SDK modules, so offline ads are never Facebook, AdMob or MoPub
     * here. That is why isValid gives them the twelve-hour window.
     */
    public boolean isFaceBookAd() {
        boolean isFaceBookAd = false;
        if (adModuleInfo != null && adModuleInfo.getAdType() == 2) {
            isFaceBookAd = AdModuleInfoBean.isFaceBookAd(adModuleInfo.getModuleDataItemBean());
        }
        return isFaceBookAd;
    }

    public boolean isAdMobAd() {
        boolean isAdMobAd = false;
        if (adModuleInfo != null && adModuleInfo.getAdType() == 2) {
            isAdMobAd = AdModuleInfoBean.isAdMobAd(adModuleInfo.getModuleDataItemBean());
        }
        return isAdMobAd;
    }

    public boolean isMoPubAd() {
        boolean isMoPubAd = false;
        if (adModuleInfo != null && adModuleInfo.getAdType() == 2) {
            isMoPubAd = AdModuleInfoBean.isMoPubAd(adModuleInfo.getModuleDataItemBean());
        }
        return isMoPubAd;
    }

    /**
     * True when the first SDK object is a Google AdView banner. The ad type must also be 2.
     */
    public boolean isAdViewAd() {
        boolean isFaceBookAd = false;
        if (adModuleInfo != null && adModuleInfo.getAdType() == 2) {
            Object adObject = getSdkAdObject(adModuleInfo);
            if (adObject != null && adObject instanceof AdView) {
                isFaceBookAd = true;
            }
        }
        return isFaceBookAd;
    }

    /**
     * Checks the object type alone, with no ad-type condition.
     */
    public boolean isMoPubViewAd() {
        boolean isMoPubViewAd = false;
        if (adModuleInfo != null) {
            Object adObject = getSdkAdObject(adModuleInfo);
            if (adObject != null && adObject instanceof MoPubView) {
                isMoPubViewAd = true;
            }
        }
        return isMoPubViewAd;
    }

    /**
     * Online type 2 is the full-screen case that showInterstitial handles.
     */
    public boolean isFullScreenAd() {
        return adModuleInfo != null && adModuleInfo.getAdType() == 2
                && adModuleInfo.getModuleDataItemBean().getOnlineAdvType() == 2;
    }

    /**
     * With goToShow false, this only reports whether the first SDK object is a supported
     * interstitial type: Facebook, AdMob or MoPub. With goToShow true, it also shows the ad,
     * records the show at adPosition, and attaches a listener that records clicks. MobileCore
     * modules, missing objects and unknown types return false.
     */
    public boolean showInterstitial(boolean goToShow) {
        boolean success = false;
        Context context = DarlingAlarmApp.getInstance().getApplicationContext();
        if (adModuleInfo != null && context != null) {
            // MobileCore modules are refused before any ad object is read.
            if (AdModuleInfoBean.isMobileCoreAd(adModuleInfo.getModuleDataItemBean())) {
                success = false;
            } else {
                SdkAdSourceAdInfoBean sdkAdSourceAdInfo = adModuleInfo.getSdkAdSourceAdInfoBean();
                if (sdkAdSourceAdInfo != null) {
                    List<SdkAdSourceAdWrapper> adViewList = sdkAdSourceAdInfo.getAdViewList();
                    if (adViewList != null && !adViewList.isEmpty()) {
                        // As elsewhere, only the first wrapper's ad object is considered.
                        SdkAdSourceAdWrapper adWrapper = adViewList.get(0);
                        Object adObject = adWrapper.getAdObject();
                        if (adObject != null) {
                            if (adObject instanceof InterstitialAd) {
                                InterstitialAd fbInterstitialAd = (InterstitialAd) adObject;
                                // The Facebook listener reports only onAdClicked, and every other
                                // callback is empty.
                                if (goToShow) {
                                    fbInterstitialAd.show();
                                    recordShow(adPosition, context);

                                    fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                                        @Override
                                        public void onInterstitialDisplayed(Ad ad) {

                                        }

                                        @Override
                                        public void onInterstitialDismissed(Ad ad) {

                                        }

                                        @Override
                                        public void onError(Ad ad, AdError adError) {

                                        }

                                        @Override
                                        public void onAdLoaded(Ad ad) {

                                        }

                                        @Override
                                        public void onAdClicked(Ad ad) {
                                            recordClick(getAdPosition(),
                                                    DarlingAlarmApp.getInstance().getApplicationContext());
                                        }

                                        @Override
                                        public void onLoggingImpression(Ad ad) {

                                        }
                                    });
                                }
                                // True means a supported interstitial was found, whether or not it
                                // was shown.
                                success = true;
                            } else if (adObject instanceof com.google.android.gms.ads.InterstitialAd) {
                                com.google.android.gms.ads.InterstitialAd adMobInterstitialAd = (com.google.android.gms.ads.InterstitialAd) adObject;
                                if (goToShow) {
                                    adMobInterstitialAd.show();
                                    recordShow(adPosition, context);

                                    // Leaving the app from the shown interstitial counts as a click.
                                    AdListener admobAdListener = new AdListener() {
                                        @Override
                                        public void onAdLeftApplication() {
                                            super.onAdLeftApplication();
                                            recordClick(getAdPosition(),
                                                    DarlingAlarmApp.getInstance().getApplicationContext());
                                        }

                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                        }

                                        @Override
                                        public void onAdFailedToLoad(int errorCode) {
                                            super.onAdFailedToLoad(errorCode);
                                        }

                                        @Override
                                        public void onAdOpened() {
                                            super.onAdOpened();
                                        }

                                        @Override
                                        public void onAdLoaded() {
                                            super.onAdLoaded();
                                        }

                                    };
                                    adMobInterstitialAd.setAdListener(admobAdListener);
                                }
                                // For AdMob, a click is counted through onAdLeftApplication rather
                                // than a click callback.
                                success = true;
                            } else if (adObject instanceof MoPubInterstitial) {
                                MoPubInterstitial mopubInterstitial = (MoPubInterstitial) adObject;
                                if (goToShow) {
                                    mopubInterstitial.show();
                                    recordShow(adPosition, context);

                                    // Of the MoPub callbacks, only onInterstitialClicked records
                                    // anything.
                                    mopubInterstitial.setInterstitialAdListener(
                                            new MoPubInterstitial.InterstitialAdListener() {
                                                @Override
                                                public void onInterstitialLoaded(
                                                        MoPubInterstitial interstitial) {

                                                }

                                                @Override
                                                public void onInterstitialFailed(
                                                        MoPubInterstitial interstitial,
                                                        MoPubErrorCode errorCode) {

                                                }

                                                @Override
                                                public void onInterstitialDismissed(
                                                        MoPubInterstitial interstitial) {

                                                }

                                                @Override
                                                public void onInterstitialShown(
                                                        MoPubInterstitial interstitial) {

                                                }

                                                @Override
                                                public void onInterstitialClicked(
                                                        MoPubInterstitial interstitial) {
                                                    recordClick(getAdPosition(),
                                                            DarlingAlarmApp.getInstance().getApplicationContext());
                                                }
                                            });

                                }
                                success = true;
                            } else {
                                // An ad object of any other type, such as a banner or native ad,
                                // cannot be shown as an interstitial.
                                success = false;
                            }
                        }
                    }
                }
            }
        }
        return success;
    }

    /**
     * Destroys the MoPub banner held as the first SDK object. Its listener is cleared first, and
     * it is detached from any parent by removing every child of that parent, not just the banner.
     * Other ad types are left alone.
     */
    public void destroyMoPubView() {
        Object adObject = getSdkAdObject(adModuleInfo);
        if (adObject != null && adObject instanceof MoPubView) {
            MoPubView bannerAd = (MoPubView) adObject;
            bannerAd.setBannerAdListener(null);
            // The parent is cast to ViewGroup, so it must be one whenever it is non-null.
            if (bannerAd.getParent() != null) {
                ((ViewGroup) bannerAd.getParent()).removeAllViews();
            }
            bannerAd.destroy();
        }
    }

    /**
     * Detaches the given banner and clears its listener without destroying it, so the same
     * MoPubView can be attached elsewhere later. A null argument does nothing.
     */
    public static void releaseView(MoPubView mopubView) {
        if (mopubView != null) {
            mopubView.setBannerAdListener(null);
            if (mopubView.getParent() != null) {
                ((ViewGroup) mopubView.getParent()).removeAllViews();
            }
        }
    }

}
