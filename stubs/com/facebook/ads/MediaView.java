// Stand-in for Facebook Audience Network's com.facebook.ads.MediaView (no registry serves the
// SDK): the view that plays a native ad's cover image or video. No ad is served, so it shows
// nothing.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    private NativeAd nativeAd;
    private boolean autoplay = true;

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only kept in this stub, whereas the SDK's MediaView shows the ad's media.
     */
    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }
}
