/*
 * Shows one ad inside a shadowless card, choosing how to render it from an AdModuleInfoBean. When
 * the module's plain ad list is null or empty, the first SDK-supplied ad object is checked by
 * runtime type (Facebook native, Google content or app-install, MoPub native, MoPub banner view)
 * and placed into the card's container view. Otherwise the first AdInfoBean is passed to
 * AdManager.showAdInfo. Most paths bind their views on the UI thread through the hosting Activity
 * and only then make the card visible. The chosen SDK object is kept in a field so that releaseAd
 * can later undo its registration.
 */
package com.go.news.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.go.news.AppResources;
import com.go.news.activity.BrowserActivity;
import com.go.news.engine.cache.AdManager;
import com.go.news.engine.statistics.StatisticsReporter;
import com.go.news.utils.StringUtils;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.evrotia.commerce.ad.bean.AdInfoBean;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;

public class NewsDetailAdView extends CardView {

    /**
     * Set only on the SDK path, so a later call that takes the ad-list path keeps the earlier
     * object; releaseAd does nothing while this is null.
     */
    private Object adObject;
    /**
     * Assigned before the checks in showAd, so getAdModuleInfoBean returns the last bean passed
     * in, even a null or rejected one.
     */
    private AdModuleInfoBean adModuleInfoBean;

    public NewsDetailAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NewsDetailAdView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setCardElevation(0f);
    }

    /**
     * A null bean or null module data item returns without rendering; a null or empty ad list
     * takes the SDK branch; otherwise the ad-list branch runs.
     */
    public void showAd(AdModuleInfoBean mAdModuleInfoBean) {
        this.adModuleInfoBean = mAdModuleInfoBean;
        if (adModuleInfoBean == null || adModuleInfoBean.getModuleDataItemBean() == null) {
            return;
        }
        // 如果没有广告
        if (adModuleInfoBean.getAdInfoList() == null || adModuleInfoBean.getAdInfoList().size() <= 0) {
            // SDK广告
            List<SdkAdSourceAdWrapper> viewList = adModuleInfoBean.getSdkAdSourceAdInfoBean().getAdViewList();
            // Only the first wrapper is used; a null or empty list leaves the card unchanged.
            if (viewList != null && viewList.size() > 0) {
                adObject = viewList.get(0).getAdObject();
                // For FB source native ad.
                if (adObject instanceof NativeAd) {
                    final NativeAd nativeAd = (NativeAd) adObject;
                    // Because a root is given, the inflated views are attached to the container
                    // and adView is the container itself, so lookups through adView search the new
                    // views.
                    final View adView = inflate(
                            getContext(), AppResources.LayoutRes.news_detail_adview, (FrameLayout) findViewById(AppResources.IdRes.container));
                    if (getContext() != null) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), (ImageView) adView.findViewById(AppResources.IdRes.ad_icon));
                                String adTitle = nativeAd.getAdTitle();
                                String adBody = nativeAd.getAdBody();
                                String adCallToAction = nativeAd.getAdCallToAction();
                                final MediaView adMediaView = (MediaView) adView.findViewById(AppResources.IdRes.media_view);
                                adMediaView.setVisibility(VISIBLE);
                                adMediaView.setNativeAd(nativeAd);
                                adMediaView.setAutoplay(true);
                                // ad_banner is looked up on the whole card, not on adView, and
                                // hidden while the media view is shown.
                                findViewById(AppResources.IdRes.ad_banner).setVisibility(GONE);
                                ((TextView) adView.findViewById(AppResources.IdRes.ad_title)).setText(StringUtils.cleanText(adTitle));
                                ((TextView) adView.findViewById(AppResources.IdRes.ad_content)).setText(adBody);
                                ((TextView) adView.findViewById(AppResources.IdRes.ad_action)).setText(adCallToAction);
                                // Only the icon, banner container and title become click targets;
                                // the body and call-to-action texts are not registered.
                                List<View> clickableViews = new ArrayList<View>();
                                clickableViews.add(adView.findViewById(AppResources.IdRes.ad_icon));
                                clickableViews.add(adView.findViewById(AppResources.IdRes.ad_banner_container));
                                clickableViews.add(adView.findViewById(AppResources.IdRes.ad_title));
                                // releaseAd undoes this registration through unregisterView.
                                nativeAd.registerViewForInteraction(adView, clickableViews);
                                View adChoice = adView.findViewById(AppResources.IdRes.fb_ad_choice);
                                adChoice.setVisibility(VISIBLE);
                                // Opens the Facebook ad-choices page inside BrowserActivity,
                                // passing the address under the "URL" extra.
                                adChoice.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(adView.getContext(), BrowserActivity.class);
                                        intent.putExtra("URL", "https://m.facebook.com/ads/ad_choices");
                                        adView.getContext().startActivity(intent);
                                    }
                                });
                                setVisibility(VISIBLE);
                            }
                        });
                    }
                } else if (adObject instanceof NativeContentAd) { // for Google source native ad.
                    final NativeContentAd nativeContentAd = (NativeContentAd) adObject;
                    // The layout is inflated into a new NativeContentAdView, which is then added
                    // to the container, so the SDK view wraps the ad's views before AdManager
                    // fills them.
                    final NativeContentAdView nativeContentAdView = new NativeContentAdView(getContext());
                    inflate(getContext(), AppResources.LayoutRes.news_detail_adview, nativeContentAdView);
                    ((FrameLayout) findViewById(AppResources.IdRes.container)).addView(nativeContentAdView);
                    if (getContext() != null) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AdManager.bindAd(nativeContentAd, nativeContentAdView, null);
                                setVisibility(VISIBLE);
                            }
                        });
                    }
                } else if (adObject instanceof NativeAppInstallAd) {
                    final NativeAppInstallAd nativeAppInstallAd = (NativeAppInstallAd) adObject;
                    // Same wrapping as the content-ad branch, using the app-install view type.
                    final NativeAppInstallAdView nativeAppInstallAdView = new NativeAppInstallAdView(getContext());
                    inflate(getContext(), AppResources.LayoutRes.news_detail_adview, nativeAppInstallAdView);
                    ((FrameLayout) findViewById(AppResources.IdRes.container)).addView(nativeAppInstallAdView);
                    if (getContext() != null) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AdManager.bindAd(nativeAppInstallAd, nativeAppInstallAdView, null);
                                setVisibility(VISIBLE);
                            }
                        });
                    }
                } else if (adObject instanceof com.mopub.nativeads.NativeAd) {
                    com.mopub.nativeads.NativeAd mNativeAd = (com.mopub.nativeads.NativeAd) adObject;
                    // Clicks are reported with the module bean; impressions are ignored.
                    mNativeAd.setMoPubNativeEventListener(new com.mopub.nativeads.NativeAd.MoPubNativeEventListener() {
                        @Override
                        public void onImpression(View view) {

                        }

                        @Override
                        public void onClick(View view) {
                            StatisticsReporter.reportAdClick(adModuleInfoBean);
                        }
                    });
                    // AdManager builds the complete MoPub view, which is added to the container as
                    // it is.
                    View rootView = AdManager.bindAd(getContext(), mNativeAd);
                    inflate(getContext(), AppResources.LayoutRes.news_detail_adview, null);
                    ((FrameLayout) findViewById(AppResources.IdRes.container)).addView(rootView);
                    // This branch and the MoPubView branch run on the calling thread, without
                    // runOnUiThread.
                    setVisibility(VISIBLE);
                } else if (adObject instanceof MoPubView) {
                    inflate(getContext(), AppResources.LayoutRes.news_detail_adview, null);
                    ((FrameLayout) findViewById(AppResources.IdRes.container)).addView(((MoPubView) adObject));
                    setVisibility(VISIBLE);
                }
            }
        } else if (adModuleInfoBean.getAdInfoList() != null) {
            // The list is non-empty here, because null and empty lists take the SDK branch; only
            // its first entry is shown.
            final AdInfoBean adInfo = adModuleInfoBean.getAdInfoList().get(0);
            final View adView = inflate(
                    getContext(), AppResources.LayoutRes.news_detail_adview, (FrameLayout) findViewById(AppResources.IdRes.container));
            if (getContext() != null) {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdManager.showAdInfo(adInfo, adView, null);
                        setVisibility(VISIBLE);
                    }
                });
            }

        }
    }

    public AdModuleInfoBean getAdModuleInfoBean() {
        return adModuleInfoBean;
    }

    /**
     * Facebook ads unregister their views and both Google types release through the shared
     * AdManager instance; MoPub objects are left as they are.
     */
    public void releaseAd(){
        if(adObject != null){
            if(adObject instanceof NativeAd){
                ((NativeAd) adObject).unregisterView();
            }else if(adObject instanceof NativeContentAd || adObject instanceof NativeAppInstallAd){
                AdManager.getInstance().release();
            }
        }
    }


}
