package com.evrotia.darlingclock.View.ad;

import android.content.Context;
import android.util.AttributeSet;

import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.evrotia.darlingclock.ad.AdObjectHelper;
import com.evrotia.goclockex.R;
import com.mopub.mobileads.MoPubInterstitial;

/**
 * The full-screen ad shown when a theme is applied: a native ad is laid out over the page, an
 * interstitial is shown by its ad network through showInterstitial.
 */
public class ThemeApplyFullscreenAdView extends AdBaseView {

    public ThemeApplyFullscreenAdView(Context context) {
        super(context);
    }

    public ThemeApplyFullscreenAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_theme_apply_fullscreen_ad;
    }

    /**
     * Whether the bound ad is an interstitial (Facebook, AdMob or MoPub).
     */
    public boolean isFullScreenAd() {
        // An interstitial is not a native ad, so bindAd leaves this view hidden with AD_TYPE_NONE;
        // the caller asks here and then calls showInterstitial.
        Object ad = getAdObject();
        return ad instanceof com.facebook.ads.InterstitialAd
                || ad instanceof com.google.android.gms.ads.InterstitialAd
                || ad instanceof MoPubInterstitial;
    }

    /**
     * Shows the bound interstitial; any other ad is left as it is.
     */
    public void showInterstitial() {
        Object ad = getAdObject();
        // Nothing here reports the show; reportAdShow is separate.
        if (ad instanceof com.facebook.ads.InterstitialAd) {
            ((com.facebook.ads.InterstitialAd) ad).show();
        } else if (ad instanceof com.google.android.gms.ads.InterstitialAd) {
            ((com.google.android.gms.ads.InterstitialAd) ad).show();
        } else if (ad instanceof MoPubInterstitial) {
            ((MoPubInterstitial) ad).show();
        }
    }

    /**
     * Looked up again on each call instead of stored, so it always follows the module bound last.
     */
    private Object getAdObject() {
        if (getAdModuleInfoBean() == null) {
            return null;
        }
        SdkAdSourceAdWrapper wrapper = AdObjectHelper.getFirstAdWrapper(getAdModuleInfoBean());
        return wrapper != null ? wrapper.getAdObject() : null;
    }
}
