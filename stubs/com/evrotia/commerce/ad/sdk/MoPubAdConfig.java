// Stand-in for the commerce ad SDK's com.evrotia.commerce.ad.sdk.MoPubAdConfig (an outside SDK no
// registry serves): the MoPub settings of one load.
package com.evrotia.commerce.ad.sdk;

public class MoPubAdConfig {

    private MoPubNativeConfig moPubNativeConfig;

    public MoPubAdConfig moPubNativeConfig(MoPubNativeConfig moPubNativeConfig) {
        this.moPubNativeConfig = moPubNativeConfig;
        return this;
    }
}
