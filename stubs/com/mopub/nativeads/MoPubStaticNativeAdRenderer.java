// Stand-in for MoPub's com.mopub.nativeads.MoPubStaticNativeAdRenderer (no registry serves the
// SDK): the renderer of static native ads, bound to the layout and ids of a ViewBinder; the ad
// SDK takes it in its MoPub config.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {

    private final ViewBinder viewBinder;

    /**
     * Only keeps the binder; MoPub's renderer also inflates and fills ad views.
     */
    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
