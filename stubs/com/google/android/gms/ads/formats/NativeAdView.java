// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAdView (the ads SDK is
// not served to this build): the frame a native ad is shown in, holding the ad and its asset
// views. No ad is served, so it shows only the views the app adds.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public abstract class NativeAdView extends FrameLayout {

    private final Map<String, View> assetViews = new HashMap<String, View>();
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stored; the SDK's also registers impressions and clicks.
     */
    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    void setAssetView(String asset, View view) {
        assetViews.put(asset, view);
    }
}
