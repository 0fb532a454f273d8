// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView (the ads SDK is not served to
// this build): a banner view. No ad is served, so it shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdSize adSize = AdSize.BANNER;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    /**
     * Stored only; never called, unlike the SDK's.
     */
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }
}
