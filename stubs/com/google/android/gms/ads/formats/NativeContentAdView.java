// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeContentAdView (the ads
// SDK is not served to this build): the frame of a content native ad.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class NativeContentAdView extends NativeAdView {

    public NativeContentAdView(Context context) {
        super(context);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        setAssetView("headline", view);
    }

    public void setBodyView(View view) {
        setAssetView("body", view);
    }

    public void setLogoView(View view) {
        setAssetView("logo", view);
    }

    public void setImageView(View view) {
        setAssetView("image", view);
    }

    public void setAdvertiserView(View view) {
        setAssetView("advertiser", view);
    }

    public void setCallToActionView(View view) {
        setAssetView("call_to_action", view);
    }
}
