/*
 * Shows one native ad in a layout that holds three containers, one per ad format, and keeps only
 * the matching container visible. setAdBean records a show and picks the container from the
 * runtime type of the SDK ad object. It then binds that container's child views into the shared
 * fields, fills in the texts, hooks up click handling and loads the icon and banner images if they
 * are enabled. Facebook NativeAd objects report clicks through their own listener. The two Google
 * formats send container clicks to onClick, which records the click and either performs it on the
 * click view or defers it while the screen is locked. setImageOptions must come before setAdBean
 * for images to load.
 */
package com.evrotia.darlingclock.ad;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.ClickTracker;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.bitmap.BitmapTransform;
import com.evrotia.darlingclock.Utils.image.ImageLoader;
import com.evrotia.goclockex.R;

public class ADLayout extends FrameLayout implements View.OnClickListener {

    private NativeAppInstallAdView appInstallAdView;
    private NativeContentAdView contentAdView;
    private FrameLayout fbAdContainer;
    /**
     * bindViews rebinds these child views from whichever container the last setAdBean chose; they
     * stay null until then.
     */
    private ImageView iconView;
    private ImageView bannerView;
    private TextView titleView;
    private TextView contentView;
    private ImageView closeView;
    private View clickView;
    private ImageView lineView;
    private ImageView enterIcon;
    private TextView enterButton;
    private AdCacheItem adBean;
    private BitmapTransform iconOptions;
    private BitmapTransform bannerOptions;
    private AdClickListener listener;
    /**
     * This is false until setImageOptions enables it, so images are skipped by default.
     */
    private boolean imageLoadEnabled;

    public ADLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ADLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // The containers and the divider are looked up once the XML children exist. setAdBean uses
        // them, so it must not run before inflation finishes.
        super.onFinishInflate();
        appInstallAdView = (NativeAppInstallAdView) findViewById(R.id.app_install_ad);
        contentAdView = (NativeContentAdView) findViewById(R.id.content_ad);
        fbAdContainer = (FrameLayout) findViewById(R.id.fb_ad);
        lineView = (ImageView) findViewById(R.id.line);
    }

    public void setListener(AdClickListener listener) {
        this.listener = listener;
    }

    public void setAdBean(AdCacheItem adBean) {
        // A null bean hides all three containers and leaves the previous bean and bound views in
        // place.
        if (adBean == null) {
            fbAdContainer.setVisibility(GONE);
            contentAdView.setVisibility(GONE);
            appInstallAdView.setVisibility(GONE);
            return;
        }
        this.adBean = adBean;
        Object adObject = adBean.getSdkAdObject(adBean.getAdModuleInfo());
        // A show is recorded on every call, before any view is bound, even when the ad object
        // matches none of the formats below.
        adBean.recordShow(adBean.getAdPosition(), DarlingAlarmApp.getInstance()
                .getApplicationContext());
        // The container is chosen by the runtime type of the SDK ad object. A type that matches
        // none of the three branches leaves the visibility as it was.
        if (adObject instanceof NativeAd) {
            fbAdContainer.setVisibility(VISIBLE);
            contentAdView.setVisibility(GONE);
            appInstallAdView.setVisibility(GONE);
            bindViews(fbAdContainer);
            NativeAd adObject2 = (NativeAd) adObject;
            if (titleView != null) {
                titleView.setText(adObject2.getAdTitle());
            }
            if (contentView != null) {
                contentView.setText(adObject2.getAdBody());
            }
            if (enterButton != null) {
                enterButton.setText(adObject2.getAdCallToAction());
            }
            // Facebook ads handle clicks on the whole container themselves, so the click is
            // recorded in this listener rather than in onClick.
            adObject2.registerViewForInteraction(fbAdContainer);
            adObject2.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                    adBean.recordClick(adBean.getAdPosition(), DarlingAlarmApp.getInstance()
                            .getApplicationContext());
                    if (listener != null) {
                        listener.onAdClicked2(ADLayout.this.adBean);
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        } else if (adObject instanceof NativeAppInstallAd) {
            fbAdContainer.setVisibility(GONE);
            contentAdView.setVisibility(GONE);
            appInstallAdView.setVisibility(VISIBLE);
            bindViews(appInstallAdView);
            NativeAppInstallAd adObject2 = (NativeAppInstallAd) adObject;
            if (titleView != null) {
                titleView.setText(adObject2.getHeadline());
            }
            if (contentView != null) {
                contentView.setText(adObject2.getBody());
            }
            if (enterButton != null) {
                enterButton.setText(adObject2.getCallToAction());
            }
            // Google native ads are handed to their own ad view here. The container's clicks then
            // go to onClick.
            appInstallAdView.setNativeAd(adObject2);
            appInstallAdView.setOnClickListener(this);

        } else if (adObject instanceof NativeContentAd) {
            fbAdContainer.setVisibility(GONE);
            contentAdView.setVisibility(VISIBLE);
            appInstallAdView.setVisibility(GONE);
            bindViews(contentAdView);
            NativeContentAd adObject2 = (NativeContentAd) adObject;
            if (titleView != null) {
                titleView.setText(adObject2.getHeadline());
            }
            if (contentView != null) {
                contentView.setText(adObject2.getBody());
            }
            if (enterButton != null) {
                enterButton.setText(adObject2.getCallToAction());
            }
            contentAdView.setNativeAd(adObject2);
            contentAdView.setOnClickListener(this);
        }
        // closeView comes from the container bound above; its clicks reach onClick, which reports
        // a close.
        if (closeView != null) {
            closeView.setOnClickListener(this);
        }
        loadImages(adBean.getIconUrl(), adBean.getBannerUrl());

    }

    private void loadImages(String iconUrl, String bannerUrl) {
        // Each image needs a bound view and a non-empty URL; if either is missing, that image is
        // skipped.
        if (imageLoadEnabled) {
            if (iconView != null && iconUrl != null && !iconUrl.isEmpty()) {
                ImageLoader.getInstance().displayImage(iconUrl, iconOptions, iconView);
            }
            if (bannerView != null && bannerUrl != null && !bannerUrl.isEmpty()) {
                ImageLoader.getInstance().displayImage(bannerUrl, bannerOptions, bannerView);
            }
        }

    }

    public void setImageOptions(boolean valid, BitmapTransform iconOptions,
                                BitmapTransform bannerOptions) {
        imageLoadEnabled = valid;
        this.iconOptions = iconOptions;
        this.bannerOptions = bannerOptions;
    }

    /**
     * Looks up the child views of the given ad container and registers them with the ad view;
     * a click view, when present, takes the place of every asset view.
     */
    private void bindViews(View v) {
        iconView = (ImageView) v.findViewById(R.id.icon);
        bannerView = (ImageView) v.findViewById(R.id.banner);
        titleView = (TextView) v.findViewById(R.id.title);
        contentView = (TextView) v.findViewById(R.id.content);
        closeView = (ImageView) v.findViewById(R.id.close);
        clickView = v.findViewById(R.id.click_view);
        enterIcon = (ImageView) v.findViewById(R.id.enter);
        enterButton = (TextView) v.findViewById(R.id.enter_btn);
        if (v instanceof NativeContentAdView) {
            NativeContentAdView v2 = (NativeContentAdView) v;
            v2.setHeadlineView(clickView != null ? clickView : titleView);
            v2.setBodyView(clickView != null ? clickView : contentView);
            v2.setImageView(clickView != null ? clickView : bannerView);
            // A content ad takes the icon as its logo view, while the app-install format below
            // takes it as its icon view.
            v2.setLogoView(clickView != null ? clickView : iconView);
            v2.setCallToActionView(clickView != null ? clickView : enterButton);
            v2.setCallToActionView(clickView != null ? clickView : enterIcon);
        } else if (v instanceof NativeAppInstallAdView) {
            NativeAppInstallAdView v2 = (NativeAppInstallAdView) v;
            v2.setHeadlineView(clickView != null ? clickView : titleView);
            v2.setBodyView(clickView != null ? clickView : contentView);
            v2.setImageView(clickView != null ? clickView : bannerView);
            v2.setIconView(clickView != null ? clickView : iconView);
            v2.setCallToActionView(clickView != null ? clickView : enterButton);
            v2.setCallToActionView(clickView != null ? clickView : enterIcon);
        }

    }

    @Override
    public void onClick(View v) {
        if (v == appInstallAdView || v == contentAdView) {
            // Without a click view there is nothing to forward the click to, so it is dropped
            // without being recorded.
            if (clickView == null || adBean == null) {
                return;
            }
            adBean.recordClick(adBean.getAdPosition(), DarlingAlarmApp.getInstance()
                    .getApplicationContext());
            // When the keyguard is locked, the click is handed to ClickTracker under the
            // key_ad_click key instead of being performed now.
            if (!AlarmUtils.isKeyguardLocked(getContext())) {
                clickView.performClick();
            } else {
                ClickTracker.setPendingClick(clickView, "key_ad_click");
            }
            // The listener is told after the click is recorded, whether the click was performed or
            // deferred.
            if (listener != null) {
                listener.onAdClicked2(adBean);
            }
        } else if (v == closeView) {
            if (listener != null) {
                listener.onAdClose(adBean);
            }
        }
    }

    /**
     * Applies one colour to the texts and icons of the bound ad. Title compound drawables are
     * tinted with SRC_ATOP, which keeps their shape and replaces their colour. Views not bound yet
     * are skipped, so this reaches only the views of the last setAdBean.
     */
    public void setColorFilter(int argb) {
        if (titleView != null) {
            titleView.setTextColor(argb);
            Drawable[] drawables = titleView.getCompoundDrawables();
            for (Drawable drawable : drawables) {
                if (drawable != null) {
                    drawable.setColorFilter(argb, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        if (contentView != null) {
            contentView.setTextColor(argb);
        }
        if (lineView != null) {
            lineView.setColorFilter(argb);
        }
        if (closeView != null) {
            closeView.setColorFilter(argb);
        }
        if (enterIcon != null) {
            enterIcon.setColorFilter(argb);
        }
    }

    /**
     * Callbacks for the owner of the layout: one for a click on the ad and one for a tap on the
     * close view.
     */
    public interface AdClickListener {
        void onAdClicked2(AdCacheItem adBean);

        void onAdClose(AdCacheItem adBean);
    }
}
