// Stand-in for the commerce ad SDK's com.evrotia.commerce.ad.sdk.MoPubNativeConfig (an outside SDK
// no registry serves): how MoPub native ads of a load are rendered.
package com.evrotia.commerce.ad.sdk;

import com.mopub.nativeads.MoPubStaticNativeAdRenderer;

public class MoPubNativeConfig {

    private final MoPubStaticNativeAdRenderer renderer;
    private final String keywords;

    public MoPubNativeConfig(MoPubStaticNativeAdRenderer renderer, String keywords) {
        this.renderer = renderer;
        this.keywords = keywords;
    }
}
