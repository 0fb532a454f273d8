package com.evrotia.darlingclock.View.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.evrotia.darlingclock.ad.AdObjectHelper;
import com.evrotia.goclockex.R;
import com.facebook.ads.NativeAd;

import java.util.List;

/**
 * A theme-shop ad view: shows the native ad of a loaded ad module, a Facebook native ad in the
 * subclass's layout or a MoPub native ad in the layout MoPub renders. It stays hidden until an
 * ad it can show is bound. Clicks reach the ad SDK, which reports them through AdModuleManager.
 */
public abstract class AdBaseView extends FrameLayout {

    public static final int AD_TYPE_NONE = 0;

    public static final int AD_TYPE_FACEBOOK = 1;

    public static final int AD_TYPE_MOPUB = 8;

    private AdModuleInfoBean adModuleInfoBean;

    private int entrance;

    private int adType = AD_TYPE_NONE;

    private boolean uploadStatisticsAutomatically = true;

    private boolean showReported;

    private List<NativeAd> fbDilutionAds;

    public AdBaseView(Context context) {
        this(context, null);
    }

    public AdBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hidden from the start, so an unbound view takes no room.
        setVisibility(View.GONE);
    }

    /**
     * The layout a Facebook native ad is shown in; its views are found by the ids ad_icon,
     * ad_title, ad_content, ad_image, ad_choice and ad_enter, each optional.
     */
    protected abstract int getLayoutId();

    /**
     * The entrance the bound ad was loaded for.
     */
    protected int getEntrance() {
        return entrance;
    }

    /**
     * Shows the module's first ad. A module with no ad this view can show leaves the view empty
     * and hidden. With automatic statistics on, the show is reported at once.
     */
    public void bindAd(AdModuleInfoBean adModuleInfoBean, int entrance) {
        this.adModuleInfoBean = adModuleInfoBean;
        // Set before the ad is inflated, because a subclass may choose its layout by entrance.
        this.entrance = entrance;
        // Each bind may report its own show once.
        showReported = false;
        // Cleared first, so a module with nothing this view can show leaves no earlier ad behind.
        removeAllViews();
        adType = AD_TYPE_NONE;
        Object ad = null;
        if (adModuleInfoBean != null) {
            SdkAdSourceAdWrapper wrapper = AdObjectHelper.getFirstAdWrapper(adModuleInfoBean);
            ad = wrapper != null ? wrapper.getAdObject() : null;
        }
        if (ad instanceof NativeAd) {
            showFacebookAd((NativeAd) ad);
        } else if (ad instanceof com.mopub.nativeads.NativeAd) {
            com.mopub.nativeads.NativeAd moPubAd = (com.mopub.nativeads.NativeAd) ad;
            // MoPub builds and renders its own view; getLayoutId is never used for it.
            View adView = moPubAd.createAdView(getContext(), this);
            moPubAd.renderAdView(adView);
            moPubAd.prepare(adView);
            addView(adView);
            adType = AD_TYPE_MOPUB;
        }
        setVisibility(adType == AD_TYPE_NONE ? View.GONE : View.VISIBLE);
        // With automatic statistics off, the caller has to call reportAdShow itself.
        if (adType != AD_TYPE_NONE && uploadStatisticsAutomatically) {
            reportAdShow();
        }
    }

    private void showFacebookAd(NativeAd ad) {
        // Clears on its own, because setFbDilutionAds calls it outside bindAd.
        removeAllViews();
        // Not attached here, so the layout params come from this parent; it is added below once
        // filled.
        View adView = LayoutInflater.from(getContext()).inflate(getLayoutId(), this, false);
        TextView title = (TextView) adView.findViewById(R.id.ad_title);
        if (title != null) {
            title.setText(ad.getAdTitle());
        }
        TextView content = (TextView) adView.findViewById(R.id.ad_content);
        if (content != null) {
            content.setText(ad.getAdBody());
        }
        TextView enter = (TextView) adView.findViewById(R.id.ad_enter);
        if (enter != null) {
            enter.setText(ad.getAdCallToAction());
        }
        ImageView icon = (ImageView) adView.findViewById(R.id.ad_icon);
        if (icon != null) {
            NativeAd.downloadAndDisplayImage(ad.getAdIcon(), icon);
        }
        ImageView image = (ImageView) adView.findViewById(R.id.ad_image);
        if (image != null) {
            NativeAd.downloadAndDisplayImage(ad.getAdCoverImage(), image);
        }
        ImageView choice = (ImageView) adView.findViewById(R.id.ad_choice);
        if (choice != null) {
            NativeAd.downloadAndDisplayImage(ad.getAdChoicesIcon(), choice);
        }
        addView(adView);
        // Registered only after every field is filled and the view is added.
        ad.registerViewForInteraction(adView);
        adType = AD_TYPE_FACEBOOK;
    }

    public void setUploadStatisticsAutomatically(boolean automatically) {
        uploadStatisticsAutomatically = automatically;
    }

    /**
     * AD_TYPE_FACEBOOK, AD_TYPE_MOPUB, or AD_TYPE_NONE while nothing is shown.
     */
    public int getAdType() {
        return adType;
    }

    public AdModuleInfoBean getAdModuleInfoBean() {
        return adModuleInfoBean;
    }

    /**
     * Reports the show of the bound ad to the ad SDK, once per bound ad.
     */
    public void reportAdShow() {
        // showReported is set only once a wrapper exists, so a module without one is tried again
        // on each call.
        if (showReported || adModuleInfoBean == null) {
            return;
        }
        SdkAdSourceAdWrapper wrapper = AdObjectHelper.getFirstAdWrapper(adModuleInfoBean);
        if (wrapper != null) {
            // The entrance goes as a decimal string: 12 becomes "12".
            AdSdkApi.sdkAdShowStatistic(getContext().getApplicationContext(),
                    adModuleInfoBean.getModuleDataItemBean(), wrapper, String.valueOf(entrance));
            // The show reported is always that of the module's first ad wrapper, also while a
            // dilution ad is on screen.
            showReported = true;
        }
    }

    /**
     * Facebook ads loaded to dilute this entrance; the first of them takes the view's place and
     * the view is shown.
     */
    public void setFbDilutionAds(List<NativeAd> ads) {
        // A null or empty list keeps what is shown now.
        fbDilutionAds = ads;
        if (hasFbDilutionAds()) {
            // Only the first ad is shown, and adType becomes AD_TYPE_FACEBOOK; no show is reported
            // until showFbDilutionAds.
            showFacebookAd(ads.get(0));
            setVisibility(View.VISIBLE);
        }
    }

    public boolean hasFbDilutionAds() {
        return fbDilutionAds != null && !fbDilutionAds.isEmpty();
    }

    /**
     * Shows the dilution ad set before and reports the show.
     */
    public void showFbDilutionAds() {
        if (hasFbDilutionAds()) {
            setVisibility(View.VISIBLE);
            reportAdShow();
        }
    }
}
