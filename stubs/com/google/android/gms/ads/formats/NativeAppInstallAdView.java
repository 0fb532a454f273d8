// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAppInstallAdView (the
// ads SDK is not served to this build): the frame of an app-install native ad.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class NativeAppInstallAdView extends NativeAdView {

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        setAssetView("headline", view);
    }

    public void setBodyView(View view) {
        setAssetView("body", view);
    }

    public void setIconView(View view) {
        setAssetView("icon", view);
    }

    public void setImageView(View view) {
        setAssetView("image", view);
    }

    public void setCallToActionView(View view) {
        setAssetView("call_to_action", view);
    }
}
